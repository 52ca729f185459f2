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
		try {
			FileOutputStream fos = new FileOutputStream(photo);
			fos.write(getIntent().getByteArrayExtra("data"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.facebook.katana");
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("verse"));
		startActivity(intent);

		finish();
	}
}
