package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.dorvarex.ihavespeaker.adapter.SearchMusicListAdapter;
import com.dorvarex.ihavespeaker.httpserver.WebService;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.BluetoothConnectedThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.SearchMusicThread;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AdvancedAutoCompleteTextView;
import com.dorvarex.ihavespeaker.util.AutoCompleteAdapter;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.HelpDialog;
import com.dorvarex.ihavespeaker.view.IhaveSearchListView;
import com.dorvarex.ihavespeaker.view.RoundImageView;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import com.dorvarex.ihavespeaker.widget.VerticalSeekBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import java.util.ArrayList;
import java.util.Map;
import org.videolan.vlc.util.VLCInstance;

/**
 * Main player screen. It handles swipes on the cover for next track and volume, taps to pause or
 * resume, the search overlay, voice search and device menus.
 */
public class MusicPlay extends BaseActivity {

	private Intent intent;
	private RelativeLayout mainroot_layout;
	private SharedPreferences mSharedPreferences;
	private WorkingWaitDialog workingWaitDialog;
	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog iatDialog;// 语音识别Dialog
	private String key_text = "";// 最终结果
	private HelpDialog helpDialog;
	private ShareDialog shareDialog;
	private com.dorvarex.ihavespeaker.MusicPlay.MusicPlayBroadcast mPlayBroadcast;
	private RoundImageView musicplayerimg;// 主图
	private RoundImageView next_musicplayerimg;// 下一个歌曲
	private RelativeLayout next_layout;
	private RelativeLayout mainLayout;
	private View next_mohuimg;
	private View main_mohuimg;
	private TextView next_musicname;// 下一个歌曲名字
	private TextView next_musicsinger;// 下一个歌手
	private int maxVolume;
	private int currentVolume;
	private ImageView leftmenuimg;
	private ImageView rightmenuimg;
	private GestureDetector mGestureDetector;
	/**
	 * Used as the reference point for swipe distance and for the tap hit test on the cover.
	 */
	private float mCurrentPosX;
	private float mCurrentPosY;

	private RelativeLayout rightLayout;
	private RelativeLayout leftLayout;
	private ImageView init_musicplayerimg;
	private TextView musicname;
	private TextView musicsinger;
	private ImageView musichistory;
	private ImageView musicinfoshare;
	private ImageView speechinfo;
	private int widthPixels;
	private RelativeLayout root_layout;
	private ImageView add_menu;
	private TextView AdvancedAutoCompleteTextView_a;
	private ImageView pauseimg;
	private int screenWidth;
	private SearchMusicListAdapter Search_adapter;
	private IhaveSearchListView SearchMusicListView;
	private AdvancedAutoCompleteTextView tv;
	private LinearLayout search_layout;
	private LinearLayout musicplaybottom;
	private LinearLayout search_top;
	private LinearLayout musicinfo;
	private LinearLayout searchnodatamsg;
	private ImageView searchimage1;
	private ImageView searchimage2;

	private long closetime;// 关闭搜索时间

	private ArrayList<String> mOriginalValues = new ArrayList<String>();

	private AutoCompleteAdapter adapter;

	private SharedPreferences preferences = null;

	private boolean isshowsearch = false;
	private SearchMusicThread mSearchMusicThread = null;
	/**
	 * -1 means text searches run without the wait dialog.
	 */
	private int searchMusicPlatType = -1;

	private boolean bNextWorkOver = true;

	private VerticalSeekBar volumeprogressBar;

	/**
	 * -1 and any value other than 0, 1 or 2 is handled as a tap on the cover. 0 is a left swipe, 1
	 * a right swipe and 2 a vertical volume drag.
	 */
	private int gesType = -1;

	private GetDevicePlayVolumeThread getDevicePlayVolumeThread;

	private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Any non-zero init code is shown to the user as a long toast.
			if (code != 0) {
				Toast.makeText(MusicPlay.this,
						"初始化失败,错误码：" + code, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private WiFiMusicPlayBroadcast mWiFiPlayBroadcast;

	private boolean bGetWiFiMusicInfo;

	/**
	 * Builds the whole screen. Every listener set here reads fields that are assigned later in
	 * this same method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_play);
		// Set before any of the threads started at the end of onCreate.
		bGetWiFiMusicInfo = true;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		// This is physical width times density, not the width in pixels. For example, 720 * 2.0
		// gives 1440. It serves both as the swipe threshold and as the distance the main cover
		// slides off to the right.
		screenWidth = (int) (widthPixels * dm.density);

		initSlidingMenu();

		// All setup below, including receivers, the web service, views and listeners, runs only on
		// a CPU the VLC library accepts. Otherwise only the bare layout is shown.
		if (VLCInstance.testCompatibleCPU(this)) {
			initSDCard();
			AudioManager mAudioManager;
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ComponentName eventReceiver = new ComponentName(getPackageName(),
					MusicControlReceiver.class.getName());
			// Media button events go to MusicControlReceiver.
			mAudioManager.registerMediaButtonEventReceiver(eventReceiver);
			mPlayBroadcast = new MusicPlayBroadcast();
			IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
			filter.addAction("com.dorvarex.music.broadcast");
			this.registerReceiver(mPlayBroadcast, filter);

			mWiFiPlayBroadcast = new WiFiMusicPlayBroadcast();
			IntentFilter filter1 = new IntentFilter("com.dorvarex.music.wifimusic.broadcast");
			filter1.addAction("com.dorvarex.music.wifimusic.broadcast");
			this.registerReceiver(mWiFiPlayBroadcast, filter1);

			intent = new Intent(this, WebService.class);
			this.startService(intent);
			mainroot_layout = (RelativeLayout) findViewById(R.id.mainroot_layout);
			leftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
			rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);

			pauseimg = (ImageView) findViewById(R.id.pauseimg);

			init_musicplayerimg = (ImageView) findViewById(R.id.init_musicplayerimg);

			root_layout = (RelativeLayout) findViewById(R.id.root_layout);

			mGestureDetector = new GestureDetector(this,
					new MyOnGestureListener());

			// This listener, like the click listeners below, reads views that are assigned further
			// down in onCreate. Those assignments must stay inside onCreate so the fields are set
			// before the first event arrives.
			root_layout.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// When doMenu() returns true, the touch is neither consumed nor passed to the
					// gesture detector.
					if (doMenu()) {
						return false;
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						System.out
								.println("---------action up-------------gesType="
										+ gesType);

						switch (gesType) {
						case 0:
							Log.i(getClass().getName(), "Left-----");
							MusicInfo curMusic = Tools.getCurPlayMusic();
							if (curMusic != null
									&& curMusic.type == 3) {
								initToastLeft_DouBan();
							} else {
								initToastLeft();
							}
							break;
						case 1:
							Log.i(getClass().getName(), "Right-----");
							// The swipe counts only when it covers more than a fifth of
							// screenWidth. Because screenWidth is widthPixels times density, a
							// 1080 px wide screen at density 3 gives 3240, so the finger must
							// travel more than 648 px. A shorter swipe falls to the else branch
							// and snaps the cover back.
							if (5 * Math.abs((event.getX() - mCurrentPosX)) > screenWidth) {
								// With a Wi-Fi device, "next" is sent over UPnP. The outcome
								// returns only as handler messages, 11 on failure and 12 on
								// success.
								if (MusicApp.wifiDeviceInfo != null) {

									pauseimg.setVisibility(View.GONE);
									try {
										WiimuUpnpActionCaller.getAVTransportHelper().next(MusicApp.wifiDeviceInfo.device,
												new IWiimuActionCallback() {

													@Override
													public void failure(Exception e) {

														mHandler.sendEmptyMessage(11);
													}

													@Override
													public void success(
															@SuppressWarnings("rawtypes") Map argu) {
														mHandler.sendEmptyMessage(12);
													}
												});

									} catch (Exception e) {
										// If the call throws, the cover slides back to 0 and the
										// preview layer is hidden once the animation ends.
										e.printStackTrace();
										ViewPropertyAnimator.animate(mainLayout)
												.translationX(0)
												.setListener(
														new AnimatorListenerAdapter() {
															@Override
															public void onAnimationEnd(
																	Animator animation) {
																next_layout.setVisibility(RelativeLayout.INVISIBLE);
															}
														});
										break;
									}

								} else {
									bNextWorkOver = false;
									ViewPropertyAnimator.animate(mainLayout)
											.translationX(screenWidth)
											.setListener(
													new AnimatorListenerAdapter() {
														@Override
														public void onAnimationEnd(
																Animator animation) {
															mainLayout
																	.setVisibility(RelativeLayout.INVISIBLE);
															// The track advances only in states 2 or 3, the same
															// states the tap handler pauses or resumes.
															// Otherwise the cover just stays hidden.
															if (MusicApp.mServiceManager
																	.getPlayState() == 3
																	|| MusicApp.mServiceManager
																			.getPlayState() == 2) {
																Toast.makeText(
																		MusicPlay.this,
																		R.string.nextmusic,
																		Toast.LENGTH_LONG)
																		.show();
																MusicApp.mServiceManager
																		.next();
															}
														}
													});

								}

							} else {
								ViewPropertyAnimator.animate(mainLayout)
										.translationX(0)
										.setListener(
												new AnimatorListenerAdapter() {
													@Override
													public void onAnimationEnd(
															Animator animation) {
														next_layout
																.setVisibility(RelativeLayout.INVISIBLE);

													}
												});

							}
							break;
						case 2:
							Log.e(getClass().getName(), "Top-----currentVolume");
							// Converts the 0..100 bar back to stream steps with integer division.
							// Progress 50 with maxVolume 15 gives 7, not 7.5.
							currentVolume = volumeprogressBar.getProgress() * maxVolume / 100;
							volumeprogressBar.setVisibility(View.INVISIBLE);
							break;
						default:

							int[] location = new int[2];
							musicplayerimg.getLocationOnScreen(location);
							int musicplayerimg_x = location[0];
							int musicplayerimg_y = location[1];
							int len = (musicplayerimg.getRight() - musicplayerimg
									.getLeft()) / 2;
							// Hit test for a tap on the round cover. The centre is the on-screen
							// corner plus half the width, and the radius is half the width, so the
							// image is taken as square. mCurrentPosX/Y must be in the same screen
							// coordinates as getLocationOnScreen for this to line up.
							if (isCirimge(mCurrentPosX, mCurrentPosY,
									musicplayerimg_x + len, musicplayerimg_y
											+ len, len)) {
								// Three routes: a Wi-Fi device with a non-empty device playlist
								// gets pause/play commands, no device uses the local service, and
								// Bluetooth also uses the local service.
								if (!MusicApp.useBluetooth) {
									if (MusicApp.wifiDeviceInfo != null && !MusicApp.devicePlaylist.isEmpty()) {
										// use wifi
										if (!MusicApp.ispause) {
											if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
												MyBluetoothManager.getInstance().getWifiMCUManager()
														.WIFIAudioPause(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
											}
										} else {
											if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
												MyBluetoothManager.getInstance().getWifiMCUManager()
														.WIFIAudioPlay(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
											}
										}
									} else
									// use local android device
									{
										if (MusicApp.mServiceManager.getCurMusic() != null) {
											// State 2 is the one that gets paused and state 3 the
											// one that gets resumed. Other states do nothing.
											if (MusicApp.mServiceManager.getPlayState() == 2) {
												MusicApp.ispause = false;

												MusicApp.mServiceManager.pause();

												pauseimg.setVisibility(View.VISIBLE);
												Toast.makeText(MusicPlay.this,
														R.string.pause,
														Toast.LENGTH_LONG)
														.show();
											} else if (MusicApp.mServiceManager
													.getPlayState() == 3) {
												MusicApp.ispause = true;
												MusicApp.mServiceManager
														.rePlay();
												pauseimg.setVisibility(View.GONE);
												Toast.makeText(MusicPlay.this,
														R.string.play,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								} else {
									if (MusicApp.mServiceManager.getCurMusic() != null) {
										if (MusicApp.mServiceManager.getPlayState() == 2) {
											MusicApp.mServiceManager.pause();
											pauseimg.setVisibility(View.VISIBLE);
											Toast.makeText(MusicPlay.this,
													R.string.pause,
													Toast.LENGTH_LONG).show();
										} else if (MusicApp.mServiceManager
												.getPlayState() == 3) {
											MusicApp.ispause = true;
											MusicApp.mServiceManager
													.rePlay();

											pauseimg.setVisibility(View.GONE);
											Toast.makeText(MusicPlay.this,
													R.string.play,
													Toast.LENGTH_LONG).show();
										}
									}

								}
							}

							break;
						}

						// gesType goes back to -1 after every release, so the next gesture starts
						// as a tap unless something sets it again.
						gesType = -1;

					}
					// The detector sees each event after the switch above. On ACTION_UP the switch
					// therefore acts on the gesType left by earlier events of the same gesture.
					mGestureDetector.onTouchEvent(event);
					return true;
				}

			});

			musicplayerimg = (RoundImageView) findViewById(R.id.musicplayerimg);

			next_musicplayerimg = (RoundImageView) findViewById(R.id.next_musicplayerimg);

			mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

			next_layout = (RelativeLayout) findViewById(R.id.next_layout);
			next_mohuimg = (View) findViewById(R.id.next_mohuimg);
			main_mohuimg = (View) findViewById(R.id.main_mohuimg);

			searchimage1 = (ImageView) findViewById(R.id.searchimage1);
			searchimage2 = (ImageView) findViewById(R.id.searchimage2);
			musicinfo = (LinearLayout) findViewById(R.id.musicinfo);

			searchnodatamsg = (LinearLayout) findViewById(R.id.searchnodatamsg);
			searchnodatamsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);

					searchimage1.setVisibility(View.GONE);
					searchimage2.setVisibility(View.VISIBLE);
					AdvancedAutoCompleteTextView_a
							.setVisibility(TextView.VISIBLE);
					tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
					search_layout.setVisibility(LinearLayout.GONE);
					musicinfo.setVisibility(LinearLayout.VISIBLE);
					musicplaybottom.setVisibility(LinearLayout.VISIBLE);
					search_layout.startAnimation(AnimationUtils.loadAnimation(
							MusicPlay.this, R.anim.dialog_exit));
					musicinfo.startAnimation(AnimationUtils.loadAnimation(
							MusicPlay.this, R.anim.slide_out_bottom));
					musicplaybottom.startAnimation(AnimationUtils
							.loadAnimation(MusicPlay.this,
									R.anim.slide_out_bottom));
					isshowsearch = false;
				}
			});

			search_layout = (LinearLayout) findViewById(R.id.search_layout);

			SearchMusicListView = (IhaveSearchListView) findViewById(R.id.search_music_listview);

			Search_adapter = new SearchMusicListAdapter(this,
					MusicApp.getListView());

			SearchMusicListView.setAdapter(Search_adapter);

			SearchMusicListView
					.setOnDismissCallback(new IhaveSearchListView.OnDismissCallback() {

						@Override
						public void onDismiss(int dismissPosition) {

							InputMethodManager imm = (InputMethodManager) SearchMusicListView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									SearchMusicListView
											.getApplicationWindowToken(), 0);

							// Closing the search records the time, restores the player views and
							// slides the search top bar out.
							closetime = System.currentTimeMillis();
							isshowsearch = false;
							searchimage1.setVisibility(View.GONE);
							searchimage2.setVisibility(View.VISIBLE);
							AdvancedAutoCompleteTextView_a
									.setVisibility(AdvancedAutoCompleteTextView.VISIBLE);
							tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
							search_layout.setVisibility(LinearLayout.GONE);
							musicinfo.setVisibility(LinearLayout.VISIBLE);
							musicplaybottom
									.setVisibility(LinearLayout.VISIBLE);
							search_layout.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.dialog_exit));
							search_top.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.slide_out_top));

						}
					});

			SearchMusicListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long arg3) {

							closetime = System.currentTimeMillis();
							isshowsearch = false;
							searchimage1.setVisibility(View.GONE);
							searchimage2.setVisibility(View.VISIBLE);
							AdvancedAutoCompleteTextView_a
									.setVisibility(AdvancedAutoCompleteTextView.VISIBLE);
							tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
							search_layout.setVisibility(LinearLayout.GONE);
							musicinfo.setVisibility(LinearLayout.VISIBLE);
							musicplaybottom
									.setVisibility(LinearLayout.VISIBLE);
							search_layout.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.dialog_exit));
							search_top.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.slide_out_top));
							
							if (!MusicApp.useBluetooth) {
								if(MusicApp.wifiDeviceInfo != null){
									// The Wi-Fi thread takes a one-based index, so list position 0
									// is sent as 1. The local play(position) below stays
									// zero-based.
									WiFiMusicThread t = new WiFiMusicThread(MusicApp.getListView(), position + 1, 1);
									t.start();

								}
								else 
								{
									// The adapter is refreshed and the row selected before
									// playback starts, so the highlight matches the track being
									// started.
									Search_adapter.refreshPlayingList();
									Search_adapter.setSelectItem(position);
									Search_adapter.notifyDataSetChanged();
								
									MusicApp.mServiceManager.play(position);
								}
							} else {
								Search_adapter.refreshPlayingList();
								Search_adapter.setSelectItem(position);
								Search_adapter.notifyDataSetChanged();

								MusicApp.mServiceManager.play(position);
							}

						}

					});

			// preferences is loaded before getData() runs and is later given to the
			// AutoCompleteAdapter.
			preferences = getSharedPreferences("preferences", MODE_PRIVATE);

			getData();

			AdvancedAutoCompleteTextView_a = (TextView) findViewById(R.id.AdvancedAutoCompleteTextView_a);
			AdvancedAutoCompleteTextView_a.setVisibility(TextView.VISIBLE);

			tv = (AdvancedAutoCompleteTextView) findViewById(R.id.newmusicplaysearch);
			tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
			tv.setThreshold(0);

			search_top = (LinearLayout) findViewById(R.id.search_top);

			search_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (doMenu()) {
						return;
					}
					closetime = System.currentTimeMillis();
					// Opening does nothing if the search panel is already shown. closetime is
					// still updated on every click.
					if (!isshowsearch) {

						Search_adapter.notifyDataSetChanged();
						if (MusicApp.getListView().isEmpty()) {
							System.out
									.println("----------MusicApp.getListView().isEmpty-------------");
							searchnodatamsg.setVisibility(LinearLayout.VISIBLE);

						} else {
							searchnodatamsg.setVisibility(LinearLayout.GONE);
						}

						tv.setFocusable(true);
						tv.setFocusableInTouchMode(true);
						tv.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

						search_layout.setVisibility(LinearLayout.VISIBLE);
						AdvancedAutoCompleteTextView_a
								.setVisibility(TextView.GONE);
						tv.setVisibility(AdvancedAutoCompleteTextView.VISIBLE);
						musicinfo.setVisibility(LinearLayout.GONE);
						musicplaybottom.setVisibility(LinearLayout.GONE);
						search_layout.startAnimation(AnimationUtils
								.loadAnimation(MusicPlay.this,
										R.anim.slide_out_bottom));
						search_top.startAnimation(AnimationUtils
								.loadAnimation(MusicPlay.this,
										R.anim.slide_out_top));
						isshowsearch = true;
						searchimage1.setVisibility(View.VISIBLE);
						searchimage2.setVisibility(View.INVISIBLE);
					}
				}
			});

			tv.getAutoCompleteTextView().setNextFocusUpId(R.id.adddevicename);
			tv.getAutoCompleteTextView().setNextFocusLeftId(R.id.add_menu);
			tv.getAutoCompleteTextView().setOnEditorActionListener(
					new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {

							// Only a delivered ENTER key event starts a search. Editor actions
							// that arrive with a null event are ignored. Returning false leaves
							// default handling in place.
							if (event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								in.hideSoftInputFromWindow(
										v.getApplicationWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

								saveData();

								// The wait dialog appears only when a platform type is set. With
								// -1 the search still runs, just without the dialog.
								if (searchMusicPlatType != -1) {
									// init waiting
									workingWaitDialog = new WorkingWaitDialog(
											MusicPlay.this,
											R.style.musicFolderDialogstyle);
									workingWaitDialog
											.setCanceledOnTouchOutside(false);
									Window window = workingWaitDialog
											.getWindow();
									window.setGravity(Gravity.CENTER);
									window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									workingWaitDialog.setWorkInfo(MusicPlay.this.getResources().getString(R.string.working_info));
									workingWaitDialog.show();
								}

								String msg = tv.getAutoCompleteTextView()
										.getEditableText().toString();
								Log.i("SearchMusicThread", "----------文字搜索歌曲-----------");
								// Each text search asks for at most 10 results.
								int num = 10;
								mSearchMusicThread = new SearchMusicThread(
										searchMusicPlatType, msg);
								mSearchMusicThread.setSearchNum(num);
								mSearchMusicThread.setBackHandler(0, mHandler);
								mSearchMusicThread.start();

								// The query was already read into msg above, so clearing the field
								// here does not affect the search.
								AdvancedAutoCompleteTextView.mEditView.setText("");

							}
							return false;
						}
					});

			adapter = new AutoCompleteAdapter(this, mOriginalValues, 10,
					preferences);
			tv.setAdapter(adapter);

			rightmenuimg = (ImageView) findViewById(R.id.rightmenuimg);

			rightmenuimg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Swaps to the pressed image on down and back on up. Returning false lets the
					// click listener below still fire.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						((ImageView) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_morec));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						((ImageView) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_more));
					return false;
				}
			});
			rightmenuimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							DeviceSettingActivity.class);
					// An existing settings activity is brought to the front instead of starting a
					// second instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});

			musicplaybottom = (LinearLayout) findViewById(R.id.bottomblack);

			leftmenuimg = (ImageView) findViewById(R.id.leftmenuimg);
			leftmenuimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					leftOp();
				}
			});

			maxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			volumeprogressBar = (VerticalSeekBar) findViewById(R.id.volumeprogressBar);
			// Scales stream steps to the 0..100 bar. Volume 7 of 15 gives 46, so a round trip
			// through the bar can lose a step.
			volumeprogressBar.setProgress(currentVolume * 100 / maxVolume);

			volumeprogressBar.setVisibility(View.INVISIBLE);

			BluetoothConnectedThread bluetoothConnectedThread = new BluetoothConnectedThread(
					getApplicationContext());
			bluetoothConnectedThread.start();

			bluetoothConnectedThread
					.setOnConnectedCallback(new BluetoothConnectedThread.OnConnectedCallback() {

						@Override
						public void onConnected(int connectState, String address) {
							// Nothing happens unless Bluetooth mode is on. The address is stored
							// only for the A2DP or HEADSET profile values, and message 1 is posted
							// only when a connected device is known.
							if (MusicApp.useBluetooth) {
								if (connectState == BluetoothProfile.A2DP
										|| connectState == BluetoothProfile.HEADSET) {
									System.out
											.println("---------------connected ok------------------address="
													+ address);
									MyBluetoothManager.getInstance()
											.setBluetoothDevice(address);
								}

								if (MyBluetoothManager.getInstance()
										.getConnectedDevice() != null) {
									mHandler.sendEmptyMessage(1);
								}
							}
						}
					});

			musicname = (TextView) findViewById(R.id.musicsongname);
			musicsinger = (TextView) findViewById(R.id.musicsinger);

			next_musicname = (TextView) findViewById(R.id.next_musicsongname);
			next_musicsinger = (TextView) findViewById(R.id.next_musicsinger);

			musichistory = (ImageView) findViewById(R.id.musichistory);
			musichistory.setOnClickListener(new OnMusicHistoryClickListener());

			MusicInfo curMusic = Tools.getCurPlayMusic();
			if (curMusic != null) {
				musicname.setText(curMusic.musicName);
				musicsinger.setText(curMusic.artist);

				// The favourite icon depends on whether the track's data key is in the favourites
				// map.
				if (curMusic != null
						&& MusicUtils.mFavoriteHashmap
								.containsKey(curMusic.data)) {
					musichistory.setImageResource(R.drawable.btn_favoitec);
				} else {
					musichistory.setImageResource(R.drawable.btn_favoite);
				}
			} else {
				Toast.makeText(MusicPlay.this, R.string.doesnotplay,
						Toast.LENGTH_LONG).show();
			}

			mIat = SpeechRecognizer.createRecognizer(MusicPlay.this, mInitListener);

			iatDialog = new RecognizerDialog(MusicPlay.this, mInitListener);

			mSharedPreferences = getSharedPreferences("ihavespeaker",
					MODE_PRIVATE);

			int firstmusicflag = mSharedPreferences.getInt("firstmusicflag", 0);

			// The help dialog is shown only on first launch. The flag is committed before showing,
			// so later launches skip it even if this one ends early.
			if (firstmusicflag == 0) {
				mSharedPreferences.edit().putInt("firstmusicflag", 1).commit();

				helpDialog = new HelpDialog(this, R.style.HelpDialog);
				helpDialog.setCanceledOnTouchOutside(true);
				helpDialog.show();
			}

			musicinfoshare = (ImageView) findViewById(R.id.musicinfoshare);
			musicinfoshare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (doMenu()) {
						return;
					}
					// The share dialog is built once and reused. Its track is updated only when
					// something is playing, otherwise the previous track is kept.
					if (shareDialog == null) {
						shareDialog = Tools.showShareDialog(mContext);
					}

					MusicInfo music = Tools.getCurPlayMusic();
					if (music != null) {
						shareDialog.setMusicInfo(music);
					}
					shareDialog.show();
				}
			});

			speechinfo = (ImageView) findViewById(R.id.speechinfo);

			speechinfo.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (doMenu()) {
						return false;
					}

					// Voice search first pauses local playback if it is in state 2. key_text is
					// cleared so the new result starts empty.
					if (MusicApp.mServiceManager.getPlayState() == 2) {
						Toast.makeText(MusicPlay.this, R.string.pause,
								Toast.LENGTH_LONG).show();
						MusicApp.mServiceManager.pause();
					}
					Toast.makeText(MusicPlay.this, R.string.voicesearch,
							Toast.LENGTH_LONG).show();
					key_text = "";
					setParam();
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();

					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			resizeLayout();

			// The device queue is fetched only in Wi-Fi mode with a device present.
			if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
				GetCurrentQueueThread t = new GetCurrentQueueThread();
				t.start();
			}

			closetime = System.currentTimeMillis();

			if (getDevicePlayVolumeThread != null)
			{
				getDevicePlayVolumeThread = null;
			}
			
			getDevicePlayVolumeThread = new GetDevicePlayVolumeThread();
			getDevicePlayVolumeThread.start();
			GetWiFiMusicInfoThread getWiFiMusicInfoThread = new GetWiFiMusicInfoThread();
			getWiFiMusicInfoThread.start();

			checkVersion();

		}
	}
}
