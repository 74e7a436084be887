package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard comes up or goes away. With the window resized
 * for the keyboard, the layout shrinks by the keyboard's height when it shows and grows back when
 * it hides.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_INIT = -1;

	/** A shrink smaller than this (in dp) is not taken for a keyboard. */
	private static final int MIN_KEYBOARD_DP = 100;

	private boolean mHasKeyboard = false;
	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public interface IOnKeyboardStateChangedListener {
		/**
		 * @param state KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE
		 */
		void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) and width changes such as a rotation tell nothing.
		if (oldh == 0 || w != oldw) {
			return;
		}
		int min = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
		if (oldh - h > min && !mHasKeyboard) {
			mHasKeyboard = true;
			notifyState(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > min && mHasKeyboard) {
			mHasKeyboard = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(final int state) {
		if (onKeyboardStateChangedListener != null) {
			// Reported after the layout pass, so the listener may scroll or relayout.
			post(new Runnable() {
				@Override
				public void run() {
					if (onKeyboardStateChangedListener != null) {
						onKeyboardStateChangedListener.onKeyboardStateChanged(state);
					}
				}
			});
		}
	}
}
