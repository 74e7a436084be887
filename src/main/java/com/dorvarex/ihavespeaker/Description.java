/*
 * Shows a one-page guide in a ViewPager, built from item03 over the welcome drawable. When
 * MusicApp.welcomeflag is 0, the begin text stores firstflag and the app's version code in the
 * "ihavespeaker" preferences and opens DeviceConnectActivity. Otherwise it resets the flag to 0
 * and closes. The decoded background bitmap is kept in a field so onDestroy can recycle it.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

public class Description extends BaseActivity {
	private ViewPager viewPager; 
	private ArrayList<View> pageViews; 
	public int indeximg = 0;
	private ViewGroup main; 
	private ViewGroup group; 

	private Bitmap mBgBitmap1 = null;
	private Bitmap mBgBitmap2 = null;
	private Bitmap mBgBitmap3 = null;
	private SharedPreferences settings;
	@SuppressLint({ "InflateParams", "HandlerLeak" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same layout is inflated again below and set a second time; the pager and group used
		// are looked up in that second copy, main.
		setContentView(R.layout.activity_productdescription);
		settings = getSharedPreferences("ihavespeaker", MODE_PRIVATE);
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
	
		// Only this one view is added, so the adapter's count is 1 and the pager holds a single
		// page.
		View view3 = inflater.inflate(R.layout.item03, null);
		mBgBitmap3 = BitmapFactory.decodeResource(this.getResources(),R.drawable.welcome);
		view3.setBackgroundDrawable(new BitmapDrawable(mBgBitmap3));
		pageViews.add(view3);

		main = (ViewGroup) inflater.inflate(R.layout.activity_productdescription, null);
		group = (ViewGroup)main.findViewById(R.id.viewGroup); 
        viewPager = (ViewPager) main.findViewById(R.id.guidePages); 
		setContentView(main);
		
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		TextView ihavebegin=(TextView) view3.findViewById(R.id.ihavebegin);
		ihavebegin.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		ihavebegin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A welcomeflag of 0 is treated as the first run: DeviceConnectActivity receives
				// connectType 1 and sourceType 2, and this screen finishes so Back does not return
				// to it.
				if(MusicApp.welcomeflag==0){
					settings.edit().putInt("firstflag", 1).commit();
					settings.edit().putInt("ihaveVersion", MusicApp.versionCode).commit();
					Intent intent=new Intent(Description.this, DeviceConnectActivity.class);
					intent.putExtra("connectType", 1);
					intent.putExtra("sourceType", 2);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					Description.this.finish();
				}else{
					MusicApp.welcomeflag=0;
					Description.this.finish();
				}
			}
		});
	}

	/**
	 * Recycles each background bitmap that is set and not yet recycled, then nulls the field so it
	 * cannot be recycled twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		settings=null;
		if (mBgBitmap1 != null && !mBgBitmap1.isRecycled()) {
			mBgBitmap1.recycle();
			mBgBitmap1 = null;
		}

		if (mBgBitmap2 != null && !mBgBitmap2.isRecycled()) {
			mBgBitmap2.recycle();
			mBgBitmap2 = null;
		}
		if (mBgBitmap3 != null && !mBgBitmap3.isRecycled()) {
			mBgBitmap3.recycle();
			mBgBitmap3 = null;
		}
	}

	
	/**
	 * Serves the prebuilt views in pageViews: instantiateItem adds the view at that position to
	 * the pager and returns it as the key, isViewFromObject compares keys by identity, and
	 * destroyItem removes the view again.
	 */
	class GuidePageAdapter extends PagerAdapter { /** * 获取当前窗体界面数 */ 
		@Override
		public int getCount() { 
		return pageViews.size(); 
	} 
		/** * 判断是否由对象生成界面 */ 
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1; 
	} 
		@Override
		public int getItemPosition(Object object) { return super.getItemPosition(object); 
	} 
		/** * 销毁position位置的界面 */ 
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1)); 
	} 
		@Override
		public void finishUpdate(View arg0) { } 
		/** * 初始化position位置的界面 */ 
		@Override
		public Object instantiateItem(View arg0, int arg1) { ((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1); }
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { } 
		@Override
		public Parcelable saveState() { return null; 
	} 
		@Override
		public void startUpdate(View arg0) { } 
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener { @Override
	public void onPageScrollStateChanged(int arg0) { } @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int index) { 
	}
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes the activity but returns false, so the key event is reported as not
	    // handled.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	

}
