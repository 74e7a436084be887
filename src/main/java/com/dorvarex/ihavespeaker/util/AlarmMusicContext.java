/*
 * Reads and rewrites the alarm-ring XML exchanged with a networked speaker. getWifiAlarm requests
 * the device's key mapping over UPnP, and the callback keeps the returned XML in the static
 * QueueContext field, which getAlarmMusicXml later splices into. getResetMusicList and
 * getMusicList pull-parse such XML text into ring entries. SetAlarmMusic and CreateAlarmMusic turn
 * track lists into a play-queue XML, give local files a URL on this phone's Wi-Fi address at port
 * 7766, and swap one KeyN block through replaceString.
 */
package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.AlarmInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.ResetMusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.meta.Device;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmMusicContext {
    /**
     * Last alarm XML received from the device, shared by all instances; it stays empty until a
     * success reply carries a value, and getAlarmMusicXml splices into whatever it holds.
     */
    public static String QueueContext = "";

    private Context context;
    /**
     * Local track list, replaced by setMusicList and emptied whenever a new QueueContext arrives.
     */
    private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    public AlarmMusicContext(Context context) {
        this.context = context;

    }

    public void setMusicList(List<MusicInfo> musicList) {
        // Clearing first makes the call replace the previous tracks instead of appending to them.
        mMusicList.clear();
        mMusicList.addAll(musicList);
    }

    /**
     * Returns an empty list for null or blank input, otherwise one entry per closed Key1 to Key9
     * element, in document order. On a parse or IO error, the entries closed before the error are
     * returned.
     */
    public static List<ResetMusicInfo> getResetMusicList(String queueContext) {
        ByteArrayInputStream tInputStringStream = null;
        List<ResetMusicInfo> infoList = new ArrayList<ResetMusicInfo>();

        if (queueContext != null && !queueContext.trim().equals("")) {
            tInputStringStream = new ByteArrayInputStream(queueContext.getBytes());
        } else {
            return infoList;
        }
        org.xmlpull.v1.XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        // find() searches for a substring, so "Key10" matches through "Key1"; the numeric check
        // below decides which names really start an entry.
        Pattern p = Pattern.compile("Key1|Key2|Key3|Key4|Key5|Key6|Key7|Key8|Key9|Key10");
        int event = 0;

        try {
            pullParser.setInput(tInputStringStream, "UTF-8"); // 为XmlPullParser设置要解析的XML数据

            event = pullParser.getEventType(); // 取得事件类型


            ResetMusicInfo music = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG: // 元素
                        Matcher m = p.matcher(name);
                        if (m.find()) {
                            // The digits after "Key" give the index, e.g. "Key3" gives 3; "Key10"
                            // gives 10, fails the check and opens no entry.
                            if (Integer.parseInt(name.substring(3)) < 10) {
                                Log.e("key----", name + "  OK--" + name.substring(3));

                                music = new ResetMusicInfo();
                                music.setIndex(Integer.parseInt(name.substring(3)));
                            }
                        }
                        // 当前铃声条目内的子元素
                        if (music != null) {
                            if (name.equals("Name")) {
                                // next() steps onto the text event to read the element's value;
                                // the loop's own next() then moves on to the child's end tag.
                                pullParser.next();
                                music.setName(pullParser.getText());
                                Log.e("Name----", String.valueOf(pullParser.getText()));

                            }
                            if (name.equals("Source")) {
                                pullParser.next();
                                music.setSource(pullParser.getText());
                            }
                            if (name.equals("PicUrl")) {
                                pullParser.next();
                                music.setPicUrl(pullParser.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:// 元素

                        // Only the closing tag whose number matches the open entry's index ends
                        // it, so an entry whose KeyN element never closes is never added.
                        if (music != null && (name.equals("Key" + music.getIndex()))) {
                            Log.e("key----", name + "  end--");
                            infoList.add(music);
                            music = null;
                        }
                        break;
                }
                // 如果xml没有结束，则导航到下一个元素并返回事件值
                event = pullParser.next();
            }
            tInputStringStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    /**
     * Returns null for null or blank input. Otherwise it returns the first element named key once
     * its end tag is reached, filled from its Name and PicUrl children; if that element never
     * closes, it returns whatever was collected, possibly null.
     */
    public static MusicInfo getMusicList(String key, String queueContext) {
        ByteArrayInputStream tInputStringStream = null;

        if (queueContext != null && !queueContext.trim().equals("")) {
            tInputStringStream = new ByteArrayInputStream(queueContext.getBytes());
        } else {
            return null;
        }
        org.xmlpull.v1.XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        int event = 0;
        MusicInfo music = null;

        try {
            pullParser.setInput(tInputStringStream, "UTF-8"); // 为XmlPullParser设置要解析的XML数据

            event = pullParser.getEventType(); // 取得事件类型


            while (event != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG: // 元素

                        // A later element with the same name starts a fresh object, discarding the
                        // one in progress.
                        if (name.equals(key)) {
                            music = new MusicInfo();
                            Log.e("start----", name);
                        }
                        // 当前条目内的子元素
                        if (music != null) {
                            if (name.equals("Name")) {
                                pullParser.next();
                                music.musicName = pullParser.getText();
                                Log.e("Name----", String.valueOf(pullParser.getText()));

                            }
                            if (name.equals("PicUrl")) {
                                pullParser.next();
                                // PicUrl text is stored in the data field.
                                music.data = pullParser.getText();
                                Log.e("Url----", String.valueOf(pullParser.getText()));

                            }
                            // Source is consumed only for logging; nothing is stored from it.
                            if (name.equals("Source")) {
                                pullParser.next();
                                Log.e("Source----", String.valueOf(pullParser.getText()));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 元素
                        if (name.equals(key)) {
                            if (music != null) {
                                // A missing Name becomes an empty string, so callers receive a
                                // non-null musicName from this return.
                                if (music.musicName == null) {
                                    music.musicName = "";
                                }
                                Log.e("end----", music.musicName);
                                return music;
                            }
                        }
                        break;
                }
                // 如果xml没有结束，则导航到下一个元素并返回事件值
                event = pullParser.next();
            }
            tInputStringStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return music;
    }


    /**
     * Builds <RingKeyName><Name>r</Name><Source>r</Source></RingKeyName> from the ring name r and
     * splices it into QueueContext between the alarm's start and end keys. For example, key "Key2"
     * and ring name "5" give "<Key2><Name>5</Name><Source>5</Source></Key2>". The result is empty
     * when QueueContext lacks either key.
     */
    public static String getAlarmMusicXml(AlarmInfo alarmInfo) {

        StringBuilder sBuilder = new StringBuilder("");
        boolean isInternet = false;
        int i;
        // Checks whether the ring name is "0", "1" or "2"; on a match, i keeps that number after
        // the break.
        for (i = 0; i < 3; i++) {
            if (alarmInfo.getRingName().equals("" + i)) {
                isInternet = true;
                break;
            }
        }

        if (isInternet) {
            sBuilder.append(getXmlItem("Name", "" + i));
            sBuilder.append(getXmlItem("Source", "" + i));
        } else {
            sBuilder.append(getXmlItem("Name", alarmInfo.getRingName()));
            sBuilder.append(getXmlItem("Source", "" + alarmInfo.getRingName()));
        }
        String xml = getXmlItem(alarmInfo.getRingKeyName(), sBuilder.toString());

        return replaceString(QueueContext, "" + xml, alarmInfo.getStartKey(), alarmInfo.getEndKey());
    }

    /**
     * The value goes in unescaped, which lets the output of one call be nested inside another.
     */
    private static String getXmlItem(String key, String value) {
        String startkey = "<" + key + ">";
        String endkey = "</" + key + ">";
        return startkey + value + endkey;
    }

    /**
     * 获取闹铃信息。
     */
    public void getWifiAlarm() {
        // No request is sent while Bluetooth mode is on with a connected device, or when no Wi-Fi
        // device is known.
        if (MusicApp.useBluetooth
                && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            return;
        }
        if (MusicApp.wifiDeviceInfo == null) {
            return;
        }
        try {
            // The reply is handled by mIGetWifiAction, which stores the device's QueueContext.
            WiimuUpnpActionCaller.getPlayQueueHelper().getKeyMapping(MusicApp.wifiDeviceInfo.device, mIGetWifiAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds both results of SetAlarmMusic: the play-queue XML and the updated alarm XML.
     */
    public static class AlarmMusicSetInfo {
        public String queueXml = "";
        public String newAlarmXml = "";
    }

    // IGetWifiAction 获取闹铃信息。
    private IWiimuActionCallback mIGetWifiAction = new IWiimuActionCallback() {

        @Override
        public void success(Map obj) {
            // The device's key mapping is read from the "QueueContext" entry of the reply map.
            Object valueObj = obj.get("QueueContext");
            // The alarm XML is kept, and the local list cleared, only when the reply carries a
            // QueueContext value.
            if (valueObj != null) {
                QueueContext = valueObj.toString();
                mMusicList.clear();
            }
        }

        @Override
        public void failure(Exception e) {
            // On failure only a log entry is written; QueueContext and the local list keep their
            // previous values.
            Log.e("获取铃声失败------", e.toString());

        }
    };

    /**
     * Keeps the text before the first startstring and after the first endstring, with valuethree
     * placed between them. Example: "<A><Key1>x</Key1><Key2>y</Key2></A>" with "<Key1>", "</Key1>"
     * and "<Key1>z</Key1>" gives "<A><Key1>z</Key1><Key2>y</Key2></A>". Since callers pass a
     * replacement that includes both tags, the whole block is swapped.
     */
    public static String replaceString(String valueone, String valuethree, String startstring, String endstring) {
        StringBuffer sb = new StringBuffer();
        int endlength = valueone.indexOf(endstring);
        int startlength = valueone.indexOf(startstring);
        if (startlength != -1 && endlength != -1) {
            sb.append(valueone.substring(0, startlength));
            sb.append(valuethree);
            sb.append(valueone.substring(endstring.length() + endlength));
        } else {
            // When either marker is missing, every caller receives an empty string instead of the
            // original text.
            return "";
        }

        return sb.toString();
    }

    /**
     * Shows the alarm-music dialog centred, full width and only as tall as its content, and
     * ignores touches outside it; the window settings are applied before show().
     */
    public static void ShowDialog(Context context, String msg, AlarmMusicSetDialog.OnAlarmMusicSetListener onAlarmMusicSetListener) {
        AlarmMusicSetDialog dialog = new AlarmMusicSetDialog(context, R.style.wifisetdialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnAlarmMusicSetListener(onAlarmMusicSetListener);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);

        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setMsg(msg);
        dialog.show();
    }

    /**
     * Each track's data must be non-null here. Returns the queue XML for mList, named after
     * AlarmRingName, together with AlarmPlayQueueXml in which the KeyN block for index is rebuilt
     * from AlarmRingName.
     */
    public static AlarmMusicSetInfo SetAlarmMusic(Device mDevice, List<MusicInfo> mList, String AlarmPlayQueueXml, String AlarmRingName, int index) {
        MusicContext musicContext = new MusicContext();
        StringBuffer musicNameURI = new StringBuffer("");
        List<MusicContext> musicContextList = new ArrayList<MusicContext>();
        StringBuffer localIp = new StringBuffer("http://");
        localIp.append(getLocalIpAddress());
        localIp.append(":");
        localIp.append(7766);
        List<String> musicArtworkList = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            MusicInfo playlistMusicInfo = mList.get(i);
            MusicContext musicContextItem = new MusicContext();
            StringBuffer name = new StringBuffer("");
            if (playlistMusicInfo.data.trim().startsWith("http://") || playlistMusicInfo.data.trim().startsWith("mms://")) {
                name.append(playlistMusicInfo.data);
            } else {
                name.append(localIp);
                name.append(playlistMusicInfo.data);
            }
            musicContextItem.setAlbumArtURI(playlistMusicInfo.albumUrl);
            musicContextItem.setArtist(playlistMusicInfo.artist);
            musicContextItem.setTitle(playlistMusicInfo.musicName);
            // The same URL serves as both the album and the playable URL.
            musicContextItem.setAlbum(name.toString());
            musicContextItem.setUrl(name.toString());
            System.out.println("------" + i + "-----" + musicContextItem.getMusicContentXml());
            musicContextItem.setUuid(mDevice.getDetails().getUuid());
            musicContextList.add(musicContextItem);
        }
        QueueContext queueContext = new QueueContext();
        queueContext.setListName(AlarmRingName);
        queueContext.setSource(AlarmRingName);
        queueContext.setSourceName(AlarmRingName);
        queueContext.setMusicContextList(musicContextList);

        AlarmMusicSetInfo setInfo = new AlarmMusicSetInfo();
        setInfo.queueXml = queueContext.getQueueContentXml();

        String startKey = "<Key" + index + ">";
        String endKey = "</Key" + index + ">";
        StringBuffer sbAlarm = new StringBuffer(startKey);
        sbAlarm.append("<Name>")
                .append(AlarmRingName)
                .append("</Name>")
                .append("<PicUrl> </PicUrl>")
                .append("<Source>")
                .append(AlarmRingName)
                .append("</Source>")
                .append(endKey);
        // Yields an empty string when AlarmPlayQueueXml holds no Key<index> block.
        String newAlarmXml = replaceString(AlarmPlayQueueXml, sbAlarm.toString(), startKey, endKey);

        setInfo.newAlarmXml = newAlarmXml;
        return setInfo;
    }

    /**
     * Works on the shared MusicApp.mAlarmBellInfo in place: it rebuilds backQueueXml from the
     * selected tracks, then replaces the Key<index> block of alarmBellXml.
     */
    public static void CreateAlarmMusic(int index) {
        if (!MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.isEmpty()) {
            MusicContext musicContext = new MusicContext();
            StringBuffer musicNameURI = new StringBuffer("");
            List<MusicContext> musicContextList = new ArrayList<MusicContext>();
            StringBuffer localIp = new StringBuffer("http://");
            localIp.append(getLocalIpAddress());
            localIp.append(":");
            localIp.append(7766);

            for (int i = 0; i < MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.size(); i++) {
                MusicInfo playlistMusicInfo = MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.get(i);
                MusicContext musicContextItem = new MusicContext();
                StringBuffer name = new StringBuffer("");
                // A track with null data gets an empty URL instead of a local one.
                if (playlistMusicInfo.data != null) {
                    if (playlistMusicInfo.data.trim().startsWith("http://") || playlistMusicInfo.data.trim().startsWith("mms://")) {
                        name.append(playlistMusicInfo.data);
                    } else {
                        name.append(localIp);
                        name.append(playlistMusicInfo.data);
                    }
                }

                musicContextItem.setAlbumArtURI(playlistMusicInfo.albumUrl);
                musicContextItem.setArtist(playlistMusicInfo.artist);
                musicContextItem.setTitle(playlistMusicInfo.musicName);
                musicContextItem.setAlbum(name.toString());
                musicContextItem.setUrl(name.toString());
                // No device UUID is attached here, unlike SetAlarmMusic.
                musicContextItem.setUuid("");
                musicContextList.add(musicContextItem);
            }
            QueueContext queueContext = new QueueContext();
            queueContext.setListName(MusicApp.mAlarmBellInfo.bellName);
            queueContext.setSource(MusicApp.mAlarmBellInfo.bellName);
            queueContext.setSourceName(MusicApp.mAlarmBellInfo.bellName);
            queueContext.setMusicContextList(musicContextList);

            MusicApp.mAlarmBellInfo.backQueueXml = queueContext.getQueueContentXml();
        } else {
            // With no tracks selected, the queue XML is cleared.
            MusicApp.mAlarmBellInfo.backQueueXml = "";
        }

        String startKey = "<Key" + index + ">";
        String endKey = "</Key" + index + ">";
        StringBuffer sbAlarm = new StringBuffer(startKey);
        sbAlarm.append("<Name>")
                .append(MusicApp.mAlarmBellInfo.bellName)
                .append("</Name>")
                .append("<PicUrl> </PicUrl>")
                .append("<Source>")
                .append(MusicApp.mAlarmBellInfo.source)
                .append("</Source>")
                .append(endKey);
        // When alarmBellXml lacks the block, it is overwritten with an empty string.
        String newAlarmXml = replaceString(MusicApp.mAlarmBellInfo.alarmBellXml, sbAlarm.toString(), startKey, endKey);

        MusicApp.mAlarmBellInfo.alarmBellXml = newAlarmXml;
    }

    /**
     * 获得本机wifi地址
     */
    public static String getLocalIpAddress() {

        WifiManager wifiManager = (WifiManager) MusicApp.instance.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The address packs the first octet into the low byte. For example, 0x0501A8C0 gives
        // 192.168.1.5.
        int i = wifiInfo.getIpAddress();

        // The shift binds tighter than the mask, and masking each shifted value with 0xFF keeps
        // every octet in 0 to 255 even when the int is negative.
        return String.format("%d.%d.%d.%d", i & 0xFF, i >> 8 & 0xFF,

                i >> 16 & 0xFF, i >> 24 & 0xFF);

    }
}
