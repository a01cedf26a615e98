/*
 * Tests the left menu: a swipe from the left edge opens it, each of its three entries leads to the
 * recharge tab, and a tap on the visible content closes it. Swipes reuse
 * RightMenuFragmentTest.swipe with x positions taken from the window width.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class LeftMenuFragmentTest {

    @Test
    public void edgeSwipeOpensItEachEntryShowsTheRechargeTabAndATapOnTheContentClosesIt() throws Exception {
        App.signUp();
        Activity main = new App(MainActivity.class, null).settle();
        int w = main.getWindow().getDecorView().getWidth();
        // Starting at x = 5 lands on the left edge; ending at half the width completes the swipe.
        RightMenuFragmentTest.swipe(main, 5, w / 2);
        assertTrue(main.findViewById(R.id.left_menu_frame).isShown());
        for (int entry : new int[] {R.id.go_mall, R.id.go_traffic_recharge, R.id.go_game_recharge}) {
            // more_page is clicked before every entry so each one is tapped from the same starting
            // state.
            main.findViewById(R.id.more_page).performClick();
            main.findViewById(entry).performClick();
            assertEquals(main.getString(R.string.recharge_page), ((TextView) main.findViewById(R.id.top_bar_title)).getText());
        }
        // Start and end at the same point near the right edge act as a tap on the content still
        // showing beside the menu.
        RightMenuFragmentTest.swipe(main, w - 10, w - 10);
        assertFalse(main.findViewById(R.id.left_menu_frame).isShown());
    }
}
