// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): one result.
package com.iflytek.cloud;

/** One piece of recognized text, as dictation JSON: {"ws":[{"cw":[{"w":"..."}]}]}. */
public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
