/*
 * Holds the player's state for one run. init resets it, and update turns the direction, jump and
 * action flags into movement and firing once per tick. Physics uses a ground line at y 18, gravity
 * of 1 per tick up to 4, and clamping to the display width. hit and addHealth manage a two-tier
 * health of energy and energySec, with shieldCount absorbing hits first. Paint draws the 6-pixel
 * frame chosen by Frame (column) and MirrorFrame (row).
 */
package com.galsaria.groundskeeper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Player {

    public static final int WIDTH = 12, HEIGHT = 12;

    int x, y, floatX, floatY, myDirection;
    int xSpeed, ySpeed, maxSpeed;
    int Frame, FrameStep, FrameDelay, MirrorFrame, SpriteSet;
    int diedCounter;
    boolean onGround, jumpReleased;
    int onGroundCountdown;
    boolean Died;
    boolean leftPressed, rightPressed, jumpPressed;
    boolean actionPressed, actionReleased;
    boolean doHitSound, doJumpSound, doShootSound;
    int actionBlocked, actionDelay;
    int score, energy, energySec;
    int doubleAmmo;
    int shieldCount;

    Rect dest = new Rect();
    Rect src = new Rect();

    public Player() {

        maxSpeed = 80;

    }

    public void init(int aX, int aY) {

        x = aX;
        y = aY;
        // Copies of the position scaled by 16.
        floatX = x << 4;
        floatY = y << 4;
        xSpeed = 1;
        ySpeed = 0;
        onGround = true;
        onGroundCountdown = 0;
        energy = 3;
        energySec = 2;

        Frame = 0;
        FrameDelay = 0;
        // A player starting right of x 240 faces left.
        if (x > 240) {
            MirrorFrame = 12; myDirection = -1;
        } else {
            MirrorFrame = 0; myDirection = 1;
        }
        Died = false;
        diedCounter = 0;

        // Clears held input so a new run starts from rest; jumpReleased stays true so the first
        // jump press works.
        resetMovement();
        actionReleased = true;
        actionBlocked = 0;
        doHitSound = false; doShootSound = false; doJumpSound = false;
        actionDelay = 0;

        doubleAmmo = 0; shieldCount = 0;
    }


    public void addScore(int value) {
        score += value;
    }


    public void hit() {

        // Hit trace from energy 3 and energySec 2: every second hit costs one energy and refills
        // energySec to 2. The refill is skipped once energy is 1, so the player dies on the 6th
        // unshielded hit and later hits change nothing.
        if ( (energy != 0) || (energySec != 0) ) {
            if (shieldCount > 0) {
                shieldCount--;
                return;
            }

            energySec--;
            if (energySec <=0) {
                if (energy > 1) {
                    energySec = 2;
                }
                energy--;
                if (energy == 0) {
                    Died = true;
                    // A headstone effect marks the spot of death.
                    myCanvas.fxAdd(x, y - 2, FX.fHEADSTONE, 0);
                }
            }

            int i = 4;
            while (--i >= 0) {
                myCanvas.fxAdd(x + myCanvas.getRandom(6), y - 2, FX.fPARTICLE, 4);
            }
            doHitSound = true;
        }
    }


    public final void addHealth() {
        // A dead player (energy 0) cannot be healed; otherwise energy rises by one, capped at 9.
        if (energy != 0) {
            energy++;
            if (energy > 9) {
                energy = 9;
            }
        }
    }

    public void resetMovement() {

        leftPressed = false; rightPressed = false;
        jumpPressed = false; actionPressed = false; jumpReleased = true;

    }



    public void update(int displayW) {

        if (leftPressed) {
            xSpeed = -1; myDirection = -1;
        } else if (rightPressed) {
            xSpeed = 1; myDirection = 1;
        } else {
            xSpeed = 0;
        }


        // A jump needs the button to be released since the last jump and the player to be on the
        // ground, so holding the button does not auto-repeat.
        if (jumpPressed) {
            if (jumpReleased) {
                if (onGround) {
                    jumpReleased = false;
                    ySpeed = -4;
                    doJumpSound = true;
                    onGround = false;
                }
            }
        } else {
            jumpReleased = true;
        }

        if (myDirection > 0) {
            MirrorFrame = 0;
        } else if (myDirection < 0) {
            MirrorFrame = 6;
        }


        // The frame is chosen from the speed set on the previous tick, before this tick's physics:
        // rising and airborne use 18, falling faster than 1 uses 24, and standing usually uses 6
        // with a random idle 0.
        if (ySpeed < 0) {
            Frame = 18;
        } else if (ySpeed >1) {
            Frame = 24;
        } else if (!onGround) {
            Frame = 18;
        } else if (myCanvas.getRandom(96) < 8) {
            Frame = 0;
        } else {
            Frame = 6;
        }

        //physics
        y += ySpeed;
        if (ySpeed < 4) {
            ySpeed++;
        }

        //terrain collisions

        if (y >= 18) {
            y = 18;
            ySpeed = 0;
            // Landing dust appears only on the tick the player comes down, not while standing.
            if (!onGround) {
                int i = 3;
                while (--i >= 0) {
                    myCanvas.fxAdd(x+ myCanvas.getRandom(6), y+6, FX.fPARTICLE, myCanvas.getRandom(2)+1);
                }
            }
            onGround = true;
        }



        //move Player
        x += xSpeed;

        if (x < 0) { x = 0; xSpeed = 0; }
        // Keeps the 6-pixel sprite fully on screen.
        if (x > displayW - 6) { x = displayW - 6; xSpeed = 0; }


        if (actionDelay > 0) {
            actionDelay--;
        } else {
            if (actionPressed) {
                // After a shot, actionDelay 2 skips the next two ticks, so holding the button
                // fires every third tick.
                actionDelay = 2; doShootSound = true;
                myCanvas.bulletAdd(Bullets.bNORMAL, x, y + 4, myDirection, Bullets.OWNER_PLAYER);

                // With doubleAmmo, each shot also fires one bullet backwards and uses up one unit.
                if (doubleAmmo > 0) {
                    doubleAmmo--;
                    myCanvas.bulletAdd(Bullets.bNORMAL, x, y + 4, -myDirection, Bullets.OWNER_PLAYER);
                }

            }
        }

    }

    public void Paint(Bitmap mySprite, Canvas theCanvas, Paint myPaint) {

        dest.set(x, y, x+6, y+6);
        // The source rect uses Frame as the sheet column and MirrorFrame as the row of a 6 by 6
        // cell.
        src.set(Frame, MirrorFrame, Frame+6, MirrorFrame+6);

        theCanvas.drawBitmap(mySprite, src, dest, myPaint);

    }

}
