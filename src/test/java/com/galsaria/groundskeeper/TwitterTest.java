/*
 * Shares scores from the game-over screen against a local TwitterServer. The first share must go
 * through OAuthVerify, store the token and post; later shares post directly. A callback without a
 * verifier posts nothing.
 */
package com.galsaria.groundskeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.galsaria.twitter.OAuthVerify;
import com.galsaria.twitter.TwitterUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	// twitter4j keeps the endpoints it read first, so one stand-in serves all the tests
	static TwitterServer	server;

	@Before
	public void startServer() throws Exception {
		// One server lives for the whole class; its tweet list is emptied before each test.
		if (server==null) server=new TwitterServer();
		server.tweets.clear();
	}

	/** Ends a run with the score and taps the share button on the game-over screen. */
	static void share(Start game, int score) throws Exception {
		Game.startRun(game);
		myCanvas.myPlayer.score=score;
		Game.kill();
		// 50 frames let the game-over screen appear before the share button at 250,30 is tapped.
		game.frames(50);
		game.touch(250, 30);
		game.release();
		game.frames(1);
	}

	@Test
	public void aFirstShareAuthorisesThroughOAuthVerifyThenLaterSharesPostAtOnce() throws Exception {
		Start game=Game.launch();
		// Setting twitter lets Start.host answer the authorisation page.
		game.twitter=server;
		share(game, 17);
		// The first share must have run OAuthVerify to its end and left a token in the game's
		// preferences.
		assertTrue(game.oauth.get().isFinishing());
		assertTrue(TwitterUtils.isAuthenticated(Startup.prefs));
		assertEquals(1, server.tweets.size());
		assertTrue(server.tweets.get(0).startsWith("I scored 17! check out FREE game #Groundskeeper"));

		share(game, 20);
		assertEquals(2, server.tweets.size());
		assertTrue(server.tweets.get(1).startsWith("I scored 20!"));
		assertEquals(255, game.app.get().myCanvas.tweetAlphaTarget);
	}

	@Test
	public void aCallbackWithoutAVerifierPostsNothing() {
		ActivityController<OAuthVerify> oauth=Robolectric.buildActivity(OAuthVerify.class,
				new Intent().putExtra("tweet_msg", "I scored 30!")).setup();
		// The callback carries denied in place of oauth_verifier, so onNewIntent finishes without
		// any network call.
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(OAuthVerify.CALLBACK+"?denied=yes")));
		assertTrue(oauth.get().isFinishing());
		assertEquals(List.of(), server.tweets);
	}
}
