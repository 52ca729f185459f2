/*
 * Tests WidgetUpdater through the six widget providers, and TextEngine through its verse files.
 * Each new widget moves the stored verse index on by one and uses the stored size and colour.
 * One-row sizes limit the text to 3 lines and two-row sizes to 6. A tap opens the verse screen for
 * that widget's id and verse. TextEngine starts over after its last verse and handles an index
 * past the end and a missing file.
 */
package evdabex.android.bibleverses.widget.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
	private final ShadowAppWidgetManager widgets = shadowOf(manager);
	private final SharedPreferences pf = ctx.getSharedPreferences("BIBLEVERSESWIDGET", 0);

	/**
	 * Also used by the settings and unlock tests to read text views out of widget views.
	 */
	static TextView textView(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	@Test
	public void eachSizeShowsTheNextVerseInTheStoredStyle() {
		// TextColor 2 is Color.RED in WidgetUpdater's list.
		pf.edit().putInt("textSize", 16).putInt("TextColor", 2).commit();
		Class<?>[] providers = { BibleVersesWidgetProvider.class, BibleVersesWidgetProvider4x2.class,
				BibleVersesWidgetProvider5x1.class, BibleVersesWidgetProvider5x2.class,
				BibleVersesWidgetProvider6x1.class, BibleVersesWidgetProvider6x2.class };
		String[] references = { "Psalm 23:1", "Proverbs 3:5", "Matthew 11:28", "John 3:16", "Romans 8:28",
				"Philippians 4:13" };
		// Kept outside the loop so that the last widget can be updated again after it.
		int id = 0;
		for (int i = 0; i < providers.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) providers[i];
			// Every provider is created with the same layout resource; only the line limit differs
			// between sizes.
			id = widgets.createWidget(provider, R.layout.bibleverses_appwidget);
			View view = widgets.getViewFor(id);
			assertEquals(references[i], textView(view, R.id.textVerseIndex).getText().toString());
			// The index starts from 0 in fresh preferences, so the widget created at position i
			// leaves it at i + 1.
			assertEquals(i + 1, pf.getInt("verseIndex", -1));
			TextView verse = textView(view, R.id.textVerse);
			// The size 16 sp is asserted as 16 px, which holds at the test display's scale of 1.
			assertEquals(16f, verse.getTextSize(), 0.01f);
			assertEquals(Color.RED, verse.getCurrentTextColor());
			// Even positions are the one-row providers (4x1, 5x1, 6x1), which get 3 lines; the
			// two-row ones get 6.
			assertEquals(i % 2 == 0 ? 3 : 6, verse.getMaxLines());
		}
		assertEquals("I can do all things through Christ which strengtheneth me.",
				textView(widgets.getViewFor(id), R.id.textVerse).getText().toString());

		// After the last verse the next update starts again at the first.
		widgets.getAppWidgetProviderFor(id).onUpdate(ctx, manager, new int[] { id });
		// The stored index 6 was the last verse, so the update returns to index 0.
		assertEquals("Genesis 1:1", textView(widgets.getViewFor(id), R.id.textVerseIndex).getText().toString());
		assertEquals(0, pf.getInt("verseIndex", -1));
	}

	@Test
	public void tapOpensTheVerseScreenOnTheWidgetsVerse() {
		int id = widgets.createWidget(BibleVersesWidgetProvider5x2.class, R.layout.bibleverses_appwidget);
		View view = widgets.getViewFor(id);
		view.findViewById(R.id.RelativeLayout01).performClick();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BibleVersesWidgetActivity.class.getName(), started.getComponent().getClassName());
		// The widget's own id arrives in the started intent because WidgetUpdater makes a separate
		// PendingIntent for each id.
		assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		Activity screen = Robolectric.buildActivity(BibleVersesWidgetActivity.class, started).setup().get();
		// The screen shows the same verse the widget shows, since both read the stored index.
		assertEquals(textView(view, R.id.textVerse).getText().toString(),
				textView(screen.getWindow().getDecorView(), R.id.textVerse).getText().toString());
	}

	@Test
	public void versesLoadFromAnIndexAtTheEndAndAMissingFileShowsNoVerse() {
		TextEngine oTE = new TextEngine();
		// An index of 8 is set before Load; it is past the last verse, and Load shows the first
		// verse in its place.
		oTE.iItemIndex = 8;
		oTE.Load(ctx, "verses.txt");
		assertEquals("Genesis 1:1", oTE.sCurrentSubItem);
		oTE.NextItem();
		assertEquals("Psalm 23:1", oTE.sCurrentSubItem);

		TextEngine missing = new TextEngine();
		missing.Load(ctx, "missing.txt");
		// Going to the next item after loading a file that does not exist does not throw; it
		// leaves the current text empty.
		missing.NextItem();
		assertEquals("", missing.sCurrentItem);
	}
}
