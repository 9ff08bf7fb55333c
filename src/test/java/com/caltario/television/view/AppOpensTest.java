/*
 * Smoke tests that the splash and home screens get through a full create, start and resume in
 * Robolectric while the per-test server runs, and that each screen holds its key views.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.caltario.television.R;
import com.caltario.television.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppOpensTest extends ServerTest {

    @Test
    public void splashOpensWithItsLayout() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.welcome_logo));
        assertNotNull(splash.findViewById(R.id.no_internet));
    }

    @Test
    public void homeOpensWithToolbarAndDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // The drawer's navigation content is a fragment hosted in frame_nav, so it is found
        // through the fragment manager rather than as a view.
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.frame_nav));
    }
}
