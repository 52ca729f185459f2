/*
 * An AppWidgetProvider for the one-row 5x1 widget. Each update builds a new WidgetUpdater and
 * passes it every received id along with MaxLines.
 */
package evdabex.android.bibleverses.widget.free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class BibleVersesWidgetProvider5x1 extends AppWidgetProvider {

	static final String TAG = "BibleVersesWidgetProvider";
	static final int MaxLines = 3;
	/**
	 * Package.toString() puts the word "package" before the name, and ACTION_CLICK and the two
	 * extra keys all carry that prefix.
	 */
	static final String PNAME = BibleVersesWidgetProvider5x1.class.getPackage().toString();
    public static final String ACTION_CLICK = PNAME + ".ACTION_CLICK";
    public static final String EXTRA_APPWIDGET_ID = PNAME + ".APPWIDGET_ID";
    public static final String EXTRA_VIEW_ID = PNAME + ".VIEW_ID";
    
	
    
	 public void onUpdate(Context context, AppWidgetManager appWidgetManager,
		      int[] appWidgetIds){
		 	
			// A fresh updater per call means nothing carries over between update broadcasts.
			WidgetUpdater oWUpdate = new WidgetUpdater();	
			// Passes MaxLines (3), half of what the two-row providers pass.
			oWUpdate.UpdateWidget(context, appWidgetManager, appWidgetIds,MaxLines);
	 
		}
}
