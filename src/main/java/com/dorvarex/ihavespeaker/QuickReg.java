/*
 * Runs a phone-number registration screen: the user requests a verification code, then submits the
 * number, a password and the code. A tap on the send button starts a one-second Timer countdown
 * that posts messagetype 0 messages to verificationCodeHandler, while a worker thread asks the
 * server for a code and posts its reply as messagetype 1. The handler ends the countdown and
 * re-enables the button when the count runs out or the send fails. A tap on register validates the
 * fields, then regRunnable hashes the password, posts the data and hands the result to regHandler,
 * which stores the login and leaves the screen. The field waittime is shared between the tap
 * handler and the handler, and passwordstr between regRunnable and regHandler.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.MyScrollView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickReg extends BaseActivity {
	
	private Button button_reg;
	private Button button_code;
	private EditText reg_name;
	private EditText verification_code;
	private EditText confirm_password;
	private EditText reg_password;
	private ImageView button_bclog;
	private SharedPreferences settings;
	private Timer timer;
	/**
	 * Zero means no countdown is running; click sets it to 60 and the handler puts it back to 0,
	 * so taps in between start no second request.
	 */
	int waittime = 0 ;
	private String code = null;
	private TextView agreement_t;
	private MyScrollView scrollviewreg;
	/**
	 * True while the password is shown as plain text; the eye icon flips it.
	 */
	private boolean mbDisplayFlg=false;
	private ImageView eyespsd;
	/**
	 * Holds the MD5 hash from Tools.md5, not the typed text; regRunnable sets it on the worker
	 * thread and regHandler stores it on success.
	 */
	private String passwordstr = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 隐藏标题栏
		setContentView(R.layout.activity_quickreg);
		// Mode 0 is Context.MODE_PRIVATE; the file is written only on a successful registration.
		settings = getSharedPreferences("ihavespeaker", 0);
		button_reg = (Button) findViewById(R.id.button_q_reg);
		
		agreement_t = (TextView) findViewById(R.id.agreement_t);
		agreement_t.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(QuickReg.this, AgreementSays.class);
				QuickReg.this.startActivity(i);
			}
		});
		reg_name = (EditText) findViewById(R.id.reg_name);
		verification_code = (EditText) findViewById(R.id.verification_code);
		reg_password = (EditText) findViewById(R.id.reg_password);
		eyespsd = (ImageView) findViewById(R.id.eyespsd);
		

		eyespsd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String regpsd=reg_password.getText().toString();
				if(mbDisplayFlg==false)
				{
					reg_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Changing the transformation method moves the caret, so it is put back at the
					// end of the text.
					reg_password.setSelection(regpsd.length());
					eyespsd.setBackgroundResource(R.drawable.btn_sees);
				}
				else
				{
					reg_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					reg_password.setSelection(regpsd.length());
					eyespsd.setBackgroundResource(R.drawable.btn_see);
				}
		 		// Flipped after the change is applied, so the next tap reverses it.
		 		mbDisplayFlg=!mbDisplayFlg;
		 		reg_password.postInvalidate();
			}
		});
		
		scrollviewreg = (MyScrollView) findViewById(R.id.scrollviewreg);
		verification_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		verification_code.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the scroll view moves to the field's window x and a fixed y of 140.
				if(hasFocus){
					int[]location = new int[2];
					verification_code.getLocationInWindow(location);
					x = location[0];
					y = 140;
					System.out.println("获的焦点");
					System.out.println("x:"+x+";y:"+y);
					scrollviewreg.scrollTo(x, y);
					System.out.println("获的焦点");
				} 
			}
		});
		button_reg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((Button)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_longc));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					((Button)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_long));
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the background swap.
				return false;
			}
		});
		button_reg.setOnClickListener(new MyButtonListener());
		button_code = (Button) findViewById(R.id.sendverification_code);
		button_code.setOnClickListener(new MySendButtonListener());
		
		
		
		button_bclog = (ImageView) findViewById(R.id.back_1);
		button_bclog.setOnClickListener(new MyBackButtonBackListener());
		
	}
	int x;
	int y;
	/**
	 * Needs a network and a non-empty phone number; while waittime is not zero, repeat taps do
	 * nothing.
	 */
	public void click() {
		if (!Tools.isNetworkAvailable(this)) {
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
			Toast.makeText(this, "网络不能用，请检查网络", Toast.LENGTH_LONG).show();
		}else {
			String regname = reg_name.getText().toString().trim();
			
			if(regname.equals("")){
				new AlertDialog.Builder(this).setTitle("注册提醒").setMessage("请输入手机号").setPositiveButton("确定", null).show();
			}else{
			if(waittime==0){
				waittime = 60;
				button_code.setEnabled(false);
				// A one-element array lets the anonymous TimerTask change the count, which a
				// captured local variable could not.
				final int[] left = {waittime};
				// 表示定时器类  
                timer = new Timer();  
                // 显式定时器，参数分别是执行的TimerTask，执行时间，间隔时间  
                timer.schedule(new TimerTask()  
                {  
                    @Override  
                    public void run()  
                    {  
                        Message msg = new Message();   
                        Bundle b = new Bundle();// 存放数据   
                        b.putInt("messagetype",0);   
                        // Post-decrement sends the current value first: the first tick runs at
                        // once with 60, then 59, 58 and so on once a second, and the tick carrying
                        // 0 makes the handler stop the timer.
                        b.putInt("waittime", left[0]--);
                        msg.setData(b);   
                        // The Timer runs its task on its own thread, so the button is updated only
                        // through the handler.
                        verificationCodeHandler.sendMessage(msg);
                    }  
                }, 0 , 1000);  
				// The request runs beside the countdown; its reply arrives as messagetype 1.
				new Thread(sendVerificationCodeRunnable).start();
			}
		}
	}
	}
	class MySendButtonListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			click();
		}
		
	}
	class MyButtonListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			InputMethodManager imm =(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			// Fields are checked in order (name, password, code, length), and only the first
			// failure is shown.
			if(!reg_name.getText().toString().trim().equals("")){
				if(!reg_password.getText().toString().trim().equals("")){
					if(!verification_code.getText().toString().trim().equals("")){
						// The trimmed password needs at least six characters: "abc12" has 5 and
						// shows the dialog, "abc123" passes.
						if(reg_password.getText().toString().trim().length()>5){
							new Thread(regRunnable).start();
						}else{
							new AlertDialog.Builder(QuickReg.this).setTitle("注册提醒").setMessage("密码长度小于6").setPositiveButton("确定", null).show();
						}
						
					}else{
						new AlertDialog.Builder(QuickReg.this).setTitle("注册提醒").setMessage("验证码为空").setPositiveButton("确定", null).show();
					}
				}else{
					new AlertDialog.Builder(QuickReg.this).setTitle("注册提醒").setMessage("密码为空").setPositiveButton("确定", null).show();
				}
				
			}else{
				new AlertDialog.Builder(QuickReg.this).setTitle("注册提醒").setMessage("用户名为空").setPositiveButton("确定", null).show();
			}
				
		}
		
	}	
	
	
	
	class MyBackButtonBackListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Hides the keyboard, opens MusicPlay and finishes this screen.
			InputMethodManager imm =(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			Intent in = new Intent();
			in.setClass(QuickReg.this, MusicPlay.class);
			QuickReg.this.startActivity(in);
			QuickReg.this.finish();
		}
		
	}
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the main thread,
	 * and its messages can touch views.
	 */
	private Handler verificationCodeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData(); 
			
			int type = data.getInt("messagetype");
		
			// Countdown messages carry no status, so getInt returns 0 and they fall through to the
			// type check.
			int status = data.getInt("status");
			System.out.println("status:"+status);
			// Both -1002 and -1006 stop the countdown at once and reset the button, whatever the
			// message type.
			if(status==-1002){
				System.out.println("0000000000000000000000000");
				Toast.makeText(QuickReg.this, "该用户已注册", Toast.LENGTH_LONG).show();
				button_code.setText(R.string.send_verification_code);
				timer.cancel();
				button_code.setEnabled(true);
				waittime = 0;
			}else if(status==-1006){
				Toast.makeText(QuickReg.this, "该用户号码非法！", Toast.LENGTH_LONG).show();
				button_code.setText(R.string.send_verification_code);
				timer.cancel();
				button_code.setEnabled(true);
				waittime = 0;
			}else {
				if(type==0){
					int waittimedata = data.getInt("waittime");
					// Zero or below means the full 60 seconds have run out.
					if(waittimedata<=0){
						button_code.setEnabled(true);
						button_code.setText(R.string.send_verification_code);
						waittime = 0;
						timer.cancel();
					}else{
						String info = getResources().getString(R.string.resend_verification_code);
						button_code.setText(waittimedata+info);
					}
					
				}else{
					String message = data.getString("message");
					// A 200 reply leaves the countdown running; any other status stops it,
					// including the default -1 from a failed request.
					if(status!=200){
						// The server's message is shown when present, else a fixed text.
						Toast.makeText(QuickReg.this, (message==null||message.equals(""))?"验证码发送失败":message, Toast.LENGTH_LONG).show();
						button_code.setText(R.string.send_verification_code);
						timer.cancel();
						button_code.setEnabled(true);
						waittime = 0;
					}
				}
			}
		}
		
	};
	
	/***
	 * 注册的handler
	 */
	Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			String message = bundle.getString("message");
			String userId = bundle.getString("userId");
			String name = bundle.getString("name");
			
			// A missing status reads as -1 and so ends in the failure toast.
			int status = bundle.getInt("status", -1);
			System.out.println("message="+message+" status="+status+" userId="+userId+" name="+name);
			// The network is checked again on arrival; if it is down, only the network toast is
			// shown and nothing is stored.
			if(!Tools.isNetworkAvailable(QuickReg.this)){
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
				Toast.makeText(QuickReg.this, "网络不能用，请检查网络", Toast.LENGTH_LONG).show();
				
			}else{
				if(status == 200){
					Toast.makeText(QuickReg.this, R.string.regok, Toast.LENGTH_LONG).show();
					// Name, hashed password and loginflag 1 are saved so the login can be
					// restored.
					settings.edit().putString("username", name).commit();
					settings.edit().putString("password", passwordstr).commit();
					settings.edit().putInt("loginflag", 1).commit();
					MusicApp.setLoginModel(1);
					MusicApp.setUserId(userId);
					MusicApp.setLoginState(true);
					MusicApp.setUserName(name);
					
					// If MusicApp reports the settings screen as active, that screen is brought
					// forward and this one finishes; otherwise MusicPlay is opened with clear-top
					// and single-top, and this activity is not finished.
					if (MusicApp.getSetting_activity_state()) {
						Intent i = new Intent();
						i.setClass(QuickReg.this, SettingActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						QuickReg.this.startActivity(i);
						QuickReg.this.finish();
						MusicApp.setLoginState(true);
						
					}else{
						Intent i = new Intent();
						i.setClass(QuickReg.this, MusicPlay.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MusicApp.setLoginState(true);
						QuickReg.this.startActivity(i);
					}
				}else if(status == -1003){
					Toast.makeText(QuickReg.this, "验证码错误", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(QuickReg.this, R.string.regfail, Toast.LENGTH_LONG).show();
				}
			}
		};

	};

	/**
	 * Sends {"mobile": number} through Tools.HttpPost; status starts at -1 and message at "", so a
	 * null response or a JSON error still reaches the handler as a failure through the finally
	 * block.
	 */
	Runnable sendVerificationCodeRunnable = new Runnable() {
		@Override
		public void run() {
			String message = "";
			int status = -1;
			String url = "http://203.0.113.10:7001//regist/sendValidCode";
			JSONObject param = new JSONObject();
			try {
				String usernamestr = reg_name.getText().toString().trim();
				param.put("mobile", usernamestr);
				JSONObject response = Tools.HttpPost(url, param);
				if(response != null){
					try {
						status = response.getInt("status");
						message = response.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} finally{
				System.out.println("----send msg----");
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				// Type 1 marks a server reply, as opposed to a countdown tick.
				b.putInt("messagetype", 1 );
				b.putString("message", message);
				b.putInt("status", status);
				msg.setData(b);
				verificationCodeHandler.sendMessage(msg);
			}
		}
	};
	@Override
	public void onDestroy() {
		// Stops the ticks so no more messages are posted after the activity is gone.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	 /**
	  * Reads the fields, hashes the password and posts account, password and validCode; like the
	  * send request, it always reports through finally.
	  */
	 Runnable regRunnable = new Runnable() {

		@Override
		public void run() {
			String message = "";
			int status = -1;
			String userId = "";
			String name ="";
			Bitmap bitmap = null;
			String url = "http://203.0.113.10:7001//regist/adduser";
			JSONObject param = new JSONObject();
			try {
				String usernamestr = reg_name.getText().toString().trim();
				passwordstr = Tools.md5(reg_password.getText().toString().trim());
				param.put("account", usernamestr);
				param.put("password", passwordstr);
				param.put("validCode", verification_code.getText().toString().trim());
				JSONObject response = Tools.HttpPost(url, param);
				if(response != null){
					status = response.getInt("status");
					// isNull covers both a missing key and a JSON null, leaving message as "".
					if(!response.isNull("message")){
						message = response.getString("message");
					}
					if(status==200){
						// userId and name are read only on status 200.
						userId = response.getString("userId");
						name = response.getString("name");
						// The image URL is stored in MusicApp, and the picture is then fetched
						// from it on this worker thread.
						if(!response.isNull("imageUrl")){
							MusicApp.setUserimgUrl((response.getString("imageUrl")));
							bitmap = ThirdUtil.getbitmap(MusicApp.getUserimgUrl());
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} finally{
				System.out.println("----send msg----name="+name+" id="+userId);
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				b.putString("message", message);
				b.putString("userId", userId);
				b.putString("name", name);
				byte[] bitmaparr = null;
				// The Bitmap is turned into PNG bytes at quality 100 so it can go into the Bundle;
				// without an image the array stays null.
				if(bitmap != null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
			   		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			   		bitmaparr = baos.toByteArray();
				}
				b.putByteArray("bitmap", bitmaparr);
				b.putInt("status", status);
				msg.setData(b);
				regHandler.sendMessage(msg);
			}
		}
		
	};
	
	
	
	
}
