// The start: runs the game as a phone would, under Robolectric (the host here), playing the input
// script named by -Dscript (see README). It also hosts OAuthVerify and plays the browser for it
// against the Twitter stand-in.
package com.galsaria.groundskeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsaria.twitter.OAuthVerify;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.TwitterServer;

/**
 * Runs as a Robolectric test so the Android classes work; the tests use its public methods, and
 * run plays a script.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The game activity; relaunch replaces it, so callers read it again through app.get() after
	 * events.
	 */
	public ActivityController<Startup>		app;
	/**
	 * Set only when the game starts OAuthVerify; the browser branch of host then sends the
	 * callback to it.
	 */
	public ActivityController<OAuthVerify>	oauth;
	public TwitterServer					twitter;
	/**
	 * Every started intent in order, for tests that check what was opened.
	 */
	public final List<Intent>				started=new ArrayList<Intent>();
	public Bitmap							screen;
	Canvas									canvas;
	/**
	 * frame counts drawn frames, the clock that scripts are written against; dialogsSeen counts
	 * the shown dialogs already logged.
	 */
	int										frame, dialogsSeen;
	boolean									finished;
	/**
	 * 0 when no finger is down; otherwise the down time of the touch in progress, reused for its
	 * move and up events.
	 */
	long									downTime;
	float									lastX, lastY;

	@Test
	public void run() throws Exception {
		// -Dscreen gives WIDTHxHEIGHT, 800x480 if unset.
		String[] size=System.getProperty("screen", "800x480").split("x");
		twitter=new TwitterServer();
		launch(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			String[] word=line.trim().split("\\s+");
			// Lines with fewer than two words, or starting with #, are skipped.
			if ((word.length<2) || word[0].startsWith("#")) continue;
			// The first word is an absolute frame number, and frames are played up to it before
			// the event; a number at or below the current frame plays none.
			frames(Integer.parseInt(word[0])-frame);
			event(word);
			System.out.println("frame "+frame+": "+line.trim()+" -> "+status());
		}
		System.out.println("end at frame "+frame+": "+status());
		twitter.stop();
	}

	/** Starts Startup with music that loads, on a width by height screen. */
	public void launch(int width, int height) throws Exception {
		// Every media source reports a 60000 ms duration, so the game's music can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Sets the screen size at mdpi before the activity is built.
		RuntimeEnvironment.setQualifiers("+w"+width+"dp-h"+height+"dp-mdpi");
		// Frames draw into this bitmap, which the pixel checks and shot read.
		screen=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas=new Canvas(screen);
		app=Robolectric.buildActivity(Startup.class).setup();
		surface();
	}

	void surface() {
		// Reports the surface size to the canvas's callbacks, which sets displayW and displayH and
		// calls ConfigChanged.
		shadowOf(app.get().myCanvas).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, screen.getWidth(), screen.getHeight());
	}

	/** Plays n frames, letting posted dialogs and runnables run after each one. */
	public void frames(int n) throws Exception {
		for (int i=0; i<n; i++) {
			// drawFrame is called directly on the test thread with the bitmap's canvas.
			app.get().myCanvas.drawFrame(canvas);
			frame++;
			idle();
		}
	}

	void idle() throws Exception {
		// Runs what the frame posted to the main looper, such as dialogs and runOnUiThread work.
		shadowOf(Looper.getMainLooper()).idle();
		// Logs each newly shown dialog once, in order.
		while (ShadowDialog.getShownDialogs().size()>dialogsSeen) {
			AlertDialog dialog=(AlertDialog)ShadowDialog.getShownDialogs().get(dialogsSeen++);
			System.out.println("dialog: "+shadowOf(dialog).getTitle()+" / "+shadowOf(dialog).getMessage());
		}
		Intent intent;
		// Each started activity is recorded and then hosted, which may start more activities that
		// this same loop picks up.
		while ((intent=shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())!=null) {
			System.out.println("activity started: "+intent+" "+intent.getExtras());
			started.add(intent);
			host(intent);
		}
		// Logs the finish once per Startup; relaunch resets the flag.
		if (!finished && app.get().isFinishing()) {
			finished=true;
			System.out.println("Startup finished");
		}
	}

	/** Runs OAuthVerify when the game starts it, and plays the browser on the stand-in's authorisation page. */
	void host(Intent intent) throws Exception {
		// OAuthVerify gets its request token on a background thread, so this waits for its browser
		// intent to appear or for the activity to finish.
		if (intent.getComponent()!=null && intent.getComponent().getClassName().equals(OAuthVerify.class.getName())) {
			oauth=Robolectric.buildActivity(OAuthVerify.class, intent).setup();
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()!=null || oauth.get().isFinishing());
		} else if ((twitter!=null) && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString().startsWith(System.getProperty("twitter4j.oauth.authorizationURL"))) {
			HttpURLConnection page=(HttpURLConnection)new URL(intent.getDataString()).openConnection();
			// Redirects are not followed, so the Location header holding the callback URI can be
			// read.
			page.setInstanceFollowRedirects(false);
			String callback=page.getHeaderField("Location");
			System.out.println("browser: "+page.getResponseCode()+" "+callback);
			if (callback!=null) {
				// Hands the callback to the existing OAuthVerify through onNewIntent, as the
				// browser's return would.
				oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
				// Waits for the token exchange and post on OAuthVerify's thread to end in finish.
				waitFor(() -> oauth.get().isFinishing());
			}
		}
	}

	void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 10 ms for at most 500 rounds, about five seconds, idling the main looper so
		// work posted by worker threads runs. A timeout returns without error.
		for (int i=0; (i<500) && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void event(String[] word) throws Exception {
		// word[1] names the event. down takes x and y; keydown and keyup take a key name without
		// KEYCODE_; dialog takes positive, neutral or anything else for negative; shot takes a
		// file path. An unknown event only idles.
		switch (word[1]) {
		case "down":
			touch(Float.parseFloat(word[2]), Float.parseFloat(word[3]));
			break;
		case "up":
			release();
			break;
		case "keydown":
		case "keyup":
			key(word[1].equals("keydown") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.keyCodeFromString("KEYCODE_"+word[2]));
			break;
		case "dialog":
			// Clicks a button on the latest dialog shown.
			AlertDialog dialog=(AlertDialog)ShadowDialog.getLatestDialog();
			dialog.getButton(word[2].equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: word[2].equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
			break;
		case "pause":
			app.pause();
			break;
		case "resume":
			app.resume();
			break;
		case "recreate":
			app.recreate();
			// The recreated activity has a new view, which needs the surface size again.
			surface();
			break;
		case "relaunch":
			// The old activity is finished and taken down to destroy before a fresh Startup is
			// built, as on leaving and starting the app again.
			app.get().finish();
			app.pause().stop().destroy();
			app=Robolectric.buildActivity(Startup.class).setup();
			finished=false;
			surface();
			break;
		case "shot":
			// Writes the current frame as a PNG.
			FileOutputStream out=new FileOutputStream(word[2]);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			break;
		}
		idle();
	}

	/** Puts the finger down at screen x,y, or moves it there when it is down already. */
	public void touch(float x, float y) {
		// A second touch while the finger is down becomes a move of the same finger.
		int action=(downTime==0) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
		if (downTime==0) downTime=SystemClock.uptimeMillis();
		app.get().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		lastX=x;
		lastY=y;
	}

	public void release() {
		// Lifts at the last touched position, which the canvas keeps for one frame.
		app.get().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lastX, lastY, 0));
		// Clearing downTime makes the next touch a new down.
		downTime=0;
	}

	public void key(int action, int code) {
		app.get().dispatchKeyEvent(new KeyEvent(action, code));
	}

	String status() {
		myCanvas view=app.get().myCanvas;
		// One line summing up state, score, energy, top score and whether music plays, printed
		// after each script event.
		return "GameState="+view.GameState+" score="+myCanvas.myPlayer.score+" energy="+myCanvas.myPlayer.energy
				+" top="+view.activePlayer.topScore+" music="+((myCanvas.myGameMusic!=null) && myCanvas.myGameMusic.isPlaying());
	}
}
