/*
 * Both touch entry points run the same track() step, so a swipe is seen whether the rows or the
 * list itself get the events. A swipe starts when the finger moves sideways past the touch slop
 * while staying within it vertically. From then on the list takes the gesture and, on release,
 * tests distance and speed. A velocity tracker lives from each DOWN until the release or cancel.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * The list of the search panel. A sideways swipe over it, longer than a third of its width or
 * flung fast enough, closes the panel through the dismiss callback, which gets the list position
 * where the swipe began.
 */
public class IhaveSearchListView extends ListView {

	public interface OnDismissCallback {
		public void onDismiss(int dismissPosition);
	}

	private OnDismissCallback mOnDismissCallback;

	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	private float mDownX;
	private float mDownY;
	/**
	 * Comes from pointToPosition, so it is -1 if the press began over no row; it is passed to the
	 * callback as is.
	 */
	private int mDownPosition;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;

	public IhaveSearchListView(Context context) {
		this(context, null);
	}

	public IhaveSearchListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IhaveSearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		// Eight times the system minimum, so a short move counts only if it is flung fast.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setOnDismissCallback(OnDismissCallback callback) {
		this.mOnDismissCallback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A DOWN that reaches both methods only restarts the same state in track().
		if (track(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * @return true while a swipe owns the touch
	 */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
			}
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			// No tracker means no DOWN was seen, or the gesture has already ended.
			if (mVelocityTracker == null) {
				return false;
			}
			mVelocityTracker.addMovement(ev);
			float deltaX = ev.getX() - mDownX;
			float deltaY = ev.getY() - mDownY;
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop) {
				mSwiping = true;
				// The list drops the press of the row under the finger.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			// Once this is true, interception takes the rest of the gesture away from the rows.
			return mSwiping;
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker == null) {
				return false;
			}
			boolean swiped = mSwiping;
			if (mSwiping) {
				mVelocityTracker.addMovement(ev);
				// Units of 1000 give pixels per second, the same units as the fling limits.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = Math.abs(mVelocityTracker.getXVelocity());
				float deltaUp = ev.getX() - mDownX;
				// The width is divided as an integer: on a 1080 px list, a move over 360 px
				// dismisses, and so does any speed from the minimum up to the maximum fling
				// velocity.
				boolean dismiss = Math.abs(deltaUp) > getWidth() / 3
						|| (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity);
				if (dismiss && mOnDismissCallback != null) {
					mOnDismissCallback.onDismiss(mDownPosition);
				}
			}
			reset();
			return swiped;
		// A cancelled swipe never dismisses.
		case MotionEvent.ACTION_CANCEL:
			boolean owned = mSwiping;
			reset();
			return owned;
		}
		return mSwiping;
	}

	private void reset() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mSwiping = false;
	}
}
