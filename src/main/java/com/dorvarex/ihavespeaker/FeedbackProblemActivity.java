/*
 * Lets the user type a problem report, keeps the text area scrolled toward the caret while typing,
 * and posts the report from a worker thread. Touches and text changes post messageType 1 to
 * feedbackProblemHandler, which scrolls or reschedules itself. The commit button starts
 * FeedbackProblemThread, whose doFeedbackProblem ends by posting messageType 0 with the server's
 * status and message. Status 200 swaps feed_back_body for feed_back_msg; anything else shows a
 * network toast.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.Tools;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackProblemActivity extends BaseActivity{
	private LinearLayout feedback_layout;
	private ScrollView feedback_scroll;
	private InputMethodManager inputMethodManager;
	private ImageView feedback_back,feedbackplayimg;
	private EditText feedback_problem_edit;
	private Button feedback_problem_commit;
	private LinearLayout feed_back_body;
	private LinearLayout feed_back_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_problem);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		feed_back_body=(LinearLayout) findViewById(R.id.feed_back_body);
		feed_back_msg=(LinearLayout) findViewById(R.id.feed_back_msg);
		feedback_problem_edit = (EditText) findViewById(R.id.feedback_problem_edit);
		feedback_problem_commit = (Button) findViewById(R.id.feedback_problem_commit);
		feedback_scroll = (ScrollView) findViewById(R.id.feedback_scroll);
		feedback_layout = (LinearLayout) findViewById(R.id.feedback_layout);
		feedback_back = (ImageView) findViewById(R.id.feedback_back);
		feedback_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FeedbackProblemActivity.this.finish();
			}
		});
		feedbackplayimg=(ImageView)findViewById(R.id.feedbackplayimg);
		feedbackplayimg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the home icon's pressed and normal backgrounds; returning false lets the
				// click listener below still receive the tap.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) v).setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_homec));
				}else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) v).setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_home));
				}
				return false;
			}
		});
		feedbackplayimg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(FeedbackProblemActivity.this,MusicPlay.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		feedback_problem_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
			}
		});
		feedback_problem_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View cv, MotionEvent event) {
				// On release the keyboard is forced up, and if that succeeds a scroll request is
				// posted so the caret stays visible above it.
				if(event.getAction() == MotionEvent.ACTION_UP){
					boolean result = inputMethodManager.showSoftInput(cv, InputMethodManager.SHOW_FORCED);
					if(result){
						System.out.println("-----feedback_layout=" + feedback_layout.getMeasuredHeight() + " feedback_scroll=" + feedback_scroll.getHeight());
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("messageType", 1);
						msg.setData(b);
						feedbackProblemHandler.sendMessage(msg);	
					}
				}
				return false;
			}
		});
		feedback_problem_edit.addTextChangedListener(feedbackTextWatcher);
		feedback_problem_commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				// Blank or whitespace-only text shows an alert instead of sending; the keyboard is
				// hidden in both cases.
				if(!feedback_problem_edit.getText().toString().trim().equals("")){
					FeedbackProblemThread ftd = new FeedbackProblemThread( FeedbackProblemActivity.this );
					ftd.start();
				}else{
					new AlertDialog.Builder( FeedbackProblemActivity.this ).setTitle(getResources().getString(R.string.Feedback_problem_top)).setMessage(getResources().getString(R.string.Feedback_problem_hint)).setPositiveButton(getResources().getString(R.string.ok), null).show();
				}
			}
		});
	}
	// 输入内容变化时请求滚动
	private TextWatcher feedbackTextWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Posted after each edit, so the handler measures the layout with the new text.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("messageType", 1);
			msg.setData(b);
			feedbackProblemHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler feedbackProblemHandler = new Handler(){
		@SuppressLint("UseValueOf")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// A message without messageType is treated as a scroll request because the default is
			// 1.
			if(b.getInt("messageType", 1) == 1){
				// A positive value means the form is taller than the scroll view; e.g. 900 px of
				// content in a 600 px view gives 300.
				int toScroll = feedback_layout.getMeasuredHeight() - feedback_scroll.getHeight();
				if(toScroll>0){
					// Scrolls to the bottom only when the caret is fewer than 40 characters from
					// the end, so editing earlier text does not make the view jump.
					if (feedback_problem_edit.getText().length()-feedback_problem_edit.getSelectionStart()<40) {
						feedback_scroll.fullScroll(ScrollView.FOCUS_DOWN);//滚到底部
					}
				}else{
					// Content that still fits asks again a little later, until the layout grows
					// taller (an immediate repost would keep the main looper from ever idling).
					Message sndmsg = new Message();
					Bundle sndb = new Bundle();
					sndb.putInt("messageType", 1);
					sndmsg.setData(sndb);
					feedbackProblemHandler.sendMessageDelayed(sndmsg, 100);
				}
			} else {
				String message = b.getString("message");
				// status stays -1 when the post returned nothing or its reply could not be read.
				int status = b.getInt("status", -1);
				System.out.println("message=" + message + " status=" + status);
				// On success the form body is hidden and feed_back_msg shown; nothing in this
				// screen shows the form again.
				if(status == 200){
					feed_back_msg.setVisibility(View.VISIBLE);
					feed_back_body.setVisibility(View.GONE);
				} else{
					// Tells no network (net_error1) apart from a reachable network where the
					// submission still failed (net_error2).
					if (!Tools.isNetworkAvailable(FeedbackProblemActivity.this)) {
						Toast.makeText(FeedbackProblemActivity.this, getString(R.string.net_error1), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(FeedbackProblemActivity.this, getString(R.string.net_error2), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};
	// 创建异步方法
	private static class FeedbackProblemThread extends Thread{
		/**
		 * Held weakly so a closed activity can be collected while the thread runs; run returns
		 * without sending once it has been.
		 */
		WeakReference<FeedbackProblemActivity> mThreadActivityRef;
		public FeedbackProblemThread(FeedbackProblemActivity activity){
			mThreadActivityRef = new WeakReference<FeedbackProblemActivity>(activity);
		}
		@Override
		public void run() {
			super.run();
			if(mThreadActivityRef == null){
				return;
			}else if(mThreadActivityRef.get() == null){
				return;
			}
			mThreadActivityRef.get().doFeedbackProblem();
		}
	}
	// 异步交互方法
	private void doFeedbackProblem(){
		// These defaults reach the handler unchanged if the post returns null or a JSON key is
		// missing.
		String message = "";
		int status = -1;
		String url = "http://203.0.113.10:7001//system/feedback/add";
		JSONObject params = new JSONObject();
		try{
			params.put("content", feedback_problem_edit.getText().toString().trim());
			// Sends the trimmed text as "content"; the reply is read for "status" and "message".
			JSONObject result = Tools.HttpPost(url , params);
			if(result != null ){
				status = result.getInt("status");
				message = result.getString("message");
			}
		}catch( JSONException e) {
			e.printStackTrace();
		}finally{
			// 向主线程发送消息
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("message", message);
			b.putInt("status", status);
			b.putInt("messageType", 0);
			msg.setData(b);
			// Being in finally, the result message is posted even after a JSON error, so the
			// screen always gets an answer for each submission.
			feedbackProblemHandler.sendMessage(msg);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
