/*
 * Holds one projectile. init places it and resets its state, update moves it each tick, and
 * collidesWith tests it against a monster. deleted starts true and init clears it, so a fresh
 * instance reads as an unused slot until it is initialised.
 */
package com.galsaria.groundskeeper;

public class Bullets {

    //regular, travels straight until off screen
    public static final int bNORMAL = 1;

    //who owns this bullet
    public static final int OWNER_PLAYER = 0;
    public static final int OWNER_MONSTER = 1;
    public static final int OWNER_ANYONE = 2;

    boolean visible;
    boolean died;
    int x, y, w, h, myType;
    int xOffset, yOffset, bOwner, SpriteSet;
    int xSpeed, ySpeed, xSpeedInc, ySpeedInc;
    int aiState, aiCountDown;
    int alpha, floatX, floatY;
    boolean deleted = true;
    int energy;
    public Bullets() {

    }

    public final void init(int mType, int aX, int aY, int mDirection, int mOwner) {

        deleted = false;
        died = false;
        SpriteSet = 0;
        bOwner = mOwner;
        x = aX;
        y = aY;
        xSpeed = 0;
        ySpeed = 0;
        energy = 1;
        myType = mType;
        visible = true;
        alpha = 255;

        // Only bNORMAL sets a size and speed; any other type keeps zero speed and the previous w
        // and h.
        switch (myType) {
            case bNORMAL:
                xOffset = 0; yOffset = 12; w = 1; h = 1;
                // Normal bullets move 2 pixels per update in the sign of mDirection. The spawn
                // point shifts 4 pixels right of aX for a positive direction and 2 pixels right
                // otherwise.
                if (mDirection > 0) {
                    xSpeed = 2; x = x + 4;
                } else {
                    xSpeed = -2; x = x + 2;
                }

                break;
        }
        // Copies of the position scaled by 16.
        floatX = x << 4;
        floatY = y << 4;
    }

    public void update(Player myPlayer, int displayW) {

        switch (myType) {
            case bNORMAL:
                x += xSpeed;

                // The bullet dies once it is wholly past either edge: with w 1, x -2 dies but x -1
                // still counts as on screen.
                if ((x < -w) || (x > displayW)) {
                    died = true;
                }
                break;
        }
    }

    public final boolean collidesWith(Monster myMonster) {
        // Monster-owned bullets never report a hit on a monster.
        if ((bOwner == Bullets.OWNER_ANYONE) || (bOwner == Bullets.OWNER_PLAYER)) {

            int cw = x + w;
            int ch = y + h;

            // All four edges are inclusive. For example, a bullet at x 10 has cw 11, so a monster
            // whose x is 11 still counts as touching.
            if ((myMonster.x <= cw) && (myMonster.x + myMonster.w >= x) &&
                    (myMonster.y <= ch) && (myMonster.y + myMonster.h >= y)) {
                return true;
            }

        }
        return false;
    }
}
