/*
 * Fetches a Config over HTTP and reports the result through a Callback. execute adds a timestamp
 * parameter to the URL and starts an asynchronous GET. On success the body is parsed with Gson and
 * a custom Config deserializer; on a parse error, or on a transport failure, onConfigLoadFail is
 * called instead. The callback is held only weakly, so if it has been collected before the
 * response arrives, nothing is delivered.
 */
package ru.mellelia.android.client.loaders;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import okhttp3.Headers;

import ru.mellelia.android.client.beans.Config;
import ru.mellelia.android.client.domain.ConfigJsonDeserializer;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.utils.DriverLogger;

public class ConfigLoader {

    public interface Callback {
        void onConfigLoadSuccess(Config config);
        void onConfigLoadFail();
    }

    private static final String TAG = ConfigLoader.class.getSimpleName();

    private final NTAsyncHttpClient httpClient;

    /**
     * Built once per loader with ConfigJsonDeserializer registered, so every fromJson for Config
     * goes through that deserializer.
     */
    private Gson gson;

    private final DriverLogger logger;

    @Inject
    public ConfigLoader(NTAsyncHttpClient httpClient, DriverLogger driverLogger) {
        this.httpClient = httpClient;
        this.logger = driverLogger;

        gson = new GsonBuilder()
                .registerTypeAdapter(Config.class, new ConfigJsonDeserializer())
                .create();
    }

    public void execute(String url, Callback callback) {
        // The weak reference lets the caller be collected while the request is in flight; each
        // listener method re-checks it.
        final WeakReference<Callback> weakCallback = new WeakReference<>(callback);
        String urlWithTimestamp = addTimestamp(url);
        logger.info(TAG, "Start load config from " + urlWithTimestamp);
        httpClient.get(urlWithTimestamp, new NTAsyncHttpClient.OnRequestListener() {

                    @Override
                    public void onSuccess(int statusCode, String reason, Headers headers, String responseString) {
                        logger.info(TAG, String.format("Config loaded (%s): %s", statusCode, responseString));

                        // Parsing is skipped entirely when the callback is gone, even though the
                        // response was already logged.
                        Callback callback = weakCallback.get();
                        if (callback != null) {
                            try {
                                Config config = gson.fromJson(responseString, Config.class);
                                callback.onConfigLoadSuccess(config);
                            } catch (Exception ignored) {
                                postException(statusCode, reason, headers, responseString);
                                callback.onConfigLoadFail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        logger.error(TAG, e);
                        Callback callback = weakCallback.get();
                        if (callback != null) {
                            callback.onConfigLoadFail();
                        }
                    }

                }
        );
    }

    private String addTimestamp(String url) {
        return String.format(url.contains("?") ? "%s&_=%s" : "%s?_=%s",
                url,
                System.currentTimeMillis()
        );
    }

    /**
     * Reports a parse failure with the HTTP code, raw body and headers attached as key, value
     * pairs, wrapping the reason text in a new Exception.
     */
    private void postException(int statusCode, String reason, Headers headers, String response) {
        logger.postException(
                new Exception(reason),
                "http_code", String.valueOf(statusCode),
                "response", response,
                "header", headers.toString(),
                "error_message", "Unable to load config"
        );
    }

}
