/*
 * Device stand-in for Robolectric: the LocationManager of a device. Robolectric 4.18.1 at SDK 35
 * throws from add/removeGpsStatusListener; the platform accepts them for an app that targets SDK 30
 * or lower, as this one does. Everything else is Robolectric's.
 */
package ru.mellelia.android.client.host;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners().add(listener);
        // Always true, with no check of the fine-location permission that the platform's call
        // requires.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners().remove(listener);
    }

    private Set<GpsStatus.Listener> listeners() {
        return ReflectionHelpers.getField(this, "gpsStatusListeners");
    }
}
