/*
 * Lets a signed-in user set a new password. Finish validates the two new-password fields on the UI
 * thread, then starts a worker thread. That thread sends the stored account name, the stored
 * password value and the Tools.md5 hash of the new password to Tools.HttpPost, and posts the reply
 * to resetpsdHandler as a Bundle. On status 200 the handler saves the account and new hash in the
 * "ihavespeaker" preferences, updates MusicApp's login state and closes the screen. The back arrow
 * and the Back key both ask for confirmation before leaving.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {
	private ImageView button_psdback;
	private EditText edittext_oldpsd;
	private EditText edittext_newpsd;
	private EditText edittext_comfirmagain;
	private TextView textView_finish;
	private MyScrollView scrollview_changepsd;
	private Button button_view;
	/**
	 * True while both new-password fields show plain text; MyButtonViewListener reads it to pick
	 * the branch and flips it after every click.
	 */
	private boolean mbDisplayFlg = false;
	/**
	 * Written by doResetpsd on the worker thread before the message is sent, and read by the
	 * handler only when status is 200; empty until the first request runs.
	 */
	private String passwordstr="";
	private  String comfirmpsd;
	private  String newpsd;
	private  SharedPreferences settings;
	/**
	 * Unpacks the Bundle built in doResetpsd's finally block; getInt defaults status to -1 when
	 * the key is absent, which is also the value sent when the reply was null or parsing failed
	 * before status was read.
	 */
	Handler resetpsdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle postResultBundle = msg.getData();
			String message = postResultBundle.getString("message");
			String userId = postResultBundle.getString("userId");
			String name = postResultBundle.getString("name");
			int status = postResultBundle.getInt("status", -1);
			System.out.println("message=" + message 
			+ " status=" + status 
			+ " userId=" + userId 
			+ " name=" + name);
			
			// Connectivity is checked when the reply arrives, so while offline the network error
			// toast replaces both the success and the failure branch.
			if(!Tools.isNetworkAvailable(ChangePassword.this)){
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~");
				Toast.makeText(ChangePassword.this, getString(R.string.net_error1), Toast.LENGTH_LONG).show();
			}else{
				// Only 200 counts as success; any other value, including -1 from doResetpsd, ends
				// in the password_error5 toast and the screen stays open.
				if(status==200){
				 	Toast.makeText(ChangePassword.this, getString(R.string.modify_success), Toast.LENGTH_LONG).show();
				 	// Each value goes through its own editor and commit; name comes from the
				 	// server reply and passwordstr is the hash that was just sent, so a later
				 	// request reads the new hash as the old password.
				 	settings.edit().putString("username", name).commit();
					settings.edit().putString("password", passwordstr).commit();
					settings.edit().putInt("loginflag", 1).commit();
					MusicApp.setLoginModel(1);
					MusicApp.setUserId(userId);
					MusicApp.setLoginState(true);
					MusicApp.setUserName(name);
					Toast.makeText(ChangePassword.this, R.string.modify_success, Toast.LENGTH_LONG).show();
					ChangePassword.this.finish();
				 }
				 else{
					 Toast.makeText(ChangePassword.this, getString(R.string.password_error5), Toast.LENGTH_LONG).show();
				 }
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		// Must be assigned before any Finish click, because doResetpsd reads "username" and
		// "password" from it and the handler writes them back.
		settings = getSharedPreferences("ihavespeaker", MODE_PRIVATE);
		button_psdback=(ImageView) findViewById(R.id.button_psdback_2);
		button_psdback.setOnClickListener(new MyButtonbcListener());
		
		textView_finish=(TextView) findViewById(R.id.finish_textview);
		textView_finish.setOnClickListener(new MytextviewfinishListener());
		// Only swaps the pressed and normal backgrounds; returning false leaves the event
		// unconsumed, so the click listener still fires.
		textView_finish.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((TextView) v).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_longc));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((TextView) v).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_long));
				}
				return false;
			}
		});
		
		edittext_newpsd=(EditText) findViewById(R.id.edittext_newpsd);
		edittext_comfirmagain=(EditText) findViewById(R.id.edittext_comfirmagain);
		scrollview_changepsd=(MyScrollView) findViewById(R.id.scrollview_changepsd);
		
		// When the confirmation field gains focus, its window position is used as the scroll
		// target; a field at x 0, y 640 scrolls the view to (0, 640).
		edittext_comfirmagain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					int[] location = new int[2];
					edittext_comfirmagain.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		            int x = location[0];
		            int y = location[1];
		            System.out.println("获的焦点");
		            System.out.println("x:" + x + ";y:" + y);
		            scrollview_changepsd.scrollTo(x, y);
		            System.out.println("获的焦点");
				}
			}
		});
		
		button_view=(Button) findViewById(R.id.button_psddisplay);
		button_view.setOnClickListener(new MyButtonViewListener());
		
	}
	
	/**
	 * Reads both texts first so that, after the transformation method is swapped, setSelection can
	 * place each cursor at the end of its text.
	 */
	class MyButtonViewListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Log.d("AndroidTest", "mbDisplayFlg = " + mbDisplayFlg);
			comfirmpsd=edittext_comfirmagain.getText().toString();
			newpsd=edittext_newpsd.getText().toString();
			if (!mbDisplayFlg) {
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
					edittext_newpsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edittext_newpsd.setSelection(newpsd.length());
					edittext_comfirmagain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edittext_comfirmagain.setSelection(comfirmpsd.length());
					button_view.setText(R.string.passwordhide);
			}
			else {
					edittext_newpsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edittext_newpsd.setSelection(newpsd.length());
					edittext_comfirmagain.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edittext_comfirmagain.setSelection(comfirmpsd.length());
					button_view.setText(R.string.passworddisplay);
			
				}
			// Flipped after the branch, so the first click (flag false) reveals both fields and
			// the second masks them again.
			mbDisplayFlg = !mbDisplayFlg;

	        edittext_newpsd.postInvalidate();
	        edittext_comfirmagain.postInvalidate();
		}
	}
	
	/**
	 * On OK it finishes and hides the soft keyboard with the clicked view's window token; Cancel
	 * only shows a toast and keeps the screen open.
	 */
	class MyButtonbcListener implements View.OnClickListener{

		@Override
		public void onClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
			builder.setIcon(R.drawable.icon_default_loading);
			builder.setTitle(R.string.hint);
			builder.setMessage(R.string.sure_ummodify);
			builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(ChangePassword.this, R.string.unmodified, Toast.LENGTH_SHORT).show();
					ChangePassword.this.finish();
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			});
			builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					  Toast.makeText(ChangePassword.this, R.string.continue_modify, Toast.LENGTH_SHORT).show();
				}
			});
			builder.show();
		}
		
	}
	
	
	/**
	 * Handles only the first Back press (repeat count 0) with the same confirmation as the back
	 * arrow; returning true keeps the default Back action from closing the activity. Repeats and
	 * other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
				builder.setIcon(R.drawable.icon_default_loading);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.sure_ummodify);
				builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ChangePassword.this, R.string.unmodified, Toast.LENGTH_SHORT).show();
						ChangePassword.this.finish();
					}
				});
				builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						  Toast.makeText(ChangePassword.this, R.string.continue_modify, Toast.LENGTH_SHORT).show();
					}
				});
				builder.show();
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks, in order, that both trimmed fields are non-empty, equal, and longer than 5
	 * characters; each failure shows a dialog and sends nothing. For example "abc12" typed twice
	 * matches but fails the length test with 5.
	 */
	class MytextviewfinishListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String ok=getString(R.string.ok);
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			String errorints=getString(R.string.password_tip1);
			String errorintsnum=getString(R.string.password_tip2);
			if (!edittext_newpsd.getText().toString().trim().equals("")) {
				if (!edittext_comfirmagain.getText().toString().trim().equals("")) {
					if (edittext_newpsd.getText().toString().trim().equals(edittext_comfirmagain.getText().toString().trim())) {
						if (edittext_comfirmagain.getText().toString().trim().length() > 5) {
							// The request runs off the UI thread; the thread holds the activity
							// only through a weak reference.
							ResetpsdThread tr = new ResetpsdThread(ChangePassword.this);
							tr.start();
						} else {
							new AlertDialog.Builder(ChangePassword.this).setTitle(errorintsnum).setMessage(getString(R.string.password_error1))
									.setPositiveButton(ok, null).show();
						}
					} else {
						new AlertDialog.Builder(ChangePassword.this).setTitle(errorints).setMessage(getString(R.string.password_error2))
								.setPositiveButton(ok, null).show();
					}

				} else {
					new AlertDialog.Builder(ChangePassword.this).setTitle(errorints)
							.setMessage(getString(R.string.password_error3)).setPositiveButton(ok, null).show();
				}
			} else {
				new AlertDialog.Builder(ChangePassword.this).setTitle(errorints)
						.setMessage(getString(R.string.password_error3)).setPositiveButton(ok, null).show();
			}
		
		}
		
	}
	/**
	 * Runs doResetpsd on a background thread, and returns without doing anything if the activity
	 * has already been collected.
	 */
	private static class ResetpsdThread extends Thread {
		WeakReference<ChangePassword> mThreadActivityRef;

		public ResetpsdThread(ChangePassword activity) {
			mThreadActivityRef = new WeakReference<ChangePassword>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doResetpsd();
		}
	}
	
	/**
	 * Starts status at -1 and the strings at empty so the finally block has values to send on
	 * every path, including a null reply or a JSONException.
	 */
	private void doResetpsd() {
		int status = -1;
		String message = "";
		String url = "http://203.0.113.10:7001//user/password/reset";
		JSONObject j = new JSONObject();
		String userId = "";
		String name = "";
		Bitmap bitmap = null;
		String usernamestr = null;
		try {
			// When "username" was never saved this stays null, and JSONObject.put with a null
			// value leaves the "account" key out of the request.
			usernamestr = settings.getString("username", usernamestr);
			// kept in the field so the handler can store the new hash
			passwordstr=Tools.md5(edittext_comfirmagain.getText().toString().trim());
			String oldpassword=null;
			oldpassword=settings.getString("password", oldpassword);
			j.put("account", usernamestr);
			j.put("password", passwordstr);
			j.put("oldPassword", oldpassword);
			JSONObject result = Tools.HttpPost(url, j);
			// A null reply leaves status at -1, which the handler reports as failure.
			if (null != result) {
				status = result.getInt("status");
				if (!result.isNull("message"))
					message = result.getString("message");
				// On 200 the reply must also carry userId and name; getString throws JSONException
				// when either is missing, and the message then goes out with status 200 and an
				// empty string for any field not yet read.
				if (status == 200) {
					userId = result.getString("userId");
					name = result.getString("name");
					// The image URL is optional; when present it is stored in MusicApp and the
					// bitmap is fetched through ThirdUtil on this same background thread.
					if (!result.isNull("imageUrl")) {
						MusicApp.setUserimgUrl(result.getString("imageUrl"));
						bitmap = ThirdUtil.getbitmap(MusicApp.getUserimgUrl());
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			System.out.println("----send msg----name=" + name + " id=" + userId);
			Message postResultMsg = new Message();
			Bundle postResultBundle = new Bundle();
			postResultBundle.putString("message", message);
			postResultBundle.putString("userId", userId);
			postResultBundle.putString("name", name);
			byte[] Bitmapbyte = null;
			// A fetched bitmap is sent as PNG bytes at quality 100; otherwise the "bitmap" entry
			// is null.
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				Bitmapbyte = baos.toByteArray();
			}
			postResultBundle.putByteArray("bitmap", Bitmapbyte);
			postResultBundle.putInt("status", status);
			postResultMsg.setData(postResultBundle);
			// The handler's handleMessage then runs on the thread whose looper the handler was
			// created with, not on this worker thread.
			resetpsdHandler.sendMessage(postResultMsg);
		}
	}

}
