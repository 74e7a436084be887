/*
 * Shows a dialog for entering a music folder name. The field is prefilled with the value given to
 * setMusicFolderName, the cursor is placed at the end, and the keyboard opens. The commit button
 * trims the text; blank input raises an alert and leaves the dialog open, and any other input is
 * passed to the callback with type 1 before the dialog closes. The close button only hides the
 * keyboard and dismisses the dialog.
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

public class MusicFolderEditDialog extends Dialog {
	private OnCloseCallback onCloseCallback;
	private String musicfoldername;
	private EditText edit_musicfoldername;
	Context context;
	public MusicFolderEditDialog(Context context) {
		super(context);
		this.context=context;
	}
	public MusicFolderEditDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	/**
	 * The callback fires only for type 1 and only when it is set; every call dismisses the dialog.
	 */
	public void Close(int type,String musicfoldername){
		if (onCloseCallback != null && type==1) {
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
		setContentView(R.layout.musicfolderedit);
		edit_musicfoldername=(EditText)findViewById(R.id.musicfoldername);
		edit_musicfoldername.setText(musicfoldername);
		Editable etext = edit_musicfoldername.getText();
		// Places the cursor after the last character; for a 5-character name the selection index
		// is 5.
		Selection.setSelection(etext, etext.length());
		edit_musicfoldername.setFocusable(true);  
		edit_musicfoldername.setFocusableInTouchMode(true);  
		edit_musicfoldername.requestFocus();  
		InputTools.KeyBoard(edit_musicfoldername, "open");
		Button musicfolderedit_commit=(Button)findViewById(R.id.musicfolderedit_commit);
		musicfolderedit_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before the dialog closes, so it does not stay open over
				// the caller.
				InputMethodManager imm = (InputMethodManager) edit_musicfoldername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);			
				imm.hideSoftInputFromWindow(edit_musicfoldername.getApplicationWindowToken(),0);
				// Because the text is trimmed, input of "   " becomes "" and triggers the alert,
				// and the dialog stays open.
				musicfoldername=edit_musicfoldername.getText().toString().trim();
				if(musicfoldername.equals("")){
					new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.edit_musicfoldernotice))
							.setMessage(context.getResources().getString(R.string.musicfolder_null))
							.setPositiveButton(context.getResources().getString(R.string.ok),null).show();
				}else{
				Close(1,musicfoldername);
				}
			}
		});
		Button btn_musicfolderclose=(Button)findViewById(R.id.btn_musicfolderclose);
		btn_musicfolderclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) edit_musicfoldername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);			
				imm.hideSoftInputFromWindow(edit_musicfoldername.getApplicationWindowToken(),0);
				// Type 0 skips the callback, so a cancel never reports a name.
				Close(0,null);
			}
		});
	}
}
