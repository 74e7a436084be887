/*
 * Runs the station-list task against a local web server started by RadioCnWeb and checks what
 * reaches the list view, the static lists and the stored stations. Each test goes through run,
 * which waits for the background work and then drains the main looper, so results posted back to
 * the UI thread are in place before the asserts. The second test stops the server to reach the
 * failure path.
 */
package com.dorvarex.ihavespeaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.RadioCnWeb;
import standin.WebServer;

/** The radio.cn lists: areas, an area's stations with their streams, and a failed update. */
@RunWith(RobolectricTestRunner.class)
public class DianTaiThreadTest {

	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
	private final XListView list = new XListView(screen);

	/**
	 * The type picks the list: 1 reads the areas, 5 the stations of the area whose id is given.
	 * get waits at most 20 seconds, and idle then runs the task's posted UI work.
	 */
	private void run(int type, String area) throws Exception {
		DianTaiThread task = new DianTaiThread(screen, list, R.layout.diantai_list_item, type);
		task.setArea(area);
		task.execute().get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void areasAndTheStationsOfAnAreaAreReadFromTheJsonpAnswers() throws Exception {
		RadioCnWeb.start();
		run(1, null);
		// the first area ("all") is left out
		assertEquals("中央 北京 上海", names());
		// Index 1 is the second area kept, and its id is the parent of the stations read next.
		assertEquals("110000", DianTaiThread.mList_City.get(1).radiochannelid);

		run(5, "110000");
		assertEquals("北京新闻广播 北京音乐广播", names());
		RadioInfo music = DianTaiThread.mList_City_Channel.get(1);
		assertEquals("http://live.radio.cn/bj2.m3u8", music.radiourl);
		assertEquals("北京音乐", music.radiodesc);
		// The area id string "110000" is kept as the number parentid.
		assertEquals(110000, music.parentid);
		assertEquals("http://live.radio.cn/bj2.m3u8", DianTaiThread.mList_Music.get(1).data);
		// Both stations are stored as type 2 with the area as parent.
		assertEquals(2, MusicUtils.mRadioInfoDao.getRadioInfoByType(2, 110000).size());
	}

	@Test
	public void anUpdateThatCannotReachTheServerLeavesNoStations() throws Exception {
		WebServer.stop();
		try {
			run(5, "310000");
		} finally {
			// Restarting in finally brings the server back even if run throws.
			RadioCnWeb.start();
		}
		assertNull(DianTaiThread.mList_City_Channel);
		assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
	}

	/** The names that the list shows. */
	private String names() {
		// Joins the radioname of each row between the header and footer views with single spaces
		// and none before the first, so three areas give "a b c".
		StringBuilder names = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.append(i > list.getHeaderViewsCount() ? " " : "").append(((RadioInfo) list.getItemAtPosition(i)).radioname);
		}
		return names.toString();
	}
}
