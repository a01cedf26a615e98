/*
 * Camera scanner that opens the camera in onResume and releases it in onPause. Preview starts only
 * once both the camera and the surface exist, triggered by whichever arrives second. Every preview
 * frame is decoded by one shared MultiFormatReader with TRY_HARDER. In portrait, a failed attempt
 * is retried on a copy rotated 90 degrees. The first decoded text is returned under
 * "zing_decode_result" with RESULT_OK, and the activity finishes.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.LogUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描条形码/二维码界面，结果通过 "zing_decode_result" 返回
 */
public class ZXingCaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceHolder mHolder;
	private boolean hasSurface = false;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private boolean isPortrait;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zxing_capture);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		mHolder.addCallback(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader.setHints(hints);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(this, R.string.camera_open_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			// Rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the
			// sensor's landscape layout.
			mCamera.setDisplayOrientation(90);
		}
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			LogUtil.e("preview failed: " + e);
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is removed before stopping, so no further frame is delivered for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Ignores a frame that arrives after releaseCamera has cleared mCamera.
		if (mCamera == null) {
			return;
		}
		int w = mPreviewSize.width;
		int h = mPreviewSize.height;
		String text = decode(data, w, h);
		if (text == null && isPortrait) {
			// 竖屏时条形码在预览帧中是竖的，旋转90度再试
			byte[] rotated = new byte[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Rotates the w×h grey plane clockwise into an h×w buffer: pixel (x, y) lands
					// at row x, column h-1-y. With w=4 and h=2, the top-left pixel goes to index
					// 1, which is the top-right of the new 2-wide image.
					rotated[x * h + h - 1 - y] = data[y * w + x];
				}
			}
			text = decode(rotated, h, w);
		}
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra("zing_decode_result", text);
			setResult(RESULT_OK, intent);
			releaseCamera();
			finish();
		}
	}

	private String decode(byte[] data, int w, int h) {
		try {
			// Only the first w*h bytes, the luminance plane, are read, and the crop covers the
			// whole frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on both success and failure, clearing the shared reader's state before the next
			// frame.
			mReader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
