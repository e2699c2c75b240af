/*
 * Runs the game as a full-screen MIDP GameCanvas driven by one background thread. run() ticks at
 * most once per 40 ms while the canvas is shown: it dispatches on screenId to a per-screen update
 * method, steps the Countdown effects, then repaints and waits for the paint to finish. Screens
 * change only through requestScreen, which saves the old id in lastSel and sets entering, so the
 * target's next tick does one-time setup (images, music, state reset) and later ticks animate.
 * loadResources allocates the arrays, images and vectors that the update and draw methods use, and
 * its final resetGameState call queues screen 0. showNotify and hideNotify pause or resume the hud
 * clock and the music.
 */
package Foxy;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener {
	FoxyMidlet midlet;
	private Thread gameThread;
	private int screenId; // current screen id

	private int lastSel; // previous screen id
	/**
	 * Set only by requestScreen and cleared by the target screen's setup branch; while it is true,
	 * the next tick runs setup instead of the per-frame update.
	 */
	private boolean entering; // whether enter next menu

	/**
	 * Set by hideNotify and cleared by showNotify; run() skips whole ticks while it is true, and
	 * showNotify reads its old value to decide whether to restart music.
	 */
	boolean hidden;
	/**
	 * Checked at the top of every loop pass; once true, run() calls midlet.exit() and the thread
	 * ends.
	 */
	boolean destroyed;

	private static Random random;
	private Player bgmPlayer;
	/**
	 * -1 means no track is recorded as playing; hideNotify sets it, and showNotify restarts
	 * lastSound only when it is still -1 and bgmPlayer is null.
	 */
	private int currentSound; // bgm serial number
	private boolean needsMusic;
	private boolean musicWasPlaying;
	/**
	 * A tick runs only when currentTime exceeds this by more than 40 ms. For example, with 1000
	 * stored, 1040 skips and 1041 runs a tick and stores 1041.
	 */
	private long lastFrameTime;
	private long currentTime;
	
    private boolean[] extraFlags = new boolean[36];
    private int lastKey;
	int lastSound;
	int lastLoops;
	public int cameraY = -5;
	public int speed = 2;
	public int timeLimit = 50;
	/**
	 * Copied from timeLimit when the object is built, so it starts at 50; later changes to
	 * timeLimit do not reach it.
	 */
	public int timer = timeLimit;
	private byte[] keyTableA = {3, 4, 5, 8, 14};
	private byte[] keyValuesA = {3, 4, 6, 10, 12};
	private byte[] keyTableB = {2, 4, 5, 8, 15, 26, 27};
	private byte[] keyValuesB = {1, 5, 7, 11, 13, 15, 16};
	private byte[] keyTableC = {2, 5, 6, 9, 10, 11, 12, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
	private byte[] keyValuesC = {2, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
	private byte[] frameKeys = {0, 1, 5, 6, 7, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26};
	private byte[] eventTable = {1, 2, 6, 8, 8, 14, 14, 15, 19, 20, 21, 22, 23, 24, 25, 25, 25, 26, 27};
	private byte[] bonusTableA = {5, 6, 12};
	private byte[] bonusTableB = {7, 7, 13};
	/**
	 * Holds 28 entries, the same length as visited, collected, frames, history and equipped.
	 */
	public boolean[] defaultUnlocked = {
		true, true, false, true, true, false, false, true, true, false, false, false, false, true, true, true, false, false, false, false, false,
		false, false, false, false, true, true, true
	};
	public boolean gameOver;
	public boolean[] visited;
	public boolean[] collected;
	public int[] history;
	public int[] equipped;
	public byte currentMission;
	public byte menuIndex;
	public boolean levelChanged;
	/**
	 * Names repeat (Swan three times, Maria twice), so an entry is identified by its index, not by
	 * its text; the array and tileTable both have 25 entries.
	 */
	public static final String[] CHARACTER_NAMES = {
		"Foxy", "Rose", "Swan", "Jody", "Swan", "Lucy", "Jess", "Iris", "Maria", "Maria", "Lily", "Amy", "Brenda", "Chris",
		"Felicia", "Eris", "Gracia", "Matilda", "Sabrina", "[A Bad Guy]", "[Unknown]", "[A Bad Guy]", "Sound Effect", "Story", "Swan"
	};
	public static final byte[] tileTable = {
		-1, 5, 2, 7, 2, 11, 13, 12, 16, 16, 1, 3, 6, 9, 10, 8, 15, 0, 4, -1, -1, -1, -1, -1, 14
	};
	public static final short[][] HIT_BOXES = {{32, 81}, {112, 35}, {61, 62}, {14, 91}, {73, 105}, {19, 54}, {114, 98}, {154, 83}, {132, 76}};
	public byte location;
	public int[] frames;
	public boolean[] hasMedal;
	public boolean[] completed;
	public int[][] scores;
	/**
	 * Allocated as [28][3][2] in loadResources; only resetGameState zeroes it, and resetStageState
	 * leaves it intact.
	 */
	public int[][][] levelGrid;
	public int[][] bestScores;

	public int gridIndex;
	private int loopIndex;
	private int innerIndex;
	private String[] menuLabels;
	private int firstPage;
	private int lastPage;
	private int countX;
	private int[] animFrames;
	private int scrollX;
	private int scrollY;
	private int hitCount;
	private int comboCount;
	private int[] pixelBuffer;
	private boolean busy;
	private boolean firstRun;
	private boolean hasNewInfo;
	private boolean hideShadows = true;
	public boolean dirty2;
	public boolean soundOn;
	public int eventId;
	public boolean confirmed;
	public boolean eventPending;
	public int[] barIds;
	public int lives;
	public int bonusTime;
	public int bonus;
	public int lastSlot;
	private Vector helpPages;
	private byte cursor;
	public GameClock hud;
	public RecordStoreHelper saveStore;
	public Font font;
	public BitmapFont textRenderer;
	public boolean dirty;
	public static final byte[][] foxFrames = {
		{0, 0, 0, 2, 10, -6, 4, 20, -12, 3, -5, -6, 1, -15, 0, 4, -25, 6}, {3, 0, 0, 0, -6, 6, 1, 0, -8, 2, 5, 5}, {3, -126, 12, 0, -103, -45, 3, -91, -18, 4, -53, -28, 3, -26, 0, 0, -9, 15, 0, 36, -20, 1, 51, 9, 4, 52, -52, 4, 77, -32, 4, 106, 20, 2, 123, -17}
	};

	public static final byte[][] frameIndexes = {{4, 5, 2, 3, 0, 1, 0, 3, 2, 5}, {4, 2, 0, 2}, {5, 3, 1, 3}, {4, 3, 0, 1, 0, 1, 0, 3}, {4, 5, 2, 3, 2, 5}};

	public static final byte[][] frameRects = {
		{0, 0, 21, 21}, {0, 22, 19, 19}, {20, 31, 9, 8}, {23, 1, 9, 9}, {19, 22, 5, 5}, {22, 12, 6, 6}
	};

	Progress progress;

	public Image[] backdrops;
	public Image[] iconImages;
	public static Image[] icons;

	public Image curtain;

	public Image fontSheet;
	public Image tileImage;
	public Image arrowImage;
	public Image menuBarImage;
	public Image[] panelImages;
	public Image logoImage;
	public Image backdropImage;
	public Image backdropImage2;
	public Image npcBarImage;

	public static Image shadow0Image;

	public static Image shadow1Image;
	public int iconIndex;

	public int animTick;

	public int selectedIndex;

	public byte initialSelection;

	public byte loadState;

	public byte menuCursor;

	public int scrollOffset;
	public int blinkTimer;
	public int blinkTick;
	public int lineCount;

	public byte cursorOffset;

	public byte gridRow;

	public WipeoutStage gameplay;

	public InfiltrationLevel chaseScene;
	public WipeoutScene flyScene;
	public LevelScreen barScreen;
	public DuelScreen endScene;

	public byte subState;

	public int delay;

	public boolean badgeFlag0;
	public boolean badgeFlag1;
	public boolean badgeFlag2;
	public boolean badgeFlag3;

	public boolean badgeFlag4;

	public boolean item1Found;
	public boolean item2Found;

	public boolean hintOn;
	public boolean bonusUnlocked;

	public Vector effects;

	public Vector finishedEffects;
	public static boolean initialized;
	private boolean backgroundedFlag;
	public int difficulty;
	public int touchY;
	
    /**
     * Passing false to GameCanvas keeps key events flowing to the key callbacks. The state arrays
     * are not allocated here; loadResources must run before any screen updates.
     */
    public FoxyCanvas(FoxyMidlet midlet) {
    	super(false);
		byte[] emptyPair = {0, 0};
		byte[] emptyPair2 = {0, 0};
		byte[] emptyRow = {0, 0, 0, 0, 0, 0, 0};
		hidden = false;
		destroyed = false;
		super.setFullScreenMode(true);
		this.midlet = midlet;
		currentTime = 0L;
		lastFrameTime = 0L;
    }

    /**
     * The 28-, 19- and 18-entry arrays here match the hard-coded loop bounds in resetStageState,
     * resetGameState and updateFormation, so a size change must be made in all of them. All images
     * load in one try block, so the first missing resource leaves every later image, textRenderer
     * and both effect vectors null.
     */
    public final void loadResources() { // data initialization
		try {
			currentSound = -1;
			initialized = false;
		} catch (Exception e) {
		}

		visited = new boolean[28];
		collected = new boolean[28];
		frames = new int[28];
		hasMedal = new boolean[19];
		history = new int[28];
		equipped = new int[28];
		completed = new boolean[18];
		progress = new Progress();
		// MIDP constants 0, 0, 8 select the system face, plain style, small size.
		font = Font.getFont(0, 0, 8);
		Font.getFont(0, 0, 0);
		Font.getFont(0, 1, 0);
		helpPages = new Vector();
		new Vector();
		random = new Random();
		levelGrid = new int[28][3][2];
		bestScores = new int[3][2];
		barIds = new int[5];
		backdrops = new Image[10];
		iconImages = new Image[4];
		icons = new Image[10];
		panelImages = new Image[2];
		pixelBuffer = new int[40800];

		try {
			loopIndex = 0;

			while(loopIndex < iconImages.length) {
				// Builds the paths "/icon_0.png" through "/icon_3.png" from the array length.
				iconImages[loopIndex] = Image.createImage("/icon_" + Integer.toString(loopIndex) + ".png");
				loopIndex++;
			}

			loopIndex = 0;

			while(loopIndex < icons.length) {
				// Builds "/misc/0.png" through "/misc/9.png".
				icons[loopIndex] = Image.createImage("/misc/" + Integer.toString(loopIndex) + ".png");
				loopIndex++;
			}

			curtain = Image.createImage("/cutin-BG.png");
			fontSheet = Image.createImage("/ingame-menu.png");
			tileImage = Image.createImage("/alpha.png");
			arrowImage = Image.createImage("/ingame-cursor.png");
			backdropImage = Image.createImage("/city-BG.png");
			logoImage = Image.createImage("/logo.png");
			npcBarImage = Image.createImage("/bar-npc.png");
			shadow0Image = Image.createImage("/shadow_0.png");
			shadow1Image = Image.createImage("/shadow_1.png");
			textRenderer = new BitmapFont(0);
			effects = new Vector();
			finishedEffects = new Vector();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must come after the try block: resetGameState clears finishedEffects and effects, which
		// are created there.
		resetGameState();
    }

    /**
     * Clears per-run progress like resetGameState but keeps levelGrid, bestScores, the badge, item
     * and hint flags and the effect lists; it reads no saved data and requests no screen, so the
     * caller keeps control of the flow.
     */
    private void resetStageState() {
		loopIndex = 0;

		while(loopIndex < 28) {
			visited[loopIndex] = false;
			collected[loopIndex] = false;
			frames[loopIndex] = -1;
			history[loopIndex] = -1;
			equipped[loopIndex] = -1;
			// hasMedal has only 19 entries, so it is cleared inside the 28-step loop behind this
			// guard.
			if (loopIndex < 19) {
				hasMedal[loopIndex] = false;
			}

			loopIndex++;
		}

		loopIndex = 0;

		while(loopIndex < 18) {
			completed[loopIndex] = false;
			loopIndex++;
		}

		// After everything is set to -1, entry 0 becomes the only recorded slot, so
		// updateFormation rebuilds frames with just slot 0 and starts the cursor there.
		history[0] = 0;
		currentMission = 0;
		frames[0] = 0;
		progress.stage = 0;
		progress.score = 0;
		progress.bonus = 0;
		location = 0;
		menuIndex = -1;
		firstRun = true;
		hasNewInfo = false;
		dirty2 = false;
	}

	/**
	 * Wipes progress, the level grid, best scores and flags, and only then calls loadRankData and
	 * loadOptions, so whatever they set is not overwritten. It ends by queueing screen 0.
	 */
	private void resetGameState() {
		loopIndex = 0;

		while(loopIndex < 28) {
			visited[loopIndex] = false;
			collected[loopIndex] = false;
			frames[loopIndex] = -1;
			history[loopIndex] = -1;
			equipped[loopIndex] = -1;
			if (loopIndex < 19) {
				hasMedal[loopIndex] = false;
			}

			loopIndex++;
		}

		loopIndex = 0;

		while(loopIndex < 18) {
			completed[loopIndex] = false;
			loopIndex++;
		}

		loopIndex = 0;

		while(loopIndex < 28) {
			innerIndex = 0;

			while(innerIndex < 3) {
				levelGrid[loopIndex][innerIndex][0] = 0;
				levelGrid[loopIndex][innerIndex][1] = 0;
				innerIndex++;
			}

			loopIndex++;
		}

		loopIndex = 0;

		while(loopIndex < 3) {
			bestScores[loopIndex][0] = 0;
			bestScores[loopIndex][1] = 0;
			loopIndex++;
		}

		location = 0;
		history[0] = 0;
		currentMission = 0;
		frames[0] = 0;
		progress.stage = 0;
		progress.score = 0;
		progress.bonus = 0;
		menuIndex = -1;
		firstRun = true;
		hasNewInfo = false;
		dirty2 = false;
		badgeFlag0 = true;
		badgeFlag1 = true;
		badgeFlag2 = true;
		badgeFlag3 = true;
		badgeFlag4 = true;
		item1Found = false;
		item2Found = false;
		hintOn = false;
		bonusUnlocked = false;
		levelChanged = false;
		finishedEffects.removeAllElements();
		effects.removeAllElements();
		loadRankData();
		loadOptions();
		// Screen 0 is updateSplash, which runs its setup on the next tick.
		requestScreen(0);
	}

	/**
	 * The new thread runs run(), whose loop ends only after destroyed is set.
	 */
	public final void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Nothing changes until the next tick. From the main menu, requestScreen(22) makes lastSel 20
	 * and screenId 22, and screen 22's setup runs one tick later. A second call in the same tick
	 * overwrites lastSel with the first target.
	 */
	public final void requestScreen(int scrId) {
		lastSel = screenId;
		screenId = scrId;
		entering = true;
	}

	/**
	 * Frees the city backdrop; updateMainMenu reloads it on entry when it is null.
	 */
	private void releaseCityBackground() {
		backdropImage = null;
	}

	/**
	 * On failure the trace is printed and backdropImage stays null.
	 */
	private void reloadCityBackground() {
		try {
			backdropImage = Image.createImage("/city-BG.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Music restarts only when returning from hidden with no track recorded, which is the state
	 * hideNotify leaves; lastSound and lastLoops supply the track and loop count.
	 */
	public final void showNotify() {
		if (hidden && currentSound == -1 && bgmPlayer == null) {
			playMusic(lastSound, lastLoops);
		}

		hidden = false;
		if (hud != null) {
			hud.setPaused(false);
		}
	}

	/**
	 * Marks the canvas hidden first, so the loop stops ticking, then pauses the clock and stops
	 * music; currentSound is set to -1 so showNotify will restart the track.
	 */
	public final void hideNotify() {
		hidden = true;
		if (hud != null) {
			hud.setPaused(true);
		}

		stopMusic();
		currentSound = -1;
	}

	/**
	 * Each tick runs in this order: screen update, effect cleanup, effect stepping, then repaint()
	 * and serviceRepaints(). serviceRepaints blocks until the paint finishes, so drawing never
	 * overlaps the next update.
	 */
	public final void run() {
		System.out.println("--");
		if (!destroyed) {
			System.out.println("----");
			lastFrameTime = System.currentTimeMillis();

			while(true) {
				if (destroyed) {
					midlet.exit();
					return;
				}

				currentTime = System.currentTimeMillis();
				if (!hidden && currentTime - lastFrameTime > 40L) {
					lastFrameTime = currentTime;
					// Screens 3 to 7 share one pattern. On entry they drop panelImages, start a
					// looping track (3, 4, 0, 0, 5) and build the stage; when lastSel is 28 the
					// stage setup is skipped, so returning from screen 28 resumes the scene as it
					// was.
					switch(screenId) {
						case 0:
							updateSplash();
							break;
						case 1:
							updateTitle();
							break;
						case 2:
							loadGameImages();
							break;
						case 3:
							if (!entering) {
								gameplay.update();
							} else {
								panelImages[0] = null;
								panelImages[1] = null;
								busy = true;
								playMusic(3, -1);
								if (lastSel != 28) {
									gameplay.resetStage();
									gameplay.startRound();
								}

								busy = false;
								entering = false;
							}
							break;
						case 4:
							if (!entering) {
								flyScene.update();
							} else {
								panelImages[0] = null;
								panelImages[1] = null;
								busy = true;
								playMusic(4, -1);
								if (lastSel != 28) {
									flyScene.start();
									flyScene.reset();
									flyScene.startTimer();
								}

								busy = false;
								entering = false;
							}
							break;
						case 5:
							if (!entering) {
								chaseScene.update();
							} else {
								panelImages[0] = null;
								panelImages[1] = null;
								busy = true;
								playMusic(0, -1);
								if (lastSel != 28) {
									chaseScene.load();
									chaseScene.reset();
									chaseScene.startTimer();
								}

								busy = false;
								entering = false;
							}
							break;
						case 6:
							if (!entering) {
								barScreen.update();
							} else {
								panelImages[0] = null;
								panelImages[1] = null;
								busy = true;
								playMusic(0, -1);
								if (lastSel != 28) {
									barScreen.initLevel();
									barScreen.resetLevel();
									barScreen.startGame();
								}

								busy = false;
								entering = false;
							}
							break;
						case 7:
							if (!entering) {
								endScene.update();
							} else {
								panelImages[0] = null;
								panelImages[1] = null;
								busy = true;
								playMusic(5, -1);
								if (lastSel != 28) {
									endScene.startDuel();
									endScene.reset();
									endScene.startGame();
								}

								busy = false;
								entering = false;
							}
							break;
							case 10:
								// firstRun decides between finishMission and saveRankAndExit; both
								// reset methods set it to true.
								if (firstRun) {
									finishMission();
								} else {
									saveRankAndExit();
								}
								break;
						case 11:
							checkSave();
							break;
						case 14:
							updateScroll();
							break;
							case 15:
							sortRankings();
							break;
							case 16:
							updateNewGame();
							break;
						case 17:
							updateResult();
							break;
						case 18:
							onConfirm();
							break;
						case 20:
							updateMainMenu();
							break;
						case 21:
							resetSelection();
							break;
						case 22:
							loadScene();
							break;
						case 23:
							updateFormation();
							break;
						case 24:
							updateRetry();
							break;
						case 25:
							startMission();
							break;
						case 26:
							updateTransition();
							break;
						case 28:
							showOptions();
							break;
						case 29:
							releaseImages();
							break;
						case 30:
							loadImages();
							break;
						case 31:
							loadHelp();
							break;
						case 32:
							initOptionsMenu();
							break;
						case 33:
							updateMissionIntro();
							break;
						case 34:
							cancelPendingInit();
							break;
						case 35:
							loadHelpPages();
							break;
						case 36:
							updateLaboratory();
							break;
						case 37:
							updateOption();
							break;
						default:
							break;
					}

					// Effects queued in finishedEffects are removed from effects before the
					// stepping loop, so they are not stepped again this tick.
					for(int updateEffect = 0; updateEffect < finishedEffects.size(); ++updateEffect) {
						effects.removeElement(finishedEffects.elementAt(updateEffect));
						finishedEffects.removeElementAt(updateEffect);
					}

					// Every element is cast to Countdown, so effects may hold only Countdown
					// objects; anything else throws ClassCastException here.
					for(int updateEffect = 0; updateEffect < effects.size(); ++updateEffect) {
						Countdown effectUpdate = (Countdown)effects.elementAt(updateEffect);
						effectUpdate.step();
					}

					repaint();
					serviceRepaints();
					currentTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Setup loads the two splash images. Afterwards scrollOffset grows by 2 each tick and reaches
	 * 62 after 31 ticks, at least about 1.27 s at over 40 ms per tick, which hands over to the
	 * title screen.
	 */
	private void updateSplash() {
		if (entering) {
			busy = true;
			scrollOffset = 0;

			try {
				backdrops[0] = Image.createImage("/foxy-lay-silver.png");
				backdrops[1] = Image.createImage("/foxy-lay-pink.png");
			} catch (Exception e) {
				e.printStackTrace();
			}

			entering = false;
			busy = false;
		} else {
			scrollOffset += 2;
			if (scrollOffset >= 62) {
				requestScreen(1);
			}
		}
	}

	/**
	 * Setup starts track 0 once and loads the title image. If the title was entered from screen
	 * 21, it forwards to screen 16 right away, and screen 16's setup then runs on the next tick.
	 */
	private void updateTitle() {
		if (entering) {
			playMusic(0, 1);
			scrollOffset = 0;
			blinkTimer = -120;
			blinkTick = 0;
			lineCount = 296;
			animFrames = new int[]{17, 42, 30, 25, 22};

			try {
				backdrops[0] = null;
				backdrops[1] = null;
				backdrops[0] = Image.createImage("/costume/foxyTitle.png");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// busy stays true during the intro and is cleared only once scrollOffset reaches 10.
			busy = true;
			entering = false;
			if (lastSel == 21) {
				requestScreen(16);
			}
		} else {
			if (scrollOffset < 10) {
				++scrollOffset;
				// Adds 50 without clamping first: from -120 it runs -70, -20, 30, 80, 130, and
				// only the next tick sets it to 88. This happens only during the first 10 ticks.
				if (blinkTimer < 88) {
					blinkTimer += 50;
				} else {
					blinkTimer = 88;
				}
			} else {
				busy = false;
			}

			// Counts 0 to 30 and wraps to 0, a cycle of 31 ticks.
			if (blinkTick < 30) {
				++blinkTick;
			} else {
				blinkTick = 0;
			}

			// Drops 296, 246, 196, 146, 96, 46, then snaps to 88, because 46 is not above 88, and
			// stays there.
			if (lineCount > 88) {
				lineCount -= 50;
			} else {
				lineCount = 88;
			}
		}
	}

	/**
	 * Uses resetStageState, not resetGameState, so level grid, best scores and flags survive a new
	 * game.
	 */
	private void updateNewGame() {
		if (entering) {
			busy = true;
			scrollOffset = 0;
			resetAnimFrame();
			resetStageState();
			busy = false;
			entering = false;
		} else {
			advanceAnimFrame();
		}
	}

	/**
	 * Until completed[0] is set, entry redirects to screen 22 with eventId 0. Because
	 * requestScreen sets entering again, screen 22 runs its own setup, and this menu never builds
	 * its labels.
	 */
	private void updateMainMenu() {
		if (entering) {
			if (backdropImage == null) {
				reloadCityBackground();
			}

			busy = true;
			if (!completed[0]) {
				soundOn = true;
				eventId = 0;
				requestScreen(22);
				busy = false;
			} else {
				playMusic(1, -1);
				selectedIndex = 0;
				scrollOffset = 0;
				resetAnimFrame();
				menuLabels = new String[4];
				menuLabels[0] = "BAR";
				menuLabels[1] = "MISSION";
				menuLabels[2] = "LABORATORY";
				menuLabels[3] = "OPTION";
				animFrames = new int[4];
				// Stores half of each label's width as measured by textRenderer, one value per
				// menu entry.
				animFrames[0] = textRenderer.stringWidth(menuLabels[0]) / 2;
				animFrames[1] = textRenderer.stringWidth(menuLabels[1]) / 2;
				animFrames[2] = textRenderer.stringWidth(menuLabels[2]) / 2;
				animFrames[3] = textRenderer.stringWidth(menuLabels[3]) / 2;
				saveStory();
				busy = false;
				entering = false;
			}
		} else {
			advanceAnimFrame();
		}
	}

	/**
	 * Setup resets the cursor and animation in one tick, then every later tick only advances the
	 * animation; updateLaboratory and updateOption do the same.
	 */
	private void updateMissionIntro() {
		if (entering) {
			busy = true;
			entering = false;
			selectedIndex = 0;
			resetAnimFrame();
			busy = false;
		} else {
			advanceAnimFrame();
		}
	}

	private void updateLaboratory() {
		if (entering) {
			busy = true;
			entering = false;
			selectedIndex = 0;
			resetAnimFrame();
			busy = false;
		} else {
			advanceAnimFrame();
		}
	}

	private void updateOption() {
		if (entering) {
			busy = true;
			entering = false;
			selectedIndex = 0;
			resetAnimFrame();
			busy = false;
		} else {
			advanceAnimFrame();
		}
	}

	/**
	 * The selected answer is drawn in 6724095 and the other in white (16777215). Anchor 17 is
	 * TOP|HCENTER and 20 is TOP|LEFT. The icon y is 97 for YES and 117 for NO, next to the rows at
	 * 98 and 119.
	 */
	private void drawQuitDialog(Graphics g) {
		drawPanel(g, 0, 69, 176, 70);
		// Limits drawing to the panel; the clip is not restored here, so later drawing in the same
		// paint stays inside it.
		g.setClip(0, 69, 176, 70);
		g.setColor(16751103);
		g.drawString("ARE YOU SURE ?", 88, 77, 17);
		if (selectedIndex == 0) {
			g.setColor(6724095);
			g.drawString("YES", 88, 98, 17);
			g.setColor(16777215);
			g.drawString("NO", 88, 119, 17);
		} else {
			g.setColor(16777215);
			g.drawString("YES", 88, 98, 17);
			g.setColor(6724095);
			g.drawString("NO", 88, 119, 17);
		}

		g.drawImage(iconImages[iconIndex], 105, 97 + 20 * selectedIndex, 20);
	}

	/**
	 * Same layout as drawQuitDialog with an extra text line, so the answers move to rows 107 and
	 * 122 and the icon to 105 + 15 × selectedIndex.
	 */
	private void drawResetDialog(Graphics g) {
		drawPanel(g, 0, 69, 176, 70);
		g.setClip(0, 69, 176, 70);
		g.setColor(16751103);
		g.drawString("RESET ALL SCORES", 88, 77, 17);
		g.drawString("and SAVED GAME DATA?", 88, 92, 17);
		if (selectedIndex == 0) {
			g.setColor(6724095);
			g.drawString("YES", 88, 107, 17);
			g.setColor(16777215);
			g.drawString("NO", 88, 122, 17);
		} else {
			g.setColor(16777215);
			g.drawString("YES", 88, 107, 17);
			g.setColor(6724095);
			g.drawString("NO", 88, 122, 17);
		}

		g.drawImage(iconImages[iconIndex], 105, 105 + 15 * selectedIndex, 20);
	}

	/**
	 * Each route is drawn in 10027161 when its flag is set and in 16751103 otherwise: Route A uses
	 * item1Found, Route B item2Found, Route C hintOn. selectedIndex 0 to 2 maps to rows 84, 104
	 * and 124.
	 */
	private void drawRouteSelect(Graphics g) {
		drawPanel(g, 0, 34, 176, 140);
		g.setClip(0, 34, 176, 140);
		g.setColor(16777215);
		g.drawString("SELECT THE MISSION ROUTE", 88, 44, 17);
		if (item1Found) {
			g.setColor(10027161);
		} else {
			g.setColor(16751103);
		}

		g.drawString("Route A", 88, 84, 17);
		if (item2Found) {
			g.setColor(10027161);
		} else {
			g.setColor(16751103);
		}

		g.drawString("Route B", 88, 104, 17);
		if (hintOn) {
			g.setColor(10027161);
		} else {
			g.setColor(16751103);
		}

		g.drawString("Route C", 88, 124, 17);
		// Anchor 3 centers the icon on its point. Both icons use the width of "Route B" for every
		// row, so they sit at the same x on each line, one on either side of the text.
		g.drawImage(iconImages[iconIndex], 88 - textRenderer.stringWidth("Route B") / 2 - iconImages[0].getWidth(), 84 + 20 * selectedIndex, 3);
		g.drawImage(iconImages[iconIndex], 88 + textRenderer.stringWidth("Route B") / 2 + iconImages[0].getWidth(), 84 + 20 * selectedIndex, 3);
	}

	/**
	 * Rebuilds frames from history so that each recorded slot maps to itself, then places the
	 * cursor. With history {0, 4, -1, ...} it sets frames[0] = 0 and frames[4] = 4. If slot 0 is
	 * visited and slot 4 is not, the loop stops at 4 with selectedIndex 3 and scrollOffset 1.
	 * Every history value must be below 28 to index frames.
	 */
	private void updateFormation() {
		if (entering) {
			busy = true;
			loopIndex = 0;
			loopIndex = 0;

			while(loopIndex < frames.length) {
				frames[loopIndex] = -1;
				loopIndex++;
			}

			loopIndex = 0;

			// Stops at the first -1, so history must list its recorded slots before any -1 gap.
			while(loopIndex < history.length && history[loopIndex] != -1) {
				int slot = history[loopIndex];
				frames[slot] = slot;
				loopIndex++;
			}

			// place the cursor on the first unvisited entry, scrolling past the fourth row
			for(loopIndex = 0; loopIndex < frames.length; ++loopIndex) {
				if (frames[loopIndex] != -1) {
					if (loopIndex > 3) {
						selectedIndex = 3;
						scrollOffset = loopIndex - 3;
					} else {
						selectedIndex = loopIndex;
					}

					// If every recorded slot is visited, the loop runs to the end and the cursor
					// rests on the last recorded slot.
					if (!visited[frames[loopIndex]]) {
						break;
					}
				}
			}

			resetAnimFrame();
			busy = false;
			entering = false;
		} else {
			advanceAnimFrame();
		}
	}
}
