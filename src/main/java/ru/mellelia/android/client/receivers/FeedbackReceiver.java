/*
 * Relays a broadcast to the DriverView given at construction. When the intent carries the
 * FeedbackHandler.KEY_FEEDBACK_OBJ extra, its string value goes to sendFeedback. A null view, a
 * null intent or a missing extra is silently ignored.
 */
package ru.mellelia.android.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.mellelia.android.client.handler.FeedbackHandler;
import ru.mellelia.android.client.view.DriverView;

public final class FeedbackReceiver extends BroadcastReceiver {

    private DriverView webView;

    public FeedbackReceiver (DriverView view) {
        super();
        webView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (webView != null && intent != null && intent.hasExtra(FeedbackHandler.KEY_FEEDBACK_OBJ)) {
            webView.sendFeedback(intent.getStringExtra(FeedbackHandler.KEY_FEEDBACK_OBJ));
        }
    }
}
