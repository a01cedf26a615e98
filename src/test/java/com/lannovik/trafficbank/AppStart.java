/*
 * Starts the app at SplashActivity and lets the splash finish. Each step from the steps property
 * acts on the current activity and is followed by settle, so started or finished screens are taken
 * up before the next step. The last screen is then printed as text and saved as an image.
 */
package com.lannovik.trafficbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lannovik.trafficbank.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The start command (see README): starts SplashActivity under Robolectric as the launcher does,
 * waits out the splash, follows the app through the optional -Dsteps, then prints the screen it
 * reached and saves target/screen.png. Steps, separated by ';': type:ID=TEXT (TEXT may hold
 * {sms:NUMBER}, the code the SMS stand-in sent to NUMBER), click:ID, button:positive|negative
 * (the showing alert dialog), back, wait:MILLIS.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp") // the size of the screenshot
public class AppStart {
    /**
     * Group 1 captures the number whose SMS code replaces the placeholder.
     */
    private static final Pattern SMS = Pattern.compile("\\{sms:(\\d+)\\}");

    @Test
    public void start() throws Exception {
        App app = new App(SplashActivity.class, null);
        // Two seconds of main-looper time, so delayed tasks of the splash run before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle();
        // With no property the split gives one empty step, which is skipped. A trailing ';' is
        // skipped the same way.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            // The limit of 2 keeps any further ':' in the value, for example in the text of a type
            // step.
            String[] kv = step.split(":", 2);
            // Each step acts on whatever activity settle left on top after the step before.
            Activity screen = app.current();
            switch (kv[0]) {
                case "type":
                    // The split is made at the first '=', so the text may itself contain '='. A
                    // type step with no '=' fails here.
                    String[] idText = kv[1].split("=", 2);
                    Matcher m = SMS.matcher(idText[1]);
                    // Only the first placeholder's number is looked up, and every placeholder in
                    // the text gets that code.
                    String text = m.find() ? m.replaceAll(StubServer.smsCode(m.group(1))) : idText[1];
                    ((TextView) App.view(screen, idText[0])).setText(text);
                    break;
                case "click":
                    App.view(screen, kv[1]).performClick();
                    break;
                case "button":
                    // Anything other than "positive" presses the negative button of the latest
                    // alert dialog.
                    ShadowAlertDialog.getLatestAlertDialog().getButton("positive".equals(kv[1])
                            ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "back":
                    // Down and up are both sent, as a real back press would send them.
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "wait":
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(kv[1])));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            app.settle();
            System.out.println("> " + step);
        }
        System.out.print(App.screen(app.current()));
        System.out.println("screenshot: " + App.screenshot(app.current(), new File("target/screen.png")));
    }
}
