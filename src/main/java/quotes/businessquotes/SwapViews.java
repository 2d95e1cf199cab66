/*
 * Runnable that finishes a two-view flip: it hides one view, then shows, raises and focuses the
 * other and runs a 300 ms decelerating Flip3dAnimation on it.
 */
package quotes.businessquotes;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class SwapViews implements Runnable {
	private boolean mIsFirstView;
	
	View image1;
	View image2;

	public SwapViews(boolean isFirstView, View iv1, View iv2) {
	mIsFirstView = isFirstView;
	this.image1=iv1;
	this.image2=iv2;
	}

	public void run() {
	// Both directions take the pivot from image1's current size.
	final float centerX = image1.getWidth() / 2.0f;
	final float centerY = image1.getHeight() / 2.0f;
	Flip3dAnimation rotation;

	// True swaps image1 out for image2; false does the reverse, and the first rotation argument
	// flips sign.
	if (mIsFirstView) {
	image1.setVisibility(View.GONE);
	image2.setVisibility(View.VISIBLE);
	image2.bringToFront();
	image1.setClickable(false);
	image2.setClickable(true);
	image2.requestFocus();

	rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
	} else {
	image2.setVisibility(View.GONE);
	image1.setVisibility(View.VISIBLE);
	image1.bringToFront();
	image2.setClickable(false);
	image1.setClickable(true);
	image1.requestFocus();

	rotation = new Flip3dAnimation(90, 0, centerX, centerY);
	}

	rotation.setDuration(300);
	// Keeps the animation's final transform once it ends.
	rotation.setFillAfter(true);
	rotation.setInterpolator(new DecelerateInterpolator());

	if (mIsFirstView) {
	image2.startAnimation(rotation);
	} else {
		image1.startAnimation(rotation);
	}
	}
}
