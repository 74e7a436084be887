/*
 * Single-method callback, onLoadMore, for a load-more request.
 */
package com.dorvarex.ihavespeaker.view.xlistview;

public interface IXListViewLoadMore {
	public void onLoadMore(); // 加载更多
}
