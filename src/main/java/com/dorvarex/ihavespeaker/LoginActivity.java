/*
 * Lets a user sign in to the account used by the player. onCreate wires the form and fills it from
 * the "ihavespeaker" preferences; when loginflag is 1 and both saved values are non-empty, it
 * starts a login at once. LoginThread runs doLogin off the main thread, and doLogin posts the
 * server's status, message, userId and name in a Message to loginhandler. On status 200 the
 * handler saves the credentials, updates MusicApp's login state and moves to SettingActivity or
 * MusicPlay. pd must be shown before each LoginThread starts, because the handler dismisses it
 * without checking.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.MyScrollView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private TextView forgotpsd;
	private TextView signup_login;
	private ImageView ihaveloginimg;
	private MyScrollView loginsroll;
	private EditText username;
	private EditText userpassword;
	private CheckBox savelogin;
	private CheckBox zhijielogin;
	private Button logincommit;
	private ProgressDialog pd=null;
	/**
	 * usernamestr and passwordstr start as the stored values; doLogin replaces them from the form,
	 * and the handler saves whatever they hold after a successful login.
	 */
	private String usernamestr;
	private String passwordstr;
	private SharedPreferences settings;
	/**
	 * loginflag is 1 only after a successful login has been saved, and that value triggers the
	 * automatic login at the end of onCreate.
	 */
	private int loginflag=0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		   settings = getSharedPreferences("ihavespeaker", MODE_PRIVATE);
		   loginflag=settings.getInt("loginflag", 0);
		   usernamestr=settings.getString("username","");
		   passwordstr=settings.getString("password","");
        forgotpsd=(TextView)findViewById(R.id.forgotpsd);
        forgotpsd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   Intent intent=new Intent();
			       intent.setClass(LoginActivity.this, ResetPassword.class);
		           startActivity(intent);
			}
		});
        signup_login=(TextView)findViewById(R.id.signup_login);
        signup_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
			    intent.setClass(LoginActivity.this, QuickReg.class);
		        startActivity(intent);
		        finish();
			}
		});
        ihaveloginimg=(ImageView)findViewById(R.id.ihaveloginimg);
        ihaveloginimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When loginflag1 is 0, the user is marked logged out and sent to SettingActivity
				// if getSetting_activity_state reports it, otherwise to MusicPlay, reordering an
				// existing instance to the front. Any other value just closes this screen.
				if(MusicApp.loginflag1==0){
					MusicApp.setLoginState(false);
					if(MusicApp.getSetting_activity_state()){
				       Intent intent=new Intent();
				       intent.setClass(LoginActivity.this, SettingActivity.class);
		               intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		               startActivity(intent);
		               finish();
					}else{
					   Intent intent=new Intent(LoginActivity.this,MusicPlay.class);
					   intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		               startActivity(intent);
		               finish();
			        }
				}else{
				   finish();
				}
			}
		});
        username=(EditText)findViewById(R.id.username);
        userpassword=(EditText)findViewById(R.id.userpassword);
        loginsroll=(MyScrollView)findViewById(R.id.login_scroll);
        userpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Scroll the form up so the password field stays visible
				if(hasFocus){
					int []location=new int[2];
					userpassword.getLocationInWindow(location);
					int x=location[0];
					// x comes from the field's position in the window, but y is a fixed scroll
					// offset of 120 rather than the field's measured y.
					int y=120;
					System.out.println("\u83b7\u7684\u7126\u70b9");
					System.out.println("x:"+x+";y:"+y);
					loginsroll.scrollTo(x, y);
					System.out.println("\u83b7\u7684\u7126\u70b9");
				}
			}
		});
        username.setText(usernamestr);
        userpassword.setText(passwordstr);
        logincommit=(Button)findViewById(R.id.logincommit);
        logincommit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed background on down and restores it on up; returning false lets
				// the click listener still fire.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					((Button)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_longc));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((Button)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_long));
				}
				return false;
			}
		});
        logincommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the empty check, so input of only spaces shows
				// the name or password notice instead of starting a login.
				if(!username.getText().toString().trim().equals("")){
					if(!userpassword.getText().toString().trim().equals("")){
						// pd is assigned before the thread starts because loginhandler calls
						// pd.dismiss() when the result arrives.
						pd = ProgressDialog.show(LoginActivity.this,getResources().getString(R.string.loginwaitname), getResources().getString(R.string.loginwait));
						new LoginThread(LoginActivity.this).start();
					}
					else{
						new AlertDialog.Builder(LoginActivity.this)
				    	.setTitle(getResources().getString(R.string.loginnotice))
				    	.setMessage(getResources().getString(R.string.passwordnull))
				    	.setPositiveButton(getResources().getString(R.string.ok),
				    	        null).show();
			        }
				}else{
					new AlertDialog.Builder(LoginActivity.this)
			    	.setTitle(getResources().getString(R.string.loginnotice))
			    	.setMessage(getResources().getString(R.string.namenull))
			    	.setPositiveButton(getResources().getString(R.string.ok),
			    	        null).show();
		        }
			}
		});
        // Log in directly with the saved credentials
             if(loginflag==1){
        	  if((!usernamestr.equals(""))&&(!passwordstr.equals(""))){
        		 System.out.println("\u76f4\u63a5\u767b\u5f55"); 
        	     pd = ProgressDialog.show(LoginActivity.this,getResources().getString(R.string.loginwaitname), getResources().getString(R.string.loginwait));
				 new LoginThread(LoginActivity.this).start();
        	    }
             }
	}
	
	private void doLogin(){
			String str = "http://203.0.113.10:7001//login";
			JSONObject json = new JSONObject();
			String message ="";
			String userId = "";
			String name = "";
			// status stays -1 when HttpPost returns null or the JSON cannot be read; the handler
			// treats -1 as a network problem.
			int status = -1;
			Bitmap bitmap = null;
			boolean have_bitmap = false;
			try {
                usernamestr=username.getText().toString().trim();
                // The saved password is already hashed; only hash a newly typed one
                if(!(passwordstr.equals(userpassword.getText().toString().trim()))){
                	// For example, a prefilled stored hash still equals passwordstr and is sent as
                	// is, while any newly typed text differs and is replaced by its MD5 before
                	// sending.
                	passwordstr=Tools.md5(userpassword.getText().toString().trim());
                }
  			    json.put("account",usernamestr);
				json.put("password", passwordstr);
				// doLogin is only called from LoginThread.run, so this request runs off the main
				// thread. userId and name are read only when status is 200.
				JSONObject back = Tools.HttpPost(str,json);
				if(back!=null){
					status = back.getInt("status");
					message = back.getString("message");
					if (status == 200) {
						userId = back.getString("userId");
						name = back.getString("name");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				System.out.println("----send msg----");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", message);
				bundle.putString("userId", userId);
				bundle.putString("name", name);

				byte[] bytes = null;
				if (have_bitmap) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					bytes = baos.toByteArray();
				}
				bundle.putByteArray("bitmap", bytes);
				bundle.putInt("status", status);
				msg.setData(bundle);
				loginhandler.sendMessage(msg);
			}
	}
	/**
	 * Holds only a weak reference, so a pending login does not keep a destroyed activity alive. If
	 * the activity is already gone, run returns without logging in and no message is sent.
	 */
	private static class LoginThread extends Thread{
		WeakReference<LoginActivity> mThreadActivityRef;
		public LoginThread(LoginActivity owner){
			mThreadActivityRef = new WeakReference<LoginActivity>(owner);
		}
		@Override
		public void run() {
			super.run();
			if(mThreadActivityRef == null){
				return ;
			}
			if (mThreadActivityRef.get() == null) {
				return ;
			}
			mThreadActivityRef.get().doLogin();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler loginhandler = new Handler() {
		@SuppressLint("UseValueOf")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			Bundle bd = msg.getData();
			byte[] bitmap_byte = bd.getByteArray("bitmap");
			Bitmap bmp_bitmap = null;
			if (bitmap_byte != null && bitmap_byte.length != 0) {
				bmp_bitmap = BitmapFactory.decodeByteArray(bitmap_byte, 0,
						bitmap_byte.length);
			}
			String message = bd.getString("message");
			String userId = bd.getString("userId");
			String name = bd.getString("name");
			// Defaults to -1 when missing, the same value doLogin uses for failure.
			int status = bd.getInt("status", -1);
			System.out.println("message=" + message + " status=" + status
					+ " userId=" + userId + " name=" + name);
			// Saves the account, the hashed password and loginflag 1, so the next onCreate logs in
			// automatically, then records the user id, name and login state in MusicApp.
			if(status==200){
				Toast.makeText(LoginActivity.this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_LONG).show();
                 settings.edit().putString("username", usernamestr).commit();
		         settings.edit().putString("password", passwordstr).commit();	
		         settings.edit().putInt("loginflag", 1).commit();
		         MusicApp.setLoginModel(1);
				 MusicApp.setUserId(userId);
				 MusicApp.setLoginState(true);
				 MusicApp.setUserName(name);
				// If the settings screen is flagged, it is brought forward and this activity
				// finishes. Otherwise MusicPlay starts with CLEAR_TOP and SINGLE_TOP, which
				// finishes activities stacked above an existing MusicPlay.
				if(MusicApp.getSetting_activity_state()){
					Intent intent=new Intent();
				    intent.setClass(LoginActivity.this, SettingActivity.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				    finish();
				    MusicApp.setLoginState(true);
				}else{
					Intent intent=new Intent();
					intent.setClass(LoginActivity.this, MusicPlay.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        MusicApp.setLoginState(true);
			        startActivity(intent);
				}
			}else if(status==-1004){
				Toast.makeText(LoginActivity.this, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", Toast.LENGTH_LONG).show();
			}
			else if(status==-1005){
				Toast.makeText(LoginActivity.this, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", Toast.LENGTH_LONG).show();
			}
			else {
				if(!Tools.isNetworkAvailable(LoginActivity.this)){
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
					Toast.makeText(LoginActivity.this, "\u7f51\u7edc\u4e0d\u80fd\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(LoginActivity.this, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_LONG).show();
					System.out.println("\u767b\u5f55\u5931\u8d25:" + message + " status=" + status);
				}
			}
		}
	};
	/**
	 * For Back with loginflag1 0, it marks the user logged out, opens SettingActivity or MusicPlay
	 * with CLEAR_TOP and SINGLE_TOP, and consumes the key. With any other loginflag1 it finishes
	 * and falls through to the default Back handling. Other keys go straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		switch(keyCode)  
	    {  
	    case KeyEvent.KEYCODE_BACK:  
	    	if(MusicApp.loginflag1==0){
		         MusicApp.setLoginState(false);
		          if(MusicApp.getSetting_activity_state()){
				         Intent intent=new Intent();
				         intent.setClass(this, SettingActivity.class);
				         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					     startActivity(intent);
		            }else{
		            	    Intent intent=new Intent(this,MusicPlay.class);
					        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			                startActivity(intent);
		            }
		           return true;
	       }else{
	    	      finish();
	       }
	    }
		return super.onKeyDown(keyCode, event);
	}
}
