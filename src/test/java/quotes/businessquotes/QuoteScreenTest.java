/*
 * Drives QuotesActivity the way its user does, through starts, option menu picks, clicks, swipes
 * and key presses, and then reads what the screen shows. Every helper that acts ends with
 * Host.settle(), which joins the app's worker threads and idles the main looper, so the assertions
 * see finished work. The quote on view is read from the flipper's current scroll view. Indexes
 * into QUOTES are the positions that the app's widget extra, list and favorites use. The tests
 * cover start, shuffle, browsing, the lists, favorites, sharing, themes, the widget quote and the
 * about screen.
 */
package quotes.businessquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The quote screen, used as its user uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManager.class)
public class QuoteScreenTest {
	/**
	 * The order of the string array is the index order that the tests pass to fromWidget and that
	 * they expect from list picks.
	 */
	static final String[]	QUOTES	= Host.context().getResources().getStringArray(R.array.quotes);

	static QuotesActivity launch() {
		return Host.start(QuotesActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * The index travels in the "WIDGET_EXTRA_INDEKS" extra, the same extra that a widget start
	 * would carry.
	 */
	static QuotesActivity fromWidget(int index) {
		return Host.start(QuotesActivity.class, new Intent().putExtra("WIDGET_EXTRA_INDEKS", index));
	}

	/**
	 * The flipper's current child is a ScrollView whose first child is the quote's TextView.
	 */
	static String shown(QuotesActivity activity) {
		MyViewFlipper flipper = (MyViewFlipper) activity.findViewById(R.id.flipper);
		return ((TextView) ((ScrollView) flipper.getCurrentView()).getChildAt(0)).getText().toString();
	}

	/**
	 * A fresh RoboMenu is filled for each pick. Both asserts require the activity to report the
	 * menu as created and the item as handled.
	 */
	static void menu(QuotesActivity activity, int itemId) {
		Menu options = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(options));
		assertTrue(activity.onOptionsItemSelected(options.findItem(itemId)));
		Host.settle();
	}

	static void click(QuotesActivity activity, int viewId) {
		assertTrue(activity.findViewById(viewId).performClick());
		Host.settle();
	}

	/**
	 * Compares the resource id that the drawable was created from, so an icon swap is seen without
	 * comparing pixels.
	 */
	static void assertIcon(int drawableId, ImageView view) {
		assertEquals(drawableId, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void startsOnARandomQuoteOrOnTheWidgetsQuote() {
		// A launch may show any quote, while the widget extra selects QUOTES[5]. An intent with
		// only an unrelated extra is expected to open on QUOTES[1].
		assertTrue(Arrays.asList(QUOTES).contains(shown(launch())));
		assertEquals(QUOTES[5], shown(fromWidget(5)));
		assertEquals(QUOTES[1], shown(Host.start(QuotesActivity.class, new Intent().putExtra("other", 3))));
	}

	@Test
	public void shuffleCanShowEveryQuoteTheLastOneToo() {
		QuotesActivity activity = launch();
		Set<String> seen = new HashSet<String>();
		// The clicks are not settled one by one. The test passes only if the 400 shuffles together
		// reach every quote, so an index range that stops short of the last quote fails.
		for (int i = 0; i < 400; i++) {
			activity.findViewById(R.id.button_shuffle_bottom_bar).performClick();
			seen.add(shown(activity));
		}
		assertEquals(new HashSet<String>(Arrays.asList(QUOTES)), seen);
	}

	@Test
	public void arrowsAndSwipesBrowseAndWrapAtBothEnds() {
		// Starting on the last quote, the right arrow must wrap to index 0 and the left arrow back
		// to the last one.
		QuotesActivity activity = fromWidget(QUOTES.length - 1);
		click(activity, R.id.button_right_arrow_bottom_bar);
		assertEquals(QUOTES[0], shown(activity));
		click(activity, R.id.button_arrow_left_bottom_bar);
		assertEquals(QUOTES[QUOTES.length - 1], shown(activity));

		// A move of 21 px to the right shows the next quote and 21 px to the left shows the
		// previous one. The 20 px pair that follows leaves the quote unchanged, so the swipe
		// threshold lies between 20 and 21 px.
		swipe(activity, 100, 121);
		assertEquals(QUOTES[0], shown(activity));
		swipe(activity, 121, 100);
		assertEquals(QUOTES[QUOTES.length - 1], shown(activity));
		swipe(activity, 100, 120);
		swipe(activity, 120, 100);
		assertEquals(QUOTES[QUOTES.length - 1], shown(activity));
	}

	static void swipe(QuotesActivity activity, float fromX, float toX) {
		MyViewFlipper flipper = (MyViewFlipper) activity.findViewById(R.id.flipper);
		View view = flipper.getCurrentView();
		// Down at time 0 and up 10 ms later on the same y, so only the horizontal distance differs
		// between swipes.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
		Host.settle();
	}

	@Test
	public void listShowsEveryQuoteAndAPickShowsIt() {
		QuotesActivity activity = launch();
		menu(activity, R.id.menu_list);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(QUOTES), Arrays.asList(list.getItems()));
		list.clickOnItem(7);
		assertEquals(QUOTES[7], shown(activity));
	}

	@Test
	public void favoriteButtonAddsAndRemovesAndTheListShowsThem() {
		// The add icon on quote 4 and an empty favorites list show that nothing is stored yet.
		QuotesActivity activity = fromWidget(4);
		ImageView favorite = (ImageView) activity.findViewById(R.id.button_favorite_bottom_bar);
		assertIcon(R.drawable.button_sketch_add, favorite);
		menu(activity, R.id.menu_show_favorites);
		assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		click(activity, R.id.button_favorite_bottom_bar);
		assertIcon(R.drawable.button_sketch_remove, favorite);

		// A new activity on the same quote must still show the remove icon, so the favorite has to
		// be stored, not kept in the old screen.
		activity.finish();
		activity = fromWidget(4);
		favorite = (ImageView) activity.findViewById(R.id.button_favorite_bottom_bar);
		assertIcon(R.drawable.button_sketch_remove, favorite);
		// Moving to another quote first makes the later pick from the favorites list the only
		// thing that can bring quote 4 back.
		click(activity, R.id.button_right_arrow_bottom_bar);
		menu(activity, R.id.menu_show_favorites);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(QUOTES[4]), Arrays.asList(list.getItems()));
		list.clickOnItem(0);
		assertEquals(QUOTES[4], shown(activity));
		assertIcon(R.drawable.button_sketch_remove, favorite);

		click(activity, R.id.button_favorite_bottom_bar);
		assertIcon(R.drawable.button_sketch_add, favorite);
		menu(activity, R.id.menu_show_favorites);
		assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	/**
	 * Trace: after the first removal the rows are "3","12"; adding "3" gives "3","12","3". One
	 * removeFavorite("3") then deletes both "3" rows, since the second call returns false and only
	 * "12" is left.
	 */
	@Test
	public void favoriteDatabaseKeepsDuplicatesAndRemovesByRowOrByIndex() {
		FavoriteDatabase db = new FavoriteDatabase(Host.context());
		long first = db.createFavorite("3");
		db.createFavorite("3");
		db.createFavorite("12");
		assertEquals(Arrays.asList("3", "3", "12"), favorites(db));
		assertTrue(db.removeFavoriteRow(first));
		// Removing by row id reports true once and false for a row that is already gone.
		assertFalse(db.removeFavoriteRow(first));
		assertEquals(Arrays.asList("3", "12"), favorites(db));
		db.createFavorite("3");
		assertTrue(db.removeFavorite("3"));
		assertFalse(db.removeFavorite("3"));
		assertEquals(Arrays.asList("12"), favorites(db));
		db.close();
	}

	/**
	 * Reads the second column of each row, in cursor order, and closes the cursor before
	 * returning.
	 */
	static List<String> favorites(FavoriteDatabase db) {
		List<String> indexes = new ArrayList<String>();
		Cursor cursor = db.getAllFavorites();
		while (cursor.moveToNext()) {
			indexes.add(cursor.getString(1));
		}
		cursor.close();
		return indexes;
	}

	@Test
	public void uploadOffersTheQuoteToOtherApps() {
		// Sharing wraps an ACTION_SEND intent that carries the quote's text inside a chooser
		// intent.
		QuotesActivity activity = fromWidget(3);
		click(activity, R.id.button_upload_bottom_bar);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(QUOTES[3], send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aThemePickedInSettingsRestylesTheScreen() {
		QuotesActivity activity = launch();
		menu(activity, R.id.menu_setting);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), settings.getComponent().getClassName());

		// The settings screen runs as a second activity while the quote screen stays alive, so the
		// restyle has to reach the existing views through the saved preference.
		MyPreferenceActivity screen = Host.start(MyPreferenceActivity.class, settings);
		ListPreference theme = (ListPreference) screen.findPreference("theme");
		assertEquals("Sketch", theme.getEntry());
		// Writing the value through the ListPreference saves it to the preferences, and the settle
		// lets the quote screen react before its colours and icons are checked.
		theme.setValue("19"); // White
		Host.settle();

		assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.quotetext)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.view1).getBackground()).getColor());
		assertIcon(R.drawable.button_black_left, (ImageView) activity.findViewById(R.id.button_arrow_left_bottom_bar));
		assertIcon(R.drawable.button_black_add, (ImageView) activity.findViewById(R.id.button_favorite_bottom_bar));
	}

	@Test
	public void widgetQuoteKeepsTheQuoteAndPutsItOnTheWidget() {
		// From Android 7 on, the platform refuses preference files opened world-readable.
		Host.context().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// Binds widget id 1 to the provider, so the widget quote has a widget to be drawn on.
		ComponentName provider = new ComponentName(Host.context(), MyAppWidgetProvider.class);
		shadowOf(AppWidgetManager.getInstance(Host.context())).bindAppWidgetId(1, provider);
		QuotesActivity activity = fromWidget(6);
		menu(activity, R.id.menu_add_widget_quote);

		// Index 6 must be saved for the widget. The random setting is read with a default of true,
		// so it passes only if false was actually written.
		assertEquals(6, activity.getSharedPreferences("WIDGET_QUOTE_PREF", 0).getInt("WIDGET_QUOTE_PREF_INDEKS", -1));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("randomquote", true));
		assertEquals(QUOTES[6], Host.widgetText(1).getText().toString());
		assertEquals(activity.getString(R.string.toast_widget_quote_true), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutTurnsTheScreenOverAndBackAndOpensItsPages() {
		// view1 holds the quotes and view2 the about page; the flip makes one of them GONE and the
		// other VISIBLE.
		QuotesActivity activity = launch();
		View quotes = activity.findViewById(R.id.view1);
		View about = activity.findViewById(R.id.view2);
		menu(activity, R.id.menu_about);
		turn();
		assertEquals(View.GONE, quotes.getVisibility());
		assertEquals(View.VISIBLE, about.getVisibility());

		// The back key must be consumed while the about page shows, and it turns the screen back
		// to the quotes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		turn();
		assertEquals(View.VISIBLE, quotes.getVisibility());
		assertEquals(View.GONE, about.getVisibility());

		menu(activity, R.id.menu_about);
		turn();
		// The web and market buttons each start a view intent whose data is the matching URL
		// string resource.
		click(activity, R.id.button_about_web);
		assertEquals(Uri.parse(activity.getString(R.string.homepage_url)), shadowOf(activity).getNextStartedActivity()
				.getData());
		click(activity, R.id.button_about_market);
		assertEquals(Uri.parse(activity.getString(R.string.android_market_url)), shadowOf(activity)
				.getNextStartedActivity().getData());
		click(activity, R.id.button_about_back);
		turn();
		assertEquals(View.VISIBLE, quotes.getVisibility());
		assertEquals(View.GONE, about.getVisibility());
	}

	/** Lets both halves of the flip run. */
	static void turn() {
		// Advancing the main looper's clock by one second runs both animation halves and the
		// posted side swap between them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
