/*
 * Plays Startup through Start and Game to check the launch setup, the on-screen buttons and
 * shooting. It also covers monster and pickup rules, bullet cleanup, game-over scoring and
 * sharing, and how the player profile is saved and loaded. Several tests set static fields of
 * myCanvas directly and then run single frames or update calls. Each check therefore depends on
 * the state that the steps before it left.
 */
package com.galsaria.groundskeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	@Test
	public void launchSetsUpTheViewProfileOrientationSdksAndVersion() throws Exception {
		// Output is captured before the launch, so the lines printed while the activity starts can
		// be searched.
		ByteArrayOutputStream out=Game.captureOut();
		Start game=Game.launch();
		Startup app=game.app.get();
		assertSame(app, app.myCanvas.getParentActivity());
		assertTrue(app.myCanvas.activePlayer.useMusic);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
		assertEquals("v1.0", app.myCanvas.myVersion);
		assertFalse(app.myCanvas.keyBoardOut);
		assertTrue(out.toString().contains("ChartBoost.install"));
		assertTrue(out.toString().contains("HeyzapLib.load"));

		// With useArcadeMode set in the profile, a relaunch asks for portrait in place of sensor
		// landscape.
		app.getSharedPreferences(myCanvas.PROFILEID, 0).edit().putBoolean("useArcadeMode", true).commit();
		game.event(new String[] {"0", "relaunch"});
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.app.get().getRequestedOrientation());
	}

	@Test
	public void theOnScreenButtonsShowUnlessAKeyboardIsOut() throws Exception {
		Start game=Game.startRun(Game.launch());
		// the left button's place against bare ground
		assertNotEquals(game.screen.getPixel(400, 420), game.screen.getPixel(30, 420));
		// Marking the hard keyboard as out and relaunching sets keyBoardOut and hides the buttons,
		// so the same two pixels then match.
		Configuration keyboardOut=new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		keyboardOut.hardKeyboardHidden=Configuration.HARDKEYBOARDHIDDEN_NO;
		RuntimeEnvironment.getApplication().getResources().updateConfiguration(keyboardOut, null);
		game.event(new String[] {"0", "relaunch"});
		Game.startRun(game);
		assertTrue(game.app.get().myCanvas.keyBoardOut);
		assertEquals(game.screen.getPixel(400, 420), game.screen.getPixel(30, 420));
	}

	@Test
	public void shotsFromTheFireButtonKillASkullForAPointAndAHeart() throws Exception {
		Start game=Game.startRun(Game.launch());
		myCanvas view=game.app.get().myCanvas;
		game.frames(8);
		// The map is destroyed and worldAge reset before the skull is added at 50,18.
		view.destroyMap();
		myCanvas.worldAge=0;
		int skull=myCanvas.monsterAdd(Monster.mSKULL, 50, 18, 1, 0);
		// Holds the finger on the fire button for up to 24 frames, stopping as soon as the score
		// changes.
		game.touch(620, 420);
		for (int i=0; (i<24) && (myCanvas.myPlayer.score==0); i++) game.frames(1);
		assertEquals(1, myCanvas.myPlayer.score);
		assertEquals(3, myCanvas.myPlayer.energy);
		// The test expects the kill to drop a heart in the monster slot right after the skull's.
		assertEquals(Monster.mHEART, myCanvas.monsterList[skull+1].myType);
		assertFalse(myCanvas.monsterList[skull+1].deleted);
		// the HUD shows one digit for 1 and two for 10, against the sky below them, and the energy
		game.release();
		game.frames(1);
		// Pixel 72 matches the sky below it while the score has one digit and differs at 10; pixel
		// 760 lies on the energy display.
		assertEquals(game.screen.getPixel(72, 100), game.screen.getPixel(72, 42));
		assertNotEquals(game.screen.getPixel(760, 100), game.screen.getPixel(760, 42));
		myCanvas.myPlayer.score=10;
		game.frames(1);
		assertNotEquals(game.screen.getPixel(72, 100), game.screen.getPixel(72, 42));
	}

	@Test
	public void monstersHeartsAndPickupsFollowTheirRules() throws Exception {
		Start game=Game.startRun(Game.launch());
		myCanvas view=game.app.get().myCanvas;
		Player player=new Player();
		player.init(20, 18);
		Monster ghost=new Monster();
		ghost.init(Monster.mGHOST, 40, 18, 2, 0);
		// The first collide leaves aiState at 1; the second moves it to 2 and gives the player 2
		// points.
		ghost.aiState=1;
		ghost.collide(player);
		assertEquals(1, ghost.aiState);
		ghost.collide(player);
		assertEquals(2, ghost.aiState);
		assertEquals(2, player.score);

		// Expected: a hit from full energy leaves 3, a second hit leaves 2, and a hit with a
		// shield uses the shield point instead of energy.
		player.hit();
		assertEquals(3, player.energy);
		player.hit();
		assertEquals(2, player.energy);
		player.shieldCount=1;
		player.hit();
		assertEquals(2, player.energy);
		assertEquals(0, player.shieldCount);

		Monster thing=new Monster();
		thing.init(Monster.mHEART, 20, 18, 0, 0);
		// A heart with aiState 1 gives back one energy point and dies on its update.
		thing.aiState=1;
		thing.update(player, 72);
		assertEquals(3, player.energy);
		assertTrue(thing.died);
		// a dropped heart drifts sideways as it falls
		thing.init(Monster.mHEART, 20, 18, 0, 1);
		thing.update(player, 72);
		assertEquals(23, thing.x);
		// Both pickup subtypes, landed at y=18 with aiState 2, are collected in one update each;
		// together they leave shieldCount 6 and doubleAmmo 24.
		for (int subType=0; subType<2; subType++) {
			thing.init(Monster.mPICKUP, 20, 18, 4, subType);
			thing.y=18;
			thing.aiState=2;
			thing.update(player, 72);
			assertTrue(thing.died);
		}
		assertEquals(6, player.shieldCount);
		assertEquals(24, player.doubleAmmo);

		// a landed grock stops the player walking into it and turns a walker back
		view.destroyMap();
		// monsterAdd returns the slot index, used below to reach the monster in monsterList.
		int grock=myCanvas.monsterAdd(Monster.mGROCK, 40, 18, 4, 0);
		myCanvas.monsterList[grock].aiState=2;
		myCanvas.monsterList[grock].y=18;
		// The player at 36 walking right into the grock at 40 is put back at 34.
		player.x=36;
		player.xSpeed=1;
		myCanvas.monsterList[grock].update(player, 72);
		assertEquals(34, player.x);
		int skull=myCanvas.monsterAdd(Monster.mSKULL, 36, 18, 1, 0);
		myCanvas.monsterList[skull].aiState=1;
		myCanvas.monsterList[skull].xSpeed=1;
		// myPlayer is moved to x=0, away from the skull; after monsterUpdate the skull is expected
		// at 33 with xSpeed -1.
		myCanvas.myPlayer.x=0;
		view.monsterUpdate();
		assertEquals(34-1, myCanvas.monsterList[skull].x);
		assertEquals(-1, myCanvas.monsterList[skull].xSpeed);
	}

	@Test
	public void aShotFiredRightOnAWideScreenIsFreedAtTheBuffersEdge() throws Exception {
		Start game=new Start();
		// A 1280x720 screen is wider than the helpers' 800x480; a right-moving player bullet from
		// x=60 must be deleted within six bulletUpdate calls.
		game.launch(1280, 720);
		Game.startRun(game);
		myCanvas view=game.app.get().myCanvas;
		myCanvas.bulletAdd(Bullets.bNORMAL, 60, 22, 1, Bullets.OWNER_PLAYER);
		for (int i=0; i<6; i++) view.bulletUpdate();
		for (Bullets bullet : myCanvas.bulletList) assertTrue(bullet.deleted);
	}

	@Test
	public void gameOverKeepsATopScoreOffersSharingAndLimitsInterstitials() throws Exception {
		ByteArrayOutputStream out=Game.captureOut();
		Start game=Game.startRun(Game.launch());
		myCanvas view=game.app.get().myCanvas;
		// Score 17 on a fresh profile becomes the top score, offers a tweet and adds a headstone
		// effect; after 48 frames the run is over.
		myCanvas.myPlayer.score=17;
		Game.kill();
		game.frames(1);
		assertEquals(17, view.activePlayer.topScore);
		assertTrue(myCanvas.askTweet);
		boolean headstone=false;
		for (FX fx : myCanvas.fxList) headstone|=!fx.deleted && (fx.fType==FX.fHEADSTONE);
		assertTrue(headstone);
		game.frames(48);
		assertFalse(myCanvas.worldInGame);

		Game.startRun(game);
		// A lower score keeps the top score at 17 and offers no tweet. Across both runs the
		// captured output must hold one score submission, of 17, and one pregame interstitial.
		myCanvas.myPlayer.score=16;
		Game.kill();
		game.frames(1);
		assertFalse(myCanvas.askTweet);
		assertEquals(17, view.activePlayer.topScore);
		assertEquals(1, out.toString().split("HeyzapLib.submitScore 17 \"17 points\" uG").length-1);
		assertEquals(1, out.toString().split("HeyzapLib.submitScore").length-1);
		assertEquals(1, out.toString().split("showInterstitial pregame").length-1);
	}

	@Test
	public void theProfileSavedWithTheStateIsWhatTheRecreatedViewLoads() throws Exception {
		Start game=Game.toTitle(Game.launch());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		game.app.get().myCanvas.activePlayer.topScore=42;
		// After recreate the new view starts in GameState 41 with topScore 42, the profile saved
		// with the instance state.
		game.event(new String[] {"0", "recreate"});
		myCanvas view=game.app.get().myCanvas;
		assertEquals(41, view.GameState);
		assertEquals(42, view.activePlayer.topScore);
		// the what's-new version was kept, so it is not shown again
		Game.toTitle(game);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void missingProfileKeysGiveTheDefaults() {
		PlayerProfile profile=new PlayerProfile();
		profile.loadSettings(RuntimeEnvironment.getApplication(), "empty");
		assertTrue(profile.useMusic && profile.useSFX && !profile.useArcadeMode);
		assertEquals(0, profile.lastWhatsNew+profile.controlScheme+profile.topScore);
		for (int i=0; i<6; i++) {
			assertEquals(-1, profile.stickX[i]);
			assertEquals(-1, profile.stickY[i]);
		}
	}
}
