/*
 * Shows a single prompt to enable location and prevents stacked copies: the static dialog is
 * rebuilt and shown only when none exists or the previous one is no longer showing. The positive
 * button dismisses it and opens the system location settings; cancel only dismisses.
 */
package ru.mellelia.android.client.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import ru.mellelia.android.client.R;

public class Dialogs {
    private static AlertDialog gpsEnabledDialog;

    /**
     * synchronized makes the check-and-create step atomic when several threads call at once; the
     * stored dialog keeps a reference to the context it was built with.
     */
    public static synchronized void viewGpsEnabled(final Context context) {
        if (gpsEnabledDialog == null || !gpsEnabledDialog.isShowing()) {
            gpsEnabledDialog = new AlertDialog.Builder(context, R.style.AlertDialogMellelia)
                    .setTitle(context.getString(R.string.location_dialog_title))
                    .setMessage(context.getString(R.string.loocation_dialog_message))
                    .setPositiveButton(context.getString(R.string.loocation_dialog_positive_button),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            gpsEnabledDialog.dismiss();
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            gpsEnabledDialog.dismiss();
                        }
                    }).create();
            gpsEnabledDialog.show();
        }
    }
}
