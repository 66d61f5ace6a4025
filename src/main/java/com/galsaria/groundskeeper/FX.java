/*
 * Runs short visual effects: particles, trails left by moving monsters, and a headstone. init
 * picks sprite offsets, speeds and render pass per type. update counts animDelay down and moves by
 * the speeds. A ghost trail fades out by frame count. Particles and headstones reset their delay
 * to 999 every update, so they end only by position or not at all.
 */
package com.galsaria.groundskeeper;

public class FX {

    public static final int fPARTICLE = 1;
    public static final int fGHOSTTRAIL = 2;
    public static final int fHEADSTONE = 3;
    public int x, y, w, h, fType, SubType;
    public int animFrame, animSpeed, animDelay, animFrameA;
    public int alpha;
    public int xSpeed, ySpeed;
    public int xSpeedInc, ySpeedInc;
    public int rotation;
    public boolean died;
    public int aOffset, aiState, aiCountDown, tx, ty;
    public int spriteSet;
    public boolean visible;
    public int renderPass;

    boolean deleted = true;

    public FX() {

    }

    public void init(int ax, int ay, int aType, int aSubType) {
        deleted = false;
        spriteSet = 1;
        x = ax;
        y = ay;
        fType = aType;
        SubType = aSubType;
        ySpeed = 0;
        xSpeed = 0;
        animSpeed = 2;
        animFrameA = 0;
        alpha = 255;
        rotation = 0;
        visible = true;
        renderPass = 1;

        switch (fType) {
            case fPARTICLE:
                w = 1; h = 1;
                animFrame = SubType;
                aOffset = 12;
                spriteSet = 0;
                // Particles get a random sideways drift and an upward or zero start speed, then
                // gravity in update pulls them down.
                xSpeed = myCanvas.getRandom(8) - 4;
                ySpeed = -myCanvas.getRandom(4);
                // A delay this long is never reached, because update resets it each frame.
                animSpeed = 999;
                break;

            case fGHOSTTRAIL:
                w = 6; h = 6;
                animFrame = 6;
                aOffset = 0;
                spriteSet = aSubType;
                animSpeed = 2;
                // The trail steps 6 frames at a time every 2 updates and draws on pass 0, beneath
                // pass 1 objects.
                animFrameA = 6;
                renderPass = 0;
                break;

            case fHEADSTONE:
                w = 6; h = 6;
                animFrame = 10;
                aOffset = 18;
                ySpeed = -3;
                // The headstone pops up at speed -3. ySpeedInc sets the speed of each later
                // bounce.
                ySpeedInc = -2;
                renderPass = 0;
                spriteSet = 0;
                animSpeed = 999;
                break;
        }

        animDelay = animSpeed;
        died = false;

    }

    public void update() {
        animDelay--;

        // Ghost trail trace: animDelay 2 and frame 6 give frame 12 on update 2, frame 18 on update
        // 4, and frame 24 on update 6, where it dies. Other types reaching zero here die at once.
        if (animDelay == 0) {

            animDelay = animSpeed;
            animFrame += animFrameA;

            switch (fType) {
                case fGHOSTTRAIL:
                    if (animFrame > 18) {
                        died = true;
                    }
                    break;

                default:
                    died = true;
                    break;
            }
        }

        switch (fType) {
            case fPARTICLE:
                animDelay = 999;
                // Gravity adds 1 per update up to a fall speed of 4. The particle dies once it
                // falls below y 24.
                if (ySpeed < 4) {
                    ySpeed++;
                }
                if (y > 24) {
                    died = true;
                }
                break;

            case fHEADSTONE:
                animDelay = 999;
                if (ySpeed < 4) {
                    ySpeed++;
                }
                // Landing bounces with a shrinking speed. ySpeedInc -2 gives a bounce at -2, then
                // -1, then 0, after which the headstone rests at y 18. update never sets died for
                // it.
                if (y >= 18) {
                    y = 18;
                    ySpeed = ySpeedInc;
                    if (ySpeedInc < 0) {
                        ySpeedInc++;
                    }
                }
                break;
        }

        // Movement comes after the speed changes, so a new speed takes effect in the same update.
        x += xSpeed;
        y += ySpeed;

    }

}
