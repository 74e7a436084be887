package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dorvarex.ihavespeaker.R;

/**
 * List row that slides left to show a delete button (id delete_music_op) at its right end. The
 * button is hidden until setDeleteBtnStatus(true); while it is hidden the row does not slide.
 * SlideListView hands the row its touches through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

	/**
	 * A move slides the row only when it is at least TAN times wider than high.
	 */
	private static final int TAN = 2;

	public interface OnSlideListener {
		public static final int SLIDE_STATUS_OFF = 0;
		public static final int SLIDE_STATUS_START_SCROLL = 1;
		public static final int SLIDE_STATUS_ON = 2;

		/**
		 * @param view the SlideView
		 * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON
		 */
		public void onSlide(View view, int status);
	}

	private Scroller mScroller;
	private LinearLayout mViewContent;
	private ImageView mDeleteBtn;
	private int mHolderWidth;
	private int mSlop;
	private OnSlideListener mOnSlideListener;

	private float mDownX;
	private float mDownY;
	private float mLastX;
	/** 0 while the direction of a move is open, 1 when it slides the row, -1 when it does not. */
	private int mDirection = 0;

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Context context = getContext();
		mScroller = new Scroller(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(LinearLayout.HORIZONTAL);

		mViewContent = new LinearLayout(context);
		addView(mViewContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mDeleteBtn = new ImageView(context);
		mDeleteBtn.setId(R.id.delete_music_op);
		mDeleteBtn.setImageResource(android.R.drawable.ic_delete);
		mDeleteBtn.setBackgroundColor(Color.rgb(0xE0, 0x30, 0x30));
		mDeleteBtn.setScaleType(ImageView.ScaleType.CENTER);
		mHolderWidth = (int) (72 * getResources().getDisplayMetrics().density);
		// The content fills the row's width, so the button lies beyond its right edge until the
		// row is scrolled by the button's width.
		addView(mDeleteBtn, new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
		mDeleteBtn.setVisibility(View.GONE);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener l) {
		this.mOnSlideListener = l;
	}

	/**
	 * Shows or hides the delete button. The row is closed either way, since adapters call this on
	 * each bind of a recycled row.
	 */
	public void setDeleteBtnStatus(boolean show) {
		mDeleteBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(0, 0);
	}

	/**
	 * Closes the row.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * Takes a touch of the list over this row.
	 * 
	 * @return true while the touch slides the row, and for the release that ends a slide
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mDirection = 0;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDirection == 0 && mDeleteBtn.getVisibility() == View.VISIBLE) {
				float dx = Math.abs(x - mDownX);
				float dy = Math.abs(y - mDownY);
				if (dx > mSlop || dy > mSlop) {
					mDirection = dx >= dy * TAN ? 1 : -1;
				}
			}
			if (mDirection == 1) {
				int newScrollX = (int) (getScrollX() - (x - mLastX));
				scrollTo(Math.max(0, Math.min(mHolderWidth, newScrollX)), 0);
			}
			mLastX = x;
			return mDirection == 1;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean sliding = mDirection == 1;
			mDirection = 0;
			if (sliding) {
				// The row opens when more than half of the button shows, and closes otherwise.
				int rightEdge = getScrollX() > mHolderWidth / 2 ? mHolderWidth : 0;
				smoothScrollTo(rightEdge);
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, rightEdge == 0 ? OnSlideListener.SLIDE_STATUS_OFF
							: OnSlideListener.SLIDE_STATUS_ON);
				}
			}
			return sliding;
		}
		return false;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
