/*
 * Sends an Intent as a broadcast and reports the outcome as a boolean.
 */
package ru.mellelia.android.client.managers;

import android.content.Intent;

public interface BroadcastManager {

    boolean sendBroadcast(Intent intent);

}
