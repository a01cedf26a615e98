package com.fentenix.ui.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fentenix.openid.AccountBean;
import com.fentenix.openid.AccountCacheHelper;
import com.lannovik.trafficbank.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
public class jTest {
    private final List<String> calls = new ArrayList<>();
    private final List<View> views = new ArrayList<>();
    private Dialog dialog;

    private j open(Activity activity) {
        j login = new j(activity, true);
        login.a((flag, account, dc, saved) -> calls.add(flag + " " + account + " " + dc + " " + saved));
        dialog = ShadowDialog.getLatestDialog();
        views.clear();
        collect(dialog.getWindow().getDecorView());
        return login;
    }

    private void collect(View v) {
        if (v instanceof EditText || v instanceof Button) views.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
    }

    private EditText field(int i) {
        return (EditText) views.get(i);
    }

    private String clickAndTake(String button) {
        for (View v : views) if (v instanceof Button && ((Button) v).getText().toString().trim().equals(button)) v.performClick();
        String last = calls.isEmpty() ? null : calls.remove(0);
        assertTrue(calls.isEmpty());
        return last;
    }

    @Test
    public void cachedAccountLogsInRegistersAndListenersDropTheSavedPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountCacheHelper.getInstance().addAccount(activity, new AccountBean("payuser", "saved99"));
        open(activity);
        assertTrue(dialog.isShowing());
        assertEquals("payuser", field(0).getText().toString());
        assertEquals("************", field(1).getText().toString());
        assertEquals("0 payuser saved99 true", clickAndTake("登录"));
        assertEquals("1 null null true", clickAndTake("注册"));

        // touching the password field clears the saved one for typing
        field(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("", field(1).getText().toString());
        field(1).setText("abc");
        assertEquals(null, clickAndTake("登录"));
        assertEquals("用户名或密码至少6位，请重新输入", ShadowToast.getTextOfLatestToast());
        field(1).setText("newpass1");
        assertEquals("0 payuser newpass1 false", clickAndTake("登录"));
        field(0).setText("abc");
        assertEquals(null, clickAndTake("登录"));
        assertEquals(2, ShadowToast.shownToastCount());

        // editing the account drops the saved password; back closes the dialog
        open(activity);
        field(0).setText("payuser2");
        assertEquals("", field(1).getText().toString());
        assertEquals("1 null null false", clickAndTake("注册"));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }
}
