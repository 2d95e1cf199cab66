/*
 * Stand-in for the ad SDK's banner view, which no registry here serves; no ad service is rebuilt.
 * It is a plain banner-sized placeholder that says "Ad" once an ad is loaded into it, so that a
 * picture of the screen tells whether the ad is there.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setSize(adSize);
	}

	/** The constructor that the layout inflater calls. */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSize(AdSize.BANNER);
	}

	private void setSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.width * density));
		setMinHeight((int) (adSize.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
