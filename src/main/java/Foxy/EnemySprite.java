/*
 * Drives one opponent as a small state machine that the stage ticks through update and draw. Each
 * update moves the hitbox and bottomY with the sprite and counts down blinkTimer and delay. Once a
 * state marks done, update picks the next one: a queued attack, then a queued move, else idle. It
 * then runs one step of idle (0), move (1), shoot (2), hide (3) or flinch (5). Steps set offsetX
 * to choose a cell of progress.sprites and report shots and hides through stage.onEvent. attach
 * must come before reset, which reads progress, and setTarget must come before a shot at targetBox
 * can be spawned.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemySprite extends Rect {

    /**
     * Horizontal offset into the sprite strip. Cell n starts at width * n, so draw shifts the
     * image left by this much.
     */
    private int offsetX;
    Progress progress;
    private Image image;
    GameEventListener stage;
    /**
     * state, step, delay and done form the step machine. setState clears the last three, a tick
     * with delay above zero only counts it down, and done hands over to the next state on the
     * following tick.
     */
    private int state;
    private int step;
    private int delay;
    private boolean done;
    /**
     * 0 stays put, 2 moves left and 3 moves right.
     */
    private int direction;
    private int type;
    private boolean attackQueued;
    private boolean active;
    /**
     * spawnProjectile toggles this, so only every second call fires. arm sets it, so the next call
     * does not fire.
     */
    private boolean flipped;
    /**
     * Counts down from 30 after a hit. While it is above zero, further hits are ignored and draw
     * skips even ticks.
     */
    private byte blinkTimer;
    /**
     * Lane index from 0 to 2 for the sliding type. reset puts it in the middle lane.
     */
    private int column;
    private int distance;
    private int targetX;
    private int targetY;
    private int speed;
    private Rect targetBox;
    private Rect hitbox;
    /**
     * Set when a move arrives during the first three shoot steps, so the slide starts once the
     * shot ends.
     */
    private boolean queuedMove;
    int bottomY; // y of the bottom edge, kept by update

    public EnemySprite(GameEventListener stageIn) {
        stage = stageIn;
        hitbox = new Rect();
    }

    public final void setTarget(Rect targetIn) {
        targetBox = targetIn;
    }

    /**
     * Reads the current x, y, width and height. reset later recomputes all four hitbox fields with
     * a 20 px inset.
     */
    public final void attach(int typeIn, Progress progressIn) {
        progress = progressIn;
        type = typeIn;

        hitbox.x = x + 10;
        hitbox.y = y + 10;
        hitbox.width = width - 40;
        hitbox.height = height - 20;
    }

    public final void toggleActive() {
        // Because arm runs before the toggle, the first spawnProjectile call after a toggle does
        // not fire.
        arm();
        active = !active;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setImage(Image img) {
        image = img;
    }

    public final void reset() {
        // POWER_STAT 3 gives attack 14, HP_STAT 2 gives maxHp 70, DEFENSE_STAT 2 gives defense 4
        // and JUMP_STAT 2 gives kickPower 50.
        progress.attack = 5 + (CharacterTable.POWER_STAT[progress.characterIndex] * 3);
        progress.maxHp = 50 + (CharacterTable.HP_STAT[progress.characterIndex] * 10);
        progress.defense = CharacterTable.DEFENSE_STAT[progress.characterIndex] * 2;
        progress.kickPower = 30 + (CharacterTable.JUMP_STAT[progress.characterIndex] * 10);
        progress.hp = progress.maxHp;

        width = 63;
        height = 66;

        // Stands the 66 px sprite on y 208, which gives y 142.
        y = 208 - height;

        // The sliding type starts in the middle lane, matching column 1 below, with the same +10
        // shift that slide uses.
        if (type == 3) {
            x = (WipeoutStage.enemyLaneX[1] - width / 2) + 10;
        } else {
            // Centres the 63 px sprite on x 88: 88 - 31 = 57.
            x = 88 - width / 2;
        }

        column = 1;
        active = false;
        flipped = false;

        // Pixels per move call for non-sliding types. JUMP_STAT 2 gives 4.
        speed = 2 + CharacterTable.JUMP_STAT[progress.characterIndex];

        blinkTimer = 0;

        // Insets the hitbox 20 px from the left and top, which leaves 18 x 31 of the 63 x 66
        // sprite.
        hitbox.x = (x + 20);
        hitbox.y = y + 20;
        hitbox.width = (width - 45);
        hitbox.height = height - 35;

        queuedMove = false;
    }

    public final Rect getHitbox() {
        return hitbox;
    }

    /**
     * Cells 0 to 8 form three rows of three lanes: row is cell / 3, lane is cell % 3. Cell
     * 4 aims at enemyLaneY[1], enemyLaneX[1] + 4.
     */
    public final void setTargetCell(int cellIn) {
        distance = cellIn;

        if (cellIn < 3) {
            targetY = WipeoutStage.enemyLaneY[0];
            targetX = WipeoutStage.enemyLaneX[cellIn] + 5;
        } else if (cellIn < 6) {
            targetY = WipeoutStage.enemyLaneY[1];
            targetX = WipeoutStage.enemyLaneX[cellIn - 3] + 4;
        } else {
            targetY = WipeoutStage.enemyLaneY[2];
            targetX = WipeoutStage.enemyLaneX[cellIn - 6] + 4;
        }

        if (type == 3) {//sliding enemy

            // For the sliding type, distance becomes the pixel gap instead of the cell. Within
            // width/2 + 10 = 41 px the sprite stays put. For example, x 57 and targetX 120 give a
            // gap of 63, so direction is 3.
            distance = Math.abs(targetX - x);

            if (distance <= width / 2 + 10) {
                direction = 0;
            } else {
                if (targetX > x) {
                    direction = 3;
                } else {
                    direction = 2;
                }
            }
        }

    }

    private void setState(int stateIn) {
        state = stateIn;
        step = 0;
        delay = 0;
        done = false;
    }

    public final void move(int directionIn) {
        direction = directionIn;

        if (type == 3) {

            //still firing: queue the move
            if (state == 2 && step < 3) {
                queuedMove = true;
                direction = directionIn;
            } else {
                // setState(1) makes update run slide, which does the lane change. x is not moved
                // here.
                setState(1);
            }

            return;
        }

        // Other types step by speed, with x kept between -20 and 176 - width. With width 63 and
        // speed 4, x 110 lands on 113 instead of 114.
        if (directionIn == 2) {
            if (x > -20) {
                if (x - speed > -20) {
                    x -= speed;
                } else {
                    x = -20;
                }
            }
        } else if (directionIn == 3) {
            if (x + (width - speed) < 176) {
                if (x + width + speed < 176) {
                    x += speed;
                } else {
                    x = 176 - width;
                }
            }
        }
    }

    public final void startShoot() {
        setState(2);
    }

    public final void startHide() {
        setState(3);
    }

    /**
     * Lowers this sprite's own progress.hp by 20 minus defense, so defense 4 costs 16. During the
     * blink window the call does nothing, and the blink starts only if hp stays above zero.
     */
    public final void hitPlayer() {
        if (blinkTimer > 0) {
            return;
        }

        progress.hp -= 20 - progress.defense;

        if (progress.hp > 0) {
            blinkTimer = 30;
        }
    }

    public final int getState() {
        return state;
    }

    private void slide() {
        // Four steps: cell 1, cell 0, lane change, then cell 1 and done. Step 2 moves column one
        // lane toward direction, kept within 0..2, and snaps x to that lane. Unlike the other step
        // methods, this one advances step itself.
        switch (step) {
            case 0:
                offsetX = width * 1;
                break;
            case 1:
                offsetX = 0;
                break;
            case 2:
                offsetX = 0;

                if (direction == 2) {
                    if (column > 0) {
                        column--;
                    }
                } else if (direction == 3) {
                    if (column < 2) {
                        column++;
                    }
                }

                x = WipeoutStage.enemyLaneX[column] - width / 2 + 10;

                break;
            case 3:

                offsetX = width * 1;
                done = true;
                break;
        }

        step++;

        // A higher JUMP_STAT shortens the pause between slide steps. Below 3 it waits 3 ticks, 3
        // or 4 waits 2, and anything else waits 1.
        if (CharacterTable.JUMP_STAT[progress.characterIndex] < 3) {
            delay = 3;
            return;
        }

        if (CharacterTable.JUMP_STAT[progress.characterIndex] < 5) {
            delay = 2;
            return;
        }

        delay = 1;
    }

    private void burst() {
        // arm sets flipped, so the step 0 call only flips it back and the step 1 call fires. Each
        // burst therefore spawns one projectile.
        switch (step) {
            case 0:
                arm();
                spawnProjectile();
                break;
            case 1:
                spawnProjectile();
                done = true;
                break;
        }

        delay = 1;
    }

    private void spawnProjectile() {
        //fires on every second call
        if (flipped) {
            offsetX = width * 8;
            delay = 1;
        } else {
            offsetX = width * 8;
            delay = 1;
            // Sends event 0 with the attack power along a vertical path at targetBox.x + 5, from
            // this y to 75. targetBox must already be set by setTarget.
            stage.onEvent((byte) 0, this, 1, progress.attack, targetBox.x + 5, y, targetBox.x + 5, 75);
        }

        flipped = !flipped;

    }

    private void arm() {
        flipped = true;
    }

    private void hide() {

        // Plays cells 3 to 6, two ticks apart, and reports event 3 on step 3. Type 4 ends there;
        // the others hold one more step. Clearing distance at the start drops the cell or gap
        // stored by setTargetCell.
        switch (step) {
            case 0:
                offsetX = width * 3;
                distance = 0;
                break;
            case 1:
                offsetX = width * 4;
                break;
            case 2:
                offsetX = width * 5;
                break;
            case 3:
                offsetX = width * 6;
                stage.onEvent((byte) 3, this, 0, 0, 0, 0, 0, 0);

                if (type == 4) {
                    done = true;
                }

                break;
            case 4:
                done = true;
                break;
        }

        delay = 2;
    }

    private void shoot() {
        //queued move: fire at once
        if (queuedMove) {
            offsetX = width * 5;
            stage.onEvent((byte) 0, this, 0, progress.attack, x + width / 2, y + 9, targetX, targetY + 20);
            done = true;
            return;
        }

        // Plays cells 3 to 6. The shot leaves on step 1 from x + width/2, y + 9 toward the target
        // cell, 20 px below its lane y, and that step holds 3 ticks instead of 2.
        switch (step) {
            case 0:
                offsetX = width * 3;
                break;
            case 1:
                offsetX = width * 4;
                stage.onEvent((byte) 0, this, 0, progress.attack, x + width / 2, y + 9, targetX, targetY + 20);
                break;
            case 2:
                offsetX = width * 5;
                break;
            case 3:
                offsetX = width * 6;
                done = true;
                break;
        }

        if (step == 1) {
            delay = 3;
        } else {
            delay = 2;
        }
    }

    private void startIdle() {
        setState(0);
    }

    public final void update() {
        // Only the hitbox position follows the sprite. Its size stays as reset set it.
        hitbox.x = x + 20;
        hitbox.y = y + 20;
        bottomY = y + height;

        if (blinkTimer > 0) {

            // The first two blink ticks, 30 and 29, show the hit cell 7.
            if (blinkTimer > 28) {
                offsetX = width * 7;
            }

            blinkTimer--;
        }

        // A delayed tick skips the state step entirely, so step advances only on ticks without a
        // delay.
        if (delay > 0) {
            delay--;
            return;
        }

        // The switch happens on the tick after done was set, so the new state's first step runs in
        // this same tick.
        if (done) {
            if (attackQueued) {
                startShoot();
                attackQueued = false;
            } else if (queuedMove) {
                setState(1);
                queuedMove = false;
            } else {
                startIdle();
            }
        }

        switch (state) {
            case 0: //idle
                // When active, each idle tick calls spawnProjectile, so a shot leaves every second
                // idle tick. Otherwise the rest cell shows and idle re-enters itself every 3
                // ticks.
                if (active) {
                    spawnProjectile();
                } else {
                    if (type == 3) {
                        offsetX = width * 2;
                    } else {
                        offsetX = width * 8;
                    }

                    done = true;
                    delay = 2;
                }

                break;
            case 1: //move

                if (type == 3) { //sliding enemy
                    slide();
                    // Skips the step++ below, because slide has already advanced step.
                    return;
                } else {

                    // Non-sliding types have no move animation. The state ends in one tick and
                    // still fires if active.
                    if (active) {
                        spawnProjectile();
                    }

                    done = true;
                }

                break;
            case 2: //shoot

                if (type == 4) {
                    burst();
                } else {
                    shoot();
                }

                break;
            case 3: //hide
                hide();
                break;
            // Bobs 4 px up and back down over two steps while showing cell 7, and ends on step 2.
            case 5: //flinch

                switch (step) {
                    case 0:
                        y -= 4;
                        break;
                    case 1:
                        y += 4;
                        break;
                    case 2:

                        done = true;
                        break;
                }

                offsetX = width * 7;
                delay = 1;
                break;
        }

        // shoot, burst, hide, idle and flinch all rely on this increment to advance.
        step++;
    }

    public final void draw(Graphics graphics) {
        // While blinking, even ticks are not drawn, which makes the sprite flicker.
        if (blinkTimer > 0) {
            if (blinkTimer % 2 == 0) {
                return;
            }
        }

        // A defeated sprite always shows cell 7.
        if (progress.hp <= 0) {
            offsetX = width * 7;
        }

        //type 4 overlay image
        if (type == 4 && (state == 2 || active) && state != 3) {
            // The overlay appears only while flipped is false. Its 21 x 23 clip sits 31 px in from
            // x and 4 px above y.
            if (!flipped) {
                graphics.setClip(x + 31, y - 4, 21, 23);
                graphics.drawImage(image, x + 31 - 30, y - 4, 20);
            }
        }

        //type 4 sprite drawn lower
        if (type == 4 && (state == 2 || active)) {
            // When flipped is true, the body is drawn 2 px lower and the normal draw below is
            // skipped.
            if (flipped) {
                graphics.setClip(x, y + 2, width, height);
                graphics.drawImage(progress.sprites, x - offsetX, y + 2, 20);
                return;
            }
        }

        // Clips to one cell and shifts the strip left by offsetX, so that cell lands at x.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(progress.sprites, x - offsetX, y, 20);
    }
}
