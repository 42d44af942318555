/*
 * Dispatches incoming signals, given either as a string parsed by Signal.create or as a Signal
 * value, to actions. These include reporting device state, playing sounds, storing the config URL,
 * and showing a popup, a date-time picker or the location; exit, restart and back requests go to a
 * SignalHandler. Results return through FeedbackSender with STATUS_OK or STATUS_FATAL, often later
 * from a listener callback. PrefManager, SoundManager and LocationWatcher are injected in the
 * constructor, and the two Lazy ones are created on first get(). The handler is held weakly, so
 * once it is collected every signal is dropped.
 */
package ru.mellelia.android.client.receivers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import dagger.Lazy;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.scripturesoftware.android.view.datetimepicker.DateTimePickerParams;

import ru.mellelia.android.client.ClientApp;
import ru.mellelia.android.client.activity.DriverMainActivity;
import ru.mellelia.android.client.beans.Config;
import ru.mellelia.android.client.beans.Signal;
import ru.mellelia.android.client.feedback.FeedbackSender;
import ru.mellelia.android.client.handler.SignalHandler;
import ru.mellelia.android.client.managers.LocationWatcher;
import ru.mellelia.android.client.managers.PrefManager;
import ru.mellelia.android.client.managers.SoundManager;
import ru.mellelia.android.client.utils.Dialogs;
import ru.mellelia.android.client.utils.RootUtil;
import ru.mellelia.android.client.view.DateTimePickerDialog;

public class SignalReceiver {
    @Inject
    PrefManager prefManager;
    @Inject
    Lazy<SoundManager> soundManager;
    @Inject
    Lazy<LocationWatcher> locationWatcher;
    /**
     * Held weakly so this receiver does not keep the handler alive; onReceive checks get() before
     * doing anything.
     */
    private WeakReference<SignalHandler> weakSignalHandler;
    /**
     * Converts metres per second, the unit of Location.getSpeed, to km/h: 10 m/s becomes 36.
     */
    private final static double SPEED_TO_KILOMETRES_PER_HOUR = 3.6d;

    public SignalReceiver(SignalHandler signalHandler) {
        super();
        // Injection must happen before any signal is handled, because prefManager and the Lazy
        // fields stay null until then.
        ClientApp.getInstance().getAppComponent().inject(this);

        this.weakSignalHandler = new WeakReference<>(signalHandler);
    }

    /**
     * Получение сигнала с информацией обо всех параметрах в виде строки
     * @param context
     * @param signalStr
     */
    public void onReceive(Context context, String signalStr) {
        // Parsing and dispatch share one try, so a bad string or any exception thrown
        // synchronously while handling is printed and never reaches the caller.
        try {
            Signal signal = Signal.create(signalStr);
            onReceive(context, signal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Получение сигнала с информацией обо всех параметрах в виде объекта
     * @param context
     * @param signal
     */
    public void onReceive(Context context, Signal signal) {
        SignalHandler signalHandler;
        // Every signal is ignored once the handler is gone, including INIT and CONFIG, which do
        // not use it.
        if ((signalHandler = weakSignalHandler.get()) != null) {
            final HashMap<String,String> params = signal.getParams();
            switch (signal) {
                case INIT: {
                    sendInit();
                    break;
                }
                case PLAY_SOUND: {
                    playSound(params);
                    break;
                }
                // There is no break, so after location updates stop, control falls into CONFIG and
                // a "url" parameter on GPS_STOP is also stored as the config URL.
                case GPS_STOP: {
                    locationWatcher.get().stop();
                    // после остановки GPS адрес конфигурации тоже обновляется
                }
                case CONFIG: {
                    updateConfig(params);
                    break;
                }
                case POPUP: {
                    viewPopup(context, params);
                    break;
                }
                case GEOLOCATION: {
                    sendLocation(context);
                    break;
                }
                case GET_DATETIME: {
                    getDateTime(context, params);
                    break;
                }
                case EXIT: {
                    signalHandler.exit();
                    break;
                }
                case RESTART: {
                    signalHandler.restartActivity();
                    break;
                }
                // This is the last case, so the missing break has no effect.
                case BUTTON: {
                    onClickButton(signalHandler, params);
                }
            }
        }
    }

    /**
     * Replies to INIT with a snapshot: foreground or background state, the supported sections and
     * signals as JSON arrays, and whether the device looks rooted as "true" or "false".
     */
    private void sendInit() {
        Map<String, Object> params = new HashMap<>();
        params.put("window", (!ClientApp.getInstance().isForeground()) ? "background" : "foreground");
        params.put("section", new JSONArray(Config.getSupportedSection()));
        params.put("root", (RootUtil.isDeviceRooted()) ? "true" : "false");
        params.put("signals", new JSONArray(Signal.getSupportedSignals()));
        new FeedbackSender(Signal.INIT, params)
                .send(FeedbackSender.STATUS_OK);
    }

    /**
     * Only the "back" key is acted on; any other key does nothing.
     */
    private void onClickButton(SignalHandler signalHandler, HashMap<String,String> params) {
        String key = params.get("key");
        if (key.equals("back")) {
            signalHandler.onBackPressed();
        }
    }

    /**
     * Shows a picker built from the signal's params and replies only when the user sets a value.
     * The reply holds the chosen time, formatted with its zone offset, and the original "data"
     * param echoed back unchanged.
     */
    private void getDateTime(Context context, final HashMap<String,String> params) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context,
                new DateTimePickerParams(context, params));
        dateTimePickerDialog.setOnDateSetListener(new DateTimePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Date date) {
                new FeedbackSender(Signal.GET_DATETIME, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).format(date), "data", params.get("data"))
                        .send(FeedbackSender.STATUS_OK);
            }
        });
        dateTimePickerDialog.show();
    }

    /**
     * Acts only while the app is in the background: it shows the message as a short toast and
     * brings DriverMainActivity forward. In the foreground, or with no "message" param, nothing
     * happens.
     */
    private void viewPopup(Context context, HashMap<String,String> params) {
        if (params.containsKey("message") && !ClientApp.getInstance().isForeground()) {
            Toast.makeText(context, params.get("message"), Toast.LENGTH_SHORT).show();
            // The second setAction replaces ACTION_VIEW, so the intent ends up as MAIN with the
            // LAUNCHER category. NEW_TASK lets startActivity work from a non-Activity context.
            Intent intent2open = new Intent(context, DriverMainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .setAction(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent2open);
        }
    }

    /**
     * Without a "url" param the stored config URL stays unchanged; playSound later uses it as the
     * base for relative sound URLs.
     */
    private void updateConfig(HashMap<String, String> params) {
        if (params.containsKey("url")) {
            String url  = params.get("url");
            prefManager.put(PrefManager.KEY_CONFIG_URL, url);
        }
    }

    /**
     * If a search is already running, the request is refused with STATUS_FATAL. The message is
     * "not enabled" when both the GPS and network providers are off, and "not init yet" otherwise.
     * If no search is running, the user is prompted for GPS when needed, the watcher starts, and
     * the reply comes from its callback.
     */
    private void sendLocation(Context context) {
        if (locationWatcher.get().isSearch()) {
            String message;
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager also leads to the "not init yet" message.
            if (locManager != null && !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                message = "Geolocation not enabled";
            }
            else {
                message = "Geolocation not init yet";
            }
            new FeedbackSender(Signal.GEOLOCATION, "message", message)
                    .send(FeedbackSender.STATUS_FATAL);
        }
        else {
            checkGpsEnabled(context);
            locationWatcher.get().start(new LocationWatcher.Callback() {
                public void onSingleLocationUpdate(Location location) {
                    // Speed is truncated to whole km/h (2.9 m/s gives 10) and bearing to whole
                    // degrees. Category is "n" for the GPS provider and "s" for any other.
                    new FeedbackSender(Signal.GEOLOCATION, "lon", String.valueOf(location.getLongitude()),
                            "lat", String.valueOf(location.getLatitude()), "accuracy", String.valueOf(location.getAccuracy()),
                            "time", String.valueOf(location.getTime()), "avg_speed", String.valueOf((int)(location.getSpeed() * SPEED_TO_KILOMETRES_PER_HOUR)),
                            "category", location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) ? "n" : "s", "direction", String.valueOf((int)location.getBearing()))
                            .send(FeedbackSender.STATUS_OK);
                }
            });
        }
    }

    /**
     * A relative url is resolved through makeAbsoluteURL against the stored config URL. The reply
     * is STATUS_OK or STATUS_FATAL depending on which listener method fires. Without "url" nothing
     * plays and no reply is sent.
     */
    private void playSound(Map<String,String> params) {
        if (params.containsKey("url")) {
            String url = params.get("url");
            soundManager.get().play(ru.mellelia.android.client.utils.System.makeAbsoluteURL(url, prefManager.getConfigUrl()), new SoundManager.ResultListener() {
                @Override
                public void onSuccess() {
                    new FeedbackSender(Signal.PLAY_SOUND)
                            .send(FeedbackSender.STATUS_OK);
                }

                @Override
                public void onFailure(String error) {
                    new FeedbackSender(Signal.PLAY_SOUND)
                            .send(FeedbackSender.STATUS_FATAL);
                }
            });
        }
    }

    /**
     * Only GPS is checked here; a disabled network provider on its own does not show the dialog.
     */
    private void checkGpsEnabled(Context context) {
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locManager != null && !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Dialogs.viewGpsEnabled(context);
        }
    }
}
