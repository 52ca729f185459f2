package evdabex.android.bibleverses.widget.free.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evdabex.android.bibleverses.widget.free.R;
import evdabex.android.bibleverses.widget.free.Share;
import standin.twitter.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareTwitterTest {

	private static final String[][] ENDPOINTS = {
		{"twitter4j.restBaseURL", "/1.1/"},
		{"twitter4j.oauth.requestTokenURL", "/oauth/request_token"},
		{"twitter4j.oauth.authorizationURL", "/oauth/authorize"},
		{"twitter4j.oauth.accessTokenURL", "/oauth/access_token"},
	};

	private final TwitterStandIn twitter = new TwitterStandIn();

	@Before
	public void pointTwitter4jAtStandIn() throws Exception {
		twitter.start();
		for (String[] e : ENDPOINTS) {
			System.setProperty(e[0], twitter.baseUrl() + e[1]);
		}
	}

	@After
	public void stopStandIn() {
		for (String[] e : ENDPOINTS) {
			System.clearProperty(e[0]);
		}
		twitter.stop();
	}

	@Test
	public void signsInThenTweetsAndUnknownTokenIsRefused() throws Exception {
		String verse = "John 3:16 \"For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.\"";
		String tweet = verse.substring(0, 137) + "...";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Share.class)
			.putExtra("data", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9})
			.putExtra("verse", verse);
		Share share = Robolectric.buildActivity(Share.class, start).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(share);
		View button = share.findViewById(R.id.Button02);

		// Not signed in: the tap opens the sign-in activity with the cut verse.
		assertFalse(TwitterUtils.isAuthenticated(prefs));
		button.performClick();
		Intent prepare = shadowOf(share).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), prepare.getComponent().getClassName());
		assertEquals(tweet, prepare.getStringExtra("tweet_msg"));

		// It gets a request token and opens the authorization page.
		ActivityController<PrepareRequestTokenActivity> signIn = Robolectric.buildActivity(PrepareRequestTokenActivity.class, prepare);
		runAndWait(signIn::setup);
		Intent browser = shadowOf(signIn.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(twitter.baseUrl() + "/oauth/authorize?oauth_token="));

		// The browser follows the page to the callback, which comes back to the activity.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		assertEquals("bibleverses-oauth", callback.getScheme());
		runAndWait(() -> signIn.newIntent(new Intent(Intent.ACTION_VIEW, callback)));
		assertTrue(TwitterUtils.isAuthenticated(prefs));
		assertEquals(List.of(tweet), twitter.statuses);
		assertTrue(signIn.get().isFinishing());

		// Signed in: the tap sends at once.
		runAndWait(button::performClick);
		assertEquals(List.of(tweet, tweet), twitter.statuses);
		assertEquals("Tweet sent !", ShadowToast.getTextOfLatestToast());

		// A token the service did not issue is refused, and no toast shows.
		prefs.edit().putString(TwitterUtils.ACCESS_TOKEN, "not-issued").commit();
		ShadowToast.reset();
		runAndWait(button::performClick);
		assertEquals(2, twitter.statuses.size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Runs the action, waits for the app threads it started, then runs what they posted to the main thread. */
	private static void runAndWait(Runnable action) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getClass().getName().startsWith("evdabex.")) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
