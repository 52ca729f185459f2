/*
 * Presents sharing options for a verse image that the launching intent hands over as a byte array,
 * along with the verse text and two reference strings. onCreate reads those extras and the
 * preferences, scales link text by screen size, then wires each control: the image and text go to
 * FacebookLaunch, an email chooser attaches a copy of the image written to external storage, and
 * tweets go through TwitterUtils, either directly or after the token activity authenticates.
 * Tweets run on a worker thread, and the success toast returns to the main thread through a
 * handler.
 */
package evdabex.android.bibleverses.widget.free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import evdabex.android.bibleverses.widget.free.twitter.PrepareRequestTokenActivity;
import evdabex.android.bibleverses.widget.free.twitter.TwitterUtils;

public class Share extends Activity {

	 
	Button shareFacebook = null;
	Button shareEmail = null;
	Button shareTwitter = null;
	Button addFavorites = null;
	Button readOnline = null;

	/**
	 * Mirrors the "disable_share" preference and is checked when it holds "0". It is hidden before
	 * the screen is shown.
	 */
	CheckBox check2;
    Spinner spr;
	String url="";
	/**
	 * Verse text sent to FacebookLaunch and, trimmed by getTweetMsg, to Twitter. It stays empty
	 * when the intent has no "verse" extra.
	 */
	String verseString="";
	String verse1="";
	/**
	 * Appended as the book query value of the online reading address. It is empty without a
	 * "verse2" extra.
	 */
	String verse2="";
	String BVWPApk = "";
	String BVCApk = "";
	
	int Version = 2;
	/**
	 * Image bytes from the "data" extra, forwarded to FacebookLaunch and written to a file by
	 * SaveByteArray. It stays null when the extra is absent.
	 */
	byte[] data = null;
	
	/**
	 * Name of the private preferences file that supplies Version, bible_version and disable_share.
	 */
	static String PREFNAME="BIBLEVERSES";
	/**
	 * Default preferences, where TwitterUtils keeps the authentication state it checks before
	 * sending.
	 */
	private SharedPreferences prefs;   // Twitter
	/**
	 * Created on the thread that builds the activity, so runnables posted from the tweet thread
	 * run on the main thread, where a Toast must be shown.
	 */
	private final Handler mTwitterHandler = new Handler();  // Twitter

	/**
	 * Parsed from a string preference, so a stored value that is not a whole number makes
	 * Integer.parseInt throw during onCreate.
	 */
	int BibleVersion=0;
    /**
     * Multiplier for the product link text sizes. It stays 1.0 unless InitScreenMetrics finds a
     * large or extra-large screen.
     */
    private float FontModifier = 1.0f;

	/**
	 * Posted by sendTweet's thread once TwitterUtils.sendTweet returns without throwing.
	 */
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Tweet sent !", Toast.LENGTH_LONG).show();
		}
	};
	
     private String[] array_spinner;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any text size is set, so the multiplier is ready when the link sizes are
		// computed.
		InitScreenMetrics(this);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);   // Twitter

		if (getIntent().hasExtra("data"))
		{
			data = getIntent().getExtras().getByteArray("data");
		}
		else
		{
			finish();
		}

		if (getIntent().hasExtra("verse"))
		{
			verseString = getIntent().getExtras().getString("verse");
		}

		BVWPApk = getString(R.string.bvwapk);
		BVCApk = getString(R.string.bvcapk);
		
		url  = getString(R.string.appurl);
		
		if (getIntent().hasExtra("verse1"))
		{
			verse1 = getIntent().getExtras().getString("verse1");
		}
		if (getIntent().hasExtra("verse2"))
		{
			verse2 = getIntent().getExtras().getString("verse2");
		}
		SharedPreferences pf=getSharedPreferences(PREFNAME, MODE_PRIVATE);
		Version=pf.getInt("Version", 2);
		pf.getInt("firstrun1", 0);
		String bibleversionstring = pf.getString("bible_version", "0");
		BibleVersion = Integer.parseInt(bibleversionstring);

		setContentView(R.layout.share);
		
		check2=(CheckBox)this.findViewById(R.id.checkBox3);
		String EnableShareButton=pf.getString("disable_share", "1");
		// The default "1" leaves the box unchecked; only the exact string "0" checks it.
		if("0".equals(EnableShareButton))
		{
			check2.setChecked(true);
		}
		else
		{
			check2.setChecked(false);
		}
		
		spr = (Spinner) this.findViewById(R.id.spinner1);
        spr.setVisibility(View.GONE);
		
		shareFacebook = (Button) findViewById(R.id.Button01);
		shareFacebook.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) {
					Intent dialogIntent = new Intent(getBaseContext(), FacebookLaunch.class);
			    	dialogIntent.putExtra("data", data);
					dialogIntent.putExtra("verse", verseString);
					// Required because the activity is started through the application context,
					// which has no task of its own to join.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
			}	
		});
		
		shareEmail = (Button) findViewById(R.id.Button03);
		shareEmail.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) {
				//Share by email
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		
				// The file is written before the intent is filled in. A null path means the write
				// failed, and the mail goes out without an attachment.
				String filePath = SaveByteArray();

				  intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bible Verses Live Wallpaper App");
		
				intent.setType("image/jpeg");
				if (filePath != null)
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out this Bible Verses Widget, you can download it here: https://market.android.com/details?id=evdabex.android.bibleverses.widget.free");
				
				startActivity(Intent.createChooser(intent, "Send email..."));
			}

			
			
			
		});

		shareTwitter = (Button) findViewById(R.id.Button02);
		shareTwitter.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) {

				// send tweet directly when authenticated, otherwise authenticate first
				 if (TwitterUtils.isAuthenticated(prefs)) {
					 sendTweet();
				 } else {
					 Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
					 // When not yet authenticated, the trimmed message travels with the intent to
					 // PrepareRequestTokenActivity instead of being sent here.
					 i.putExtra("tweet_msg", getTweetMsg());
					 startActivity(i); 
				 }
			}
		});
		
		readOnline = (Button) findViewById(R.id.Button05);
		readOnline.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) {
				
				// verse2 becomes the SBook query value; with no "verse2" extra that value is
				// empty.
				Uri uri = Uri.parse("http://bible-study.verses.example/Book-Chapter.aspx?SBook="+verse2); 
				
				startActivity(new Intent(Intent.ACTION_VIEW, uri));

				finish();
			}
		});
		

		
		check2.setVisibility(View.GONE);
	    addFavorites = (Button)this.findViewById(R.id.Button04);
	    addFavorites.setVisibility(View.GONE);
		
		TextView textEmail = (TextView)findViewById(R.id.aboutemail);
		SpannableString content = new SpannableString("Click here to send Feedback.");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textEmail.setText(content);
		textEmail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Send feedback by email
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				
				intent.setType("text/html");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@verses.example" });
				
				startActivity(Intent.createChooser(intent, "Send email..."));
				
				
			}
		});
		
		TextView textBVC = (TextView)findViewById(R.id.bvc);
		SpannableString contentBVC = new SpannableString("Bible Verses Companion");
		contentBVC.setSpan(new UnderlineSpan(), 0, contentBVC.length(), 0);
		textBVC.setText(contentBVC);
		// setTextSize takes scaled pixels, so on a large screen the link is 18 × 1.5 = 27 sp, and
		// on an extra-large one 36 sp.
		textBVC.setTextSize(18 * FontModifier);
		textBVC.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent updateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(BVCApk));
				try {
					startActivity(updateIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		TextView textBVWP = (TextView)findViewById(R.id.bwp);
		SpannableString contentbwp = new SpannableString("Bible Verses Live Wallpaper");
		contentbwp.setSpan(new UnderlineSpan(), 0, contentbwp.length(), 0);
		textBVWP.setText(contentbwp);
		textBVWP.setTextSize(18 * FontModifier);
		textBVWP.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent updateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(BVWPApk));
				try {
					startActivity(updateIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		});

		TextView textOtherApps = (TextView)findViewById(R.id.otherapps);
		SpannableString contentView = new SpannableString("View our other Apps.");
		contentView.setSpan(new UnderlineSpan(), 0, contentView.length(), 0);
		textOtherApps.setText(contentView);
		textOtherApps.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			
				Uri uri = Uri.parse("http://www.verses.example/Software/Android.aspx"); 
				
				startActivity(new Intent(Intent.ACTION_VIEW, uri));

				finish();
			}
		});
		
		TextView Favs = (TextView)findViewById(R.id.Favs);
	    Favs.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps tweets within 140 characters. Longer text is cut to its first 137 characters and "..."
	 * is added, so a 200-character verse becomes 137 + 3 = 140 characters. Text of exactly 140
	 * characters is sent unchanged.
	 */
	private String getTweetMsg() {
		if (verseString.length() > 140)
		{
		    return verseString.subSequence(0,137) + "...";
		}
		else
		{
			return verseString;
		}
	}

	/**
	 * Runs the network call on a new thread so the main thread is not blocked. Any exception is
	 * printed and the user sees no message; the toast appears only on success.
	 */
	public void sendTweet() {
		Thread t = new Thread() {
			public void run() {
				try {
					
					TwitterUtils.sendTweet(prefs, getTweetMsg());
					mTwitterHandler.post(mUpdateTwitterNotification);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}	
		};
		
		t.start();	
	}    




	
	/**
	 * Writes the image bytes to photo.jpg in the external storage root. Any earlier copy is
	 * deleted first, so each share replaces the last image. Only IOException is caught; when the
	 * write fails, null is returned and no attachment is offered.
	 */
	private String SaveByteArray() {

		// Determine Name
		File photo = new File(Environment.getExternalStorageDirectory(),
				"photo.jpg");

		if (photo.exists()) {
			photo.delete();
		}

		try {
			// Write the image bytes to the file.
			FileOutputStream fos = new FileOutputStream(photo.getPath());

			// The inner finally closes the stream even when write throws. That IOException then
			// reaches the outer catch, and null is returned.
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return photo.getPath();
	}

    public void InitScreenMetrics(Context context)
    {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits. Extra-large
        // screens get 2.0 and large ones 1.5; normal, small and undefined sizes all get 1.0.
        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	FontModifier = 2.00f;
        }
        else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
        	FontModifier = 1.50f;
        }
        else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
        	FontModifier = 1.00f;
        }
        else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
        	FontModifier = 1.00f;
        }
        else
        {
        	FontModifier = 1.00f;
        }

    }

}
