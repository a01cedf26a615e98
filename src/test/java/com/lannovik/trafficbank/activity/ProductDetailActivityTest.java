/*
 * Tests the product detail screen. tab encodes which of the three tab buttons have white text as
 * three digits, followed by the visible tab's text. The test checks the header fields of a
 * Gson-built Product and switches tabs. It then resets the stub server so the stored login is no
 * longer known, and checks that buy now shows the server's message. Finally it signs up again and
 * checks that the order uses the user's own account number with product 10 and quantity 1.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.bean.Product;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ProductDetailActivityTest {
    /** The shown tab text and the colours of the three tab buttons (1 = white). */
    static String tab(Activity d) {
        String s = "";
        for (String id : new String[]{"product_introduction_btn", "product_specification_btn", "product_buy_tab"}) {
            // Appends 1 for white text and 0 otherwise; "100" means only the introduction button
            // is highlighted.
            s += ((TextView) App.view(d, id)).getCurrentTextColor() == Color.WHITE ? 1 : 0;
        }
        for (String id : new String[]{"product_introduce_text", "product_specification_text", "product_buy_text"}) {
            // Only visible tab bodies are appended, so a single one should follow the digits.
            if (App.view(d, id).isShown()) s += " " + ((TextView) App.view(d, id)).getText();
        }
        return s;
    }

    @Test
    public void detailTabsThenBuyNowFailsWithTheServersWordsOrOrdersForTheOwnNumber() throws Exception {
        App.signUp();
        // a product as the lists hand it to Utils.goProductPage
        Product p = new Gson().fromJson("{productid:10,waresid:3001,producttype:3,productname:'视频会员月卡',"
                + "productdescribe:'热门影视免费看',price:1999}", Product.class);
        App app = new App(ProductDetailActivity.class, new Intent().putExtra("product", p));
        Activity d = app.current();
        // (?s) lets .* cross the newlines of the screen dump; a price of 1999 is shown as 19.99.
        assertTrue(App.screen(d).matches("(?s).*name_text: 视频会员月卡\nproduct_short_desc: 热门影视免费看\n.*price_text: 19.99\n.*"));
        // Polls because the introduction text is not filled in at once when the screen opens.
        App.waitUntil(() -> tab(d).equals("100 开通后30天内有效。"));
        App.view(d, "product_specification_btn").performClick();
        assertEquals("010 30天", tab(d));
        App.view(d, "product_buy_tab").performClick();
        assertTrue(tab(d).startsWith("001 "));

        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
        StubServer.reset(); // the login is no longer known to the server
        App.view(d, "buy_now_btn").performClick();
        App.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh sign-up gives the server a login it knows again, and the same screen is reused
        // without being reopened.
        App.signUp();
        App.view(d, "buy_now_btn").performClick();
        App.waitUntil(() -> "订单提交成功，请支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.settle() instanceof PayActivity);
        JSONObject order = App.call(true, "getOrder", "ordertype", 0).getJSONArray("orders").getJSONObject(0);
        // Buy now orders for the signed-up account's own number, with quantity 1.
        assertEquals("13912345678 10 1", order.get("productuser") + " " + order.get("productid") + " " + order.get("buynum"));
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }
}
