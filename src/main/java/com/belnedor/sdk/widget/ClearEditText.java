/*
 * Text field that shows a clear icon in its right compound-drawable slot only while it is focused
 * and non-empty. Focus and text callbacks toggle the icon, and a touch released over the icon
 * empties the text.
 */
package com.belnedor.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belnedor.sdk.center.MResource;

/**
 * 带清除按钮的输入框：有焦点且有内容时右边显示清除图标，点它清空输入
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Index 2 is the right drawable, so an icon set in layout XML takes precedence over the
		// fallbacks.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			int id = MResource.getIdByName(context, "drawable", "game_sdk_clear");
			// Uses the game_sdk_clear drawable, or the system delete icon when the app has none
			// (id 0).
			mClearDrawable = getResources().getDrawable(id != 0 ? id : android.R.drawable.ic_input_delete);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without these the icon
		// would have no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area lies between the total right padding, which includes the icon, and the
		// plain right padding, so only taps on the icon clear the text. The event still goes to
		// super for normal handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The TextView constructor can set text before mClearDrawable is assigned, so this method
		// can run while it is still null.
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}
}
