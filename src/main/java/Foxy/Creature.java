/*
 * Runs one enemy creature on a tile map. It walks back and forth between, or round, up to four
 * waypoint cells taken from Config, looks along its facing for the target sprite, then chases it
 * and stabs or shoots, and it can also be knocked out or blink out of play. update() is the
 * per-tick entry: it spots the target, skips ticks while delay is positive, and calls updateAi
 * only when a handler has set needsRedirect. It then rebuilds the chase and alert boxes while
 * chasing and dispatches on state to a handler that sets frameId, moves and sets the next delay.
 * draw() renders the shadow, sprite frame and effect icons from what update() left; strikes and
 * the spotting signal leave as onEvent calls, and setMap, setTarget, the frames and reset() must
 * come before update and draw.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Rect, so its own x, y, width and height are the body box. x, y is the top-left corner,
 * and y + height is the feet line that the tile probes, waypoint targets and chase offsets all
 * measure from.
 */
public final class Creature extends Rect {

    /**
     * Four packed waypoint cells. The constructor overwrites these defaults from Config, and in
     * updateAi a zero entry ends the forward route and turns the patrol back.
     */
    private int[] pattern = { 0x4d, 0xcd, 0xd2, 0x52 };
    private int[] cellX = { 0, 0, 0, 0 };
    private int[] cellY = { 0, 0, 0, 0 };
    /**
     * Pixel position of the current waypoint, in the same top-left form as x and y. updateWalk
     * stops when the facing axis reaches or passes it.
     */
    private int targetX;
    private int targetY;
    /**
     * Waypoint index in updateAi; draw() reuses it as the effect icon countdown while knocked out.
     */
    private int frameIndex;
    /**
     * Direction the chase AI wants, as a facing code. It only becomes facing if isPathClear allows
     * that move.
     */
    private byte desiredDir;
    private int dxToTarget;
    private int dyToTarget;
    /**
     * Scratch screen coordinates, recomputed on every draw call.
     */
    private int drawX;
    private int drawY;
    /**
     * 0 up, 1 down, 2 left, 3 right, as the movement code in updateWalk and updateChase shows;
     * reset starts it at 1.
     */
    private int facing;
    /**
     * Index into frames. The default set draws from 0 to 27 and mode 1 from 28 to 59. Each set is
     * grouped by direction, with that direction's strike frames after its walk frames.
     */
    private int frameId;
    private int flashTimer; // sprite is drawn only while > 0
    private int offsetY;
    /**
     * 0 idle, 1 walk or chase step, 2 strike, 5 run pose, 6 dying, 7 knocked-out pose. Other values do
     * nothing in update().
     */
    private int state;
    /**
     * State captured just before updateAi runs. A 1 there means a walk leg has just ended, which
     * starts the pause at the waypoint.
     */
    private int prevState;
    /**
     * Per-state counter that setState zeroes. It runs the walk frame cycle, the shot timeline, or
     * the blink count while dying.
     */
    private int stepCount;
    private int chaseStep; // phase index for chase sequence
    /**
     * Updates that update() skips after the spotting check. Each handler sets it to pace itself.
     */
    private int delay;
    /**
     * When set, the next undelayed update() calls updateAi before dispatching. setState clears it,
     * so a state keeps running until its handler asks for a new decision.
     */
    private boolean needsRedirect;
    private GameEventListener battlefield;
    private TileMap tileMap;
    /**
     * Index into the Config tables for waypoints, pause time and key holding.
     */
    private int type;
    /**
     * Patrol uses it as the number of updates skipped between 3 px steps, so a larger value is
     * slower. The chase moves speed px per step, and spotting the target adds 2 to it.
     */
    private int speed;
    /**
     * Wait counted through AI runs. On patrol it is the pause at a waypoint. While chasing it is
     * 20 after each strike and counts down on each in-range idle run.
     */
    private int cooldown;
    private boolean dead;
    /**
     * Set when the dying blink finishes; update and draw return at once from then on.
     */
    private boolean gone;
    private boolean knockedOut;
    private boolean hit;
    private int mode; // selects the sprite frame set
    /**
     * Direction of travel through the waypoint list. False walks the indices back toward 0.
     */
    private boolean routeForward;
    /**
     * On patrol this is the sight strip ahead built by layoutChaseBox. While chasing, update
     * rebuilds it each tick: in mode 0 a body-high box over the right-hand 16 px of the body, in
     * other modes a vertical lane reaching up to 80 px past head and feet.
     */
    private Rect chaseBox;
    /**
     * Body-high strip along the feet row, cut short at non-walkable tiles. It reaches up to 20 px
     * each side in mode 0 and 80 px in other modes; it has zero width on patrol.
     */
    private Rect alertBox;
    private Rect ghostBox;
    /**
     * True from spotting until the dying blink ends, or as set through setChasing. It switches
     * update between patrol handling and chase handling.
     */
    private boolean chasing;
    /**
     * scanIndex, scanPos and tile are scratch shared by every scan. Their roles swap between
     * loops, and each loop leaves its end position in them for the next line to read.
     */
    private int scanIndex;
    private int scanPos;
    private int tile;
    /**
     * Holds the icon index while knocked out (0, 7 or 8) and the bob counter of the hit marker;
     * both uses share this field.
     */
    private int effectFrame;
    /**
     * Bottom 20 px of the body. update refreshes it on each undelayed tick before the handler
     * moves the body, so between moves it trails x by the last step.
     */
    private Rect hitBox;
    private PlayerSprite2 target;
    /**
     * Sprite images indexed by frameId; setFrames must supply them before draw runs.
     */
    private Image[] frames;

    public Creature(int type, GameEventListener battlefield) {
        this.battlefield = battlefield;
        this.type = type;
        // The default pattern values are always replaced from Config for this type before
        // decoding.
        pattern[0] = Config.waypoint0[type];
        pattern[1] = Config.waypoint1[type];
        pattern[2] = Config.waypoint2[type];
        pattern[3] = Config.waypoint3[type];
        // Starts the waypoint pause at the full configured value.
        cooldown = Config.pauseTimes[type];
        int row = 0;
        int column = 0;
        // Decodes each entry at 32 columns per row. Entries below 32 lie in row 0; otherwise each
        // 32 taken off adds a row, so 70 becomes 38 in row 1, then 6 in row 2, giving column 6,
        // row 2.
        for (int i = 0; i < pattern.length; i++) {
            column = pattern[i];
            row = 1;
            if (column < 32) {
                row = 0;
            } else {
                column -= 32;
                for (; column >= 32; column -= 32) {
                    row++;
                }
            }
            cellX[i] = column;
            cellY[i] = row;
            chaseBox = new Rect();
            alertBox = new Rect();
            ghostBox = new Rect();
        }
        // Body size of 26 by 48 px. hitBox, the chase boxes and the feet-line arithmetic all
        // derive from these.
        height = 48;
        width = 26;
        hitBox = new Rect();
    }

    public final void setFramesAndImage(Image[] images, Image image) {
        frames = images;
    }

    public final void setFrames(Image[] images) {
        frames = images;
    }

    public final void setTarget(PlayerSprite2 sprite) {
        target = sprite;
    }

    public final void setSpeed(int s) {
        speed = s;
    }

    public final int getSpeed() {
        return speed;
    }

    /**
     * Selects the frame set and also the behaviour. Mode 0 alone gets the short chase boxes in
     * update and every other mode the long ones, while updateStrike lets only mode 1 shoot.
     */
    public final void setMode(int m) {
        mode = m;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMap(TileMap map) {
        tileMap = map;
    }

    /**
     * Returns the configured pause for this type, not the current countdown.
     */
    public final int getMaxCooldown() {
        return Config.pauseTimes[type];
    }

    public final int getFacing() {
        return facing;
    }

    /**
     * Puts the creature in the knocked-out pose for good. In this class only reset clears
     * knockedOut, and updateAi keeps returning to state 7. Zeroing frameIndex and effectFrame
     * starts draw's icon cycle fresh, and the patrol position held in frameIndex is lost.
     */
    public final void knockOut() {
        setState(7);
        knockedOut = true;
        effectFrame = 0;
        frameIndex = 0;
    }

    public final boolean isGone() {
        return gone;
    }

    /**
     * Starts the blink run by updateHit. dead is set at once, but gone only after the blink.
     */
    public final void startDying() {
        dead = true;
        setState(6);
    }

    // true if the target is not protected and overlaps chaseBox or alertBox
    private boolean isTargetInReach() {
        if (target == null) {
            return false;
        }
        if (target.isHidden()) {
            return false;
        }
        // On patrol, layoutChaseBox has just left alertBox at zero width before this check runs.
        if (!chaseBox.collidesWith(target) && !alertBox.collidesWith(target)) {
            return false;
        }
        return true;
    }

    public final boolean isDead() {
        return dead;
    }

    public final boolean isKnockedOut() {
        return knockedOut;
    }

    public final boolean isKeyHolder() {
        return Config.holdsKey[type];
    }

    /**
     * Places the creature on waypoint 0 with its feet 16 px below the cell's top: cell (6, 2)
     * gives x 144 and y 16. It restarts the patrol forward, clears the flags and shows the sprite
     * again. speed, cooldown and mode keep their values, including any speed added by earlier
     * spotting.
     */
    public final void reset() {
        dead = false;
        gone = false;
        x = cellX[0] * 24;
        y = cellY[0] * 24 - height + 16;
        frameIndex = 0;
        targetX = x;
        targetY = y;
        setState(0);
        facing = 1;
        // Set after setState, which clears it, so the first update runs updateAi and starts the
        // walk to the next waypoint.
        needsRedirect = true;
        routeForward = true;
        chasing = false;
        knockedOut = false;
        hitBox.x = x;
        hitBox.width = width;
        hitBox.y = y + height - 20;
        hitBox.height = 20;
        flashTimer = 26;
        // Vertical offset of the downward shot event's origin; 48 equals height, the feet line.
        offsetY = 48;
        hit = false;
    }

    public final void setHit(boolean hit) {
        this.hit = hit;
    }

    public final boolean isChasing() {
        return chasing;
    }

    /**
     * Clears needsRedirect, so updateAi is not called again until the new state's handler sets it.
     * chaseStep is not reset here, so the chase frame cycle carries over between steps.
     */
    public final void setState(int newState) {
        state = newState;
        stepCount = 0;
        delay = 0;
        needsRedirect = false;
    }

    public final void setChasing(boolean chasing) {
        this.chasing = chasing;
    }

    // param: 0 = up, 1 = down, 2 = left 3 = right
    private boolean isPathClear(int dir) {
        int upperClear = 0;
        int lowerClear = 0;
        // Sideways moves probe one pixel past the edge at two heights, the feet row and 10 px
        // above it, and both tiles must be in walkableTiles. Unlike the vertical probes, the step
        // length is not added.
        if (dir == 3) {
            // tile ID just past the right edge, 10px above the feet
            tile = tileMap.getTile(0, x + width + 1, y + (height - 10));
            for (int k = 0; k < TileMap.walkableTiles.length; k++) {
                if (tile == TileMap.walkableTiles[k]) {
                    upperClear = 1;
                }
            }
            // tile ID just past the right edge, at the feet
            tile = tileMap.getTile(0, x + width + 1, y + height);
            for (int l = 0; l < TileMap.walkableTiles.length; l++) {
                if (tile == TileMap.walkableTiles[l]) {
                    lowerClear = 1;
                }
            }
            if (upperClear != 0 && lowerClear != 0) {
                return true;
            }
            return false;
        }
        if (dir == 2) {
            tile = tileMap.getTile(0, x - 1, y + (height - 10));
            for (int i = 0; i < TileMap.walkableTiles.length; i++) {
                if (tile == TileMap.walkableTiles[i]) {
                    upperClear = 1;
                }
            }
            tile = tileMap.getTile(0, x - 1, y + height);
            for (int j = 0; j < TileMap.walkableTiles.length; j++) {
                if (tile == TileMap.walkableTiles[j]) {
                    lowerClear = 1;
                }
            }
            if (upperClear != 0 && lowerClear != 0) {
                return true;
            }
            return false;
        }
        // Up and down probe columns 3 to 19 px from the left edge. The up probe sits at feet - 10
        // - speed and the down probe at feet + speed, and a single non-walkable column blocks the
        // move.
        if (dir == 0) {
            for (int startX = 3; startX < width - 6; startX++) {
                int clear = 0;
                tile = tileMap.getTile(0, x + startX, y + (height - 10) - speed);
                for (int i = 0; i < TileMap.walkableTiles.length; i++) {
                    if (tile == TileMap.walkableTiles[i]) {
                        clear = 1;
                        break;
                    }
                }
                if (clear == 0) {
                    return false;
                }
            }
            return true;
        }
        // Every dir other than 0, 2 and 3 takes this downward probe.
        for (int startX = 3; startX < width - 6; startX++) {
            int clear = 0;
            tile = tileMap.getTile(0, x + startX, y + height + speed);
            for (int i = 0; i < TileMap.walkableTiles.length; i++) {
                if (tile == TileMap.walkableTiles[i]) {
                    clear = 1;
                    break;
                }
            }
            if (clear == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the standing frame for the current facing and requests a new AI decision. setState has
     * zeroed delay, so the idle state lasts a single update before updateAi runs again.
     */
    private void pickIdleFrame() {
        needsRedirect = true;
        if (facing == 2) {
            if (mode == 1) {
                frameId = 42;
            } else {
                frameId = 12;
            }
        } else if (facing == 3) {
            if (mode == 1) {
                frameId = 50;
            } else {
                frameId = 18;
            }
        } else if (facing == 0) {
            if (mode == 1) {
                frameId = 28;
            } else {
                frameId = 6;
            }
        } else if (facing == 1) {
            if (mode == 1) {
                frameId = 35;
            } else {
                frameId = 0;
            }
        }
    }

    /**
     * Measures sight ahead along the facing by scanning up to 48 px from the feet: the hitBox
     * centre column for up and down, the feet row for left and right. The scan stops at a tile not
     * in walkableTiles or at the map edge. An unobstructed scan ends at 47 px, because the box edge
     * is set before the counter reaches 48.
     */
    private void layoutChaseBox() {
        switch (facing) {
        case 0: // CREATURE facing up
            for (scanIndex = 0; scanIndex < 48; scanIndex++) {
                chaseBox.y = (y + height) - scanIndex;
                if (chaseBox.y <= 0) {
                    break;
                }
                // hitBox.x was set before the latest move, so the column probed here can trail the
                // body by one step.
                tile = tileMap.getTile(0, hitBox.x + (hitBox.width / 2), chaseBox.y);
                for (scanPos = 0; scanPos < TileMap.walkableTiles.length; scanPos++) {
                    if (tile == TileMap.walkableTiles[scanPos]) {
                        break;
                    }
                }
                if (scanPos >= TileMap.walkableTiles.length) {
                    break;
                }
            }

            // The strip is 16 px wide and centred on the 26 px body. Its height is the scanned
            // distance, so a wall right at the feet gives height 0.
            chaseBox.x = hitBox.x + 5;
            chaseBox.width = hitBox.width - 10; // 5 from each edge
            chaseBox.height = (y + height) - chaseBox.y;
            break;

        case 1: // CREATURE facing down
            for (scanIndex = 0; scanIndex < 48; scanIndex++) {
                chaseBox.y = (y + height) + scanIndex;
                if (chaseBox.y >= tileMap.mapHeight) {
                    break;
                }
                tile = tileMap.getTile(0, hitBox.x + (hitBox.width / 2), chaseBox.y);
                for (scanPos = 0; scanPos < TileMap.walkableTiles.length; scanPos++) {
                    if (tile == TileMap.walkableTiles[scanPos]) {
                        break;
                    }
                }
                if (scanPos >= TileMap.walkableTiles.length) {
                    break;
                }
            }
            chaseBox.x = hitBox.x + 5;
            chaseBox.width = hitBox.width - 10;
            // Height is measured first from the scanned edge, then y is set back to the feet line,
            // so the box runs downward from the feet.
            chaseBox.height = chaseBox.y - (y + height);
            chaseBox.y = y + height;
            break;
        case 2: // CREATURE facing left
            for (scanIndex = 0; scanIndex < 48; scanIndex++) {
                chaseBox.x = x - scanIndex;
                if (chaseBox.x <= 0) {
                    break;
                }
                tile = tileMap.getTile(0, chaseBox.x, y + height);
                for (scanPos = 0; scanPos < TileMap.walkableTiles.length; scanPos++) {
                    if (tile == TileMap.walkableTiles[scanPos]) {
                        break;
                    }
                }

                if (scanPos >= TileMap.walkableTiles.length) {
                    break;
                }
            }
            // Side strips cover the bottom 20 px of the body, as hitBox does, and reach from the
            // scanned edge to the body side.
            chaseBox.y = (y + height) - 20;
            chaseBox.width = x - chaseBox.x;
            chaseBox.height = 20;
            break;
        case 3: // CREATURE facing right
            for (scanIndex = 0; scanIndex < 48; scanIndex++) {
                chaseBox.x = x + width + scanIndex;
                if (chaseBox.x >= tileMap.mapWidth) {
                    break;
                }
                tile = tileMap.getTile(0, chaseBox.x, y + height);
                for (scanPos = 0; scanPos < TileMap.walkableTiles.length; scanPos++) {
                    if (tile == TileMap.walkableTiles[scanPos]) {
                        break;
                    }
                }

                if (scanPos >= TileMap.walkableTiles.length) {
                    break;
                }
            }

            chaseBox.y = (y + height) - 20;
            chaseBox.width = chaseBox.x - (x + width);
            chaseBox.x = x + width;
            chaseBox.height = 20;
            break;
        }
        ghostBox.width = 0;
        // alertBox only gets a width in update while chasing.
        alertBox.width = 0;
    }

    /**
     * Moves the patrol one 3 px step along facing, or ends the leg once the facing axis reaches or
     * passes the waypoint. Ending sets needsRedirect, plus a delay equal to the current cooldown,
     * which is the pause before updateAi starts the next leg.
     */
    private void updateWalk() {
        switch (facing) {
        case 0: // CREATURE facing up
            if (y <= targetY) {
                needsRedirect = true;
                delay = cooldown;
            }
            break;

        case 1: // CREATURE facing down
            if (y >= targetY) {
                needsRedirect = true;
                delay = cooldown;
            }
            break;

        case 2: // CREATURE facing left
            if (x <= targetX) {
                needsRedirect = true;
                delay = cooldown;
            }
            break;
        case 3: // CREATURE facing right
            if (x >= targetX) {
                needsRedirect = true;
                delay = cooldown;
            }
            break;
        }
        // The arrival check runs before the step, so a leg that starts on its target ends without
        // moving; otherwise x or y changes by exactly 3 px.
        if (!needsRedirect) {
            if (facing == 2) {  // CREATURE facing left
                x -= 3;
            } else if (facing == 3) {
                x += 3;
            } else if (facing == 0) {
                y -= 3;
            } else if (facing == 1) {
                y += 3;
            }

            // Six-step frame cycle. Steps 0 and 3 show the same frame, steps 1, 2, 4 and 5 show
            // the stride frames, and step 5 wraps stepCount back to 0.
            switch (stepCount) {
            case 0:
                if (facing == 2) {
                    if (mode == 1) {
                        frameId = 42;
                    } else {
                        frameId = 12;
                    }
                } else if (facing == 3) {
                    if (mode == 1) {
                        frameId = 49;
                    } else {
                        frameId = 18;
                    }
                } else if (facing == 0) {
                    if (mode == 1) {
                        frameId = 28;
                    } else {
                        frameId = 6;
                    }
                } else if (facing == 1) {
                    if (mode == 1) {
                        frameId = 35;
                    } else {
                        frameId = 0;
                    }
                }
                stepCount++;
                break;

            case 1:
                if (facing == 2) {
                    if (mode == 1) {
                        frameId = 43;
                    } else {
                        frameId = 13;
                    }
                } else if (facing == 3) {
                    if (mode == 1) {
                        frameId = 50;
                    } else {
                        frameId = 19;
                    }
                } else if (facing == 0) {
                    if (mode == 1) {
                        frameId = 29;
                    } else {
                        frameId = 7;
                    }
                } else if (facing == 1) {
                    if (mode == 1) {
                        frameId = 36;
                    } else {
                        frameId = 1;
                    }
                }
                stepCount++;
                break;

            case 2:
                if (facing == 2) {
                    if (mode == 1) {
                        frameId = 44;
                    } else {
                        frameId = 14;
                    }
                } else if (facing == 3) {
                    if (mode == 1) {
                        frameId = 51;
                    } else {
                        frameId = 20;
                    }
                } else if (facing == 0) {
                    if (mode == 1) {
                        frameId = 30;
                    } else {
                        frameId = 8;
                    }
                } else if (facing == 1) {
                    if (mode == 1) {
                        frameId = 37;
                    } else {
                        frameId = 2;
                    }
                }
                stepCount++;
                break;

            case 3:
                if (facing == 2) {
                    if (mode == 1) {
                        frameId = 42;
                    } else {
                        frameId = 12;
                    }
                } else if (facing == 3) {
                    if (mode == 1) {
                        frameId = 49;
                    } else {
                        frameId = 18;
                    }
                } else if (facing == 0) {
                    if (mode == 1) {
                        frameId = 28;
                    } else {
                        frameId = 6;
                    }
                } else if (facing == 1) {
                    if (mode == 1) {
                        frameId = 35;
                    } else {
                        frameId = 0;
                    }
                }
                stepCount++;
                break;

            case 4:
                if (facing == 2) {
                    if (mode == 1) {
                        frameId = 45;
                    } else {
                        frameId = 15;
                    }
                } else if (facing == 3) {
                    if (mode == 1) {
                        frameId = 52;
                    } else {
                        frameId = 21;
                    }
                } else if (facing == 0) {
                    if (mode == 1) {
                        frameId = 31;
                    } else {
                        frameId = 9;
                    }
                } else if (facing == 1) {
                    if (mode == 1) {
                        frameId = 38;
                    } else {
                        frameId = 3;
                    }
                }
                stepCount++;
                break;

            case 5:
                if (facing == 2) {
                    // creature facing left
                    if (mode == 1) {
                        frameId = 46;
                    } else {
                        frameId = 16;
                    }
                } else if (facing == 3) {
                    if (mode == 1) {
                        frameId = 53;
                    } else {
                        frameId = 22;
                    }
                } else if (facing == 0) {
                    if (mode == 1) {
                        frameId = 32;
                    } else {
                        frameId = 10;
                    }
                } else if (facing == 1) {
                    if (mode == 1) {
                        frameId = 39;
                    } else {
                        frameId = 4;
                    }
                }
                stepCount = 0;
                break;
            }
            // Patrol pacing: speed 2 skips two updates after each step, giving one 3 px step every
            // third update.
            delay = speed;
        }
    }

    /**
     * One chase step of speed px per call. delay 2 and needsRedirect then make the AI choose a
     * direction again after every step. chaseStep cycles 0 to 5 like the walk cycle.
     */
    private void updateChase() {
        // Moves before any tile check in this method. updateAi has already picked a facing that
        // isPathClear passed, or kept the old facing when no direction was clear.
        switch (facing) {
        case 0: // CREATURE facing up
            y -= speed;
            break;
        case 1: // CREATURE facing down
            y += speed;
            break;
        case 2: // CREATURE facing left
            x -= speed;
            break;
        case 3: // CREATURE facing right
            x += speed;
            break;
        }
        switch (chaseStep) {
        case 0:
            if (facing == 2) {
                // creature facing left
                if (mode == 1) {
                    frameId = 42;
                } else {
                    frameId = 12;
                }
            } else if (facing == 3) {
                if (mode == 1) {
                    frameId = 49;
                } else {
                    frameId = 18;
                }
            } else if (facing == 0) {
                if (mode == 1) {
                    frameId = 28;
                } else {
                    frameId = 6;
                }
            } else if (facing == 1) {
                if (mode == 1) {
                    frameId = 35;
                } else {
                    frameId = 0;
                }
            }
            chaseStep++;
            break;

        case 1:
            if (facing == 2) {
                // creature facing left
                if (mode == 1) {
                    frameId = 43;
                } else {
                    frameId = 13;
                }
            } else if (facing == 3) {
                if (mode == 1) {
                    frameId = 50;
                } else {
                    frameId = 19;
                }
            } else if (facing == 0) {
                if (mode == 1) {
                    frameId = 29;
                } else {
                    frameId = 7;
                }
            } else if (facing == 1) {
                if (mode == 1) {
                    frameId = 36;
                } else {
                    frameId = 1;
                }
            }
            chaseStep++;
            break;

        case 2:
            if (facing == 2) {
                // creature facing left
                if (mode == 1) {
                    frameId = 44;
                } else {
                    frameId = 14;
                }
            } else if (facing == 3) {
                if (mode == 1) {
                    frameId = 51;
                } else {
                    frameId = 20;
                }
            } else if (facing == 0) {
                if (mode == 1) {
                    frameId = 30;
                } else {
                    frameId = 8;
                }
            } else if (facing == 1) {
                if (mode == 1) {
                    frameId = 37;
                } else {
                    frameId = 2;
                }
            }
            chaseStep++;
            break;

        case 3:
            if (facing == 2) {
                // creature facing left
                if (mode == 1) {
                    frameId = 42;
                } else {
                    frameId = 12;
                }
            } else if (facing == 3) {
                if (mode == 1) {
                    frameId = 50;
                } else {
                    frameId = 18;
                }
            } else if (facing == 0) {
                if (mode == 1) {
                    frameId = 28;
                } else {
                    frameId = 6;
                }
            } else if (facing == 1) {
                if (mode == 1) {
                    frameId = 35;
                } else {
                    frameId = 0;
                }
            }
            chaseStep++;
            break;

        case 4:
            if (facing == 2) {
                // creature facing left
                if (mode == 1) {
                    frameId = 45;
                } else {
                    frameId = 15;
                }
            } else if (facing == 3) {
                if (mode == 1) {
                    frameId = 52;
                } else {
                    frameId = 21;
                }
            } else if (facing == 0) {
                if (mode == 1) {
                    frameId = 31;
                } else {
                    frameId = 9;
                }
            } else if (facing == 1) {
                if (mode == 1) {
                    frameId = 38;
                } else {
                    frameId = 3;
                }
            }
            chaseStep++;
            break;

        case 5:
            if (facing == 2) {
                // creature facing left
                if (mode == 1) {
                    frameId = 46;
                } else {
                    frameId = 16;
                }
            } else if (facing == 3) {
                if (mode == 1) {
                    frameId = 53;
                } else {
                    frameId = 22;
                }
            } else if (facing == 0) {
                if (mode == 1) {
                    frameId = 32;
                } else {
                    frameId = 10;
                }
            } else if (facing == 1) {
                if (mode == 1) {
                    frameId = 39;
                } else {
                    frameId = 4;
                }
            }
            chaseStep = 0;
            break;
        }
        // Chase pacing: one step every third update, so speed 4 gives 4 px per three updates.
        delay = 2;
        needsRedirect = true;
    }

    /**
     * Melee strike for every mode but 1, done in one call. It faces the target and shows the
     * strike frame for that direction, then sends one type-0 event whose last four arguments are
     * coordinates beside that side of the body. delay 4 and needsRedirect hand control back to the
     * AI after four skipped updates.
     */
    private void stab() {
        // dxToTarget is (x + 4) - target.x from the last AI run. x 100 with target.x 110 gives -6,
        // so the strike goes up or down; target.x 130 gives -26, a strike to the right.
        if (Math.abs(dxToTarget) <= 20) {
            if (y < target.y) {
                flashTimer = 72;
                frameId = 5;
                battlefield.onEvent((byte) 0, this, 20, 5, x, (y + height) - 30, x + width, y + height);
                facing = 1;
            } else {
                flashTimer = 72;
                frameId = 11;
                battlefield.onEvent((byte) 0, this, 20, 5, x, y, x + width, y + 30);
                facing = 0;
            }
        } else if (x < target.x) {
            flashTimer = 72;
            frameId = 23;
            // Because of width * 2, the right strike's x values run from x + 22 to x + 62, while
            // the left one's run from x - 26 to x + 30.
            battlefield.onEvent((byte) 0, this, 20, 5, (x + width * 2) - 30, y + 5, x + width * 2 + 10, y + 35);
            facing = 3;
        } else {
            flashTimer = 72;
            frameId = 17;
            battlefield.onEvent((byte) 0, this, 20, 5, x - width, y + 5, x + 30, y + 35);
            facing = 2;
        }

        delay = 4;
        needsRedirect = true;
    }

    /**
     * Ranged attack spread over 22 updates with no delay. The eleventh call, at stepCount 10,
     * fires the event and uses the firing frame; the call that finds stepCount past 20 sets
     * needsRedirect. Direction is chosen again on every call from the stored dxToTarget and the
     * target's current position.
     */
    private void updateShot() {
        if (Math.abs(dxToTarget) <= 20) {
            if (y < target.y) {
                if (stepCount == 10) {
                    frameId = 41;
                } else {
                    frameId = 40;
                }
                if (stepCount == 10) {
                    // The seventh argument carries the shot's facing code (1 down, 0 up, 3 right,
                    // 2 left). The last is offset 300 px from the creature's y or x along the shot
                    // axis, plus flashTimer on right shots.
                    battlefield.onEvent((byte) 0, this, 17, 5, x + 15, y + offsetY, 1, y + 300);
                }
                facing = 1;
            } else {
                if (stepCount == 10) {
                }
                frameId = 33;
                if (stepCount == 10) {
                    battlefield.onEvent((byte) 0, this, 17, 5, x + 15, y, 0, y - 300);
                }
                facing = 0;
            }
        } else if (x < target.x) {  // CREATURE attacking facing right
            if (stepCount == 10) {
                frameId = 55;
            } else {
                frameId = 54;
            }
            if (stepCount == 10) {
                battlefield.onEvent((byte) 0, this, 17, 5, x + flashTimer + 20, y + 7, 3, x + flashTimer + 300);
            }
            facing = 3;
        } else {
            if (stepCount == 10) {
                frameId = 48;
            } else {
                frameId = 47;
            }

            if (stepCount == 10) {
                battlefield.onEvent((byte) 0, this, 17, 5, x - 10, y + 7, 2, x - 300);
            }
            facing = 2;
        }
        if (stepCount <= 20) {
            stepCount++;
        } else {
            needsRedirect = true;
        }
    }

    /**
     * Mode 1 shoots over many ticks; other modes strike in a single call.
     */
    private void updateStrike() {
        if (mode == 1) {
            updateShot();
        } else {
            stab();
        }
    }

    /**
     * Shows the knocked-out frame (one for up, one for any other facing) again every 11 updates.
     * delay 10 comes first, then needsRedirect sends updateAi straight back to state 7 while
     * knockedOut holds.
     */
    private void updateKnockedOut() {
        delay = 10;
        if (mode == 1) {
            if (facing == 0) {
                frameId = 56;
            } else {
                frameId = 57;
            }
        } else if (facing == 0) {
            frameId = 24;
        } else {
            frameId = 25;
        }
        needsRedirect = true;
    }

    /**
     * State 5 pose: holds the run frame for 10 updates, then asks the AI to decide again. Left and
     * up share one frame, right and down the other.
     */
    private void startRun() {
        delay = 10;
        if (mode == 1) {
            if (facing == 2 || facing == 0) {
                frameId = 58;
            } else {
                frameId = 59;
            }
        } else if (facing == 2 || facing == 0) {
            frameId = 26;
        } else {
            frameId = 27;
        }
        needsRedirect = true;
    }

    /**
     * Dying blink, one call every other update because of delay 1. Even steps set flashTimer 36
     * and odd steps 0, so the sprite shows on steps 0, 2, 4 and 6 and hides on 1, 3, 5 and 7; step
     * 8 sets gone. setState(6) cleared needsRedirect, so the AI does not run during the blink.
     */
    private void updateHit() {
        if (stepCount >= 8) {
            gone = true;
            needsRedirect = true;
            chasing = false;
        } else if (stepCount % 2 == 0) {
            flashTimer = 36;
        } else {
            flashTimer = 0;
        }

        if (mode == 1) {
            if (facing == 2 || facing == 0) {
                frameId = 58;
            } else {
                frameId = 59;
            }
        } else if (facing == 2 || facing == 0) {
            frameId = 26;
        } else {
            frameId = 27;
        }
        delay = 1;
        stepCount++;
    }

    /**
     * While knocked out, every AI run forces state 7.
     */
    private void updateAi() {
        if (knockedOut) {
            setState(7);
            return;
        }

        if (!chasing) {
            // A walk leg just ended, so the pause is reloaded and the creature idles. The AI run
            // after that advances to the next waypoint.
            if (prevState == 1) {
                cooldown = Config.pauseTimes[type];
                setState(0);
                return;
            }
            if (cooldown > 0) {
                cooldown--;
                setState(0);
            }
            // Route stepping. Forward moves to the next index unless that entry is zero, in which
            // case it turns and steps back; index 3 wraps to 0. Backward counts down to 0, then
            // turns forward. With entry 2 zero the route goes 0, 1, 0, 1; with entry 3 zero it
            // goes 0, 1, 2, 1, 0; with all four set it goes 0, 1, 2, 3, 0.
            if (routeForward) {
                if (frameIndex < 3) {
                    if (pattern[frameIndex + 1] == 0) {
                        frameIndex--;
                        routeForward = false;
                    } else {
                        frameIndex++;
                    }
                } else {
                    frameIndex = 0;
                }
            } else if (frameIndex == 0) {
                routeForward = true;
                frameIndex++;
            } else {
                frameIndex--;
            }
            targetX = cellX[frameIndex] * 24;
            targetY = (cellY[frameIndex] * 24 - height) + 16;
            setState(1);
            // Faces along the axis with the larger gap. A tie goes vertical, and a zero gap on
            // both axes keeps the old facing.
            if (Math.abs(x - targetX) > Math.abs(y - targetY)) {
                if (x < targetX) {
                    facing = 3;
                    return;
                }
                if (x > targetX) {
                    facing = 2;
                    return;
                }
            } else {
                if (y < targetY) {
                    facing = 1;
                    return;
                }
                if (y > targetY) {
                    facing = 0;
                    return;
                }
            }
        } else {
            // Both offsets are measured to the target's position, the vertical one between feet
            // lines. dxToTarget is kept for stab and updateShot, which read it on later
            // ticks without recomputing it.
            dxToTarget = (x + 4) - target.x;
            dyToTarget = (y + height) - (target.y + target.height);
            // These checks use the boxes update built on the previous undelayed tick, or
            // layoutChaseBox's strip on the tick of spotting. An overlap of 7 px or more with
            // chaseBox, or more than 27 px vertically with alertBox, strikes once cooldown has run
            // out; otherwise the creature idles and cooldown drops by one.
            if (chaseBox.collidesWith(target)) {
                if (chaseBox.overlapWidth(target) >= 7) {
                    if (cooldown <= 0) {
                        setState(2);
                        // A strike needs cooldown at 0 or below, so 20 in-range idle runs separate
                        // two strikes.
                        cooldown = 20;
                        return;
                    }
                    setState(0);
                    cooldown--;
                    return;
                }
                // Touching chaseBox with too little overlap steers sideways toward the target to
                // line up with it.
                if (target.x > x) {
                    desiredDir = 3;
                } else {
                    desiredDir = 2;
                }
            } else if (alertBox.collidesWith(target)) {
                if (alertBox.overlapHeight(target) > 27) {
                    if (cooldown <= 0) {
                        setState(2);
                        cooldown = 20;
                        return;
                    }
                    setState(0);
                    cooldown--;
                    return;
                }
                if (target.y > y) {
                    desiredDir = 1;
                } else {
                    desiredDir = 0;
                }
            } else if (Math.abs(dxToTarget) > Math.abs(dyToTarget)) {
                if (dxToTarget < 0) {
                    desiredDir = 3;
                } else {
                    desiredDir = 2;
                }
            } else if (dyToTarget < 0) {
                desiredDir = 1;
            } else {
                desiredDir = 0;
            }
            // Order of choice: the desired direction if clear; else the current facing if clear;
            // else, on the other axis, the side toward the target, then its opposite, then the two
            // remaining directions in fixed order. If nothing is clear, facing stays and
            // setState(1) still runs a chase step.
            if (isPathClear(desiredDir)) {
                facing = desiredDir;
            } else if (!isPathClear(facing)) {
                if (desiredDir == 0 || desiredDir == 1) {
                    if (x < target.x) {
                        if (isPathClear(3)) {
                            facing = 3;
                        } else if (isPathClear(2)) {
                            facing = 2;
                        } else if (isPathClear(0)) {
                            facing = 0;
                        } else if (isPathClear(1)) {
                            facing = 1;
                        }
                    } else if (isPathClear(2)) {
                        facing = 2;
                    } else if (isPathClear(3)) {
                        facing = 3;
                    } else if (isPathClear(0)) {
                        facing = 0;
                    } else if (isPathClear(1)) {
                        facing = 1;
                    }
                } else if (desiredDir == 2 || desiredDir == 3) {
                    if (y < target.y) {
                        if (isPathClear(1)) {
                            facing = 1;
                        } else if (isPathClear(0)) {
                            facing = 0;
                        } else if (isPathClear(2)) {
                            facing = 2;
                        } else if (isPathClear(3)) {
                            facing = 3;
                        }
                    } else if (isPathClear(0)) {
                        facing = 0;
                    } else if (isPathClear(1)) {
                        facing = 1;
                    } else if (isPathClear(2)) {
                        facing = 2;
                    } else if (isPathClear(3)) {
                        facing = 3;
                    }
                }
            }
            setState(1);
        }
    }

    /**
     * Returns the Rect this object keeps updating in place on each undelayed tick.
     */
    public final Rect getHitBox() {
        return hitBox;
    }

    public final void update() {
        if (gone) {
            return;
        }
        // Detection runs only while patrolling and not knocked out. It comes before the delay check,
        // so a pause or walk delay does not stop the target from being spotted.
        if (!chasing && !knockedOut) {
            layoutChaseBox();
            if (isTargetInReach()) {
                battlefield.onEvent((byte) 5, this, 0, 0, 0, 0, 0, 0);
                chasing = true;
                needsRedirect = true;
                // Clearing cooldown and delay lets the first chase decision run in this same
                // update and strike at once if the target already overlaps enough.
                cooldown = 0;
                delay = 0;
                // reset does not undo this increase, so each spotting leaves the creature 2
                // faster.
                speed += 2;
            }
        }
        if (delay > 0) {
            delay--;
            return;
        }
        // hitBox follows the body only on undelayed ticks, and before the handler moves it.
        hitBox.x = x;
        hitBox.width = width;
        hitBox.y = y + height - 20;
        hitBox.height = 20;
        if (needsRedirect) {
            // prevState lets updateAi tell that a walk leg has just finished.
            prevState = state;
            updateAi();
        }
        // The boxes are rebuilt after updateAi, so they serve the next decision, not this one.
        if (chasing) {
            if (mode == 0) {
                chaseBox.x = x + 10;
                chaseBox.width = width - 10;
                chaseBox.y = y;
                chaseBox.height = height;
                alertBox.y = y;
                alertBox.height = height;
                // X-AXIS alertBox
                for (scanPos = x; scanPos > x - 20; scanPos--) {
                    tile = tileMap.getTile(0, scanPos, alertBox.y + alertBox.height);
                    for (scanIndex = 0; scanIndex < TileMap.walkableTiles.length; scanIndex++) {
                        if (tile == TileMap.walkableTiles[scanIndex]) {
                            break;
                        }
                    }
                    if (scanIndex >= TileMap.walkableTiles.length) {
                        break;
                    }
                }
                alertBox.x = scanPos;
                for (scanPos = alertBox.x + 1; scanPos < (alertBox.x + width)
                        + (20 - (alertBox.x - x)); scanPos++) {
                    tile = tileMap.getTile(0, scanPos, alertBox.y + alertBox.height);
                    for (scanIndex = 0; scanIndex < TileMap.walkableTiles.length; scanIndex++) {
                        if (tile == TileMap.walkableTiles[scanIndex]) {
                            break;
                        }
                    }
                    if (scanIndex >= TileMap.walkableTiles.length) {
                        break;
                    }
                }
                alertBox.width = scanPos - alertBox.x;
            } else {
                chaseBox.x = x;
                chaseBox.width = width;
                // Y-AXIS chaseBox
                for (scanPos = y; scanPos > y - 80; scanPos--) {
                    tile = tileMap.getTile(0, chaseBox.x, scanPos);
                    for (scanIndex = 0; scanIndex < TileMap.walkableTiles.length; scanIndex++) {
                        if (tile == TileMap.walkableTiles[scanIndex]) {
                            break;
                        }
                    }
                    if (scanIndex >= TileMap.walkableTiles.length) {
                        break;
                    }
                }
                chaseBox.y = scanPos;
                for (scanPos = y + height; scanPos < chaseBox.y
                        + (Math.abs(chaseBox.y - y) + height + 80); scanPos++) {
                    tile = tileMap.getTile(0, chaseBox.x, scanPos);
                    for (scanIndex = 0; scanIndex < TileMap.walkableTiles.length; scanIndex++) {
                        if (tile == TileMap.walkableTiles[scanIndex]) {
                            break;
                        }
                    }
                    if (scanIndex >= TileMap.walkableTiles.length) {
                        break;
                    }
                }
                chaseBox.height = scanPos - chaseBox.y;

                // X-AXIS alertBox
                alertBox.y = y;
                alertBox.height = height;
                // Same pattern as in mode 0 but 80 px each way: open ground gives a strip from x -
                // 80 to x + 106, 186 px wide.
                for (scanPos = x; scanPos > x - 80; scanPos--) {
                    tile = tileMap.getTile(0, scanPos, alertBox.y + alertBox.height);
                    for (scanIndex = 0; scanIndex < TileMap.walkableTiles.length; scanIndex++) {
                        if (tile == TileMap.walkableTiles[scanIndex]) {
                            break;
                        }
                    }
                    if (scanIndex >= TileMap.walkableTiles.length) {
                        break;
                    }
                }
                alertBox.x = scanPos;
                for (scanPos = alertBox.x + 1; scanPos < (alertBox.x + (Math
                        .abs(alertBox.x - x)
                        + width + 80)); scanPos++) {
                    tile = tileMap.getTile(0, scanPos, alertBox.y + alertBox.height);
                    for (scanIndex = 0; scanIndex < TileMap.walkableTiles.length; scanIndex++) {
                        if (tile == TileMap.walkableTiles[scanIndex]) {
                            break;
                        }
                    }
                    if (scanIndex >= TileMap.walkableTiles.length) {
                        break;
                    }
                }
                alertBox.width = scanPos - alertBox.x;
            }
        }

        // Dispatch runs after any AI decision made in the same update, so a newly chosen state
        // acts at once.
        switch (state) {
        case 0:
            pickIdleFrame();
            return;

        case 1:
            if (!chasing) {
                updateWalk();
            } else {
                updateChase();
            }
            return;

        case 2:
            updateStrike();
            return;

        case 5:
            startRun();
            return;

        case 6:
            updateHit();
            return;

        case 7:
            updateKnockedOut();
            break;

        default:
            break;
        }
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        if (gone) {
            return;
        }
        // In the left-facing strike the sprite is drawn 20 px left of the body. The shadow below
        // keeps using the unshifted x.
        if (state == 2 && facing == 2) {
            // strike state while facing left
            drawX = x - 20 - cameraX;
        } else {
            drawX = x - cameraX;
        }
        drawY = y - cameraY;
        // The body is drawn only while flashTimer is positive, which is how the dying blink hides
        // it. The effect icons below are drawn regardless.
        if (flashTimer > 0) {
            if (state == 2 && facing == 2) {
                // Anchor 3 is HCENTER | VCENTER, so the shadow is centred 2 px right of the body's
                // centre and 2 px above the feet. setClip limits drawing to that image's bounds.
                graphics.setClip((x - cameraX + width / 2 + 2)
                        - FoxyCanvas.shadow0Image.getWidth() / 2, (drawY + (height - 2))
                        - FoxyCanvas.shadow0Image.getHeight() / 2,
                        FoxyCanvas.shadow0Image.getWidth(), FoxyCanvas.shadow0Image
                                .getHeight());
                graphics.drawImage(FoxyCanvas.shadow0Image, x - cameraX + width / 2 + 2,
                        drawY + (height - 2), 3);
            } else {
                graphics.setClip((drawX + width / 2 + 2) - FoxyCanvas.shadow0Image.getWidth()
                        / 2, (drawY + (height - 2))
                        - FoxyCanvas.shadow0Image.getHeight() / 2,
                        FoxyCanvas.shadow0Image.getWidth(), FoxyCanvas.shadow0Image
                                .getHeight());
                graphics.drawImage(FoxyCanvas.shadow0Image, drawX + width / 2 + 2,
                        drawY + (height - 2), 3);
            }

            // Anchor 20 is TOP | LEFT, so the frame's top-left corner lands at drawX, drawY.
            graphics.setClip(drawX, drawY, frames[frameId].getWidth(),
                    frames[frameId].getHeight());
            graphics.drawImage(frames[frameId], drawX, drawY, 20);
        }
        // frameIndex is also the waypoint index in updateAi; here it is reused as a countdown that
        // holds each effect icon for 4 draws. Returns before the hit marker, so no marker shows
        // while knocked out.
        if (knockedOut) {
            // The icon is centred 5 px right of and 5 px below the body's top-left corner on
            // screen.
            drawX = (x - cameraX) + 5;
            drawY = (y - cameraY) + 5;
            if (frameIndex > 0) {
                frameIndex--;
            } else {
                // cycle the effect icon 0 -> 7 -> 8 -> 0
                if (effectFrame == 0) {
                    effectFrame = 7;
                } else if (effectFrame == 7) {
                    effectFrame = 8;
                } else {
                    effectFrame = 0;
                }
                frameIndex = 3;
            }
            graphics.setClip(drawX - FoxyCanvas.icons[effectFrame].getWidth() / 2, drawY
                    - FoxyCanvas.icons[effectFrame].getHeight() / 2,
                    FoxyCanvas.icons[effectFrame].getWidth(), FoxyCanvas.icons[effectFrame]
                            .getHeight());
            graphics.drawImage(FoxyCanvas.icons[effectFrame], drawX
                    - FoxyCanvas.icons[effectFrame].getWidth() / 2, drawY
                    - FoxyCanvas.icons[effectFrame].getHeight() / 2, 20);
            return;
        }
        // effectFrame runs 0 to 10 and is shared with the knocked-out icon. The marker sits 4 px lower
        // for values below 5, a bob that repeats every 11 draws. hit is cleared after one draw, so
        // setHit(true) shows the marker for one frame.
        if (hit) {
            drawX = x - cameraX;
            drawY = y - cameraY;
            if (effectFrame < 10) {
                effectFrame++;
            } else {
                effectFrame = 0;
            }
            // The marker's left edge is x + 9 (width / 2 - 4). Its bottom sits on the body top, or
            // 4 px lower during the first five counts of the bob.
            drawX += width / 2 - 4;
            if (effectFrame < 5) {
                drawY -= FoxyCanvas.icons[9].getHeight() - 4;
            } else {
                drawY -= FoxyCanvas.icons[9].getHeight();
            }
            graphics.setClip(drawX, drawY, FoxyCanvas.icons[9].getWidth(),
                    FoxyCanvas.icons[9].getHeight());
            graphics.drawImage(FoxyCanvas.icons[9], drawX, drawY, 20);
            hit = false;
        }
    }
}
