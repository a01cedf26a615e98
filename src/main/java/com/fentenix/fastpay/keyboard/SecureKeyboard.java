/*
 * Builds and shows a full-screen popup PIN pad whose ten digit keys get a freshly shuffled set of
 * digits each time it opens. The caller constructs it with an activity and a hint, can set an
 * anchor view and a callback, and then calls show. show hides the system soft keyboard and builds
 * the whole view tree in code. It then looks the input field and buttons back up by id into
 * fields, hands each key a listener object that receives this keyboard, and displays the popup.
 * The package-private fields are the state those listener objects can reach.
 */
package com.fentenix.fastpay.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.fastpay.util.DisplayUtil;
import com.fentenix.pay.mobile.iapppaysecservice.R;

import java.lang.reflect.Method;
import java.util.Random;

public final class SecureKeyboard
{
	
	/**
	 * Supplies the input method service, window manager and content view that show uses.
	 */
	private Activity activity;

	// 输入框控件
	EditText pinInput;
	// 输入框内容
	Editable pinEditable;
	// 数字键控件
	Button key0Button, key1Button, key2Button, key3Button, key4Button,
			key5Button, key6Button, key7Button, key8Button, key9Button;
	// 各种操作的按钮
	private Button deleteButton, clearButton, confirmButton;
	// popupWindow
	PopupWindow popupWindow;
	// root view
	private View rootView;
	
	/**
	 * Optional; it must be set before show to take effect, and when null the popup is positioned
	 * against the first child of the activity's content view.
	 */
	private View anchorView;
	// 输入内容
	private String pin =  new String();
	// 最大长度
	private int maxLength = 50;

	/**
	 * Replaces the built-in field hint in show only when it is non-empty; it must not be null,
	 * because show calls length on it.
	 */
	private String hint = new String();

	/**
	 * Stored by setCallback; package-private, so classes in the same package can reach it.
	 */
	KeyboardCallback callback;

	/**
	 * 标题
	 */
	String title;

	/**
	 * Fixes the maximum PIN length at 3, overriding the field default of 50; show turns this value
	 * into the LengthFilter cap.
	 */
	public SecureKeyboard(Activity activity, String hint)
	{
		this.activity = activity;
		this.hint = hint;
		 this.maxLength = 3;

	}

	/**
	 * 产生随机数,
	 * 
	 * @return Array of number whose order has been moved randomly.
	 */
	private static int[] randomDigitOrder()
	{
		int[] order;
		Random generator = new Random(); // 随机生成数字键盘的
		// Every slot starts at 0, so an unfilled slot always matches a drawn 0; this is why only
		// the first 0 drawn is handled specially.
		order = new int[10];
		Boolean IsAllDifferent = false;
		Boolean isFirstZero = true;
		for (int orderIndex = 0; orderIndex < 10; orderIndex++)
		{
			Boolean keepDrawing = true;
			while (keepDrawing)
			{
				// Draws repeat until a usable digit appears; a nonzero digit is accepted only when
				// the scan below finds no equal element.
				int digit = generator.nextInt(10);
				// the first 0 drawn ends the search and leaves this slot at its initial 0
				if (digit == 0 && isFirstZero)
				{
					isFirstZero = false;
					keepDrawing = false;
				}
				// A match breaks out with the flag false; the flag ends true only when the scan
				// reaches the last element without any match.
				for (int taken : order)
				{
					if (digit == taken)
					{
						IsAllDifferent = false;
						break;
					}
					else
					{
						IsAllDifferent = true;
					}
				}
				if (IsAllDifferent)
				{
					order[orderIndex] = digit;
					// Trace: if 0 is not drawn before the last slot, slots 0-8 already hold 1-9,
					// so every nonzero draw collides and the loop runs until a 0 ends it, leaving
					// slot 9 at 0. Either way the result is a permutation of 0-9.
					break;
				}
			}
		}
		return order;

	}

	/**
	 * 设置anchor view
	 * 
	 * @param anchorView
	 *            The anchor view.
	 */
	public final void setAnchorView(View anchorView)
	{
		this.anchorView = anchorView;
	}

	/**
	 * 设置callback
	 * 
	 * @param callback
	 *            The callback.
	 */
	public final void setCallback(KeyboardCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Show Keyboard.
	 * 
	 * @param pin
	 *            The pin number that has been input.
	 */
	public final void show(String pin)
	{
		// pin must be non-null, because its length is read below to decide whether to prefill the
		// field.
		this.pin = pin;
		// 隐藏系统软键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The system keyboard can only be hidden through a window token, which the code takes from
		// the focused view, so the call is skipped when nothing has focus.
		if (activity.getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		}

		Activity context = activity;
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The panel sits at the bottom of the full-screen RelativeLayout built below, inset 24 px
		// on the left, right and bottom.
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		panelParams.setMargins(24, 0, 24, 24);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setPadding(10, 10, 10, 10);
		layout.setLayoutParams(panelParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 圆角弧度
		int[] colors =  {Color.parseColor("#91979c"), Color.parseColor("#697076"),
				Color.parseColor("#2d343c") };
		float radius = DisplayUtil.dipToPx(6, context);
		// Three-stop top-to-bottom gradient with a 1 dp border and 6 dp rounded corners, both
		// converted to pixels by DisplayUtil.dipToPx.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				 colors);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setStroke(DisplayUtil.dipToPx(1, context),
				Color.parseColor("#212a37"));
		gd.setCornerRadius(radius);
		layout.setBackgroundDrawable(gd);

		TextView titleView = new TextView(context);
		titleView.setText("一键支付安全键盘");
		titleView.setTextSize(20);
		titleView.setTextColor(Color.parseColor("#d4dce3"));
		titleView.setPadding(5, 5, 3, 3);
		layout.addView(titleView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		EditText editText = new EditText(context);
		editText.setHint("请输入密码");
		// The field is found again in rootView by this id once the tree is assembled.
		editText.setId(R.string.card_end_dim);
		editText.setSingleLine(true);
		editText.setTextSize(16);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(editText, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout row1 = new LinearLayout(context);
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		row1.setLayoutParams(params);
		row1.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout row2 = new LinearLayout(context);
		row2.setLayoutParams(params);
		row2.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout row3 = new LinearLayout(context);
		row3.setLayoutParams(params);
		row3.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout row4 = new LinearLayout(context);
		row4.setLayoutParams(params);
		row4.setOrientation(LinearLayout.HORIZONTAL);

		Button key0 = new Button(context);
		key0.setId(com.lannovik.trafficbank.R.bool.default_circle_indicator_snap);
		key0.setText("0");
		key0.setTextSize(20);
		key0.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
	
		// Zero width with a weight lets each row split its width by weight; the four digit keys in
		// row 1 and row 2 each get a quarter.
		LinearLayout.LayoutParams digitKeyParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		digitKeyParams.weight = 1.0f;
		digitKeyParams.setMargins(3, 3, 3, 3);

		row1.addView(key0, digitKeyParams);
		Button key1 = new Button(context);
		key1.setId(com.fentenix.android.res.R.bool.abc_action_bar_embed_tabs_pre_jb);
		key1.setText("1");
		key1.setTextSize(20);
		key1.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		row1.addView(key1, digitKeyParams);
		Button key2 = new Button(context);
		key2.setId(com.fentenix.android.res.R.bool.abc_action_bar_expanded_action_views_exclusive);
		key2.setText("2");
		key2.setTextSize(20);
		key2.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		row1.addView(key2, digitKeyParams);
		Button key3 = new Button(context);
		key3.setId(com.fentenix.android.res.R.bool.abc_split_action_bar_is_narrow);
		key3.setText("3");
		key3.setTextSize(20);
		key3.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		row1.addView(key3, digitKeyParams);

		Button key4 = new Button(context);
		key4.setId(com.fentenix.android.res.R.bool.abc_config_allowActionMenuItemTextWithIcon);
		key4.setText("4");
		key4.setTextSize(20);
		key4.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		Button key5 = new Button(context);
		key5.setId(com.fentenix.android.res.R.bool.abc_config_actionMenuItemAllCaps);
		key5.setText("5");
		key5.setTextSize(20);
		key5.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		Button key6 = new Button(context);
		key6.setId(com.lannovik.trafficbank.R.bool.default_circle_indicator_centered);
		key6.setText("6");
		key6.setTextSize(20);
		key6.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		Button key7 = new Button(context);
		key7.setId(com.lannovik.trafficbank.R.bool.default_line_indicator_centered);
		key7.setText("7");
		key7.setTextSize(20);
		key7.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));

		row2.addView(key4, digitKeyParams);
		row2.addView(key5, digitKeyParams);
		row2.addView(key6, digitKeyParams);
		row2.addView(key7, digitKeyParams);
		Button key8 = new Button(context);
		key8.setId(com.lannovik.trafficbank.R.bool.default_title_indicator_selected_bold);
		key8.setText("8");
		key8.setTextSize(20);
		key8.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		Button key9 = new Button(context);
		key9.setId(com.lannovik.trafficbank.R.bool.default_underline_indicator_fades);
		key9.setText("9");
		key9.setTextSize(20);
		key9.setBackgroundDrawable(KeyboardDrawables.keyBackground(context));
		Button deleteButton = new Button(context);
		deleteButton.setId(R.string.pay_amount_tip);

		deleteButton.setText("删除");
		deleteButton.setTextSize(20);
		deleteButton.setBackgroundDrawable(KeyboardDrawables.functionKeyBackground(context));

		row3.addView(key8, digitKeyParams);
		row3.addView(key9, digitKeyParams);
		LinearLayout.LayoutParams functionKeyParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		// Weight 2 makes a function key twice as wide as a digit key. In row 3, key8 and key9
		// (1+1) plus delete (2) give delete half the row; in row 4, clear and confirm each get
		// half.
		functionKeyParams.weight = 2.0f;
		functionKeyParams.setMargins(3, 3, 3, 3);
		row3.addView(deleteButton, functionKeyParams);

		Button clearButton = new Button(context);
		clearButton.setId(R.string.pay_amount);

		clearButton.setText("清空");
		clearButton.setTextSize(20);
		clearButton.setBackgroundDrawable(KeyboardDrawables.functionKeyBackground(context));
		Button confirmButton = new Button(context);
		confirmButton.setId(R.string.input_card_no);

		confirmButton.setText("确定");
		confirmButton.setTextSize(20);
		confirmButton.setBackgroundDrawable(KeyboardDrawables.functionKeyBackground(context));

		row4.addView(clearButton, functionKeyParams);
		row4.addView(confirmButton, functionKeyParams);

		layout.addView(row1, rowParams);
		layout.addView(row2, rowParams);
		layout.addView(row3, rowParams);
		layout.addView(row4, rowParams);
		RelativeLayout rl = new RelativeLayout(activity);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.setBackgroundDrawable(KeyboardDrawables.popupBackground());

		// rootView is this RelativeLayout, so the findViewById calls below search the whole panel.
		rl.addView(layout);
		rootView = rl;

		pinInput = (EditText) rootView.findViewById(R.string.card_end_dim);

		// The field cannot take focus, so it gets no input from the system keyboard and changes
		// only through the on-screen keys.
		pinInput.setFocusable(false);
		if (this.pin.length() > 0)
		{
			pinInput.setText(this.pin);
			pinInput.setSelection(this.pin.length());
		}
		// The cap is installed after the preset text, so it limits later edits, not the pin passed
		// to show.
		pinInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });

		Class<? extends EditText> cls = pinInput.getClass();
		Method method = null;
		try
		{
			// The method is looked up by reflection. Any failure, such as the method being absent,
			// is swallowed, and show goes on to open the pad anyway.
			method = cls.getMethod("setShowSoftInputOnFocus",
					new Class[] { boolean.class });

			method.setAccessible(true);

			// false stops the system soft keyboard from opening when this field gains focus.
			method.invoke(pinInput, false);
		}
		catch (Exception e)
		{

		}

		// The live Editable of the field, held in a package-private field so classes in the same
		// package can edit the text directly.
		pinEditable = pinInput.getEditableText();
		if (hint.length() != 0)
			pinInput.setHint(hint);
		// 查找数字键盘各个按钮
		key0Button = (Button) rootView.findViewById(com.lannovik.trafficbank.R.bool.default_circle_indicator_snap);
		key1Button = (Button) rootView.findViewById(com.fentenix.android.res.R.bool.abc_action_bar_embed_tabs_pre_jb);
		key2Button = (Button) rootView.findViewById(com.fentenix.android.res.R.bool.abc_action_bar_expanded_action_views_exclusive);
		key3Button = (Button) rootView.findViewById(com.fentenix.android.res.R.bool.abc_split_action_bar_is_narrow);
		key4Button = (Button) rootView.findViewById(com.fentenix.android.res.R.bool.abc_config_allowActionMenuItemTextWithIcon);
		key5Button = (Button) rootView.findViewById(com.fentenix.android.res.R.bool.abc_config_actionMenuItemAllCaps);
		key6Button = (Button) rootView.findViewById(com.lannovik.trafficbank.R.bool.default_circle_indicator_centered);
		key7Button = (Button) rootView.findViewById(com.lannovik.trafficbank.R.bool.default_line_indicator_centered);
		key8Button = (Button) rootView.findViewById(com.lannovik.trafficbank.R.bool.default_title_indicator_selected_bold);
		key9Button = (Button) rootView.findViewById(com.lannovik.trafficbank.R.bool.default_underline_indicator_fades);

		// The local delete, clear and confirm buttons shadow these fields, hence the this prefix
		// when storing the looked-up views.
		this.deleteButton = (Button) rootView.findViewById(R.string.pay_amount_tip);
		this.clearButton = (Button) rootView.findViewById(R.string.pay_amount);
		this.confirmButton = (Button) rootView.findViewById(R.string.input_card_no);
		// 各个数字键添加监听
		key0Button.setOnClickListener(new Key0Listener(this));
		key1Button.setOnClickListener(new Key1Listener(this));
		key2Button.setOnClickListener(new Key2Listener(this));
		key3Button.setOnClickListener(new Key3Listener(this));
		key4Button.setOnClickListener(new Key4Listener(this));
		key5Button.setOnClickListener(new Key5Listener(this));
		key6Button.setOnClickListener(new Key6Listener(this));
		key7Button.setOnClickListener(new Key7Listener(this));
		key8Button.setOnClickListener(new Key8Listener(this));
		key9Button.setOnClickListener(new Key9Listener(this));
		// 各个操作按钮的添加监听
		this.deleteButton.setOnClickListener(new DeleteListener(this));
		this.clearButton.setOnClickListener(new ClearListener(this));
		this.confirmButton.setOnClickListener(new ConfirmListener(this));

		// The shuffled digits overwrite the fixed labels 0-9 set above. Each keyN button keeps its
		// id and listener but shows order[N]; for example, order {3,7,0,...} labels key0 as 3 and
		// key2 as 0.
		int[] order = randomDigitOrder();
		// 把数字键的位置随机生成
		key0Button.setText("" + order[0]);
		key1Button.setText("" + order[1]);
		key2Button.setText("" + order[2]);
		key3Button.setText("" + order[3]);
		key4Button.setText("" + order[4]);
		key5Button.setText("" + order[5]);
		key6Button.setText("" + order[6]);
		key7Button.setText("" + order[7]);
		key8Button.setText("" + order[8]);
		key9Button.setText("" + order[9]);

		Display display = activity.getWindowManager().getDefaultDisplay();
		// Focusable popup sized to the full display. Each call to show creates a new tree and
		// popup and overwrites rootView, popupWindow and the button fields.
		popupWindow = new PopupWindow(rootView, display.getWidth(),
				display.getHeight(), true);
		popupWindow.setBackgroundDrawable(KeyboardDrawables.popupBackground());
		
		if (anchorView != null)
		{
			// The anchor view supplies the window token; the popup is offset 120 px from the left
			// and bottom.
			popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.BOTTOM, 120, 120);
		}
		else
		{
			// Without an anchor, the first child of the activity's content frame supplies the
			// token, and the popup sits at the bottom-left with no offset.
			ViewGroup vg = (ViewGroup) activity
					.findViewById(android.R.id.content);
			popupWindow.showAtLocation(vg.getChildAt(0), Gravity.LEFT
					| Gravity.BOTTOM, 0, 0);
		}

		popupWindow.update();
	}
}
