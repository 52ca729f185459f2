// Billing stand-in, not the store's billing client: passes answers to the registered observer,
// always posted on its Handler so they arrive after the asking call has returned.
package evdabex.android.bibleverses.widget.free;

public class ResponseHandler {

	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) sObserver = null;
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = registered();
		if (observer == null) return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onBillingSupported(supported);
			}
		});
	}

	public static void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = registered();
		if (observer == null) return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	public static void responseCodeReceived(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = registered();
		if (observer == null) return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}

	/**
	 * The stand-in never calls this; a purchase state reaches the app only from a caller
	 * outside it.
	 */
	public static void purchaseResponse(final Consts.PurchaseState purchaseState,
			final String itemId, final int quantity, final long purchaseTime,
			final String developerPayload) {
		final PurchaseObserver observer = registered();
		if (observer == null) return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
						developerPayload);
			}
		});
	}

	private static synchronized PurchaseObserver registered() {
		return sObserver;
	}
}
