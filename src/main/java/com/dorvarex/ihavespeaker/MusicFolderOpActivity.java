/*
 * Lets the user reorder, delete and open the music folders held by MusicUtils.mMusicFolderInfoDao,
 * and saves the on-screen order on leaving. The shared list backs the adapter: onCreate fills it
 * and dbList from the DAO, onResume and onRestart merge later DAO changes into it, and the drag,
 * drop and delete callbacks edit it. Leaving by the return image or the back key writes each
 * folder's row number as its sortIndex, updates the DAO and then calls refreshlist. dbList is the
 * last DAO snapshot, so mergeFromDao can tell a folder added elsewhere from one the user removed
 * here.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderOpAdapter;
import com.dorvarex.ihavespeaker.dslv.DragSortMusicFolderListView;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.MusicfolderOpDialog;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderOpActivity extends BaseActivity{
	private DragSortMusicFolderListView listview;
	private MyMusicFolderOpAdapter adapter;
	private ImageView musicfolder_opreturnimg;
	private ImageView musicfolder_add;
	/**
	 * Rows as shown and as saved on exit. The same object is handed to the adapter, so it is
	 * edited in place and never reassigned.
	 */
	private List<MyMusicFolderInfo> list = new ArrayList<MyMusicFolderInfo>();
	/**
	 * Folders the DAO returned at the last load or merge. A folder that is in here but not in list
	 * was removed on this screen and is not brought back.
	 */
	private List<MyMusicFolderInfo> dbList = new ArrayList<MyMusicFolderInfo>();
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("调用onrestart。。。。2。。。");
		super.onRestart();
		// The list is updated in place, not replaced, so the object handed to the
		// adapter in onCreate is the one that changes. This also runs right after onCreate, so
		// folders added in NewMusicFolderActivity show up on return.
		mergeFromDao();
	}
	@Override
	protected void onRestart() {
		System.out.println("调用onrestart。。。。。。。");
		super.onRestart();
		mergeFromDao();
	}
	/**
	 * Refreshes list from the DAO without undoing local edits. A folder already in list is
	 * replaced in its current row, and one that is new since the dbList snapshot is inserted at
	 * its DAO index, capped to the end. One that is in dbList but missing from list stays out.
	 * Example: list [A,C], dbList [A,B,C] and DAO [A,B,C,D] give [A,C,D], since D's index 3 is
	 * capped to size 2. It uses adapter, so it can only run after onCreate.
	 */
	private void mergeFromDao() {
		List<MyMusicFolderInfo> current = MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo();
		for (MyMusicFolderInfo info : current) {
			int i = indexOfFolder(list, info);
			if (i >= 0) {
				list.set(i, info);
			} else if (indexOfFolder(dbList, info) < 0) {
				list.add(Math.min(current.indexOf(info), list.size()), info);
			}
		}
		dbList.clear();
		dbList.addAll(current);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Linear search by folder id. It returns the first matching row, or -1, which mergeFromDao
	 * treats as absent.
	 */
	private int indexOfFolder(List<MyMusicFolderInfo> folders, MyMusicFolderInfo info) {
		for (int i = 0; i < folders.size(); i++) {
			if (info.getMusicFolderId() == folders.get(i).getMusicFolderId()) {
				return i;
			}
		}
		return -1;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_musicfolder_op);
		// Both lists start equal, so the first merge finds nothing new.
		if (MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo()!=null) {
			list.addAll(MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo());
			dbList.addAll(list);
		}
		adapter = new MyMusicFolderOpAdapter(this, list);
		adapter.setOnDelMusicFolderCallback(new MyMusicFolderOpAdapter.OnDelMusicFolderCallback() {
			
			@Override
			public void onDelMusicFolder(int position) {
				// Per-row dialog that reports either a delete (result 1) or a request to open the
				// folder.
				MusicfolderOpDialog dialog = new MusicfolderOpDialog(MusicFolderOpActivity.this, R.style.AlarmOpDialog);
				dialog.setOnDeleteMusicfolderCallback(new MusicfolderOpDialog.OnDeleteMusicfolderCallback() {
					
					@Override
					public void onDeleteMusicfolder(int result,
							MyMusicFolderInfo myMusicFolderInfo) {
						if(result==1)
						{
							// Removes only the first row with the deleted id. dbList still holds
							// that id, so later merges keep it out.
							for (int i = 0; i < list.size(); i++) {
								if(myMusicFolderInfo.getMusicFolderId()==list.get(i).getMusicFolderId())
								{
									list.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
						
					}
				});
				
				dialog.setOnMusicFolderClickCallback(new MusicfolderOpDialog.OnMusicFolderClickCallback() {
					
					@Override
					public void OnMusicFolderClick(MyMusicFolderInfo myMusicFolderInfo) {
						// Same four extras as a plain row click. REORDER_TO_FRONT brings an
						// existing detail activity forward instead of stacking a new one.
						Intent myintent = new Intent(MusicFolderOpActivity.this,	MusicFolderDetailActivity.class);
						myintent.putExtra("musicfolderid", myMusicFolderInfo.getMusicFolderId());
						myintent.putExtra("musicfoldername", myMusicFolderInfo.getMusicFolderName());
						myintent.putExtra("musicfoldersongtotal",myMusicFolderInfo.getMusicFolderSongTotal());
						myintent.putExtra("musicfolderimgpath", myMusicFolderInfo.getMusicFolderImgPath());
						myintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(myintent);
					}
				});
				
				// position is the row's, in the on-screen order of list.
				dialog.setMyMusicFolderInfo(list.get(position));
				dialog.show();
			}
		});
		listview = (DragSortMusicFolderListView)findViewById(R.id.musicfolderoplist);
		listview.setAdapter(adapter);
		// Drag moves go through onDrop and removals through onRemove. Both are field initialisers,
		// so they are set before onCreate runs.
		listview.setDropListener(onDrop);
		listview.setRemoveListener(onRemove);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, the list the adapter was built on.
				final MyMusicFolderInfo myMusicFolderInfo = list.get(position);
				Intent selintent = new Intent(MusicFolderOpActivity.this,	MusicFolderDetailActivity.class);
				System.out.println("---------------music folder click-------------folder_id="+myMusicFolderInfo.getMusicFolderId());
				selintent.putExtra("musicfolderid", myMusicFolderInfo.getMusicFolderId());
				selintent.putExtra("musicfoldername", myMusicFolderInfo.getMusicFolderName());
				selintent.putExtra("musicfoldersongtotal",myMusicFolderInfo.getMusicFolderSongTotal());
				selintent.putExtra("musicfolderimgpath", myMusicFolderInfo.getMusicFolderImgPath());
				selintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MusicFolderOpActivity.this.startActivity(selintent);
			}
		});
		musicfolder_opreturnimg = (ImageView)findViewById(R.id.musicfolder_opreturnimg);
		musicfolder_opreturnimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each folder is numbered by its row and updated, then refreshlist gets the order.
				for (int i = 0; i < list.size(); i++) {
					System.out.println("作出保存操作");
					list.get(i).setSortIndex(i);
				MusicUtils.mMusicFolderInfoDao.update(list.get(i));
				}
				MusicUtils.mMusicFolderInfoDao.refreshlist(list);
				MusicFolderOpActivity.this.finish();
			}
		});
		musicfolder_add = (ImageView)findViewById(R.id.musicfolder_add);
		musicfolder_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A folder created there reaches this screen through the merge in onResume.
				Intent intent = new Intent();
				intent.setClass(MusicFolderOpActivity.this, //跳转到添加电台界面
						NewMusicFolderActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 *回调方法,从source拖动到target位置
	 */
	private DragSortMusicFolderListView.DropListener onDrop = new DragSortMusicFolderListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Keeps the selection on the same item when the dragged row passes over it. Moving
			// from 1 to 4 with row 3 selected shifts rows 2..4 up, so the selection goes to 2. A
			// move upward shifts them down by one instead.
			int position = listview.getSelectedItemPosition();
			if (from<position&&position<=to) {
				listview.setSelection(position-1);
			}else if(to<=position&&position<from){
				listview.setSelection(position+1);
			}
			// The two end items swap sortIndex; the save on leaving numbers every folder by its row.
			MyMusicFolderInfo item = adapter.getItem(from);
			MyMusicFolderInfo itemto = adapter.getItem(to);
			item.setSortIndex(to);
			itemto.setSortIndex(from);
			// Remove and then insert at to moves the item; the rows after from close up first, so
			// to is its final index.
			adapter.remove(item);
			adapter.insert(item, to);
			System.out.println("from:"+from+",to:"+to);
			
			 // Keeps the adapter's highlighted row on the dragged item.
			 if (adapter.getSelectItem() == from) {
				adapter.setSelectItem(to);
			}
		}
	};
	/**
	 * remove可以接口定义从哪个位置开始删除
	 */
	private DragSortMusicFolderListView.RemoveListener onRemove = new DragSortMusicFolderListView.RemoveListener() {
		
		@Override
		public void remove(int which) {
			// Drops the row from the adapter and asks the list view to clear its check state at
			// that index.
			MyMusicFolderInfo item = adapter.getItem(which);
			adapter.remove(item);
			listview.removeCheckState(which);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press (not an auto-repeat) is handled. It saves the order the same way
		// as the return image, finishes, and returns true so default back handling does not run.
		// Other keys go to the superclass.
		if(keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			finish();
			for (int i = 0; i < list.size(); i++) {
				System.out.println("作出保存操作");
				list.get(i).setSortIndex(i);
				MusicUtils.mMusicFolderInfoDao.update(list.get(i));
			}
			MusicUtils.mMusicFolderInfoDao.refreshlist(list);
			MusicFolderOpActivity.this.finish();
			return true;//结束该事件
        }
        return super.onKeyDown(keyCode,event);
	}
	
}
