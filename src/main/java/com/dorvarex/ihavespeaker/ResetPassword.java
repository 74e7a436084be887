/*
 * Lets a user reset their password with a phone number, an SMS verification code and a new
 * password. Requesting a code starts a 60-second Timer countdown and a worker thread that posts
 * the account to a send-code endpoint. Both report through verificationCodeHandler, which redraws
 * the button and ends the countdown on failure. Submitting checks the fields, then getpsdRunnable
 * posts the account, the MD5 of the password and the code on a worker thread. getpsdHandler then
 * saves the login to shared preferences and MusicApp on success and closes the screen.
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

public class ResetPassword extends BaseActivity{
    private ImageView resetpsd_bc;
    private ImageView psdreset_eyespsd;
    private EditText psdreset_phonenum;
    private EditText psdreset_vercode;
    private EditText psdreset_psd;
    private Button psdreset_sendverification_code;
    private Button button_psdreset_commit;
    private MyScrollView psdreset_scroll;
    private SharedPreferences settings;
    /**
     * Countdown length in seconds. 0 means no countdown is running, and click() only sends a
     * request then. It is set to 60 while one runs and reset to 0 by verificationCodeHandler.
     */
    int jishi=0;
    private boolean mbDisplayFlg = false;//判断密码是否可见
	/**
	 * MD5 of the trimmed new password. getpsdRunnable writes it on a worker thread and
	 * getpsdHandler later saves it to preferences; it stays empty until a submit runs.
	 */
	private String passwordstr="";
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resetpsd);
	
		// Mode 0 is Context.MODE_PRIVATE; getpsdHandler writes username, password and loginflag
		// into this same "ihavespeaker" file.
		settings=getSharedPreferences("ihavespeaker", 0);
		resetpsd_bc=(ImageView) findViewById(R.id.resetpsd_bc);
		psdreset_eyespsd=(ImageView) findViewById(R.id.psdreset_eyespsd);
		psdreset_phonenum=(EditText) findViewById(R.id.psdreset_phonenum);
		psdreset_vercode=(EditText) findViewById(R.id.psdreset_vercode);
		psdreset_psd=(EditText) findViewById(R.id.psdreset_psd);
		psdreset_sendverification_code=(Button) findViewById(R.id.psdreset_sendverification_code);
		button_psdreset_commit=(Button) findViewById(R.id.button_psdreset_commit);
		psdreset_scroll=(MyScrollView) findViewById(R.id.psdreset_scroll);
		
		// init() uses the views found above, so it must run after every findViewById call.
		init();
    }
    
    public void init(){
    	resetpsd_bc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	button_psdreset_commit.setOnTouchListener(new View.OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed drawable on ACTION_DOWN and restores the normal one on
				// ACTION_UP.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Button btn=(Button) v;
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_longc));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					Button btn=(Button) v;
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_long));
				}
				// Returning false leaves the event unconsumed, so the click listener registered
				// next still fires.
				return false;
			}
		});
    	//点击提交按钮进行网络请求
    	button_psdreset_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				
				// Checks run in the order phone, password, code, then length, and only the first
				// failing check shows a dialog.
				if(!psdreset_phonenum.getText().toString().trim().equals("")){
					if((!psdreset_psd.getText().toString().trim().equals(""))){
						if((!psdreset_vercode.getText().toString().trim().equals(""))){
							// A trimmed length above 5 means at least 6 characters: "abc12" is
							// rejected and "abc123" passes. The request runs on a new thread
							// because Android forbids network calls on the main thread.
							if(psdreset_psd.getText().toString().trim().length()>5){
								new Thread(getpsdRunnable).start();	
							}
							else {
								AlertDialog.Builder builder2=new AlertDialog.Builder(ResetPassword.this)
								.setTitle("修改提醒").setMessage("密码长度小于6")
								.setPositiveButton("确定", null);
								AlertDialog aldl2=builder2.show();
							}
							
						}else{
							AlertDialog.Builder builder=new AlertDialog.Builder(ResetPassword.this)
							.setTitle("修改提醒").setMessage("验证码为空")
							.setPositiveButton("确定", null);
							AlertDialog aldl=builder.show();
						}
						
					}else{
						AlertDialog.Builder builder=new AlertDialog.Builder(ResetPassword.this)
						.setTitle("修改提醒").setMessage("密码为空")
						.setPositiveButton("确定", null);
						AlertDialog aldl=builder.show();
					}
				}else{
					AlertDialog.Builder builder=new AlertDialog.Builder(ResetPassword.this)
					.setTitle("修改提醒").setMessage("用户名为空")
					.setPositiveButton("确定", null);
					AlertDialog aldl=builder.show();
				}
			}
		});
    	
    	//发送验证码
    	psdreset_sendverification_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click();
			}
		});
    	
    	//根据输入框的焦点跟随变换
    	psdreset_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					int[] locations = new int[2];
					// getLocationInWindow fills window-relative coordinates, which are passed
					// straight to scrollTo as the scroll offsets.
					psdreset_psd.getLocationInWindow(locations);
					int x = locations[0];
					int y = locations[1];
					System.out.println("获的焦点");
					System.out.println("x:" + x + ";y:" + y);
					   psdreset_scroll.scrollTo(x, y);
					System.out.println("获的焦点");
					
				}
			}
		});
    	
    	//查看密码的显示隐藏
    	psdreset_eyespsd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pswd=psdreset_psd.getText().toString();
                
                // false means the text is masked right now, so the first click reveals it.
                if(false == mbDisplayFlg) { 
                	
                	//显示密码  把密码变成可视
                	psdreset_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                	psdreset_psd.setSelection(pswd.length());//设置光标在文字结尾
                	psdreset_eyespsd.setBackgroundResource(R.drawable.btn_sees);
                	
                }else { 
                	//显示不显示密码  把密码变成暗码
                	psdreset_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                	psdreset_psd.setSelection(pswd.length());//设置光标在文字结尾
                	psdreset_eyespsd.setBackgroundResource(R.drawable.btn_see);
				}
                
                // The flag is flipped after the mode switch, so it always describes the mode now
                // shown.
                mbDisplayFlg = !mbDisplayFlg;
                
                psdreset_psd.postInvalidate();
			}
		});
    }
    
    
    public void click() {
    	// The network is checked first, so no countdown starts while offline.
    	if(Tools.isNetworkAvailable(ResetPassword.this)==false){
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
			Toast.makeText(ResetPassword.this, "网络不能用，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
        
		if (psdreset_phonenum.getText().toString().trim().equals("")) {
			AlertDialog.Builder builder=new AlertDialog.Builder(ResetPassword.this)
			.setTitle("提示").setMessage("请输入手机号")
			.setPositiveButton("确定", null);
			AlertDialog aldl=builder.show();
			return;
		}
		// While a countdown runs, jishi is nonzero and further taps do nothing; the button is also
		// disabled.
		if(jishi==0){
			jishi=60;
			psdreset_sendverification_code.setEnabled(false);
			// A one-element array is a mutable counter the anonymous TimerTask can change, since
			// captured locals must be effectively final.
			final int[] left = {jishi};
			timer = new Timer();
			// The first tick fires at delay 0 and the rest every 1000 ms, on the Timer's own
			// thread, so UI changes go through the handler.
			timer.schedule(new TimerTask() {
		        @Override
		        public void run() {
					Message message=new Message();
		        	Bundle bundle=new Bundle();
		        	bundle.putInt("messagetype",0);
		        	// Post-decrement sends the current value before lowering it, so the ticks
		        	// carry 60, 59, …, 0, and 0 arrives about 60 s after the start.
		        	bundle.putInt("jishi", left[0]--);
		        	
		        	message.setData(bundle);
		        	verificationCodeHandler.sendMessage(message);
		        }
		    }, 0, 1000);
			// The send request runs in parallel with the countdown that was just started.
			new Thread(sendVerificationCodeRunnable).start();
		}
	}
    
    /**
     * Handler() binds to the Looper of the thread that builds the activity (the main thread), so
     * handleMessage runs on the UI thread.
     */
    private Handler verificationCodeHandler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		Bundle bundle=msg.getData();
    		int mtype=bundle.getInt("messagetype");
    		// Tick messages carry no "status", so getInt returns 0 for them and they take the else
    		// branch. Only the send-result message can carry -1004.
    		int status=bundle.getInt("status");
    		System.out.println("status:"+status);
    		if(status==-1004){
    			System.out.println("0000000000000000000000000");
    			Toast.makeText(ResetPassword.this, "该用户不存在！", Toast.LENGTH_LONG).show();
    			psdreset_sendverification_code.setEnabled(true);
    			psdreset_sendverification_code.setText(R.string.send_verification_code);
    			timer.cancel();
    			// allow the code to be requested again
    			jishi=0;
    		}else{
    			if(mtype==0){
        			int waittime=bundle.getInt("jishi");
        			// A 0 tick ends the countdown: it re-enables the button, stops the Timer and
        			// resets jishi so another code can be requested.
        			if(waittime==0){
        				psdreset_sendverification_code.setEnabled(true);
        				psdreset_sendverification_code.setText(R.string.send_verification_code);
        				timer.cancel();
        				// allow the code to be requested again
        				jishi=0;
        			}else{
        				//显示倒计时发送验证码
        				int id=R.string.resend_verification_code;
        				String info=getResources().getString(id);
        				// For example, waittime 42 shows "42" followed by the resend text.
        				psdreset_sendverification_code.setText(new StringBuilder().append(waittime).append(info).toString());
        			}
            	}
            	else if(mtype==1){
            		String regmessage=bundle.getString("message");
            		if(status!=200){
            			// Falls back to a generic failure text when the server message is null or
            			// empty.
            			Toast.makeText(ResetPassword.this, (regmessage==null||regmessage.equals(""))?"验证码发送失败":regmessage, Toast.LENGTH_LONG).show();
            			psdreset_sendverification_code.setEnabled(true);
            			psdreset_sendverification_code.setText(R.string.send_verification_code);
            			timer.cancel();
            			jishi=0;
            		}
            	}
    		}
    		
           }
     };
	private Timer timer;
	Runnable sendVerificationCodeRunnable=new Runnable() {
		
		@Override
		public void run() {
			// These defaults reach the handler when Tools.HttpPost returns null or parsing throws,
			// and the handler treats that as a failure.
			String message="";
			int status=-1;
			String url="http://203.0.113.1:7001//login/sendValidCode";
			JSONObject param=new JSONObject();
			try {
				// The EditText is read from this worker thread at the moment the request is built.
				String usernamestr=psdreset_phonenum.getText().toString().trim();
				param.put("account", usernamestr);
				JSONObject object= Tools.HttpPost(url, param);
				if(object!=null){
					status=object.getInt("status");
					message=object.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				System.out.println("----send msg----");
				Message msg=new Message();
				Bundle bundle=new Bundle();
				bundle.putInt("messagetype", 1);
				bundle.putString("message", message);
				bundle.putInt("status", status);
				msg.setData(bundle);
				verificationCodeHandler.sendMessage(msg);	
			}
			
		}
	};
	
	@Override
	public void onDestroy() {
		// timer is null if no code was ever requested. Cancelling it stops ticks from posting to
		// the handler after the activity is gone.
		if(timer!=null)
			timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true to consume the key; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 进行是否成功的判断,返回结果
	Runnable getpsdRunnable = new Runnable() {

		@Override
		public void run() {
			String message = "";
			int status = -1;
			Bitmap bitmap = null;
			String userId = "";
			String name="";
			String url = "http://203.0.113.1:7001//user/password/update";
			JSONObject param = new JSONObject();

			try {
				String usernamestr = psdreset_phonenum.getText().toString()
						.trim();
				// The password is hashed with Tools.md5 before sending and kept in the field so
				// getpsdHandler can save the same hash.
				passwordstr=Tools.md5(psdreset_psd.getText().toString()
						.trim());
				
				param.put("account", usernamestr);
				param.put("password", passwordstr);
				param.put("validCode", psdreset_vercode.getText().toString().trim());

				JSONObject object = Tools.HttpPost(url, param);
				if (object != null) {
					status = object.getInt("status");
					if (object.isNull("message") == false) {
						message = object.getString("message");
					}
					// userId, name and imageUrl are only read from a 200 response.
					if (status == 200) {
						userId = object.getString("userId");
						name = object.getString("name");
						// imageUrl is optional. When present it is stored in MusicApp and
						// downloaded to a Bitmap here on the worker thread.
						if(object.isNull("imageUrl")==false){
							MusicApp.setUserimgUrl(object.getString("imageUrl"));
							bitmap=ThirdUtil.getbitmap(MusicApp.getUserimgUrl());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				System.out.println("----send msg----name="+name+" id="+userId);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", message);
				bundle.putString("userId", userId);
				bundle.putString("name", name);
				byte[] bit=null;
				// The bitmap is compressed to PNG bytes so it can travel in the Bundle; bit stays
				// null when there is no image.
				if(bitmap!=null){
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					bit=baos.toByteArray();
				}
				bundle.putByteArray("bitmap", bit);
				bundle.putInt("status", status);
				msg.setData(bundle);
				getpsdHandler.sendMessage(msg);
			}
		}
	};
	
	Handler getpsdHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle=msg.getData();
			String userId = bundle.getString("userId");
			String name=bundle.getString("name");
			// The -1 default matches the runnable's default for a failed or missing response.
			int status = bundle.getInt("status", -1);
			
			
			System.out.println("message="+bundle.getString("message")+" status="+status+" userId="+userId+" name="+name);
			
			// The network is checked again when the result arrives; if offline, a toast is shown
			// and the result is skipped.
			if(Tools.isNetworkAvailable(ResetPassword.this)==false){
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
				Toast.makeText(ResetPassword.this, "网络不能用，请检查网络", Toast.LENGTH_LONG).show();
				return;
			}
			
			if (status == 200) {
				Toast.makeText(ResetPassword.this, "修改密码成功", Toast.LENGTH_LONG).show();
				// On success the name, hashed password and loginflag 1 are saved. Each commit()
				// writes synchronously before the next edit starts.
				settings.edit().putString("username", name).commit();
				settings.edit().putString("password",passwordstr).commit();
				settings.edit().putInt("loginflag", 1).commit();
				MusicApp.setLoginModel(1);
				MusicApp.setUserId(userId);
				MusicApp.setLoginState(true);
				MusicApp.setUserName(name);
				
				finish();
				} else if (status == -1003) {
				Toast.makeText(ResetPassword.this, "验证码错误", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ResetPassword.this, "修改密码失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	
	
}
