/*
 * Turns a downward drag at the top of the list into a growing header by changing the layout height
 * of mHeaderBox inside the header row. onInterceptTouchEvent resets the gesture on each DOWN.
 * onTouchEvent measures the travel between events, resizes the header, and moves between three
 * states, each with its own hint text and spinner visibility. A release in the ready state starts
 * the refresh. The header then stays open at full content height until the owner calls
 * onRefreshComplete(), which also closes a pull released too early.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

/**
 * ListView with a pull-to-refresh header. The header is always the list's first row, so the
 * adapter's rows start at list position 1. Pulling the top of the list down shows the header;
 * released far enough, it stays open and the refresh listener is called until
 * onRefreshComplete(). Without a refresh listener the list does not pull.
 */
public class HeadListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Normal means closed or pulled less than the content height, ready means pulled at least that
	 * far, and refreshing means held open while the listener works.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** The header opens by half the finger's travel. */
	private static final float PULL_RATIO = 2f;

	private LinearLayout mHeaderBox;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The natural height of the header content, measured once. It is the pull needed for the ready
	 * state and the open height while refreshing.
	 */
	private int mHeaderContentHeight;

	private int mState = STATE_NORMAL;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * Raw Y of the last event seen; -1 means there is no baseline yet.
	 */
	private float mLastY = -1;
	/**
	 * Set once the current gesture has moved the header; from then on the rest of the gesture is
	 * kept from the list.
	 */
	private boolean mPulling = false;

	public HeadListView(Context context) {
		super(context);
		initHeader();
	}

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public HeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	private void initHeader() {
		Context context = getContext();
		int pad = dp(10);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(pad, pad, pad, pad);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		content.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.view_pull_to_refresh);
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);
		content.addView(texts);

		// The box's height is the part of the header that shows; the content sits at its bottom.
		mHeaderBox = new LinearLayout(context);
		mHeaderBox.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderBox.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout header = new LinearLayout(context);
		// A height of 0 keeps the header hidden until a pull.
		header.addView(mHeaderBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		// Measure specs of 0 are unspecified, so the content reports its natural height without
		// needing a parent.
		content.measure(0, 0);
		mHeaderContentHeight = content.getMeasuredHeight();
		addHeaderView(header, null, false);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and at 2.625 gives 26.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}

	/**
	 * Ends the refresh: the header closes and can be pulled again.
	 */
	public void onRefreshComplete() {
		setState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Opens the header in the refreshing state and calls the refresh listener.
	 */
	protected void startRefreshing() {
		setState(STATE_REFRESHING);
		setVisibleHeight(mHeaderContentHeight);
		setSelection(0);
		// The listener runs at once, inside this call.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Shows the given time under the hint as the last update.
	 */
	protected void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(R.string.view_last_update, time));
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_READY:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.view_release_to_refresh);
			break;
		case STATE_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.view_refreshing);
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.view_pull_to_refresh);
			break;
		}
	}

	private int getVisibleHeight() {
		// Reads the requested height, which is current as soon as setVisibleHeight has run, before
		// any relayout.
		return mHeaderBox.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderBox.getLayoutParams();
		// Negative heights, from dragging up past closed, are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderBox.setLayoutParams(lp);
	}

	private boolean isAtTop() {
		// The list is at the top when the header row is first and not scrolled above the top
		// padding; an empty list also counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each new gesture starts with a fresh baseline and no pull, whichever view then handles
		// the DOWN.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			mPulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnRefreshListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no DOWN seen takes its own Y as the baseline, so its travel is 0.
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only when not refreshing and at the top, and only if the header is already
			// open or the finger moves down. Because of this, an open header also shrinks when the
			// finger goes back up.
			if (mState != STATE_REFRESHING && isAtTop() && (getVisibleHeight() > 0 || dy > 0)) {
				if (!mPulling) {
					// The flag makes the cancel below go out only once per gesture.
					mPulling = true;
					// The list stops its own scroll and press handling for this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Half the travel is added. With a content height of 60 px, a 100 px drag gives 50
				// (normal), and 30 px more gives 65 (ready).
				setVisibleHeight((int) (getVisibleHeight() + dy / PULL_RATIO));
				setState(getVisibleHeight() >= mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			}
			// Moves that no longer pull, such as dragging up after the header has closed, are
			// still consumed, because the list already got a cancel for this gesture.
			if (mPulling) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// Only a real release in the ready state refreshes; a cancel, or a release short
				// of ready, closes the header.
				if (mState == STATE_READY && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else if (mState != STATE_REFRESHING) {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
