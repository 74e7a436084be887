/*
 * Single-method callback that receives the scrolling View through onXScrolling.
 */
package com.dorvarex.ihavespeaker.view.xlistview;

import android.view.View;

public interface IXScrollListener {
	void onXScrolling(View view);
}
