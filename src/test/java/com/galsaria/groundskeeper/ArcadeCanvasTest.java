/*
 * Drives ArcadeCanvas frame by frame through Start. It checks the state sequence up to the title
 * and that a touch release lasts exactly one frame. It also checks that key locks keep a held or
 * resuming press from acting twice, and that back or menu pauses a run until the next input.
 */
package com.galsaria.groundskeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcadeCanvasTest {
	@Test
	public void framesRunLogicLoopThroughTheSplashesToTheTitleThenGameLoop() throws Exception {
		Start game=Game.launch();
		myCanvas view=game.app.get().myCanvas;
		List<Integer> states=new ArrayList<Integer>();
		// Records each new GameState in order until 43, where drawFrame switches from LogicLoop to
		// GameLoop.
		while (view.GameState!=43) {
			if (!states.contains(view.GameState)) states.add(view.GameState);
			game.frames(1);
		}
		assertEquals(List.of(40, 41, myCanvas.INSPLASH3), states);
		assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// worldAge keeps counting on the title, while worldInGame shows that no run has started.
		int age=myCanvas.worldAge;
		game.frames(3);
		assertEquals(age+3, myCanvas.worldAge);
		assertFalse(myCanvas.worldInGame);
	}

	@Test
	public void aReleaseCountsForOneFrameAtTheFingersLastPosition() throws Exception {
		Start game=Game.toTitle(Game.launch());
		myCanvas view=game.app.get().myCanvas;
		game.touch(400, 300);
		game.frames(2);
		assertFalse(myCanvas.worldInGame);
		// The release is seen by the next drawFrame only, because drawFrame clears touchReleased
		// and the lifted finger after it.
		game.release();
		game.frames(1);
		assertEquals(myCanvas.INITMAP, view.GameState);
		game.frames(1);
		// the right button: the player moves in the frame after the release, and not after it
		game.touch(200, 420);
		game.frames(2);
		game.release();
		// After the release the player moves one step in the next frame and no more, because that
		// frame's end resets the finger's position to -1.
		int x=myCanvas.myPlayer.x;
		game.frames(1);
		assertEquals(x+1, myCanvas.myPlayer.x);
		game.frames(1);
		assertEquals(x+1, myCanvas.myPlayer.x);
	}

	@Test
	public void aHeldActionButtonStartsOneRunAndBackOnTheTitleQuits() throws Exception {
		Start game=Game.toTitle(Game.launch());
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		game.frames(3);
		assertTrue(myCanvas.worldInGame);
		// A death while the action button is still held must not start another run; only a fresh
		// press after the key-up does.
		Game.kill();
		game.frames(60);
		assertFalse(myCanvas.worldInGame);
		game.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		game.frames(2);
		assertTrue(myCanvas.worldInGame);
		game.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		Game.kill();
		game.frames(60);
		assertFalse(game.app.get().isFinishing());
		// Back on the title ends the activity.
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.frames(1);
		assertTrue(game.app.get().isFinishing());
	}

	@Test
	public void backOrMenuPausesARunUntilTheNextTouchOrKey() throws Exception {
		Start game=Game.startRun(Game.launch());
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.frames(1);
		// The key-up clears backLocked in setKey, so the next back press is free to resume.
		game.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// While paused, drawFrame returns at once, so worldAge stays put over 5 frames.
		int age=myCanvas.worldAge;
		game.frames(5);
		assertEquals(age, myCanvas.worldAge);
		// the back press that resumes does not pause again
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.frames(5);
		assertEquals(age+5, myCanvas.worldAge);
		game.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Menu pauses again after one frame, so only one of these three frames counts (age+6). The
		// touch then clears paused in onTouchEvent, so both following frames count.
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		game.frames(3);
		assertEquals(age+6, myCanvas.worldAge);
		game.touch(400, 100);
		game.frames(2);
		assertEquals(age+8, myCanvas.worldAge);
	}
}
