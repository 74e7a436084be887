/*
 * Single onSuccess signal, handed to IWorkingDialogCallBack.onWorking for reporting completion.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface IWorkingDialogSuccessCallBack {

	public void onSuccess();
}
