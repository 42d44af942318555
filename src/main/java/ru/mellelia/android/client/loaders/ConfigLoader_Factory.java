/*
 * Dagger factory for ConfigLoader. It keeps the HTTP client and logger providers, and each get
 * call builds a new ConfigLoader from fresh provider values, so each loader also gets its own Gson
 * instance. create is the static entry point that wraps the two providers. The asserts run only
 * when Java assertions are enabled.
 */
package ru.mellelia.android.client.loaders;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.utils.DriverLogger;

public final class ConfigLoader_Factory implements Factory<ConfigLoader> {
  private final Provider<NTAsyncHttpClient> httpClientProvider;
  private final Provider<DriverLogger> loggerProvider;

  public ConfigLoader_Factory(
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigLoader get() {
    return new ConfigLoader(httpClientProvider.get(), loggerProvider.get());
  }

  public static Factory<ConfigLoader> create(
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    return new ConfigLoader_Factory(httpClientProvider, loggerProvider);
  }
}
