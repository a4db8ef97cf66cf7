/*
 * Stand-in for the ad SDK's banner (com.google.android.gms.ads.AdView): the ad service is not
 * rebuilt here. It shows a plain grey box and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View here, while the real AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * This stub needs no ad size or ad unit id, whereas the real AdView throws if those are unset
	 * when loadAd is called.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
