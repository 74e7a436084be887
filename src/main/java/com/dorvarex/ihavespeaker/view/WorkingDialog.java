/*
 * Shows a waiting dialog and, when a listener is set, runs its onDoTask on a background thread
 * while a Timer counts down the configured number of seconds. The worker and the timer both post
 * to one Handler. That Handler cancels the timer, reports the outcome through onTaskOver, shows a
 * toast and cancels the dialog. mTaskResultInfo is the shared flag: once it is set, later messages
 * are ignored, so a result that arrives after a timeout, or a timeout that fires after a result,
 * is not reported a second time.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;

import java.util.Timer;
import java.util.TimerTask;

public class WorkingDialog  extends Dialog {
	private Context context;
	private String taskInfo = "正在处理中...";
	private TextView workingname;
	private TaskResultInfo mTaskResultInfo;
	private String taskOkInfo;
	private String taskErrorInfo;
	/**
	 * Timeout in seconds; show schedules it as min * 1000 ms, so the default of 10 gives 10000 ms.
	 */
	private int min = 10;
	private Timer timer = null;
	private TaskThread mTaskThread = null;

	public WorkingDialog(Context context) {
		super(context);
		this.context = context;
	}

	public WorkingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setTaskOkInfo(String taskOkInfo) {
		this.taskOkInfo = taskOkInfo;
	}

	public void setTaskErrorInfo(String taskErrorInfo) {
		this.taskErrorInfo = taskErrorInfo;
	}

	public static interface OnTaskListener {
		TaskResultInfo onDoTask();

		void onTaskOver(TaskResultInfo paramTaskResultInfo);
	}

	private OnTaskListener onTaskListener;

	public void setTaskInfo(String taskInfo) {
		this.taskInfo = taskInfo;
	}

	public void setTaskTime(int min) {
		this.min = min;
	}

	public void setOnTaskListener(OnTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	private class TaskThread extends Thread {
		public void run() {
			Log.e("test", "---begin thread-----");

			TaskResultInfo result = onTaskListener.onDoTask();

			Log.e("test", "---end thread-----");

			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void show() {
		super.show();
		if (onTaskListener != null) {
			Log.e("test", "---begin work-----");

			// Cleared on each show so the handler treats the next message as the first outcome.
			mTaskResultInfo = null;
			mTaskThread = new TaskThread();
			mTaskThread.start();

			// 定时
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// 需要做的事:发送消息
					Message message = new Message();
					message.what = -1;
					mHandler.sendMessage(message);
				}
			};
			timer.schedule(task, min * 1000);
		}
	}

	public void DialogClose() {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.working_wait_dialog);
		workingname = (TextView) findViewById(R.id.workingname);
		if (taskInfo != null && !taskInfo.equals("")) {
			workingname.setText(taskInfo);
		}
	}

	/**
	 * Created on the thread that builds the dialog, so messages from the worker thread and from
	 * the Timer thread are both handled there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stopping the timer here keeps a pending timeout from firing once the task has
			// answered.
			if(timer != null){
				timer.cancel();
			}
			switch (msg.what) {
			case 1:
				if (mTaskResultInfo != null) {
					break;
				}
				mTaskResultInfo = (TaskResultInfo) msg.obj;
				onTaskListener.onTaskOver(mTaskResultInfo);
				if (mTaskResultInfo.resultCode == -1) {
					if (taskErrorInfo == null) {
						taskErrorInfo = "处理失败";
					}
					Toast.makeText(context, taskErrorInfo, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (taskOkInfo != null) {
						Toast.makeText(context, taskOkInfo, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case -1:
				if (mTaskResultInfo == null) {
					// interrupt only sets the thread's flag; if onDoTask ignores it, the task's
					// later result is dropped by the check in case 1.
					if (mTaskThread != null && !mTaskThread.isInterrupted()) {
						mTaskThread.interrupt();
					}
					mTaskResultInfo = new TaskResultInfo();
					mTaskResultInfo.resultCode = 0;
					mTaskResultInfo.resultMsg = "任务处理超时";
					onTaskListener.onTaskOver(mTaskResultInfo);
					Toast.makeText(context, "处理超时", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			WorkingDialog.this.cancel();
		}
	};
}
