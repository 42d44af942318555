/*
 * Builds a SoundLoader from three dependencies, a Context, an HTTP client and a DriverLogger. Each
 * is fetched from its provider when get is called rather than when the factory is made.
 */
package ru.mellelia.android.client.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.loaders.SoundLoader;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.utils.DriverLogger;

public final class ClientAppModule_GetSoundLoaderFactory implements Factory<SoundLoader> {
  private final ClientAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<NTAsyncHttpClient> httpClientProvider;

  private final Provider<DriverLogger> loggerProvider;

  public ClientAppModule_GetSoundLoaderFactory(
      ClientAppModule module,
      Provider<Context> contextProvider,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    // The asserts take effect only with assertions enabled; without them a null provider fails
    // later, in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SoundLoader get() {
    // The providers are read in argument order on each call, and every SoundLoader is new. Whether
    // the logger is shared depends on the provider passed in.
    return Preconditions.checkNotNull(
        module.getSoundLoader(contextProvider.get(), httpClientProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that forwards all four arguments to the constructor.
   */
  public static Factory<SoundLoader> create(
      ClientAppModule module,
      Provider<Context> contextProvider,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    return new ClientAppModule_GetSoundLoaderFactory(
        module, contextProvider, httpClientProvider, loggerProvider);
  }
}
