package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens or closes the soft keyboard for an EditText. Callers do it from onCreate, before the
 * view is on screen, so the keyboard is asked for a moment later, once the view is attached.
 */
public class InputTools {
	private static final int KEYBOARD_DELAY = 300;

	/** status "open" shows the keyboard for the field; any other value hides it. */
	public static void KeyBoard(final EditText txtSearchKey, final String status) {
		txtSearchKey.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) txtSearchKey.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm == null) {
					return;
				}
				if ("open".equals(status)) {
					imm.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
				} else {
					imm.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
				}
			}
		}, KEYBOARD_DELAY);
	}
}
