/*
 * Dispatches Handler messages to a DriverView: MSG_SEND_INIT triggers sendInitFeedback and
 * MSG_SYNC_COOKIE triggers syncCookie. Both run on the thread of this Handler's Looper.
 */
package ru.mellelia.android.client.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.mellelia.android.client.view.DriverView;

public class DriverViewHandler extends Handler {

    public static final int SYNC_COOKIE_DELAY = 5000;

    public static final int MSG_SYNC_COOKIE = 1;
    public static final int MSG_SEND_INIT = 2;

    /**
     * Held weakly so that queued or delayed messages do not keep the view from being collected.
     */
    private WeakReference<DriverView> reference;

    public DriverViewHandler(DriverView driverView) {
        reference = new WeakReference<>(driverView);
    }

    @Override
    public void handleMessage(Message msg) {
        DriverView driverView = reference.get();
        // Once the view has been collected, every message, including unknown codes, is dropped
        // without any action.
        if (driverView != null) {
            switch (msg.what) {
                case MSG_SEND_INIT:
                    driverView.sendInitFeedback();
                    break;
                case MSG_SYNC_COOKIE:
                    driverView.syncCookie();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
