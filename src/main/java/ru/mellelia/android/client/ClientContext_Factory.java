/*
 * Dagger factory that builds a new ClientContext on every get call, taking the Context from the
 * supplied provider each time; create is a static shortcut for the constructor.
 */
package ru.mellelia.android.client;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientContext_Factory implements Factory<ClientContext> {
  private final Provider<Context> contextProvider;

  public ClientContext_Factory(Provider<Context> contextProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider fails later, in
    // get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClientContext get() {  
    return new ClientContext(contextProvider.get());
  }

  public static Factory<ClientContext> create(Provider<Context> contextProvider) {  
    return new ClientContext_Factory(contextProvider);
  }
}
