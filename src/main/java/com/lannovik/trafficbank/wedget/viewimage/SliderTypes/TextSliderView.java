/*
 * Builds a slider page once: a frame holding a stretched image that Universal Image Loader fills
 * from the url, with a single-line white description on a dark strip along the bottom. The frame
 * is cached, and taps on it reach the base class listener.
 */
package com.lannovik.trafficbank.wedget.viewimage.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Slider page showing an image with its description over the bottom edge.
 */
public class TextSliderView extends BaseSliderView {
	public static final String DESCRIPTION_TAG = "slider_description";
	private View mView;

	public TextSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// The view is built on the first call only. Later calls to image or description no longer
		// change what is shown.
		if (mView == null) {
			FrameLayout frame = new FrameLayout(mContext);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			TextView text = new TextView(mContext);
			// 6 dp turned into pixels. For example, density 2.0 gives 12 px of padding on every
			// side.
			int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			text.setTextColor(Color.WHITE);
			// ARGB colour: half-transparent black behind the text, so the image still shows
			// through.
			text.setBackgroundColor(0x77000000);
			text.setSingleLine(true);
			// The tag lets code holding the frame find the description view with findViewWithTag.
			text.setTag(DESCRIPTION_TAG);
			text.setText(getDescription());
			frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			// With no url the image stays empty. Otherwise the loader fills it after getView has
			// returned.
			if (getUrl() != null) {
				ImageLoader.getInstance().displayImage(getUrl(), image);
			}
			bindClick(frame);
			mView = frame;
		}
		return mView;
	}
}
