/*
 * Checks the traffic-product tab of the main screen: the list it loads, the badges each row shows,
 * that a pull from the top reloads without changing the count, and that buying opens the confirm
 * screen for that product. The second test leaves the screen while reloads with a stale key are
 * still running; it asserts nothing and passes as long as no late answer throws.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.activity.TrafficConfirmActivity;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class RechargeChildFragmentTest {
    @Test
    public void listsTrafficProductsWithBadgesReloadsAndBuys() throws Exception {
        App.signUp();
        App app = new App(MainActivity.class, null);
        App.view(app.current(), "recharge_page").performClick();
        app.settle();
        PullToRefreshListView ptr = (PullToRefreshListView) App.view(app.current(), "recharge_listview");
        ListView lv = ptr.getRefreshableView();
        App.waitUntil(() -> lv.getCount() == 7); // the 5 traffic products, newest first, + header and footer
        app.settle();
        // Child 0 is the header, so child 2 is the second product; its 24-hour and roaming badges
        // show and its this-month badge does not, while child 1 lacks the 24-hour badge, so badges
        // follow each product.
        View row = lv.getChildAt(2);
        assertEquals("联通流量1G", ((TextView) row.findViewById(R.id.product_name_text)).getText());
        assertEquals("1024", ((TextView) row.findViewById(R.id.traffic_text)).getText());
        assertEquals("50.0", ((TextView) row.findViewById(R.id.pay_price_text)).getText());
        assertTrue(row.findViewById(R.id.if24houraccount).isShown());
        assertFalse(row.findViewById(R.id.ifthismonthvalid).isShown());
        assertTrue(row.findViewById(R.id.ifroam).isShown());
        assertFalse(lv.getChildAt(1).findViewById(R.id.if24houraccount).isShown());

        // A refresh from the top shows as refreshing at once, and when it ends the count is still
        // 7, so reloading replaces rows rather than adding them.
        App.refresh(ptr, true);
        assertTrue(ptr.isRefreshing());
        App.waitUntil(() -> !ptr.isRefreshing());
        assertEquals(7, lv.getCount());

        // The buy button of that same row must carry its product on to the confirm screen.
        lv.getChildAt(2).findViewById(R.id.buy_now_btn).performClick();
        assertTrue(app.settle() instanceof TrafficConfirmActivity);
        assertEquals("联通流量1G", ((TextView) App.view(app.current(), "product_name_text")).getText());
    }

    @Test
    public void reloadsFailingAfterTheScreenIsLeftCrashNothing() throws Exception {
        App.signUp();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        App.view(main, "recharge_page").performClick();
        // The first load is awaited so that the stale key only affects the reloads below.
        App.waitUntil(() -> ((PullToRefreshListView) App.view(main, "recharge_listview")).getRefreshableView().getCount() == 7);
        Utils.getUserInfo().setAccesskey("stale");
        // Both reloads start with the stale key, and the screen is left before their answers can
        // come back.
        App.refreshNow((PullToRefreshListView) App.view(main, "recharge_listview"), true);
        App.refreshNow((PullToRefreshListView) App.view(main, "order_listview"), true); // the order list beside it
        App.leave(screen);
    }
}
