/*
 * Drives SplashActivity under Robolectric against the server set up by ServerTest. It checks that
 * a settings answer is stored in preferences and leads to HomeActivity, and that a newer
 * update_number brings up UpdateDialogFragment with its cancel, later and forced paths. It also
 * checks that failed, unparsed or offline starts show the no-internet view and retry on a
 * connectivity change, and that the push token is sent only once. Each test builds fresh splash
 * screens through start(). Tests that build more than one call leave(...) between them.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.caltario.television.controller.utils.RequestManager;
import com.caltario.television.view.fragment.UpdateDialogFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashJobsTest extends ServerTest {

    /**
     * Shared with the activities under test, so prefs reads exactly what the splash screen stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app);

    /**
     * setup() runs create, start and resume, so the splash has already sent its first request when
     * this returns.
     */
    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The start happens only after the asynchronous answer arrives, so the helper waits on peek,
     * which leaves the intent queued, and then takes it with get, which removes it; a second call
     * waits for another start.
     */
    private static Intent next(SplashActivity splash) {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Intent assertOpensHome(SplashActivity splash) {
        Intent next = next(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Finishing the splash means Back from home cannot return to it.
        assertTrue(splash.isFinishing());
        return next;
    }

    // Robolectric keeps a left screen's view animations running: stop the blinking logo before the next start.
    private static void leave(SplashActivity splash) {
        splash.findViewById(R.id.welcome_logo).clearAnimation();
    }

    private static Dialog dialog(SplashActivity splash) {
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("UpdateDialog") != null);
        return ((UpdateDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("UpdateDialog")).getDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }


    @Test
    public void startStoresSettingsAndOpensHome() {
        Intent home = assertOpensHome(start());
        assertEquals("http://media.example/live/stream.m3u8", prefs.getString("stream_url", null));
        assertEquals("http://media.example/privacy", prefs.getString("privacy_policy", null));
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs.getInt("force_update", -1));
        // Home's slider ticks for ever once loaded, so it is opened last.
        assertNotNull(Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.drawer_layout));
    }

    @Test
    public void updateDialogCancelThenLaterThenStraightHome() {
        // The dialog shows 1.1 as the old version, so announcing 1.2 is what makes it appear.
        server.settings.addProperty("update_number", "1.2");
        SplashActivity splash = start();
        Dialog d = dialog(splash);
        assertEquals("1.1", text(d, R.id.old_version));
        assertEquals("1.2", text(d, R.id.new_version));
        assertEquals("Faster loading and a new video section.", text(d, R.id.update_desc));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_update_later).getVisibility());
        // Back leaves the dialog showing, so only its buttons can close it.
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_cancel_splash).performClick();
        waitFor(() -> !d.isShowing());
        // Cancel closes the dialog and starts nothing; the splash stays where it is.
        assertNull(shadowOf(splash).getNextStartedActivity());
        leave(splash);

        splash = start();
        dialog(splash).findViewById(R.id.btn_update_later).performClick();
        // The later button stores ignore_update, which is why the third start goes straight home
        // without a dialog.
        assertTrue(prefs.getBoolean("ignore_update"));
        assertOpensHome(splash);
        leave(splash);

        assertOpensHome(start());
    }

    @Test
    public void forcedUpdateHidesLaterAndUpdateClearsPreferences() {
        server.settings.addProperty("update_number", "1.2");
        server.settings.addProperty("force_update", 1);
        SplashActivity splash = start();
        Dialog d = dialog(splash);
        // When force_update is 1 the later button is INVISIBLE, which keeps its space in the
        // layout, rather than gone.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_update_later).getVisibility());
        d.findViewById(R.id.btn_search_archive).performClick();
        Intent view = next(splash);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://media.example/app/update", view.getDataString());
        // With stream_url absent after the update click, the stored settings have been cleared
        // before the store page opens.
        assertNull(prefs.getString("stream_url", null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedAndUnparsedAnswersLeaveSplashReadyToRetry() {
        // With prev_token already stored, no token is sent (the second start in
        // firstStartSendsPushTokenAndLaterStartAsksForNone relies on this), so done counts only
        // settings requests.
        prefs.putString("prev_token", "t0");
        // An array lets the listener lambda change the count.
        int[] done = {0};
        RequestManager.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> done[0]++);
        server.failStatus = 500;
        SplashActivity splash = start();
        waitFor(() -> done[0] == 1);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loadinggif).getVisibility());
        server.failStatus = 0;
        // A non-numeric force_update makes the second answer unusable, so nothing is stored.
        server.settings.addProperty("force_update", "x");
        connectivityChange();
        waitFor(() -> done[0] == 2);
        assertNull(prefs.getString("stream_url", null));
        server.settings.addProperty("force_update", 0);
        // The third answer cannot be parsed, and no activity starts.
        server.malformed = true;
        connectivityChange();
        waitFor(() -> done[0] == 3);
        assertNull(shadowOf(splash).getNextStartedActivity());
        server.malformed = false;
        connectivityChange();
        // The fourth request gets a clean answer and still opens home from the same splash, so the
        // earlier failures left it able to retry.
        assertOpensHome(splash);
    }

    @Test
    public void offlineShowsNoInternetAndLoadsWhenNetworkReturns() {
        // Offline, no request is sent and the no-internet view shows at once.
        setOnline(false);
        SplashActivity splash = start();
        View noInternet = splash.findViewById(R.id.no_internet);
        View loading = splash.findViewById(R.id.loadinggif);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        connectivityChange();
        // A connectivity change while still offline keeps the no-internet view.
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        setOnline(true);
        connectivityChange();
        assertEquals(View.GONE, noInternet.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertOpensHome(splash);
    }

    @Test
    public void firstStartSendsPushTokenAndLaterStartAsksForNone() {
        // The token request carries this id, as the android_id check below shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        SplashActivity splash = start();
        assertOpensHome(splash);
        waitFor(() -> server.tokens.size() == 1);
        Map<String, String> sent = server.tokens.get(0);
        // "na" stands for no earlier token on a first start.
        assertEquals("na", sent.get("prev_token"));
        // The stored prev_token is the token just sent.
        assertEquals(prefs.getString("prev_token", null), sent.get("token"));
        assertEquals("device-7", sent.get("android_id"));
        leave(splash);

        assertOpensHome(start());
        assertEquals(sent.get("token"), prefs.getString("prev_token", null));
        // The second start sends nothing, because prev_token is now stored.
        assertEquals(1, server.tokens.size());
    }
}
