/*
 * Robolectric tests of the traffic purchase screen, driven through the App helper against the stub
 * backend. The first test signs up, binds two SIMs and waits for the main page to load them. It
 * then opens the product page for a Gson-built Product and works the SIM radio group, the amount
 * stepper and submission. It checks the stored order with a backend getOrder call. The second test
 * opens the purchase screen with no bound SIM and checks that submitting starts nothing and
 * creates no order.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class BuyTrafficActivityTest {
    @Test
    public void chooseSimAndAmountThenSubmit() throws Exception {
        App.signUp();
        App.bind("13800138001");
        App.bind("15900159002");
        App app = new App(MainActivity.class, null); // the service page loads the bound SIMs
        // Waits until both bound numbers have reached the shared user info before the product page
        // is opened from the main screen.
        App.waitUntil(() -> Utils.getUserInfo().getProductUsers().size() == 2);
        Product p = new Gson().fromJson("{productid:6,waresid:2002,producttype:2,productname:'全国流量100M',price:1000}", Product.class);
        Utils.goProductPage(app.current(), p);
        Activity b = app.settle();
        RadioGroup sims = (RadioGroup) App.view(b, "sim_radiogroup");
        assertEquals("卡号：15900159002", ((RadioButton) sims.getChildAt(1)).getText());
        assertTrue(((RadioButton) sims.getChildAt(0)).isChecked());

        EditText amount = (EditText) App.view(b, "amount_edit");
        String seen = amount.getText().toString();
        // The field starts at 1. The clicks give 1, 2, 3, 2, so seen becomes "1"+"1"+"2"+"3"+"2" =
        // "11232". The first decrease leaving 1 shows the amount does not go below 1.
        for (String id : new String[]{"amount_decrease_btn", "amount_increase_btn", "amount_increase_btn", "amount_decrease_btn"}) {
            App.view(b, id).performClick();
            seen += amount.getText();
        }
        assertEquals("11232", seen);
        amount.setText("x");
        App.view(b, "amount_increase_btn").performClick();
        assertEquals("购买数量不正确", ShadowToast.getTextOfLatestToast());
        App.view(b, "submit_order_btn").performClick();
        // Two toasts in all: one from the increase on the bad text, one from submitting with that
        // same bad amount.
        assertEquals(2, ShadowToast.shownToastCount());

        amount.setText("2");
        // Picks the second SIM, so the order must carry 15900159002 rather than the first SIM that
        // was checked by default.
        sims.getChildAt(1).performClick();
        App.view(b, "submit_order_btn").performClick();
        App.waitUntil(() -> "订单提交成功，请支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.settle() instanceof PayActivity);
        JSONObject order = App.call(true, "getOrder", "ordertype", 0).getJSONArray("orders").getJSONObject(0);
        assertEquals("15900159002 6 2", order.get("productuser") + " " + order.get("productid") + " " + order.get("buynum"));
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }

    @Test
    public void withoutABoundSimSubmitOrdersNothing() throws Exception {
        App.signUp();
        Product p = new Gson().fromJson("{productid:6,waresid:2002,producttype:2,productname:'全国流量100M',price:1000}", Product.class);
        App app = new App(BuyTrafficActivity.class, new Intent().putExtra("product", p));
        app.settle();
        App.view(app.current(), "submit_order_btn").performClick();
        app.settle();
        // Nothing was started here, and the backend query below shows no order was stored either.
        assertNull(Shadows.shadowOf(app.current()).getNextStartedActivity());
        assertEquals(0, App.call(true, "getOrder", "ordertype", 0).getJSONArray("orders").length());
    }
}
