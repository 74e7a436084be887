/*
 * A plain waiting dialog with no task or timer. It inflates the working_wait_dialog layout and
 * shows the work text in the workingname view if that text was set before the dialog was first
 * created; otherwise the layout's own text stays.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

public class WorkingWaitDialog extends Dialog {

	Context context;
	private String workInfo;
	private TextView workingname;

	public WorkingWaitDialog(Context context) {
		super(context);
		this.context = context;
	}

	public WorkingWaitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void DialogClose(){
		dismiss();
	}
	
	public void setWorkInfo(String workInfo) {
		this.workInfo = workInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.working_wait_dialog);
		workingname = (TextView) findViewById(R.id.workingname);
		if (workInfo != null && !workInfo.equals("")) {
			workingname.setText(workInfo);
		}
	}

}
