/*
 * Makes an NTAsyncHttpClient from the ClientContext its provider returns, with no caching, so
 * every get yields a separate client.
 */
package ru.mellelia.android.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.ClientContext;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;

public final class ClientAppModule_GetNTAsyncHttpClientFactory
    implements Factory<NTAsyncHttpClient> {
  private final ClientAppModule module;

  /**
   * Passed as a provider so that the ClientContext is requested only when a client is built.
   */
  private final Provider<ClientContext> clientContextProvider;

  public ClientAppModule_GetNTAsyncHttpClientFactory(
      ClientAppModule module, Provider<ClientContext> clientContextProvider) {
    assert module != null;
    this.module = module;
    assert clientContextProvider != null;
    this.clientContextProvider = clientContextProvider;
  }

  @Override
  public NTAsyncHttpClient get() {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.getNTAsyncHttpClient(clientContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator used during component setup.
   */
  public static Factory<NTAsyncHttpClient> create(
      ClientAppModule module, Provider<ClientContext> clientContextProvider) {
    return new ClientAppModule_GetNTAsyncHttpClientFactory(module, clientContextProvider);
  }
}
