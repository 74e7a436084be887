/*
 * Shows a grid of top-level categories fetched as JSON over HTTP, and opens the next screen for
 * the tapped one. onCreate wires the views and attaches an empty adapter, then issues one GET. On
 * success, getCategorieList parses the response into mList, which is then copied into the adapter.
 * A tap reads mList by position and passes that entry to HimalayaSecondActivity, so mList and the
 * adapter's list must hold the same items in the same order.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.model.Himalaya_Categorie_Info;
import com.dorvarex.ihavespeaker.util.HimalayaSignature;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HimalayaFirstActivity extends BaseActivity {
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private ImageView img_back, img_home;

	private FinalBitmap fb;
	/**
	 * Activity-side copy of the categories. The adapter keeps its own copy, and click handling
	 * indexes this one, so onSuccess refills both together.
	 */
	private List<Himalaya_Categorie_Info> mList = new ArrayList<Himalaya_Categorie_Info>();
	private String LogTag = "HimalayaFirstActivity";

	private HimalayaSignature mHimalayaSignature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_himalaya_1);

		// Created before the adapter so getView can always call fb.display; each cell shows the
		// configured loading image until its cover is loaded.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.icon_default_loading);

		img_back = (ImageView) findViewById(R.id.himalaya_back_1);
		img_home = (ImageView) findViewById(R.id.himalaya_home_1);
		mGridView = (GridView) findViewById(R.id.himalaya_gridview);

		OnItemClick onItemClick = new OnItemClick();
		img_home.setOnClickListener(onItemClick);
		img_back.setOnClickListener(onItemClick);

		mImageAdapter = new HimalayaFirstActivity.ImageAdapter(mList);
		mGridView.setAdapter(mImageAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(HimalayaFirstActivity.this, mList.get(position).getCategory_name(), Toast.LENGTH_SHORT).show();
				/*   跳转页面        */
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, HimalayaSecondActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle mBundle = new Bundle();
				// Hands over the whole category object under "SelectCategorie", the key
				// HimalayaSecondActivity reads back; that screen finishes if the extra is missing.
				mBundle.putParcelable("SelectCategorie", mList.get(position));
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		mHimalayaSignature = HimalayaSignature.getInstance();

		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3); //异常重复请求
		fh.configTimeout(5000); //设置超时时间
		// Sent once per onCreate. The grid stays empty until onSuccess, and a failure is only
		// logged.
		fh.get(mHimalayaSignature.getUrl_CategoriesList(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (t != null && !t.toString().equals("")) {
					// Cleared first so a repeated success replaces rather than appends; mList must
					// be filled before addData, which copies from it.
					mList.clear();
					mList.addAll(getCategorieList(t));
					mImageAdapter.addData(mList);
					mImageAdapter.notifyDataSetChanged();
				} else {
					Log.e(LogTag, "JsonStr空");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.e(LogTag, "获取失败=" + strMsg);
			}
		});
	}

	/**
	 * Parses a JSON array of category objects. A missing key or a non-object element throws, ends
	 * the loop and shows a toast, but the items parsed so far are still returned: with three
	 * elements where the second lacks "kind", the result holds one item. Text that is not a JSON
	 * array yields an empty list.
	 */
	private List<Himalaya_Categorie_Info> getCategorieList(String t) {
		List<Himalaya_Categorie_Info> mlist = new ArrayList<Himalaya_Categorie_Info>();
		try {
			JSONArray mJsonArray = new JSONArray(t);
			JSONObject mJsonObject;
			int mint = mJsonArray.length();
			for (int i = 0; i < mint; i++) {
				Himalaya_Categorie_Info mInfo = new Himalaya_Categorie_Info();
				mJsonObject = (JSONObject) mJsonArray.get(i);
				mInfo.setId(mJsonObject.getInt("id"));
				mInfo.setKind(mJsonObject.getString("kind"));
				mInfo.setCategory_name(mJsonObject.getString("category_name"));
				mInfo.setCover_url_small(mJsonObject.getString("cover_url_small"));
				mInfo.setCover_url_middle(mJsonObject.getString("cover_url_middle"));
				mInfo.setCover_url_large(mJsonObject.getString("cover_url_large"));
				mlist.add(mInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_LONG).show();
		}
		return mlist;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only updates what getIntent() returns when an existing instance is brought forward; the
		// category list is not reloaded here.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Holds a list copied from its argument, so changes to mList reach the grid only through
	 * addData.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<Himalaya_Categorie_Info> list = new ArrayList<Himalaya_Categorie_Info>();

		ImageAdapter(List<Himalaya_Categorie_Info> list) {
			this.list.addAll(list);
		}

		public void addData(List<Himalaya_Categorie_Info> list) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			//简单的优化机制
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.himalaya_item_1, parent, false);
				holder = new ViewHolder();
				holder.himalaya_item_image = (ImageView) convertView.findViewById(R.id.himalaya_item_1_image);
				holder.himalaya_item_1_title = (TextView) convertView.findViewById(R.id.himalaya_item_1_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.himalaya_item_1_title.setText(list.get(position).getCategory_name());
			fb.display(holder.himalaya_item_image, list.get(position).getCover_url_large());
			return convertView;
		}
	}

	class ViewHolder {
		ImageView himalaya_item_image;
		TextView himalaya_item_1_title;
	}

	class OnItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case  R.id.himalaya_back_1:
					finish();
					break;
				case R.id.himalaya_home_1:
					Intent intent = new Intent(HimalayaFirstActivity.this, MusicPlay.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	}

	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
		fb.clearCache();
	} 
	
}
