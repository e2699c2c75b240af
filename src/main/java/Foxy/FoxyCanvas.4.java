/*
 * Drives the game's story events, save check, mission loading and options screens as per-screen
 * handlers that are called over and over on one canvas. Each handler does one-time setup while
 * entering is set (loading images, resetting the stage object for the current mission group,
 * filling menuLabels), then clears entering so that later calls advance the screen one step at a
 * time. The handlers share fields such as eventId, subState, delay, scrollOffset, cursor, busy and
 * confirmed as counters and flags, and scrollOffset and subState mean different things in
 * different events. The stage objects that startMission builds for keyGroup(menuIndex) are the
 * ones loadScene later resets and drives. Screen changes all go through requestScreen with a
 * numeric id.
 */
package Foxy;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Main game canvas.
public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener
{
	Foxy_2 midlet;
	public int cameraY = -5;
    public int speed = 2;
    public int timeLimit = 50;
    /**
     * Initialised from timeLimit, which is declared just above it, so timer starts at 50.
     */
    public int timer = timeLimit;
    /**
     * Default unlock state with 28 entries; true at indices 0, 1, 3, 4, 7, 8, 13, 14, 15, 25, 26
     * and 27.
     */
    public boolean[] defaultUnlocked = new boolean[]{ true, true, false, true, true, false, false, true, true, false, false, false, false, true, true, true, false, false, false, false, false, false, false, false, false, true, true, true};
    public boolean[] visited;
    public boolean[] collected;
    public int[] history;
    public int[] equipped;
    public byte currentMission;
    public byte menuIndex;
    public static final byte[] tileTable = new byte[]{-1, 5, 2, 7, 2, 11, 13, 12, 16, 16, 1, 3, 6, 9, 10, 8, 15, 0, 4, -1, -1, -1, -1, -1, 14};
    public int[] frames;
    /**
     * Indexed by eventId; loadScene sets an entry when an event is confirmed, and skips setup for
     * completed events other than 9.
     */
    public boolean[] completed;
    /**
     * In loadScene this works as a one-shot gate: entry setup runs only while it is true and
     * clears it, and events 9 and 16 set it again before chaining to another event.
     */
    public boolean soundOn;
    /**
     * Selects which story event loadScene sets up and steps; events 0 to 17 are handled.
     */
    public int eventId;
    public boolean ready;
    /**
     * Set when the current sequence finishes; loadScene checks it after every step to mark the
     * event completed and route to the next screen.
     */
    public boolean confirmed;
    /**
     * Event 17 setup writes slots 0 to 4, so the array must already hold at least five entries.
     */
    public int[] barIds;
    public int lives;
    /**
     * Progress counter for the event sequences: reset to 0 on event entry, moved forward as events
     * 10, 16 and 17 go on, and events 0 and 17 wait for it to reach a threshold.
     */
    private byte cursor;
    public GameClock hud;
    public RecordStoreHelper saveStore;
    public BitmapFont textRenderer;
    public boolean dirty;
    public int[][] scores;
    public int[][][] levelGrid;
    public int[][] bestScores;
    /**
     * Reused text buffer: it holds the story text in events 0 and 17, the mission title in
     * startMission and the option names in showOptions, and each use replaces the previous array.
     */
    private String[] menuLabels;
    /**
     * Cycles 0 to 5, once per loading step in startMission.
     */
    private int firstPage;
    private int[] animFrames;
    private int[] pixelBuffer;
    Progress progress;
    /**
     * Raised while a handler is mid-setup or mid-sequence, and cleared when it reaches a resting
     * point.
     */
    private boolean busy;
    private boolean firstRun;
    private boolean hasNewInfo;
    private int lastSel;
    /**
     * Set when a handler should do its one-time setup; each handler clears it once setup
     * completes, and later calls take the per-step branch.
     */
    private boolean entering;
    private int lastKey;
    public Image[] backdrops;
    public Image[] iconImages;
    public static Image[] icons;
    public Image menuBarImage;
    public Image backdropImage2;
    public int selectedIndex;
    /**
     * Multi-purpose counter: the scroll position in events 0 and 17, a step count inside several
     * event 10 phases, and load progress (0 to 100) in startMission.
     */
    public int scrollOffset;
    public int blinkTimer;
    public int blinkTick;
    public WipeoutStage gameplay;
    public InfiltrationLevel chaseScene;
    public WipeoutScene flyScene;
    public LevelScreen barScreen;
    public DuelScreen endScene;
    /**
     * Phase number of the running event; its meaning differs for each eventId.
     */
    public byte subState;
    /**
     * Calls to wait before the next phase step; events 0 and 16 decrement it before testing, while
     * events 10 and 17 test it and then decrement.
     */
    public int delay;
    /**
     * Badge flags 0, 1, 3 and 4 belong to events 6, 3/12, 4 and 10. When one is set, completing
     * its event requests screen 35 once and clears the flag.
     */
    public boolean badgeFlag0;
    public boolean badgeFlag1;
    public boolean badgeFlag3;
    public boolean badgeFlag4;
    public boolean item1Found;
    public boolean item2Found;
    public boolean hintOn;
    /**
     * Set on completing event 9 when menuIndex is 16 to 24.
     */
    public boolean bonusUnlocked;
    private boolean backgrounded;


    // Runs the current story event: sets it up on entry, then advances it one step per call.
    private void loadScene()
    {
        if (entering) {
            // Without soundOn this returns with entering still set, so the call does nothing until
            // soundOn is raised again.
            if (!this.soundOn) {
                return;
            }
            // busy and backgrounded are raised for the length of setup; every path that finishes
            // setup lowers busy.
            this.busy = true;
            this.backgrounded = true;
            try {
                // Loads the costume picture numbered costumeIndex + 1 (index 0 loads
                // /costume/1.png); a failed load leaves the slot null instead of stopping setup.
                this.backdrops[0] = Image.createImage("/costume/" + (this.progress.costumeIndex + 1) + ".png");
            } catch (Exception ex7) {
                this.backdrops[0] = null;
            }
            this.soundOn = false;
            // A completed event skips its setup and goes straight to stepping. Event 9 is exempt,
            // so its stage reset and redirect check run every time.
            if (this.completed[this.eventId] && this.eventId != 9) {
                this.entering = false;
                this.busy = false;
                return;
            }
            loadTextEvents(false);
            // Music track 1 plays for the two intro texts (events 0 and 17), and track 0 for every
            // other event.
            int n = 0;
            if (this.eventId == 0 || this.eventId == 17) {
                n = 1;
            }
            playMusic(n, -1);
            // One outer try covers every event's setup, so an exception in any stage call is
            // printed and the shared cleanup at the end still runs.
            try {
                switch (this.eventId) {
                    case 0: {
                        // Intro text setup: phase 0 with a 5-call delay, scroll from 0, and a
                        // 24-line text whose last line is the name.
                        this.ready = true;
                        this.subState = 0;
                        this.delay = 5;
                        this.scrollOffset = 0;
                        this.blinkTick = 0;
                        (this.menuLabels = new String[24])[0] = "\"Moonlone\"";
                        this.menuLabels[1] = "the city of a thousand";
                        this.menuLabels[2] = "skyscrapers, high crime";
                        this.menuLabels[3] = "and corruption around";
                        this.menuLabels[4] = "each and every corner...";
                        this.menuLabels[5] = "";
                        this.menuLabels[6] = "In this city, there are";
                        this.menuLabels[7] = "whispers of a secret ninja";
                        this.menuLabels[8] = "clan known as \"JADE\".";
                        this.menuLabels[9] = "";
                        this.menuLabels[10] = "It has been rumored that";
                        this.menuLabels[11] = "these mercenaries undertake";
                        this.menuLabels[12] = "various underground jobs to";
                        this.menuLabels[13] = "further their reputation.";
                        this.menuLabels[14] = "";
                        this.menuLabels[15] = "There is an elite ninja";
                        this.menuLabels[16] = "who belongs to this clan.";
                        this.menuLabels[17] = "";
                        this.menuLabels[18] = "She is known as";
                        this.menuLabels[19] = "";
                        this.menuLabels[20] = "";
                        this.menuLabels[21] = "";
                        this.menuLabels[22] = "";
                        this.menuLabels[23] = "\"Foxy\"";
                        // The normal path and the failure path both leave the switch; a failed
                        // load just leaves the old image in backdrop slot 2.
                        try {
                            this.backdrops[2] = Image.createImage("/boss_0.png");
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Events 3 and 12 share the fly scene; initScene, reset and startScene run in
                    // that order each time.
                    case 3:
                    case 12: {
                        this.flyScene.initScene();
                        this.flyScene.reset();
                        this.flyScene.startScene();
                        break;
                    }
                    // Event 4 initialises and resets the bar level; event 5 reuses the same level
                    // with only a reset and its shurikens cleared.
                    case 4: {
                        this.barScreen.initLevel();
                        this.barScreen.resetLevel();
                        break;
                    }
                    case 5: {
                        this.barScreen.resetLevel();
                        this.barScreen.clearShurikens();
                        break;
                    }
                    case 6: {
                        this.gameplay.initLevel();
                        this.gameplay.resetStage();
                        this.gameplay.resetEntities();
                        // Three enemies are placed in slots 0, 1 and 2. Each goes through the same
                        // order: setEnemyFrame, then spawnEnemy, then updateEnemy for that slot.
                        this.gameplay.setEnemyFrame(0, (byte)2, (byte)3, (byte)0, (byte)0);
                        this.gameplay.spawnEnemy(0, 0);
                        this.gameplay.updateEnemy(0);
                        this.gameplay.setEnemyFrame(1, (byte)1, (byte)3, (byte)1, (byte)1);
                        this.gameplay.spawnEnemy(1, 0);
                        this.gameplay.updateEnemy(1);
                        this.gameplay.setEnemyFrame(2, (byte)2, (byte)3, (byte)2, (byte)0);
                        this.gameplay.spawnEnemy(2, 0);
                        this.gameplay.updateEnemy(2);
                        break;
                    }
                    case 9: {
                        // keyGroup(menuIndex) picks the stage startMission built for this mission:
                        // 3 is gameplay, 4 flyScene, 5 chaseScene and 6 barScreen. Any other group
                        // resets nothing and leaves ready unchanged.
                        switch (keyGroup(this.menuIndex)) {
                            case 3: {
                                this.gameplay.resetStage();
                                this.gameplay.resetEntities();
                                this.ready = true;
                                break;
                            }
                            case 4: {
                                this.flyScene.reset();
                                this.flyScene.clearSlots();
                                this.ready = true;
                                break;
                            }
                            case 5: {
                                this.chaseScene.reset();
                                this.chaseScene.setHudVisible(false);
                                this.chaseScene.setEnemiesVisible(false);
                                this.chaseScene.setPlayerVisible(false);
                                this.ready = true;
                                break;
                            }
                            case 6: {
                                this.barScreen.resetLevel();
                                this.barScreen.clearShurikens();
                                this.ready = true;
                                break;
                            }
                        }
                        // For missions 16 to 24 with both items found and the hint on, event 9
                        // hands over to event 14. soundOn is raised so the entry branch runs
                        // again, and the early return skips the shared cleanup, leaving entering
                        // set.
                        if (this.menuIndex >= 16 && this.menuIndex <= 24 && this.item1Found && this.item2Found && this.hintOn) {
                            this.soundOn = true;
                            this.eventId = 14;
                            requestScreen(22);
                            this.busy = false;
                            return;
                        }
                        break;
                    }
                    case 10: {
                        // Duel intro: every layer is hidden, two backdrops are loaded and the
                        // scene is parked at posX 226, inactive. It starts in phase 0 with a
                        // 3-call delay, and ready stays false until phase 12.
                        this.endScene.startDuel();
                        this.endScene.reset();
                        this.endScene.setShowTarget(false);
                        this.endScene.setShowUnits(false);
                        this.endScene.setShowTarget(false);
                        this.endScene.setShowLabels(false);
                        this.endScene.setShowBoard(false);
                        this.endScene.setShowProjectiles(false);
                        try {
                            this.backdrops[2] = Image.createImage("/wipeout_enemy/nw6.png");
                            this.backdrops[3] = Image.createImage("/wipeout_enemy/nw11.png");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        this.subState = 0;
                        this.delay = 3;
                        this.endScene.aim(0);
                        this.endScene.setPlayerPos(-20, -100);
                        this.endScene.playerFire();
                        this.endScene.scene.posX = 226;
                        this.endScene.scene.active = false;
                        this.ready = false;
                        break;
                    }
                    case 11: {
                        // Event 11 only hides the duel layers, and no step case below handles it.
                        this.ready = true;
                        this.endScene.setShowTarget(false);
                        this.endScene.setShowProjectiles(false);
                        this.endScene.setShowUnits(false);
                        this.endScene.setShowLabels(false);
                        this.endScene.setShowBoard(false);
                        break;
                    }
                    case 14: {
                        // Same per-group stage reset as event 9, but without the redirect check.
                        switch (keyGroup(this.menuIndex)) {
                            case 3: {
                                this.gameplay.resetStage();
                                this.gameplay.resetEntities();
                                this.ready = true;
                                break;
                            }
                            case 4: {
                                this.flyScene.reset();
                                this.flyScene.clearSlots();
                                this.ready = true;
                                break;
                            }
                            case 5: {
                                this.chaseScene.reset();
                                this.chaseScene.setHudVisible(false);
                                this.chaseScene.setEnemiesVisible(false);
                                this.chaseScene.setPlayerVisible(false);
                                this.ready = true;
                                break;
                            }
                            case 6: {
                                this.barScreen.resetLevel();
                                this.barScreen.clearShurikens();
                                this.ready = true;
                                break;
                            }
                        }
                        break;
                    }
                    case 15: {
                        this.ready = true;
                        this.gameplay.resetEntities();
                        try {
                            this.backdrops[2] = Image.createImage("/boss_0.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Loads two boss backdrops, then falls through into the single-enemy setup
                    // shared with events 1, 2, 7 and 8.
                    case 13: {
                        try {
                            this.backdrops[1] = Image.createImage("/boss_2.png");
                            this.backdrops[2] = Image.createImage("/boss_0.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    case 1:
                    case 2:
                    case 7:
                    case 8: {
                        this.gameplay.resetEntities();
                        this.gameplay.setEnemyFrame(0, (byte)1, (byte)3, (byte)0, (byte)0);
                        this.gameplay.spawnEnemy(0, 0);
                        this.gameplay.updateEnemy(0);
                        break;
                    }
                    case 16: {
                        this.endScene.setShowTarget(false);
                        this.endScene.setShowUnits(false);
                        this.endScene.setShowTarget(false);
                        this.endScene.setShowLabels(false);
                        this.endScene.setShowBoard(false);
                        this.endScene.setShowProjectiles(false);
                        this.ready = true;
                        // Copies the image already in backdrop slot 1 into slot 2; the 10-call
                        // delay holds phase 0 before the blinking sequence.
                        this.backdrops[2] = this.backdrops[1];
                        this.subState = 0;
                        this.delay = 10;
                        this.ready = true;
                        break;
                    }
                    case 17: {
                        // Second intro text: the city background is reloaded and one colour is
                        // filled before the 23-line story is set.
                        this.reloadCityBackground();
                        this.ready = true;
                        this.subState = 0;
                        this.delay = 5;
                        this.scrollOffset = 0;
                        this.fillColors(3342387);
                        (this.menuLabels = new String[23])[0] = "\"Moonlone\"";
                        this.menuLabels[1] = "the city of a thousand";
                        this.menuLabels[2] = "skyscrapers, high crime";
                        this.menuLabels[3] = "and corruption around";
                        this.menuLabels[4] = "each and every corner...";
                        this.menuLabels[5] = "";
                        this.menuLabels[6] = "In that city,";
                        this.menuLabels[7] = "there is a lady ninja";
                        this.menuLabels[8] = "who undertakes various jobs.";
                        this.menuLabels[9] = "";
                        this.menuLabels[10] = "However,";
                        this.menuLabels[11] = "It will depend on";
                        this.menuLabels[12] = "how much she is paid and";
                        this.menuLabels[13] = "what her mood is at the time.";
                        this.menuLabels[14] = "";
                        this.menuLabels[15] = "Her name is \"Foxy\",";
                        this.menuLabels[16] = "who is both beautiful";
                        this.menuLabels[17] = "and deadly.";
                        this.menuLabels[18] = "";
                        this.menuLabels[19] = "She flies among the skyscrapers";
                        this.menuLabels[20] = "to complete each mission and";
                        this.menuLabels[21] = "to further her reputation";
                        this.menuLabels[22] = "as the best ninja around.";
                        try {
                            this.backdrops[1] = Image.createImage("/boss_2.png");
                            this.backdrops[2] = Image.createImage("/boss_3.png");
                            this.backdropImage2 = Image.createImage("/bar-BG.png");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // barIds gets 24 and 10 in its first two slots and -1 in slots 2 to 4.
                        // selectedIndex stays -1 until the scroll reaches 20 in step phase 1.
                        this.barIds[0] = 24;
                        this.barIds[1] = 10;
                        this.lives = 2;
                        this.barIds[2] = -1;
                        this.barIds[3] = -1;
                        this.barIds[4] = -1;
                        this.selectedIndex = -1;
                        break;
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            // Shared end of setup: cursor and confirmed start clean for the event, and clearing
            // entering hands control to the step branch.
            this.cursor = 0;
            this.confirmed = false;
            this.busy = false;
            this.entering = false;
            return;
        } else {
            // Step branch: each call moves the current event on by at most one phase step, then
            // the completion check below runs.
            switch (this.eventId) {
                case 0: {
                    // Pre-decrement wait. With delay 5 the first four calls return and the fifth
                    // goes on; delay then sits at 0 or below, so every later call goes on until a
                    // phase sets a new delay.
                    if (--this.delay > 0) {
                        return;
                    }
                    switch (this.subState) {
                        case 0: {
                            // blinkTick counts from 0 up to 49, and the call after that moves to
                            // phase 1, so phase 0 lasts 50 steps.
                            if (this.blinkTick < 49) {
                                ++this.blinkTick;
                                break;
                            }
                            ++this.subState;
                            this.blinkTick = 0;
                            break;
                        }
                        case 1: {
                            // Waits for cursor to exceed 5, then allows 4 idle calls before
                            // scrolling starts.
                            if (this.cursor > 5) {
                                ++this.subState;
                                this.delay = 5;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // While blinkTick is 0 the text scrolls one unit per step up to 450,
                            // then waits 20 calls before phase 3 confirms. A nonzero blinkTick
                            // advances the animation instead of scrolling.
                            if (this.blinkTick == 0) {
                                if (this.scrollOffset < 450) {
                                    ++this.scrollOffset;
                                    break;
                                }
                                ++this.subState;
                                this.delay = 20;
                                break;
                            } else {
                                this.advanceAnimFrame();
                                break;
                            }
                        }
                        case 3: {
                            this.confirmed = true;
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    // Event 4 is driven entirely by the bar screen's own update.
                    this.barScreen.update();
                    break;
                }
                case 10: {
                    // Test-then-decrement wait: a delay of 3 skips three calls and the fourth goes
                    // on, and delay never drops below 0. Phases 0, 7 and 10 have no case here, so
                    // they only use up the delay.
                    if (this.delay > 0) {
                        --this.delay;
                        return;
                    }
                    switch (this.subState) {
                        case 1: {
                            this.busy = true;
                            // Phase 1 slides the scene left by 3 per step while scrollOffset is
                            // below 10. Once posX is 68 or less, scrollOffset becomes 10, and the
                            // next step lifts the scene by 3, updates the duel and moves to phase
                            // 2.
                            if (this.scrollOffset < 10) {
                                this.endScene.scene.moveX(-3);
                                this.backgrounded = false;
                                this.endScene.updateBoard();
                                this.delay = 0;
                                if (this.endScene.scene.posX <= 68) {
                                    this.scrollOffset = 10;
                                    break;
                                }
                                break;
                            } else {
                                this.endScene.scene.moveY(-3);
                                this.busy = false;
                                this.backgrounded = true;
                                this.endScene.update();
                                ++this.cursor;
                                ++this.subState;
                                break;
                            }
                        }
                        case 2: {
                            this.endScene.updateBoard();
                            break;
                        }
                        case 3: {
                            // Phase 3 runs two volleys keyed on scrollOffset. At 0 the scene is
                            // placed at (28, 100) and steps 1 to 9 update it; at 10 it is placed
                            // at (48, 100) and steps 11 to 52 update it; at 53 projectiles are
                            // cleared and phase 4 follows after a 10-call delay. It expects
                            // scrollOffset to be 0 when phase 3 begins.
                            if (this.scrollOffset == 0) {
                                this.busy = true;
                                this.backgrounded = false;
                                this.endScene.scene.setPosition2(28, 100);
                                this.endScene.scene.tickCountdown();
                                this.endScene.updateBoard();
                                this.endScene.setShowProjectiles(true);
                                this.endScene.updateProjectiles();
                                this.delay = 0;
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 10) {
                                this.endScene.updateBoard();
                                this.endScene.updateProjectiles();
                                this.endScene.setShowProjectiles(true);
                                ++this.scrollOffset;
                                this.delay = 0;
                                break;
                            } else if (this.scrollOffset == 10) {
                                this.endScene.scene.setPosition2(48, 100);
                                this.endScene.scene.tickCountdown();
                                this.endScene.updateBoard();
                                this.endScene.setShowProjectiles(true);
                                this.endScene.updateProjectiles();
                                this.delay = 0;
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 53) {
                                this.endScene.updateBoard();
                                this.endScene.updateProjectiles();
                                this.endScene.setShowProjectiles(true);
                                ++this.scrollOffset;
                                this.delay = 0;
                                break;
                            } else {
                                this.endScene.clearProjectiles();
                                this.backgrounded = true;
                                ++this.subState;
                                ++this.cursor;
                                this.delay = 10;
                                break;
                            }
                        }
                        case 4: {
                            // Resets the scene type to 0, then advances with a 10-call delay.
                            this.endScene.scene.setType((byte)0);
                            this.endScene.updateBoard();
                            ++this.subState;
                            ++this.cursor;
                            this.delay = 10;
                            break;
                        }
                        case 5: {
                            ++this.subState;
                            break;
                        }
                        case 6: {
                            ++this.cursor;
                            ++this.subState;
                            this.busy = false;
                            break;
                        }
                        case 8: {
                            // Phase 8 launches an effect from the scene at (posX + 10, posY + 100)
                            // and updates for steps 1 to 18; at step 19 the scene's bias is set to
                            // 0.
                            if (this.scrollOffset == 0) {
                                this.busy = true;
                                this.backgrounded = false;
                                this.endScene.setShowProjectiles(true);
                                this.endScene.clearProjectiles();
                                this.endScene.spawnEffect((byte)0, this.endScene.scene, 2, 0, 20, -20, this.endScene.scene.posX + 10, this.endScene.scene.posY + 100);
                                this.endScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 19) {
                                this.endScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset == 19) {
                                this.endScene.scene.getType();
                                this.endScene.scene.setBias((byte)0);
                                this.endScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset <= 19 || this.endScene.scene.update() != 4) {
                                this.backgrounded = true;
                                this.endScene.clearProjectiles();
                                ++this.subState;
                                ++this.cursor;
                                this.delay = 3;
                                break;
                            } else {
                                this.endScene.update();
                                ++this.scrollOffset;
                                break;
                            }
                        }
                        case 9: {
                            ++this.subState;
                            ++this.cursor;
                            this.delay = 3;
                            this.busy = false;
                            break;
                        }
                        case 11: {
                            // Phase 11 shows the units, places the player at (15, -30) in mode 1,
                            // and runs 23 update steps before aiming at 0.
                            if (this.scrollOffset == 0) {
                                this.busy = true;
                                this.backgrounded = false;
                                this.endScene.setShowUnits(true);
                                this.endScene.setPlayerPos(15, -30);
                                this.endScene.setPlayerMode((byte)1);
                                this.endScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 23) {
                                this.endScene.update();
                                ++this.scrollOffset;
                                break;
                            } else {
                                this.endScene.aim(0);
                                this.endScene.update();
                                ++this.subState;
                                this.delay = 3;
                                break;
                            }
                        }
                        // Phase 12 sets ready; phase 13 only keeps the scene active, so the event
                        // stays there until confirmed is set.
                        case 12: {
                            ++this.subState;
                            ++this.cursor;
                            this.busy = false;
                            this.backgrounded = true;
                            this.ready = true;
                            break;
                        }
                        case 13: {
                            this.endScene.scene.active = true;
                            break;
                        }
                    }
                    break;
                }
                case 13: {
                    // Event 13 has no delay, and phases 0 and 2 do not advance here; phase 1
                    // spawns enemy 0 with 5 and sets cursor to 11.
                    switch (this.subState) {
                        case 1: {
                            this.busy = true;
                            this.gameplay.spawnEnemy(0, 5);
                            this.gameplay.updateEnemy(0);
                            this.cursor = 11;
                            ++this.subState;
                            break;
                        }
                        case 2: {
                            this.busy = false;
                            this.ready = true;
                            break;
                        }
                        case 3: {
                            this.busy = true;
                            // Starts a wave with duration 260 and elapsed 0; phase 4 ticks it
                            // until levelRunning drops, then confirms the event.
                            this.gameplay.levelRunning = true;
                            this.gameplay.elapsed = 0;
                            this.gameplay.duration = 260;
                            ++this.subState;
                            break;
                        }
                        case 4: {
                            if (this.gameplay.levelRunning) {
                                this.gameplay.tickWave();
                                break;
                            }
                            this.busy = false;
                            this.confirmed = true;
                            break;
                        }
                    }
                    break;
                }
                case 16: {
                    // Same pre-decrement wait as event 0: a delay of 5 skips four calls, and a
                    // delay of 0 lets the next call through at once.
                    if (--this.delay > 0) {
                        return;
                    }
                    if (this.subState == 1) {
                        this.endScene.aim(6);
                        this.endScene.setShowUnits(true);
                        this.endScene.setShowBoard(true);
                        ++this.subState;
                        this.delay = 0;
                        break;
                    }
                    // Phases 2 to 15 fire once each, which gives 14 shots five calls apart.
                    if (this.subState > 1 && this.subState <= 15) {
                        this.endScene.playerFire();
                        this.busy = true;
                        this.delay = 5;
                        ++this.subState;
                        break;
                    }
                    // The blinking speeds up. Phases 16 to 25 hide the units when the phase is a
                    // multiple of 4 (16, 20, 24), phases 26 to 35 at multiples of 3 (27, 30, 33),
                    // and phases 36 to 45 on even phases, with delays of 4, 3 and 2.
                    if (this.subState > 15 && this.subState <= 25) {
                        if (this.subState % 4 == 0) {
                            this.endScene.setShowUnits(false);
                        }
                        else {
							this.endScene.setShowUnits(true);
						} 
                        ++this.subState;
                        this.delay = 4;
                        break;
                    }
                    if (this.subState > 25 && this.subState <= 35) {
                        if (this.subState % 3 == 0) {
                            this.endScene.setShowUnits(false);
                        }
                        else {
							this.endScene.setShowUnits(true);
						} 
                        ++this.subState;
                        this.delay = 3;
                        break;
                    }
                    if (this.subState > 35 && this.subState <= 45) {
                        if (this.subState % 2 == 0) {
                            this.endScene.setShowUnits(false);
                        }
                        else {
							this.endScene.setShowUnits(true);
						} 
                        this.delay = 2;
                        ++this.subState;
                        break;
                    }
                    // Phases 46 to 54 keep the units hidden. At 55 the sequence ends with cursor
                    // advanced, and phases above 55 do nothing.
                    if (this.subState > 45 && this.subState < 55) {
                        this.endScene.setShowUnits(false);
                        ++this.subState;
                        this.delay = 5;
                        break;
                    }
                    if (this.subState == 55) {
                        this.busy = false;
                        this.delay = 1;
                        ++this.cursor;
                        ++this.subState;
                        break;
                    }
                    break;
                }
                case 17: {
                    // Test-then-decrement wait, as in event 10.
                    if (this.delay > 0) {
                        --this.delay;
                        return;
                    }
                    switch (this.subState) {
                        case 0: {
                            // Phase 0 scrolls 4 per step. From 0 it passes 396 at 400 and 450 at
                            // 452, so 13 steps (400 to 448) apply the colour change before the
                            // phase ends with scrollOffset back at 0.
                            this.scrollOffset += 4;
                            if (this.scrollOffset > 450) {
                                ++this.subState;
                                this.scrollOffset = 0;
                                break;
                            }
                            if (this.scrollOffset > 396) {
                                this.fillColors(this.pixelBuffer[0] + 251658240);
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // Phase 1 counts scrollOffset up to 20, applying the opposite colour
                            // change on the 13 steps that reach 1 to 13; at 20, cursor becomes 1
                            // and selectedIndex 0.
                            if (this.scrollOffset < 20) {
                                ++this.scrollOffset;
                                if (this.scrollOffset < 14) {
                                    this.fillColors(this.pixelBuffer[0] - 251658240);
                                }
                                if (this.scrollOffset == 20) {
                                    this.cursor = 1;
                                    this.selectedIndex = 0;
                                }
                                break;
                            }
                            // Holds until cursor reaches 12, then 17 steps (21 to 37) apply the
                            // forward colour change again before phase 2 starts scrolling down
                            // from 500.
                            if (this.cursor < 12) {
                                break;
                            }
                            if (this.scrollOffset < 37) {
                                ++this.scrollOffset;
                                this.fillColors(this.pixelBuffer[0] + 251658240);
                                break;
                            }
                            ++this.subState;
                            this.scrollOffset = 500;
                            this.blinkTick = 0;
                            break;
                        }
                        case 2: {
                            // Phase 2 scrolls back from 500 to 0 one unit per step, then waits 40
                            // calls. It sets no further phase, so event 17 ends only when
                            // confirmed is set.
                            if (this.blinkTick == 0) {
                                if (this.scrollOffset > 0) {
                                    --this.scrollOffset;
                                    break;
                                }
                                ++this.subState;
                                this.delay = 40;
                                break;
                            } else {
                                this.advanceAnimFrame();
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            // The completion check runs after every step for any event, including events with no
            // step case above. The completed flag is set before routing, so a replay skips setup.
            if (this.confirmed) {
                this.completed[this.eventId] = true;
                switch (this.eventId) {
                    case 3:
                    case 12: {
                        // The badge flag takes priority: screen 35 is requested once and the flag
                        // is cleared, so the next completion goes to the normal screen.
                        if (this.badgeFlag1) {
                            requestScreen(35);
                            this.badgeFlag1 = false;
                            return;
                        }
                        requestScreen(4);
                        return;
                    }
                    case 4: {
                        if (this.badgeFlag3) {
                            requestScreen(35);
                            this.badgeFlag3 = false;
                            return;
                        }
                        requestScreen(6);
                        return;
                    }
                    case 5: {
                        this.unloadScreen();
                        requestScreen(10);
                        return;
                    }
                    case 6: {
                        if (this.badgeFlag0) {
                            requestScreen(35);
                            this.badgeFlag0 = false;
                            return;
                        }
                        requestScreen(3);
                        return;
                    }
                    case 0: {
                        // Frees the intro images and text before requesting screen 20; System.gc
                        // only asks the VM to collect.
                        this.backdrops[0] = null;
                        this.backdrops[1] = null;
                        this.menuLabels = null;
                        System.gc();
                        requestScreen(20);
                        return;
                    }
                    case 1:
                    case 2:
                    case 7:
                    case 8:
                    case 15: {
                        this.unloadScreen();
                        requestScreen(20);
                        return;
                    }
                    case 9: {
                        // Both paths request screen 10; missions 16 to 24 also set bonusUnlocked.
                        if (this.menuIndex >= 16 && this.menuIndex <= 24) {
                            this.bonusUnlocked = true;
                            requestScreen(10);
                            return;
                        }
                        requestScreen(10);
                        return;
                    }
                    case 10: {
                        this.backdrops[3] = null;
                        this.backdrops[2] = null;
                        if (this.badgeFlag4) {
                            requestScreen(35);
                            this.badgeFlag4 = false;
                            return;
                        }
                        requestScreen(7);
                        return;
                    }
                    case 11: {
                        this.unloadScreen();
                        requestScreen(10);
                        return;
                    }
                    case 13: {
                        this.unloadScreen();
                        requestScreen(2);
                        return;
                    }
                    case 14: {
                        this.backdrops[0] = null;
                        this.unloadScreen();
                        System.gc();
                        requestScreen(15);
                        // Nothing follows the switch, so break here ends the method just as return
                        // does.
                        break;
                    }
                    case 16: {
                        // Chains into event 17: soundOn is raised so its entry setup runs, and
                        // screen 22 is requested with the new eventId.
                        this.eventId = 17;
                        this.soundOn = true;
                        requestScreen(22);
                        return;
                    }
                    case 17: {
                        this.backdrops[0] = null;
                        this.backdrops[1] = null;
                        this.backdropImage2 = null;
                        this.unloadScreen();
                        System.gc();
                        requestScreen(15);
                        break;
                    }
                }
            }
            return;
        }
    }

    
    /**
     * Entry checks the "Foxy_story" record store. With no records it requests screen 20 on first
     * run, or 21 when hasNewInfo is set; with records and hasNewInfo it loads the state first and
     * then requests 21. Only when records exist and hasNewInfo is false does it select item 0 and
     * clear entering, after which calls just advance the animation. The early returns leave
     * entering set, so a further call repeats the checks.
     */
    private void checkSave()
    {
        if (entering) {
            busy = true;
            // A new helper is created on every entry, replacing any previous saveStore.
            saveStore = new RecordStoreHelper();
            if (RecordStoreHelper.getRecordCount("Foxy_story") <= 0) {
                if (firstRun) {
					requestScreen(20);
				} else if (hasNewInfo) {
					requestScreen(21);
				}
                busy = false;
                return;
            }
            if (hasNewInfo) {
                loadGameState();
                requestScreen(21);
                busy = false;
                return;
            }
            selectedIndex = 0;
            resetAnimFrame();
            entering = false;
            busy = false;
        } else {
            advanceAnimFrame();
        }
    }

    // Creates the stage for the chosen mission, then loads it step by step until it reports 100.
    private void startMission()
    {
        if (entering) {
            // Entry releases the city background and drops the menu bar, backdrop slot 1 and the
            // animation frames before building a stage.
            releaseCityBackground();
            busy = true;
            menuBarImage = null;
            backdrops[1] = null;
            animFrames = null;
            // Builds only the stage object for this mission's group (3 to 7). blinkTimer records
            // which one (0, 2, 1, 3 and 4 respectively), and only group 3 initialises its level
            // here.
            switch (keyGroup(menuIndex)) {
            case 3: {
                gameplay = new WipeoutStage(this);
                gameplay.initLevel();
                blinkTimer = 0;
                break;
            }
            case 4: {
                flyScene = new WipeoutScene(this);
                blinkTimer = 2;
                break;
            }
            case 5: {
                chaseScene = new InfiltrationLevel(this);
                blinkTimer = 1;
                break;
            }
            case 6: {
                barScreen = new LevelScreen(this);
                blinkTimer = 3;
                break;
            }
            case 7: {
                endScene = new DuelScreen(this);
                blinkTimer = 4;
                break;
            }
		}
            scrollOffset = 0;
            // Load progress starts at 0 and the title counts from 1, so menuIndex 0 shows "MISSION
            // 1".
            firstPage = 0;
            (menuLabels = new String[1])[0] = "MISSION " + (menuIndex + 1);
            entering = false;
        } else {
            // firstPage cycles 0 to 5 on every step, whether or not anything is loaded.
            firstPage = (firstPage + 1) % 6;
            // Each step loads one more piece and takes the stage's returned value as progress.
            // Once it is 100 or more, busy is cleared and no further loading calls are made.
            if (scrollOffset < 100) {
                switch (keyGroup(menuIndex)) {
                case 3: {
                    scrollOffset = gameplay.loadNextImage();
                    break;
                }
                case 4: {
                    scrollOffset = flyScene.loadNextImage();
                    break;
                }
                case 5: {
                    scrollOffset = chaseScene.loadStep();
                    break;
                }
                case 6: {
                    scrollOffset = barScreen.loadStep();
                    break;
                }
                case 7: {
                    scrollOffset = endScene.loadNext();
                    break;
                }
			}
            } else {
				busy = false;
			}
        }
    }

    /**
     * Entry stops music, pauses the hud clock and offers the two options with the first one
     * selected; later calls only advance the animation.
     */
    private void showOptions()
    {
        if (entering) {
            busy = true;
            stopMusic();
            selectedIndex = 0;
            (menuLabels = new String[2])[0] = "Sound";
            menuLabels[1] = "Manual";
            resetAnimFrame();
            // Copies the previous selection into lastKey, except that a lastSel of 31 leaves
            // lastKey unchanged.
            if (lastSel != 31) {
				lastKey = lastSel;
			}
            hud.setPaused(true);
            entering = false;
            busy = false;
        } else {
            advanceAnimFrame();
        }
    }
}
