/*
 * Robolectric tests that drive the register screen both as sign-up and as password reset, starting
 * from the login screen through the App helper and a StubServer backend. fillWithCode types a
 * mobile, asks for an SMS code, waits for the confirmation toast, then reads the code the stub
 * issued for that mobile and fills the rest of the form. canLogIn checks the result apart from the
 * UI by posting straight to the login endpoint. The stub's accounts and recorded calls are shared
 * state: the first test resets them so NEW_USER is unregistered, and the reset test creates its
 * own account with App.signUp.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class RegisterActivityTest {
    /**
     * Registered only in the first test, which calls StubServer.reset first so a run before it
     * cannot leave this number taken.
     */
    private static final String NEW_USER = "13800001111";

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Asks for a code on the register screen and fills the whole form with it. */
    private static void fillWithCode(Activity register, String mobile, String password) {
        type(register, R.id.phone_number_edit, mobile);
        register.findViewById(R.id.get_verify_code_btn).performClick();
        // The code is read from the stub only after the "already sent" toast, so the request has
        // been handled by then.
        App.waitUntil(() -> register.getString(R.string.sms_already_send).equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.verify_code_edit, StubServer.smsCode(mobile));
        type(register, R.id.password_edit, password);
        type(register, R.id.password_confirm_edit, password);
    }

    /**
     * Bypasses the screens and asks the login API directly, so it shows what the server now
     * accepts for this mobile and password.
     */
    private static boolean canLogIn(String mobile, String password) throws Exception {
        JSONObject body = new JSONObject().put("usermobile", mobile).put("userpassword", password);
        String reply = NetworkUtil.sendPost("https://app.trafficbank.example/fossportal/jsonapi/app/login",
                Utils.getRequestStr(false, body));
        // Only a msgBody.result of exactly "success" counts; a reply without msgBody throws a
        // JSONException rather than returning false.
        return "success".equals(new JSONObject(reply).getJSONObject("msgBody").getString("result"));
    }

    @Test
    public void newUserRegistersFromTheLoginScreenAndIsLoggedIn() throws Exception {
        StubServer.reset();
        App app = new App(LoginActivity.class, null);
        app.current().findViewById(R.id.register_now_btn).performClick();
        Activity register = app.settle();
        assertEquals(register.getString(R.string.user_register), text(register, R.id.register_title));
        fillWithCode(register, NEW_USER, "pass123");
        Button getCode = (Button) register.findViewById(R.id.get_verify_code_btn);
        String counting = register.getString(R.string.get_verify_code);
        // The first tick after sending shows the get-code label with "(59)" appended, and the
        // button stays disabled while it counts.
        App.waitUntil(() -> getCode.getText().toString().equals(counting + "(59)"));
        assertFalse(getCode.isEnabled());
        // the count reaches 0, then the button offers to ask again
        Field periodTime = RegisterActivity.class.getDeclaredField("periodTime");
        periodTime.setAccessible(true);
        periodTime.setInt(register, 0);
        App.waitUntil(() -> getCode.isEnabled());
        assertEquals(register.getString(R.string.re_get_verify_code), getCode.getText().toString());

        register.findViewById(R.id.register_btn).performClick();
        App.waitUntil(() -> register.isFinishing());
        app.settle();
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(canLogIn(NEW_USER, "pass123"));
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() {
        // One valid number each with the 130, 159 and 188 prefixes.
        assertTrue(Utils.isMobileNO("13012345678") && Utils.isMobileNO("15912345678") && Utils.isMobileNO("18812345678"));
        // Rejected: empty, null, a 140 prefix, a 12 prefix, 10 digits, 12 digits and a trailing
        // letter.
        for (String bad : new String[] {"", null, "14012345678", "12345678901", "1381234567", "138123456789", "1381234567a"}) {
            assertFalse(bad, Utils.isMobileNO(bad));
        }
        Activity register = new App(RegisterActivity.class, null).current();
        int[] fields = {R.id.phone_number_edit, R.id.verify_code_edit, R.id.password_edit, R.id.password_confirm_edit};
        String[] values = {"13812345678", "1234", "pass123", "other"};
        // Five messages for four fields: the last pass has every field filled but "other" as
        // confirmation, so it expects the mismatch message.
        int[] messages = {R.string.phone_format_error, R.string.verify_code_empty, R.string.password_empty,
                R.string.confirm_password_empty, R.string.passwor_not_same};
        register.findViewById(R.id.get_verify_code_btn).performClick();
        assertEquals(register.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < messages.length; i++) {
            // Each pass fills only the field before the one under test, so for i = 2 the phone and
            // code are set and the password is still empty.
            if (i > 0) type(register, fields[i - 1], values[i - 1]);
            register.findViewById(R.id.register_btn).performClick();
            assertEquals(register.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // No message may start another screen, and the get-code button is still enabled because
        // the bad-phone click never began a countdown.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertTrue(register.findViewById(R.id.get_verify_code_btn).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetAndTheOldOneNoLongerWorks() throws Exception {
        // The account from App.signUp logs in with "secret1" before the reset, which the last
        // assertion relies on.
        String account = App.signUp();
        App app = new App(LoginActivity.class, null);
        app.current().findViewById(R.id.forget_password_btn).performClick();
        Activity reset = app.settle();
        // The same layout title reads reset_pwd_title when reached through the forgot-password
        // button.
        assertEquals(reset.getString(R.string.reset_pwd_title), text(reset, R.id.register_title));
        fillWithCode(reset, account, "newpass");
        reset.findViewById(R.id.register_btn).performClick();
        App.waitUntil(() -> reset.isFinishing());
        app.settle();
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(canLogIn(account, "newpass"));
        // After the reset the earlier password must be refused, not merely the new one accepted.
        assertFalse(canLogIn(account, "secret1"));
    }
}
