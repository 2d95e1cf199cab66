package quotes.businessquotes;

import android.content.Context;

import java.util.Map;

import store.BillingStore;

/**
 * Asks the store's billing service for the app's in-app purchases and hands the answers to
 * ResponseHandler, which passes them on to the registered PurchaseObserver.
 */
public class BillingService {
	private Context			mContext;
	// The store's billing service while bound: from the first request until unbind().
	private BillingStore	mStore;

	/** A request to buy one product. */
	public class RequestPurchase {
	}

	/** A request for every item that the user bought earlier. */
	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The answer reaches the observer only through ResponseHandler, so it is dropped when no
	 * observer is registered.
	 */
	public void checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(store().isBillingSupported());
	}

	/**
	 * Asks the store to sell the product.
	 * 
	 * @return false when the store cannot take the request
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		if (!store().isBillingSupported()) {
			return false;
		}
		RequestPurchase request = new RequestPurchase();
		// A negative time means the store did not sell the product, and it is reported as a cancel
		// by the user.
		long purchaseTime = store().purchase(productId);
		if (purchaseTime < 0) {
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
		}
		else {
			// The item goes out before the response code, so the observer learns of the purchase
			// before it sees RESULT_OK.
			ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, productId, 1, purchaseTime,
					developerPayload);
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
		}
		// This is true on a cancel as well, because it only means that the store took the request.
		return true;
	}

	/**
	 * Reports every item that the store holds as bought, then the request's success.
	 */
	public void restoreTransactions() {
		for (Map.Entry<String, Long> item : store().ownedItems().entrySet()) {
			ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, item.getKey(), 1,
					item.getValue(), null);
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
	}

	public void unbind() {
		mStore = null;
	}

	/**
	 * The connection is made on first use and made again after unbind() has cleared it.
	 */
	private BillingStore store() {
		if (mStore == null) {
			mStore = BillingStore.connect();
		}
		return mStore;
	}
}
