package quotes.businessquotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class QuotesActivity extends Activity implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String			TAG							= "Quotes_TAG";
	private SharedPreferences			prefs;
	private int							indeks;
	private final int					counter						= 8;

	// Theme Constants
	private static final int			THEME_TEXT_SKETCH			= 1;
	private static final int			THEME_TEXT_WHITE			= 2;
	private static final int			THEME_TEXT_BLACK			= 3;
	private static final int			THEME_TEXT_GREEN			= 4;
	private static final int			THEME_TEXT_EROTIC			= 5;
	private static final int			THEME_ICONS_SKETCH			= 1;
	private static final int			THEME_ICONS_BLACK			= 2;
	private static final int			THEME_ICONS_GREEN			= 3;
	private static final int			THEME_ICONS_PINK			= 4;

	// Ad Constants
	private AdView						adView;
	private int							adId;

	// View Objects
	private MyViewFlipper				vf;
	private TextView					quoteText;
	private TextView					quoteText2;

	// Buttons Objects
	private ScrollView					sc;
	private ScrollView					sc2;
	private float						downXValue;
	private ImageView					leftButton;
	private ImageView					shuffleButton;
	private ImageView					favoriteButton;
	private ImageView					uploadButton;
	private ImageView					rightButton;

	private ImageView					backButton;
	private ImageView					webButton;
	private ImageView					marketButton;
	private ImageView					donateButton;

	private boolean						isFirstImage				= true;
	private View						image1, image2;
	private TextView					aboutTitle;
	private TextView					aboutDonation;
	private TextView					aboutContact;

	private int							favoriteAddRes				= R.drawable.button_sketch_add;
	private int							favoriteRemoveRes			= R.drawable.button_sketch_remove;

	// Dialog Ids
	private static final int			DIALOG_CANNOT_CONNECT_ID	= 1;
	private static final int			DIALOG_BILLING_NOT_SUPPORTED_ID	= 2;
	private static final int			DIALOG_TRIAL_EXPIRED		= 3;
	private static final int			DIALOG_LIST_QUOTES			= 4;
	private static final int			DIALOG_LIST_FAVORITES		= 5;

	private static final String			DB_COUNTER					= "db_counter";
	private static final String			DB_INITIALIZED				= "db_initialized";

	// Purchasing objects
	private BillingService				mBillingService;
	private QuotesPurchaseObserver		mQuotesPurchaseObserver;
	private Handler						mHandler;
	private ArrayList<String>			mFavorites					= new ArrayList<String>();

	private PurchaseDatabase			mPurchaseDatabase;
	private Set<String>					mOwnedItems					= new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parent);
		// Get shared preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(this);

		// Add various controls
		addWidgets();
		setPreferences();

		// Fetch the intent received by the Activity
		Intent intent = getIntent();

		// Get his Bundle
		Bundle extras = intent.getExtras();

		// Extract the contents of the Bundle
		if (extras != null) {
			// A launch from the widget carries the quote index in the extras. If the key is
			// absent, index 1 is used. Any other launch with extras also goes this way instead of
			// picking a random quote.
			specific(extras.getInt("WIDGET_EXTRA_INDEKS", 1));
		}
		else { // No widget so random browsing
			random();
		}

		// Get ad unit and add feature
		adView = (AdView) findViewById(R.id.adView);
		adId = R.id.adView;
		// The ad starts out removed. check() adds it back only after the owned items show that
		// ad-free was not bought, so owners never see it appear briefly.
		removeAd();

		// Purchase objects
		mHandler = new Handler();
		mQuotesPurchaseObserver = new QuotesPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// Create purchase database
		mPurchaseDatabase = new PurchaseDatabase(this);

		// Registered here as well as in onStart, so the checkBillingSupported response below
		// reaches the observer even though onStart has not run yet.
		ResponseHandler.register(mQuotesPurchaseObserver);
		mBillingService.checkBillingSupported();

		// Initialize favorites
		initializeFavorites();
	}

	/**
	 * Adds a quote to the favorite database.
	 * 
	 * @param favorite
	 */
	private void addFav(String favorite) {
		FavoriteDatabase fdb = new FavoriteDatabase(this);
		// The in-memory list is updated with the database, so setFavoriteStatus reflects the
		// change right away without reloading.
		mFavorites.add(favorite);
		fdb.createFavorite(favorite);
		fdb.close();
	}

	/**
	 * Removes a quote from the favorite database.
	 * 
	 * @param favorite
	 */
	private void removeFav(String favorite) {
		FavoriteDatabase fdb = new FavoriteDatabase(this);
		fdb.removeFavorite(favorite);
		mFavorites.remove(favorite);
		fdb.close();
	}

	/**
	 * Loads the favorites from the database in a background thread.
	 * 
	 */
	private void initializeFavorites() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				doInitializeFavorites();
			}
		});
		t.start();
	}

	/**
	 * Initializes the mFavorites list from the database
	 */
	private void doInitializeFavorites() {
		final FavoriteDatabase fdb = new FavoriteDatabase(this);
		final Cursor cursor = fdb.getAllFavorites();
		final ArrayList<String> favorites = new ArrayList<String>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Column 1 of the favorites cursor holds the index string that was written by
					// createFavorite.
					favorites.add(cursor.getString(1));
				}

			} finally {
				cursor.close();
				fdb.close();
			}
			
			// Hand the loaded favorites over to the UI thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The loaded entries are appended, not assigned. Any favorites the user added
					// before the load finished are kept.
					if (!favorites.isEmpty()) {
						mFavorites.addAll(favorites);	
					}
					setFavoriteStatus(); // The quote shown may be one of them
				}
			});
		}
	}

	/**
	 * Checks if current quote is a favorite or not, and set the correct button
	 * res.
	 * 
	 */
	private void setFavoriteStatus() {
		if (mFavorites != null) {
			// Favorites are stored as the quote index turned into a string, for example "12". Any
			// add, remove or lookup must use the same "" + indeks form, or matches are missed.
			if (mFavorites.contains("" + indeks)) {
				favoriteButton.setImageResource(favoriteRemoveRes);
			}
			else {
				favoriteButton.setImageResource(favoriteAddRes);
			}
		}
	}

	/**
	 * Addes ad to the layout.
	 */
	private void setAd() {
		// Guards against adding a second AdView when setAd is called again, for example after a
		// canceled purchase or on each onStart.
		if (findViewById(adId) == null) {
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.main_button_bar);
			adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));
			// Reusing the layout's original id lets findViewById(adId) find the new view.
			// removeAd, checkCounter and this guard all rely on that.
			adView.setId(adId);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
			layout.invalidate();
		}
	}

	/**
	 * Removes ad from the layout
	 */
	private void removeAd() {
		if (findViewById(adId) != null) {
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.main_button_bar);
			layout.removeView(this.findViewById(adId));
		}
	}

	/**
	 * Gets the current counter.
	 */
	private int getCounter() {
		// The counter is stored as a string and parsed here. A missing value counts as 0. A stored
		// value that is not a number throws NumberFormatException.
		return Integer.valueOf(getPreferences(MODE_PRIVATE).getString(DB_COUNTER, "0"));
	}

	/**
	 * Checks if a dialog should pop up to remove ads Removed after a certain
	 * amount of runs.
	 */
	private void checkCounter() {
		// It's time to tease them with a pop up
		if (getCounter() % counter == 0) {
			// The ad view being present in the layout is the marker for "ad-free not owned".
			// removeAd takes it out once the purchase is known.
			if (findViewById(adId) != null) { // If they don't have purchased
												// ad-free
				showDialog(DIALOG_TRIAL_EXPIRED);
			}
		}
	}

	/**
	 * Increments the current counter.
	 */
	private void incrementCounter() {
		// Uses the activity's private preferences, which are separate from the default preferences
		// that hold the theme.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		int count = getCounter();
		edit.putString(DB_COUNTER, Integer.toString(++count));
		edit.commit();
	}

	/**
	 * Restores the purchase database so that the ad-free version is still
	 * present, unless it has already been restored.
	 */
	private void restoreDatabase() {
		// Check if the flag has been set in Shared Preferences
		boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);

		// Transactions are restored only until a RESULT_OK response sets DB_INITIALIZED. After
		// that, the local purchase database is trusted for ownership.
		if (!initialized) { // Not restored yet
			mBillingService.restoreTransactions();
		}
	}

	/**
	 * Initializes the mOwnedItems Set from the database
	 */
	private void initializeOwnedItems() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				doInitializeOwnedItems();
			}
		});
		t.start();
	}

	/**
	 * Opens the owned items cursor and then runs a database query etc.
	 */
	private void doInitializeOwnedItems() {
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor != null) {
			final Set<String> ownedItems = new HashSet<String>();
			try {
				int productIdCol = cursor.getColumnIndexOrThrow("_id");
				while (cursor.moveToNext()) {
					String productId = cursor.getString(productIdCol);
					ownedItems.add(productId);
				}
			} finally {
				cursor.close();
			}
			// There are all the owned items
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Owned items are merged in on the UI thread, and only then does check()
					// decide whether the ad is shown.
					mOwnedItems.addAll(ownedItems);

					check();
				}
			});
		}
	}

	/**
	 * Either add or remove ad depending on if they have purchased an ad-free
	 */
	private void check() {
		// Ownership is decided by the product id in the ad_free_id string resource. It must match
		// the id passed to requestPurchase.
		if (mOwnedItems.contains(getString(R.string.ad_free_id))) { // Already
																	// purchased
																	// one
			removeAd();
		}
		else { // Not ad-free, get on with them!
			setAd();
			checkCounter();
		}
	}

	/**
	 * Request to purchase that ad-free application
	 */
	private void purchaseAdfree() {
		if (!mBillingService.requestPurchase(getString(R.string.ad_free_id), null)) { // Failure
																						// to
																						// make
																						// the
																						// purchase
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Register itself so that it gets information based on billing states
		ResponseHandler.register(mQuotesPurchaseObserver);

		// Owned items load asynchronously, and check() runs later on the UI thread.
		// incrementCounter below runs synchronously first, so checkCounter sees the count for this
		// run.
		initializeOwnedItems();

		// Increments counter to determine if a pop up should be shown to remove
		// ads from their application
		incrementCounter();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering while stopped means billing callbacks that arrive then are not delivered
		// to this activity.
		ResponseHandler.unregister(mQuotesPurchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The purchase database and billing binding live for the whole activity, so they are
		// released only in onDestroy.
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates the dialog with the given id.
	 * 
	 * @param id
	 *            the dialog that is to be shown
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs created here are cached by id and reused by showDialog. An id with no case
		// returns null, and showDialog then shows nothing.
		Dialog dialog = null;
		switch (id) {
			case DIALOG_CANNOT_CONNECT_ID:
				dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
				break;
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
				break;
			case DIALOG_TRIAL_EXPIRED:
				dialog = createTrialDialog();
				break;
			case DIALOG_LIST_QUOTES:
				dialog = createQuoteListDialog();
				break;

		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(
				false).setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.learn_more,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
					}
				});
		return builder.create();
	}

	/**
	 * The trial has expired
	 * 
	 */
	private Dialog createTrialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_purcahse_adfree_head).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
				R.string.dialig_purchase_adfree).setCancelable(true).setPositiveButton(
				R.string.dialog_purchase_adfree_buy, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						purchaseAdfree();
					}
				}).setNegativeButton(R.string.dialog_purchase_adfree_cancel, null);
		return builder.create();
	}

	/**
	 * Shows a list with all the different quotes. Makes it easy to jump between
	 * favorite quotes.
	 * 
	 */
	private Dialog createQuoteListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_quote_list_head));
		builder.setItems(R.array.quotes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				specific(item);
			}
		});

		return builder.create();
	}

	/**
	 * Displays an alert dialog with all of the favorite quotes on it.
	 */
	private void createFavoritesListDialog() {
		// Change the mFavorite's from String to their quote equivalent for the
		// dialogue.
		String[] favs = new String[mFavorites.size()];
		for (int i = 0; i < mFavorites.size(); i++)
			favs[i] = getResources().getStringArray(R.array.quotes)[Integer.valueOf(mFavorites.get(i))];

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_favorites_list_head));
		builder.setItems(favs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The clicked position maps back to the same mFavorites entry that produced that
				// row.
				specific(Integer.valueOf(mFavorites.get(item)));
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String replaceLanguageAndRegion(String text) {
		// Fills placeholders from the default locale. With en_US, "x/%lang%/%region%" becomes
		// "x/en/us". Text without placeholders is returned unchanged.
		if (text.contains("%lang%") || text.contains("%region%")) {
			final Locale locale = Locale.getDefault();
			text = text.replace("%lang%", locale.getLanguage().toLowerCase());
			text = text.replace("%region%", locale.getCountry().toLowerCase());
		}
		return text;
	}

	/**
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>.
	 * 
	 * @param menu
	 *            The options menu in which you place your items
	 * @return true for the menu to be displayed; if you return false it will not
	 *         be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}

	/**
	 * This method is called once the menu is selected.
	 * 
	 * @param item
	 *            The menu item that was selected
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_list:
				showDialog(DIALOG_LIST_QUOTES);
				return true;
			case R.id.menu_show_favorites:
				createFavoritesListDialog();
				return true;
			case R.id.menu_purchase:
				purchaseAdfree();
				return true;
			case R.id.menu_setting:
				Intent settingsActivity = new Intent(getBaseContext(), MyPreferenceActivity.class);
				startActivity(settingsActivity);
				return true;
			case R.id.menu_add_widget_quote:
				// Put current quote index into a SharedPreference
				SharedPreferences p = getSharedPreferences("WIDGET_QUOTE_PREF", MODE_PRIVATE);
				SharedPreferences.Editor edit = p.edit();
				edit.putInt("WIDGET_QUOTE_PREF_INDEKS", indeks);
				edit.commit();

				// Set random quote to false
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("randomquote", false);
				editor.commit();

				// Update widget instantly
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
				// The widget is updated at once with the current quote, not when the provider's
				// next update runs.
				String quote = getResources().getStringArray(R.array.quotes)[indeks];
				views.setTextViewText(R.id.widget_text, quote);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				appWidgetManager.updateAppWidget(new ComponentName(getPackageName(), MyAppWidgetProvider.class
						.getName()), views);

				Toast.makeText(this, R.string.toast_widget_quote_true, Toast.LENGTH_SHORT).show();
				return true;
			case R.id.menu_about:
				// isFirstImage tracks which side of the flip is showing: the quote side or the
				// about side. It must be toggled after each rotation, because applyRotation reads
				// it to pick the view to animate.
				if (isFirstImage) {
					applyRotation(0, 90);
					isFirstImage = !isFirstImage;
				}
				else {
					applyRotation(0, -90);
					isFirstImage = !isFirstImage;
				}
				return true;
		}
		return false;
	}

	/**
	 * Action listener for all onscreen buttons.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_about_back:
				applyRotation(0, -90);
				isFirstImage = !isFirstImage;
				break;
			case R.id.button_about_web:
				openWebpage();
				break;
			case R.id.button_about_market:
				openAndroidMarket();
				break;
			case R.id.button_about_donate:
				purchaseAdfree();
				break;
			case R.id.button_arrow_left_bottom_bar:
				back();
				break;
			case R.id.button_shuffle_bottom_bar:
				random();
				break;
			case R.id.button_favorite_bottom_bar:
				if (mFavorites.contains("" + indeks)) { // Is a favorite, remove	
					removeFav("" + indeks);
				}
				else { // Not a favorite, add
					addFav("" + indeks);
				}
				setFavoriteStatus();
				break;
			case R.id.button_upload_bottom_bar:
				upload();
				break;
			case R.id.button_right_arrow_bottom_bar:
				next();
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the about side is showing, Back flips to the quotes and is consumed. Otherwise it
		// behaves as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isFirstImage) {
			applyRotation(0, -90);
			isFirstImage = !isFirstImage;
			return true; // Display the rotation of the screens accordingly.
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The flipper shows one of two scroll views at a time. The text is written into the view that
	 * is hidden now, and the caller then flips to it with showNext or showPrevious. Setting the
	 * visible view's text would change the quote before the animation runs.
	 */
	private void setQuote(int index) { // set contents of current view to i-th
										// quote
		switch (vf.getCurrentView().getId()) {
			case R.id.scrollview: // Current view is 1
				quoteText2.setText(getResources().getStringArray(R.array.quotes)[index]);
				break;
			case R.id.scrollview2: // Current view is 2
				quoteText.setText(getResources().getStringArray(R.array.quotes)[index]);
				break;
		}
		// indeks is the single source for the current quote. Favorites, sharing, the widget and
		// next/previous all read it, so it must be set before setFavoriteStatus.
		indeks = index; // Set current view to view index
		setFavoriteStatus(); // Update favorite button
	}

	private void back() { // Left arrow behavior
		setQuote(getPreviousIndex());
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		vf.showPrevious();
	}

	private void next() { // Right arrow behavior
		setQuote(getNextIndex());
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		vf.showNext();
	}

	private void random() { // Shuffle button behavior
		setQuote(getRandomIndex());
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_enter));
		vf.setOutAnimation(null); // No previous view
		vf.showNext();
	}

	private void specific(int index) { // Dialog button behavior
		setQuote(index);
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_enter));
		vf.setOutAnimation(null); // No previous view
		vf.showNext();
	}

	private int getRandomIndex() {
		Random rand = new Random();
		return rand.nextInt(getResources().getStringArray(R.array.quotes).length);
	}

	public int getNextIndex() {
		int index;
		// Wraps around: with 10 quotes, index 9 goes to 0.
		if (indeks < getResources().getStringArray(R.array.quotes).length - 1) // Last
																				// element?
			index = indeks + 1;
		else
			index = 0;
		return index;
	}

	public int getPreviousIndex() {
		int index;
		// Wraps around: with 10 quotes, index 0 goes to 9.
		if (indeks > 0)
			index = indeks - 1;
		else
			index = getResources().getStringArray(R.array.quotes).length - 1;
		return index;
	}

	public void upload() {
		String shareText = getResources().getStringArray(R.array.quotes)[indeks];
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, "Upload:"));
	}

	/**
	 * Opens the Android Market page of the app.
	 */
	private void openAndroidMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.android_market_url)));
		startActivity(intent);
	}

	/**
	 * Open a webbrowser and direct it to our site.
	 */
	private void openWebpage() {
		// Start Browser with support site.
		String url = getString(R.string.homepage_url);
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image1
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener gets the current isFirstImage, which is read before the caller toggles it.
		rotation.setAnimationListener(new DisplayNextView(isFirstImage, image1, image2));

		if (isFirstImage)
			image1.startAnimation(rotation);
		else
			image2.startAnimation(rotation);

	}

	/**
	 * Retrieves preference data and updates our application accordingly
	 */
	private void setPreferences() {
		// Get preferences
		updateTheme(getPrefTheme());
		// The theme changes favoriteAddRes and favoriteRemoveRes, so the favorite icon is set
		// again afterwards.
		setFavoriteStatus();
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only the theme key triggers an update. Other preference changes, such as randomquote,
		// are ignored here.
		if (key.equals("theme")) {
			setPreferences();
		}
	}

	/**
	 * Retrieves theme choice
	 * 
	 * @return The theme choice
	 */
	private int getPrefTheme() {
		// The theme is kept as a numeric string in the list preference. A value that is not a
		// number throws NumberFormatException.
		return Integer.valueOf(prefs.getString("theme", getString(
				R.string.default_theme_code)));
	}

	/**
	 * Change theme currently displayed.
	 * 
	 * @param theme
	 *            The theme user wants to use.
	 */
	private void updateTheme(int theme) {
		// A theme code outside 1 to 21 leaves the current look unchanged.
		switch (theme) {
			case 1: // Sketch
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_SKETCH);
				image1.setBackgroundResource(R.drawable.background_canvas);
				image2.setBackgroundResource(R.drawable.background_canvas);
				break;
			case 2: // Sky
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_sky);
				image2.setBackgroundResource(R.drawable.background_sky);
				break;
			case 3: // Ocean
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_ocean);
				image2.setBackgroundResource(R.drawable.background_ocean);
				break;
			case 4: // Mountain
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_BLACK);
				image1.setBackgroundResource(R.drawable.background_mountain);
				image2.setBackgroundResource(R.drawable.background_mountain);
				break;
			case 5: // Business
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_business);
				image2.setBackgroundResource(R.drawable.background_business);
				break;
			case 6: // Erotic
				setButtonTheme(THEME_ICONS_PINK);
				setTextTheme(THEME_TEXT_EROTIC);
				image1.setBackgroundResource(R.drawable.background_erotic_buttocks);
				image2.setBackgroundResource(R.drawable.background_erotic_buttocks);
				break;
			case 7: // Rose
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_rose);
				image2.setBackgroundResource(R.drawable.background_rose);
				break;
			case 8: // Football
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_football);
				image2.setBackgroundResource(R.drawable.background_football);
				break;
			case 9: // Baseball
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_baseball);
				image2.setBackgroundResource(R.drawable.background_baseball);
				break;
			case 10: // Hockey
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_hockey);
				image2.setBackgroundResource(R.drawable.background_hockey);
				break;
			case 11: // Basketball
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_basketball);
				image2.setBackgroundResource(R.drawable.background_basketball);
				break;
			case 12: // Soccer
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_soccer);
				image2.setBackgroundResource(R.drawable.background_soccer);
				break;
			case 13: // Cycling
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_cycling);
				image2.setBackgroundResource(R.drawable.background_cycling);
				break;
			case 14: // Boxing
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_boxing);
				image2.setBackgroundResource(R.drawable.background_boxing);
				break;
			case 15: // Golf
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_golf);
				image2.setBackgroundResource(R.drawable.background_golf);
				break;
			case 16: // Rock
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_rock);
				image2.setBackgroundResource(R.drawable.background_rock);
				break;
			case 17: // Wood
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_wood);
				image2.setBackgroundResource(R.drawable.background_wood);
				break;
			case 18: // Beer
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_beer);
				image2.setBackgroundResource(R.drawable.background_beer);
				break;
			case 19: // White
				setButtonTheme(THEME_ICONS_BLACK);
				setTextTheme(THEME_TEXT_BLACK);
				image1.setBackgroundColor(Color.WHITE);
				image2.setBackgroundColor(Color.WHITE);
				break;
			case 20: // Green
				setButtonTheme(THEME_ICONS_GREEN);
				setTextTheme(THEME_TEXT_GREEN);
				image1.setBackgroundResource(R.drawable.background_standard);
				image2.setBackgroundResource(R.drawable.background_standard);
				break;
			case 21: // Seinfeld
				setButtonTheme(THEME_ICONS_SKETCH);
				setTextTheme(THEME_TEXT_WHITE);
				image1.setBackgroundResource(R.drawable.background_seinfeld);
				image2.setBackgroundResource(R.drawable.background_seinfeld);
				break;
		}
	}

	/**
	 * Updates the button bar colors.
	 * 
	 * @param buttonThemeCode
	 *            The theme code to be changed to.
	 */
	private void setButtonTheme(int buttonThemeCode) {
		// Sets the icons for both button bars, plus the resources used for the favorite icon. A
		// code with no case changes nothing.
		switch (buttonThemeCode) {
			case THEME_ICONS_SKETCH:
				leftButton.setImageResource(R.drawable.button_sketch_left);
				shuffleButton.setImageResource(R.drawable.button_sketch_refresh);
				uploadButton.setImageResource(R.drawable.button_sketch_upload);
				rightButton.setImageResource(R.drawable.button_sketch_right);
				backButton.setImageResource(R.drawable.button_sketch_left);
				webButton.setImageResource(R.drawable.button_sketch_web);
				marketButton.setImageResource(R.drawable.button_sketch_market);
				donateButton.setImageResource(R.drawable.button_sketch_donate);
				favoriteAddRes = R.drawable.button_sketch_add;
				favoriteRemoveRes = R.drawable.button_sketch_remove;
				this.findViewById(R.id.button_bar).setBackgroundColor(Color.TRANSPARENT);
				this.findViewById(R.id.about_button_bar).setBackgroundColor(Color.TRANSPARENT);
				break;
			case THEME_ICONS_BLACK:
				leftButton.setImageResource(R.drawable.button_black_left);
				shuffleButton.setImageResource(R.drawable.button_black_random);
				uploadButton.setImageResource(R.drawable.button_black_upload);
				rightButton.setImageResource(R.drawable.button_black_right);
				backButton.setImageResource(R.drawable.button_black_left);
				webButton.setImageResource(R.drawable.button_black_web);
				marketButton.setImageResource(R.drawable.button_black_market);
				donateButton.setImageResource(R.drawable.button_black_donate);
				favoriteAddRes = R.drawable.button_black_add;
				favoriteRemoveRes = R.drawable.button_black_remove;
				this.findViewById(R.id.button_bar).setBackgroundColor(Color.TRANSPARENT);
				this.findViewById(R.id.about_button_bar).setBackgroundColor(Color.TRANSPARENT);
				break;
			case THEME_ICONS_GREEN:
				leftButton.setImageResource(R.drawable.button_green_left);
				shuffleButton.setImageResource(R.drawable.button_green_random);
				uploadButton.setImageResource(R.drawable.button_green_upload);
				rightButton.setImageResource(R.drawable.button_green_right);
				backButton.setImageResource(R.drawable.button_green_left);
				webButton.setImageResource(R.drawable.button_green_web);
				marketButton.setImageResource(R.drawable.button_green_market);
				donateButton.setImageResource(R.drawable.button_green_donate);
				favoriteAddRes = R.drawable.button_green_add;
				favoriteRemoveRes = R.drawable.button_green_remove;
				this.findViewById(R.id.button_bar).setBackgroundColor(Color.TRANSPARENT);
				this.findViewById(R.id.about_button_bar).setBackgroundColor(Color.TRANSPARENT);
				break;
			case THEME_ICONS_PINK:
				leftButton.setImageResource(R.drawable.button_pink_left);
				shuffleButton.setImageResource(R.drawable.button_pink_random);
				uploadButton.setImageResource(R.drawable.button_pink_upload);
				rightButton.setImageResource(R.drawable.button_pink_right);
				backButton.setImageResource(R.drawable.button_pink_left);
				webButton.setImageResource(R.drawable.button_pink_web);
				marketButton.setImageResource(R.drawable.button_pink_market);
				donateButton.setImageResource(R.drawable.button_pink_donate);
				favoriteAddRes = R.drawable.button_pink_add;
				favoriteRemoveRes = R.drawable.button_pink_remove;
				this.findViewById(R.id.button_bar).setBackgroundColor(Color.TRANSPARENT);
				this.findViewById(R.id.about_button_bar).setBackgroundColor(Color.TRANSPARENT);
				break;
		}
	}

	/**
	 * Updates the quote text colors to current theme.
	 * 
	 * @param textThemeCode
	 *            The theme code to be changed to.
	 */
	private void setTextTheme(int textThemeCode) {
		switch (textThemeCode) {
			case THEME_TEXT_SKETCH:
				quoteText.setTextColor(Color.BLACK);
				quoteText2.setTextColor(Color.BLACK);
				quoteText.setShadowLayer(0, 0, 0, Color.BLACK);
				quoteText2.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutTitle.setTextColor(Color.BLACK);
				aboutDonation.setTextColor(Color.BLACK);
				aboutContact.setTextColor(Color.BLACK);
				aboutTitle.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutDonation.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutContact.setShadowLayer(0, 0, 0, Color.BLACK);
				break;
			case THEME_TEXT_WHITE:
				quoteText.setTextColor(Color.WHITE);
				quoteText2.setTextColor(Color.WHITE);
				quoteText.setShadowLayer(2, 1, 1, Color.BLACK);
				quoteText2.setShadowLayer(2, 1, 1, Color.BLACK);
				aboutTitle.setTextColor(Color.WHITE);
				aboutDonation.setTextColor(Color.WHITE);
				aboutContact.setTextColor(Color.WHITE);
				aboutTitle.setShadowLayer(2, 1, 1, Color.BLACK);
				aboutDonation.setShadowLayer(2, 1, 1, Color.BLACK);
				aboutContact.setShadowLayer(2, 1, 1, Color.BLACK);
				break;
			case THEME_TEXT_BLACK:
				quoteText.setTextColor(Color.BLACK);
				quoteText2.setTextColor(Color.BLACK);
				quoteText.setShadowLayer(2, 1, 1, Color.WHITE);
				quoteText2.setShadowLayer(2, 1, 1, Color.WHITE);
				aboutTitle.setTextColor(Color.BLACK);
				aboutDonation.setTextColor(Color.BLACK);
				aboutContact.setTextColor(Color.BLACK);
				aboutTitle.setShadowLayer(2, 1, 1, Color.WHITE);
				aboutDonation.setShadowLayer(2, 1, 1, Color.WHITE);
				aboutContact.setShadowLayer(2, 1, 1, Color.WHITE);
				break;
			case THEME_TEXT_GREEN:
				quoteText.setTextColor(Color.parseColor("#00CC00"));
				quoteText2.setTextColor(Color.parseColor("#00CC00"));
				quoteText.setShadowLayer(0, 0, 0, Color.BLACK);
				quoteText2.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutTitle.setTextColor(Color.parseColor("#00CC00"));
				aboutDonation.setTextColor(Color.parseColor("#00CC00"));
				aboutContact.setTextColor(Color.parseColor("#00CC00"));
				aboutTitle.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutDonation.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutContact.setShadowLayer(0, 0, 0, Color.BLACK);
				break;
			case THEME_TEXT_EROTIC:
				quoteText.setTextColor(Color.parseColor("#ff0033"));
				quoteText2.setTextColor(Color.parseColor("#ff0033"));
				quoteText.setShadowLayer(1, 1, 1, Color.BLACK);
				quoteText2.setShadowLayer(1, 1, 1, Color.BLACK);
				aboutTitle.setTextColor(Color.parseColor("#ff0033"));
				aboutDonation.setTextColor(Color.parseColor("#ff0033"));
				aboutContact.setTextColor(Color.parseColor("#ff0033"));
				aboutTitle.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutDonation.setShadowLayer(0, 0, 0, Color.BLACK);
				aboutContact.setShadowLayer(0, 0, 0, Color.BLACK);
				break;
		}
	}

	/**
	 * Add all views to the activity codes.
	 */
	private void addWidgets() {
		vf = (MyViewFlipper) findViewById(R.id.flipper);
		image1 = findViewById(R.id.view1);
		image2 = findViewById(R.id.view2);
		// The about side starts hidden. The flip animation and its listener switch between image1
		// and image2.
		image2.setVisibility(View.GONE);

		sc = (ScrollView) findViewById(R.id.scrollview);
		sc.setOnTouchListener(myTouchListener);
		sc2 = (ScrollView) findViewById(R.id.scrollview2);
		sc2.setOnTouchListener(myTouchListener);

		quoteText = (TextView) findViewById(R.id.quotetext);
		quoteText2 = (TextView) findViewById(R.id.quotetext2);

		aboutTitle = (TextView) findViewById(R.id.about_title);
		aboutDonation = (TextView) findViewById(R.id.about_donation);
		aboutContact = (TextView) findViewById(R.id.about_contact);

		// The button bars must be looked up before setPreferences, which themes these ImageViews.
		addButtonBarMain();
		addButtonBarAbout();
	}

	/**
	 * Add click listeners to buttons on main button bar.
	 */
	private void addButtonBarMain() {
		leftButton = (ImageView) findViewById(R.id.button_arrow_left_bottom_bar);
		shuffleButton = (ImageView) findViewById(R.id.button_shuffle_bottom_bar);
		favoriteButton = (ImageView) findViewById(R.id.button_favorite_bottom_bar);
		uploadButton = (ImageView) findViewById(R.id.button_upload_bottom_bar);
		rightButton = (ImageView) findViewById(R.id.button_right_arrow_bottom_bar);
		leftButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	/**
	 * Add click listeners to buttons on about button bar.
	 */
	private void addButtonBarAbout() {
		backButton = (ImageView) findViewById(R.id.button_about_back);
		webButton = (ImageView) findViewById(R.id.button_about_web);
		marketButton = (ImageView) findViewById(R.id.button_about_market);
		donateButton = (ImageView) findViewById(R.id.button_about_donate);
		backButton.setOnClickListener(this);
		webButton.setOnClickListener(this);
		marketButton.setOnClickListener(this);
		donateButton.setOnClickListener(this);
	}

	/**
	 * Swipe listener: moves to the next or previous quote.
	 */
	private View.OnTouchListener	myTouchListener	= new View.OnTouchListener() {
													// Swipe detection on both scroll views. The X
													// position at ACTION_DOWN is kept in downXValue and
													// compared at ACTION_UP. Returning false leaves the
													// event unconsumed, so the ScrollView still scrolls
													// vertically.
													public boolean onTouch(View view, MotionEvent event) {
														int action = event.getAction();
														switch (action) {
															case MotionEvent.ACTION_DOWN:
																downXValue = event.getX();
																break;

															case MotionEvent.ACTION_UP:
																float currentX = event.getX();
																// A swipe must move more than 20 pixels to count. A
																// finger moving right (down at 100, up at 130) shows
																// the next quote. A finger moving left (down at 130,
																// up at 100) shows the previous one. Moves of 20
																// pixels or less do nothing.
																if (downXValue < currentX - 20) {
																	next();
																}
																else if (downXValue > currentX + 20) {
																	back();
																}
														}
														return false;
													}
												};

	/**
	 * Purchase observer that reacts to billing responses: restores
	 * transactions when billing is supported and removes the ad after the
	 * ad-free item was purchased.
	 */
	private class QuotesPurchaseObserver extends PurchaseObserver {

		public QuotesPurchaseObserver(Handler handler) {
			super(QuotesActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// Once billing is supported, a restore is requested unless one has already succeeded.
			if (supported) {
				restoreDatabase();
			}
			else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			// Each purchased item is recorded in memory. Only the ad-free id also takes the ad
			// away.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				// Add to the ownedItems set so we can check if
				// the user has
				// purchased items
				mOwnedItems.add(itemId);
				// Check to see if it was the ad-free upgrade
				if (itemId.equals(getString(R.string.ad_free_id))) {
					// If so, get rid of the ad
					removeAd();
				}
			}

		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// After a cancel, the ad is ensured to be present. setAd does nothing if it is already
			// there.
			if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// User canceled the purchase, keep showing the ad
				setAd();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// The flag is set only on RESULT_OK, so a failed restore is tried again on the next
			// supported-billing check.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't
				// perform a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
		}

	}
}
