package quotes.businessquotes;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to the first half of the flip: when the showing side has turned edge-on, the sides are
 * swapped and the other one turns in.
 */
public final class DisplayNextView implements Animation.AnimationListener {
	private final SwapViews	mSwapViews;

	public DisplayNextView(boolean isFirstView, View image1, View image2) {
		mSwapViews = new SwapViews(isFirstView, image1, image2);
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// Posting makes the swap run on a later pass of image1's queue, after this callback has
		// returned, rather than inside it.
		mSwapViews.image1.post(mSwapViews);
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
