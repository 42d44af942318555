/*
 * Builds a new DriverLogger on every get(), taking the HTTP client and preference manager from
 * their providers at that moment; whether the instance is shared depends on how the component
 * scopes it. create is the static entry point that wraps the two providers.
 */
package ru.mellelia.android.client.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.managers.PrefManager;

public final class DriverLogger_Factory implements Factory<DriverLogger> {
  private final Provider<NTAsyncHttpClient> httpClientProvider;
  private final Provider<PrefManager> prefManagerProvider;

  public DriverLogger_Factory(
      Provider<NTAsyncHttpClient> httpClientProvider, Provider<PrefManager> prefManagerProvider) {
    // These null checks run only when assertions are enabled.
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert prefManagerProvider != null;
    this.prefManagerProvider = prefManagerProvider;
  }

  @Override
  public DriverLogger get() {
    return new DriverLogger(httpClientProvider.get(), prefManagerProvider.get());
  }

  public static Factory<DriverLogger> create(
      Provider<NTAsyncHttpClient> httpClientProvider, Provider<PrefManager> prefManagerProvider) {
    return new DriverLogger_Factory(httpClientProvider, prefManagerProvider);
  }
}
