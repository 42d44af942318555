/*
 * Dagger members injector for FeedbackSender that holds one provider per injected field.
 * injectMembers asks each provider for a value and assigns it straight into the package-visible
 * fields. The static helpers each set a single field from a given provider. The asserts check only
 * when Java assertions are enabled, so otherwise a null provider surfaces as a
 * NullPointerException at its first get.
 */
package ru.mellelia.android.client.feedback;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.mellelia.android.client.managers.BroadcastManager;
import ru.mellelia.android.client.utils.DriverLogger;

public final class FeedbackSender_MembersInjector implements MembersInjector<FeedbackSender> {
  private final Provider<BroadcastManager> broadcastManagerProvider;
  private final Provider<DriverLogger> loggerProvider;

  public FeedbackSender_MembersInjector(
      Provider<BroadcastManager> broadcastManagerProvider,
      Provider<DriverLogger> loggerProvider) {
    assert broadcastManagerProvider != null;
    this.broadcastManagerProvider = broadcastManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<FeedbackSender> create(
      Provider<BroadcastManager> broadcastManagerProvider,
      Provider<DriverLogger> loggerProvider) {
    return new FeedbackSender_MembersInjector(
        broadcastManagerProvider, loggerProvider);
  }

  @Override
  public void injectMembers(FeedbackSender instance) {
    // A null instance is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes fresh values from the providers, so whether instances are shared depends on
    // the providers' scope.
    instance.broadcastManager = broadcastManagerProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static void injectBroadcastManager(
      FeedbackSender instance, Provider<BroadcastManager> broadcastManagerProvider) {
    instance.broadcastManager = broadcastManagerProvider.get();
  }

  public static void injectLogger(FeedbackSender instance, Provider<DriverLogger> loggerProvider) {
    instance.logger = loggerProvider.get();
  }
}
