/*
 * Shows the saved play history as a list where the user can play, delete, share, add songs to a
 * folder, or clear all entries. The list is filled from MusicUtils.mPlayListDao at creation if
 * MusicApp reports the history as loaded. Otherwise it is filled later, when a load broadcast with
 * loadKey 2 arrives, and both paths repeat the same fill, empty-panel and scroll steps. A receiver
 * registered in onCreate and removed in onDestroy moves the highlight as playback changes. List
 * rows sit one place after adapter indexes, so clicks subtract one and scrolling adds one.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.MyMusicAdapter;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.HeadListView;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.SlideListView;

public class PlayHistoryActivity extends BaseActivity{

    /**
     * Held so the anonymous listeners and dialogs below can use the activity as their context
     * without writing PlayHistoryActivity.this.
     */
    private Context mContext = this;
    private SlideListView playhistorylistview;/**播放历史列表**/
    private LinearLayout playhistorynodatamsg,playhistoryloadmsg;/**播放历史为空提示、正在加载提示**/
    private MyMusicAdapter play_history_adapter;/**播放历史适配器**/

    private ImageView playhistoryreturnimg,playhistoryplayimg;/**返回、播放**/
    private TextView clear_playhistory;/**清空播放历史**/

    private MusicPlayBroadcast mPlayBroadcast;/**广播：处理音乐播放**/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This must follow requestWindowFeature, because window features can no longer be
        // requested once content has been set.
        setContentView(R.layout.activity_play_history);

        mPlayBroadcast = new MusicPlayBroadcast();
        IntentFilter intentFilter = new IntentFilter("com.dorvarex.music.broadcast");
        intentFilter.addAction("com.dorvarex.music.loadData.broadcast");
        // Both actions go to one receiver, which tells them apart by action string; it stays
        // registered until onDestroy.
        registerReceiver(mPlayBroadcast, intentFilter);

        playhistorylistview = (SlideListView)findViewById(R.id.playhistorylistView);
        playhistorynodatamsg = (LinearLayout)findViewById(R.id.playhistorynodatamsg);
        playhistoryloadmsg = (LinearLayout)findViewById(R.id.playhistoryloadmsg);

        play_history_adapter = new MyMusicAdapter(PlayHistoryActivity.this,MusicApp.mServiceManager);

        //添加歌曲至歌单相关
        play_history_adapter.setOnMusicFolderCallback(new MyMusicAdapter.OnMusicFolderCallback() {

            @Override
            public void onMusicFolder(int position) {
                System.out.println("----onMusicFolder-----");
                // Opens the folder picker for the tapped song as a full-width panel at the bottom
                // of the screen that closes when the user touches outside it.
                MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(mContext, R.style.musicFolderDialogstyle);
                dialog.setMusicInfo(play_history_adapter.getItem(position));
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.musicFolderDialogstyle);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {

                    @Override
                    public void onNewMusicFolder(MusicInfo musicInfo) {
                        MusicUtils.addmusicfolderflag = 1;
                        Intent intent = new Intent();
                        intent.setClass(mContext, NewMusicFolderActivity.class);
                        // Each MusicInfo field is copied into the extras under its own key, so
                        // changing a key name here changes what the started activity finds in its
                        // extras.
                        Bundle bundle = new Bundle();
                        //传递音乐信息
                        bundle.putInt("_id", musicInfo._id);
                        bundle.putInt("albumId", musicInfo.albumId);
                        bundle.putInt("duration", musicInfo.duration);
                        bundle.putString("musicName", musicInfo.musicName);
                        bundle.putString("data", musicInfo.data);
                        bundle.putString("artist", musicInfo.artist);
                        bundle.putString("folder", musicInfo.folder);
                        bundle.putString("musicNameKey", musicInfo.musicNameKey);
                        bundle.putString("artistKey", musicInfo.artistKey);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
                dialog.show();
            }
        });

        //分享歌曲相关
        play_history_adapter.setOnShareMusicCallback(new MyMusicAdapter.OnShareMusicCallback() {

            @Override
            public void onShareMusic(MusicInfo musicInfo) {

                ShareDialog shareDialog = Tools.showShareDialog(mContext);
                shareDialog.setMusicInfo(musicInfo);
                shareDialog.show();
            }
        });
        //显示删除按钮
        play_history_adapter.setDeleteBtnShow();
        //删除操作
        play_history_adapter.setOnMusicItemDeleteCallBack(new MyMusicAdapter.IMusicItemDeleteCallBack() {

            @Override
            public void onDelete(int position) {
                // The same position indexes both the stored history and the adapter's list, so the
                // two must stay in the same order for the same song to leave both.
                MusicUtils.mPlayListDao.deleteByData(position);
                play_history_adapter.getData().remove(position);
                play_history_adapter.notifyDataSetChanged();
                // A count below one means the history is now empty; for example, deleting the only
                // remaining row leaves 0 and shows the empty panel.
                if(MusicUtils.mPlayListDao.getDataCount() < 1){
                    playhistorynodatamsg.setVisibility(View.VISIBLE);
                }else{
                    playhistorynodatamsg.setVisibility(View.GONE);
                }

            }
        });

        if(MusicApp.getLoadPlayHistory()){/**音乐数据加载完成**/
            play_history_adapter.setDataNoSort(MusicUtils.mPlayListDao.getMusicInfo(),10);
            playhistoryloadmsg.setVisibility(View.GONE);
            if(MusicUtils.mPlayListDao.getDataCount() < 1){
                playhistorynodatamsg.setVisibility(View.VISIBLE);
            }else{
                playhistorynodatamsg.setVisibility(View.GONE);
            }

            //当前播放界面跳转到对应音乐位置
            MusicInfo curMusic = Tools.getCurPlayMusic();
            // Scrolls to the first history entry equal to the playing song. The row is index + 1
            // because list rows run one ahead of adapter indexes, so a match at index 0 selects
            // row 1. With no match, nothing is selected.
            for (int index = 0; index < MusicUtils.mPlayListDao.getMusicInfo().size(); index++) {
                if (MusicUtils.mPlayListDao.getMusicInfo().get(index).equals(curMusic)) {
                    playhistorylistview.setSelection(index + 1);
                    break;
                }
            }

        }else{
            // The history is not loaded yet, so only a toast shows here and the loading panel
            // stays visible; the receiver fills the list when loadKey 2 arrives.
            Toast.makeText(PlayHistoryActivity.this, R.string.loading_data, Toast.LENGTH_SHORT).show();
        }
        playhistorylistview.setAdapter(play_history_adapter);

        playhistorylistview.setOnRefreshListener(new HeadListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads nothing: a background task waits 500 ms and then only closes
                // the refresh header on the UI thread.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        playhistorylistview.onRefreshComplete();
                    }
                }.execute();
            }
        });

        playhistorylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                //音响播放
                if(MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice()!=null){
                    // In state 3 a tap on the paused song only calls rePlay. Every other tap
                    // plays position - 1.
                    if(MusicApp.mServiceManager.getPlayState() == 3
                            && MusicApp.mServiceManager.getCurMusic().data.equals(play_history_adapter.getData().get(position - 1).data)){
                        MusicApp.mServiceManager.rePlay();
                        play_history_adapter.refreshPlayingList();
                        play_history_adapter.setSelectMusicInfo(play_history_adapter.getData().get(position - 1));
                        play_history_adapter.notifyDataSetChanged();
                    }
                    else{
                        play_history_adapter.refreshPlayingList();
                        play_history_adapter.setSelectMusicInfo(play_history_adapter.getData().get(position - 1));
                        play_history_adapter.notifyDataSetChanged();
                        MusicApp.setAnimation(false);
                        MusicApp.mServiceManager.play(position - 1);
                    }
                }
                //WiFi
                else if(MusicApp.wifiDeviceInfo != null)
                {
                    // WiFi is chosen only when Bluetooth is off or has no connected device and a
                    // WiFi device is set; the thread is given the whole list.
                    play_history_adapter.refreshPlayingList();
                    play_history_adapter.setSelectMusicInfo(play_history_adapter.getData().get(position-1));
                    play_history_adapter.notifyDataSetChanged();

                    new WiFiMusicThread(play_history_adapter.getData(), position, 1).start();
                }
                else{
                    if(MusicApp.mServiceManager.getPlayState() == 3
                            && MusicApp.mServiceManager.getCurMusic().data.equals(play_history_adapter.getData().get(position - 1).data)){
                        // Local playback repeats the Bluetooth branch. In state 3, if the current
                        // song's file path matches the tapped song, it calls rePlay; otherwise it
                        // plays adapter index position - 1.
                        MusicApp.mServiceManager.rePlay();
                        play_history_adapter.refreshPlayingList();
                        play_history_adapter.setSelectMusicInfo(play_history_adapter.getData().get(position-1));
                        play_history_adapter.notifyDataSetChanged();
                    }else{
                        play_history_adapter.refreshPlayingList();
                        play_history_adapter.setSelectMusicInfo(play_history_adapter.getData().get(position-1));
                        play_history_adapter.notifyDataSetChanged();
                        MusicApp.setAnimation(false);
                        MusicApp.mServiceManager.play(position - 1);
                    }
                }
            }
        });
        playhistorylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Shows the raw row position and returns true, which consumes the long press so no
                // item click follows it.
                Toast.makeText(mContext, position+"", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        playhistoryreturnimg = (ImageView)findViewById(R.id.playhistoryreturnimg);
        playhistoryreturnimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Brings an existing MyMusicActivity forward instead of stacking a new copy, then
                // finishes this screen; the back key does the same in onKeyDown.
                Intent intent = new Intent(mContext,MyMusicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        playhistoryplayimg = (ImageView)findViewById(R.id.playhistoryplayimg);
        playhistoryplayimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // setFlags must come before addFlags because setFlags replaces every flag. With
                // CLEAR_TOP and SINGLE_TOP, a MusicPlay already in the task is reused and the
                // activities above it are closed.
                Intent intent = new Intent(mContext, MusicPlay.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PlayHistoryActivity.this.startActivity(intent);
            }
        });

        clear_playhistory = (TextView)findViewById(R.id.clear_playhistory);
        clear_playhistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With nothing to clear, no dialog is shown; the null check comes first so isEmpty
                // is never called on null.
                if(MusicUtils.mPlayListDao.getMusicInfo() == null || MusicUtils.mPlayListDao.getMusicInfo().isEmpty()){
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // setCancelable(false) means the back key cannot dismiss the dialog; only the two
                // buttons close it.
                builder.setMessage(R.string.clear_allplayhistory).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String str;
                        // Success needs both stores cleared. Because && stops early, the radio
                        // store is not touched if the play-list clear fails. On success the list
                        // is reloaded from the now-empty store and the empty panel is shown.
                        if(MusicUtils.mPlayListDao.clearData() && MusicUtils.mPlayRadioInfoDao.clearData()){
                            str = mContext.getResources().getString(R.string.settingactivity_clearsuccess);
                            play_history_adapter.setDataNoSort(MusicUtils.mPlayListDao.getMusicInfo(), 10);
                            play_history_adapter.notifyDataSetChanged();
                            playhistorynodatamsg.setVisibility(View.VISIBLE);
                        }else{
                            str = mContext.getResources().getString(R.string.settingactivity_clearfailed);
                        }
                        Toast.makeText(mContext,str,Toast.LENGTH_SHORT).show();
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver hears broadcasts for the whole
        // life of the activity, not only while it is visible.
        unregisterReceiver(mPlayBroadcast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return icon: it opens MyMusicActivity and finishes, and returning
        // true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(mContext,MyMusicActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives play-state and staged-load broadcasts and updates the list and its panels on the
     * main thread.
     */
    private class MusicPlayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Read once per broadcast; the play-state branch does nothing when it is null.
            MusicInfo curMusic = Tools.getCurPlayMusic();

            if (intent.getAction().equals("com.dorvarex.music.broadcast")) {
                // 更新UI
                int curstate = intent.getIntExtra("PLAY_STATE_NAME", -1);
                intent.getBundleExtra("music");
                if(curMusic!=null)
                {
                    // Only states 2 and 3 move the highlight to the current song; a missing extra
                    // (-1) and all other states are ignored.
                    switch (curstate) {
                        case 2:

                            play_history_adapter.setSelectMusicInfo(curMusic);
                            play_history_adapter.notifyDataSetChanged();

                            break;
                        case 3:

                            play_history_adapter.setSelectMusicInfo(curMusic);
                            play_history_adapter.notifyDataSetChanged();

                            break;
                        default:
                            break;
                    }
                }

            }
            //分段加载音乐数据
            else if (intent.getAction().equals("com.dorvarex.music.loadData.broadcast")) {

                int key = intent.getIntExtra("loadKey", -1);
                // Only loadKey 2 refills this list, and a missing key (-1) is ignored. The steps
                // repeat the onCreate fill, so a history that finishes loading after the screen
                // opens still appears and scrolls to the playing song.
                if(key == 2){

                    play_history_adapter.setDataNoSort(MusicUtils.mPlayListDao.getMusicInfo(),10);
                    playhistoryloadmsg.setVisibility(View.GONE);
                    if(MusicUtils.mPlayListDao.getDataCount() < 1){
                        playhistorynodatamsg.setVisibility(View.VISIBLE);
                    }else{
                        playhistorynodatamsg.setVisibility(View.GONE);
                        //当前播放界面跳转到对应音乐位置
                        for(int index = 0; index < MusicUtils.mPlayListDao.getMusicInfo().size();index++){
                            if(MusicUtils.mPlayListDao.getMusicInfo().get(index).equals(curMusic)){
                                playhistorylistview.setSelection(index+1);
                                break;
                            }
                        }
                        play_history_adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }
}
