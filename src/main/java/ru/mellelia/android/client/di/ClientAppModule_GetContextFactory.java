/*
 * Hands out the context held by a ClientAppModule. create() wraps the module, and each get() asks
 * the module again and fails at once if it returns null, so a null context is never passed on to
 * what is being injected.
 */
package ru.mellelia.android.client.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the module's stored application context on every get().
 */
public final class ClientAppModule_GetContextFactory implements Factory<Context> {
  private final ClientAppModule module;

  public ClientAppModule_GetContextFactory(ClientAppModule module) {
    // The assert only runs when assertions are enabled; without them a null module is stored and
    // the first get() fails when it calls getContext().
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ClientAppModule module) {
    return new ClientAppModule_GetContextFactory(module);
  }
}
