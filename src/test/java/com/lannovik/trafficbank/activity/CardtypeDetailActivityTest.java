package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.fragment.ServiceFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class CardtypeDetailActivityTest {
    private static String row(ListView list, int i) {
        View r = list.getAdapter().getView(i, null, list);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.traffic_package_text, R.id.total_traffic_label, R.id.total_traffic_text,
                R.id.left_traffic_label, R.id.left_traffic_text, R.id.expiry_date_text})
            sb.append(((TextView) r.findViewById(id)).getText()).append(' ');
        return sb.toString().trim();
    }

    private static ListView open(App app, int cardRow) {
        ListView cards = ServiceFragmentTest.page(app.current(), "13800138001").findViewById(R.id.cardtype_listview);
        cards.getAdapter().getView(cardRow, null, cards).findViewById(R.id.go_cardtype_detail_btn).performClick();
        Activity detail = app.settle();
        App.waitUntil(() -> ((ListView) detail.findViewById(R.id.card_listview)).getAdapter().getCount() > 0);
        return detail.findViewById(R.id.card_listview);
    }

    @Test
    public void arrowShowsTheCardTypesPackagesNumberedInChinese() throws Exception {
        App.signUp();
        App.bind("13800138001");
        for (int i = 3; i <= 21; i++) StubServer.addPackage("13800138001", 202, i << 20, 1 << 20, 1924963199000L);
        App app = ServiceFragmentTest.open();
        ListView list = open(app, 1);
        Activity detail = app.current();
        assertEquals(21, list.getAdapter().getCount());
        String screen = App.screen(detail);
        assertEquals(screen, true, screen.contains("productuser_text: 移动流量\nused_traffic_text: 409\n"
                + "used_traffic_label: 已用流量\nleft_traffic_text: 419\nleft_traffic_label: 剩余流量\n"));
        assertEquals("套餐一 总流量 500M 剩余流量 300M 有效期至：2030/12/31 15:59", row(list, 0));
        assertEquals("套餐十 总流量 10M 剩余流量 1M 有效期至：2030/12/31 15:59", row(list, 9));
        assertTrue(row(list, 11).startsWith("套餐十二 总流量 12M "));
        assertTrue(row(list, 19).startsWith("套餐二十 总流量 20M "));
        assertTrue(row(list, 20).startsWith("套餐二十一 总流量 21M "));
        detail.findViewById(R.id.back_btn).performClick();
        app.settle();
        assertEquals("套餐一 总时长 300 剩余时长 210 有效期至：2030/12/31 15:59", row(open(app, 0), 0));
    }
}
