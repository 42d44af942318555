/*
 * Callbacks DriverWebView fires as an http(s) page load starts, progresses and finishes.
 */
package ru.mellelia.android.client.view;

public interface OnWebViewStateListener {
    void onPageLoadStart();
    void onPageLoadProgressChanged(int progress);
    void onPageLoadFinished();
}
