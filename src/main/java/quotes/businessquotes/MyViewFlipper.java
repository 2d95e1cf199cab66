package quotes.businessquotes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of the quote screen (R.id.flipper in main.xml), which holds the two scroll views that
 * the quotes take turns in.
 */
public class MyViewFlipper extends ViewFlipper {

	/**
	 * This is the constructor that layout inflation calls, so main.xml cannot inflate the flipper
	 * without it.
	 */
	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
