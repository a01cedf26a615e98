/*
 * Tests the main screen's page switching, double-back exit, logout and behaviour after recreation.
 * shownFragment scans the support fragment manager for added, visible fragments in the content
 * container and returns the single class name. The tests click the bottom buttons and check the
 * title, the visible page and the highlighted menu item. They send back keys with a real wait and
 * a security manager that turns System.exit into an exception. They confirm the logout dialog and
 * check the cleared preferences. Finally they recreate the activity and check that only one page
 * shows.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.fragment.AccountManageFragment;
import com.lannovik.trafficbank.fragment.RechargeFragment;
import com.lannovik.trafficbank.fragment.ServiceFragment;
import com.lannovik.trafficbank.fragment.UserCenterFragment;
import com.lannovik.trafficbank.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MainActivityTest {

    /**
     * Skips null entries and returns null when no page in the content container is visible.
     */
    private static String shownFragment(MainActivity main) {
        String shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden() && f.getId() == R.id.content) {
                // Fails as soon as a second visible page is found, since shown is already set.
                assertEquals("one page at a time", null, shown);
                shown = f.getClass().getSimpleName();
            }
        }
        return shown;
    }

    @Test
    public void bottomButtonsAndTheAccountButtonSwitchPageTitleAndSelection() throws Exception {
        App.signUp();
        MainActivity main = (MainActivity) new App(MainActivity.class, null).current();
        // These arrays run in parallel: clicking button i must show title i and page i. The
        // account button opens the same user center page as the more button.
        int[] buttons = {R.id.account_manage_page, R.id.recharge_page, R.id.more_page, R.id.service_page, R.id.account_btn};
        int[] titles = {R.string.account_manage_page, R.string.recharge_page, R.string.me, R.string.service_query, R.string.me};
        Class<?>[] pages = {AccountManageFragment.class, RechargeFragment.class, UserCenterFragment.class,
                ServiceFragment.class, UserCenterFragment.class};
        // Bottom menu items in layout order; the index that should be highlighted is derived
        // below.
        int[] menu = {R.id.service_page, R.id.account_manage_page, R.id.recharge_page, R.id.more_page};
        int selected = main.getResources().getColor(R.color.bottom_text_selected);
        int normal = main.getResources().getColor(R.color.bottom_text_normal);
        assertEquals(ServiceFragment.class.getSimpleName(), shownFragment(main));
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Idling the main looper runs the posted fragment transaction before anything is
            // checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.top_bar_title)).getText().toString());
            assertEquals(pages[i].getSimpleName(), shownFragment(main));
            for (int m = 0; m < menu.length; m++) {
                TextView name = (TextView) main.findViewById(menu[m]).findViewById(R.id.name);
                // Buttons 0..3 map to menu index (i + 1) % 4. For example, account_manage_page at
                // i = 0 highlights menu 1, and service_page at i = 3 highlights menu 0. The
                // account button (i = 4) highlights more_page at menu 3.
                boolean isSelected = m == (i == 4 ? 3 : (i + 1) % 4);
                assertEquals(main.getString(titles[i]) + " / " + m, isSelected ? selected : normal, name.getCurrentTextColor());
            }
        }
    }

    @Test
    public void backOnceWarnsAndBackAgainWithinTwoSecondsExits() throws Exception {
        App.signUp();
        MainActivity main = (MainActivity) new App(MainActivity.class, null).current();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        String hint = main.getString(R.string.exit_hint) + main.getString(R.string.app_name);
        main.dispatchKeyEvent(back);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the real clock
        // More than two seconds after the first warning, this back counts as a new first press: a
        // second toast and no finish.
        main.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(!main.isFinishing());
        SecurityManager none = System.getSecurityManager();
        // Allows every permission except exit, so System.exit throws a SecurityException the test
        // can catch. The previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // This back comes right after the previous one, inside the window, so the app exits
            // with status 0.
            main.dispatchKeyEvent(back);
            fail("the second back within 2 s exits");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
    }

    @Test
    public void logoutFromTheUserCenterAsksThenClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        App.signUp();
        App app = new App(MainActivity.class, null);
        MainActivity main = (MainActivity) app.current();
        main.findViewById(R.id.more_page).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.log_out_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_logout_msg), Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.settle() instanceof LoginActivity);
        assertEquals("", PreferencesUtil.getString(main, "account"));
        // Reading with default 0 and getting -1 shows the key was written as -1, not just removed.
        assertEquals(-1L, PreferencesUtil.getLong(main, "userid", 0));
        assertEquals("", PreferencesUtil.getString(main, "accesskey"));
    }

    @Test
    public void aRecreatedMainScreenShowsOnePageAtATime() throws Exception {
        App.signUp();
        // setup takes the activity through create, start and resume. recreate rebuilds it as a
        // configuration change would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.recharge_page).performClick();
        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After recreation the service page shows alone, and the next click still leaves exactly
        // one page visible.
        assertEquals(ServiceFragment.class.getSimpleName(), shownFragment(controller.get()));
        controller.get().findViewById(R.id.recharge_page).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RechargeFragment.class.getSimpleName(), shownFragment(controller.get()));
    }
}
