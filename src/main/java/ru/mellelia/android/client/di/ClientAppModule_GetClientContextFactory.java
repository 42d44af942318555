/*
 * Supplies a ClientContext by passing the current Context from its provider to the module's
 * getClientContext.
 */
package ru.mellelia.android.client.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.ClientContext;

public final class ClientAppModule_GetClientContextFactory implements Factory<ClientContext> {
  private final ClientAppModule module;

  private final Provider<Context> contextProvider;

  public ClientAppModule_GetClientContextFactory(
      ClientAppModule module, Provider<Context> contextProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null gets through
    // until get is called.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClientContext get() {
    // Builds a new ClientContext on each call, and sharing comes only from the caller wrapping
    // this factory. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.getClientContext(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ClientContext> create(
      ClientAppModule module, Provider<Context> contextProvider) {
    return new ClientAppModule_GetClientContextFactory(module, contextProvider);
  }
}
