/*
 * Drives a six-digit PIN entry built from a KeyboardView using the symbols_num layout and a
 * LinearLayout of six TextView slots. Each constructor finds the keyboard (and, in most forms, its
 * RelativeLayout container), builds the slots and attaches the shared key listener. Key presses
 * then flow through onKey to inputTextView or deleteTextView, which fill slots left to right and
 * empty them right to left. The InputFinishListener hears when the sixth slot is filled and after
 * each deletion. The show and hide methods toggle the keyboard and container, and their
 * three-argument forms also move llPwdView vertically.
 */
package com.dalvadex.paijinbao.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.PasswordTrans;

import java.util.List;

/**
 * 安全键盘
 */
public class KeyboardUtil {

	// 执行创建底部密码框方法参数
	private Activity act;
	private Context ctx;
	private KeyboardView keyboardView;
	private RelativeLayout rlPayPwd;
	private Keyboard numKeyboard;
	/**
	 * Container that initTextViews fills with the digit slots and separators; it must be assigned
	 * before initTextViews runs.
	 */
	LinearLayout llInput;
	public boolean isnun = true;
	/**
	 * Both callbacks are invoked directly, so this must be non-null once keys can be pressed.
	 */
	InputFinishListener inputOver;

	/**
	 * Set only by the constructor that takes a View first; elsewhere it stays null, and the DONE
	 * key then only hides without moving llPwdView.
	 */
	private View view; // 底部密码框bean
	/**
	 * Set only by the same constructor; otherwise 0, so showKeyboard(view, ctx, act) subtracts
	 * nothing for the digit row.
	 */
	private int height;// 设置edittext距离顶部的高度

	/**
	 * 软键盘点击事件
	 */
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		// DONE passes the stored view, ctx and act fields, which stay null unless the View-first
		// constructor was used.
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Any code other than KEYCODE_DELETE and KEYCODE_DONE is cast to a char and shown, so
			// every other key in the layout must carry a printable character code.
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// 删除字符
				deleteTextView();
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				// 隐藏键盘
				hideKeyboard(view,ctx,act);
			}
			else {
				// 显示字符
				inputTextView(Character.toString((char) primaryCode));
			}
		}
	};

	/**
	 * The array length fixes the PIN length, since inputTextView reports completion only when its
	 * last index is filled.
	 */
	TextView textViews[] = new TextView[6];

	/**
	 * 一些初始化的操作
	 */
	private void initTextViews() {
		// Adds six weight-1 TextViews and a separator after each of the first five, so llInput
		// gains eleven children in slot, line, slot order, appended after whatever it already
		// holds.
		for (int i = 0; i < textViews.length; i++) {
			textViews[i] = new TextView(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			params.weight=1;
			textViews[i].setLayoutParams(params);
			llInput.addView(textViews[i]);
			// Only the displayed text goes through the PasswordTrans transformation; getText still
			// returns what setText received, which getInputText reads.
			textViews[i].setTransformationMethod(PasswordTrans.getInstance());
			textViews[i].setGravity(Gravity.CENTER);
			textViews[i].setPadding(0,0,0,0);
			textViews[i].setTextSize(30);
			textViews[i].setTextColor(ctx.getResources().getColor(R.color.black));
			
			//如果不是最后一个加cutline
			if(i<textViews.length-1){
				View view = new View(ctx);

				LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
						(int)ctx.getResources().getDimension(R.dimen.width_input_tv_cutline),
						LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(paramss);
				view.setBackgroundColor(ctx.getResources().getColor(R.color.item_gray));
				llInput.addView(view);
			}
		}
	}

	/**
	 * 安全输入框构造方法
	 * 
	 * @param act
	 *            当前查看框所在的Activity
	 * @param ctx
	 *            当前查看框所在Activity的上下文
	 * @param llInput
	 *            装着textview的线性布局框
	 * @param resid
	 *            xml中keyboardview的id
	 * @param inputOver
	 *            输入完成后回调方法接口
	 */
	public KeyboardUtil(Activity act,Context ctx, LinearLayout llInput, int resid, InputFinishListener inputOver) {
		// act is used only for the lookup below and is not stored, so act, view and height stay
		// unset.
		this.ctx = ctx;
		this.llInput = llInput;
		initTextViews();
		numKeyboard = new Keyboard(ctx, R.xml.symbols_num);
		keyboardView = (KeyboardView) act.findViewById(resid);
		// The keyboard's direct parent must be a RelativeLayout, or this cast throws.
		rlPayPwd = (RelativeLayout) keyboardView.getParent();
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(numKeyboard);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		this.inputOver = inputOver;

		// If the layout has a KEYCODE_DONE key, hideKeyboard() runs here, so the keyboard and its container
		// start out gone.
		List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
		for (Keyboard.Key key : keys) {
			// Keyboard.Key.onPressed flips the key's pressed flag, so the delete key starts in the
			// pressed state.
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
				key.onPressed();
			}
			if (key.codes[0] == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
			}
		}
	}

	/**
	 * 安全输入框构造方法
	 * 
	 * @param act
	 *            当前查看框所在的Activity
	 * @param ctx
	 *            当前查看框所在Activity的上下文
	 * @param llInput
	 *            装着textview的线性布局框
	 * @param inputOver
	 *            输入完成后回调方法接口
	 */
	public KeyboardUtil(Activity act, Context ctx, LinearLayout llInput,InputFinishListener inputOver) {
		this.ctx = ctx;
		this.llInput = llInput;
		initTextViews();
		numKeyboard = new Keyboard(ctx, R.xml.symbols_num);
		// Looks up the fixed ids rlPayPwd and kvPayPwd in the activity instead of taking a
		// resource id.
		rlPayPwd = (RelativeLayout) act.findViewById(R.id.rlPayPwd);
		keyboardView = (KeyboardView) act.findViewById(R.id.kvPayPwd);
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(numKeyboard);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		this.inputOver = inputOver;

		List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
		for (Keyboard.Key key : keys) {
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
				key.onPressed();
			}
			if (key.codes[0] == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
			}
		}
	}

	/**
	 * 安全输入框构造方法
	 * 
	 * @param ctx
	 *            当前查看框所在Activity的上下文
	 * @param v
	 *            当前碎片或者activity的view 用于找到输入框和键盘
	 * @param inputOver
	 *            输入完成后回调方法接口
	 */
	public KeyboardUtil(Context ctx ,View v, InputFinishListener inputOver) {
		this.ctx = ctx;
		// rlPayPwd is never assigned in this form, so show and hide affect only the keyboard view.
		this.llInput= (LinearLayout) v.findViewById(R.id.layout_input);
		initTextViews();
		numKeyboard = new Keyboard(ctx, R.xml.symbols_num);
		keyboardView = (KeyboardView) v.findViewById(R.id.keyboard_view);
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(numKeyboard);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
		// This later call wins, so key previews end up off as in the other constructors.
		keyboardView.setPreviewEnabled(false);

		this.inputOver = inputOver;

		List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
		for (Keyboard.Key key : keys) {
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
				key.onPressed();
			}
			if (key.codes[0] == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
			}
		}
	}
	
	/**
	 * 安全输入框构造方法
	 * 
	 * @param view
	 *            当前碎片或者activity的view 为了给你找到rlPayPwd 准备的
	 * @param ctx
	 *            当前查看框所在Activity的上下文
	 * @param act
	 *            当前查看框所在的Activity
	 * @param llInput
	 *            装着textview的线性布局框
	 * @param height2
	 *            设置edittext距离顶部的高度
	 * @param inputOver
	 *            输入完成后回调方法接口
	 */
	public KeyboardUtil(View view, Context ctx, Activity act, LinearLayout llInput, int height2, InputFinishListener inputOver) {
		this.ctx = ctx;
		// The only constructor that stores view, act and height, which the DONE key's
		// repositioning and showKeyboard(view, ctx, act) depend on.
		this.view = view;
		this.act = act;
		this.llInput = llInput;
		this.height = height2;
		initTextViews();
		numKeyboard = new Keyboard(ctx, R.xml.symbols_num);
		// Both lookups search inside the given view rather than the activity.
		rlPayPwd = (RelativeLayout) view.findViewById(R.id.rlPayPwd);
		keyboardView = ((KeyboardView) view.findViewById(R.id.kvPayPwd));
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(numKeyboard);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		this.inputOver = inputOver;

		List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
		for (Keyboard.Key key : keys) {
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
				key.onPressed();
			}
			if (key.codes[0] == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
			}
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		// Visibility changes only when needed, so repeated calls do nothing extra; rlPayPwd is
		// skipped when a constructor left it null.
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE)
			keyboardView.setVisibility(View.VISIBLE);
		if(rlPayPwd!=null){
			int visib = rlPayPwd.getVisibility();
			if (visib == View.GONE || visib == View.INVISIBLE)
				rlPayPwd.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 显示键盘
	 */
	public void showKeyboard(View view, Context ctx, Activity act) {
		LinearLayout llPwdView = (LinearLayout) view.findViewById(R.id.llPwdView);
		// Centres llPwdView in the space above the keyboard: a 1920 px screen, a 240 dp keyboard
		// converting to 720 px and a height converting to 360 px give a top margin of (1920 - 720
		// - 360) / 2 = 420 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置屏幕显示高度
		// 总屏幕高度
		int allScreenHeight = Tools.getScreenPro(act, 1);
		// 显示键盘的屏幕高度
		int payKeyboard = Tools.dp2px(ctx, 240);
		// 显示数字的屏幕高度
		int payPwdView = Tools.dp2px(ctx, height);
		// 设置顶部间隔的屏幕高度
		int marginTop = (allScreenHeight - payKeyboard - payPwdView) / 2;
		params.leftMargin = Tools.dp2px(ctx, 20);
		params.topMargin = marginTop;
		params.rightMargin = Tools.dp2px(ctx, 20);

		llPwdView.setLayoutParams(params);

		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE)
			keyboardView.setVisibility(View.VISIBLE);
		if(rlPayPwd!=null){
			int visib = rlPayPwd.getVisibility();
			if (visib == View.GONE || visib == View.INVISIBLE)
				rlPayPwd.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Only VISIBLE views are changed; an INVISIBLE keyboard or container is left INVISIBLE,
		// not forced to GONE.
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE)
			keyboardView.setVisibility(View.GONE);
		if(rlPayPwd!=null){
			int visib = rlPayPwd.getVisibility();
			if (visib == View.VISIBLE)
				rlPayPwd.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(View view,Context ctx,Activity act) {
		// With a null view, as from the DONE key in constructors that never store one, only
		// visibility changes.
		if(view!=null){
			LinearLayout llPwdView = (LinearLayout) view.findViewById(R.id.llPwdView);
			// With the keyboard gone, llPwdView is centred against a fixed 120 dp rather than the
			// height field: a 1920 px screen with 120 dp as 360 px gives (1920 - 360) / 2 = 780
			// px.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// 设置屏幕显示高度
			// 总屏幕高度
			int allScreenHeight = Tools.getScreenPro(act, 1);
			// 显示数字的屏幕高度
			int payPwdView = Tools.dp2px(ctx, 120);
			// 设置顶部间隔的屏幕高度
			int marginTop = (allScreenHeight - payPwdView) / 2;
			params.leftMargin = Tools.dp2px(ctx, 20);
			params.topMargin = marginTop;
			params.rightMargin = Tools.dp2px(ctx, 20);
			llPwdView.setLayoutParams(params);
		}
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE)
			keyboardView.setVisibility(View.GONE);
		if(rlPayPwd!=null){
			int visib = rlPayPwd.getVisibility();
			if (visib == View.VISIBLE)
				rlPayPwd.setVisibility(View.GONE);
		}
	}

	/**
	 * 键盘状态
	 */
	public int kbStatus() {
		// Returns the raw View constant (VISIBLE, INVISIBLE or GONE) of the keyboard view only,
		// not of rlPayPwd.
		int visibility = keyboardView.getVisibility();
		return visibility;
	}

	/**
	 * 输入字符，读到的值，显示到控件上
	 * 
	 * @param text
	 */
	private void inputTextView(String text) {
		// Writes into the first empty slot and stops: with slots holding 1 and 2, pressing 3 fills
		// index 2. When all six are full, nothing matches and the key is ignored.
		for (int i = 0; i < textViews.length; i++) {
			TextView mTextView = textViews[i];
			String str = mTextView.getText().toString();
			if (str.equals("")) {
				mTextView.setText(text);
				// 最后一位也填充了内容
				if (i == textViews.length - 1) {
						// Fires only when index 5 is the slot just filled, passing the full
						// six-character string.
						inputOver.inputHasOver(getInputText());
				} 
				break;
			}
		}
	}

	/**
	 * 清空输入框
	 */
	public void clearTextView() {
		// Empties every slot without calling either listener method.
		for (int i = textViews.length - 1; i >= 0; i--) {
			TextView mTextView = textViews[i];
			String str = mTextView.getText().toString();
			if (!str.equals("")) {
				mTextView.setText("");
			}
		}
	}
	
	/**
	 * 删除字符
	 */
	private void deleteTextView() {
		// Clears only the last filled slot, then reports the shorter string through inputUnOver;
		// with nothing entered, no slot matches and no callback fires.
		for (int i = textViews.length - 1; i >= 0; i--) {
			TextView mTextView = textViews[i];
			String str = mTextView.getText().toString();
			if (!str.equals("")) {
				mTextView.setText("");
				inputOver.inputUnOver(getInputText());
				break;
			}
		}
	}

	/**
	 * 获取输入的内容
	 * 
	 * @return
	 */
	private String getInputText() {
		// Since slots fill left to right and clear right to left, the filled ones form a prefix
		// and the concatenation is the digits in entry order.
		StringBuffer stringBuffer = new StringBuffer();
		for (TextView mTextView : textViews) {
			stringBuffer.append(mTextView.getText().toString());
		}
		return stringBuffer.toString();
	}

	/**
	 * inputHasOver runs when the sixth slot is filled; inputUnOver runs after each deletion that
	 * removed a character, with the remaining text.
	 */
	public interface InputFinishListener {
		/**
		 * @param str
		 *            返回输入的内容
		 */
		void inputHasOver(String str);

		void inputUnOver(String str);

	}
}
