/*
 * Shows one verse over a rotating background image, with buttons to read, share, open settings or
 * upgrade. onCreate reads the purchase flag first, because LoadStorage uses it to pick the verse
 * file and LoadImage uses it to pick the image set and cycle length. It scales fonts by screen
 * size, then fills the text views before LoadStorage writes into them. It finds the AnimView
 * before LoadImage hands it a drawable. The activity's persistent state is kept in the
 * "BIBLEVERSESWIDGET" preferences: imageIndex, verseIndex, translation and runCount.
 */
package evdabex.android.bibleverses.widget.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class BibleVersesWidgetActivity extends Activity {
	
	/**
	 * Length of the image cycle. It is static, and LoadImage raises it to 12 when the upgrade is
	 * unlocked.
	 */
	private static int MaxImages = 6;
	
	/**
	 * Set by LoadImage to the name of the chosen background.
	 */
	static String ImageName =  "p1";
	/**
	 * Set by LaunchShare from the current verse text and reference.
	 */
	static String verse = "";
	static String verse1 = "";
	static String verse2 = "";
	
	AnimView oBackground = null;
	TextView oTextVerse = null;
	TextView oTextVerseIndex = null;
	Button oButtonShare = null;
	Button oButtonRead = null;
	Button oButtonSettings = null;
	Button oButtonUpgrade = null;
	
	/**
	 * Stays -1 when the intent carries no extras, and becomes
	 * AppWidgetManager.INVALID_APPWIDGET_ID (0) when extras lack the id.
	 */
	int mAppWidgetId = -1;
	
	private float FontModifier = 1.0f;
	
	int FontSize = 20;
	int ButtonFontSize = 12;
	
	int iRunCount = 0;
	
	String verseString = "";
	String verseIndex = "";
	
	boolean Unlocked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Unlocked = new EvdabexStorageAndSecurity().GetPurchased(this, "bvwidget_upgrade");
	    
	    InitScreenMetrics(this);
	    
	    // For example, a large screen gives a modifier of 1.5, turning 20 into 30 and 12 into 18.
	    FontSize = (int)(FontSize * FontModifier);
	    ButtonFontSize = (int)(ButtonFontSize * FontModifier);
	
		// Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        Log.i("Widget", "a" + String.valueOf(mAppWidgetId), null);
        
		oBackground = (AnimView) findViewById(R.id.imageView1);
		oTextVerse = (TextView) findViewById(R.id.textVerse);
		oTextVerse.setShadowLayer(2, 1, 1, Color.BLACK);
		oTextVerse.setTextColor(Color.WHITE);
		oTextVerse.setTextSize(FontSize);
		oTextVerseIndex = (TextView) findViewById(R.id.textVerseIndex);
		oTextVerseIndex.setShadowLayer(2, 1, 1, Color.BLACK);
		oTextVerseIndex.setTextColor(Color.WHITE);
		oTextVerseIndex.setTextSize(FontSize);
		
		LoadStorage();
		
		LoadImage();
					
		oButtonShare = (Button) findViewById(R.id.btnShare);
		oButtonRead = (Button) findViewById(R.id.btnRead);
		oButtonSettings = (Button) findViewById(R.id.btnOptions);
		oButtonUpgrade = (Button) findViewById(R.id.btnUpgrade);
		
		if (Unlocked) {
			oButtonUpgrade.setVisibility(View.GONE);
		}
		
		oButtonRead.setTextSize(ButtonFontSize);
		oButtonSettings.setTextSize(ButtonFontSize);
		oButtonShare.setTextSize(ButtonFontSize);
		oButtonUpgrade.setTextSize(ButtonFontSize);
		
		oButtonRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the current verse reference in a browser, then closes this activity.
				Uri uri = Uri.parse("http://bible-study.example/Book-Chapter.aspx?SBook=" + oTextVerseIndex.getText());
			    startActivity(new Intent(Intent.ACTION_VIEW, uri));
				finish();
			}
		});

		oButtonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), BibleVersesWidgetActivitySettings.class);
				// The widget id is forwarded under "WidgetId" so the settings screen can tell
				// which widget opened it.
				i.putExtra("WidgetId", mAppWidgetId);
				startActivityForResult(i, 0);
			}
		});
		
		oButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LaunchShare();
			}
		});
		
		oButtonUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), UpgradeUnlock.class);
				i.putExtra("WidgetId", mAppWidgetId);
				startActivityForResult(i, 0);
			}
		});

	    // The check `< 1` covers both the -1 default and the invalid id of 0. runCount is saved
	    // only in this branch. Stored 0 reads as 1 and the dialog shows. Stored 1 reads as 2 and
	    // it shows again. Stored 2 reads as 3 and the condition fails, so nothing more is saved.
	    // The dialog therefore appears on the first two launches without a widget id.
	    if ((mAppWidgetId < 1) & (iRunCount < 3) )
	    {
	    		new AlertDialog.Builder(this).setTitle("Activate Widget").setMessage(getResources().getText(R.string.widget_instruction)).setIcon(R.drawable.icon).setNeutralButton("Close", null).show();
	    		
	    		SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
				SharedPreferences.Editor editor = pf.edit();
				editor.putInt("runCount", iRunCount);
				editor.commit();
	    }

	}

	/**
	 * Advances the stored image index by one per launch, wrapping past MaxImages, and starts the
	 * background animation with the matching drawable. In the free set, stored 6 becomes 7, which
	 * exceeds 6 and wraps to 1. The first run reads the default of 0 and shows image 1.
	 */
	private void LoadImage()
	{
		if (Unlocked) {
			MaxImages = 12;
		}
		
		SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
		
		int iIndex = pf.getInt("imageIndex", 0);
		iIndex++;
		
		if (iIndex > MaxImages) {
			iIndex = 1;
		}
		
		// The new index is saved before the image is loaded, so the next launch continues from it.
		SharedPreferences.Editor editor = pf.edit();
		editor.putInt("imageIndex", iIndex);
		editor.commit();
		
		Drawable dr = null;
		
		if (!Unlocked) {
			switch (iIndex) {
				case 1:
					dr = getResources().getDrawable(R.drawable.p1);
					ImageName = "p1";
					break;
				case 2:
					dr = getResources().getDrawable(R.drawable.p2);
					ImageName = "p2";
					break;
				case 3:
					dr = getResources().getDrawable(R.drawable.p3);
					ImageName = "p3";
					break;
				case 4:
					dr = getResources().getDrawable(R.drawable.p4);
					ImageName = "p4";
					break;
				case 5:
					dr = getResources().getDrawable(R.drawable.p5);
					ImageName = "p5";
					break;
				case 6:
					dr = getResources().getDrawable(R.drawable.p6);
					ImageName = "p6";
					break;
				default:
					break;
			}
		} else {
			// The unlocked cycle interleaves the extra images p7 to p12 with the free images p1 to
			// p6.
			switch (iIndex) {
			case 1:
				dr = getResources().getDrawable(R.drawable.p7);
				ImageName = "p7";
				break;
			case 2:
				dr = getResources().getDrawable(R.drawable.p1);
				ImageName = "p1";
				break;
			case 3:
				dr = getResources().getDrawable(R.drawable.p8);
				ImageName = "p8";
				break;
			case 4:
				dr = getResources().getDrawable(R.drawable.p2);
				ImageName = "p2";
				break;
			case 5:
				dr = getResources().getDrawable(R.drawable.p9);
				ImageName = "p9";
				break;
			case 6:
				dr = getResources().getDrawable(R.drawable.p3);
				ImageName = "p3";
				break;
			case 7:
				dr = getResources().getDrawable(R.drawable.p10);
				ImageName = "p10";
				break;
			case 8:
				dr = getResources().getDrawable(R.drawable.p4);
				ImageName = "p4";
				break;
			case 9:
				dr = getResources().getDrawable(R.drawable.p11);
				ImageName = "p11";
				break;
			case 10:
				dr = getResources().getDrawable(R.drawable.p5);
				ImageName = "p5";
				break;
			case 11:
				dr = getResources().getDrawable(R.drawable.p12);
				ImageName = "p12";
				break;
			case 12:
				dr = getResources().getDrawable(R.drawable.p6);
				ImageName = "p6";
				break;
			default:
				break;
		
			}
		}
		
		// An index with no matching case leaves dr null, and then no animation is started.
		if (dr != null) {
			oBackground.AnimateBackground(this, dr, iIndex);
			
		}
	}
	
	private void LoadStorage() {
		SharedPreferences pf = getSharedPreferences("BIBLEVERSESWIDGET", MODE_PRIVATE);
		
		// verseIndex defaults to 1 and is only read here, not advanced.
		int iIndex = pf.getInt("verseIndex", 1);
		int iTranslation = pf.getInt("translation", -1);
		iRunCount = pf.getInt("runCount", 0);
		// The increment is in memory only. onCreate decides whether to persist it.
		iRunCount++;
		
		TextEngine oTE = new TextEngine();
		if (!Unlocked) {
			oTE.Load(this, "verses.txt");
		} else {
	    	// A missing translation (-1) loads the same file as 0. Any other value loads no file
	    	// before SetItem.
	    	switch (iTranslation) {
			case -1: 
				oTE.Load(this, "basicenglishverses.txt");
				break;
			case 0: 
				oTE.Load(this, "basicenglishverses.txt");
				break;
			case 1: 
				oTE.Load(this, "versesfull.txt");
				break;
			default:
				break;
			}
		}
		oTE.SetItem(iIndex);
		
		oTextVerse.setText(oTE.sCurrentItem);
		oTextVerseIndex.setText(oTE.sCurrentSubItem);
		
		verseString = oTE.sCurrentItem;
		verseIndex = oTE.sCurrentSubItem;
	}
	
	public void RandomStartAnimation(View v)
	{
		Animation an;
		
		 // Math.random() is in [0,1), so index is 0 to 4. The default branch exists so that `an`
		 // is definitely assigned for the compiler.
		 int index = (int )(Math.random() * 5); 
		 
		switch (index) {
		case 0:
			 an = AnimationUtils.loadAnimation( this, R.anim.spin);
		     break;
		case 1:
			 an = AnimationUtils.loadAnimation( this, R.anim.shake);
		     break;
		case 2:
			 an = AnimationUtils.loadAnimation( this, R.anim.new_icon2);
		     break;
		case 3:
			 an = AnimationUtils.loadAnimation( this, R.anim.shake2);
		     break;
		case 4:
			 an = AnimationUtils.loadAnimation( this, R.anim.shake3);
		     break;
			default:
				 an = AnimationUtils.loadAnimation( this, R.anim.spin);
		}
		
		v.startAnimation(an);
	}

	/**
	 * Maps the screen size class to a font multiplier: 2.0 for xlarge, 1.5 for large, and 1.0 for
	 * every other size.
	 */
	public void InitScreenMetrics(Context context) {
    	if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	FontModifier = 2.0f;
        } 	
    	else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
    		FontModifier = 1.5f;
    	}
    	else 
    		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
        {
    		FontModifier = 1.0f;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
        	FontModifier = 1.0f;
    	} else {
    		FontModifier = 1.0f;
    	}
    }
	
	private void LaunchShare()
	{
		// Screenshots the whole window through its drawing cache.
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		// The bitmap is copied before the cache is disabled, so later use does not depend on the
		// cache bitmap.
		Bitmap bmFaceBook = Bitmap.createBitmap(view.getDrawingCache());
	    view.setDrawingCacheEnabled(false); 
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bmFaceBook.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	    byte[] data = baos.toByteArray();
	    
	    Log.i("debug", String.valueOf(data.length));
	    
	    int iSize = data.length;
	    
	    // shrink the screenshot when the JPEG exceeds about 500 KB
	    if (iSize > 500000)
	    {
	    	// Each side is scaled by the byte ratio minus 0.1, so the area shrinks by about the
	    	// square of that factor. For 800000 bytes the scale is 0.625 - 0.1 = 0.525, and a
	    	// 1080x1920 capture becomes 567x1008.
	    	float scale = 500000f/iSize - 0.1f;
	    	
	    	int iWidth = (int)(bmFaceBook.getWidth() * scale);
	    	int iHeight = (int)(bmFaceBook.getHeight() * scale);
	    	
	    	bmFaceBook = Bitmap.createScaledBitmap(bmFaceBook, iWidth, iHeight, false);
	    	ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
	    	bmFaceBook.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
	    	data = baos1.toByteArray();
	    }
	    
	    Log.i("debug", "New " +  String.valueOf(data.length));
	    
		verse = "(" + verseIndex + ")  "  + verseString;
		verse1 = verseString;
		verse2 = verseIndex;

        Intent dialogIntent = new Intent(getBaseContext(), Share.class);
        dialogIntent.putExtra("data", data);
        dialogIntent.putExtra("verse", "(" + verseIndex + ")  "  + verseString);
        dialogIntent.putExtra("verse1", verseString);
        dialogIntent.putExtra("verse2", verseIndex);
        // This activity is started from the application context rather than an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(dialogIntent);
	}
	
	
}
