/*
 * Builds, in code, a horizontal row of a weighted AutoCompleteTextView and a clear button. The
 * static mEditView is kept pointing at the field of the instance most recently built or attached.
 * A TextWatcher shows the button only while the text is non-empty. Clicking it sets empty text,
 * which the watcher then hides. Threshold and adapter are passed on to the inner field.
 */
package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Search field of the player: an AutoCompleteTextView that offers the saved searches, with a
 * button that clears the text while there is any. The field is also reachable as mEditView.
 */
public class AdvancedAutoCompleteTextView extends LinearLayout {

	/**
	 * Static, so it is shared by all instances. It is set on construction and on attach, and
	 * cleared on detach only if it still points at this instance's field, so detaching an older
	 * view leaves a newer one in place.
	 */
	public static AutoCompleteTextView mEditView;

	private AutoCompleteTextView mAutoCompleteTextView;
	private ImageView mClearView;

	public AdvancedAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mAutoCompleteTextView = new AutoCompleteTextView(context);
		mAutoCompleteTextView.setSingleLine(true);
		// Width 0 with weight 1 lets the field take the space left after the clear button.
		addView(mAutoCompleteTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mClearView = new ImageView(context);
		mClearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Hidden at start because a new field is empty; afterTextChanged keeps it in step from
		// then on.
		mClearView.setVisibility(View.GONE);
		mClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAutoCompleteTextView.setText("");
			}
		});
		addView(mClearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		// Set here as well as on attach, so the field is reachable even before the view joins a
		// window.
		mEditView = mAutoCompleteTextView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mEditView = mAutoCompleteTextView;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mEditView == mAutoCompleteTextView) {
			mEditView = null;
		}
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return mAutoCompleteTextView;
	}

	public void setThreshold(int threshold) {
		mAutoCompleteTextView.setThreshold(threshold);
	}

	public void setAdapter(AutoCompleteAdapter adapter) {
		mAutoCompleteTextView.setAdapter(adapter);
	}
}
