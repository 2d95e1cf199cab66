package quotes.businessquotes;

/**
 * The store's answers as the billing classes pass them on.
 */
public class Consts {

	/** The store's answer to a request. */
	public enum ResponseCode {
		/**
		 * These are the only two codes that BillingService sends.
		 */
		RESULT_OK, RESULT_USER_CANCELED
	}

	/** The state that the store reports for an item. */
	public enum PurchaseState {
		PURCHASED
	}
}
