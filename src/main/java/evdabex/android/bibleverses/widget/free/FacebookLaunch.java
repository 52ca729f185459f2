/*
 * Writes the byte array from the "data" extra to facebook.jpg in external storage and sends an
 * ACTION_SEND limited to the Facebook package. The share carries that file as its stream and the
 * "verse" extra as its text, and the activity finishes at once. If the write fails, the share
 * still goes out with the text alone.
 */
package evdabex.android.bibleverses.widget.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the verse image ("data") and its text ("verse") to the Facebook app as a share, then
 * closes.
 */
public class FacebookLaunch extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		File photo = new File(Environment.getExternalStorageDirectory(), "facebook.jpg");
		Uri picture = Uri.fromFile(photo);
		try {
			FileOutputStream fos = new FileOutputStream(photo);
			try {
				fos.write(getIntent().getByteArrayExtra("data"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// With the URI cleared, the share below goes out without a stream instead of pointing
			// at a file that may be partial or absent.
			picture = null;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.facebook.katana");
		intent.setType("image/jpeg");
		if (picture != null)
			intent.putExtra(Intent.EXTRA_STREAM, picture);
		intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("verse"));
		startActivity(intent);

		// The activity only passes the share on, so it closes right after starting it and leaves
		// nothing on the back stack.
		finish();
	}
}
