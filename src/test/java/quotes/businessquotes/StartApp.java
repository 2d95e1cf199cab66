package quotes.businessquotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, the app's host here, starts the activity that the manifest's
 * MAIN/LAUNCHER intent names, prints the quote that it shows and saves a picture of the window as
 * target/start.png; then adds the widget as a home screen does and prints the widget's quote.
 * README: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.WidgetManager.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The activity comes from the manifest's launcher intent rather than from a fixed class.
		Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
		Activity activity = Host.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);

		MyViewFlipper flipper = (MyViewFlipper) activity.findViewById(R.id.flipper);
		TextView quote = (TextView) ((ScrollView) flipper.getCurrentView()).getChildAt(0);
		System.out.println("Quote screen: " + quote.getText());

		View window = activity.getWindow().getDecorView();
		// The window already has its size from setup(). Native graphics mode makes the draw
		// produce real pixels.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, which is the project root when Maven runs
		// the test.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: target/start.png");

		// Id 1 is the widget that Host.widgetText reads back below.
		Host.addWidget(1);
		System.out.println("Widget: " + Host.widgetText(1).getText());
	}
}
