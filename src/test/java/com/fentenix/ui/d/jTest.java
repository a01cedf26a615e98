/*
 * Saves one account in AccountCacheHelper, then runs a on a new j and reads the latest dialog's
 * clickable leaves in tree order. Every callback is logged as "flag account password saved". Login
 * and register flags, masking of the stored password, and the clearing of the password on touch or
 * on an account change are checked. Input shorter than six characters must toast and give no
 * callback, and back must close the dialog only on key up.
 */
package com.fentenix.ui.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentenix.openid.AccountBean;
import com.fentenix.openid.AccountCacheHelper;
import com.lannovik.trafficbank.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class jTest {
    private final List<String> calls = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>(); // account, password, login, register

    private void open(Activity activity) {
        // Each callback becomes one string in calls, which click then takes from the front.
        new j(activity, true).a((flag, account, dc, saved) -> calls.add(flag + " " + account + " " + dc + " " + saved));
        views.clear();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void collect(View v) {
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
        else if (v.isClickable()) views.add((TextView) v);
    }

    private String text(int i) {
        return views.get(i).getText().toString();
    }

    private String click(int button) {
        views.get(button).performClick();
        // Returns null when the click produced no callback. Removing the entry means the next
        // click sees only its own.
        return calls.isEmpty() ? null : calls.remove(0);
    }

    @Test
    public void cachedAccountLogsInRegistersAndListenersDropTheSavedPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountCacheHelper.getInstance().addAccount(activity, new AccountBean("payuser", "saved99"));
        open(activity);
        // The stored password is not shown; twelve asterisks stand in its place.
        assertEquals("payuser ************ 登录  注册", text(0) + " " + text(1) + " " + text(2) + " " + text(3));
        // Login with the cached account reports flag 0, the stored password and saved true.
        assertEquals("0 payuser saved99 true", click(2));
        assertEquals("1 null null true", click(3));

        // A touch-down on the masked password field empties it.
        views.get(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("", text(1));
        views.get(1).setText("abc");
        // "abc" is under six characters, so a toast is shown and no callback is made.
        assertEquals(null, click(2));
        assertEquals("用户名或密码至少6位，请重新输入", ShadowToast.getTextOfLatestToast());
        views.get(1).setText("newpass1");
        // A typed password is reported with saved false.
        assertEquals("0 payuser newpass1 false", click(2));
        views.get(0).setText("abc");
        assertEquals(null, click(2));
        // The short account and the short password each gave one toast.
        assertEquals(2, ShadowToast.shownToastCount());

        open(activity);
        views.get(0).setText("payuser2");
        // Changing the account text empties the password field.
        assertEquals("", text(1));
        assertEquals("1 null null false", click(3));
        // The dialog stays open on back key down and closes on the matching key up.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
