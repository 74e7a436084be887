// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): init outcome.
package com.iflytek.cloud;

/** Told, on the main thread, how creating a recognizer went; 0 is success. */
public interface InitListener {
	void onInit(int code);
}
