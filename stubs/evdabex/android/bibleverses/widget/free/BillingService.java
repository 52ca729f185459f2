// Billing stand-in, not the store's billing client: there is no store to reach, so billing is
// reported supported, a restore finds no purchase and a purchase request is answered unpaid.
// It never reports an item as purchased.
package evdabex.android.bibleverses.widget.free;

import android.content.Context;

public class BillingService {

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	public BillingService() {
	}

	// There is no service to bind, so the context is not needed.
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public void restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
				Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public void unbind() {
	}
}
