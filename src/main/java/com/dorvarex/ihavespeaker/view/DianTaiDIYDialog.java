package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.RadioInfo;

public class DianTaiDIYDialog extends Dialog {
	
	private OnCloseCallback onCloseCallback;
	/**
	 * Used to build the validation toasts and look up their strings.
	 */
	private Context context;
	public DianTaiDIYDialog(Context context) {
		super(context);
		this.context = context;
	}
	public DianTaiDIYDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	private EditText name;
	private EditText address;
	private Button btn_ok;
	private Button btn_cancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diantai_diy_addchannel);
		name = (EditText)findViewById(R.id.diantai_diy_edit_name);
		address = (EditText)findViewById(R.id.diantai_diy_edit_address);
		btn_ok = (Button)findViewById(R.id.diantai_diy_btn_ok);
		btn_cancle = (Button)findViewById(R.id.diantai_diy_btn_cancle);
		ClickListener listener = new ClickListener();
		btn_ok.setOnClickListener(listener);
		btn_cancle.setOnClickListener(listener);
		address.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()<6)
				{
					address.setText("mms://");
					address.setSelection(6);
				}
			}
		});
	}
	public interface OnCloseCallback {
		public void onDismiss(RadioInfo info);
	}
	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}
	
	class ClickListener implements View.OnClickListener {

		public void onClick(View v) {
			String radioname = name.getText().toString();
			String radiourl = address.getText().toString();
			int id = v.getId();
			switch (id) {
			case R.id.diantai_diy_btn_ok:
			{
				if(radioname.isEmpty())
				{
					Toast.makeText(context, context.getString(R.string.diantai_diy_error1), Toast.LENGTH_SHORT).show();
					return;
				}
				if(radiourl.isEmpty() || radiourl.equals("mms://"))
				{
					Toast.makeText(context, context.getString(R.string.diantai_diy_error2), Toast.LENGTH_SHORT).show();
					return;
				}
				// parentid, sourcetype and radiochannelid get the same fixed values for every
				// channel added here.
				RadioInfo info = new RadioInfo();
				info.parentid = -6;
				info.radioname = radioname;
				info.radiourl = radiourl;
				info.sourcetype = 2;
				info.radiochannelid = "0";
				if(onCloseCallback!=null)
					onCloseCallback.onDismiss(info);
				dismiss();
			}
				break;
			case R.id.diantai_diy_btn_cancle:
				dismiss();
				break;
			}
		}
	}

}
