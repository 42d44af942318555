/*
 * Callbacks to restart the activity, exit, or handle a back press.
 */
package ru.mellelia.android.client.handler;

public interface SignalHandler {
    void restartActivity();
    void exit();
    void onBackPressed();
}
