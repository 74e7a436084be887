/*
 * Builds a white panel in code, with a row of two image choices above a cancel text, and keeps it
 * hidden until show() is called. show() and dismiss() each check mShow first, so a repeated call
 * does nothing and the status listener hears one onDismiss for each onShow. A tap on a choice
 * first passes that choice's sex value to the select callback and then dismisses the panel. Cancel
 * only dismisses it.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

/**
 * Panel that slides up to pick the user's sex: male (1), female (2), or cancel. It starts hidden;
 * show() and dismiss() tell the status listener, and a pick is handed to the select callback.
 */
public class SexSelectView extends LinearLayout {

	private static final int SEX_MALE = 1;
	private static final int SEX_FEMALE = 2;

	/**
	 * Duration of both slide animations, in milliseconds.
	 */
	private static final int ANIM_MS = 250;

	/**
	 * The guard for show() and dismiss(). It starts false to match the GONE visibility that init()
	 * sets last.
	 */
	private boolean mShow = false;
	private OnSelectSexCallback mOnSelectSexCallback;
	private onStatusListener mOnStatusListener;

	public interface OnSelectSexCallback {
		void onOnSelectSex(int sex);
	}

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	public SexSelectView(Context context) {
		super(context);
		init();
	}

	public SexSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// A clickable panel consumes taps on its empty areas, so they do not reach the views
		// beneath it.
		setClickable(true);
		// 12 dp in pixels, used for every padding here. For example, at density 2.0 it gives 24
		// px, and the cast drops any fraction.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		// A width of 0 with weight 1 for each choice splits the row evenly, so each image gets
		// half its width.
		row.addView(createChoice(R.drawable.btn_male, SEX_MALE, pad),
				new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(createChoice(R.drawable.btn_female, SEX_FEMALE, pad),
				new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView cancel = new TextView(getContext());
		cancel.setText(R.string.cancel);
		cancel.setTextColor(Color.DKGRAY);
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		addView(cancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setVisibility(View.GONE);
	}

	/**
	 * sex is final so the click listener can capture it, which gives each image its own fixed
	 * value.
	 */
	private View createChoice(int drawable, final int sex, int pad) {
		ImageView image = new ImageView(getContext());
		image.setImageResource(drawable);
		image.setPadding(pad, pad, pad, pad);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a callback a tap still closes the panel, but the pick is lost.
				if (mOnSelectSexCallback != null) {
					mOnSelectSexCallback.onOnSelectSex(sex);
				}
				dismiss();
			}
		});
		return image;
	}

	public void setOnSelectSexCallback(OnSelectSexCallback callback) {
		this.mOnSelectSexCallback = callback;
	}

	public void setOnStatusListener(onStatusListener listener) {
		this.mOnStatusListener = listener;
	}

	public boolean isShow() {
		return mShow;
	}

	public void show() {
		if (mShow) {
			return;
		}
		mShow = true;
		setVisibility(View.VISIBLE);
		// Offsets are relative to the panel's own height, so 1f to 0f slides it up from one full
		// height below into place.
		startAnimation(slide(1f, 0f));
		if (mOnStatusListener != null) {
			mOnStatusListener.onShow();
		}
	}

	public void dismiss() {
		if (!mShow) {
			return;
		}
		mShow = false;
		setVisibility(View.GONE);
		startAnimation(slide(0f, 1f));
		if (mOnStatusListener != null) {
			mOnStatusListener.onDismiss();
		}
	}

	/**
	 * X stays at 0 in both directions, so only the vertical offset moves.
	 */
	private static Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(ANIM_MS);
		return a;
	}
}
