/*
 * Dagger Factory whose get creates a new NTAsyncHttpClient, each with its own OkHttpClient and
 * cookie store. It uses the ClientContext its provider returns at that call; create builds the
 * factory.
 */
package ru.mellelia.android.client.managers;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.mellelia.android.client.ClientContext;

public final class NTAsyncHttpClient_Factory implements Factory<NTAsyncHttpClient> {
  private final Provider<ClientContext> clientContextProvider;

  public NTAsyncHttpClient_Factory(Provider<ClientContext> clientContextProvider) {
    assert clientContextProvider != null;
    this.clientContextProvider = clientContextProvider;
  }

  @Override
  public NTAsyncHttpClient get() {
    return new NTAsyncHttpClient(clientContextProvider.get());
  }

  public static Factory<NTAsyncHttpClient> create(Provider<ClientContext> clientContextProvider) {
    return new NTAsyncHttpClient_Factory(clientContextProvider);
  }
}
