// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): dialog results.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/** Gets the recognized text in pieces, the last one with isLast set, or an error. */
public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
