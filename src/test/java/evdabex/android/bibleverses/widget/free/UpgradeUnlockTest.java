/*
 * Tests of the upgrade screen's purchase flow. A request that is never paid leaves the app locked,
 * both on a first visit and on a later one in the same process. A PURCHASED response given to
 * ResponseHandler stores the purchase, sets result code 1000, shows the unlock dialog and clears
 * the pending flag. Destroying the screen redraws the widget from current preferences.
 */
package evdabex.android.bibleverses.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUnlockTest {

	private static final String SKU = "bvwidget_upgrade";

	// StartCount lives as long as the process; only a first start checks billing support and
	// enables the unlock link.
	@Before
	public void firstStartInProcess() throws Exception {
		// The field is private and static, so it is opened by reflection and set with a null
		// target.
		Field count = UpgradeUnlock.class.getDeclaredField("StartCount");
		count.setAccessible(true);
		count.setInt(null, 0);
	}

	/**
	 * The widget id goes under whichever key the test passes. Running the looper after setup lets
	 * the screen's posted start-up work finish before the test uses it.
	 */
	private ActivityController<UpgradeUnlock> open(String key, int widgetId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeUnlock.class)
				.putExtra(key, widgetId);
		ActivityController<UpgradeUnlock> controller =
				Robolectric.buildActivity(UpgradeUnlock.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static int pending(Context ctx) {
		// 1 while a purchase request is waiting for its answer; the purchased path sets it back to
		// 0.
		return ctx.getSharedPreferences("NURSINGINAFLASH", 0).getInt("PendingUnlock", 0);
	}

	private static boolean purchased(Context ctx) {
		return new EvdabexStorageAndSecurity().GetPurchased(ctx, SKU);
	}

	// The second visit in the same process only restores transactions; its link must still work.
	@Test
	public void unpaidPurchaseRequestLeavesAppLocked() {
		for (int visit = 1; visit <= 2; visit++) {
			ActivityController<UpgradeUnlock> controller = open("WidgetId", -1);
			UpgradeUnlock activity = controller.get();
			// Any pending state is cleared first, so the check after the click sees only that
			// click's request.
			activity.CancelPending();
			TextView unlock = activity.findViewById(R.id.unlock);
			assertTrue(unlock.isEnabled());

			unlock.performClick();
			// The pending flag is set at the click, before any billing answer arrives.
			assertEquals(1, pending(activity));
			ShadowLooper.idleMainLooper();

			assertFalse(purchased(activity));
			// 1000 is the result code the purchased path sets, as the next test shows, so any
			// other code means the app is still locked.
			assertNotEquals(1000, shadowOf(activity).getResultCode());
			// Destroying the activity ends this visit, so the second pass opens a new activity in
			// the same process with StartCount already past its first start.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void purchasedStateUnlocksApp() {
		UpgradeUnlock activity = open("WidgetId", -1).get();
		activity.findViewById(R.id.unlock).performClick();
		ShadowLooper.idleMainLooper();

		// Feeds a PURCHASED answer for the upgrade SKU straight into ResponseHandler, in place of
		// the billing service's callback.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, SKU, 1,
				System.currentTimeMillis(), null);
		ShadowLooper.idleMainLooper();

		assertTrue(purchased(activity));
		assertEquals(1000, shadowOf(activity).getResultCode());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.unlock_title), shadowOf(dialog).getTitle().toString());
		assertEquals(0, pending(activity));
	}

	@Test
	public void closingRedrawsTheWidget() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		int id = shadowOf(manager).createWidget(BibleVersesWidgetProvider.class,
				R.layout.bibleverses_appwidget);
		// This test passes the id under EXTRA_APPWIDGET_ID and not under "WidgetId".
		ActivityController<UpgradeUnlock> controller = open(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The size is changed after the screen opens, so the redraw has to read preferences when
		// the screen closes, not when it opens.
		ctx.getSharedPreferences("BIBLEVERSESWIDGET", 0).edit().putInt("textSize", 30).commit();

		controller.pause().stop().destroy();

		TextView verse = shadowOf(manager).getViewFor(id).findViewById(R.id.textVerse);
		// getTextSize reports pixels, so the expected value is 30 sp converted with the test
		// display's metrics.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
				ctx.getResources().getDisplayMetrics());
		assertEquals(size, verse.getTextSize(), 0.01f);
	}
}
