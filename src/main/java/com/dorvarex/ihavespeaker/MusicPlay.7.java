package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.interfaces.IDouBanActionCallback;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MediaAlbum;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import com.dorvarex.ihavespeaker.widget.VerticalSeekBar;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;

public class MusicPlay extends BaseActivity {

    /**
     * This value is static, so it is shared by all instances of the activity. Zero means no volume
     * change is waiting to be sent.
     */
    private static long mOpVolumeTime = 0; //记录时间
    private int currentVolume;
    private String mAlbumUrl;
    private VerticalSeekBar volumeprogressBar;
    private WorkingWaitDialog workingWaitDialog;
    private IWifiMusicActionCallback iWiimuActionCallback = new IWifiMusicActionCallback();
    /**
     * This flag is cleared to end GetDevicePlayInfoThread, which checks it once per loop pass.
     */
    private boolean bGetDevicePlayInfoThreadFlag = true;
    private boolean bGetPlayInfo = true;

    private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();

    private Bitmap bmCur = null;
    private Bitmap bmNext = null;

    private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
    private boolean bGetWiFiMusicInfo;

    /**
     * Loads album art off the UI thread. Types -3 and 0 load into bmCur, and types -4 and 2 load
     * into bmNext. Types 1 and 3 first request a singer picture through TTPOD. Every path posts a
     * message to mAlumHandler whose code equals the type.
     */
    class GetAlbumThread extends Thread {
        private int type = 0;
        private SingerPicHttpResponseHandler singerPicHttpResponseHandler = new SingerPicHttpResponseHandler();
        private String url;

        GetAlbumThread(String url) {
            this.url = url;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            System.out.println("--------------url=" + this.url);

            switch (type) {
                case -4:
                    // A null or blank URL clears the bitmap instead of loading one.
                    if (url != null && !url.trim().equals("")) {
                        bmNext = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmNext = null;
                    }
                    mAlumHandler.sendEmptyMessage(-4);
                    break;

                case -3:
                    if (url != null && !url.trim().equals("")) {
                        Log.e("MusicPlay", "" + url);
                        bmCur = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmCur = null;
                    }
                    mAlumHandler.sendEmptyMessage(-3);
                    break;

                case 0:
                    if (url != null && !url.trim().equals("")) {
                        bmCur = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmCur = null;
                    }
                    mAlumHandler.sendEmptyMessage(0);
                    break;

                case 1:

                    // The message for types 1 and 3 is posted later, from
                    // SingerPicHttpResponseHandler. With no device selected, the bitmap is cleared
                    // and the message is posted at once.
                    if (MusicApp.wifiDeviceInfo != null) {
                        INetRequestTTPOD netTTPod = new NetRequestTTPODImpl();
                        singerPicHttpResponseHandler.setType(1);
                        netTTPod.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device,
                                url, singerPicHttpResponseHandler);
                    } else {
                        bmCur = null;
                        mAlumHandler.sendEmptyMessage(1);
                    }
                    break;

                case 2:
                    if (url != null && !url.trim().equals("")) {
                        bmNext = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmNext = null;
                    }
                    mAlumHandler.sendEmptyMessage(2);
                    break;

                case 3:
                    if (MusicApp.wifiDeviceInfo != null) {
                        INetRequestTTPOD netTTPod = new NetRequestTTPODImpl();
                        singerPicHttpResponseHandler.setType(3);
                        netTTPod.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device, url,
                                singerPicHttpResponseHandler);
                    } else {
                        bmNext = null;
                        mAlumHandler.sendEmptyMessage(3);
                    }
                    break;

                default:
                    break;
            }

        }

        private class SingerPicHttpResponseHandler implements HttpResponseHandler {
            private int type;

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(String content) {
                // The wait dialog is closed as soon as any reply arrives, before the content is
                // parsed.
                if (workingWaitDialog != null) {
                    workingWaitDialog.cancel();
                    workingWaitDialog = null;
                }

                try {

                    JSONObject d = new JSONObject(content);
                    // A missing or null "data" field leaves both bitmaps as they were, but the
                    // message is still posted.
                    if (!d.isNull("data")) {
                        JSONObject data = (JSONObject) d.get("data");
                        url = data.getString("singerPic");
                        if (url == null || url.trim().equals("")) {

                            switch (type) {
                                case 1:
                                    bmCur = null;
                                    break;

                                case 3:
                                    bmNext = null;
                                    break;
                            }
                        } else {
                            // A picture URL equal to the last one handled clears the bitmap
                            // instead of downloading it again. Only a new URL is stored in
                            // mAlbumUrl and loaded.
                            if (mAlbumUrl != null && mAlbumUrl.equals(url)) {
                                switch (type) {
                                    case 1:
                                        bmCur = null;
                                        break;

                                    case 3:
                                        bmNext = null;
                                        break;
                                }

                            } else {
                                mAlbumUrl = url;
                                switch (type) {
                                    case 1:
                                        // Type 1 is for the current track. The entry at
                                        // mDeviceMusicIndex gets albumId -1 and the fetched URL.
                                        MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex).albumId = -1;
                                        MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex).albumUrl = url;
                                        bmCur = MediaAlbum.getbitmap(url);
                                        break;

                                    case 3:
                                        // Type 3 is for the next track, so the entry one past
                                        // mDeviceMusicIndex gets the fetched URL.
                                        MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex + 1).albumId = -1;
                                        MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex + 1).albumUrl = url;
                                        bmNext = MediaAlbum.getbitmap(url);
                                        break;
                                }
                            }
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } finally {
                    // The message for the type is posted from finally, so the handler runs even
                    // when the JSON cannot be parsed. onFailure posts nothing.
                    switch (type) {
                        case 1:
                            mAlumHandler.sendEmptyMessage(1);
                            break;

                        case 3:
                            mAlumHandler.sendEmptyMessage(3);
                            break;
                    }
                }

            }

        }
    }

    class GetCurrentQueueThread extends Thread {
        @Override
        public void run() {
            if (MusicApp.wifiDeviceInfo != null) {
                for (Device device : MusicApp.getWifiDevices()) {


                    // Devices are matched to the selected one by IP address, not by object
                    // identity.
                    if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils
                            .getDeviceIP(device))) {
                        try {

                            WiimuUpnpActionCaller.getAVTransportHelper()
                                    .getTransportInfo(device, new IWiimuActionCallback() {

                                        @Override
                                        public void success(Map dataMap) {
                                            Log.e("getTransportInfo", dataMap.toString());
                                            String status = dataMap.get("CurrentTransportState").toString();
                                            // Both paused states post 5 and PLAYING posts 6. Every
                                            // other transport state posts nothing.
                                            if ("PAUSED_PLAYBACK".equals(status) || "PAUSED_RECORDING".equals(status)) {
                                                mAlumHandler.sendEmptyMessage(5);
                                            } else if ("PLAYING".equals(status)) {
                                                mAlumHandler.sendEmptyMessage(6);
                                            }
                                        }

                                        @Override
                                        public void failure(Exception ex) {
                                        }

                                    });

                            WiimuUpnpActionCaller.getPlayQueueHelper()
                                    .browseQueue("CurrentQueue", device, new IWiimuActionCallback() {

                                        @Override
                                        public void failure(Exception ex) {
                                        }

                                        @Override
                                        public void success(Map dataMap) {
                                            Log.e(getClass().getName(), "设备播放列表获取OK");
                                            System.out.println("QueueContext=" + dataMap.get("QueueContext"));

                                            // A reply without QueueContext leaves the playlist and
                                            // index unchanged.
                                            if (dataMap.get("QueueContext") != null) {

                                                String xml = dataMap.get("QueueContext").toString();
                                                System.out.println("QueueContext=" + xml);

                                                // The shared playlist is emptied before the new
                                                // queue is parsed into it. Message 4 is posted only
                                                // after the list is refilled.
                                                MusicApp.devicePlaylist.clear();

                                                // LastPlayIndex in the queue XML counts from 1, and
                                                // mDeviceMusicIndex counts from 0. For example,
                                                // <LastPlayIndex>3</LastPlayIndex> gives index 2.
                                                MusicApp.mDeviceMusicIndex = Integer.parseInt(StringHelper.getMatchString(
                                                        xml, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;

                                                MusicApp.mDeviceListName = StringHelper.getMatchString(xml,
                                                        "<ListName>", "</ListName>", true);

                                                String value = StringHelper.getMatchString(xml,
                                                        "<SourceName>", "</SourceName>", true);

                                                Tools.setSourceName(value);

                                                MusicApp.devicePlaylist
                                                        .addAll(Tools.getMusicList(xml, MusicApp.mDeviceMusicSourceName));

                                                mAlumHandler.sendEmptyMessage(4);

                                            }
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

    class GetDevicePlayInfoThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Polls about once a second until bGetDevicePlayInfoThreadFlag is cleared. Any
            // exception is logged, and the loop goes on.
            while (bGetDevicePlayInfoThreadFlag) {

                // A nonzero mOpVolumeTime marks a pending volume change. It is sent only once more
                // than 1000 ms have passed since that time, so a run of quick seek bar moves ends
                // in one send. The check repeats on every pass of this loop while the value stays
                // nonzero.
                if (mOpVolumeTime != 0
                        && (SystemClock.uptimeMillis() - mOpVolumeTime > 1000)) {

                    if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
                        if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {

                            // If the MCU link is open to some other IP, it is moved to the current
                            // device and no volume is sent on this pass. The send happens on a
                            // later pass, once the server IP matches.
                            if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP()
                                    .equals(MusicApp.wifiDeviceInfo.ip)) {
                                MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                            } else {
                                byte[] volume = new byte[1];
                                // Only byte [3] of the array from intToBytes2 is sent, so the
                                // device gets the seek bar progress as a single byte.
                                volume[0] = IhaveBTControl.intToBytes2(volumeprogressBar.getProgress())[3];
                                MyBluetoothManager.getInstance().getWifiMCUManager().setVol(volume, myIWiFiMCUCallback);
                            }
                        } else {

                            MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                            MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                        }
                    }

                    mHandler.sendEmptyMessage(8);
                }

                try {

                    // Position polling runs only while bGetPlayInfo is set. The volume push above
                    // does not depend on it.
                    if (bGetPlayInfo) {

                        if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
                            for (Device device : MusicApp.getWifiDevices()) {

                                if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils
                                        .getDeviceIP(device))) {

                                    try {
                                        // The same callback instance serves both the position
                                        // request (20) and the volume request (12). Its type is
                                        // set just before each call so the callback knows which
                                        // reply it is handling.
                                        iWiimuActionCallback.setType(20);
                                        WiimuUpnpActionCaller.getAVTransportHelper()
                                                .getPositionInfo(device, iWiimuActionCallback);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Stops at the first device whose IP matches, so each pass
                                    // sends at most one position request.
                                    break;
                                }

                            }

                        }

                    }

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    class GetDevicePlayVolumeThread extends Thread {
        @Override
        public void run() {
            if (!MusicApp.useBluetooth) {
                if (MusicApp.wifiDeviceInfo != null) {

                    for (Device device : MusicApp.getWifiDevices()) {

                        if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils
                                .getDeviceIP(device))) {
                            try {
                                iWiimuActionCallback.setType(12);
                                WiimuUpnpActionCaller.getRenderingControlHelper()
                                        .getVolume(device, iWiimuActionCallback);

                                // After the UPnP volume request, the player status is also
                                // requested over the WiFi MCU link for the same IP.
                                MyBluetoothManager.getInstance().getWifiMCUManager().WIFIAudioPlayerStatus(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }
            } else {
                // When playing over Bluetooth, the volume read is the phone's own music stream,
                // not the device's.
                AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);

            }

        }
    }

    /**
     * Being static, this class holds the activity only weakly, so a running thread does not keep a
     * closed activity in memory. It does nothing if the activity is already gone.
     */
    private static class GetDeviceVersionThread extends Thread {
        WeakReference<MusicPlay> mThreadActivityRef;

        public GetDeviceVersionThread(MusicPlay activity) {
            mThreadActivityRef = new WeakReference<MusicPlay>(activity);
        }

        @Override
        public void run() {
            super.run();
            if ((mThreadActivityRef == null) || (mThreadActivityRef.get() == null)) {
                return;
            }
            mThreadActivityRef.get().doGetDeviceVersion();

        }
    }

    private static class GetMcuVersionThread extends Thread {
        WeakReference<MusicPlay> mThreadActivityRef;
        boolean isFinish = true;

        public GetMcuVersionThread(MusicPlay activity) {
            mThreadActivityRef = new WeakReference<MusicPlay>(activity);
        }

        @Override
        public void run() {
            super.run();
            if ((mThreadActivityRef == null)) {
                return;
            } else {
                // isFinish stays false while the version call runs.
                isFinish = false;
            }
            if ((mThreadActivityRef.get() != null)) {
                mThreadActivityRef.get().doGetMcuVersion();
            }

            isFinish = true;
            // bIsCheckedHardware is set after the attempt even if the activity was already
            // collected and no version was read.
            MusicApp.bIsCheckedHardware = true;
        }
    }

    class GetWiFiMusicInfoThread extends Thread {
        @Override
        public void run() {
            // This loop never exits. It only stops sending requests while bGetWiFiMusicInfo is
            // false or no device is selected, and it still wakes every 1000 ms.
            while (true) {

                try {
                    if (bGetWiFiMusicInfo && MusicApp.wifiDeviceInfo != null) {
                        WiimuUpnpActionCaller.getAVTransportHelper()
                                .getInfoEx(MusicApp.wifiDeviceInfo.device,
                                        new IWiimuActionCallback() {

                                            @Override
                                            public void success(Map dataMap) {
                                                Log.i("MusicPlay getMediaInfo",
                                                        dataMap.toString());

                                                String data = dataMap.get(
                                                        "TrackURI").toString();
                                                // The first playlist entry whose data equals the
                                                // reported TrackURI becomes the current index. If
                                                // nothing matches, the index is left as it was.
                                                for (int i = 0; i < MusicApp.devicePlaylist
                                                        .size(); i++) {
                                                    if (MusicApp.devicePlaylist
                                                            .get(i).data
                                                            .equals(data)) {
                                                        MusicApp.mDeviceMusicIndex = i;
                                                        mAlumHandler
                                                                .sendEmptyMessage(4);
                                                        break;
                                                    }
                                                }

                                                String status = dataMap.get(
                                                        "CurrentTransportState")
                                                        .toString();
                                                // STOPPED posts nothing, so the last play or pause
                                                // state shown stays in place.
                                                if ("STOPPED".equals(status)) {
                                                    // nothing to update while stopped
                                                } else if ("PLAYING".equals(status)) {
                                                    mAlumHandler.sendEmptyMessage(6);
                                                } else if ("PAUSED_PLAYBACK".equals(status)) {
                                                    mAlumHandler.sendEmptyMessage(5);
                                                } else if ("PAUSED_PLAYBACK".equals(status)) {
                                                    mAlumHandler.sendEmptyMessage(5);
                                                }

                                            }

                                            @Override
                                            public void failure(Exception ex) {
                                            }
                                        });
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取硬件的版本
     *
     */
    private static class GetWifiVersionThread extends Thread {
        WeakReference<MusicPlay> mThreadActivityRef;
        boolean isFinish = true;

        public GetWifiVersionThread(MusicPlay activity) {
            mThreadActivityRef = new WeakReference<MusicPlay>(activity);
        }

        @Override
        public void run() {
            super.run();
            if ((mThreadActivityRef == null)) {
                return;
            } else {
                isFinish = false;
            }
            if ((mThreadActivityRef.get() != null)) {
                mThreadActivityRef.get().doGetWifiVersion();
            }

            isFinish = true;
            MusicApp.bIsCheckedHardware = true;
        }
    }

    private static class GetversionThread extends Thread {
        WeakReference<MusicPlay> mThreadActivityRef;

        public GetversionThread(MusicPlay activity) {
            mThreadActivityRef = new WeakReference<MusicPlay>(activity);
        }

        @Override
        public void run() {
            super.run();
            if ((mThreadActivityRef == null) || (mThreadActivityRef.get() == null)) {
                return;
            }
            mThreadActivityRef.get().doGetversion();

        }
    }

    class IDoubanSearchActionCallback implements IDouBanActionCallback {

        private int optype;

        public void setType(int optype) {
            this.optype = optype;
        }

        @Override
        public void success(List<MusicInfo> list) {
            if (workingWaitDialog != null) {
                workingWaitDialog.cancel();
                workingWaitDialog = null;
            }
            // An empty result leaves the displayed list untouched and posts no message.
            if (!list.isEmpty()) {
                // Removing the list from itself empties it before the new results are added.
                MusicApp.getListView().removeAll(MusicApp.getListView());
                MusicApp.getListView().addAll(list);
                // Type 0 posts message 5 to mHandler, and any other type posts 6.
                if (optype == 0) {

                    mHandler.sendEmptyMessage(5);

                } else {
                    mHandler.sendEmptyMessage(6);
                }

            }

        }
    }
}
