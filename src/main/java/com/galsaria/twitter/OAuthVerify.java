/*
 * Gets a request token on a background thread and opens its authorisation URL in a browser. When
 * the callback intent comes back, it trades the verifier for an access token, saves the token
 * under TwitterUtils' preference keys and posts tweetMessage. The twitter client and requestToken
 * are set in onCreate and read in onNewIntent, so the callback must reach this same instance after
 * the request-token thread has stored its token. A failed request, a refused callback and a
 * handled callback each end the activity.
 */
package com.galsaria.twitter;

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
 * Authorises the player's Twitter account, then posts the message in the extra "tweet_msg". It opens
 * the authorisation page in the browser, which comes back to this activity through its callback URI.
 */
public class OAuthVerify extends Activity {
	/**
	 * Passed with the request token as the return address, and the prefix that onNewIntent
	 * requires of the incoming data URI.
	 */
	public static final String	CALLBACK="groundskeeper-oauth://callback";
	Twitter						twitter;
	RequestToken				requestToken;
	String						tweetMessage;

	/**
	 * Lets the worker threads end the activity on the UI thread through runOnUiThread.
	 */
	final Runnable				closer=new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tweetMessage=getIntent().getStringExtra("tweet_msg");
		twitter=TwitterUtils.newTwitter();
		// The network call runs off the main thread; the browser is started back on the UI thread
		// once requestToken is set.
		new Thread() {
			public void run() {
				try {
					requestToken=twitter.getOAuthRequestToken(CALLBACK);
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(closer);
				}
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri=intent.getData();
		// No verifier means the player turned the request down.
		if ((uri==null) || !uri.toString().startsWith(CALLBACK) || (uri.getQueryParameter("oauth_verifier")==null)) {
			finish();
			return;
		}
		// Uses the requestToken stored by the thread started in onCreate.
		new Thread() {
			public void run() {
				try {
					AccessToken accessToken=twitter.getOAuthAccessToken(requestToken, uri.getQueryParameter("oauth_verifier"));
					SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(OAuthVerify.this);
					// The token is saved before sendTweet, which reads it back from these same
					// preferences.
					prefs.edit()
						.putString(TwitterUtils.PREF_TOKEN, accessToken.getToken())
						.putString(TwitterUtils.PREF_SECRET, accessToken.getTokenSecret())
						.commit();
					TwitterUtils.sendTweet(prefs, tweetMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after a successful post or a caught exception alike, so a handled callback
				// always closes the activity.
				runOnUiThread(closer);
			}
		}.start();
	}
}
