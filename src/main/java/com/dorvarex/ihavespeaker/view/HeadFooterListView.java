/*
 * Wraps the adapter's rows between two fixed rows added at construction: a blank spacer above and
 * a line of text below. A tap on the text row goes to whatever listener was last given to
 * setonFooterClickListener; with none set, the tap does nothing.
 */
package com.dorvarex.ihavespeaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

/**
 * ListView with a thin header row, so adapter rows start at list position 1, and a footer row
 * "other Wi-Fi" whose tap goes to the footer click listener.
 */
public class HeadFooterListView extends ListView {

	public interface OnFooterClickListener {
		public void onFooterClick();
	}

	private OnFooterClickListener mOnFooterClickListener;

	public HeadFooterListView(Context context) {
		super(context);
		init(context);
	}

	public HeadFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeadFooterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The padding is 12 dp truncated to pixels: at density 2.0 it is 24 px, which makes the
		// spacer row 12 px tall.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pad / 2));
		// The spacer is not selectable, so it takes no selection and no item click.
		addHeaderView(header, null, false);

		TextView footer = new TextView(context);
		footer.setText(R.string.other_wifis);
		footer.setGravity(Gravity.CENTER_VERTICAL);
		footer.setTextColor(0xFF00897B);
		footer.setPadding(pad, pad, pad, pad);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFooterClickListener != null) {
					mOnFooterClickListener.onFooterClick();
				}
			}
		});
		// The footer is also not selectable, so the item click listener never gets this row; the
		// click listener set above handles the tap instead.
		addFooterView(footer, null, false);
	}

	public void setonFooterClickListener(OnFooterClickListener listener) {
		this.mOnFooterClickListener = listener;
	}
}
