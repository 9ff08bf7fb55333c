/*
 * Reports network changes to a LoadingView. On each connectivity broadcast it checks
 * AppUtils.isNetworkConnected and passes the result to setLoading.
 */
package com.caltario.television.controller.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.news.presenter.view.LoadingView;

public class ConnectivityReceiver extends BroadcastReceiver {

    LoadingView listener;

    public ConnectivityReceiver(LoadingView listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction ();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals (action)) {
            // The sticky broadcast replayed at registration is skipped, so only changes after
            // registering reach the listener.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (AppUtils.isNetworkConnected (context)) {
               listener.setLoading(true);
            } else {
               listener.setLoading(false);
            }
        }
    }
}
