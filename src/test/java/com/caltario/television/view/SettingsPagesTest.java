/*
 * Robolectric tests for the drawer's settings and about-us pages, the static page presenter and
 * NumberActivity. pick() opens a drawer page by calling the activity's selection handler directly
 * and returns the fragment view placed in frame_nav. The notification switch is checked against
 * PreferenceHelper across fragment rebuilds and a new activity, and the presenter is checked
 * through a list that collects what it hands to its view.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.caltario.television.controller.utils.RequestManager;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import app.news.presenter.StaticPagePresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsPagesTest extends ServerTest {

    private static View pick(HomeActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the selection handler directly, then idles so the fragment transaction commits
        // before the title and frame are read.
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(nav.getMenu().findItem(itemId).getTitle().toString(), home.getSupportActionBar().getTitle().toString());
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_nav).getView();
    }

    @Test
    public void settingsSwitchShowsAndStoresTheNotificationChoice() {
        // Reads the same preferences the switch writes, so the stored value can be checked apart
        // from the screen.
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Switch notification = pick(home, R.id.nav_settings).findViewById(R.id.notification);
        assertFalse(notification.isChecked());

        notification.performClick();
        assertTrue(prefs.getBoolean("notification_onoff"));
        // Leaving and reopening settings rebuilds the fragment, so the checked state must come
        // from the stored preference.
        pick(home, R.id.nav_about_us);
        notification = pick(home, R.id.nav_settings).findViewById(R.id.notification);
        assertTrue(notification.isChecked());

        notification.performClick();
        // A fresh activity must also read the switched-off value.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(((Switch) pick(home, R.id.nav_settings).findViewById(R.id.notification)).isChecked());
        assertFalse(prefs.getBoolean("notification_onoff"));
    }

    @Test
    public void aboutUsShowsItsText() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The page text is the second child of the fragment root's first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) pick(home, R.id.nav_about_us)).getChildAt(0);
        assertEquals(home.getString(R.string.about_us_text), ((TextView) page.getChildAt(1)).getText().toString());
    }

    @Test
    public void staticPageHandsTheRawSettingsPageToItsView() {
        List<String> shown = new ArrayList<>();
        // The view callback is shown::add, so each delivered page adds one entry. Size 1 shows the
        // page is delivered once.
        new StaticPagePresenter(RuntimeEnvironment.getApplication(), shown::add).loadPage();
        waitFor(() -> !shown.isEmpty());
        assertTrue(shown.get(0).startsWith("<html><body><h1>Settings</h1>"));
        assertEquals(1, shown.size());
    }

    @Test
    public void staticPageFailureLeavesTheViewUntouched() {
        server.failStatus = 500;
        List<String> shown = new ArrayList<>();
        boolean[] finished = {false};
        // Listens on the queue of the RequestManager singleton, registered before loadPage so the
        // finish event is not missed. The test waits for the request to finish because on failure
        // nothing reaches the list. |= keeps the flag true once a request has finished.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener(
                (request, event) -> finished[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED);
        new StaticPagePresenter(RuntimeEnvironment.getApplication(), shown::add).loadPage();
        waitFor(() -> finished[0]);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void numberActivityShowsItsLayoutWithTheAppTheme() {
        NumberActivity activity = Robolectric.buildActivity(NumberActivity.class).setup().get();
        // The theme resource id recorded for the activity must be AppTheme.
        assertEquals(R.style.AppTheme, (int) shadowOf(activity).callGetThemeResId());
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
