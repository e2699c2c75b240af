/*
 * Runs the game's menu screens on a GameCanvas. It saves and loads the option, story and rank
 * records; paints mission select, the bar talk menu, options, about and help; and sets up each
 * location's images and characters. Setup methods share one pattern: when entering is set, they do
 * their one-time work with busy raised and then clear entering; otherwise they move to another
 * screen with requestScreen or goBack. Paint methods read what setup left behind, such as barIds,
 * lives, menuLabels and selectedIndex. Several paint methods reuse int fields like loopIndex,
 * scrollOffset, blinkTick and blinkTimer as counters or positions, so painting changes those
 * values.
 */
package Foxy;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener {
    
    Foxy_2 midlet;
    /**
     * Thirty-six extra booleans that saveStory appends after the nine fixed flags, so the story
     * record grows with this array's length.
     */
    private boolean[] extraFlags = new boolean[36];
    public int cameraY = -5;
    /**
     * Twenty-eight starting unlock states, one per mission slot, the same count as history,
     * visited, collected and equipped.
     */
    public boolean[] defaultUnlocked = { 
        true, true, false, true, 
        true, false, false, true, 
        true, false, false, false,
        false,  true, true, true, 
        false, false, false, false, 
        false, false, false, false,
        false, true, true, true, 
        
    };

    /**
     * Per-mission flags indexed by mission number (0 to 27); paintMissionSelect and
     * paintMissionInfo use visited to choose colours and status text, and collected to choose
     * Complete or Fail.
     */
    public boolean[] visited;
    public boolean[] collected;
    public int[] history;
    public int[] equipped;
    public byte currentMission;
    public byte menuIndex;
    /**
     * Maps a bar id from barIds to a sprite row in npcBarImage; drawSprites takes the value modulo
     * 9 to pick a position in HIT_BOXES. Ids that map to -1 are not used by the shown code.
     */
    public static final byte[] tileTable = { -1, 5, 2, 7, 2, 11, 13, 12, 16, 16, 1, 3, 6, 9, 10, 8, 15, 0, 4, -1, -1, -1, -1, -1, 14 };
    /**
     * Nine x,y pairs used by drawSprites as the top-left of each 24 by 50 character cell, and as
     * the anchor for the marker icon.
     */
    public static final short[][] HIT_BOXES = new short[][]{ {32,81}, {112, 35}, { 61, 62 }, { 14, 91 }, { 73, 105 }, { 19, 54 }, { 114, 98 }, { 154, 83 }, { 132, 76 } };
    public byte location;
    /**
     * List of mission numbers shown in mission select; an entry of -1 is drawn as an unknown
     * mission.
     */
    public int[] frames;
    public boolean[] hasMedal;
    /**
     * Eighteen-entry flags saved in the story record; index 9 of hasMedal also lifts the talk-menu
     * block in paintTalkMenu.
     */
    public boolean[] completed;
    public boolean dirty2;
    public boolean soundOn;
    public int eventId;
    public boolean ready;
    public boolean confirmed;
    /**
     * Five character slots for the current location, filled by loadGameImages; -1 marks an empty
     * slot that drawSprites skips.
     */
    public int[] barIds;
    /**
     * Number of leading barIds entries offered as talk choices; zero makes paintTalkMenu show the
     * closed message and drawSprites skip the marker.
     */
    public int lives;
    private Vector helpPages;
    private byte cursor;
    public RecordStoreHelper saveStore;
    public BitmapFont textRenderer;
    public int[][][] levelGrid;
    public int[][] bestScores;
    /**
     * Shared loop counters used by the save and paint loops; any method using them overwrites the
     * other's value.
     */
    private int loopIndex;
    private int innerIndex;
    private String[] menuLabels;
    Progress progress;
    /**
     * Raised while a setup or save step runs, and cleared when it ends.
     */
    private boolean busy;
    private boolean firstRun;
    private boolean hasNewInfo;
    private int lastSel;
    /**
     * Set before a screen's first call so its setup branch runs once; each setup method clears it
     * when done.
     */
    private boolean entering;
    private boolean musicWasPlaying;
    public Image[] backdrops;
    public Image[] iconImages;
    public static Image[] icons;
    public Image arrowImage;
    public Image backdropImage2;
    public Image npcBarImage;
    public int iconIndex;
    public int selectedIndex;
    public byte initialSelection;
    public byte menuCursor;
    public int scrollOffset;
    public int blinkTimer;
    public int blinkTick;
    public int lineCount;
    public boolean badgeFlag0;
    public boolean badgeFlag1;
    public boolean badgeFlag2;
    public boolean badgeFlag3;
    public boolean badgeFlag4;
    public boolean item1Found;
    public boolean item2Found;
    public boolean hintOn;
    public boolean bonusUnlocked;
    public int difficulty;


    
    
    /**
     * Runs in two phases. With entering set, it saves the story, and also the ranks when firstRun
     * is set and lastSel is 15. It then returns before busy is cleared, so busy stays true. On a
     * later call it picks the next screen: 1 or 20 under firstRun depending on lastSel, otherwise
     * 21 only if hasNewInfo. Then it clears busy.
     */
    private void finishMission() {
        if (this.entering) {
            this.busy = true;
            this.saveStory();
            if (this.firstRun) {
                if (this.lastSel == 15) {
                    this.saveRanks();
                }
            }
            this.entering = false;
            return;
        } else if (this.firstRun) {
            if (this.lastSel == 15) {
                this.requestScreen(1);
            } else {
                this.requestScreen(20);
            }
        } else if (this.hasNewInfo) {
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
     * With no option record yet, it starts with difficulty 3 and music on; otherwise it takes
     * difficulty and the music flag (1 means on) from the first two stored ints. In both cases it
     * then calls readSaveData.
     */
    private void loadOptions() {
        this.saveStore = new RecordStoreHelper();
        if (RecordStoreHelper.getRecordCount("Foxy_option") < 1) {
            this.difficulty = 3;
            this.musicWasPlaying = true;
        } else {
            final int[] optData = RecordStoreHelper.readRecordInts("Foxy_option", 2, 1);
            this.difficulty = optData[0];
            this.musicWasPlaying = (optData[1] == 1);
        }
        this.readSaveData();
        this.saveStore = null;
    }
    
    /**
     * Writes the option record in the two-int layout loadOptions reads back: difficulty, then 1 or
     * 0 for music.
     */
    private void saveOptions() {
        this.saveStore = new RecordStoreHelper();
        RecordStoreHelper.writeRecordInts("Foxy_option", new int[] { this.difficulty, this.musicWasPlaying ? 1 : 0 }, 1);
        this.saveStore = null;
    }
    
    /**
     * Packs the story record in a fixed order. There are 6 progress and location ints, then 28
     * each of history, visited and collected, 18 each of completed and hasMedal, 28 equipped, and
     * 9 single flags. That gives 6 + 84 + 36 + 28 + 9 = 163, so the 36 extra flags make 199 ints.
     * Any reader must use this same order.
     */
    private void saveStory() {
        // The 163 is the fixed part counted above; changing any array length or adding a flag must
        // change this constant too.
        final int[] data = new int[163 + this.extraFlags.length];
        int pos = 0;
        data[pos++] = this.progress.rank;
        data[pos++] = this.progress.level;
        data[pos++] = this.progress.money;
        data[pos++] = this.progress.wins;
        data[pos++] = this.progress.costume;
        data[pos++] = this.location;
        // Booleans are stored as 1 or 0, because the record holds only ints.
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = this.history[this.loopIndex];
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = (this.visited[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = (this.collected[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 18; ++this.loopIndex) {
            data[pos++] = (this.completed[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 18; ++this.loopIndex) {
            data[pos++] = (this.hasMedal[this.loopIndex] ? 1 : 0);
        }
        for (this.loopIndex = 0; this.loopIndex < 28; ++this.loopIndex) {
            data[pos++] = this.equipped[this.loopIndex];
        }
        data[pos++] = (this.badgeFlag0 ? 1 : 0);
        data[pos++] = (this.badgeFlag1 ? 1 : 0);
        data[pos++] = (this.badgeFlag2 ? 1 : 0);
        data[pos++] = (this.badgeFlag3 ? 1 : 0);
        data[pos++] = (this.badgeFlag4 ? 1 : 0);
        data[pos++] = (this.item1Found ? 1 : 0);
        data[pos++] = (this.item2Found ? 1 : 0);
        data[pos++] = (this.hintOn ? 1 : 0);
        data[pos++] = (this.bonusUnlocked ? 1 : 0);
        for (this.loopIndex = 0; this.loopIndex < this.extraFlags.length; ++this.loopIndex) {
            data[pos++] = (this.extraFlags[this.loopIndex] ? 1 : 0);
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
        this.drawMenuBackground(g);
        this.drawPanel(g, 28, 20, 120, 110);
        g.setClip(28, 20, 120, 110);
        g.setColor(16751103);
        g.drawString("Mission Select", 88, 30, 17);
        this.blinkTimer = 55;
        for (this.blinkTick = this.scrollOffset, g.setColor(16777215); this.blinkTick < this.frames.length && this.blinkTick <= this.scrollOffset + 3; ++this.blinkTick) {
            // An entry of -1 shows a placeholder name; real entries show the mission number plus
            // one, so mission 0 reads MISSION 1.
            if (this.frames[this.blinkTick] == -1) {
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
                    if (this.visited[this.frames[this.blinkTick]]) {
                        g.setColor(3342489);
                    } else {
                        g.setColor(10027161);
                    }
                } else if (this.visited[this.frames[this.blinkTick]]) {
                    g.setColor(16777215);
                } else {
                    g.setColor(16751103);
                }
                g.drawString("MISSION " + (this.frames[this.blinkTick] + 1), 88, this.blinkTimer, 17);
            }
            this.blinkTimer += 15;
        }
        // Cursor icons are placed left and right of the centred label, using half the text width
        // plus one icon width from the centre x of 88.
        g.drawImage(this.iconImages[this.iconIndex], 88 - this.textRenderer.stringWidth("MISSION " + this.history[this.selectedIndex + this.scrollOffset]) / 2 - this.iconImages[0].getWidth(), 55 + 15 * this.selectedIndex, 17);
        g.drawImage(this.iconImages[this.iconIndex], 88 + this.textRenderer.stringWidth("MISSION " + this.history[this.selectedIndex + this.scrollOffset]) / 2 + this.iconImages[0].getWidth(), 55 + 15 * this.selectedIndex, 17);
        // The down arrow appears only while entries remain below the four visible rows.
        if (this.scrollOffset + 4 < this.frames.length) {
            g.setClip(84, 115, 8, 5);
            g.drawImage(this.arrowImage, 76, 112, 20);
        }
        if (this.scrollOffset > 0) {
            g.setClip(84, 47, 8, 5);
            g.drawImage(this.arrowImage, 84, 47, 20);
        }
        this.paintMissionInfo(g, this.frames[this.selectedIndex + this.scrollOffset]);
        this.drawSoftKeys(g, null, "BACK");
    }
    
    /**
     * Draws name, type and a third row for mission idx, where -1 shows placeholders. The type
     * label comes from keyGroup(idx), and values 3 to 7 have labels. y tracks the rows: it is 154
     * after Name and Type when idx is -1 or a type matched, so the third row goes at 168.
     */
    private void paintMissionInfo(final Graphics g, int idx) {
        int y = 133;
        this.drawPanel(g, 6, 133, 164, 50);
        g.setClip(6, 133, 164, 50);
        g.setColor(16777215);
        y += 7;
        g.drawString("Name", 15, 140, 20);
        y += 14;
        g.drawString("Type", 15, 154, 20);
        if (idx == -1) {
            y -= 14;
            g.drawString(": ????????", 48, 140, 20);
            y += 14;
            g.drawString(": ????????", 48, 154, 20);
        } else {
            final String strMissionName = ": " + Config.missionNames[idx];
            y -= 14;
            g.drawString(strMissionName, 48, 140, 20);
            switch (keyGroup(idx)) {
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
        // In firstRun mode the third row is completion status from visited and collected;
        // otherwise it is the stored high score.
        if (this.firstRun) {
            y += 14;
            g.drawString("Status", 15, y, 20);
            if (idx != -1 && this.visited[idx]) {
                final String strMissionStatus = ": Mission " + (this.collected[idx] ? "Complete" : "Fail");
                g.drawString(strMissionStatus, 48, y, 20);
            } else {
                g.drawString(": Not Complete", 48, y, 20);
            }
        } else {
            y += 14;
            g.drawString("Hi Score", 15, y, 20);
            // levelGrid[idx][0][0] is the first value of the first of the three pairs per mission
            // that saveRanks writes.
            final String strHiScore = ": " + ((idx == -1) ? 0 : this.levelGrid[idx][0][0]);
            g.drawString(strHiScore, 70, y, 20);
        }
    }
    
    /**
     * On its entering call it loads the costume image numbered costume + 1 and the backdrop
     * (hideout at location 7, bar elsewhere). It then fills barIds and lives for the location, and
     * resets the selection to initialSelection. Locations 4, 5, 6 and 8 load no boss image, so
     * backdrops[1] keeps its previous value. Later calls go back.
     */
    private void loadGameImages() {
        if (this.entering) {
            this.busy = true;
            try {
                this.backdrops[0] = Image.createImage("/costume/" + (this.progress.costume + 1) + ".png");
                this.backdropImage2 = Image.createImage("/" + ((this.location == 7) ? "hideout" : "bar") + "-BG.png");
            } catch (Exception f) {
                this.backdrops[0] = null;
            }
            switch (this.location) {
                case 0: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_0.png");
                    } catch (Exception f) {
                        this.backdrops[1] = null;
                    }
                    // Location 0 offers no talk choices, so it gets lives 0 and a single bar
                    // entry.
                    this.lives = 0;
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
                    } catch (Exception f) {
                        this.backdrops[1] = null;
                    }
                    this.barIds[0] = 1;
                    this.lives = 1;
                    this.barIds[1] = 11;
                    this.barIds[2] = 17;
                    this.barIds[3] = 2;
                    this.barIds[4] = 3;
                    break;
                }
                case 2: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_3.png");
                    } catch (Exception f) {
                        this.backdrops[1] = null;
                    }
                    this.barIds[0] = 11;
                    this.barIds[1] = 17;
                    this.barIds[2] = 2;
                    this.barIds[3] = 3;
                    this.lives = 4;
                    this.barIds[4] = 1;
                    break;
                }
                case 3: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_3.png");
                    } catch (Exception f) {
                        this.backdrops[1] = null;
                    }
                    this.barIds[0] = 12;
                    this.barIds[1] = 18;
                    this.barIds[2] = 4;
                    this.lives = 3;
                    this.barIds[3] = 1;
                    this.barIds[4] = -1;
                    break;
                }
                case 4: {
                    this.barIds[0] = 13;
                    this.barIds[1] = 5;
                    this.barIds[2] = 6;
                    this.barIds[3] = 7;
                    this.lives = 4;
                    this.barIds[4] = 1;
                    break;
                }
                case 5: {
                    this.barIds[0] = 14;
                    this.barIds[1] = 8;
                    this.lives = 2;
                    this.barIds[2] = 1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 6: {
                    this.barIds[0] = 15;
                    this.barIds[1] = 9;
                    this.lives = 2;
                    this.barIds[2] = 1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 7: {
                    try {
                        this.backdrops[1] = Image.createImage("/boss_2.png");
                    } catch (Exception f) {
                        this.backdrops[1] = null;
                    }
                    // Only this location starts music from setup.
                    this.playMusic(1, -1);
                    this.barIds[0] = 10;
                    this.lives = 1;
                    this.barIds[1] = -1;
                    this.barIds[2] = -1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
                case 8: {
                    this.lives = 0;
                    this.barIds[0] = -1;
                    this.barIds[1] = -1;
                    this.barIds[2] = -1;
                    this.barIds[3] = -1;
                    this.barIds[4] = -1;
                    break;
                }
            }
            this.selectedIndex = this.initialSelection;
            this.refreshMenu();
            this.blinkTick = 0;
            this.entering = false;
            this.busy = false;
            // Location 0 goes straight on to screen 18 after its setup.
            if (this.location == 0) {
                this.requestScreen(18);
            }
        } else {
            this.goBack();
        }
    }
    
    /**
     * Draws the backdrop, then each filled slot from the last to the first, so lower slots are
     * painted over higher ones. Each slot is clipped to a 24 by 50 cell at its HIT_BOXES position.
     * The sheet is shifted up by row times 50 and left by 24 for the selected slot. Example: bar
     * id 2 maps to row 2 and position (61,62), so the sheet's top is drawn at y 62 - 100 = -38.
     */
    private void drawSprites(final Graphics g) {
        this.drawTopBackdrop(g);
        for (int i = this.barIds.length - 1; i > -1; --i) {
            if (this.barIds[i] != -1) {
                final int tileIdx = FoxyCanvas.tileTable[this.barIds[i]] % 9;
                g.setClip(FoxyCanvas.HIT_BOXES[tileIdx][0], FoxyCanvas.HIT_BOXES[tileIdx][1], 24, 50);
                g.drawImage(this.npcBarImage, FoxyCanvas.HIT_BOXES[tileIdx][0] - ((i == this.selectedIndex) ? 24 : 0), FoxyCanvas.HIT_BOXES[tileIdx][1] - FoxyCanvas.tileTable[this.barIds[i]] * 50, 20);
            }
        }
        // The marker icon sits above the selected cell, raised by iconIndex; anchor 36 is
        // BOTTOM|LEFT, so the clip is set one icon height above the drawing point.
        if (this.selectedIndex != -1 && this.lives > 0) {
            final int tile = FoxyCanvas.tileTable[this.barIds[this.selectedIndex]] % 9;
            g.setClip(FoxyCanvas.HIT_BOXES[tile][0] + 4, FoxyCanvas.HIT_BOXES[tile][1] - this.iconIndex - FoxyCanvas.icons[9].getHeight(), FoxyCanvas.icons[9].getWidth(), FoxyCanvas.icons[9].getHeight());
            g.drawImage(FoxyCanvas.icons[9], FoxyCanvas.HIT_BOXES[tile][0] + 4, FoxyCanvas.HIT_BOXES[tile][1] - this.iconIndex, 36);
        }
    }
    
    /**
     * Lists the first lives entries of barIds by CHARACTER_NAMES in a panel 9 + 14 per entry high;
     * 4 entries give 65 pixels. Rows start at y 13 and step 14.
     */
    private void paintTalkMenu(final Graphics g) {
        this.drawSprites(g);
        this.drawPanel(g, 5, 138, 166, 50);
        g.setClip(5, 138, 166, 50);
        g.setColor(16777215);
        if (this.lives > 0) {
            if (this.lineCount != -1 || this.hasMedal[9]) {
                g.drawString("Who will you talk with ?", 88, 158, 17);
            }
            this.drawPanel(g, 106, 6, 60, 9 + 14 * this.lives);
            g.setClip(106, 6, 60, 9 + 14 * this.lives);
            int yPos = -1;
            for (int i = 0; i < this.lives; ++i) {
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
        // When dirty2 is set, a notice is drawn over the menu. At location 7 it lists missions 16
        // to 18; elsewhere it names the mission history[currentMission].
        if (this.dirty2) {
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
     * Builds the option labels: firstRun hides Reset, so cursor ranges differ (0 to 1 versus 0 to
     * 2). Later calls go back.
     */
    private void initOptionsMenu() {
        if (this.entering) {
            this.busy = true;
            this.selectedIndex = 0;
            if (this.firstRun) {
                (this.menuLabels = new String[2])[0] = "Sound";
                this.menuLabels[1] = "Manual";
            }
            else {
                (this.menuLabels = new String[3])[0] = "Sound";
                this.menuLabels[1] = "Manual";
                this.menuLabels[2] = "Reset";
            }
            this.refreshMenu();
            this.entering = false;
            this.busy = false;
        }
        else {
            this.goBack();
        }
    }
    
    /**
     * Rows start at y 55 and step 22, with scrollOffset reused as the row y. Row 0 also shows
     * difficulty, right-aligned at x 126 (anchor 24 is TOP|RIGHT). While row 0 is selected, two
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
            if (this.firstRun) {
                if (this.menuCursor == this.loopIndex) {
                    g.setColor(6724095);
                }
                else {
                    g.setColor(16777215);
                }
                g.setClip(10, 20, 156, 160);
                g.drawString(this.menuLabels[this.loopIndex], 40, this.scrollOffset, 20);
                if (this.loopIndex == 0) {
                    g.drawString("" + this.difficulty, 126, this.scrollOffset, 24);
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
                    g.drawString("" + this.difficulty, 126, this.scrollOffset, 24);
                }
                if (this.menuCursor == 0) {
                    g.setClip(136, 58, 5, this.arrowImage.getHeight());
                    g.drawImage(this.arrowImage, 108, 58, 20);
                    g.setClip(96, 58, 5, this.arrowImage.getHeight());
                    g.drawImage(this.arrowImage, 79, 58, 20);
                }
            }
        }
        if (this.firstRun) {}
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
                    this.menuLabels = this.readTextLines(strHelpFile, this.scrollOffset);
                    final LevelData helpPage = new LevelData(this.menuLabels);
                    this.helpPages.addElement(helpPage);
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
}
