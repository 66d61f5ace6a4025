package com.galsaria.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Keeps the player's Twitter access token in the shared preferences and posts with it. The endpoints
 * come from twitter4j's own settings (twitter4j.properties and its system properties).
 */
public class TwitterUtils {
	public static final String	CONSUMER_KEY="YOUR_TWITTER_CONSUMER_KEY";
	public static final String	CONSUMER_SECRET="YOUR_TWITTER_CONSUMER_SECRET";
	public static final String	PREF_TOKEN="oauth_token";
	public static final String	PREF_SECRET="oauth_token_secret";

	public static boolean isAuthenticated(SharedPreferences prefs) {
		// Both the token and its secret must be stored.
		return (prefs.getString(PREF_TOKEN, null)!=null) && (prefs.getString(PREF_SECRET, null)!=null);
	}

	/**
	 * Throws TwitterException when the post fails; callers decide what follows.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException {
		Twitter twitter=newTwitter();
		// The token is read from the preferences again for every post.
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString(PREF_TOKEN, ""), prefs.getString(PREF_SECRET, "")));
		twitter.updateStatus(msg);
	}

	/** A client with the game's consumer key; the settings are read again for every client. */
	static Twitter newTwitter() {
		return new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET)
				.build()).getInstance();
	}
}
