/*
 * Lets the user place an image under a fixed square and crop it. All movement lives in mMatrix:
 * onLayout fits a newly set drawable so it just covers the square, pinch gestures scale it and
 * one-finger drags translate it, and each change is pushed into the ImageView. FrameView draws the
 * dimmed surround over the image using the same squareRect(). clip() renders the ImageView and
 * cuts out that square, so the crop matches what the frame shows.
 */
package com.lannovik.trafficbank.wedget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Image that can be dragged and pinched under a centred square frame; clip() returns what lies
 * inside the square.
 */
public class ClipImageLayout extends RelativeLayout {
	private ImageView mImageView;
	/**
	 * The only transform applied to the image; every gesture appends to it with post calls.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * The drawable that has already had its first fit, so later layouts keep the user's zoom and
	 * offset.
	 */
	private Drawable mFittedDrawable;
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mHorizontalPadding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 dp is kept between the square and the shorter side of the layout.
		mHorizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Scaling around the gesture focus keeps the point between the fingers fixed on screen.
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				mMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/** 裁剪框内的图片 */
	public Bitmap clip() {
		// The ImageView fills this layout, so drawing it into a bitmap of the layout's size keeps
		// the squareRect() coordinates valid.
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mImageView.draw(new Canvas(whole));
		Rect r = squareRect();
		Bitmap clipped = Bitmap.createBitmap(whole, r.left, r.top, r.width(), r.height());
		// createBitmap can return its source when the region covers all of it, and that bitmap
		// must not be recycled.
		if (clipped != whole) {
			whole.recycle();
		}
		return clipped;
	}

	private Rect squareRect() {
		// E.g. 1080x1920 at density 3: padding 60, side 960, left 60, top 480; max keeps at least
		// 1 pixel on tiny layouts.
		int side = Math.max(1, Math.min(getWidth(), getHeight()) - 2 * mHorizontalPadding);
		int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Drawable d = mImageView.getDrawable();
		if (d != null && d != mFittedDrawable && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			// 图片刚好盖满裁剪框并居中
			mFittedDrawable = d;
			Rect sq = squareRect();
			// The larger ratio makes both image sides at least as long as the square's; e.g. a
			// 2000x1000 image into a 960 square gives 0.96, so 1920x960, shifted by -420 and 480
			// on a 1080x1920 layout.
			float scale = Math.max((float) sq.width() / d.getIntrinsicWidth(),
					(float) sq.height() / d.getIntrinsicHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
					(getHeight() - d.getIntrinsicHeight() * scale) / 2);
			mImageView.setImageMatrix(mMatrix);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes every touch, so children never receive them.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					mImageView.setImageMatrix(mMatrix);
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When a finger lifts, the drag resumes from the remaining pointer, which avoids a
				// jump on the next move.
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(keep);
				mLastY = event.getY(keep);
				break;
		}
		return true;
	}

	/** 裁剪框：框外变暗，白色边线 */
	private class FrameView extends View {
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		FrameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Rect r = squareRect();
			int w = getWidth(), h = getHeight();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xAA000000);
			// Four rectangles cover everything outside the square without overlapping, so the
			// dimming is even.
			canvas.drawRect(0, 0, w, r.top, mPaint);
			canvas.drawRect(0, r.bottom, w, h, mPaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, mPaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(r, mPaint);
		}
	}
}
