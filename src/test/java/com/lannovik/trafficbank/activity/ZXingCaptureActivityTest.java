package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(AppRunner.class)
public class ZXingCaptureActivityTest {
    /** Opens the scan screen from the bind screen; a frame holding code (or none) reaches the camera, then back if none. */
    private static void scan(App app, BarcodeFormat format, String code) throws Exception {
        app.current().findViewById(R.id.scan_barcode_btn).performClick();
        Activity scan = app.settle();
        SurfaceView view = scan.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        Field f = ZXingCaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        if (code == null) {
            scan.onBackPressed();
        } else {
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix m = new MultiFormatWriter().encode(code, format, size.width / 2, size.height / 2);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 200);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y)) frame[(y + 60) * size.width + x + 100] = 10;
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
        assertEquals("13800138001", sim.getText().toString());
        assertEquals(11, sim.getSelectionStart());
        scan(app, BarcodeFormat.CODE_128, "15900159002");
        assertEquals("15900159002", sim.getText().toString());
        assertEquals(11, sim.getSelectionEnd());
        scan(app, null, null);
        assertEquals("15900159002", sim.getText().toString());
    }
}
