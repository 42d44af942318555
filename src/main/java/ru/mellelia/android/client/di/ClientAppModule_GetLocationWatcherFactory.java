/*
 * Produces a LocationWatcher by handing the logger from its provider to the module, which adds the
 * system location manager.
 */
package ru.mellelia.android.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.LocationWatcher;
import ru.mellelia.android.client.utils.DriverLogger;

public final class ClientAppModule_GetLocationWatcherFactory implements Factory<LocationWatcher> {
  private final ClientAppModule module;

  private final Provider<DriverLogger> loggerProvider;

  public ClientAppModule_GetLocationWatcherFactory(
      ClientAppModule module, Provider<DriverLogger> loggerProvider) {
    // The asserts check the arguments only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public LocationWatcher get() {
    // Each call builds a new watcher; a null return throws NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.getLocationWatcher(loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart to the constructor.
   */
  public static Factory<LocationWatcher> create(
      ClientAppModule module, Provider<DriverLogger> loggerProvider) {
    return new ClientAppModule_GetLocationWatcherFactory(module, loggerProvider);
  }
}
