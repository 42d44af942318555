/*
 * Holds the app settings that Gson maps from the JSON keys namespace, url, feedback and sounds;
 * only getters are exposed, so values stay as parsed.
 */
package ru.mellelia.android.client.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class Config {

    @SerializedName("namespace")
    String namespace;

    @SerializedName("url")
    @Required
    String url;

    @SerializedName("feedback")
    @Required
    String feedback;

    @SerializedName("sounds")
    ArrayList<String> sounds;

    /**
     * Returns a new empty list on every call, independent of any parsed value.
     */
    public static ArrayList<String> getSupportedSection() {
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        // Puts namespace, url and feedback on separate lines; sounds are left out.
        return String.format(Locale.getDefault(), "namespace: %s\nurl: %s\nfeedback: %s", namespace, url, feedback);
    }

    public String getFeedback() {
        return feedback;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getSounds() {
        return sounds;
    }
}
