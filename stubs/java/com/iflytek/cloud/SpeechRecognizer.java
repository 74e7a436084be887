// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): the recognizer.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the dictation parameters. There is no microphone or speech cloud here: the words are typed
 * into com.iflytek.cloud.ui.RecognizerDialog, so this recognizer never listens by itself.
 */
public class SpeechRecognizer {
	private final Map<String, String> params = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		reportInit(listener);
		return recognizer;
	}

	/** Tells the listener, on the main thread, that the engine is ready. */
	public static void reportInit(final InitListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
	}

	/** PARAMS with null clears every parameter; any other null value clears that one. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	public void cancel() {
	}

	public boolean destroy() {
		params.clear();
		return true;
	}
}
