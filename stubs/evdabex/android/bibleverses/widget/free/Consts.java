// Billing stand-in, not the store's billing client: only the states and codes that
// UpgradeUnlock reads and the stand-in answers.
package evdabex.android.bibleverses.widget.free;

public class Consts {

	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
