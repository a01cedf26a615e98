/*
 * Drives the order tab of the main screen through a failed first load, a manual reload, paging and
 * a refresh after a cancel, against orders placed before the screen starts. The access key is
 * swapped for a stale one before the tab opens and put back before the retry, so one run reaches
 * both the failure view and the good path. Rows are read by order position through row and text.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class OrderChildFragmentTest {
    /**
     * Turns an order position into a child index: headers come first and children start at the
     * first visible position, so pos 0 with one header and nothing scrolled is child 1.
     */
    private static View row(ListView lv, int pos) {
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void failsWithTheServersWordsThenPagesAndReloadsOrders() throws Exception {
        App.signUp();
        for (int i = 0; i < 12; i++) {
            // Only RC-11, the newest, uses product 6, so it alone differs in price and roaming
            // badge from the other rows.
            App.call(true, "order", "ordernum", "RC-" + i, "productid", i == 11 ? 6 : 5, "productuser", "13800138001");
        }
        App app = new App(MainActivity.class, null);
        app.settle();
        String key = Utils.getUserInfo().getAccesskey();
        // The good key is kept so it can be restored once the failing load has been seen.
        Utils.getUserInfo().setAccesskey("stale");
        App.view(app.current(), "recharge_page").performClick();
        app.settle();
        ((ViewPager) App.view(app.current(), "recharge_pager")).setCurrentItem(1);
        App.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        app.settle();
        PullToRefreshListView ptr = (PullToRefreshListView) App.view(app.current(), "order_listview");
        View page = (View) ptr.getParent();
        assertTrue(page.findViewById(R.id.load_fail_layout).isShown());

        // Without restoring the key first, the reload would fail the same way.
        Utils.getUserInfo().setAccesskey(key);
        page.findViewById(R.id.load_page_layout).performClick();
        ListView lv = ptr.getRefreshableView();
        App.waitUntil(() -> lv.getCount() == 12); // the first 10, newest first, + header and footer
        app.settle();
        View first = row(lv, 0);
        assertEquals("RC-11", text(first, R.id.order_no_text));
        assertEquals("10.0元", text(first, R.id.order_price_text));
        assertEquals("订单状态：未支付", text(first, R.id.order_state_text));
        assertTrue(first.findViewById(R.id.ifroam_linear).isShown());
        assertFalse(row(lv, 1).findViewById(R.id.ifroam_linear).isShown());

        // Loading from the bottom appends the last 2 orders, 12 + 2 = 14 children; a further load
        // finds none left and only toasts.
        App.refresh(ptr, false);
        App.waitUntil(() -> lv.getCount() == 14);
        App.refresh(ptr, false);
        assertEquals(app.current().getString(R.string.has_load_all), ShadowToast.getTextOfLatestToast());

        // Pulling from the top after cancelling RC-11 reloads the first page from scratch, back to
        // 10 + 2 = 12, showing its new state.
        App.call(true, "unOrder", "ordernum", "RC-11");
        App.refresh(ptr, true);
        App.waitUntil(() -> lv.getCount() == 12);
        app.settle();
        assertEquals("订单状态：已取消", text(row(lv, 0), R.id.order_state_text));
    }
}
