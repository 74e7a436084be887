package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvarex.ihavespeaker.view.RoundImageView;

/**
 * The user's photo on the profile screen: an image drawn as a circle, the same as
 * {@link RoundImageView}.
 */
public class CircularImage extends RoundImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
