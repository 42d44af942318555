/*
 * Runs the launched activity through its options menu, pause and resume, link handling and error
 * reporting. Each test acts through Robolectric shadows: menu clicks, dialogs, package manager
 * entries and secure settings. It then checks saved prefs, started intents, web view state or the
 * request log of AppRunner's service.
 */
package ru.mellelia.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.mellelia.android.client.activity.DriverMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 18 and 20: window state, the menu, links and error reports. */
public class MenuTest extends AppRunner {

    @Test
    public void windowStateFollowsPauseAndResume() throws Exception {
        launch();
        // Right after launch the page has not been told about the window state; only a pause or a
        // resume sends that message.
        assertEquals(0, sent("window"));
        controller.pause();
        // Feedback reaches the page through posted work, so the looper runs briefly before the
        // last javascript: URL is read.
        advance(10);
        assertEquals("background", pageFeedback().getString("window"));
        controller.resume();
        advance(10);
        assertEquals("foreground", pageFeedback().getString("window"));
    }

    @Test
    public void changeConfigUrlSavesAndRestarts() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_config);
        // The config dialog shows the stored config URL for editing, with a list of choices under
        // it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.prompt_text);
        assertEquals(service.url("/config"), text.getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.prompt_list);
        // Picking the first list entry replaces the text field's content with that entry's URL.
        list.performItemClick(null, 0, 0);
        assertEquals("https://config.example/service/23/YOUR_SERVICE_KEY/client-config", text.getText().toString());

        text.setText(service.url("/Other"));
        // OK saves the typed URL, then the activity finishes and starts itself again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals(service.url("/Other"), prefs.getConfigUrl());
        assertTrue(activity.isFinishing());
        assertEquals(DriverMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshReloadsTheWebUrl() throws Exception {
        launch();
        // The page is first reported finished and sent an lpconfig signal. The test then checks
        // that refresh clears the cache and history, reloads the stored web URL and shows the
        // loader again.
        pageFinished(loadedUrl());
        signal("cabservice://lpconfig");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertEquals(service.url("/page"), loadedUrl());
        assertTrue(shows(R.id.loader));
    }

    @Test
    public void resetRestoresTheDefaultConfigUrlAndRestarts() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        // Reset stores the built-in config URL, the same value SignalsTest expects after an exit.
        assertEquals(SignalsTest.DEFAULT_CONFIG_URL, prefs.getConfigUrl());
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DriverMainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void linksDialOrLoadWithTheUserAgent() {
        launch();
        // With no activity resolving ACTION_DIAL, a tel: link is still taken over (true) but only
        // a toast appears.
        assertTrue(signal("tel:+70000000000"));
        assertEquals("Dialing is not supported on this device", ShadowToast.getTextOfLatestToast());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+70000000000"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Registering a resolver for exactly this dial intent lets the second attempt start the
        // dialer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertTrue(signal("tel:+70000000000"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+70000000000", started.getDataString());

        String userAgent = webView.getSettings().getUserAgentString();
        // A plain https link returns false, so the web view loads it itself, and the user agent is
        // left unchanged.
        assertFalse(signal("https://example.org/help"));
        assertEquals(userAgent, webView.getSettings().getUserAgentString());
        assertTrue(userAgent.startsWith("TaxiClient/1.7.be103db/213007 "));

        // Stopping and restarting the activity, then pressing reconnect, reloads the config. The
        // two asserts below show the app prefix was not added a second time, neither in the web
        // view nor in the config request's User-Agent header.
        controller.pause().stop();
        controller.restart().resume();
        activity.findViewById(R.id.reconnect).performClick();
        waitFor(() -> service.count("/config") == 2);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of occurrences: one prefix gives two pieces, hence 1.
        assertEquals(1, webView.getSettings().getUserAgentString().split("TaxiClient/", -1).length - 1);
        assertEquals(1, service.last("/config").header("User-Agent").split("TaxiClient/", -1).length - 1);

        // Once mock locations are allowed in secure settings, the next link check appends "
        // fakeGPS" to the user agent.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "mock_location", "1");
        assertFalse(signal("https://example.org/help"));
        assertEquals(userAgent + " fakeGPS", webView.getSettings().getUserAgentString());
    }

    @Test
    public void configFailureIsReportedToTheServiceOnce() throws Exception {
        // Valid JSON with HTTP 200 that has no url, so the config load fails. The + and %41 check
        // that the report's form encoding gives back the body unchanged.
        String body = "{\"namespace\":\"cabservice\",\n\"feedback\":\"a+b%41\"}";
        service.serve("/config", body);
        launch();
        // The failure is reported by a POST to the service root, a path this service answers with
        // 404.
        waitFor(() -> service.count("/") == 1);
        LocalService.Request report = service.last("/");
        assertEquals("POST", report.method);
        Map<String, String> fields = new HashMap<>();
        // The body is form-encoded. Fields are split on & and values are URL-decoded, so the
        // response field comes back exactly as the served body, a+b%41 included.
        for (String field : report.body.split("&")) {
            // Limit 2 keeps any '=' inside a value.
            String[] pair = field.split("=", 2);
            fields.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
        }
        assertEquals(service.url("/config"), fields.get("config_url"));
        assertEquals("Unable to load config", fields.get("error_message"));
        assertEquals("200", fields.get("http_code"));
        assertEquals(body, fields.get("response"));
        assertEquals("ru.mellelia.android.client.loaders.ConfigLoader:postException", fields.get("url"));
        assertTrue(fields.get("stack").startsWith("java.lang.Exception: OK\n\tat "));
        assertTrue(fields.keySet().containsAll(java.util.Arrays.asList("line", "time", "exception", "message", "header")));

        // A second failed load, started by reconnect, must not send a second report.
        activity.findViewById(R.id.reconnect).performClick();
        waitFor(() -> service.count("/config") == 2 && shows(R.id.bad_connection_layer));
        // A real sleep gives any report thread time to reach the service before the count is
        // checked.
        Thread.sleep(200);
        advance(10);
        assertEquals(1, service.count("/"));
    }
}
