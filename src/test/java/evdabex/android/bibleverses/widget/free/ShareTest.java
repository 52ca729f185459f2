/*
 * Tests of the Share screen, opened with a fixed picture and the three verse extras. The email
 * button writes the picture to photo.jpg and offers it in a mail with a subject and text. The
 * Facebook button hands off to FacebookLaunch, which writes its own copy and sends it to the
 * Facebook app. The link buttons and the read-online button start view intents.
 */
package evdabex.android.bibleverses.widget.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * A short fixed array that is only compared byte for byte with the files the screens write.
	 */
	private static final byte[] PICTURE = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
	private final Context ctx = RuntimeEnvironment.getApplication();

	private Activity open() {
		// "verse" is the reference in brackets followed by the text, the form the verse screen
		// sends. "verse1" and "verse2" are the text and the reference on their own.
		Intent intent = new Intent(ctx, Share.class).putExtra("data", PICTURE)
				.putExtra("verse", "(Psalm 23:1)  The LORD is my shepherd; I shall not want.")
				.putExtra("verse1", "The LORD is my shepherd; I shall not want.").putExtra("verse2", "Psalm 23:1");
		return Robolectric.buildActivity(Share.class, intent).setup().get();
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void emailOffersThePictureWrittenToPhotoJpg() throws Exception {
		open().findViewById(R.id.Button03).performClick();

		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		// The written file must hold exactly the extra's bytes.
		assertArrayEquals(PICTURE, Files.readAllBytes(photo.toPath()));
		// As with the feedback link, the mail is the EXTRA_INTENT of a chooser.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		assertEquals(Uri.parse("file://" + photo.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Bible Verses Live Wallpaper App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this Bible Verses Widget"));
	}

	@Test
	public void facebookGetsThePictureAndTheVerse() throws Exception {
		open().findViewById(R.id.Button01).performClick();
		Intent launch = nextStarted();
		// The button only starts FacebookLaunch. Robolectric records that start but does not run
		// the activity, so the test builds it below from the same intent.
		assertEquals(FacebookLaunch.class.getName(), launch.getComponent().getClassName());

		Activity facebook = Robolectric.buildActivity(FacebookLaunch.class, launch).setup().get();
		Intent post = nextStarted();
		assertEquals(Intent.ACTION_SEND, post.getAction());
		assertEquals("com.facebook.katana", post.getPackage());
		assertEquals("image/jpeg", post.getType());
		Uri picture = post.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream points to FacebookLaunch's own file, so this checks a second copy, separate
		// from photo.jpg.
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(picture.getPath()).toPath()));
		assertEquals("(Psalm 23:1)  The LORD is my shepherd; I shall not want.", post.getStringExtra(Intent.EXTRA_TEXT));
		// FacebookLaunch finishes in onCreate as soon as the share is started.
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void readOnlineAndLinksOpen() {
		Activity share = open();
		share.findViewById(R.id.bvc).performClick();
		assertEquals(ctx.getString(R.string.bvcapk), nextStarted().getDataString());
		share.findViewById(R.id.bwp).performClick();
		assertEquals(ctx.getString(R.string.bvwapk), nextStarted().getDataString());
		share.findViewById(R.id.aboutemail).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("developer@verses.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		share.findViewById(R.id.Button05).performClick();
		// The read-online address ends with the "verse2" reference, put in without URL encoding.
		assertEquals("http://bible-study.verses.example/Book-Chapter.aspx?SBook=Psalm 23:1", nextStarted().getDataString());
		// Opening the passage also closes the Share screen.
		assertTrue(share.isFinishing());
	}
}
