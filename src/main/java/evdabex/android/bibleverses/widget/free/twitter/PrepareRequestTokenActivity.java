/*
 * The work runs in two passes. An intent without data starts getRequestToken. The callback intent,
 * arriving through onCreate or onNewIntent, runs getAccessToken, which stores the access token
 * pair under TwitterUtils' keys and posts the saved message. Both network steps run on background
 * threads and return to the UI thread to open the browser or to finish.
 */
package evdabex.android.bibleverses.widget.free.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the user in to Twitter with OAuth, then sends the "tweet_msg" extra. It gets a request
 * token, opens Twitter's authorization page in the browser, and the browser comes back to this
 * activity with the callback URL. The request token and the message are kept in the default
 * shared preferences until then, so the callback also works when it starts a new instance.
 */
public class PrepareRequestTokenActivity extends Activity {

	/**
	 * Twitter sends the browser to this URL after the user allows access, and its oauth_verifier
	 * query parameter is what getAccessToken trades for the access token.
	 */
	static final String CALLBACK_URL = "bibleverses-oauth://callback";

	private SharedPreferences prefs;

	/**
	 * Shared by both threads so that finish always runs on the UI thread, after a failure or after
	 * posting.
	 */
	final Runnable mFinish = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Data on the intent means it is the OAuth callback; otherwise it is a new share request
		// with the message in "tweet_msg".
		if (getIntent().getData() != null)
		{
			getAccessToken(getIntent().getData());
		}
		else
		{
			getRequestToken(getIntent().getStringExtra("tweet_msg"));
		}
	}

	/**
	 * When the callback reaches an instance that is already running, it arrives here. It is not
	 * passed to setIntent, so getIntent still returns the first intent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent without data sent to a running instance is ignored here and starts no new
		// sign-in.
		if (intent.getData() != null)
		{
			getAccessToken(intent.getData());
		}
	}

	private void getRequestToken(final String msg) {
		// The OAuth calls go over the network, which Android does not allow on the main thread, so
		// they run on a plain thread.
		Thread t = new Thread() {
			public void run() {
				try {

					Twitter twitter = TwitterUtils.newTwitter();
					RequestToken token = twitter.getOAuthRequestToken(CALLBACK_URL);
					// commit writes synchronously, so the token and message are stored before the
					// browser opens and a new instance created by the callback can read them.
					prefs.edit()
						.putString("request_token", token.getToken())
						.putString("request_token_secret", token.getTokenSecret())
						.putString("tweet_msg", msg)
						.commit();
					// RequestToken.getAuthorizationURL() reads twitter4j's shared configuration,
					// so the URL is made from this instance's one.
					final Uri url = Uri.parse(twitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + token.getToken());
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, url));
						}
					});

				} catch (Exception ex) {
					ex.printStackTrace();
					// On any failure the activity simply closes and shows nothing.
					runOnUiThread(mFinish);
				}
			}
		};

		t.start();
	}

	private void getAccessToken(final Uri uri) {
		Thread t = new Thread() {
			public void run() {
				try {

					// The request token is rebuilt from the pair getRequestToken stored, because
					// the callback may arrive in a different instance.
					RequestToken requestToken = new RequestToken(prefs.getString("request_token", ""), prefs.getString("request_token_secret", ""));
					AccessToken token = TwitterUtils.newTwitter().getOAuthAccessToken(requestToken, uri.getQueryParameter("oauth_verifier"));
					prefs.edit()
						.putString(TwitterUtils.ACCESS_TOKEN, token.getToken())
						.putString(TwitterUtils.ACCESS_TOKEN_SECRET, token.getTokenSecret())
						.commit();
					// The message comes from preferences because the callback intent carries only
					// the verifier.
					TwitterUtils.sendTweet(prefs, prefs.getString("tweet_msg", ""));

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs after both success and failure, so the activity always closes once the
				// callback is handled.
				runOnUiThread(mFinish);
			}
		};

		t.start();
	}
}
