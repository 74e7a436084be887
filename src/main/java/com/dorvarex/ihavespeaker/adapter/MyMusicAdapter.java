/*
 * Backs a list view of songs: holds a sorted or unsorted copy of the given tracks and builds one
 * swipeable row per track. Each row gets a recycled ViewHolder and fresh click listeners bound to
 * its position, which call out through the folder, share and delete callbacks or change favorites
 * directly. A "more" button slides four menu icons open or shut with animations, and curId,
 * curShow and mLastViewHolder carry that open/closed state across notifyDataSetChanged redraws.
 * ItemSlideListener keeps at most one row swiped open at a time. The row matching
 * Tools.getCurPlayMusic gets a highlight background when MusicApp.wifiDeviceInfo is null.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.ServiceManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.SlideView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A new adapter starts empty; rows appear only after setData, setDataNoSort or addData.
 */
public class MyMusicAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<MusicInfo> mMusicList;
	/**
	 * Holder whose slide-out menu was toggled last; MoreMenuClickListener collapses it before
	 * opening another row's menu.
	 */
	private ViewHolder mLastViewHolder = null;
	private ServiceManager mServiceManager;
	
	public interface OnMusicFolderCallback {
		void onMusicFolder(int position);
	}
	
	public interface OnShareMusicCallback {
		void onShareMusic(MusicInfo music);
	}
	
	public interface IMusicItemDeleteCallBack {
		void onDelete(int position);
	}
	
	/**
	 * _id of the song whose menu was just toggled, or -1. getView reads it once on the next redraw
	 * and then resets it to -1.
	 */
	private int curId = -1;
	/**
	 * Whether the last toggle opened the menu (true) or closed it (false). getView animates the
	 * row shut only when this is false.
	 */
	private boolean curShow = false;
	
	private Context context;
	
	private MusicInfo selectMusicInfo;
	
	/**
	 * Applied to every row's SlideView on each getView call.
	 */
	private boolean bIsShowDeleteBtn = true;

	/**
	 * The one row currently swiped open, so that a swipe on another row can shrink it.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	private OnMusicFolderCallback onMusicFolderCallback;
	private OnShareMusicCallback onShareMusicCallback;
	
	private IMusicItemDeleteCallBack mIMusicItemDeleteCallBack;

	/**
	 * Translation offsets for the four menu icons, stored as negative pixels so the icons slide
	 * left. dim1..dim4 come from 100, 150, 200 and 50 dp, in the order used for
	 * music_menu1..music_menu4.
	 */
	private int dim1;
	private int dim2;
	private int dim3;
	private int dim4;
	
	/**
	 * Tag for the screen the list came from. It is read only when a favorite is clicked, where the
	 * value 5 makes an unfavorited row disappear.
	 */
	private int mFrom;
	
	/**
	 * Converts the dp distances once here, so getView and the click handlers can reuse the pixel
	 * values.
	 */
	public MyMusicAdapter(Context context, ServiceManager sm) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mMusicList = new ArrayList<MusicInfo>();
		this.mServiceManager = sm;
		this.context = context;
		
		dim1 = -Tools.dipToPx(context, 100);
		dim2 = -Tools.dipToPx(context, 150);
		dim3 = -Tools.dipToPx(context, 200);
		dim4 = -Tools.dipToPx(context, 50);
	}
	
	public void setDeleteBtnShow() {
		this.bIsShowDeleteBtn = true;
	}
	
	public void setSelectMusicInfo(MusicInfo selectMusicInfo) {
		this.selectMusicInfo = selectMusicInfo;
	}
	
	public MusicInfo getSelectMusicInfo() {
		return this.selectMusicInfo;
	}
	
	/**
	 * Sorts like setData(list) and then records the source tag. The tag is only read at click
	 * time, so setting it after the redraw is enough.
	 */
	public void setData(List<MusicInfo> list, int from) {
		setData(list);
		mFrom = from;
	}
	
	/**
	 * Replaces the contents and sorts them with comparator. A null or empty list leaves the
	 * adapter empty but still redraws. mFrom is left unchanged.
	 */
	public void setData(List<MusicInfo> list) {
		mMusicList.clear();
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
			Collections.sort(mMusicList, comparator);
		}
		notifyDataSetChanged(); 
	}
	
	/**
	 * Appends the new songs and re-sorts the whole list, so existing rows can change position. A
	 * null or empty input does nothing and does not redraw.
	 */
	public void addData(List<MusicInfo> list) {
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
			Collections.sort(mMusicList, comparator);
			notifyDataSetChanged(); 
		}
	}

	/**
	 * Same as setData(list, from) but keeps the caller's order, for lists whose order matters.
	 */
	public void setDataNoSort(List<MusicInfo> list, int from) {
		mMusicList.clear();
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
		}
		notifyDataSetChanged(); 
		mFrom = from;
	}
	
	/**
	 * Passes the adapter's current list to the service as the playing list. The call is skipped
	 * when the list is empty.
	 */
	public void refreshPlayingList() {
		if (mMusicList.size() > 0) {
			mServiceManager.refreshMusicList(mMusicList);
		}
	}
	
	/**
	 * Returns the adapter's own backing list, not a copy. Changes made through it show up only
	 * after notifyDataSetChanged.
	 */
	public List<MusicInfo> getData() {
		return mMusicList;
	}

	/**
	 * Neither argument is read; the call only triggers a redraw, so getView recomputes which row
	 * has the playing highlight.
	 */
	public void setPlayState(int playState, int playIndex) {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public MusicInfo getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows sorting and removals rather than staying with a
		// song.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled views are always SlideViews because this method only ever returns SlideView
		// instances.
		SlideView slideView = (SlideView) convertView;
		
		if (slideView == null) {
            View itemView = mLayoutInflater.inflate(R.layout.my_music_item, null);

            slideView = new SlideView(context);
            slideView.setContentView(itemView);

            viewHolder = new ViewHolder(slideView);
            ItemSlideListener listener = new ItemSlideListener();
            slideView.setOnSlideListener(listener);
            slideView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) slideView.getTag();
        }
		
		// Re-applied on every bind because a recycled SlideView keeps whatever status it had for
		// its previous row.
		slideView.setDeleteBtnStatus(bIsShowDeleteBtn);
		
		final MusicInfo music = getItem(position);
		
		// Membership is keyed by the file path (data), not by _id. Both the row icon and the first
		// menu icon show the same favorite state.
		if (MusicUtils.mFavoriteHashmap.containsKey(music.data)) {
			viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavoritecl);
			viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavoritecl);
		} else {
			viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavorite);
			viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavorite);
		}
		
		// Shows a 1-based number before the name, e.g. position 2 with name "Song" gives "3.Song".
		viewHolder.music_name.setText(new StringBuilder(String.valueOf(position + 1)).append(".").append(music.musicName));
		viewHolder.music_item_info.setText(music.artist);
		
		MusicInfo curMusic = Tools.getCurPlayMusic();
		
		// The highlight needs all three conditions: no Wi-Fi device in MusicApp, a current track,
		// and the same file path as this row. Every other row is reset to transparent, which
		// clears any highlight left on a recycled view.
		if(MusicApp.wifiDeviceInfo == null && curMusic != null && curMusic.data.equals(music.data)){
			// 设置播放布局背景
			InputStream mBgMapStream = context.getResources().openRawResource(R.drawable.play_bg);
			BitmapFactory.Options options = new BitmapFactory.Options();    
			options.inJustDecodeBounds = false;
			// A sample size of 1 decodes the background at full resolution. The decode runs again
			// on every bind of the playing row.
			options.inSampleSize = 1;
			Bitmap mBgBitmap = BitmapFactory.decodeStream(mBgMapStream,null,options);
			try { mBgMapStream.close(); } catch (IOException e) { }
			// Clears the old background before setting the new drawable.
			viewHolder.layout.setBackgroundDrawable(null);
			BitmapDrawable mBgDrawable = new BitmapDrawable(mBgBitmap);
			viewHolder.layout.setBackgroundDrawable(mBgDrawable);
        }else{
        	viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
        }

		// Final copy so the animation-end callback below can reach this row's holder.
		final ViewHolder holder = viewHolder;
		
		MoreMenuClickListener moreMenuClickListener = new MoreMenuClickListener();
		moreMenuClickListener.init(viewHolder, slideView, music._id);
		
		viewHolder.musicmoreimg.setOnClickListener(moreMenuClickListener);
		
		
		FavoriteClickListener favoriteClickListener = new FavoriteClickListener();
		favoriteClickListener.init(viewHolder, position);
		
		// Shows the pressed image while the finger is down and restores it on release. Returning
		// false lets the event continue, so the click listener still fires.
		viewHolder.add_favorite_op.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_morefavoritecl));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_morefavorite));
				}
				return false;
			}
		});
		viewHolder.add_favorite_op.setOnClickListener(favoriteClickListener);
		viewHolder.music_menu1.setOnClickListener(favoriteClickListener);
		
		// Only the row whose menu was just toggled keeps its menu state on this redraw. Its menu
		// animates shut when the toggle closed it, and it is left as is when the toggle opened it.
		if (this.curId == music._id) {
			if (this.curShow == false) {
				ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(viewHolder.music_menu4).translationX(0).setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						holder.music_menu_info.setVisibility(View.INVISIBLE);
						holder.music_menu1.setVisibility(View.INVISIBLE);
						holder.music_menu2.setVisibility(View.INVISIBLE);
						holder.music_menu3.setVisibility(View.INVISIBLE);
						holder.music_menu4.setVisibility(View.GONE);
					}
				});
			}
			// Consumed after one redraw, so later redraws fall into the branch below and hide this
			// row's menu as well.
			this.curId = -1;
		} else {
			// Every other row gets its menu hidden at once, with no animation. Because holders are
			// recycled, this also keeps an open menu from showing up on a different song.
			viewHolder.music_menu1.setVisibility(View.INVISIBLE);
			viewHolder.music_menu2.setVisibility(View.INVISIBLE);
			viewHolder.music_menu3.setVisibility(View.INVISIBLE);
			viewHolder.music_menu4.setVisibility(View.INVISIBLE);
			viewHolder.music_menu_info.setVisibility(View.GONE);
		}
		
		// The row's folder button and the third menu icon share one listener, so both report the
		// same position.
		MusicFolderClickListener musicFolderClickListener = new MusicFolderClickListener();
		musicFolderClickListener.init(viewHolder, position);
		
		viewHolder.add_music_folder_op.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add_2c));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add_2));
				}
				return false;
			}
		});
		viewHolder.add_music_folder_op.setOnClickListener(musicFolderClickListener);
		viewHolder.music_menu3.setOnClickListener(musicFolderClickListener);
		
		// The fourth menu icon and the row's delete button both lead to the delete callback.
		MusicDeleteClickListener musicDeleteClickListener = new MusicDeleteClickListener();
		musicDeleteClickListener.init(viewHolder, position);
		
		viewHolder.music_menu4.setOnClickListener(musicDeleteClickListener);
		viewHolder.delete_music_op.setOnClickListener(musicDeleteClickListener);
		
		// Share is reachable from both the share button and the second menu icon.
		ShareMusicClickListener shareMusicClickListener = new ShareMusicClickListener();
		shareMusicClickListener.init(viewHolder, position);
		
		viewHolder.share_music_op.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_moresharec));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_moreshare));
				}
				return false;
			}
		});
		viewHolder.share_music_op.setOnClickListener(shareMusicClickListener);
		viewHolder.music_menu2.setOnClickListener(shareMusicClickListener);

		return slideView;
	}
	/**
	 * Caches the child views found in one inflated my_music_item layout, so findViewById runs only
	 * when a row is first created.
	 */
	class ViewHolder {
		TextView music_name;
		TextView music_item_info;
		ImageView playstate_iv;
		ImageView musicmoreimg;
		
		ImageView add_music_folder_op;
		ImageView add_favorite_op;
		ImageView share_music_op;
		ImageView delete_music_op;
		
		RelativeLayout layout;
		
		RelativeLayout music_menu_info;
		ImageView music_menu1;
		ImageView music_menu2;
		ImageView music_menu3;
		ImageView music_menu4;

		ViewHolder(View view) {
			music_name = (TextView) view.findViewById(R.id.music_name);
			music_item_info = (TextView) view.findViewById(R.id.music_item_info);
			playstate_iv = (ImageView) view.findViewById(R.id.playstate_iv);
			musicmoreimg = (ImageView) view.findViewById(R.id.musicmoreimg);
			
			add_music_folder_op = (ImageView) view.findViewById(R.id.add_music_folder_op);
			add_favorite_op = (ImageView) view.findViewById(R.id.add_favorite_op);
			share_music_op = (ImageView) view.findViewById(R.id.share_music_op);
			delete_music_op = (ImageView) view.findViewById(R.id.delete_music_op);
			layout = (RelativeLayout)view.findViewById(R.id.music_item_line);
			
			music_menu_info = (RelativeLayout) view.findViewById(R.id.music_menu_info);
			music_menu1 = (ImageView) view.findViewById(R.id.musicmenuimg1);
			music_menu2 = (ImageView) view.findViewById(R.id.musicmenuimg2);
			music_menu3 = (ImageView) view.findViewById(R.id.musicmenuimg3);
			music_menu4 = (ImageView) view.findViewById(R.id.musicmenuimg4);
		}
	}

	/**
	 * Keeps at most one row swiped open: any slide on a row other than the remembered one shrinks
	 * the remembered row.
	 */
	class ItemSlideListener implements SlideView.OnSlideListener {

        @Override
        public void onSlide(View view, int status) {

            // A slide on the already-open row itself does not shrink it.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            // status 2: the item has been slid open
            if (status == SLIDE_STATUS_ON) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
	}
	
	/**
	 * Toggles a row's four-icon menu. Visibility of music_menu_info decides the direction: visible
	 * means close (slide to 0 and hide), anything else means open (show, then slide to the dim
	 * offsets). curId and curShow record the result for getView.
	 */
	class MoreMenuClickListener implements View.OnClickListener {
		private ViewHolder viewHolder;
		private SlideView slideView;
		private int _id;
		
		public void init(ViewHolder viewHolder, SlideView slideView, int _id) {
			this.viewHolder = viewHolder;
			this.slideView = slideView;
			this._id = _id;
		}

		@Override
		public void onClick(View v) {
			// When another row's menu was toggled last, that row is animated shut first. This
			// row's toggle runs only after the collapse ends, followed by a full redraw.
			if (mLastViewHolder != null && !mLastViewHolder.equals(this.viewHolder)) {
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu1).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu2).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu3).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu4).translationX(0).setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mLastViewHolder.music_menu1.setVisibility(View.INVISIBLE);
						mLastViewHolder.music_menu2.setVisibility(View.INVISIBLE);
						mLastViewHolder.music_menu3.setVisibility(View.INVISIBLE);
						mLastViewHolder.music_menu4.setVisibility(View.INVISIBLE);
						mLastViewHolder.music_menu_info.setVisibility(View.GONE);
						// Recorded before the redraw so that getView knows which row to leave open
						// or animate shut.
						curId = _id;
						if (viewHolder.music_menu_info.getVisibility() == View.VISIBLE) {
							curShow = false;
							ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(0).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(0).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(0).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu4).translationX(0).setDuration(500)
							.setListener(new AnimatorListenerAdapter() {
		
								@Override
								public void onAnimationEnd(Animator animation) {
									viewHolder.music_menu_info.setVisibility(View.INVISIBLE);
									viewHolder.music_menu1.setVisibility(View.INVISIBLE);
									viewHolder.music_menu2.setVisibility(View.INVISIBLE);
									viewHolder.music_menu3.setVisibility(View.INVISIBLE);
									viewHolder.music_menu4.setVisibility(View.GONE);
								}
								
							});
						} else {
							curShow = true;
							viewHolder.music_menu_info.setVisibility(View.VISIBLE);
							viewHolder.music_menu1.setVisibility(View.VISIBLE);
							viewHolder.music_menu2.setVisibility(View.VISIBLE);
							viewHolder.music_menu3.setVisibility(View.VISIBLE);
							viewHolder.music_menu4.setVisibility(View.VISIBLE);
							ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(dim1).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(dim2).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(dim3).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu4).translationX(dim4).setDuration(500)
							.setListener( new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									viewHolder.music_menu1.setVisibility(View.VISIBLE);
									viewHolder.music_menu2.setVisibility(View.VISIBLE);
									viewHolder.music_menu3.setVisibility(View.VISIBLE);
									viewHolder.music_menu4.setVisibility(View.VISIBLE);
									viewHolder.music_menu_info.setVisibility(View.VISIBLE);
								}
							});
						}
						// Redraw after the toggle so getView hides the menus of all other rows.
						notifyDataSetChanged();
					}
				});
				// Cleared straight away. The assignment at the end of onClick then makes this row
				// the last toggled.
				mLastViewHolder = null;
			} else {
				// Same toggle as inside the callback above, but run at once because no other row's
				// menu needs to close first. No redraw follows on this path.
				curId = _id;
				if (viewHolder.music_menu_info.getVisibility() == View.VISIBLE) {
					curShow = false;
					ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(0).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(0).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(0).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu4).translationX(0).setDuration(500)
					.setListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							viewHolder.music_menu_info.setVisibility(View.INVISIBLE);
							viewHolder.music_menu1.setVisibility(View.INVISIBLE);
							viewHolder.music_menu2.setVisibility(View.INVISIBLE);
							viewHolder.music_menu3.setVisibility(View.INVISIBLE);
							viewHolder.music_menu4.setVisibility(View.GONE);
						}
						
					});
				} else {
					curShow = true;
					viewHolder.music_menu_info.setVisibility(View.VISIBLE);
					viewHolder.music_menu1.setVisibility(View.VISIBLE);
					viewHolder.music_menu2.setVisibility(View.VISIBLE);
					viewHolder.music_menu3.setVisibility(View.VISIBLE);
					viewHolder.music_menu4.setVisibility(View.VISIBLE);
					
					ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(dim1).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(dim2).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(dim3).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu4).translationX(dim4).setDuration(500)
					.setListener( new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							viewHolder.music_menu1.setVisibility(View.VISIBLE);
							viewHolder.music_menu2.setVisibility(View.VISIBLE);
							viewHolder.music_menu3.setVisibility(View.VISIBLE);
							viewHolder.music_menu4.setVisibility(View.VISIBLE);
							viewHolder.music_menu_info.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			// Every click ends with this row remembered, including a click that closed its own
			// menu.
			mLastViewHolder = this.viewHolder;
		}
	}

	
	/**
	 * Toggles the favorite state of the song at the position bound in getView. It updates the
	 * icons directly instead of redrawing, except when a row is removed.
	 */
	class FavoriteClickListener implements View.OnClickListener {
		private ViewHolder viewHolder;
		private int position;
		
		public void init(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Removal deletes by _id, while membership is checked by file path in
			// mFavoriteHashmap.
			if (MusicUtils.mFavoriteHashmap.containsKey(mMusicList.get(position).data)) {
				MusicUtils.mFavoriteDao.deleteById(mMusicList.get(position)._id);
				viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavorite);
				viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavorite);
				// in the favorites list an unfavorited entry is dropped at once
				if (mFrom == 5) {
					// Removing the row shifts later positions. The redraw that follows rebinds
					// every listener with its new position.
					mMusicList.remove(position);
					notifyDataSetChanged();
				}
			} else {
				// Saves the whole MusicInfo and switches both icons to the selected image.
				MusicUtils.mFavoriteDao.saveMusicInfo(mMusicList.get(position));
				viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavoritecl);
				viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavoritecl);
			}
			
		}
	}
	
	/**
	 * Forwards the row position to the folder callback. Nothing happens when no callback is set;
	 * the holder argument to init is ignored.
	 */
	class MusicFolderClickListener implements View.OnClickListener {
		private int position;
		
		public void init(ViewHolder viewHolder, int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (onMusicFolderCallback != null) {
				onMusicFolderCallback.onMusicFolder(position);
			}
		}
	}
	
	/**
	 * Looks up the song by position only at click time, so it sends whatever is at that index now.
	 */
	class ShareMusicClickListener implements View.OnClickListener {
		private int position;
		
		public void init(ViewHolder viewHolder, int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (onShareMusicCallback != null) {
				onShareMusicCallback.onShareMusic(mMusicList.get(position));
			}
		}
	}
	
	/**
	 * Passes only the position to the callback. Removing the song from this list is left to the
	 * receiver.
	 */
	class MusicDeleteClickListener implements View.OnClickListener {
		private int position;
		
		public void init(ViewHolder viewHolder, int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (mIMusicItemDeleteCallBack != null) {
				mIMusicItemDeleteCallBack.onDelete(position);
			}
		}
	}
	
	public void setOnMusicFolderCallback(OnMusicFolderCallback onMusicFolderCallback) {
		this.onMusicFolderCallback = onMusicFolderCallback;
	}
	
	public void setOnShareMusicCallback(OnShareMusicCallback onShareMusicCallback) {
		this.onShareMusicCallback = onShareMusicCallback;
	}
	
	public void setOnMusicItemDeleteCallBack(IMusicItemDeleteCallBack iMusicItemDeleteCallBack) {
		this.mIMusicItemDeleteCallBack = iMusicItemDeleteCallBack;
	}
	
	/**
	 * Orders songs by the first character of the name alone. A leading character classed as
	 * CHINESE is replaced by its pinyin first letter from StringHelper, and then the char codes
	 * are compared.
	 */
	Comparator<MusicInfo> comparator = new Comparator<MusicInfo>() {
		char first_l;
		char first_r;
	    @Override
		public int compare(MusicInfo lhs, MusicInfo rhs) {
			int reInt = 0;
			// Names with equal first characters compare as 0. Collections.sort is stable, so such
			// songs keep their incoming relative order.
			first_l = lhs.musicName.charAt(0);
			first_r = rhs.musicName.charAt(0);
			if (StringHelper.checkType(first_l) == StringHelper.CharType.CHINESE) {
				first_l = StringHelper.getPinyinFirstLetter(first_l);
			}
			if (StringHelper.checkType(first_r) == StringHelper.CharType.CHINESE) {
				first_r = StringHelper.getPinyinFirstLetter(first_r);
			}

			// Raw char comparison is case-sensitive: "Apple" ('A' = 65) sorts before "banana" ('b'
			// = 98), and so does "Zoo" ('Z' = 90).
			if (first_l > first_r) {
				reInt = 1;
			} else if (first_l < first_r) {
				reInt = -1;
			}
			
			return reInt;
		}
	};
	
}
