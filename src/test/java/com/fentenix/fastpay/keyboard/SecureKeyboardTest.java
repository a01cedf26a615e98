/*
 * Shows a SecureKeyboard with "5" already entered and collects its buttons by label. Keys are then
 * pressed by label, so the shuffled layout does not matter. Digits are accepted up to three
 * characters. Delete removes the last one, clear empties the field, and confirm passes the text to
 * the callback and closes the popup.
 */
package com.fentenix.fastpay.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lannovik.trafficbank.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(AppRunner.class)
public class SecureKeyboardTest {
    /**
     * A TreeMap keeps the labels sorted, so keySet prints the same order however the keys were
     * shuffled.
     */
    private final Map<String, Button> keys = new TreeMap<>(); // by label

    private void collect(View v) {
        // Walks the view tree and records only leaf Buttons. A repeated label keeps the last
        // button found.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
        else if (v instanceof Button) keys.put(((Button) v).getText().toString(), (Button) v);
    }

    private String typed(String... labels) {
        // A label with no button makes get return null, so the click throws. The input text is
        // read after all the clicks.
        for (String key : labels) keys.get(key).performClick();
        return keyboard.pinInput.getText().toString();
    }

    /**
     * Set by the test before typed is called, because typed reads its pinInput.
     */
    private SecureKeyboard keyboard;

    @Test
    public void shuffledDigitsTypeUpToThreeThenDeleteClearAndConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        List<String> confirmed = new ArrayList<>();
        keyboard = new SecureKeyboard(activity, "");
        keyboard.setCallback(confirmed::add);
        keyboard.show("5");
        collect(keyboard.popupWindow.getContentView());
        assertEquals("5[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 删除, 清空, 确定]", keyboard.pinInput.getText() + "" + keys.keySet());
        // "5" plus 7 and 0 fills three characters, so the 9 is dropped.
        assertEquals("570", typed("7", "0", "9"));
        assertEquals("57", typed("删除"));
        assertEquals("", typed("清空"));
        // Confirm runs after 3 and 8, so the callback receives "38" and the field still shows it.
        assertEquals("38", typed("3", "8", "确定"));
        assertFalse(keyboard.popupWindow.isShowing());
        assertEquals("[38]", confirmed.toString());
    }
}
