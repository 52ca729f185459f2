/*
 * An AppWidgetProvider for the two-row 4x2 widget that hands each update to a new WidgetUpdater
 * with MaxLines*2. It also holds a Handler and a self-rescheduling Runnable. Once posted, the
 * Runnable keeps one copy of itself queued every five seconds.
 */
package evdabex.android.bibleverses.widget.free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

public class BibleVersesWidgetProvider4x2 extends AppWidgetProvider {

	static final String TAG = "BibleVersesWidgetProvider";
	static final int MaxLines = 3;
	/**
	 * Built from Package.toString(), so it starts with the word "package" followed by the package
	 * name.
	 */
	static final String PNAME = BibleVersesWidgetProvider4x2.class.getPackage().toString();
    public static final String ACTION_CLICK = PNAME + ".ACTION_CLICK";
    public static final String EXTRA_APPWIDGET_ID = PNAME + ".APPWIDGET_ID";
    public static final String EXTRA_VIEW_ID = PNAME + ".VIEW_ID";
    
	 private TextEngine oTE =null;
	 private Context mContext=null;
     
	 /**
	  * Created with the no-argument constructor, so it binds to the Looper of the thread that
	  * builds this provider.
	  */
	 private final Handler mHandler = new Handler();
	 private int iTextSize=12;
     private int iAlpha=180;
     private int iFontColor = Color.DKGRAY;
     
    
	 public void onUpdate(Context context, AppWidgetManager appWidgetManager,
		      int[] appWidgetIds){
		 	
			WidgetUpdater oWUpdate = new WidgetUpdater();	
			// Passes MaxLines*2, which is 6, where the 5x1 and 6x1 providers pass 3.
			oWUpdate.UpdateWidget(context, appWidgetManager, appWidgetIds,MaxLines*2);
	 
		}
	 
	 /**
	  * Each run only reschedules itself; it does no other work.
	  */
	 private final Runnable mAnimate=new Runnable()
	 {
	       public void run()
	       {
	           // reschedule itself every 5 seconds
	           mHandler.removeCallbacks(mAnimate);
	           // The removeCallbacks just before this keeps at most one pending copy, so repeated
	           // runs never stack up timers.
	           mHandler.postDelayed(mAnimate,5000);
	       }
	   };
}
