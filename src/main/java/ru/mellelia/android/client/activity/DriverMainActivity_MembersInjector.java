/*
 * Dagger members injector that fills DriverMainActivity's injected fields from three providers.
 * prefManager receives a value at once, while both loaders are wrapped with DoubleCheck.lazy, so
 * each is fetched from its provider on the first Lazy.get and reused after that. The static inject
 * methods do the same for a single field.
 */
package ru.mellelia.android.client.activity;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.mellelia.android.client.loaders.ConfigLoader;
import ru.mellelia.android.client.loaders.SoundLoader;
import ru.mellelia.android.client.managers.PrefManager;

public final class DriverMainActivity_MembersInjector implements MembersInjector<DriverMainActivity> {
  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<SoundLoader> soundLoaderProvider;

  private final Provider<ConfigLoader> configLoaderProvider;

  public DriverMainActivity_MembersInjector(Provider<PrefManager> prefManagerProvider, Provider<SoundLoader> soundLoaderProvider, Provider<ConfigLoader> configLoaderProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider surfaces
    // when injection calls it.
    assert prefManagerProvider != null;
    this.prefManagerProvider = prefManagerProvider;
    assert soundLoaderProvider != null;
    this.soundLoaderProvider = soundLoaderProvider;
    assert configLoaderProvider != null;
    this.configLoaderProvider = configLoaderProvider;
  }

  public static MembersInjector<DriverMainActivity> create(Provider<PrefManager> prefManagerProvider, Provider<SoundLoader> soundLoaderProvider, Provider<ConfigLoader> configLoaderProvider) {  
    return new DriverMainActivity_MembersInjector(prefManagerProvider, soundLoaderProvider, configLoaderProvider);
  }

  @Override
  public void injectMembers(DriverMainActivity instance) {
    // A null activity is rejected with a descriptive exception before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefManager = prefManagerProvider.get();
    // Each injectMembers call wraps the provider in a new Lazy, so two activities share a loader
    // only if the provider itself returns the same instance.
    instance.soundLoader = DoubleCheck.lazy(soundLoaderProvider);
    instance.configLoader = DoubleCheck.lazy(configLoaderProvider);
  }

  public static void injectPrefManager(DriverMainActivity instance, Provider<PrefManager> prefManagerProvider) {
    instance.prefManager = prefManagerProvider.get();
  }

  public static void injectSoundLoader(DriverMainActivity instance, Provider<SoundLoader> soundLoaderProvider) {
    instance.soundLoader = DoubleCheck.lazy(soundLoaderProvider);
  }

  public static void injectConfigLoader(DriverMainActivity instance, Provider<ConfigLoader> configLoaderProvider) {
    instance.configLoader = DoubleCheck.lazy(configLoaderProvider);
  }
}
