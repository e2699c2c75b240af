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
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener {
	Foxy midlet;
	private Thread gameThread;
	/**
	 * Value 22 makes drawSoftKeys draw only a Skip panel.
	 */
	private int screenId; // current screen id

	/**
	 * The screen that drawLoading repaints underneath its panel: 14 is the status screen, 21
	 * mission select and 20 the main menu.
	 */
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
	 * Checked at the top of every loop pass; once true, run() calls midlet.quit() and the thread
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
	
    /**
     * Thirty-six extra booleans that saveStory appends after the nine fixed flags, so the story
     * record grows with this array's length.
     * One flag per location and selection pair, read in drawDetails at index location * 4 +
     * selectedIndex, so 36 entries cover locations 0 to 8 with selections 0 to 3.
     * Read as the last block of the story record, and its length also sets how many ints loadStory
     * asks for.
     * Indexed as location * 4 + selectedIndex on screen 18, so 36 slots cover locations 0 to 8
     * with four entries each; location 8 with entry 3 gives index 35. Starting a new game replaces
     * the whole array.
     */
    private boolean[] talkRead = new boolean[36];
    /**
     * Screen that releaseImages and loadImages request once their paced steps finish; its value
     * also selects which images they touch.
     * Holds the screen id that the options screen 28 returns to on -7; it is set just before
     * options are opened.
     */
    private int returnScreen;
	int lastSound;
	int lastLoops;
	/**
	 * Offset advanced by speed once timer runs out in updateScroll, and wrapped to -150 after it
	 * passes the description's pixel width.
	 * Stage select (screen 14) resets this and timer to their start values whenever the selection
	 * moves.
	 */
	public int descriptionScroll = -5;
	public int speed = 2;
	public int timeLimit = 50;
	/**
	 * Copied from timeLimit when the object is built, so it starts at 50; later changes to
	 * timeLimit do not reach it.
	 */
	public int timer = timeLimit;
	/**
	 * introEventMissions and introEvents are parallel arrays read by introEvent, so both must keep
	 * the same length and order; the win and loss pairs follow the same rule for winEvent and
	 * lossEvent.
	 */
	private byte[] introEventMissions = {3, 4, 5, 8, 14};
	private byte[] introEvents = {3, 4, 6, 10, 12};
	private byte[] winEventMissions = {2, 4, 5, 8, 15, 26, 27};
	private byte[] winEvents = {1, 5, 7, 11, 13, 15, 16};
	private byte[] lossEventMissions = {2, 5, 6, 9, 10, 11, 12, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
	private byte[] lossEvents = {2, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
	/**
	 * Parallel to winUnlocks; unlockedMission finds a value here and returns the winUnlocks entry
	 * at the same position, so both arrays must stay at 19 entries.
	 */
	private byte[] winUnlockMissions = {0, 1, 5, 6, 7, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26};
	private byte[] winUnlocks = {1, 2, 6, 8, 8, 14, 14, 15, 19, 20, 21, 22, 23, 24, 25, 25, 25, 26, 27};
	/**
	 * Parallel to lossUnlocks, used by unlockedMission when won is false.
	 */
	private byte[] lossUnlockMissions = {5, 6, 12};
	private byte[] lossUnlocks = {7, 7, 13};
	/**
	 * Holds 28 entries, the same length as visited, cleared, missionList, history and clearedList.
	 */
	public boolean[] retryOnLoss = {
		true, true, false, true, true, false, false, true, true, false, false, false, false, true, true, true, false, false, false, false, false,
		false, false, false, false, true, true, true
	};
	public boolean missionWon;
	/**
	 * Per-mission flags indexed by mission number (0 to 27); paintMissionSelect and
	 * paintMissionInfo use visited to choose colours and status text, and cleared to choose
	 * Complete or Fail.
	 */
	public boolean[] visited;
	public boolean[] cleared;
	/**
	 * Receives a mission code at ++currentMission each time updateTalk awards a medal, so
	 * currentMission always points at the newest entry.
	 * Holds 28 entries and is used as an append list: currentMission is the index of the last
	 * entry and is incremented before each write. A new game fills it with -1 and seeds entry 0
	 * with 0.
	 */
	public int[] history;
	public int[] clearedList;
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
	/**
	 * Maps a bar id from barIds to a sprite row in npcBarImage; drawSprites takes the value modulo
	 * 9 to pick a position in HIT_BOXES. Ids that map to -1 are not used by the shown code.
	 */
	public static final byte[] tileTable = {
		-1, 5, 2, 7, 2, 11, 13, 12, 16, 16, 1, 3, 6, 9, 10, 8, 15, 0, 4, -1, -1, -1, -1, -1, 14
	};
	/**
	 * Nine x,y pairs used by drawSprites as the top-left of each 24 by 50 character cell, and as
	 * the anchor for the marker icon.
	 */
	public static final short[][] HIT_BOXES = {{32, 81}, {112, 35}, {61, 62}, {14, 91}, {73, 105}, {19, 54}, {114, 98}, {154, 83}, {132, 76}};
	public byte location;
	/**
	 * List of mission numbers shown in mission select; an entry of -1 is drawn as an unknown
	 * mission.
	 * After resetSelection each entry is -1, or its own index when that slot appears in
	 * clearedList.
	 * Backs the scrolling lists on screens 21 and 23; -1 marks an empty entry, which screen 21
	 * refuses to select.
	 */
	public int[] missionList;
	/**
	 * Indexed by bar id minus one; a set entry stops updateTalk from awarding the same medal again.
	 */
	public boolean[] hasMedal;
	/**
	 * Eighteen-entry flags saved in the story record; index 9 of hasMedal also lifts the talk-menu
	 * block in paintTalkMenu.
	 * Indexed by eventId; loadScene sets an entry when an event is confirmed, and skips setup for
	 * completed events other than 9.
	 */
	public boolean[] completed;
	public int[][] scores;
	/**
	 * Allocated as [28][3][2] in loadResources; only resetGameState zeroes it, and resetStageState
	 * leaves it intact.
	 */
	public int[][][] levelGrid;
	public int[][] bestScores;

	/**
	 * Ranges from -1 to 27 on screen 15 and wraps at both ends; -1 selects the bestScores table
	 * and any other value selects that row of levelGrid.
	 * -1 makes drawMissionStats show the overall bestScores rows; any other value indexes
	 * levelGrid and is shown as mission number gridIndex+1.
	 */
	public int gridIndex;
	/**
	 * Shared loop counters used by the save and paint loops; any method using them overwrites the
	 * other's value.
	 * A field rather than a local, so loadStory, loadRank and updateResult all overwrite the same
	 * counter.
	 * Loop counters are kept as fields instead of locals, so every draw method that loops
	 * overwrites them.
	 * Shared search cursor for the introEvent, winEvent, lossEvent and unlockedMission methods;
	 * each call overwrites it, so they must not be interleaved.
	 * Loop counter shared by drawMissionStats and drawPauseMenu; each resets it to 0 before
	 * its loop.
	 */
	private int loopIndex;
	private int innerIndex;
	/**
	 * Reused text buffer: it holds the story text in events 0 and 17, the mission title in
	 * startMission and the option names in showOptions, and each use replaces the previous array.
	 * Holds the pause menu labels, is used as a one-slot scratch string in drawMissionStats,
	 * and is replaced by each page's lines during loadHelpPages. drawPauseMenu draws whatever
	 * array it holds at that moment.
	 */
	private String[] menuLabels;
	/**
	 * Cycles 0 to 5, once per loading step in startMission.
	 * Vector indexes of the first and last help page for the current group. drawGameScene and
	 * drawStartLoading also use them as positions and counters.
	 */
	private int firstPage;
	private int lastPage;
	/**
	 * Horizontal anchor for the mission number in the final cutscene stage (drawn at
	 * missionNumberX-36).
	 */
	private int missionNumberX;
	/**
	 * Horizontal offsets indexed by the selected row; they push the pointer icons outward from the
	 * screen centre at x 88.
	 * Per-part position within that part's frameIndexes row, so animFrames[p] selects the
	 * current frame of part p.
	 */
	private int[] animFrames;
	/**
	 * Backdrop scroll offsets used by drawGameScene; scrollX is also added to the sprite x
	 * positions so they move with the backdrop.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * Cutscene stage 0 to 4; drawGameScene switches on it.
	 */
	private int transitionStage;
	/**
	 * When it equals 120, stage 4 centres backdrops[0] horizontally instead of placing it at
	 * scrollX.
	 */
	private int transitionTick;
	/**
	 * ARGB pixels drawn with alpha over a 176x135 area, with a row stride of 176, so it needs at
	 * least 23760 entries.
	 * ARGB pixels blended over the scene with drawRGB and alpha processing, read with
	 * scanlengths of 240 and 178.
	 */
	private int[] pixelBuffer;
	/**
	 * Raised while a setup or save step runs, and cleared when it ends.
	 * busy is true only while a handler runs its entering setup; freeMode makes sortRankings
	 * update levelGrid instead of bestScores and makes updateTransition skip straight to screen
	 * 25.
	 * Raised while a handler is mid-setup or mid-sequence, and cleared when it reaches a resting
	 * point.
	 * True only while loadHelpPages is reading pages.
	 */
	private boolean busy;
	private boolean storyMode;
	private boolean freeMode;
	/**
	 * When true, drawGameScene skips the sprite pairs drawn relative to the scrolled backdrop
	 * in stages 0 to 3.
	 */
	private boolean hideShadows = true;
	public boolean showUnlockNotice;
	/**
	 * In loadScene this works as a one-shot gate: entry setup runs only while it is true and
	 * clears it, and events 9 and 16 set it again before chaining to another event.
	 */
	public boolean eventQueued;
	/**
	 * Selects which story event loadScene sets up and steps; events 0 to 17 are handled.
	 */
	public int eventId;
	/**
	 * Set when the current sequence finishes; loadScene checks it after every step to mark the
	 * event completed and route to the next screen.
	 */
	public boolean confirmed;
	public boolean eventPending;
	/**
	 * Five character slots for the current location, filled by updateBar; -1 marks an empty
	 * slot that drawSprites skips.
	 * Event 17 setup writes slots 0 to 4, so the array must already hold at least five entries.
	 */
	public int[] barIds;
	/**
	 * Number of leading barIds entries offered as talk choices; zero makes paintTalkMenu show the
	 * closed message and drawSprites skip the marker.
	 */
	public int talkCount;
	public int missionScore;
	public int missionRate;
	public int timeBonus;
	/**
	 * Holds LevelData entries, one dialogue page each; cursor indexes into it and is clamped to
	 * the last page when it runs past the end.
	 */
	private Vector helpPages;
	/**
	 * Progress counter for the event sequences: reset to 0 on event entry, moved forward as events
	 * 10, 16 and 17 go on, and events 0 and 17 wait for it to reach a threshold.
	 */
	private byte cursor;
	public GameClock hud;
	public RecordStoreHelper saveStore;
	public Font font;
	public BitmapFont textRenderer;
	public boolean showSuitNotice;
	public static final byte[][] foxFrames = {
		{0, 0, 0, 2, 10, -6, 4, 20, -12, 3, -5, -6, 1, -15, 0, 4, -25, 6}, {3, 0, 0, 0, -6, 6, 1, 0, -8, 2, 5, 5}, {3, -126, 12, 0, -103, -45, 3, -91, -18, 4, -53, -28, 3, -26, 0, 0, -9, 15, 0, 36, -20, 1, 51, 9, 4, 52, -52, 4, 77, -32, 4, 106, 20, 2, 123, -17}
	};

	/**
	 * Each row is a sequence of frame numbers; animFrames keeps one position per row, and
	 * updateTransition advances that position modulo the row length.
	 * Each row is an animation sequence of indexes into frameRects. drawSprites picks the row
	 * by part id and the element by animFrames[part].
	 */
	public static final byte[][] frameIndexes = {{4, 5, 2, 3, 0, 1, 0, 3, 2, 5}, {4, 2, 0, 2}, {5, 3, 1, 3}, {4, 3, 0, 1, 0, 1, 0, 3}, {4, 5, 2, 3, 2, 5}};

	/**
	 * Source rectangles {x, y, width, height} inside starEffectImage. For example {0,22,19,19} is
	 * a 19x19 frame whose top-left corner is at (0,22).
	 */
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
	public Image starEffectImage;
	public Image[] panelImages;
	public Image logoImage;
	public Image backdropImage;
	public Image barBackdrop;
	public Image npcBarImage;

	public static Image shadow0Image;

	public static Image shadow1Image;
	public int iconIndex;

	public int animTick;

	public int selectedIndex;

	public byte initialSelection;

	/**
	 * Index 0..4 of the highlighted title-menu row.
	 */
	public byte titleRow;

	public byte menuCursor;

	/**
	 * Multi-purpose counter: the scroll position in events 0 and 17, a step count inside several
	 * event 10 phases, and load progress (0 to 100) in startMission.
	 * Scene progress counter that drives scrolling positions; drawTitle also reuses it as a row y
	 * coordinate.
	 */
	public int scrollOffset;
	public int blinkTimer;
	public int blinkTick;
	public int lineCount;

	public byte cursorOffset;

	public byte gridRow;

	public WipeoutStage wipeOutScene;

	public InfiltrationLevel infiltrationScene;
	public WipeoutScene destructionScene;
	public LevelScreen assassinationScene;
	public DuelScreen duelScene;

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
	 * The help flags of Wipe Out, Destruction, Assassination and Duel belong to events 6, 3/12, 4
	 * and 10. When one is set, completing its event requests screen 35 once and clears the flag.
	 */
	public boolean showWipeOutHelp;
	public boolean showDestructionHelp;
	public boolean showInfiltrationHelp;
	public boolean showAssassinationHelp;

	public boolean showDuelHelp;

	public boolean routeATaken;
	public boolean routeBTaken;

	public boolean routeCTaken;
	/**
	 * Set on completing event 9 when menuIndex is 16 to 24.
	 */
	public boolean routeChoicePending;

	/**
	 * Holds Countdown objects that paint draws after the current screen on every frame; onEvent
	 * adds them for event 11.
	 */
	public Vector effects;

	public Vector finishedEffects;
	public static boolean initialized;
	private boolean backgroundedFlag;
	public int soundLevel;
	public int volumeLevel;
    public boolean showPortrait;
    private boolean showDialogBox;
    public boolean battleActive;
    public boolean relocated;

        /**
         * Column indexes into bestScores[row] and levelGrid[grid][row]. The first column is shown
         * zero-padded to five digits, the second with a percent sign.
         */
        private static final int SCORE_COLUMN = 0;
        private static final int RATE_COLUMN  = 1;
	
    /**
     * Passing false to GameCanvas keeps key events flowing to the key callbacks. The state arrays
     * are not allocated here; loadResources must run before any screen updates.
     */
    public FoxyCanvas(Foxy midlet) {
    	super(false);
		hidden = false;
		destroyed = false;
		super.setFullScreenMode(true);
		this.midlet = midlet;
		currentTime = 0L;
		lastFrameTime = 0L;
    }

    /**
     * The 28-, 19- and 18-entry arrays here match the hard-coded loop bounds in resetStageState,
     * resetGameState and updateMissionList, so a size change must be made in all of them. All
     * images load in one try block, so the first missing resource leaves every later image,
     * textRenderer and both effect vectors null.
     */
    public final void loadResources() { // data initialization
		try {
			currentSound = -1;
			initialized = false;
		} catch (Exception e) {
		}

		visited = new boolean[28];
		cleared = new boolean[28];
		missionList = new int[28];
		hasMedal = new boolean[19];
		history = new int[28];
		clearedList = new int[28];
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
     * Clears per-run progress like resetGameState but keeps levelGrid, bestScores, the help and
     * route flags and the effect lists; it reads no saved data and requests no screen, so the
     * caller keeps control of the flow.
     */
    private void resetStageState() {
		loopIndex = 0;

		while(loopIndex < 28) {
			visited[loopIndex] = false;
			cleared[loopIndex] = false;
			missionList[loopIndex] = -1;
			history[loopIndex] = -1;
			clearedList[loopIndex] = -1;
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
		// updateMissionList rebuilds missionList with just slot 0 and starts the cursor there.
		history[0] = 0;
		currentMission = 0;
		missionList[0] = 0;
		progress.stage = 0;
		progress.points = 0;
		progress.rate = 0;
		location = 0;
		menuIndex = -1;
		storyMode = true;
		freeMode = false;
		showUnlockNotice = false;
	}

	/**
	 * Wipes progress, the level grid, best scores and flags, and only then calls loadRank and
	 * loadOptions, so whatever they set is not overwritten. It ends by queueing screen 0.
	 */
	private void resetGameState() {
		loopIndex = 0;

		while(loopIndex < 28) {
			visited[loopIndex] = false;
			cleared[loopIndex] = false;
			missionList[loopIndex] = -1;
			history[loopIndex] = -1;
			clearedList[loopIndex] = -1;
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
		missionList[0] = 0;
		progress.stage = 0;
		progress.points = 0;
		progress.rate = 0;
		menuIndex = -1;
		storyMode = true;
		freeMode = false;
		showUnlockNotice = false;
		showWipeOutHelp = true;
		showDestructionHelp = true;
		showInfiltrationHelp = true;
		showAssassinationHelp = true;
		showDuelHelp = true;
		routeATaken = false;
		routeBTaken = false;
		routeCTaken = false;
		routeChoicePending = false;
		levelChanged = false;
		finishedEffects.removeAllElements();
		effects.removeAllElements();
		loadRank();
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
	 * Frees the city backdrop; updateMainMenu and updateMissionList reload it on entry when it is
	 * null.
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
					midlet.quit();
					return;
				}

				currentTime = System.currentTimeMillis();
				if (!hidden && currentTime - lastFrameTime > 40L) {
					lastFrameTime = currentTime;
					// Keys are handled under the same lock, so a key that changes screenId and
					// entering cannot land between this step's reads of the two.
					synchronized (this) {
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
								updateBar();
								break;
							case 3:
								if (!entering) {
									wipeOutScene.update();
								} else {
									panelImages[0] = null;
									panelImages[1] = null;
									busy = true;
									playMusic(3, -1);
									if (lastSel != 28) {
										wipeOutScene.resetStage();
										wipeOutScene.startRound();
									}

									busy = false;
									entering = false;
								}
								break;
							case 4:
								if (!entering) {
									destructionScene.update();
								} else {
									panelImages[0] = null;
									panelImages[1] = null;
									busy = true;
									playMusic(4, -1);
									if (lastSel != 28) {
										destructionScene.start();
										destructionScene.reset();
										destructionScene.startTimer();
									}

									busy = false;
									entering = false;
								}
								break;
							case 5:
								if (!entering) {
									infiltrationScene.update();
								} else {
									panelImages[0] = null;
									panelImages[1] = null;
									busy = true;
									playMusic(0, -1);
									if (lastSel != 28) {
										infiltrationScene.load();
										infiltrationScene.reset();
										infiltrationScene.startTimer();
									}

									busy = false;
									entering = false;
								}
								break;
							case 6:
								if (!entering) {
									assassinationScene.update();
								} else {
									panelImages[0] = null;
									panelImages[1] = null;
									busy = true;
									playMusic(0, -1);
									if (lastSel != 28) {
										assassinationScene.initLevel();
										assassinationScene.resetLevel();
										assassinationScene.startGame();
									}

									busy = false;
									entering = false;
								}
								break;
							case 7:
								if (!entering) {
									duelScene.update();
								} else {
									panelImages[0] = null;
									panelImages[1] = null;
									busy = true;
									playMusic(5, -1);
									if (lastSel != 28) {
										duelScene.startDuel();
										duelScene.reset();
										duelScene.startGame();
									}

									busy = false;
									entering = false;
								}
								break;
								case 10:
									// storyMode decides between finishMission and saveRankAndExit;
									// both reset methods set it to true.
									if (storyMode) {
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
								updateTalk();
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
								updateMissionList();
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
								updateRankResetDialog();
								break;
							case 34:
								cancelPendingInit();
								break;
							case 35:
								loadHelpPages();
								break;
							case 36:
								updateResetDialog();
								break;
							case 37:
								updateRouteSelect();
								break;
							default:
								break;
						}

						// Effects queued in finishedEffects are removed from effects before the
						// stepping loop, so they are not stepped again this tick.
						for(int updateEffect = 0; updateEffect < finishedEffects.size(); ++updateEffect) {
							effects.removeElement(finishedEffects.elementAt(updateEffect));
							finishedEffects.removeElementAt(updateEffect--);
						}

						// Every element is cast to Countdown, so effects may hold only Countdown
						// objects; anything else throws ClassCastException here.
						for(int updateEffect = 0; updateEffect < effects.size(); ++updateEffect) {
							((Countdown)effects.elementAt(updateEffect)).step();
						}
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
				eventQueued = true;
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
	 * animation; updateResetDialog and updateRouteSelect do the same.
	 */
	private void updateRankResetDialog() {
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

	private void updateResetDialog() {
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

	private void updateRouteSelect() {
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
	private void drawRankResetDialog(Graphics g) {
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
	 * Same layout as drawRankResetDialog with an extra text line, so the answers move to rows 107
	 * and 122 and the icon to 105 + 15 × selectedIndex.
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
	 * routeATaken, Route B routeBTaken, Route C routeCTaken. selectedIndex 0 to 2 maps to rows 84,
	 * 104 and 124.
	 */
	private void drawRouteSelect(Graphics g) {
		drawPanel(g, 0, 34, 176, 140);
		g.setClip(0, 34, 176, 140);
		g.setColor(16777215);
		g.drawString("SELECT THE MISSION ROUTE", 88, 44, 17);
		if (routeATaken) {
			g.setColor(10027161);
		} else {
			g.setColor(16751103);
		}

		g.drawString("Route A", 88, 84, 17);
		if (routeBTaken) {
			g.setColor(10027161);
		} else {
			g.setColor(16751103);
		}

		g.drawString("Route B", 88, 104, 17);
		if (routeCTaken) {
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
	 * Rebuilds missionList from history so that each recorded slot maps to itself, then places the
	 * cursor. With history {0, 4, -1, ...} it sets missionList[0] = 0 and missionList[4] = 4. If
	 * slot 0 is visited and slot 4 is not, the loop stops at 4 with selectedIndex 3 and
	 * scrollOffset 1.
	 * Every history value must be below 28 to index missionList.
	 */
	private void updateMissionList() {
		if (entering) {
			if (backdropImage == null) {
				reloadCityBackground();
			}

			busy = true;
			loopIndex = 0;
			loopIndex = 0;

			while(loopIndex < missionList.length) {
				missionList[loopIndex] = -1;
				loopIndex++;
			}

			loopIndex = 0;

			// Stops at the first -1, so history must list its recorded slots before any -1 gap.
			while(loopIndex < history.length && history[loopIndex] != -1) {
				int slot = history[loopIndex];
				missionList[slot] = slot;
				loopIndex++;
			}

			// place the cursor on the first unvisited entry, scrolling past the fourth row
			for(loopIndex = 0; loopIndex < missionList.length; ++loopIndex) {
				if (missionList[loopIndex] != -1) {
					if (loopIndex > 3) {
						selectedIndex = 3;
						scrollOffset = loopIndex - 3;
					} else {
						selectedIndex = loopIndex;
					}

					// If every recorded slot is visited, the loop runs to the end and the cursor
					// rests on the last recorded slot.
					if (!visited[missionList[loopIndex]]) {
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


	/*
	 * Runs the game's menu screens on a GameCanvas. It saves and loads the option, story and rank
	 * records; paints mission select, the bar talk menu, options, about and help; and sets up each
	 * location's images and characters. Setup methods share one pattern: when entering is set, they do
	 * their one-time work with busy raised and then clear entering; otherwise they move to another
	 * screen with requestScreen. Paint methods read what setup left behind, such as barIds,
	 * talkCount, menuLabels and selectedIndex. Several paint methods reuse int fields like
	 * loopIndex, scrollOffset, blinkTick and blinkTimer as counters or positions, so painting
	 * changes those values.
	 */


    
    
    /**
     * Runs in two phases. With entering set, it saves the story, and also the ranks when storyMode
     * is set and lastSel is 15. It then returns before busy is cleared, so busy stays true. On a
     * later call it picks the next screen: 1 or 20 under storyMode depending on lastSel, otherwise
     * 21 only if freeMode. Then it clears busy.
     */
    private void finishMission() {
        if (this.entering) {
            this.busy = true;
            this.saveStory();
            if (this.storyMode) {
                if (this.lastSel == 15) {
                    this.saveRanks();
                }
            }
            this.entering = false;
            return;
        } else if (this.storyMode) {
            if (this.lastSel == 15) {
                this.requestScreen(1);
            } else {
                this.requestScreen(20);
            }
        } else if (this.freeMode) {
            this.requestScreen(21);
        }
        this.busy = false;
    }
    
    /**
     * On its entering call it only writes the rank record; any later call goes to screen 21.
     */
    private void saveRankAndExit() {
        if (this.entering) {
            this.busy = true;
            this.saveRanks();
            this.entering = false;
            this.busy = false;
        } else {
            this.requestScreen(21);
        }
    }
    
    /**
     * With no option record yet, it starts with soundLevel 3 and music on; otherwise it takes
     * soundLevel and the music flag (1 means on) from the first two stored ints. In both cases it
     * then calls setMusicVolume.
     */
    private void loadOptions() {
        this.saveStore = new RecordStoreHelper();
        if (RecordStoreHelper.getRecordCount("Foxy_option") < 1) {
            this.soundLevel = 3;
            this.musicWasPlaying = true;
        } else {
            final int[] optData = RecordStoreHelper.readRecordInts("Foxy_option", 2, 1);
            this.soundLevel = optData[0];
            this.musicWasPlaying = (optData[1] == 1);
        }
        this.setMusicVolume();
        this.saveStore = null;
    }
    
    /**
     * Writes the option record in the two-int layout loadOptions reads back: soundLevel, then 1 or
     * 0 for music.
     */
    private void saveOptions() {
        this.saveStore = new RecordStoreHelper();
        RecordStoreHelper.writeRecordInts("Foxy_option", new int[] { this.soundLevel, this.musicWasPlaying ? 1 : 0 }, 1);
        this.saveStore = null;
    }
    
    /**
     * Packs the story record in a fixed order. There are 6 progress and location ints, then 28
     * each of history, visited and cleared, 18 each of completed and hasMedal, 28 clearedList, and
     * 9 single flags. That gives 6 + 84 + 36 + 28 + 9 = 163, so the 36 extra flags make 199 ints.
     * Any reader must use this same order.
     */
    private void saveStory() {
        // The 163 is the fixed part counted above; changing any array length or adding a flag must
        // change this constant too.
        final int[] data = new int[163 + this.talkRead.length];
        int pos = 0;
        data[pos++] = this.progress.stage;
        data[pos++] = this.progress.experience;
        data[pos++] = this.progress.points;
        data[pos++] = this.progress.rate;
        data[pos++] = this.progress.characterIndex;
        data[pos++] = this.location;
        // Booleans are stored as 1 or 0, because the record holds only ints.
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = this.history[this.loopIndex];
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = (this.visited[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = (this.cleared[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 18; ++this.loopIndex) {
            data[pos++] = (this.completed[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 18; ++this.loopIndex) {
            data[pos++] = (this.hasMedal[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = this.clearedList[this.loopIndex];
        }
        data[pos++] = (this.showWipeOutHelp ? 1 : 0);
        data[pos++] = (this.showDestructionHelp ? 1 : 0);
        data[pos++] = (this.showInfiltrationHelp ? 1 : 0);
        data[pos++] = (this.showAssassinationHelp ? 1 : 0);
        data[pos++] = (this.showDuelHelp ? 1 : 0);
        data[pos++] = (this.routeATaken ? 1 : 0);
        data[pos++] = (this.routeBTaken ? 1 : 0);
        data[pos++] = (this.routeCTaken ? 1 : 0);
        data[pos++] = (this.routeChoicePending ? 1 : 0);
        for (this.loopIndex = 0; this.loopIndex < this.talkRead.length; ++this.loopIndex) {
            data[pos++] = (this.talkRead[this.loopIndex] ? 1 : 0);
        }
        this.saveStore = new RecordStoreHelper();
        RecordStoreHelper.writeRecordInts("Foxy_story", data, 1);
        this.saveStore = null;
    }
    
    /**
     * Stores 3 best-score pairs (6 ints), then for each of 28 missions 3 pairs from levelGrid (168
     * ints), filling exactly 174 ints.
     */
    private void saveRanks() {
        final int[] rankData = new int[174];
        int pos = 0;
        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
            rankData[pos++] = this.bestScores[this.loopIndex][0];
            rankData[pos++] = this.bestScores[this.loopIndex][1];
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            for (this.innerIndex = 0; this.innerIndex < 3; ++this.innerIndex) {
                rankData[pos++] = this.levelGrid[this.loopIndex][this.innerIndex][0];
                rankData[pos++] = this.levelGrid[this.loopIndex][this.innerIndex][1];
            }
        }
        this.saveStore = new RecordStoreHelper();
        RecordStoreHelper.writeRecordInts("Foxy_rank", rankData, 1);
        this.saveStore = null;
    }
    
    /**
     * Shows at most four rows, from scrollOffset to scrollOffset + 3, starting at y 55 and
     * stepping 15. blinkTick serves as the row index and blinkTimer as the row's y. The
     * highlighted row is selectedIndex + scrollOffset. Example: with 6 entries and scrollOffset 2,
     * rows 2 to 5 are shown; the up arrow is drawn, but the down arrow is not, because 2 + 4 is
     * not less than 6.
     */
    private void paintMissionSelect(final Graphics g) {
        this.drawTopBackdrop(g);
        this.drawPanel(g, 28, 20, 120, 110);
        g.setClip(28, 20, 120, 110);
        g.setColor(16751103);
        g.drawString("Mission Select", 88, 30, 17);
        this.blinkTimer = 55;
        for (this.blinkTick = this.scrollOffset, g.setColor(16777215); this.blinkTick < this.missionList.length && this.blinkTick <= this.scrollOffset + 3; ++this.blinkTick) {
            // An entry of -1 shows a placeholder name; real entries show the mission number plus
            // one, so mission 0 reads MISSION 1.
            if (this.missionList[this.blinkTick] == -1) {
                if (this.selectedIndex + this.scrollOffset == this.blinkTick) {
                    g.setColor(3342489);
                } else {
                    g.setColor(16777215);
                }
                g.drawString("???????", 88, this.blinkTimer, 17);
            } else {
                if (this.selectedIndex + this.scrollOffset == this.blinkTick) {
                    // Colour depends both on selection and on whether the mission was visited,
                    // giving four combinations.
                    if (this.visited[this.missionList[this.blinkTick]]) {
                        g.setColor(3342489);
                    } else {
                        g.setColor(10027161);
                    }
                } else if (this.visited[this.missionList[this.blinkTick]]) {
                    g.setColor(16777215);
                } else {
                    g.setColor(16751103);
                }
                g.drawString("MISSION " + (this.missionList[this.blinkTick] + 1), 88, this.blinkTimer, 17);
            }
            this.blinkTimer += 15;
        }
        // Cursor icons are placed left and right of the highlighted row's centred label, using half
        // the text width plus one icon width from the centre x of 88.
        final String label = this.missionList[this.selectedIndex + this.scrollOffset] == -1 ? "???????" : "MISSION " + (this.missionList[this.selectedIndex + this.scrollOffset] + 1);
        g.drawImage(this.iconImages[this.iconIndex], 88 - this.textRenderer.stringWidth(label) / 2 - this.iconImages[0].getWidth(), 55 + 15 * this.selectedIndex, 17);
        g.drawImage(this.iconImages[this.iconIndex], 88 + this.textRenderer.stringWidth(label) / 2 + this.iconImages[0].getWidth(), 55 + 15 * this.selectedIndex, 17);
        // The down arrow appears only while entries remain below the four visible rows.
        if (this.scrollOffset + 4 < this.missionList.length) {
            g.setClip(84, 115, 8, 5);
            g.drawImage(this.arrowImage, 76, 112, 20);
        }
        if (this.scrollOffset > 0) {
            g.setClip(84, 47, 8, 5);
            g.drawImage(this.arrowImage, 84, 47, 20);
        }
        this.paintMissionInfo(g, this.missionList[this.selectedIndex + this.scrollOffset]);
        this.drawSoftKeys(g, null, "BACK");
    }
    
    /**
     * Draws name, type and a third row for mission, where -1 shows placeholders. The type label
     * comes from missionScreen(mission), and values 3 to 7 have labels. y tracks the rows: it is
     * 154 after Name and Type when mission is -1 or a type matched, so the third row goes at 168.
     */
    private void paintMissionInfo(final Graphics g, int mission) {
        int y = 133;
        this.drawPanel(g, 6, 133, 164, 50);
        g.setClip(6, 133, 164, 50);
        g.setColor(16777215);
        y += 7;
        g.drawString("Name", 15, 140, 20);
        y += 14;
        g.drawString("Type", 15, 154, 20);
        if (mission == -1) {
            y -= 14;
            g.drawString(": ????????", 48, 140, 20);
            y += 14;
            g.drawString(": ????????", 48, 154, 20);
        } else {
            y -= 14;
            g.drawString(": " + Config.missionNames[mission], 48, 140, 20);
            switch (missionScreen(mission)) {
                case 3: {
                    y += 14;
                    g.drawString(": Wipe Out", 48, 154, 20);
                    break;
                }
                case 4: {
                    y += 14;
                    g.drawString(": Destruction", 48, 154, 20);
                    break;
                }
                case 5: {
                    y += 14;
                    g.drawString(": Infiltration", 48, 154, 20);
                    break;
                }
                case 6: {
                    y += 14;
                    g.drawString(": Assasination", 48, 154, 20);
                    break;
                }
                case 7: {
                    y += 14;
                    g.drawString(": Duel", 48, 154, 20);
                    break;
                }
            }
        }
        // In storyMode the third row is completion status from visited and cleared;
        // otherwise it is the stored high score.
        if (this.storyMode) {
            y += 14;
            g.drawString("Status", 15, y, 20);
            if (mission != -1 && this.visited[mission]) {
                g.drawString(": Mission " + (this.cleared[mission] ? "Complete" : "Fail"), 48, y, 20);
            } else {
                g.drawString(": Not Complete", 48, y, 20);
            }
        } else {
            y += 14;
            g.drawString("Hi Score", 15, y, 20);
            // levelGrid[mission][0][SCORE_COLUMN] is the first value of the first of the three
            // pairs per mission that saveRanks writes.
            g.drawString(": " + ((mission == -1) ? 0 : this.levelGrid[mission][0][SCORE_COLUMN]), 70, y, 20);
        }
    }
    
    /**
     * On its entering call it loads the costume image numbered costume + 1 and the backdrop
     * (hideout at location 7, bar elsewhere). It then fills barIds and talkCount for the location,
     * and resets the selection to initialSelection. Locations 4, 5, 6 and 8 load no boss image, so
     * backdrops[1] keeps its previous value. Later calls go back.
     */
    private void updateBar() {
        if (this.entering) {
            this.busy = true;
            try {
                this.backdrops[0] = Image.createImage("/costume/" + (this.progress.characterIndex + 1) + ".png");
                this.barBackdrop = Image.createImage("/" + ((this.location == 7) ? "hideout" : "bar") + "-BG.png");
            } catch (Exception e) {
                this.backdrops[0] = null;
            }
            switch (this.location) {
                case 0: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_0.png");
                    } catch (Exception e) {
                        this.backdrops[1] = null;
                    }
                    // Location 0 offers no talk choices, so it gets talkCount 0 and a single bar
                    // entry.
                    this.talkCount = 0;
                    this.barIds[0] = 1;
                    this.barIds[1] = -1;
                    this.barIds[2] = -1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 1: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_0.png");
                    } catch (Exception e) {
                        this.backdrops[1] = null;
                    }
                    this.barIds[0] = 1;
                    this.talkCount = 1;
                    this.barIds[1] = 11;
                    this.barIds[2] = 17;
                    this.barIds[3] = 2;
                    this.barIds[4] = 3;
                    break;
                }
                case 2: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_3.png");
                    } catch (Exception e) {
                        this.backdrops[1] = null;
                    }
                    this.barIds[0] = 11;
                    this.barIds[1] = 17;
                    this.barIds[2] = 2;
                    this.barIds[3] = 3;
                    this.talkCount = 4;
                    this.barIds[4] = 1;
                    break;
                }
                case 3: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_3.png");
                    } catch (Exception e) {
                        this.backdrops[1] = null;
                    }
                    this.barIds[0] = 12;
                    this.barIds[1] = 18;
                    this.barIds[2] = 4;
                    this.talkCount = 3;
                    this.barIds[3] = 1;
                    this.barIds[4] = -1;
                    break;
                }
                case 4: {
                    this.barIds[0] = 13;
                    this.barIds[1] = 5;
                    this.barIds[2] = 6;
                    this.barIds[3] = 7;
                    this.talkCount = 4;
                    this.barIds[4] = 1;
                    break;
                }
                case 5: {
                    this.barIds[0] = 14;
                    this.barIds[1] = 8;
                    this.talkCount = 2;
                    this.barIds[2] = 1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 6: {
                    this.barIds[0] = 15;
                    this.barIds[1] = 9;
                    this.talkCount = 2;
                    this.barIds[2] = 1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 7: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_2.png");
                    } catch (Exception e) {
                        this.backdrops[1] = null;
                    }
                    // Only this location starts music from setup.
                    this.playMusic(1, -1);
                    this.barIds[0] = 10;
                    this.talkCount = 1;
                    this.barIds[1] = -1;
                    this.barIds[2] = -1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 8: {
                    this.talkCount = 0;
                    this.barIds[0] = -1;
                    this.barIds[1] = -1;
                    this.barIds[2] = -1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
            }
            this.selectedIndex = this.initialSelection;
            this.resetAnimFrame();
            this.blinkTick = 0;
            this.entering = false;
            this.busy = false;
            // Location 0 goes straight on to screen 18 after its setup.
            if (this.location == 0) {
                this.requestScreen(18);
            }
        } else {
            this.advanceAnimFrame();
        }
    }
    
    /**
     * Draws the bar (or hideout) backdrop, then each filled slot from the last to the first, so lower slots are
     * painted over higher ones. Each slot is clipped to a 24 by 50 cell at its HIT_BOXES position.
     * The sheet is shifted up by row times 50 and left by 24 for the selected slot. Example: bar
     * id 2 maps to row 2 and position (61,62), so the sheet's top is drawn at y 62 - 100 = -38.
     */
    private void drawSprites(final Graphics g) {
        this.drawBottomBackdrop(g);
        for (int i = this.barIds.length - 1; i > -1; --i) {
            if (this.barIds[i] != -1) {
                final int tileIdx = FoxyCanvas.tileTable[this.barIds[i]] % 9;
                g.setClip(FoxyCanvas.HIT_BOXES[tileIdx][0], FoxyCanvas.HIT_BOXES[tileIdx][1], 24, 50);
                g.drawImage(this.npcBarImage, FoxyCanvas.HIT_BOXES[tileIdx][0] - ((i == this.selectedIndex) ? 24 : 0), FoxyCanvas.HIT_BOXES[tileIdx][1] - FoxyCanvas.tileTable[this.barIds[i]] * 50, 20);
            }
        }
        // The marker icon sits above the selected cell, raised by iconIndex; anchor 36 is
        // BOTTOM|LEFT, so the clip is set one icon height above the drawing point.
        if (this.selectedIndex != -1 && this.talkCount > 0) {
            final int tile = FoxyCanvas.tileTable[this.barIds[this.selectedIndex]] % 9;
            g.setClip(FoxyCanvas.HIT_BOXES[tile][0] + 4, FoxyCanvas.HIT_BOXES[tile][1] - this.iconIndex - FoxyCanvas.icons[9].getHeight(), FoxyCanvas.icons[9].getWidth(), FoxyCanvas.icons[9].getHeight());
            g.drawImage(FoxyCanvas.icons[9], FoxyCanvas.HIT_BOXES[tile][0] + 4, FoxyCanvas.HIT_BOXES[tile][1] - this.iconIndex, 36);
        }
    }
    
    /**
     * Lists the first talkCount entries of barIds by CHARACTER_NAMES in a panel 9 + 14 per entry
     * high; 4 entries give 65 pixels. Rows start at y 13 and step 14.
     */
    private void paintTalkMenu(final Graphics g) {
        this.drawSprites(g);
        this.drawPanel(g, 5, 138, 166, 50);
        g.setClip(5, 138, 166, 50);
        g.setColor(16777215);
        if (this.talkCount > 0) {
            if (this.lineCount != -1 || this.hasMedal[9]) {
                g.drawString("Who will you talk with ?", 88, 158, 17);
            }
            this.drawPanel(g, 106, 6, 60, 9 + 14 * this.talkCount);
            g.setClip(106, 6, 60, 9 + 14 * this.talkCount);
            int yPos = -1;
            for (int i = 0; i < this.talkCount; ++i) {
                g.setColor((i == this.selectedIndex) ? 3342489 : 16777215);
                final String talkName = FoxyCanvas.CHARACTER_NAMES[this.barIds[i]];
                yPos += 14;
                g.drawString(talkName, 126, yPos, 20);
            }
            g.drawImage(this.iconImages[this.iconIndex], 111, 17 + 14 * this.selectedIndex, 6);
        }
        else {
            g.drawString("@ It's closed! @", 88, 158, 17);
        }
        // While lineCount is -1 and hasMedal[9] is false, the prompt is suppressed and this
        // message takes its place at the same spot.
        if (this.lineCount == -1 && !this.hasMedal[9]) {
            g.setColor(16777215);
            g.drawString("You must talk to Lily first...", 88, 158, 17);
        }
        this.drawSoftKeys(g, null, "BACK");
        // When showUnlockNotice is set, a notice is drawn over the menu. At location 7 it lists
        // missions 16 to 18; elsewhere it names the mission history[currentMission].
        if (this.showUnlockNotice) {
            if (this.location == 7) {
                this.drawPanel(g, 5, 44, 166, 62);
                g.setClip(5, 44, 166, 62);
                g.setColor(6724095);
                g.drawString("Got New Missions", 88, 46, 17);
                g.setColor(16751103);
                g.drawString("\" " + Config.missionNames[16] + " \"", 88, 61, 17);
                g.drawString("\" " + Config.missionNames[17] + " \"", 88, 76, 17);
                g.drawString("\" " + Config.missionNames[18] + " \"", 88, 91, 17);
            }
            else {
                this.drawUnlockNotice(g, Config.missionNames[this.history[this.currentMission]]);
            }
        }
    }
    
    /**
     * Builds the option labels: storyMode hides Reset, so cursor ranges differ (0 to 1 versus 0 to
     * 2). Later calls go back.
     */
    private void initOptionsMenu() {
        if (this.entering) {
            this.busy = true;
            this.selectedIndex = 0;
            if (this.storyMode) {
                (this.menuLabels = new String[2])[0] = "Sound";
                this.menuLabels[1] = "Manual";
            }
            else {
                (this.menuLabels = new String[3])[0] = "Sound";
                this.menuLabels[1] = "Manual";
                this.menuLabels[2] = "Reset";
            }
            this.resetAnimFrame();
            this.entering = false;
            this.busy = false;
        }
        else {
            this.advanceAnimFrame();
        }
    }
    
    /**
     * Rows start at y 55 and step 22, with scrollOffset reused as the row y. Row 0 also shows
     * soundLevel, right-aligned at x 126 (anchor 24 is TOP|RIGHT). While row 0 is selected, two
     * 5-pixel clips at x 96 and x 136 show different parts of arrowImage as left and right arrows.
     */
    private void paintOptions(final Graphics g) {
        this.drawLogoScreen(g);
        g.setClip(55, 34, 67, 13);
        // The title comes from a shifted icons[6] image, clipped to the heading area set just
        // above.
        g.drawImage(FoxyCanvas.icons[6], -155, 21, 17);
        this.drawPanel(g, 10, 20, 156, 140);
        for (this.scrollOffset = 55, this.loopIndex = 0; this.loopIndex < this.menuLabels.length; this.scrollOffset += 22, ++this.loopIndex) {
            if (this.storyMode) {
                if (this.menuCursor == this.loopIndex) {
                    g.setColor(6724095);
                }
                else {
                    g.setColor(16777215);
                }
                g.setClip(10, 20, 156, 160);
                g.drawString(this.menuLabels[this.loopIndex], 40, this.scrollOffset, 20);
                if (this.loopIndex == 0) {
                    g.drawString("" + this.soundLevel, 126, this.scrollOffset, 24);
                }
                if (this.menuCursor == 0) {
                    g.setClip(136, 58, 5, this.arrowImage.getHeight());
                    g.drawImage(this.arrowImage, 108, 58, 20);
                    g.setClip(96, 58, 5, this.arrowImage.getHeight());
                    g.drawImage(this.arrowImage, 79, 58, 20);
                }
            }
            else {
                if (this.menuCursor == this.loopIndex) {
                    g.setColor(6724095);
                }
                else {
                    g.setColor(16777215);
                }
                g.setClip(10, 20, 156, 160);
                g.drawString(this.menuLabels[this.loopIndex], 40, this.scrollOffset, 20);
                if (this.loopIndex == 0) {
                    g.drawString("" + this.soundLevel, 126, this.scrollOffset, 24);
                }
                if (this.menuCursor == 0) {
                    g.setClip(136, 58, 5, this.arrowImage.getHeight());
                    g.drawImage(this.arrowImage, 108, 58, 20);
                    g.setClip(96, 58, 5, this.arrowImage.getHeight());
                    g.drawImage(this.arrowImage, 79, 58, 20);
                }
            }
        }
        if (this.storyMode) {}
        // The cursor icon is vertically centred (anchor 6 is VCENTER|LEFT) on 55 + cursor * 22 +
        // 5; cursor 1 gives y 82.
        g.setClip(25, 55 + this.menuCursor * 22 + 5 - this.iconImages[this.iconIndex].getHeight() / 2, this.iconImages[this.iconIndex].getWidth(), this.iconImages[this.iconIndex].getHeight());
        g.drawImage(this.iconImages[this.iconIndex], 25, 55 + this.menuCursor * 22 + 5, 6);
        this.drawSoftKeys(g, null, "BACK");
    }
    
    /**
     * Drops a pending setup without doing its work.
     */
    private void cancelPendingInit() {
        if (this.entering) {
            this.entering = false;
        }
    }
    
    /**
     * Uses textRenderer frames 6 and 3 for the two titles, then returns to frame 0, which later
     * text drawn by the shared renderer relies on.
     */
    private void paintAbout(final Graphics g) {
        this.drawLogoScreen(g);
        g.setClip(68, 34, 40, 10);
        g.drawImage(FoxyCanvas.icons[6], -166, 24, 20);
        this.drawPanel(g, 20, 60, 136, 100);
        this.textRenderer.setFrame(6);
        this.textRenderer.drawString(g, "Sexy Ninja", 88, 80, 17);
        this.textRenderer.setFrame(3);
        this.textRenderer.drawString(g, "FOXY", 88, 100, 17);
        this.textRenderer.setFrame(0);
        // The version comes from the MIDlet-Version application property.
        this.textRenderer.drawString(g, "Version " + this.midlet.getAppProperty("MIDlet-Version"), 88, 120, 17);
        this.drawSoftKeys(g, null, "BACK");
    }
    
    /**
     * Reads help pages numbered from 1 upward into LevelData objects, until reading or parsing a
     * page throws; the first failure ends the list, so pages must be numbered without gaps.
     * scrollOffset counts pages, and menuLabels holds the last page's lines.
     */
    private void loadHelp() {
        if (this.entering) {
            this.busy = true;
            this.helpPages.removeAllElements();
            final String strHelpFile = "/Help/help.txt";
            this.scrollOffset = 1;
            boolean bHelpDataParseError = false;
            // Read pages until the reader fails on a missing page
            while (!bHelpDataParseError) {
                try {
                    this.menuLabels = this.readLines(strHelpFile, this.scrollOffset);
                    this.helpPages.addElement(new LevelData(this.menuLabels));
                    ++this.scrollOffset;
                }
                catch (Exception ex) {
                    bHelpDataParseError = true;
                }
            }
            // The page cursor starts at the first loaded page; with no pages loaded, helpPages
            // stays empty.
            this.cursor = 0;
            this.entering = false;
            this.busy = false;
        }
    }

	/*
	 * Drives several game screens as handlers that do one-time setup while entering is true and then
	 * advance counters on every later call. The screens are a help-page viewer, medal awarding on
	 * confirm, a character dialog, a scrolling costume description, equipment-slot setup, paced image
	 * loading and release, ranking insertion and a timed transition animation. The handlers share and
	 * reuse fields such as timer, animTick, blinkTimer, lineCount and blinkTick, so each one
	 * re-initialises the fields it depends on when entered. Setup runs with busy set to true, and
	 * screens move on by calling requestScreen with a screen number, often returnScreen.
	 *///index of the current page

    /**
     * Reuses blinkTick, blinkTimer and lineCount as loop variables, so drawing a page overwrites
     * any blink state held in them.
     */
    private void drawPage(Graphics g) {
        clearScreen(g);
        drawPanel(g,5,3,166,182);
        g.setClip(5,3,166,182);
        g.setColor(0x00ffffff);
        LevelData page = (LevelData)helpPages.elementAt(cursor);
        // Line y positions start at 20, gain 20 after the first line and 15 after each later one,
        // giving 20, 40, 55, 70; the first line is drawn with renderer frame 1.
        for(blinkTick = 0, blinkTimer = 20, lineCount = page.getCount(); blinkTick < lineCount; blinkTick++,
                blinkTimer += blinkTick == 1?20:15) {
            textRenderer.setFrame(blinkTick == 0?1:0);
            textRenderer.drawString(g, page.getString(blinkTick), 10, blinkTimer, 20);
        }
        
        // Each 8x8 clip shows only half of arrowImage; anchor 0 places the image by its top-left
        // corner.
        g.setClip(84, 10, 8,8);
        g.drawImage(arrowImage, 84, 10, 0);
        g.setClip(84, 166, 8,8);
        //drawn 8 pixels further left so the other half of the arrow image shows through the clip
        g.drawImage(arrowImage, 76, 166, 0);
        g.setClip(0, 0, 176, 208);
        // Anchor 40 is BOTTOM | RIGHT, so the page counter ends at x 169 on the baseline y 178.
        g.drawString(new StringBuffer().append(Integer.toString(cursor + 1)).append("/28").toString(), 169, 178, 40);
        drawSoftKeys(g, null, "BACK");
    }
    /**
     * On entering, the selected bar id is matched against location, and a medal is granted only
     * once, gated by hasMedal. For example, bar id 4 at location 3 with hasMedal[3] false sets it,
     * raises currentMission from 0 to 1 and stores 5 in history[1].
     */
    private void updateTalk(){
        if(entering) {
            busy=true;
            this.loadText(true);
            // Bar 1 at location 1 moves location to 2 and records no history entry, which makes
            // bars 2 and 3 reachable.
            if(barIds[selectedIndex] == 1 && location == 1) {
                if(!hasMedal[0]) {
                    location=2;
                    hasMedal[0]=true;
                }
            } else if(barIds[selectedIndex] == 2 && location == 2) {
                if(!hasMedal[1]) {
                    hasMedal[1] = true;
                    history[++currentMission] = 3;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 3 && location == 2) {
                if(!hasMedal[2]) {
                    hasMedal[2] = true;
                    history[++currentMission] = 4;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 4 && location == 3) {
                if(!hasMedal[3]) {
                    hasMedal[3] = true;
                    history[++currentMission] = 5;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 5) {
                if(!hasMedal[4]) {
                    hasMedal[4] = true;
                    history[++currentMission] = 9;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 6) {
                if(!hasMedal[5]){
                    hasMedal[5] = true;
                    history[++currentMission] = 10;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 7) {
                if(!hasMedal[6]) {
                    hasMedal[6] = true;
                    history[++currentMission] = 11;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 8) {
                if(!hasMedal[7]) {
                    hasMedal[7] = true;
                    history[++currentMission] = 12;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 9) {
                if(!hasMedal[8]) {
                    hasMedal[8] = true;
                    history[++currentMission] = 13;
                    showUnlockNotice = true;
                }
            } else if(barIds[selectedIndex] == 10) {
                if(!hasMedal[9]) {
                    hasMedal[9] = true;
                    routeChoicePending=true;
                    showUnlockNotice = true;
                }
            }
            // The state is reset whether or not a medal was granted, so a repeat confirm takes the
            // confirmed branch below.
            cursor = 0;
            confirmed=false;
            entering=false;
            busy=false;
        }
        else if(confirmed) {
            if(location == 0) requestScreen(20);
            else requestScreen(2);
        }
    }
    
    private void drawDetails(Graphics g) {
        LevelData page;
        // When cursor is past the end, the last page is shown and cursor is pinned to the page
        // count.
        if(cursor < helpPages.size()) page = (LevelData)helpPages.elementAt(cursor);
        else {
            page = (LevelData)helpPages.lastElement();
            cursor = (byte) helpPages.size();
        }
        drawSprites(g);
        // The page speaker picks the backdrop: speakers 1, 2, 4 and 10 use backdrops[1],
        // bottom-centred at the screen bottom; speaker 0 uses backdrops[0] anchored at y 213, so its
        // bottom 5 rows fall outside the clip.
        switch(page.getSpeaker()) {
            default:break;
            case 4: case 1: case 2: case 10:
                if(backdrops[1] != null) {
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(backdrops[1], 88, 208, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 0:
                if(backdrops[0] != null) {
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(backdrops[0], 88, 213, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
        }

        drawPanel(g, 2, 120, 172, 70);
        g.setClip(5, 125, 166, 63);
        // The speaker line and text are drawn only until the dialog is confirmed. Anchor 36 is
        // BOTTOM | LEFT, so each line's baseline sits one font height below the previous one,
        // starting at 125 plus the font height.
        if(!confirmed) {
            textRenderer.setFrame(0);
            int textY;
            textRenderer.drawString(g, new StringBuffer().append(CHARACTER_NAMES[page.getSpeaker()]).append(" :")
                .toString(), 10, textY = 125 + font.getHeight(), 36);
            g.setColor(0x00ffffff);
            for(int i = 0; i < page.getCount(); i++) textRenderer.drawString(g, page.getString(i), 10,
                        textY += font.getHeight(), 36);
        }

        if(talkRead[location * 4 + selectedIndex]) drawSoftKeys(g, null, "SKIP");
    }

    /**
     * On entering, the selected costume's description is loaded and the scroll is reset. Later
     * calls wait timeLimit calls, then move descriptionScroll by speed on each call. With speed 2
     * and a 300-pixel description, the text scrolls for 150 calls after the 50-call delay, then
     * restarts at -150.
     */
    private void updateScroll() {
        if(entering) {
            busy=true;
            // selectedIndex indexes menuLabels, so progress.characterIndex must be in the range 0
            // to 8.
            selectedIndex=progress.characterIndex;
            showSuitNotice = false;
            lineCount=blinkTimer=0;
            descriptionScroll=-5;
            timer=timeLimit;
            menuLabels=new String[] {"Ninja: Well balanced but there are no outstanding attributes.",
                "Spy: Increased agility (AG) and hit points (HP) but less attack power.",
                "Commando: Increased hit points (HP) but less agility (AG).",
                "Dark: Increased attack (AT) and defensive (DF) power but less hit points (HP) and agility (AG).",
                "Ninja_S: Improved Ninja battle suit with increased attack (AT) power.",
                "Spy_S: Improved Spy battle suit with increased attack (AT) power.",
                "Commando_S: Improved Commando battle suit with increased defensive (DF) power.",
                "Dark_S: Improved Dark battle suit with increased defensive (DF) power.",
                "Paradise: No need to explain. It is the Foxy's favorite."};
            entering=false;
            busy=false;
        } else {
            // timer keeps decreasing below zero, so once the delay has passed, every call scrolls.
            if(--timer <= 0) {
                descriptionScroll += speed;
                if(descriptionScroll >= font.charsWidth(menuLabels[selectedIndex].toCharArray(), 0, menuLabels[selectedIndex].length())) descriptionScroll = -150;
            }
            if(blinkTimer > 0) --blinkTimer;
            else {
                blinkTimer = 4;//5 frames displayed per animation frame
                // lineCount alternates between 0 and 3, switching whenever the blinkTimer
                // countdown runs out.
                if(lineCount == 0) lineCount = 3;
                else lineCount = 0;
            }
        }
    }

    /**
     * Marks the clearedList slots in missionList, then hands control to resetAnimFrame once or
     * advanceAnimFrame on each later call.
     */
    private void resetSelection() {
        if(entering) {
            busy=true;
            playMusic(0, -1);
            loopIndex=0;
            this.loopIndex=0;
            while(loopIndex<missionList.length) missionList[loopIndex++]=-1;
            loopIndex=0;
            // clearedList is read up to the first -1, which acts as a terminator; for example {2,
            // 5, -1} sets missionList[2] = 2 and missionList[5] = 5. Each value must be a valid
            // index into missionList.
            while(loopIndex < clearedList.length) {
                if(clearedList[loopIndex] == -1) break;
                missionList[clearedList[loopIndex]] = clearedList[loopIndex];
                loopIndex++;
            }
            // The grid position is cleared only when the previous screen was 11.
            if(lastSel == 11) {
                this.cursorOffset=this.gridRow=0;
            }
            this.resetAnimFrame();
            busy=false;
            entering=false;
        }
        else this.advanceAnimFrame();
    }
    //specialised for different loading algorithms
    private void releaseImages() {
        if(entering) {
            busy = true;
            timer = 0;
            animTick = 0;
            entering = false;
            busy = false;
        } else {
            if(timer <= 20) {
                if(animTick > 0) --animTick;
                else {
                    animTick = 3;
                    try {
                        switch(returnScreen) {
                            default: break;
                            case 14:
                                // For screen 14, steps 0 to 9 drop backdrops 0 to 9 one per step,
                                // and step 15 asks for garbage collection.
                                if(timer < 10) backdrops[timer] = null;
                                else if(timer == 15) System.gc();
                                break;
                        }
                    } catch(Exception e) {e.printStackTrace();}
                    ++timer;
                }
            }
            else {
                menuLabels = null;requestScreen(returnScreen);
            }
        }
    }
    //specialised for different loading algorithms
    private void loadImages() {
        if(entering) {
            busy=true;
            timer = 0;
            animTick = 0;
            entering = false;
            busy=false;
        } else {
            if(timer <= 20) {
                if(animTick > 0) --animTick;
                else {
                    animTick = 3;
                    try {
                        switch(returnScreen) {
                            default: break;
                            case 14:
                                // For screen 14, even steps 0 to 18 load /costume/0.png to
                                // /costume/9.png into backdrops[timer / 2], so one image arrives
                                // every 8 calls.
                                if((timer % 2) == 0 && timer < 19) backdrops[timer/2] = Image.createImage(""
                                        .concat("/costume/").concat(Integer.toString(timer/2)).concat(".png"));
                                break;
                            case 26:
                                // For screen 26, step 0 loads costume 0 and step 5 loads the
                                // current costume image, numbered progress.characterIndex + 1.
                                if(timer == 0) backdrops[0] = Image.createImage("/costume/0.png");
                                else if(timer == 5) backdrops[1] = Image.createImage(""
                                        .concat("/costume/").concat(Integer.toString(progress.characterIndex+1)).concat(".png"));
                                break;
                        }
                    } catch(Exception e) {e.printStackTrace();}
                    ++timer;
                }
            }
            else {
                requestScreen(returnScreen);
            }
        }
    }

    /**
     * Inserts a new result into a top-three table: the three stored rows plus the candidate form
     * four rows, which are sorted, and the lowest row is dropped. After setup, blinkTick
     * alternates between 0 and 3, holding each value for 5 calls.
     */
    private void sortRankings() {
        if(entering) {
            busy=true;
            if(lastSel != 16) {
                // With freeMode, the table is levelGrid[menuIndex] and the candidate is
                // (missionScore, missionRate); otherwise it is bestScores with (progress.points,
                // progress.rate).
                if(freeMode) {
                    this.gridIndex=this.menuIndex;
                    scores=new int[4][2];
                    for(loopIndex = 0; loopIndex < 3; loopIndex++) {
                        scores[loopIndex][0]=levelGrid[this.gridIndex][loopIndex][0];
                        scores[loopIndex][1]=levelGrid[this.gridIndex][loopIndex][1];
                    }
                    scores[3][0]=missionScore;
                    scores[3][1]=missionRate;
                    try {//sort descending by the first value, then by the second
                        // Position loopIndex ends up holding the largest of rows loopIndex to 3.
                        // For example, (90,1), (70,2), (50,0) plus (80,5) becomes 90, 80, 70, 50,
                        // and the 50 row is not written back.
                        for(loopIndex = 0; loopIndex < 4; loopIndex++) {
                            for(innerIndex = 4; innerIndex > loopIndex+1; innerIndex--) {
                                if(scores[innerIndex-1][0] > scores[loopIndex][0]) {
                                    int score=scores[innerIndex-1][0], rate=scores[innerIndex-1][1];
                                    scores[innerIndex-1][0]=scores[loopIndex][0];
                                    scores[innerIndex-1][1]=scores[loopIndex][1];
                                    scores[loopIndex][0]=score;
                                    scores[loopIndex][1]=rate;
                                } else if(scores[innerIndex-1][0] == scores[loopIndex][0] && scores[innerIndex-1][1] > scores[loopIndex][1]) {
                                    int score=scores[innerIndex-1][0], rate=scores[innerIndex-1][1];
                                    scores[innerIndex-1][0]=scores[loopIndex][0];
                                    scores[innerIndex-1][1]=scores[loopIndex][1];
                                    scores[loopIndex][0]=score;
                                    scores[loopIndex][1]=rate;
                                }
                            }
                        }
                    } catch(Exception e) {e.printStackTrace();}
                    for(loopIndex = 0; loopIndex < 3; loopIndex++) {
                        levelGrid[this.gridIndex][loopIndex][0]=scores[loopIndex][0];
                        levelGrid[this.gridIndex][loopIndex][1]=scores[loopIndex][1];
                    }
                } else {
                    scores=new int[4][2];
                    for(loopIndex = 0; loopIndex < 3; loopIndex++) {
                        scores[loopIndex][0]=bestScores[loopIndex][0];
                        scores[loopIndex][1]=bestScores[loopIndex][1];
                    }
                    scores[3][0]=progress.points;
                    scores[3][1]=progress.rate;
                    for(loopIndex = 0; loopIndex < 4; loopIndex++) {
                        for(innerIndex = 4; innerIndex > loopIndex+1; innerIndex--) {
                            if(scores[innerIndex-1][0] > scores[loopIndex][0]) {
                                int score=scores[innerIndex-1][0], rate=scores[innerIndex-1][1];
                                scores[innerIndex-1][0]=scores[loopIndex][0];
                                scores[innerIndex-1][1]=scores[loopIndex][1];
                                scores[loopIndex][0]=score;
                                scores[loopIndex][1]=rate;
                            } else if(scores[innerIndex-1][0] == scores[loopIndex][0] && scores[innerIndex-1][1] > scores[loopIndex][1]) {
                                int score=scores[innerIndex-1][0], rate=scores[innerIndex-1][1];
                                scores[innerIndex-1][0]=scores[loopIndex][0];
                                scores[innerIndex-1][1]=scores[loopIndex][1];
                                scores[loopIndex][0]=score;
                                scores[loopIndex][1]=rate;
                            }
                        }
                    }
                    for(loopIndex = 0; loopIndex < 3; loopIndex++) {
                        bestScores[loopIndex][0]=scores[loopIndex][0];
                        bestScores[loopIndex][1]=scores[loopIndex][1];
                    }
                    // A gridIndex of -1 marks that the overall table, not a level row, was
                    // updated.
                    this.gridIndex=-1;
                }
            } else if(lastSel != 33)this.gridIndex=-1;
            menuLabels=new String[1];
            blinkTick=lineCount=0;
            entering=false;
            busy=false;
        } else {
            if(lineCount>0) --lineCount;
            else {
                lineCount = 4;//count rate of flashing
                if(blinkTick ==3) blinkTick=0;
                else blinkTick=3;
            }
        }
    }

    /**
     * Sets every entry of pixelBuffer to the given ARGB value; pixelBuffer must already be
     * allocated.
     */
    private void fillColors(int argb) {
        for(int i = pixelBuffer.length-1; i > -1; --i) pixelBuffer[i] = argb;
    }

    /**
     * Entering picks blinkTimer from missionScreen(menuIndex), swaps in the transition images
     * and resets the animation counters. Later calls run a four-phase timeline driven by
     * transitionTick, with transitionStage as the phase, and request screen 25 after call 120.
     */
    private void updateTransition() {
        if(entering) {
            busy=true;
            playMusic(2, 1);
            // Groups 3 to 7 map to blinkTimer values 0, 2, 1, 3 and 4; any other group leaves
            // blinkTimer unchanged.
            switch(missionScreen(menuIndex)) {
                default: break;
                case 3:
                    blinkTimer = 0;
                    break;
                case 4:
                    blinkTimer = 2;
                    break;
                case 5:
                    blinkTimer = 1;
                    break;
                case 6:
                    blinkTimer = 3;
                    break;
                case 7:
                    blinkTimer = 4;
                    break;
            }
            entering = false;
            try {
                // Old images are dropped before the new ones load. backdrops must have at least 10
                // entries for slots 8 and 9.
                this.backdrops[0]=null;
                this.backdrops[1]=null;
                this.panelImages[0]=null;
                this.panelImages[1]=null;
                this.animFrames = new int[frameIndexes.length];
                transitionTick = transitionStage = scrollX = 0;
                scrollY = 110;
                lastPage = 120;
                this.starEffectImage=Image.createImage("/star_effect.png");
                this.backdrops[1] = Image.createImage("/costume/0.png");
                this.backdrops[0] = Image.createImage(""
                        .concat("/costume/").concat(Integer.toString(progress.characterIndex+1)).concat(".png"));
                this.panelImages[0] = Image.createImage("/mission_type_ch.png");
                this.panelImages[1] = Image.createImage("/mission_type_en.png");
                this.backdrops[8] = Image.createImage("/blue-BG.png");
                this.backdrops[9] = Image.createImage("/blue-BG-2.png");
            } catch(Exception e) {e.printStackTrace();}
            // With new information waiting, the animation is skipped and screen 25 is requested
            // right away.
            if(freeMode) requestScreen(25);
            busy=false;
        } else {
            ++transitionTick;
            // Each animFrames entry wraps at its row length; for example, row 1 has 4 frames and
            // cycles 0, 1, 2, 3, 0.
            for(byte i = (byte) (this.animFrames.length - 1); i > -1; --i) this.animFrames[i] = (this.animFrames[i] + 1) % frameIndexes[i].length;
            //fillColors(pixelBuffer[0] + 0x3F000000) raises the alpha of the fill colour step by step
            switch(transitionStage) {
                default: break;
                case 0:
                    // Calls 1 to 35 lower scrollY and lastPage by 3 each, taking them from 110 and
                    // 120 to 5 and 15. Call 36 switches to phase 1 and resets the fill to
                    // transparent white.
                    if(transitionTick > 35) {++transitionStage;scrollY = 5;fillColors(0x00FFFFFF);}
                    else {scrollY -= 3;lastPage -= 3;}
                    break;
                case 1:
                    // Calls 37 to 49 move scrollX left by 41 and raise the fill alpha, so the fill
                    // goes from 0x00FFFFFF to 0x3FFFFFFF, 0x7EFFFFFF and so on, and holds at
                    // 0xFCFFFFFF, where one more step would wrap the alpha byte.
                    if(transitionTick > 49) {++transitionStage;scrollX = -165;scrollY = 116;firstPage = 178;lastPage = 120;}
                    else {scrollX -= 41;if((pixelBuffer[0] >>> 24) < 0xC0) fillColors(pixelBuffer[0] + 0x3F000000);}
                    break;
                case 2:
                    if(transitionTick > 82) {++transitionStage;scrollX = 178;scrollY = 30;firstPage = 110;lastPage = 120;fillColors(0x00FFFFFF);}
                    else {
                        // From -165, four steps of 31 reach -41, twenty-four steps of 3 reach 31
                        // while firstPage falls from 178 to 58, and four steps of 33 reach 163
                        // before call 83 resets scrollX to 178.
                        if(transitionTick > 78) scrollX += 33;
                        else if(transitionTick > 54) {scrollX += 3;firstPage -= 5;}
                        else scrollX += 31;
                        lastPage -= 3;
                    }
                    break;
                case 3:
                    if(transitionTick > 115) {++transitionStage;scrollX = -166;scrollY = 5;firstPage = -59;lastPage = 208;missionNumberX = -59;}
                    else {
                        // In reverse, scrollX goes from 178 through 14 and -58 to -158 by call
                        // 115, while firstPage falls from 110 to -10; the last four steps fade the
                        // fill again.
                        if(transitionTick > 111) {scrollX -= 25;fillColors(pixelBuffer[0] + 0x3F000000);}
                        else if(transitionTick > 87) {scrollX -= 3;firstPage -= 5;}
                        else scrollX -= 41;
                        lastPage += 3;
                    }
                    break;
                case 4:
                    if(transitionTick > 120) requestScreen(25);
                    else {
                        // From -166, four steps of 41 bring scrollX to -2 by call 120, and the
                        // next call requests screen 25.
                        if(scrollX < 0) scrollX += 41;
                        if(firstPage < 120 && transitionTick > 120) firstPage += 50;
                        if(lastPage > 120 && transitionTick > 122) lastPage -= 55;
                        if(missionNumberX < 120 && transitionTick > 124) missionNumberX += 50;
                    }break;
            }
        }
    }

	/*
	 * Drives the game's story events, save check, mission loading and options screens as per-screen
	 * handlers that are called over and over on one canvas. Each handler does one-time setup while
	 * entering is set (loading images, resetting the stage object for the current mission group,
	 * filling menuLabels), then clears entering so that later calls advance the screen one step at a
	 * time. The handlers share fields such as eventId, subState, delay, scrollOffset, cursor, busy and
	 * confirmed as counters and flags, and scrollOffset and subState mean different things in
	 * different events. The stage objects that startMission builds for missionScreen(menuIndex) are
	 * the ones loadScene later resets and drives. Screen changes all go through requestScreen with
	 * a numeric id.
	 */


    // Runs the current story event: sets it up on entry, then advances it one step per call.
    private void loadScene()
    {
        if (entering) {
            // Without eventQueued this returns with entering still set, so the call does nothing
            // until eventQueued is raised again.
            if (!this.eventQueued) {
                return;
            }
            // busy and showDialogBox are raised for the length of setup; every path that finishes
            // setup lowers busy.
            this.busy = true;
            this.showDialogBox = true;
            try {
                // Loads the costume picture numbered progress.characterIndex + 1 (index 0 loads
                // /costume/1.png); a failed load leaves the slot null instead of stopping setup.
                this.backdrops[0] = Image.createImage("/costume/" + (this.progress.characterIndex + 1) + ".png");
            } catch (Exception e) {
                this.backdrops[0] = null;
            }
            this.eventQueued = false;
            // A completed event skips its setup and goes straight to stepping. Event 9 is exempt,
            // so its stage reset and redirect check run every time.
            if (this.completed[this.eventId] && this.eventId != 9) {
                this.entering = false;
                this.busy = false;
                return;
            }
            loadText(false);
            // Music track 1 plays for the two intro texts (events 0 and 17), and track 0 for every
            // other event.
            int track = 0;
            if (this.eventId == 0 || this.eventId == 17) {
                track = 1;
            }
            playMusic(track, -1);
            // One outer try covers every event's setup, so an exception in any stage call is
            // printed and the shared cleanup at the end still runs.
            try {
                switch (this.eventId) {
                    case 0: {
                        // Intro text setup: phase 0 with a 5-call delay, scroll from 0, and a
                        // 24-line text whose last line is the name.
                        this.showPortrait = true;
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
                    // Events 3 and 12 share the fly scene; start, reset and startTimer run in
                    // that order each time.
                    case 3:
                    case 12: {
                        this.destructionScene.start();
                        this.destructionScene.reset();
                        this.destructionScene.startTimer();
                        break;
                    }
                    // Event 4 initialises and resets the bar level; event 5 reuses the same level
                    // with only a reset and its shurikens cleared.
                    case 4: {
                        this.assassinationScene.initLevel();
                        this.assassinationScene.resetLevel();
                        break;
                    }
                    case 5: {
                        this.assassinationScene.resetLevel();
                        this.assassinationScene.clearShurikens();
                        break;
                    }
                    case 6: {
                        this.wipeOutScene.initStage();
                        this.wipeOutScene.resetStage();
                        this.wipeOutScene.resetEntities();
                        // Three enemies are placed in slots 0, 1 and 2. Each goes through the same
                        // order: setEnemyState, then spawnEnemy, then updateEnemy for that slot.
                        this.wipeOutScene.spawnEnemy(0, (byte)2, (byte)3, (byte)0, (byte)0);
                        this.wipeOutScene.setEnemyState(0, 0);
                        this.wipeOutScene.updateEnemy(0);
                        this.wipeOutScene.spawnEnemy(1, (byte)1, (byte)3, (byte)1, (byte)1);
                        this.wipeOutScene.setEnemyState(1, 0);
                        this.wipeOutScene.updateEnemy(1);
                        this.wipeOutScene.spawnEnemy(2, (byte)2, (byte)3, (byte)2, (byte)0);
                        this.wipeOutScene.setEnemyState(2, 0);
                        this.wipeOutScene.updateEnemy(2);
                        break;
                    }
                    case 9: {
                        // missionScreen(menuIndex) picks the stage startMission built for this
                        // mission: 3 is wipeOutScene, 4 destructionScene, 5 infiltrationScene and 6
                        // assassinationScene. Any other group resets nothing and leaves
                        // showPortrait unchanged.
                        switch (missionScreen(this.menuIndex)) {
                            case 3: {
                                this.wipeOutScene.resetStage();
                                this.wipeOutScene.resetEntities();
                                this.showPortrait = true;
                                break;
                            }
                            case 4: {
                                this.destructionScene.reset();
                                this.destructionScene.clearSlots();
                                this.showPortrait = true;
                                break;
                            }
                            case 5: {
                                this.infiltrationScene.reset();
                                this.infiltrationScene.setHudVisible(false);
                                this.infiltrationScene.setEnemiesVisible(false);
                                this.infiltrationScene.setPlayerVisible(false);
                                this.showPortrait = true;
                                break;
                            }
                            case 6: {
                                this.assassinationScene.resetLevel();
                                this.assassinationScene.clearShurikens();
                                this.showPortrait = true;
                                break;
                            }
                        }
                        // For missions 16 to 24 with all three routes taken, event 9 hands over to
                        // event 14. eventQueued is raised so the entry branch runs again, and the
                        // early return skips the shared cleanup, leaving entering set.
                        if (this.menuIndex >= 16 && this.menuIndex <= 24 && this.routeATaken && this.routeBTaken && this.routeCTaken) {
                            this.eventQueued = true;
                            this.eventId = 14;
                            requestScreen(22);
                            this.busy = false;
                            return;
                        }
                        break;
                    }
                    case 10: {
                        // Duel intro: every layer is hidden, two backdrops are loaded and the
                        // player is parked at x 226, inactive. It starts in phase 0 with a
                        // 3-call delay, and showPortrait stays false until phase 12.
                        this.duelScene.startDuel();
                        this.duelScene.reset();
                        this.duelScene.setShowTarget(false);
                        this.duelScene.setShowUnits(false);
                        this.duelScene.setShowTarget(false);
                        this.duelScene.setShowLabels(false);
                        this.duelScene.setShowPlayer(false);
                        this.duelScene.setShowProjectiles(false);
                        try {
                            this.backdrops[2] = Image.createImage("/wipeout_enemy/nw6.png");
                            this.backdrops[3] = Image.createImage("/wipeout_enemy/nw11.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.subState = 0;
                        this.delay = 3;
                        this.duelScene.setBossState(0);
                        this.duelScene.setBossPosition(-20, -100);
                        this.duelScene.updateBoss();
                        this.duelScene.player.x = 226;
                        this.duelScene.player.active = false;
                        this.showPortrait = false;
                        break;
                    }
                    case 11: {
                        // Event 11 only hides the duel layers, and no step case below handles it.
                        this.showPortrait = true;
                        this.duelScene.setShowTarget(false);
                        this.duelScene.setShowProjectiles(false);
                        this.duelScene.setShowUnits(false);
                        this.duelScene.setShowLabels(false);
                        this.duelScene.setShowPlayer(false);
                        break;
                    }
                    case 14: {
                        // Same per-group stage reset as event 9, but without the redirect check.
                        switch (missionScreen(this.menuIndex)) {
                            case 3: {
                                this.wipeOutScene.resetStage();
                                this.wipeOutScene.resetEntities();
                                this.showPortrait = true;
                                break;
                            }
                            case 4: {
                                this.destructionScene.reset();
                                this.destructionScene.clearSlots();
                                this.showPortrait = true;
                                break;
                            }
                            case 5: {
                                this.infiltrationScene.reset();
                                this.infiltrationScene.setHudVisible(false);
                                this.infiltrationScene.setEnemiesVisible(false);
                                this.infiltrationScene.setPlayerVisible(false);
                                this.showPortrait = true;
                                break;
                            }
                            case 6: {
                                this.assassinationScene.resetLevel();
                                this.assassinationScene.clearShurikens();
                                this.showPortrait = true;
                                break;
                            }
                        }
                        break;
                    }
                    case 15: {
                        this.showPortrait = true;
                        this.wipeOutScene.resetEntities();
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
                        this.wipeOutScene.resetEntities();
                        this.wipeOutScene.spawnEnemy(0, (byte)1, (byte)3, (byte)0, (byte)0);
                        this.wipeOutScene.setEnemyState(0, 0);
                        this.wipeOutScene.updateEnemy(0);
                        break;
                    }
                    case 16: {
                        this.duelScene.setShowTarget(false);
                        this.duelScene.setShowUnits(false);
                        this.duelScene.setShowTarget(false);
                        this.duelScene.setShowLabels(false);
                        this.duelScene.setShowPlayer(false);
                        this.duelScene.setShowProjectiles(false);
                        this.showPortrait = true;
                        // Copies the image already in backdrop slot 1 into slot 2; the 10-call
                        // delay holds phase 0 before the blinking sequence.
                        this.backdrops[2] = this.backdrops[1];
                        this.subState = 0;
                        this.delay = 10;
                        this.showPortrait = true;
                        break;
                    }
                    case 17: {
                        // Second intro text: the city background is reloaded and one colour is
                        // filled before the 23-line story is set.
                        this.reloadCityBackground();
                        this.showPortrait = true;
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
                            this.barBackdrop = Image.createImage("/bar-BG.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // barIds gets 24 and 10 in its first two slots and -1 in slots 2 to 4.
                        // selectedIndex stays -1 until the scroll reaches 20 in step phase 1.
                        this.barIds[0] = 24;
                        this.barIds[1] = 10;
                        this.talkCount = 2;
                        this.barIds[2] = -1;
                        this.barIds[3] = -1;
                        this.barIds[4] = -1;
                        this.selectedIndex = -1;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
                    this.assassinationScene.update();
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
                            // Phase 1 slides the player left by 3 per step while scrollOffset is
                            // below 10. Once its x is 68 or less, scrollOffset becomes 10, and the
                            // next step lifts the player by 3, updates the duel and moves to phase
                            // 2.
                            if (this.scrollOffset < 10) {
                                this.duelScene.player.onKeyPressed(-3);
                                this.showDialogBox = false;
                                this.duelScene.updatePlayer();
                                this.delay = 0;
                                if (this.duelScene.player.x <= 68) {
                                    this.scrollOffset = 10;
                                    break;
                                }
                                break;
                            } else {
                                this.duelScene.player.onKeyReleased(-3);
                                this.busy = false;
                                this.showDialogBox = true;
                                this.duelScene.update();
                                ++this.cursor;
                                ++this.subState;
                                break;
                            }
                        }
                        case 2: {
                            this.duelScene.updatePlayer();
                            break;
                        }
                        case 3: {
                            // Phase 3 runs two volleys keyed on scrollOffset. At 0 the player is
                            // placed at (28, 100) and steps 1 to 9 update it; at 10 it is placed
                            // at (48, 100) and steps 11 to 52 update it; at 53 projectiles are
                            // cleared and phase 4 follows after a 10-call delay. It expects
                            // scrollOffset to be 0 when phase 3 begins.
                            if (this.scrollOffset == 0) {
                                this.busy = true;
                                this.showDialogBox = false;
                                this.duelScene.player.setAim(28, 100);
                                this.duelScene.player.startAttack();
                                this.duelScene.updatePlayer();
                                this.duelScene.setShowProjectiles(true);
                                this.duelScene.updateProjectiles();
                                this.delay = 0;
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 10) {
                                this.duelScene.updatePlayer();
                                this.duelScene.updateProjectiles();
                                this.duelScene.setShowProjectiles(true);
                                ++this.scrollOffset;
                                this.delay = 0;
                                break;
                            } else if (this.scrollOffset == 10) {
                                this.duelScene.player.setAim(48, 100);
                                this.duelScene.player.startAttack();
                                this.duelScene.updatePlayer();
                                this.duelScene.setShowProjectiles(true);
                                this.duelScene.updateProjectiles();
                                this.delay = 0;
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 53) {
                                this.duelScene.updatePlayer();
                                this.duelScene.updateProjectiles();
                                this.duelScene.setShowProjectiles(true);
                                ++this.scrollOffset;
                                this.delay = 0;
                                break;
                            } else {
                                this.duelScene.clearProjectiles();
                                this.showDialogBox = true;
                                ++this.subState;
                                ++this.cursor;
                                this.delay = 10;
                                break;
                            }
                        }
                        case 4: {
                            // Resets the player type to 0, then advances with a 10-call delay.
                            this.duelScene.player.setState((byte)0);
                            this.duelScene.updatePlayer();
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
                            // Phase 8 launches an effect from the player at (x + 10, y + 100)
                            // and updates for steps 1 to 18; at step 19 the player's bias is set to
                            // 0.
                            if (this.scrollOffset == 0) {
                                this.busy = true;
                                this.showDialogBox = false;
                                this.duelScene.setShowProjectiles(true);
                                this.duelScene.clearProjectiles();
                                this.duelScene.onEvent((byte)0, this.duelScene.player, 2, 0, 20, -20, this.duelScene.player.x + 10, this.duelScene.player.y + 100);
                                this.duelScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 19) {
                                this.duelScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset == 19) {
                                this.duelScene.player.startJump();
                                this.duelScene.player.setFacing((byte)0);
                                this.duelScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset <= 19 || this.duelScene.player.getState() != 4) {
                                this.showDialogBox = true;
                                this.duelScene.clearProjectiles();
                                ++this.subState;
                                ++this.cursor;
                                this.delay = 3;
                                break;
                            } else {
                                this.duelScene.update();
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
                            // Phase 11 shows the units, places the boss at (15, -30) in mode 1,
                            // and runs 23 update steps before setting its state to 0.
                            if (this.scrollOffset == 0) {
                                this.busy = true;
                                this.showDialogBox = false;
                                this.duelScene.setShowUnits(true);
                                this.duelScene.setBossPosition(15, -30);
                                this.duelScene.setBossMode((byte)1);
                                this.duelScene.update();
                                ++this.scrollOffset;
                                break;
                            } else if (this.scrollOffset < 23) {
                                this.duelScene.update();
                                ++this.scrollOffset;
                                break;
                            } else {
                                this.duelScene.setBossState(0);
                                this.duelScene.update();
                                ++this.subState;
                                this.delay = 3;
                                break;
                            }
                        }
                        // Phase 12 sets showPortrait; phase 13 only keeps the player active, so the
                        // event stays there until confirmed is set.
                        case 12: {
                            ++this.subState;
                            ++this.cursor;
                            this.busy = false;
                            this.showDialogBox = true;
                            this.showPortrait = true;
                            break;
                        }
                        case 13: {
                            this.duelScene.player.active = true;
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
                            this.wipeOutScene.setEnemyState(0, 5);
                            this.wipeOutScene.updateEnemy(0);
                            this.cursor = 11;
                            ++this.subState;
                            break;
                        }
                        case 2: {
                            this.busy = false;
                            this.showPortrait = true;
                            break;
                        }
                        case 3: {
                            this.busy = true;
                            // Starts a wave with duration 260 and elapsed 0; phase 4 ticks it
                            // until waveRunning drops, then confirms the event.
                            this.wipeOutScene.waveRunning = true;
                            this.wipeOutScene.elapsed = 0;
                            this.wipeOutScene.duration = 260;
                            ++this.subState;
                            break;
                        }
                        case 4: {
                            if (this.wipeOutScene.waveRunning) {
                                this.wipeOutScene.tickWave();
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
                        this.duelScene.setBossState(6);
                        this.duelScene.setShowUnits(true);
                        this.duelScene.setShowPlayer(true);
                        ++this.subState;
                        this.delay = 0;
                        break;
                    }
                    // Phases 2 to 15 update the boss once each, 14 updates five calls apart.
                    if (this.subState > 1 && this.subState <= 15) {
                        this.duelScene.updateBoss();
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
                            this.duelScene.setShowUnits(false);
                        }
                        else {
							this.duelScene.setShowUnits(true);
						} 
                        ++this.subState;
                        this.delay = 4;
                        break;
                    }
                    if (this.subState > 25 && this.subState <= 35) {
                        if (this.subState % 3 == 0) {
                            this.duelScene.setShowUnits(false);
                        }
                        else {
							this.duelScene.setShowUnits(true);
						} 
                        ++this.subState;
                        this.delay = 3;
                        break;
                    }
                    if (this.subState > 35 && this.subState <= 45) {
                        if (this.subState % 2 == 0) {
                            this.duelScene.setShowUnits(false);
                        }
                        else {
							this.duelScene.setShowUnits(true);
						} 
                        this.delay = 2;
                        ++this.subState;
                        break;
                    }
                    // Phases 46 to 54 keep the units hidden. At 55 the sequence ends with cursor
                    // advanced, and phases above 55 do nothing.
                    if (this.subState > 45 && this.subState < 55) {
                        this.duelScene.setShowUnits(false);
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
                        // The help flag takes priority: screen 35 is requested once and the flag
                        // is cleared, so the next completion goes to the normal screen.
                        if (this.showDestructionHelp) {
                            requestScreen(35);
                            this.showDestructionHelp = false;
                            return;
                        }
                        requestScreen(4);
                        return;
                    }
                    case 4: {
                        if (this.showAssassinationHelp) {
                            requestScreen(35);
                            this.showAssassinationHelp = false;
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
                        if (this.showWipeOutHelp) {
                            requestScreen(35);
                            this.showWipeOutHelp = false;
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
                        // Both paths request screen 10; missions 16 to 24 also set
                        // routeChoicePending.
                        if (this.menuIndex >= 16 && this.menuIndex <= 24) {
                            this.routeChoicePending = true;
                            requestScreen(10);
                            return;
                        }
                        requestScreen(10);
                        return;
                    }
                    case 10: {
                        this.backdrops[3] = null;
                        this.backdrops[2] = null;
                        if (this.showDuelHelp) {
                            requestScreen(35);
                            this.showDuelHelp = false;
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
                        // Chains into event 17: eventQueued is raised so its entry setup runs, and
                        // screen 22 is requested with the new eventId.
                        this.eventId = 17;
                        this.eventQueued = true;
                        requestScreen(22);
                        return;
                    }
                    case 17: {
                        this.backdrops[0] = null;
                        this.backdrops[1] = null;
                        this.barBackdrop = null;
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
     * Entry checks the "Foxy_story" record store. With no records it requests screen 20 in
     * storyMode, or 21 when freeMode is set; with records and freeMode it loads the state first and
     * then requests 21. Only when records exist and freeMode is false does it select item 0 and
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
                if (storyMode) {
					requestScreen(20);
				} else if (freeMode) {
					requestScreen(21);
				}
                busy = false;
                return;
            }
            if (freeMode) {
                loadStory();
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
            starEffectImage = null;
            backdrops[1] = null;
            animFrames = null;
            // Builds only the stage object for this mission's group (3 to 7). blinkTimer records
            // which one (0, 2, 1, 3 and 4 respectively), and only group 3 initialises its level
            // here.
            switch (missionScreen(menuIndex)) {
            case 3: {
                wipeOutScene = new WipeoutStage(this);
                wipeOutScene.initStage();
                blinkTimer = 0;
                break;
            }
            case 4: {
                destructionScene = new WipeoutScene(this);
                blinkTimer = 2;
                break;
            }
            case 5: {
                infiltrationScene = new InfiltrationLevel(this);
                blinkTimer = 1;
                break;
            }
            case 6: {
                assassinationScene = new LevelScreen(this);
                blinkTimer = 3;
                break;
            }
            case 7: {
                duelScene = new DuelScreen(this);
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
                switch (missionScreen(menuIndex)) {
                case 3: {
                    scrollOffset = wipeOutScene.loadNextImage();
                    break;
                }
                case 4: {
                    scrollOffset = destructionScene.loadNextImage();
                    break;
                }
                case 5: {
                    scrollOffset = infiltrationScene.loadStep();
                    break;
                }
                case 6: {
                    scrollOffset = assassinationScene.loadStep();
                    break;
                }
                case 7: {
                    scrollOffset = duelScene.loadNext();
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
            // Copies the previous selection into returnScreen, except that a lastSel of 31 leaves
            // returnScreen unchanged.
            if (lastSel != 31) {
				returnScreen = lastSel;
			}
            hud.setPaused(true);
            entering = false;
            busy = false;
        } else {
            advanceAnimFrame();
        }
    }

	/*
	 * Keeps the game's progress state and draws the result, retry, loading and exit screens on a
	 * 176x208 screen. Saved story and rank data are read from record stores into the fields. Stage
	 * text is read from resources made of chunks, each with a length prefix, and each chunk becomes a
	 * LevelData. updateResult and updateRetry do their setup on the first frame, while entering is
	 * set, and tick on later frames. The shared fields scrollOffset, blinkTimer, blinkTick and
	 * loopIndex double as timers, scroll offsets and loop counters, so any method that uses them
	 * overwrites values that other methods read.
	 */

    /**
     * The record layout is 6 progress ints, then 28 order entries, 28 played flags, 28 cleared
     * flags, 18 owned flags, 18 checked flags, 28 cleared-list entries, 5 and then 4 unlock flags,
     * and the extra flags. That adds up to 163 + 36 = 199 ints, the value of length.
     */
    private void loadStory() {

        int length = 163 + talkRead.length;

        saveStore = new RecordStoreHelper();

        // With no saved record, every field keeps its current value.
        if (RecordStoreHelper.getRecordCount("Foxy_story") < 1) {
            return;
        }

        int[] data = RecordStoreHelper.readRecordInts("Foxy_story", length, 1);
        int i = 0;
        progress.stage = data[i++];
        progress.experience = data[i++];
        progress.points = data[i++];
        progress.rate = data[i++];
        progress.characterIndex = data[i++];
        location = (byte) data[i++];
        for (loopIndex = 0; loopIndex < 28; loopIndex++) {
            history[loopIndex] = data[i++];
        }

        // the order list ends at the first -1
        loopIndex = 0;
        // The saved order must contain a -1. For example, [3, 7, -1, ...] stops at index 2 and
        // gives currentMission 1, and a -1 in the first entry gives -1.
        while (history[loopIndex] != -1) {
            loopIndex++;
        }
        currentMission = (byte) (loopIndex - 1);

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            // Flags are stored as ints, and only exactly 1 reads as true.
            if (data[i] == 1) {
                visited[loopIndex] = true;
            } else {
                visited[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            if (data[i] == 1) {
                cleared[loopIndex] = true;
            } else {
                cleared[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 18; ++loopIndex) {
            if (data[i] == 1) {
                completed[loopIndex] = true;
            } else {
                completed[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 18; ++loopIndex) {
            if (data[i] == 1) {
                hasMedal[loopIndex] = true;
            } else {
                hasMedal[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            clearedList[loopIndex] = -1;
        }

        // Entries of -1 mark empty slots; updateResult fills the first one when a stage is newly
        // cleared.
        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            clearedList[loopIndex] = data[i++];
        }

        // Index 0 to 4 maps in order onto showWipeOutHelp through showDuelHelp.
        for (loopIndex = 0; loopIndex < 5; ++loopIndex) {

            if (data[i] == 1) {
                if (loopIndex == 0) {
                    showWipeOutHelp = true;
                } else if (loopIndex == 1) {
                    showDestructionHelp = true;
                } else if (loopIndex == 2) {
                    showInfiltrationHelp = true;
                } else if (loopIndex == 3) {
                    showAssassinationHelp = true;
                } else if (loopIndex == 4) {
                    showDuelHelp = true;
                }
            } else {
                if (loopIndex == 0) {
                    showWipeOutHelp = false;
                } else if (loopIndex == 1) {
                    showDestructionHelp = false;
                } else if (loopIndex == 2) {
                    showInfiltrationHelp = false;
                } else if (loopIndex == 3) {
                    showAssassinationHelp = false;
                } else if (loopIndex == 4) {
                    showDuelHelp = false;
                }
            }

            ++i;
        }

        if (data[i] == 1) {
            routeATaken = true;
        } else {
            routeATaken = false;
        }
        ++i;
        if (data[i] == 1) {
            routeBTaken = true;
        } else {
            routeBTaken = false;
        }
        ++i;
        if (data[i] == 1) {
            routeCTaken = true;
        } else {
            routeCTaken = false;
        }
        ++i;
        if (data[i] == 1) {
            routeChoicePending = true;
        } else {
            routeChoicePending = false;
        }
        ++i;
        for (loopIndex = 0; loopIndex < talkRead.length; ++loopIndex) {
            talkRead[loopIndex] = data[i] == 1;
            ++i;
        }

        saveStore = null;
    }

    /**
     * Block numbering starts at 1, so readChunk skips the resource's first chunk. When the loop
     * ends, helpPages holds one LevelData per block, scrollOffset is one past the last block
     * loaded, and menuLabels holds whatever the final failed attempt returned.
     */
    private void loadText(boolean bar) {

        helpPages.removeAllElements();

        String path;

        if (bar) {
            // The bar text is chosen by the current chapter and the bar id at the current
            // selection.
            path = "/Txt/bar_" + location + "_" + barIds[selectedIndex] + ".txt";
        } else {
            path = "/Txt/evt_" + eventId + ".txt";
        }

        // reads numbered blocks until one fails to load
        scrollOffset = 1;
        int done = 0;
        // The loop ends only when reading the lines or building a LevelData throws.
        while (done == 0) {
            try {
                menuLabels = readLines(path, scrollOffset);
                helpPages.addElement(new LevelData(menuLabels));
                scrollOffset++;
            } catch (Exception e) {
                done = 1;
            }
        }
    }

    /**
     * The decoded chunk starts with a line count ending in '\n', followed by that many lines that
     * each end in '\n'. For example, "2\nab\ncd\n" gives {"ab", "cd"}. A failure before the array
     * exists returns null, and a failure partway through leaves null entries.
     */
    private String[] readLines(String path, int chunkIndex) {

        String[] text = null;
        try {
            int i;
            String str = new String(readChunk(path, chunkIndex), "UTF-8");
            text = new String[Integer.parseInt(str.substring(0, i = str.indexOf(10)))];

            for (int j = 0; j < text.length; j++) {
                int p = i + 1;
                // The search for '\n' starts just past the previous line's end. A "\r" before it
                // would stay in the line.
                i = str.indexOf(10, p);
                text[j] = str.substring(p, i);
            }
        } catch (Exception e) {
        }

        return text;
    }

    /**
     * The resource is a series of chunks, each led by a signed big-endian short length. The first
     * chunkIndex chunks are skipped, and the next one is returned. Any exception returns null,
     * which then makes the UTF-8 decoding in readLines throw.
     */
    private byte[] readChunk(String path, int chunkIndex) {

        byte[] data = null;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));

            // The inner catch means the stream is still closed after a read error.
            try {
                for (int j = 0; j < chunkIndex; j++) {
                    input.skip(input.readShort());
                }

                data = new byte[input.readShort()];
                input.read(data);
            } catch (Exception e) {
            }

            input.close();
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * The record holds 3 bestScores pairs and then, for each of 28 stages, 3 levelGrid pairs. That
     * is 6 + 168 = 174 ints, the count requested.
     */
    private void loadRank() {

        int off = 0;
        saveStore = new RecordStoreHelper();

        if (RecordStoreHelper.getRecordCount("Foxy_rank") < 1) {
            return;
        }

        int[] data = RecordStoreHelper.readRecordInts("Foxy_rank", 174, 1);

        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            bestScores[loopIndex][0] = data[off++];
            bestScores[loopIndex][1] = data[off++];
        }

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            for (innerIndex = 0; innerIndex < 3; ++innerIndex) {
                levelGrid[loopIndex][innerIndex][0] = data[off++];
                levelGrid[loopIndex][innerIndex][1] = data[off++];
            }
        }

        saveStore = null;
    }

    /**
     * The second image is drawn over the first, clipped to the share of 61 steps that scrollOffset
     * has reached. For example, scrollOffset 30 gives a clip 112*30/61 = 55 px wide and shows
     * "49 %".
     */
    private void paintLoading(Graphics g) {

        clearScreen(g);
        g.setClip(0, 20, 177, 69);
        g.drawImage(logoImage, 88, 5, 17);

        g.setClip(32, 80, 112, 44);
        g.drawImage(backdrops[0], 88, 80, 17);

        g.setClip(32, 80, (112 * scrollOffset) / 61, 44);
        g.drawImage(backdrops[1], 88, 80, 17);

        g.setColor(0xff99ff);
        g.setClip(0, 0, 176, 208);
        g.drawString("NOW LOADING", 88, 158, 17);
        g.drawString((100 * scrollOffset) / 61 + " %", 88, 183, 17);
    }

    private void paintExitMenu(Graphics g) {

        clearScreen(g);
        g.drawImage(backdrops[0], blinkTimer, 0, 17);
        g.drawImage(logoImage, lineCount, 192, 33);

        // Nothing but the backgrounds is drawn until blinkTimer reaches the centre, x = 88.
        if (blinkTimer >= 88) {

            // The menu image shows only while blinkTick is at most 20.
            if (blinkTick <= 20) {
                g.setClip(40, 94, 109, 11);
                g.drawImage(icons[6], 40, 74, 20);
            }

            drawSoftKeys(g, null, "EXIT");
        }
    }

    /**
     * Restarts the state that scrollStripes and the stripe banners use.
     */
    public final void resetSlide() {
        scrollOffset = 0;
        blinkTimer = 0;
    }

    /**
     * On the first call the outcome is applied once. Later calls count scrollOffset down from 20
     * and then blinkTimer down from 5, so busy stays true for 25 more frames.
     */
    private void updateResult() {
        if (entering) {
            busy = true;

            playMusic(missionWon ? 7 : 6, 1);

            levelChanged = false;

            // The stage's progress is saved only when storyMode is set.
            if (storyMode) {
                cleared[menuIndex] = missionWon;

                if (missionWon) {
                    int found = 0;

                    // Adds the stage to clearedList only once, in the first -1 slot. Because there
                    // are 28 slots for 28 stages, a free slot exists whenever the stage is not
                    // already listed.
                    for (loopIndex = 0; loopIndex < clearedList.length; ++loopIndex) {
                        if (clearedList[loopIndex] == menuIndex) {
                            found = 1;
                            break;
                        }
                    }

                    if (found == 0) {
                        loopIndex = 0;
                        while (clearedList[loopIndex] != -1) {
                            loopIndex++;
                        }
                        clearedList[loopIndex] = menuIndex;
                    }

                    if (menuIndex == 15) {
                        location = 7;
                    }
                }

                // A failed attempt still counts as played when retryOnLoss is false for the
                // stage.
                if (missionWon || !retryOnLoss[menuIndex]) {
                    visited[menuIndex] = true;

                    if (missionWon) {
                        progress.experience += missionScore;
                        progress.points += missionScore;

                        // A rate of 0 means no earlier rate; otherwise the two are averaged, so 80
                        // then 60 gives 70.
                        if (progress.rate > 0) {
                            progress.rate = (progress.rate + missionRate) / 2;
                        } else {
                            progress.rate = missionRate;
                        }

                        // Levels repeat while experience reaches the next threshold, and each one
                        // subtracts that threshold. With next thresholds of 100 and 200 and 250
                        // experience, the stage goes up once and 150 remains. The loop stops at
                        // the last threshold index.
                        if (progress.stage < Progress.thresholds.length - 1) {
                            do {
                                if (progress.experience < Progress.thresholds[progress.stage + 1]) {
                                   break;
                                }
                                progress.experience -= Progress.thresholds[progress.stage + 1];
                                progress.stage++;
                                levelChanged = true;

                            } while (progress.stage < Progress.thresholds.length - 1);
                        }
                    }
                }
            }

            // scrollOffset and blinkTimer are reused here as the two countdown delays that follow.
            scrollOffset = 20;
            blinkTimer = 5;
            blinkTick = 0;
            effects.removeAllElements();
            finishedEffects.removeAllElements();
            battleActive = false;
            entering = false;
            return;
        }

        if (scrollOffset > 0) {
            scrollOffset--;
            return;
        }

        if (blinkTimer > 0) {
            blinkTimer--;
            return;
        }

        busy = false;
    }

    /**
     * The stage's own screen, chosen by missionScreen, is painted first and stays underneath.
     * Groups other than 3 to 7 draw nothing there. The panel appears only after updateResult's
     * first countdown ends.
     */
    private void paintResult(Graphics g) {
        g.setColor(6724095);
        g.setClip(0, 0, 176, 208);

        switch (missionScreen(menuIndex)) {
            case 3:
                wipeOutScene.paint(g);
                break;
            case 4:
                destructionScene.paint(g);
                break;
            case 5:
                infiltrationScene.render(g);
                break;
            case 6:
                assassinationScene.render(g);
                break;
            case 7:
                duelScene.paint(g);
                break;
        }

        if (scrollOffset > 0) {
            return;
        }

        if (missionWon) {
            drawPanel(g, 15, 54, 146, 100);

            g.setClip(22, 68, 132, 10);
            g.drawImage(fontSheet, 22, 57, 20);

            String str = zeroPad(missionScore, 6);
            g.setClip(-7, 54, 190, 100);
            g.setColor(6724095);

            g.drawString(str, 136, 129, 24);
            g.drawString(Integer.toString(timeBonus), 136, 114, 24);
            g.drawString(Integer.toString(missionRate) + "%", 136, 99, 24);
            g.drawString("RATE", 40, 99, 20);
            g.drawString("TIME BONUS", 40, 114, 20);
            g.drawString("SCORE", 40, 129, 20);

            // With blinkTick 1 a level-up banner is drawn over the stats. progress.stage below 8
            // chooses the first message.
            if (blinkTick == 1) {
                drawPanel(g, 0, 84, 176, 40);
                textRenderer.setFrame(3);
                textRenderer.drawString(g, "Lv. UP: You " + ((progress.stage < 8) ? "got a new battle suit!" : "collected all battle suit!!"), 88, 104, 3);
            }

        } else {
            drawPanel(g, 8, 64, 160, 80);

            g.setClip(28, 74, 60, 11);
            g.drawImage(fontSheet, 28, 64, 20);

            g.setClip(98, 74, 43, 11);
            g.drawImage(fontSheet, 98, 52, 20);

            // Message type 6 shows the first text line, so lines must already hold loaded text.
            if (lastSel == 6) {
                g.setClip(8, 64, 160, 80);
                g.setColor(0xffffff);
                g.drawString(menuLabels[0], 88, 114, 17);
            }
        }
    }

    /**
     * Each retry starts with YES selected. The setup runs once, and advanceAnimFrame runs on every
     * later frame.
     */
    private void updateRetry() {

        if (entering) {
            busy = true;
            selectedIndex = 0;
            resetAnimFrame();
            entering = false;
            busy = false;
            return;
        }

        advanceAnimFrame();
    }

    private void paintRetry(Graphics g) {
        g.setClip(0, 0, 176, 208);

        switch (missionScreen(menuIndex)) {
            case 3:
                wipeOutScene.paint(g);
                break;
            case 4:
                destructionScene.paint(g);
                break;
            case 5:
                infiltrationScene.render(g);
                break;
            case 6:
                assassinationScene.render(g);
                break;
            case 7:
                duelScene.paint(g);
                break;
        }

        drawPanel(g, 8, 64, 160, 80);

        g.setClip(28, 74, 60, 11);
        g.drawImage(fontSheet, 28, 64, 20);

        g.setClip(98, 74, 43, 11);
        g.drawImage(fontSheet, 98, 52, 20);

        g.setClip(0, 0, 176, 208);
        g.setColor(0xff99ff);
        g.drawString("RETRY?", 88, 94, 17);

        // Colour 6724095 marks the selected option and white marks the other.
        if (selectedIndex == 0) {
            g.setColor(6724095);
        } else {
            g.setColor(0xffffff);
        }
        g.drawString("YES", 88, 109, 17);

        if (selectedIndex == 1) {
            g.setColor(6724095);
        } else {
            g.setColor(0xffffff);
        }
        g.drawString("NO", 88, 124, 17);

        // cursor beside the selected option
        if (selectedIndex == 0) {
            // Both rows place the cursor from the width of "YES", so it stays in one column and
            // only its centre height changes, 3 px below each option's top.
            g.drawImage(iconImages[iconIndex], 88 - textRenderer.stringWidth("YES") / 2 - iconImages[0].getWidth(), 112, 3);
        } else {
            g.drawImage(iconImages[iconIndex], 88 - textRenderer.stringWidth("YES") / 2 - iconImages[0].getWidth(), 127, 3);
        }
    }

    /**
     * Each call moves the stripe 20 px, wrapping to 0 once past the image width. blinkTimer goes 0,
     * 44, 88 and then stays at 88.
     */
    public final void scrollStripes() {
        scrollOffset += 20;
        if (scrollOffset > curtain.getWidth()) {
            scrollOffset = 0;
        }
        if (blinkTimer < 88) {
            blinkTimer += 44;
        } else {
            blinkTimer = 88;
        }
    }

    /**
     * The vertical translation is removed while drawing, so all positions are screen coordinates,
     * and it is put back at the end. Each stripe row above and below y = 104 is drawn as two
     * clipped pieces to give a scrolling wrap. With width 176 and scrollOffset 40, the left piece
     * shows image columns 40 to 175 at x 0 to 135, and the right piece shows columns 0 to 39 at x
     * 136 to 175.
     */
    public final void paintStripeBanner(Graphics g) {
        final int translateY = g.getTranslateY();

        g.translate(0, 0 - g.getTranslateY());
        g.translate(0, 0);
        g.setClip(0, 104 - curtain.getHeight() / 2, curtain.getWidth() - scrollOffset, curtain.getHeight());
        g.drawImage(curtain, 0 - scrollOffset, 104 - curtain.getHeight() / 2, 20);
        g.setClip(curtain.getWidth() - scrollOffset, 104 - curtain.getHeight() / 2, scrollOffset, curtain.getHeight());
        g.drawImage(curtain, curtain.getWidth() - scrollOffset, 104 - curtain.getHeight() / 2, 20);
        g.setClip(0, 104 + curtain.getHeight() / 2, curtain.getWidth() - scrollOffset, curtain.getHeight());
        g.drawImage(curtain, 0 - scrollOffset, 104 + curtain.getHeight() / 2, 20);
        g.setClip(curtain.getWidth() - scrollOffset, 104 + curtain.getHeight() / 2, scrollOffset, curtain.getHeight());
        g.drawImage(curtain, curtain.getWidth() - scrollOffset, 104 + curtain.getHeight() / 2, 20);
        g.setClip(0, 15, 176, 178);
        g.drawImage(backdrops[0], blinkTimer, 15, 17);

        g.translate(0, translateY);
    }

    /**
     * Same as paintStripeBanner except that it uses the second background image.
     */
    public final void paintStripeBannerLit(Graphics g) {
        final int translateY = g.getTranslateY();

        g.translate(0, 0 - g.getTranslateY());
        g.setClip(0, 104 - curtain.getHeight() / 2, curtain.getWidth() - scrollOffset, curtain.getHeight());
        g.drawImage(curtain, 0 - scrollOffset, 104 - curtain.getHeight() / 2, 20);
        g.setClip(curtain.getWidth() - scrollOffset, 104 - curtain.getHeight() / 2, scrollOffset, curtain.getHeight());
        g.drawImage(curtain, curtain.getWidth() - scrollOffset, 104 - curtain.getHeight() / 2, 20);
        g.setClip(0, 104 + curtain.getHeight() / 2, curtain.getWidth() - scrollOffset, curtain.getHeight());
        g.drawImage(curtain, 0 - scrollOffset, 104 + curtain.getHeight() / 2, 20);
        g.setClip(curtain.getWidth() - scrollOffset, 104 + curtain.getHeight() / 2, scrollOffset, curtain.getHeight());
        g.drawImage(curtain, curtain.getWidth() - scrollOffset, 104 + curtain.getHeight() / 2, 20);
        g.setClip(0, 15, 176, 178);
        g.drawImage(backdrops[1], blinkTimer, 15, 17);

        g.translate(0, translateY);
    }

    /**
     * Draws a white frame w+4 by 9, a red track and a green fill of fill*w/max pixels. For
     * example, 30 of 100 over w = 50 gives 15 px. max must be non-zero, and fill above max draws
     * past the track.
     */
    public static void drawGauge(Graphics g, int fill, int max, int w, int x, int y) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.fillRect(x, y, w + 4, 9);
        g.setColor(0xff0000);
        g.fillRect(x + 2, y + 2, w, 5);
        g.setColor(0xff00);
        g.fillRect(x + 2, y + 2, (fill * w) / max, 5);
    }

    /**
     * Time is drawn as mm:ss, 36 px after the label. The score is right-aligned x px from the
     * right edge, with its label 34 px wide placed 5 px to its left. That label's x is returned:
     * with x = 4 and a 36 px score string, it is 176 - 45 - 34 = 97.
     */
    public final int drawHud(Graphics g, int value, int x, int y) {

        int xx = x;
        g.setClip(xx + 4, y + 1, 25, 9);
        // The offset picks the label's slice out of the shared labels image.
        g.drawImage(fontSheet, xx - 189, y - 11, 20);  // TIME

        xx += 36;

        g.setClip(0, 0, 176, 16);
        g.setColor(6724095);
        String str = zeroPad(hud.getMinutes(), 2);
        g.drawString(str, xx, y, 20);
        xx += textRenderer.stringWidth(str);
        g.drawString(":", xx, y, 20);
        xx += textRenderer.charWidth(':');
        g.drawString(zeroPad(hud.getSeconds(), 2), xx, y, 20);

        str = zeroPad(value, 6);
        g.drawString(str, 176 - x, y, 24);

        xx = 176 - (x + textRenderer.stringWidth(str) + 5) - 34;
        g.setClip(xx, y + 1, 34, 9);
        g.drawImage(fontSheet, xx - 159, y - 11, 0);  // SCORE

        return xx;
    }

    /**
     * The rectangle is filled with 32 px tiles clipped to its bounds, then given a white outer
     * border and a grey inner border. The clip is left at the full screen.
     */
    public final void drawPanel(Graphics g, int x, int y, int w, int h) {

        int xx, yy;
        g.setClip(x, y, w, h);
        for (xx = 0; xx < w; xx += 32) {
            for (yy = 0; yy < h; yy += 32) {
                g.drawImage(tileImage, x + xx, y + yy, 20);
            }
        }

        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x999999);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setClip(0, 0, 176, 208);
    }

	/*
	 * Draws every screen the game shows on a fixed 176x208 canvas: the title menu, the load prompt,
	 * the main menu, scripted scenes and the battle-suit status page. drawCurrentScreen uses eventId
	 * to pick which level object paints the scene, then lays a dialogue box on top that is taken from
	 * helpPages at cursor. The draw methods share state through fields: loopIndex, innerIndex,
	 * blinkTimer and blinkTick serve as scratch counters, and drawTitle and drawStatusScreen overwrite
	 * scrollOffset and blinkTick. Any logic that reads those fields between frames will see the values
	 * left by the last paint. Every method ends with a full-screen clip, so the next drawing is not
	 * cut off by a leftover clip.
	 */

	/**
	 * Title menu: five rows at y 64, 81, 98, 115 and 132, each a 10-pixel-high clipped window into
	 * the icons[6] strip. The selected row draws the strip 10 pixels higher, so a different band
	 * of the strip shows through the same window. For titleRow 2 the clip is (63, 98, 58, 10) and
	 * the image is drawn at (-61, 88), which shows strip columns 124..181. Afterwards scrollOffset
	 * is left at 132.
	 */
	private void drawTitle(Graphics graphics) {
		clearScreen(graphics);
		graphics.setClip(0, 0, 176, 208);
		graphics.drawImage(backdrops[0], 88, 0, 17);
		graphics.drawImage(logoImage, 88, 192, 33);
		drawPanel(graphics, 28, 44, 120, 120);

		scrollOffset = 64;

		if (titleRow == 0) {
			graphics.setClip(71, scrollOffset, 35, 10);
			graphics.drawImage(icons[6], 71, scrollOffset - 10, 20);
		} else {
			graphics.setClip(71, scrollOffset, 35, 10);
			graphics.drawImage(icons[6], 71, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (titleRow == 1) {
			graphics.setClip(46, scrollOffset, 85, 10);
			graphics.drawImage(icons[6], 11, scrollOffset - 10, 20);
		} else {
			graphics.setClip(46, scrollOffset, 85, 10);
			graphics.drawImage(icons[6], 11, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (titleRow == 2) {
			graphics.setClip(63, scrollOffset, 58, 10);
			graphics.drawImage(icons[6], -61, scrollOffset - 10, 20);
		} else {
			graphics.setClip(63, scrollOffset, 58, 10);
			graphics.drawImage(icons[6], -61, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (titleRow == 3) {
			graphics.setClip(67, scrollOffset, 50, 10);
			graphics.drawImage(icons[6], -116, scrollOffset - 10, 20);
		} else {
			graphics.setClip(67, scrollOffset, 50, 10);
			graphics.drawImage(icons[6], -116, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (titleRow == 4) {
			graphics.setClip(68, scrollOffset, 44, 10);
			graphics.drawImage(icons[6], -167, scrollOffset - 10, 20);
		} else {
			graphics.setClip(68, scrollOffset, 44, 10);
			graphics.drawImage(icons[6], -167, scrollOffset, 20);
		}

		graphics.setClip(0, 0, 176, 208);

		// Two pointer icons flank the selected row: the left one at 88 - animFrames[titleRow] -
		// 12, the right one at 88 + animFrames[titleRow] + 4.
		graphics.drawImage(iconImages[iconIndex], 88 - animFrames[titleRow]
				- 12, 64 + 17 * titleRow, 20);

		graphics.drawImage(iconImages[iconIndex], 88 + animFrames[titleRow]
				+ 4, 64 + 17 * titleRow, 20);

		drawSoftKeys(graphics, "TITLE", null);
	}

	/**
	 * Resets the clip to the whole screen before filling it, so any clip the caller had set is
	 * lost.
	 */
	private static void clearScreen(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(3342387);
		graphics.fillRect(0, 0, 176, 208);
	}

	private void drawLogoScreen(Graphics graphics) {
		clearScreen(graphics);
		graphics.drawImage(logoImage, 88, 104, 3);
	}

	private void drawTopBackdrop(Graphics graphics) {
		clearScreen(graphics);
		graphics.drawImage(backdropImage, 0, 40, 20);
	}

	private void drawBottomBackdrop(Graphics graphics) {
		clearScreen(graphics);
		graphics.drawImage(barBackdrop, 0, 35, 20);
	}

	/**
	 * YES is drawn at y 122 and NO at y 138; the pointer at 121 + 16 * selectedIndex lines up with
	 * them for selectedIndex 0 or 1.
	 */
	private void drawLoadPrompt(Graphics graphics) {
		drawPanel(graphics, 4, 100, 168, 55);
		graphics.setClip(4, 100, 168, 55);
		graphics.setColor(16751103);
		graphics.drawString("LOAD EXISTING GAME ?", 88, 106, 17);
		if (selectedIndex == 0)
			graphics.setColor(6724095);
		else
			graphics.setColor(16777215);
		graphics.drawString("YES", 88, 122, 17);
		if (selectedIndex == 1)
			graphics.setColor(6724095);
		else
			graphics.setColor(16777215);
		graphics.drawString("NO", 88, 138, 17);
		graphics.drawImage(iconImages[iconIndex], 62, 121 + 16 * selectedIndex,
				20);
	}

	/**
	 * Menu rows sit at y 40 + 20 * i. Both pointer icons use anchor 17 (horizontal centre, top),
	 * so each one is shifted by animFrames plus its own width away from the centre. selectedIndex
	 * must be a valid index of both menuLabels and animFrames. The hint box only has text for
	 * selections 0..3.
	 */
	private void drawMainMenu(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		drawTopBackdrop(graphics);
		drawPanel(graphics, 28, 30, 120, 90);
		graphics.setClip(28, 30, 120, 90);

		for (loopIndex = 0; loopIndex < menuLabels.length; ++loopIndex) {
			if (selectedIndex == loopIndex)
				graphics.setColor(16751103);
			else
				graphics.setColor(16777215);
			graphics.drawString(menuLabels[loopIndex], 88, 40 + loopIndex * 20,
					17);
		}

		graphics
				.drawImage(
						iconImages[iconIndex],
						88
								- animFrames[selectedIndex]
								- iconImages[iconIndex].getWidth(),
						40 + selectedIndex * 20, 17);
		graphics
				.drawImage(
						iconImages[iconIndex],
						88
								+ animFrames[selectedIndex]
								+ iconImages[iconIndex].getWidth(),
						40 + selectedIndex * 20, 17);
		drawPanel(graphics, 10, 138, 156, 50);
		graphics.setClip(10, 138, 156, 50);
		graphics.setColor(16777215);

		switch (selectedIndex) {
		case 0:
			graphics.drawString("Gather mission information.", 20, 148, 20);
			graphics.drawString("", 20, 148 + 20, 20);
			break;

		case 1:
			graphics.drawString("Play story mode.", 20, 148, 20);
			break;

		case 2:
			graphics.drawString("Change the battle suit.", 20, 148, 20);
			break;

		case 3:
			graphics.drawString("Toggle sound and vibration.", 20, 148, 20);
		}

		graphics.setClip(0, 0, 176, 208);
		drawSoftKeys(graphics, "TITLE", null);

		// The unlock notice is chosen through two lookups: currentMission indexes history, and
		// that value indexes Config.missionNames.
		if (showUnlockNotice)
			drawUnlockNotice(graphics, Config.missionNames[history[currentMission]]);
	}

	/**
	 * Paints the scene for eventId, then unless a scene step below suppresses it, the dialogue box
	 * for the current page, and finally the soft key. The screen is blanked first, so every case
	 * starts from an empty frame.
	 */
	private void drawCurrentScreen(Graphics graphics) {
		int offsetY = 0;
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);

		switch (eventId) {
		case 0:
			clearScreen(graphics);
			graphics.setClip(0, 40, 176, 128);
			// The sky and backdrop slide upward at half the scroll speed until the backdrop
			// reaches y 40. That happens once 245 - scrollOffset / 2 is no longer above 40, which
			// is from scrollOffset 410. At 0 the backdrop sits at 245, below the 40..167 clip, and
			// the disc sits at y 60.
			if (245 - scrollOffset / 2 > 40) {
				graphics.setColor(1509417);
				graphics.fillRect(0, 40, 176, 128);
				graphics.setColor(16777215);
				graphics.fillArc(43, 60 - scrollOffset / 2, 36, 36, 0, 360);
				graphics.drawImage(backdropImage, 0, 245 - scrollOffset / 2, 20);
			} else {
				graphics.drawImage(backdropImage, 0, 40, 20);
			}

			switch (subState) {
			case 0:
				drawPanel(graphics, 6, 126, 164, 50);
				// The text toggles every 10 ticks: it is visible while blinkTick / 10 is odd, so
				// ticks 10..19, 30..39 and so on.
				if (blinkTick / 10 % 2 == 1) {
					graphics.setColor(16777215);
					graphics.drawString("RRRRRR.R..R...R !", 88, 143, 17);
				}
				break;

			case 2:
				// Tiles the background over the clipped band from y 40 to 168, stepping by the
				// tile's own size.
				for (loopIndex = 0; loopIndex < 176; loopIndex += tileImage
						.getWidth()) {
					for (innerIndex = 40; innerIndex <= 168; innerIndex += tileImage
							.getHeight()) {
						graphics.drawImage(tileImage, loopIndex, innerIndex, 20);
					}
				}

				graphics.setColor(16777215);
				// A list that moves with scrollOffset: the first label sits at 158 - scrollOffset
				// and each following one 12 pixels lower. A label is drawn only while its y lies
				// strictly between 41 and 162.
				blinkTimer = 158 - scrollOffset;

				for (loopIndex = 0; loopIndex < menuLabels.length - 1; ++loopIndex) {
					if (blinkTimer > 41 && blinkTimer < 162) {
						graphics.drawString(menuLabels[loopIndex], 88,
								blinkTimer, 17);
					}

					blinkTimer += 12;
				}

				// After the loop, loopIndex equals menuLabels.length - 1, so the last label is
				// drawn in the highlight colour using the next y slot.
				if (blinkTimer > 41 && blinkTimer < 162) {
					graphics.setColor(16751103);
					graphics.drawString(menuLabels[loopIndex], 88, blinkTimer,
							17);
				}

				// Each 8x5 clip shows one slice of arrowImage. At the bottom the image is shifted
				// left by 8, so a different slice appears than at the top.
				if (blinkTick == 1) {
					graphics.setClip(84, 170, 8, 5);
					graphics.drawImage(arrowImage, 76, 167, 20);
					graphics.setClip(84, 35, 8, 5);
					graphics.drawImage(arrowImage, 84, 35, 20);
				}
			}
			break;

		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 13:
		case 15:
			wipeOutScene.paint(graphics);
			break;

		case 3:
		case 12:
			destructionScene.paint(graphics);
			break;

		case 4:
		case 5:
			assassinationScene.render(graphics);
			break;

		case 9:
		case 14:
			// Which level object paints these events depends on missionScreen for the current
			// mission; any other result paints nothing over the black fill.
			switch (missionScreen(menuIndex)) {
			case 3:
				wipeOutScene.paint(graphics);
				break;

			case 4:
				destructionScene.paint(graphics);
				break;

			case 5:
				infiltrationScene.render(graphics);
				break;

			case 6:
				assassinationScene.render(graphics);
				break;
			}
			break;

		case 10:
			// Two figures stand at x 20 and 40 over shadows centred at y 109, with anchor 6
			// (vertical centre, left). In subState 0 the second figure is drawn with drawRegion
			// transform 2, a mirror image; later substates use transform 0, so no change.
			switch (subState) {
			case 0:
				duelScene.paint(graphics);
				graphics
						.setClip(22, 109 - shadow0Image.getHeight() / 2,
								shadow0Image.getWidth(), shadow0Image
										.getHeight());
				graphics.drawImage(shadow0Image, 22, 109, 6);
				graphics.setClip(42, 109 - shadow0Image.getHeight() / 2,
						shadow0Image.getWidth(), shadow0Image.getHeight());
				graphics.drawImage(shadow0Image, 42, 109, 6);
				graphics.setClip(20, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawImage(backdrops[2], 20, 111 - backdrops[2].getHeight(), 20);
				graphics.setClip(40, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawRegion(backdrops[2], 0, 0, backdrops[2]
						.getWidth(), backdrops[2].getHeight(), 2, 40,
						111 - backdrops[2].getHeight(), 20);
				break;

			case 1:
			case 2:
			case 3:
				duelScene.paint(graphics);
				graphics
						.setClip(22, 109 - shadow0Image.getHeight() / 2,
								shadow0Image.getWidth(), shadow0Image
										.getHeight());
				graphics.drawImage(shadow0Image, 22, 109, 6);
				graphics.setClip(42, 109 - shadow0Image.getHeight() / 2,
						shadow0Image.getWidth(), shadow0Image.getHeight());
				graphics.drawImage(shadow0Image, 42, 109, 6);
				graphics.setClip(20, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				// In substates 1..3 the first figure switches from backdrops[2] to backdrops[3]
				// once scrollOffset reaches 43.
				if (scrollOffset >= 43) {
					graphics.drawImage(backdrops[3], 20, 111 - backdrops[3].getHeight(), 20);
				} else {
					graphics.drawImage(backdrops[2], 20, 111 - backdrops[2].getHeight(),20);
				}

				graphics.setClip(40, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawRegion(backdrops[2], 0, 0, backdrops[2]
						.getWidth(), backdrops[2].getHeight(), 0, 40,
						111 - backdrops[2].getHeight(), 20);
				break;

			case 4:
				duelScene.paint(graphics);
				graphics
						.setClip(22, 109 - shadow0Image.getHeight() / 2,
								shadow0Image.getWidth(), shadow0Image
										.getHeight());
				graphics.drawImage(shadow0Image, 22, 109, 6);
				graphics.setClip(42, 109 - shadow0Image.getHeight() / 2,
						shadow0Image.getWidth(), shadow0Image.getHeight());
				graphics.drawImage(shadow0Image, 42, 109, 6);
				graphics.setClip(20, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawImage(backdrops[3], 20, 111 - backdrops[2].getHeight(), 20);
				graphics.setClip(40, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawRegion(backdrops[3], 0, 0, backdrops[3]
						.getWidth(), backdrops[3].getHeight(), 0, 40,
						111 - backdrops[2].getHeight(), 20);
				break;

			case 5:
				duelScene.paint(graphics);
				graphics
						.setClip(22, 109 - shadow0Image.getHeight() / 2,
								shadow0Image.getWidth(), shadow0Image
										.getHeight());
				graphics.drawImage(shadow0Image, 22, 109, 6);
				graphics.setClip(42, 109 - shadow0Image.getHeight() / 2,
						shadow0Image.getWidth(), shadow0Image.getHeight());
				graphics.drawImage(shadow0Image, 42, 109, 6);
				graphics.setClip(20, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawImage(backdrops[3], 20, 111 - backdrops[2].getHeight(), 20);
				graphics.setClip(40, 111 - backdrops[2].getHeight(), backdrops[2]
						.getWidth(), backdrops[2].getHeight());
				graphics.drawRegion(backdrops[3], 0, 0, backdrops[3]
						.getWidth(), backdrops[3].getHeight(), 0, 40,
						111 - backdrops[2].getHeight(), 20);
				break;

			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				duelScene.paint(graphics);
				break;
			}
			break;

		case 11:
			duelScene.paint(graphics);
			break;

		case 16:
			duelScene.paint(graphics);
			break;

		case 17:
			// Ending scene: subState 1 paints the slots, and the other substates get the sky
			// scroll. The backdrop slides up while scrollOffset < 396, with its y at 240 -
			// scrollOffset / 2, which is 43 at 395. After that it is pinned at y 40.
			if (subState == 1) {
				drawSprites(graphics);
			} else {
				clearScreen(graphics);
				graphics.setClip(0, 40, 176, 128);
				if (scrollOffset < 396) {
					graphics.setColor(1509417);
					graphics.fillRect(0, 40, 176, 128);
					graphics.setColor(16777215);
					graphics.fillArc(43, 45 - scrollOffset / 2, 36, 36, 0, 360);
					graphics.drawImage(backdropImage, 0, 240 - scrollOffset / 2, 20);
				} else {
					graphics.drawImage(backdropImage, 0, 40, 20);
				}
			}

			switch (subState) {
			case 0:
				graphics.setColor(16751103);
				// The caption rises by one pixel per three units of scrollOffset. The alpha
				// overlay drawn after it covers rows 35..169.
				graphics.drawString("Few months later...", 88, 104 - scrollOffset
						/ 3, 17);
				graphics.setClip(0, 35, 176, 135);
				graphics.drawRGB(pixelBuffer, 0, 176, 0, 35, 176, 135, true);
				break;

			case 1:
				// The overlay is left out on the frame where scrollOffset is exactly 20.
				if (scrollOffset == 20) {
					break;
				}

				graphics.setClip(0, 35, 176, 135);
				graphics.drawRGB(pixelBuffer, 0, 176, 0, 35, 176, 135, true);
				break;

			case 2:
				for (loopIndex = 0; loopIndex < 176; loopIndex += 32) {
					for (innerIndex = 40; innerIndex < 168; innerIndex += 32) {
						graphics.drawImage(tileImage, loopIndex, innerIndex, 20);
					}
				}

				graphics.setColor(16777215);
				// The list starts at scrollOffset - 300 and spaces labels 14 pixels apart. A label
				// shows only while its y lies strictly between 31 and 177, so for scrollOffset 350
				// the first label is at 50.
				blinkTimer = scrollOffset - 300;

				for (loopIndex = 0; loopIndex < menuLabels.length; ++loopIndex) {
					if (blinkTimer > 31 && blinkTimer < 177) {
						graphics.drawString(menuLabels[loopIndex], 88,
								blinkTimer, 17);
					}

					blinkTimer += 14;
				}

				if (blinkTick == 1) {
					graphics.setClip(84, 170, 8, 5);
					graphics.drawImage(arrowImage, 76, 167, 20);
					graphics.setClip(84, 35, 8, 5);
					graphics.drawImage(arrowImage, 84, 35, 20);
				}
				break;

			case 3:
				graphics.setColor(16751103);
				graphics.drawString("THE END", 88, 104, 17);
				break;

			case 4:
				graphics.setClip(0, 0, 176, 208);
				graphics.drawImage(backdrops[0], 88, 213, 33);
				drawPanel(graphics, 6, 126, 164, 66);
				graphics.setColor(6724095);
				graphics.drawString("Foxy :", 18, 132, 20);
				graphics.setColor(16777215);
				// progress.stage below 8 means suits are still left to unlock; level 8 is the top,
				// as on the status screen.
				if (progress.stage < 8) {
					graphics.drawString("You can play next round to", 20, 146, 20);
					graphics.drawString("earn more experience points", 20, 160, 20);
					graphics.drawString("for collecting all battle suits!", 20, 174, 20);
				} else {
					graphics.drawString("You have collected all battle", 20, 146, 20);
					graphics.drawString("suits, so play next round for", 20, 160, 20);
					graphics.drawString("higher score!!", 20, 174, 20);
				}

				graphics.setClip(216, 284, 11, 7);
				graphics.drawImage(arrowImage, 216, 287, 40);
			}
			break;
		}

		graphics.setClip(0, 0, 176, 208);

		// Some scenes show no dialogue box at certain steps
		if (eventId == 0) {
			if (subState != 1 || cursor > 5) {
				return;
			}
		} else if (eventId == 17) {
			if (cursor == 0 || cursor > 11) {
				return;
			}
		} else if (eventId == 13) {
			if (subState == 4) {
				return;
			}
		} else if (eventId == 16) {
			if (subState > 0 && subState < 56) {
				return;
			}
		}

		// When confirmed is true the dialogue box is hidden, but the Skip key is still drawn.
		if (!confirmed) {
			LevelData levelData;
			// A cursor past the end of helpPages reuses the last page, so extra advances never
			// index out of range.
			if (cursor < helpPages.size()) {
				levelData = (LevelData) helpPages.elementAt(cursor);
			} else {
				levelData = (LevelData) helpPages.lastElement();
			}
			// The speaker portrait is chosen by the page's getSpeaker value; values other than 0, 1,
			// 24 and 10 draw no portrait.
			if (showPortrait) {
				switch (levelData.getSpeaker()) {
				case 0:
					graphics.drawImage(backdrops[0], 88, 213, 33);
					break;

				case 1:
				case 24:
					graphics.drawImage(backdrops[2], 88, 208, 33);
					break;

				case 10:
					graphics.drawImage(backdrops[1], 88, 208, 33);
					break;
				}
			}

			// Dialogue box: speaker name followed by the text lines
			if (showDialogBox) {
				drawPanel(graphics, 2, 120, 172, 70);
				graphics.setClip(2, 120, 172, 70);
				textRenderer.setFrame(2);
				// Anchor 36 is bottom-left, so offsetY is a baseline. The speaker line sits at 125
				// plus one font height, and each text line is pre-incremented by one more height.
				// With a 12-pixel font that gives 137, then 149, 161 and so on.
				offsetY = 125 + font.getHeight();
				textRenderer.drawString(graphics,
						new StringBuffer().append(
								CHARACTER_NAMES[levelData.getSpeaker()]).append(
								" :").toString(), 10, offsetY, 36);
				textRenderer.setFrame(0);
				for (int lineIndex = 0; lineIndex < levelData.getCount(); ++lineIndex) {
					textRenderer.drawString(graphics, levelData
							.getString(lineIndex), 10, offsetY += font
							.getHeight(), 36);
				}

				// The continue arrow appears only while busy is false.
				if (!busy) {
					graphics.setClip(154, 178, 8, 5);
					graphics.drawImage(arrowImage, 146, 175, 20);
				}
			}
		}

		drawSoftKeys(graphics, null, "Skip");
	}

	/**
	 * Shows the suit at selectedIndex with its level, experience, description and four stat rows.
	 * Suits from 0 up to progress.stage can be browsed, and the side arrows show whether more lie
	 * left or right.
	 */
	private void drawStatusScreen(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		clearScreen(graphics);

		// If backdrops has no entry at selectedIndex + 1, the exception is only printed and the
		// rest of the page is still drawn.
		try {
			graphics.drawImage(backdrops[selectedIndex + 1], 88, 208, 33);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		drawPanel(graphics, 15, 148, 146, 40);
		graphics.setColor(16751103);
		graphics.drawString(new StringBuffer().append("Foxy Lv.").append(
				progress.stage + 1).toString(), 20, 168, 36);
		graphics.setClip(0, 0, 176, 208);
		textRenderer.setFrame(0);
		// "Next" shows thresholds[stage + 1] minus the current experience. If the next
		// threshold were 300 and experience 240, it would read Next 60; at level 8 it reads
		// Maximum Level.
		textRenderer
				.drawString(
						graphics,
						progress.stage < 8 ? new StringBuffer().append("Next ")
								.append(
										Progress.thresholds[progress.stage + 1]
												- progress.experience).toString()
								: "Maximum Level", 155, 168, 40);
		graphics.setColor(16777215);
		graphics.setClip(19, 171, 135, 16);
		// The description scrolls sideways by descriptionScroll inside a 135-pixel-wide clip.
		graphics.drawString(menuLabels[selectedIndex], 19 - descriptionScroll, 171, 20);
		drawPanel(graphics, 3, 5, 56, 85);
		graphics.setColor(13382604);
		graphics.drawString(CharacterTable.CHARACTER_NAMES[selectedIndex], 31,
				10, 17);
		// blinkTick is reused as a row counter starting at 50 and stepping by 15. With the
		// 24-pixel offset, the stat rows sit at y 26, 41, 56 and 71, and blinkTick is left at 95.
		blinkTick = 50;
		graphics.setColor(16777215);
		graphics.drawString("HP", 12, blinkTick - 24, 20);
		graphics.setColor(6724095);
		graphics.drawString(
				Integer.toString(CharacterTable.HP_STAT[selectedIndex]), 42,
				blinkTick - 24, 20);
		blinkTick += 15;
		graphics.setColor(16777215);
		graphics.drawString("AT", 12, blinkTick - 24, 20);
		graphics.setColor(6724095);
		graphics.drawString(
				Integer.toString(CharacterTable.POWER_STAT[selectedIndex]), 42,
				blinkTick - 24, 20);
		blinkTick += 15;
		graphics.setColor(16777215);
		graphics.drawString("DF", 12, blinkTick - 24, 20);
		graphics.setColor(6724095);
		graphics.drawString(
				Integer.toString(CharacterTable.DEFENSE_STAT[selectedIndex]),
				42, blinkTick - 24, 20);
		blinkTick += 15;
		graphics.setColor(16777215);
		graphics.drawString("AG", 12, blinkTick - 24, 20);
		graphics.setColor(6724095);
		graphics.drawString(
				Integer.toString(CharacterTable.JUMP_STAT[selectedIndex]), 42,
				blinkTick - 24, 20);

		// The arrow clips are 5 pixels wide and show different columns of arrowImage: 17..21 on
		// the left and 28..32 on the right.
		if (selectedIndex > 0) {
			graphics.setClip(5, 168 - arrowImage.getHeight() / 2, 5, arrowImage
					.getHeight());
			graphics.drawImage(arrowImage, -12, 168 - arrowImage.getHeight()
					/ 2, 20);
		}

		if (selectedIndex < progress.stage) {
			graphics.setClip(169, 168 - arrowImage.getHeight() / 2, 5,
					arrowImage.getHeight());
			graphics.drawImage(arrowImage, 141, 168 - arrowImage.getHeight()
					/ 2, 20);
		}

		// The showSuitNotice flag overlays a confirmation panel across the page.
		if (showSuitNotice) {
			drawPanel(graphics, 25, 100, 127, 23);
			graphics.setColor(6724095);
			graphics.drawString("Battle suit changed", 88, 104, 17);
		}

		drawSoftKeys(graphics, "OK", "BACK");
	}

	/*
	 * Handles key presses for every screen of the game: keyPressed reads screenId and runs that
	 * screen's branch, which moves a cursor or changes shared state and then calls requestScreen to
	 * switch screens. The same cursor fields (selectedIndex, cursor, scrollOffset, menuCursor) are
	 * reused by many screens, each with its own meaning. Story progress lives in parallel arrays
	 * (history, missionList, visited, cleared, hasMedal, completed) plus location and the help and
	 * route flags, and a new game resets all of them together. Gameplay screens pass keys on to
	 * their scene objects unchanged.
	 */

	public final synchronized void keyPressed(int key) {
		// While busy is set, every key is dropped. Screen 17 sets it for the length of its own
		// handling, and screen 28 sets it just before resuming the earlier screen.
		if (busy) return;
		if (screenId == 1) {
			// Screen 1 accepts keys only once scrollOffset has reached 10; before that every key
			// is ignored.
			if (scrollOffset >= 10) {
				if (key == -5 | key == 53) {
					requestScreen(16);
				} else if (key == -7) {
					this.destroyed = true;
				}
				return;
			}
			return;
		}
		if (screenId == 16) {
			switch (key) {

			case -1:
				// Five main-menu entries 0 to 4; up at entry 0 wraps to 4 and down at entry 4
				// wraps to 0.
				switch (titleRow) {
				case 0:
					titleRow = 4;
					break;

				default:
					titleRow--;
				}
				return;

			case -2:
				switch (titleRow) {
				case 4:
					titleRow = 0;
					break;

				default:
					titleRow++;
				}
				return;

			case -6:
				requestScreen(1);
				break;

			case 53:
			case -5:
				// Entries 0 and 1 both lead to screen 11 but set different flags: 0 sets storyMode
				// and 1 sets freeMode. Later screens read these flags to pick their paths. The
				// other entries clear both flags.
				switch (titleRow) {

				case 0:
					storyMode = true;
					freeMode = false;
					requestScreen(11);
					break;

				case 1:
					storyMode = false;
					freeMode = true;
					requestScreen(11);
					break;

				case 2:
					storyMode = false;
					freeMode = false;
					requestScreen(15);
					break;

				case 3:
					storyMode = false;
					freeMode = false;
					requestScreen(32);
					break;

				case 4:
					storyMode = false;
					freeMode = false;
					requestScreen(34);
					break;
				}
				return;

			}
		} else if (screenId == 11) {
			switch (key) {

			case -1:
				// Two choices, toggled by either direction key: 1 starts a new game over the
				// loaded state and 0 continues from it.
				if (selectedIndex == 0) {
					selectedIndex = 1;
				} else {
					selectedIndex = 0;
				}
				return;

			case -2:
				if (selectedIndex == 1) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1;
				}
				return;

			case -5:
				if (selectedIndex == 1) {
					// The stored state is loaded first and the progress fields are then
					// overwritten, so only fields not reset below keep their loaded values.
					loadStory();
					// The four per-entry arrays have 28 slots, but hasMedal is cleared only for
					// its first 19 entries and completed only for its first 18.
					for (loopIndex = 0; loopIndex < 28; loopIndex++) {
						history[loopIndex] = -1;
						missionList[loopIndex] = -1;
						visited[loopIndex] = false;
						cleared[loopIndex] = false;
						if (loopIndex < 19) {
							hasMedal[loopIndex] = false;
						}
					}
					for (loopIndex = 0; loopIndex < 18; loopIndex++) {
						completed[loopIndex] = false;
					}
					location = 0;
					history[0] = 0;
					currentMission = 0;
					missionList[0] = 0;
					progress.points = 0;
					progress.rate = 0;
					progress.characterIndex = 0;
					progress.experience = 0;
					progress.stage = 0;
					// Setting every help flag again lets each group's intro screen 35 be shown
					// once more in the new game.
					showWipeOutHelp = true;
					showDestructionHelp = true;
					showInfiltrationHelp = true;
					showAssassinationHelp = true;
					showDuelHelp = true;
					routeATaken = false;
					routeBTaken = false;
					routeCTaken = false;
					routeChoicePending = false;
					talkRead = new boolean[36];
					// If neither flag is set, no screen is requested and screen 11 stays active.
					if (storyMode) {
						requestScreen(20);
					} else if (freeMode) {
						requestScreen(21);
					}
				} else {
					loadStory();
					if (storyMode) {
						requestScreen(20);
					} else if (freeMode) {
						requestScreen(21);
					}
				}
				break;

			}
		} else if (screenId == 20) {
			// showUnlockNotice works as a notice that must be dismissed with -5 or 53 before the
			// menu responds to other keys.
			if (showUnlockNotice) {
				if (key == -5 | key == 53) {
					showUnlockNotice = false;
				}
			} else {
				switch (key) {

				case -1:
					if (selectedIndex == 0) {
						selectedIndex = menuLabels.length - 1;
					} else {
						selectedIndex--;
					}
					return;

				case -2:
					if (selectedIndex == menuLabels.length - 1) {
						selectedIndex = 0;
					} else {
						selectedIndex++;
					}
					return;

				case -6:
					requestScreen(1);
					break;

				case 53:
				case -5:
					switch (selectedIndex) {

					case 0:
						requestScreen(2);
						return;

					case 1:
						if (routeChoicePending) {
							requestScreen(37);
						} else {
							requestScreen(23);
						}
						return;

					case 2:
						// Screen 14 is recorded as the place to return to; screen 28 goes back to
						// returnScreen on -7.
						returnScreen = 14;
						requestScreen(30);
						return;

					case 3:
						requestScreen(32);
						return;

					}
				}
			}
			return;
		} else if (screenId == 32) {
			switch (key) {

			case -1:
			case 50:
				if (menuCursor == 0) {
					menuCursor = (byte) (menuLabels.length - 1);
				} else {
					menuCursor--;
				}
				return;

			case -2:
			case 56:
				if (menuCursor == menuLabels.length - 1) {
					menuCursor = 0;
				} else {
					menuCursor++;
				}
				return;

			case 52:
			case -3:
				if (menuCursor == 0) {
					// soundLevel cycles through 0 to 5 with wrap, so left at 0 gives 5. The music
					// is then restarted: currentSound is set to -1 first and the track chosen
					// depends on storyMode.
					soundLevel = (soundLevel == 0) ? 5 : soundLevel - 1;
					setMusicVolume();
					currentSound = -1;
					if (storyMode) {
						playMusic(1, -1);
					} else {
						playMusic(0, 1);
					}
				}
				break;

			case 54:
			case -4:
				if (menuCursor == 0) {
					soundLevel = (soundLevel == 5) ? 0 : soundLevel + 1;
					setMusicVolume();
					currentSound = -1;
					if (storyMode) {
						playMusic(1, -1);
					} else {
						playMusic(0, 1);
					}
				}
				break;

			case -5:
			case 53:
				switch (menuCursor) {

				case 1:
					requestScreen(31);
					break;

				case 2:
					requestScreen(36);
					break;

				}
				break;

			case -7:
				// Options are saved before leaving, and the cursor goes back to the soundLevel row
				// for the next visit.
				saveOptions();
				menuCursor = 0;
				if (storyMode) {
					requestScreen(20);
				} else {
					requestScreen(16);
				}
				break;

			}
		} else if (screenId == 34) {
			if (key == -7) {
				requestScreen(16);
			}
		} else if (screenId == 22) {
			switch (key) {

			case -5:
			case 53:
				// eventId selects a scripted dialogue. The default script steps through helpPages
				// until the last page, then sets confirmed once.
				switch (eventId) {

				default:
					if (cursor < helpPages.size() - 1) {
						cursor++;
					} else if (!confirmed) {
						confirmed = true;
					}
					break;

				case 0:
					switch (subState) {

					case 1:
						if (cursor < 6) {
							cursor++;
						}
						break;

					case 2:
						if (blinkTick == 1) {
							blinkTick = 0;
						} else {
							blinkTick = 1;
						}
						break;

					}
					break;

				// In script 10, pages 1, 5 and 10, and reaching 13, each move subState forward and
				// reset scrollOffset; from 14 the script steps to the last page. Any value not
				// listed here sets confirmed instead. For example, cursor 12 becomes 13 and bumps
				// subState.
				case 10:
					if (cursor < 1) {
						cursor++;
					} else if (cursor == 1) {
						cursor++;
						scrollOffset = 0;
						subState++;
						duelScene.setShowPlayer(true);
					} else if (cursor >= 3 && cursor < 5) {
						cursor++;
					} else if (cursor == 5) {
						scrollOffset = 0;
						subState++;
					} else if (cursor >= 8 && cursor <= 9) {
						cursor++;
					} else if (cursor == 10) {
						scrollOffset = 0;
						subState++;
					} else if (cursor >= 12 && cursor <= 13) {
						cursor++;
						if (cursor == 13) {
							subState++;
							scrollOffset = 0;
						}
					} else if (cursor >= 14 && cursor < helpPages.size() - 1) {
						cursor++;
					} else {
						confirmed = true;
					}
					break;

				case 13:
					// The first ten presses only move through pages. At page 10 subState becomes
					// 1, and further input is taken only once subState is 2.
					if (cursor < 10) {
						cursor++;
					} else if (cursor == 10) {
						subState = 1;
					} else if (subState == 2) {
						if (cursor == 12) {
							// Page 12 resets the wipeOutScene entities before moving on; on the
							// last page subState moves forward instead of cursor.
							wipeOutScene.resetEntities();
						}
						if (cursor == helpPages.size() - 1) {
							subState++;
						} else {
							cursor++;
						}
					}
					break;

				case 16:
					if (subState == 0) {
						// Pages advance until four pages before the end; with 20 pages, cursor
						// stops at 16 and subState becomes 1.
						if (cursor == helpPages.size() - 4) {
							subState++;
						} else {
							cursor++;
						}
					} else if (subState == 56) {
						if (cursor < helpPages.size() - 1) {
							cursor++;
						} else {
							confirmed = true;
						}
					}
					break;

				case 17:
					switch (subState) {

					case 1:
						// Pages advance only while scrollOffset equals 20. The new page sets
						// selectedIndex: page 4 gives 1, pages 8, 11 and 12 give -1, and every
						// other page gives 0.
						if (scrollOffset == 20 && cursor < 12) {
							switch (++cursor) {

							case 4:
								selectedIndex = 1;
								break;

							case 8:
							case 11:
							case 12:
								selectedIndex = -1;
								break;

							default:
								selectedIndex = 0;
								break;

							}
						}
						break;

					case 2:
						if (blinkTick == 1) {
							blinkTick = 0;
						} else {
							blinkTick = 1;
						}
						break;

					case 3:
						subState++;
						break;

					case 4:
						confirmed = true;
						break;

					}
					break;

				}
				break;

			case -7:
				// -7 skips the rest of the dialogue by setting confirmed.
				confirmed = true;
				break;

			}
		} else if (screenId == 31) {
			switch (key) {

			case -1:
			case -3:
				// Help pages wrap in both directions; -7 returns to the screen stored in lastSel.
				if (cursor > 0) {
					cursor--;
				} else {
					cursor = (byte) (helpPages.size() - 1);
				}
				break;

			case -2:
			case -4:
			case -5:
				if (cursor < helpPages.size() - 1) {
					cursor++;
				} else {
					cursor = 0;
				}
				break;

			case -7:
				requestScreen(lastSel);
				break;

			}
		} else if (screenId == 23) {
			switch (key) {

			case -1:
			case 50:
			case 52:
				// The list shows four rows: selectedIndex is the row (0 to 3), scrollOffset is the
				// first visible entry, and their sum indexes missionList. Up from row 0 at offset 0
				// wraps to the bottom; with 28 entries that gives row 3 at offset 24, which is
				// entry 27.
				if (selectedIndex == 0) {
					if (scrollOffset > 0) {
						scrollOffset--;
					} else {
						selectedIndex = 3;
						scrollOffset = missionList.length - 4;
					}
				} else {
					selectedIndex--;
				}
				break;

			case -2:
			case 54:
			case 56:
				if (selectedIndex == 3) {
					// On the last row, down scrolls the window until the final entry is shown,
					// then wraps to the top.
					if (selectedIndex + scrollOffset < missionList.length - 1) {
						scrollOffset++;
					} else {
						selectedIndex = 0;
						scrollOffset = 0;
					}
				} else if (selectedIndex < missionList.length - 1) {
					selectedIndex++;
				}
				break;

			case -5:
			case 53:
				// Empty entries (-1) and entries already visited ignore selection. Otherwise
				// storyMode is forced on, and eventQueued records whether introEvent found an
				// event, which decides the path taken later on screen 25.
				if (missionList[selectedIndex + scrollOffset] == -1) break;
				if(visited[missionList[selectedIndex+ scrollOffset]]){break;}
				menuIndex = (byte) missionList[selectedIndex + scrollOffset];
				eventId = this.introEvent(menuIndex);
				storyMode = true;
				if (eventId != -1) {
					this.eventQueued = true;
					requestScreen(26);
				} else {
					this.eventQueued = false;
					requestScreen(26);
				}
				break;

			case -7:
				requestScreen(20);
				break;

			}
		} else if (screenId == 21) {
			// If the first clearedList slot is -1, the screen only exits. Otherwise it runs the
			// same four-row list as screen 23, with cursorOffset as the row and gridRow as the
			// window start.
			if (clearedList[0] == -1) {
				if (key == -7 | key == 53 | key == -5) {
					requestScreen(16);
				}
			} else {
				switch (key) {

				case -1:
				case 50:
				case 52:
					if (cursorOffset == 0) {
						if (gridRow > 0) {
							gridRow--;
						} else {
							cursorOffset = 3;
							gridRow = (byte) (missionList.length - 4);
						}
					} else {
						cursorOffset--;
					}
					break;

				case -2:
				case 54:
				case 56:
					if (cursorOffset == 3) {
						if (cursorOffset + gridRow < missionList.length - 1) {
							gridRow++;
						} else {
							cursorOffset = 0;
							gridRow = 0;
						}
					} else if (cursorOffset < missionList.length - 1) {
						cursorOffset++;
					}
					break;

				case -5:
				case 53:
					storyMode = false;
					freeMode = true;
					eventQueued = false;
					// Empty list entries (-1) are ignored; the flags set just above stay changed.
					if (missionList[cursorOffset + gridRow] == -1) return;
					menuIndex = (byte) missionList[cursorOffset + gridRow];
					requestScreen(26);
					break;

				case -6:
					returnScreen = 14;
					requestScreen(30);
					break;

				case -7:
					requestScreen(1);
					break;

				}
			}
			return;
		} else if (screenId == 14) {
			if (!showSuitNotice) {
				switch (key) {

				case -4:
				case 54:
					// Selection is capped by both the length of HP_STAT and
					// progress.stage, so with 2 unlocked stages the index stops at 2.
					if (selectedIndex < CharacterTable.HP_STAT.length - 1
							&& selectedIndex < progress.stage) {
						selectedIndex++;
						descriptionScroll = -5;
						timer = timeLimit;
					}
					break;

				case -3:
				case 52:
					if (selectedIndex > 0) {
						selectedIndex--;
						descriptionScroll = -5;
						timer = timeLimit;
					}
					break;

				case -6:
				case -5:
					// Confirming stores the stage and raises showSuitNotice, which blocks
					// navigation until -6, -5 or 53 clears it.
					progress.characterIndex = selectedIndex;
					showSuitNotice = true;
					break;

				case -7:
					// returnScreen is set to 20 or 21 according to the flags so the later return
					// reaches the matching menu; if neither flag is set, returnScreen keeps its old
					// value.
					if (storyMode) {
						returnScreen = 20;
					} else if (freeMode) {
						returnScreen = 21;
					}
					requestScreen(29);
					break;

				}
			} else if (showSuitNotice) {
				if (key == -6 | key == -5 | key == 53) {
					showSuitNotice = false;
				}
			}
		} else if (screenId == 26) {
			if (key == -7) {
				requestScreen(25);
			}
		} else if (screenId == 25) {
			if (key == -5 | key == 53) {
				// On the storyMode path, backdrops 8 and 9 are released. If introEvent gives an
				// event the dialogue runs; otherwise groups 3 to 7 show the intro screen 35 once
				// each, as tracked by their help flags, before the group's own screen.
				if (storyMode) {
					backdrops[8] = null;
					backdrops[9] = null;
					eventId = this.introEvent(menuIndex);
					if (eventId != -1) {
						requestScreen(22);
					} else {
						switch (missionScreen(menuIndex)) {
						default:
							break;
						case 3:
							if (showWipeOutHelp) {
								requestScreen(35);
								showWipeOutHelp = false;
								return;
							}
							break;
						case 4:
							if (showDestructionHelp) {
								requestScreen(35);
								showDestructionHelp = false;
								return;
							}
							break;
						case 5:
							if (showInfiltrationHelp) {
								requestScreen(35);
								showInfiltrationHelp = false;
								return;
							}
							break;
						case 6:
							if (showAssassinationHelp) {
								requestScreen(35);
								showAssassinationHelp = false;
								return;
							}
							break;
						case 7:
							if (showDuelHelp) {
								requestScreen(35);
								showDuelHelp = false;
								return;
							}
							break;
						}
						// Reached when the group has no intro or its intro was already shown.
						requestScreen(missionScreen(menuIndex));
					}
				} else {
					requestScreen(missionScreen(this.menuIndex));
				}
			}
		} else if (screenId == 24) {
			switch (key) {

			case -1:
			case 50:
				if (selectedIndex != 0) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1;
				}
				return;

			case -2:
			case 56:
				if (selectedIndex != 1) {
					selectedIndex = 1;
				} else {
					selectedIndex = 0;
				}
				return;

			case -5:
			case 53:
				// Yes enters the menuIndex group's screen; no unloads the current screen and
				// returns to list 23.
				if (selectedIndex == 0) {
					this.requestScreen(missionScreen(menuIndex));
				} else {
					this.unloadScreen();
					this.requestScreen(23);
				}
				break;

			}
		} else if (screenId == 17) {
			busy = true;
			if (key == -5 | key == 53) {
				if (!storyMode) {
					unloadScreen();
					requestScreen(15);
				} else {
					// When levelChanged is set, the first press only sets blinkTick to 1, and a
					// second press carries on.
					if (levelChanged && (blinkTick == 0)) {
						blinkTick = 1;
						return;
					}
					if (!missionWon && retryOnLoss[menuIndex]) {
						requestScreen(24);
						return;
					} else if (missionWon) {
						eventId = this.winEvent(menuIndex);
						if (eventId != -1) {
							eventQueued = true;
						}
						if (unlockedMission(menuIndex, true) != -1) {
							currentMission++;
							history[currentMission] = unlockedMission(
									menuIndex, missionWon);
							showUnlockNotice = true;
							if (!eventQueued) {
								unloadScreen();
								requestScreen(10);
							} else {
								requestScreen(22);
							}
							return;
						}
					}
					if (!missionWon) {
						eventId = this.lossEvent(menuIndex);
						if (eventId != -1) {
							eventQueued = true;
						}
						if (unlockedMission(menuIndex, false) != -1) {
							currentMission++;
							history[currentMission] = unlockedMission(
									menuIndex, missionWon);
							showUnlockNotice = true;
							if (!eventQueued) {
								unloadScreen();
								requestScreen(10);
							} else {
								requestScreen(22);
							}
							return;
						}
					}
					// Only certain entries change location. Entries 3 and 4 move it to 3 only
					// after the other of the pair is visited. Entries 9 to 11 act once all three
					// are visited, giving 5 when all three are cleared and 6 otherwise.
					switch (menuIndex) {

					case 2:
						location = 1;
						break;

					case 3:
						if (visited[4]) {
							location = 3;
						}
						break;

					case 4:
						if (visited[3]) {
							location = 3;
						}
						break;

					case 8:
						location = 4;
						break;

					case 9:
					case 10:
					case 11:
						if (visited[9] && visited[10] && visited[11]) {

							if (cleared[9] && cleared[10] && cleared[11]) {
								location = 5;
							} else {
								location = 6;
							}
						}
						break;

					}
					// eventQueued decides between running the dialogue and unloading the screen
					// before going to screen 10.
					if (!eventQueued) {
						unloadScreen();
						requestScreen(10);
					} else {
						requestScreen(22);
					}
				}
			}
			busy = false;
		} else if (screenId == 28) {
			switch (key) {

			case -1:
			case 50:
				if (selectedIndex == 0) {
					selectedIndex = menuLabels.length - 1;
				} else {
					selectedIndex--;
				}
				return;

			case -2:
			case 56:
				if (selectedIndex == menuLabels.length - 1) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
				return;

			case 52:
			case -3:
				if (selectedIndex == 0) {
					soundLevel = (soundLevel == 0) ? 5 : soundLevel - 1;
					setMusicVolume();
				}
				break;

			case 54:
			case -4:
				if (selectedIndex == 0) {
					soundLevel = (soundLevel == 5) ? 0 : soundLevel + 1;
					setMusicVolume();
				}
				break;

			case -5:
			case 53:
				if (selectedIndex == 1) {
					requestScreen(31);
				}
				break;

			case -6:
				// Both exits save the options. -6 quits to screen 1, while -7 unpauses the hud and
				// returns to the screen stored in returnScreen.
				saveOptions();
				requestScreen(1);
				break;

			case -7:
				busy = true;
				saveOptions();
				hud.setPaused(false);
				requestScreen(returnScreen);
				break;

			}
		} else if (screenId == 15) {
			switch (key) {

			case -3:
				if (gridIndex > -1) {
					gridIndex--;
				} else {
					gridIndex = 27;
				}
				return;

			case -4:
				if (gridIndex < 27) {
					gridIndex++;
				} else {
					gridIndex = -1;
				}
				return;

			case -7:
				// With neither flag set, the screen goes back to the main menu. With storyMode,
				// story progress is reset before screen 10; with only freeMode, screen 10 is
				// entered without a reset.
				if (!storyMode & !freeMode) {
					requestScreen(16);
					return;
				} else if (storyMode) {
					for (loopIndex = 0; loopIndex < 28; loopIndex++) {
						history[loopIndex] = -1;
						missionList[loopIndex] = -1;
						visited[loopIndex] = false;
						cleared[loopIndex] = false;
						if (loopIndex < 19) {
							hasMedal[loopIndex] = false;
						}
					}
					for (loopIndex = 0; loopIndex < 18; loopIndex++) {
						completed[loopIndex] = false;
					}
					this.location = 0;
					history[0] = 0;
					this.currentMission = 0;
					progress.rate = 0;
					progress.points = 0;
					routeATaken = false;
					routeBTaken = false;
					routeCTaken = false;
				}
				requestScreen(10);
				break;

			case -6:
				requestScreen(33);
				break;

			}
		} else if (screenId == 33) {
			switch (key) {

			case -1:
				if (selectedIndex == 0) {
					selectedIndex = 1;
				} else {
					selectedIndex = 0;
				}
				return;

			case -2:
				if (selectedIndex == 1) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1;
				}
				return;

			case -5:
				if (selectedIndex == 0) {
					// Confirming clears both columns of the chosen table (bestScores when
					// gridIndex is -1) and saves the ranks; either answer returns to screen 15.
					if (gridIndex == -1) {
						for (int row = 0; row < bestScores.length; row++) {
							bestScores[row][0] = 0;
							bestScores[row][1] = 0;
						}
					} else {
						for (int row = 0; row < levelGrid[gridIndex].length; row++) {
							levelGrid[gridIndex][row][0] = 0;
							levelGrid[gridIndex][row][1] = 0;
						}
					}
					saveRanks();
				}
				requestScreen(15);
				break;

			}
		} else if (screenId == 36) {
			switch (key) {

			case -1:
				if (selectedIndex == 0) {
					selectedIndex = 1;
				} else {
					selectedIndex = 0;
				}
				return;

			case -2:
				if (selectedIndex == 1) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1;
				}
				return;

			case -5:
				if (selectedIndex == 0) {
					// Wipes every score table, then deletes both record stores; any exception from
					// deletion is ignored so the screen still changes.
					for (int row = 0; row < bestScores.length; row++) {
						bestScores[row][0] = 0;
						bestScores[row][1] = 0;
					}
					for (int mission = 0; mission < 28; mission++) {
						for (int row = 0; row < levelGrid[mission].length; row++) {
							levelGrid[mission][row][0] = 0;
							levelGrid[mission][row][1] = 0;
						}
					}
					saveStore = new RecordStoreHelper();
					try {
						RecordStoreHelper.deleteRecordStore("Foxy_rank");
						RecordStoreHelper.deleteRecordStore("Foxy_story");
					} catch (Exception e) {
					}
				}
				requestScreen(32);
				break;

			}
		} else if (screenId == 10) {
			return;
		} else if (screenId == 2) {
			// talkCount is the number of selectable entries here; when it is 0, movement and
			// selection do nothing.
			if (showUnlockNotice) {
				if (key == -5 | key == 53) {
					showUnlockNotice = false;
				}
			} else {
				switch (key) {

				default:
					break;

				case -1:
					if (talkCount == 0) {
						return;
					}
					if (selectedIndex == 0) {
						selectedIndex = talkCount - 1;
					} else {
						selectedIndex--;
					}
					initialSelection = (byte) selectedIndex;
					return;

				case -2:
					if (talkCount == 0) {
						return;
					}
					if (selectedIndex == talkCount - 1) {
						selectedIndex = 0;
					} else {
						selectedIndex++;
					}
					initialSelection = (byte) selectedIndex;
					return;

				case -7:
					// Leaving location 7 requires hasMedal[9]. Without it, lineCount is set to -1
					// and the screen stays; with it, location moves to 8.
					if (location == 7) {
						if (!hasMedal[9]) {
							lineCount = -1;
							return;
						} else {
							location = 8;
						}
					}
					initialSelection = 0;
					backdrops[0] = null;
					backdrops[1] = null;
					barBackdrop = null;
					requestScreen(10);
					break;

				case -5:
				case 53:
					if (talkCount == 0) {
						return;
					}
					requestScreen(18);
					break;

				}
			}
			return;
		} else if (screenId == 18) {
            switch (key) {
                case -7: 
                    // -7 closes the page only after this slot's flag has been set.
                    if (talkRead[(location * 4) + selectedIndex]) {
                        confirmed = true;
                    }
                    break;

                case -5:
                case -4:
                case -2: 
                    if (cursor < helpPages.size() - 1) {
                        cursor++;
                    } else {
                        if ((!confirmed)) {
                            // At location 2 an entry with barIds 1 sets the slot of location 1
                            // instead; for example, entry 1 sets index 5 rather than 9.
                            if (location == 2 && barIds[selectedIndex] == 1) {
                                talkRead[((location - 1) * 4) + selectedIndex] = true;
                            } else {
                                talkRead[(location * 4) + selectedIndex] = true;
                            }
                            confirmed = true;
                        }
                    }
                    break;

                case -3:
                case -1:
                    if (cursor > 0) {
                        cursor--;
                    }
                    break;
            }
		} else if (screenId == 3) {
			// Gameplay screens pass keys straight to their scene objects.
			wipeOutScene.handleKey(key);
		} else if (screenId == 5) {
			this.infiltrationScene.keyPressed(key);
		} else if (screenId == 4) {
			this.destructionScene.keyPressed(key);
		} else if (screenId == 6) {
			this.assassinationScene.onKeyPressed(key);
		} else if (screenId == 7) {
			duelScene.onKeyPressed(key);
		} else if (screenId == 35) {
			switch (key) {

			case -3:
			case -1:
				// Pages wrap between firstPage and lastPage; -7 enters the group's screen.
				if (scrollOffset > firstPage) {
					scrollOffset--;
				} else {
					scrollOffset = lastPage;
				}
				break;

			case -2:
			case -4:
			case -5:
				if (scrollOffset < lastPage) {
					scrollOffset++;
				} else {
					scrollOffset = firstPage;
				}
				break;

			case -7:
				requestScreen(missionScreen(menuIndex));
				break;

			}
		} else if (screenId == 37) {
            switch (key) {
                case 50:
                case -1:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = 2;
                    }
                    break;

                case 56:
                case -2:
                    if (selectedIndex < 2) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    break;

                case 53:
                case -5: 
                    boolean chosen = false;
                    int routeMission = 0;
                    // Each of the three bonus entries can be taken once. It adds item 16, 17 or 18
                    // to history and clears routeChoicePending, so menu entry 1 on screen 20 leads
                    // to list 23 again.
                    if (selectedIndex == 0 && (!routeATaken)) {
                        routeMission = 16;
                        routeATaken = true;
                        chosen = true;
                    }
                    else if (selectedIndex == 1 && (!routeBTaken)) {
                        routeMission = 17;
                        routeBTaken = true;
                        chosen = true;
                    }
                    else if (selectedIndex == 2 && (!routeCTaken)) {
                        routeMission = 18;
                        routeCTaken = true;
                        chosen = true;
                    }
                    if (chosen) {
                        currentMission++;
                        history[currentMission] = routeMission;
                        routeChoicePending = false;
                        requestScreen(23);
                    }
                    break;
            }
        }
    }

	/*
	 * Hosts a MIDP game canvas that routes drawing and key input by the integer screenId: some screens
	 * are drawn by the canvas's own methods, and screens 3 to 7 are drawn by separate scene objects.
	 * Scenes report back through onEvent, which records results, switches screens with requestScreen,
	 * or queues floating Countdown numbers. paint draws those numbers over every screen. Background
	 * MIDI music is started and stopped through one Player field, whose volume comes from
	 * soundLevel. unloadScreen uses missionScreen on menuIndex to find which scene holds images,
	 * releases them, and drops the scene reference.
	 */
    
    /**
     * Sets the music flag and volume. A soundLevel of 0 turns music off; otherwise the
     * VolumeControl level is soundLevel times 20, so 3 gives 60 and 5 gives 100, the top of that
     * control's 0 to 100 range.
     */
    private void setMusicVolume() {
        if (this.soundLevel == 0) {
            this.needsMusic = false;
        }
        else {
            this.needsMusic = true;
            this.volumeLevel = this.soundLevel * 20;
        }
    }
    
    /**
     * Does nothing when the requested sound is already current. Otherwise it stops the old player
     * and, if music is on, loads /sound/<id>.mid and plays it loops times.
     */
    private synchronized void playMusic(final int sound, final int loops) {
        if (this.currentSound != sound) {
            this.stopMusic();
            if (this.needsMusic) {
                try {
                    (this.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/" + sound + ".mid"), "audio/midi")).realize();
                    ((VolumeControl)this.bgmPlayer.getControl("VolumeControl")).setLevel(this.volumeLevel);
                    this.bgmPlayer.setLoopCount(loops);
                    this.bgmPlayer.start();
                }
                catch (Exception ex) {}
            }
            // Recorded even when music is off or loading failed, so a repeat request for the same
            // id is ignored until stopMusic resets it.
            this.currentSound = sound;
            this.lastSound = this.currentSound;
            this.lastLoops = loops;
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
     * Linear search of introEventMissions. A match at position i returns introEvents[i], and no
     * match returns -1. When it finishes, loopIndex holds the match position or the table length.
     */
    private int introEvent(final int mission) {
        boolean found = false;
        for (this.loopIndex = 0; this.loopIndex < this.introEventMissions.length; ++this.loopIndex) {
            if (this.introEventMissions[this.loopIndex] == mission) {
                found = true;
                break;
            }
        }
        if (found) {
            return this.introEvents[this.loopIndex];
        }
        return -1;
    }
    
    /**
     * Same lookup as introEvent, over winEventMissions and winEvents.
     */
    private int winEvent(final int mission) {
        boolean found = false;
        for (this.loopIndex = 0; this.loopIndex < this.winEventMissions.length; ++this.loopIndex) {
            if (this.winEventMissions[this.loopIndex] == mission) {
                found = true;
                break;
            }
        }
        if (found) {
            return this.winEvents[this.loopIndex];
        }
        return -1;
    }
    
    /**
     * Same lookup as introEvent, over lossEventMissions and lossEvents.
     */
    private int lossEvent(final int mission) {
        boolean found = false;
        for (this.loopIndex = 0; this.loopIndex < this.lossEventMissions.length; ++this.loopIndex) {
            if (this.lossEventMissions[this.loopIndex] == mission) {
                found = true;
                break;
            }
        }
        if (found) {
            return this.lossEvents[this.loopIndex];
        }
        return -1;
    }
    
    // Screen group (3 to 7) whose scene belongs to the given mission.
    private static byte missionScreen(final int mission) {
        if (mission == 0 || mission == 2 || mission == 5 || mission == 11 || mission == 15 || mission == 16 || mission == 21 || mission == 23 || mission == 26) {
            return 3;
        }
        if (mission == 1 || mission == 6 || mission == 12 || mission == 13 || mission == 25) {
            return 5;
        }
        if (mission == 3 || mission == 7 || mission == 10 || mission == 14 || mission == 17 || mission == 19 || mission == 24) {
            return 4;
        }
        if (mission == 4 || mission == 9 || mission == 18 || mission == 20 || mission == 22) {
            return 6;
        }
        return 7;
    }
    
    /**
     * With won true, it searches winUnlockMissions and returns the winUnlocks entry at the same
     * position. With won false, it does the same over lossUnlockMissions and lossUnlocks. It
     * returns -1 when no entry matches.
     */
    private int unlockedMission(final int mission, final boolean won) {
        boolean found = false;
        if (won) {
            for (this.loopIndex = 0; this.loopIndex < this.winUnlockMissions.length; ++this.loopIndex) {
                if (this.winUnlockMissions[this.loopIndex] == mission) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return this.winUnlocks[this.loopIndex];
            }
        }
        else {
            for (this.loopIndex = 0; this.loopIndex < this.lossUnlockMissions.length; ++this.loopIndex) {
                if (this.lossUnlockMissions[this.loopIndex] == mission) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return this.lossUnlocks[this.loopIndex];
            }
        }
        return -1;
    }
    
    /**
     * Reseeds the shared generator from the clock on every call, then takes the remainder by bound
     * and flips negatives. The result lies between 0 and bound-1, and bound of 0 throws
     * ArithmeticException.
     */
    public static int randomInt(final int bound) {
        FoxyCanvas.random.setSeed(System.currentTimeMillis());
        final int nextInt = FoxyCanvas.random.nextInt() % bound;
        if (nextInt < 0) {
            return -nextInt;
        }
        return nextInt;
    }

    /**
     * Only the scene screens 4 to 7 receive key releases here, each through its own scene object;
     * every other screen ignores them.
     */
    public final synchronized void keyReleased(final int key) {
        if (this.screenId == 5) {
            this.infiltrationScene.keyReleased(key);
            return;
        }
        if (this.screenId == 4) {
            this.destructionScene.keyReleased(key);
            return;
        }
        if (this.screenId == 6) {
            this.assassinationScene.onKeyReleased(key);
            return;
        }
        if (this.screenId == 7) {
            this.duelScene.onKeyReleased(key);
        }
    }
    
    public final synchronized void keyRepeated(final int key) {
        // While busy is set, every repeated key is dropped.
        if (this.busy) {
            return;
        }
        // List screens 23 and 21 keep the highlighted row in selectedIndex (0 to 3) and the first
        // visible entry in scrollOffset, so the chosen entry is selectedIndex plus scrollOffset.
        if (this.screenId == 23) {
            switch (key) {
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
                    // Moving down from row 3 scrolls while the entry is before the last missionList
                    // entry. With 6 entries, row 3 and offset 2 give entry 5, the last, so
                    // scrolling stops there.
                    if (this.selectedIndex == 3) {
                        if (this.selectedIndex + this.scrollOffset < this.missionList.length - 1) {
                            ++this.scrollOffset;
                            return;
                        }
                        break;
                    }
                    else {
                        if (this.selectedIndex < this.missionList.length - 1) {
                            ++this.selectedIndex;
                        }
                        break;
                    }
                }
            }
            return;
        }
        if (this.screenId == 21) {
            // With no first clearedList item, the list cannot be navigated, and only codes -7, 53
            // and -5 act, leaving for screen 1.
            if (this.clearedList[0] == -1) {
                if (key == -7 || key == 53 || key == -5) {
                    this.requestScreen(1);
                }
                return;
            }
            switch (key) {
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
                        if (this.selectedIndex + this.scrollOffset < this.missionList.length - 1) {
                            ++this.scrollOffset;
                            return;
                        }
                        break;
                    }
                    else {
                        if (this.selectedIndex < this.missionList.length - 1) {
                            ++this.selectedIndex;
                        }
                        break;
                    }
                }
            }
            return;
        }
        if (this.screenId == 3) {
            this.wipeOutScene.handleKeyRelease(key);
            return;
        }
        // The chase scene takes its input elsewhere, so repeats are dropped here.
        if (this.screenId == 5) {
            return;
        }
        if (this.screenId == 4) {
            this.destructionScene.fireKeyPressed(key);
            return;
        }
        // The scrolling text screen moves in steps of 7, only while subState is 2 and blinkTick is
        // 1. The lower limit depends on eventId: 450 for event 0 and 515 for event 17.
        if (this.screenId == 22) {
            switch (key) {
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
                this.paintLoading(g);
                break;
            }
            case 1: {
                this.paintExitMenu(g);
                break;
            }
            case 2: {
                this.paintTalkMenu(g);
                break;
            }
            case 3: {
                this.wipeOutScene.paint(g);
                break;
            }
            case 4: {
                this.destructionScene.paint(g);
                break;
            }
            case 5: {
                this.infiltrationScene.render(g);
                break;
            }
            case 6: {
                this.assassinationScene.render(g);
                break;
            }
            case 7: {
                this.duelScene.paint(g);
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
                this.paintResult(g);
                break;
            }
            case 31: {
                this.drawPage(g);
                break;
            }
            case 24: {
                this.paintRetry(g);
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
                this.drawMainMenu(g);
                break;
            }
            case 33: {
                this.drawRankResetDialog(g);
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
        // drawn at (x, y), and anchor 36 is Graphics.BOTTOM with Graphics.LEFT.
        for (int i = 0; i < this.effects.size(); ++i) {
            final Countdown countdown = (Countdown) this.effects.elementAt(i);
            if (countdown.value > 0) {
                g.setColor(6724095);
                g.drawString("+" + countdown.value, countdown.x, countdown.y, 36);
            }
            else {
                g.setColor(16751103);
                g.drawString("" + countdown.value, countdown.x, countdown.y, 36);
            }
        }
    }
    
    /**
     * Must run while the scene for menuIndex is still set, because each case calls into that scene
     * before nulling it. The following System.gc helps reclaim its images on small heaps.
     */
    private void unloadScreen() {
        switch (missionScreen(this.menuIndex)) {
            case 3: {
                this.wipeOutScene.releaseImages();
                this.wipeOutScene = null;
                System.gc();
                break;
            }
            case 4: {
                this.destructionScene.unloadImages();
                this.destructionScene = null;
                System.gc();
                break;
            }
            case 5: {
                this.infiltrationScene.unload();
                this.infiltrationScene = null;
                System.gc();
                break;
            }
            case 6: {
                this.assassinationScene.release();
                this.assassinationScene = null;
                System.gc();
                break;
            }
            case 7: {
                this.duelScene.releaseImages();
                this.duelScene = null;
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
    public final void onEvent(final byte eventType, final Object source, final int arg1, final int arg2, final int arg3, final int arg4, final int arg5, final int arg6) {
        if (eventType == 8) {
            this.missionScore = arg1;
            this.missionRate = arg2;
            // An arg3 of 1 marks the mission as won; any other value clears the flag.
            if (arg3 == 1) {
                this.missionWon = true;
            }
            else {
                this.missionWon = false;
            }
            this.menuLabels = new String[1];
            // The single label explains the result: arg4 of 0 means time ran out, and any other
            // value means shuriken ran out.
            if (arg4 == 0) {
                this.menuLabels[0] = "Running out of Time";
            }
            else {
                this.menuLabels[0] = "Running out of Shuriken";
            }
            this.requestScreen(17);
            return;
        }
        if (eventType == 9) {
            this.requestScreen(28);
            return;
        }
        if (eventType == 11) {
            this.effects.addElement(new Countdown(arg1, arg2, arg3, this));
            return;
        }
        if (eventType == 12) {
            this.finishedEffects.addElement(source);
        }
    }

    // Offset that moves value to the nearest multiple of ten.
    public static int tensRoundDelta(final int value) {
        final int ones = value % 10;
        if (ones > 4) {
            return 10 - ones;
        }
        return -ones;
    }

	/*
	 * Draws the menu, statistics, help, loading and cutscene screens of a 176x208 game canvas. Most
	 * images are cropped from shared sheets by setting a clip rectangle and offsetting the draw
	 * position, so only the wanted region lands in the clip. Many fields are shared scratch values
	 * (loopIndex, blinkTimer, blinkTick, scrollOffset, menuLabels, firstPage, lastPage) that one
	 * method sets and another later reads, so changing one drawing routine can shift what another
	 * displays. loadHelpPages must run before drawHelpPage, because it fills helpPages and sets the
	 * page range and the current page. drawLoading repaints whichever screen lastSel names
	 * and then overlays a loading panel.
	 */

        /**
         * Lists up to four missions starting at missionList[gridRow]. cursorOffset is the
         * highlighted row relative to gridRow, and rows sit 15 px apart from y=55. For example,
         * gridRow=2 and cursorOffset=1 highlight missionList[3] at y=70. An entry of -1 is shown as
         * question marks, any other value v as "MISSION v+1". When clearedList[0] is -1, only a "No
         * Mission Available" panel with BACK is drawn.
         */
        private void drawMissionSelect(Graphics g)
        {
                g.setClip(0, 0, 176, 208);
                clearScreen(g);
                if (clearedList[0] == -1) {
                        drawPanel(g, 23, 84, 130, 40);
                        g.setColor(0xFF99FF);
                        g.drawString("No Mission Available", 88, 104-font.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                        drawSoftKeys(g, null, "BACK");
                        return;
                }
                
                drawPanel(g, 28, 20, 120, 110);
                g.setClip(28, 20, 120, 110);                
                g.setColor(0xFF99FF);
                g.drawString("Mission Select", 88, 30, Graphics.TOP | Graphics.HCENTER);
                blinkTimer = 55;
                blinkTick = gridRow;
                g.setColor(0xFFFFFF);
                // Stops at the end of missionList or after four rows, whichever comes first.
                while (blinkTick < missionList.length && blinkTick <= gridRow + 3)
                {
                        if (cursorOffset == blinkTick-gridRow)    g.setColor(0x330099);
                        else    g.setColor(0xFFFFFF);
                        if (missionList[blinkTick] == -1)
                                g.drawString("???????", 88, blinkTimer, Graphics.TOP | Graphics.HCENTER);
                        else
                                g.drawString("MISSION "+(missionList[blinkTick]+1), 88, blinkTimer, Graphics.TOP | Graphics.HCENTER);
                        blinkTimer += 15;
                        blinkTick ++;
                }
                // The two icons flank the highlighted row. Their x comes from half the rendered
                // width of "MISSION "+history[...] plus one icon width on each side, and their y
                // matches that row.
                g.drawImage(iconImages[iconIndex],
                                88-textRenderer.stringWidth("MISSION "+ history[cursorOffset+gridRow])/2-iconImages[0].getWidth(),
                                55 + 15*cursorOffset,
                                Graphics.TOP | Graphics.HCENTER );
                g.drawImage(iconImages[iconIndex],
                                88+textRenderer.stringWidth("MISSION "+ history[cursorOffset+gridRow])/2+iconImages[0].getWidth(),
                                55 + 15*cursorOffset,
                                Graphics.TOP | Graphics.HCENTER );
                // Arrows for scrolling the mission list up/down.
                if (gridRow + 4 < missionList.length)
                {
                        g.setClip(84, 115, 8, 5);
                        // Drawing at x=76 under a clip starting at x=84 shows columns 8 to 15 of
                        // arrowImage. The up arrow below, drawn at 84, shows columns 0 to 7.
                        g.drawImage(arrowImage, 76, 112, Graphics.TOP | Graphics.LEFT);
                }
                if (gridRow > 0)
                {
                        g.setClip(84, 47, 8, 5);
                        g.drawImage(arrowImage, 84, 47, Graphics.TOP | Graphics.LEFT);
                }
                // Passes the selected entry's value from missionList, so a -1 entry is passed as
                // -1.
                paintMissionInfo(g, missionList[cursorOffset+gridRow]);
                drawSoftKeys(g, "LAB", "BACK");
        }

        /**
         * Repaints the screen named by lastSel and overlays a "Now Loading" panel. Two
         * 12x12 spinner icons are drawn from iconImages[timer%4]; for example timer=7 shows icon
         * 3. Other ids paint only the panel over whatever the buffer already holds.
         */
        private void drawLoading(Graphics g)
        {
                switch (lastSel) 
                { 
                        case 14: drawStatusScreen(g); break;
                        case 21: drawMissionSelect(g); break;
                        case 20: drawMainMenu(g); break;
                        default: break;
                }
                drawPanel(g, 43, 92, 90, 24);
                g.setColor(0x6699FF);
                g.drawString("Now Loading", 88, 95, Graphics.TOP | Graphics.HCENTER);
                g.setClip(46, 98, 12, 12);
                g.drawImage(iconImages[timer%4], 46, 98, Graphics.TOP | Graphics.LEFT);
                g.setClip(120, 98, 12, 12);
                g.drawImage(iconImages[timer%4], 120, 98, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Shows best results over the logo screen: the overall bestScores when gridIndex is -1,
         * otherwise the three rows of levelGrid[gridIndex] under a mission number built from digit
         * glyphs. Rows are bottom-aligned at y 120, 145 and 170, and the first row is highlighted.
         */
        private void drawMissionStats(Graphics g)
        {
                drawLogoScreen(g);
                drawPanel(g, 25, 65, 126, 118);
                // Header graphic cropped from the font sheet.
                g.setClip(63, 30, 51, 9);
                // A negative x shifts the sheet left, so the clip window shows the header region
                // starting at sheet column 161.
                g.drawImage(fontSheet, -98, 30, Graphics.TOP|Graphics.LEFT);
                if (gridIndex == -1)
                {
                        g.setClip(52, 75, 72, 9);
                        g.drawImage(fontSheet, 52, 75, Graphics.TOP|Graphics.LEFT);
                        loopIndex = 0;
                        while (loopIndex < 3) 
                        {
                                if (loopIndex == 0)      g.setColor(0x6699FF);
                                else                     g.setColor(0xFFFFFF);
                                g.setClip(0, 0, 208, 208);
                                menuLabels[0] = zeroPad(bestScores[loopIndex][SCORE_COLUMN], 5);
                                g.drawString(menuLabels[0], 50, 120+loopIndex*25, Graphics.BOTTOM|Graphics.LEFT);
                                menuLabels[0] = Integer.toString(bestScores[loopIndex][RATE_COLUMN]);
                                g.drawString(menuLabels[0]+"%", 123, 120+loopIndex*25, Graphics.BOTTOM|Graphics.LEFT);
                                loopIndex++;
                        }
                }
                else
                {
                        g.setClip(45, 75, 87, 9);
                        g.drawImage(fontSheet, -29, 75, Graphics.TOP|Graphics.LEFT);
                        g.setClip(52, 88, 52, 16);
                        g.drawImage(fontSheet, 9, 67, Graphics.TOP|Graphics.LEFT);

                        // Digit d is taken from sheet column 95+d*10. Subtracting that from the
                        // target x puts the glyph at the clip. For mission 12 (gridIndex 11), the
                        // tens digit 1 comes from column 105 at x=110 and the ones digit 2 from
                        // column 115 at x=118.
                        if (gridIndex <= 8)
                        {
                                g.setClip(118, 88, 8, 16);
                                g.drawImage(fontSheet, 118-(95+(gridIndex+1)*10), 67, Graphics.TOP|Graphics.LEFT);
                        }
                        else
                        {
                                g.setClip(110, 88, 8, 16);
                                g.drawImage(fontSheet, 110-(95+((gridIndex+1)/10)*10), 67, Graphics.TOP|Graphics.LEFT);
                                g.setClip(118, 88, 8, 16);
                                g.drawImage(fontSheet, 118-(95+((gridIndex+1)%10)*10), 67, Graphics.TOP|Graphics.LEFT);
                        }
                        loopIndex = 0;
                        while (loopIndex < 3) 
                        {
                                 if (loopIndex == 0)     g.setColor(0x6699FF);
                                 else                    g.setColor(0xFFFFFF);
                                 g.setClip(0, 0, 208, 208);
                                 menuLabels[0] = zeroPad(levelGrid[gridIndex][loopIndex][SCORE_COLUMN], 5);
                                 g.drawString(menuLabels[0], 50, 120+loopIndex*25, Graphics.BOTTOM|Graphics.LEFT);
                                 menuLabels[0] = Integer.toString(levelGrid[gridIndex][loopIndex][RATE_COLUMN]);
                                 g.drawString(menuLabels[0]+"%", 123, 120+loopIndex*25, Graphics.BOTTOM|Graphics.LEFT);
                                 loopIndex++;
                        }
                }
                // Three row markers cropped from the sheet, one beside each result row.
                g.setClip(35, 107, 7, 11);
                g.drawImage(fontSheet, -97, 97, Graphics.TOP|Graphics.LEFT);
                g.setClip(33, 132, 10, 11);
                g.drawImage(fontSheet, -106, 122, Graphics.TOP|Graphics.LEFT);
                g.setClip(33, 157, 10, 11);
                g.drawImage(fontSheet, -116, 147, Graphics.TOP|Graphics.LEFT);
                // The side arrows are inset by blinkTick, so the left one sits at 5+blinkTick and
                // the right at 160-blinkTick. For example, blinkTick 3 gives 8 and 157. blinkTick
                // keeps whatever value was last stored in it.
                g.setClip(5+blinkTick, 115, 7, 11);
                g.drawImage(arrowImage, 5+blinkTick-17, 120, Graphics.LEFT|Graphics.VCENTER);
                g.setClip(176-(16+blinkTick), 115, 7, 11);
                g.drawImage(arrowImage, 176-(16+blinkTick)-28, 120, Graphics.LEFT|Graphics.VCENTER);
               
                drawSoftKeys(g, "RESET", "BACK");
        }

        /**
         * Draws a panel announcing an unlocked mission, with name shown in quotes. The renderer
         * frame is reset to 0 afterwards so later text uses the default frame.
         */
        private void drawUnlockNotice(Graphics g, String name)
        {
                drawPanel(g, 5, 78, 166, 52);
                textRenderer.setFrame(2);
                textRenderer.drawString(g, "New Mission Unlocked!", 88, 89, Graphics.TOP | Graphics.HCENTER);
                textRenderer.setFrame(0);
                textRenderer.drawString(g, "\" "+name+" \"", 88, 110, Graphics.TOP | Graphics.HCENTER);

        }

        /**
         * Draws the left and right soft-key panels along the bottom edge and skips either side
         * whose label is null. On screen 22 both labels are ignored and only a right-hand Skip
         * panel is drawn.
         */
        public final void drawSoftKeys(Graphics g, String left, String right)
        {
                g.setColor(0xFF99FF);
                if (screenId == 22)
                {
                        drawPanel(g, 108, 193, 64, 31);
                        g.drawString("Skip", 140, 197, Graphics.TOP | Graphics.HCENTER);
                        return;
                }
                if (left != null)
                {
                        drawPanel(g, 2, 193, 63, 32);
                        // Labels are top-aligned so the text bottom sits about 2 px below the 208
                        // px screen height, given the font height.
                        g.drawString(left, 33, 208-font.getHeight()+2, Graphics.TOP | Graphics.HCENTER);
                }
                if (right != null)
                {
                        drawPanel(g, 106, 193, 63, 32);
                        g.drawString(right, 138, 208-font.getHeight()+2, Graphics.TOP | Graphics.HCENTER);
                }
        }

        // Each entry is three bytes (part, x offset, y offset); parts are drawn from last to first.
        private void drawSprites(Graphics g, int index, int xx, int yy)
        {
               // Walks the triples backwards, so triples listed first are drawn last and end up on
               // top.
               for (int i = foxFrames[index].length-3; i > -1; i -= 3)
               {
                // With r = frameRects[frameIndexes[part][animFrames[part]]], the clip is an
                // r.width by r.height box centred on (xx+dx, yy+dy).
                g.setClip(xx+foxFrames[index][i+1]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][2]/2, 
                                yy+foxFrames[index][i+2]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][3]/2, 
                                frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][2], 
                                frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][3]);
                // Offsetting the sheet by (-r.x, -r.y) places rectangle r exactly in the clip. For
                // example, r={0,22,19,19} centred at (100,50) gives a clip at (91,41) and draws
                // the sheet at (91,19).
                g.drawImage(starEffectImage,
                                xx+foxFrames[index][i+1]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][0]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][2]/2, 
                                yy+foxFrames[index][i+2]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][1]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][3]/2,
                                Graphics.LEFT|Graphics.TOP);
               }
        }

        /**
         * Draws one cutscene stage chosen by transitionStage. A middle band from y=59 to y=149
         * holds scrolled backdrops and sprites, with dark bars above and below. Stages 2 and 3 move
         * a split line with firstPage: backdrops[1] shows above it and backdrops[0] below it. Stage
         * 4 draws full-screen content.
         */
        private void drawGameScene(Graphics g)
        {
                // In stage 4 the bars go down first, so the full-screen images can cover them. In
                // the other stages they are drawn last, hiding anything that spills out of the
                // band.
                if (transitionStage == 4)
                {
                        g.setColor(0x330033);
                        g.setClip(0, 0, 176, 59);
                        g.fillRect(0, 0, 176, 59);
                        
                        g.setClip(0, 149, 176, 59);
                        g.fillRect(0, 149, 176, 59);
                }
                // Two 90 px tiles fill the band as a base layer.
                g.setClip(0, 59, 90, 90);
                g.drawImage(backdrops[8], 0, 59, Graphics.TOP | Graphics.LEFT);
                g.setClip(90, 59, 90, 90);
                g.drawImage(backdrops[9], 90, 59, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 100, 240, 120);
                int xdiv = scrollX;
                int ydiv = scrollY;
                switch (transitionStage)
                {
                        case 0: 
                                // Translating by 59 makes y=0 the top of the band, and each case
                                // translates back before drawing sprites in screen coordinates.
                                g.translate(0, 59);
                                g.setClip(0, 0, backdrops[1].getWidth(), 90);
                                g.drawImage(backdrops[1], 0-xdiv, 0-ydiv, Graphics.TOP | Graphics.LEFT);
                                g.translate(0, -59);
                                if (hideShadows == false)
                                {
                                        drawSprites(g, 0, xdiv+113, 0-ydiv+110+120+3);
                                        drawSprites(g, 0, xdiv+113+5, 0-ydiv+110+120-1);
                                        drawSprites(g, 1, xdiv+87, 0-ydiv+110+54-7);
                                        drawSprites(g, 1, xdiv+123+2, 0-ydiv+110+45-4);
                                }

                                drawSprites(g, 2, 88, lastPage+26);
                                drawSprites(g, 2, 88, lastPage+26+78);
                                break;
                        case 1:
                                g.translate(0, 59);
                                g.setClip(0, 0, backdrops[1].getWidth(), 90);
                                // Stage 1 draws the backdrop at +xdiv, the opposite direction to
                                // stage 0's -xdiv.
                                g.drawImage(backdrops[1], xdiv, 0-ydiv, Graphics.TOP | Graphics.LEFT);
                                g.translate(0, -59);
                                if (hideShadows == false)
                                {
                                        drawSprites(g, 1, xdiv+87, 0-ydiv+110+54-7);
                                        drawSprites(g, 1, xdiv+123+2, 0-ydiv+110+45-4);
                                }
                                drawSprites(g, 2, 120, 160);
                                drawSprites(g, 2, 89, 104);
                                // Blends two regions of pixelBuffer with alpha: 120 rows at y=100
                                // using scanlength 240, and 78 rows at y=65 using scanlength 178,
                                // each as wide as the 176 px screen.
                                g.drawRGB(pixelBuffer, 0, 240, 0, 100, 176, 120, true);
                                g.drawRGB(pixelBuffer, 0, 178, 0, 65, 176, 78, true);
                                break;
                        case 2:
                                g.translate(0, 59);
                                // The clip height reduces to firstPage-88, so with firstPage 128
                                // backdrops[1] fills the top 40 px of the band.
                                g.setClip(0, 0, 176, 90-(90-(firstPage-88)));
                                g.drawImage(backdrops[1], xdiv, 0-ydiv, Graphics.TOP | Graphics.LEFT);
                                g.translate(0, -59);
                                g.translate(0, 59);
                                // When the split is at or above the band top, backdrops[0] fills
                                // the whole band.
                                if (90-(90-(firstPage-88)) > 0)
                                        g.setClip(0, 90-(90-(firstPage-88)), 176, (90-(firstPage-88)));
                                else
                                        g.setClip(0, 0, 176, 90);
                                g.drawImage(backdrops[0], xdiv, 0-ydiv, Graphics.TOP | Graphics.LEFT);
                                g.translate(0, -59);
                                if (hideShadows == false)
                                {
                                        // These tests reduce to firstPage-29 > 115 and
                                        // firstPage-29 > 112, so each shadow appears only after
                                        // the split line has passed a given depth.
                                        if (149-(90-(firstPage-88)) > 115)    drawSprites(g, 0, xdiv+113, 0-ydiv+230+2);
                                        if ((149-(90-(firstPage-88))) > 112)  drawSprites(g, 0, xdiv+113+3, 0-ydiv+230-1);
                                }
                                // The translation's y reduces to firstPage-26, so the row of four
                                // sprites moves with the split line.
                                g.translate(19, 152-(90-(firstPage-88)));
                                
                                drawSprites(g, 0, xdiv+41, 0);
                                drawSprites(g, 0, xdiv+71, 0);
                                drawSprites(g, 0, xdiv+100, 0);
                                drawSprites(g, 0, xdiv+130, 0);
                                g.translate(-19, -(152-(90-(firstPage-88))));
                                drawSprites(g, 2, lastPage, 104);
                                drawSprites(g, 2, lastPage+178, 104);

                                break;
                        case 3:
                                g.translate(0, 59);
                                // Same split as stage 2, but at firstPage-20. With firstPage 60,
                                // the top 40 px show backdrops[1].
                                g.setClip(0, 0, 176, 90-(90-(firstPage-20)));
                            g.drawImage(backdrops[1], xdiv, 0-ydiv, Graphics.TOP | Graphics.LEFT);
                            g.translate(0, -59);
                            g.translate(0, 59);
                            if (90-(90-(firstPage-20)) > 0)
                                    g.setClip(0, 90-(90-(firstPage-20)), 176, (90-(firstPage-20)));
                            else
                                    g.setClip(0, 0, 176, 90);
                            g.drawImage(backdrops[0], xdiv, 0-ydiv, Graphics.TOP | Graphics.LEFT);
                            g.translate(0, -59);
                            if (hideShadows == false)
                            {
                                    // These reduce to firstPage > 91 and firstPage > 84.
                                    if (149-(90-(firstPage-20)) > 130)    drawSprites(g, 1, xdiv+87, 0-ydiv+110+54-7);
                                    if ((149-(90-(firstPage-20))) > 123)  drawSprites(g, 1, xdiv+123+2, 0-ydiv+110+45-4);
                            }
                            // The translation's y reduces to firstPage+37.
                            g.translate(15, 147-(90-(firstPage-20)));
                            if (firstPage < 90)
                            {
                                    // For example, firstPage 60 gives moveX 18: the left pair
                                    // shifts 18 px left and the right pair 18 px right. At 66 all
                                    // four sit at rest, and between 67 and 89 moveX is negative,
                                    // so the pairs swap directions.
                                    int moveX = (66-firstPage)*3;
                                    drawSprites(g, 0, xdiv+59-moveX, 0);
                                    drawSprites(g, 0, xdiv+89-moveX, 0);
                                    drawSprites(g, 0, xdiv+118+moveX, 0);
                                    drawSprites(g, 0, xdiv+148+moveX, 0);
                            }
                            else
                            {
                                    drawSprites(g, 0, xdiv+59, 0);
                                    drawSprites(g, 0, xdiv+89, 0);
                                    drawSprites(g, 0, xdiv+118, 0);
                                    drawSprites(g, 0, xdiv+148, 0);
                            }
                            g.translate(-15, -(147-(90-(firstPage-20))));
                            drawSprites(g, 2, lastPage, 104);
                            drawSprites(g, 2, lastPage-178, 104);
                            g.drawRGB(pixelBuffer, 0, 178, 0, 100, 176, 78, true);
                            break;
                        case 4:
                                                g.setClip(0, 0, 176, 208);
                                if (transitionTick == 120)
                                        g.drawRegion(backdrops[0], 0, 0, backdrops[0].getWidth(), backdrops[0].getHeight(), 0, 88, ydiv, Graphics.HCENTER|Graphics.TOP);
                                else
                                        g.drawRegion(backdrops[0], 0, 0, backdrops[0].getWidth(), backdrops[0].getHeight(), 0, xdiv, ydiv, Graphics.LEFT|Graphics.TOP);

                                g.drawRegion(panelImages[0], 0, blinkTimer*45, 111, 45, 0, firstPage, 208+24, Graphics.HCENTER|Graphics.TOP);
                                g.drawRegion(panelImages[1], 0, blinkTimer*11, 152, 11, 0, lastPage, 255, Graphics.HCENTER|Graphics.TOP);
                                drawNumber(g, menuIndex+1, missionNumberX-36, 298);
                                break;
                }
                if (transitionStage != 4)
                {
                        g.setColor(0x330033);
                        g.setClip(0, 0, 176, 59);
                        g.fillRect(0, 0, 176, 59);
                        
                        g.setClip(0, 149, 176, 59);
                        g.fillRect(0, 149, 176, 59);
                }

                drawSoftKeys(g, null, "SKIP");
        }

        /**
         * Draws a 37x12 label from the font sheet, then two 7 px digit glyphs taken from column
         * 80+d*7. For example, 12 reads columns 87 and 94, and 7 is drawn as "07". Only values 0
         * to 99 map each digit to a single glyph.
         */
        private void drawNumber(Graphics g, int number, int xstart, int ystart)
        {
                g.drawRegion(fontSheet, 43, 21, 37, 12, 0, xstart, ystart, Graphics.LEFT | Graphics.TOP);
                g.drawRegion(fontSheet, 80+(number/10)*7, 21, 7, 12, 0, xstart+40, ystart, Graphics.LEFT | Graphics.TOP);
                g.drawRegion(fontSheet, 80+(number%10)*7, 21, 7, 12, 0, xstart+50, ystart, Graphics.LEFT | Graphics.TOP);
        }

        /**
         * Draws the pre-level screen: backdrop tiles, a title image, one strip of each panel image
         * selected by blinkTimer, and the mission number menuIndex+1. Below these it shows either
         * a loading line or a prompt.
         */
        private void drawStartLoading(Graphics g)
        {
                clearScreen(g);
                g.drawImage(backdrops[8], 0, 59, Graphics.TOP | Graphics.LEFT);
                g.drawImage(backdrops[9], backdrops[9].getWidth(), 59, Graphics.TOP | Graphics.LEFT);
                g.drawImage(backdrops[0], 88, 5, Graphics.TOP | Graphics.HCENTER);
               g.setClip(33, 138, 111, 45);
               // Shifting the image up by 45*blinkTimer exposes the strip with that index inside
               // the 45 px clip. The 11 px strip below works the same way.
               g.drawImage(panelImages[0], 33, 138-45*blinkTimer, Graphics.TOP | Graphics.LEFT);
               g.setClip(12, 158, 152, 11);
               g.drawImage(panelImages[1], 12, 158-blinkTimer*11, Graphics.TOP | Graphics.LEFT);
               g.setClip(0, 0, 176, 208);
               drawNumber(g, menuIndex+1, 62, 173);

                textRenderer.setFrame(3);
                // Below 100, "Loading" is followed by firstPage/2+1 dots spaced 3 px apart; for
                // example, firstPage 5 gives three dots. At 100 or more the prompt is drawn only
                // while firstPage is below 3.
                if (scrollOffset < 100)
                {
                        textRenderer.drawString(g, "Loading", 88, 191, Graphics.TOP | Graphics.HCENTER);
                        for (int i = firstPage/2; i > -1; i--)
                                textRenderer.drawString(g, ".", 113+i*3, 191, Graphics.TOP | Graphics.HCENTER);
                }
                else if (firstPage < 3)
                {
                        textRenderer.drawString(g, "Press Enter key to Continue", 88, 191, Graphics.TOP | Graphics.HCENTER);
                }
        }

        // Decimal string of value, left-padded with zeros to at least width digits.
        private static String zeroPad(int value, int width)
        {
                String s = "";
                // The do-while always emits at least one digit and keeps going until both width is
                // used up and value is exhausted. So zeroPad(42,5) is "00042", zeroPad(0,5) is
                // "00000", and longer numbers keep all their digits, for example zeroPad(123456,5)
                // is "123456".
                do 
                {
                        s = Integer.toString(value % 10) + s;
                        value /= 10;
                } while (--width > 0 || value > 0);
                return s;
        }

        /**
         * Draws the pause menu: one row per menuLabels entry, 22 px apart from y=92, with the
         * selected row highlighted. Row 0 also shows the soundLevel value, and side arrows appear
         * around it while that row is selected. The cursor icon is centred at
         * y=100+selectedIndex*22.
         */
        private void drawPauseMenu(Graphics g)
        {
                clearScreen(g);
                drawPanel(g, 20, 50, 136, 120);
                scrollOffset = 67;
                loopIndex = 0;
                while (loopIndex < menuLabels.length) 
                {
                        if (selectedIndex == loopIndex) 
                                g.setColor(0x6699FF);
                        else 
                                g.setColor(0xFFFFFF);
                        g.drawString(menuLabels[loopIndex], 53, scrollOffset+20+5, Graphics.TOP | Graphics.LEFT);
                        if (loopIndex == 0) 
                                g.drawString(""+soundLevel, 128, scrollOffset+20+5, Graphics.TOP | Graphics.RIGHT);
                        if (selectedIndex == 0) 
                        {
                                g.setClip(99, 95, 6, arrowImage.getHeight());
                                g.drawImage(arrowImage, 116, 95, Graphics.TOP | Graphics.RIGHT);
                                g.setClip(134, 95, 6, arrowImage.getHeight());
                                g.drawImage(arrowImage, 140, 95, Graphics.TOP | Graphics.RIGHT);
                                g.setClip(0, 0, 176, 208); 
                        }
                        scrollOffset += 22;
                        loopIndex++;
                }
                g.drawImage(iconImages[iconIndex], 38, 75+selectedIndex*22+20+5, Graphics.VCENTER|Graphics.LEFT);
                drawSoftKeys(g, "TITLE", "BACK");
                g.setColor(0xFF99FF);
                g.drawString("PAUSE", 88, 65, Graphics.TOP | Graphics.HCENTER);
        }

        // Reads help pages until the reader fails, then selects the page range for the current menu group.
        private void loadHelpPages()
        {
                // Returns at once unless entering is set, so repeated calls redraw from the pages
                // already loaded.
                if (entering == false) return;
                busy = true;
                helpPages.removeAllElements();
                String file = "/Help/help.txt";
                // Page numbers passed to readLines start at 1, while helpPages index 0 holds
                // page 1.
                scrollOffset = 1;
                boolean eof = false;
                while (eof == false) 
                {
                        try
                        {
                                // Any exception ends the loop, so helpPages holds the pages read
                                // before the first failure.
                                menuLabels = readLines(file, scrollOffset);
                                helpPages.addElement(new LevelData(menuLabels));
                                scrollOffset++;
                        } catch (Exception e) { eof = true; }
                } 
                // Chooses a Vector index range for missionScreen(menuIndex). Groups not listed
                // leave firstPage and lastPage at their previous values.
                switch (missionScreen(menuIndex)) 
                {
                        case 3: firstPage = 3;
                                        lastPage = 6;
                                        break;
                        case 4: firstPage = 13;
                                        lastPage = 16;
                                        break;
                        case 5: firstPage = 7;
                                        lastPage = 12;
                                        break;
                        case 6: firstPage = 17;
                                        lastPage = 19;
                                        break;
                        case 7: firstPage = 20;
                                        lastPage = 23;
                                        break;
                }
                scrollOffset = firstPage;
                entering = false;
                busy = false;
        }

        /**
         * Draws the help page at index scrollOffset, so scrollOffset must be a valid helpPages
         * index as set by loadHelpPages. The first line uses renderer frame 1 with a 20 px step,
         * and later lines use frame 0 with a 15 px step; three lines land at y 20, 40 and 55. The
         * counter shows the position within the range, so range 7 to 12 at scrollOffset 9 reads
         * "3/6".
         */
        private void drawHelpPage(Graphics g)
        {
                g.setClip(0, 0, 176, 208);
                clearScreen(g);
                drawPanel(g, 5, 3, 166, 182);
                LevelData page = (LevelData)helpPages.elementAt(scrollOffset);
                blinkTimer = 20;
                blinkTick = 0;
                lineCount = page.getCount();
                while (blinkTick < lineCount) 
                {
                        if (blinkTick == 0) 
                                textRenderer.setFrame(1);
                        else 
                                textRenderer.setFrame(0);
                        textRenderer.drawString(g, page.getString(blinkTick), 10, blinkTimer, Graphics.TOP | Graphics.LEFT);
                        if (blinkTick == 0) 
                                blinkTimer += 20;
                        else 
                                 blinkTimer += 15;
                        blinkTick++;
                }
                g.setClip(84, 10, 8, 8);
                g.drawImage(arrowImage, 84, 10, Graphics.TOP | Graphics.LEFT);
                g.setClip(84, 166, 8, 8);
                g.drawImage(arrowImage, 76, 166, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                g.drawString(
                                Integer.toString(scrollOffset-firstPage+1)+"/" +
                                Integer.toString(lastPage-firstPage+1),
                                169,
                                178, Graphics.BOTTOM | Graphics.RIGHT);
                drawSoftKeys(g, null, "START");
        }}
