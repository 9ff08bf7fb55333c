/*
 * Runs the app under Robolectric against a NewsServer: points the API URLs at it, polls the splash
 * screen until it starts an activity, opens Home with that intent, waits for the health list to
 * fill (at most 500 tries each), then prints each section's non-empty texts.
 */
package newsserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.API;
import com.caltario.television.view.HomeActivity;
import com.caltario.television.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README: starts the news server stand-in, opens the app's launcher
 * activity under Robolectric pointed at it, follows it to Home and prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowHome {

    @Test
    public void showHome() throws Exception {
        NewsServer server = NewsServer.start();
        API.BASE_URL = server.url("/stb/api.php");
        API.YOUTUBE_BASE_URL = server.url("/stb/yt_api.php");
        API.SETTINGS_PAGE_URL = server.url("/stb/settings.php");
        System.out.println("News server stand-in at " + server.url("/"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash screen did not open Home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView health = home.findViewById(R.id.rv_home_health);
        for (int i = 0; i < 500 && (health.getAdapter() == null || health.getAdapter().getItemCount() == 0); i++) {
            idle();
        }
        print(home, "Slider", R.id.viewPager_home);
        print(home, "Top news", R.id.rv_home_top);
        print(home, "Categories", R.id.rv_home_cat);
        print(home, "Bangladesh", R.id.rv_home_bangladesh);
        print(home, "International", R.id.rv_home_international);
        print(home, "Sports", R.id.rv_home_sports);
        print(home, "Health", R.id.rv_home_health);
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static void print(HomeActivity home, String title, int id) {
        View view = home.findViewById(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 4000, 4000);
        System.out.println("== " + title);
        printTexts(view);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
