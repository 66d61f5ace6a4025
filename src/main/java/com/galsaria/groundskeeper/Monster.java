/*
 * Holds every enemy and item in one type, and myType picks the branch in init, update and collide.
 * init sizes the monster, places most types at ground level (y 27 to rise, fire at -6 to drop in)
 * and adds dirt particles. Each update first tests overlap with the player, then runs a per-type
 * state machine in aiState: usually 0 for arriving, 1 for active and 2 for dying or landed.
 * collide reacts to a hit by lowering energy, starting the dying state or adding score. Sound
 * needs are only set as the doMoveSound, doLandSound and doDieSound flags.
 */
package com.galsaria.groundskeeper;

import android.graphics.Paint;
import android.graphics.Rect;

public class Monster {


    //definition of Monster ID's
    public static final int mSKULL = 1;
    public static final int mGHOST = 2;
    public static final int mHEART = 3;
    public static final int mFIRE = 4;
    public static final int mGROCK = 5;
    public static final int mZOMBIE = 6;
    public static final int mPICKUP = 7;

    /**
     * hasPlayer is cleared in init and not read by these methods.
     */
    boolean visible, died, hasPlayer;
    int x, y, w, h, myType, myDirection, subType;
    int animSpeed, animDelay, fireDelay;
    int xOffset, yOffset, xOffsetAdd, SpriteSet;
    int renderPass;
    int xSpeed, ySpeed;
    int aiState, aiCountDown, xIncrease, yIncrease, energy, maxEnergy;
    int alpha, floatX, floatY, animIncrease;
    boolean deleted = true;

    /**
     * Flags that ask for a sound; init clears the move and land flags but not doDieSound.
     */
    boolean doMoveSound, doDieSound, doLandSound;
    Paint myPaint = new Paint();
    Rect dest = new Rect();
    Rect src = new Rect();

    /**
     * mSpriteSet is passed on to the ghost trail effects, and mSubType picks the pickup kind or
     * the heart's sideways speed.
     */
    public void init(int mType, int aX, int aY, int mSpriteSet, int mSubType) {

        deleted = false;
        renderPass = 1;
        myType = mType;
        subType = mSubType;
        x = aX;
        y = aY;
        SpriteSet = mSpriteSet;
        visible = true;
        alpha = 255;
        aiState = 0;

        died = false;
        hasPlayer = false;
        doMoveSound = false;
        doLandSound = false;
        energy = 0;
        maxEnergy = 0;
        fireDelay = 0;

        switch (myType) {

            case mPICKUP:
                w = 6; h = 6;
                // Each pickup kind reads the next 6-pixel column of the sprite sheet.
                xOffset = subType * 6;
                yOffset = 6;
                y = 27;
                renderPass = 1;
                energy = 0;
                // The pickup launches upward at -4 from y 27 and waits 20 updates on the ground
                // before it vanishes.
                ySpeed = -4;
                aiCountDown = 20;
                doMoveSound = true;
                int k = 4;
                // Pre-decrement runs the body 4 times, for k = 3 down to 0.
                while (--k >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), 23, FX.fPARTICLE, myCanvas.getRandom(3) + 1);
                }
                break;

            case mSKULL:
                w = 6; h = 6;
                xOffset = 0;
                yOffset = 0;
                // Starts below the ground line; update raises it 1 pixel per tick until y 18.
                y = 27;
                renderPass = 1;
                energy = 1;
                doMoveSound = true;

                int i = 4;
                while (--i >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), 23, FX.fPARTICLE, myCanvas.getRandom(3) + 1);
                }
                break;

            case mGROCK:
                w = 6; h = 6;
                xOffset = 0;
                yOffset = 0;
                y = 27;
                renderPass = 1;
                energy = 1;
                doMoveSound = true;
                // The grock launches like a pickup. aiCountDown is its first hit delay in collide,
                // not a timer.
                ySpeed = -4;
                aiCountDown = 1;

                int m = 4;
                while (--m >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), 23, FX.fPARTICLE, myCanvas.getRandom(3) + 1);
                }
                break;

            case mGHOST:
                w = 6; h = 6;
                xOffset = 0;
                yOffset = 0;
                y = 27;
                renderPass = 1;
                // Energy is only counted down by collide for ghosts, so a ghost takes two hits.
                energy = 2;
                doMoveSound = true;

                int p = 4;
                while (--p >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), 23, FX.fPARTICLE, myCanvas.getRandom(3) + 1);
                }
                break;

            case mZOMBIE:
                w = 6; h = 6;
                xOffset = 0;
                yOffset = 0;
                y = 27;
                renderPass = 1;
                energy = 3;
                doMoveSound = true;

                int t = 4;
                while (--t >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), 23, FX.fPARTICLE, myCanvas.getRandom(3) + 1);
                }
                break;

            case mHEART:
                w = 5; h = 4;
                xOffset = 0;
                yOffset = 18;
                ySpeed = -3;
                // subType comes from collide as -1, 0 or 1, so the heart flies left at 3, drops
                // straight, or flies right at 3.
                xSpeed = subType * 3;
                renderPass = 1;
                break;

            case mFIRE:
                w = 6; h = 6;
                xOffset = 0;
                yOffset = 0;
                // Starts above the playfield and drops into it in update.
                y = -6;
                renderPass = 1;
                energy = 2;
                ySpeed = 0;
                break;
        }
        // Copies of the position scaled by 16.
        floatX = x << 4;
        floatY = y << 4;
        animDelay = animSpeed;

    }

    public void update(Player myPlayer, int displayW) {

        boolean hitPlayer = false;

        // The overlap test treats the player as 6 pixels square and is inclusive on the player's
        // right and bottom edges. For example, a monster at x 20 with w 6 overlaps any player x
        // from 14 to 25.
        if (!myPlayer.Died) {
            if ( ((myPlayer.x + 6 >= x) && (myPlayer.x < (x + w))) &&
                 ((myPlayer.y + 6 >= y) && (myPlayer.y <  (y + h))) ) {
                hitPlayer = true;
            }
        }

        switch (myType) {
            case mPICKUP:
                switch (aiState) {
                    case 0:
                        // Arc trace from y 27 at -4: 23, 19, 15 moves to state 1. Gravity then
                        // goes 12, 10, 9, 9, 10, 12, 15, 19, which is clamped to 18 and lands.
                        y += ySpeed;
                        if (y < 18) {
                            aiState = 1;
                        }
                        break;

                    case 1:
                        if (ySpeed < 4) {
                            ySpeed++;
                        }
                        y += ySpeed;
                        if (y > 18) {
                            y = 18;
                            ySpeed = 0;
                            aiState = 2;
                            doLandSound = true;
                        }
                        break;

                    case 2:
                        // The pickup lasts until aiCountDown runs out, or until the player touches
                        // it after landing. It cannot be collected while in the air.
                        if (aiCountDown > 0) {
                            aiCountDown--;
                        } else {
                            died = true;
                        }
                        if (hitPlayer) {
                            // Subtype 0 gives 6 shield hits and subtype 1 gives 24 double shots;
                            // other subtypes are simply consumed.
                            switch (subType) {
                                case 0:
                                    myPlayer.shieldCount = 6;
                                    break;

                                case 1:
                                    myPlayer.doubleAmmo = 24;
                                    break;
                            }
                            died = true;
                        }
                        break;
                }
                break;

            case mSKULL:

                switch (aiState) {

                    case 0: //rising from grave
                        // Rising from y 27 takes 9 updates. The skull then locks its direction
                        // toward the player once and never turns again.
                        if (y > 18) {
                            y--;
                        } else {
                            aiState = 1;
                            if (myPlayer.x < x) {
                                myDirection = -1; xSpeed = -1;
                                // yOffset picks the sprite row: 6 for facing left, 0 for facing
                                // right.
                                yOffset = 6;
                            } else {
                                myDirection = 1; xSpeed = 1;
                                yOffset = 0;
                            }
                        }
                        break;

                    case 1: //moving
                        if (hitPlayer) {
                            myPlayer.hit();
                        }

                        x += xSpeed;

                        // The skull dies once it has walked wholly off either edge.
                        if ((x < -w) || (x > displayW)) {
                            died = true;
                        }
                        break;

                    case 2: //dying
                        // collide starts dying at xOffset 12, so the frames go 18, 24, 30, 36 and
                        // the monster is removed on the 4th update while drifting up.
                        xOffset += 6;
                        if (xOffset > 30) {
                            died = true;
                        }
                        y--;
                        break;
                }
                break;

            case mGHOST:

                switch (aiState) {

                    case 0: //rising from grave
                        if (y > 18) {
                            y--;
                        } else {
                            // Leaving the grave, the ghost hops with -4; in state 1 every landing
                            // at 18 starts a smaller hop at -2.
                            aiState = 1; ySpeed = -4;
                            if (myPlayer.x < x) {
                                myDirection = -1; xSpeed = -1;
                                yOffset = 6;
                            } else {
                                myDirection = 1; xSpeed = 1;
                                yOffset = 0;
                            }
                        }
                        break;

                    case 1: //moving
                        if (hitPlayer) {
                            myPlayer.hit();
                        }

                        // Move first, then add gravity up to 4, so a hop at -2 rises 2, 1, 0 and
                        // then falls back.
                        y += ySpeed;
                        if (ySpeed < 4) {
                            ySpeed++;
                        }
                        if (y > 18) {
                            y = 18;
                            ySpeed = -2;
                        }

                        x += xSpeed;

                        if ((x < -w) || (x > displayW)) {
                            died = true;
                        }
                        // Drops a fading trail 2 steps behind the direction of travel each update,
                        // using the ghost's sprite set.
                        myCanvas.fxAdd(x - (xSpeed << 1), y, FX.fGHOSTTRAIL, SpriteSet);
                        break;

                    case 2: //dying
                        xOffset += 6;
                        if (xOffset > 30) {
                            died = true;
                        }
                        y--;
                        break;
                }
                break;

            case mZOMBIE:

                switch (aiState) {

                    case 0: //rising from grave
                        if (y > 18) {
                            y--;
                        } else {
                            aiState = 1;
                            if (myPlayer.x < x) {
                                myDirection = -1; xSpeed = -1;
                                yOffset = 6;
                            } else {
                                myDirection = 1; xSpeed = 1;
                                yOffset = 0;
                            }
                        }
                        break;

                    case 1: //zombie moving
                        if (hitPlayer) {
                            myPlayer.hit();
                        }

                        x += xSpeed;

                        if ((x < -w) || (x > displayW)) {
                            died = true;
                        }

                        // The zombie keeps facing the player. Within 4 pixels either side it stops
                        // but keeps its last facing. It moves before turning, so a new direction
                        // applies from the next update.
                        if (myPlayer.x < (x - 4)) {
                            myDirection = -1; xSpeed = -1;
                            yOffset = 6;
                        } else if (myPlayer.x > (x + 4)) {
                            myDirection = 1; xSpeed = 1;
                            yOffset = 0;
                        } else {
                            xSpeed = 0;
                        }
                        break;

                    case 2: //zombie dying
                        xOffset += 6;
                        if (xOffset > 30) {
                            died = true;
                        }
                        y--;
                        break;
                }
                break;

            case mGROCK:

                switch (aiState) {

                    case 0: //rising from grave
                        // The grock follows the same pop-up arc as the pickup. State 2 has no
                        // timeout, so only collide removes it.
                        y += ySpeed;
                        if (y < 18) {
                            aiState = 1;
                        }
                        break;

                    case 1:
                        if (ySpeed < 4) {
                            ySpeed++;
                        }
                        y += ySpeed;
                        if (y > 18) {
                            y = 18;
                            ySpeed = 0;
                            aiState = 2;
                            doLandSound = true;
                        }
                        break;

                    // The block test runs only while the general overlap test holds.
                    case 2: //acts as a solid block for the player
                        if (hitPlayer) {

                            // Landing on top: the player's top must be more than 3 pixels above
                            // the block top and the player must be falling. The player is then set
                            // to stand 6 pixels above the block.
                            if ( ((myPlayer.x+6 >= x) && (myPlayer.x < x + 6)) && ((myPlayer.y+6 >= y) && (myPlayer.y + 3 < y)) ) {

                                if (myPlayer.ySpeed > 0) {
                                    myPlayer.y = (y - 6);
                                    myPlayer.ySpeed = 0;
                                    myPlayer.onGround = true;
                                }
                            }

                            // Side push while vertically overlapping. Coming from the left at
                            // positive speed with player x in (x-6, x-3), the player is set to
                            // x-6. Coming from the right at negative speed with player x in (x+2,
                            // x+6), the player is set to x+6.
                            if ( (myPlayer.y + 6 > y) && (myPlayer.y < (y + 6))) {

                                if ( ((myPlayer.x + 6 > x) && (myPlayer.x + 3 < x)) && myPlayer.xSpeed > 0) {
                                    myPlayer.x = (x - 6);
                                    myPlayer.xSpeed = 0;
                                } else if ( (((myPlayer.x < x + 6) && (myPlayer.x + 4 > (x + 6))) && myPlayer.xSpeed < 0)) {
                                    myPlayer.x = (x + 6);
                                    myPlayer.xSpeed = 0;
                                }
                            }

                        }
                        break;
                }
                break;

            case mFIRE:

                switch (aiState) {

                    case 0: //falling in
                        // Falls 2 pixels per update from -6, reaching 20 after 13 updates. It then
                        // faces the player and hops.
                        if (y < 20) {
                            y += 2;
                        } else {
                            aiState = 1; ySpeed = -4;
                            doMoveSound = true;
                            if (myPlayer.x < x) {
                                myDirection = -1; xSpeed = -1;
                                yOffset = 6;
                            } else {
                                myDirection = 1; xSpeed = 1;
                                yOffset = 0;
                            }
                        }
                        break;

                    case 1: //moving
                        if (hitPlayer) {
                            myPlayer.hit();
                        }

                        y += ySpeed;
                        // Gravity here caps at 2, so fire hops are flatter than ghost hops.
                        if (ySpeed < 2) {
                            ySpeed++;
                        }
                        // Each landing starts a short hop at -1 and raises the sideways speed to 2
                        // in the current direction.
                        if (y > 20) {
                            y = 20;
                            ySpeed = -1;
                            if (xSpeed < 0) {
                                xSpeed = -2;
                            } else {
                                xSpeed = 2;
                            }
                        }


                        x += xSpeed;

                        // Fire also dies only by leaving the screen; collide has no effect on it.
                        if ((x < -w) || (x > displayW)) {
                            died = true;
                        }
                        myCanvas.fxAdd(x - (xSpeed << 1), y, FX.fGHOSTTRAIL, SpriteSet);
                        break;

                }
                break;

            case mHEART:
                switch (aiState) {

                    case 0: //moving
                        x += xSpeed;
                        y += ySpeed;
                        if (ySpeed < 4) {
                            ySpeed++;
                        }
                        // The heart rests on ground y 20. aiCountDown 8 lets it sit 8 updates, and
                        // it is removed on the 9th unless the player touches it first.
                        if (y > 20) {
                            y = 20;
                            aiState = 1;
                            aiCountDown = 8;
                        }
                        break;

                    case 1: //on ground
                        if (aiCountDown > 0) {
                            aiCountDown--;
                        } else {
                            died = true;
                        }

                        if (hitPlayer) {
                            // addHealth does nothing for a player whose energy is already 0, but
                            // the heart is still used up.
                            myPlayer.addHealth();
                            died = true;
                        }
                        break;

                }
                break;
        }
    }


    /**
     * Applies one hit to this monster. Particles are added on every call, but state changes happen
     * only in the states shown. Pickups and fire ignore hits.
     */
    public void collide(Player myPlayer) {

        switch (myType) {
            case mPICKUP:
                break;

            case mSKULL:

                // A skull can only be killed while walking. It becomes the dying animation, drops
                // a heart with sideways subType -1, 0 or 1, and scores 1.
                if (aiState == 1) {
                    aiState = 2; xOffset = 12;
                    yOffset = 0;
                    myCanvas.monsterAdd(mHEART, x, y, 0, myCanvas.getRandom(3) - 1);
                    myPlayer.addScore(1);
                    doDieSound = true;
                }

                int i = 2;
                while (--i >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), y - 2, FX.fPARTICLE, 6);
                }
                break;

            case mGHOST:

                if (aiState == 1) {
                    // Only hits while in state 1 lower energy, so the ghost dies on its second
                    // such hit and scores 2.
                    energy--;

                    if (energy == 0) {
                        aiState = 2; xOffset = 12;
                        yOffset = 12;
                        myPlayer.addScore(2);
                        doDieSound = true;
                    }

                }

                int j = 2;
                while (--j >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), y - 2, FX.fPARTICLE, 5);
                }
                break;

            case mZOMBIE:

                if (aiState == 1) {
                    aiState = 2; xOffset = 12;
                    yOffset = 0;
                    myCanvas.monsterAdd(mHEART, x, y, 0, myCanvas.getRandom(3) - 1);
                    myPlayer.addScore(1);
                    doDieSound = true;
                }

                int d = 2;
                while (--d >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), y - 2, FX.fPARTICLE, 6);
                }
                break;

            case mGROCK:

                int n = 4;
                while (--n >= 0) {
                    myCanvas.fxAdd(x + myCanvas.getRandom(6), (y + myCanvas.getRandom(6)) - 3, FX.fPARTICLE, myCanvas.getRandom(3) + 7);
                }

                // Trace from aiCountDown 1 and xOffset 0: hits alternate between using up the
                // count and stepping xOffset by 6 with the count reset to 1. xOffset reaches 6,
                // 12, 18 and then 24 on the 8th hit, which removes the grock and scores 1.
                if (aiCountDown > 0) {
                    aiCountDown--;
                } else {

                    if (xOffset > 48) {
                        aiCountDown = 0;
                    } else {
                        aiCountDown = 1;
                    }

                    xOffset += 6;
                    if (xOffset > 18) {
                        died = true;
                        myPlayer.addScore(1);
                        doDieSound = true;
                    }
                }
                break;

            case mFIRE:
                break;
        }

    }

}
