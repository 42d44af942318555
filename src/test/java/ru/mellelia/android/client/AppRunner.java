/*
 * Base class for Robolectric tests that run the whole app. Each test gets a new LocalService that
 * serves CONFIG at /config, prefs pointed at that service, and a receiver that records every
 * feedback broadcast. Tests call launch(), or start() followed by waitLoaded(), then act as the
 * web engine through signal() and pageFinished(), and move time with advance(). They check the
 * outcome through loadedUrl(), pageFeedback(), sent(), shows() and the service's request log. Only
 * waitFor() lets background HTTP threads finish, because it alternates idling the main looper with
 * real sleeps.
 */
package ru.mellelia.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.handler.FeedbackHandler;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.view.DriverWebView;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, against a local service, and does the web engine's part: hands
 * the page's navigations to the web view's WebViewClient and reports finished pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {

    /**
     * A minimal config. Its relative url is expected to resolve against the service, so the loaded
     * page is service.url("/page"), and its feedback name is the function that pageFeedback()
     * looks for.
     */
    static final String CONFIG = "{\"namespace\":\"cabservice\",\"url\":\"/page\",\"feedback\":\"onFeedback\"}";

    LocalService service;
    ActivityController<DriverMainActivity> controller;
    DriverMainActivity activity;
    DriverWebView webView;
    PrefManager prefs;
    /** Every feedback JSON that the app broadcast to the page, in order. */
    final List<String> feedback = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        // Each test gets its own server on a new port, so config URLs differ from test to test.
        service = new LocalService().serve("/config", CONFIG);
        prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Stored before launch so the activity loads its config from this service rather than from
        // the built-in config URL.
        prefs.put(PrefManager.KEY_CONFIG_URL, service.url("/config"));
        // PrefManager caches values in static fields, which outlive a test's app.
        prefs.reset(PrefManager.KEY_WEB_URL);
        prefs.reset(PrefManager.KEY_NAMESPACE);
        // Registered on the application's LocalBroadcastManager. It keeps the raw JSON strings in
        // arrival order for sent() and for tests that parse them.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                feedback.add(intent.getStringExtra(FeedbackHandler.KEY_FEEDBACK_OBJ));
            }
        }, new IntentFilter(FeedbackHandler.ACTION_FEEDBACK));
    }

    @After
    public void stopService() {
        // Stops the server with no grace period for exchanges still in progress.
        service.close();
    }

    /** Launches the activity and waits until it has loaded the page or shown the reconnect layer. */
    DriverMainActivity launch() {
        start(Robolectric.buildActivity(DriverMainActivity.class));
        waitLoaded();
        return activity;
    }

    void start(ActivityController<DriverMainActivity> controller) {
        this.controller = controller;
        // setup() takes the activity through create, start, postCreate, resume and visible, so it
        // is in front before the web view is looked up.
        activity = controller.setup().get();
        webView = (DriverWebView) activity.findViewById(R.id.webView);
    }

    void waitLoaded() {
        // Either outcome ends the wait: any URL loaded into the web view, or the reconnect layer
        // becoming visible after a failed config load.
        waitFor(() -> loadedUrl() != null || shows(R.id.bad_connection_layer));
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    static void waitFor(Callable<Boolean> condition) {
        // The budget is ten seconds of real time. Each round idles the main looper, checks the
        // condition, then sleeps 10 ms so worker threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            } while (System.currentTimeMillis() < end);
        } catch (Exception e) {
            // An exception thrown by the condition, such as a JSON parse error inside sent(),
            // fails the test at once instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Lets the app's clock run, as time passes on the device. */
    static void advance(long millis) {
        // Unlike waitFor, this moves the looper's clock forward without sleeping, so delayed posts
        // fire at exactly the given time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Calls the WebViewClient that the activity installed, as the engine would for a navigation.
     * True means the app took over the URL instead of letting the web view load it.
     */
    boolean signal(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    void pageFinished(String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** How many feedback messages of that signal the app has sent. */
    int sent(String signal) throws Exception {
        int n = 0;
        // Every recorded JSON is parsed again; an entry without a signal key makes getString
        // throw, and waitFor turns that into a failure.
        for (String json : feedback) if (new JSONObject(json).getString("signal").equals(signal)) n++;
        return n;
    }

    boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The feedback JSON in the last javascript: URL that reached the page. */
    JSONObject pageFeedback() throws Exception {
        String url = loadedUrl();
        String prefix = "javascript:onFeedback('";
        if (!url.startsWith(prefix)) throw new AssertionError("no feedback in " + url);
        // Removes the prefix and the last two characters, the closing quote and parenthesis. For
        // javascript:onFeedback('{\"a\":1}') this leaves {\"a\":1}, still escaped.
        String escaped = url.substring(prefix.length(), url.length() - 2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            // Keeps whatever character follows a backslash, so \' becomes ' and \\ becomes a
            // single backslash. An escape such as \n yields a plain n, not a newline.
            json.append(c == '\\' ? escaped.charAt(++i) : c);
        }
        return new JSONObject(json.toString());
    }
}
