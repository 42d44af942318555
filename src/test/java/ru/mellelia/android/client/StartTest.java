/*
 * Drives the driver activity through its start-up against a LocalService that serves /config, the
 * page and sounds, and checks each stage in turn: the config request and its User-Agent, the
 * loader giving way to the web view once the page finishes, and the INIT signal that follows. The
 * tests share AppRunner's fields (service, prefs, activity, webView) and its clock helpers, so
 * each test launches before it reads loadedUrl or advances time. A config that fails to parse
 * leads to the reconnect layer, whose button runs the whole start again.
 */
package ru.mellelia.android.client;

import android.view.View;
import android.webkit.RoboCookieManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.managers.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 4 and 19: start, config failure, sound cache, INIT handshake, cookies. */
public class StartTest extends AppRunner {

    @Test
    public void loadsConfigThenPage() throws Exception {
        launch();

        assertEquals(service.url("/page"), loadedUrl());
        LocalService.Request request = service.last("/config");
        // matches() tests the whole query, so it must be "_=" followed by digits alone, such as
        // _=12345; any other parameter fails it.
        assertTrue(request.query, request.query.matches("_=\\d+"));
        assertTrue(request.header("User-Agent"), request.header("User-Agent").startsWith("TaxiClient/1.7.be103db/213007 Android-Mozilla/"));
        assertEquals("cabservice", prefs.getString(PrefManager.KEY_NAMESPACE));
        assertEquals("/page", prefs.getWebUrl());
        assertTrue(shows(R.id.loader));

        pageFinished(loadedUrl());
        assertFalse(shows(R.id.loader));
        assertFalse(shows(R.id.bg_webview));
        assertEquals(View.VISIBLE, webView.getVisibility());
        // INIT goes out 500 ms after the page finishes, as initIsRepeatedUntilThePageSignals pins
        // to the millisecond.
        advance(500);
        assertEquals("init", pageFeedback().getString("signal"));
        assertTrue(signal("cabservice://init"));
    }

    @Test
    public void configFailureShowsReconnectThenReconnects() {
        // A body that is not a JSON config fails the start, so the reconnect layer shows in place
        // of the loader.
        service.serve("/config", "<html>maintenance</html>");
        launch();
        assertTrue(shows(R.id.bad_connection_layer));
        assertFalse(shows(R.id.loader));

        service.serve("/config", CONFIG);
        activity.findViewById(R.id.reconnect).performClick();
        // The reload does not finish within the click, so the test polls until a URL has been
        // loaded.
        waitFor(() -> loadedUrl() != null);
        assertEquals(service.url("/page"), loadedUrl());
        assertFalse(shows(R.id.bad_connection_layer));
    }

    @Test
    public void soundsAreCachedBeforeThePageOnce() throws Exception {
        service.serve("/config", "{\"url\":\"/page\",\"feedback\":\"f\",\"sounds\":[\"/s/a.wav\",\"/s/gone.wav\"]}");
        service.serve("/s/a.wav", "RIFF-a");
        CountDownLatch hold = new CountDownLatch(1);
        // The latch holds back the reply for a.wav until it is counted down, so the loader's title
        // can be read while that sound is still downloading.
        service.holds.put("/s/a.wav", hold);
        start(Robolectric.buildActivity(DriverMainActivity.class));
        TextView title = (TextView) activity.findViewById(R.id.loader).findViewById(R.id.title);
        waitFor(() -> title.getText().toString().equals("Updating cache: a.wav"));
        hold.countDown();

        waitLoaded();
        assertEquals(service.url("/page"), loadedUrl());
        // A cached sound is stored in the app's files directory under the decimal hashCode of its
        // full URL.
        File file = activity.getFileStreamPath(String.valueOf(service.url("/s/a.wav").hashCode()));
        assertEquals("RIFF-a", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // gone.wav is never served, so no file is kept for it.
        assertFalse(activity.getFileStreamPath(String.valueOf(service.url("/s/gone.wav").hashCode())).exists());

        // The second launch fetches the config again but not a.wav: the count stays 1 because the
        // cached file is reused.
        launch();
        assertEquals(2, service.count("/config"));
        assertEquals(1, service.count("/s/a.wav"));
    }

    @Test
    public void initIsRepeatedUntilThePageSignals() throws Exception {
        launch();
        pageFinished(loadedUrl());
        // Trace: nothing at 499 ms, the first INIT at 500 and the second at 1000, so the repeat
        // starts at 500 ms.
        advance(499);
        assertEquals(0, sent("init"));
        advance(1);
        assertEquals(1, sent("init"));
        advance(500);
        assertEquals(2, sent("init"));

        // After the lpconfig signal no INIT follows, even over a further minute.
        signal("cabservice://lpconfig");
        advance(60000);
        assertEquals(2, sent("init"));
    }

    @Test
    public void initCounterStopsAfter26WithGrowingDelays() throws Exception {
        launch();
        pageFinished(loadedUrl());
        // Counts by time since the page finished: 6 by 3000 ms, 11 by 13000, 25 by 87999 and the
        // 26th at exactly 88000, after which none follow.
        advance(3000);
        assertEquals(6, sent("init"));
        advance(10000);
        assertEquals(11, sent("init"));
        advance(74999);
        assertEquals(25, sent("init"));
        advance(1);
        assertEquals(26, sent("init"));
        advance(100000);
        assertEquals(26, sent("init"));
        // Finishing another page does not start the count again.
        pageFinished("about:blank");
        advance(1000);
        assertEquals(26, sent("init"));
    }

    @Test
    public void cookiesAreKeptAndSynced() {
        int[] syncs = {0};
        // Replaces the CookieManager that Robolectric hands out, so that each flush is counted.
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public void flush() {
                syncs[0]++;
            }
        });
        service.serve("/config", "not a config");
        service.cookies.put("/config", "sid=abc; Path=/");
        launch();
        // The next reply deletes the cookie with Max-Age=0; the request that gets this reply still
        // sends sid=abc.
        service.cookies.put("/config", "sid=; Max-Age=0");
        activity.findViewById(R.id.reconnect).performClick();
        waitFor(() -> shows(R.id.bad_connection_layer));
        assertEquals("sid=abc", service.last("/config").header("Cookie"));
        service.cookies.remove("/config");
        service.serve("/config", CONFIG);
        activity.findViewById(R.id.reconnect).performClick();
        waitFor(() -> loadedUrl() != null);
        // The deletion took effect, so this request carries no Cookie header at all.
        assertNull(service.last("/config").header("Cookie"));

        pageFinished(loadedUrl());
        // One flush when the page finishes, then one every 5000 ms: 1 at 4999, 2 at 5000, 3 at
        // 10000.
        assertEquals(1, syncs[0]);
        advance(4999);
        assertEquals(1, syncs[0]);
        advance(1);
        assertEquals(2, syncs[0]);
        advance(5000);
        assertEquals(3, syncs[0]);
    }
}
