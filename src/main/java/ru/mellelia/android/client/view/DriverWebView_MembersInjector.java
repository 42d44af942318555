/*
 * Dagger members injector for DriverWebView. It fills the package-visible @Inject fields
 * clientContext and logger from their providers. injectMembers sets both fields, and the static
 * methods set one field each.
 */
package ru.mellelia.android.client.view;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.mellelia.android.client.ClientContext;
import ru.mellelia.android.client.utils.DriverLogger;

@SuppressWarnings("all")
public final class DriverWebView_MembersInjector
    implements MembersInjector<DriverWebView> {
  private final Provider<ClientContext> clientContextProvider;

  private final Provider<DriverLogger> loggerProvider;

  public DriverWebView_MembersInjector(
      Provider<ClientContext> clientContextProvider,
      Provider<DriverLogger> loggerProvider) {
    // These asserts run only when Java assertions are enabled; otherwise null providers are stored
    // as given.
    assert clientContextProvider != null;
    this.clientContextProvider = clientContextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<DriverWebView> create(
      Provider<ClientContext> clientContextProvider,
      Provider<DriverLogger> loggerProvider) {
    return new DriverWebView_MembersInjector(
        clientContextProvider, loggerProvider);
  }

  @Override
  public void injectMembers(DriverWebView instance) {
    // Only injectMembers rejects a null instance; the static single-field methods below do no such
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on the providers again.
    instance.clientContext = clientContextProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static void injectClientContext(
      DriverWebView instance, Provider<ClientContext> clientContextProvider) {
    instance.clientContext = clientContextProvider.get();
  }

  public static void injectLogger(
      DriverWebView instance, Provider<DriverLogger> loggerProvider) {
    instance.logger = loggerProvider.get();
  }
}
