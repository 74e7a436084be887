package com.dorvarex.ihavespeaker.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.view.HeadListView;

/**
 * List with pull-to-refresh (the header of HeadListView, so adapter rows start at list position
 * 1) and a "load more" footer. Both are off until their listener is given. The footer shows once
 * the list has begun: after a refresh ends, or after NotRefreshAtBegin() when the list was filled
 * without one. A tap on the footer, or a scroll that comes to rest on the last row, asks the
 * load-more listener for the next rows until stopLoadMore().
 */
public class XListView extends HeadListView {

	private IXListViewLoadMore mLoadMore;
	private OnScrollListener mScrollListener;

	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private boolean mBegun = false;
	private boolean mLoading = false;
	private boolean mUserScrolled = false;

	public XListView(Context context) {
		super(context);
		initFooter();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
	}

	private void initFooter() {
		Context context = getContext();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setText(R.string.view_load_more);
		mFooterHint.setPadding(pad, 0, 0, 0);
		mFooterContent.addView(mFooterHint);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);

		// The outer layout stays in the list and shrinks to nothing while the content is gone.
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mUserScrolled = true;
				} else if (scrollState == SCROLL_STATE_IDLE) {
					// Only a scroll by the user loads more, so a list that already fits the
					// screen does not load on its own.
					if (mUserScrolled && getLastVisiblePosition() >= getCount() - 1) {
						startLoadMore();
					}
					mUserScrolled = false;
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mScrollListener instanceof IXScrollListener) {
					((IXScrollListener) mScrollListener).onXScrolling(view);
				}
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps its own scroll listener and passes the events on.
		mScrollListener = l;
	}

	/**
	 * Turns pulling to refresh on, with the listener to call.
	 */
	public void setPullRefreshEnable(final IXListViewRefreshListener listener) {
		if (listener == null) {
			setOnRefreshListener(null);
			return;
		}
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	/**
	 * Turns the load-more footer on, with the listener to call.
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMore = listener;
		updateFooter();
	}

	/**
	 * Refreshes as if the user had pulled: the header opens and the refresh listener is called.
	 */
	public void startRefresh() {
		if (!isRefreshing()) {
			startRefreshing();
		}
	}

	public void stopRefresh() {
		if (isRefreshing()) {
			onRefreshComplete();
		}
		mBegun = true;
		updateFooter();
	}

	/**
	 * Ends the refresh and shows time as the last update.
	 */
	public void stopRefresh(String time) {
		setRefreshTime(time);
		stopRefresh();
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.view_load_more);
	}

	/**
	 * Tells the list that it was filled without a refresh at its start, so the load-more footer
	 * may show.
	 */
	public void NotRefreshAtBegin() {
		mBegun = true;
		updateFooter();
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mLoadMore != null && mBegun ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		if (mLoadMore == null || !mBegun || mLoading || isRefreshing()) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.view_loading_more);
		mLoadMore.onLoadMore();
	}
}
