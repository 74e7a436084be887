package com.dorvarex.ihavespeaker;

import android.content.Context;

import cn.sharesdk.framework.CustomPlatform;

/**
 * The app's own platform for ShareSDK's comment service (ShareDialog hands it to Socialization).
 */
public class MyPlatform extends CustomPlatform {
	public static final String NAME = MyPlatform.class.getSimpleName();

	public MyPlatform(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
