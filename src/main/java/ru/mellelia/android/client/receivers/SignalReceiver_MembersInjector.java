/*
 * Fills SignalReceiver's injected fields from three providers. injectMembers sets prefManager
 * eagerly and wraps the sound and location providers with DoubleCheck.lazy, so each is obtained on
 * its first get() and the same instance is returned afterwards. The static inject methods do the
 * same one field at a time. Fields are assigned directly, which works because they are
 * package-visible and this class is in the same package.
 */
package ru.mellelia.android.client.receivers;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.LocationWatcher;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.managers.SoundManager;

public final class SignalReceiver_MembersInjector implements MembersInjector<SignalReceiver> {
  private final Provider<PrefManager> prefManagerProvider;
  private final Provider<SoundManager> soundManagerProvider;
  private final Provider<LocationWatcher> locationWatcherProvider;

  public SignalReceiver_MembersInjector(
      Provider<PrefManager> prefManagerProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<LocationWatcher> locationWatcherProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider surfaces later,
    // at injection time.
    assert prefManagerProvider != null;
    this.prefManagerProvider = prefManagerProvider;
    assert soundManagerProvider != null;
    this.soundManagerProvider = soundManagerProvider;
    assert locationWatcherProvider != null;
    this.locationWatcherProvider = locationWatcherProvider;
  }

  public static MembersInjector<SignalReceiver> create(
      Provider<PrefManager> prefManagerProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<LocationWatcher> locationWatcherProvider) {
    return new SignalReceiver_MembersInjector(
        prefManagerProvider, soundManagerProvider, locationWatcherProvider);
  }

  @Override
  public void injectMembers(SignalReceiver instance) {
    // A null instance fails at once with a message instead of an NPE on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefManager = prefManagerProvider.get();
    instance.soundManager = DoubleCheck.lazy(soundManagerProvider);
    instance.locationWatcher = DoubleCheck.lazy(locationWatcherProvider);
  }

  public static void injectPrefManager(
      SignalReceiver instance, Provider<PrefManager> prefManagerProvider) {
    instance.prefManager = prefManagerProvider.get();
  }

  public static void injectSoundManager(
      SignalReceiver instance, Provider<SoundManager> soundManagerProvider) {
    instance.soundManager = DoubleCheck.lazy(soundManagerProvider);
  }

  public static void injectLocationWatcher(
      SignalReceiver instance, Provider<LocationWatcher> locationWatcherProvider) {
    instance.locationWatcher = DoubleCheck.lazy(locationWatcherProvider);
  }
}
