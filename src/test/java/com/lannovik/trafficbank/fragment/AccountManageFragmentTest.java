package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.BindUserActivity;
import com.lannovik.trafficbank.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class AccountManageFragmentTest {
    private static App openTab(App app) {
        app.current().findViewById(R.id.account_manage_page).performClick();
        app.settle();
        return app;
    }

    private static AlertDialog rename(App app, String alias) {
        if (alias == null) App.view(app.current(), "change_alias_btn").performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (alias != null) {
            ((EditText) d.findViewById(R.id.dialog_edit)).setText(alias);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.settle();
        }
        return d;
    }

    @Test
    public void listRenameAndUnbind() throws Exception {
        App.signUp();
        App.bind("13800138001");
        App.bind("15900159002");
        App app = openTab(ServiceFragmentTest.open());
        Activity main = app.current();
        String screen = App.screen(main);
        assertTrue(screen, screen.matches("(?s).*productuser_name_text: 别名：\nproductuser_text: 13800138001\n"
                + "relevance_date_text: 绑定日期：20\\d\\d-\\d\\d-\\d\\d\n.*productuser_text: 15900159002\n.*"));
        AlertDialog d = rename(app, null);
        assertEquals("", ((EditText) d.findViewById(R.id.dialog_edit)).getText().toString());
        rename(app, "   ");
        assertEquals(main.getString(R.string.alias_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        rename(app, "12345678901");
        assertEquals(main.getString(R.string.alias_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        rename(app, "  我的 卡  ");
        App.waitUntil(() -> App.screen(main).contains("别名：我的 卡\n"));
        assertFalse(d.isShowing());
        assertEquals("我的 卡", App.call(true, "getRelevanceProductUser").getJSONArray("productusers")
                .getJSONObject(0).getString("productusername"));
        ViewPager pager = main.findViewById(R.id.service_viewpager);
        App.waitUntil(() -> "我的 卡".equals(pager.getAdapter().getPageTitle(0)));

        App.view(main, "unbind_btn").performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(App.screen(main).contains(main.getString(R.string.dialog_unbind_msg)));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitUntil(() -> !App.screen(main).contains("13800138001"));
        assertTrue(App.screen(main).contains("productuser_text: 15900159002"));
        App.waitUntil(() -> pager.getAdapter().getCount() == 1);
        assertEquals("", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void addOpensBindingAndABindRefreshesTheList() throws Exception {
        App.signUp();
        App app = openTab(new App(MainActivity.class, null));
        Activity main = app.current();
        main.findViewById(R.id.add_product_btn).performClick();
        assertTrue(app.settle() instanceof BindUserActivity);
        app.current().findViewById(R.id.back_btn).performClick();
        app.settle();
        main.findViewById(R.id.add_product_text).performClick();
        Activity bind = app.settle();
        ((EditText) bind.findViewById(R.id.sim_no_edit)).setText("13800138001");
        bind.findViewById(R.id.bind_card_btn).performClick();
        App.waitUntil(() -> bind.isFinishing());
        assertEquals(main, app.settle());
        App.waitUntil(() -> App.screen(main).contains("productuser_text: 13800138001\nrelevance_date_text"));
    }
}
