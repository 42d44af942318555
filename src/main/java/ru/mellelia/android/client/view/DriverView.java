/*
 * Contract for the client's page view: loading and refreshing URLs, handing scheme-matched
 * navigations to a SignalReceiver, sending feedback to page script through the inherited
 * FeedbackHandler, and controlling cookie syncing and pending work around activity resume, pause
 * and exit.
 */
package ru.mellelia.android.client.view;

import android.app.Activity;

import ru.mellelia.android.client.handler.FeedbackHandler;
import ru.mellelia.android.client.receivers.SignalReceiver;

public interface DriverView extends FeedbackHandler {

    /**
     * DriverWebView compares page URLs against this value to skip INIT signalling and cookie
     * syncing.
     */
    public static final String BLANK_URL = "about:blank";
    public static final String ABOUT_HOME = "about:home";
    public static final String KEY_FEEDBACK_OBJ = "feedbackObj";

    void init();

    void loadUrl(String url);

    String getUrl();

    void refresh(String url);

    void setSignalReceiver(SignalReceiver signalReceiver);

    void setNamespace(String namespace);

    void syncCookie();

    void closeAllTasks();

    void exit();

    void sendInitFeedback();

    void setOnWebViewStateListener(OnWebViewStateListener webViewStateListener);

    void setFuncName(String funcName);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);
}
