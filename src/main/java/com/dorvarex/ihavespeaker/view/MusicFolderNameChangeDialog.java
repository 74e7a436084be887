/*
 * Dialog for renaming a music folder. The current name, set through setMusicFolderName before the
 * dialog is shown, is loaded into the field with the cursor at its end and the keyboard open.
 * Confirming trims the text and refuses blank input with an alert; otherwise Close(1, name) passes
 * the new name to the callback and dismisses. Cancelling hides the keyboard and calls Close(0,
 * null), which dismisses without calling back. Close also prints its arguments and the callback to
 * standard output.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.util.InputTools;

public class MusicFolderNameChangeDialog extends Dialog {
	private OnCloseCallback onCloseCallback;
	private String musicfoldername;
	private EditText musicfoldername_change;
	Context context;
	public MusicFolderNameChangeDialog(Context context) {
		super(context);
		this.context=context;
	}
	public MusicFolderNameChangeDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	/**
	 * Only type 1 with a registered callback reaches onDismiss; any other type just dismisses.
	 */
	public void Close(int type,String musicfoldername){
		System.out.println("type:"+type);
		System.out.println("onCloseCallback:"+onCloseCallback);
		if (onCloseCallback != null && type==1) {
			System.out.println("type:"+type);
			onCloseCallback.onDismiss(type,musicfoldername);
		}
		dismiss();
	}
	public interface OnCloseCallback {
		void onDismiss(int type,String musicfoldername);
	}
	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}
	public void setMusicFolderName(String musicfoldername) {
		this.musicfoldername = musicfoldername;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicfolder_name_change);
		musicfoldername_change=(EditText)findViewById(R.id.musicfoldername_change);
		musicfoldername_change.setText(musicfoldername);
		Editable etext = musicfoldername_change.getText();
		// Moves the cursor to the end of the prefilled name; for "Rock" that is index 4.
		Selection.setSelection(etext, etext.length());
		musicfoldername_change.setFocusable(true);  
		musicfoldername_change.setFocusableInTouchMode(true);  
		musicfoldername_change.requestFocus();  
		InputTools.KeyBoard(musicfoldername_change, "open");
		Button musicfolder_namechange_commit=(Button)findViewById(R.id.musicfolder_namechange_commit); 
		musicfolder_namechange_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden first in both button handlers, so it never stays up after
				// the dialog closes.
				InputMethodManager imm = (InputMethodManager) musicfoldername_change.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);			
				imm.hideSoftInputFromWindow(musicfoldername_change.getApplicationWindowToken(),0);
				// The field is read again on commit, which replaces the initial name with the
				// user's trimmed edit.
				musicfoldername=musicfoldername_change.getText().toString().trim();
				// Whitespace-only input trims to "", which raises the alert instead of renaming.
				if(musicfoldername.equals("")){
					new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.edit_musicfoldernotice))
							.setMessage(context.getResources().getString(R.string.musicfolder_null))
							.setPositiveButton(context.getResources().getString(R.string.ok),null).show();
				}else{
					System.out.println("///musicfoldername:"+musicfoldername);
				Close(1,musicfoldername);
				}
			}
		});
		Button musicfolder_namechange_cancel=(Button)findViewById(R.id.musicfolder_namechange_cancel);
		musicfolder_namechange_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) musicfoldername_change.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);			
				imm.hideSoftInputFromWindow(musicfoldername_change.getApplicationWindowToken(),0);
				Close(0,null);
			}
		});
	}
}
