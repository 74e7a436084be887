/*
 * A play-list ListView that watches for rightward swipes on a row. When PlayListDialog.mbDeleteFlg
 * is false, a long enough swipe is reported through the close callback. DOWN records the start
 * point and row and opens a VelocityTracker. MOVE decides whether a swipe has begun and then
 * consumes the moves, and UP releases the tracker and decides whether to notify. Touches that
 * start outside any row are left entirely to ListView.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class PlayListDialogListView extends ListView{

	private OnPlayDialogCloseCallback onPlayDialogCloseCallback;
	
	// Cached ViewConfiguration and system-wide constant values
	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	private int mViewWidth;

	protected long				mAnimationTime	= 150;
	private float				mDownX;
	private float				mDownY;
	private boolean				mSwiping;
	private VelocityTracker		mVelocityTracker;
	private int					mDownPosition;
	private View				mDownView;

	public PlayListDialogListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		// A fling needs eight times the system minimum velocity.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setmAnimationTime(long animationTime){
		mAnimationTime = animationTime;
	}

	public PlayListDialogListView(Context context){
		this(context, null);
	}

	public PlayListDialogListView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * DOWN and UP are handled here and then still passed to ListView, so clicks and selection keep
	 * working. MOVE returns whatever handleActionMove decides.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				handleActionDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				return handleActionMove(ev);
			case MotionEvent.ACTION_UP:
				handleActionUp(ev);
				break;
			default:
				return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void handleActionDown(MotionEvent ev){
		if (mVelocityTracker != null){
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
		if (mDownPosition == ListView.INVALID_POSITION){
			return;
		}
		// getChildAt indexes visible children only, so the first visible position is subtracted.
		// For example, position 12 with first visible 10 gives child 2.
		mDownView = getChildAt(mDownPosition - getFirstVisiblePosition());
		if (mDownView != null){
			mViewWidth = mDownView.getWidth();
		}
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	@SuppressWarnings("deprecation")
	private boolean handleActionMove(MotionEvent ev){
		if (mVelocityTracker == null || mDownView == null){
			return super.onTouchEvent(ev);
		}

		float deltaX = ev.getX() - mDownX;
		float deltaY = ev.getY() - mDownY;
		// Only a rightward drag past the touch slop, with vertical drift under the slop, starts a
		// swipe. mSwiping then stays set until UP.
		if (deltaX > mSlop && Math.abs(deltaY) < mSlop){
			mSwiping = true;
			// Cancel ListView's touch (un-highlighting the item)
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL
				| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}

		// While swiping with the delete flag off, moves are consumed so the list does not scroll.
		if (mSwiping && !PlayListDialog.mbDeleteFlg){
			return true;
		}else{
			return super.onTouchEvent(ev);
		}
	}

	public void setOnPlayDialogCloseCallback(OnPlayDialogCloseCallback onPlayDialogCloseCallback){
		this.onPlayDialogCloseCallback = onPlayDialogCloseCallback;
	}

	public interface OnPlayDialogCloseCallback{
		public void OnPlayDialogClose(int position);
	}
	
	private void handleActionUp(MotionEvent ev){
		if (mVelocityTracker != null && mDownView != null && mSwiping){
			float deltaX = ev.getX() - mDownX;
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = Math.abs(mVelocityTracker.getXVelocity());
			boolean dismiss = false;
			if (deltaX > mViewWidth / 3){
				dismiss = true;
			}else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity){
				dismiss = true;
			}

			// Both branches recycle the tracker and clear mSwiping. Only with the flag off can a
			// swipe notify the close callback, always with position 0.
			if (PlayListDialog.mbDeleteFlg){
				if (mVelocityTracker != null){
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mSwiping = false;
			}else{
				if (mVelocityTracker != null){
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mSwiping = false;
				// A right swipe of more than 50 px closes the dialog
				if (deltaX > 50 && onPlayDialogCloseCallback != null){
					onPlayDialogCloseCallback.OnPlayDialogClose(0);
				}
			}
		}
	}

}
