/*
 * Radio category menu: the entries come from a string array resource, and tapping the first two
 * rows opens the country and city screens. Both need MusicApp.mRadioMap to be loaded; when it is
 * null, a toast shows instead. The third row opens the custom radio screen without that check. A
 * background drawable is set in onCreate and recycled in onDestroy.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.DianTaiAdapter;
import com.dorvarex.ihavespeaker.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台类别主页
 */
public class DianTaiListActivity extends BaseActivity {
	private ImageView mImgBack = null; // 返回按钮
	private ImageView mImgHome = null; // 主页按钮

	private ListView mDianTaiList = null;

	/**
	 * Static: the list is built on the first creation and reused by later instances; the adapter
	 * is rebuilt after each destroy so it holds the current instance's context, and mArr is filled
	 * only on that first pass.
	 */
	private static List<String> mListData = null;

	private static DianTaiAdapter mAdapter = null;
	private String[] mArr;

	private LinearLayout root_layout;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the background that onCreate installed through Tools.setDrawResource. Clearing
		// the static adapter makes the next onCreate build one for the new instance.
		Tools.setDrawRecycle(root_layout);
		mAdapter = null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_main);

		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		Tools.setDrawResource(this, root_layout, R.drawable.bg_diantai);

		// Must run before the listener is attached, because it is what assigns mDianTaiList.
		init_View();

		mDianTaiList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:// 按国家分类
							if (MusicApp.mRadioMap != null) {
								Intent intent = new Intent(
										DianTaiListActivity.this,
										DianTaiCountryActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else {
								// Shown when the radio data has not been loaded. The user is asked
								// to enable the network and restart the app.
								Toast.makeText(mContext, "未检测到电台数据，请打开网络重启APP",
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1:// 按城市分类
							if (MusicApp.mRadioMap != null) {
								Intent intent = new Intent(
										DianTaiListActivity.this,
										DianTaiCityActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else {
								Toast.makeText(mContext, "未检测到电台数据，请打开网络重启APP",
										Toast.LENGTH_LONG).show();
							}
							break;
						// Custom radio does not depend on the downloaded radio map, so it opens
						// unconditionally.
						case 2:// 自定义电台
								Intent intent = new Intent(
										DianTaiListActivity.this,
										DianTaiDIYActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							break;
						}
					}

				});
	}

	private void init_View() {
		if (mListData == null) {
			mListData = new ArrayList<String>();
			mArr = getResources().getStringArray(R.array.diantai_list_arr);
			for (int i = 0; i < mArr.length; i++) {
				mListData.add(mArr[i]);
			}
		}

		final ClickListener mClickListener = new ClickListener();
		mImgBack = (ImageView) findViewById(R.id.diantai_imgback);
		mImgBack.setOnClickListener(mClickListener);

		mImgHome = (ImageView) findViewById(R.id.home_diantai_main);
		mImgHome.setOnClickListener(mClickListener);

		// Reused across instances until onDestroy clears it.
		if (mAdapter == null) {
			mAdapter = new DianTaiAdapter(this, R.layout.diantai_list_item,
					mListData);
		}

		mDianTaiList = (ListView) findViewById(R.id.list_diantai);
		mDianTaiList.setAdapter(mAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handle = true;
			break;
		}
		return handle ? handle : super.onKeyDown(keyCode, event);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Both the back and home buttons only finish this screen, returning to whatever is
			// beneath it.
			case R.id.diantai_imgback:
			case R.id.home_diantai_main:
				finish();
				break;
			}
		}
	}

}
