/*
 * Hands out the module's SoundManager. It needs only the module, since the module supplies its own
 * stored context.
 */
package ru.mellelia.android.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.mellelia.android.client.managers.SoundManager;

public final class ClientAppModule_GetSoundManagerFactory implements Factory<SoundManager> {
  private final ClientAppModule module;

  public ClientAppModule_GetSoundManagerFactory(ClientAppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SoundManager get() {
    // Returns a new instance on each call unless the caller wraps this factory; a null from the
    // module throws NullPointerException.
    return Preconditions.checkNotNull(
        module.getSoundManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SoundManager> create(ClientAppModule module) {
    return new ClientAppModule_GetSoundManagerFactory(module);
  }
}
