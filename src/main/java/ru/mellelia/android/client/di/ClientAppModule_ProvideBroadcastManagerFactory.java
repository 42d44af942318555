/*
 * Supplies a BroadcastManager by giving the Context from its provider to the module's
 * provideBroadcastManager, which returns a BroadcastManagerImpl.
 */
package ru.mellelia.android.client.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.BroadcastManager;

public final class ClientAppModule_ProvideBroadcastManagerFactory
    implements Factory<BroadcastManager> {
  private final ClientAppModule module;

  /**
   * Read lazily: the Context is requested only inside get.
   */
  private final Provider<Context> contextProvider;

  public ClientAppModule_ProvideBroadcastManagerFactory(
      ClientAppModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public BroadcastManager get() {
    // There is no caching here, so each call yields a new manager. A null from the module throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideBroadcastManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator used while wiring the component.
   */
  public static Factory<BroadcastManager> create(
      ClientAppModule module, Provider<Context> contextProvider) {
    return new ClientAppModule_ProvideBroadcastManagerFactory(module, contextProvider);
  }
}
