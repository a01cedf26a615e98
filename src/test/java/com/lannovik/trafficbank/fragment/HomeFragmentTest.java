/*
 * Tests the home page of the recharge tab: ads, two featured products, recent recharge records and
 * activities, and a pull-to-refresh that reloads them. open() clicks a view and reports the class,
 * url and web_title extras of the activity it started, so each link is checked in one string. An
 * order placed straight on the stub shows up as a masked record after a pull. The second test
 * makes both the home and mall reloads fail with a stale key and leaves the screen before they
 * answer.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class HomeFragmentTest {
    static String text(Activity a, String id) {
        return ((TextView) App.view(a, id)).getText().toString();
    }

    /** Clicks a view and returns "Class url title" of the activity it starts. */
    static String open(Activity a, View v) {
        // If the click starts no activity, the next line fails with a NullPointerException rather
        // than an assertion message.
        v.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // Extras that are not set print as "null", as the mall and bind links show.
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("url") + " " + i.getStringExtra("web_title");
    }

    @Test
    public void homeShowsAdsProductsRecordsActsAndReloadsOnPull() throws Exception {
        App.signUp();
        App app = new App(MainActivity.class, null);
        Activity main = app.current();
        App.view(main, "recharge_page").performClick();
        app.settle();
        ((ViewPager) App.view(main, "recharge_pager")).setCurrentItem(2);
        App.waitUntil(() -> text(main, "act_three").equals("流量日"));
        assertEquals("全国流量100M 10.0 全国流量30M 5.0", text(main, "product_one_name") + " "
                + text(main, "product_one_price") + " " + text(main, "product_two_name") + " " + text(main, "product_two_price"));
        assertEquals("暂无充值记录", text(main, "recharge_empty_text"));
        assertEquals("邀请一位送100M", text(main, "act_two_desc"));

        // Product 5 is ordered directly on the stub for a number that is not bound, so the record
        // appears only after the reload below.
        App.call(true, "order", "ordernum", "n1", "productuser", "13800138001", "productid", 5, "buyNum", 1);
        // Drags the scroll view down 600 pixels to start the refresh.
        App.pull(App.view(main, "refresh_scrollview"), 600);
        // The record shows the first six digits followed by "***", and its description comes from
        // product 5.
        App.waitUntil(() -> text(main, "phone_num_one").equals("138001***"));
        assertEquals("30M全国流量", text(main, "recharge_desc_one"));
        assertFalse(App.view(main, "recharge_empty_text").isShown());
        // With only one order, the second record row stays hidden.
        assertFalse(App.view(main, "phone_two_recharge_linear").isShown());

        // The clickable slide is the parent of the view tagged slider_description.
        View ad = (View) App.view(main, "ad_slider").findViewWithTag("slider_description").getParent();
        assertEquals(".activity.DetailWebviewActivity http://app.portal.example/act/ad1.html 流量充值", open(main, ad));
        assertEquals(".activity.DetailWebviewActivity http://app.portal.example/act/act3.html 流量日",
                open(main, App.view(main, "act_three_linear")));
        assertEquals(".activity.MallListActivity null null", open(main, App.view(main, "more_product_linear")));
        // a recharge product without a bound SIM: the user is sent to bind one first
        assertEquals(".activity.BindUserActivity null null", open(main, App.view(main, "product_one_linear")));
        assertEquals("请先绑定卡号", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }

    @Test
    public void homeAndMallReloadsFailingAfterTheScreenIsLeftCrashNothing() throws Exception {
        App.signUp();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        App.view(main, "recharge_page").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) App.view(main, "recharge_pager")).setCurrentItem(2); // the home page, the mall beside it
        App.waitUntil(() -> text(main, "act_three").equals("流量日") && ((GridView) App.view(main, "cheap_buy_gridview")).getCount() > 0);
        View mall = App.view(main, "cheap_buy_gridview");
        while (!(mall instanceof PullToRefreshBase)) mall = (View) mall.getParent();
        // With a stale key both reloads fail, and the screen is left before either answer is
        // handled.
        Utils.getUserInfo().setAccesskey("stale");
        App.refreshNow((PullToRefreshBase<?>) App.view(main, "refresh_scrollview"), true);
        App.refreshNow((PullToRefreshBase<?>) mall, true);
        App.leave(screen);
    }
}
