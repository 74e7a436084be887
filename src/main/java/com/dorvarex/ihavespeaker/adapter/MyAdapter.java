/*
 * Binds a list of MusicInfo songs to swipeable rows, each a SlideView wrapping the music_item
 * layout, and drives a per-row pop-out menu of three image buttons for favorite, share and
 * add-to-folder. Callers fill the list through the setData family, which either sorts by the first
 * letter of the song name (pinyin for Chinese) or keeps the given order. getView rebinds a
 * recycled row's text, favorite icon, playing background and click listeners on every call. The
 * click listeners write to adapter state (curId, curShow, mLastViewHolder,
 * mLastSlideViewWithStatusOn) that the next getView pass reads. Folder and share clicks reach the
 * host only through the two callback interfaces.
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

public class MyAdapter extends BaseAdapter {

    /**
     * Used to inflate nothing directly, but to build SlideViews and load drawables and the playing
     * background.
     */
    private Context context;
	private ArrayList<MusicInfo> mMusicList;
	private ServiceManager mServiceManager;
	private LayoutInflater mLayoutInflater;
	/**
	 * Source code of the current list, written only by setData(list, from) and setDataNoSort; only
	 * the value 5 changes behaviour, in FavoriteClickListener.
	 */
	private int mFrom;
	/**
	 * Holder whose pop-out menu was toggled by the last more-button click; lets the next click on
	 * another row collapse this one first.
	 */
	private ViewHolder mLastViewHolder = null;
	private MusicInfo selectMusicInfo;

	/**
	 * Song _id whose menu was just toggled; getView compares it with each bound row, then resets
	 * it to -1 after that row is bound once.
	 */
	private int curId = -1;
	/**
	 * True when the last toggle opened the menu; getView leaves that row's menu open instead of
	 * hiding it.
	 */
	private boolean curShow = false;

	/**
	 * The one row currently swiped open, so opening another row can shrink it.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	/**
	 * Negative pixel offsets for menu1, menu2 and menu3, so the buttons slide left 50, 100 and 150
	 * dp, each 50 dp further than the last.
	 */
	private int dim1, dim2, dim3;

	public MyAdapter(Context context, ServiceManager sm) {
		mLayoutInflater = LayoutInflater.from(context);
		mMusicList = new ArrayList<MusicInfo>();
		mServiceManager = sm;
		this.context = context;

		dim1 = -Tools.dipToPx(context, 50);
		dim2 = -Tools.dipToPx(context, 100);
		dim3 = -Tools.dipToPx(context, 150);
	}

	public void setSelectMusicInfo(MusicInfo selectMusicInfo) {
		this.selectMusicInfo = selectMusicInfo;
	}

	public MusicInfo getSelectMusicInfo() {
		return selectMusicInfo;
	}

	/**
	 * Replaces and sorts the list, then records where it came from; mFrom is set after the notify,
	 * so the redraw already queued will read it.
	 */
	public void setData(List<MusicInfo> list, int from) {
		setData(list);
		mFrom = from;
	}

	/**
	 * With null or empty input the list is still cleared, and observers are notified.
	 */
	public void setData(List<MusicInfo> list) {
		mMusicList.clear();
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
			// Sorted by the first character of musicName only, so every name must be non-empty.
			Collections.sort(mMusicList, comparator);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends and re-sorts the whole list; null or empty input leaves the list unchanged and sends
	 * no notification.
	 */
	public void addData(List<MusicInfo> list) {
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
			Collections.sort(mMusicList, comparator);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Same as setData but keeps the caller's order; leaves mFrom unchanged.
	 */
	public void setNoSortData(List<MusicInfo> list) {
		mMusicList.clear();
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addNoSortData(List<MusicInfo> list) {
		if (list != null && list.size() > 0) {
			mMusicList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Unsorted counterpart of setData(list, from).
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
	 * Hands the current list to the service manager; an empty list is not sent.
	 */
	public void refreshPlayingList() {
		if (mMusicList.size() > 0) {
			mServiceManager.refreshMusicList(mMusicList);
		}
	}

	/**
	 * Returns the live list, so outside changes skip notifyDataSetChanged until someone calls it.
	 */
	public List<MusicInfo> getData() {
		return mMusicList;
	}

	/**
	 * Both arguments are ignored; the call only forces a rebind, and getView finds the playing
	 * song itself.
	 */
	public void setPlayState(int playState, int playIndex) {
		notifyDataSetChanged();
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
		// Ids are positions, so they change whenever the list is re-sorted or an item removed.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are assumed to be SlideViews built below.
        SlideView slideView = (SlideView) convertView;
        ViewHolder viewHolder;
        if(slideView == null){
            
            // The item layout is wrapped in a new SlideView, which gets a ViewHolder as its tag
            // and a slide listener once, on creation only.
            View itemView = mLayoutInflater.inflate(R.layout.music_item, null);        
            slideView = new SlideView(context);
            slideView.setContentView(itemView);
            viewHolder = new ViewHolder(slideView);
            ItemSlideListener itemSlideListener = new ItemSlideListener();
            slideView.setOnSlideListener(itemSlideListener);

            slideView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) slideView.getTag(); 
        }

        // Favorite state is read from the global map keyed by the song's data field, and both
        // favorite icons are set together.
        MusicInfo music = getItem(position);        
        //收藏相关
        if (MusicUtils.mFavoriteHashmap.containsKey(music.data)) {
            viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavoritecl);
            viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavoritecl);
        }else {
            viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavorite);
            viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavorite);
        }

		// Shows a one-based number before the name, e.g. position 0 and name "Song" give "1.Song".
		viewHolder.music_name.setText(new StringBuilder().append(position + 1)
					.append(".").append(music.musicName).toString());
        viewHolder.music_item_info.setText(music.artist);

        // The playing highlight is shown only when no wifi device is set and this row's data
        // matches the current song; all other rows get a transparent background.
        MusicInfo curMusic = Tools.getCurPlayMusic();
		if(MusicApp.wifiDeviceInfo == null 
				&& curMusic != null
                && curMusic.data.equals(music.data)) {
			// The background bitmap is decoded at full size on every bind of the playing row.
			InputStream is = context.getResources().openRawResource(R.drawable.play_bg);
			BitmapFactory.Options	options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			Bitmap mBgBitmap = BitmapFactory.decodeStream(is, null, options);	
			try { is.close(); } catch (IOException e) { }
			viewHolder.layout.setBackgroundDrawable(null);
			viewHolder.layout.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
		}else{
			viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
		}

		// New listeners are made on each bind because they capture the position or _id of the song
		// now shown in this recycled row.
		MoreMenuClickListener moreMenuClickListener = new MoreMenuClickListener();
		moreMenuClickListener.init(viewHolder, slideView, music._id);
		viewHolder.musicmoreimg.setOnClickListener(moreMenuClickListener);
		
		FavoriteClickListener favoriteClickListener = new FavoriteClickListener();
		favoriteClickListener.init(viewHolder, position);
        // The touch listener only swaps the button background while pressed.
        viewHolder.add_favorite_op.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_morefavoritecl));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_morefavorite));
				}
				// Returning false lets the click listener still receive the tap.
				return false;
			}
		});
		viewHolder.add_favorite_op.setOnClickListener(favoriteClickListener);
		viewHolder.music_menu1.setOnClickListener(favoriteClickListener);
		
		// On the first rebind after a toggle: a close toggle (curShow false) animates the buttons
		// back and hides them, and an open toggle leaves them where they are.
		if (curId == music._id) {
			if (!curShow) {
				final ViewHolder holder = viewHolder;
				ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
	    			@Override
	    			public void onAnimationEnd(Animator animation) {
	    				holder.music_menu_info.setVisibility(View.INVISIBLE);
	    				holder.music_menu1.setVisibility(View.INVISIBLE);
	    				holder.music_menu2.setVisibility(View.INVISIBLE);
	    				holder.music_menu3.setVisibility(View.GONE);
	    			}
	    		});
			}
			// Cleared so later rebinds of this or any row fall into the hiding branch below.
			curId = -1;
		} else {
			// Every other row has its menu hidden at once, without animation.
			viewHolder.music_menu1.setVisibility(View.INVISIBLE);
			viewHolder.music_menu2.setVisibility(View.INVISIBLE);
			viewHolder.music_menu3.setVisibility(View.INVISIBLE);
			viewHolder.music_menu_info.setVisibility(View.GONE);
		}

		// The folder button and menu3 share one listener, as share_music_op and menu2 do below.
		MusicFolderClickListener musicFolderClickListener = new MusicFolderClickListener();
		musicFolderClickListener.init(viewHolder, position);
        viewHolder.add_music_folder_op.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add_2c));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add_2));
				}
				return false;
			}
		});
		viewHolder.add_music_folder_op.setOnClickListener(musicFolderClickListener);
		viewHolder.music_menu3.setOnClickListener(musicFolderClickListener);
		
		ShareMusicClickListener shareMusicClickListener = new ShareMusicClickListener();
		shareMusicClickListener.init(viewHolder, position);
        viewHolder.share_music_op.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_moresharec));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_moreshare));
				}
				return false;
			}
		});
		viewHolder.share_music_op.setOnClickListener(shareMusicClickListener);
		viewHolder.music_menu2.setOnClickListener(shareMusicClickListener);

		return slideView;
	}
	/**
	 * Keeps at most one row swiped open: any other open row is shrunk before the new status is
	 * recorded.
	 */
	class ItemSlideListener implements SlideView.OnSlideListener{

        @Override
        public void onSlide(View view, int status) {

            // Shrinks the previously open row only when the event comes from a different view.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            // 2: the slide view has been opened
            if (status == SLIDE_STATUS_ON) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
        
    }

	/**
	 * Toggles the favorite state of the song at the bound position and updates both favorite icons
	 * in place.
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
			// Position was fixed at bind time and is looked up again at click time.
			if (MusicUtils.mFavoriteHashmap.containsKey(mMusicList.get(position).data)) {
				MusicUtils.mFavoriteDao.deleteById(mMusicList.get(position)._id);
				viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavorite);
				viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavorite);
				// 5: the list shows the favorites, so the removed entry leaves it
				if (mFrom == 5) {
					// In the favorites list (mFrom 5) the song is removed and the list redrawn,
					// which rebinds rows with new positions.
					mMusicList.remove(position);
					notifyDataSetChanged();
				}
			} else {
				// Adds the song to favorites; the list is not redrawn, only the icons change.
				MusicUtils.mFavoriteDao.saveMusicInfo(mMusicList.get(position));
				viewHolder.add_favorite_op.setImageResource(R.drawable.btn_morefavoritecl);
				viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavoritecl);
			}
		}
	}
	
	/**
	 * Opens or closes the three-button pop-out for one row and records that row's _id and open
	 * state for getView.
	 */
	class MoreMenuClickListener implements View.OnClickListener {
		private ViewHolder viewHolder;
		private int _id;
		private SlideView slideView;

		public void init(ViewHolder viewHolder, SlideView slideView, int _id) {
			this.viewHolder = viewHolder;
			this.slideView = slideView;
			this._id = _id;
		}

		@Override
		public void onClick(View v) {
			//如果点击的不是上一个
			if (mLastViewHolder != null && !mLastViewHolder.equals(viewHolder)) {
				// When another row's menu was toggled last, its buttons are slid back first and
				// this row is toggled only after that animation ends.
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu1).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu2).translationX(0).setDuration(500);
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu3).translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
	    			@Override
	    			public void onAnimationEnd(Animator animation) {
	    				mLastViewHolder.music_menu1.setVisibility(View.INVISIBLE);
	    				mLastViewHolder.music_menu2.setVisibility(View.INVISIBLE);
	    				mLastViewHolder.music_menu3.setVisibility(View.INVISIBLE);
	    				mLastViewHolder.music_menu_info.setVisibility(View.GONE);
	    				
                        // From here the end callback does the same toggle as the else branch, then
                        // redraws all rows so every other menu is hidden.
                        curId = _id;
						if (viewHolder.music_menu_info.getVisibility() == View.VISIBLE) {
							curShow = false;
							ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(0).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(0).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
				    			@Override
				    			public void onAnimationEnd(Animator animation) {
				    				viewHolder.music_menu_info.setVisibility(View.INVISIBLE);
				    				viewHolder.music_menu1.setVisibility(View.INVISIBLE);
				    				viewHolder.music_menu2.setVisibility(View.INVISIBLE);
				    				viewHolder.music_menu3.setVisibility(View.GONE);
				    			}
				    		});
						} else {
							curShow = true;
							viewHolder.music_menu_info.setVisibility(View.VISIBLE);
							viewHolder.music_menu1.setVisibility(View.VISIBLE);
							viewHolder.music_menu2.setVisibility(View.VISIBLE);
							viewHolder.music_menu3.setVisibility(View.VISIBLE);
							ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(dim1).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(dim2).setDuration(500);
							ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(dim3).setDuration(500).setListener(new AnimatorListenerAdapter() {
				    			@Override
				    			public void onAnimationEnd(Animator animation) {
				    				viewHolder.music_menu1.setVisibility(View.VISIBLE);
				    				viewHolder.music_menu2.setVisibility(View.VISIBLE);
				    				viewHolder.music_menu3.setVisibility(View.VISIBLE);
				    				viewHolder.music_menu_info.setVisibility(View.VISIBLE);
				    			}
				    		});
						}
	    				
	    				// Needed because the other path does not redraw; getView then uses curId
	    				// and curShow to keep or close this row's menu.
	    				notifyDataSetChanged();
	    				
	    			}
	    		});
				// Reset here, but set again to this row's holder at the end of onClick.
				mLastViewHolder = null;
			}else{	
	    		// Same row as last time, or first click: toggle directly; a visible menu_info
	    		// means the menu is open and gets closed.
	    		curId = _id;
	    		if (viewHolder.music_menu_info.getVisibility() == View.VISIBLE) {
	    			curShow = false;
					ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(0).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(0).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
		    			@Override
		    			public void onAnimationEnd(Animator animation) {
		    				viewHolder.music_menu_info.setVisibility(View.INVISIBLE);
		    				viewHolder.music_menu1.setVisibility(View.INVISIBLE);
		    				viewHolder.music_menu2.setVisibility(View.INVISIBLE);
		    				viewHolder.music_menu3.setVisibility(View.GONE);
		    			}
		    		});
				} else {
					curShow = true;
					viewHolder.music_menu_info.setVisibility(View.VISIBLE);
					viewHolder.music_menu1.setVisibility(View.VISIBLE);
					viewHolder.music_menu2.setVisibility(View.VISIBLE);
					viewHolder.music_menu3.setVisibility(View.VISIBLE);
					ViewPropertyAnimator.animate(viewHolder.music_menu1).translationX(dim1).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu2).translationX(dim2).setDuration(500);
					ViewPropertyAnimator.animate(viewHolder.music_menu3).translationX(dim3).setDuration(500).setListener(new AnimatorListenerAdapter() {
		    			@Override
		    			public void onAnimationEnd(Animator animation) {
		    				viewHolder.music_menu1.setVisibility(View.VISIBLE);
		    				viewHolder.music_menu2.setVisibility(View.VISIBLE);
		    				viewHolder.music_menu3.setVisibility(View.VISIBLE);
		    				viewHolder.music_menu_info.setVisibility(View.VISIBLE);
		    			}
		    		});
				}
			}
			// Remembered so the next click on another row collapses this one.
			mLastViewHolder = viewHolder;
		}
	}
    /**
     * Host handler for folder clicks; null means those clicks do nothing.
     */
    private OnMusicFolderCallback onMusicFolderCallback;
    
    public interface OnMusicFolderCallback {
        public void onMusicFolder(int position);
    }
    
    public void setOnMusicFolderCallback(OnMusicFolderCallback onMusicFolderCallback) {
        this.onMusicFolderCallback = onMusicFolderCallback;
    }
	
	/**
	 * Passes the bound position to the folder callback; the holder given to init is not kept.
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
	
    private OnShareMusicCallback onShareMusicCallback;
    
    public interface OnShareMusicCallback {
        public void onShareMusic(MusicInfo musicInfo);
    }
    
    public void setOnShareMusicCallback(OnShareMusicCallback onShareMusicCallback) {
        this.onShareMusicCallback = onShareMusicCallback;
    }
	
	/**
	 * Passes the song object, looked up at click time, to the share callback when one is set.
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
	 * Caches the row's child views so rebinding avoids findViewById; built once per SlideView and
	 * stored as its tag.
	 */
	class ViewHolder {
		TextView music_name;
		TextView music_item_info;
		ImageView playstate_iv;
		ImageView musicmoreimg;
		ImageView add_music_folder_op;
		ImageView add_favorite_op;
		ImageView share_music_op;
		RelativeLayout layout;
		
		RelativeLayout music_menu_info;
		ImageView music_menu1;
		ImageView music_menu2;
		ImageView music_menu3;

		ViewHolder(View view) {
			music_name = (TextView) view.findViewById(R.id.music_name);
			music_item_info = (TextView) view.findViewById(R.id.music_item_info);
			playstate_iv = (ImageView) view.findViewById(R.id.playstate_iv);
			musicmoreimg = (ImageView) view.findViewById(R.id.musicmoreimg);
			add_music_folder_op = (ImageView) view.findViewById(R.id.add_music_folder_op);
			add_favorite_op = (ImageView) view.findViewById(R.id.add_favorite_op);
			share_music_op = (ImageView) view.findViewById(R.id.share_music_op);
			// The row background, used for the playing highlight.
			layout = (RelativeLayout) view.findViewById(R.id.music_item_line);

			// Container and three buttons of the pop-out menu, slid by translationX.
			music_menu_info = (RelativeLayout) view.findViewById(R.id.music_menu_info);
			music_menu1 = (ImageView) view.findViewById(R.id.musicmenuimg1);
			music_menu2 = (ImageView) view.findViewById(R.id.musicmenuimg2);
			music_menu3 = (ImageView) view.findViewById(R.id.musicmenuimg3);
		}
	}
	
	/**
	 * Orders songs by the first character of musicName only; names with the same first letter
	 * compare equal, so the stable Collections.sort keeps their previous order.
	 */
	Comparator<MusicInfo> comparator = new Comparator<MusicInfo>() {
		// Fields of the comparator, overwritten on every compare call.
		char first_l;
		char first_r;
		@Override
		public int compare(MusicInfo lhs, MusicInfo rhs) {
			int result = 0;
			first_l = lhs.musicName.charAt(0);
			first_r = rhs.musicName.charAt(0);
			
            // Chinese first characters are replaced by their pinyin first letter so they sort
            // among Latin names.
            if (StringHelper.checkType(first_l) == StringHelper.CharType.CHINESE) {
            	first_l = StringHelper.getPinyinFirstLetter(first_l);
            }
            if (StringHelper.checkType(first_r) == StringHelper.CharType.CHINESE) {
            	first_r = StringHelper.getPinyinFirstLetter(first_r);
            }
            
        	// Plain char comparison, so uppercase letters come before lowercase ones: 'Z' (90)
        	// sorts before 'a' (97).
        	if (first_l > first_r) {
        		result = 1;
        	} else if (first_l < first_r) {
        		result = -1;
        	}

			return result;
		}
	};

}
