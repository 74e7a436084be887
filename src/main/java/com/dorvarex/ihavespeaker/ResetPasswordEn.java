/*
 * Drives a password-reset screen: the user enters an account email, asks for a verification code,
 * then submits that code with a new password. Sending a code starts a 60-second countdown timer
 * whose ticks, together with the server reply from sendVerificationCodeRunnable, go to
 * verificationCodeHandler, which updates or re-enables the send button. Submitting runs
 * getpsdRunnable on a background thread, which posts the server result to getpsdHandler; on
 * success that handler stores the login data in preferences and MusicApp and closes the screen.
 * The jishi field and timer are shared by click() and verificationCodeHandler so that only one
 * countdown runs at a time.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.MyScrollView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordEn extends BaseActivity{
	private EditText psdreset_email,psdreset_vercode_1,psdreset_psd_1;
	private Button button_psdreset_commit_1,psdreset_sendverification_code_1;
	private MyScrollView psdreset_scroll_1; 
	private ImageView resetpsd_bc_1, psdreset_eyespsd_1;
	/**
	 * True while the password is shown in plain text; the eye icon flips it on each click.
	 */
	private boolean mbDisplayFlg = false;
	private Timer timer;
	/**
	 * Seconds of the current countdown, or 0 when none is running; click() starts a new countdown
	 * only while this is 0, and verificationCodeHandler sets it back to 0 whenever it re-enables
	 * the send button.
	 */
	int jishi = 0;
	private SharedPreferences settings;
	/**
	 * MD5 hash of the new password, written by getpsdRunnable before it posts its message and read
	 * by getpsdHandler when it stores the login data on success.
	 */
	private String passwordstr="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_resetpsd_en);
		settings = getSharedPreferences("ihavespeaker", 0);
		resetpsd_bc_1 = (ImageView) findViewById(R.id.resetpsd_bc_1);
		psdreset_eyespsd_1 = (ImageView)findViewById(R.id.psdreset_eyespsd_1);
		psdreset_email = (EditText)findViewById(R.id.psdreset_email);
		psdreset_scroll_1 = (MyScrollView)findViewById(R.id.psdreset_scroll_1);
		psdreset_vercode_1 = (EditText)findViewById(R.id.psdreset_vercode_1);
		psdreset_psd_1 = (EditText)findViewById(R.id.psdreset_psd_1);
		button_psdreset_commit_1 = (Button)findViewById(R.id.button_psdreset_commit_1);
		psdreset_sendverification_code_1 = (Button)findViewById(R.id.psdreset_sendverification_code_1);
		init();
	}
	public void init() {

		psdreset_sendverification_code_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				click();
			}
		});
		
		resetpsd_bc_1.setOnClickListener(new OnClickListener() {// 返回
					@Override
					public void onClick(View arg0) {

						finish();

					}
				});
		button_psdreset_commit_1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按住
					((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_longc));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开
					((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_long));
				}

				// Returning false lets the touch go on to the click listener below, so the
				// pressed-background swap does not stop the submit click.
				return false;
			}
		});
		button_psdreset_commit_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					

						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						String ok = getString(R.string.ok);
						String tips1 = getString(R.string.password_tip1);

						String errorstr = "";
						// Checks run in the order email, password, code, then length; the first
						// one that fails shows its own dialog and no request is sent.
						if (!psdreset_email.getText().toString().trim().equals("")) {
							if (!psdreset_psd_1.getText().toString().trim().equals("")) {
								if (!psdreset_vercode_1.getText().toString().trim().equals("")) {
									// A trimmed length above 5 means at least six characters, so
									// "abc12" (5) shows the password_error1 dialog while "abc123"
									// starts the request.
									if(psdreset_psd_1.getText().toString().trim().length()>5){
									new Thread(getpsdRunnable).start();
									}else{
										errorstr = getString(R.string.password_error1);
										new AlertDialog.Builder(ResetPasswordEn.this).setTitle(tips1).setMessage(errorstr).setPositiveButton(ok, null).show();
									}
								} else {
									errorstr = getString(R.string.verification_empty);
									new AlertDialog.Builder(ResetPasswordEn.this).setTitle(tips1).setMessage(errorstr).setPositiveButton(ok, null).show();
								}
							} else {
								errorstr = getString(R.string.passwordnull);
								new AlertDialog.Builder(ResetPasswordEn.this).setTitle(tips1).setMessage(errorstr).setPositiveButton(ok, null).show();
							}
						} else {
							errorstr = getString(R.string.namenull);
							new AlertDialog.Builder(ResetPasswordEn.this).setTitle(tips1).setMessage(errorstr).setPositiveButton(ok, null).show();
						}

					}
				});

		
		psdreset_psd_1.setOnFocusChangeListener(new OnFocusChangeListener() {
			   
			   @Override
			   public void onFocusChange(View v, boolean hasFocus) {
			    // Scrolls the container to the field's window coordinates when it gains focus, so
			    // the password field comes into view.
			    if(hasFocus){ 
			     int [] location = new int[2];
			     psdreset_psd_1.getLocationInWindow(location);
			     int x = location[0];
			     int y = location[1];
			     System.out.println("获的焦点");
			     System.out.println("x:"+x+";y:"+y);
			     psdreset_scroll_1.scrollTo(x, y);
			     System.out.println("获的焦点");
			    
			    }
			    
			   } 
			  });

/*****************点击显示或隐藏密码*************************/
		
		psdreset_eyespsd_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String psd_1 = psdreset_psd_1.getText().toString();
				if (mbDisplayFlg == false) { // 设置密码可见
					psdreset_psd_1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// The cursor is put back at the end of the text after the transformation
					// method is swapped.
					psdreset_psd_1.setSelection(psd_1.length());
					psdreset_eyespsd_1.setBackgroundResource(R.drawable.btn_sees);
				} else { // 设置密码不可见
					psdreset_psd_1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					psdreset_psd_1.setSelection(psd_1.length());
					psdreset_eyespsd_1.setBackgroundResource(R.drawable.btn_see);
				}
				mbDisplayFlg = !mbDisplayFlg;
				psdreset_psd_1.postInvalidate();
			}

			});
}

	public void click() {
		// Without a network no countdown is started and no code is requested.
		if (!Tools.isNetworkAvailable(this)) {//判断网络
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");

			Toast.makeText(ResetPasswordEn.this, getString(R.string.net_error1), Toast.LENGTH_LONG).show();
			return;
		}
		if (psdreset_email.getText().toString().trim().equals("")) {

			new AlertDialog.Builder(ResetPasswordEn.this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.enter_email)).setPositiveButton(R.string.ok, null).show();
			return;
		}
		// A second tap during a countdown does nothing because jishi is still non-zero.
		if (jishi == 0) {
			jishi = 60;
			psdreset_sendverification_code_1.setEnabled(false);
			// The count sits in a one-element array so the anonymous TimerTask can change it;
			// left[0]-- posts the current value before decrementing, so ticks carry 60, 59, ... 0,
			// the first at once and the 0 tick after 60 seconds.
			final int[] left = {jishi};
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("messagetype", 0);
					data.putInt("jishi", left[0]--);
					msg.setData(data);
					verificationCodeHandler.sendMessage(msg);
				}
			}, 0, 1000);// schedule------ 是一个延时计数器
			// The request starts after the timer, so the button is already disabled and counting
			// while the request runs.
			new Thread(sendVerificationCodeRunnable).start();
		}

	}

	private Handler verificationCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int type = data.getInt("messagetype");
			String reto = "";
			int status = data.getInt("status");
			// Timer ticks carry no status, so getInt returns 0 for them; only a code-request reply
			// can carry -1004, which shows user_no_exist and resets the button and countdown at
			// once.
			if(status==0-1004){System.out.println("0000000000000000000000000");
				 reto = getString(R.string.user_no_exist);
				Toast.makeText(ResetPasswordEn.this, reto, Toast.LENGTH_LONG).show();
				psdreset_sendverification_code_1.setEnabled(true);
				psdreset_sendverification_code_1.setText(R.string.send_verification_code);
				timer.cancel();
				jishi = 0;
			}else{
			if (type == 0) {
				int waittime = data.getInt("jishi");
				// The 0 tick ends the countdown: the button is enabled again, the timer is
				// cancelled and jishi returns to 0 so click() may start another.
				if (waittime == 0) {
					psdreset_sendverification_code_1.setEnabled(true);
					psdreset_sendverification_code_1.setText(R.string.send_verification_code);
					timer.cancel();
					jishi = 0;
				} else {
					String info = getResources().getString(R.string.resend_verification_code);
					psdreset_sendverification_code_1.setText(waittime + info);
				}
			} else {
				 reto = data.getString("message");
				// A reply with status 200 leaves the countdown running; any other status shows the
				// server message, or net_error1 when it is empty, and resets the button.
				if (status != 200) {
					Toast.makeText(ResetPasswordEn.this, (reto == null || reto.equals("")) ? getString(R.string.net_error1) : reto, Toast.LENGTH_LONG).show();
					psdreset_sendverification_code_1.setEnabled(true);
					psdreset_sendverification_code_1.setText(R.string.send_verification_code);
					timer.cancel();
					jishi = 0;
				}
			
			
			
			}}
		}
	};

	Runnable getpsdRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg;
			String message = "";
			// Stays -1 when the request returns null or JSON parsing fails before the status is
			// read, and getpsdHandler treats that as a failure.
			int status = -1;
			String userId = "";
			String name = "";
			boolean getPic = false;
			Bitmap bitmap=null;
			String url = "http://203.0.113.1:7001//user/password/update";
			JSONObject param = new JSONObject();
			try {
				String usernamestr = psdreset_email.getText().toString().trim();
				passwordstr = psdreset_psd_1.getText().toString().trim();
				// The stored and sent password is the MD5 hash of the trimmed text, not the text
				// itself.
				passwordstr = Tools.md5(passwordstr);
				param.put("account", usernamestr);
				param.put("password", passwordstr);
				param.put("validCode", psdreset_vercode_1.getText().toString().trim());
				JSONObject result = Tools.HttpPost(url, param);
				if (result != null) {
					status = result.getInt("status");
					if (!result.isNull("message")) {
						message = result.getString("message");
					}
					if (status == 200) {
						userId = result.getString("userId");
						name = result.getString("name");
						// A profile image is fetched only when the reply has a non-null imageUrl;
						// its URL is also saved in MusicApp.
						if(!result.isNull("imageUrl")){
							getPic = true;
							MusicApp.setUserimgUrl(result.getString("imageUrl"));
							bitmap = ThirdUtil.getbitmap(MusicApp.getUserimgUrl());
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Posting from finally means getpsdHandler always gets a message, even after a
				// JSONException, holding whatever fields were filled before the failure.
				System.out.println("----send msg----name=" + name + " id=" + userId);
				 msg = new Message();
				Bundle data = new Bundle();
				data.putString("message", message); // 第一个参数为标识，第二个参数为真正传递的信息
				data.putString("userId", userId);
				data.putString("name", name);
				byte[] bitmapByte = null;
				// The image is sent to the handler as PNG bytes; without an image the "bitmap"
				// entry is null.
				if (getPic&&bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					bitmapByte = baos.toByteArray();
				}
				data.putByteArray("bitmap", bitmapByte);
				data.putInt("status", status);
				
				msg.setData(data);
				getpsdHandler.sendMessage(msg); // 向Handler发送消息
			}
		}
	};
	Handler getpsdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String message = data.getString("message");
			String userId = data.getString("userId");
			String name = data.getString("name");
			// Falls back to -1 if the message has no status, which counts as failure.
			int status = data.getInt("status", -1);
			System.out.println("message="+message+" status="+status+" userId="+userId+" name="+name );
		// The network is checked again when the reply arrives; with no network only net_error1 is
		// shown and nothing is saved, whatever the status.
		if(!Tools.isNetworkAvailable(ResetPasswordEn.this)){//判断网络
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");

			Toast.makeText(ResetPasswordEn.this, getString(R.string.net_error1), Toast.LENGTH_LONG).show();
		}else{	
			if (status == 200) {
				Toast.makeText(ResetPasswordEn.this, getString(R.string.modify_success), Toast.LENGTH_LONG).show();
				
				// On success the account name, password hash and a login flag of 1 are saved in
				// preferences, and MusicApp is switched to the logged-in state before the screen
				// closes.
				settings.edit().putString("username", name).commit();
				settings.edit().putString("password", passwordstr).commit();
				settings.edit().putInt("loginflag", 1).commit();
				MusicApp.setLoginModel(1);
				MusicApp.setUserId(userId);
				MusicApp.setLoginState(true);
				MusicApp.setUserName(name);
				finish();
				
			} else {
				Toast.makeText(ResetPasswordEn.this, getString(R.string.password_error5), Toast.LENGTH_LONG).show();
			}
		}
		}
	};
	Runnable sendVerificationCodeRunnable = new Runnable() {

		@Override
		public void run() {
			String message = "";
			// Stays -1 when the request returns null or parsing fails, so verificationCodeHandler
			// shows an error and resets the button.
			int status = -1;
			String url = "http://203.0.113.1:7001//login/sendValidCode";
			JSONObject param = new JSONObject();
			try {
				String usernamestr = psdreset_email.getText().toString().trim();				
				param.put("account", usernamestr);
				JSONObject result = Tools.HttpPost(url, param);
				if (result != null) {
					status = result.getInt("status");
					 message = result.getString("message");}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				System.out.println("----send msg----");
				Message msg1 = new Message();
				Bundle data = new Bundle();
				// Type 1 tells verificationCodeHandler this is the server reply rather than a
				// countdown tick, which uses type 0.
				data.putInt("messagetype", 1);
				data.putString("message", message); // 第一个参数为标识，第二个参数为真正传递的信息
				data.putInt("status", status);
				
				msg1.setData(data);
				verificationCodeHandler.sendMessage(msg1); // 向Handler发送消息
			}
		}
		
	};

	@Override
	public void onDestroy() {
		// The timer exists only after the first code request; cancelling it stops ticks from
		// reaching the handler after the screen is gone.
		if(timer !=null){
		timer.cancel();}
		super.onDestroy();
	}

	// 重写返回操作，点击返回键关闭界面，触发onDestory()
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes this screen directly; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
