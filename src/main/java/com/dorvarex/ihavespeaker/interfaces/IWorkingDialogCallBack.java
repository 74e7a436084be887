/*
 * Dialog hooks: onWorking receives a success callback to invoke, and onTimeOut signals a timeout.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface IWorkingDialogCallBack {

	public void onWorking(IWorkingDialogSuccessCallBack callback);
	
	public void onTimeOut();
}
