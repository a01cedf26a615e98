/*
 * Tests the order list. Twelve orders are placed on the stub backend; the screen shows them ten at
 * a time, cancels the newest and pays the next one through the pay screen. row turns an adapter
 * position into a child view, because ListView children are only the visible rows. The billing SDK
 * answers paid only inside the try block and is reset in finally, so other tests still see unpaid.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MyOrderActivityTest {
    private static View row(ListView lv, int pos) {
        // Adds the header count and subtracts the first visible position. With one header and the
        // list at the top, position 0 is child 1.
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesOrdersCancelsOneAndPaysAnother() throws Exception {
        App.signUp();
        for (int i = 0; i < 12; i++) {
            App.call(true, "order", "ordernum", "RC-" + i, "productid", 6, "productuser", "13800138001");
        }
        App app = new App(MyOrderActivity.class, null);
        MyOrderActivity a = (MyOrderActivity) app.current();
        PullToRefreshListView ptr = (PullToRefreshListView) App.view(a, "order_listview");
        ListView lv = ptr.getRefreshableView();
        App.waitUntil(() -> lv.getCount() == 12); // the first 10 + header and footer
        app.settle();
        View row = row(lv, 0);
        String today = TimeUtil.getLocalTimeString(System.currentTimeMillis(), "yyyy-MM-dd");
        // Newest first: RC-11, the last order placed, heads the list.
        assertEquals("RC-11", text(row, R.id.order_no_text));
        assertEquals("未支付", text(row, R.id.order_state_text));
        assertTrue(text(row, R.id.order_buy_date_text).startsWith(today));
        // An unpaid order has no end date yet.
        assertEquals("", text(row, R.id.order_end_date_text));
        // The product image arrives after the rows, so the row is looked up again on each poll.
        App.waitUntil(() -> ((ImageView) row(lv, 0).findViewById(R.id.product_img)).getDrawable() != null);

        App.refresh(ptr, false);
        // The second page adds the remaining two orders: 12 + 2 = 14 with header and footer.
        App.waitUntil(() -> lv.getCount() == 14);
        App.refresh(ptr, false);
        assertEquals(a.getString(R.string.has_load_all), ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.cancel_order_btn).performClick();
        App.waitUntil(() -> a.getString(R.string.unorder_success).equals(ShadowToast.getTextOfLatestToast()));
        app.settle();
        // The row is fetched again after settling, as the list rebinds its children when the state
        // changes.
        row = row(lv, 0);
        assertEquals("已取消", text(row, R.id.order_state_text));
        assertTrue(text(row, R.id.order_end_date_text).startsWith(today));
        assertFalse(row.findViewById(R.id.cancel_order_btn).isShown() || row.findViewById(R.id.pay_now_btn).isShown());
        // The backend now records result 1 for RC-11, matching the cancelled state shown.
        assertEquals(1, App.call(true, "getOrder", "ordertype", 3, "ordernum", "RC-11")
                .getJSONArray("orders").getJSONObject(0).getInt("result"));

        row(lv, 1).findViewById(R.id.pay_now_btn).performClick();
        assertTrue(app.settle() instanceof PayActivity);
        SDKApi.setTestAnswerPaid(true);
        try {
            App.view(app.current(), "pay_btn").performClick();
            // Paying finishes the pay screen and returns to the same list instance, which updates
            // row 1 in place.
            assertTrue(app.settle() == a);
        } finally {
            SDKApi.setTestAnswerPaid(false);
        }
        row = row(lv, 1);
        assertEquals("RC-10", text(row, R.id.order_no_text));
        assertEquals("已支付", text(row, R.id.order_state_text));
        assertFalse(row.findViewById(R.id.cancel_order_btn).isShown() || row.findViewById(R.id.pay_now_btn).isShown());
    }
}
