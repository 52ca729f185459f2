/*
 * Tests of the verse screen. It shows the stored verse without moving on, advances and wraps the
 * background image index on each launch, and starts its animations. It shows the activation hint
 * only on the first two launches that have no widget id. Its buttons pass the widget id and the
 * verse to the settings, upgrade, share and read-online screens.
 */
package evdabex.android.bibleverses.widget.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseScreenTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences pf = ctx.getSharedPreferences("BIBLEVERSESWIDGET", 0);

	@Before
	public void lockedImageCount() throws Exception {
		// MaxImages is static and stays 12 once an unlocked screen has run in this process.
		Field max = BibleVersesWidgetActivity.class.getDeclaredField("MaxImages");
		max.setAccessible(true);
		// 6 is the locked number of images, so the wrap checked below happens after image 6.
		max.setInt(null, 6);
	}

	private BibleVersesWidgetActivity launch(Intent intent) {
		return Robolectric.buildActivity(BibleVersesWidgetActivity.class, intent).setup().get();
	}

	private static String text(BibleVersesWidgetActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsStoredVerseAnimatesNextImageAndHintsOnTwoLaunches() {
		// Stored verse 4 is shown as it is. Stored image 6 is the last locked image, so this
		// launch wraps the image index to 1.
		pf.edit().putInt("verseIndex", 4).putInt("imageIndex", 6).commit();
		Intent launcher = new Intent(ctx, BibleVersesWidgetActivity.class);
		BibleVersesWidgetActivity screen = launch(launcher);

		assertEquals("John 3:16", text(screen, R.id.textVerseIndex));
		assertTrue(text(screen, R.id.textVerse).startsWith("For God so loved the world"));
		assertEquals(1, pf.getInt("imageIndex", 0));
		assertEquals("p1", BibleVersesWidgetActivity.ImageName);
		// The background is drawn once on an offscreen bitmap before the started check that
		// follows.
		screen.oBackground.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertTrue(screen.oBackground.an.hasStarted());

		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Activate Widget", shadowOf(hint).getTitle().toString());
		// reset clears the last dialog, so each check below sees only the launch just before it.
		ShadowAlertDialog.reset();
		launch(launcher);
		// The second launch moves the image index from 1 to 2 and still shows the hint; the third
		// shows none.
		assertEquals(2, pf.getInt("imageIndex", 0));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.reset();
		launch(launcher);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		screen.findViewById(R.id.textVerse).performClick();
		// Tapping the verse text sets an animation on that view.
		assertNotNull(screen.findViewById(R.id.textVerse).getAnimation());
	}

	@Test
	public void buttonsOpenTheirScreensWithTheWidgetIdAndVerse() {
		// Index 1 holds Psalm 23:1, which the share and read-online checks below expect.
		pf.edit().putInt("verseIndex", 1).commit();
		BibleVersesWidgetActivity screen = launch(new Intent(ctx, BibleVersesWidgetActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// With a widget id extra no activation hint appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		screen.findViewById(R.id.btnOptions).performClick();
		Intent settings = nextStarted();
		assertEquals(BibleVersesWidgetActivitySettings.class.getName(), settings.getComponent().getClassName());
		assertEquals(7, settings.getIntExtra("WidgetId", -1));

		screen.findViewById(R.id.btnUpgrade).performClick();
		Intent upgrade = nextStarted();
		assertEquals(UpgradeUnlock.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(7, upgrade.getIntExtra("WidgetId", -1));

		screen.findViewById(R.id.btnShare).performClick();
		Intent share = nextStarted();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		byte[] jpeg = share.getByteArrayExtra("data");
		// Only the first two bytes of the encoded picture are compared.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
		// The "verse" extra is the reference in brackets, two spaces, then the text.
		assertEquals("(Psalm 23:1)  The LORD is my shepherd; I shall not want.", share.getStringExtra("verse"));
		assertEquals("Psalm 23:1", share.getStringExtra("verse2"));

		screen.findViewById(R.id.btnRead).performClick();
		Intent read = nextStarted();
		assertEquals(Intent.ACTION_VIEW, read.getAction());
		assertEquals("http://bible-study.example/Book-Chapter.aspx?SBook=Psalm 23:1", read.getDataString());
		// Opening the passage closes the verse screen.
		assertTrue(screen.isFinishing());
	}
}
