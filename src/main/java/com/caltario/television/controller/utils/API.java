package com.caltario.television.controller.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Server endpoints and the fields every request payload carries. The URLs are not final, so runs
 * and tests can point them at another server.
 */
public class API {
    public static String BASE_URL = "http://media.example/stb/api.php";
    public static String YOUTUBE_BASE_URL = "http://media.example/stb/yt_api.php";
    public static String SETTINGS_PAGE_URL = "http://media.example/stb/settings.php";

    // AppUtils.buildRequestData serialises the instance fields of a new API into every payload;
    // the static fields above are left out.
    private String app_version = "1.1";
    private String platform = "android";

    /**
     * Standard Base64 of the UTF-8 bytes, without line breaks.
     */
    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
