/*
 * Single-method callback, onRefresh, for a list refresh request.
 */
package com.dorvarex.ihavespeaker.view.xlistview;

public interface IXListViewRefreshListener {
		public void onRefresh();   //刷新
}
