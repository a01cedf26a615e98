/*
 * render recomputes all geometry from the current settings on every call, then draws sectors,
 * ticks, labels and the pointer in that order onto the caller's canvas.
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Semicircular dial: coloured sectors along the arc from left to right, tick marks, category
 * labels and a pointer drawable (drawn upright, tip at the top) turned to the current angle.
 * Angles run from 0 (left) to 180 (right).
 */
public class DialChart {
	private Drawable mPointer;
	private int mPointerShortDistance;
	private float mWidth, mHeight;
	private int mTickSteps = 10;
	private List<String> mCategories = new ArrayList<String>();
	/**
	 * Each Pair must hold a Float sweep in degrees and an Integer colour, because render casts
	 * both.
	 */
	private List<Pair> mPartition = new ArrayList<Pair>();
	private float mCurrentAngle = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public DialChart(Context context, Drawable pointer, int pointerShortDistance) {
		mPointer = pointer;
		mPointerShortDistance = pointerShortDistance;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setChartRange(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setTickSteps(int steps) {
		mTickSteps = steps;
	}

	public void setCategories(List<String> categories) {
		mCategories = categories;
	}

	public void setPartition(List<Pair> partition) {
		mPartition = partition;
	}

	public void setCurrentAngle(float angle) {
		mCurrentAngle = angle;
	}

	public void render(Canvas canvas) {
		// The pointer tail reaches pointerShortDistance below the centre, so the height must fit
		// the radius plus the tail: 400×230 with a tail of 30 gives radius 200, and the centre
		// sits at y = radius.
		float radius = Math.min(mWidth / 2, mHeight - mPointerShortDistance);
		if (radius <= 0) {
			return;
		}
		float cx = mWidth / 2, cy = radius;
		float band = radius / 8;

		// 扇区
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(band);
		// Strokes are centred on their path, so drawing at radius - band/2 puts the band's outer
		// edge exactly on the radius.
		float r = radius - band / 2;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		// 180 is the left end in canvas angles, and positive sweeps run clockwise over the top.
		float start = 180;
		for (Pair p : mPartition) {
			float sweep = (Float) p.first;
			mPaint.setColor((Integer) p.second);
			canvas.drawArc(oval, start, sweep, false, mPaint);
			start += sweep;
		}

		// 刻度
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(mDensity);
		float outer = radius - band - 2 * mDensity;
		// Draws steps + 1 ticks, including both ends. With 10 steps they are 18 degrees apart, and
		// ticks 0, 5 and 10 are twice as long. The steps > 0 test avoids dividing by zero.
		for (int i = 0; i <= mTickSteps && mTickSteps > 0; i++) {
			float inner = outer - (i % 5 == 0 ? band / 2 : band / 4);
			double angle = Math.toRadians(180 + 180f * i / mTickSteps);
			canvas.drawLine(cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)),
					cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)), mPaint);
		}

		// 标签
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(12 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float labelR = outer - band - 8 * mDensity;
		int n = mCategories.size();
		for (int i = 0; i < n; i++) {
			// Labels are spread evenly from left to right; a single label goes to the top at 270
			// degrees.
			double angle = Math.toRadians(180 + (n > 1 ? 180f * i / (n - 1) : 90));
			float x = cx + (float) (labelR * Math.cos(angle));
			float y = cy + (float) (labelR * Math.sin(angle)) + mPaint.getTextSize() / 3;
			canvas.drawText(mCategories.get(i), x, y, mPaint);
		}

		// 指针
		if (mPointer != null) {
			float length = radius * 0.8f;
			// Width follows the drawable's aspect ratio over its full length: 20×100 intrinsic,
			// length 80 and tail 20 give halfW 10. Without an intrinsic size, halfW is 3dp.
			float halfW = mPointer.getIntrinsicWidth() > 0 && mPointer.getIntrinsicHeight() > 0
					? (length + mPointerShortDistance) * mPointer.getIntrinsicWidth()
							/ mPointer.getIntrinsicHeight() / 2 : 3 * mDensity;
			mPointer.setBounds((int) (cx - halfW), (int) (cy - length), (int) (cx + halfW),
					(int) (cy + mPointerShortDistance));
			canvas.save();
			// The drawable points up, which is dial angle 90; rotating by angle - 90 sends 0 to
			// the left and 180 to the right.
			canvas.rotate(mCurrentAngle - 90, cx, cy);
			mPointer.draw(canvas);
			canvas.restore();
		}
	}
}
