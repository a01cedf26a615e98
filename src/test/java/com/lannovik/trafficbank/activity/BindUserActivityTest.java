/*
 * Signs up a user on the stub backend and opens BindUserActivity with no extras. One test tries
 * four SIM numbers and checks each toast, the events posted and the OK result. The other feeds the
 * scan screen camera frames with a drawn QR or barcode, and checks that the scanned number comes
 * back into the SIM field, or that the field keeps its old value when back is pressed.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.event.RefreshProductUserEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class BindUserActivityTest {
    /**
     * An EventBus subscriber that records the what value of every Message and
     * RefreshProductUserEvent it receives, in order of arrival.
     */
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
        // Binding this number in advance makes the third try report it as already bound.
        App.bind("15900159002");
        Activity bind = new App(BindUserActivity.class, null).current();
        assertEquals(account, ((TextView) bind.findViewById(R.id.bind_phone_text)).getText().toString());
        // Blank, unknown, already bound and free numbers. toasts holds the expected text for each
        // try at the same index.
        String[] tries = {" ", "13800000000", "15900159002", "13800138001"};
        String[] toasts = {"SIM卡号不能为空", "该号码不存在", "该号码已被绑定", "绑定成功"};
        Events events = new Events();
        EventBus.getDefault().register(events);
        for (int i = 0; i < tries.length; i++) {
            ((EditText) bind.findViewById(R.id.sim_no_edit)).setText(tries[i]);
            bind.findViewById(R.id.bind_card_btn).performClick();
            // n is copied into a final local because the lambda below cannot capture the loop
            // variable i.
            int n = i + 1;
            App.waitUntil(() -> ShadowToast.shownToastCount() == n);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Only the successful fourth try finishes the screen.
            assertEquals(i == 3, bind.isFinishing());
        }
        EventBus.getDefault().unregister(events);
        // Exactly these two events, in this order, were posted during the four tries.
        assertEquals(List.of(160, 162), events.seen);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("[]", StubServer.clearCalls().toString()); // every call went over TLS
    }

    /** Taps scan; the camera's next preview frame holds the code (none: back is pressed). */
    private static void scan(App app, BarcodeFormat format, String code) throws Exception {
        app.current().findViewById(R.id.scan_barcode_btn).performClick();
        Activity scan = app.settle();
        SurfaceView view = scan.findViewById(R.id.capture_preview);
        // The fake surface does not call its callbacks itself, so they are called here, before
        // mCamera is read.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        Field f = ZXingCaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        if (code == null) {
            scan.onBackPressed();
        } else {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The code is drawn at half the preview's width and height.
            BitMatrix m = new MultiFormatWriter().encode(code, format, size.width / 2, size.height / 2);
            // A YUV 4:2:0 frame: width × height luma bytes, then half as many again for colour.
            // For example, 640 × 480 gives 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // Light background (200), with dark modules (10) written into the luma plane only.
            Arrays.fill(frame, (byte) 200);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y)) frame[(y + 60) * size.width + x + 100] = 10;
            // Delivers the frame to the activity's preview callback as the camera would.
            shadowOf(camera).invokePreviewCallback(frame);
        }
        app.settle();
    }

    @Test
    public void aScannedQrOrBarCodeLandsInTheSimField() throws Exception {
        App.signUp();
        App app = new App(BindUserActivity.class, null);
        EditText sim = app.current().findViewById(R.id.sim_no_edit);
        scan(app, BarcodeFormat.QR_CODE, "13800138001");
        // The cursor ends after the 11th digit, at the end of the number.
        assertEquals("13800138001 11", sim.getText() + " " + sim.getSelectionStart());
        scan(app, BarcodeFormat.CODE_128, "15900159002");
        assertEquals("15900159002 11", sim.getText() + " " + sim.getSelectionEnd());
        // Back with no code leaves the field as the last scan filled it.
        scan(app, null, null);
        assertEquals("15900159002", sim.getText().toString());
    }
}
