/*
 * Runs and draws one game object whose behaviour is chosen by its type byte. A caller sets type,
 * bias, position and destination, calls reset() to size the box and clear the per-type counters,
 * then calls update() and paint() on each tick. update() skips calls while delay counts down and
 * then hands the run to one per-type mover, and most movers set delay again to fix their own pace.
 * The movers and paint() share frame, the sheet offsets, targetX and targetY. Movers report
 * through the world listener with event code 1 when they finish, and types 5, 9 and 15 also send
 * event 0 calls with extra numbers.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A moving or animated game object. Rect's x, y, width and height form the collision box. clipWidth
 * and clipHeight size the drawn clip window, and offsetX and offsetY pick the frame by shifting the
 * sprite sheet behind that window. type selects both the behaviour in update() and the drawing in
 * paint().
 */
public final class Actor extends Rect {
    /**
     * Per-type counter. reset() gives it 51 for type 4 and 0 for types 5, 9 and 10. tickRising
     * uses it as a phase flag for types 10 and 14 and counts runs for types 9 and 15, and
     * tickBurst counts runs.
     */
    private int     timer;
    /**
     * Only stored and returned through getDamage; nothing in this class reads it.
     */
    private int     damage;
    /**
     * Destination for the movers. Type 17 reads it as a direction, types 10 and 14 add it to x on
     * every run, and types 4, 11, 16 and 21 paint around it.
     */
    private int     targetX;
    private int     targetY;
    /**
     * Sprite sheet. paint and drawAt show one frame by shifting the whole image behind a clip
     * rather than by cutting sub-images.
     */
    private Image   image;
    /**
     * Step counter that each type reads in its own way. As a byte it holds at most 127, and
     * tickRising casts its sums back to byte.
     */
    private byte    frame;
    /**
     * Calls to skip before the next run. update() counts it down, so a mover that sets 1 runs on
     * every second call and one that sets 2 runs on every third.
     */
    private byte    delay;
    /**
     * Step count for chase and lob, set by reset(). Type 21 reuses it as a 0 to 5 stage counter
     * once its column is full.
     */
    private byte    duration;
    /**
     * Last per-run move of arcing and lob shots, kept so they can coast after their step count
     * runs out.
     */
    private int     stepX;
    private int     stepY;
    /**
     * Shift of the sheet behind the clip. Several movers toggle offsetX between two values on each
     * run to alternate two animation frames.
     */
    private int     offsetX;
    private int     offsetY;
    /**
     * Size of the drawn window, which can differ from the collision box width and height.
     */
    private int     clipWidth;
    private int     clipHeight;
    /**
     * paint() draws nothing while this is false.
     */
    private boolean visible;
    /**
     * update() does nothing while this is false. reset() sets it, and a finishing mover clears it.
     */
    private boolean active;
    private byte    type;
    /**
     * Read through isDone. Each type sets it at its own point, for example on an exact arrival, on
     * landing, or for the one interval between the two runs of types 12, 19 and 20.
     */
    private boolean done;
    /**
     * Read only by reset(): it is taken from a chase's 25 steps and added to a lob's 20.
     */
    private byte    bias;
    /**
     * When this is true and target is set, moveChase copies the target's position into targetX and
     * targetY on every run.
     */
    private boolean tracking;
    private Rect    target;
    /**
     * Receives every event this actor raises. The first argument is the event code and the second
     * is this actor.
     */
    GameEventListener world;
    /**
     * A shot hits a box only when Rect.overlapWidth between them is at least this many pixels.
     */
    public int minOverlap = 6;

    /**
     * Starts with a 10 by 10 box and a duration of 25. Type, position and destination still need
     * setting before reset().
     */
    public Actor(GameEventListener world) {
        this.width = 10;
        this.height = 10;
        this.duration = 25;
        this.tracking = false;
        this.target = null;
        this.world = world;
    }

    public final void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * Read only by moveChase, and only while tracking is on. A null target keeps the fixed
     * destination.
     */
    public final void setTarget(Rect target) {
        this.target = target;
    }

    public final void setDamage(int damage) {
        this.damage = damage;
    }

    public final int getDamage() {
        return this.damage;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * Takes effect only if set before reset() for types 0 and 3, since reset() is the only place
     * it is read.
     */
    public final void setBias(byte bias) {
        this.bias = bias;
    }

    /**
     * update() dispatches on the new value at once, but the box and counters for it are set only
     * by the next reset().
     */
    public final void setType(byte type) {
        this.type = type;
    }

    // Advances the actor one tick, dispatching on its type once the delay has run out.
    public final void update() {
        // An inactive actor skips both the delay countdown and the move.
        if (!this.active) {
            return;
        }
        // A positive delay uses up this call, so a mover that sets delay to 1 advances on every
        // second call.
        if (this.delay > 0) {
            this.delay--;
            return;
        }
        switch (this.type) {
        case 0:
            moveChase();
            return;
        case 1:
            moveDrop();
            return;
        case 2:
            moveArcing();
            return;
        case 3:
            moveLob();
            return;
        case 4:
            tickRaise();
            return;
        case 5:
            tickBurst();
            return;
        // Types 6, 7, 8, 13 and unlisted values never move here.
        case 6:
        case 7:
        case 8:
        case 13:
        default:
            return;
        case 9:
        case 10:
        case 14:
        case 15:
            tickRising();
            return;
        case 11:
            tickDelayed();
            return;
        case 12:
            // Types 12, 19 and 20 last two runs. The first run sets done and moves frame to 1, and
            // the second ends the actor and raises event 1, so done is true for exactly one
            // interval. This needs frame at 0, which reset() gives these types.
            if (this.frame == 0) {
                this.done = true;
                this.frame++;
                return;
            }
            this.active = false;
            this.visible = false;
            this.done = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
            return;
        case 16:
            tickCountdown();
            return;
        case 17:
            moveStraight();
            return;
        case 18:
            moveLeap();
            return;
        // Same two-run sequence as type 12.
        case 19:
        case 20:
            if (this.frame == 0) {
                this.done = true;
                this.frame++;
                return;
            }
            this.active = false;
            this.visible = false;
            this.done = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
            return;
        case 21:
            tickScan();
            return;
        }
    }

    /**
     * Draws at the position minus a scroll offset passed by the caller. The parameters shadow the
     * sheet-offset fields, which are still read as this.offsetX and this.offsetY. Anchor 20 is
     * Graphics.TOP | Graphics.LEFT. For example, x 100 with a scroll of 40 draws at 60.
     */
    public final void drawAt(Graphics g, int offsetX, int offsetY) {
        int rx = this.x - offsetX;
        int ry = this.y - offsetY;
        g.setClip(rx, ry, this.clipWidth, this.clipHeight);
        g.drawImage(this.image, rx - this.offsetX, ry - this.offsetY, 20);
    }

    /**
     * Types 11, 16, 4 and 21 return after their own drawing. Types 1, 5 and 9 draw an extra piece
     * and then fall through to the common clipped draw at the end, as do the other types.
     */
    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        // Type 11 draws nothing until frame 20, then steps one 30 px sheet cell every three
        // frames. For its first three cells paint also grows the collision box.
        if (this.type == 11) {
            // The clip is first widened to a 176 by 208 rectangle at the origin.
            g.setClip(0, 0, 176, 208);
            if (this.frame >= 20) {
                if (this.frame < 23) {
                    // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the image bottom sits on
                    // targetY and the clip spans the image height above it. The 30 px window is
                    // centred on targetX + 20.
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    g.drawImage(this.image, (this.targetX + 20) - 15, this.targetY, 36);
                    // paint writes the collision box here. Frames 20 to 28 set heights 14, 20 and
                    // 30 with the bottom on targetY, so y and height for this type change only
                    // when paint runs.
                    this.y = this.targetY - 14;
                    this.height = 14;
                    return;
                } else if (this.frame < 26) {
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    // Each later band shifts the sheet 30 px further left to show the next cell.
                    // For example, frames 23 to 25 show the cell at sheet x 30.
                    g.drawImage(this.image, ((this.targetX + 20) - 15) - 30, this.targetY, 36);
                    this.y = this.targetY - 20;
                    this.height = 20;
                    return;
                } else if (this.frame < 29) {
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    g.drawImage(this.image, ((this.targetX + 20) - 15) - 60, this.targetY, 36);
                    this.y = this.targetY - 30;
                    this.height = 30;
                    return;
                } else if (this.frame < 32) {
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    g.drawImage(this.image, ((this.targetX + 20) - 15) - 90, this.targetY, 36);
                    return;
                } else if (this.frame < 35) {
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    g.drawImage(this.image, ((this.targetX + 20) - 15) - 120, this.targetY, 36);
                    return;
                } else if (this.frame < 38) {
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    g.drawImage(this.image, ((this.targetX + 20) - 15) - 150, this.targetY, 36);
                    return;
                } else if (this.frame < 41) {
                    g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                    g.drawImage(this.image, ((this.targetX + 20) - 15) - 180, this.targetY, 36);
                    return;
                } else {
                    // From frame 41 nothing is drawn. tickDelayed raises event 1 from frame 42.
                    return;
                }
            }
            return;
        } else if (this.type == 16) {
            // Three 30 px columns, centred on targetX + 20, targetX and targetX + 50, each play
            // seven cells at 3 frames per cell. They start at frames 0, 6 and 12 in that order, so
            // the whole effect spans frames 0 to 32.
            g.setClip(0, 0, 176, 208);
            if (this.frame < 3) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX + 20) - 15, this.targetY, 36);
                return;
            } else if (this.frame < 6) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 20) - 15) - 30, this.targetY, 36);
                return;
            } else if (this.frame < 9) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 20) - 15) - 60, this.targetY, 36);
                // The second column, centred on targetX, starts here at cell 0.
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, this.targetX - 15, this.targetY, 36);
                return;
            } else if (this.frame < 12) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 20) - 15) - 90, this.targetY, 36);
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX - 15) - 30, this.targetY, 36);
                return;
            } else if (this.frame < 15) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 20) - 15) - 120, this.targetY, 36);
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX - 15) - 60, this.targetY, 36);
                // The third column, centred on targetX + 50, starts here.
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX + 50) - 15, this.targetY, 36);
                return;
            } else if (this.frame < 18) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 20) - 15) - 150, this.targetY, 36);
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX - 15) - 90, this.targetY, 36);
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 50) - 15) - 30, this.targetY, 36);
                return;
            } else if (this.frame < 21) {
                g.setClip((this.targetX + 20) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 20) - 15) - 180, this.targetY, 36);
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX - 15) - 120, this.targetY, 36);
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 50) - 15) - 60, this.targetY, 36);
                return;
            } else if (this.frame < 24) {
                // From frame 21 the centre column has finished.
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX - 15) - 150, this.targetY, 36);
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 50) - 15) - 90, this.targetY, 36);
                return;
            } else if (this.frame < 27) {
                g.setClip(this.targetX - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, (this.targetX - 15) - 180, this.targetY, 36);
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 50) - 15) - 120, this.targetY, 36);
                return;
            } else if (this.frame < 30) {
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 50) - 15) - 150, this.targetY, 36);
                return;
            } else if (this.frame < 33) {
                g.setClip((this.targetX + 50) - 15, this.targetY - this.image.getHeight(), 30, this.image.getHeight());
                g.drawImage(this.image, ((this.targetX + 50) - 15) - 180, this.targetY, 36);
                return;
            } else {
                // Nothing is drawn from frame 33 on.
                return;
            }
        } else {
            // Type 1 adds a 15 by 15 piece from sheet position 249, 32 while y < targetY, and then
            // also gets the common draw.
            if (this.type == 1 && this.y <= this.targetY - 1) {
                g.setClip(this.x, this.y, 15, 15);
                g.drawImage(this.image, this.x - 249, this.y - 32, 20);
            }
            if (this.type == 21) {
                try {
                    // offsetX is reused here as the segment's sheet column. Starting from 37, the
                    // toggle gives 12 for the first segment, then 24, 12 and so on.
                    this.offsetX = 37;
                    if (!this.done) {
                        // While the column grows, segments 0 to frame - 1 are drawn 23 px tall
                        // from the top, in a 12 px window centred on targetX.
                        for (int i = 0; i < this.frame; i++) {
                            if (this.offsetX == 12) {
                                this.offsetX = 24;
                            } else {
                                this.offsetX = 12;
                            }
                            g.setClip(this.targetX - 6, i * 23, 12, 23);
                            g.drawImage(this.image, (this.targetX - 6) - this.offsetX, i * 23, 20);
                        }
                    } else {
                        // Once done, segments with index up to duration are skipped, so one more
                        // top segment vanishes per stage. For example, at duration 2 segments 0, 1
                        // and 2 are hidden.
                        for (int i2 = 0; i2 < this.frame; i2++) {
                            if (this.offsetX == 12) {
                                this.offsetX = 24;
                            } else {
                                this.offsetX = 12;
                            }
                            if (i2 > this.duration) {
                                g.setClip(this.targetX - 6, i2 * 23, 12, 23);
                                g.drawImage(this.image, (this.targetX - 6) - this.offsetX, i2 * 23, 20);
                            }
                        }
                    }
                    if (!this.done) {
                        return;
                    }
                    // An effect is then drawn at x and frame * 23, one variant per stage 0 to 5.
                    // Odd stages use the 22 by 14 piece and even ones the 11 by 9 piece. Stages 2
                    // to 5 add eight small pieces in mirrored pairs, reaching 16, 18, 20 and 22 px
                    // out.
                    switch (this.duration) {
                    case 0:
                        g.setClip(this.x - 5, (this.frame * 23) - 4, 11, 9);
                        g.drawImage(this.image, (this.x - 5) - 36, ((this.frame * 23) - 4) - 14, 20);
                        return;
                    case 1:
                        g.setClip(this.x - 11, (this.frame * 23) - 7, 22, 14);
                        g.drawImage(this.image, (this.x - 11) - 36, (this.frame * 23) - 7, 20);
                        return;
                    case 2:
                        g.setClip(this.x - 5, (this.frame * 23) - 4, 11, 9);
                        g.drawImage(this.image, (this.x - 5) - 36, ((this.frame * 23) - 4) - 14, 20);
                        g.setClip(this.x - 16, (this.frame * 23) - 3, 3, 3);
                        g.drawImage(this.image, (this.x - 16) - 55, (((this.frame * 23) - 3) - 14) - 0, 20);
                        g.setClip(this.x + 16, (this.frame * 23) - 3, 3, 3);
                        g.drawImage(this.image, (this.x + 16) - 55, (((this.frame * 23) - 3) - 14) - 0, 20);
                        g.setClip(this.x - 15, (this.frame * 23) - 7, 3, 3);
                        g.drawImage(this.image, (this.x - 15) - 55, (((this.frame * 23) - 7) - 14) - 3, 20);
                        g.setClip(this.x + 15, (this.frame * 23) - 7, 3, 3);
                        g.drawImage(this.image, (this.x + 15) - 55, (((this.frame * 23) - 7) - 14) - 3, 20);
                        g.setClip(this.x - 13, (this.frame * 23) - 12, 3, 3);
                        g.drawImage(this.image, (this.x - 13) - 55, (((this.frame * 23) - 12) - 14) - 0, 20);
                        g.setClip(this.x + 13, (this.frame * 23) - 12, 3, 3);
                        g.drawImage(this.image, (this.x + 13) - 55, (((this.frame * 23) - 12) - 14) - 0, 20);
                        g.setClip(this.x - 8, (this.frame * 23) - 15, 3, 3);
                        g.drawImage(this.image, (this.x - 8) - 55, (((this.frame * 23) - 15) - 14) - 1, 20);
                        g.setClip(this.x + 8, (this.frame * 23) - 15, 3, 3);
                        g.drawImage(this.image, (this.x + 8) - 55, (((this.frame * 23) - 15) - 14) - 1, 20);
                        return;
                    case 3:
                        g.setClip(this.x - 11, (this.frame * 23) - 7, 22, 14);
                        g.drawImage(this.image, (this.x - 11) - 36, (this.frame * 23) - 7, 20);
                        g.setClip(this.x - 18, (this.frame * 23) - 3, 3, 3);
                        g.drawImage(this.image, (this.x - 18) - 55, (((this.frame * 23) - 3) - 14) - 3, 20);
                        g.setClip(this.x + 18, (this.frame * 23) - 3, 3, 3);
                        g.drawImage(this.image, (this.x + 18) - 55, (((this.frame * 23) - 3) - 14) - 3, 20);
                        g.setClip(this.x - 17, (this.frame * 23) - 8, 4, 4);
                        g.drawImage(this.image, (this.x - 17) - 47, (((this.frame * 23) - 8) - 14) - 0, 20);
                        g.setClip(this.x + 17, (this.frame * 23) - 8, 4, 4);
                        g.drawImage(this.image, (this.x + 17) - 47, (((this.frame * 23) - 8) - 14) - 0, 20);
                        g.setClip(this.x - 15, (this.frame * 23) - 13, 3, 3);
                        g.drawImage(this.image, (this.x - 15) - 55, (((this.frame * 23) - 13) - 14) - 3, 20);
                        g.setClip(this.x + 15, (this.frame * 23) - 13, 3, 3);
                        g.drawImage(this.image, (this.x + 15) - 55, (((this.frame * 23) - 13) - 14) - 3, 20);
                        g.setClip(this.x - 10, (this.frame * 23) - 16, 4, 4);
                        g.drawImage(this.image, (this.x - 10) - 47, (((this.frame * 23) - 16) - 14) - 0, 20);
                        g.setClip(this.x + 10, (this.frame * 23) - 16, 4, 4);
                        g.drawImage(this.image, (this.x + 10) - 47, (((this.frame * 23) - 16) - 14) - 0, 20);
                        return;
                    case 4:
                        g.setClip(this.x - 5, (this.frame * 23) - 4, 11, 9);
                        g.drawImage(this.image, (this.x - 5) - 36, ((this.frame * 23) - 4) - 14, 20);
                        g.setClip(this.x - 20, (this.frame * 23) - 3, 4, 4);
                        g.drawImage(this.image, (this.x - 20) - 47, (((this.frame * 23) - 3) - 14) - 0, 20);
                        g.setClip(this.x + 20, (this.frame * 23) - 3, 4, 4);
                        g.drawImage(this.image, (this.x + 20) - 47, (((this.frame * 23) - 3) - 14) - 0, 20);
                        g.setClip(this.x - 19, (this.frame * 23) - 9, 4, 4);
                        g.drawImage(this.image, (this.x - 19) - 51, (((this.frame * 23) - 9) - 14) - 0, 20);
                        g.setClip(this.x + 19, (this.frame * 23) - 9, 4, 4);
                        g.drawImage(this.image, (this.x + 19) - 51, (((this.frame * 23) - 9) - 14) - 0, 20);
                        g.setClip(this.x - 17, (this.frame * 23) - 14, 4, 4);
                        g.drawImage(this.image, (this.x - 17) - 47, (((this.frame * 23) - 14) - 14) - 0, 20);
                        g.setClip(this.x + 17, (this.frame * 23) - 14, 4, 4);
                        g.drawImage(this.image, (this.x + 17) - 47, (((this.frame * 23) - 14) - 14) - 0, 20);
                        g.setClip(this.x - 12, (this.frame * 23) - 17, 4, 4);
                        g.drawImage(this.image, (this.x - 12) - 51, (((this.frame * 23) - 17) - 14) - 0, 20);
                        g.setClip(this.x + 12, (this.frame * 23) - 17, 4, 4);
                        g.drawImage(this.image, (this.x + 12) - 51, (((this.frame * 23) - 17) - 14) - 0, 20);
                        return;
                    case 5:
                        g.setClip(this.x - 11, (this.frame * 23) - 7, 22, 14);
                        g.drawImage(this.image, (this.x - 11) - 36, (this.frame * 23) - 7, 20);
                        g.setClip(this.x - 22, (this.frame * 23) - 3, 4, 4);
                        g.drawImage(this.image, (this.x - 22) - 51, (((this.frame * 23) - 3) - 14) - 0, 20);
                        g.setClip(this.x + 22, (this.frame * 23) - 3, 4, 4);
                        g.drawImage(this.image, (this.x + 22) - 51, (((this.frame * 23) - 3) - 14) - 0, 20);
                        g.setClip(this.x - 21, (this.frame * 23) - 10, 5, 5);
                        g.drawImage(this.image, (this.x - 21) - 47, (((this.frame * 23) - 10) - 14) - 4, 20);
                        g.setClip(this.x + 21, (this.frame * 23) - 10, 5, 5);
                        g.drawImage(this.image, (this.x + 21) - 47, (((this.frame * 23) - 10) - 14) - 4, 20);
                        g.setClip(this.x - 19, (this.frame * 23) - 15, 4, 4);
                        g.drawImage(this.image, (this.x - 19) - 51, (((this.frame * 23) - 15) - 14) - 0, 20);
                        g.setClip(this.x + 19, (this.frame * 23) - 15, 4, 4);
                        g.drawImage(this.image, (this.x + 19) - 51, (((this.frame * 23) - 15) - 14) - 0, 20);
                        g.setClip(this.x - 14, (this.frame * 23) - 18, 4, 4);
                        g.drawImage(this.image, (this.x - 14) - 47, (((this.frame * 23) - 18) - 14) - 4, 20);
                        g.setClip(this.x + 14, (this.frame * 23) - 18, 4, 4);
                        g.drawImage(this.image, (this.x + 14) - 47, (((this.frame * 23) - 18) - 14) - 4, 20);
                        return;
                    default:
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            } else if (this.type == 5) {
                try {
                    if (this.y + this.height < 104) {
                        g.setClip(this.x + 16, this.targetY + DuelScreen.floorOffset, FoxyCanvas.shadow1Image.getWidth(), FoxyCanvas.shadow1Image.getHeight());
                        g.drawImage(FoxyCanvas.shadow1Image, this.x + 16, this.targetY + DuelScreen.floorOffset, 20);
                    } else {
                        g.setClip(this.x + 16, this.targetY + DuelScreen.floorOffset, FoxyCanvas.shadow0Image.getWidth(), FoxyCanvas.shadow0Image.getHeight());
                        g.drawImage(FoxyCanvas.shadow0Image, this.x + 16, this.targetY + DuelScreen.floorOffset, 20);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else {
                // Type 4 draws a ground piece at targetX that grows over frames 0 to 2 (11 by 7,
                // 21 by 13, 29 by 17), holds, and shrinks again at frames 12 and 13. Frames 5 to
                // 11 also draw the column from sheet x 52, clipped to the box that tickRaise
                // sizes. Other frame values draw nothing, and this type never reaches the common
                // draw.
                if (this.type == 4) {
                    switch (this.frame) {
                    case 0:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 3, 11, 7);
                        g.drawImage(this.image, this.targetX - 60, (((this.targetY + DuelScreen.floorOffset) - 3) - 42) - 0, 20);
                        break;
                    case 1:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 6, 21, 13);
                        g.drawImage(this.image, this.targetX - 82, (((this.targetY + DuelScreen.floorOffset) - 6) - 20) - 0, 20);
                        break;
                    case 2:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        break;
                    case 3:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        break;
                    case 4:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        break;
                    case 5:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        // With a zero height the clip is empty, and the column shows nothing.
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 6:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 7:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 8:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 9:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 10:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 11:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 8, 29, 17);
                        g.drawImage(this.image, this.targetX - 79, ((this.targetY + DuelScreen.floorOffset) - 8) - 0, 20);
                        g.setClip(this.x, this.y, this.width, this.height);
                        g.drawImage(this.image, this.x - 52, this.y - 0, 20);
                        break;
                    case 12:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 6, 21, 13);
                        g.drawImage(this.image, this.targetX - 82, (((this.targetY + DuelScreen.floorOffset) - 6) - 20) - 0, 20);
                        break;
                    case 13:
                        g.setClip(this.targetX, (this.targetY + DuelScreen.floorOffset) - 3, 11, 7);
                        g.drawImage(this.image, this.targetX - 60, (((this.targetY + DuelScreen.floorOffset) - 3) - 42) - 0, 20);
                        break;
                    }
                    return;
                } else if (this.type == 9) {
                    // Type 9 adds shadow1Image at targetX with anchor 6 (Graphics.LEFT |
                    // Graphics.VCENTER) and then gets the common draw.
                    g.drawImage(FoxyCanvas.shadow1Image, this.targetX, this.targetY + DuelScreen.floorOffset, 6);
                }
            }
        }
        // The common draw picks one frame by shifting the image left and up by offsetX and offsetY
        // under the clip. For example, at x 50 with offsetX 6 the image starts at x 44, so sheet
        // columns from 6 on show in the window.
        try {
            // Types 0 and 2 are drawn centred on their position.
            if (!(this.type == 2 || this.type == 0)) {
                g.setClip(this.x, this.y, this.clipWidth, this.clipHeight);
                g.drawImage(this.image, this.x - this.offsetX, this.y - this.offsetY, 20);
            } else {
                // Centring halves the clip size with integer division. For example, a 12 by 6 clip
                // at 80, 40 spans 74 to 86 across and 37 to 43 down.
                g.setClip(this.x - (this.clipWidth / 2), this.y - (this.clipHeight / 2), this.clipWidth, this.clipHeight);
                g.drawImage(this.image, (this.x - (this.clipWidth / 2)) - this.offsetX, (this.y - (this.clipHeight / 2)) - this.offsetY, 20);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Makes the actor visible and active, clears done, then sets the box, clip, sheet offsets and
     * counters its type needs. Types 6, 7, 8, 13, 15 and unlisted values get only those three
     * flags.
     */
    public final void reset() {
        this.visible = true;
        this.active = true;
        this.done = false;
        switch (this.type) {
        case 0:
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 12;
            this.width = 12;
            this.height = 6;
            this.clipHeight = this.height;
            this.clipWidth = this.width;
            // Chase duration is 25 minus bias, halved when the start is within 10 px of the
            // destination vertically. For example, bias 5 and a 6 px gap give 20, then 10 steps.
            this.duration = (byte) (25 - this.bias);
            if (Math.abs(this.y - this.targetY) < 10) {
                this.duration = (byte) (this.duration / 2);
                return;
            }
            return;
        case 1:
            this.frame = 0;
            this.width = 16;
            this.height = 8;
            // Type 1 starts with done set, and moveDrop never changes it.
            this.done = true;
            this.delay = 0;
            return;
        case 2:
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
            this.width = 12;
            this.height = 3;
            this.clipHeight = this.height;
            this.clipWidth = this.width;
            return;
        case 3:
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
            this.width = 4;
            this.height = 4;
            this.clipHeight = this.height;
            this.clipWidth = this.width;
            // Lob duration is bias + 20 steps.
            this.duration = (byte) (this.bias + 20);
            return;
        case 4:
            this.frame = 0;
            this.done = true;
            this.offsetX = 0;
            this.offsetY = 0;
            // Type 4 starts with zero height, and tickRaise then grows the box upward from targetY
            // + DuelScreen.floorOffset.
            this.width = 27;
            this.height = 0;
            this.timer = 51;
            this.clipWidth = 27;
            this.clipHeight = this.height;
            return;
        case 5:
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
            this.width = 52;
            this.height = 53;
            this.clipWidth = this.width;
            this.clipHeight = this.height;
            this.timer = 0;
            this.done = true;
            return;
        case 6:
        case 7:
        case 8:
        default:
            return;
        case 9:
        case 10:
            this.frame = 0;
            // A delay of 2 holds back the first run by two calls.
            this.delay = 2;
            this.done = true;
            this.timer = 0;
            this.offsetX = 90;
            this.offsetY = 36;
            this.clipWidth = 17;
            this.clipHeight = 16;
            this.width = this.clipWidth;
            this.height = this.clipHeight;
            // stepY holds the position without DuelScreen.floorOffset, and tickRising rebuilds y from
            // it on each run.
            this.stepX = this.x;
            this.stepY = this.y;
            return;
        case 11:
            // Only delay and width are set here. frame keeps its old value, and paint sets y and
            // height once frame reaches 20.
            this.delay = 0;
            this.width = 30;
            return;
        case 12:
            this.frame = 0;
            // Types 12, 19 and 20 size the box to the distance between position and destination on
            // each axis.
            this.width = Math.abs(this.targetX - this.x);
            this.height = Math.abs(this.targetY - this.y);
            return;
        case 13:
            return;
        case 14:
            this.frame = 0;
            this.delay = 2;
            this.done = true;
            this.offsetX = 79;
            this.offsetY = 36;
            this.width = 11;
            this.clipWidth = 11;
            this.height = 11;
            this.clipHeight = 11;
            this.stepX = this.x;
            this.stepY = this.y;
            return;
        case 16:
            // Only the box size and delay are set here. frame keeps its old value, and
            // tickCountdown counts it up to 36.
            this.width = 20;
            this.height = 20;
            this.delay = 0;
            return;
        case 17:
            // The shot shows a 4 by 4 window from sheet row 8, and moveStraight toggles offsetX
            // between 0 and 8.
            this.offsetY = 8;
            this.offsetX = 0;
            this.height = 4;
            this.width = 4;
            this.clipHeight = this.height;
            this.clipWidth = this.width;
            return;
        case 18:
        case 21:
            // Types 18 and 21 only restart frame. tickScan also relies on done having been cleared
            // above so that it grows the column first.
            this.frame = 0;
            return;
        case 19:
        case 20:
            this.frame = 0;
            this.width = Math.abs(this.x - this.targetX);
            this.height = Math.abs(this.y - this.targetY);
            return;
        }
    }

    public final void setPosition2(int x2, int y2) {
        this.x = x2;
        this.y = y2;
    }

    /**
     * Set this before reset() for types 0, 12, 19 and 20, whose reset reads targetX or targetY.
     */
    public final void setDestination(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Type 16 sets done on the run that sees frame 0 and clears it on the next. frame climbs to 36
     * and then stays there, so every later run raises event 1 while the actor stays active.
     */
    private void tickCountdown() {
        if (this.frame == 0) {
            this.done = true;
        } else {
            this.done = false;
        }
        if (this.frame > 35) {
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
        }
        if (this.frame <= 35) {
            this.frame++;
        }
    }

    /**
     * Type 11 counts frame up once per run, with no delay set here. done turns on once frame
     * passes 20, and event 1 is raised on each run from frame 42 on.
     */
    private void tickDelayed() {
        if (this.frame > 20) {
            this.done = true;
        }
        if (this.frame > 41) {
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
        }
        this.frame++;
    }

    /**
     * Type 2 flies for 20 runs, each covering the remaining gap divided by 25 - frame. It
     * therefore stops short of the destination and then coasts on its last step until y reaches
     * 188, when it ends. The box grows 3, 5 and 6 px tall over frames 0-3, 4-7 and 8 on, and done
     * turns on from frame 8. For example, a 100 px gap gives a first step of 100 / 25 = 4.
     */
    private void moveArcing() {
        this.delay = 1;
        if (this.offsetX == 0) {
            this.offsetX += this.width;
        } else {
            this.offsetX = 0;
        }
        if (this.frame < 20) {
            // The step is cast to byte, so quotients outside -128 to 127 wrap.
            this.stepX = (byte) ((this.targetX - this.x) / (25 - this.frame));
            this.x += this.stepX;
            this.stepY = (byte) ((this.targetY - this.y) / (25 - this.frame));
            this.y += this.stepY;
            if (this.frame < 4) {
                this.offsetY = 0;
                this.height = 3;
                this.clipHeight = this.height;
            } else if (this.frame < 8) {
                this.offsetY = 5;
                this.height = 5;
                this.clipHeight = this.height;
            } else {
                this.offsetY = 12;
                this.height = 6;
                this.clipHeight = this.height;
                this.done = true;
            }
            this.frame++;
        } else if (this.y < 188) {
            this.x += this.stepX;
            this.y += this.stepY;
        } else {
            this.active = false;
            this.visible = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
        }
    }

    public final int getTargetX() {
        return this.targetX;
    }

    // Here targetX holds the direction (0 up, 1 down, 2 left, 3 right) and targetY the limit.
    private void moveStraight() {
        this.delay = 1;
        // offsetX alternates 0 and 8 on each run for a two-frame animation.
        if (this.offsetX == 0) {
            this.offsetX = 8;
        } else {
            this.offsetX = 0;
        }
        // Each run moves 8 px. The actor stops on the first run that finds it at or past the
        // limit, so it can overshoot by up to 7 px.
        switch (this.targetX) {
        case 0:
            if (this.y > this.targetY) {
                this.y -= 8;
                break;
            } else {
                this.active = false;
                break;
            }
        case 1:
            if (this.y < this.targetY) {
                this.y += 8;
                break;
            } else {
                this.active = false;
                break;
            }
        case 2:
            if (this.x > this.targetY) {
                this.x -= 8;
                break;
            } else {
                this.active = false;
                break;
            }
        case 3:
            if (this.x < this.targetY) {
                this.x += 8;
                break;
            } else {
                this.active = false;
                break;
            }
        }
        // Event 1 is raised on the run that stops the actor.
        if (!this.active) {
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Type 3 covers the remaining gap divided by the remaining steps, so it reaches the
     * destination on its last step (frame duration - 1). It then coasts on that step until y
     * reaches 188. The window grows 4 by 3, then 5 by 5, then 6 by 6 over frames 0-3, 4-7 and 8
     * on. For example, with duration 20 and a 40 px gap the steps are 40/20, 38/19, 36/18, all 2.
     */
    private void moveLob() {
        this.delay = 1;
        if (this.frame < this.duration) {
            this.stepX = (byte) ((this.targetX - this.x) / (this.duration - this.frame));
            this.x += this.stepX;
            this.stepY = (byte) ((this.targetY - this.y) / (this.duration - this.frame));
            this.y += this.stepY;
            if (this.frame < 4) {
                this.offsetY = 0;
                this.height = 3;
                this.width = 4;
                this.clipHeight = this.height;
                this.clipWidth = 6;
                if (this.offsetX == 0) {
                    this.offsetX = 6;
                } else {
                    this.offsetX = 0;
                }
            } else if (this.frame < 8) {
                this.offsetY = 6;
                this.height = 5;
                this.width = 5;
                this.clipHeight = this.height;
                this.clipWidth = 6;
                if (this.offsetX == 0) {
                    this.offsetX = 6;
                } else {
                    this.offsetX = 0;
                }
            } else {
                this.offsetY = 14;
                this.height = 6;
                this.width = 6;
                this.clipHeight = this.height;
                this.clipWidth = this.width;
                // done turns on once the shot is at or below targetY in the last stage.
                if (this.y >= this.targetY) {
                    this.done = true;
                }
                if (this.offsetX == 0) {
                    this.offsetX = 6;
                } else {
                    this.offsetX = 0;
                }
            }
            this.frame++;
        } else if (this.y < 188) {
            this.x += this.stepX;
            this.y += this.stepY;
        } else {
            this.active = false;
            this.visible = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Type 18 closes the gap over 20 runs with divisor 20 - frame. The last run, at frame 19,
     * divides by 1 and lands exactly on the destination, and the next run ends it. The clip sizes
     * are sheet edges minus the offsets, for example 13 - 4 = 9 by 12 - 3 = 9 in the first stage.
     */
    private void moveLeap() {
        this.delay = 1;
        if (this.frame < 20) {
            this.x += (this.targetX - this.x) / (20 - this.frame);
            this.y += (this.targetY - this.y) / (20 - this.frame);
            if (this.frame < 4) {
                this.offsetY = 3;
                this.offsetX = 4;
                this.height = 4;
                this.width = 4;
                this.clipWidth = 13 - this.offsetX;
                this.clipHeight = 12 - this.offsetY;
            } else if (this.frame < 8) {
                this.offsetY = 19;
                this.offsetX = 2;
                this.height = 6;
                this.width = 6;
                this.clipHeight = 32 - this.offsetY;
                this.clipWidth = 15 - this.offsetX;
            } else {
                this.offsetY = 34;
                this.offsetX = 0;
                this.height = 8;
                this.width = 8;
                this.clipHeight = 51 - this.offsetY;
                this.clipWidth = 17;
                if (this.y >= this.targetY) {
                    this.done = true;
                }
            }
            this.frame++;
            return;
        }
        this.active = false;
        this.visible = false;
        this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Types 10 and 14 run on every call. frame climbs by 6 per run until it reaches targetY +
     * DuelScreen.floorOffset, then drops by 4 per run to 0, and the actor ends. Meanwhile stepY goes
     * down by 4 per run while climbing and up by 6 while dropping, and x moves by targetX on each
     * run. Types 9 and 15 fall 30 px per run and land, and the next run ends them.
     */
    private void tickRising() {
        if (!this.active) {
            return;
        }
        if (this.type == 10 || this.type == 14) {
            // timer 0 means climbing. It becomes 1 on the run that finds frame at its peak, and
            // dropping starts on the next run.
            if (this.timer == 0) {
                if (this.frame < this.targetY + DuelScreen.floorOffset) {
                    this.frame = (byte) (this.frame + 6);
                } else {
                    this.timer = 1;
                }
                this.stepY -= 4;
            } else {
                if (this.frame > 0) {
                    this.frame = (byte) (this.frame - 4);
                } else {
                    this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
                    this.active = false;
                    this.visible = false;
                }
                this.stepY += 6;
            }
            // y is rebuilt from stepY on each run, so a change in DuelScreen.floorOffset moves the
            // actor at once.
            this.y = this.stepY + DuelScreen.floorOffset;
            // targetX is added as a horizontal step here, not used as a destination.
            this.x += this.targetX;
            this.delay = 0;
            return;
        }
        // done turns on once the bottom edge, with the floor offset added, passes DuelScreen.groundY.
        if (this.y + this.height + DuelScreen.floorOffset > DuelScreen.groundY) {
            this.done = true;
        }
        // Types 9 and 15 run on every second call.
        this.delay = 1;
        if (this.frame == 0) {
            // The last fall snaps the bottom to targetY, and y is rebuilt from stepY plus
            // DuelScreen.floorOffset.
            if (this.stepY + this.height + 30 < this.targetY) {
                // For example, with stepY 0, height 17 and targetY 100, stepY goes to 30 and then
                // 60. Since 60 + 17 + 30 = 107 is not below 100, the next run snaps it to 83.
                this.stepY += 30;
            } else {
                this.stepY = this.targetY - this.height;
                this.frame++;
            }
            this.y = this.stepY + DuelScreen.floorOffset;
        } else {
            this.visible = false;
            this.active = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
            // The two event 0 calls pass targetX - 3 and targetX + 3 with the mirrored values -5
            // and 5.
            this.world.onEvent((byte) 0, this, 14, 20, this.targetX - 3, this.targetY - 5, -5, 10);
            this.world.onEvent((byte) 0, this, 14, 20, this.targetX + 3, this.targetY - 5, 5, 10);
        }
        this.timer++;
    }

    /**
     * Falls 30 px per run until its bottom reaches targetY + DuelScreen.floorOffset, snapping there.
     * The next run ends it and raises five event 0 calls around targetX. For example, with height
     * 53 and a target of 150, y goes 0, 30, 60, 90 and then snaps to 97.
     */
    private void tickBurst() {
        if (!this.active) {
            return;
        }
        this.delay = 1;
        if (this.frame == 0) {
            // Unlike tickRising, y itself carries DuelScreen.floorOffset here, so the offset is
            // applied to each step as the fall goes on.
            if (this.y + this.height + 30 < this.targetY + DuelScreen.floorOffset) {
                this.y += 30;
            } else {
                this.y = (this.targetY + DuelScreen.floorOffset) - this.height;
                this.frame++;
            }
        } else {
            this.visible = false;
            this.active = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
            this.world.onEvent((byte) 0, this, 10, 20, this.targetX + 5, (this.targetY - 30) + DuelScreen.floorOffset, 4, 40);
            this.world.onEvent((byte) 0, this, 10, 20, this.targetX - 5, (this.targetY - 10) + DuelScreen.floorOffset, -4, 45);
            this.world.onEvent((byte) 0, this, 14, 20, this.targetX - 5, (this.targetY - 30) + DuelScreen.floorOffset, -5, 50);
            this.world.onEvent((byte) 0, this, 14, 20, this.targetX + 5, (this.targetY - 10) + DuelScreen.floorOffset, 5, 55);
            this.world.onEvent((byte) 0, this, 14, 20, this.targetX, this.targetY - 40, -2, 60);
        }
        this.timer++;
    }

    /**
     * Runs on every third call. height follows frame: 0 up to frame 4, then 13, 26, 39, 39, 26, 13
     * for frames 5 to 10, then 0 again. The bottom stays on targetY + DuelScreen.floorOffset. Event 1
     * is raised on the run where frame is 14, and visible stays true.
     */
    private void tickRaise() {
        if (!this.active) {
            return;
        }
        switch (this.frame) {
        case 5:
        case 10:
            this.height = 13;
            break;
        case 6:
        case 9:
            this.height = 26;
            break;
        case 7:
        case 8:
            this.height = 39;
            break;
        default:
            this.height = 0;
            break;
        }
        // y is recomputed from height so the bottom stays fixed. For example, targetY 100, an
        // offset of 0 and a height of 39 give y 61.
        this.y = (this.targetY - this.height) + DuelScreen.floorOffset;
        // active is cleared on the run that sees frame 14, after the default case has set the
        // height back to 0.
        if (this.frame > 13) {
            this.active = false;
            this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
        }
        this.frame++;
        this.delay = 2;
    }

    /**
     * Type 0 moves by the remaining gap over the remaining steps, so it meets the destination
     * exactly at frame duration - 1 unless tracking moves it. The window shrinks 6, 5 and 3 px
     * tall over the first third, up to half, and the rest of duration. For example, duration 25
     * gives frames 0-7, 8-11 and 12-24.
     */
    private void moveChase() {
        this.delay = 1;
        if (this.tracking && this.target != null) {
            this.targetX = this.target.x;
            this.targetY = this.target.y;
        }
        if (this.offsetX == 0) {
            this.offsetX += this.width;
        } else {
            this.offsetX = 0;
        }
        if (this.frame < this.duration) {
            this.x += (this.targetX - this.x) / (this.duration - this.frame);
            this.y += (this.targetY - this.y) / (this.duration - this.frame);
            if (this.frame < this.duration / 3) {
                this.offsetY = 12;
                this.height = 6;
                this.clipHeight = this.height;
            } else if (this.frame < this.duration / 2) {
                this.offsetY = 5;
                this.height = 5;
                this.clipHeight = this.height;
            } else {
                // Once done is set, frame jumps to duration - 1 and the increment below makes it
                // duration, so the next run ends the actor.
                if (this.done) {
                    this.frame = (byte) (this.duration - 1);
                }
                this.offsetY = 0;
                this.height = 3;
                this.clipHeight = this.height;
                // done needs an exact match on both axes, which the step dividing by 1 reaches at
                // the latest.
                if (this.x == this.targetX && this.y == this.targetY) {
                    this.done = true;
                }
            }
            this.frame++;
            return;
        }
        this.active = false;
        this.visible = false;
        this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Type 21 adds one 23 px segment per run until frame * 23 reaches targetY. Then done is set
     * and duration restarts at 0 as a stage counter that rises once per run. When it reaches 5,
     * the next run ends the actor and raises event 1 with targetX and targetY. For example,
     * targetY 100 stops at frame 5, since 4 * 23 = 92 is short and 5 * 23 = 115 is not.
     */
    private void tickScan() {
        this.delay = 1;
        if (!this.done) {
            if (this.frame * 23 >= this.targetY) {
                this.done = true;
                this.duration = 0;
                return;
            }
            this.frame++;
        } else if (this.duration >= 5) {
            this.active = false;
            this.visible = false;
            this.world.onEvent((byte) 1, this, this.targetX, this.targetY, 0, 0, 0, 0);
        } else {
            this.duration = (byte) (this.duration + 1);
        }
    }

    /**
     * Type 1 runs on every call and moves only vertically, covering the remaining gap over 25 -
     * frame steps. It reaches targetY at frame 24 and ends on the next run. Its window shrinks 6,
     * 5 and 3 px tall over frames 0-3, 4-11 and 12-24, with offsetX alternating between 0 and 6.
     */
    private void moveDrop() {
        this.delay = 0;
        if (this.offsetX == 6) {
            this.offsetX = 0;
        } else {
            this.offsetX = 6;
        }
        if (this.frame < 25) {
            this.y += (this.targetY - this.y) / (25 - this.frame);
            if (this.frame < 4) {
                this.offsetY = 14;
                this.height = 6;
                this.width = 6;
                this.clipHeight = this.height;
                this.clipWidth = 6;
            } else if (this.frame < 12) {
                this.offsetY = 6;
                this.height = 5;
                this.width = 5;
                this.clipHeight = this.height;
                this.clipWidth = 6;
            } else {
                this.offsetY = 0;
                this.height = 3;
                this.width = 4;
                this.clipHeight = this.height;
                this.clipWidth = 6;
            }
            this.frame++;
            return;
        }
        this.active = false;
        this.visible = false;
        this.world.onEvent((byte) 1, this, 0, 0, 0, 0, 0, 0);
    }

    public final byte getType() {
        return this.type;
    }

    /**
     * reset() clears done, and each type sets it at its own point.
     */
    public final boolean isDone() {
        return this.done;
    }
}
