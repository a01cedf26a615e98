package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ServiceFragmentTest {
    static final long LATER = 1924963199000L;

    /** Opens the app's main screen on the service tab and waits for its pages (and the indicator's delayed update). */
    public static App open() {
        App app = new App(MainActivity.class, null);
        App.waitUntil(() -> App.view(app.current(), "refresh_time_text") != null);
        app.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return app;
    }

    /** The page of one SIM, found by the number it shows. */
    public static View page(Activity main, String sim) {
        ViewPager pager = main.findViewById(R.id.service_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (text(p, R.id.productuser_text).equals(sim)) return p;
        }
        throw new AssertionError("no page of " + sim);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static float angle(View page) throws Exception {
        Field f = page.findViewById(R.id.dial_chart_view).getClass().getDeclaredField("mAngle");
        f.setAccessible(true);
        return f.getFloat(page.findViewById(R.id.dial_chart_view));
    }

    /** A finger pulls the page down from its top and lets go. */
    static void pull(Activity main, String sim) {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View v = page(main, sim).findViewById(R.id.refresh_scrollview);
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130}, {MotionEvent.ACTION_MOVE, 140},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}};
        for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
    }

    @Test
    public void onePagePerSimWithDialTotalsAndCardTypes() throws Exception {
        App.signUp();
        App.bind("13800138001");
        App.call(true, "modifyProductUserName", "productuser", "13800138001", "productusername", "主卡");
        StubServer.addPackage("13700137001", 203, 10, 20, LATER); // more left than total
        App.bind("13700137001");
        StubServer.addPackage("13700137002", 203, 0, 0, LATER); // a total of 0
        App.bind("13700137002");
        Activity main = open().current();
        ViewPager pager = main.findViewById(R.id.service_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("主卡", pager.getAdapter().getPageTitle(0));
        assertTrue(App.screen(main).contains(": 主卡\n"));
        // 18000 s + 600 MB + 100 counts; 12600 s + 400 MB + 64 counts left
        View p = page(main, "13800138001");
        assertEquals("单位：M 1000 326 674 总流量 已用流量 剩余流量", String.join(" ", text(p, R.id.traffic_unit_text),
                text(p, R.id.total_traffic_text), text(p, R.id.used_traffic_text), text(p, R.id.left_traffic_text),
                text(p, R.id.total_traffic_label), text(p, R.id.used_traffic_label), text(p, R.id.left_traffic_label)));
        assertTrue(text(p, R.id.refresh_time_text).startsWith("更新时间：20"));
        assertEquals(674f / 1000 * 180, angle(p), 0.01);
        ListView cards = p.findViewById(R.id.cardtype_listview);
        assertEquals(3, cards.getAdapter().getCount());
        String[] rows = {"移动通话 90 210 已用时长 剩余时长", "移动流量 200 400 已用流量 剩余流量", "移动短信 36 64 已用次数 剩余次数"};
        for (int i = 0; i < 3; i++) {
            View row = cards.getAdapter().getView(i, null, cards);
            assertEquals(rows[i], String.join(" ", text(row, R.id.productuser_text), text(row, R.id.used_traffic_text),
                    text(row, R.id.left_traffic_text), text(row, R.id.used_traffic_label), text(row, R.id.left_traffic_label)));
        }
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        p = page(main, "13700137001");
        assertEquals("单位：次 10 -10 20", String.join(" ", text(p, R.id.traffic_unit_text),
                text(p, R.id.total_traffic_text), text(p, R.id.used_traffic_text), text(p, R.id.left_traffic_text)));
        assertEquals(180f, angle(p), 0);
        assertEquals(0f, angle(page(main, "13700137002")), 0);
    }

    @Test
    public void pullToRefreshReloadsThePageAndATokenErrorOpensLogin() throws Exception {
        String account = App.signUp();
        App.bind("13800138001");
        App app = open();
        Activity main = app.current();
        StubServer.addPackage("13800138001", 202, 104857600, 104857600, LATER);
        pull(main, "13800138001");
        App.waitUntil(() -> text(page(main, "13800138001"), R.id.total_traffic_text).equals("1100"));
        assertEquals("774", text(page(main, "13800138001"), R.id.left_traffic_text));
        // logging in elsewhere makes the app's token stale
        App.call(false, "login", "usermobile", account, "userpassword", "secret1");
        pull(main, "13800138001");
        App.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(app.settle() instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }
}
