/*
 * Builds a ConfigLoader from an HTTP client and a DriverLogger, each fetched from its own provider
 * at the moment get is called.
 */
package ru.mellelia.android.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.loaders.ConfigLoader;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.utils.DriverLogger;

public final class ClientAppModule_GetConfigLoaderFactory implements Factory<ConfigLoader> {
  private final ClientAppModule module;

  /**
   * Whether these hand back shared or fresh objects depends on the provider passed in, not on this
   * class.
   */
  private final Provider<NTAsyncHttpClient> httpClientProvider;

  private final Provider<DriverLogger> loggerProvider;

  public ClientAppModule_GetConfigLoaderFactory(
      ClientAppModule module,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigLoader get() {
    // The providers are read on every call, so each ConfigLoader may get a new HTTP client. A null
    // from the module throws NullPointerException.
    return Preconditions.checkNotNull(
        module.getConfigLoader(httpClientProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used when wiring the component; it does the same as the constructor.
   */
  public static Factory<ConfigLoader> create(
      ClientAppModule module,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    return new ClientAppModule_GetConfigLoaderFactory(module, httpClientProvider, loggerProvider);
  }
}
