/*
 * Single callback fired when the alarm music dialog is dismissed.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface IAlarmMusicDialogCallBack {

	public void onDismiss();
}
