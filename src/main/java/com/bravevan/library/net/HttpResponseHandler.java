package com.bravevan.library.net;

/**
 * The answer to one HTTP request of the music source requests (NetRequestTTPODImpl). Both methods
 * run on the request's own worker thread, never on the main thread: callers hand what they parsed
 * to a Handler, and some of them wait inside onSuccess for a second request's answer.
 */
public interface HttpResponseHandler {

	/** The body of a 200 answer. */
	public void onSuccess(String content);

	/** The request could not be sent or read, or the server answered other than 200. */
	public void onFailure(Throwable error);
}
