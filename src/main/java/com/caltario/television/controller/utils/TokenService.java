package com.caltario.television.controller.utils;

import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives a new push token and sends it, with the device's Android id, to the server.
 */
public class TokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppUtils.updateToken(androidId, token, this);
    }
}
