/*
 * Runs the player's fighter as a tick-driven state machine. The key handlers set held flags, and
 * update reads them once per tick to choose idle (0), walk (1), attack (2), kick (3), jump (4) or
 * flinch (5), then plays one step of that state. Each step picks a frame from progress.sprites and
 * may set a delay that pauses the following ticks. Attacks and kicks report hits through
 * stage.onEvent, at the aim point or at the units' feet. A charge fills to 1000 and is spent by
 * the kick, and up to two shot sprites are laid out while firing and pulled back when firing
 * stops.
 */
package Foxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Rect {

    //stats of the current character
    private Progress progress;

    /**
     * Kick meter from 0 to 1000. update adds 1 per active tick and takeDamage adds 200, both
     * capped at 1000.
     */
    private int charge;
    private byte state;
    /**
     * step indexes the current state's animation, and delay is the number of upcoming ticks that
     * update skips. setState resets both.
     */
    private byte step;
    private byte delay;

    /**
     * Set by a state when it can hand over to new input. update then picks the next state.
     */
    private boolean stateDone;

    /**
     * 0 means no direction, 2 is left and 3 is right. jumpArc also treats 1 as no direction.
     */
    private byte facing;
    /**
     * Index of the cellWidth-wide cell in progress.sprites that draw shows.
     */
    private int frame;

    private int drawOffset;//character sprite y offset for drawing

    private int cellWidth;
    private int cellHeight;

    /**
     * Pixels moved per tick during the jump. It shrinks while rising and grows while falling.
     */
    private int velocity;
    /**
     * The y the player stands on. update treats any smaller y as airborne.
     */
    private int groundY;

    /**
     * While true, update lays the shots out beside the player each tick. While false, they slide
     * back and vanish.
     */
    private boolean firing;

    private boolean[] shotActive;
    private int[] shotX;
    /**
     * Player x at the time each shot was placed. A shot disappears once it is back within 12 px of
     * it.
     */
    private int[] shotOrigin;

    //last facing for shot dir
    private byte lastFacing;

    /**
     * Targets of the kick. unitActive[i] selects which units[i] are hit.
     */
    private Fighter2[] units;

    private boolean unitActive[];
    /**
     * Point that attack hits are aimed at.
     */
    private int aimX;
    private int aimY;

    //collision box
    private Rect hitbox;

    //input state
    private boolean leftHeld;
    /**
     * fire, kick and jump are cleared by update after one tick, so each press acts once. left and
     * right stay set until their key is released.
     */
    private boolean fireHeld;
    private boolean rightHeld;
    private boolean kickHeld;
    private boolean jumpHeld;

    //active flag
    public boolean active;

    private GameEventListener stage;

    //blink cycle
    public byte blinkTimer;

    /**
     * setProgress and setGroundY must be called before reset, which reads both.
     */
    public PlayerSprite(GameEventListener stageIn) {
        stage = stageIn;
        shotActive = new boolean[2];
        shotX = new int[2];
        shotOrigin = new int[2];
        hitbox = new Rect();
    }

    public final void setAim(int aimXIn, int aimYIn) {
        aimX = aimXIn;
        aimY = aimYIn;
    }

    public final void setUnits(Fighter2[] unitsIn, boolean[] unitActiveIn) {
        units = unitsIn;
        unitActive = unitActiveIn;
    }

    public final void setFacing(byte facingIn) {
        facing = facingIn;
    }

    public final void setGroundY(int yIn) {
        groundY = yIn;
    }

    public final int getGroundY() {
        return groundY;
    }

    public final int getState() {
        return state;
    }

    public final void setProgress(Progress progressIn) {
        progress = progressIn;
    }

    public final void setState(byte newState) {
        state = newState;
        step = 0;
        delay = 0;
        stateDone = false;
    }

    public final int getCharge() {
        return charge;
    }

    public final void setCharge(int chargeIn) {
        charge = chargeIn;
    }

    public final void update() {
        if (charge < 1000 && active) {
            charge++;
        }

        int i;

        //tick shots that aren't firing
        if (!firing) {
            for (i = 0; i < shotActive.length; i++) {
                if (shotActive[i]) {

                    // Each shot moves 12 px back toward its origin per tick and is dropped once it
                    // is within 12 px. With origin 100, a shot at 154 goes to 142, 130, 118 and
                    // 106, and is cleared on the fifth tick.
                    if (lastFacing == 2) {
                        if (shotX[i] > shotOrigin[i] + 12) {
                            shotX[i] -= 12;
                        } else {
                            shotActive[i] = false;
                            shotX[i] = 0;
                            shotOrigin[i] = 0;
                        }
                    } else {
                        // The mirror case, for shots placed on the other side of the origin.
                        if (shotX[i] < shotOrigin[i] - 12) {
                            shotX[i] += 12;
                        } else {
                            shotActive[i] = false;
                            shotX[i] = 0;
                            shotOrigin[i] = 0;
                        }
                    }

                }
            }
        }

        //tick shot slots
        if (firing) {
            // Each firing tick re-anchors every active shot to x plus or minus one or two
            // cellWidths and activates only the first free slot. Slot 0 therefore appears on the
            // first tick and slot 1 on the next.
            for (i = 0; i < shotActive.length; i++) {
                if (shotActive[i]) {
                    shotOrigin[i] = x;

                    if (facing == 2) {
                        if (i == 0) {
                            shotX[i] = x + cellWidth;
                        } else {
                            shotX[i] = x + cellWidth * 2;
                        }
                    } else {
                        if (i == 0) {
                            shotX[i] = x - cellWidth;
                        } else {
                            shotX[i] = x - cellWidth * 2;
                        }
                    }

                } else {
                    shotActive[i] = true;
                    shotOrigin[i] = x;

                    if (facing == 2) {
                        if (i == 0) {
                            shotX[i] = x + cellWidth;
                        } else {
                            shotX[i] = x + cellWidth * 2;
                        }
                    } else {
                        if (i == 0) {
                            shotX[i] = x - cellWidth;
                        } else {
                            shotX[i] = x - cellWidth * 2;
                        }
                    }

                    break;
                }
            }

            // Remembered so the shots keep sliding and drawing the same way after facing changes.
            lastFacing = facing;
        }

        //skip delay wait state
        if (delay > 0) {
            delay--;
            return;
        }

        //state transitions
        if (stateDone || state == 0) {

            //in the air: fall back down
            if (y < groundY) {
                // Entering at step 3 with velocity 0 starts the fall phase of jumpArc, so the
                // player drops from any height.
                setState((byte) 4);
                velocity = 0;
                step = 3;
                firing = false;
            } else if (kickHeld && charge >= 1000) {
                // kickHeld starts the kick and jumpHeld starts the jump.
                startKick();
                // The kick requires a full charge and spends all of it.
                charge = 0;
                firing = false;
            } else if (jumpHeld) { //jump
                startJump();
                firing = false;
            } else if (fireHeld) { //melee
                firing = false;
                startAttack();
            } else if (leftHeld) { //walk left
                facing = 2;

                // Holding the same direction while already walking turns firing on.
                if (state == 1) {
                    firing = true;
                }

                setState((byte) 1);
            } else if (rightHeld) { //walk right
                facing = 3;

                if (state == 1) {
                    firing = true;
                }

                setState((byte) 1);
            } else { //idle
                // With no input the player faces no direction and idles. Firing stops, so the
                // shots retract.
                facing = 0;
                setState((byte) 0);
                firing = false;
            }

        } else if (state == 4) {

            //while airborne: steer
            if (leftHeld) {
                // Direction keys change only facing here. jumpArc applies the sideways drift.
                facing = 2;
            } else if (rightHeld) {
                facing = 3;
            }

        } else if (state == 1) {

            //cancel walk
            if (kickHeld) {
                startKick();

                // Clearing left and right keeps the walk from resuming after the kick until a
                // direction key is pressed again.
                leftHeld = false;
                rightHeld = false;

                firing = false;
            } else if (jumpHeld) {
                startJump();
                firing = false;
            } else if (fireHeld) {
                facing = 0;

                startAttack();
                firing = false;
            }
        } else {

            //attack
            if (state == 2 && step < 3) {

                //turn and fire
                if (leftHeld) {
                    facing = 2;
                    frame = 11;
                    stage.onEvent((byte) 0, this, 0, progress.attack, x + 5, y + 5, aimX, aimY);

                    // Ends the attack early. The return also skips clearing the press flags,
                    // stepping the state, counting down blinkTimer and refreshing the hitbox.
                    stateDone = true;
                    return;
                } else if (rightHeld) {
                    facing = 3;
                    frame = 11;
                    stage.onEvent((byte) 0, this, 0, progress.attack, x + 5, y + 5, aimX, aimY);

                    stateDone = true;
                    return;
                }
            }
        }

        // Any fire, kick or jump press not used above is dropped here.
        jumpHeld = false;
        kickHeld = false;
        fireHeld = false;

        //step the active state forward
        switch (state) {
            case 0:
                idle();
                break;
            case 1:
                walk();
                break;
            case 2:
                attack();
                break;
            case 3:
                kick();
                break;
            case 4:
                jumpArc();
                break;
            case 5:
                flinch();
                break;
        }

        // blinkTimer counts only the ticks that delay does not skip.
        if (blinkTimer > 0) {
            blinkTimer--;
        }

        //refresh collision box
        hitbox.x = x + 5;
        hitbox.y = y;
        // Height follows the jump, which shrinks it to 30 and restores 47 on landing. Width stays
        // as reset set it.
        hitbox.height = height;
    }

    /**
     * Moves 12 px plus the character's JUMP_STAT per tick. 176 is the right screen edge. stateDone is
     * set on every step, so input is read again on every tick while walking.
     */
    private void walk() {
        if (facing == 2) {
            frame = 15;
            if (x > 0) {
                // For example, with JUMP_STAT 2 the step is 14 px, so x 10 would reach -4 and
                // stops at 0 instead.
                if (x - (12 + CharacterTable.JUMP_STAT[progress.characterIndex]) < 0) {
                    x = 0;
                } else {
                    x -= 12 + CharacterTable.JUMP_STAT[progress.characterIndex];
                }
            }
        } else {
            frame = 13;
            if (x + width < 176) {
                // With JUMP_STAT 2 and cellWidth 27, x 140 would reach 181, so x stops at 149.
                if (x + cellWidth + 12 + CharacterTable.JUMP_STAT[progress.characterIndex] > 176) {
                    x = 176 - cellWidth;
                } else {
                    x += 12 + CharacterTable.JUMP_STAT[progress.characterIndex];
                }
            }
        }

        stateDone = true;
        delay = 0;
    }

    public final void setFiring(boolean value) {
        firing = value;
    }

    /**
     * Frames 9, 10, 11, 17, 18, 12. The hit lands on the third step. With delay 1, each step lasts
     * two updates. stateDone at step 5 lets the next command in.
     */
    private void attack() {
        switch (step) {
            case 0:
                frame = 9;
                break;
            case 1:
                frame = 10;
                break;
            case 2:
                frame = 11;
                // The hit travels from 10 px in from x and 5 px below y to 3 px right and 4 px
                // below the aim point.
                stage.onEvent((byte) 0, this, 0, progress.attack, x + 10, y + 5, aimX + 3, aimY + 4);
                break;
            case 3:
                frame = 17;
                break;
            case 4:
                frame = 18;
                break;
            case 5:
                stateDone = true;
                frame = 12;
                break;
        }

        delay = 1;
        step++;
    }

    /**
     * Shows frame 8 and waits two ticks before marking stateDone.
     */
    private void idle() {
        switch (step) {
            case 0:
                frame = 8;
                delay = 2;
                break;
            case 1:
                stateDone = true;
                break;
        }

        step++;
    }

    /**
     * Each step holds for two extra ticks. The kick hits every enemy hitbox whose flag is set, so
     * unitActive needs at least as many entries as units.
     */
    private void kick() {
        switch (step) {
            case 0:
                frame = 9;
                break;
            case 1:
                frame = 10;
                break;
            case 2:
                frame = 11;
                break;
            case 3:
                frame = 12;
                // Event 3 marks the landing frame. The damage check follows on the next step.
                stage.onEvent((byte) 3, this, 0, 0, 0, 0, 0, 0);
                break;
            case 4:
                frame = 12;

                //hit check
                for (int i = 0; i < units.length; i++) {
                    if (unitActive[i]) {
                        // Sends event 0 with kickPower over a 2 px strip at the bottom of each
                        // selected unit.
                        stage.onEvent((byte) 0, this, 16, progress.kickPower, units[i].x, units[i].y + units[i].height - 2, units[i].x, units[i].y + units[i].height);
                    }
                }

                break;
            case 5:
                stateDone = true;
                break;
        }

        delay = 2;
        step++;
    }

    /**
     * takeDamage enters this state. It shows frame 7 for one step plus a delay, then frees the
     * player for input.
     */
    private void flinch() {
        switch (step) {
            case 0:
                frame = 7;
                break;
            case 1:
                stateDone = true;
                break;
        }

        step++;
        delay = 1;
    }

    /**
     * Drifts 7 px per tick in the facing direction, clamped to 0..176-cellWidth. While rising or
     * falling, the phase repeats and returns without advancing step or setting a delay.
     */
    private void jumpArc() {

        //arc direction
        if (facing == 2) {
            if (x > 0) {
                if (x - 7 < 0) {
                    x = 0;
                } else {
                    x -= 7;
                }
            } else {
                x = 0;
            }
        } else if (facing == 3) {
            if (x + cellWidth < 176) {
                if (x + cellWidth + 7 < 176) {
                    x += 7;
                } else {
                    x = 176 - cellWidth;
                }
            } else {
                x = 176 - cellWidth;
            }
        }

        switch (step) {
            case 0:
                // Step 0 shrinks the height to 30, and the hitbox follows it in update.
                frame = 6;
                height = 30;
                break;
            case 1:
                frame = 5;
                // With jumpPower 65, velocity starts at 10. Step 1 rises 10, then step 2 rises 9,
                // 8 and so on down to 2 on successive ticks, 54 px in all, leaving velocity 1.
                y = y - velocity;
                velocity--;
                break;
            case 2:

                if (facing == 0 || facing == 1) { //idle
                    frame = 5;
                } else { //moving

                    // While drifting sideways, the frames cycle 0, 1, 2, 3.
                    if (frame == 0) {
                        frame = 1;
                    } else if (frame == 1) {
                        frame = 2;
                    } else if (frame == 2) {
                        frame = 3;
                    } else {
                        frame = 0;
                    }
                }

                if (velocity > 1) {
                    y = y - velocity;
                    velocity--;
                    return;
                }

                break;
            case 3:

                if (facing == 0 || facing == 1) { //idle
                    frame = 4;
                } else { //moving
                    if (frame == 0) {
                        frame = 1;
                    } else if (frame == 1) {
                        frame = 2;
                    } else if (frame == 2) {
                        frame = 3;
                    } else {
                        frame = 0;
                    }
                }

                // The fall speeds up by 1 px per tick and snaps to groundY when the next move
                // would reach it.
                if (y + velocity >= groundY) {
                    y = groundY;
                } else {
                    y = y + velocity;
                    velocity++;
                    return;
                }

                break;
            case 4:
                frame = 6;
                // Landing restores the standing height.
                height = 47;

                stateDone = true;
                break;
        }

        step++;
        delay = 1;
    }

    public final void startJump() {
        // The initial rise in pixels is jumpPower minus 55, so jumpPower 65 gives 10.
        velocity = (progress.jumpPower - 7) - 48;
        setState((byte) 4);
    }

    public final void startAttack() {
        setState((byte) 2);
    }

    private void startKick() {
        setState((byte) 3);
    }

    public final void takeDamage(int damage) {
        if (state == 3) {//immune during kick
            return;
        }

        //blink invuln
        if (blinkTimer > 0) {
            return;
        }

        // Being hit adds 200 to the kick charge, capped at 1000.
        charge = charge + 200;

        if (charge > 1000) {
            charge = 1000;
        }

        // Defense is subtracted from each hit, so damage 20 against defense 2 costs 18.
        progress.hp -= damage - progress.defense;

        // Entering flinch cancels whatever state was running.
        setState((byte) 5);

        //spawn invuln window
        if (progress.hp > 0) {
            blinkTimer = 30;
        }
    }

    public final void draw(Graphics graphics) {

        //invuln flicker
        if (blinkTimer > 0 && blinkTimer % 2 == 0) {
            return;
        }

        int i;
        for (i = 0; i < shotActive.length; i++) {
            if (shotActive[i]) {

                if (lastFacing == 2) {//left
                    // The sheet is a horizontal strip of cellWidth-wide cells. The clip shows one
                    // cell, and the image is shifted so that cell lands at the target x. Shots use
                    // cell 16 facing left and cell 14 otherwise, drawn at groundY. Anchor 20 is
                    // TOP|LEFT.
                    graphics.setClip(shotX[i], groundY, cellWidth, cellHeight);
                    graphics.drawImage(progress.sprites, shotX[i] - cellWidth * 16, groundY - drawOffset, 20);
                } else {//right
                    graphics.setClip(shotX[i], groundY, cellWidth, cellHeight);
                    graphics.drawImage(progress.sprites, shotX[i] - cellWidth * 14, groundY - drawOffset, 20);
                }

            }
        }

        //body
        graphics.setClip(x, y, cellWidth, cellHeight);
        // Shifts the strip so cell frame lands at x. drawOffset is 0 after reset.
        graphics.drawImage(progress.sprites, x - cellWidth * frame, y - drawOffset, 20);

    }

    public final void clearBlink() {
        blinkTimer = 0;
    }

    public final void clearShots() {
        // Only the active flags are cleared. The next firing overwrites the positions.
        for (int i = 0; i < shotActive.length; i++) {
            shotActive[i] = false;
        }
    }

    public final void reset() {
        // Stats come from CharacterTable. POWER_STAT 3 gives attack 26, JUMP_STAT 2 gives
        // kickPower 40 and jumpPower 65, and HP_STAT 2 gives maxHp 70.
        progress.attack = 20 + (CharacterTable.POWER_STAT[progress.characterIndex] * 2);
        progress.kickPower = 30 + (CharacterTable.JUMP_STAT[progress.characterIndex] * 5); //kick
        progress.maxHp = 50 + (CharacterTable.HP_STAT[progress.characterIndex] * 10);
        progress.hp = progress.maxHp;

        progress.jumpPower = 61 + (CharacterTable.JUMP_STAT[progress.characterIndex] * 2); //jump
        progress.defense = CharacterTable.DEFENSE_STAT[progress.characterIndex];

        // Preset with the same formula that startJump uses.
        velocity = (progress.jumpPower - 7) - 48;

        shotActive[0] = shotActive[1] = false;
        shotX[0] = shotX[1] = 0;
        shotOrigin[0] = shotOrigin[1] = 0;

        charge = 0;

        height = 47;
        width = 27;
        y = groundY;
        frame = 9;

        cellWidth = 27;
        cellHeight = 47;
        drawOffset = 0;

        setState((byte) 0);
        facing = 0;
        blinkTimer = 0;

        hitbox.x = x + 5;
        hitbox.y = y;
        // The hitbox is 5 px in from the left and 10 px narrower, which gives 17 x 47.
        hitbox.width = width - 10;
        hitbox.height = height;

        firing = false;
        kickHeld = false;
        fireHeld = false;
        leftHeld = false;
        rightHeld = false;
        jumpHeld = false;
        active = true;

        setState((byte) 0);
    }

    public final Rect getHitbox() {
        return hitbox;
    }

    public final void clearInput() {
        leftHeld = false;
        rightHeld = false;
        kickHeld = false;
        jumpHeld = false;
        fireHeld = false;
    }

    public final void onKeyPressed(int keyCode) {
        // Keys 1, 2 and 3 jump and set facing to left, none or right. -1 jumps and keeps the
        // current facing. Each other negative code shares a case with a number key.
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                jumpHeld = true;
                facing = 2;
                break;
            case Canvas.KEY_NUM2:
                jumpHeld = true;
                facing = 0;
                break;
            case Canvas.KEY_NUM3:
                jumpHeld = true;
                facing = 3;
                break;
            case -1:
                jumpHeld = true;
                break;
            case Canvas.KEY_NUM4:
            case -3:
                // Pressing one direction clears the other, so only one is held at a time.
                leftHeld = true;
                rightHeld = false;
                break;
            case Canvas.KEY_NUM5:
            case -5:
                fireHeld = true;
                break;
            case Canvas.KEY_NUM6:
            case -4:
                leftHeld = false;
                rightHeld = true;
                break;
            case Canvas.KEY_NUM0:
            case -2:
                kickHeld = true;
                break;
        }
    }

    public final void onKeyReleased(int keyCode) {
        // Only left and right need releasing, because update clears the other flags.
        switch (keyCode) {
            case Canvas.KEY_NUM4:
            case -3:
                leftHeld = false;
                break;
            case Canvas.KEY_NUM6:
            case -4:
                rightHeld = false;
                break;
        }
    }
}
