/*
 * Creates a DriverLogger from an HTTP client and a PrefManager, taken from the two providers each
 * time get runs.
 */
package ru.mellelia.android.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.utils.DriverLogger;

public final class ClientAppModule_GetDriverLoggerFactory implements Factory<DriverLogger> {
  private final ClientAppModule module;

  private final Provider<NTAsyncHttpClient> httpClientProvider;

  /**
   * The providers are held rather than their values, so nothing is built until get is called.
   */
  private final Provider<PrefManager> prefManagerProvider;

  public ClientAppModule_GetDriverLoggerFactory(
      ClientAppModule module,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<PrefManager> prefManagerProvider) {
    assert module != null;
    this.module = module;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert prefManagerProvider != null;
    this.prefManagerProvider = prefManagerProvider;
  }

  @Override
  public DriverLogger get() {
    // Returns a new logger on each call. The component wraps this factory so that only its first
    // call reaches here, and the HTTP client received then stays with that logger.
    return Preconditions.checkNotNull(
        module.getDriverLogger(httpClientProvider.get(), prefManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that takes the same arguments as the constructor.
   */
  public static Factory<DriverLogger> create(
      ClientAppModule module,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<PrefManager> prefManagerProvider) {
    return new ClientAppModule_GetDriverLoggerFactory(
        module, httpClientProvider, prefManagerProvider);
  }
}
