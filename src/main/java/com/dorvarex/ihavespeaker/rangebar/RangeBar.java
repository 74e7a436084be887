/*
 * Draws a horizontal bar of mTickCount evenly spaced ticks with a left and a right thumb, and
 * reports index changes. barLeft and barRight leave 1.5 thumb radii free at each end, and tickX
 * maps an index to an x inside that span. onTouchEvent moves only the right thumb: during a drag
 * it is drawn at mDragX, and on release nearestTick snaps it to a tick, which setIndices stores.
 * mListenerOpen gates every report made through notifyListener.
 */
package com.dorvarex.ihavespeaker.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks with two thumbs on them, left and right; the part between them is
 * highlighted. The screens keep the left thumb at 0 and let the user move the right one: a touch
 * drags the right thumb, which snaps to the nearest tick when let go. Every change of the indices,
 * by the user or by setThumbIndices, goes to the listener unless closeListener() was called.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private static final int DEFAULT_TICK_COUNT = 3;
	private static final int DEFAULT_WIDTH_DP = 250;
	private static final int DEFAULT_HEIGHT_DP = 48;

	private int mTickCount = DEFAULT_TICK_COUNT;
	private int mLeftIndex = 0;
	private int mRightIndex = DEFAULT_TICK_COUNT - 1;
	private OnRangeBarChangeListener mListener;
	/**
	 * While this is false, indices are still updated and redrawn, but notifyListener calls
	 * nothing.
	 */
	private boolean mListenerOpen = true;

	private boolean mDragging = false;
	/**
	 * The clamped finger x, drawn in place of tickX(mRightIndex) while mDragging is true.
	 */
	private float mDragX;

	private final float mDensity;
	private final float mThumbRadius;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mThumbRadius = 10 * mDensity;
		mBarPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		mBarPaint.setStrokeWidth(2 * mDensity);
		mRangePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		mRangePaint.setStrokeWidth(4 * mDensity);
		mThumbPaint.setColor(Color.WHITE);
		mThumbPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	/** Index changes are no longer reported, until openListener(). */
	public void closeListener() {
		mListenerOpen = false;
	}

	public void openListener() {
		mListenerOpen = true;
	}

	/**
	 * Sets the number of ticks (at least 2); the thumbs go to the first and the last tick.
	 */
	public void setTickCount(int tickCount) {
		if (tickCount < 2) {
			throw new IllegalArgumentException("tickCount must be at least 2: " + tickCount);
		}
		mTickCount = tickCount;
		// Goes through setIndices, so the listener runs only if the end indices differ from the
		// old ones; for example, old 0..2 with a new count of 3 gives no callback.
		setIndices(0, tickCount - 1);
	}

	/**
	 * Puts the thumbs on the given ticks; 0 <= left <= right < tick count.
	 */
	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		if (leftThumbIndex < 0 || rightThumbIndex >= mTickCount || leftThumbIndex > rightThumbIndex) {
			throw new IllegalArgumentException("thumb indices " + leftThumbIndex + ", " + rightThumbIndex
					+ " out of 0.." + (mTickCount - 1));
		}
		mLeftIndex = leftThumbIndex;
		mRightIndex = rightThumbIndex;
		invalidate();
		// Unlike setIndices, this reports even when the indices are unchanged.
		notifyListener();
	}

	public int getLeftIndex() {
		return mLeftIndex;
	}

	public int getRightIndex() {
		return mRightIndex;
	}

	private void setIndices(int left, int right) {
		boolean changed = left != mLeftIndex || right != mRightIndex;
		mLeftIndex = left;
		mRightIndex = right;
		invalidate();
		if (changed) {
			notifyListener();
		}
	}

	private void notifyListener() {
		if (mListenerOpen && mListener != null) {
			mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveMeasure(widthMeasureSpec, (int) (DEFAULT_WIDTH_DP * mDensity)),
				resolveMeasure(heightMeasureSpec, (int) (DEFAULT_HEIGHT_DP * mDensity)));
	}

	/**
	 * EXACTLY takes the parent's size, AT_MOST takes the smaller of the preferred size and the
	 * limit, and any other mode takes the preferred size (250 dp by 48 dp from onMeasure).
	 */
	private static int resolveMeasure(int measureSpec, int preferred) {
		int size = MeasureSpec.getSize(measureSpec);
		MeasureSpecMode mode = MeasureSpecMode.getMode(measureSpec);
		if (mode == MeasureSpecMode.EXACTLY) {
			return size;
		} else if (mode == MeasureSpecMode.AT_MOST) {
			return Math.min(preferred, size);
		}
		return preferred;
	}

	private float barLeft() {
		return getPaddingLeft() + mThumbRadius * 1.5f;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - mThumbRadius * 1.5f;
	}

	private float tickX(int index) {
		// Example: with padding 0, width 300 px and radius 10 px, the bar spans 15..285; with 3
		// ticks, index 1 sits at 15 + 270 * 1 / 2 = 150.
		return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
	}

	private int nearestTick(float x) {
		float step = (barRight() - barLeft()) / (mTickCount - 1);
		// A view no wider than its padding plus three thumb radii gives a step of zero or less;
		// returning 0 avoids dividing by it.
		if (step <= 0) {
			return 0;
		}
		// Rounds to the nearest tick and clamps the result to 0..mTickCount-1; with a step of 135
		// from a bar start of 15, x = 220 gives round(1.52) = 2.
		int index = Math.round((x - barLeft()) / step);
		return Math.max(0, Math.min(mTickCount - 1, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float tickHalf = 5 * mDensity;
		canvas.drawLine(barLeft(), cy, barRight(), cy, mBarPaint);
		for (int i = 0; i < mTickCount; i++) {
			float x = tickX(i);
			canvas.drawLine(x, cy - tickHalf, x, cy + tickHalf, mBarPaint);
		}
		float leftX = tickX(mLeftIndex);
		// During a drag the right thumb follows the raw finger position; it snaps to a tick only
		// once the index is set on release.
		float rightX = mDragging ? mDragX : tickX(mRightIndex);
		canvas.drawLine(leftX, cy, rightX, cy, mRangePaint);
		canvas.drawCircle(leftX, cy, mThumbRadius * 0.6f, mRangePaint);
		canvas.drawCircle(rightX, cy, mThumbRadius, mRangePaint);
		canvas.drawCircle(rightX, cy, mThumbRadius * 0.7f, mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// The right thumb cannot pass the left one.
		float x = Math.max(tickX(mLeftIndex), Math.min(barRight(), event.getX()));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the gesture once the bar is touched.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mDragging = true;
			mDragX = x;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				mDragX = x;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				// The x clamp already holds the finger at or right of the left tick, so rounding
				// cannot go below mLeftIndex; Math.max also keeps right >= left.
				setIndices(mLeftIndex, Math.max(mLeftIndex, nearestTick(x)));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A cancelled drag keeps the old mRightIndex and redraws the thumb back at its tick
			// without calling the listener.
			invalidate();
			return true;
		}
		return false;
	}
}
