/*
 * Shows one playlist whose id, song total, name and cover path arrive as intent extras, and lists
 * its songs from the folder-item DAO through a MyAdapter on the shared service manager. Tapping a
 * row plays that song over a connected Bluetooth device, through a WiFiMusicThread when a WiFi
 * device is set, or on the local service. A new cover comes from the camera or the gallery. Either
 * way it passes through a crop request, and onActivityResult routes each result back by request
 * code. The cropped bitmap is then saved under external storage and written to the folder record.
 * A rename dialog rewrites the same record with the new name.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.MyAdapter;
import com.dorvarex.ihavespeaker.adapter.MyAdapter.OnMusicFolderCallback;
import com.dorvarex.ihavespeaker.adapter.MyAdapter.OnShareMusicCallback;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.HeadListView;
import com.dorvarex.ihavespeaker.view.MusicFolderNameChangeDialog;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog.OnNewMusicFolderCallback;
import com.dorvarex.ihavespeaker.view.ShareDialog;

import java.io.File;

public class MusicFolderDetailActivity extends BaseActivity {
    private ImageView musicfolderdetailreturnimg;
    private ImageView musicfoldereditimg;
    /**
     * Row position of the last tapped list item, kept so every branch of the click handler indexes
     * the same song.
     */
    private int mPosition = 0;
    
    private ImageView music_folder_img;
    private TextView music_folder_name;
    private EditText edit_music_folder_name;
    private TextView music_folder_num;
    private TextView music_folder_play;
    private ImageView home_musicfolder;
    private HeadListView myMusicFolderDetailListView;
    private MyAdapter myMusicFolderDetailAdapter;
    /**
     * Folder id from the extras; it is the DAO key for songs and the record, and it is part of
     * both cover file names.
     */
    private int musicfolderid;
    private int musicfoldersongtotal;
    private String musicfoldername;
    private String musicfolderimgpath;
    /**
     * Camera capture intent, rebuilt on every capture request.
     */
    Intent intentp;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.activity_music_folder_detail);
         // Bundle.getInt gives 0 and getString gives null for a missing key, so a missing image
         // path simply skips the cover load at the end of onCreate.
         Bundle bundle = getIntent().getExtras();
         musicfolderid = bundle.getInt("musicfolderid");
         musicfoldersongtotal=bundle.getInt("musicfoldersongtotal");
         musicfoldername=bundle.getString("musicfoldername");
         musicfolderimgpath=bundle.getString("musicfolderimgpath");
         home_musicfolder=(ImageView)findViewById(R.id.home_musicfolder);
         home_musicfolder.setOnClickListener(new OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				// CLEAR_TOP with SINGLE_TOP brings an existing MusicPlay in this task to the front
 				// and drops the activities above it, instead of stacking a new copy.
 				Intent intent = new Intent(MusicFolderDetailActivity.this, MusicPlay.class);
			      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			      startActivity(intent);
 			}
         		
         });
         music_folder_img=(ImageView)findViewById(R.id.music_folder_img);
         music_folder_img.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Bottom-anchored, full-width source chooser for the cover image.
				SelectMusicfolderAlbumDialog dialog = new SelectMusicfolderAlbumDialog(MusicFolderDetailActivity.this,
	                    R.style.musicFolderDialogstyle);
	                dialog.setCanceledOnTouchOutside(true);
	                Window window = dialog.getWindow();
	                window.setGravity(Gravity.BOTTOM);
	                window.setWindowAnimations(R.style.musicFolderDialogstyle);
	                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                dialog.show();
	                dialog.setOnCloseCallback(new SelectMusicfolderAlbumDialog.OnCloseCallback() {

						@Override
						public void onClose(int type) {
							// Type 1 starts the camera and type 2 the gallery; any other type does
							// nothing.
							switch (type) {
							case 1:
								System.out.println("启用拍照！！！！");
								intentp = null;
								// The camera writes the full photo to musicfolder_<id>.png at the
								// external storage root, e.g. id 7 gives musicfolder_7.png;
								// onActivityResult rebuilds this exact path, so the two must stay
								// in step.
								intentp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intentp.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
												"musicfolder_"+musicfolderid+".png")));
								System.out.println("相机第二部");
								startActivityForResult(intentp, TAKE_PICTURE);
								System.out.println("相机第三部");
								break;
							case 2:
								// The chosen image's URI comes back in data.getData() under
								// REQUEST_CODE.
								Intent intentalbum = new Intent(Intent.ACTION_PICK, null);
								intentalbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intentalbum, REQUEST_CODE);
								break;
							default:
								break;
							}
						}
					});
			}
         	
         });
         music_folder_name=(TextView)findViewById(R.id.music_folder_name);
         edit_music_folder_name=(EditText)findViewById(R.id.edit_music_folder_name);
         music_folder_num=(TextView)findViewById(R.id.music_folder_num);
         music_folder_play=(TextView)findViewById(R.id.music_folder_play);
         myMusicFolderDetailListView = (HeadListView) findViewById(R.id.myMusicFolderDetailListView);
         myMusicFolderDetailAdapter = new MyAdapter(this, MusicApp.mServiceManager);
         myMusicFolderDetailAdapter.setOnMusicFolderCallback(new OnMusicFolderCallback() {

             @Override
             public void onMusicFolder(int position) {
                 System.out.println("----onMusicFolder-----");
                 MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(MusicFolderDetailActivity.this,
                         R.style.musicFolderDialogstyle);
                 // The dialog works on the adapter item at the position the adapter's callback
                 // reports.
                 dialog.setMusicInfo(myMusicFolderDetailAdapter.getItem(position));
                 dialog.setCanceledOnTouchOutside(true);
                 Window window = dialog.getWindow();
                 window.setGravity(Gravity.BOTTOM);
                 window.setWindowAnimations(R.style.musicFolderDialogstyle);
                 window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                 dialog.setOnNewMusicFolderCallback(new OnNewMusicFolderCallback() {

                     @Override
                     public void onNewMusicFolder(MusicInfo musicInfo) {
                         // The flag is set before NewMusicFolderActivity starts, and the song is
                         // copied field by field into the extras so that activity can rebuild it.
                         MusicUtils.addmusicfolderflag = 1;
                         Intent intent = new Intent();
                         intent.setClass(MusicFolderDetailActivity.this, NewMusicFolderActivity.class);
                         Bundle bundle = new Bundle();
                         
                         bundle.putInt("_id", musicInfo._id);
                         bundle.putInt("albumId", musicInfo.albumId);
                         bundle.putInt("duration", musicInfo.duration);
                         bundle.putString("musicName", musicInfo.musicName);
                         bundle.putString("data", musicInfo.data);
                         bundle.putString("artist", musicInfo.artist);
                         bundle.putString("folder", musicInfo.folder);
                         bundle.putString("musicNameKey",musicInfo.musicNameKey);
                         bundle.putString("artistKey",musicInfo.artistKey);
                         intent.putExtras(bundle);
                       startActivity(intent);
                         
                     }
                 });
                 dialog.show();
             }
         });
         myMusicFolderDetailAdapter.setOnShareMusicCallback(new OnShareMusicCallback() {

             @Override
             public void onShareMusic(MusicInfo musicInfo) {
                 ShareDialog shareDialog = Tools.showShareDialog(mContext);
                 shareDialog.setMusicInfo(musicInfo);
                 shareDialog.show();
             }
         });
         // Songs are fetched by folder id and given to the adapter before the list is attached to
         // it.
         myMusicFolderDetailAdapter.setDataNoSort(MusicUtils.mMusicFolderItemInfoDao.getMusicInfoByFolderId(musicfolderid),6);
         myMusicFolderDetailListView.setAdapter(myMusicFolderDetailAdapter);
         music_folder_name.setText(musicfoldername);
         // The count label uses the total passed in the extras, not the size of the loaded list,
         // e.g. 12 gives "12 " followed by the unit string.
         music_folder_num.setText(musicfoldersongtotal+" "+getResources().getString(R.string.play_unit));
         music_folder_play.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
            	 Intent intent = new Intent(MusicFolderDetailActivity.this, MusicPlay.class);
			      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			      startActivity(intent);
             }
         });
         myMusicFolderDetailListView.setOnItemClickListener(new OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                 // The code treats the row position as one past the data index, so tapping
                 // position 3 selects data item 2.
                 mPosition = position;
                 // play state 3: paused
                 if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                     // In the paused state a tap on the paused song resumes it with rePlay;
                     // another song is played from its index.
                     if (MusicApp.mServiceManager.getPlayState() == 3
                             && MusicApp.mServiceManager.getCurMusic().data.equals(myMusicFolderDetailAdapter.getData().get(mPosition - 1).data)) {
                         MusicApp.mServiceManager.rePlay();
                         myMusicFolderDetailAdapter.refreshPlayingList();
                         myMusicFolderDetailAdapter.setSelectMusicInfo(myMusicFolderDetailAdapter.getData().get(
                                 mPosition - 1));
                         myMusicFolderDetailAdapter.notifyDataSetChanged();
                     } else {
                         myMusicFolderDetailAdapter.refreshPlayingList();
                         myMusicFolderDetailAdapter.setSelectMusicInfo(myMusicFolderDetailAdapter.getData().get(
                                 mPosition - 1));
                         myMusicFolderDetailAdapter.notifyDataSetChanged();
                         MusicApp.setAnimation(false);
                         MusicApp.mServiceManager.play(mPosition - 1);
                     }
                 } else if (MusicApp.wifiDeviceInfo != null) {
                     myMusicFolderDetailAdapter.refreshPlayingList();
                     myMusicFolderDetailAdapter.setSelectMusicInfo(myMusicFolderDetailAdapter.getData().get(
                             mPosition - 1));
                     myMusicFolderDetailAdapter.notifyDataSetChanged();
                     // The thread gets the whole song list and the unshifted row position.
                     new WiFiMusicThread(myMusicFolderDetailAdapter.getData(), mPosition, 1).start();
                 } else {
                     // Local playback repeats the Bluetooth branch's resume-or-play decision step
                     // for step.
                     if (MusicApp.mServiceManager.getPlayState() == 3
                             && MusicApp.mServiceManager.getCurMusic().data.equals(myMusicFolderDetailAdapter.getData().get(mPosition - 1).data)) {
                         MusicApp.mServiceManager.rePlay();
                         myMusicFolderDetailAdapter.refreshPlayingList();
                         myMusicFolderDetailAdapter.setSelectMusicInfo(myMusicFolderDetailAdapter.getData().get(
                                 mPosition - 1));
                         myMusicFolderDetailAdapter.notifyDataSetChanged();
                     } else {
                         myMusicFolderDetailAdapter.refreshPlayingList();
                         myMusicFolderDetailAdapter.setSelectMusicInfo(myMusicFolderDetailAdapter.getData().get(
                                 mPosition - 1));
                         myMusicFolderDetailAdapter.notifyDataSetChanged();
                         MusicApp.setAnimation(false);
                         MusicApp.mServiceManager.play(mPosition - 1);
                     }
                 }
             }
         }); 
         musicfolderdetailreturnimg=(ImageView)findViewById(R.id.musicfolderdetailreturnimg);
         musicfolderdetailreturnimg.setOnClickListener(new OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				finish();
 			}
         	
         });
         
         //编辑歌单名称
         musicfoldereditimg=(ImageView)findViewById(R.id.musicfoldereditimg);
         musicfoldereditimg.setOnClickListener(new OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				MusicFolderNameChangeDialog dialog = new MusicFolderNameChangeDialog( MusicFolderDetailActivity.this,
			                    R.style.Dialog);
 				dialog.setOnCloseCallback(new MusicFolderNameChangeDialog.OnCloseCallback() {

					@Override
					public void onDismiss(int dismissPosition, String musicfoldername) {
						System.out.println("回调成功");
						// The label and the field are updated before the record is built. Update
						// receives all four fields, so the current cover path and song total are
						// written along with the new name.
						music_folder_name.setText(musicfoldername);
						music_folder_name.setVisibility(View.VISIBLE);
						MusicFolderDetailActivity.this.musicfoldername = musicfoldername;
						
						MyMusicFolderInfo myMusicFolderInfo = new MyMusicFolderInfo();
						myMusicFolderInfo.setMusicFolderName(musicfoldername);
 						myMusicFolderInfo.setMusicFolderId(musicfolderid);
 						myMusicFolderInfo.setMusicFolderImgPath(musicfolderimgpath);
 						myMusicFolderInfo.setMusicFolderSongTotal(musicfoldersongtotal);
 						MusicUtils.mMusicFolderInfoDao.update(myMusicFolderInfo);
					}
				});
 				dialog.show();
 				
			      
 			}

         	
         });
         
         // The cover is replaced only when a non-empty path names a file that exists; otherwise
         // the layout's default image stays.
         if(musicfolderimgpath!=null&&!musicfolderimgpath.equals("")){
			 System.out.println("---------musicfolderimgpath 1="+musicfolderimgpath);
			 File mFile=new File(musicfolderimgpath);
			 	if(mFile.exists()){
				 System.out.println("---------musicfolderimgpath 2="+musicfolderimgpath);
				 music_folder_img.setImageBitmap(MusicUtils.createImageThumbnail(musicfolderimgpath));
			 }
		 }
     }
     /**
      * Request codes for camera and gallery; the crop request uses the literal 3.
      */
     private static final int TAKE_PICTURE = 2;
     private static final int REQUEST_CODE = 1;
     
     //重写onActivityResult
     @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// The camera returns no intent data because the photo went to EXTRA_OUTPUT, so its file is
 		// found again from the same path rule.
 		File temp1=null;
 		if (requestCode == TAKE_PICTURE) {
 			temp1 = new File(Environment.getExternalStorageDirectory() + "/musicfolder_"+musicfolderid+".png");
 		}
 		switch (requestCode) {
 		case REQUEST_CODE: // 调用相册后返回
 			// A cancelled pick returns null data and nothing happens; otherwise the picked URI is
 			// sent to crop.
 			if (data != null) {
 				Uri uri = data.getData();
 				startPhotoZoom(uri);
 			}
 			break;
 		case TAKE_PICTURE: // 调用相机后返回
 			// For the camera the result code is checked instead of data, since the image is in the
 			// file.
 			if (resultCode == RESULT_OK) {
 				startPhotoZoom(Uri.fromFile(temp1));
 			}
 			break;
 		case 3: // 取得裁剪后的图片
 			// The crop result carries the bitmap in its extras, handled by setPicToView.
 			if (data != null) {
 				setPicToView(data);
 			}
 			break;
 		default:
 			break;
 		}
 		super.onActivityResult(requestCode, resultCode, data);
 	}
 	// 裁剪图片方法实现
     public void startPhotoZoom(Uri uri) {
 		// Asks for a 1:1 crop scaled to 150 by 150 with return-data set. The bitmap therefore
 		// comes back in the result extras under "data", and the result arrives with request code
 		// 3.
 		Intent intent = new Intent("com.android.camera.action.CROP");
 		intent.setDataAndType(uri, "image/*");
 		// 设置裁剪
 		intent.putExtra("crop", "true");
 		// aspectX aspectY 是宽高的比例
 		intent.putExtra("aspectX", 1);
 		intent.putExtra("aspectY", 1);
 		// outputX outputY 是裁剪图片宽高
 		intent.putExtra("outputX", 150);
 		intent.putExtra("outputY", 150);
 		intent.putExtra("return-data", true);
 		startActivityForResult(intent, 3);
 	}

 	// 将进行剪裁后的图片显示到UI界面上
     private void setPicToView(Intent picdata) {
 		Bundle bundle = picdata.getExtras();
 		if (bundle != null) {
 			// The saved cover goes under /ihave, a different file from the camera's temporary file
 			// at the storage root.
 			musicfolderimgpath=Environment.getExternalStorageDirectory() + "/ihave/musicfolder_"+musicfolderid+".png";
 			String m1=Environment.getExternalStorageDirectory() + "/ihave";
 			
 			
 			Bitmap photo = bundle.getParcelable("data");
 			// When no bitmap came back, the view and the record are left unchanged.
 			if (photo == null) {
 				System.out.println("photo 为空");
 			} else {
 				music_folder_img.setImageBitmap(photo);
 				// The storage state is only logged; saving goes ahead either way.
 				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断SD卡是否存在  
 					System.out.println("已插入SD卡");
 				} else {  
 					System.out.println("未插入SD卡");
 				} 
 				if(musicfolderimgpath!=null&&!musicfolderimgpath.equals("")){
 					 System.out.println("---------musicfolderimgpath 1="+musicfolderimgpath);
 					 // If /ihave is missing it is created with mkdir, which makes only that last
 					 // directory, before the bitmap is saved.
 					 File mFile=new File(m1);
 					 System.out.println("mFile:"+mFile);
 					 	if(mFile.exists()){
 						 System.out.println("---------musicfolderimgpath 2="+musicfolderimgpath);
 						// After saving, the thumbnail is reloaded from the file, replacing the
 						// preview shown from the returned bitmap.
 						MusicUtils.saveBitmap2file(photo, musicfolderimgpath);
 						music_folder_img.setImageBitmap(MusicUtils.createImageThumbnail(musicfolderimgpath));
 					 }else{
 						 System.out.println("mFile不存在,现在创建");
 						 mFile.mkdir();

 						MusicUtils.saveBitmap2file(photo, musicfolderimgpath);
 					 	music_folder_img.setImageBitmap(MusicUtils.createImageThumbnail(musicfolderimgpath));
 					 	if(mFile.exists()){
 							 System.out.println("mFile创建ok");
 						 }
 					 }
 					
 					// Writes the new cover path to the record together with the current name, id
 					// and total, so the path survives leaving this screen.
 					MyMusicFolderInfo myMusicFolderInfo = new MyMusicFolderInfo();
 					myMusicFolderInfo.setMusicFolderName(musicfoldername);
 					myMusicFolderInfo.setMusicFolderId(musicfolderid);
 					myMusicFolderInfo.setMusicFolderImgPath(musicfolderimgpath);
 					myMusicFolderInfo.setMusicFolderSongTotal(musicfoldersongtotal);
 					MusicUtils.mMusicFolderInfoDao.update(myMusicFolderInfo);
 				 }
 			}
 		}

 		
 	}
}
