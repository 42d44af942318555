/*
 * Turns a URL into one of a fixed set of named signals plus its query parameters. The URL's
 * authority picks the constant by a case-insensitive match against each constant's string, and the
 * decoded query pairs are stored on that constant. Anything unmatched maps to UNKNOWN.
 */
package ru.mellelia.android.client.beans;

import android.net.Uri;
import android.net.UrlQuerySanitizer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum Signal {

    INIT("init"),
    WINDOW("window"),
    PLAY_SOUND("play_sound"),
    GEOLOCATION("geolocation"),
    GPS_STOP("gps_stop"),
    CONFIG("config"),
    RESTART("restart"),
    LPCONFIG("lpconfig"),
    POPUP("popup"),
    ORDER("order"),
    GET_DATETIME("get_datetime"),
    UNKNOWN(""),
    EXIT("exit"),
    BUTTON("button");

    /**
     * Each constant has one map, so a later create for the same signal replaces the params an
     * earlier caller sees.
     */
    private HashMap<String, String> params;
    private String strVal;

    Signal(String strVal) {
        this.params = new HashMap<>();
        this.strVal = strVal;
    }

    public static Signal create(String url) {

        Signal signal = Signal.UNKNOWN;

        try {

            URI uri = new URI(url);
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer() {
                @Override
                public String unescape(String string) {
                    // UTF-8, with "+" as a space, as the page's form encoding has it.
                    return Uri.decode(string.replace('+', ' '));
                }
            };

            // No parameter names are registered, so without this every pair would be dropped.
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.setUnregisteredParameterValueSanitizer(
                    UrlQuerySanitizer.getAllButNulLegal()
            );

            // Params are split from the raw URL and only then decoded, so an encoded "&", "=", "%"
            // or "+" stays inside its value.
            sanitizer.parseUrl(url);

            String signalName = uri.getAuthority();

            for (Signal s : Signal.values()) {
                if (s.getStrVal().equalsIgnoreCase(signalName)) {
                    signal = s;
                    break;
                }
            }

            signal.setParams(sanitizer.getParameterList());

        } catch (URISyntaxException e) {
            // A malformed URL is only printed; UNKNOWN is returned with its params left as they
            // were.
            e.printStackTrace();
        }

        return signal;
    }

    /**
     * Lists each signal string in declaration order, skipping UNKNOWN's empty one.
     */
    public static ArrayList<String> getSupportedSignals() {
        Signal[] values = Signal.values();

        ArrayList<String> result = new ArrayList<>();

        for (Signal signal: values) {
            if (!signal.getStrVal().equals(""))
                result.add(signal.getStrVal());
        }

        return result;
    }

    public String getStrVal() {
        return strVal;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(List<UrlQuerySanitizer.ParameterValuePair> params) {

        // Cleared first so keys from a previous URL don't linger; a repeated name keeps its last
        // value.
        this.params.clear();

        for (UrlQuerySanitizer.ParameterValuePair param: params) {
            this.params.put(param.mParameter, param.mValue);
        }
    }
}
