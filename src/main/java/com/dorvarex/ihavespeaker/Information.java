/*
 * Shows and edits the signed-in user's profile (avatar, nickname, gender, birthday, location) and
 * saves it to the server and to local preferences. onCreate wires the views and starts a worker
 * thread that fetches the profile; worker results come back as Bundles to inforMationHandler,
 * which updates the views on the UI thread. The avatar goes from camera or gallery to a 150x150
 * crop and then to the circular image, and the location comes from three linked wheels in a popup.
 * Tapping the finish label starts another worker that uploads the avatar and then the profile; on
 * success the handler writes everything to preferences and closes the activity.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.AddressData;
import com.dorvarex.ihavespeaker.util.CircularImage;
import com.dorvarex.ihavespeaker.util.ConformPasswordDialog;
import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.SexSelectView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Information extends BaseActivity implements OnClickListener
{
	/**
	 * Display size read in onCreate; the location popup uses it to span the full width and half
	 * the height.
	 */
	int width;
	int height;
	private Button button_ok;
	private Button button_location;
	/**
	 * 1 means male and 2 means female; the sex picker callback sets only these two values, and
	 * server or stored values other than 1 show the female icon.
	 */
	public int gender = 1;
	private TextView textView_infinish;
	Intent intentp;
	private InfomationThread getUserInfoThread;
	private InfomationThread updateUserInfoThread;
	private ImageView button_infoback;
	private SharedPreferences settings;
	public ImageView sex_select_picture;
	public LinearLayout settinggyuline1;
	private EditText edittext_nickname;
	private RelativeLayout information_main_layout;
	public CircularImage cover_user_photo;
	private SexSelectView mLoginView;
	private Button button_birthday;
	private LinearLayout layout_changepsd;
	private TextView tv;
	private LinearLayout sex_select_layout;
	private View view_mask;
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the birthday picker.
	 */
	private final int DATE_DIALOG_ID = 0;
	/**
	 * mYear, mMonth and mDay hold the chosen birthday in Calendar style, so mMonth is 0-based and
	 * is shown and sent as mMonth + 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String birthday;
	private String location;
	private Boolean isChanged = false;
	public AlertDialog.Builder ad_psdsure;
	private EditText showpsd;
	private String psd;

	/**
	 * 获取SD卡根目录路径方法一
	 */
	@SuppressWarnings("unused")
	private String getSDCardPath()
	{
		// Falls back to an empty string when external storage is not mounted, so the image paths
		// below then start at "/ihaveimage".
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? "" : sdcardDir.toString();
	}

	/**
	 * These initializers run at construction, before onCreate, so the avatar path is fixed by the
	 * user id MusicApp holds when the activity is created.
	 */
	String mFilePath = getSDCardPath() + "/ihaveimage/images/";
	String mImgPath = mFilePath + MusicApp.getUserId_2() + ".png";
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);

		settings = getSharedPreferences("ihavespeaker", 0);
		settinggyuline1 = (LinearLayout) findViewById(R.id.settinggyuline1);
		settinggyuline1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Logout: closes this screen, flags the settings screen, clears the login state
				// and blanks the stored password so the next launch cannot log in silently with
				// it.
				if (MusicApp.getLoginState())
				{
					finish();
					MusicApp.setSetting_activity_state(true);
					MusicApp.setLoginState(false);
					Toast.makeText(Information.this, R.string.exit_user,
							Toast.LENGTH_SHORT).show();
					settings.edit().putString("password", "").commit();
				}
				else
				{
					System.out.println("没登陆");
				}
			}
		});

		// The fetch starts before the rest of the views are bound; this is safe because
		// inforMationHandler was created on the main thread, so its reply is handled only after
		// onCreate returns.
		getUserInfoThread = new InfomationThread(this, 1);
		getUserInfoThread.start();

		sex_select_picture = (ImageView) findViewById(R.id.sex_select_picture);
		sex_select_layout = (LinearLayout) findViewById(R.id.sex_select_layout);
		sex_select_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				System.out.println("点击了！！！！！");
				// The same row toggles the sex picker open or closed.
				if (mLoginView.isShow())
				{
					mLoginView.dismiss();
				}
				else
				{
					mLoginView.show();
				}
			}
		});
		view_mask = findViewById(R.id.view_mask);
		mLoginView = (SexSelectView) findViewById(R.id.mLoginView);
		mLoginView.setEnabled(true);
		mLoginView.setOnSelectSexCallback(new SexSelectView.OnSelectSexCallback()
		{

			@Override
			public void onOnSelectSex(int sex)
			{
				// Only 1 and 2 change gender and the icon; any other value is ignored and the
				// previous choice stays.
				switch (sex)
				{
					case 1:
						gender = sex;
						sex_select_picture.setImageResource(R.drawable.btn_male);
						break;
					case 2:
						gender = sex;
						sex_select_picture
								.setImageResource(R.drawable.btn_female);
						break;
					default:
						break;
				}
			}
		});
		// The mask is shown only while the picker is open (see the status listener below), so a
		// tap outside the picker closes it.
		view_mask.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mLoginView.isShow())
				{
					mLoginView.dismiss();
				}
			}
		});
		mLoginView.setOnStatusListener(new SexSelectView.onStatusListener()
		{
			@Override
			public void onShow()
			{
				Information.this.view_mask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss()
			{
				Information.this.view_mask.setVisibility(View.GONE);
			}
		});
		edittext_nickname = (EditText) findViewById(R.id.edittext_nickname);
		edittext_nickname.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		edittext_nickname.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					System.out.println("------------focus--------");
					// Moves the cursor to the end of the nickname whenever the field gains focus.
					edittext_nickname.setSelection(edittext_nickname.getText()
							.length());
				}
			}
		});
		layout_changepsd = (LinearLayout) findViewById(R.id.layout_changepsd);
		// For login model 2 the password change row and the nickname line are hidden.
		if (MusicApp.getLoginModel() == 2)
		{
			layout_changepsd.setVisibility(View.GONE);
			findViewById(R.id.nickname_line).setVisibility(View.GONE);

		}
		// init must run before the avatar block below, which calls cover_user_photo.
		init();
		button_infoback = (ImageView) findViewById(R.id.button_back_3);
		button_infoback.setOnClickListener(new MyButtonbcinfoListener());
		textView_infinish = (TextView) findViewById(R.id.finishinformation_textview);
		textView_infinish.setOnClickListener(new MytextviewinfofinishListener());
		button_birthday = (Button) findViewById(R.id.button_birthday);
		button_birthday.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("**********************");
				// Activity-managed dialog: onCreateDialog is called only the first time for this
				// id, and later calls reuse that dialog.
				showDialog(DATE_DIALOG_ID);
			}
		});
		// The birthday label starts at today's date until the server reply or the date picker
		// replaces it; for example Calendar month 0 is shown as 1.
		final Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		button_birthday.setText(mYear
				+ getResources().getString(R.string.year) + (mMonth + 1)
				+ getResources().getString(R.string.month) + mDay
				+ getResources().getString(R.string.day));

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		information_main_layout = (RelativeLayout) findViewById(R.id.information_main_layout);
		button_location = (Button) findViewById(R.id.button_location);
		button_location.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("+++++++++++++++++++++");
				PopupWindow popupWindow = makePopupWindow(Information.this);
				int[] xy = new int[2];
				information_main_layout.getLocationOnScreen(xy);
				// Anchored to the bottom centre, with a y offset of minus the screen height.
				popupWindow.showAtLocation(information_main_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
			}
		});

		try
		{
			// A missing image folder is created and the default avatar shown; otherwise the cached
			// avatar at mImgPath is decoded if it exists.
			File file = new File(mFilePath);
			if (!file.exists())
			{
				file.mkdirs();
				cover_user_photo.setImageResource(R.drawable.btn_mine);
			}
			else
			{
				if (new File(mImgPath).exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(mImgPath);
					cover_user_photo.setImageBitmap(bitmap);
				}
				else
				{
					cover_user_photo.setImageResource(R.drawable.btn_mine);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		edittext_nickname.setText(MusicApp.getUserName());
		// Snapshots of the labels as set so far; the handler overwrites birthday when the server
		// profile arrives.
		birthday = button_birthday.getText().toString();
		location = button_location.getText().toString();
	}

	/**
	 * Restores the profile from preferences, but only when a head image path has been stored,
	 * which the handler's successful save branch does. The birthday is shown as stored, in
	 * "year-month-day" form, not in the localized label form.
	 */
	public void initinformation() {
		String name = null;
		String locationa = null;
		String hedpath = null;
	 	if(settings.getString("SaveheadimagePath", hedpath)!=null)
		{
			System.out.println("信息初始化获得信息成功");
		
		name = settings.getString("name", name);
		edittext_nickname.setText(name);
		gender = settings.getInt("gender", gender);
		if (gender == 1) {
			sex_select_picture.setImageResource(R.drawable.btn_male);
		} else {
			sex_select_picture.setImageResource(R.drawable.btn_female);
		}
		birthday = settings.getString("birthday", birthday);
		button_birthday.setText(birthday);
		locationa= settings.getString("location", locationa);
		button_location.setText(locationa);
		hedpath = settings.getString("SaveheadimagePath", hedpath);
		// The stored value is whatever the save branch wrote under SaveheadimagePath, and it is
		// decoded only if that path exists on disk.
		File mFile = new File(hedpath);
		if (mFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(hedpath);					
			cover_user_photo.setImageBitmap(bitmap);
		}
		}
	}

	@SuppressLint("ResourceAsColor")
	public void showAlertDialog(View view)
	{
		// Asks for the current password before opening ChangePassword.
		ConformPasswordDialog.Builder builder = new ConformPasswordDialog.Builder(Information.this);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						String passwordstr = null;
						// The stored password is compared in the form Tools.md5 produces, so the
						// preference must hold that hash and not the plain text.
						passwordstr = settings.getString("password",
								passwordstr);
						System.out.println("passwordstr loaded");
						String psd = builder.getMessage();
						psd = Tools.md5(psd);
						System.out.println("psd entered");
						// On a match the password change screen opens and the dialog closes;
						// otherwise only an error toast is shown.
						if (psd.equals(passwordstr))
						{
							System.out.println("密码输入正确");
							Intent intent = new Intent();
							intent.setClass(Information.this,
									ChangePassword.class);
							startActivity(intent);
							dialog.dismiss();
						}
						else
						{
							System.out.println("密码输入错误");
							Toast.makeText(
									Information.this,
									Information.this
											.getString(R.string.password_error6),
									Toast.LENGTH_LONG).show();
						}

					}
				});

		// The cancel button gets an empty label string and just closes the dialog.
		builder.setNegativeButton("", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void init()
	{
		// Binds the avatar view, shows the default picture and routes its taps to onClick below.
		cover_user_photo = (CircularImage) findViewById(R.id.button_change_avatar);
		cover_user_photo.setImageResource(R.drawable.btn_mine);
		cover_user_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_change_avatar:
				// Bottom sheet that fills the width; its close callback chooses between camera
				// (type 1) and gallery (type 2).
				SelectUserPhotoDialog dialog = new SelectUserPhotoDialog(this,
						R.style.musicFolderDialogstyle);
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.musicFolderDialogstyle);
				window.setLayout(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				dialog.show();
				dialog.setOnCloseCallback(new SelectUserPhotoDialog.OnCloseCallback()
				{
					@Override
					public void onClose(int type)
					{
						Intent intent = null;
						switch (type)
						{
							case 1:
								System.out.println("启用拍照！！！！");
								intentp = null;
								// The camera writes its full image to a fixed file in external
								// storage, which onActivityResult reads back for request 2.
								intentp = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的存储路径

								intentp.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												"icon_default_loading.png")));
								System.out.println("相机第二部");
								startActivityForResult(intentp, 2);
								System.out.println("相机第三部");
								break;
							case 2:
								// Gallery pick, answered as request 1 with the image Uri in the
								// result data.
								intent = new Intent(
										"android.intent.action.PICK", null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);
								break;
						}
					}
				});
				break;
		}

	}

	/**
	 * AlertDialog version of the same two choices, using the same request codes 1 (album) and 2
	 * (camera).
	 */
	private void ShowPickDialog()
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.set_head)
				.setNegativeButton(R.string.photo_album,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
								Intent intent = new Intent(
										"android.intent.action.PICK", null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton(R.string.taking_pictures,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								dialog.dismiss();
								System.out.println("启用拍照！！！！");
								intentp = null;
								intentp = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intentp.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												"icon_default_loading.png")));
								System.out.println("相机第二部");
								startActivityForResult(intentp, 2);
								System.out.println("相机第三部");
							}
						}).show();
	}

	/**
	 * Three-step chain: request 1 (gallery) or 2 (camera) goes on to the crop activity, whose
	 * answer comes back as request 3 and is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("*****************requestCode" + requestCode);
		System.out.println("data:" + data);
		File temp1 = null;
		// The camera result carries no Uri because EXTRA_OUTPUT was set, so the fixed capture file
		// is rebuilt here.
		if (requestCode == 2)
		{
			System.out.println(Environment.getExternalStorageDirectory()
					+ "/icon_default_loading.png");
			temp1 = new File(Environment.getExternalStorageDirectory()
					+ "/icon_default_loading.png");
		}
		switch (requestCode)
		{
			case 1:
				// Gallery results are checked only for data, not resultCode; a cancelled pick is
				// skipped when the intent is null.
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			case 2:
				// The camera path needs RESULT_OK, since the capture file may be left over from an
				// earlier shot.
				if (temp1 != null && resultCode == RESULT_OK)
					startPhotoZoom(Uri.fromFile(temp1));
				System.out.println(Environment.getExternalStorageDirectory()
						+ "/icon_default_loading.png");
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@");

				break;
			case 3:
				if (data != null)
					setPicToView(data);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 150x150, returned inline as a Bitmap
	 * ("return-data") and not written to a file.
	 */
	public void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Reads the cropped Bitmap from the "data" extra; a result without extras leaves the avatar
	 * unchanged.
	 */
	private void setPicToView(Intent picdata)
	{

		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			Bitmap photo = extras.getParcelable("data");
			System.out.println("照片更新了++++++++++++++++++++++");
			cover_user_photo.setImageBitmap(photo);
			isChanged = true;
		}
	}

	/**
	 * Stores the picked date and rebuilds the localized label; monthOfYear is 0-based like
	 * Calendar, so March arrives as 2 and is shown as 3.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			button_birthday.setText(mYear
					+ getResources().getString(R.string.year) + (mMonth + 1)
					+ getResources().getString(R.string.month) + mDay
					+ getResources().getString(R.string.day));
			isChanged = true;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Unknown ids return null, which makes showDialog show nothing.
		Dialog dialog = null;
		switch (id)
		{
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this, mDateSetListener, mYear,
						mMonth, mDay);
				break;
		}
		return dialog;
	}

	/**
	 * popwindow
	 */
	private boolean scrolling = false;

	/**
	 * Builds the province / city / county picker. Province changes refill the city wheel, city
	 * changes refill the county wheel, the label tv previews the selection, and OK writes
	 * "province-city-county" into the location button. The wheels index AddressData.CITIES by
	 * province and COUNTIES by province and city, so the three arrays must line up.
	 */
	private PopupWindow makePopupWindow(Context cx)
	{
		PopupWindow window = new PopupWindow(cx);

		View contentView = LayoutInflater.from(Information.this).inflate(
				R.layout.cities_layout, null);
		window.setContentView(contentView);
		tv = (TextView) contentView.findViewById(R.id.tv_cityName);
		final WheelView country = (WheelView) contentView.findViewById(R.id.country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;

		final WheelView city = (WheelView) contentView.findViewById(R.id.city);
		// The city and county wheels start empty; their adapters are filled by updateCities and
		// updatecCities.
		city.setVisibleItems(0);
		country.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if (!scrolling)
				{
					updateCities(city, cities, newValue);
				}
			}
		});

		final WheelView ccity = (WheelView) contentView.findViewById(R.id.ccity);
		ccity.setVisibleItems(0);

		country.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				System.out.println("country onScrollingFinished start");

				System.out
						.println("country onScrollingFinished start country.getCurrentItem()="
								+ country.getCurrentItem()
								+ " city="
								+ city.getCurrentItem());
				scrolling = true;

			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				System.out.println("country onScrollingFinished finished");

				scrolling = false;
				// After a province drag both child wheels are rebuilt from the final province,
				// because changes during the drag were skipped.
				updateCities(city, cities, country.getCurrentItem());
				updatecCities(ccity, ccities, country.getCurrentItem(),
						city.getCurrentItem());

				System.out
						.println("country onScrollingFinished finished country.getCurrentItem()="
								+ country.getCurrentItem()
								+ " city="
								+ city.getCurrentItem());
				tv.setText(AddressData.PROVINCES[country.getCurrentItem()]);
			}
		});

		city.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if (!scrolling)
				{
					System.out.println("city= " + country.getCurrentItem()
							+ " " + city.getCurrentItem() + " " + ccities
							+ " newValue=" + newValue);
					// Uses newValue rather than city.getCurrentItem(), since the change event
					// carries the index being moved to.
					updatecCities(ccity, ccities, country.getCurrentItem(),
							newValue);

					System.out.println("city= " + country.getCurrentItem()
							+ " " + city.getCurrentItem() + " "
							+ ccity.getCurrentItem());
				}

			}
		});

		city.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				scrolling = false;

				// Refills the counties for the final city and shows "province-city" in the
				// preview.
				updatecCities(ccity, ccities, country.getCurrentItem(),
						city.getCurrentItem());

				tv.setText(AddressData.PROVINCES[country.getCurrentItem()]
						+ "-"
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]);

			}
		});

		ccity.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{

				scrolling = true;

			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				scrolling = false;
				tv.setText(AddressData.PROVINCES[country.getCurrentItem()]
						+ "-"
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ "-"
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()]);
			}
		});

		// Selecting item 1 before the popup is shown fires the province change listener (scrolling
		// is false), so the city wheel is filled from the start.
		country.setCurrentItem(1);

		button_ok = (Button) contentView.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				System.out
						.println(country.getCurrentItem() + " "
								+ city.getCurrentItem() + " "
								+ ccity.getCurrentItem());
				// Text form is "province-city-county"; updateUserInfo sends this label as the
				// location.
				button_location
						.setText(AddressData.PROVINCES[country.getCurrentItem()]
								+ "-"
								+ AddressData.CITIES[country.getCurrentItem()][city
										.getCurrentItem()]
								+ "-"
								+ AddressData.COUNTIES[country
										.getCurrentItem()][city
										.getCurrentItem()][ccity
										.getCurrentItem()]);
				window.dismiss();
			}
		});

		// Focusable plus outside-touchable lets the popup take key and touch input and close when
		// touched outside.
		window.setWidth(width);
		window.setHeight(height / 2);
		// 设置弹出窗口可获得焦点和触摸
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	/**
	 * Fills the city wheel for one province and selects the middle entry: 5 cities gives index 2,
	 * and 1 city gives index 0.
	 */
	private void updateCities(WheelView city, String cities[][], int index)
	{
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(cities[index].length / 2);
	}

	/**
	 * Same as updateCities one level down: the counties of city index2 in province index, with the
	 * middle entry selected, for example 4 counties gives index 2.
	 */
	private void updatecCities(WheelView city, String cities[][][], int index,
			int index2)
	{
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);

		System.out.println("len=" + cities[index][index2].length);
		city.setCurrentItem(cities[index][index2].length / 2);
	}

	/**
	 * 省份滚轮的适配器CountryAdapter
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter
	{
		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context)
		{
			// Each row uses country_layout with the text placed in its country_name view.
			super(context, R.layout.country_layout, NO_RESOURCE);// 设置 Wheel区域 的布局

			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount()
		{
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return countries[index];
		}
	}

	/**
	 * 返回键的事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only the first back press is handled: it closes the open sex picker, or otherwise closes
		// the screen without saving. Repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			if (mLoginView.isShow())
			{
				mLoginView.dismiss();
			}
			else
			{

				finish();

			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Static with a weak reference, so a running request does not keep a closed activity alive; if
	 * the activity has been collected, nothing is done.
	 */
	private static class InfomationThread extends Thread
	{
		WeakReference<Information> mThreadActivityRef;
		int type = -1;

		public InfomationThread(Information activity, int type)
		{
			mThreadActivityRef = new WeakReference<Information>(activity);
			this.type = type;
		}

		@Override
		public void run()
		{
			super.run();
			if (mThreadActivityRef == null)
			{
				return;
			}
			if (mThreadActivityRef.get() == null)
			{
				return;
			}
			// The request runs on this worker thread; the methods it calls report back through
			// inforMationHandler, not by touching views directly.
			mThreadActivityRef.get().doLogin(type);
		}
	}

	/**
	 * Dispatches by type: 0 uploads the avatar, 1 fetches the profile, 2 saves the profile; other
	 * values do nothing.
	 */
	private void doLogin(int type)
	{

		switch (type)
		{
			case 0:
				uploadUserImage();
				break;
			case 1:
				getUserInfo();
				break;
			case 2:
				try
				{
					updateUserInfo();
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				;
				break;

			default:
				break;
		}
	}

	/**
	 * Saves the avatar now on screen to mImgPath, then uploads that file for the numeric user id.
	 * Any failure (save, parse, network, cast) leaves status at -1, and the finally block always
	 * sends a msgtype 0 reply.
	 */
	private void uploadUserImage()
	{
		String url = "http://203.0.113.10:7001//image/uploadUserImage";
		String message = "";
		int status = -1;

		try
		{

			// The cast assumes the avatar drawable is a BitmapDrawable; any other kind throws and
			// is caught by the last catch.
			Bitmap bitmap = ((BitmapDrawable) cover_user_photo.getDrawable())
					.getBitmap();

			// 先把头像保存到本地，成功后再上传
			if (Tools.saveBitmap2file(bitmap, mImgPath))
			{
				JSONObject result = Tools.uploadFile(url,
						Integer.parseInt(MusicApp.getUserId_2()), mImgPath);
				if (result != null)
				{
					status = result.getInt("status");
					if (!result.isNull("message"))
					{
						message = result.getString("message");
					}

				}
			}
			else
			{
				System.out.println("-------save file fail----------------");
				status = -1;
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("message", message);
			data.putInt("status", status);
			data.putInt("msgtype", 0);
			msg.setData(data);
			inforMationHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts the user id and collects the profile into locals, not activity fields, so the worker
	 * never writes state the UI thread reads; the handler applies them. status is read first, so
	 * if a later required field such as "name" is missing, the reply still carries that status
	 * with the remaining defaults ("" and gender 1).
	 */
	private void getUserInfo()
	{
		int status = -1;
		String message = "";
		String url = "http://203.0.113.10:7001//user/info/get";
		JSONObject result = null;
		JSONObject param = new JSONObject();
		Bitmap bitmap = null;

		int gender = 1;
		String birthday = "";
		String location = "";
		String name = "";

		try
		{
			System.out.println("----------");
			param.put("userId", MusicApp.getUserId_2());

			result = Tools.HttpPost(url, param);

			if (result != null)
			{
				status = result.getInt("status");
				if (!result.isNull("message"))
				{
					message = result.getString("message");
				}
				name = result.getString("name");
				gender = result.getInt("gender");
				if (!result.isNull("birthday"))
				{
					birthday = result.getString("birthday");
				}
				if (!result.isNull("location"))
				{
					location = result.getString("location");
				}
				if (!result.isNull("mobile"))
				{
					result.getString("mobile");
				}
				if (!result.isNull("mail"))
				{
					result.getString("mail");
				}
				if (!result.isNull("imageUrl"))
				{
					// The image URL is kept in MusicApp and the picture is downloaded here on the
					// worker, so the UI thread does no network work.
					MusicApp.setUserimgUrl(result.getString("imageUrl"));
					bitmap = ThirdUtil.getbitmap(MusicApp.getUserimgUrl());
				}

			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		} finally
		{
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("message", message);
			data.putInt("status", status);
			data.putInt("msgtype", 1);
			data.putInt("gender", gender);
			data.putString("birthday", birthday);
			data.putString("location", location);
			data.putString("name", name);

			// The avatar travels in the Bundle as PNG bytes, or null when there was none; the
			// handler decodes it and skips null or empty arrays.
			byte[] bitmapByte = null;
			if (bitmap != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bitmapByte = baos.toByteArray();
			}
			data.putByteArray("bitmap", bitmapByte);
			msg.setData(data);
			inforMationHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the worker for type 2. It first uploads the avatar, which sends its own msgtype 0
	 * reply, and then posts the profile, so the handler gets two messages per save. Without a
	 * network it only shows a toast and sends no reply, so the screen stays open.
	 */
	private void updateUserInfo() throws UnsupportedEncodingException
	{

		if (Tools.isNetworkAvailable(Information.this))
		{
			uploadUserImage();
			
			int status = -1;
			String message = "";
			String url = "http://203.0.113.10:7001//user/info/update";
			JSONObject result = null;
			JSONObject param = new JSONObject();

			try
			{
				param.put("userId", MusicApp.getUserId_2());
				param.put("name", edittext_nickname.getText());
				param.put("gender", gender);
				// Sent unpadded with a 1-based month: mYear 2000, mMonth 0, mDay 5 gives
				// "2000-1-5".
				param.put("birthday",
						mYear + "-" + (mMonth + 1) + "-" + mDay);
				param.put("location", button_location.getText());

				result = Tools.HttpPost(url, param);

				if (result != null)
				{
					status = result.getInt("status");
					if (!result.isNull("message"))
					{
						message = result.getString("message");
					}
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			} finally
			{
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("message", message);
				data.putInt("status", status);
				data.putInt("msgtype", 2);
				msg.setData(data);
				inforMationHandler.sendMessage(msg);
			}
		}
		else
		{
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
			// 在工作线程中调用，提示需回到主线程显示
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(
							Information.this,
							getString(R.string.net_error1),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/*
	 * 登录处理线程通知主UI
	 */
	Handler inforMationHandler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String message = data.getString("message");
			int status = -1;
			int msgtype = -1;

			status = data.getInt("status", -1);
			msgtype = data.getInt("msgtype");
			System.out.println("message=" + message + " status=" + status
					+ " msgtype=" + msgtype);

			switch (msgtype)
			{
				case 0:
					// A successful avatar upload is silent; only failure is reported.
					if (status == 200)
					{

					}
					else
					{
						Toast.makeText(
								Information.this,
								R.string.uploadUserImageFail,
								Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					if (status == 200)
					{

						edittext_nickname.setText(data.getString("name"));
						gender = data.getInt("gender", 1);
						if (gender == 1)
						{
							sex_select_picture
									.setImageResource(R.drawable.btn_male);
						}
						else
						{
							sex_select_picture
									.setImageResource(R.drawable.btn_female);
						}
						
						birthday = data.getString("birthday");
				
						// The server birthday must be "year-month-day" with three numeric parts
						// and a 1-based month. For "1990-05-07", mYear is 1990, mMonth is 4 and
						// mDay is 7, and the label keeps the server's digits, "05" and "07".
						if (birthday != null && !birthday.equals(""))
						{
							String[] birthdays = birthday.split("-");

							mYear = Integer.parseInt(birthdays[0]);
							mMonth = Integer.parseInt(birthdays[1]) - 1;
							mDay = Integer.parseInt(birthdays[2]);
							button_birthday.setText(birthdays[0]
									+ getResources().getString(R.string.year)
									+ birthdays[1]
									+ getResources().getString(R.string.month)
									+ birthdays[2]
									+ getResources().getString(R.string.day));
						}
				
						button_location.setText(data.getString("location"));

						byte[] bitmapByte = data.getByteArray("bitmap");
						if (bitmapByte != null && bitmapByte.length != 0)
						{
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									bitmapByte, 0, bitmapByte.length);
							cover_user_photo.setImageBitmap(bitmap);
							// The downloaded avatar is also cached at mImgPath, where onCreate
							// looks on the next launch.
							Tools.saveBitmap2file(bitmap, mImgPath);
						}
					}
					else
					{
						Toast.makeText(
								Information.this,
								R.string.getUserInfoFail,
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					// On success the avatar is rewritten to mImgPath as PNG (quality 90), the
					// profile is stored in preferences, where initinformation reads it, and the
					// screen closes. On failure the screen closes and shows an error toast.
					if (status == 200)
					{
						Bitmap bitmap = ((BitmapDrawable) cover_user_photo
								.getDrawable()).getBitmap();
						try
						{
							File file = new File(mFilePath);
							File image = new File(mImgPath);
							if (!file.exists())
							{
								file.mkdirs();
							}
							if (!image.exists())
							{
								image.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(image);
							if (null != fos)
							{
								bitmap.compress(Bitmap.CompressFormat.PNG, 90,
										fos);
								fos.flush();
								fos.close();
							}
						} catch (Exception e1)
						{
							e1.printStackTrace();

						}
						// SaveheadimagePath holds the image folder, and the birthday is stored as
						// "year-month-day" with a 1-based month.
						settings.edit().putString("SaveheadimagePath",mFilePath).commit();
						//userId
						settings.edit().putString("userId",MusicApp.getUserId_2()).commit();
						//name
						settings.edit().putString("name",edittext_nickname.getText().toString()).commit();
						//gender
						settings.edit().putInt("gender",gender).commit();
						//birthday
						settings.edit().putString("birthday", mYear+"-"+(mMonth+1)+"-"+mDay).commit();
						//location
						settings.edit().putString("location",button_location.getText().toString()).commit();
						finish();
					}
					else
					{
						finish();
						Toast.makeText(
								Information.this,
								R.string.updateUserInfoFail,
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * The back arrow closes the screen without saving.
	 */
	class MyButtonbcinfoListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	class MytextviewinfofinishListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each tap starts a new save thread, and the field keeps only the latest one.
			updateUserInfoThread = new InfomationThread(Information.this, 2);
			updateUserInfoThread.start();

		}
	}

}
