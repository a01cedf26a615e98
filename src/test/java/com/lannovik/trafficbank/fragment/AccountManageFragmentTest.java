/*
 * Tests the account manage tab, which lists the user's bound SIMs with alias and bind date and
 * lets the user rename or unbind each one. tab() opens the tab from a running App, and ok()
 * confirms the latest dialog, typing an alias first when one is given. Renames and unbinds are
 * checked on screen, on the stub's getRelevanceProductUser list and on the service tab's ViewPager
 * titles and count. The last test leaves the screen while an unbind is still in flight to prove
 * the late reply crashes nothing.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.BindUserActivity;
import com.lannovik.trafficbank.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class AccountManageFragmentTest {
    private static App tab(App app) {
        app.current().findViewById(R.id.account_manage_page).performClick();
        app.settle();
        return app;
    }

    /**
     * Pass null for dialogs without a text field, such as the unbind confirmation.
     */
    private static void ok(App app, String alias) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (alias != null) ((EditText) d.findViewById(R.id.dialog_edit)).setText(alias);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void listRenameAndUnbind() throws Exception {
        App.signUp();
        App.bind("13800138001");
        App.bind("15900159002");
        App app = tab(ServiceFragmentTest.open());
        Activity main = app.current();
        String screen = App.screen(main);
        // (?s) lets .* cross line breaks; the first card has an empty alias and a bind date of the
        // form 20YY-MM-DD, and is listed before the second.
        assertTrue(screen, screen.matches("(?s).*productuser_name_text: 别名：\nproductuser_text: 13800138001\n"
                + "relevance_date_text: 绑定日期：20\\d\\d-\\d\\d-\\d\\d\n.*productuser_text: 15900159002\n.*"));
        App.view(main, "change_alias_btn").performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Spaces only count as empty and 11 characters exceed the 10-character limit; after each
        // refusal the dialog must still be showing.
        String[] rejected = {"   ", "12345678901"}, toasts = {"别名不能为空", "别名不能超过10个字"};
        for (int i = 0; i < 2; i++) {
            ok(app, rejected[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        // Outer spaces are trimmed but the inner space is kept, giving "我的 卡" both on screen and
        // on the server.
        ok(app, "  我的 卡  ");
        App.waitUntil(() -> App.screen(main).contains("别名：我的 卡\n"));
        assertFalse(d.isShowing());
        assertEquals("我的 卡", App.call(true, "getRelevanceProductUser").getJSONArray("productusers")
                .getJSONObject(0).getString("productusername"));
        ViewPager pager = main.findViewById(R.id.service_viewpager);
        // The service tab's page titles follow the alias, so page 0 takes the new name once the
        // change arrives.
        App.waitUntil(() -> "我的 卡".equals(pager.getAdapter().getPageTitle(0)));

        App.view(main, "unbind_btn").performClick();
        assertTrue(App.screen(main).contains("-- dialog\nalertTitle: 提示\nmessage: 确定要解除绑定该卡号吗？"));
        ok(app, null);
        App.waitUntil(() -> !App.screen(main).contains("13800138001"));
        assertTrue(App.screen(main).contains("productuser_text: 15900159002"));
        App.waitUntil(() -> pager.getAdapter().getCount() == 1);
        // The remaining card was never renamed, so its page title is empty.
        assertEquals("", pager.getAdapter().getPageTitle(0));
        App.view(main, "unbind_btn").performClick(); // the last one
        ok(app, null);
        App.waitUntil(() -> pager.getAdapter().getCount() == 0);
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }

    @Test
    public void addOpensBindingAndABindRefreshesTheList() throws Exception {
        App.signUp();
        App app = tab(new App(MainActivity.class, null));
        Activity main = app.current();
        main.findViewById(R.id.add_product_btn).performClick();
        app.settle().findViewById(R.id.back_btn).performClick();
        // Back on the bind screen returns to the same main activity instance.
        assertEquals(main, app.settle());
        // The text link opens the bind screen just as the add button does.
        main.findViewById(R.id.add_product_text).performClick();
        Activity bind = app.settle();
        assertTrue(bind instanceof BindUserActivity);
        ((EditText) bind.findViewById(R.id.sim_no_edit)).setText("13800138001");
        bind.findViewById(R.id.bind_card_btn).performClick();
        App.waitUntil(() -> bind.isFinishing());
        assertEquals(main, app.settle());
        // Binding and finishing refreshes the list with the new number and its date.
        App.waitUntil(() -> App.screen(main).contains("productuser_text: 13800138001\nrelevance_date_text"));
    }

    @Test
    public void anUnbindAnsweredAfterTheScreenIsLeftCrashesNothing() throws Exception {
        App.signUp();
        App.bind("13800138001");
        // Built with a controller instead of App so the test can step the looper itself and leave
        // the screen mid-request.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        App.view(screen.get(), "account_manage_page").performClick();
        App.waitUntil(() -> App.view(screen.get(), "unbind_btn") != null);
        App.view(screen.get(), "unbind_btn").performClick();
        // Runs queued tasks so the confirmation dialog is showing before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener starts the unbind
        // The screen is left before the unbind reply is handled.
        App.leave(screen);
        // The server still carried out the unbind even though the screen was gone.
        assertEquals(0, App.call(true, "getRelevanceProductUser").getJSONArray("productusers").length());
    }
}
