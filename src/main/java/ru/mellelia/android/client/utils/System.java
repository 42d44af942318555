/*
 * Holds static helpers: one decides whether location mocking is possible on the device, and the
 * other makes a relative script URL absolute against a base, returning the input when that fails.
 */
package ru.mellelia.android.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.URI;

/**
 * Класс System содержит методы для работы с особенностями операционной системы
 */
public final class System {
    /**
     * Returns true whenever the named package is installed. Only when the lookup throws does it
     * read the mock_location secure setting, and then it returns true only for the exact value
     * "1".
     */
    public static boolean isAllowMockLocation(Context context) {
        // установленный Xposed Installer считается возможностью подмены местоположения
        boolean canMockLocation = true;
        try {
            context.getPackageManager().getPackageInfo("de.robv.android.xposed.installer", PackageManager.GET_ACTIVITIES);
        }
        catch (Exception ex) {
            String allow = Settings.Secure.getString(context.getContentResolver(), "mock_location");
            canMockLocation = allow != null && allow.contentEquals("1");
        }
        return canMockLocation;
    }

    /**
     * Функция получения абсолютной ссылки адреса по скриптам
     * @param url - ссылка на скрипт
     * @param baseUrl - базовый адрес
     * @return абсолютная ссылка, либо исходная при ошибке
     */
    public static String makeAbsoluteURL(String url, String baseUrl) {
        String result = url;
        try {
            URI uri = new URI(url);
            if (!uri.isAbsolute() && baseUrl != null) {
                URI baseUri = new URI(baseUrl);
                String path = (url.startsWith("/") ? "" : "/") + url;
                uri = baseUri.resolve(path);
                result = uri.toString();
            }
        } catch (Exception e) {
            result = url;
        }
        return result;
    }
}
