/*
 * ArrayAdapter over music folders for an editing list: each row shows a cover or default CD icon,
 * the name and the song count. Tapping the image reports the row's position to a registered
 * OnDelMusicFolderCallback. The list given to the constructor is handed to ArrayAdapter, which
 * reads items from it.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.List;

public class MyMusicFolderOpAdapter extends ArrayAdapter<MyMusicFolderInfo> {
	private Context context;
	private List<MyMusicFolderInfo> music_folder_list;
	private int selectItem = -1;
	private OnDelMusicFolderCallback onDelMusicFolderCallback;
	
	public interface OnDelMusicFolderCallback {
		public void onDelMusicFolder(int position);
	}
	
	public MyMusicFolderOpAdapter(Context context, List<MyMusicFolderInfo> list) {
		super(context, R.layout.music_folder_op, R.id.music_folder_name_1, list);
		this.context = context;
		music_folder_list = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int id){
		selectItem = id;
	}

	public int getSelectItem()
	{
		return selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates or reuses the row and writes the item's toString into
		// music_folder_name_1, which is replaced below. A holder is attached only when a new view
		// was inflated, so a recycled view already carries one.
		View item = super.getView(position, convertView, parent);
		if (item != convertView && item != null) {
			ViewHolder holder = new ViewHolder(item);
			item.setTag(holder);
		}
		ViewHolder mViewHolder = (ViewHolder) item.getTag();
		MyMusicFolderInfo music_folder = this.getItem(position);
		if (music_folder.getMusicFolderImgPath() == null || music_folder.getMusicFolderImgPath().equals("")) {
			// The cover goes into the delete image view, so the tappable image is the folder cover
			// itself.
			mViewHolder.music_folder_delete.setImageResource(R.drawable.icon_cd);
		} else {
			mViewHolder.music_folder_delete.setImageBitmap(MusicUtils.createImageThumbnail(music_folder.getMusicFolderImgPath()));
		}
		mViewHolder.music_folder_name_1.setText(music_folder.getMusicFolderName());
		String music_folder_num = music_folder.getMusicFolderSongTotal() + context.getString(R.string.play_unit);
		mViewHolder.music_folder_num_1.setText(music_folder_num);
		// A fresh listener per bind captures the current position, so a recycled row never reports
		// the position it was first drawn for.
		DelMusicFolderClickListener clickListener = new DelMusicFolderClickListener();
		clickListener.init(mViewHolder, position);
		mViewHolder.music_folder_delete.setOnClickListener(clickListener);
		return item;
	}
	
	public void setOnDelMusicFolderCallback(OnDelMusicFolderCallback callback) {
		onDelMusicFolderCallback = callback;
	}
	
	class DelMusicFolderClickListener implements View.OnClickListener {
		private int position;
		
		public void init(ViewHolder view, int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// With no callback registered the tap is ignored.
			if (onDelMusicFolderCallback != null) {
				onDelMusicFolderCallback.onDelMusicFolder(position);
			}
		}
	}
	
	class ViewHolder {
		ImageView music_folder_drop;
		ImageView music_folder_delete;
		TextView music_folder_name_1;
		TextView music_folder_num_1;
		int _id;
		
		ViewHolder(View view) {
			music_folder_name_1 = (TextView) view.findViewById(R.id.music_folder_name_1);
			music_folder_num_1 = (TextView) view.findViewById(R.id.music_folder_num_1);
			music_folder_delete = (ImageView) view.findViewById(R.id.music_folder_delete);
		}
	}
}
