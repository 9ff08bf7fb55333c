/*
 * Splash screen that fades in the logo, plays a loading animation and asks ItemDetailPresenter for
 * content. If update info comes back, an update dialog appears unless the "ignore_update"
 * preference is set, in which case the home screen opens. An empty result opens the home screen,
 * and an error shows the no-internet layout. A connectivity receiver is registered in onResume and
 * unregistered in onPause. Through setLoading, it restarts loading when the network returns,
 * unless updateShown says an update was already handled.
 */
package com.caltario.television.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUpdateInfo;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.ConnectivityReceiver;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.caltario.television.view.fragment.UpdateDialogFragment;
import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;

import app.news.presenter.ItemDetailPresenter;
import app.news.presenter.view.ContentView;
import app.news.presenter.view.LoadingView;

public class SplashActivity extends AppCompatActivity implements LoadingView {

    private ItemDetailPresenter loader;
    private ConnectivityReceiver networkReceiver;

    private ImageView welcomeLogo;
    private ImageView loadingImage;

    private LinearLayout noInternetLayout;

    /**
     * Set once update info has been handled and cleared on error. It stops connectivity changes
     * from restarting the load.
     */
    private boolean updateShown;

    /**
     * finish() removes the splash, so back from the home screen does not return here.
     */
    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Requests a Firebase instance id only when the stored "prev_token" is missing, since "na" is
     * the fallback value.
     */
    private void registerToken() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        String prevToken = preferenceHelper.getString("prev_token", "na");
        if (prevToken.equals("na")) {
            FirebaseInstanceId.getInstance().getInstanceId();
        }
    }

    private void showNoInternet() {
        loadingImage.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Reloads only when loading is true and no update has been handled yet. A lost connection
     * shows the no-internet layout.
     */
    @Override
    public void setLoading(boolean loading) {
        // When loading is true but an update was already handled, neither branch runs and the
        // screen is left as is.
        if (loading && !updateShown) {
            loadingImage.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);

            registerToken();
            loader.loadContent();
        } else if (!loading) {
            showNoInternet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        welcomeLogo = findViewById(R.id.welcome_logo);
        loadingImage = findViewById(R.id.loadinggif);
        noInternetLayout = findViewById(R.id.no_internet);

        // The logo fades in over 3000 ms.
        AppUtils.fadeIn(welcomeLogo, 3000L);

        Glide.with(getApplicationContext())
                .asGif()
                .load(R.drawable.loading)
                .into(loadingImage);

        loader = new ItemDetailPresenter(getApplicationContext(), new ContentView() {
            @Override
            public void showVersionedItem(AppUpdateInfo info) {
                PreferenceHelper preferenceHelper = new PreferenceHelper(SplashActivity.this);

                // The preference defaults to false, so the dialog is shown unless the user has
                // chosen to ignore updates.
                if (!preferenceHelper.getBooleanWithDefault("ignore_update", false)) {
                    UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment(info);
                    updateDialogFragment.show(getSupportFragmentManager(), "UpdateDialog");
                } else {
                    openHome();
                }

                updateShown = true;
            }

            @Override
            public void showError(String msg) {
                // Clearing the flag lets the next setLoading(true) try again; until then the
                // no-internet layout replaces the loading animation.
                updateShown = false;
                showNoInternet();
            }

            @Override
            public void showEmpty() {
                openHome();
            }
        });

        // The first load depends on a connectivity check. Later retries come from the receiver
        // through setLoading.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            registerToken();
            loader.loadContent();
        } else {
            showNoInternet();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created and given this activity on every resume.
        networkReceiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }
}
