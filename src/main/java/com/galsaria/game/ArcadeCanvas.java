package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Base of a game view: runs the frame loop on its own thread while the surface exists, and turns
 * touches and keys into the flags that the game reads each frame.
 */
public abstract class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {
	public static final int		FRAMETIME=33;		// milliseconds, about 30 frames a second
	public static final int		MAXTOUCH=10;

	/**
	 * 43 makes drawFrame run GameLoop; every other value runs LogicLoop.
	 */
	public int					GameState=40;
	public boolean				keyBoardOut;

	protected Resources			res;
	protected Paint				myPaint=new Paint();
	protected Canvas			theCanvas;
	protected int				worldTicks;
	protected int				displayW;
	protected int				displayH;
	protected boolean			paused;

	// screen position of each finger by pointer id, -1 for none
	protected int[]				mTouchX=new int[MAXTOUCH];
	protected int[]				mTouchY=new int[MAXTOUCH];
	/**
	 * Set by the event that lifts a finger and cleared after the next frame, so the game sees the
	 * release once, at the finger's last position.
	 */
	private boolean[]			mTouchLifted=new boolean[MAXTOUCH];
	protected boolean			touchReleased;
	protected float				touchX, touchY;

	protected boolean			leftPressed, rightPressed, upPressed, actionButton1, actionButton2, menuPressed, backPressed;
	protected boolean			leftLocked, rightLocked, upLocked, actionButton1Locked, actionButton2Locked, menuLocked, backLocked;

	private static final Random	random=new Random();
	private Activity			parentActivity;
	private Thread				gameThread;
	private volatile boolean	running;

	public ArcadeCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		res=context.getResources();
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Every finger starts at -1, meaning none down.
		resetTouch();
	}

	public abstract void init();
	public abstract void LogicLoop();
	public abstract void GameLoop();
	public abstract void ConfigChanged();

	/**
	 * One frame: GameLoop in state 43, LogicLoop in every other state. Nothing runs while paused. A
	 * lifted finger and the release count for this one frame and are cleared after it.
	 */
	public synchronized void drawFrame(Canvas canvas) {
		// Checked here as well as in the loop, since drawFrame can be called without it;
		// worldTicks does not advance while paused.
		if (paused) return;
		theCanvas=canvas;
		worldTicks++;
		if (GameState==43) {
			GameLoop();
		} else {
			LogicLoop();
		}
		for (int i=0; i<MAXTOUCH; i++) {
			if (mTouchLifted[i]) {
				mTouchLifted[i]=false;
				mTouchX[i]=-1;
				mTouchY[i]=-1;
			}
		}
		touchReleased=false;
	}

	public void surfaceCreated(final SurfaceHolder holder) {
		// Set before the thread starts; volatile, so the loop sees the false from
		// surfaceDestroyed.
		running=true;
		gameThread=new Thread() {
			public void run() {
				while (running) {
					long start=System.currentTimeMillis();
					// While paused no canvas is locked, so the surface keeps its last frame and
					// the loop only sleeps.
					Canvas canvas=paused ? null : holder.lockCanvas();
					if (canvas!=null) {
						try {
							drawFrame(canvas);
						} finally {
							// Posting in finally releases the surface even when a frame throws;
							// the exception still ends the thread.
							holder.unlockCanvasAndPost(canvas);
						}
					}
					// Sleeps what is left of the frame: a 20 ms frame waits 13 ms, and one longer
					// than 33 ms goes on at once.
					long wait=FRAMETIME-(System.currentTimeMillis()-start);
					try {
						if (wait>0) Thread.sleep(wait);
					} catch (InterruptedException e) {
						// An interrupt ends the loop for good.
						return;
					}
				}
			}
		};
		gameThread.start();
	}

	/**
	 * Synchronized so the size and ConfigChanged never change in the middle of a frame.
	 */
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		displayW=width;
		displayH=height;
		ConfigChanged();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		running=false;
		try {
			// Returns only after the loop stops, so no frame locks a destroyed surface; the loop
			// checks running between frames, so this can wait up to one frame.
			gameThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Input comes on the UI thread while frames run on the game thread; the shared lock keeps the
	 * flags from changing mid-frame.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		int action=event.getActionMasked();
		if ((action==MotionEvent.ACTION_DOWN) || (action==MotionEvent.ACTION_POINTER_DOWN)) {
			// Any new finger ends a pause.
			paused=false;
		}
		for (int i=0; i<event.getPointerCount(); i++) {
			int id=event.getPointerId(i);
			// Pointer ids of MAXTOUCH and above are ignored.
			if (id<MAXTOUCH) {
				mTouchX[id]=(int)event.getX(i);
				mTouchY[id]=(int)event.getY(i);
				// UP and CANCEL lift every pointer in the event; POINTER_UP lifts only the one at
				// getActionIndex.
				mTouchLifted[id]=(action==MotionEvent.ACTION_UP) || (action==MotionEvent.ACTION_CANCEL)
						|| ((action==MotionEvent.ACTION_POINTER_UP) && (i==event.getActionIndex()));
				// Or-ed, so a release is kept when another event comes before the next frame.
				touchReleased|=mTouchLifted[id];
			}
		}
		return true;
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resumed=paused;
		paused=false;
		// Other keys get the default handling, but the pause has ended for them too.
		if (!setKey(keyCode, true)) return super.onKeyDown(keyCode, event);
		// the press that ends a pause does not pause the game again
		if (resumed) {
			// Locks stay set until setKey sees the key's release.
			menuLocked|=menuPressed;
			backLocked|=backPressed;
		}
		return true;
	}

	@Override
	public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
		return setKey(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	/** Sets the flag of a game key; its release also clears its lock. False for any other key. */
	private boolean setKey(int keyCode, boolean down) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:	leftPressed=down; leftLocked&=down; break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:	rightPressed=down; rightLocked&=down; break;
		case KeyEvent.KEYCODE_DPAD_UP:		upPressed=down; upLocked&=down; break;
		case KeyEvent.KEYCODE_DPAD_CENTER:	actionButton1=down; actionButton1Locked&=down; break;
		case KeyEvent.KEYCODE_BUTTON_X:		actionButton2=down; actionButton2Locked&=down; break;
		case KeyEvent.KEYCODE_MENU:			menuPressed=down; menuLocked&=down; break;
		case KeyEvent.KEYCODE_BACK:			backPressed=down; backLocked&=down; break;
		default: return false;
		}
		return true;
	}

	public void resetTouch() {
		for (int i=0; i<MAXTOUCH; i++) {
			mTouchX[i]=-1;
			mTouchY[i]=-1;
			mTouchLifted[i]=false;
		}
		touchReleased=false;
		touchX=-1;
		touchY=-1;
	}

	/** A whole number from 0 to n-1. */
	public static int getRandom(int n) {
		// n must be positive; nextInt throws for zero or less.
		return random.nextInt(n);
	}

	public void setParentActivity(Activity activity) {
		parentActivity=activity;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public void quit() {
		// setParentActivity must have been called first; a null activity throws here.
		parentActivity.finish();
	}
}
