/*
 * Shows a list of MusicInfo entries as swipeable SlideView rows and keeps them sorted by the first
 * letter of their name, with a leading Chinese character compared by its pinyin first letter.
 * getView binds each row: it sets the favorite icons from MusicUtils.mFavoriteHashmap, highlights
 * the row matching the service's current music, and attaches fresh listeners that carry that row's
 * position or _id. A per-row "more" button slides two menu icons out or back. The adapter-wide
 * fields mLastViewHolder, curId and curShow carry which row's menu was last toggled across
 * rebinds. Share and folder clicks are forwarded by position to callbacks the host sets, while
 * favorite clicks save or delete through MusicUtils.mFavoriteRadioInfoDao.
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

public class DianTaiFavoriteAdapter extends BaseAdapter {

	private ArrayList<MusicInfo> mMusicList;
	private LayoutInflater mLayoutInflater;
	private ServiceManager mServiceManager;
	/**
	 * Holder whose "more" button was pressed last; a press on a different row's button first
	 * animates this holder's menu icons back to zero offset.
	 */
	private ViewHolder mLastViewHolder = null;

	/**
	 * Last row that reported SLIDE_STATUS_ON; when another row slides, this one is shrunk, so only
	 * one row stays open.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * _id of the row whose menu was just toggled; getView checks it for the matching row and then
	 * resets it to -1, so it affects one rebind only.
	 */
	private int curId = -1;
	/**
	 * True when the last toggle opened the menu, false when it closed it; getView replays the
	 * close animation only for false.
	 */
	private boolean curShow = false;
	private Context context;

	/**
	 * Source code passed to setData or setDataNoSort; the value 8 makes un-favoriting remove the
	 * row from the list.
	 */
	private int mFrom;

	public DianTaiFavoriteAdapter(Context context, ServiceManager sm) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mMusicList = new ArrayList<MusicInfo>();
		this.mServiceManager = sm;
		this.context = context;
	}

	/**
	 * Stored only for callers through the getter and setter; nothing else in the adapter reads it.
	 */
	private MusicInfo selectMusicInfo;

	public void setSelectMusicInfo(MusicInfo selectMusicInfo) {
		this.selectMusicInfo = selectMusicInfo;
	}

	public MusicInfo getSelectMusicInfo() {
		return selectMusicInfo;
	}

	/**
	 * Replaces, sorts and notifies through setData, then records the source code.
	 */
	public void setData(List<MusicInfo> list, int from) {
		setData(list);
		this.mFrom = from;
	}

	/**
	 * Always empties the list and notifies, whether or not new items were added.
	 */
	public void setData(List<MusicInfo> list) {
		this.mMusicList.clear();
		if (list != null && list.size() > 0) {
			this.mMusicList.addAll(list);
			Collections.sort(mMusicList, comparator);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends and re-sorts the whole list, so new items are merged into place rather than added at
	 * the end; a null or empty list changes nothing and skips the notify.
	 */
	public void addData(List<MusicInfo> list) {
		if (list != null && list.size() > 0) {
			this.mMusicList.addAll(list);
			Collections.sort(mMusicList, comparator);
			notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the caller's order and does not call notifyDataSetChanged, so the caller must notify
	 * before the list redraws.
	 */
	public void setDataNoSort(List<MusicInfo> list, int from) {
		this.mMusicList.clear();
		if (list != null && list.size() > 0) {
			this.mMusicList.addAll(list);
		}
		this.mFrom = from;
	}

	/**
	 * Hands the adapter's own list to the service, so the playing list follows this adapter's
	 * sorted order; an empty list is not sent.
	 */
	public void refreshPlayingList() {
		if (mMusicList.size() > 0) {
			mServiceManager.refreshMusicList(mMusicList);
		}
	}

	/**
	 * Returns the backing list itself, so a caller's changes alter the adapter without any notify.
	 */
	public List<MusicInfo> getData() {
		return mMusicList;
	}

	/**
	 * Both arguments are ignored; the redraw works because getView finds the playing row from the
	 * service's current music.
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
		// Ids are positions, so an entry's id changes after sorting or after a removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The cast holds because every row this adapter creates is a SlideView wrapping the
		// inflated layout.
		SlideView slideView = (SlideView) convertView;
		// 当为空的时候才创建并new对象进去，其他的时候getTag即可
		if (slideView == null) {
			// Inflated without a parent because the view is placed inside the SlideView through
			// setContentView rather than into the list.
			View itemView = mLayoutInflater.inflate(
					R.layout.diantai_favorite_item, null);

			slideView = new SlideView(context);
			slideView.setContentView(itemView);

			viewHolder = new ViewHolder(slideView);
			ItemSlideListener itemSlideListener = new ItemSlideListener();
			slideView.setOnSlideListener(itemSlideListener);
			slideView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) slideView.getTag();
		}

		final MusicInfo music = getItem(position);
		// Both icons are set in both branches, because a recycled row may still show the previous
		// entry's favorite state.
		if (MusicUtils.mFavoriteHashmap.containsKey(music.data)) {
			viewHolder.add_favorite_op
					.setImageResource(R.drawable.btn_morefavoritecl);
			viewHolder.music_menu1
					.setImageResource(R.drawable.btn_morefavoritecl);
		} else {
			viewHolder.add_favorite_op
					.setImageResource(R.drawable.btn_morefavorite);
			viewHolder.music_menu1.setImageResource(R.drawable.btn_morefavorite);
		}
		// Numbering is one-based, e.g. position 0 with name "Song" shows "1.Song".
		viewHolder.music_name.setText((position + 1) + "." + music.musicName);
		viewHolder.music_item_info.setText(music.artist);

		// The current entry is matched by its data field, and play_bg is decoded at sample size 1
		// (full size) on every bind of that row.
		if (MusicApp.mServiceManager.getCurMusic() != null
				&& getItem(position).data.equals(MusicApp.mServiceManager
						.getCurMusic().data)) {
			InputStream is = context.getResources().openRawResource(
					R.drawable.play_bg);
			BitmapFactory.Options opt;
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			Bitmap mBgBitmap = BitmapFactory.decodeStream(is, null, opt);
			try {
				is.close();
			} catch (IOException e) {
			}
			viewHolder.layout.setBackgroundDrawable(null);
			viewHolder.layout.setBackgroundDrawable(new BitmapDrawable(
					mBgBitmap));
		} else {
			// Required for recycled rows, which may still carry the highlight bitmap from another
			// position.
			viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
		}

		/****** 更多 start *****/
		MoreMenuClickListener moreMenuClickListener = new MoreMenuClickListener();
		// New listeners are made on every bind so a recycled view never keeps a stale position or
		// _id.
		moreMenuClickListener.init(viewHolder, slideView, music._id);
		viewHolder.musicmoreimg.setOnClickListener(moreMenuClickListener);

		FavoriteClickListener favoriteClickListener = new FavoriteClickListener();
		favoriteClickListener.init(viewHolder, position);
		// Only swaps the button background on press and release; returning false lets the click
		// listener still fire.
		viewHolder.add_favorite_op.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v)
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(
													R.drawable.btn_morefavoritecl));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView) v)
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(
													R.drawable.btn_morefavorite));
						}

						return false;
					}
				});
		viewHolder.add_favorite_op.setOnClickListener(favoriteClickListener);
		viewHolder.music_menu1.setOnClickListener(favoriteClickListener);

		// For the row just toggled: if the menu was closed (curShow false), the close animation
		// runs again on this rebind; if it was opened, the views keep their state. All other rows
		// have their menu icons hidden.
		if (curId == music._id) {
			if (!curShow) {
				ViewPropertyAnimator.animate(viewHolder.music_menu1)
						.translationX(0).setDuration(500);
				final ViewHolder holder = viewHolder;
				ViewPropertyAnimator
						.animate(viewHolder.music_menu2)
						.translationX(0)
						.setDuration(500)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								holder.music_menu_info
										.setVisibility(View.INVISIBLE);
								holder.music_menu1.setVisibility(View.INVISIBLE);
								holder.music_menu2.setVisibility(View.GONE);
							}
						});
			}
			curId = -1;
		} else {
			viewHolder.music_menu1.setVisibility(View.INVISIBLE);
			viewHolder.music_menu2.setVisibility(View.INVISIBLE);
			viewHolder.music_menu_info.setVisibility(View.GONE);
		}
		/****** 更多 end *****/

		MusicFolderClickListener musicFolderClickListener = new MusicFolderClickListener();
		// add_music_folder_op is GONE for every row, so in practice this listener is reached
		// through music_menu3.
		musicFolderClickListener.init(viewHolder, position);
		viewHolder.add_music_folder_op
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v).setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.btn_add_2c));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView) v).setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.btn_add_2));
						}

						return false;
					}
				});
		viewHolder.add_music_folder_op
				.setOnClickListener(musicFolderClickListener);
		viewHolder.music_menu3.setOnClickListener(musicFolderClickListener);

		ShareMusicClickListener shareMusicClickListener = new ShareMusicClickListener();
		shareMusicClickListener.init(viewHolder, position);
		viewHolder.share_music_op
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v).setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.bt_moresharec));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView) v).setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.bt_moreshare));
						}

						return false;
					}
				});
		viewHolder.share_music_op.setOnClickListener(shareMusicClickListener);
		viewHolder.music_menu2.setOnClickListener(shareMusicClickListener);

		return slideView;
	}

	/**
	 * Caches the row's child views, looked up through the SlideView that holds the inflated
	 * content.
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
			this.music_name = (TextView) view.findViewById(R.id.music_name);
			this.music_item_info = (TextView) view
					.findViewById(R.id.music_item_info);
			this.playstate_iv = (ImageView) view
					.findViewById(R.id.playstate_iv);
			this.musicmoreimg = (ImageView) view
					.findViewById(R.id.musicmoreimg);
			this.add_music_folder_op = (ImageView) view
					.findViewById(R.id.add_music_folder_op);
			this.add_favorite_op = (ImageView) view
					.findViewById(R.id.add_favorite_op);
			this.share_music_op = (ImageView) view
					.findViewById(R.id.share_music_op);
			this.layout = (RelativeLayout) view
					.findViewById(R.id.music_item_line);

			this.music_menu_info = (RelativeLayout) view
					.findViewById(R.id.music_menu_info);
			this.music_menu1 = (ImageView) view.findViewById(R.id.musicmenuimg1);
			this.music_menu2 = (ImageView) view.findViewById(R.id.musicmenuimg2);
			this.music_menu3 = (ImageView) view.findViewById(R.id.musicmenuimg3);

			// Hides the add-to-folder button in every row the adapter creates.
			this.add_music_folder_op.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards a click to the host's share callback with the bound position; nothing happens if no
	 * callback is set.
	 */
	class ShareMusicClickListener implements View.OnClickListener {
		private int position;

		public void init(ViewHolder viewHolder, int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (onShareMusicCallback != null) {
				onShareMusicCallback.onShareMusic(position);
			}
		}
	}

	class MusicFolderClickListener implements View.OnClickListener {
		private int position;

		/**
		 * The holder argument is not used; only the position is kept.
		 */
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
	 * Toggles the favorite state of the bound entry through the DAO and updates both icons
	 * directly instead of waiting for a rebind.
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
			if (MusicUtils.mFavoriteHashmap.containsKey(mMusicList.get(position).data)) {
				MusicUtils.mFavoriteRadioInfoDao.deleteByData(mMusicList
						.get(position).data);
				viewHolder.add_favorite_op
						.setImageResource(R.drawable.btn_morefavorite);
				viewHolder.music_menu1
						.setImageResource(R.drawable.btn_morefavorite);
				// With source code 8 the entry leaves the list, and the notify rebinds every row
				// so the later rows get listeners with their shifted positions.
				if (mFrom == 8) {
					mMusicList.remove(position);
					notifyDataSetChanged();
				}
			} else {
				MusicUtils.mFavoriteRadioInfoDao.saveMusicInfo(mMusicList
						.get(position));
				viewHolder.add_favorite_op
						.setImageResource(R.drawable.btn_morefavoritecl);
				viewHolder.music_menu1
						.setImageResource(R.drawable.btn_morefavoritecl);
			}
		}
	}

	/**
	 * Opens or closes the two-icon menu of one row and records the toggle in curId and curShow for
	 * getView.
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

		public void onClick(View v) {
			// Another row was toggled before: its icons are animated back to zero offset first,
			// and this row is toggled only in that animation's end callback.
			if (mLastViewHolder != null && !mLastViewHolder.equals(viewHolder)) {
				ViewPropertyAnimator.animate(mLastViewHolder.music_menu1)
						.translationX(0).setDuration(500);
				ViewPropertyAnimator
						.animate(mLastViewHolder.music_menu2)
						.translationX(0)
						.setDuration(500)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mLastViewHolder.music_menu1
										.setVisibility(View.INVISIBLE);
								mLastViewHolder.music_menu2
										.setVisibility(View.INVISIBLE);
								mLastViewHolder.music_menu_info
										.setVisibility(View.GONE);
								// Set before the notify below so the rebind of this row keeps the
								// state the toggle produced.
								curId = _id;
								if (viewHolder.music_menu_info.getVisibility() == View.VISIBLE) {
									curShow = false;
									ViewPropertyAnimator
											.animate(viewHolder.music_menu1)
											.translationX(0).setDuration(500);
									ViewPropertyAnimator
											.animate(viewHolder.music_menu2)
											.translationX(0)
											.setDuration(500)
											.setListener(
													new AnimatorListenerAdapter() {
														@Override
														public void onAnimationEnd(
																Animator animation) {
															viewHolder.music_menu_info
																	.setVisibility(View.INVISIBLE);
															viewHolder.music_menu1
																	.setVisibility(View.INVISIBLE);
															viewHolder.music_menu2
																	.setVisibility(View.GONE);
														}
													});
								} else {
									curShow = true;
									viewHolder.music_menu_info
											.setVisibility(View.VISIBLE);
									viewHolder.music_menu1
											.setVisibility(View.VISIBLE);
									viewHolder.music_menu2
											.setVisibility(View.VISIBLE);
									// Offsets are in pixels: the first icon slides 90 left and the
									// second 180 left, so the two icons fan out side by side.
									ViewPropertyAnimator
											.animate(viewHolder.music_menu1)
											.translationX(-90).setDuration(500);
									ViewPropertyAnimator
											.animate(viewHolder.music_menu2)
											.translationX(-180)
											.setDuration(500)
											.setListener(
													new AnimatorListenerAdapter() {
														@Override
														public void onAnimationEnd(
																Animator animation) {
															viewHolder.music_menu1
																	.setVisibility(View.VISIBLE);
															viewHolder.music_menu2
																	.setVisibility(View.VISIBLE);
															viewHolder.music_menu_info
																	.setVisibility(View.VISIBLE);
														}
													});
								}
								notifyDataSetChanged();
							}
						});
				// Cleared here, and then set to this row's holder at the end of onClick.
				mLastViewHolder = null;
			} else {
				curId = _id;
				// Same toggle as in the delayed branch, run at once because no other row's menu
				// has to be closed first.
				if (viewHolder.music_menu_info.getVisibility() == View.VISIBLE) {
					curShow = false;
					ViewPropertyAnimator.animate(viewHolder.music_menu1)
							.translationX(0).setDuration(500);
					ViewPropertyAnimator
							.animate(viewHolder.music_menu2)
							.translationX(0)
							.setDuration(500)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									viewHolder.music_menu_info
											.setVisibility(View.INVISIBLE);
									viewHolder.music_menu1
											.setVisibility(View.INVISIBLE);
									viewHolder.music_menu2.setVisibility(View.GONE);
								}
							});
				} else {
					curShow = true;
					viewHolder.music_menu_info.setVisibility(View.VISIBLE);
					viewHolder.music_menu1.setVisibility(View.VISIBLE);
					viewHolder.music_menu2.setVisibility(View.VISIBLE);
					ViewPropertyAnimator.animate(viewHolder.music_menu1)
							.translationX(-90).setDuration(500);
					ViewPropertyAnimator
							.animate(viewHolder.music_menu2)
							.translationX(-180)
							.setDuration(500)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									viewHolder.music_menu1
											.setVisibility(View.VISIBLE);
									viewHolder.music_menu2
											.setVisibility(View.VISIBLE);
									viewHolder.music_menu_info
											.setVisibility(View.VISIBLE);
								}
							});
				}
			}
			// Remembered so the next press on a different row closes this row's menu first.
			mLastViewHolder = viewHolder;

		}

	}

	private OnMusicFolderCallback onMusicFolderCallback;

	public void setOnMusicFolderCallback(
			OnMusicFolderCallback onMusicFolderCallback) {
		this.onMusicFolderCallback = onMusicFolderCallback;
	}

	public interface OnMusicFolderCallback {
		void onMusicFolder(int position);
	}

	private OnShareMusicCallback onShareMusicCallback;

	public void setOnShareMusicCallback(
			OnShareMusicCallback onShareMusicCallback) {
		this.onShareMusicCallback = onShareMusicCallback;
	}

	public interface OnShareMusicCallback {
		void onShareMusic(int position);
	}

	/**
	 * Collapses the previously open row whenever any other row reports a slide, and records a row
	 * as open only on SLIDE_STATUS_ON.
	 */
	class ItemSlideListener implements SlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {

			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// SLIDE_STATUS_ON is used unqualified, so it comes from the implemented
			// SlideView.OnSlideListener.
			if (status == SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}

	}

	/**
	 * Compares only the first character of each name, by char code, so uppercase letters sort
	 * before lowercase, e.g. 'Z' (90) before 'a' (97). Names with equal first characters compare
	 * as 0 and keep their order, because Collections.sort is stable. An empty musicName makes
	 * charAt(0) throw. first_l and first_r are fields shared by every call.
	 */
	Comparator<MusicInfo> comparator = new Comparator<MusicInfo>() {
		char first_l;
		char first_r;

		public int compare(MusicInfo lhs, MusicInfo rhs) {
			first_l = lhs.musicName.charAt(0);
			first_r = rhs.musicName.charAt(0);
			if (StringHelper.checkType(first_l) == StringHelper.CharType.CHINESE)
				first_l = StringHelper.getPinyinFirstLetter(first_l);
			if (StringHelper.checkType(first_r) == StringHelper.CharType.CHINESE)
				first_r = StringHelper.getPinyinFirstLetter(first_r);
			int ret = first_l > first_r ? 1 : (first_l < first_r ? -1 : 0);
			return ret;
		}
	};
}
