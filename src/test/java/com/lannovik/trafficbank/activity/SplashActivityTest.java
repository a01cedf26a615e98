/*
 * Tests the splash screen's hand-off: with no saved login it moves on to the login screen, and
 * after App.signUp it opens the main screen on the service tab. startPastSplash starts the splash,
 * advances the main looper two seconds and lets App.settle follow whatever was started. The last
 * test presses back and destroys the splash before the clock moves, proving a task left pending
 * starts nothing.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(AppRunner.class)
public class SplashActivityTest {

    private App startPastSplash() {
        App app = new App(SplashActivity.class, null);
        // Advances the paused main looper's clock by two seconds, so tasks the splash posted with
        // a delay inside that span run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle();
        return app;
    }

    @Test
    public void withoutSavedLoginGoesToLogin() {
        assertTrue(startPastSplash().current() instanceof LoginActivity);
    }

    @Test
    public void withSavedLoginGoesToServiceTab() throws Exception {
        App.signUp();
        MainActivity main = (MainActivity) startPastSplash().current();
        assertEquals(main.getString(R.string.service_query),
                ((TextView) main.findViewById(R.id.top_bar_title)).getText().toString());
        TextView tabName = (TextView) main.findViewById(R.id.service_page).findViewById(R.id.name);
        // The service tab's label carries the selected colour, which is how the test tells that
        // tab is the active one.
        assertEquals(main.getResources().getColor(R.color.bottom_text_selected), tabName.getCurrentTextColor());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is fully destroyed before the clock is advanced, so any delayed task still
        // queued fires after the activity is gone.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
