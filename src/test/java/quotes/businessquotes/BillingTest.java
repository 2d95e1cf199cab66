/*
 * Checks the ad banner, the restoring of earlier purchases on the first start, and the ad-free
 * purchase from the menu, the about screen and the periodic offer dialog. Each test starts from
 * BillingStore.reset() and drives QuotesActivity through QuoteScreenTest's launch, menu and click
 * helpers. Purchases made in the store directly, before any screen exists, stand for purchases
 * from another install.
 */
package quotes.businessquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import store.BillingStore;

/** The ad banner and the ad-free purchase. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Before
	public void unpaidStore() {
		BillingStore.reset();
	}

	/**
	 * The banner counts as shown whenever the view exists, so hiding it means removing it from the
	 * layout.
	 */
	static boolean showsAd(QuotesActivity activity) {
		return activity.findViewById(R.id.adView) != null;
	}

	/**
	 * The first-start restore is seen through the "db_initialized" flag in the activity's private
	 * preferences.
	 */
	static boolean restored(QuotesActivity activity) {
		return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false);
	}

	static String latestDialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * With the default counter, the first start shows no offer dialog.
	 */
	@Test
	public void aFirstStartRestoresPurchasesAndShowsTheAd() {
		QuotesActivity activity = QuoteScreenTest.launch();
		assertTrue(restored(activity));
		assertTrue(showsAd(activity));
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anEarlierPurchaseIsRestoredOnTheFirstRun() {
		// The buying is switched off again, so the ad can only go away through the restore at
		// start.
		BillingStore.setUserBuys(true);
		BillingStore.connect().purchase(Host.context().getString(R.string.ad_free_id));
		BillingStore.setUserBuys(false);
		assertFalse(showsAd(QuoteScreenTest.launch()));
	}

	@Test
	public void aCancelledPurchaseKeepsTheAdAndABoughtOneTakesItAwayForGood() {
		// Puts the second launch on the offer start, so the null dialog check after relaunching
		// shows that an owner gets no offer.
		eighthStartNext(2);
		QuotesActivity activity = QuoteScreenTest.launch();
		// The store's user does not buy yet, so the purchase from the menu is cancelled.
		QuoteScreenTest.menu(activity, R.id.menu_purchase);
		assertTrue(showsAd(activity));

		BillingStore.setUserBuys(true);
		QuoteScreenTest.click(activity, R.id.button_about_donate);
		assertFalse(showsAd(activity));

		BillingStore.reset(); // the store is not asked again
		assertFalse(showsAd(QuoteScreenTest.launch()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no offer to an owner
	}

	/**
	 * Stores 8 minus starts as the counter, so 2 gives "6". The offer test then expects no dialog
	 * on the first launch and the offer on the second.
	 */
	static void eighthStartNext(int starts) {
		Host.context().getSharedPreferences("QuotesActivity", Context.MODE_PRIVATE).edit()
				.putString("db_counter", "" + (8 - starts)).commit();
	}

	@Test
	public void everyEighthStartOffersThePurchase() {
		eighthStartNext(2);
		QuoteScreenTest.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		QuotesActivity activity = QuoteScreenTest.launch();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_purcahse_adfree_head), latestDialogTitle());
		BillingStore.setUserBuys(true);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(showsAd(activity));
	}

	/**
	 * When billing is unsupported, the start shows a dialog and skips the restore. Choosing
	 * purchase from the menu later shows the same dialog again.
	 */
	@Test
	public void billingThatIsNotSupportedSaysSo() {
		BillingStore.setBillingSupported(false);
		QuotesActivity activity = QuoteScreenTest.launch();
		String title = activity.getString(R.string.billing_not_supported_title);
		assertEquals(title, latestDialogTitle());
		assertFalse(restored(activity));

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		QuoteScreenTest.menu(activity, R.id.menu_purchase);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(title, latestDialogTitle());
	}
}
