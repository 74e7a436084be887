// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): an error.
package com.iflytek.cloud;

/** Why recognition gave no text. */
public class SpeechError extends Exception {
	/** Nothing was said (here: nothing was typed). */
	public static final int NO_SPEECH = 10118;

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (error " + errorCode + ")" : getMessage();
	}
}
