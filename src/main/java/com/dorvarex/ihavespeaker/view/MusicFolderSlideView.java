/*
 * A horizontal row that slides its own content sideways to reveal a menu holder on its right,
 * within a range of 0 to the holder's measured width. The owner passes touch events to
 * onRequireTouchEvent, which drags the row during horizontal moves and snaps it open or shut on
 * release. onClickSlide toggles the row and shrink closes it. Animated moves go through
 * smoothScrollTo, which starts mScroller, and computeScroll applies each frame. The listener
 * receives START_SCROLL first, then ON or OFF for the target position as soon as the animation
 * starts, not when it ends.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dorvarex.ihavespeaker.R;

/**
 * 侧滑菜单
 */
public class MusicFolderSlideView extends LinearLayout{
	private static final String TAG = "SlideView";

	/**
	 * A move counts as a slide only if its horizontal distance is at least twice the vertical one.
	 * For example, dx 10 and dy 6 is ignored, because 10 < 12.
	 */
	private static final int TAN = 2;

	/**
	 * The value 120 is only a starting value; initView replaces it with the holder's measured
	 * width.
	 */
	private int						mHolderWidth	= 120;

	private Context					mContext;
	private Scroller				mScroller;
	private OnMusicFolderSlideListener	mOnMusicFolderSlideListener;

	private int						mLastX			= 0;
	private int						mLastY			= 0;

	/**
	 * Whether the menu is treated as open. onClickSlide toggles it, and ACTION_UP sets it from
	 * where the row snaps.
	 */
	private boolean					bShow			= false;

	private LinearLayout			mViewContent;
	private LinearLayout			mHolder;
	/**
	 * Value returned from onRequireTouchEvent. DOWN resets it to 0, a horizontal MOVE sets it to
	 * 1, and UP adds one. A tap therefore returns 1 on UP and a drag returns 2.
	 */
	private int						bResult			= 0;

	/**
	 * 侧滑菜单监听器
	 */
	public interface OnMusicFolderSlideListener {
		public static final int	SLIDE_STATUS_OFF			= 0;
		public static final int	SLIDE_STATUS_START_SCROLL	= 1;
		public static final int	SLIDE_STATUS_ON				= 2;

		/**
		 * @param view current SlideView
		 * @param status SLIDE_STATUS_ON, SLIDE_STATUS_OFF or SLIDE_STATUS_START_SCROLL
		 */
		public void onSlide(View view, int status);
	}

	public MusicFolderSlideView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}

	public MusicFolderSlideView(Context context){
		super(context);
		initView();
	}

	private void initView(){
		mContext = getContext();
		mScroller = new Scroller(mContext);

		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(mContext, R.layout.slide_view_music_folder, this);

		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = (LinearLayout) findViewById(R.id.menu_holder);

		// Measuring with 0 specs (UNSPECIFIED) gives the holder's natural width before any layout
		// pass. The slide range is then fixed to that width, at full height.
		mHolder.measure(0, 0);
		mHolderWidth = mHolder.getMeasuredWidth();
		mHolder.setLayoutParams(new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view){
		mViewContent.addView(view);
	}

	public void setOnMusicFolderSlideListener(OnMusicFolderSlideListener l){
		this.mOnMusicFolderSlideListener = l;
	}

	/**
	 * 收缩菜单
	 */
	public void shrink(){
		if (getScrollX() != 0){
			this.smoothScrollTo(0, 0);
		}
	}

	public void onClickSlide(){
		if (!mScroller.isFinished()){
			mScroller.abortAnimation();
		}

		if (mOnMusicFolderSlideListener != null){
			mOnMusicFolderSlideListener.onSlide(this, OnMusicFolderSlideListener.SLIDE_STATUS_START_SCROLL);
		}

		int rightEdge = 0;

		// When closed, the row scrolls to the holder width; otherwise it scrolls back to 0. The
		// listener below is told the target state at once.
		if (!bShow){
			rightEdge = mHolderWidth;
			this.smoothScrollTo(rightEdge, 0);
		}else{
			this.smoothScrollTo(rightEdge, 0);
		}
		if (mOnMusicFolderSlideListener != null){
			mOnMusicFolderSlideListener.onSlide(this, (rightEdge == 0) ? OnMusicFolderSlideListener.SLIDE_STATUS_OFF
				: OnMusicFolderSlideListener.SLIDE_STATUS_ON);
		}

		bShow = !bShow ? true : false;
	}

	/**
	 * 如果是水平滑动，处理该onTouch事件
	 * 
	 * @param event
	 * @return 0 for a plain touch, 1 or more once a horizontal slide was handled
	 */
	public int onRequireTouchEvent(MotionEvent event){
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		Log.d(TAG, "x=" + x + "  y=" + y);

		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				bResult = 0;
				if (!mScroller.isFinished()){
					mScroller.abortAnimation();
				}
				if (mOnMusicFolderSlideListener != null){
					mOnMusicFolderSlideListener.onSlide(this,
						OnMusicFolderSlideListener.SLIDE_STATUS_START_SCROLL);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// mLastX and mLastY hold the previous event's point, so these deltas cover one
				// event, not the whole gesture.
				int deltaX = x - mLastX;
				int deltaY = y - mLastY;
				if (Math.abs(deltaX) < Math.abs(deltaY) * TAN){
					break;
				}
				bResult = 1;
				// A finger moving left (negative deltaX) raises the scroll and reveals the menu,
				// clamped to 0..holder width. For example, scroll 100, width 120, deltaX -40 gives
				// 140, which is clamped to 120.
				int newScrollX = scrollX - deltaX;
				if (deltaX != 0){
					if (newScrollX < 0){
						newScrollX = 0;
					}else if (newScrollX > mHolderWidth){
						newScrollX = mHolderWidth;
					}
					this.scrollTo(newScrollX, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				bResult++;
				int rightEdge = 0;

				// The row snaps open only when it is past three quarters of the holder. With a
				// width of 120 the threshold is 90, so a scroll of 100 opens and 80 closes. The
				// value used is scrollX as read at the start of this event.
				if (scrollX - mHolderWidth * 0.75 > 0){
					rightEdge = mHolderWidth;
					bShow = true;
				}else{
					rightEdge = 0;
					bShow = false;
				}
				this.smoothScrollTo(rightEdge, 0);
				if (mOnMusicFolderSlideListener != null){
					mOnMusicFolderSlideListener.onSlide(this,
						(rightEdge == 0) ? OnMusicFolderSlideListener.SLIDE_STATUS_OFF
							: OnMusicFolderSlideListener.SLIDE_STATUS_ON);
				}
				break;
		}
		mLastX = x;
		mLastY = y;
		return bResult;
	}

	/**
	 * Like {@link View#scrollTo}, but scroll smoothly instead of immediately.
	 * 
	 * @param destX the x position to scroll to
	 * @param destY ignored, only horizontal scrolling is done
	 */
	private void smoothScrollTo(int destX, int destY){
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel, so 120 px animates in 360 ms. Zero distance gives a
		// zero-length scroll.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll(){
		// This runs during drawing. While the scroller is still running, it applies the current
		// offset and requests another frame, which keeps the animation going.
		if (mScroller.computeScrollOffset()){
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
