/*
 * Uses no assertions and only prints, so it passes unless a step throws. Both views are read
 * through the same textVerse and textVerseIndex ids, so the screen's layout and the widget's
 * layout must both contain them.
 */
package evdabex.android.bibleverses.widget.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app as a phone would, the launcher activity and then a widget update, and prints what
 * each shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Formats a view as "text  (reference)"; if either id is missing from the given view,
	 * findViewById returns null and the cast call fails.
	 */
	private static String shown(View root) {
		return ((TextView) root.findViewById(R.id.textVerse)).getText() + "  ("
				+ ((TextView) root.findViewById(R.id.textVerseIndex)).getText() + ")";
	}

	@Test
	public void start() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The launcher intent is the one the package manager resolves from the manifest, as a home
		// screen would send it.
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity screen = Robolectric.buildActivity(BibleVersesWidgetActivity.class, launcher).setup().get();
		System.out.println("Verse screen: " + shown(screen.getWindow().getDecorView()));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		// createWidget runs the provider's update, so the printed widget already shows the verse
		// after that update's advance.
		int id = widgets.createWidget(BibleVersesWidgetProvider.class, R.layout.bibleverses_appwidget);
		System.out.println("Widget 4x1 after its update: " + shown(widgets.getViewFor(id)));
	}
}
