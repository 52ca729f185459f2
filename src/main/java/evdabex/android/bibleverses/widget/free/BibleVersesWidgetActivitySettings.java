/*
 * A settings screen for the home-screen widget. It seeds its controls from the "BIBLEVERSESWIDGET"
 * preferences, and each control writes its new value back to that store as soon as it changes, so
 * no value waits for Save. The widget id comes from the "WidgetId" extra. The Save button then
 * redraws just that widget and closes the screen. InitScreenMetrics runs early in onCreate because
 * the FontModifier it sets later sizes the two app links. The translation spinner and its label
 * are shown only when the "bvwidget_upgrade" purchase check passes.
 */
package evdabex.android.bibleverses.widget.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

public class BibleVersesWidgetActivitySettings extends Activity {
	SeekBar oSBTextSize =null;
	SeekBar oSBAlpha =null;
	Spinner oTextColor=null;
	Spinner oTranslation=null;
	Spinner oBackground=null;
	Button oButtonSave = null;
	TextView oTextTranslation = null;
	/**
	 * Seeded in onCreate from "textSize" (default 12) and used only as the text-size seek bar's
	 * starting position.
	 */
	private int iTextSize=12;
	/**
	 * onCreate overwrites this from "backgroundAlpha" with a default of 200, so 180 only holds
	 * before onCreate runs.
	 */
	private int iAlpha=180;
	private int iFontColor = Color.DKGRAY;
	/**
	 * -1 means no widget id arrived in the launching intent; UpdateWidget checks for it to choose
	 * between updating and warning.
	 */
	private int mAppWidgetId = -1;
	/**
	 * Set by InitScreenMetrics to 1, 1.5 or 2 and multiplied by 18 for the two app link sizes.
	 */
	private float FontModifier = 1;
	/**
	 * -1 means no translation has been stored, so the spinner keeps its first item.
	 */
	private int iTranslation = -1;
	
	
	/**
	 * The three arrays hold spinner labels; the stored preference values are positions in them, so
	 * reordering entries changes what saved settings mean.
	 */
	private String[] array_spinner;
	private String[] array_spinner2;
	private String[] array_spinner3;
		
	/**
	 * Upper bound for the wrapping "imageIndex" counter in LoadSettings.
	 */
	private static final int MaxImages = 5;
	/**
	 * Both strings are filled from string resources in onCreate and opened as ACTION_VIEW URIs by
	 * the two app links.
	 */
	String BVWPApk = "";
	String BVCApk = "";
	/**
	 * Result of the purchase check; false hides the translation controls.
	 */
	private boolean Unlocked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the id stays -1, and Save will show the warning dialog instead of
		// updating.
		if (extras != null) {
		    mAppWidgetId = extras.getInt("WidgetId", -1);
		}		
		
		//
		// Initialize Screen Metrics to adjust layout accordingly
		//
		InitScreenMetrics(this);
		
		//Get the Bible Verses App's Names
		BVWPApk = getString(R.string.bvwapk);
		BVCApk = getString(R.string.bvcapk);
		
		
		Log.i("Widget","d" +String.valueOf(mAppWidgetId),null);
		//
		// Check to see if we have purchased the upgrade
		//
		EvdabexStorageAndSecurity ss = new EvdabexStorageAndSecurity();
		// Must be read before the visibility check further down, which hides translation controls
		// when this is false.
		Unlocked = ss.GetPurchased(this, "bvwidget_upgrade");
		
		
		oSBAlpha = (SeekBar)findViewById(R.id.seekBarAlpha);
		oSBTextSize = (SeekBar)findViewById(R.id.seekBarTextSize);
		oTextColor = (Spinner)findViewById(R.id.spinnerTextColor);    
		oBackground = (Spinner)findViewById(R.id.spinnerBackground);
		oTranslation = (Spinner)findViewById(R.id.spinnerTranslation);
		oButtonSave = (Button)findViewById(R.id.btnSave);
		oTextTranslation =(TextView)findViewById(R.id.textTranslation);
	
		SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
		iTextSize = pf.getInt("textSize",12);
		iAlpha = pf.getInt("backgroundAlpha",200);
	    iFontColor = pf.getInt("fontColor", Color.DKGRAY);
	    
		// Read separately so the spinner selection is only restored when a real index (0 or above)
		// was saved.
		iTranslation = pf.getInt("translation", -1);
	    
		
		// Index 7, "Gray", is the default used both when reading and in onNothingSelected.
		array_spinner=new String[8];
		array_spinner[0]="Black";
		array_spinner[1]="Blue";
		array_spinner[2]="Red";
		array_spinner[3]="Yellow";
		array_spinner[4]="Green";
		array_spinner[5]="White";
		array_spinner[6]="Vilolet";
		array_spinner[7]="Gray";

		array_spinner2=new String[2];
		array_spinner2[0]="Basic English";
		array_spinner2[1]="King James";
		
		array_spinner3=new String[3];
		array_spinner3[0]="Color Transition";
		array_spinner3[1]="Custom Transparent";
		array_spinner3[2]="Slide Out";

		ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
		
		oTextColor.setAdapter(adapter);
        oTextColor.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 // Stores the list position, not a Color value; any reader must map the position
				 // back to a colour.
				 editor.putInt("TextColor",position);
				 editor.commit();
					
			}

			public void onNothingSelected(AdapterView<?> parent) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 editor.putInt("TextColor",7);
				 editor.commit();
			}
        });
        // With nothing saved, position 7 selects "Gray".
        int spinnerPos = pf.getInt("TextColor", 7);
        oTextColor.setSelection(spinnerPos);
		
//Background
		
		ArrayAdapter<String> adapter3 =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner3);
		oBackground.setAdapter(adapter3);
		oBackground.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 editor.putInt("Background",position);
				 editor.commit();
					
			}

			public void onNothingSelected(AdapterView<?> parent) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 // Fallback writes position 1, "Custom Transparent".
				 editor.putInt("Background",1);
				 editor.commit();
			}
        });
		// With nothing saved, position 0 selects "Color Transition".
		int spinnerPos3 = pf.getInt("Background", 0);
        oBackground.setSelection(spinnerPos3);	
		
        
		ArrayAdapter<String> adapter2 =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner2);
		
		oTranslation.setAdapter(adapter2);
		oTranslation.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 // The saved position is what iTranslation reads back on the next launch; 0 is
				 // "Basic English", 1 is "King James".
				 editor.putInt("translation",position);
				 editor.commit();
					
			}

			public void onNothingSelected(AdapterView<?> parent) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 editor.putInt("translation",0);
				 editor.commit();
			}
		});
		// Skipped for -1 so the spinner shows its first item instead of getting an invalid
		// position.
		if (iTranslation > -1) oTranslation.setSelection(iTranslation);
		
		if (!Unlocked) {
			// Only the views are hidden; the listener stays attached, and any previously saved
			// translation stays in preferences.
			oTranslation.setVisibility(View.GONE);
			oTextTranslation.setVisibility(View.GONE);
				
		}
		oButtonSave.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				UpdateWidget();
			}
		});
		
		// 255 covers the full alpha byte range, so the bar maps one-to-one onto the stored alpha
		// value.
		oSBAlpha.setMax(255);
		oSBAlpha.setProgress(iAlpha);

		oSBAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 // Writes on every change, including programmatic ones, so the stored value always
				 // matches the bar.
				 editor.putInt("backgroundAlpha",oSBAlpha.getProgress());
				 editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			
	   });
		
		// With max 20 and the clamp below, the stored text size always falls between 4 and 20.
		oSBTextSize.setMax(20);
		oSBTextSize.setProgress(iTextSize);
		oSBTextSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				 SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				 SharedPreferences.Editor editor = pf.edit();
				 int textSize = oSBTextSize.getProgress();
				 // Progress 0 to 3 is saved as 4, though the bar itself still shows the lower
				 // value.
				 if (textSize < 4)textSize=4;
				 editor.putInt("textSize",textSize);
				 editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		
   });
			TextView textEmail = (TextView) findViewById(R.id.aboutemail);
			// The underline makes the plain TextView look like a link.
			SpannableString content = new SpannableString("Click here to send Feedback.");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textEmail.setText(content);
	        textEmail.setOnClickListener(new OnClickListener() {
	        	
	            public void onClick(View v) {
	            	
					// ACTION_SEND with a chooser lets the user pick any app that handles
					// "text/html", prefilled with the feedback address.
					Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("text/html");
				    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@feedback.example"});	    
				    startActivity(Intent.createChooser(intent, "Send email..."));				    
	            }
	            
	        });
	        
	        TextView textApps = (TextView) findViewById(R.id.otherapps);
			SpannableString content1 = new SpannableString("View our other Apps.");
			content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
			textApps.setText(content1);
			textApps.setOnClickListener(new OnClickListener() {
	        	
	            public void onClick(View v) {
	            	Uri uri = Uri.parse("http://www.feedback.example/Software/Android.aspx");
	            	startActivity(new Intent(Intent.ACTION_VIEW, uri));
	            	// Closes the settings screen after handing off to the browser, so no widget
	            	// update happens on this path.
	            	finish();    
	            }
			});
			// The listener above is attached, but the view is hidden, so it cannot be tapped.
			textApps.setVisibility(View.GONE);
			
			TextView textBVC = (TextView) findViewById(R.id.bvc);
			SpannableString content2 = new SpannableString("Bible Verses Companion");
			content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
			textBVC.setText(content2);
			// Scaled by screen size: 18 × 1.5 = 27 on large screens and 18 × 2 = 36 on extra-large
			// ones.
			textBVC.setTextSize(18*FontModifier);
			textBVC.setOnClickListener(new OnClickListener() {
	        	
	            public void onClick(View v) {
	            	Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BVCApk));
	            	// If no app can handle the URI, the exception is only printed, so the settings
	            	// screen stays open.
	            	try {
	            		startActivity(updateIntent);
	            	} catch (ActivityNotFoundException e) {
	            		e.printStackTrace();
	            	}
	            }   
			});
			
			TextView textBVWP = (TextView) findViewById(R.id.bwp);
			SpannableString content3 = new SpannableString("Bible Verses Live Wallpaper");
			content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
			textBVWP.setText(content3);
			textBVWP.setTextSize(18*FontModifier);
			textBVWP.setOnClickListener(new OnClickListener() {
	        	
	            public void onClick(View v) {
	            	Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BVWPApk));
	            	try {
	            		startActivity(updateIntent);
	            	} catch (ActivityNotFoundException e) {
	            		e.printStackTrace();
	            	}
	            }   
			});
		}
		
	

	/**
	 * Advances a cyclic counter between 1 and MaxImages. Stored 5 becomes 6, which is above 5, so
	 * it wraps to 1; an unset value (0) becomes 1.
	 */
	private void LoadSettings(){
		SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
		int iIndex = pf.getInt("imageIndex",0);
		iIndex ++;
		if (iIndex > MaxImages) iIndex = 1;
		 SharedPreferences.Editor editor = pf.edit();
		 editor.putInt("imageIndex",iIndex);
		 editor.commit();

	}

	private void UpdateWidget()
	{

		// A real id means the screen was opened for a specific widget, so only that widget is
		// redrawn.
		if (mAppWidgetId != -1) {
			
			WidgetUpdater oWUpdate = new WidgetUpdater();	
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BibleVersesWidgetActivitySettings.this);
			int[] appWidgetIds = {mAppWidgetId};
			// Passes -1 as the last argument where the providers pass MaxLines or MaxLines*2;
			// settings were already committed by the listeners, so the updater reads current
			// preferences.
			oWUpdate.UpdateWidget(BibleVersesWidgetActivitySettings.this, appWidgetManager, appWidgetIds,-1);
	
	        finish();
		} else
		{

			// Without a widget id there is nothing to update; the dialog shows the update_warning
			// text, and its Close button ends the activity.
			new AlertDialog.Builder(BibleVersesWidgetActivitySettings.this).setTitle("Widget Update").setMessage(getResources().getText(R.string.update_warning)
					).setIcon(R.drawable.icon).setNeutralButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).show();
			return;
	
		}
	
	}
	
	
	/*
	 * Initialize Screen Metrics
	 * Set FontModifier as an indicator on what factor to use to calculate
	 *   font sizes on buttons, text views.
	 */
	
	public void InitScreenMetrics(Context context){
		//Use the following to determine what you can / should
		//  do with your layouts
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// Extra-large screens double the base size, e.g. 18 becomes 36.
			FontModifier = 2;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE) {
			FontModifier = 1.5F;
			
		} else {

		// Normal, small and unrecognised size classes all end up with 1, so only large and
		// extra-large screens change link sizes.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			FontModifier = 1;
			
		} else {

		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_SMALL) {
			FontModifier = 1;
		} else {
				FontModifier = 1;
		}
		}
		}
	}
}
