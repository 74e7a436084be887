/*
 * Draws a two-state switch from bitmaps and sets its state by touch or by code. Touch tracks the
 * finger's x position and, on release, picks on or off by which half of the track it ended on;
 * setChecked and setAutoChecked set the state directly. Both paths notify the listener only on a
 * real change, then invalidate so onDraw paints the open or closed bitmap.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvarex.ihavespeaker.R;

/**
 * 自定义开关按钮
 */
public class SwitchButton extends View {

	/**
	 * switchBG only supplies the size used for measuring and for the release midpoint; onDraw
	 * paints one of the two status bitmaps instead.
	 */
	private Bitmap switchBG, bg_status_close, bg_status_open;

	/** 当前的状态 */
	private boolean currentState = false;

	/** 用于判断当前是否在滑动 */
	private boolean isSliding = false;

	private int currentX;

	private OnCheckedChangeListener mListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap();
	}

	private void initBitmap() {
		bg_status_close = BitmapFactory.decodeResource(getResources(), R.drawable.switch_track_off);

		bg_status_open = BitmapFactory.decodeResource(getResources(), R.drawable.switch_track_on);

		switchBG = BitmapFactory.decodeResource(getResources(), R.drawable.switch_track_off);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isSliding = true;
			currentX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			isSliding = false;

			boolean state = false;
			int bgCenter = switchBG.getWidth() / 2;
			// Release at or right of the midpoint means on: with an 80 px wide track, x = 40 gives
			// on and x = 39 gives off.
			if (currentX >= bgCenter) {
				state = true;
			}
			if (state != currentState) {
				if (mListener != null) {
					mListener.onCheckedChangeListener(state);
				}
			}
			currentState = state;
			break;
		}
		invalidate();
		return true;
	}

	// 测量绘制宽高
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(switchBG.getWidth(), switchBG.getHeight());
	}

	// 绘制
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (currentState) {
			canvas.drawBitmap(bg_status_open, 0.0f, 0.0f, null);
		} else {
			canvas.drawBitmap(bg_status_close, 0.0f, 0.0f, null);
		}
	}

	public void setChecked(boolean status) {
		if (status != currentState) {
			// The listener is told before currentState changes, so during the callback isChecked
			// still reports the old state.
			if (mListener != null) {
				mListener.onCheckedChangeListener(status);
			}
			currentState = status;
			invalidate();
		}
	}

	public void setAutoChecked() {
		setChecked(!currentState);
	}

	public boolean isChecked() {
		return currentState;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChangeListener(boolean state);
	}
}
