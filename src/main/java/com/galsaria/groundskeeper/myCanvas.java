/*
 * Runs a small arcade game on a surface view: a two-stage splash sequence, a title/death screen,
 * and play where monsters, bullets and effects live in fixed-size pools. The base class calls
 * LogicLoop while GameState is 40, 41, INITMAP or INSPLASH3, and GameLoop during play. Everything
 * is drawn into a small RGB_565 bitmap through bufferCanvas, then stretched onto theCanvas at the
 * end of GameLoop. Pool entries are never freed; a deleted flag marks a slot as reusable, and the
 * monsterAdd, fxAdd and bulletAdd methods claim the first such slot. The static tx, ty, src and
 * dest act as scratch values that nearly every drawing step overwrites, so none of them holds a
 * value across calls.
 */
package com.galsaria.groundskeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.chartboost.sdk.ChartBoost;
import com.heyzap.sdk.HeyzapLib;
import com.galsaria.audio.Tune;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.twitter.OAuthVerify;
import com.galsaria.twitter.TwitterUtils;
import com.galsaria.utils.AppRater;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	/**
	 * Static handler used only to post litePopup, so the dialog is shown from the handler's queue
	 * instead of from inside the game loop.
	 */
	static Handler					dialogHandler=new Handler();
    public AlertDialog				liteDialog; 															//dialog shown on startup
    Runnable						litePopup; 
	
    public static final int			INITMAP=51;
	public static final int			INSPLASH3=52;

	public myCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		engineInit();
	}

	public void engineInit() {
		
		///////////////////////////////////////////////
		// Set dialogue popup for new version details
		// 
		///////////////////////////////////////////////
		liteDialog=new AlertDialog.Builder( this.getContext() )
	    .setTitle("What's new")
	    .setMessage(R.string.versioninfo )
	    .setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
	      public void onClick( DialogInterface dialog, int whichButton ) {
	        dialog.dismiss();
	      }
	    })
	    .create();
		// Wrapped in a Runnable so it can be posted to dialogHandler when the second splash ends.
		litePopup=new Runnable() {
			public void run() {
				liteDialog.show();
			}
		};

		
		// Resets the first splash animation; LogicLoop state 41 reads these values and moves them
		// forward by one step per call.
		splash=BitmapFactory.decodeResource( res, R.drawable.spl2);
		splashFrame=0;
		splashDone=false;
		splashAlpha=0;
		splashTarget=255;
		
		// splashY starts at rest and splashYSpeed starts upward, so the logo first rises and then
		// drops back with a bounce.
		splashY=0;
		splashYSpeed=-8;
		
		activePlayer=new PlayerProfile();
		activePlayer.loadSettings(this.getContext(), myCanvas.PROFILEID);
		
		initSounds();
	}
	
	
	/**
	 * Sizes the low-resolution buffer from the display width: 480 pixels gives (480>>3)+1 = 61
	 * columns, and 800 gives 101, which is capped to 72. The height is fixed at 40 rows. The guard
	 * skips creating the bitmap when either size is not positive.
	 */
	public void ConfigChanged() {
		// reset our bufer canvast to correct proportions
	    lowDisplayW=(displayW>>3)+1;
	    lowDisplayH=40;
	    if (lowDisplayW>=72) { lowDisplayW=72; }
		if ((lowDisplayW>0) && (lowDisplayH>0)) {
		imgCanvas=Bitmap.createBitmap(lowDisplayW, lowDisplayH, Bitmap.Config.RGB_565);
		bufferCanvas=new Canvas(imgCanvas);
		}
	}

	
	/**
	 * Splash animation state. splashTarget is the alpha being faded toward, and in the second
	 * splash it is switched to 0 to fade back out.
	 */
	static Bitmap 			splash;
	int						splashFrame;
	boolean					splashDone;
	int						splashAlpha;
	int						splashTarget;
	int						splashY;
	int						splashYSpeed;

	/**
	 * Size of the low-resolution buffer in pixels. All game coordinates, including touch positions
	 * after mapping, use this space.
	 */
	static int				lowDisplayW;
	static int				lowDisplayH;
	
	float					percent;

	public static int		FX_SPLASH=1;
	public static int		FX_JUMP=2;
	public static int		FX_POOF=3;
	public static int		FX_HIT=4;
	public static int		FX_SPAWN=5;
	public static int		FX_FIREFALL=6;
	public static int		FX_LAND=7;
	public static int		FX_EXPLODE=8;
	public static int		FX_THUNDER=9;
	public static int		FX_SHOOT=10;
	
	public static int		FX_SOUNDCOUNT=11;
	
	/**
	 * Indexed directly by the FX_ constants, which start at 1, so index 0 is never filled.
	 */
	public int[]			soundEffects=new int[FX_SOUNDCOUNT];

	static boolean			worldInGame;
	static int				worldAge;
	
	static Player			myPlayer=new Player();
	/**
	 * Fixed pools. Their size caps how many bullets, monsters and effects can exist at once.
	 */
	static Bullets[]		bulletList=new Bullets[128];
	static Monster[]		monsterList=new Monster[256];
	static FX[]				fxList=new FX[320];
	
	/**
	 * Score digits, most significant first, filled by setDigits.
	 */
	static int[]			scoredigits=new int[4];		
	
	public static final String	PROFILEID="groundskeep";
	PlayerProfile				activePlayer;
	
	public static SoundPool		mySoundEffects;
	public static Tune			myGameMusic;
	public String				myVersion;
	static Typeface				myFont;
	
	/**
	 * Fills every pool slot with an object before any add or update method can index into it, then
	 * builds the buffer and loads the sprite sheets. Only sprite slots 0 to 5 and 29 are loaded
	 * here.
	 */
	public void init() {
		sprites=new Bitmap[32];	// load our spites
				
		// Slots are assumed to come out of construction in a state the add methods can claim.
		for (int i=fxList.length-1; i>=0; i--) {
			fxList[i]=new FX();
		}
		
		for (int i=monsterList.length-1; i>=0; i--) {
			monsterList[i]=new Monster();
		}

		for (int i=bulletList.length-1; i>=0; i--) {
			bulletList[i]=new Bullets();
		}
		
		// Must run before anything draws into bufferCanvas.
		ConfigChanged();
		
		imgBackground=BitmapFactory.decodeResource(this.res, R.drawable.background);
		imgFront=BitmapFactory.decodeResource(this.res, R.drawable.front);
		
		sprites[0]=BitmapFactory.decodeResource(this.res, R.drawable.player);
		sprites[1]=BitmapFactory.decodeResource(this.res, R.drawable.skull);
		sprites[2]=BitmapFactory.decodeResource(this.res, R.drawable.ghost);
		sprites[3]=BitmapFactory.decodeResource(this.res, R.drawable.fire);
		sprites[4]=BitmapFactory.decodeResource(this.res, R.drawable.grock);
		sprites[5]=BitmapFactory.decodeResource(this.res, R.drawable.zombie);

		sprites[29]=BitmapFactory.decodeResource(this.res, R.drawable.joystick);
		
		tweetAlpha=0;
		tweetDelay=0;
		tweetAlphaTarget=0;

		//set initial state
		playSound(FX_SPLASH);
		
		worldTicks=0;
		// Hands control to the first splash branch of LogicLoop.
		GameState=41;
	}

	public final void LogicLoop() {
		

		// -1 marks no touch. Otherwise the first pointer is scaled into buffer space.
		touchX=-1;
		touchY=-1;
		if ((this.mTouchX[0]>=0) && (this.mTouchY[0]>=0)) {
			// Works out to mTouchY*lowDisplayH/displayH; for example, y=400 on an 800-pixel
			// display maps to row 20 of 40.
			touchY=(lowDisplayH/100f) * (100f/displayH * this.mTouchY[0]);
			touchX=(lowDisplayW/100f) * (100f/displayW * this.mTouchX[0]);
		}

		switch (GameState) {
		
		case 40:
			init();
			break;
			
		case 41:
			
			myPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			theCanvas.drawPaint(myPaint);
			
			myPaint.setAlpha(splashAlpha);
			
			// Fades in by 32 per call, so the full 255 is reached after 8 calls: 224 plus 32 gives
			// 256, which is clamped to 255.
			if ((!splashDone) || (splashAlpha<splashTarget)) {
				splashAlpha+=32;
				if (splashAlpha>splashTarget) {
					splashAlpha=splashTarget;
				}
			}
			
			// Steps the 16-pixel-wide frame strip; after 6 calls splashFrame reaches 96, goes back
			// to 0 and marks the animation as played once.
			if (!splashDone) {
				splashFrame+=16;
				if (splashFrame==96) {
					splashFrame=0;
					splashDone=true;
				}
			}
			// Simple gravity. The speed rises by 1 per call up to 6, and on reaching the ground
			// the speed is reversed and halved, so a speed of 6 bounces back at -3.
			if (splashYSpeed<6) splashYSpeed++;
			splashY+=splashYSpeed;
			if (splashY>=0) {
				splashY=0;
				splashYSpeed=-(splashYSpeed>>1);
			}

			// Centres the 144x144 logo, drawn from a 16x16 source frame scaled by 9, a little
			// above the middle of the screen.
			tx=(displayW>>1)-72;
			ty=(displayH>>1)-96+splashY;
			
			dest.set( tx, ty, tx+144, ty+144 );
			src.set( splashFrame, 0, splashFrame+16, 16 );
			theCanvas.drawBitmap( splash, src, dest, myPaint );

			tx=(displayW>>1)-122;
			ty=(displayH>>1)+60;
			
			dest.set( tx, ty, tx+244, ty+52 );
			src.set( 0, 16, 122, 42 );
			theCanvas.drawBitmap( splash, src, dest, myPaint );

			
			// Moves on only when both at least 49 ticks have passed and the frame strip has played
			// once, then loads the second splash image with its alpha reset.
			if ((worldTicks>48) && (splashDone)) {
				GameState=INSPLASH3;
				splash=BitmapFactory.decodeResource(this.res, R.drawable.spl3);
				splashTarget=255;
				splashDone=false;
				splashAlpha=0;
			}
			break;



		// Starts a new run: clears monsters and non-headstone effects, places the player, zeroes
		// the score and digits, and switches to GameState 43.
		case INITMAP:
			paused=false;
			
			destroyMap();
			
			myPlayer.init( 28, 0 );
			myPlayer.score=0;
			setDigits(myPlayer.score, scoredigits);
			worldAge=0;
			worldInGame=true;
			
			GameState=43;
			
			break;

		// Second splash: fades in by 4 per call, which takes 64 calls to reach 255 with a clamp
		// from 256. Reaching the clamp switches the target to 0, and the image then fades out by 8
		// per call, taking 32 calls from 255 down to -1, which is clamped to 0 and marks it done.
		case INSPLASH3:
			myPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			theCanvas.drawPaint(myPaint);
			
			myPaint.setAlpha(splashAlpha);
			
			// The clamp branch is the only place that flips splashTarget to 0. It works because
			// 255 is not a multiple of 4, so the alpha always overshoots.
			if (splashAlpha<splashTarget) {
				splashAlpha+=4;
				if (splashAlpha>splashTarget) {
					splashAlpha=splashTarget;
					splashTarget=0;
				}
			} else {
				if (splashAlpha>splashTarget) {
					splashAlpha-=8;
					if (splashAlpha<splashTarget) {
						splashAlpha=splashTarget;
						splashDone=true;
					}
				}
			}

			tx=(displayW>>1)-240;
			ty=(displayH>>1)-45;

			theCanvas.drawBitmap( splash, tx, ty, myPaint );

			
			// Enters the title screen: the player is marked dead with worldInGame false, so
			// GameLoop draws the start overlay instead of running play. worldAge starts at 48 so
			// the overlay's age check passes on the next tick.
			if ((worldTicks>48) && (splashDone)) {
				// set default controll scheme
				activePlayer.resetControls(lowDisplayW, lowDisplayH);
				GameState=43;
				worldAge=48;
				worldInGame=false;	
				myPlayer.energy=0;
				myPlayer.Died=true;
				askTweet=false;
				
				// The resource string must parse as an integer, or parseInt throws.
				tx=Integer.parseInt(getResources().getString(R.string.versionupdate));
				// Shows the update dialog when the saved value is older than the current one, or
				// above 99; the saved value is then set so the dialog appears once per update.
				if ((activePlayer.lastWhatsNew<tx) || (activePlayer.lastWhatsNew>99)) {
					dialogHandler.post(litePopup); // show what's new
					activePlayer.lastWhatsNew=tx; // set it to latest anyway for next time
				}
				
				getMusic();
				playBackground();
				
				adHandler.post(appRater);
				adHandler.post(showNewRelease);
				
				// The second splash bitmap is not drawn again after this state.
				splash.recycle();
			}
			break;

		}
	}
	
	public final void onResume() {
	}

	
	
	public final void onPause() {
	}

	
	public final void onStop() {
	}
	
	/**
	 * Runs one frame of play: maps touch, advances the player or handles death, spawns on a timer,
	 * updates pools, renders the scene and the title overlay, then scales the buffer up to the
	 * screen.
	 */
	public final void GameLoop() {
		paused=false;
		
		// Mapped without the -1 guard LogicLoop uses, so these are only meaningful while a finger
		// is down.
		float tmpY=(lowDisplayH/100f) * (100f/displayH * this.mTouchY[0]);
		float tmpX=(lowDisplayW/100f) * (100f/displayW * this.mTouchX[0]);
		
		
		// worldAge drives spawn timing during play and the overlay delay and blinking after death.
		worldAge++;
		
		if (!myPlayer.Died) {
			doControlls();
			myPlayer.update(lowDisplayW);
			
			if (myPlayer.doJumpSound) {
				myPlayer.doJumpSound=false;
				playSound(FX_JUMP);
			}
			if (myPlayer.doShootSound) {
				myPlayer.doShootSound=false;
				playSound(FX_SHOOT);
			}
			if (myPlayer.doHitSound) {
				myPlayer.doHitSound=false;
				playSound(FX_HIT);
			}
			
		} else {
			// worldInGame is cleared straight away, so the end-of-run work (ad post, tweet prompt,
			// top score) happens once per death.
			if ((myPlayer.Died) && (worldInGame)) {
				worldInGame=false;
				worldAge=0;
				
				adHandler.post(showChartBoost);
				
				// The share button is offered only for scores above 16.
				if (myPlayer.score>16) {
					askTweet=true;
				} else {
					askTweet=false;
				}
				
				// Submits only when the previous best in the profile is beaten.
				if (myPlayer.score>activePlayer.topScore) {
					activePlayer.topScore=myPlayer.score;
					HeyzapLib.submitScore(this.getContext(), Integer.toString(myPlayer.score), Integer.toString(myPlayer.score)+" points", "uG");
				}
			}
		}
		
		// A spawn happens on every 16th tick after tick 24, such as ticks 32, 48 and 64. The
		// branches are tried in order, with each type needing a higher world age to take part, and
		// the skull is the fallback.
		if ((worldAge>24) && ((worldAge%16)==0)) {
			// spawn monster
			tx=getRandom(lowDisplayW-6);
			
			if ((worldAge>900) && (getRandom(128)<24)) {
				monsterAdd(Monster.mFIRE, tx, 18, 3, 0);
			} else {
				if ((worldAge>800) && (getRandom(64)<32)) {
					monsterAdd(Monster.mZOMBIE, tx, 18, 5, 0);
				} else {
					// A ghost always enters from the left or right edge.
					if ((worldAge>320) && (getRandom(64)<32)) {
						if (getRandom(128)<64) {
							tx=0;
						} else {
							tx=lowDisplayW-6;
						}
						monsterAdd(Monster.mGHOST, tx, 18, 2, 0);
					} else {
						if ((worldAge>280) && (getRandom(96)<10)) {
							monsterAdd(Monster.mGROCK, tx, 18, 4, 0);
						} else {
							if (worldAge<480) {
								// Early on, skulls are re-rolled until they fall outside the
								// player's span from x-8 to x+14. For example, with the player at
								// 30, positions 22 to 44 are rejected.
								while ((tx>=myPlayer.x-8) && (tx<=myPlayer.x+14)) {
									tx=getRandom(lowDisplayW);
								}
							}
							monsterAdd(Monster.mSKULL, tx, 18, 1, 0);
						}
					}
				}
			}
			// Adds an extra pickup about 1 time in 8 for each subtype (ty above 112, or ty
			// from 97 to 112). It uses the same tx as the main spawn.
			if (worldAge>320) {
				ty=getRandom(128);
				
				if (ty>112) {
					monsterAdd(Monster.mPICKUP, tx, 18, 4, 0);
				} else
					if (ty>96) {
						monsterAdd(Monster.mPICKUP, tx, 18, 4, 1);
					}
			}
			
		}
		
		// update bullets, monsters and effects, then draw the scene
		bulletUpdate();
		monsterUpdate();
		fxUpdate();
		renderScene();
		
		// show game/share button and blinking play button
		if (!worldInGame) {
			// Back on the title/death screen quits, and backLocked stops a held key from
			// triggering it again.
			if ((backPressed) && (!backLocked)) {
				backLocked=true;
				quit();
			}
			// Nothing is drawn or accepted until 48 ticks after death.
			if (worldAge>48) {
				if (askTweet) {
					 tx=13;
					 ty=1;
					 dest.set(tx, ty, tx+20, ty+5);
					 src.set(0, 44, 20, 49);
					 bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);
					 // The share button covers buffer x from 13 to 32 and y from 0 to 5. The tap
					 // must be released inside it, and consuming touchReleased stops the same
					 // release from also starting a game.
					 if ((touchReleased) && (tmpY>=0) & (tmpX>=tx) & (tmpY<=5) & (tmpX<tx+20)) {
						 touchReleased=false;
						 tweetMessage="I scored "+myPlayer.score+"! check out FREE game #Groundskeeper on android - https://store.example/apps/details?id=com.example.game";
						 shareTwitter();
						 askTweet=false;
					 }
				}
				

				// Draws the 34x13 title graphic, centred horizontally at row 11.
				tx=(lowDisplayW>>1)-17;
				ty=11;
									
				dest.set(tx, ty, tx+34, ty+13);
				src.set(0, 24, 34, 37);
				bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);

				
				// has the player touched the screen to start
				 if (touchReleased) {
					 // Any released tap below row 10 starts a run; INITMAP then resets the map on
					 // the next logic call.
					 if ((tmpX>0) && (tmpY>10)) {
						 touchReleased=false;
							worldInGame=true;
						 	GameState=INITMAP;
					 }
				 }
	
				// or has he pressed other buttons?
				if ((actionButton1) && (!actionButton1Locked)) {
					worldInGame=true;
				 	GameState=INITMAP;
				}
				
				// Blinks the play prompt, showing it during 4 of every 8 ticks.
				if ((worldAge%8)<4) {
				 tx=(lowDisplayW>>1)-10;
				 ty=lowDisplayH-12;
				
				 dest.set(tx, ty, tx+21, ty+7);
				 src.set(0, 37, 21, 44);
				 bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);
				}
			}
		}
		
		
		// Stretches the whole low-resolution buffer over the full display; every earlier draw in
		// this frame went into bufferCanvas.
		if ((imgCanvas!=null) && (theCanvas!=null)) {
			dest.set(0, 0, displayW, displayH);
			src.set(0, 0, lowDisplayW, lowDisplayH);
			theCanvas.drawBitmap(imgCanvas, src, dest, myPaint);
		} 
	}
	
	/**
	 * Stores the state and touch flag, stops the music and writes the profile settings to storage.
	 */
	public Bundle saveState(Bundle saveState) {
		

		saveState.putInt("GameState", GameState);
		
		saveState.putString("PROFILEID", PROFILEID);
		saveState.putBoolean("touchreleased", touchReleased);
		
		stopAllSounds();

		if (activePlayer!=null) {
			activePlayer.saveSettings( this.getContext(), PROFILEID );
		}

		return saveState;
    }
	
	 /**
	  * Resets touch input, rebuilds the pools and sprites through init, which also sets GameState
	  * back to the first splash, and reloads the profile settings.
	  */
	 synchronized public void restoreState(Bundle savedState) {
		 	GameState=savedState.getInt("GameState");

		 	resetTouch();
		 	
		 	init();

		 	// resume unpaused
		 	paused=false;

			if (activePlayer!=null) {
				activePlayer.loadSettings( this.getContext(), PROFILEID );
			}

			
	 }


	
	
	/**
	 * Frees every monster slot, but headstone effects survive a map reset.
	 */
	public final void destroyMap() {
		// Deleted slots become reusable by fxAdd and monsterAdd; the objects themselves stay in
		// the arrays.
		int i;
		
		for (i=fxList.length-1; i>=0; i--) {
			if (fxList[i].fType!=FX.fHEADSTONE) {
				fxList[i].deleted=true;
			}
		}

		for (i=monsterList.length-1; i>=0; i--) {
			monsterList[i].deleted=true;
		}
		
		System.gc();
	}
	

	/**
	 * Claims the first deleted slot by a linear scan and returns its index, or -1 when all 256 are
	 * in use, in which case the monster is not spawned.
	 */
	public static int monsterAdd( int mType, int aX, int aY, int mSpriteSet, int mSubType ) {
		
		
		int i;
		for (i=0; i<monsterList.length; i++) {
			if (monsterList[i].deleted) {
				break;
			}
		}
		if (i<monsterList.length) {
			monsterList[i].init( mType, aX, aY, mSpriteSet, mSubType );
			return i;
		}
		return -1;
	}
	
	/**
	 * Updates each live monster, applies grock collisions, plays any sounds the monster flagged,
	 * and frees the slot once the monster reports it died. The sound flags are cleared here, so
	 * each sound plays once.
	 */
	public void monsterUpdate() {
		int i;
		int	m;
		
		for (i=0; i<monsterList.length; i++) {
			if (!monsterList[i].deleted) {
				monsterList[i].update(myPlayer, lowDisplayW);
				
				// A grock acts as a wall. Skulls and zombies that overlap it from
				// either side are put at its edge and sent back the other way.
				if (monsterList[i].myType==Monster.mGROCK) {
					// check for walking monsters and their x position
					
					m=0;
					while (m<monsterList.length) {
						if (!monsterList[m].deleted) {
							// Left-edge case: the walker's right side has crossed the grock's x.
							// For example, with the grock at 20 and a walker at 16 moving right,
							// 22>20 and 19<20, so the walker is set to 14 and turned around.
							if ((monsterList[m].myType==Monster.mSKULL) || (monsterList[m].myType==Monster.mZOMBIE)) {
								// move walkers out of the way
								if (((monsterList[m].x+6)>monsterList[i].x) && ((monsterList[m].x+3)<monsterList[i].x)) {
									if (monsterList[m].xSpeed>0) {
										monsterList[m].x=monsterList[i].x-6;
										monsterList[m].xSpeed=-monsterList[m].xSpeed;
										monsterList[m].yOffset=48;
									}
								}
								// Right-edge case: the walker overlaps grock.x+6. Only a walker
								// moving left is pushed to that edge and reversed; yOffset is set
								// per direction, 48 on the left edge and 0 on the right.
								if (((monsterList[m].x)<(monsterList[i].x+6)) && ((monsterList[m].x+4)>(monsterList[i].x+6))) {
									if (monsterList[m].xSpeed<0) {
										monsterList[m].x=monsterList[i].x+6;
										monsterList[m].xSpeed=-monsterList[m].xSpeed;
										monsterList[m].yOffset=0;
									}
								}
							}
						}
						m++;
					}
				}

				

				if (monsterList[i].doDieSound) {
					monsterList[i].doDieSound=false;
					
					if (monsterList[i].myType==Monster.mGROCK) {
						playSound(FX_EXPLODE);
					} else {
						playSound(FX_POOF);
					}
				}
				
				if (monsterList[i].doMoveSound) {
					monsterList[i].doMoveSound=false;
					if (monsterList[i].myType==Monster.mFIRE) {
						playSound(FX_FIREFALL);
					} else {
						playSound(FX_SPAWN);
					}
				}

				if (monsterList[i].doLandSound) {
					monsterList[i].doLandSound=false;
					playSound(FX_LAND);
				}

				
				// Freed at the end of its own iteration, so the slot can be reused by a spawn in
				// the next frame.
				if (monsterList[i].died) {
					monsterList[i].deleted=true;
				}
			}
		}
	}

	/**
	 * Draws only the monsters whose renderPass matches, so renderScene can layer pass 0 behind the
	 * player and pass 1 in front.
	 */
	public void monsterRender(int renderPass, Canvas theCanvas) {
		for (int i=0; i<monsterList.length; i++) {
			if ((!monsterList[i].deleted) && (monsterList[i].visible) && (monsterList[i].renderPass==renderPass)) {
				tx=monsterList[i].x;
				ty=monsterList[i].y;
				renderSubImageAtPoint(sprites[monsterList[i].SpriteSet],
						tx,ty,
						monsterList[i].xOffset, monsterList[i].yOffset,
						monsterList[i].w, monsterList[i].h);
				
			}
		}
		// Puts back full opacity for the drawing steps that follow.
		myPaint.setAlpha(0xFF);
	}
	

	/**
	 * Uses the same first-free-slot scan as monsterAdd, but when all 320 slots are taken the
	 * effect is silently dropped.
	 */
	public static void fxAdd( int ax, int ay, int aType, int aSubType ) {
		// find empty slot
		int i;
		for (i=0; i<fxList.length; i++) {
			if (fxList[i].deleted) {
				break;
			}
		}
		if (i<fxList.length) {
			fxList[i].init( ax, ay, aType, aSubType );
		}
	}
	
	/**
	 * While paused, effects stop moving, but any already marked died are still freed.
	 */
	public void fxUpdate() {
		for (int i=0; i<fxList.length; i++) {
			if (!fxList[i].deleted) {
				if (!paused) {
					fxList[i].update();
				}
				if (fxList[i].died) {
					fxList[i].deleted=true;
				}
			}
		}
	}

	/**
	 * Each effect carries its own alpha; animFrame is the source x and aOffset is the source y in
	 * its sprite sheet.
	 */
	public void fxRender(int renderPass, Canvas theCanvas) {
		for (int i=0; i<fxList.length; i++) {
			if ((!fxList[i].deleted) && (fxList[i].renderPass==renderPass)) {
				tx=fxList[i].x;
				ty=fxList[i].y;
				myPaint.setAlpha(fxList[i].alpha);
				
				dest.set( tx, ty, tx+fxList[i].w, ty+fxList[i].h );
				src.set( fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame+fxList[i].w, fxList[i].aOffset+fxList[i].h );
				
				theCanvas.drawBitmap( sprites[fxList[i].spriteSet], src, dest, myPaint );
				
			}
		}

		myPaint.setAlpha(0xFF);
	}

	
	/**
	 * When all 128 slots are in use, the new bullet is dropped.
	 */
	public static void bulletAdd( int bType, int ax, int ay, int aDirection, int bOwner ) {
		// find empty slot
		int i;
		
		for (i=0; i<bulletList.length; i++) {
			if (bulletList[i].deleted) {
				break;
			}
		}
			
		if (i<bulletList.length) {
			bulletList[i].init( bType, ax, ay, aDirection, bOwner );
		}
	}

	/**
	 * Moves each bullet, frees it when it dies, and otherwise tests it against every live monster,
	 * letting the monster react through collide.
	 */
	public void bulletUpdate() {
		for (int i=0; i<bulletList.length; i++) {
			if (!bulletList[i].deleted) {
				if (!paused) {
					bulletList[i].update(myPlayer, lowDisplayW);
				}
				
				// A bullet that dies from a hit in this frame is freed on the next call, since the
				// died check comes before the collision loop.
				if (bulletList[i].died) {
					bulletList[i].deleted=true;
				} else {
					
					// Checks every live monster. Hearts and pickups let the bullet pass
					// through, so one bullet can hit several of them in the same frame.
					for (int m=0; m<monsterList.length; m++) {
						if ((!monsterList[m].deleted)) {
							if (bulletList[i].collidesWith(monsterList[m])) {
								// check if we need to destroy bullet
								if ((monsterList[m].myType!=Monster.mHEART) && (monsterList[m].myType!=Monster.mPICKUP)){
									bulletList[i].died= true; // bullets pass through hearts and pickups
								}
								monsterList[m].collide(myPlayer);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The same source-rectangle drawing as fxRender, using xOffset and yOffset from the bullet.
	 */
	public void bulletRender( Canvas theCanvas) {
		
		for (int i=0; i<bulletList.length; i++) {
			if (!bulletList[i].deleted) {
				tx=bulletList[i].x;
				ty=bulletList[i].y;
				myPaint.setAlpha(bulletList[i].alpha);
				
				dest.set( tx, ty, tx+bulletList[i].w, ty+bulletList[i].h );
				src.set( bulletList[i].xOffset, bulletList[i].yOffset, bulletList[i].xOffset+bulletList[i].w, bulletList[i].yOffset+bulletList[i].h );
				
				theCanvas.drawBitmap( sprites[bulletList[i].SpriteSet], src, dest, myPaint );
				
			}
		}

		myPaint.setAlpha(0xFF);
	}
	
	public final void renderAtPoint(Bitmap imageObject, int x, int y) {
		 bufferCanvas.drawBitmap(imageObject, x, y, myPaint);
	}
	

	/**
	 * Copies a width x height block from the source position to the target without scaling, using
	 * the shared src and dest rectangles.
	 */
	public final void renderSubImageAtPoint(Bitmap imageObject, int x, int y, int sourceX, int sourceY, int width, int height) {
		dest.set( x, y, x+width, y+height );
		src.set( sourceX, sourceY, sourceX+width, sourceY+height );
		bufferCanvas.drawBitmap(imageObject, src, dest, myPaint);
	}

	
	// states for in-game (title/death) menu
	int						tweetAlpha;
	/**
	 * tweetAlpha eases toward tweetAlphaTarget, and tweetDelay counts the hold frames at full
	 * alpha.
	 */
	int						tweetDelay;
	int						tweetAlphaTarget;
	static boolean			askTweet;
	String					tweetMessage;
	
	Bitmap					imgBackground;
	Bitmap					imgFront;
	static Bitmap			imgCanvas;
	static Canvas			bufferCanvas;
	static Bitmap[]			sprites;

	/**
	 * Shared scratch coordinates; every drawing and spawn step overwrites them.
	 */
	static int				tx;
	static int				ty;
	
	/**
	 * Shared rectangles for drawBitmap calls. They are set immediately before each use.
	 */
	static Rect				dest=new Rect();
	static Rect				src=new Rect();
	static Matrix 			myMatrix=new Matrix();
	
	
	
	/**
	 * Clears the buffer, draws the background, then layers pass 0 monsters and effects, the
	 * player, bullets, pass 1 monsters and effects, the foreground, and finally the HUD and toast
	 * on top.
	 */
	public final void renderScene() {
		myPaint.setARGB(0xFF, 0x00, 0x00, 0x00);
		bufferCanvas.drawPaint(myPaint);
		
		// draw background, sometimes with lightning
		tx=0;
		ty=0;
		// About 4 frames in 96 use the lightning background rows (source y 29), and a share of
		// those also play thunder.
		if (getRandom(96)<4) {
			if (getRandom(80)>64) {
				playSound(FX_THUNDER);
			}
			renderSubImageAtPoint(imgBackground, tx,ty, 0, 29, lowDisplayW, 29);
			
		} else {
			renderSubImageAtPoint(imgBackground, tx,ty, 0, 0, lowDisplayW, 29);
		}
		
		
		monsterRender(0, bufferCanvas);
		
		

		fxRender(0, bufferCanvas);
		
		if (!myPlayer.Died) {
			myPlayer.Paint(sprites[0], bufferCanvas, myPaint);
		}
		
		bulletRender(bufferCanvas);
		
		monsterRender(1, bufferCanvas);

		fxRender(1, bufferCanvas);
		
		
		// draw gamescene objects such as ground etc
		tx=0;
		ty=11;
		// The foreground sits at row 11, in front of everything drawn before it.
		renderAtPoint(imgFront, tx,ty);
		
		// score and energy
		tx=1;
		ty=1;
		
		// set digits to correct sprite offset values
		setDigits( myPlayer.score, scoredigits );
		
		// Leading zeros are skipped but the last digit is always drawn. For example, 42 gives
		// digits [0,0,4,2], so a 4 is drawn at x=1 and a 2 at x=5, with each glyph 3 pixels wide
		// taken from x=digit*3.
		boolean foundFirst=false;
		for (int i=0; i<4; i++) {
			if ((foundFirst) || (i==3) || (scoredigits[i]>0)) {
				foundFirst=true;
				// draw just a three pixels wide part of the sprite for each digit
				renderSubImageAtPoint(sprites[0], tx, ty, scoredigits[i]*3, 13, 3, 5);
				tx+=4;
			}
		}

		// Energy icon and a single digit near the right edge; energy above 9 would read past the
		// digit glyphs.
		tx=lowDisplayW-11;
		ty=1;
		renderSubImageAtPoint(sprites[0], tx, ty, 5, 18, 5, 5);
		
		tx+=6;
		renderSubImageAtPoint(sprites[0], tx, ty, myPlayer.energy*3, 13, 3, 5);

		// render bonus if we have any
		tx=lowDisplayW-18;
		ty=1;
		// Bonus bars grow upward from row 7: doubleAmmo 24 gives 24>>2 = 6 rows, drawn from source
		// row 6. shieldCount is used directly as the bar height.
		renderSubImageAtPoint(sprites[4], tx, ty+6-(myPlayer.doubleAmmo>>2), 6, 12-(myPlayer.doubleAmmo>>2), 12, myPlayer.doubleAmmo>>2);
		tx-=7;
		renderSubImageAtPoint(sprites[4], tx, ty+6-myPlayer.shieldCount, 0, 12-myPlayer.shieldCount, 6, myPlayer.shieldCount);
		
		// The on-screen controls appear only while the player has energy, so they are hidden on
		// the title/death screen.
		if (myPlayer.energy>0) {
			renderStatusBar();
		}
		
		
		renderToast();
	}
	
	
	/**
	 * Draws the four control icons at 120 alpha, at the positions stored in the profile, plus a
	 * menu icon. The whole block is skipped while keyBoardOut is set.
	 */
	public final void renderStatusBar() {
		if (!keyBoardOut) {

			myPaint.setAlpha(120);
			int button=4;
			// Counts down from 3 to 0; each index picks its own 6x6 icon from row 18 of the player
			// sheet, matching the button order in doControlls.
			while (--button>=0) {
				tx=activePlayer.stickX[button];
				ty=activePlayer.stickY[button];
				
				switch (button) {
				case 0:
					
					dest.set(tx, ty, tx+6, ty+6);
					src.set(16, 18, 22, 24);
					
					bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);
					
					break;
				case 1:
					dest.set(tx, ty, tx+6, ty+6);
					src.set(22, 18, 28, 24);
					
					bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);

					break;
				case 2:
					dest.set(tx, ty, tx+6, ty+6);
					src.set(34, 18, 40, 24);
					
					bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);

					break;
				case 3:
					dest.set(tx, ty, tx+6, ty+6);
					src.set(28, 18, 34, 24);
					
					bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);

					break;
				}
				
			}

			// menu button
			tx=lowDisplayW-24;
			ty=4;
			dest.set(tx, ty, tx+16, ty+16);
			src.set(90, 0, 106, 16);
			
			bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint);

			
			
			myPaint.setAlpha(0xFF);
		}
	}
	
	
	/**
	 * Toast fade: from 0 it rises by 16 per frame to 255 (16 frames, the last clamped from 256),
	 * holds for 18 frames, then the target drops to 0 and it falls by 16 per frame back to 0.
	 * sendTweet starts it by setting the target to 255.
	 */
	public final void renderToast() {
		// Draw toast messages on screen
		// Used for score posting etc
		
			
			if (tweetAlpha<tweetAlphaTarget) {
				tweetAlpha+=16;
				if (tweetAlpha>=tweetAlphaTarget) {
					tweetAlpha=tweetAlphaTarget;
					tweetDelay=18;
				}
			} else {
				if (tweetDelay>0) {
					tweetDelay--;
					if (tweetDelay==0) {
						tweetAlphaTarget=0;
					}
				} else {
					if (tweetAlpha>tweetAlphaTarget) {
						tweetAlpha-=16;
						if (tweetAlpha<=tweetAlphaTarget) {
							tweetAlpha=tweetAlphaTarget;
						}
					}
				}
			}

			// At alpha 0 the 2x2 toast marker is not drawn at all.
			if (tweetAlpha!=0) {
				myPaint.setAlpha(tweetAlpha);
				tx=lowDisplayW-3;
				ty=lowDisplayH-3;
				dest.set(tx, ty, tx+2, ty+2);
				src.set(21, 37, 23, 39);
				
				bufferCanvas.drawBitmap(sprites[0], src, dest, myPaint);
				
				myPaint.setAlpha(0xFF);
			}
		
	}
	
	
	/**
	 * Up to 14 streams can play at once. Each load returns a pool id, which is stored under its
	 * FX_ index for playSound.
	 */
	private void initSounds() {
		mySoundEffects=new SoundPool( 14, AudioManager.STREAM_MUSIC, 0 );
		 
		soundEffects[FX_SPLASH]=mySoundEffects.load(this.getContext(), R.raw.fxsplash, 1);
		soundEffects[FX_JUMP]=mySoundEffects.load(this.getContext(), R.raw.jump, 1);
		soundEffects[FX_POOF]=mySoundEffects.load(this.getContext(), R.raw.poof, 1);
		soundEffects[FX_HIT]=mySoundEffects.load(this.getContext(), R.raw.hit, 1);
		soundEffects[FX_SPAWN]=mySoundEffects.load(this.getContext(), R.raw.spawn, 1);
		soundEffects[FX_FIREFALL]=mySoundEffects.load(this.getContext(), R.raw.firefall, 1);
		soundEffects[FX_LAND]=mySoundEffects.load(this.getContext(), R.raw.land, 1);
		soundEffects[FX_EXPLODE]=mySoundEffects.load(this.getContext(), R.raw.explode, 1);
		soundEffects[FX_THUNDER]=mySoundEffects.load(this.getContext(), R.raw.thunder, 1);
		soundEffects[FX_SHOOT]=mySoundEffects.load(this.getContext(), R.raw.shoot, 1);
	}

	
	 /**
	  * Plays at left volume 0.6 and right volume 1, priority 1, no loop and normal rate, and only
	  * when sound effects are on in the profile.
	  */
	 public void playSound(int sound) {
		if (activePlayer.useSFX) {
			mySoundEffects.play(soundEffects[sound], 0.6f, 1f, 1, 0, 1f); 
		}
	}

	public void stopAllSounds() {
		if (myGameMusic!=null) myGameMusic.stop();
	}

	/**
	 * Loops the tune at 0.6 volume. myGameMusic must already exist, and getMusic creates it at the
	 * end of the second splash.
	 */
	public void playBackground() {
		if (activePlayer.useMusic) {
			myGameMusic.play(true);
			myGameMusic.setVolume(.6F);
			
		}
	}
	
	/**
	 * Pauses only when music is on in the profile and the tune is currently playing.
	 */
	public void stopBackground() {
		if (activePlayer.useMusic) {
			if ((myGameMusic!=null) && (myGameMusic.isPlaying())) {
				myGameMusic.pause();
			}
		}
	}
	
    /**
     * Destroys any earlier tune first, so repeated calls keep only one player alive.
     */
    public final void getMusic() {
		if (myGameMusic!=null) myGameMusic.destroy();
		myGameMusic=new Tune( this.getContext() , R.raw.tune);
    }

    public final void freeMusic() {
		myGameMusic.destroy();
    	myGameMusic=null;
    }
    
    /**
     * Writes the value right-aligned into the array, clearing it first. For example, 123 into four
     * slots gives [0,1,2,3], and 0 gives all zeros. Once the remaining value hits 0 the loop
     * stops, and a value with more digits than slots keeps its lowest ones: 12345 gives [2,3,4,5].
     */
    public static void setDigits( int value, int[] digits ) {
		int temp=value;

		for (int i=0; i<digits.length; i++) digits[i]=0;

		int i=digits.length-1;
		while (i>=0) {
			digits[i]=temp%10;
			temp/=10;
			if (temp==0) i=-1; else i--;
		}
	}

	/**
	 * Renders the scene into the buffer, then paints a black layer at alpha 40 over theCanvas to
	 * darken it.
	 */
	public final void drawBackground() {
		myPaint.setARGB(0xFF, 0x00, 0x00, 0x00);
		renderScene();
		// darken scene
		myPaint.setARGB(40, 0x00, 0x00, 0x00);
		theCanvas.drawPaint(myPaint);
		myPaint.setAlpha(0xFF);
	}
	
	ChartBoost						_cb;
	
	/**
	 * Time of the last interstitial shown, in milliseconds; starting at 0 lets the first death
	 * show one.
	 */
	long 							lastBoost = 0L;
	long							firstDuration = 2 * 60 * 1000L;
	static boolean					foundFirst;
	
	final Handler adHandler = new Handler();
	
	// Create a runnable to show the ChartBoost interstitial 
	final Runnable showChartBoost = new Runnable() {

	  public void run() {
		long currentTime = System.currentTimeMillis();
		// Shows at most one interstitial per 300000 ms (5 minutes), with the time measured from
		// when the last one was shown.
		if (currentTime - lastBoost > 5 * 60 * 1000L) { // if we have waited 5 minutes in between adverts then show
		    _cb.showInterstitial("pregame");
		    lastBoost = System.currentTimeMillis();
		}
	  }
	};

	final Runnable showNewRelease = new Runnable() {

		  public void run() {
			    _cb.showInterstitial("crosspromo");
		  }
		};
 	
		
	final Runnable appRater = new Runnable() {
		  public void run() {
			  // ask user to rate app
			  AppRater.app_launched(getContext());
		  }
		};


	/**
	 * Rebuilds the player's four input flags each frame: they are cleared, then set from touch
	 * areas (scheme 0), then from keys or the joypad. Held keys set their Locked flags here.
	 */
	public final void doControlls() {
		// read touches

		myPlayer.leftPressed=false;
		myPlayer.rightPressed=false;
		myPlayer.jumpPressed=false;
		myPlayer.actionPressed=false;
		int j;
		float tmpX;
		float tmpY;
		int button;
		
		// see if we have some touches we need to work with
		switch (activePlayer.controlScheme) {
		// scheme 0, custom (with repositioned touch areas))
		case 0:
			// Each button index matches the icon order in renderStatusBar: 0 left, 1 right, 2
			// jump, 3 action.
			button=4;
			while (--button>=0) {
				tx=activePlayer.stickX[button];
				ty=activePlayer.stickY[button];

				// look if any area is pressed at this controller position
				touchReleased=false;
				j=mTouchX.length;
				while (--j>=0) {
					
					// Each pointer is scaled into buffer space and tested against a box running
					// from tx to tx+8 horizontally and from ty-8 to ty+10 vertically, so the hit
					// area is taller than the drawn 6x6 icon.
					tmpY=(lowDisplayH/100f) * (100f/displayH * this.mTouchY[j]);
					tmpX=(lowDisplayW/100f) * (100f/displayW * this.mTouchX[j]);
					// check if we are within the master touch area
					if ((tmpX>=tx) && (tmpX<=tx+8) && (tmpY>=ty-8) && (tmpY<=ty+10)) {
						switch (button) {
						 case 0 : myPlayer.leftPressed=true; break;
						 case 1 : myPlayer.rightPressed=true; break;
						 case 2 : myPlayer.jumpPressed=true; break;
						 case 3 : myPlayer.actionPressed=true; break;
						}
					}
				}
			}
			break;
		}
		
		// A fresh menu or back press pauses the game, and the matching lock stops it from
		// repeating while the key is held.
		if ((menuPressed) && (!menuLocked) || ((backPressed) && (!backLocked))) {
			if (backPressed) { backLocked=true; } else { menuLocked=true; }
			paused=true;
		}
		
		// see if we used any keys or joypad for controls
		if (leftPressed) {
			 myPlayer.leftPressed=true;
			 leftLocked=true;
		}
		
		if (rightPressed) {
			 myPlayer.rightPressed=true;
			 rightLocked=true;
		}

		if ((upPressed) || (actionButton2)) {
			 myPlayer.jumpPressed=true;
			 if (actionButton2) {
				 actionButton2Locked=true;
			 } else {
				 if (upPressed) {
					 upLocked=true;
				 }
			 }
		}
		
		if (actionButton1) {
			 actionButton1Locked=true;
			 myPlayer.actionPressed=true;
		}
		
	}
	
	/**
	 * Clears the references in sprite slots 12 and 2.
	 */
	public final void freeWorld() {
		sprites[12]=null;
		sprites[2]=null;
	}

	/**
	 * Clears the map and puts the player at 3,3.
	 */
	public final void loadWorld() {
		destroyMap();
		myPlayer.init(3, 3);
	}
	

	final Handler twitHandler = new Handler();
	
	
	/**
	 * On success, starts the toast fade-in; if sending throws, the error is only printed and no
	 * toast appears.
	 */
	final Runnable sendTweet = new Runnable() {
		  public void run() {
			try {
			  TwitterUtils.sendTweet(Startup.prefs, tweetMessage);
			  tweetAlphaTarget=255;
			} catch (Exception e) {
			  e.printStackTrace();
			}
		  }
		};

		/**
		 * Posts the tweet when the account is already authorised, and shows the toast once it is
		 * posted. Otherwise it opens OAuthVerify and passes the message along.
		 */
		public final void shareTwitter() {
			if( TwitterUtils.isAuthenticated( Startup.prefs) ) {
				twitHandler.post(sendTweet);
			} else {
				    Intent i = new Intent(this.getContext(), OAuthVerify.class);
				    i.putExtra("tweet_msg", tweetMessage);
				    this.getParentActivity().startActivity(i);
			}
		  }

		
}
