/*
 * Hosts a MIDP game canvas that routes drawing and key input by the integer screenId: some screens
 * are drawn by the canvas's own methods, and screens 3 to 7 are drawn by separate scene objects.
 * Scenes report back through onEvent, which records results, switches screens with requestScreen,
 * or queues floating Countdown numbers. paint draws those numbers over every screen. Background
 * MIDI music is started and stopped through one Player field, whose volume comes from difficulty.
 * unloadScreen uses keyGroup on menuIndex to find which scene holds images, releases them, and
 * drops the scene reference.
 */
package Foxy;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener
{
    private static Random random;
    public int cameraY = -5;
    public int speed = 2;
    Foxy midlet;
    public int timeLimit = 50;
    /**
     * Initialised from timeLimit, so it starts at 50; this works only because timeLimit is
     * declared on the line above it.
     */
    public int timer = timeLimit;
    /**
     * keyTableA and keyValuesA are parallel arrays read by mapKeyA, so both must keep the same
     * length and order; the B and C pairs follow the same rule for mapKeyB and mapKeyC.
     */
    private byte[] keyTableA = { 3, 4, 5, 8, 14 };
    private byte[] keyValuesA = { 3, 4, 6, 10, 12 };
    private byte[] keyTableB = { 2, 4, 5, 8, 15, 26, 27 };
    private byte[] keyValuesB = { 1, 5, 7, 11, 13, 15, 16 };
    private byte[] keyTableC = { 2, 5, 6, 9, 10, 11, 12, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };
    private byte[] keyValuesC = { 2, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 };
    /**
     * Parallel to eventTable; lookupFrameKey finds a value here and returns the eventTable entry
     * at the same position, so both arrays must stay at 19 entries.
     */
    private byte[] frameKeys = { 0, 1, 5, 6, 7, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26 };
    private byte[] eventTable = { 1, 2, 6, 8, 8, 14, 14, 15, 19, 20, 21, 22, 23, 24, 25, 25, 25, 26, 27 };
    /**
     * Parallel to bonusTableB, used by lookupFrameKey when its flag is false.
     */
    private byte[] bonusTableA = { 5, 6, 12 };
    private byte[] bonusTableB = { 7, 7, 13 };
    /**
     * Holds one flag per index, 28 entries in all.
     */
    public boolean[] defaultUnlocked = { true, true, false, true, true, false, false, true, true, false, false, false, false, true, true, true, false, false, false, false, false, false, false, false, false, true, true, true };
    public boolean gameOver;
    public boolean[] visited;
    public boolean[] collected;
    public int[] history;
    public int[] equipped;
    public byte currentMission;
    public byte menuIndex;
    public boolean levelChanged;
    public static final byte[] tileTable;
    public static final short[][] HIT_BOXES;
    public int[] frames;
    public boolean dirty;
    public boolean dirty2;
    public int eventId;
    public boolean relocated;
    public boolean ready;
    public int[] barIds;
    public int lives;
    public int bonusTime;
    public int bonus;
    public int lastSlot;
    public GameClock hud;
    public Font font;
    /**
     * Shared search cursor for the mapKey and lookupFrameKey methods; each call overwrites it, so
     * they must not be interleaved.
     */
    private int loopIndex;
    private String[] menuLabels;
    Progress progress;
    private boolean busy;
    private int screenId;
    private boolean entering;
    private Player bgmPlayer;
    private int currentSound;
    private boolean needsMusic;
    public Image[] backdrops;
    public Image[] iconImages;
    public static Image[] icons;
    public int iconIndex;
    public int animTick;
    public int selectedIndex;
    public int scrollOffset;
    public int blinkTick;
    public WipeoutStage gameplay;
    public InfiltrationLevel chaseScene;
    public WipeoutScene flyScene;
    public LevelScreen barScreen;
    public DuelScreen endScene;
    public byte subState;
    /**
     * Holds Countdown objects that paint draws after the current screen on every frame; onEvent
     * adds them for event 11.
     */
    public Vector effects;
    public Vector finishedEffects;
    boolean destroyed;
    public int difficulty;
    public int touchY;
    int lastSound;
    int lastLoops;
    
    /**
     * Sets the music flag and volume. A difficulty of 0 turns music off; otherwise the
     * VolumeControl level is difficulty times 20, so 3 gives 60 and 5 gives 100, the top of that
     * control's 0 to 100 range.
     */
    private void setMusicVolume() {
        if (this.difficulty == 0) {
            this.needsMusic = false;
        }
        else {
            this.needsMusic = true;
            this.touchY = this.difficulty * 20;
        }
    }
    
    /**
     * Does nothing when the requested sound is already current. Otherwise it stops the old player
     * and, if music is on, loads /sound/<id>.mid and plays it n times.
     */
    private synchronized void playMusic(final int currentSound, final int n) {
        if (this.currentSound != currentSound) {
            this.stopMusic();
            if (this.needsMusic) {
                try {
                    (this.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/" + currentSound + ".mid"), "audio/midi")).realize();
                    final VolumeControl volumeControl = (VolumeControl)this.bgmPlayer.getControl("VolumeControl");
                    volumeControl.setLevel(this.touchY);
                    this.bgmPlayer.setLoopCount(n);
                    this.bgmPlayer.start();
                }
                catch (Exception ex) {}
            }
            // Recorded even when music is off or loading failed, so a repeat request for the same
            // id is ignored until stopMusic resets it.
            this.currentSound = currentSound;
            this.lastSound = this.currentSound;
            this.lastLoops = n;
        }
    }
    
    /**
     * Also safe to call when no player exists, because the resulting exception is caught.
     * currentSound always ends as -1, so the next playMusic call with a non-negative id will start
     * a new track.
     */
    public final void stopMusic() {
        try {
            this.bgmPlayer.stop();
            this.bgmPlayer.close();
        }
        catch (Exception ex) {}
        this.bgmPlayer = null;
        this.currentSound = -1;
    }
    
    private void resetAnimFrame() {
        this.iconIndex = 0;
        this.animTick = 4;
    }
    
    /**
     * Each call counts animTick down from 4. The call that finds it at 0 moves iconIndex on,
     * wrapping from 3 back to 0, so the icon changes once every five calls.
     */
    private void advanceAnimFrame() {
        if (this.animTick > 0) {
            --this.animTick;
        }
        else {
            if (this.iconIndex >= 3) {
                this.iconIndex = 0;
            }
            else {
                ++this.iconIndex;
            }
            this.animTick = 4;
        }
    }
    
    /**
     * Linear search of keyTableA. A match at position i returns keyValuesA[i], and no match
     * returns -1. When it finishes, loopIndex holds the match position or the table length.
     */
    private int mapKeyA(final int n) {
        boolean b = false;
        for (this.loopIndex = 0; this.loopIndex < this.keyTableA.length; ++this.loopIndex) {
            if (this.keyTableA[this.loopIndex] == n) {
                b = true;
                break;
            }
        }
        if (b) {
            return this.keyValuesA[this.loopIndex];
        }
        return -1;
    }
    
    /**
     * Same lookup as mapKeyA, over keyTableB and keyValuesB.
     */
    private int mapKeyB(final int n) {
        boolean b = false;
        for (this.loopIndex = 0; this.loopIndex < this.keyTableB.length; ++this.loopIndex) {
            if (this.keyTableB[this.loopIndex] == n) {
                b = true;
                break;
            }
        }
        if (b) {
            return this.keyValuesB[this.loopIndex];
        }
        return -1;
    }
    
    /**
     * Same lookup as mapKeyA, over keyTableC and keyValuesC.
     */
    private int mapKeyC(final int n) {
        boolean b = false;
        for (this.loopIndex = 0; this.loopIndex < this.keyTableC.length; ++this.loopIndex) {
            if (this.keyTableC[this.loopIndex] == n) {
                b = true;
                break;
            }
        }
        if (b) {
            return this.keyValuesC[this.loopIndex];
        }
        return -1;
    }
    
    // Screen group (3 to 7) whose scene belongs to the given index.
    private static byte keyGroup(final int n) {
        if (n == 0 || n == 2 || n == 5 || n == 11 || n == 15 || n == 16 || n == 21 || n == 23 || n == 26) {
            return 3;
        }
        if (n == 1 || n == 6 || n == 12 || n == 13 || n == 25) {
            return 5;
        }
        if (n == 3 || n == 7 || n == 10 || n == 14 || n == 17 || n == 19 || n == 24) {
            return 4;
        }
        if (n == 4 || n == 9 || n == 18 || n == 20 || n == 22) {
            return 6;
        }
        return 7;
    }
    
    /**
     * With b true, it searches frameKeys and returns the eventTable entry at the same position.
     * With b false, it does the same over bonusTableA and bonusTableB. It returns -1 when no entry
     * matches.
     */
    private int lookupFrameKey(final int n, final boolean b) {
        boolean b2 = false;
        if (b) {
            for (this.loopIndex = 0; this.loopIndex < this.frameKeys.length; ++this.loopIndex) {
                if (this.frameKeys[this.loopIndex] == n) {
                    b2 = true;
                    break;
                }
            }
            if (b2) {
                return this.eventTable[this.loopIndex];
            }
        }
        else {
            for (this.loopIndex = 0; this.loopIndex < this.bonusTableA.length; ++this.loopIndex) {
                if (this.bonusTableA[this.loopIndex] == n) {
                    b2 = true;
                    break;
                }
            }
            if (b2) {
                return this.bonusTableB[this.loopIndex];
            }
        }
        return -1;
    }
    
    /**
     * Reseeds the shared generator from the clock on every call, then takes the remainder by n and
     * flips negatives. The result lies between 0 and n-1, and n of 0 throws ArithmeticException.
     */
    public static int randomInt(final int n) {
        FoxyCanvas.random.setSeed(System.currentTimeMillis());
        final int nextInt = FoxyCanvas.random.nextInt() % n;
        if (nextInt < 0) {
            return -nextInt;
        }
        return nextInt;
    }

    /**
     * Only the scene screens 4 to 7 receive key releases here, each through its own scene object;
     * every other screen ignores them.
     */
    public final void keyReleased(final int n) {
        if (this.screenId == 5) {
            this.chaseScene.keyReleased(n);
            return;
        }
        if (this.screenId == 4) {
            this.flyScene.keyReleased(n);
            return;
        }
        if (this.screenId == 6) {
            this.barScreen.onKeyReleased(n);
            return;
        }
        if (this.screenId == 7) {
            this.endScene.onPointerPressed(n);
        }
    }
    
    public final void keyRepeated(final int n) {
        // While busy is set, every repeated key is dropped.
        if (this.busy) {
            return;
        }
        // List screens 23 and 21 keep the highlighted row in selectedIndex (0 to 3) and the first
        // visible entry in scrollOffset, so the chosen entry is selectedIndex plus scrollOffset.
        if (this.screenId == 23) {
            switch (n) {
                default: {
                    break;
                }
                case -1:
                case 50:
                case 52: {
                    // Moving up from row 0 scrolls the window instead, and stops once scrollOffset
                    // reaches 0.
                    if (this.selectedIndex == 0) {
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                            return;
                        }
                        break;
                    }
                    else {
                        --this.selectedIndex;
                        return;
                    }
                }
                case -2:
                case 54:
                case 56: {
                    // Moving down from row 3 scrolls while the entry is before the last frame.
                    // With 6 frames, row 3 and offset 2 give entry 5, the last, so scrolling stops
                    // there.
                    if (this.selectedIndex == 3) {
                        if (this.selectedIndex + this.scrollOffset < this.frames.length - 1) {
                            ++this.scrollOffset;
                            return;
                        }
                        break;
                    }
                    else {
                        if (this.selectedIndex < this.frames.length - 1) {
                            ++this.selectedIndex;
                        }
                        break;
                    }
                }
            }
            return;
        }
        if (this.screenId == 21) {
            // With no first equipped item, the list cannot be navigated, and only codes -7, 53 and
            // -5 act, leaving for screen 1.
            if (this.equipped[0] == -1) {
                if (n == -7 || n == 53 || n == -5) {
                    this.requestScreen(1);
                }
                return;
            }
            switch (n) {
                default: {
                    break;
                }
                case -1:
                case 50:
                case 52: {
                    if (this.selectedIndex == 0) {
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                            return;
                        }
                        break;
                    }
                    else {
                        --this.selectedIndex;
                        return;
                    }
                }
                case -2:
                case 54:
                case 56: {
                    if (this.selectedIndex == 3) {
                        if (this.selectedIndex + this.scrollOffset < this.frames.length - 1) {
                            ++this.scrollOffset;
                            return;
                        }
                        break;
                    }
                    else {
                        if (this.selectedIndex < this.frames.length - 1) {
                            ++this.selectedIndex;
                        }
                        break;
                    }
                }
            }
            return;
        }
        if (this.screenId == 3) {
            this.gameplay.handleKeyRelease(n);
            return;
        }
        // The chase scene takes its input elsewhere, so repeats are dropped here.
        if (this.screenId == 5) {
            return;
        }
        if (this.screenId == 4) {
            this.flyScene.fireKeyPressed(n);
            return;
        }
        // The scrolling text screen moves in steps of 7, only while subState is 2 and blinkTick is
        // 1. The lower limit depends on eventId: 450 for event 0 and 515 for event 17.
        if (this.screenId == 22) {
            switch (n) {
                case -1:
                case 50: {
                    if ((this.eventId == 0 || this.eventId == 17) && this.subState == 2 && this.blinkTick == 1 && this.scrollOffset > 0) {
                        this.scrollOffset -= 7;
                        return;
                    }
                    break;
                }
                case -2:
                case 56: {
                    if (this.eventId == 0 && this.subState == 2 && this.blinkTick == 1 && this.scrollOffset < 450) {
                        this.scrollOffset += 7;
                        return;
                    }
                    if (this.eventId == 17 && this.subState == 2 && this.blinkTick == 1 && this.scrollOffset < 515) {
                        this.scrollOffset += 7;
                        return;
                    }
                    break;
                }
            }
        }
    }
    
    static {
        // Assigned in the static initializer because both tables are static final.
        tileTable = new byte[] { -1, 5, 2, 7, 2, 11, 13, 12, 16, 16, 1, 3, 6, 9, 10, 8, 15, 0, 4, -1, -1, -1, -1, -1, 14 };
        HIT_BOXES = new short[][] { { 32, 81 }, { 112, 35 }, { 61, 62 }, { 14, 91 }, { 73, 105 }, { 19, 54 }, { 114, 98 }, { 154, 83 }, { 132, 76 } };
    }

    /**
     * Draws nothing after destroy, or while a screen change is being entered, so a half-built
     * scene is never painted.
     */
    public final void paint(final Graphics g) {
        if (this.destroyed) {
            return;
        }
        if (this.entering) {
            return;
        }
        g.setFont(this.font);
        switch (this.screenId) {
            case 0: {
                this.drawLoading2(g);
                break;
            }
            case 1: {
                this.drawExitScreen(g);
                break;
            }
            case 2: {
                this.paintTalkMenu(g);
                break;
            }
            case 3: {
                this.gameplay.paint(g);
                break;
            }
            case 4: {
                this.flyScene.paint(g);
                break;
            }
            case 5: {
                this.chaseScene.render(g);
                break;
            }
            case 6: {
                this.barScreen.render(g);
                break;
            }
            case 7: {
                this.endScene.paint(g);
                break;
            }
            case 29: {
                this.drawLoading(g);
                break;
            }
            case 30: {
                this.drawLoading(g);
                break;
            }
            case 11: {
                this.drawLoadPrompt(g);
                break;
            }
            case 14: {
                this.drawStatusScreen(g);
                break;
            }
            case 15: {
                this.drawMissionStats(g);
                break;
            }
            case 16: {
                this.drawTitle(g);
                break;
            }
            case 17: {
                this.drawResult(g);
                break;
            }
            case 31: {
                this.drawPage(g);
                break;
            }
            case 24: {
                this.drawRetry(g);
                break;
            }
            case 25: {
                this.drawStartLoading(g);
                break;
            }
            case 32: {
                this.paintOptions(g);
                break;
            }
            case 18: {
                this.drawDetails(g);
                break;
            }
            case 35: {
                this.drawHelpPage(g);
                break;
            }
            case 37: {
                this.drawRouteSelect(g);
                break;
            }
            case 23: {
                this.paintMissionSelect(g);
                break;
            }
            case 21: {
                this.drawMissionSelect(g);
                break;
            }
            case 22: {
                this.drawCurrentScreen(g);
                break;
            }
            case 26: {
                this.drawGameScene(g);
                break;
            }
            case 28: {
                this.drawPauseMenu(g);
                break;
            }
            case 20: {
                this.drawSuitMenu(g);
                break;
            }
            case 33: {
                this.drawQuitDialog(g);
                break;
            }
            case 34: {
                this.paintAbout(g);
                break;
            }
            case 36: {
                this.drawResetDialog(g);
                break;
            }
        }
        // Countdowns are drawn last so they sit on top of any screen. Positive values get a
        // leading plus sign and one colour; others print as they are in a second colour. Each is
        // drawn at (posY, frames), and anchor 36 is Graphics.BOTTOM with Graphics.LEFT.
        for (int i = 0; i < this.effects.size(); ++i) {
            final Countdown countdown = (Countdown) this.effects.elementAt(i);
            if (countdown.posX > 0) {
                g.setColor(6724095);
                g.drawString("+" + countdown.posX, countdown.posY, countdown.frames, 36);
            }
            else {
                g.setColor(16751103);
                g.drawString("" + countdown.posX, countdown.posY, countdown.frames, 36);
            }
        }
    }
    
    /**
     * Must run while the scene for menuIndex is still set, because each case calls into that scene
     * before nulling it. The following System.gc helps reclaim its images on small heaps.
     */
    private void unloadScreen() {
        switch (keyGroup(this.menuIndex)) {
            case 3: {
                this.gameplay.releaseImages();
                this.gameplay = null;
                System.gc();
                break;
            }
            case 4: {
                this.flyScene.unloadImages();
                this.flyScene = null;
                System.gc();
                break;
            }
            case 5: {
                this.chaseScene.unload();
                this.chaseScene = null;
                System.gc();
                break;
            }
            case 6: {
                this.barScreen.release();
                this.barScreen = null;
                System.gc();
                break;
            }
            case 7: {
                this.endScene.releaseImages();
                this.endScene = null;
                System.gc();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Scenes report here by event code. Code 8 stores the result and opens screen 17, and 9 opens
     * screen 28. Code 11 queues a new Countdown, and 12 appends the given object to
     * finishedEffects. Any other code is ignored.
     */
    public final void onEvent(final byte b, final Object o, final int n, final int bonusTime, final int n2, final int n3, final int n4, final int n5) {
        if (b == 8) {
            this.bonusTime = n;
            this.bonus = bonusTime;
            // An n2 of 1 marks the run as over; any other value clears the flag.
            if (n2 == 1) {
                this.gameOver = true;
            }
            else {
                this.gameOver = false;
            }
            this.menuLabels = new String[1];
            // The single label explains the result: n3 of 0 means time ran out, and any other
            // value means shuriken ran out.
            if (n3 == 0) {
                this.menuLabels[0] = "Running out of Time";
            }
            else {
                this.menuLabels[0] = "Running out of Shuriken";
            }
            this.requestScreen(17);
            return;
        }
        if (b == 9) {
            this.requestScreen(28);
            return;
        }
        if (b == 11) {
            final Countdown countdown = new Countdown(n, bonusTime, n2, this);
            this.effects.addElement(countdown);
            return;
        }
        if (b == 12) {
            this.finishedEffects.addElement(o);
        }
    }

    // Offset that moves n to the nearest multiple of ten.
    public static int tensRoundDelta(final int n) {
        final int n2 = n % 10;
        if (n2 > 4) {
            return 10 - n2;
        }
        return -n2;
    }

}
