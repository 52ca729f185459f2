/*
 * Runs the widget's unlock purchase through BillingService, with results arriving on an observer
 * that ResponseHandler notifies. onCreate reads the widget id and sets up the service, the
 * purchase database and the observer. It then either checks billing support or restores
 * transactions, depending on how many times the screen has been created in this process. A tap on
 * the unlock link sets a pending flag before the purchase request; the PURCHASED callback clears
 * it and stores the item, while CANCELED or REFUNDED clear the stored item. The observer is
 * registered in onStart and removed in onStop. onDestroy releases the service and database before
 * redrawing the widget.
 */
package evdabex.android.bibleverses.widget.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Screen for buying the unlock through the in-app billing service. Purchase results are stored
 * through EvdabexStorageAndSecurity, and a pending flag marks a purchase request that has had no
 * answer. The widget named by the launching intent is refreshed when the screen is destroyed.
 */
public class UpgradeUnlock extends Activity {

    private static final String TAG = "Dungeons";
    /**
     * Ids passed to showDialog; onCreateDialog maps each one to a title and message.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_PURCHASE = 3;
    /**
     * Static, so it counts creations across every instance for as long as the process lives. It
     * never goes down.
     */
    private static int StartCount = 0;

    TextView txtCheck;
    TextView txtWebPage;
    TextView txtUnlock;
    TextView txtUpgrade;
    
    /**
     * Preferences file that holds the PendingUnlock flag.
     */
    String PREFNAME="NURSINGINAFLASH";
    
    private boolean PendingUnlock=false;
    /**
     * Widget to redraw on destroy; -1 means none.
     */
    private int mAppWidgetId=-1;
    private int mShowUpgrade=-1;
    
    /**
     * The SharedPreferences key for recording whether we initialized the
     * database.
     */
    private static final String DB_INITIALIZED = "db_initialized";

    private PurchaseDatabase mPurchaseDatabase;

    private EvdabexPurchaseObserver mEvdabexPurchaseObserver;
    private BillingService mBillingService;
    private Handler mHandler;
    
    private static final String LOG_TEXT_KEY = "APP_LOG_TEXT";

    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class EvdabexPurchaseObserver extends PurchaseObserver {
        public EvdabexPurchaseObserver(Handler handler) {
            super(UpgradeUnlock.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // Support is confirmed, so the user's past purchases are restored and the unlock link
            // can be tapped.
            if (supported) {
                restoreDatabase();
                txtUnlock.setEnabled(true);
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {

            // With a developer payload, the log entry carries it on a second, tab-indented line.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }

            // PURCHASED shows the unlock dialog, clears the pending flag, stores the item through
            // EvdabexStorageAndSecurity, and sets result code 1000 for a caller that started this
            // screen for a result.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	showDialog(DIALOG_PURCHASE);
            	CancelPending();
            	
            	EvdabexStorageAndSecurity SS = new EvdabexStorageAndSecurity();
            	SS.SavePurchased(UpgradeUnlock.this,itemId);
            	setResult(1000);
            }
            
            // CANCELED and REFUNDED both remove the stored record for the item; other states
            // change nothing stored.
            if(purchaseState == Consts.PurchaseState.CANCELED)
            {
            	EvdabexStorageAndSecurity SS = new EvdabexStorageAndSecurity();
            	SS.ClearPurchased(UpgradeUnlock.this,itemId);
            }
            
            if(purchaseState == Consts.PurchaseState.REFUNDED)
            {
            	EvdabexStorageAndSecurity SS = new EvdabexStorageAndSecurity();
            	SS.ClearPurchased(UpgradeUnlock.this,itemId);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // Purchase request responses are only logged; no stored state changes here.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Only a RESULT_OK response marks the database as initialized. getPreferences keeps
            // the flag in this activity's own preferences file.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Record that the database has been initialized.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.unlock);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
	         // The standard widget id extra is tried first, and the "WidgetId" extra only as a
	         // fallback.
	         mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    
	         // When extras exist but carry neither key, the id becomes -1 and no widget is redrawn.
	         if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		         mAppWidgetId=extras.getInt("WidgetId", -1);
	     }

	    // Incremented before the check below, so the first creation in a process sees 1 and takes
	    // the billing-support branch.
	    StartCount++;

        mHandler = new Handler();
        mEvdabexPurchaseObserver = new EvdabexPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        mPurchaseDatabase = new PurchaseDatabase(this);

        // The observer is registered here as well as in onStart.
        ResponseHandler.register(mEvdabexPurchaseObserver);
 
        
        // Check billing support on the first start; on later starts
        // restore transactions instead.
        if (StartCount<2) {
            if (!mBillingService.checkBillingSupported()) {
                showDialog(DIALOG_CANNOT_CONNECT_ID);
            }
        } else {
            mBillingService.restoreTransactions();
        }
        
        txtUnlock = (TextView) findViewById(R.id.unlock);
        
        // Each link keeps its layout text and gains an underline span across its full length.
        SpannableString contentUnderline = new SpannableString(txtUnlock.getText());
        contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
        txtUnlock.setText(contentUnderline);
        
        txtUpgrade = (TextView) findViewById(R.id.abouthelp);
        contentUnderline = new SpannableString(txtUpgrade.getText());
        contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
        txtUpgrade.setText(contentUnderline);
        
        txtWebPage = (TextView) findViewById(R.id.webpage);
        contentUnderline = new SpannableString(txtWebPage.getText());
        contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
        txtWebPage.setText(contentUnderline);
        
        txtUnlock.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		        // Product id, sent with an empty developer payload.
		        String mSku = "bvwidget_upgrade";
		        
		        // The flag is written before the request, so it stays set if no answer arrives. It
		        // is cleared when the request is refused at once or when PURCHASED comes back.
		        SavePending();
		        
		        if (!mBillingService.requestPurchase(mSku, "")) {
		        	CancelPending();
		            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		            
		        }
			}
		});
        
        txtUpgrade.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The upgrade and web page links open the same product page in the browser, and
				// this screen stays open behind it.
				Intent updateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.verses.example/software/Bible%20Verses%20Widget/Default.aspx"));
			 	startActivity(updateIntent);
			}
		});
        
        txtWebPage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				
				Uri uri = Uri.parse("http://www.verses.example/software/Bible%20Verses%20Widget/Default.aspx"); 
				
				startActivity(new Intent(Intent.ACTION_VIEW, uri));


			}
		});
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so the observer is registered again each time the
        // screen comes back after being stopped.
        ResponseHandler.register(mEvdabexPurchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mEvdabexPurchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed and the service unbound before the widget is redrawn.
        mPurchaseDatabase.close();
        mBillingService.unbind();
        
        UpdateWidget();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // An unknown id yields null.
        switch(id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.cannot_connect_title,
                    R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        case DIALOG_PURCHASE:
            dialog = createDialog(R.string.unlock_title,
                    R.string.unlock_message);
            break;
        default:
            dialog = null;
        }

        return dialog;
    }
    
    private Dialog createDialog(int titleId, int messageId) {
    	// Placeholders in the help address are filled from the device locale before it is parsed.
    	String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));

        Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton("Learn More", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                    startActivity(intent);
                }
            });
            
        return builder.create();
    }


    /**
     * Replaces the language and/or country of the device into the given string.
     * The pattern "%lang%" will be replaced by the device's language code and
     * the pattern "%region%" will be replaced  with the device's country code.
     *
     * @param str the string to replace the language/country within
     * @return a string containing the local language and region codes
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            // For a default locale of en_US, "%lang%" becomes "en" and "%region%" becomes "us". A
            // string with neither pattern is returned unchanged.
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    
   /**
     * Sends a RESTORE_TRANSACTIONS request to Android Market to get the list
     * of purchased items for this user.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        prefs.getBoolean(DB_INITIALIZED, false);
        mBillingService.restoreTransactions();
    }
    
    /**
     * Builds a log entry from the product name and the activity.
     * @param product the product name
     * @param activity the activity that will be logged
     */
    private void logProductActivity(String product, String activity) {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        // The product id is shown in bold, followed by the activity text.
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }

    /**
     * Builds a log entry from the given CharSequence followed by a newline.
     * @param cs the CharSequence of the entry
     */
    private void prependLogEntry(CharSequence cs) {
        SpannableStringBuilder contents = new SpannableStringBuilder(cs);
        contents.append('\n');
    }
    
    private void UpdateWidget()
    {
    	// -1 means no widget id arrived, and nothing is redrawn. Otherwise only that one widget is
    	// updated through WidgetUpdater, and the activity is finished.
    	if(mAppWidgetId!=-1)
    	{
    		WidgetUpdater oWUpdate = new WidgetUpdater();
    		
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    		int[] appWidgetIds = { mAppWidgetId};
    		
    		oWUpdate.UpdateWidget(this, appWidgetManager, appWidgetIds,-1);
    				
    		
    		this.finish();
    	}
    }

    /**
     * Stores 1 under "PendingUnlock"; commit writes synchronously before returning.
     */
    public void SavePending()
    {
     	SharedPreferences pf = getSharedPreferences(PREFNAME, 0);
     	SharedPreferences.Editor editor = pf.edit();
     	editor.putInt("PendingUnlock",1);
     	editor.commit();
    }
    
    /**
     * Stores 0, so IsPending reports false afterwards.
     */
    public void CancelPending()
    {
     	SharedPreferences pf = getSharedPreferences(PREFNAME, 0);
     	SharedPreferences.Editor editor = pf.edit();
     	editor.putInt("PendingUnlock",0);
     	editor.commit();
    }
    
    public boolean IsPending()
    {
     	SharedPreferences pf = getSharedPreferences(PREFNAME, 0);
     	// A missing key reads as 0; only the exact value 1 counts as pending.
     	int Result = pf.getInt("PendingUnlock", 0);
     	
     	if(1==Result)
     	{
     		return true;
     	}
     	
     	return false;
    }
}
