/*
 * Application subclass that builds the dependency-injection component once in onCreate and
 * publishes itself through a static accessor, so activities can reach that component. Activities
 * call onActivityResumed and onActivityPaused to flip a shared foreground flag that isForeground
 * reads back.
 */
package ru.mellelia.android.client;

import android.app.Application;
import android.support.annotation.VisibleForTesting;

import ru.mellelia.android.client.di.ClientAppComponent;
import ru.mellelia.android.client.di.ClientAppModule;
import ru.mellelia.android.client.di.DaggerClientAppComponent;

public class ClientApp extends Application {
    
    private static volatile ClientApp instance = null;
    private boolean isForeground;

    private ClientAppComponent appComponent;

    public static ClientApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        appComponent = DaggerClientAppComponent.builder()
                .clientAppModule(new ClientAppModule(this))
                .build();
        
        // Assigned only after the component is built, so getInstance returns null until onCreate
        // has run.
        instance = this;
    }

    public ClientAppComponent getAppComponent() {
        return appComponent;
    }

    public void onActivityResumed() {
        isForeground = true;
    }

    public void onActivityPaused() {
        isForeground = false;
    }

    public boolean isForeground() {
        return isForeground;
    }
    
    @VisibleForTesting
    protected void setAppComponent(ClientAppComponent injector) {
        appComponent = injector;
    }
}
