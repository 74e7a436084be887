package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HeadListView whose rows are SlideViews: a sideways move over a row slides that row instead of
 * scrolling or clicking the list.
 */
public class SlideListView extends HeadListView {

	private SlideView mFocusedItemView;
	private boolean mSliding = false;

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Every touch starts here, whether a row's child or the list itself takes it.
			mSliding = false;
			mFocusedItemView = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlideView) {
					mFocusedItemView = (SlideView) child;
					mFocusedItemView.onRequireTouchEvent(ev);
				}
			}
		} else if (slideTouch(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && slideTouch(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Hands a move or release to the touched row.
	 * 
	 * @return true when the row slides, so the list keeps out of this touch
	 */
	private boolean slideTouch(MotionEvent ev) {
		if (mFocusedItemView == null) {
			return false;
		}
		boolean sliding = mFocusedItemView.onRequireTouchEvent(ev);
		if (sliding && !mSliding) {
			mSliding = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean wasSliding = mSliding;
			mSliding = false;
			mFocusedItemView = null;
			return wasSliding;
		}
		return mSliding;
	}
}
