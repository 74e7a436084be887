/*
 * Collects two text entries, named ssid and password in its prompts, and hands them to the caller
 * on commit. Cancel calls Close with type 0 and nulls, commit with type 1 and both trimmed
 * strings, but only once neither is blank; otherwise an alert names the empty field and the dialog
 * stays open. Close forwards every type, so the callback also hears cancels.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

public class UseInputDialog  extends Dialog {

	private OnCloseCallback onCloseCallback;

	Context context;
	LinearLayout tiyanmain;
	private EditText username;
	private EditText password;

	private TextView commit;
	private TextView cancel;

	public UseInputDialog(Context context){
		super(context);
		this.context=context;
	}

	public UseInputDialog(Context context, int theme){
		super(context, theme);
		this.context=context;
	}
	/**
	 * The callback, if set, runs before dismiss; type 0 always arrives with null ssid and
	 * password.
	 */
	public void Close(int type,String ssid,String password){
		if(onCloseCallback!=null){
			onCloseCallback.onClose(type,ssid,password);
		}
		dismiss();
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	public interface OnCloseCallback{
		void onClose(int type,String ssid,String password);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_input_dialog);

		username=(EditText) findViewById(R.id.username);
		password=(EditText) findViewById(R.id.password);

		cancel=(TextView) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Close(0,null,null);
			}
		});

		commit=(TextView) this.findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username field is checked first, so with both fields blank only the ssid
				// alert appears; whitespace-only input counts as blank because of trim.
				if(!username.getText().toString().trim().equals("")){
					if(!password.getText().toString().trim().equals("")){
						Close(1,username.getText().toString().trim(),password.getText().toString().trim());
					}else{
						new AlertDialog.Builder(context).setTitle("设置提醒").setMessage("密码为空").setPositiveButton("确定", null).show();
					}
				}else{
					new AlertDialog.Builder(context).setTitle("设置提醒").setMessage("ssid为空").setPositiveButton("确定", null).show();
				}
			}
		});
	}
}
