package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.QueueContext;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.widget.VerticalSeekBar;
import com.nineoldandroids.view.ViewHelper;
import java.util.Map;
import org.teleal.cling.model.meta.RemoteDevice;

public class MusicPlay extends BaseActivity {

    private RelativeLayout next_layout = null;
    private VerticalSeekBar volumeprogressBar = null;

    private ImageView musichistory = null;
    private ImageView init_musicplayerimg = null;
    private RelativeLayout mainLayout = null;
    private Intent intent = null;
    private boolean bNextWorkOver = true;
    private ImageView pauseimg = null;

    private long closetime;

    private static final int WIFI_PLAYQUEUEINDEX = 1;//设备listIndex播放


    private int currentVolume;//记录按下时候的当前音量大小

    private int maxVolume;//最大音量值


    private static long mOpVolumeTime = 0;
    private float mCurrentPosY;//记录按下时候坐标

    private float mCurrentPosX;

    /**
     * 手势
     */
    private int gesType = -1;
    /**
     * 左滑手势
     */
    private static final int GESTYPE_JUMP = 0;
    /**
     * 右滑显示next_layout的手势
     */
    private static final int GESTYPE_NEXT = 1;
    /**
     * 音量调节手势
     */
    private static final int GESTYPE_VOLUME = 2;
    /**
     * 无手势
     */
    private static final int GESTYPE_NULL = -1;
    private IWifiMusicActionCallback iWiimuActionCallback = new IWifiMusicActionCallback();
    private long mSetVolumeTime = 0;
    private int lastVolumeValue = -1;


    @SuppressLint("NewApi")
    class MyOnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mCurrentPosX = e.getX();
            mCurrentPosY = e.getY();
            // With Bluetooth in use, or with no WiFi device selected, the volume always comes from
            // the phone's music stream.
            if (!MusicApp.useBluetooth) {
                if (MusicApp.wifiDeviceInfo != null) {
                    // The bar holds a percentage from 0 to 100, so it is converted back to device
                    // steps. For example, progress 40 with maxVolume 15 gives 600/100 = 6 by
                    // integer division.
                    currentVolume = volumeprogressBar.getProgress() * maxVolume / 100;
                    for (RemoteDevice deviceTemp : MusicApp.getWifiDevices()) {
                        if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(deviceTemp))) {
                            try {
                                // The shared callback's type is set right before the request it
                                // belongs to.
                                iWiimuActionCallback.setType(12);
                                WiimuUpnpActionCaller.getRenderingControlHelper().getVolume(deviceTemp, iWiimuActionCallback);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Only the first device whose IP matches the selected WiFi device is
                            // queried.
                            break;
                        }
                    }
                } else {
                    AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                    currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeprogressBar.setProgress(currentVolume * 100 / maxVolume);
                }
            } else {
                AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeprogressBar.setProgress(currentVolume * 100 / maxVolume);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The gesture is classified only while gesType is GESTYPE_NULL, so the first decisive
            // scroll fixes the type for the rest of that gesture.
            if (gesType == GESTYPE_NULL) {
                // A mostly vertical move means volume. A mostly horizontal leftward move over 100
                // px means jump. Any other move over 100 px, rightward or with equal dx and dy, is
                // treated as next.
                if (Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    gesType = GESTYPE_VOLUME;
                    mOpVolumeTime = SystemClock.uptimeMillis();
                    volumeprogressBar.setVisibility(View.VISIBLE);
                } else if (Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) && e2.getX() < e1.getX()) {
                    if (Math.abs(e2.getX() - e1.getX()) > 100) {
                        gesType = GESTYPE_JUMP;
                    }
                } else {
                    if (Math.abs(e2.getX() - e1.getX()) > 100) {
                        System.out.println("------next_layout show------bNextWorkOver="
                                + bNextWorkOver + " MusicApp.devicePlaylist.isEmpty()=" + MusicApp.devicePlaylist.isEmpty());
                        //条件为true时才可以执行下歌
                        if (bNextWorkOver && (MusicApp.mServiceManager.getCurMusic() != null ||
                                !MusicApp.devicePlaylist.isEmpty())) {
                            next_layout.setVisibility(View.VISIBLE);
                            gesType = GESTYPE_NEXT;
                        }
                    }
                }
            }

            switch (gesType) {
                case GESTYPE_NEXT: {
                    // Only rightward offsets move the layout, so dragging back left past the start
                    // leaves the last translation in place.
                    if (e2.getX() > e1.getX()) {
                        ViewHelper.setTranslationX(mainLayout, Math.abs((int) (e2.getX() - e1.getX())));
                    }
                }
                break;
                case GESTYPE_VOLUME:
                    mOpVolumeTime = SystemClock.uptimeMillis();
                    if (currentVolume < 0) {
                        currentVolume = 0;
                    }
                    // Maps vertical drag to volume steps, with 400 px covering the whole range on
                    // top of the volume read at touch-down. Dragging up raises the volume and
                    // dragging down lowers it. For example, with maxVolume 15 and currentVolume 5,
                    // a 200 px upward drag gives 200/400*15+5 = 12.5, which truncates to 12.
                    int index = (int) ((e1.getY() - e2.getY()) / 400.0F * maxVolume + currentVolume);   //把屏幕滑动的距离，映射成音量的大小
                    if (index > maxVolume)               //限制音量在有效范围内
                    {
                        index = maxVolume;
                    } else if (index < 0) {
                        index = 0;
                    }
                    if (mSetVolumeTime == 0) {
                        mSetVolumeTime = SystemClock.uptimeMillis();
                    }
                    mSetVolumeTime = SystemClock.uptimeMillis();
                    if (!MusicApp.useBluetooth) {
                        if (MusicApp.wifiDeviceInfo != null) {
                            if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                                // While the MCU link points at another IP, this scroll step only
                                // reconnects and sends no volume. The progress bar below still
                                // moves.
                                if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
                                    MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                    MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                                } else {
                                    byte[] volValue = new byte[1];

                                    // Sends only when the step differs from the last one sent, so
                                    // repeated scroll events at the same step produce a single
                                    // command. A value of -1 means nothing has been sent yet.
                                    if (lastVolumeValue == -1 || lastVolumeValue != index) {
                                        lastVolumeValue = index;
                                        // Sends the volume as a percentage in one byte, taken from
                                        // element 3 of intToBytes2's result. For example, index 12
                                        // with maxVolume 15 gives 80.
                                        volValue[0] = IhaveBTControl.intToBytes2((index * 100 / maxVolume))[3];
                                        MyBluetoothManager.getInstance().getWifiMCUManager().setVol(volValue, myIWiFiMCUCallback);
                                    }

                                }
                            } else {
                                MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                            }

                        } else {
                            AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                        }
                        volumeprogressBar.setProgress(index * 100 / maxVolume);
                    } else {
                        AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                        volumeprogressBar.setProgress(index * 100 / maxVolume);
                    }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i(this.getClass().getName(), "onLongPress-----");
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(this.getClass().getName(), "onShowPress-----");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(this.getClass().getName(), "onSingleTapUp-----");
            return false;
        }

    }

    class OnMusicHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Favorite toggling only happens when doMenu() returns false.
            if (!doMenu()) {
                MusicInfo music = Tools.getCurPlayMusic();
                if (music != null) {
                    closetime = System.currentTimeMillis();
                    Log.e("MusicPlay", "favoite-----------online name=" + music.musicName);
                    if (MusicUtils.mFavoriteHashmap.containsKey(music.data)) {
                        Toast.makeText(MusicPlay.this, R.string.cancelcollection, Toast.LENGTH_LONG).show();
                        musichistory.setImageResource(R.drawable.btn_favoite);
                        // Type 2 entries are kept in the radio favorites DAO and all others in the
                        // regular one. Add and remove must use the same DAO for a given type.
                        if (music.type == 2) {
                            MusicUtils.mFavoriteRadioInfoDao.deleteByData(music.data);
                        } else {
                            MusicUtils.mFavoriteDao.deleteByData(music.data);
                        }

                    } else {
                        if (music.type == 2) {
                            // For radio entries, the toast and icon change only when the save
                            // succeeds. For other entries they always show.
                            if (MusicUtils.mFavoriteRadioInfoDao.saveMusicInfo(music)) {
                                Toast.makeText(MusicPlay.this, R.string.collectionmusic, Toast.LENGTH_LONG).show();
                                musichistory.setImageResource(R.drawable.btn_favoitec);
                            }
                        } else {
                            MusicUtils.mFavoriteDao.saveMusicInfo(music);
                            Toast.makeText(MusicPlay.this, R.string.collectionmusic, Toast.LENGTH_LONG).show();
                            musichistory.setImageResource(R.drawable.btn_favoitec);
                        }
                    }
                }
            }
        }
    }


    class WiFiOpThread extends Thread {
        private int position;
        private int type;

        WiFiOpThread(int position, int type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void run() {
            // The thread works only over WiFi, when Bluetooth is off or no Bluetooth device is
            // connected, and only when a WiFi device is selected.
            if ((!MusicApp.useBluetooth || MyBluetoothManager.getInstance().getConnectedDevice() == null)
                    && MusicApp.wifiDeviceInfo != null) {
                try {
                    // Type WIFI_PLAYQUEUEINDEX plays the existing "MyMusicQueue" at the given
                    // position. Any other type rebuilds the queue from the local list and creates
                    // it on the device.
                    if (type == WIFI_PLAYQUEUEINDEX) {
                        iSearchActionCallback.setType(9);
                        WiimuUpnpActionCaller.getPlayQueueHelper().playQueueWithIndex("MyMusicQueue", position, MusicApp.wifiDeviceInfo.device, iSearchActionCallback);
                        System.out.println("------------WIFI_PLAYQUEUEINDEX-------------");
                    } else {
                        StringBuffer baseUrl = new StringBuffer("http://");
                        baseUrl.append(getLocalIpAddress());
                        baseUrl.append(":");
                        baseUrl.append(7766);
                        MusicApp.createWifiMusicQueue(MusicApp.getListView(),
                                MusicApp.wifiDeviceInfo.device, baseUrl.toString());
                        //创建播放queue
                        QueueContext queueContext = new QueueContext();
                        queueContext.setListName("MyMusicQueue");
                        queueContext.setSource("MyMusicQueue");
                        queueContext.setSourceName("MyMusicQueue");
                        // The queue must be built after createWifiMusicQueue, because it takes
                        // MusicApp.musicContextList as the list stands at that point.
                        queueContext.setMusicContextList(MusicApp.musicContextList);
                        iSearchActionCallback.setType(0);
                        WiimuUpnpActionCaller.getPlayQueueHelper().createQueue(queueContext.getQueueContentXml(), MusicApp.wifiDeviceInfo.device, iSearchActionCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean bMenuWork = false;

    public class SlideMenu extends AsyncTask<Integer, Integer, Void> {

        /**
         * 执行耗时操作
         * params[0]参数移动距离
         * params[1]参数滑动步长
         */
        @Override
        protected Void doInBackground(Integer... params) {
            bMenuWork = true;
            int len = params.length;
            // This is the number of steps, rounded up. For example, a distance of 250 with a step
            // of -60 gives 4 full steps plus 1 for the remainder of 10, so 5 steps.
            int time = params[0] / Math.abs(params[1]);//参数滑动次数
            if (params[0] % Math.abs(params[1]) != 0) {
                time++;
            }
            for (int i = 0; i < time; i++) {
                // Each step is posted to the UI thread and applied there, so the layout is never
                // moved from the background thread.
                publishProgress(params[0], params[1], i + 1);//publishProgress()会调用onProgressUpdate()方法
            }
            // bMenuWork is cleared once every step has been posted, which can happen before the UI
            // thread has applied the last ones.
            bMenuWork = false;
            return null;
        }

        /**
         * 每次进度更新时移动布局
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            int len = progress.length;
            int movelen = Math.abs(progress[1]) * progress[2];
            int step = 0;//实际的步长
            //最后一步不足一个步长时只移动剩余距离
            if ((progress[0] - movelen) < 0) {
                if (progress[1] < 0) {
                    step = -(Math.abs(progress[1]) - Math.abs(progress[0] - movelen));
                } else {
                    step = Math.abs(progress[1]) - Math.abs(progress[0] - movelen);
                }
            } else {
                step = progress[1];
            }
            rollLayout(step);
        }
    }

    private ISearchMusicActionCallback iSearchActionCallback = new ISearchMusicActionCallback();
    private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

    /**
     * 接收WiFi音乐播放状态广播
     */
    private class WiFiMusicPlayBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dorvarex.music.wifimusic.broadcast")) {
                String type = intent.getStringExtra("type");
                // The initial placeholder image is hidden on any broadcast with this action,
                // whatever its type.
                if (init_musicplayerimg != null) {
                    init_musicplayerimg.setVisibility(View.GONE);
                }
                // PAUSED only toggles the pause image and flag. PLAYING and NEXT both re-read
                // "CurrentQueue" from the device.
                if ("PAUSED".equals(type)) {
                    pauseimg.setVisibility(View.VISIBLE);
                    MusicApp.ispause = true;
                } else if ("PLAYING".equals(type)) {
                    pauseimg.setVisibility(View.GONE);
                    MusicApp.ispause = false;
                    try {
                        WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue",
                                MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {

                                    @Override
                                    public void success(Map map) {
                                        Log.e(this.getClass().getName(), "设备播放列表获取OK");
                                        System.out.println("QueueContext=" + map.get("QueueContext"));
                                        if (map.get("QueueContext") != null) {
                                            String QueueContext = map.get("QueueContext").toString();
                                            System.out.println("QueueContext=" + QueueContext);
                                            // The playlist is cleared before parsing, so it stays
                                            // empty if anything below throws before addAll runs.
                                            MusicApp.devicePlaylist.clear();
                                            // LastPlayIndex is 1-based in the queue XML and stored
                                            // 0-based. For example, "3" becomes 2.
                                            MusicApp.mDeviceMusicIndex = Integer.parseInt(StringHelper.getMatchString(QueueContext, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;
                                            MusicApp.mDeviceListName = StringHelper.getMatchString(QueueContext, "<ListName>", "</ListName>", true);
                                            String name = StringHelper.getMatchString(QueueContext, "<SourceName>", "</SourceName>", true);
                                            Tools.setSourceName(name);
                                            MusicApp.devicePlaylist.addAll(Tools.getMusicList(QueueContext, MusicApp.mDeviceMusicSourceName));
                                            // Message 4 is sent only after the playlist has been
                                            // refilled.
                                            mAlumHandler.sendEmptyMessage(4);
                                        }
                                    }

                                    @Override
                                    public void failure(Exception e) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("NEXT".equals(type)) {
                    try {
                        WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue",
                                MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {

                                    @Override
                                    public void success(Map map) {
                                        Log.e(this.getClass().getName(), "设备播放列表获取OK");
                                        System.out.println("QueueContext=" + map.get("QueueContext"));
                                        if (map.get("QueueContext") != null) {
                                            String QueueContext = map.get("QueueContext").toString();
                                            System.out.println("QueueContext=" + QueueContext);
                                            MusicApp.devicePlaylist.clear();
                                            MusicApp.mDeviceMusicIndex = Integer.parseInt(StringHelper.getMatchString(QueueContext, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;
                                            MusicApp.mDeviceListName = StringHelper.getMatchString(QueueContext, "<ListName>", "</ListName>", true);
                                            String name = StringHelper.getMatchString(QueueContext, "<SourceName>", "</SourceName>", true);
                                            Tools.setSourceName(name);
                                            MusicApp.devicePlaylist.addAll(Tools.getMusicList(QueueContext, MusicApp.mDeviceMusicSourceName));
                                            mAlumHandler.sendEmptyMessage(4);
                                        }
                                    }

                                    @Override
                                    public void failure(Exception e) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
