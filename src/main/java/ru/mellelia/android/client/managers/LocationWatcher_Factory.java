/*
 * Dagger Factory whose get builds a new LocationWatcher on every call. It takes the
 * LocationManager and DriverLogger from its providers at that moment rather than at construction.
 * create is a static way to build the factory.
 */
package ru.mellelia.android.client.managers;

import android.location.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.mellelia.android.client.utils.DriverLogger;

public final class LocationWatcher_Factory implements Factory<LocationWatcher> {
  private final Provider<LocationManager> locationManagerProvider;
  private final Provider<DriverLogger> loggerProvider;

  public LocationWatcher_Factory(
      Provider<LocationManager> locationManagerProvider,
      Provider<DriverLogger> loggerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public LocationWatcher get() {
    return new LocationWatcher(locationManagerProvider.get(), loggerProvider.get());
  }

  public static Factory<LocationWatcher> create(
      Provider<LocationManager> locationManagerProvider,
      Provider<DriverLogger> loggerProvider) {
    return new LocationWatcher_Factory(locationManagerProvider, loggerProvider);
  }
}
