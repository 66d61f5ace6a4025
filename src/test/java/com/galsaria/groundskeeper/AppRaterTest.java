/*
 * Checks that a first launch shows no rating prompt. It then checks that a relaunch, once the
 * stored count and first-launch date pass the thresholds, shows the prompt, and that its positive
 * button starts a view intent for the game's store page.
 */
package com.galsaria.groundskeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galsaria.utils.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	@Test
	public void asksOnlyAfterEnoughLaunchesAndDaysAndRatingOpensTheStore() throws Exception {
		Start game=Game.toTitle(Game.launch());
		assertEquals(1, ShadowDialog.getShownDialogs().size());	// what's new only

		// Seeding the count one below the limit makes the relaunch's increment reach exactly
		// LAUNCHES_UNTIL_PROMPT (5). A first launch DAYS_UNTIL_PROMPT+1 days back passes the day
		// test.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppRater.PREFS, 0).edit()
			.putLong("launch_count", AppRater.LAUNCHES_UNTIL_PROMPT-1)
			.putLong("date_firstlaunch", System.currentTimeMillis()-(AppRater.DAYS_UNTIL_PROMPT+1)*24*60*60*1000L)
			.commit();
		game.event(new String[] {"0", "relaunch"});
		Game.toTitle(game);
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this game", shadowOf(dialog).getTitle());
		game.event(new String[] {"0", "dialog", "positive"});
		// The store intent is the last one that Start recorded.
		Intent store=game.started.get(game.started.size()-1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galsaria.groundskeeper", store.getDataString());
	}
}
