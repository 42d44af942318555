/*
 * Dagger component for the app's object graph: each inject call fills the fields of one of four
 * target types, and singleton-scoped objects are shared across all of them.
 */
package ru.mellelia.android.client.di;

import dagger.Component;

import javax.inject.Singleton;

import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.feedback.FeedbackSender;
import ru.mellelia.android.client.receivers.SignalReceiver;
import ru.mellelia.android.client.view.DriverWebView;

@Singleton
@Component(modules = ClientAppModule.class)
public interface ClientAppComponent {
    void inject(DriverMainActivity activity);
    void inject(DriverWebView webView);
    void inject(SignalReceiver receiver);
    void inject(FeedbackSender sender);
}
