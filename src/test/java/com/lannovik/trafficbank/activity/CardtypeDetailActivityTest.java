/*
 * Tests the card type detail screen reached from the arrow on a service page card row. It uses the
 * page, open and texts helpers imported from ServiceFragmentTest. Nineteen packages are added on
 * the stub backend so the list holds 21 rows, which checks Chinese ordinal names past ten, the
 * used and left totals and the per-row fields. It then goes back and opens the other card type
 * row.
 */
package com.lannovik.trafficbank.activity;

import static com.lannovik.trafficbank.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class CardtypeDetailActivityTest {
    /**
     * Renders row i through the adapter with no recycled view and joins the listed text views as
     * texts formats them.
     */
    private static String row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list), R.id.traffic_package_text, R.id.total_traffic_label,
                R.id.total_traffic_text, R.id.left_traffic_label, R.id.left_traffic_text, R.id.expiry_date_text);
    }

    /** Taps the arrow of a card type row on the service page. */
    private static ListView arrow(App app, int cardRow) {
        // page picks the number's page on the service screen. The arrow button inside the card
        // type row is clicked, not the list item itself.
        ListView cards = page(app.current(), "13800138001").findViewById(R.id.cardtype_listview);
        cards.getAdapter().getView(cardRow, null, cards).findViewById(R.id.go_cardtype_detail_btn).performClick();
        ListView list = app.settle().findViewById(R.id.card_listview);
        // Waits for the detail list to fill before it is returned, since the rows are not there
        // when the activity settles.
        App.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void arrowShowsTheCardTypesPackagesNumberedInChinese() throws Exception {
        App.signUp();
        App.bind("13800138001");
        // Adds packages for i = 3..21 with i MiB total (i << 20) and 1 MiB left each. Row 2 is i =
        // 3, so row 9 is i = 10 and shows 10M total and 1M left.
        for (int i = 3; i <= 21; i++) StubServer.addPackage("13800138001", 202, i << 20, 1 << 20, 1924963199000L);
        App app = open();
        ListView list = arrow(app, 1);
        Activity detail = app.current();
        // Nineteen added packages plus the two the number already has, the first showing 500M.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("移动流量 409 已用流量 419 剩余流量", texts(detail.getWindow().getDecorView(), R.id.productuser_text,
                R.id.used_traffic_text, R.id.used_traffic_label, R.id.left_traffic_text, R.id.left_traffic_label));
        assertEquals("套餐一 总流量 500M 剩余流量 300M 有效期至：2030/12/31 15:59", row(list, 0));
        assertEquals("套餐十 总流量 10M 剩余流量 1M 有效期至：2030/12/31 15:59", row(list, 9));
        assertTrue(row(list, 11).startsWith("套餐十二 总流量 12M "));
        assertTrue(row(list, 19).startsWith("套餐二十 总流量 20M "));
        assertTrue(row(list, 20).startsWith("套餐二十一 总流量 21M "));
        detail.findViewById(R.id.back_btn).performClick();
        app.settle();
        // Back on the service page, the first card type row opens time-based packages, so its row
        // shows durations instead of traffic.
        assertEquals("套餐一 总时长 300 剩余时长 210 有效期至：2030/12/31 15:59", row(arrow(app, 0), 0));
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }
}
