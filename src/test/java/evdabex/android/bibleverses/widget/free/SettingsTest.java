/*
 * Robolectric tests of the settings screen. Each control writes its preference as soon as it
 * changes. Save redraws the widget named by the "WidgetId" extra, or warns and waits when there is
 * none. The feedback and app links start the expected intents. The preferences file is the one
 * WidgetUpdater reads, so the values checked here are the ones widgets will use.
 */
package evdabex.android.bibleverses.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences pf = ctx.getSharedPreferences("BIBLEVERSESWIDGET", 0);

	/**
	 * setup takes the activity through create, start and resume; a widget id of -1 opens it with
	 * no widget to save to.
	 */
	private Activity open(int widgetId) {
		Intent intent = new Intent(ctx, BibleVersesWidgetActivitySettings.class).putExtra("WidgetId", widgetId);
		return Robolectric.buildActivity(BibleVersesWidgetActivitySettings.class, intent).setup().get();
	}

	/**
	 * getNextStartedActivity also takes the intent off the queue, so each call returns the next
	 * activity started after the one before.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachControlStoresItsValueAtOnce() {
		Activity settings = open(-1);
		SeekBar textSize = (SeekBar) settings.findViewById(R.id.seekBarTextSize);
		// Low progress is raised: 2 is stored as 4, while 15 is stored unchanged.
		textSize.setProgress(2);
		assertEquals(4, pf.getInt("textSize", 0));
		textSize.setProgress(15);
		assertEquals(15, pf.getInt("textSize", 0));
		((SeekBar) settings.findViewById(R.id.seekBarAlpha)).setProgress(99);
		assertEquals(99, pf.getInt("backgroundAlpha", 0));
		((Spinner) settings.findViewById(R.id.spinnerTextColor)).setSelection(3);
		((Spinner) settings.findViewById(R.id.spinnerBackground)).setSelection(2);
		// Spinner selection callbacks are posted, not called at once, so the main looper must run
		// before the spinner values reach preferences.
		ShadowLooper.idleMainLooper();
		// TextColor 3 is the fourth entry of WidgetUpdater's colour list, and Background 2 selects
		// its third layout.
		assertEquals(3, pf.getInt("TextColor", 0));
		assertEquals(2, pf.getInt("Background", 0));

		// The translation is offered only with the upgrade.
		assertEquals(View.GONE, settings.findViewById(R.id.spinnerTranslation).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.textTranslation).getVisibility());
	}

	@Test
	public void saveRedrawsItsWidgetInTheNewStyleOrWarnsWithoutOne() {
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		ShadowAppWidgetManager widgets = shadowOf(manager);
		// As a home screen does, a redraw with another layout builds the widget's view anew.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// createWidget runs the provider's update, so the widget already shows a verse, and that
		// verse is saved for comparison.
		int id = widgets.createWidget(BibleVersesWidgetProvider.class, R.layout.bibleverses_appwidget);
		String verse = WidgetTest.textView(widgets.getViewFor(id), R.id.textVerse).getText().toString();

		Activity settings = open(id);
		((SeekBar) settings.findViewById(R.id.seekBarTextSize)).setProgress(18);
		((SeekBar) settings.findViewById(R.id.seekBarAlpha)).setProgress(99);
		((Spinner) settings.findViewById(R.id.spinnerTextColor)).setSelection(5);
		((Spinner) settings.findViewById(R.id.spinnerBackground)).setSelection(1);
		ShadowLooper.idleMainLooper();
		settings.findViewById(R.id.btnSave).performClick();

		View view = widgets.getViewFor(id);
		TextView shown = WidgetTest.textView(view, R.id.textVerse);
		// The same verse after Save shows that the redraw keeps the current verse instead of
		// advancing.
		assertEquals(verse, shown.getText().toString());
		// getTextSize is in pixels; 18 equals 18 sp only because the test display has a scale of
		// 1.
		assertEquals(18f, shown.getTextSize(), 0.01f);
		// Spinner position 5 is White in WidgetUpdater's colour list.
		assertEquals(Color.WHITE, shown.getCurrentTextColor());
		assertEquals(99, ((ImageView) view.findViewById(R.id.imageBackground)).getImageAlpha());
		assertTrue(settings.isFinishing());

		Activity noWidget = open(-1);
		// With no widget id, Save shows the "Widget Update" dialog and the screen stays open until
		// its neutral button is pressed.
		noWidget.findViewById(R.id.btnSave).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Widget Update", shadowOf(warning).getTitle().toString());
		assertFalse(noWidget.isFinishing());
		warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The looper runs after the button press so that the close is handled before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(noWidget.isFinishing());
	}

	@Test
	public void feedbackAndAppLinksOpen() {
		Activity settings = open(-1);
		settings.findViewById(R.id.aboutemail).performClick();
		// The feedback mail is wrapped in a chooser; the send intent itself is the chooser's
		// EXTRA_INTENT.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("developer@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		settings.findViewById(R.id.bvc).performClick();
		// Each app link opens the URI stored in its string resource.
		assertEquals(ctx.getString(R.string.bvcapk), nextStarted().getDataString());
		settings.findViewById(R.id.bwp).performClick();
		assertEquals(ctx.getString(R.string.bvwapk), nextStarted().getDataString());
	}
}
