/*
 * Wires every object the four injection targets need from one ClientAppModule. The builder checks
 * that the module is set, the constructor builds a fixed chain of providers once, and each inject
 * call then passes its target to the matching members injector. Providers wrapped in DoubleCheck
 * build their object on first use and return that same object for the life of this component. The
 * others build a new object on every request, so state is shared only through the wrapped ones.
 */
package ru.mellelia.android.client.di;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.mellelia.android.client.ClientContext;
import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.activity.DriverMainActivity_MembersInjector;
import ru.mellelia.android.client.feedback.FeedbackSender;
import ru.mellelia.android.client.feedback.FeedbackSender_MembersInjector;
import ru.mellelia.android.client.loaders.ConfigLoader;
import ru.mellelia.android.client.loaders.SoundLoader;
import ru.mellelia.android.client.managers.BroadcastManager;
import ru.mellelia.android.client.managers.LocationWatcher;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.managers.SoundManager;
import ru.mellelia.android.client.receivers.SignalReceiver;
import ru.mellelia.android.client.receivers.SignalReceiver_MembersInjector;
import ru.mellelia.android.client.utils.DriverLogger;
import ru.mellelia.android.client.view.DriverWebView;
import ru.mellelia.android.client.view.DriverWebView_MembersInjector;

public final class DaggerClientAppComponent implements ClientAppComponent {
  /**
   * The providers and injectors are assigned once in initialize and never change afterwards.
   */
  private Provider<Context> getContextProvider;

  private Provider<PrefManager> getPrefManagerProvider;

  private Provider<ClientContext> getClientContextProvider;

  private Provider<NTAsyncHttpClient> getNTAsyncHttpClientProvider;

  private Provider<DriverLogger> getDriverLoggerProvider;

  private Provider<SoundLoader> getSoundLoaderProvider;

  private Provider<ConfigLoader> getConfigLoaderProvider;

  private MembersInjector<DriverMainActivity> driverMainActivityMembersInjector;

  private MembersInjector<DriverWebView> driverWebViewMembersInjector;

  private Provider<SoundManager> getSoundManagerProvider;

  private Provider<LocationWatcher> getLocationWatcherProvider;

  private MembersInjector<SignalReceiver> signalReceiverMembersInjector;

  private Provider<BroadcastManager> provideBroadcastManagerProvider;

  private MembersInjector<FeedbackSender> feedbackSenderMembersInjector;

  private DaggerClientAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call keeps the provider object it is given, so a provider must be
   * assigned above any line that passes it. A field that is still null here would fail an assert
   * or throw later in get.
   */
  private void initialize(final Builder builder) {

    this.getContextProvider = ClientAppModule_GetContextFactory.create(builder.clientAppModule);

    this.getPrefManagerProvider =
        DoubleCheck.provider(
            ClientAppModule_GetPrefManagerFactory.create(
                builder.clientAppModule, getContextProvider));

    // One ClientContext per component, shared by every HTTP client and by DriverWebView.
    this.getClientContextProvider =
        DoubleCheck.provider(
            ClientAppModule_GetClientContextFactory.create(
                builder.clientAppModule, getContextProvider));

    // Not wrapped, so every consumer gets its own client; the singleton DriverLogger below keeps
    // the one built when the logger is first made.
    this.getNTAsyncHttpClientProvider =
        ClientAppModule_GetNTAsyncHttpClientFactory.create(
            builder.clientAppModule, getClientContextProvider);

    this.getDriverLoggerProvider =
        DoubleCheck.provider(
            ClientAppModule_GetDriverLoggerFactory.create(
                builder.clientAppModule, getNTAsyncHttpClientProvider, getPrefManagerProvider));

    // SoundLoader and ConfigLoader are not wrapped, so each request for them builds new loaders,
    // while PrefManager and DriverLogger stay the same.
    this.getSoundLoaderProvider =
        ClientAppModule_GetSoundLoaderFactory.create(
            builder.clientAppModule,
            getContextProvider,
            getNTAsyncHttpClientProvider,
            getDriverLoggerProvider);

    this.getConfigLoaderProvider =
        ClientAppModule_GetConfigLoaderFactory.create(
            builder.clientAppModule, getNTAsyncHttpClientProvider, getDriverLoggerProvider);

    this.driverMainActivityMembersInjector =
        DriverMainActivity_MembersInjector.create(
            getPrefManagerProvider, getSoundLoaderProvider, getConfigLoaderProvider);

    this.driverWebViewMembersInjector =
        DriverWebView_MembersInjector.create(getClientContextProvider, getDriverLoggerProvider);

    // SoundManager and LocationWatcher are wrapped singletons, so every SignalReceiver gets the
    // same instances.
    this.getSoundManagerProvider =
        DoubleCheck.provider(ClientAppModule_GetSoundManagerFactory.create(builder.clientAppModule));

    this.getLocationWatcherProvider =
        DoubleCheck.provider(
            ClientAppModule_GetLocationWatcherFactory.create(
                builder.clientAppModule, getDriverLoggerProvider));

    this.signalReceiverMembersInjector =
        SignalReceiver_MembersInjector.create(
            getPrefManagerProvider, getSoundManagerProvider, getLocationWatcherProvider);

    // BroadcastManager is not wrapped, so each request builds a new BroadcastManagerImpl.
    this.provideBroadcastManagerProvider =
        ClientAppModule_ProvideBroadcastManagerFactory.create(
            builder.clientAppModule, getContextProvider);

    this.feedbackSenderMembersInjector =
        FeedbackSender_MembersInjector.create(
            provideBroadcastManagerProvider, getDriverLoggerProvider);
  }

  @Override
  public void inject(DriverMainActivity activity) {
    // Delegates to the injector built in initialize; the singleton values it supplies are the same
    // on every call.
    driverMainActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(DriverWebView webView) {
    driverWebViewMembersInjector.injectMembers(webView);
  }

  @Override
  public void inject(SignalReceiver receiver) {
    signalReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void inject(FeedbackSender sender) {
    feedbackSenderMembersInjector.injectMembers(sender);
  }

  public static final class Builder {
    private ClientAppModule clientAppModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException if no module was given, since every factory needs it.
     */
    public ClientAppComponent build() {
      if (clientAppModule == null) {
        throw new IllegalStateException(
            ClientAppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerClientAppComponent(this);
    }

    public Builder clientAppModule(ClientAppModule clientAppModule) {
      // A null module is rejected here with NullPointerException, so build can only find the
      // module unset, never set to null.
      this.clientAppModule = Preconditions.checkNotNull(clientAppModule);
      return this;
    }
  }
}
