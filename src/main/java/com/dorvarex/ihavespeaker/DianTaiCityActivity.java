/*
 * Lists the city groups of the shared radio map and hands a chosen city to the channel screen.
 * onCreate draws the background, binds views through init_View, then fills mList_City from the
 * keys of MusicApp.mRadioMap and wraps it in a CommonAdapter on the XListView. A row tap passes
 * the city name under the "DianTaiCity" extra to DianTaiCityChannelActivity. The back image, the
 * home image and the back key only leave the screen.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvarex.commonadapter.CommonAdapter;
import com.dorvarex.commonadapter.ViewHolder;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DianTaiCityActivity extends BaseActivity {
	private Context mContext;
	private LinearLayout root_layout;
	private ImageView mImgBack;
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diantai_city_imgback:
				finish();
				break;
			case R.id.diantai_city_imghome:{
				Intent intent = new Intent(DianTaiCityActivity.this,
						MusicPlay.class);
				// REORDER_TO_FRONT brings an existing MusicPlay instance to the front instead of
				// stacking a new one; this screen then closes.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
				break;
			}
		}
	}

	/**
	 * Names shown in the list. It is filled once in onCreate, in whatever order the map's entry
	 * set iterates, and the adapter holds it.
	 */
	private List<String> mList_City = new ArrayList<String>();
	private XListView mXListView = null;
	private CommonAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_city);
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		Tools.setDrawResource(this,root_layout,R.drawable.bg_diantai);
		// Must run before the adapter is built, because it assigns mContext, which the adapter
		// constructor receives.
		init_View();
		
		Iterator<Map.Entry<String, List<RadioInfo>>> iter = MusicApp.mRadioMap
				.entrySet().iterator();
		
		// the central and internet stations are listed elsewhere, not as cities
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Concatenating with an empty string turns the key into text; a null key would become
			// "null" rather than throw.
			String country = "" + entry.getKey();
			if (!country.equals("中央") && !country.equals("网络")){
				mList_City.add(country);
			}
			
		}
		mAdapter = new CommonAdapter<String>(mContext, mList_City,
				R.layout.diantai_list_item) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.diantai_list_item_tv, item);
			}
		};
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = (String) mXListView
						.getItemAtPosition(position);
				// getItemAtPosition can return null for a position with no backing item, so such
				// taps are ignored.
				if (city != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, DianTaiCityChannelActivity.class);
					Bundle bundle = new Bundle();
					// DianTaiCityChannelActivity reads this key in its onCreate to pick the
					// station list.
					bundle.putString("DianTaiCity", city);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});
	}

	private void init_View() {
		mContext = this;
		if (mXListView == null) {
			mXListView = (XListView) findViewById(R.id.diantai_list_city);
		}
		if (mImgBack == null) {
			mImgBack = (ImageView) findViewById(R.id.diantai_city_imgback);
		}
		if (mImgHome == null) {
			mImgHome = (ImageView) findViewById(R.id.diantai_city_imghome);
		}
		ClickListener listener = new ClickListener();
		mImgBack.setOnClickListener(listener);
		mImgHome.setOnClickListener(listener);
	}

	private ImageView mImgHome = null;

	/**
	 * The back key finishes the screen and reports the event as consumed; every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of the Tools.setDrawResource call in onCreate on the same root layout.
		Tools.setDrawRecycle(root_layout);
	}
}
