// Stand-in for the SlidingMenu library (not served here).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left menu and secondary (right) menu behind the activity's content. A swipe that starts within
 * the edge margin, or showMenu()/showSecondaryMenu(), slides the content aside and shows the menu;
 * a touch on the content still in view slides it back.
 */
public class SlidingMenu extends FrameLayout
{
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final int mOffset;
	private final int mMargin;
	private View mContent;
	private OnOpenListener mSecondaryOpenListener;
	private float mDownX = -1;

	public SlidingMenu(Context context)
	{
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mOffset = (int) (60 * density);
		mMargin = (int) (48 * density);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		LayoutParams left = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		left.rightMargin = mOffset;
		LayoutParams right = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		right.leftMargin = mOffset;
		addView(mMenu, left);
		addView(mSecondaryMenu, right);
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
	}

	public interface OnOpenListener
	{
		void onOpen();
	}

	/** Moves the activity's content view into this menu's above view, as SLIDING_CONTENT does. */
	public void attachToActivity(Activity activity, int slideStyle)
	{
		// slideStyle is never read, so every value takes the SLIDING_CONTENT path; the SlidingMenu
		// library also supports SLIDING_WINDOW and throws IllegalArgumentException for any other
		// value.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = contentParent.getChildAt(0);
		contentParent.removeView(mContent);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this);
	}

	public void setMenu(int res)
	{
		LayoutInflater.from(getContext()).inflate(res, mMenu);
	}

	public void setSecondaryMenu(int res)
	{
		LayoutInflater.from(getContext()).inflate(res, mSecondaryMenu);
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener)
	{
		mSecondaryOpenListener = listener;
	}

	public void showMenu()
	{
		open(mMenu, getWidth() - mOffset, null);
	}

	public void showSecondaryMenu()
	{
		open(mSecondaryMenu, mOffset - getWidth(), mSecondaryOpenListener);
	}

	private void open(View menu, int contentX, OnOpenListener listener)
	{
		mMenu.setVisibility(menu == mMenu ? VISIBLE : GONE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : GONE);
		// The content jumps to its new offset at once, while the SlidingMenu library scrolls it
		// there with an animation.
		mContent.setTranslationX(contentX);
		if (listener != null)
			listener.onOpen();
	}

	private void showContent()
	{
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
		mContent.setTranslationX(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		slide(ev);
		return true;
	}

	private boolean slide(MotionEvent ev)
	{
		float x = ev.getX();
		float contentX = mContent.getTranslationX();
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (contentX != 0)
				{
					// a touch on the part of the content still in view closes the open menu
					if (contentX > 0 ? x >= contentX : x <= getWidth() + contentX)
					{
						showContent();
						return true;
					}
					mDownX = -1;
				} else
					mDownX = x < mMargin || x > getWidth() - mMargin ? x : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mDownX;
				if (mDownX >= 0 && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				{
					if (dx > 0 && mDownX < mMargin)
						showMenu();
					else if (dx < 0 && mDownX > getWidth() - mMargin)
						showSecondaryMenu();
					mDownX = -1;
					return contentX != mContent.getTranslationX();
				}
				break;
			default:
				break;
		}
		return false;
	}
}
