/*
 * Sends the page's signals to the web view client as URLs in the config's namespace, with
 * parameters in a percent-encoded query. Each test launches the activity against AppRunner's
 * service, sends signals through signal() and runs the looper with advance() or waitFor(). It then
 * reads the app's answer from the last javascript: feedback URL, the recorded feedback broadcasts,
 * toasts, dialogs, started intents, saved prefs or the service's request counts.
 */
package ru.mellelia.android.client;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.scripturesoftware.android.view.datetimepicker.DateTimePicker;

import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.beans.Signal;
import ru.mellelia.android.client.feedback.FeedbackSender;
import ru.mellelia.android.client.view.DateTimePickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 13: the feedback channel and the page's signals. */
public class SignalsTest extends AppRunner {

    /**
     * The built-in config URL. Exit and the menu reset must restore it, and MenuTest and RulesTest
     * compare against it.
     */
    static final String DEFAULT_CONFIG_URL = "https://m.cabservice.example/service/23/YOUR_SERVICE_KEY/client-config";

    @Test
    public void feedbackReachesThePageWhileInFront() throws Exception {
        launch();
        // Pairs after the signal become extra JSON keys; the quotes in the value check that
        // escaping survives the javascript: URL.
        new FeedbackSender(Signal.ORDER, "note", "it's \"x\"").send(FeedbackSender.STATUS_OK);
        // The wait covers both the broadcast and the posted load of the javascript: URL.
        waitFor(() -> loadedUrl().contains("order"));
        JSONObject json = pageFeedback();
        assertEquals("order", json.getString("signal"));
        assertEquals("android", json.getString("arch"));
        assertEquals("ok", json.getString("status"));
        assertEquals("it's \"x\"", json.getString("note"));

        // After the pause, the page's last message is still the background window state, so the
        // popup feedback sent while paused did not reach the page.
        controller.pause();
        new FeedbackSender(Signal.POPUP).send(FeedbackSender.STATUS_OK);
        advance(100);
        assertEquals("window", pageFeedback().getString("signal"));
    }

    @Test
    public void playSoundDownloadsOnceThenPlaysForItsLength() throws Exception {
        launch();
        // Served only after launch, which works because bodies are looked up on each request.
        service.serve("/s/ding.wav", "RIFF-ding");
        signal("cabservice://play_sound?url=/s/ding.wav");
        // Each round moves the looper clock by one second so the download and playback can finish
        // and their feedback be sent.
        waitFor(() -> {
            advance(1000);
            return sent("play_sound") == 1;
        });
        assertEquals("ok", pageFeedback().getString("status"));
        // The download is cached in the app's files under the decimal hashCode of the absolute
        // URL, so the relative /s/ding.wav was resolved against the service host.
        File file = activity.getFileStreamPath(String.valueOf(service.url("/s/ding.wav").hashCode()));
        assertTrue(file.length() > 0);

        signal("cabservice://play_sound?url=/s/ding.wav");
        // The second play downloads nothing new, and its feedback arrives at 3000 ms, not at 2999.
        advance(2999);
        assertEquals(1, sent("play_sound"));
        advance(1);
        assertEquals(2, sent("play_sound"));
        assertEquals(1, service.count("/s/ding.wav"));

        // The wait ends at the third play_sound feedback, which is fatal. No file is left behind
        // under the unreachable URL's hash name.
        signal("cabservice://play_sound");
        signal("cabservice://play_sound?url=http://127.0.0.1:1/x.wav");
        waitFor(() -> sent("play_sound") == 3);
        assertEquals("fatal", pageFeedback().getString("status"));
        assertFalse(activity.getFileStreamPath(String.valueOf("http://127.0.0.1:1/x.wav".hashCode())).exists());

        // A 404 answer is fatal and caches nothing, so once the body is served, the same URL
        // downloads and plays with ok.
        signal("cabservice://play_sound?url=/s/late.wav");
        waitFor(() -> sent("play_sound") == 4);
        assertEquals("fatal", pageFeedback().getString("status"));
        service.serve("/s/late.wav", "RIFF-late");
        signal("cabservice://play_sound?url=/s/late.wav");
        waitFor(() -> {
            advance(1000);
            return sent("play_sound") == 5;
        });
        assertEquals("ok", pageFeedback().getString("status"));
    }

    @Test
    public void geolocationSendsOneFix() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, so a network fix can answer the request without
        // any dialog asking to turn location on.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        // Two requests come before any fix; the last answer is fatal, with the not-initialised
        // message.
        signal("cabservice://geolocation");
        signal("cabservice://geolocation");
        advance(10);
        assertEquals("Geolocation not init yet", pageFeedback().getString("message"));
        assertEquals("fatal", pageFeedback().getString("status"));

        // Expected values: a speed of 10 m/s becomes avg_speed 36 (km/h), a bearing of 90.6
        // becomes direction 90 (cut off, not rounded to 91), and accuracy keeps its float form,
        // 25.0.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setAccuracy(25);
        fix.setTime(1700000000000L);
        fix.setSpeed(10);
        fix.setBearing(90.6f);
        shadowOf(locations).simulateLocation(fix);
        advance(10);
        JSONObject json = pageFeedback();
        assertEquals("ok", json.getString("status"));
        assertEquals("55.75", json.getString("lat"));
        assertEquals("37.62", json.getString("lon"));
        assertEquals("25.0", json.getString("accuracy"));
        assertEquals("1700000000000", json.getString("time"));
        assertEquals("36", json.getString("avg_speed"));
        assertEquals("s", json.getString("category"));
        assertEquals("90", json.getString("direction"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void geolocationWithLocationOff() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off and no other provider enabled, the first request shows the Location dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        signal("cabservice://geolocation");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Location", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // A second request while location is still off gets the not-enabled message.
        signal("cabservice://geolocation");
        advance(10);
        assertEquals("Geolocation not enabled", pageFeedback().getString("message"));
    }

    @Test
    public void configAndGpsStopSaveTheConfigUrl() throws Exception {
        launch();
        // The url parameter is encoded once. The stored value equals the raw URL with its own %2B
        // and + intact, so the app decodes exactly one level.
        signal("cabservice://config?url=" + URLEncoder.encode(service.url("/config2?a=1&b=%2B+"), "UTF-8"));
        assertEquals(service.url("/config2?a=1&b=%2B+"), prefs.getConfigUrl());

        // gps_stop saves its url as the config URL, and neither geolocation request around it
        // records any feedback.
        signal("cabservice://geolocation");
        signal("cabservice://gps_stop?url=" + service.url("/config3"));
        assertEquals(service.url("/config3"), prefs.getConfigUrl());
        signal("cabservice://geolocation");
        advance(10);
        assertEquals(0, sent("geolocation"));

        // A fresh launch loads its config from the saved /config3 exactly once, then loads the
        // page from that config's url.
        service.serve("/config3", CONFIG);
        launch();
        assertEquals(1, service.count("/config3"));
        assertEquals(service.url("/page"), loadedUrl());
    }

    @Test
    public void popupShowsOnlyFromTheBackground() {
        launch();
        // While the activity is in front, a popup shows no toast. Once it is stopped, the popup
        // shows the message as a toast and starts the activity with REORDER_TO_FRONT.
        signal("cabservice://popup?message=New%20order");
        assertNull(ShadowToast.getTextOfLatestToast());

        controller.pause().stop();
        signal("cabservice://popup?message=New%20order");
        assertEquals("New order", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DriverMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void getDatetimeSendsThePickedTime() throws Exception {
        launch();
        // button_color is encoded as %23 because a bare # would start a URL fragment. data is sent
        // back unchanged in the feedback.
        signal("cabservice://get_datetime?title=Pick%20up&data=42&button_color=%23ff2e7d32");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DateTimePickerDialog);
        assertEquals("Pick up", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.picker);
        DatePicker date = (DatePicker) picker.getChildAt(0);
        Button ok = (Button) dialog.findViewById(R.id.positive_button);

        // Yesterday's date disables OK, and moving two days forward to tomorrow enables it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertFalse(ok.isEnabled());
        day.add(Calendar.DAY_OF_MONTH, 2);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(ok.isEnabled());

        ok.performClick();
        advance(10);
        JSONObject json = pageFeedback();
        assertEquals("get_datetime", json.getString("signal"));
        assertEquals("42", json.getString("data"));
        // The expected time is the picker's current time in the pattern yyyy-MM-dd HH:mm:ss Z with
        // the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).format(picker.getCurrentTime()), json.getString("time"));
        assertFalse(dialog.isShowing());

        signal("cabservice://get_datetime?data=43");
        // Cancel sends nothing, so the count stays at the one from OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        advance(10);
        assertEquals(1, sent("get_datetime"));
    }

    @Test
    public void exitFromSignalMenuAndReconnectLayer() {
        launch();
        signal("cabservice://exit");
        // The page is reported finished after the exit signal, and then the exit state is checked.
        pageFinished(service.url("/page"));
        assertExited();

        // The exit restored the built-in config URL, so the service URL is saved again before each
        // relaunch.
        prefs.put("configURL", service.url("/config"));
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertExited();

        prefs.put("configURL", service.url("/config"));
        // An empty config object fails the load, which shows the reconnect layer whose exit button
        // is tested next.
        service.serve("/config", "{}");
        launch();
        activity.findViewById(R.id.bad_connection_exit).performClick();
        assertExited();
    }

    /**
     * The end state shared by all three ways to exit: the activity is finishing, the config URL is
     * back to the default, and the web view shows about:blank.
     */
    private void assertExited() {
        assertTrue(activity.isFinishing());
        assertEquals(DEFAULT_CONFIG_URL, prefs.getConfigUrl());
        assertEquals("about:blank", loadedUrl());
    }

    @Test
    public void restartStartsTheActivityAnewInANewTask() {
        launch();
        signal("cabservice://restart");
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the NEW_TASK bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The restart intent is replayed as a new activity, which loads the config a second time
        // and loads the page again.
        start(Robolectric.buildActivity(DriverMainActivity.class, intent));
        waitLoaded();
        assertEquals(2, service.count("/config"));
        assertEquals(service.url("/page"), loadedUrl());
    }

    @Test
    public void keysAreReportedAndBackNeverCloses() throws Exception {
        launch();
        String[] names = {"back", "menu", "search"};
        int[] codes = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH};
        for (int i = 0; i < codes.length; i++) {
            // Back, menu and search each send a button feedback naming the key after one down and
            // one up event.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codes[i]));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codes[i]));
            advance(10);
            assertEquals("button", pageFeedback().getString("signal"));
            assertEquals(names[i], pageFeedback().getString("key"));
        }
        // A back signal from the page does not finish the activity either.
        signal("cabservice://button?key=back");
        assertFalse(activity.isFinishing());
    }
}
