/*
 * Stores a fixed set of string settings in a private SharedPreferences file, fronted by a static
 * in-memory cache of Holder objects keyed by setting name. getString fills the cache lazily from
 * the file, falling back to the key's default. put updates the cache and the file together, and
 * reset puts the default back. Only keys registered in the static block are accepted; for any
 * other key, strings.get returns null.
 */
package ru.mellelia.android.client.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class PrefManager {

    private static final String SP_NAME = "urlManager";

    public static final String KEY_WEB_URL = "webUrl";
    public static final String KEY_CONFIG_URL = "configURL";
    public static final String KEY_NAMESPACE = "namespace";

    private static final String DEF_CONFIG_URL = "https://m.cabservice.example/service/23/YOUR_SERVICE_KEY/client-config";
    private static final String DEF_NAMESPACE = "cabservice";

    private static class Holder<T> {
        public T value;
        public T defValue;
        public Holder(T def) {
            this.defValue = def;
        }
    }

    private static class MapHolder<T> extends HashMap<String, Holder<T>> {
        private static final long serialVersionUID = 8208670341217761575L;

        public void put(String key, T defValue) {
            put(key, new Holder<>(defValue));
        }
    }

    /**
     * Static, so the cache is shared by every PrefManager instance.
     */
    private static final MapHolder<String> strings;

    static {
        strings = new MapHolder<>();
        strings.put(KEY_CONFIG_URL, DEF_CONFIG_URL);
        strings.put(KEY_NAMESPACE, DEF_NAMESPACE);
        strings.put(KEY_WEB_URL, "");
    }

    private SharedPreferences sharedPreferences;

    public PrefManager(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getWebUrl() {
        return getString(KEY_WEB_URL);
    }

    public String getConfigUrl() {
        return getString(KEY_CONFIG_URL);
    }

    public String getString(String key) {
        Holder<String> holder = strings.get(key);
        // An empty cached value counts as unset and is reread. The web URL's default is empty, so
        // it is read from the file on each call until a non-empty value is stored.
        if (TextUtils.isEmpty(holder.value)) {
            holder.value = sharedPreferences.getString(key, holder.defValue);
        }
        return holder.value;
    }

    public void put(String key, String value) {
        // null is stored as an empty string, which getString then treats as unset.
        if (value == null) value = "";
        Holder<String> holder = strings.get(key);
        holder.value = value;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes in the background; the cache already holds the new value, so reads see it
        // at once.
        editor.apply();
    }

    public void reset(String key) {
        // The default is written explicitly rather than the key being removed.
        put(key, strings.get(key).defValue);
    }

}
