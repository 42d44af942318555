package ru.mellelia.android.client;

import android.content.Context;
import android.content.DialogInterface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.mellelia.android.client.beans.Config;
import ru.mellelia.android.client.beans.Signal;
import ru.mellelia.android.client.feedback.FeedbackSender;
import ru.mellelia.android.client.loaders.ConfigLoader;
import ru.mellelia.android.client.managers.LocationWatcher;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.utils.DriverLogger;
import ru.mellelia.android.client.view.LoaderView;
import ru.mellelia.android.client.view.PromptDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.mellelia.android.client.utils.System.makeAbsoluteURL;

/** The rules that the jobs rest on. */
public class RulesTest extends AppRunner {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signalNameComesFromTheAuthorityAndParamsFromTheQuery() {
        Signal signal = Signal.create("cabservice://POPUP?message=New+%D0%97%D0%B0%D0%BA%D0%B0%D0%B7%20a%2Bb%26c%3Dd%25&x=1");
        assertSame(Signal.POPUP, signal);
        assertEquals("New \u0417\u0430\u043a\u0430\u0437 a+b&c=d%", signal.getParams().get("message"));
        assertEquals("1", signal.getParams().get("x"));
        assertTrue(Signal.create("cabservice://popup").getParams().isEmpty());
        assertSame(Signal.UNKNOWN, Signal.create("cabservice://dance?x=1"));
        assertSame(Signal.UNKNOWN, Signal.create("cabservice:popup"));
    }

    @Test
    public void prefManagerDefaultsResetAndNull() {
        PrefManager manager = new PrefManager(context);
        manager.put(PrefManager.KEY_CONFIG_URL, "http://a/");
        manager.reset(PrefManager.KEY_CONFIG_URL);
        assertEquals(SignalsTest.DEFAULT_CONFIG_URL, manager.getConfigUrl());
        assertEquals(SignalsTest.DEFAULT_CONFIG_URL,
                context.getSharedPreferences("urlManager", Context.MODE_PRIVATE).getString("configURL", null));
        manager.reset(PrefManager.KEY_NAMESPACE);
        assertEquals("cabservice", manager.getString(PrefManager.KEY_NAMESPACE));
        manager.put(PrefManager.KEY_WEB_URL, null);
        assertEquals("", manager.getWebUrl());
        manager.put(PrefManager.KEY_CONFIG_URL, null);
        assertEquals("", new PrefManager(context).getConfigUrl());
    }

    @Test
    public void makeAbsoluteUrlResolvesAgainstTheBaseHost() {
        assertEquals("http://h:8/s/a.wav", makeAbsoluteURL("/s/a.wav", "http://h:8/c/config?x=1"));
        assertEquals("http://h:8/a.wav", makeAbsoluteURL("a.wav", "http://h:8/c/config"));
        assertEquals("https://o/a.wav", makeAbsoluteURL("https://o/a.wav", "http://h:8/c"));
        assertEquals("/a.wav", makeAbsoluteURL("/a.wav", null));
        assertEquals("a b", makeAbsoluteURL("a b", "http://h/"));
    }

    @Test
    public void configLoaderAddsTimestampAndRequiresUrlAndFeedback() {
        service.serve("/ok", "{\"namespace\":\"n\",\"url\":\"/p\",\"feedback\":\"f\",\"sounds\":[\"/s.wav\"]}")
                .serve("/no-url", "{\"feedback\":\"f\"}")
                .serve("/no-feedback", "{\"url\":\"/p\"}")
                .serve("/array", "[1]");
        assertEquals("/p", load(service.url("/ok?x=1")).getUrl());
        assertTrue(service.last("/ok").query.matches("x=1&_=\\d+"));
        assertNull(load(service.url("/no-url")));
        assertNull(load(service.url("/no-feedback")));
        assertNull(load(service.url("/array")));
        assertNull(load("http://127.0.0.1:1/config"));
    }

    /** The config that the loader hands on, or null where it reports a failure. */
    private Config load(String url) {
        final Config[] result = new Config[1];
        final boolean[] done = new boolean[1];
        ConfigLoader.Callback callback = new ConfigLoader.Callback() {
            @Override
            public void onConfigLoadSuccess(Config config) {
                result[0] = config;
                done[0] = true;
            }

            @Override
            public void onConfigLoadFail() {
                done[0] = true;
            }
        };
        NTAsyncHttpClient client = new NTAsyncHttpClient(new ClientContext(context));
        new ConfigLoader(client, new DriverLogger(client, prefs)).execute(url, callback);
        waitFor(() -> done[0]);
        return result[0];
    }

    @Test
    public void feedbackSenderKeyPrecedence() throws Exception {
        new FeedbackSender(Signal.POPUP, "signal", "x", "arch", "y", "status", "z").send("ok");
        Map<String, Object> params = new HashMap<>();
        params.put("signal", "x");
        params.put("arch", "y");
        params.put("status", "z");
        new FeedbackSender(Signal.POPUP, params).send("fatal");
        advance(10);

        JSONObject pairs = new JSONObject(feedback.get(0));
        assertEquals("x", pairs.getString("signal"));
        assertEquals("y", pairs.getString("arch"));
        assertEquals("ok", pairs.getString("status"));
        JSONObject map = new JSONObject(feedback.get(1));
        assertEquals("popup", map.getString("signal"));
        assertEquals("android", map.getString("arch"));
        assertEquals("fatal", map.getString("status"));
    }

    @Test
    public void feedbackIsEscapedForAJavaScriptString() {
        launch();
        webView.sendFeedback("a'b\"c\\d\ne\r\u2028\u2029\u0001");
        assertEquals("javascript:onFeedback('a\\'b\\\"c\\\\d\\ne\\r\\u2028\\u2029\\u0001')", loadedUrl());
    }

    @Test
    public void locationWatcherChoosesOneFreshFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<Location> delivered = new ArrayList<>();
        LocationWatcher.Callback callback = delivered::add;
        LocationWatcher watcher = new LocationWatcher(manager, new DriverLogger(null, prefs));
        watcher.start(callback);

        watcher.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        watcher.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        watcher.onLocationChanged(new Location(LocationManager.NETWORK_PROVIDER));
        assertTrue(delivered.isEmpty());

        watcher.onNmeaReceived(0, "$GPGGA");
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        watcher.onLocationChanged(gps);
        watcher.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        assertEquals(1, delivered.size());
        assertSame(gps, delivered.get(0));

        watcher.start(callback);
        watcher.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        watcher.onLocationChanged(new Location(LocationManager.NETWORK_PROVIDER));
        assertEquals(2, delivered.size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void loaderViewTextSizeUnits() {
        RuntimeEnvironment.setFontScale(1.5f);
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 16), textSize("16sp"), 0.01);
        assertEquals(px(TypedValue.COMPLEX_UNIT_DIP, 12), textSize("12dp"), 0.01);
        assertEquals(20, textSize("20"), 0.01);
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 12.5f), textSize("12.5sp"), 0.01);
    }

    private float textSize(String value) {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.loaderTextSize, value).build();
        return ((TextView) new LoaderView(context, attrs).findViewById(R.id.title)).getTextSize();
    }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    @Test
    public void promptKeepsSevenNewestUrlsAsTyped() {
        launch();
        final List<String> entered = new ArrayList<>();
        for (String url : new String[]{"", "http://A/1", "http://a/2", "http://a/3", "http://a/4", "http://a/5",
                "http://a/6", "http://a/7", "http://a/8", "http://a/Key"}) {
            AlertDialog dialog = new PromptDialog(activity, "t", url) {
                @Override
                public void onOkClicked(String input) {
                    entered.add(input);
                }
            }.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            advance(10);
        }
        assertEquals(9, entered.size());
        assertEquals("http://A/1", entered.get(0));

        AlertDialog dialog = new PromptDialog(activity, "t", "") {
            @Override
            public void onOkClicked(String input) {
            }
        }.show();
        ListView list = (ListView) dialog.findViewById(R.id.prompt_list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("http://a/Key", list.getAdapter().getItem(1));
        assertEquals("http://a/8", list.getAdapter().getItem(2));
        assertEquals("http://a/3", list.getAdapter().getItem(7));
        assertEquals("", ((EditText) dialog.findViewById(R.id.prompt_text)).getText().toString());
    }

    @Test
    public void driverLoggerPostsEachFaultOnce() {
        prefs.put(PrefManager.KEY_WEB_URL, "/report");
        DriverLogger logger = new DriverLogger(new NTAsyncHttpClient(new ClientContext(context)), prefs);
        for (int i = 0; i < 2; i++) {
            logger.postException(new IllegalStateException("same"));
        }
        logger.postException(new IllegalStateException("other"));
        waitFor(() -> service.count("/report") == 2);
        // The two posts may reach the service in either order.
        assertTrue(service.requests.stream().anyMatch(r -> r.body.contains("message=other")));
    }
}
