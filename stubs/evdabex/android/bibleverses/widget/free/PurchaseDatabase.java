// Billing stand-in, not the store's billing client: keeps no purchases. The unlock itself is
// stored by EvdabexStorageAndSecurity.
package evdabex.android.bibleverses.widget.free;

import android.content.Context;

public class PurchaseDatabase {

	public PurchaseDatabase(Context context) {
	}

	public void close() {
	}
}
