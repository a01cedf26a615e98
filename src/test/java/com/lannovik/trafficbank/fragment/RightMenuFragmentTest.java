/*
 * Opens the main screen's right menu with a simulated edge swipe and checks what it shows and
 * where its entries lead. swipe and rightMenu are public so other tests can reuse them, and the
 * head-picture test passes the menu's head image to the shared crop-and-upload check in
 * UserCenterFragmentTest. Started activities are taken off the shadow's queue one at a time, so
 * each check reads the intent its own click produced.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.DetailWebviewActivity;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.activity.MyOrderActivity;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
public class RightMenuFragmentTest {

    /** A finger swipe across the main screen at mid height. */
    public static void swipe(Activity main, float x0, float x1) {
        // Events go to the decor view so that whatever handles menu swipes above the content sees
        // them, as it would with a real finger.
        View decor = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Each pair holds an action and a step: down at x0 at time t, then move and up at x1 50 ms
        // later, all at height 300.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1] * 50, e[0], e[1] == 0 ? x0 : x1, 300, 0));
    }

    /** A signed-up user on the main screen, right menu swiped open from the right edge. */
    public static App rightMenu() throws Exception {
        App.signUp();
        App app = new App(MainActivity.class, null);
        // The width exists only after layout, hence settle first; at 480 wide the swipe runs from
        // 475 to 240, starting at the right edge.
        int w = app.settle().getWindow().getDecorView().getWidth();
        swipe(app.current(), w - 5, w / 2);
        return app;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void edgeSwipeOpensItWithAccountAndBindStateAndOnlyAnUnboundUserIsSentToBind() throws Exception {
        App app = rightMenu();
        Activity main = app.current();
        assertTrue(main.findViewById(R.id.right_menu_frame).isShown());
        assertFalse(main.findViewById(R.id.left_menu_frame).isShown());
        assertEquals("13912345678", text(main, R.id.phone_num_text));
        assertEquals(main.getString(R.string.has_not_bind_card), text(main, R.id.bind_state_text));
        // An unbound user who taps the bind state is sent to the bind screen, where a SIM number
        // is entered.
        main.findViewById(R.id.bind_state_text).performClick();
        ((EditText) app.settle().findViewById(R.id.sim_no_edit)).setText("13800138001");
        app.current().findViewById(R.id.bind_card_btn).performClick();
        // Binding finishes the bind screen; the wait also needs the user's SIM list to hold the
        // new number, since the bound text that follows depends on it.
        App.waitUntil(() -> app.current().isFinishing() && Utils.getUserInfo().getProductUsers().size() == 1); // the refreshed SIM list
        assertEquals(main, app.settle());
        assertEquals(main.getString(R.string.has_bind_card), text(main, R.id.bind_state_text));
        // Once the user is bound, neither the number nor the bind state may start any screen.
        main.findViewById(R.id.phone_num_text).performClick();
        main.findViewById(R.id.bind_state_text).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void entriesOpenTheirPagesAndLogoutAsks() throws Exception {
        Activity main = rightMenu().current();
        main.findViewById(R.id.more_page).performClick();
        main.findViewById(R.id.go_service_page).performClick();
        assertEquals(main.getString(R.string.service_query), text(main, R.id.top_bar_title));
        main.findViewById(R.id.go_order_page).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each pair is a button and the title string that the web screen must receive as
        // web_title.
        for (int[] entry : new int[][] {{R.id.latest_notice_btn, R.string.latest_notice}, {R.id.guide_btn, R.string.operations_guide}}) {
            main.findViewById(entry[0]).performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(DetailWebviewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(main.getString(entry[1]), web.getStringExtra("web_title"));
        }
        main.findViewById(R.id.logout_btn).performClick();
        // Logout only asks for now: the screen text must contain the logout question, and nothing
        // is asserted about leaving.
        assertTrue(App.screen(main).contains(main.getString(R.string.dialog_logout_msg)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsCroppedAndUploadedAsTheNewHead() throws Exception {
        App app = rightMenu();
        UserCenterFragmentTest.pictureCroppedAndUploaded(app, true, app.current().findViewById(R.id.head_img));
    }
}
