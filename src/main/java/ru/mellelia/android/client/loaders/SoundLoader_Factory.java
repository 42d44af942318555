/*
 * Dagger factory for SoundLoader. get constructs a new loader from the context, HTTP client and
 * logger providers. It then passes that loader through the members injector before returning it.
 * Because each get yields a new instance, callers can obtain a fresh single-use AsyncTask for
 * every batch. The asserts check the four arguments only when Java assertions are enabled.
 */
package ru.mellelia.android.client.loaders;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.utils.DriverLogger;

public final class SoundLoader_Factory implements Factory<SoundLoader> {
  private final MembersInjector<SoundLoader> soundLoaderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<NTAsyncHttpClient> httpClientProvider;
  private final Provider<DriverLogger> loggerProvider;

  public SoundLoader_Factory(
      MembersInjector<SoundLoader> soundLoaderMembersInjector,
      Provider<Context> contextProvider,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    assert soundLoaderMembersInjector != null;
    this.soundLoaderMembersInjector = soundLoaderMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SoundLoader get() {
    // Construction comes first and member injection second, so injected fields are set only after
    // the constructor has stored its three arguments.
    return MembersInjectors.injectMembers(
        soundLoaderMembersInjector,
        new SoundLoader(
            contextProvider.get(), httpClientProvider.get(), loggerProvider.get()));
  }

  public static Factory<SoundLoader> create(
      MembersInjector<SoundLoader> soundLoaderMembersInjector,
      Provider<Context> contextProvider,
      Provider<NTAsyncHttpClient> httpClientProvider,
      Provider<DriverLogger> loggerProvider) {
    return new SoundLoader_Factory(
        soundLoaderMembersInjector, contextProvider, httpClientProvider, loggerProvider);
  }
}
