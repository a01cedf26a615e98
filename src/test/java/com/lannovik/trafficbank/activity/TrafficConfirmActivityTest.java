/*
 * Tests the order confirmation screen for one product: it loads the user's bound SIMs, shows the
 * product's fields, lets the user choose a SIM, and only places the order after the agreement box
 * is ticked. Product 8 is fetched from the stub and passed in the intent the way the app does, and
 * the test waits until Utils.exec has no active task before reading the screen. A stale access key
 * checks the session-expired path before a real order opens PayActivity, whose order is compared
 * with what the stub stored. The second test routes all connections through a dead proxy to see
 * the lookup failure toast.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(AppRunner.class)
public class TrafficConfirmActivityTest {
    /**
     * Views are looked up by resource name through App.view rather than by R.id.
     */
    private static String text(Activity a, String id) {
        return ((TextView) App.view(a, id)).getText().toString();
    }

    @Test
    public void ordersForTheChosenSimOnlyWhenAgreedAndOpensPay() throws Exception {
        App.signUp();
        App.bind("13800138001");
        App.bind("15900159002");
        // The product is taken from the stub's getProductDetail reply and turned into the bean by
        // Gson, so the screen gets exactly what the server holds.
        Product product = new Gson().fromJson(App.call(true, "getProductDetail", "productid", 8).toString(), Product.class);
        App app = new App(TrafficConfirmActivity.class, new Intent().putExtra("product", product));
        Activity a = app.current();
        // Both conditions are needed: the first bound SIM shown and no task still active in
        // Utils.exec, so no lookup can change the screen after the checks start.
        App.waitUntil(() -> text(a, "recharge_phone_text").equals("13800138001")
                && ((ThreadPoolExecutor) Utils.exec).getActiveCount() == 0);
        app.settle();
        assertEquals("联通流量1G", text(a, "product_name_text"));
        assertEquals("50.0", text(a, "buy_price_text"));
        assertEquals("1024M", text(a, "choose_traffic_text"));
        assertTrue(App.view(a, "if24houraccount").isShown() && App.view(a, "ifroam").isShown());
        // This product shows the 24-hour and roaming flags but not the this-month-valid one.
        assertFalse(App.view(a, "ifthismonthvalid").isShown());

        App.view(a, "choose_productuser_btn").performClick();
        // Item 1 of the chooser is the second bound number, 15900159002.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("15900159002", text(a, "recharge_phone_text"));

        App.view(a, "confirm_btn").performClick();
        // Without the agreement ticked, confirm only toasts and sends nothing.
        assertEquals(a.getString(R.string.agree_protocal_first), ShadowToast.getTextOfLatestToast());

        App.view(a, "agree_checkbox").performClick();
        String key = Utils.getUserInfo().getAccesskey();
        // A stale key makes the order call answer with the session-expired message; the real key
        // is put back right after so the next confirm succeeds.
        Utils.getUserInfo().setAccesskey("stale");
        App.view(a, "confirm_btn").performClick();
        App.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Utils.getUserInfo().setAccesskey(key);

        App.view(a, "confirm_btn").performClick();
        App.waitUntil(() -> a.getString(R.string.sumbit_order_success_and_go_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.settle() instanceof PayActivity);
        // The first order of type 2 on the stub must be the one just placed, for the chosen SIM
        // and product 8.
        JSONObject order = App.call(true, "getOrder", "ordertype", 2).getJSONArray("orders").getJSONObject(0);
        assertEquals("15900159002", order.getString("productuser"));
        assertEquals(8, order.getInt("productid"));
        assertEquals(order.getString("ordernum"), ((com.lannovik.trafficbank.bean.Order) app.current().getIntent()
                .getSerializableExtra("order")).getOrdernum());
        String pay = App.screen(app.current());
        // The pay screen shows the order number and the price of 50 formatted with two decimals.
        assertTrue(pay, pay.contains(order.getString("ordernum")) && pay.contains("支付金额：50.00元"));
    }

    @Test
    public void aFailedSimLookupSaysSo() throws Exception {
        App.signUp();
        Product product = new Gson().fromJson(App.call(true, "getProductDetail", "productid", 8).toString(), Product.class);
        ProxySelector network = ProxySelector.getDefault();
        // ProxySelector's default is JVM-wide, so the finally block restores it or every later
        // test would lose the network.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9))); // no connection gets through
        try {
            Activity a = new App(TrafficConfirmActivity.class, new Intent().putExtra("product", product)).current();
            App.waitUntil(() -> a.getString(R.string.fail_get_data).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ProxySelector.setDefault(network);
        }
    }
}
