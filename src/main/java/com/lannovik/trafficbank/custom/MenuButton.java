/*
 * A vertical icon-and-label button inflated from menu_button, built either in code with an id or
 * from XML attributes. The XML constructor reads icon, name and nameMarginBottom from the
 * MenuButton styleable, sets that margin below the icon and then calls setSrc and setName.
 * setSelected is overridden so selection only toggles the icon's selected state and switches the
 * label between two colour resources.
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.trafficbank.R;

public class MenuButton extends LinearLayout {
	// 调试标记
	private static final String TAG = MenuButton.class.getSimpleName();
	// 上下文
	private Context mContext = null;
	// 图片控件
	private ImageView iv_src;
	// 文字信息
	private TextView tv_name;

	/** 动态绑定 */
	public MenuButton(Context context, int id) {
		// Unlike the XML constructor, this one sets no orientation and reads no attributes, so
		// icon and label stay as menu_button defines them until setSrc or setName is called.
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menu_button, this, true);
		tv_name = (TextView) findViewById(R.id.name);
		iv_src = (ImageView) findViewById(R.id.img);
		this.setId(id);
	}

	/** 布局绑定 */
	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.menu_button, this);
		tv_name = (TextView) rootView.findViewById(R.id.name);
		iv_src = (ImageView) rootView.findViewById(R.id.img);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MenuButton);
		// A missing icon falls back to ic_launcher, a missing margin to 5 pixels, and a missing
		// name gives null, which makes setName hide the label.
		int src = a.getResourceId(R.styleable.MenuButton_icon,
				R.drawable.ic_launcher);
		String text = a.getString(R.styleable.MenuButton_name);
		int nameMarginBottom = a.getDimensionPixelSize(
				R.styleable.MenuButton_nameMarginBottom, 5);

		// Relies on the icon's params in menu_button being LinearLayout.LayoutParams; the margin
		// sits under the icon, spacing it from the name.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_src.getLayoutParams();
		params.bottomMargin = nameMarginBottom;
		iv_src.setLayoutParams(params);
		this.setSrc(src);
		this.setName(text);
		a.recycle();
		this.setClickable(true);	
		this.setSelected(false);
	}

	/** 设置图片 */
	public void setSrc(int src) {
		// -1 clears the image instead of loading a resource.
		if (src != -1) {
			iv_src.setImageResource(src);
		} else {
			iv_src.setImageBitmap(null);
		}
	}

	/** 设置名称 */
	public void setName(String text) {
		// Null or empty text makes the label GONE so it takes up no space.
		if (text != null && !text.equals("")) {
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(text);
		} else {
			tv_name.setVisibility(View.GONE);
		}
	}

	/** 设置选中 */
	@Override
	public void setSelected(boolean selected) {
		// super is not called, so the layout's own selected state stays unchanged and only the
		// icon and label colour show selection.
		if(selected){
			iv_src.setSelected(true);
			tv_name.setTextColor(mContext.getResources().getColor(
					R.color.bottom_text_selected));
		}else{
			iv_src.setSelected(false);
			tv_name.setTextColor(mContext.getResources().getColor(
					R.color.bottom_text_normal));
		}
	}

}
