/*
 * Quick registration screen: the user types a name and password, and the click handler checks them
 * on the UI thread. regRunnable then posts them to a server on a new thread, and regHandler acts
 * on the reply back on the main thread. The runnable and the handler share the passwordstr field:
 * the runnable stores the MD5 hash there before posting, and the handler later saves it to
 * preferences. On success the account is stored in the "ihavespeaker" preferences and in MusicApp,
 * and the user moves on to the settings or player screen. Back navigation goes to the player.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.MyScrollView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class QuickRegEn extends BaseActivity {

	private ImageView back_1_1;
	private EditText reg_name_1;
	private EditText reg_password_1;
	private Button button_q_reg_1;
	private TextView agreement_t_1;
	private ImageView eyespsd_1;
	/**
	 * False while the password is masked; the eye button flips it after each switch.
	 */
	private boolean mbDisplayFlg = false;
	private SharedPreferences settings ;
	private MyScrollView scrollviewreg_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quickreg_en);
		// Mode 0 is Context.MODE_PRIVATE; a successful registration writes its credentials to this
		// same preferences file.
		settings = getSharedPreferences("ihavespeaker", 0);
		back_1_1 = (ImageView) findViewById(R.id.back_1_1);
		eyespsd_1 = (ImageView) findViewById(R.id.eyespsd_1);
		scrollviewreg_1 = (MyScrollView) findViewById(R.id.scrollviewreg_1);
		reg_name_1 = (EditText) findViewById(R.id.reg_name_1);
		reg_password_1 = (EditText) findViewById(R.id.reg_password_1);
		agreement_t_1 = (TextView) findViewById(R.id.agreement_t_1);
		button_q_reg_1 = (Button) findViewById(R.id.button_q_reg_1);
		// Listeners are attached only after every view above has been looked up, because init
		// dereferences all of them.
		init();
	}

	public void init() {
		// 返回首页
		back_1_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard, then explicitly starts MusicPlay and finishes this
				// screen instead of relying on the back stack.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				Intent _intent = new Intent();
				_intent.setClass(QuickRegEn.this, MusicPlay.class);
				startActivity(_intent);
				finish();
			}
		});
		// 是否查看密码
		eyespsd_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String regpsd = reg_password_1.getText().toString();
				// When the password is masked, show plain text and the open-eye image; otherwise
				// mask it again. Changing the transformation method can move the cursor, so both
				// branches put the selection back at the end of the text.
				if (!mbDisplayFlg) {
					reg_password_1
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					reg_password_1.setSelection(regpsd.length());
					eyespsd_1.setBackgroundResource(R.drawable.btn_sees);
				} else {
					reg_password_1
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					reg_password_1.setSelection(regpsd.length());
					eyespsd_1.setBackgroundResource(R.drawable.btn_see);
				}
				mbDisplayFlg = !mbDisplayFlg;
				reg_password_1.postInvalidate();
			}
		});
		// 查看用户协议
		agreement_t_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent();
				_intent.setClass(QuickRegEn.this, AgreementSays.class);
				startActivity(_intent);
			}
		});

		// 密码输入框获取焦点的时候
		reg_password_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Only x comes from the name field's window location; y is a fixed 140, so the
					// scroll target does not depend on where that field actually sits.
					int[] pos = new int[2];
					reg_name_1.getLocationInWindow(pos);
					int x = pos[0];
					int y = 140;
					System.out.println("获的焦点");
					System.out.println("x:" + x + ";y:" + y);
					scrollviewreg_1.scrollTo(x, y);
					System.out.println("获的焦点");
				}
			}
		});
		// 注册
		button_q_reg_1.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the pressed and normal backgrounds by hand; returning false leaves the
				// event unconsumed, so the click listener below still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_longc));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((Button) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_long));
				}
				return false;
			}
		});
		
		button_q_reg_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

				String ok = getString(R.string.ok);// 确定
				String tips2 = getString(R.string.password_tip2);
				// Checks run in order: name present, password present, password length. The first
				// failure shows its own dialog, and nothing is sent.
				if(!reg_name_1.getText().toString().trim().equals("")){
					if(!reg_password_1.getText().toString().trim().equals("")){
						// Length is counted after trim, so 6 characters is the minimum: "abc12" is
						// rejected and "abc123" starts the request.
						if(reg_password_1.getText().toString().trim().length() > 5){
							// The network call runs off the UI thread; its result comes back
							// through regHandler.
							new Thread(regRunnable).start();
						}else{
							new AlertDialog.Builder(QuickRegEn.this)
							.setTitle(tips2)
							.setMessage(getString(R.string.password_error1))
							.setPositiveButton(ok, null) // 确定
							.show();
						}
					}else{
						new AlertDialog.Builder(QuickRegEn.this)
						.setTitle(tips2)
						.setMessage(getString(R.string.passwordnull))
						.setPositiveButton(ok, null) // 确定
						.show();
					}
				}else{
					new AlertDialog.Builder(QuickRegEn.this)
					.setTitle(tips2)
					.setMessage(getString(R.string.namenull))
					.setPositiveButton(ok, null) // 确定
					.show();
				}
			}
		});
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can show toasts and start
	 * activities. It reads the bundle built in regRunnable's finally block, and a missing status
	 * is read as -1.
	 */
	final Handler regHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String message = bundle.getString("message");
			String userId = bundle.getString("userId");
			String name = bundle.getString("name");
			int status = bundle.getInt("status", -1);
			System.out.println("message="+message+" status="+status+
					" userId="+userId+" name="+name);
			// Connectivity is checked only here, after the request has already run; a lost
			// connection replaces any status-based message with the network error toast.
			if (!Tools.isNetworkAvailable(QuickRegEn.this)) {
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
					Toast.makeText(
							QuickRegEn.this,
							getString(R.string.net_error1),
							Toast.LENGTH_LONG).show();
			}else{
				if (status == 200) {
					Toast.makeText(QuickRegEn.this, R.string.regok, Toast.LENGTH_LONG).show();
					// Saves the name returned by the server rather than the typed one, and the MD5
					// hash that regRunnable left in passwordstr rather than the plain password.
					settings.edit().putString("username", name).commit();
					settings.edit().putString("password", passwordstr).commit();
					settings.edit().putInt("loginflag", 1).commit();
					
					MusicApp.setLoginModel(1);
					MusicApp.setUserId(userId);
					MusicApp.setLoginState(true);
					MusicApp.setUserName(name);
										
					// If the settings screen is flagged as active, it is brought back to the front
					// and this screen finishes. Otherwise MusicPlay is started with CLEAR_TOP plus
					// SINGLE_TOP, which reuses an existing MusicPlay instance in the task and
					// finishes the activities above it.
					if (MusicApp.getSetting_activity_state()) {
						Intent _intent = new Intent();
						_intent.setClass(QuickRegEn.this,SettingActivity.class); 
						_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);          
						startActivity(_intent); 					
						finish();
						MusicApp.setLoginState(true);
					} else {
						Intent _intent = new Intent();
						_intent.setClass(QuickRegEn.this, MusicPlay.class);
						_intent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MusicApp.setLoginState(true);
						startActivity(_intent);
					}
				} else if (status ==  -1002) {
					Toast.makeText(QuickRegEn.this, getString(R.string.user_has_registered), 
							Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(QuickRegEn.this, R.string.regfail, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	/**
	 * Written by regRunnable on its worker thread and read by regHandler after the message
	 * arrives.
	 */
	private String passwordstr = "";
	/**
	 * Builds {account, password} from the trimmed name and the MD5 of the trimmed password, then
	 * posts it with Tools.HttpPost.
	 */
	Runnable regRunnable = new Runnable() {

		@Override
		public void run() {
			String message = "";
			int status = -1;
			String userId = "";
			String name = "";
			Bitmap bitmap = null;
			boolean bitmapFlag = false;
			String url = "http://203.0.113.10:7001//regist/adduser";
			JSONObject jsonObject = new JSONObject();
			
			try {
				String usernamestr = reg_name_1.getText().toString()
						.trim();
				passwordstr = Tools.md5(reg_password_1.getText().toString()
						.trim());
				jsonObject.put("account", usernamestr);
				jsonObject.put("password", passwordstr);
				JSONObject json = Tools.HttpPost(url, jsonObject);
				// A null reply leaves status at -1, which the handler reports as a failure.
				// message is optional; userId and name are read only for status 200.
				if (json != null) {
					status = json.getInt("status");
					if (!json.isNull("message")) {
						message = json.getString("message");
					}
					if (status == 200) {
						userId = json.getString("userId");
						name = json.getString("name");
						// If the reply has an imageUrl, it is stored in MusicApp and the image is
						// downloaded on this thread; bitmapFlag records whether a bitmap came
						// back.
						if (!json.isNull("imageUrl")) {
							MusicApp.setUserimgUrl(json.getString("imageUrl"));
							bitmap = ThirdUtil.getbitmap(MusicApp.getUserimgUrl());
							if (bitmap != null) {
								bitmapFlag = true;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				System.out.println("----send msg----name="+name+" id="+userId);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", message);
				bundle.putString("userId", userId);
				bundle.putString("name", name);
				byte[] bitmapByte = null;
				// Only a downloaded avatar is compressed, as PNG at quality 100; otherwise the
				// bitmap entry is null.
				if (bitmapFlag) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.PNG, 100, baos);
					bitmapByte = baos.toByteArray();
				}
				bundle.putByteArray("bitmap", bitmapByte);
				bundle.putInt("status", status);
				msg.setData(bundle);
				regHandler.sendMessage(msg);
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back goes to MusicPlay and finishes this screen, and returning true stops the default
		// back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent _intent = new Intent();
			_intent.setClass(QuickRegEn.this, MusicPlay.class);
			startActivity(_intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
