// Stand-in for the afinal library (net.tsz.afinal, no registry serves it): the request callback.
package net.tsz.afinal.http;

/** Hears how a FinalHttp request ended; both methods run on the main thread. */
public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
