/*
 * A GridView whose height grows to fit every row instead of scrolling inside its own bounds.
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all its rows when placed inside a ScrollView.
 */
public class WrapContentHeightGridView extends GridView {

	public WrapContentHeightGridView(Context context) {
		super(context);
	}

	public WrapContentHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid report its full content height; the shift keeps
		// the size within the bits MeasureSpec leaves below its two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
