/*
 * Tests the service tab of the main screen, which shows one pager page per bound SIM, each with a
 * dial, totals and a list of its package types, against packages set up on StubServer. open brings
 * the screen up and waits for the pages; page finds a SIM's page among the pager's children by its
 * number text, texts reads several text views as one string, and angle reads the dial's private
 * angle. pull fakes a finger drag so pull-to-refresh runs through real touch handling. The tests
 * also cover a stale token that sends the user to login, an account with no SIM, and leaving the
 * screen during a failing reload.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ServiceFragmentTest {
    /** The main screen on the service tab once its pages (and the indicator's delayed update) are there. */
    public static App open() {
        App app = new App(MainActivity.class, null);
        // The pages exist only once data has arrived, and every page carries a refresh time text.
        App.waitUntil(() -> App.view(app.current(), "refresh_time_text") != null);
        app.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return app;
    }

    public static View page(Activity main, String sim) {
        ViewPager pager = main.findViewById(R.id.service_viewpager);
        // Only pages the pager holds as children are searched, so a page far from the current item
        // may need the pager moved first, as the first test does.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i), R.id.productuser_text).equals(sim)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page of " + sim);
    }

    public static String texts(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Each text gets a leading space that substring(1) cuts off; with no ids the builder is
        // empty and substring throws, so at least one id is needed.
        for (int id : ids) sb.append(' ').append(((TextView) v.findViewById(id)).getText());
        return sb.substring(1);
    }

    static float angle(View page) throws Exception {
        // getClass gives the view's actual class, where the private field mAngle is declared;
        // setAccessible lets the test read it.
        Field f = page.findViewById(R.id.dial_chart_view).getClass().getDeclaredField("mAngle");
        f.setAccessible(true);
        return f.getFloat(page.findViewById(R.id.dial_chart_view));
    }

    /**
     * Ids of the unit, the three totals and their three labels, in the order texts joins them.
     */
    static final int[] TOTALS = {R.id.traffic_unit_text, R.id.total_traffic_text, R.id.used_traffic_text, R.id.left_traffic_text,
            R.id.total_traffic_label, R.id.used_traffic_label, R.id.left_traffic_label};

    @Test
    public void onePagePerSimWithDialTotalsAndCardTypes() throws Exception {
        App.signUp();
        App.bind("13800138001");
        // Naming the first SIM makes its name appear on the screen, which the assertion below
        // looks for.
        App.call(true, "modifyProductUserName", "productuser", "13800138001", "productusername", "主卡");
        StubServer.addPackage("13700137001", 203, 10, 20, 1924963199000L); // more left than total
        App.bind("13700137001");
        StubServer.addPackage("13700137002", 203, 0, 0, 1924963199000L);
        App.bind("13700137002");
        Activity main = open().current();
        ViewPager pager = main.findViewById(R.id.service_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(App.screen(main).contains(": 主卡\n"));
        // 18000 s + 600 MB + 100 counts, of which 12600 s + 400 MB + 64 counts left
        View p = page(main, "13800138001");
        // The totals add the three cards whatever their unit: 18000 s is 300 min, so 300 + 600 +
        // 100 = 1000 in all, 210 + 400 + 64 = 674 left, and 1000 - 674 = 326 used.
        assertEquals("单位：M 1000 326 674 总流量 已用流量 剩余流量", texts(p, TOTALS));
        assertTrue(texts(p, R.id.refresh_time_text).startsWith("更新时间：20"));
        // The dial is left over total times 180 degrees: 674 / 1000 * 180 = 121.32.
        assertEquals(674f / 1000 * 180, angle(p), 0.01);
        ListView cards = p.findViewById(R.id.cardtype_listview);
        assertEquals(3, cards.getAdapter().getCount());
        // Calls show minutes: 18000 s less the 12600 s left is 5400 s, so 90 used, and 12600 s is
        // 210 left.
        String[] rows = {"移动通话 90 210 已用时长 剩余时长", "移动流量 200 400 已用流量 剩余流量", "移动短信 36 64 已用次数 剩余次数"};
        for (int i = 0; i < 3; i++) assertEquals(rows[i], texts(cards.getAdapter().getView(i, null, cards), R.id.productuser_text,
                R.id.used_traffic_text, R.id.left_traffic_text, R.id.used_traffic_label, R.id.left_traffic_label));
        // Moving to the last page and idling makes the pager hold the third SIM's page, so page
        // can find it.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With 20 left out of 10, used comes out as 10 - 20 = -10; the dial stops at 180 rather
        // than 20 / 10 * 180 = 360, and the all-zero package gives 0.
        assertEquals("单位：次 10 -10 20 总次数 已用次数 剩余次数", texts(page(main, "13700137001"), TOTALS));
        assertEquals(180f, angle(page(main, "13700137001")), 0);
        assertEquals(0f, angle(page(main, "13700137002")), 0);
    }

    /** A finger pulls the page down from its top and lets go. */
    static void pull(Activity main) {
        View decor = main.getWindow().getDecorView();
        // The page only gets its size from a layout pass, which the touch handling needs; here it
        // is set to exactly 480 by 800.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View v = page(main, "13800138001").findViewById(R.id.refresh_scrollview);
        // Down at y 100, two small moves, then a drag to 700 and release, all at x 100 with event
        // time 0.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130}, {MotionEvent.ACTION_MOVE, 140},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}};
        for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
    }

    @Test
    public void pullToRefreshReloadsThePageAndATokenErrorOpensLogin() throws Exception {
        String account = App.signUp();
        App.bind("13800138001");
        App app = open();
        Activity main = app.current();
        // 104857600 bytes is 100 MB, added to both total and left, so after the pull the page
        // reads 1100 total, 326 used and 774 left.
        StubServer.addPackage("13800138001", 202, 104857600, 104857600, 1924963199000L);
        pull(main);
        App.waitUntil(() -> texts(page(main, "13800138001"), TOTALS).startsWith("单位：M 1100 326 774"));
        App.call(false, "login", "usermobile", account, "userpassword", "secret1"); // the app's token is stale now
        pull(main);
        App.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The token error shows the toast, opens the login screen and finishes the main screen.
        assertTrue(app.settle() instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutASimTheTabStopsLoading() throws Exception {
        App.signUp();
        Activity main = new App(MainActivity.class, null).current();
        // With no SIM bound, loading must end without the failure view appearing.
        App.waitUntil(() -> !App.view(main, "loading_layout").isShown());
        assertFalse(App.view(main, "load_fail_layout").isShown());
    }

    @Test
    public void aPageReloadFailingAfterTheScreenIsLeftCrashesNothing() throws Exception {
        App.signUp();
        App.bind("13800138001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        App.waitUntil(() -> App.view(screen.get(), "refresh_time_text") != null);
        Utils.getUserInfo().setAccesskey("stale");
        // The page itself is the pull-to-refresh view, reloaded here with the stale key just
        // before the screen is left.
        App.refreshNow((PullToRefreshBase<?>) page(screen.get(), "13800138001"), true);
        App.leave(screen);
    }
}
