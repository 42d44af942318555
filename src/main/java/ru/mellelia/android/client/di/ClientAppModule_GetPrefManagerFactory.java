/*
 * Builds a PrefManager from the module and a Context provider. The Context is looked up only when
 * get() runs, not when the factory is built, and it is handed to the module's getPrefManager. A
 * null result is rejected with the same message the context factory uses.
 */
package ru.mellelia.android.client.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.PrefManager;

/**
 * Builds a PrefManager on each get(). The component wraps it in DoubleCheck, so only one is built.
 */
public final class ClientAppModule_GetPrefManagerFactory implements Factory<PrefManager> {
  private final ClientAppModule module;

  private final Provider<Context> contextProvider;

  public ClientAppModule_GetPrefManagerFactory(
      ClientAppModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefManager get() {
    // contextProvider.get() is called on every get(), so each PrefManager built here comes from
    // whatever Context the provider returns at that moment.
    return Preconditions.checkNotNull(
        module.getPrefManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrefManager> create(
      ClientAppModule module, Provider<Context> contextProvider) {
    return new ClientAppModule_GetPrefManagerFactory(module, contextProvider);
  }
}
