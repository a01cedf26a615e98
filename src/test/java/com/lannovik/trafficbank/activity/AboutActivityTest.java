/*
 * Opens the right menu through RightMenuFragmentTest.rightMenu and taps about. The version label
 * is checked, then back must return to the same main activity instance.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.fragment.RightMenuFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVAndTheVersionNameAndBackCloses() throws Exception {
        App app = RightMenuFragmentTest.rightMenu();
        Activity main = app.current();
        main.findViewById(R.id.about_btn).performClick();
        Activity about = app.settle();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        about.findViewById(R.id.back_btn).performClick();
        // settle pops the finished about screen, so the top is the original main activity again.
        assertEquals(main, app.settle());
    }
}
