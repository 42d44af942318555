/*
 * Tells Dagger how to build each app service from the application context. Methods marked
 * @Singleton yield one shared instance per component. The rest build a new object on every
 * request, so, for example, every ConfigLoader and SoundLoader gets its own NTAsyncHttpClient.
 */
package ru.mellelia.android.client.di;

import android.content.Context;
import android.location.LocationManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import ru.mellelia.android.client.ClientContext;
import ru.mellelia.android.client.loaders.ConfigLoader;
import ru.mellelia.android.client.loaders.SoundLoader;
import ru.mellelia.android.client.managers.BroadcastManager;
import ru.mellelia.android.client.managers.BroadcastManagerImpl;
import ru.mellelia.android.client.managers.LocationWatcher;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.managers.SoundManager;
import ru.mellelia.android.client.utils.DriverLogger;

@Module
public class ClientAppModule {

    private Context context;

    /**
     * Keeps the application context rather than the one passed in, so the module does not hold an
     * activity alive.
     */
    public ClientAppModule(Context context) {
        this.context = context.getApplicationContext();
    }

    @Provides
    public Context getContext() {
        return context;
    }

    @Provides
    @Singleton
    ClientContext getClientContext(Context context) {
        return new ClientContext(context);
    }

    @Provides
    ConfigLoader getConfigLoader(NTAsyncHttpClient client, DriverLogger driverLogger) {
        return new ConfigLoader(client, driverLogger);
    }

    @Provides
    @Singleton
    DriverLogger getDriverLogger(NTAsyncHttpClient client, PrefManager manager) {
        return new DriverLogger(client, manager);
    }

    @Provides
    @Singleton
    LocationWatcher getLocationWatcher(DriverLogger logger) {
        // The location manager is looked up from the stored context each time a watcher is built,
        // which the singleton scope limits to once per component.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new LocationWatcher(manager, logger);
    }

    /**
     * Unscoped: each caller gets a separate client, and all of them share the one ClientContext.
     */
    @Provides
    NTAsyncHttpClient getNTAsyncHttpClient(ClientContext clientContext) {
        return new NTAsyncHttpClient(clientContext);
    }

    @Provides
    @Singleton
    PrefManager getPrefManager(Context context) {
        return new PrefManager(context);
    }

    @Provides
    SoundLoader getSoundLoader(Context context, NTAsyncHttpClient httpClient, DriverLogger driverLogger) {
        return new SoundLoader(context, httpClient, driverLogger);
    }

    @Provides
    @Singleton
    SoundManager getSoundManager() {
        return new SoundManager(context);
    }

    @Provides
    BroadcastManager provideBroadcastManager(Context context)
    {
        return  new BroadcastManagerImpl(context);
    }
}
