package quotes.businessquotes;

import android.content.Context;

/**
 * Passes the store's answers, as BillingService receives them, to the registered PurchaseObserver;
 * with none registered they are dropped. A purchase is recorded in the PurchaseDatabase as well, so
 * that it holds at the next start.
 */
public class ResponseHandler {
	/**
	 * Only one observer is held at a time, and register replaces any earlier one.
	 */
	private static PurchaseObserver	sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Another screen may have registered since: leave its observer in place.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			int quantity, long purchaseTime, String developerPayload) {
		// The purchase is stored even when no observer is registered. Each call opens and closes
		// its own connection.
		PurchaseDatabase db = new PurchaseDatabase(context);
		db.insertPurchasedItem(productId);
		db.close();
		// The lock covers only reading the observer, not the database write above.
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
						developerPayload);
			}
		}
	}

	/**
	 * The overloads differ only by the type of request, which decides the callback.
	 */
	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
