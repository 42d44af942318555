/*
 * Parses a Config in two passes. A plain Gson fills the object, then reflection walks Config's
 * declared fields and throws JsonParseException for the first @Required field left null. The
 * caller's Gson therefore gets either a Config with every required reference field set or an
 * exception.
 */
package ru.mellelia.android.client.domain;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import ru.mellelia.android.client.beans.Config;
import ru.mellelia.android.client.beans.Required;

/**
 * Fills a Config from the config JSON and rejects one that lacks a @Required field.
 */
public class ConfigJsonDeserializer implements JsonDeserializer<Config> {

    /**
     * A plain Gson fills the fields, since the context would call this deserializer again.
     */
    private final Gson gson = new Gson();

    @Override
    public Config deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson leaves a field that is absent from the JSON at its default, so a missing object
        // field stays null and the loop below catches it. A primitive field is read back boxed,
        // never null, so it never fails the check.
        Config config = gson.fromJson(json, Config.class);
        // getDeclaredFields covers only fields declared in Config itself; fields inherited from a
        // superclass are not checked.
        for (Field field : Config.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Required.class)) {
                field.setAccessible(true);
                try {
                    if (field.get(config) == null) {
                        throw new JsonParseException("Required field is missing: " + field.getName());
                    }
                } catch (IllegalAccessException e) {
                    // Wrapping keeps JsonParseException as the only exception callers see.
                    throw new JsonParseException(e);
                }
            }
        }
        return config;
    }
}
