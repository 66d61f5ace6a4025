/*
 * Checks that the game's Tune is playing by the title, is released and set to null when the
 * activity pauses, and plays again on resume. A profile with usemusic off leaves it created but
 * silent.
 */
package com.galsaria.groundskeeper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TuneTest {
	@Test
	public void musicPlaysFromTheTitleIsFreedOnPauseAndRestartsInPlayOnResume() throws Exception {
		Start game=Game.toTitle(Game.launch());
		assertTrue(myCanvas.myGameMusic.isPlaying());
		game.app.pause();
		assertNull(myCanvas.myGameMusic);
		game.app.resume();
		assertTrue(myCanvas.myGameMusic.isPlaying());
	}

	@Test
	public void withMusicOffInTheProfileNothingPlays() throws Exception {
		// Written before the launch, so the profile loaded at startup already has music off.
		RuntimeEnvironment.getApplication().getSharedPreferences(myCanvas.PROFILEID, 0).edit().putBoolean("usemusic", false).commit();
		Game.toTitle(Game.launch());
		assertNotNull(myCanvas.myGameMusic);
		assertFalse(myCanvas.myGameMusic.isPlaying());
	}
}
