/*
 * Start command's host: runs the app on Robolectric, the host that stands in for the device, as a
 * user would run it. stubs/start calls it with the service stand-in's address and a file of steps.
 * The main looper runs until the config (and sounds) are loaded; then, as the web engine would, it
 * reports the loaded page finished and takes the steps in order, printing one line after each.
 * Where the activity finished and started itself anew, the new activity takes the next steps.
 */
package ru.mellelia.android.client.host;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.mellelia.android.client.R;
import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.managers.PrefManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private Application app;
    private ActivityController<DriverMainActivity> controller;
    private DriverMainActivity activity;
    private WebView webView;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        new PrefManager(app).put(PrefManager.KEY_CONFIG_URL, System.getProperty("start.config"));

        // A device with network location on, as the location steps are network fixes.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch(null, "start");

        for (String step : Files.readAllLines(Paths.get(System.getProperty("start.steps")), StandardCharsets.UTF_8)) {
            if (!step.trim().isEmpty()) {
                take(step.trim());
                settle();
                Intent started = report(step.trim());
                // The activity finished and started itself anew: the device destroys the old one
                // and brings up the new one, which takes the next steps.
                if (activity.isFinishing() && started != null && started.getComponent() != null
                        && DriverMainActivity.class.getName().equals(started.getComponent().getClassName())) {
                    controller.pause().stop().destroy();
                    shadowOf(Looper.getMainLooper()).idle();
                    launch(started, "new activity");
                }
            }
        }
    }

    /** Starts the activity and waits until it has loaded the page or shows the reconnect layer. */
    private void launch(Intent intent, String step) throws InterruptedException {
        controller = Robolectric.buildActivity(DriverMainActivity.class, intent).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView);
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (loading() || shows(R.id.bad_connection_layer)) break;
        }
        settle();
        report(step);
    }

    private void take(String step) {
        String kind = step.substring(0, Math.max(step.indexOf(':'), 0));
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("pause")) {
            controller.pause().stop();
        } else if (step.equals("resume")) {
            controller.restart().resume();
        } else if (kind.equals("menu")) {
            shadowOf(activity).clickMenuItem(id(arg));
        } else if (kind.equals("key")) {
            int code = arg.equals("back") ? KeyEvent.KEYCODE_BACK
                    : arg.equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_SEARCH;
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (kind.equals("click")) {
            view(arg).performClick();
        } else if (kind.equals("type")) {
            String[] pair = arg.split("=", 2);
            ((TextView) view(pair[0])).setText(pair[1]);
        } else if (kind.equals("provider")) {
            String[] pair = arg.split("=", 2);
            shadowOf(locationManager()).setProviderEnabled(pair[0], pair[1].equals("on"));
        } else if (kind.equals("setting")) {
            String[] pair = arg.split("=", 2);
            Settings.Secure.putString(app.getContentResolver(), pair[0], pair[1]);
        } else if (step.equals("dialer")) {
            // Robolectric's device has no activity for tel: dial intents until this registers one,
            // so before this step a dial intent finds nothing to start.
            ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
            IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("tel");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        } else if (kind.equals("location")) {
            String[] latLon = arg.split(",");
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(latLon[0]));
            location.setLongitude(Double.parseDouble(latLon[1]));
            location.setAccuracy(25);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager()).simulateLocation(location);
        } else {
            // A navigation by the page: the web engine asks the WebViewClient, and loads the URL
            // itself where the client does not take it.
            if (!client().shouldOverrideUrlLoading(webView, step)) {
                System.out.println("[start] page loads " + step + " with User-Agent: "
                        + webView.getSettings().getUserAgentString());
                // A real WebView would load the URL itself and report onPageStarted first. Here
                // only onPageFinished comes, and getLastLoadedUrl keeps the app's own last load,
                // since nothing calls loadUrl.
                client().onPageFinished(webView, step);
            }
        }
    }

    /**
     * Lets the looper and the clock run: the app's threads finish, a page that the app loads
     * finishes as the web engine would report it, INIT repeats and sounds end.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            for (int n = 0; n < 25; n++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Robolectric's WebView never finishes a load by itself. Without this call the loader
            // stays up and INIT never starts.
            if (loading()) client().onPageFinished(webView, webView.getUrl());
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
    }

    /** An http(s) page is loading: the app loaded it last and shows the loader until it finishes. */
    private boolean loading() {
        String url = shadowOf(webView).getLastLoadedUrl();
        return url != null && url.startsWith("http") && shows(R.id.loader);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private Intent report(String step) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("[start] " + step
                + " | page: " + shadowOf(webView).getLastLoadedUrl()
                + " | loader " + (shows(R.id.loader) ? "shown" : "hidden")
                + ", reconnect " + (shows(R.id.bad_connection_layer) ? "shown" : "hidden")
                + ", web view " + (webView.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + (activity.isFinishing() ? ", activity finished" : "")
                + " | toast: " + ShadowToast.getTextOfLatestToast()
                + " | dialog: " + (dialog == null ? null : dialog.getClass().getSimpleName()
                        + (dialog.isShowing() ? " showing " : " closed ") + texts(dialog.getWindow().getDecorView()))
                + " | started: " + (started == null ? null : started.toUri(0)));
        return started;
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The view of that id name, in the latest dialog while one shows, else in the activity. */
    private View view(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = root.findViewById(id(name));
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The texts that a view tree shows, such as a dialog's title, message and buttons. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "]";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
