/*
 * Runs a player character on a tile map. update is called once per tick with the camera offset: it
 * skips ticks while delay is above zero, rebuilds the feet box and hands control to one step
 * method chosen by state, and paint then draws the shadow and the current frame. The step methods
 * share state, phase, delay and stepDone. Each one picks a frame by setting animOffset, may move
 * by step after canMove has tested tiles and enemies, and sets stepDone when its action ends, so
 * that the next update returns to state 0. Input methods such as walkLeft, tryAttack, rest and
 * takeDamage only switch state through setState. The sheet and start cell must be set before
 * spawn, the map before any movement, attack, descend or emerge, and the enemies before walking.
 */
package Foxy;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Inherits x, y, width and height from Rect and uses them as the sprite's world rectangle; the
 * constructor makes it 26 by 48 pixels.
 */
public final class PlayerSprite2 extends Rect
{
    /**
     * Receives one onEvent call from each strike, carrying the strike box.
     */
    GameEventListener game;
    /**
     * Movement probes read layer 0 at pixel coordinates; descend and emerge briefly change the
     * tile under the sprite.
     */
    TileMap map;
    /**
     * Screen position of the frame, recomputed by each paint that draws; during a left strike
     * screenX sits one frame width left of x.
     */
    int screenX;
    int screenY;
    /**
     * Pixel offset of the current frame inside the sheet image, always frameWidth times a frame
     * index; paint draws the image that far to the left so that the frame lands under the clip.
     */
    private int animOffset;
    private int frameWidth;
    private int frameHeight;
    /**
     * Pixels moved per walk tick, and also the distance ahead that canMove and isPassable probe.
     */
    int step;
    /**
     * Holds hp, the stats, the character index and the sprite image; spawn, takeDamage and paint
     * all read it, so it must be set before any of them.
     */
    private Progress sheet;
    /**
     * Set by a step method when its action ends; the next update that gets past delay switches
     * back to state 0.
     */
    private boolean stepDone;
    private int state;
    /**
     * Tick counter within the current state, reset by setState; each step method reads it to
     * choose its frame and then raises it.
     */
    private int phase;
    /**
     * Number of coming updates to skip. strike, flinch, descend and emerge set it to 2, sleep to
     * 30, and walk to 0.
     */
    private int delay;
    /**
     * Start tile index with 32 tiles per row, read only by spawn.
     */
    private int startCell;
    // 0 up, 1 down, 2 left, 3 right
    private int direction;
    /**
     * Toggled after each walk cycle to switch between two pairs of walking frames.
     */
    private boolean flipped;
    /**
     * When true, walking left or right is limited to the screen area given by viewX.
     */
    private boolean clampToScreen;
    private boolean hasKey;
    /**
     * Set at the end of descend and cleared by walkDown or emerge; paint draws nothing while it is
     * true.
     */
    private boolean hidden;
    /**
     * Feet box used for tile probes and enemy collisions, rebuilt by update from x and y.
     */
    private Rect bounds;
    /**
     * Vector of Creature objects tested against the feet box. It must be set before any walk,
     * since isClearOfEnemies reads its size.
     */
    private Vector enemies;
    
    /**
     * map, sheet and enemies stay null until their setters run; step keeps 5 only until spawn.
     */
    public PlayerSprite2(final GameEventListener game) {
        this.step = 5;
        this.game = game;
        this.width = 26;
        this.height = 48;
        this.frameWidth = 26;
        this.frameHeight = 48;
        this.bounds = new Rect();
    }
    
    /**
     * The vector is kept as given, so creatures the caller later adds or removes are seen by the
     * next collision check.
     */
    public final void setEnemies(final Vector enemies) {
        this.enemies = enemies;
    }
    
    public final void setStartCell(final int startCell) {
        this.startCell = startCell;
    }
    
    public final void setSheet(final Progress sheet) {
        this.sheet = sheet;
    }
    
    public final boolean isHidden() {
        return this.hidden;
    }
    
    public final void setMap(final TileMap map) {
        this.map = map;
    }
    
    public final int getDirection() {
        return this.direction;
    }
    
    public final void takeKey() {
        this.hasKey = true;
    }
    
    public final void setClampToScreen(final boolean clampToScreen) {
        this.clampToScreen = clampToScreen;
    }
    
    public final boolean hasKey() {
        return this.hasKey;
    }
    
    /**
     * Starts a state at phase 0 with no pending delay and with stepDone cleared. Calling it with
     * the current state restarts that state's animation.
     */
    public final void setState(final int state) {
        this.phase = 0;
        this.stepDone = false;
        this.state = state;
        this.delay = 0;
    }
    
    public final Rect getBounds() {
        // This is the live feet box, not a copy, so a caller that changes it alters collision
        // checks until update rebuilds it.
        return this.bounds;
    }
    
    /**
     * viewX is the camera x offset; the clamp in walk compares x - viewX against 0 and 176. While
     * delay is above zero, each call only counts it down, so the feet box and the state machine stay
     * frozen for that many ticks.
     */
    public final void update(final int viewX, final int viewY) {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        // The box is 16 pixels wide, inset 7 from the left, and covers the bottom 20 pixels of the
        // sprite. For example, x 100 and y 50 give a box at 107,78 that is 16 by 20.
        this.bounds.x = this.x + 7;
        this.bounds.width = this.width - 10;
        this.bounds.y = this.y + this.height - 20;
        this.bounds.height = 20;
        // Checked only after the delay, so a finished action keeps its last frame for the delay
        // ticks; the reset runs stand in this same call.
        if (this.stepDone) {
            this.setState(0);
        }
        switch (this.state) {
            case 0: {
                this.stand();
                return;
            }
            case 1: {
                this.walk(viewX);
                return;
            }
            case 2: {
                this.strike();
                return;
            }
            // States 3 and 6 keep whatever frame is set and never end by themselves; only a
            // setState call leaves them.
            case 3:
            case 6: {
                return;
            }
            case 5: {
                this.flinch();
                return;
            }
            case 7: {
                this.sleep();
                return;
            }
            case 8: {
                this.descend();
                return;
            }
            case 9: {
                this.emerge();
                break;
            }
        }
    }
    
    public final int getState() {
        return this.state;
    }
    
    // False when an enemy overlapping the feet box blocks movement in the given direction
    private boolean isClearOfEnemies(final int dir) {
        for (int i = 0; i < this.enemies.size(); ++i) {
            final Creature creature = (Creature) this.enemies.elementAt(i);
            // Creatures that are gone, or whose hit box does not touch the feet box, never block.
            if (this.bounds.collidesWith(creature.getHitBox()) && !creature.isGone()) {
                if (dir == 3) {
                    // A right move is blocked only by a creature with a greater x whose hit box
                    // shares more than 10 pixels of height with the feet box; overlaps of 10
                    // pixels or less let the player slide past.
                    if (this.bounds.overlapHeight(creature.getHitBox()) <= 10 || this.x >= creature.x) {
                        continue;
                    }
                    return false;
                }
                else if (dir == 2) {
                    if (this.bounds.overlapHeight(creature.getHitBox()) <= 10 || this.x <= creature.x) {
                        continue;
                    }
                    return false;
                }
                else if (dir == 0) {
                    // An up move is blocked only by a creature with a smaller y that shares more
                    // than 10 pixels of width.
                    if (this.bounds.overlapWidth(creature.getHitBox()) <= 10 || this.y <= creature.y) {
                        continue;
                    }
                    return false;
                }
                else {
                    // Any direction value other than 0 to 3 never blocks.
                    if (dir != 1 || this.bounds.overlapWidth(creature.getHitBox()) <= 10 || this.y >= creature.y) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * A tile is walkable only if its id appears in TileMap.walkableTiles. Sideways moves probe two
     * points, step pixels beyond the feet box edge: one 10 pixels above the feet and one at the
     * bottom edge. Both must be walkable and clear of enemies.
     */
    private boolean canMove(final int dir) {
        // Each flag turns true only inside a match with a walkable id, and the enemy check runs
        // only there, so a tile that is not walkable leaves its flag false.
        boolean upperClear = false;
        boolean lowerClear = false;
        if (dir == 3) {
            // The probe x is the right edge of the feet box plus step; for example, bounds.x 107,
            // width 16 and step 5 probe x 128.
            for (byte tile = this.map.getTile(0, this.bounds.x + this.bounds.width + this.step, this.y + (this.height - 10)), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    upperClear = this.isClearOfEnemies(dir);
                }
            }
            for (byte tile = this.map.getTile(0, this.bounds.x + this.bounds.width + this.step, this.y + this.height), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    lowerClear = this.isClearOfEnemies(dir);
                }
            }
            if (upperClear && lowerClear) {
                return true;
            }
            return false;
        }
        else if (dir == 2) {
            for (byte tile = this.map.getTile(0, this.bounds.x - this.step, this.y + (this.height - 10)), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    upperClear = this.isClearOfEnemies(dir);
                }
            }
            for (byte tile = this.map.getTile(0, this.bounds.x - this.step, this.y + this.height), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    lowerClear = this.isClearOfEnemies(dir);
                }
            }
            if (upperClear && lowerClear) {
                return true;
            }
            return false;
        }
        else if (dir == 0) {
            for (int i = 3; i < this.bounds.width; ++i) {
                boolean walkable = false;
                final byte tile = this.map.getTile(0, this.bounds.x + i, this.y + (this.height - 10) - this.step);
                for (int j = 0; j < TileMap.walkableTiles.length; ++j) {
                    if (tile == TileMap.walkableTiles[j]) {
                        walkable = true;
                        break;
                    }
                }
                if (!walkable) {
                    return false;
                }
            }
            return this.isClearOfEnemies(dir);
        }
        else {
            // This branch covers direction 1 and any other value; it probes step plus 2 pixels
            // below the bottom of the feet.
            for (int k = 3; k < this.bounds.width; ++k) {
                boolean walkable = false;
                final byte tile = this.map.getTile(0, this.bounds.x + k, this.y + this.height + this.step + 2);
                for (int l = 0; l < TileMap.walkableTiles.length; ++l) {
                    if (tile == TileMap.walkableTiles[l]) {
                        walkable = true;
                        break;
                    }
                }
                if (!walkable) {
                    return false;
                }
            }
            return this.isClearOfEnemies(dir);
        }
    }
    
    /**
     * Makes the same tile tests as canMove without the enemy check, and tryAttack is its only
     * caller. Sideways probes start from the full 26 pixel sprite, not the feet box; for example,
     * facing right at x 100 with step 5 probes x 131. The down probe lacks the extra 2 pixels.
     */
    private boolean isPassable(final int dir) {
        boolean upperClear = false;
        boolean lowerClear = false;
        if (dir == 3) {
            for (byte tile = this.map.getTile(0, this.x + this.width + this.step, this.y + (this.height - 10)), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    upperClear = true;
                }
            }
            for (byte tile = this.map.getTile(0, this.x + this.width + this.step, this.y + this.height), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    lowerClear = true;
                }
            }
            if (upperClear && lowerClear) {
                return true;
            }
            return false;
        }
        else if (dir == 2) {
            for (byte tile = this.map.getTile(0, this.x - this.step, this.y + (this.height - 10)), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    upperClear = true;
                }
            }
            for (byte tile = this.map.getTile(0, this.x - this.step, this.y + this.height), i = 0; i < TileMap.walkableTiles.length; ++i) {
                if (tile == TileMap.walkableTiles[i]) {
                    lowerClear = true;
                }
            }
            if (upperClear && lowerClear) {
                return true;
            }
            return false;
        }
        else if (dir == 0) {
            for (int i = 3; i < this.bounds.width; ++i) {
                boolean walkable = false;
                final byte tile = this.map.getTile(0, this.bounds.x + i, this.y + (this.height - 10) - this.step);
                for (int j = 0; j < TileMap.walkableTiles.length; ++j) {
                    if (tile == TileMap.walkableTiles[j]) {
                        walkable = true;
                        break;
                    }
                }
                if (!walkable) {
                    return false;
                }
            }
            return true;
        }
        else {
            for (int k = 3; k < this.bounds.width; ++k) {
                boolean walkable = false;
                final byte tile = this.map.getTile(0, this.bounds.x + k, this.y + this.height + this.step);
                for (int l = 0; l < TileMap.walkableTiles.length; ++l) {
                    if (tile == TileMap.walkableTiles[l]) {
                        walkable = true;
                        break;
                    }
                }
                if (!walkable) {
                    return false;
                }
            }
            return true;
        }
    }
    
    public final void walkUp() {
        // The walk restarts only when the state or the direction changes, so calling this every
        // tick while input is held keeps the walk phase running instead of resetting it.
        if (this.state != 1 || this.direction != 0) {
            this.direction = 0;
            this.setState(1);
        }
    }
    
    public final void walkDown() {
        // While hidden, down starts emerge instead of walking. hidden is cleared at once, so paint
        // shows the sprite throughout emerge.
        if (this.hidden) {
            this.hidden = false;
            this.setState(9);
        }
        else if (this.state != 1 || this.direction != 1) {
            this.direction = 1;
            this.setState(1);
        }
    }
    
    public final void walkLeft() {
        if (this.state != 1 || this.direction != 2) {
            this.direction = 2;
            this.setState(1);
        }
    }
    
    public final void walkRight() {
        if (this.state != 1 || this.direction != 3) {
            this.direction = 3;
            this.setState(1);
        }
    }
    
    public final void tryAttack() {
        // The strike starts only when isPassable finds the facing tile walkable; otherwise the
        // call does nothing. Calling it mid-strike restarts the strike at phase 0.
        if (this.isPassable(this.direction)) {
            this.setState(2);
        }
    }
    
    public final void rest() {
        // State 7 runs sleep, which holds one frame for 30 ticks before update returns to state 0.
        this.setState(7);
    }
    
    /**
     * Health drops by damage minus defense. For example, damage 12 and defense 4 remove 8.
     */
    public final void takeDamage(final int damage) {
        this.sheet.hp -= damage - this.sheet.defense;
        // State 5 interrupts any running action, including a strike before its event fires, and
        // runs flinch.
        this.setState(5);
    }
    
    /**
     * Phase 0 picks the standing frame and marks the action done at once, so each update resets to
     * state 0 and runs stand again; the sprite stays on that frame. A direction outside 0 to 3
     * keeps the previous frame.
     */
    private void stand() {
        switch (this.phase) {
            case 0: {
                switch (this.direction) {
                    case 0: {
                        this.animOffset = this.frameWidth * 25;
                        break;
                    }
                    case 1: {
                        this.animOffset = this.frameWidth * 19;
                        break;
                    }
                    case 2: {
                        this.animOffset = this.frameWidth * 4;
                        break;
                    }
                    case 3: {
                        this.animOffset = this.frameWidth * 12;
                        break;
                    }
                }
                this.stepDone = true;
                break;
            }
        }
        ++this.phase;
    }
    
    /**
     * Shows frame 7 for up or left and frame 9 for down or right. stepDone then ends the state
     * after the 30 skipped ticks, and phase stays 0 because this path returns before raising it.
     */
    private void sleep() {
        switch (this.phase) {
            case 0: {
                switch (this.direction) {
                    case 0:
                    case 2: {
                        this.animOffset = this.frameWidth * 7;
                        this.delay = 30;
                        this.stepDone = true;
                        return;
                    }
                    case 1:
                    case 3: {
                        this.animOffset = this.frameWidth * 9;
                        this.delay = 30;
                        this.stepDone = true;
                        return;
                    }
                    default: {
                        this.delay = 30;
                        this.stepDone = true;
                        return;
                    }
                }
            }
        }
        this.delay = 30;
        this.stepDone = true;
    }
    
    /**
     * Phases 0 to 2 show the first walking frame, 3 to 5 the second and 6 to 8 the standing frame,
     * and every phase moves by step when the move is allowed.
     */
    private void walk(final int viewX) {
        switch (this.phase) {
            case 0:
            case 1:
            case 2: {
                switch (this.direction) {
                    case 0: {
                        if (this.canMove(0)) {
                            this.y -= this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 24;
                            break;
                        }
                        this.animOffset = this.frameWidth * 26;
                        break;
                    }
                    case 1: {
                        if (this.canMove(1)) {
                            this.y += this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 18;
                            break;
                        }
                        this.animOffset = this.frameWidth * 20;
                        break;
                    }
                    case 2: {
                        // The left clamp tests the position before the step: with viewX 100, a
                        // step is taken while x is above 100.
                        if (this.canMove(2) && (!this.clampToScreen || this.x - viewX > 0)) {
                            this.x -= this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 3;
                            break;
                        }
                        this.animOffset = this.frameWidth * 5;
                        break;
                    }
                    case 3: {
                        // With clamping on, the new right edge must stay under 176 on screen. For
                        // example, viewX 100 and step 5 allow a step only while x < 245.
                        if (this.canMove(3) && (!this.clampToScreen || this.x + this.frameWidth + this.step - viewX < 176)) {
                            this.x += this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 11;
                            break;
                        }
                        this.animOffset = this.frameWidth * 13;
                        break;
                    }
                }
                break;
            }
            case 3:
            case 4:
            case 5: {
                switch (this.direction) {
                    case 0: {
                        if (this.canMove(0)) {
                            this.y -= this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 23;
                            break;
                        }
                        this.animOffset = this.frameWidth * 27;
                        break;
                    }
                    case 1: {
                        if (this.canMove(1)) {
                            this.y += this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 17;
                            break;
                        }
                        this.animOffset = this.frameWidth * 21;
                        break;
                    }
                    case 2: {
                        if (this.canMove(2) && (!this.clampToScreen || this.x - viewX > 0)) {
                            this.x -= this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 2;
                            break;
                        }
                        this.animOffset = this.frameWidth * 6;
                        break;
                    }
                    case 3: {
                        if (this.canMove(3) && (!this.clampToScreen || this.x + this.frameWidth + this.step - viewX < 176)) {
                            this.x += this.step;
                        }
                        if (this.flipped) {
                            this.animOffset = this.frameWidth * 10;
                            break;
                        }
                        this.animOffset = this.frameWidth * 14;
                        break;
                    }
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                switch (this.direction) {
                    case 0: {
                        if (this.canMove(0)) {
                            this.y -= this.step;
                        }
                        this.animOffset = this.frameWidth * 25;
                        break;
                    }
                    case 1: {
                        if (this.canMove(1)) {
                            this.y += this.step;
                        }
                        this.animOffset = this.frameWidth * 19;
                        break;
                    }
                    case 2: {
                        if (this.canMove(2) && (!this.clampToScreen || this.x - viewX > 0)) {
                            this.x -= this.step;
                        }
                        this.animOffset = this.frameWidth * 4;
                        break;
                    }
                    case 3: {
                        if (this.canMove(3) && (!this.clampToScreen || this.x + this.frameWidth + this.step - viewX < 176)) {
                            this.x += this.step;
                        }
                        this.animOffset = this.frameWidth * 12;
                        break;
                    }
                }
                // phase is set to 0 here and raised to 1 below, so the first cycle runs phases 0
                // to 8 (9 ticks) and every later cycle runs 1 to 8 (8 ticks). The flip between
                // cycles alternates frame pairs; going right, for example, uses 13 and 14, then 11
                // and 10.
                if (this.phase == 8) {
                    this.phase = 0;
                    this.flipped = !this.flipped;
                    break;
                }
                break;
            }
        }
        ++this.phase;
        // A delay of 0 makes walking advance on every update.
        this.delay = 0;
    }
    
    /**
     * Phase 0 raises the id of the tile under the point (x + 16, y), and phase 1 lowers it again
     * and hides the sprite; delay 2 holds each phase. For example, x 100 and y 50 give tile column
     * 4, row 2. x and y do not change in between, so the same tile is restored.
     */
    private void descend() {
        switch (this.phase) {
            case 0: {
                this.map.incrementTile((this.x + 16) / 24, this.y / 24);
                break;
            }
            case 1: {
                this.hidden = true;
                this.stepDone = true;
                this.map.decrementTile((this.x + 16) / 24, this.y / 24);
                break;
            }
        }
        ++this.phase;
        this.delay = 2;
    }
    
    /**
     * Mirrors descend: it faces down, bumps the same tile for one phase, then restores it and
     * shows the sprite.
     */
    private void emerge() {
        switch (this.phase) {
            case 0: {
                this.direction = 1;
                this.map.incrementTile((this.x + 16) / 24, this.y / 24);
                break;
            }
            case 1: {
                this.hidden = false;
                this.stepDone = true;
                this.map.decrementTile((this.x + 16) / 24, this.y / 24);
                break;
            }
        }
        ++this.phase;
        this.delay = 2;
    }
    
    /**
     * Phase 0 shows the wind-up, phase 1 the hit plus the event, phase 2 the follow-through, and
     * phase 3 marks it done. Each phase is held for 3 updates (its own plus delay 2), so a strike
     * covers 12 updates before stand.
     */
    private void strike() {
        switch (this.phase) {
            case 0: {
                switch (this.direction) {
                    case 0: {
                        this.animOffset = this.frameWidth * 40;
                        break;
                    }
                    case 1: {
                        this.animOffset = this.frameWidth * 38;
                        break;
                    }
                    case 2: {
                        this.animOffset = this.frameWidth * 30;
                        break;
                    }
                    case 3: {
                        this.animOffset = this.frameWidth * 34;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.direction) {
                    case 0: {
                        this.animOffset = this.frameWidth * 41;
                        // The strike box is sent as two corners, and it fires once because phase 1
                        // runs once. Facing right at x 100 and y 50, for example, the box spans
                        // 122,55 to 162,85.
                        this.game.onEvent((byte) 0, this, 19, 100, this.x, this.y, this.x + this.width, this.y + 30);
                        break;
                    }
                    case 1: {
                        this.animOffset = this.frameWidth * 39;
                        this.game.onEvent((byte) 0, this, 19, 100, this.x, this.y + this.height - 30, this.x + this.width, this.y + this.height);
                        break;
                    }
                    case 2: {
                        this.animOffset = this.frameWidth * 32;
                        this.game.onEvent((byte) 0, this, 19, 100, this.x - this.width, this.y + 5, this.x + 30, this.y + 35);
                        break;
                    }
                    case 3: {
                        this.animOffset = this.frameWidth * 36;
                        this.game.onEvent((byte) 0, this, 19, 100, this.x + this.width * 2 - 30, this.y + 5, this.x + this.width * 2 + 10, this.y + 35);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.direction) {
                    case 0: {
                        this.animOffset = this.frameWidth * 28;
                        break;
                    }
                    case 1: {
                        this.animOffset = this.frameWidth * 22;
                        break;
                    }
                    case 2: {
                        this.animOffset = this.frameWidth * 0;
                        break;
                    }
                    case 3: {
                        this.animOffset = this.frameWidth * 15;
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.stepDone = true;
                break;
            }
        }
        this.delay = 2;
        ++this.phase;
    }
    
    /**
     * Frame 8 is held for 3 updates, then phase 1 marks the action done and update returns to
     * state 0 after 2 more.
     */
    private void flinch() {
        switch (this.phase) {
            case 0: {
                this.animOffset = this.frameWidth * 8;
                break;
            }
            case 1: {
                this.stepDone = true;
                break;
            }
        }
        this.delay = 2;
        ++this.phase;
    }
    
    /**
     * Rows are counted by taking 32 off at a time: the first pass is row 1, and each further pass
     * that leaves 32 or more adds a row. For example, startCell 70 ends with remainder 6 and row 2,
     * giving x 144 and y 48. Any startCell below 32 keeps y at 0.
     */
    public final void spawn() {
        // Split the start cell index into a tile column and row
        int startCell = this.startCell;
        int row = 0;
        if (startCell < 32) {
            row = 0;
        }
        else {
            row = 1;
            while ((startCell -= 32) >= 32) {
                ++row;
            }
        }
        this.x = startCell * 24;
        this.y = row * 24;
        // For example, a speed stat of 3 gives maxHp 35. step is replaced by the jump stat, so
        // the constructor's 5 lasts only until spawn.
        this.sheet.maxHp = CharacterTable.HP_STAT[this.sheet.characterIndex] * 10 + 5;
        // Attack is the power stat plus 5 and defense is the raw stat, so a power of 2 gives
        // attack 7; hp is refilled to maxHp. characterIndex must be within every CharacterTable
        // array.
        this.sheet.attack = CharacterTable.POWER_STAT[this.sheet.characterIndex] + 5;
        this.sheet.defense = CharacterTable.DEFENSE_STAT[this.sheet.characterIndex];
        this.sheet.hp = this.sheet.maxHp;
        this.step = CharacterTable.JUMP_STAT[this.sheet.characterIndex];
        // setState(0) also clears any pending delay and phase; hidden and hasKey are left as they
        // were.
        this.direction = 1;
        this.setState(0);
        this.flipped = false;
        this.clampToScreen = false;
        // Until the next update runs, the feet box spans the full sprite width at x; update then
        // replaces it with the 16 pixel inset box.
        this.bounds.x = this.x;
        this.bounds.width = this.width;
        this.bounds.y = this.y + this.height - 20;
        this.bounds.height = 20;
    }
    
    public final void paint(final Graphics graphics, final int viewX, final int viewY) {
        if (this.hidden) {
            return;
        }
        // A left strike frame is two frames wide and drawn one frame width further left, so the
        // body stays at x and the extra frame reaches left.
        if (this.state == 2 && this.direction == 2) {
            this.screenX = this.x - this.frameWidth - viewX;
        }
        else {
            this.screenX = this.x - viewX;
        }
        this.screenY = this.y - viewY;
        if (this.state == 2 && this.direction == 2) {
            // The shadow uses the unshifted x so it stays under the body. Anchor 3 is HCENTER with
            // VCENTER, which centres the shadow on a point 2 pixels right of the sprite's centre
            // and 2 pixels above its feet.
            graphics.setClip(this.x - viewX + this.width / 2 + 2 - FoxyCanvas.shadow0Image.getWidth() / 2, this.screenY + (this.height - 2) - FoxyCanvas.shadow0Image.getHeight() / 2, FoxyCanvas.shadow0Image.getWidth(), FoxyCanvas.shadow0Image.getHeight());
            graphics.drawImage(FoxyCanvas.shadow0Image, this.x - viewX + this.width / 2 + 2, this.screenY + (this.height - 2), 3);
        }
        else {
            graphics.setClip(this.screenX + this.width / 2 + 2 - FoxyCanvas.shadow0Image.getWidth() / 2, this.screenY + (this.height - 2) - FoxyCanvas.shadow0Image.getHeight() / 2, FoxyCanvas.shadow0Image.getWidth(), FoxyCanvas.shadow0Image.getHeight());
            graphics.drawImage(FoxyCanvas.shadow0Image, this.screenX + this.width / 2 + 2, this.screenY + (this.height - 2), 3);
        }
        if (this.state == 2 && (this.direction == 2 || this.direction == 3)) {
            // Left and right strikes widen the clip to two frames; for example, animOffset 36
            // times 26, which is 936, shows sheet columns 936 to 987.
            graphics.setClip(this.screenX, this.screenY, this.frameWidth * 2, this.frameHeight);
            graphics.drawImage(this.sheet.sprites, this.screenX - this.animOffset, this.screenY, 20);
        }
        else {
            // Anchor 20 is TOP with LEFT. The clip is left at the frame rectangle when this
            // returns.
            graphics.setClip(this.screenX, this.screenY, this.frameWidth, this.frameHeight);
            graphics.drawImage(this.sheet.sprites, this.screenX - this.animOffset, this.screenY, 20);
        }
    }
}
