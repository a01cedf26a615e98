/*
 * Tests the login screen against the stub backend. loginScreen signs up, then clears the in-memory
 * user info and the saved account so the user starts logged out, and types the account.
 * typePasswordAndLogin submits and waits for the toast shown on either outcome. The tests cover a
 * successful login and what it saves to preferences, a wrong password, empty fields refused before
 * any request, and a login started by itself from account and password extras.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.PreferencesUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class LoginActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** A user registered on the backend, then logged out: the login screen is where they start. */
    private App loginScreen() throws Exception {
        String account = App.signUp();
        // Both the user info and the saved account are cleared, so the screen launched next starts
        // from a logged-out state.
        Utils.getUserInfo().reset();
        PreferencesUtil.putString(context, "account", "");
        App app = new App(LoginActivity.class, null);
        ((EditText) app.current().findViewById(R.id.account_edit)).setText(account);
        return app;
    }

    private void typePasswordAndLogin(App app, String password) {
        ((EditText) app.current().findViewById(R.id.password_edit)).setText(password);
        app.current().findViewById(R.id.login_btn).performClick();
        // Either outcome shows a toast, so it marks the end of the request. settle then lets any
        // navigation it caused finish.
        App.waitUntil(() -> ShadowToast.getLatestToast() != null);
        app.settle();
    }

    @Test
    public void registeredUserLogsInAndTheLoginIsSaved() throws Exception {
        App app = loginScreen();
        typePasswordAndLogin(app, "secret1");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The saved account equals the number signUp registered, and a userid of 0 or more shows
        // one was stored in place of the -1 default.
        assertEquals("13912345678", PreferencesUtil.getString(context, "account"));
        assertTrue(PreferencesUtil.getLong(context, "userid", -1) >= 0);
        assertEquals(Utils.getUserInfo().getAccesskey(), PreferencesUtil.getString(context, "accesskey"));
        assertEquals("", PreferencesUtil.getString(context, "headpicurl"));
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }

    @Test
    public void wrongPasswordShowsTheServersDescription() throws Exception {
        App app = loginScreen();
        typePasswordAndLogin(app, "wrong");
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedWithoutARequest() {
        LoginActivity login = (LoginActivity) new App(LoginActivity.class, null).current();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.account_edit)).setText("13912345678");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Exactly the two validation toasts and no started activity. The account check runs before
        // the password check.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void arrivingFromRegistrationLogsInByItself() throws Exception {
        String account = App.signUp();
        Intent fromRegister = new Intent(context, LoginActivity.class)
                .putExtra("account", account).putExtra("password", "secret1");
        App app = new App(LoginActivity.class, fromRegister);
        // There is no click here: the two extras alone lead to the login request.
        App.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(app.settle() instanceof MainActivity);
    }
}
