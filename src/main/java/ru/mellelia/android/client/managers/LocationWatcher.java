/*
 * Fetches a single location fix and then unregisters. start registers NMEA, GPS-status and
 * location listeners on the GPS provider, and also on the network provider when it is enabled.
 * onLocationChanged filters each fix, hands the first accepted one to the callback and removes all
 * listeners. NMEA arrival times and GPS status events feed two shared fields, lastNmeaTime and
 * gpsEnabled, which decide whether a GPS or network fix is kept. stop unregisters early and drops
 * the callback.
 */
package ru.mellelia.android.client.managers;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Date;

import javax.inject.Inject;

import ru.mellelia.android.client.utils.DriverLogger;

public class LocationWatcher implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener {

    private static final String TAG = "SingleLocationLoader";

    /**
     * Staleness limit in milliseconds, used both for NMEA silence and for the age of lastLocation.
     */
    private static final long DURATION_TO_FIX_LOST_MS = 20000;

    private LocationManager locationManager;
    /**
     * True from start until the first accepted fix or until stop.
     */
    private boolean search;
    private DriverLogger logger;
    /**
     * Held weakly so the watcher does not keep the callback alive; set to null by stop.
     */
    private WeakReference<Callback> callback;
    private long lastNmeaTime;
    /**
     * True from the GPS first fix until GPS starts again, stops, or its last fix grows too old;
     * while true, network fixes are ignored.
     */
    private boolean gpsEnabled;
    /**
     * The last accepted fix from either provider.
     */
    private Location lastLocation;

    @Inject
    public LocationWatcher(LocationManager locationManager, DriverLogger logger) {
        this.locationManager = locationManager;
        this.logger = logger;
    }

    @Override
    public void onNmeaReceived(long l, String s) {
        lastNmeaTime = System.currentTimeMillis();
        if (gpsEnabled) logger.info(TAG, String.format("onNmeaReceived.time: %s", String.valueOf(lastNmeaTime)));
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX: {
                logger.info(TAG, "onGpsStatusChanged:GPS_EVENT_FIRST_FIX");
                gpsEnabled = true;
                break;
            }

            case GpsStatus.GPS_EVENT_STOPPED: {
                logger.info(TAG, "onGpsStatusChanged:GPS_EVENT_STOPPED");
                gpsEnabled = false;
                break;
            }

            case GpsStatus.GPS_EVENT_STARTED: {
                logger.info(TAG, "onGpsStatusChanged:GPS_EVENT_STARTED");
                gpsEnabled = false;
                break;
            }

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                if (gpsEnabled && lastLocation != null) {
                    logger.info(TAG, "onGpsStatusChanged:GPS_EVENT_SATELLITE_STATUS");
                    // Location.getTime is epoch milliseconds like Date.getTime; for a fix stamped
                    // 10000 ms with the clock at 35000 ms the age is 25000, not below 20000, so
                    // gpsEnabled turns false.
                    gpsEnabled = new Date().getTime() - lastLocation.getTime() < DURATION_TO_FIX_LOST_MS;
                }
                break;
            }

            default: {
                gpsEnabled = false;
                break;
            }
        }
    }

    private void requestLocationUpdates() {
        locationManager.addNmeaListener(this);
        locationManager.addGpsStatusListener(this);
        // Zero minimum time and zero minimum distance request every update the provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    private void removeLocationUpdates() {
        locationManager.removeNmeaListener(this);
        locationManager.removeGpsStatusListener(this);
        // The same listener was registered for both providers, so one removeUpdates call stops
        // both.
        locationManager.removeUpdates(this);
    }

    public void start(Callback callback) {
        this.callback = new WeakReference<>(callback);
        search = true;
        requestLocationUpdates();
    }

    public void stop() {
        removeLocationUpdates();
        search = false;
        callback = null;
    }

    public boolean isSearch() {
        return search;
    }

    @Override
    public void onLocationChanged(Location location) {
        long timeMillis = System.currentTimeMillis();
        logger.info(TAG, String.format("onLocationChanged.time: %s", String.valueOf(timeMillis)));
        logger.info(TAG, String.format("onLocationChanged.provider: %s", location.getProvider()));
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            // lastNmeaTime starts at 0, so before any NMEA sentence arrives every GPS fix is
            // dropped; a drop also clears lastLocation, which turns off the satellite-status age
            // check.
            if (timeMillis - lastNmeaTime > DURATION_TO_FIX_LOST_MS) {
                lastLocation = null;
                return;
            }
        } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            if (gpsEnabled) return;
        }

        lastLocation = location;
        if (search) {
            search = false;
            Callback cb = callback.get();
            if (cb != null) cb.onSingleLocationUpdate(location);
            // Because search is cleared before the listeners are removed, the callback fires at
            // most once per start.
            removeLocationUpdates();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    public interface Callback {
        void onSingleLocationUpdate(Location location);
    }

}
