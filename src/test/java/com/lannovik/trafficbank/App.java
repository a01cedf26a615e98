/*
 * Drives the app in Robolectric as its host would, keeping a stack of live activities. The
 * constructor builds the first one. settle runs the main looper and calls follow: each started
 * explicit intent pushes a new activity, and a finishing top is popped, with its result passed to
 * the one below. Static helpers talk to the stub backend directly (signUp, then bind or call), run
 * the looper until a condition holds, fire pull-to-refresh listeners, find views, and show a
 * screen as text or as a PNG.
 */
package com.lannovik.trafficbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app the way its host does: follows started activities, hands results back, reads screens. */
public final class App {
    /**
     * The head of the deque is the activity on screen: push adds at the head and peek reads it.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();

    public App(Class<? extends Activity> first, Intent intent) {
        // setup takes the activity through create, start and resume before it is pushed.
        stack.push(Robolectric.buildActivity(first, intent).setup().get());
    }

    /** A fresh backend with one user registered there and logged in, saved as the login screen saves it. */
    public static String signUp() throws JSONException {
        // The backend is emptied first, so the same number can register again on every run.
        StubServer.reset();
        String mobile = "13912345678";
        // A code is requested first because register needs the code the stub sent to this number.
        call(false, "getVerificationCode", "usermobile", mobile);
        call(false, "register", "usermobile", mobile, "userpassword", "secret1",
                "verificationcode", StubServer.smsCode(mobile));
        JSONObject login = call(false, "login", "usermobile", mobile, "userpassword", "secret1");
        // Stores the login reply's userid, accesskey and headpicurl in the app's user info. bind
        // sends its call with a token, so it is meant to run after signUp.
        Utils.resetUserInfo(RuntimeEnvironment.getApplication(), mobile, login.getLong("userid"),
                login.getString("accesskey"), login.getString("headpicurl"), true);
        return mobile;
    }

    /** Binds a SIM that the seed data knows to the signed-up user, on the backend only. */
    public static void bind(String sim) throws JSONException {
        call(true, "relevanceProductUser", "productuser", sim);
    }

    /** One backend call as the app makes it; returns msgContent, failing unless the result is success. */
    public static JSONObject call(boolean withToken, String name, Object... keyValues) throws JSONException {
        JSONObject body = new JSONObject();
        // keyValues alternate key and value. An odd count runs past the array end, and a key that
        // is not a String fails the cast.
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        // The call name is added to the API path. The body is built by the app's own request code,
        // with or without the token.
        String reply = NetworkUtil.sendPost("https://app.trafficbank.example/fossportal/jsonapi/app/" + name,
                Utils.getRequestStr(withToken, body));
        JSONObject msgBody = new JSONObject(reply).getJSONObject("msgBody");
        // Any result other than "success" fails the test, with the whole msgBody in the message.
        if (!"success".equals(msgBody.getString("result"))) throw new AssertionError(name + ": " + msgBody);
        return msgBody.getJSONObject("msgContent");
    }

    public Activity current() {
        return stack.peek();
    }

    /** Lets the main looper and the app's background tasks run until cond holds (fails after 10 s). */
    public static void waitUntil(BooleanSupplier cond) {
        // The deadline is checked after each try, so cond is always tried at least once, even when
        // it is already true.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs tasks posted to the main thread. The sleep below gives background threads
            // time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until no new activity is started for a short while, then follows starts and finishes. */
    public Activity settle() {
        // quiet counts rounds in a row in which follow did nothing. Any start or finish resets it,
        // so settle returns only after ten quiet rounds, at least about 300 ms.
        for (int quiet = 0; quiet < 10; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (follow()) quiet = 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return current();
    }

    private boolean follow() {
        Activity top = current();
        ShadowActivity shadow = shadowOf(top);
        Intent next = shadow.peekNextStartedActivity();
        // Only explicit intents are followed. One without a component is left in the queue.
        if (next != null && next.getComponent() != null) {
            // The intent is taken off the queue so the next round does not start it again.
            shadow.getNextStartedActivity();
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // The started activity gets the intent it was started with, so it reads the same
            // extras.
            stack.push(Robolectric.buildActivity(cls, next).setup().get());
            return true;
        }
        // The first activity is never popped, so current always has an activity to return.
        if (top.isFinishing() && stack.size() > 1) {
            stack.pop();
            Activity back = current();
            // a finished child hands its result to the activity below, as the system does
            ShadowActivity.IntentForResult request = shadowOf(back).getNextStartedActivityForResult();
            if (request != null) {
                shadowOf(back).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            return true;
        }
        return false;
    }

    /** Lets go of a pull-to-refresh view pulled down (from its start) or up (from its end): calls its refresh listener as its touch handling does. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void refresh(PullToRefreshBase v, boolean down) throws ReflectiveOperationException {
        // Waits for any earlier refresh to end before the listener is fired again.
        waitUntil(() -> !v.isRefreshing());
        refreshNow(v, down);
    }

    /** The same at once, without running the main looper: the reply is left for later. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void refreshNow(PullToRefreshBase v, boolean down) throws ReflectiveOperationException {
        // Clears the refreshing state first, as if the view were idle when the finger let go.
        v.setRefreshing(false);
        // The listeners are private fields read by reflection. The two-way listener wins, and the
        // plain listener is called whichever way the pull went.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l2 = (PullToRefreshBase.OnRefreshListener2) f.get(v);
        if (l2 == null) {
            f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh(v);
        } else if (down) l2.onPullDownToRefresh(v);
        else l2.onPullUpToRefresh(v);
    }

    /** The user leaves the screen while its requests run: it is destroyed once they are answered, then the replies are handled. */
    public static void leave(ActivityController<?> screen) throws InterruptedException {
        while (AppRunner.appRunsElsewhere()) Thread.sleep(20);
        // Runs only once no other thread is inside app code or an AsyncTask. The idle then
        // delivers the replies posted to the destroyed screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View view(Activity activity, String idName) {
        // Looks the id up by resource name. An unknown name gives 0.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a view there wins over one with the same id in
        // the activity.
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    /** The screen as text: activity, visible texts with their ids, latest toast and showing dialog. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        dump(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.getLatestToast() != null) sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        // A hidden view is skipped along with everything inside it.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            // Only ids with a non-zero top byte, which resource ids have, are turned into names.
            // Other ids print as an empty name.
            String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            sb.append(id).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Drags a finger dy pixels down (up if negative) over v, as a pull to refresh does, and lets go. */
    public static void pull(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        // Every touch is made at the view's centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each. For example, dy = 300 moves the finger to 30, 60 … 300 px below
        // the start.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 11, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Lays the window out at a fixed 480 × 800 px, whatever the configured screen, so the
        // bitmap matches it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
