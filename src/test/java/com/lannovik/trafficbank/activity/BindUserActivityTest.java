package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.widget.EditText;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.event.RefreshProductUserEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(AppRunner.class)
public class BindUserActivityTest {
    public static class Events {
        final List<Integer> seen = new ArrayList<>();

        public void onEvent(Message m) {
            seen.add(m.what);
        }

        public void onEvent(RefreshProductUserEvent e) {
            seen.add(e.what);
        }
    }

    @Test
    public void bindShowsThePhoneRefusesBadNumbersAndReturnsOk() throws Exception {
        String account = App.signUp();
        App.bind("15900159002");
        Activity bind = new App(BindUserActivity.class, null).current();
        assertEquals(account, ((android.widget.TextView) bind.findViewById(R.id.bind_phone_text)).getText().toString());
        String[] tries = {" ", "13800000000", "15900159002", "13800138001"};
        String[] toasts = {bind.getString(R.string.sim_no_empty), "该号码不存在", "该号码已被绑定", bind.getString(R.string.bind_card_success)};
        Events events = new Events();
        EventBus.getDefault().register(events);
        for (int i = 0; i < tries.length; i++) {
            ((EditText) bind.findViewById(R.id.sim_no_edit)).setText(tries[i]);
            bind.findViewById(R.id.bind_card_btn).performClick();
            int n = i + 1;
            App.waitUntil(() -> ShadowToast.shownToastCount() == n);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i == 3, bind.isFinishing());
        }
        EventBus.getDefault().unregister(events);
        assertEquals(List.of(160, 162), events.seen);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }
}
