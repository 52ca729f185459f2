// Billing stand-in, not the store's billing client: passes answers to the registered observer,
// always posted on its Handler so they arrive after the asking call has returned.
package evdabex.android.bibleverses.widget.free;

import java.util.function.Consumer;

public class ResponseHandler {

	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) sObserver = null;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		post(observer -> observer.onBillingSupported(supported));
	}

	public static void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		post(observer -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	public static void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		post(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
	}

	/**
	 * The stand-in never calls this; a purchase state reaches the app only from a caller
	 * outside it.
	 */
	public static void purchaseResponse(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload) {
		post(observer -> observer.onPurchaseStateChange(purchaseState, itemId, quantity,
				purchaseTime, developerPayload));
	}

	private static synchronized void post(Consumer<PurchaseObserver> answer) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.mHandler.post(() -> answer.accept(observer));
		}
	}
}
