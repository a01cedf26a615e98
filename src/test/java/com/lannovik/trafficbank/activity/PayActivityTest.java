/*
 * Opens the pay screen for an order placed on the stub backend and checks the order details shown.
 * It then pays twice. By default the billing SDK answers unpaid, which only shows a toast and
 * leaves the backend result at 0. With setTestAnswerPaid(true) the screen finishes with RESULT_OK
 * and hands back the order marked paid, together with the position it was given.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.google.gson.Gson;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PayActivityTest {
    @Test
    public void billingAnswersUnpaidUnlessTheTestMakesItPay() throws Exception {
        App.signUp();
        // The backend's JSON reply is turned into an Order with Gson, the form the pay screen
        // expects in its intent.
        Order order = new Gson().fromJson(App.call(true, "order", "ordernum", "RC-1", "productid", 6,
                "productuser", "13800138001", "buyNum", 2).toString(), Order.class);
        Activity pay = new App(PayActivity.class, new Intent().putExtra("order", order).putExtra("order_pos", 3)).current();
        String screen = App.screen(pay);
        // Two units at 10.0 make the 20.00 total shown with two decimals.
        assertTrue(screen, screen.contains("订单编号：RC-1") && screen.contains("单价：10.0元")
                && screen.contains("购买数量：2") && screen.contains("支付金额：20.00元"));

        App.view(pay, "pay_btn").performClick();
        App.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(pay.getString(R.string.pay_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(0, App.call(true, "getOrder", "ordertype", 3, "ordernum", "RC-1")
                .getJSONArray("orders").getJSONObject(0).getInt("result"));

        SDKApi.setTestAnswerPaid(true);
        try {
            App.view(pay, "pay_btn").performClick();
            App.waitUntil(pay::isFinishing);
        } finally {
            // Reset in finally, so a failure above cannot leave later tests paying.
            SDKApi.setTestAnswerPaid(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals(2, ((Order) result.getSerializableExtra("order")).getResult());
        // order_pos comes back unchanged, so the list that opened the screen can update the
        // matching row.
        assertEquals(3, result.getIntExtra("order_pos", -1));
    }
}
