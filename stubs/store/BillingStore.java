/*
 * Stand-in for the app store's in-app billing service, a host service that is not rebuilt here:
 * BillingService asks it in the store's place. It keeps what was bought in it while the process
 * runs, and answers as an unpaid user's store does: billing supported, nothing owned, every
 * purchase request cancelled by the user. Only a test's own call may set it otherwise.
 */
package store;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingStore {
	private static final BillingStore	sStore				= new BillingStore();

	private boolean						mBillingSupported	= true;
	private boolean						mUserBuys			= false;
	private final Map<String, Long>		mOwnedItems			= new LinkedHashMap<String, Long>();

	public static BillingStore connect() {
		return sStore;
	}

	public synchronized boolean isBillingSupported() {
		return mBillingSupported;
	}

	/**
	 * Asks the user to buy the product.
	 * 
	 * @return the purchase time, or -1 when the user cancels
	 */
	public synchronized long purchase(String productId) {
		if (!mUserBuys) {
			return -1;
		}
		long purchaseTime = System.currentTimeMillis();
		mOwnedItems.put(productId, purchaseTime);
		return purchaseTime;
	}

	/** The items bought so far, with their purchase times. */
	public synchronized Map<String, Long> ownedItems() {
		return new LinkedHashMap<String, Long>(mOwnedItems);
	}

	/** For tests: an unpaid user's store again, with nothing owned. */
	public static void reset() {
		synchronized (sStore) {
			sStore.mBillingSupported = true;
			sStore.mUserBuys = false;
			sStore.mOwnedItems.clear();
		}
	}

	/** For tests: a device whose store does or does not support billing. */
	public static void setBillingSupported(boolean supported) {
		synchronized (sStore) {
			sStore.mBillingSupported = supported;
		}
	}

	/** For tests: whether the user buys what is offered, or cancels. */
	public static void setUserBuys(boolean buys) {
		synchronized (sStore) {
			sStore.mUserBuys = buys;
		}
	}
}
