package com.galsaria.groundskeeper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** Helpers for the tests: the game played through Start on an 800x480 screen. */
final class Game {
	static Start launch() throws Exception {
		Start game=new Start();
		game.launch(800, 480);
		return game;
	}

	static Start toTitle(Start game) throws Exception {
		// At most 400 frames, so a game that never reaches the title still returns.
		for (int i=0; (i<400) && (game.app.get().myCanvas.GameState!=43); i++) {
			game.frames(1);
		}
		return game;
	}

	/** A tap in the lower half of the title screen starts a run. */
	static Start startRun(Start game) throws Exception {
		toTitle(game);
		game.touch(400, 300);
		game.release();
		// Frames for the release to start the run.
		game.frames(3);
		return game;
	}

	/** A copy of standard output from here on, for the stand-ins' log lines. */
	static ByteArrayOutputStream captureOut() {
		final ByteArrayOutputStream out=new ByteArrayOutputStream();
		final PrintStream console=System.out;
		// Every byte still goes to the console too; the stream flushes on each line.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				out.write(b);
			}
		}, true));
		return out;
	}

	/** Takes the player's last heart. */
	static void kill() {
		while (!myCanvas.myPlayer.Died) myCanvas.myPlayer.hit();
	}
}
