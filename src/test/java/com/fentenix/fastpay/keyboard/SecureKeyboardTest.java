package com.fentenix.fastpay.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lannovik.trafficbank.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(AppRunner.class)
public class SecureKeyboardTest {
    private final Map<String, Button> keys = new TreeMap<>();
    private EditText field;

    private void collect(View v) {
        if (v instanceof EditText) field = (EditText) v;
        else if (v instanceof Button) keys.put(((Button) v).getText().toString(), (Button) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void shuffledDigitsTypeUpToThreeThenDeleteClearAndConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        List<String> confirmed = new ArrayList<>();
        SecureKeyboard keyboard = new SecureKeyboard(activity, "");
        keyboard.setCallback(confirmed::add);
        keyboard.show("5");
        assertTrue(keyboard.popupWindow.isShowing());
        collect(keyboard.popupWindow.getContentView());
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "清空", "确定"),
                new ArrayList<>(keys.keySet()));
        assertEquals("5", field.getText().toString());

        for (String d : new String[] {"7", "0", "9"}) keys.get(d).performClick();
        assertEquals("570", field.getText().toString());
        keys.get("删除").performClick();
        assertEquals("57", field.getText().toString());
        keys.get("清空").performClick();
        assertEquals("", field.getText().toString());
        keys.get("3").performClick();
        keys.get("8").performClick();
        keys.get("确定").performClick();
        assertFalse(keyboard.popupWindow.isShowing());
        assertEquals(Arrays.asList("38"), confirmed);
    }
}
