/*
 * Shows the current playlist in a full-screen dialog, where the user taps a row to play it, drags
 * rows to reorder or remove them, cycles the play mode, and swipes right to close. The rows come
 * from the phone's own player service, or from a Wi-Fi speaker's queue when one is recorded and
 * Bluetooth is off. The list field is the adapter's backing list and is shared by the drag
 * listeners, the item click handler, refreshPlayingList and the handler's message 25. Background
 * threads talk to the speaker and report only through updateUIHandler, which applies their results
 * to the views. The adapter's highlight index is mirrored into MusicApp.mDeviceMusicIndex.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.dslv.DragSortListView;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class PlayListDialog extends Dialog
{
	/**
	 * Static, so its value carries over to later dialogs of this class. A click on the bulk-action
	 * text while it is false turns dragging on and sets it true; a click while it is true turns
	 * dragging off and sets it false. The delclose area handles swipe gestures only while it is
	 * false.
	 */
	public static boolean mbDeleteFlg = true;
	
	private LinearLayout playlisttop;
	private DragSortListView playListView;
    private PlayListAdapter adapter;
	private ImageView playlistclose;
	private TextView playlistdeltxt;
	private LinearLayout playlistnodata;
	private LinearLayout playlistdelall;
	private ImageView playlistplaymodel;
	private LinearLayout playlistLayoutindex;
	private LinearLayout delclose;

	protected long mAnimationTime = 150;// 水平滑动动画时间
	private VelocityTracker mVelocityTracker;// 速度追踪器
	private float mDownX, mDownY;
    private boolean mSwiping;// 标记是否正在移动
    /**
     * Touch slop in pixels, read from ViewConfiguration in onCreate; a move must go past it before
     * it counts as a swipe.
     */
    private int mSlop;  
    /**
     * Row last tapped in Wi-Fi mode, applied as the highlight when a message of type 9 reaches the
     * handler.
     */
    private int mPosition;// 点击播放的ITEM位置

    /**
     * ArrayAdapter keeps this very list, so adapter.remove and adapter.insert reorder it in place,
     * and refreshPlayingList sends it in its new order.
     */
    private List<MusicInfo> list = new ArrayList<MusicInfo>();
     
    //拖动行完毕后
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {  
        @Override  
        public void drop(int from, int to)
        {
        	// This is the ListView's own selection, not the play highlight; it is shifted by the
        	// same rule used for the highlight below.
        	int position = playListView.getSelectedItemPosition();
			if (from < position && position <= to)
				playListView.setSelection(position - 1);
			else if (to <= position && position < from)
				playListView.setSelection(position + 1);
        	
            // Removing and then inserting at to reorders the list in place: moving from 0 to 2
            // turns [A,B,C] into [B,C,A].
            MusicInfo item = adapter.getItem(from);  
              
            adapter.remove(item);  
            adapter.insert(item, to);

            // The highlight of the dragged row moves with it. A highlighted row between from and to
            // shifts by one, like its track.
            int selected = adapter.getSelectItem();
            // With from 1 and to 4, a highlight on row 3 becomes 2; with from 4 and to 1, a
            // highlight on row 2 becomes 3.
            if(selected == from)
            {
            	adapter.setSelectItem(to);
            }
            else if(from < selected && selected <= to)
            {
            	adapter.setSelectItem(selected - 1);
            }
            else if(to <= selected && selected < from)
            {
            	adapter.setSelectItem(selected + 1);
            }


            //调用service接口刷新界面列表
    		refreshPlayingList();
        }  
    };
      
    //拖动行删除后
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
    {  
        @Override  
        public void remove(int which) {
			// Rows after the removed one move up by one, so the selection and the highlight past
			// it are pulled back as well.
			int position = playListView.getSelectedItemPosition();
            adapter.remove(adapter.getItem(which));
            System.out.println("size=" + MusicApp.mServiceManager.getMusicList().size());
			if (position > which) {
				playListView.setSelection(position - 1);
			}
			// Example: removing row 2 with the highlight on row 5 moves the highlight to 4. If the
			// highlighted row itself is removed, the index stays and now points at the track that
			// followed it.
			if(adapter.getSelectItem() > which)
			{
			   adapter.setSelectItem(adapter.getSelectItem() - 1);
			}
			refreshPlayingList();
        }  
    };  

	/**
	 * With a Wi-Fi speaker (and no Bluetooth one in use) the list is the speaker's queue: it goes
	 * to the speaker as it now stands, which plays the highlighted track from its start. Otherwise
	 * it is the phone's list.
	 */
	private void refreshPlayingList()
	{
		if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
		{
			// The start index is one-based. A highlight on row 2 gives 3, and no highlight (-1)
			// gives 0; min keeps the index from going past list.size().
			new WiFiMusicThread(list, Math.min(adapter.getSelectItem() + 1, list.size()), MusicApp.mDeviceMusicSourceName).start();
		}
		else
		{
			MusicApp.mServiceManager.refreshMusicList(list);
		}
	}
  
	/**
	 * Context passed to the constructor, used for toasts, resources, the Wi-Fi service and
	 * receiver registration.
	 */
	Context context;
	private MusicPlayBroadcast mPlayBroadcast;// 最新音乐播放信息广播
	// 最新音乐播放信息广播
	private class MusicPlayBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only this action is handled. Play states 2 and 3 both move the highlight to the
			// broadcast index; other states are ignored. A missing index extra gives -1, which
			// matches no row.
			if (intent.getAction().equals("com.dorvarex.music.broadcast"))
			{
				int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
				int curPlayIndex = intent.getIntExtra("PLAY_MUSIC_INDEX", -1);
				intent.getBundleExtra("music");

				switch (playState) {
				case 2:
					adapter.setSelectItem(curPlayIndex);
					adapter.notifyDataSetChanged();
					break;

				case 3:
					adapter.setSelectItem(curPlayIndex);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * A Handler made with no arguments uses the looper of the thread that builds the dialog.
	 * Background threads and speaker callbacks send their results here, keyed by the msgType int
	 * in the message's bundle.
	 */
	Handler updateUIHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle =  msg.getData();
			int loopMode = 0;
			// A bundle without msgType reads as -1 and takes the toast path.
			int msgType = bundle.getInt("msgType",-1);
			switch(msgType)
			{
			case -1:
				Toast.makeText(context,bundle.getString("msg"),Toast.LENGTH_LONG).show();
				break;
				
			case 9:
				
				adapter.setSelectItem(mPosition);
				adapter.notifyDataSetChanged();
				
				break;
				
			case 20:
				String trackMetaData = bundle.getString("TrackMetaData");
                String musicNameStr = StringHelper.getMatchString(trackMetaData, "<dc:title>", "</dc:title>", true);
                String musicPlayerStr = StringHelper.getMatchString(trackMetaData, "<upnp:artist>", "</upnp:artist>", true);
                			
				//更新当前选中的音乐
				for(int i = 0;i<list.size();i++)
				{
					// The first row whose title and artist both match becomes the highlight, so of
					// two identical entries only the earlier is marked. If nothing matches, the
					// highlight stays as it was.
					if(musicNameStr.equals(list.get(i).musicName) && musicPlayerStr.equals(list.get(i).artist))
					{
						
	                	adapter.setSelectItem(i);
	                	adapter.notifyDataSetChanged();
	                	break;
					}
				}
				
				break;
			case 21:
				// The mode is stored first and then read back to pick the icon: 0 and 1 have their
				// own icons, and every other value uses the third.
				loopMode = bundle.getInt("LoopMode", -1);
				MusicApp.mServiceManager.setPlayMode(loopMode);
				switch (MusicApp.mServiceManager.getPlayMode()) {
				case 0:
					playlistplaymodel.setImageResource(R.drawable.btn_sxxh_press);
					break;
				case 1:
					playlistplaymodel.setImageResource(R.drawable.btn_dqxh_press);
					break;
				default:
					playlistplaymodel.setImageResource(R.drawable.btn_sjbf_press);
					break;
				}
				break;
				
			case 25:
                // An empty speaker queue leaves the current rows and the empty-list placeholder as
                // they are.
                if(!MusicApp.devicePlaylist.isEmpty())
                {
        			list.clear();
                    list.addAll(MusicApp.devicePlaylist);         
                    adapter.notifyDataSetChanged();  
                    
    				playlistnodata.setVisibility(View.INVISIBLE);
    				playListView.setVisibility(View.VISIBLE);
    				playlistdelall.setVisibility(View.INVISIBLE);
                }	
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The polling thread checks this flag before each pass. cancel and dismiss clear it, so
	 * polling ends after the pass that is running.
	 */
	private boolean bGetDevicePlayInfoThreadFlag = true;
	
	@Override
	public void cancel()
	{
		
		// Dialog.cancel goes on to dismiss, which also unregisters the receiver.
		bGetDevicePlayInfoThreadFlag = false;
		super.cancel();
	}
	
	@Override
	public void show()
	{

		super.show();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		bGetDevicePlayInfoThreadFlag = false;
		// The receiver is nulled after unregistering, so a second dismiss does not unregister it
		// again, which Android would reject with an exception.
		if (mPlayBroadcast != null)
		{
			context.unregisterReceiver(mPlayBroadcast);
			mPlayBroadcast = null;
		}
	}
	
	public PlayListDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
	}

	public PlayListDialog(Context context)
	{
		super(context, android.R.style.Theme);
		this.context = context;
	}

	/**
	 * Closes through cancel, so the polling stops and the receiver is released.
	 */
	public void DialogClose()
	{
		this.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The two threads started next only post to updateUIHandler. Their results therefore run
		// on the handler's looper, after the views below are found, when that is the thread
		// running onCreate.
		setContentView(R.layout.activity_play_list);

		//获取当前音响播放列表线程
		new GetCurrentQueueThread().start();
		//要求设备音响播放信息线程
		new GetDevicePlayInfoThread().start();
		
		// 注册音乐播放广播
		mPlayBroadcast = new MusicPlayBroadcast();
		IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
		filter.addAction("com.dorvarex.music.broadcast");
		// Registered on the outer context, not the dialog; dismiss undoes it.
		context.registerReceiver(mPlayBroadcast, filter);

		playlisttop = (LinearLayout)findViewById(R.id.playlisttop);


        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
		
		playlistdeltxt = (TextView) findViewById(R.id.playlistdeltxt);

		playListView = (DragSortListView) findViewById(R.id.playlistView);
		// The list view asks to close the dialog with value 0; other values are ignored.
		playListView.setOnPlayDialogCloseCallback(new DragSortListView.OnPlayDialogCloseCallback()
		{
			
			@Override
			public void OnPlayDialogClose(int value)
			{
				switch(value)
				{
				case 0:
					dismiss();
					break;
				}
			}
		});
		
		playListView.setDragEnabled(false);
		playListView.setDropListener(onDrop);  
		playListView.setRemoveListener(onRemove);  

		//获取本地播音列表数据
		if(MusicApp.useBluetooth)
		{
			// With Bluetooth on, the rows are the service's list. With a Wi-Fi speaker they are a
			// copy of MusicApp.devicePlaylist, which may still be empty until the queue thread
			// delivers message 25. With neither, they are the service's list again.
			list.clear();
			list.addAll(MusicApp.mServiceManager.getMusicList());
		}
		else
		{
			//判断当前是否有wifi模式的播放器
			if(MusicApp.wifiDeviceInfo != null)
			{
				list.clear();
				list.addAll(MusicApp.devicePlaylist);
			}
			else
			{
				list.clear();
				list.addAll(MusicApp.mServiceManager.getMusicList());
			}
		}
		
        // onCreate runs once for each dialog instance, so one adapter is bound to the list.
        if (adapter == null)
        {
        	adapter = new PlayListAdapter(list);
    		playListView.setAdapter(adapter);
        }

        
        //在界面上显示当前正在播放的歌曲
        if(MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null)
        {
			Log.e("-------------------2","position");
			System.out.println("-----position="+MusicApp.mServiceManager.position());
			adapter.setSelectItem(MusicApp.mServiceManager.position());
			adapter.setSelectMusicInfo(MusicApp.mServiceManager.getCurMusic());
        }
        else
        {
        	// Also reached when useBluetooth is set but no device is connected. A Wi-Fi speaker
        	// then takes its highlight from the last known device index; otherwise the service's
        	// position is used.
        	if(MusicApp.wifiDeviceInfo != null)
        	{
        		adapter.setSelectItem(MusicApp.mDeviceMusicIndex);
        		adapter.notifyDataSetChanged();
        		Log.e("-------------------0",MusicApp.mDeviceMusicIndex+"");
			}
        	else
        	{
    			Log.e("-------------------1","position");
    			System.out.println("-----position="+MusicApp.mServiceManager.position());
    			adapter.setSelectItem(MusicApp.mServiceManager.position());
    			adapter.setSelectMusicInfo(MusicApp.mServiceManager.getCurMusic());
        	}
        }

		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				
				//判断用户是如何模式连接
				if(MusicApp.useBluetooth)
				{
					// Bluetooth mode highlights the row at once and plays the same index through
					// the service, unless the service's list is empty.
					adapter.setSelectMusicInfo(list.get(position));
					adapter.setSelectItem(position);

					//播放当前点击的行
					adapter.notifyDataSetChanged();
					//与服务器连接开始播放
					if(MusicApp.mServiceManager.getMusicList().isEmpty() != true)
					{
						MusicApp.mServiceManager.play(position);
					}
				}
				else
				{
					if(MusicApp.wifiDeviceInfo != null)
					{
						//判断设备ip地址来检索相应的设备
						for(Device mediaRender:MusicApp.getWifiDevices())
						{
							//找到正确的设备
							if(MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(mediaRender)))
							{
								//找到设备后开始发送命令
								try
								{
									//正在发送命令给音箱
									Toast.makeText(context,"正在发送命令...",Toast.LENGTH_LONG).show();
									// The highlight is not set here. The one-second poll (message
									// 20) marks the row once the speaker reports the track. The
									// speaker's queue index is one-based, so row 0 is sent as 1.
									mPosition = position;

									//播放设备队列中的指定曲目
									WiimuUpnpActionCaller.getPlayQueueHelper().playQueueWithIndex(MusicApp.mDeviceListName,position+1,mediaRender, new IWiimuActionCallback() 
									{
										
										@Override
										public void success(Map dataMap)
										{
										}
										
										@Override
										public void failure(Exception ex)
										{
											// The failure text goes through the handler, which
											// shows it as a toast on its looper thread.
											Message msg = new Message();
											Bundle bundle = new Bundle();
											bundle.putInt("msgType", -1);
											bundle.putString("msg", "Playing fail！");
											msg.setData(bundle);
											updateUIHandler.sendMessage(msg);
										}
									});
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						
					}
					else
					{
						adapter.setSelectMusicInfo(list.get(position));
						adapter.setSelectItem(position);
						//播放当前点击的行
						adapter.notifyDataSetChanged();
						
						//与服务器连接开始播放
						if(MusicApp.mServiceManager.getMusicList().isEmpty() != true)
						{
							MusicApp.mServiceManager.play(position);
						}
					}
				}
				
			}
		});

		// 关闭
		playlistclose = (ImageView) findViewById(R.id.playlistclose);
		// Closing through DialogClose runs the same teardown as a swipe.
		playlistclose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogClose();
			}
		});
		
		// Dragging is on once the dialog is built, whatever mbDeleteFlg holds.
		playListView.setDragEnabled(true);
		
        //批量操作
		playlistdeltxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mbDeleteFlg)
				{
					playlistdeltxt.setText(R.string.close_action);
					playlistdeltxt.setTextColor(context.getResources().getColor(R.color.red));
					playListView.setDragEnabled(true);
				} else
				{
					playListView.setDragEnabled(false);
					playlistdeltxt.setText(R.string.bulk_action);
					playlistdeltxt.setTextColor(context.getResources().getColor(R.color.white));
				}

				mbDeleteFlg = !mbDeleteFlg;
			}
		});
        
        //显示无歌曲信息提示
		playlistnodata = (LinearLayout) findViewById(R.id.playlistnodata);
		playlistdelall = (LinearLayout) findViewById(R.id.playlistdelall);
		// An empty list shows the placeholder and hides the rows; message 25 reverses this when a
		// queue arrives.
		if (list.isEmpty())
		{
			// 播放列表无歌曲
			playlistnodata.setVisibility(View.VISIBLE);
			playListView.setVisibility(View.INVISIBLE);
			playlistdelall.setVisibility(View.INVISIBLE);
		}

		// 播放模式
		playlistplaymodel = (ImageView) findViewById(R.id.playlistplaymodel);
		// Same icon choice as message 21: modes 0 and 1 each have an icon, and the rest share the
		// third.
		switch (MusicApp.mServiceManager.getPlayMode()) 
		{
		case 0:
			playlistplaymodel.setImageResource(R.drawable.btn_sxxh_press);
			break;
		case 1:
			playlistplaymodel.setImageResource(R.drawable.btn_dqxh_press);
			break;
		default:
			playlistplaymodel.setImageResource(R.drawable.btn_sjbf_press);
			break;
		}

		// 设置播放模式
		playlistplaymodel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// Cycles 0, 1, 2 and back to 0; for example, mode 2 gives (2+1)%3 = 0. Java's %
				// keeps the sign, so only a stored mode below -1 gives a negative result and
				// reaches the default case.
				int playMode = (MusicApp.mServiceManager.getPlayMode() + 1)
						% 3;
				switch (playMode)
				{
				case 0:
					playlistplaymodel.setImageResource(R.drawable.btn_sxxh_press);
					Toast.makeText(context, R.string.orderrepeatplay,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					playlistplaymodel.setImageResource(R.drawable.btn_dqxh_press);
					Toast.makeText(context, R.string.singlerepeatplay,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					playlistplaymodel.setImageResource(R.drawable.btn_sjbf_press);
					Toast.makeText(context, R.string.randomplay,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					playlistplaymodel.setImageResource(R.drawable.btn_sxbf_press);
					Toast.makeText(context, R.string.orderplay,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The local mode changes before the speaker is asked. A failed request only shows
				// a toast and does not undo it.
				MusicApp.mServiceManager.setPlayMode(playMode);

				
				if(!MusicApp.useBluetooth)
				{
					//如果当前处于wifi模式
					if(MusicApp.wifiDeviceInfo != null)
					{
						//判断设备ip地址来检索相应的设备
						for(Device mediaRender:MusicApp.getWifiDevices())
						{
							//找到正确的设备
							if(MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(mediaRender)))
							{
								//找到设备后开始发送命令
								try
								{
									// Modes 0, 1 and 2 map to list repeat, single repeat and
									// shuffle. Any other value leaves this null, and no request is
									// sent.
									WiimuQueueLoopMode wiimuQueueLoopModeStr = null;
									
			                        switch(playMode)
			                        {
			                            case 0:
			                                wiimuQueueLoopModeStr = WiimuQueueLoopMode.wiimu_queue_listrepeat;
			                                break;
			                            case 1:
			                                wiimuQueueLoopModeStr = WiimuQueueLoopMode.wiimu_queue_singlerepeat;
			                                break;
			                            case 2:
			                                wiimuQueueLoopModeStr = WiimuQueueLoopMode.wiimu_queue_shuffle;
			                                break;
			                            default:
			                                break;
			                        }	
			                        if(wiimuQueueLoopModeStr != null)
			                        {
										WiimuUpnpActionCaller.getPlayQueueHelper().setQueueLoopMode(wiimuQueueLoopModeStr,mediaRender,new IWiimuActionCallback() {
											@Override
											public void success(Map arg0) {
		
											}			
											@Override
											public void failure(Exception arg0) 
											{
												Message msg = new Message();
												Bundle bundle = new Bundle();
												bundle.putInt("msgType", -1);
												bundle.putString("msg", "Setting fail!");
												msg.setData(bundle);
												updateUIHandler.sendMessage(msg);
											}
										});
			                        }
									
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				
			}
		});
		
		playlistLayoutindex = (LinearLayout)findViewById(R.id.playlistLayoutindex);
		// All three touch areas feed the same swipe handlers. Returning true claims the DOWN
		// event, so the later MOVE and UP events for the gesture also arrive here.
		playlistLayoutindex.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent me)
			{
				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
                    handleActionDown(me);
					break;
				case MotionEvent.ACTION_MOVE:
	                return handleActionMove(me);

				case MotionEvent.ACTION_UP:
                    handleActionUp(me);	
					break;
				}
				
				return true;
			}
		});
		
		
		playlistnodata.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent me)
			{
				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
                    handleActionDown(me);
					break;
				case MotionEvent.ACTION_MOVE:
	                return handleActionMove(me);

				case MotionEvent.ACTION_UP:
                    handleActionUp(me);	
					break;
				}
				
				return true;
			}
		});
		
		
		delclose = (LinearLayout)findViewById(R.id.delclose);
		delclose.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent me)
			{
				// Gestures here are tracked only while mbDeleteFlg is false, but they are consumed
				// in either case.
				if (!mbDeleteFlg)
				{
					switch (me.getAction()) {
					case MotionEvent.ACTION_DOWN:
	                    handleActionDown(me);
						break;
					case MotionEvent.ACTION_MOVE:
		                return handleActionMove(me);

					case MotionEvent.ACTION_UP:
	                    handleActionUp(me);	
						break;
					}
				}
				return true;
			}
		});
		
	}
	
    /**
     * Records where the gesture starts and clears the swipe state. The tracker also acts as a
     * marker: the move and up handlers do nothing useful until a DOWN has created it.
     */
    private void  handleActionDown(MotionEvent ev)
    {  
        mDownX = ev.getX();  
        mDownY = ev.getY();  
        mSwiping = false;
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        else
        {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);  
    }  
      
    /**
     * A swipe starts when the finger moves past the slop sideways while staying within it
     * vertically. With a slop of 16, a move of dx 20 and dy 5 is a swipe, but dx 20 and dy 20 is
     * not. Once set, mSwiping stays true until the next DOWN.
     */
    private boolean handleActionMove(MotionEvent ev)  
    {  
        if (mVelocityTracker == null) 
        {  
            return super.onTouchEvent(ev);  
        }  
          
        float deltaX = ev.getX() - mDownX;  
        float deltaY = ev.getY() - mDownY;  
          
        // 横向滑动时取消其它触摸处理
        if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop) 
        {  
            mSwiping = true;  
            // The copy is turned into a cancel and handed to the dialog's own touch handling;
            // recycle returns the copy to the MotionEvent pool.
            MotionEvent e = MotionEvent.obtain(ev);  
            e.setAction(MotionEvent.ACTION_CANCEL |  
                    (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            onTouchEvent(e);  
            e.recycle();
        }  
          
        if (!mSwiping)
        {
            return super.onTouchEvent(ev);  
        }  
        
        return true;
    }
    
    /**
     * The dialog closes only when a swipe began and the finger ends more than 50 raw pixels to the
     * right of where it went down. With dx 60 it closes; with dx -80 or 30 it does not.
     */
    private void handleActionUp(MotionEvent ev)
    {  
        if(mVelocityTracker == null|| mSwiping == false)  
        {  
            return;  
        }  
          
        // 向右滑动超过50像素时关闭
        float dx = ev.getX() - mDownX; 
        if (dx > 50)
        {
        	DialogClose();
        }
	}

	/**
	 * Rounds to the nearest pixel: with a density of 3.0, 46 dp gives 138.5, which truncates to
	 * 138.
	 */
	public int Dp2Px(Context context, float dp)  
    {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dp * scale + 0.5f); 
    } 
    
	/**
	 * Estimates each row as 46 dp plus the divider, counting rows from the dialog's adapter. Only
	 * when that estimate is over three quarters of the screen height is the view set to half the
	 * screen; otherwise its layout is not touched. Example: 20 rows at 92 px plus a 1 px divider
	 * make 1860 px, which is over 1440 on a 1920 px screen, so the height becomes 960.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		int listHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			listHeight += Dp2Px(context.getApplicationContext(),46)  + listView.getDividerHeight();
		}
		//获取屏幕大小
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if(listHeight > dm.heightPixels*3/4)
		{
			System.out.println("----totalHeight=" + listHeight + " dm.heightPixels=" + dm.heightPixels);
			listHeight = dm.heightPixels/2;
			
			// 获取ListView的布局参数
			android.view.ViewGroup.LayoutParams params = listView
					.getLayoutParams();
	
			// 设置ListView高度
			params.height = listHeight;
	
			// 设置参数
			listView.setLayoutParams(params);
			
		}
		
	}

	// 获得当前Wifi连接IP地址
	private String getLocalIpAddress()
	{
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// WifiInfo returns the address with its first octet in the lowest byte, so the bytes are
		// printed from low to high.
		return String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
	}
	
	
	
	/**
	 * Runs once. It asks each device with the recorded speaker's IP for its current queue, parses
	 * the reply and hands the result to the UI thread. A failed request leaves the rows that
	 * onCreate loaded.
	 */
	class GetCurrentQueueThread extends Thread
	{
		@Override
		public void run()
		{
			if(MusicApp.wifiDeviceInfo != null)
			{
				//判断设备ip地址来检索相应的设备
				for(Device mediaRender:MusicApp.getWifiDevices())
				{
					//找到正确的设备
					if(MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(mediaRender)))
					{
						//找到设备后开始发送命令
						try
						{
							WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue",mediaRender, new IWiimuActionCallback() 
							{
								@Override
		                    	public void success(Map dataMap) {
		                        	Log.e(getClass().getName(), "设备播放列表获取OK");
		                        	
		                        	
		                        	//处理当前播放信息
		                        	System.out.println("QueueContext=" + dataMap.get("QueueContext"));
		                        	if(dataMap.get("QueueContext") != null)
		                        	{
		                        		String queueContext = dataMap.get("QueueContext").toString();
		                        		System.out.println("QueueContext=" + queueContext);

	                                    // The device reports a one-based position, so a
	                                    // LastPlayIndex of 1 becomes row 0.
	                                    final int lastPlayIndex = Integer.parseInt(StringHelper.getMatchString(queueContext, "<LastPlayIndex>", "</LastPlayIndex>", false))-1;
	                                    final String listName = StringHelper.getMatchString(queueContext, "<ListName>", "</ListName>", true);
	                                    
	                                    //设置播放源名称
	                                   	String musicSourceName = StringHelper.getMatchString(queueContext, "<SourceName>", "</SourceName>", true);
	                                   	Tools.setSourceName(musicSourceName);
	                                    //解析列表数据
	                                    final List<MusicInfo> queue = Tools.getMusicList(queueContext,MusicApp.mDeviceMusicSourceName);

	                                    // The shared playlist is emptied and refilled on the UI
	                                    // thread, where it is also read, before message 25 copies it.
	                                    updateUIHandler.post(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            MusicApp.devicePlaylist.clear();
	                                            MusicApp.mDeviceMusicIndex = lastPlayIndex;
	                                            MusicApp.mDeviceListName = listName;
	                                            MusicApp.devicePlaylist.addAll(queue);

	                                            //在UI线程中更新列表数据
	                                            Message msg = new Message();
	                                            Bundle bundle = new Bundle();
	                                            bundle.putInt("msgType", 25);
	                                            msg.setData(bundle);
	                                            updateUIHandler.sendMessage(msg);
	                                        }
	                                    });
		                        	}
									
		                    	}
			                    
			                 	@Override
			                 	public void failure(Exception ex) {	
			                                               
			                 	}
			             	});
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
					}
				}
				
			}

		}

	}		      	
	
	/**
	 * Polls the speaker about once a second until bGetDevicePlayInfoThreadFlag is cleared. In
	 * Bluetooth mode, or with no speaker recorded, a pass only sleeps. Exceptions are printed and
	 * the loop carries on.
	 */
	class GetDevicePlayInfoThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();

			while(bGetDevicePlayInfoThreadFlag)
			{
				//要求音响信息
				try
				{
					if(!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
					{
						//判断设备ip地址来检索相应的设备
						for(Device wifidevice:MusicApp.getWifiDevices())
						{
							//找到正确的设备
							if(MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(wifidevice)))
							{
								//找到设备后开始发送命令
								try
								{
									WiimuUpnpActionCaller.getAVTransportHelper().getPositionInfo(wifidevice, new IWiimuActionCallback() 
									{
										@Override
										public void success(Map dataMap)
										{
					                       	// Missing fields are sent as empty strings. The
					                       	// handler reads only TrackMetaData, to find the
					                       	// playing row.
					                       	Message msg = new Message();
		                                    Bundle bundle = new Bundle();
		                                    bundle.putInt("msgType", 20);
											if(dataMap.get("TrackDuration") != null)
		                                    {
			                                    bundle.putString("TrackDuration",dataMap.get("TrackDuration").toString());
		                                    }
		                                    else
		                                    {
			                                    bundle.putString("TrackDuration","");
		                                    }
                                           	
		                                   	if(dataMap.get("RelTime") != null)
		                                   	{
		                                   		bundle.putString("RelTime",dataMap.get("RelTime").toString());
		                                   	}
		                                   	else
		                                   	{
		                                   		bundle.putString("RelTime","");
		                                   	}

		                                   	if(dataMap.get("TrackMetaData") != null)
		                                   	{
		                                   		bundle.putString("TrackMetaData",dataMap.get("TrackMetaData").toString());
		                                   	}
		                                   	else
		                                   	{
		                                   		bundle.putString("TrackMetaData","");
		                                   	}
		                                   	
		                                    msg.setData(bundle);
		                                    updateUIHandler.sendMessage(msg);
										}
										
										@Override
										public void failure(Exception ex)
										{
											
										}
									});
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								
								// Only the first device with a matching IP is polled in each pass.
								break;
							}
						}
					}	
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private class ViewHolder 
	{
		public TextView music_name;
		public TextView music_item_info;
		public LinearLayout play_music_item_line;
	}

	private class PlayListAdapter extends ArrayAdapter<MusicInfo>
	{
        /**
         * -1 means no row is highlighted.
         */
        private int selectItem = -1;
        private Bitmap mPlayBgBitmap;

        /**
         * Decoded once on first use and reused for every highlighted row. The resource stream is
         * closed in finally even if decoding throws.
         */
        private Bitmap getPlayBgBitmap()
        {
            if (mPlayBgBitmap == null)
            {
                InputStream is = context.getResources().openRawResource(R.drawable.play_bg);
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    mPlayBgBitmap = BitmapFactory.decodeStream(is, null, options);
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            return mPlayBgBitmap;
        }
		public PlayListAdapter(List<MusicInfo> artists) 
		{
			super(context, R.layout.play_list_item, R.id.music_name, artists);
		}
		
        /**
         * Also written to MusicApp.mDeviceMusicIndex, so the next dialog's Wi-Fi branch in
         * onCreate starts from this highlight.
         */
        public void setSelectItem(int selectItem) 
        {
            this.selectItem = selectItem;
            
            if(selectItem != MusicApp.mDeviceMusicIndex)
            	MusicApp.mDeviceMusicIndex = selectItem;
        }
        
        public int getSelectItem() 
        {
        	return selectItem;
        }

        public void setSelectMusicInfo(MusicInfo info) 
        {
        }
        
        
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// super.getView inflates play_list_item when there is nothing to reuse. A new holder
			// is made only for a freshly inflated view; a recycled view brings its holder in its
			// tag.
			View v = super.getView(position, convertView, parent);
			ViewHolder holder;
			if (v != convertView && v != null)
			{
				holder = new ViewHolder();
				holder.music_name = (TextView) v.findViewById(R.id.music_name);
				holder.music_item_info = (TextView) v.findViewById(R.id.music_item_info);
				holder.play_music_item_line = (LinearLayout) v.findViewById(R.id.play_music_item_line);
				v.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			
			
			//显示播放标记背景
			if(!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
			{
                if(position == selectItem)
                {

        			Bitmap mBgBitmap = getPlayBgBitmap();
        			holder.play_music_item_line.setBackgroundDrawable(null);
        			holder.play_music_item_line.setBackgroundDrawable(new BitmapDrawable(
        					mBgBitmap));
        			
                }
				else
				{
		            holder.play_music_item_line.setBackgroundColor(Color.TRANSPARENT);  
				}
			}
			else if (MusicApp.mServiceManager.getCurMusic() != null
					&& (getItem(position)).data
							.equals(MusicApp.mServiceManager.getCurMusic().data))
			{

				Bitmap mBgBitmap = getPlayBgBitmap();
				holder.play_music_item_line.setBackgroundDrawable(null);
				holder.play_music_item_line.setBackgroundDrawable(new BitmapDrawable(
						mBgBitmap));
			} 
			else
			{
	            holder.play_music_item_line.setBackgroundColor(Color.TRANSPARENT);  
			}

			String musicname = (getItem(position)).musicName;
			// Evaluated left to right, so position+1 is added as a number before the text is
			// joined: row 0 shows "1. " and then the name.
			holder.music_name.setText(position+1 + ". " + musicname);
			holder.music_item_info.setText(getItem(position).artist);
			return v;
		}
	};
}
