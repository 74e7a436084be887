// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): the dictation
// dialog. With no microphone or speech cloud, the user types the words instead of saying them.
package com.iflytek.cloud.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * Shows an input box. On OK the typed words go to the listener as dictation results: one result
 * with the words, then the closing result (isLast, no words). Empty input is a no-speech error;
 * Cancel closes the dialog without a result.
 */
public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		this.context = context;
		SpeechRecognizer.reportInit(initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText words = new EditText(context);
		words.setSingleLine(true);
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Speak (type the words)")
				.setView(words)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						deliver(words.getText().toString().trim());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.show();
	}

	private void deliver(String text) {
		if (listener == null) {
			return;
		}
		if (text.length() == 0) {
			listener.onError(new SpeechError(SpeechError.NO_SPEECH, "No speech heard"));
			return;
		}
		listener.onResult(new RecognizerResult(result(1, text, false)), false);
		listener.onResult(new RecognizerResult(result(2, null, true)), true);
	}

	/** Dictation JSON: sentence number, last flag and the words, each word with its candidates. */
	private static String result(int sn, String text, boolean last) {
		try {
			JSONArray ws = new JSONArray();
			if (text != null) {
				JSONArray cw = new JSONArray();
				cw.put(new JSONObject().put("w", text).put("sc", 0));
				ws.put(new JSONObject().put("bg", 0).put("cw", cw));
			}
			return new JSONObject().put("sn", sn).put("ls", last).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
