/*
 * Builds the user-agent string the client reports and sends local broadcasts through the
 * application context. The agent starts as an app version and device string, and addOriginalUA
 * appends a given agent after a freshly built default, so repeated calls replace the appended part
 * rather than stacking it.
 */
package ru.mellelia.android.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import javax.inject.Inject;

public class ClientContext {
    private Context context;
    private String clientUA;

    @Inject
    public ClientContext(Context context) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        clientUA = defaultClientUA();
    }

    public String getClientUA() {
        return clientUA;
    }

    public void addOriginalUA(String originalUA) {
        clientUA = String.format("%s %s", defaultClientUA(), originalUA);
    }

    public void sendBroadcast(String name, Bundle data) {
        Intent intent = new Intent(name);
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private String defaultClientUA() {
        return String.format(
                "TaxiClient/%s/%s Android-Mozilla/%s; %s Build/%s",
                getAppVersionName(),
                getAppVersionCode(),
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.ID
        );
    }

    private int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    private String getAppVersionName() {
        // Version name joined with the commit hash, e.g. "1.7" and "be103db" give "1.7.be103db".
        return String.format("%s.%s", BuildConfig.VERSION_NAME, BuildConfig.GIT_HASH);
    }
}
