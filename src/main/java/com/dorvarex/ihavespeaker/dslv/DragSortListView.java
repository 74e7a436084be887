package com.dorvarex.ihavespeaker.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered and removed while dragging is enabled (the default): a long
 * press picks a row up, it follows the finger, and where it is let go the drop listener gets
 * (from, to); a sideways swipe of more than a third of the width hands the row to the remove
 * listener. While dragging is off, a swipe to the right of more than 50 px calls the close
 * callback with 0.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	public interface RemoveListener {
		public void remove(int which);
	}

	public interface OnPlayDialogCloseCallback {
		public void OnPlayDialogClose(int position);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_REMOVE = 2;
	private static final int MODE_CLOSE = 3;

	/** Rightward travel, in px, that closes the dialog. */
	private static final int CLOSE_DISTANCE = 50;

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private OnPlayDialogCloseCallback mOnPlayDialogCloseCallback;
	private boolean mDragEnabled = true;

	private int mSlop;
	private int mMode = MODE_NONE;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownView;
	private Bitmap mDragBitmap;
	private int mDragOffset;
	private final Paint mDragPaint = new Paint();

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragSortListView(Context context) {
		super(context);
		init(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(180);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setOnPlayDialogCloseCallback(OnPlayDialogCloseCallback callback) {
		mOnPlayDialogCloseCallback = callback;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled && (mMode == MODE_DRAG || mMode == MODE_REMOVE)) {
			endGesture();
		}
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
		if (track(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Follows a touch, whether a row's child or the list itself receives it.
	 * 
	 * @return true while a drag, swipe-remove or swipe-close owns the touch
	 */
	private boolean track(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mStartDrag);
			endGesture();
			mDownX = x;
			mDownY = y;
			mLastY = y;
			mDownPosition = pointToPosition((int) x, (int) y);
			if (mDragEnabled && mDropListener != null && mDownPosition != INVALID_POSITION) {
				postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			float dy = y - mDownY;
			mLastY = y;
			if (mMode == MODE_NONE) {
				if (Math.abs(dx) > mSlop || Math.abs(dy) > mSlop) {
					removeCallbacks(mStartDrag);
				}
				if (Math.abs(dx) > mSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
					if (mDragEnabled) {
						if (mRemoveListener != null && rowAt(mDownPosition) != null) {
							mDownView = rowAt(mDownPosition);
							startMode(MODE_REMOVE);
						}
					} else if (mOnPlayDialogCloseCallback != null && dx > 0) {
						startMode(MODE_CLOSE);
					}
				}
			}
			if (mMode == MODE_DRAG) {
				// Near the top or bottom edge the list scrolls under the dragged row.
				int edge = getHeight() / 6;
				int step = mSlop;
				if (y < edge) {
					scrollListBy(-step);
				} else if (y > getHeight() - edge) {
					scrollListBy(step);
				}
				invalidate();
			} else if (mMode == MODE_REMOVE && mDownView != null) {
				mDownView.setTranslationX(dx);
			}
			return mMode != MODE_NONE;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mStartDrag);
			int mode = mMode;
			if (mode == MODE_DRAG) {
				int to = positionAt(y);
				int from = mDownPosition;
				endGesture();
				if (to != INVALID_POSITION && to != from && mDropListener != null) {
					mDropListener.drop(from, to);
				}
			} else if (mode == MODE_REMOVE) {
				int which = mDownPosition;
				endGesture();
				if (Math.abs(x - mDownX) > getWidth() / 3 && mRemoveListener != null) {
					mRemoveListener.remove(which);
				}
			} else if (mode == MODE_CLOSE) {
				endGesture();
				if (x - mDownX > CLOSE_DISTANCE && mOnPlayDialogCloseCallback != null) {
					mOnPlayDialogCloseCallback.OnPlayDialogClose(0);
				}
			}
			return mode != MODE_NONE;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			boolean owned = mMode != MODE_NONE;
			endGesture();
			return owned;
		}
		return mMode != MODE_NONE;
	}

	private View rowAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		return getChildAt(position - getFirstVisiblePosition());
	}

	/**
	 * The row under y; above the first row or below the last, that row.
	 */
	private int positionAt(float y) {
		int count = getChildCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		int i = 0;
		while (i < count - 1 && y >= getChildAt(i).getBottom()) {
			i++;
		}
		return Math.min(getFirstVisiblePosition() + i, getCount() - 1);
	}

	private void startDrag() {
		View row = rowAt(mDownPosition);
		if (mMode != MODE_NONE || !mDragEnabled || row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return;
		}
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragOffset = (int) (mDownY - row.getTop());
		startMode(MODE_DRAG);
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		invalidate();
	}

	private void startMode(int mode) {
		mMode = mode;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list drops its own press, scroll and click for this touch.
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mLastY, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void endGesture() {
		if (mDownView != null) {
			mDownView.setTranslationX(0);
			mDownView = null;
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		if (mMode != MODE_NONE) {
			mMode = MODE_NONE;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMode == MODE_DRAG && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mLastY - mDragOffset, mDragPaint);
		}
	}
}
