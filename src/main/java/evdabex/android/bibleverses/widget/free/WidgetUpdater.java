/*
 * Picks the verse file from the purchase state and the stored translation, loads it into a
 * TextEngine and restores the stored verse index. With a positive MaxLines it moves to the next
 * verse and stores it. It then builds a single RemoteViews in the stored background layout, text
 * size, colour and alpha, and pushes it to every given widget id. Each widget gets its own click
 * intent to the verse screen that carries its id.
 */
package evdabex.android.bibleverses.widget.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;

/**
 * Draws the verse widgets from the "BIBLEVERSESWIDGET" preferences that the settings screen writes.
 */
public class WidgetUpdater {

	/**
	 * The colours in the order of the settings' "TextColor" list: Black, Blue, Red, Yellow, Green,
	 * White, Violet, Gray.
	 */
	private static final int[] TextColors = { Color.BLACK, Color.BLUE, Color.RED, Color.YELLOW,
			Color.GREEN, Color.WHITE, 0xFFEE82EE, Color.GRAY };

	/**
	 * One layout for each "Background": Color Transition, Custom Transparent, Slide Out.
	 */
	private static final int[] Layouts = { R.layout.bibleverses_appwidget,
			R.layout.bibleverses_appwidget2, R.layout.bibleverses_appwidget3 };

	/**
	 * MaxLines is the number of text lines the widget has room for (3 in one row of cells, 6 in
	 * two); -1 redraws the widgets with the current verse and no line limit.
	 */
	public void UpdateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
			int MaxLines)
	{
		// The settings screen, the verse screen and the tests all use these same preferences, so
		// every value read here is the one last saved elsewhere.
		SharedPreferences pf = context.getSharedPreferences("BIBLEVERSESWIDGET", Context.MODE_PRIVATE);

		// The same file as the verse screen's LoadStorage reads.
		String sFileName = "verses.txt";
		// Without the upgrade the free file is always used, whatever translation is stored.
		if (new EvdabexStorageAndSecurity().GetPurchased(context, "bvwidget_upgrade")) {
			// Only a stored translation of 1 selects versesfull.txt; 0, any other value, or no
			// value at all (-1) selects basicenglishverses.txt.
			sFileName = (pf.getInt("translation", -1) == 1) ? "versesfull.txt" : "basicenglishverses.txt";
		}

		TextEngine oTE = new TextEngine();
		oTE.Load(context, sFileName);
		// SetItem restores the last shown verse. When MaxLines is -1 it stays the current one, so
		// a redraw from settings changes the style but not the verse.
		oTE.SetItem(pf.getInt("verseIndex", 0));
		if (MaxLines > 0) {
			// Each real update moves on by one verse and commits the new index at once, so the
			// next update and the verse screen continue from it.
			oTE.NextItem();
			SharedPreferences.Editor editor = pf.edit();
			editor.putInt("verseIndex", oTE.iItemIndex);
			editor.commit();
		}

		int iBackground = pf.getInt("Background", 0);
		// The stored Background value selects the layout by position: 0, 1 or 2.
		RemoteViews views = new RemoteViews(context.getPackageName(), Layouts[iBackground]);
		views.setTextViewText(R.id.textVerse, oTE.sCurrentItem);
		views.setTextViewText(R.id.textVerseIndex, oTE.sCurrentSubItem);
		int iTextSize = pf.getInt("textSize", 12);
		views.setTextViewTextSize(R.id.textVerse, TypedValue.COMPLEX_UNIT_SP, iTextSize);
		views.setTextViewTextSize(R.id.textVerseIndex, TypedValue.COMPLEX_UNIT_SP, iTextSize);
		// With no stored colour the default 7 picks the last entry, Gray.
		int iColor = TextColors[pf.getInt("TextColor", 7)];
		views.setTextColor(R.id.textVerse, iColor);
		views.setTextColor(R.id.textVerseIndex, iColor);
		if (MaxLines > 0) {
			// Without this call the layout's own line setting applies.
			views.setInt(R.id.textVerse, "setMaxLines", MaxLines);
		}
		if (iBackground == 1) {
			// Only the Custom Transparent layout (Background 1) has its image alpha set; the
			// default is 200 on the 0 to 255 scale.
			views.setInt(R.id.imageBackground, "setImageAlpha", pf.getInt("backgroundAlpha", 200));
		}

		// All widgets share the same views, and only the click intent is replaced before each
		// update, so each widget keeps its own.
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, BibleVersesWidgetActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The widget id is the request code. Intents that differ only in extras would
			// otherwise match one PendingIntent, and FLAG_UPDATE_CURRENT would give every widget
			// the last id.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.RelativeLayout01, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
