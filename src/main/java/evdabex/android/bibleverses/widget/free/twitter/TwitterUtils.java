/*
 * Holds the preference keys for the access token pair and builds Twitter instances with the app's
 * consumer credentials. sendTweet posts a status with the stored pair. isAuthenticated tells
 * whether PrepareRequestTokenActivity has already stored both values.
 */
package evdabex.android.bibleverses.widget.free.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter access for sharing a verse. The access token and its secret are kept in the default
 * shared preferences once PrepareRequestTokenActivity has signed the user in.
 */
public class TwitterUtils {

	/**
	 * Consumer credentials given to every instance that newTwitter builds.
	 */
	static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/**
	 * Preference keys under which PrepareRequestTokenActivity writes the access token pair and
	 * sendTweet reads it.
	 */
	static final String ACCESS_TOKEN = "oauth_token";
	static final String ACCESS_TOKEN_SECRET = "oauth_token_secret";

	public static boolean isAuthenticated(SharedPreferences prefs) {
		// Both values must be present; if only one was stored, the user still counts as not signed
		// in.
		return prefs.getString(ACCESS_TOKEN, null) != null && prefs.getString(ACCESS_TOKEN_SECRET, null) != null;
	}

	/**
	 * A blocking network call that throws on any failure, so callers must run it off the main
	 * thread and handle the exception, as PrepareRequestTokenActivity does.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		Twitter twitter = newTwitter();
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString(ACCESS_TOKEN, ""), prefs.getString(ACCESS_TOKEN_SECRET, "")));
		twitter.updateStatus(msg);
	}

	/**
	 * A new ConfigurationBuilder reads twitter4j's settings (endpoints included) when it is made,
	 * so each call gets the current ones rather than those of twitter4j's shared configuration.
	 */
	static Twitter newTwitter() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CONSUMER_SECRET);
		return new TwitterFactory(cb.build()).getInstance();
	}
}
