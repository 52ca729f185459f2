/*
 * Shows what a stored purchase changes. The widget moves from the free verse file to the
 * translation files, the verse screen hides its upgrade button and cycles through the larger image
 * set, and settings show the translation choice. All values are read from and written to the
 * shared "BIBLEVERSESWIDGET" preferences.
 */
package evdabex.android.bibleverses.widget.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class UnlockedTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences pf = ctx.getSharedPreferences("BIBLEVERSESWIDGET", 0);

	private Activity launch(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen, new Intent(ctx, screen)).setup().get();
	}

	@Test
	public void storedPurchaseUnlocksImagesTranslationsAndDropsUpgrade() {
		// Image 11, verse 0 and translation 0 are fixed so that every later index and text below
		// can be predicted.
		pf.edit().putInt("imageIndex", 11).putInt("verseIndex", 0).putInt("translation", 0).commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		// The update moves verseIndex from 0 to 1, the verse checked next in the free file.
		int id = widgets.createWidget(BibleVersesWidgetProvider.class, R.layout.bibleverses_appwidget);
		// Locked, the widget shows the free verses whatever translation is stored.
		assertEquals("The LORD is my shepherd; I shall not want.",
				WidgetTest.textView(widgets.getViewFor(id), R.id.textVerse).getText().toString());

		// From here GetPurchased returns true, which is the check WidgetUpdater and the screens
		// make.
		new EvdabexStorageAndSecurity().SavePurchased(ctx, "bvwidget_upgrade");
		Activity screen = launch(BibleVersesWidgetActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.btnUpgrade).getVisibility());
		// Image 11 goes to 12 because, once unlocked, 12 is the last image instead of being past
		// the end.
		assertEquals(12, pf.getInt("imageIndex", 0));
		assertEquals("p6", BibleVersesWidgetActivity.ImageName);
		// Translation 0 selects basicenglishverses.txt, and the screen shows its entry at index 1,
		// the index the widget stored.
		assertEquals("The Lord takes care of me as his sheep; I will not be without any good thing.",
				((TextView) screen.findViewById(R.id.textVerse)).getText().toString());

		launch(BibleVersesWidgetActivity.class);
		// The next launch wraps from 12 back to 1.
		assertEquals(1, pf.getInt("imageIndex", 0));
		assertEquals("p7", BibleVersesWidgetActivity.ImageName);

		Activity settings = launch(BibleVersesWidgetActivitySettings.class);
		// The translation choice is shown only once the upgrade is stored.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.spinnerTranslation).getVisibility());
		pf.edit().putInt("translation", 1).commit();
		// Translation 1 now selects versesfull.txt, and the update moves the index from 1 to 2 in
		// that file.
		widgets.getAppWidgetProviderFor(id).onUpdate(ctx, AppWidgetManager.getInstance(ctx), new int[] { id });
		assertEquals("Trust in the LORD with all thine heart; and lean not unto thine own understanding.",
				WidgetTest.textView(widgets.getViewFor(id), R.id.textVerse).getText().toString());
	}
}
