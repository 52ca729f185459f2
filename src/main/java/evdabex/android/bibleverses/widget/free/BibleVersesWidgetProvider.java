/*
 * An AppWidgetProvider that keeps no state; each onUpdate builds a new WidgetUpdater and hands it
 * every id it receives.
 */
package evdabex.android.bibleverses.widget.free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Forwards every update to WidgetUpdater, passing MaxLines (3) as the last argument.
 */
public class BibleVersesWidgetProvider extends AppWidgetProvider {
	static final String TAG = "BibleVersesWidgetProvider";
	static final int MaxLines = 3;
	/**
	 * Package.toString() returns the word "package" followed by the name, so the three strings
	 * below embed that whole text rather than the bare package name.
	 */
	static final String PNAME = BibleVersesWidgetProvider.class.getPackage().toString();
    public static final String ACTION_CLICK = PNAME + ".ACTION_CLICK";
    public static final String EXTRA_APPWIDGET_ID = PNAME + ".APPWIDGET_ID";
    public static final String EXTRA_VIEW_ID = PNAME + ".VIEW_ID";
    
    
	 public void onUpdate(Context context, AppWidgetManager appWidgetManager,
		      int[] appWidgetIds){	 
			WidgetUpdater oWUpdate = new WidgetUpdater();	
			oWUpdate.UpdateWidget(context, appWidgetManager, appWidgetIds,MaxLines);
		}
 
}
