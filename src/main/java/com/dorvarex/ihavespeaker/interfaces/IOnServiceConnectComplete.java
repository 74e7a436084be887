/*
 * Callback handing over the IMediaService once the service connection completes.
 */
package com.dorvarex.ihavespeaker.interfaces;

import com.dorvarex.ihavespeaker.aidl.IMediaService;

public interface IOnServiceConnectComplete {
	public void onServiceConnectComplete(IMediaService mIMediaService);
}
