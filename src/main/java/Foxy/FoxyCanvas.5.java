/*
 * Keeps the game's progress state and draws the result, retry, loading and exit screens on a
 * 176x208 screen. Saved story and rank data are read from record stores into the fields. Stage
 * text is read from resources made of chunks, each with a length prefix, and each chunk becomes a
 * LevelData. updateResult and updateRetry do their setup on the first frame, while firstFrame is
 * set, and tick on later frames. The shared fields counter, slideX, phase and loopIndex double as
 * timers, scroll offsets and loop counters, so any method that uses them overwrites values that
 * other methods read.
 */
package Foxy;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener {

    Foxy_2 midlet;
    /**
     * Read as the last block of the story record, and its length also sets how many ints loadStory
     * asks for.
     */
    private boolean[] extraFlags = new boolean[36];
    public int startOffset = -5;
    public int startLevel = 2;
    public int startPercent = 50;
    /**
     * Indexed by stage, 28 entries. When an entry is false, updateResult marks the stage as played
     * even if it was not cleared.
     */
    public boolean[] clearRequired = {true, true, false, true, true, false, false, true, true, false, false, false, false, true,
            true, true, false, false, false, false, false, false, false, false, false, true, true, true};
    public boolean cleared;
    public boolean[] stagePlayed;
    public boolean[] stageCleared;

    public int[] stageOrder;
    public int[] clearedList;
    public byte lastOrderIndex;
    public byte currentStage;

    public boolean leveledUp;

    public static final byte[] stageTable = new byte[]{-1, 5, 2, 7, 2, 11, 13, 12, 16, 16, 1, 3, 6, 9, 10, 8, 15, 0, 4, -1, -1, -1, -1, -1, 14};

    public byte chapter;
    public int[] stageValues;
    public boolean[] itemChecked;
    public boolean[] itemOwned;
    public boolean battleActive;

    public int eventId;

    public boolean ready;
    public int[] barIds;
    public int score;
    public int rate;
    public int timeBonus;
    private Vector dataList;
    public GameClock clock;
    public RecordStoreHelper recordHelper;
    public BitmapFont font;
    public int[][][] rankTable;
    public int[][] frameTicks;
    public int rankIndex;
    /**
     * A field rather than a local, so loadStory, loadRank and updateResult all overwrite the same
     * counter.
     */
    private int loopIndex;
    private int innerIndex;
    private String[] lines;

    private int[] counts;
    public static final byte[][] patterns = new byte[][]{new byte[]{4, 5, 2, 3, 0, 1, 0, 3, 2, 5}, new byte[]{4, 2, 0, 2}, new byte[]{5, 3, 1, 3}, new byte[]{4, 3, 0, 1, 0, 1, 0, 3}, new byte[]{4, 5, 2, 3, 2, 5}};
    Progress progress;
    private boolean busy;
    private boolean recordResult;
    private int messageType;

    private boolean firstFrame;
    public Image[] bgShots;
    public Image[] cursors;
    public static Image[] menuImages;
    public Image stripe;
    public Image labels;
    public Image tile;
    public Image logo;
    public int cursorFrame;
    public int selection;
    public int counter;
    public int slideX;
    public int phase;
    public int logoX;
    public WipeoutStage wipeoutStage;
    public InfiltrationLevel infiltrationLevel;
    public WipeoutScene wipeoutScene;
    public LevelScreen levelScreen;
    public DuelScreen duelScreen;

    public boolean unlockedFirst;
    public boolean unlockedSecond;
    public boolean unlockedThird;
    public boolean unlockedFourth;
    public boolean unlockedFifth;
    public boolean unlockedSixth;
    public boolean unlockedSeventh;
    public boolean unlockedEighth;
    public boolean unlockedNinth;

    public Vector spriteList;
    public Vector shotList;

    /**
     * The record layout is 6 progress ints, then 28 order entries, 28 played flags, 28 cleared
     * flags, 18 owned flags, 18 checked flags, 28 cleared-list entries, 5 and then 4 unlock flags,
     * and the extra flags. That adds up to 163 + 36 = 199 ints, the value of off.
     */
    private void loadStory() {

        int off = 163 + extraFlags.length;

        recordHelper = new RecordStoreHelper();

        // With no saved record, every field keeps its current value.
        if (RecordStoreHelper.getRecordCount("Foxy_story") < 1) {
            return;
        }

        int[] data = RecordStoreHelper.readRecordInts("Foxy_story", off, 1);
        int i = 0;
        progress.stage = data[i++];
        progress.experience = data[i++];
        progress.points = data[i++];
        progress.rate = data[i++];
        progress.gold = data[i++];
        chapter = (byte) data[i++];
        for (loopIndex = 0; loopIndex < 28; loopIndex++) {
            stageOrder[loopIndex] = data[i++];
        }

        // the order list ends at the first -1
        loopIndex = 0;
        // The saved order must contain a -1. For example, [3, 7, -1, ...] stops at index 2 and
        // gives lastOrderIndex 1, and a -1 in the first entry gives -1.
        while (stageOrder[loopIndex] != -1) {
            loopIndex++;
        }
        lastOrderIndex = (byte) (loopIndex - 1);

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            // Flags are stored as ints, and only exactly 1 reads as true.
            if (data[i] == 1) {
                stagePlayed[loopIndex] = true;
            } else {
                stagePlayed[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            if (data[i] == 1) {
                stageCleared[loopIndex] = true;
            } else {
                stageCleared[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 18; ++loopIndex) {
            if (data[i] == 1) {
                itemOwned[loopIndex] = true;
            } else {
                itemOwned[loopIndex] = false;
            }
            ++i;
        }

        for (loopIndex = 0; loopIndex < 18; ++loopIndex) {
            if (data[i] == 1) {
                itemChecked[loopIndex] = true;
            } else {
                itemChecked[loopIndex] = false;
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

        // Index 0 to 4 maps in order onto unlockedFirst through unlockedFifth.
        for (loopIndex = 0; loopIndex < 5; ++loopIndex) {

            if (data[i] == 1) {
                if (loopIndex == 0) {
                    unlockedFirst = true;
                } else if (loopIndex == 1) {
                    unlockedSecond = true;
                } else if (loopIndex == 2) {
                    unlockedThird = true;
                } else if (loopIndex == 3) {
                    unlockedFourth = true;
                } else if (loopIndex == 4) {
                    unlockedFifth = true;
                }
            } else {
                if (loopIndex == 0) {
                    unlockedFirst = false;
                } else if (loopIndex == 1) {
                    unlockedSecond = false;
                } else if (loopIndex == 2) {
                    unlockedThird = false;
                } else if (loopIndex == 3) {
                    unlockedFourth = false;
                } else if (loopIndex == 4) {
                    unlockedFifth = false;
                }
            }

            ++i;
        }

        if (data[i] == 1) {
            unlockedSixth = true;
        } else {
            unlockedSixth = false;
        }
        ++i;
        if (data[i] == 1) {
            unlockedSeventh = true;
        } else {
            unlockedSeventh = false;
        }
        ++i;
        if (data[i] == 1) {
            unlockedEighth = true;
        } else {
            unlockedEighth = false;
        }
        ++i;
        if (data[i] == 1) {
            unlockedNinth = true;
        } else {
            unlockedNinth = false;
        }
        ++i;
        for (loopIndex = 0; loopIndex < extraFlags.length; ++loopIndex) {
            extraFlags[loopIndex] = data[i] == 1;
            ++i;
        }

        recordHelper = null;
    }

    /**
     * Block numbering starts at 1, so readChunk skips the resource's first chunk. When the loop
     * ends, dataList holds one LevelData per block, counter is one past the last block loaded, and
     * lines holds whatever the final failed attempt returned.
     */
    private void loadText(boolean bar) {

        dataList.removeAllElements();

        String s;

        if (bar) {
            // The bar text is chosen by the current chapter and the bar id at the current
            // selection.
            s = "/Txt/bar_" + chapter + "_" + barIds[selection] + ".txt";
        } else {
            s = "/Txt/evt_" + eventId + ".txt";
        }

        // reads numbered blocks until one fails to load
        counter = 1;
        int done = 0;
        // The loop ends only when reading the lines or building a LevelData throws.
        while (done == 0) {
            try {
                lines = readLines(s, counter);
                LevelData game = new LevelData(lines);
                dataList.addElement(game);
                counter++;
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
    private String[] readLines(String s, int off) {

        String[] text = null;
        try {
            int i;
            String str = new String(readChunk(s, off), "UTF-8");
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
     * off chunks are skipped, and the next one is returned. Any exception returns null, which then
     * makes the UTF-8 decoding in readLines throw.
     */
    private byte[] readChunk(String s, int off) {

        byte[] data = null;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(s));

            // The inner catch means the stream is still closed after a read error.
            try {
                for (int j = 0; j < off; j++) {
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
     * The record holds 3 frameTicks pairs and then, for each of 28 stages, 3 rankTable pairs. That
     * is 6 + 168 = 174 ints, which is the 87 + 87 requested.
     */
    private void loadRank() {

        int off = 0;
        recordHelper = new RecordStoreHelper();

        if (RecordStoreHelper.getRecordCount("Foxy_rank") < 1) {
            return;
        }

        int[] data = RecordStoreHelper.readRecordInts("Foxy_rank", 87 + 87, 1);

        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            frameTicks[loopIndex][0] = data[off++];
            frameTicks[loopIndex][1] = data[off++];
        }

        for (loopIndex = 0; loopIndex < 28; ++loopIndex) {
            for (innerIndex = 0; innerIndex < 3; ++innerIndex) {
                rankTable[loopIndex][innerIndex][0] = data[off++];
                rankTable[loopIndex][innerIndex][1] = data[off++];
            }
        }

        recordHelper = null;
    }

    /**
     * The second image is drawn over the first, clipped to the share of 61 steps that counter has
     * reached. For example, counter 30 gives a clip 112*30/61 = 55 px wide and shows "49 %".
     */
    private void paintLoading(Graphics g) {

        paintBackground(g);
        g.setClip(0, 20, 177, 69);
        g.drawImage(logo, 88, 5, 17);

        g.setClip(32, 80, 112, 44);
        g.drawImage(bgShots[0], 88, 80, 17);

        g.setClip(32, 80, (112 * counter) / 61, 44);
        g.drawImage(bgShots[1], 88, 80, 17);

        g.setColor(0xff99ff);
        g.setClip(0, 0, 176, 208);
        g.drawString("NOW LOADING", 88, 158, 17);
        g.drawString((100 * counter) / 61 + " %", 88, 183, 17);
    }

    private void paintExitMenu(Graphics g) {

        paintBackground(g);
        g.drawImage(bgShots[0], slideX, 0, 17);
        g.drawImage(logo, logoX, 192, 33);

        // Nothing but the backgrounds is drawn until slideX reaches the centre, x = 88.
        if (slideX >= 88) {

            // The menu image shows only while phase is at most 20.
            if (phase <= 20) {
                g.setClip(40, 94, 109, 11);
                g.drawImage(menuImages[6], 40, 74, 20);
            }

            drawSoftKeys(g, null, "EXIT");
        }
    }

    /**
     * Restarts the state that scrollStripes and the stripe banners use.
     */
    public final void resetSlide() {
        counter = 0;
        slideX = 0;
    }

    /**
     * On the first call the outcome is applied once. Later calls count counter down from 20 and
     * then slideX down from 5, so busy stays true for 25 more frames.
     */
    private void updateResult() {
        if (firstFrame) {
            busy = true;

            playMusic(cleared ? 7 : 6, 1);

            leveledUp = false;

            // The stage's progress is saved only when recordResult is set.
            if (recordResult) {
                stageCleared[currentStage] = cleared;

                if (cleared) {
                    int found = 0;

                    // Adds the stage to clearedList only once, in the first -1 slot. Because there
                    // are 28 slots for 28 stages, a free slot exists whenever the stage is not
                    // already listed.
                    for (loopIndex = 0; loopIndex < clearedList.length; ++loopIndex) {
                        if (clearedList[loopIndex] == currentStage) {
                            found = 1;
                            break;
                        }
                    }

                    if (found == 0) {
                        loopIndex = 0;
                        while (clearedList[loopIndex] != -1) {
                            loopIndex++;
                        }
                        clearedList[loopIndex] = currentStage;
                    }

                    if (currentStage == 15) {
                        chapter = 7;
                    }
                }

                // A failed attempt still counts as played when clearRequired is false for the
                // stage.
                if (cleared || !clearRequired[currentStage]) {
                    stagePlayed[currentStage] = true;

                    if (cleared) {
                        progress.experience += score;
                        progress.points += score;

                        // A rate of 0 means no earlier rate; otherwise the two are averaged, so 80
                        // then 60 gives 70.
                        if (progress.rate > 0) {
                            progress.rate = (progress.rate + rate) / 2;
                        } else {
                            progress.rate = rate;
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
                                leveledUp = true;

                            } while (progress.stage < Progress.thresholds.length - 1);
                        }
                    }
                }
            }

            // counter and slideX are reused here as the two countdown delays that follow.
            counter = 20;
            slideX = 5;
            phase = 0;
            spriteList.removeAllElements();
            shotList.removeAllElements();
            battleActive = false;
            firstFrame = false;
            return;
        }

        if (counter > 0) {
            counter--;
            return;
        }

        if (slideX > 0) {
            slideX--;
            return;
        }

        busy = false;
    }

    /**
     * The stage's own screen, chosen by keyGroup, is painted first and stays underneath. Groups
     * other than 3 to 7 draw nothing there. The panel appears only after updateResult's first
     * countdown ends.
     */
    private void paintResult(Graphics g) {
        g.setColor(6724095);
        g.setClip(0, 0, 176, 208);

        switch (keyGroup(currentStage)) {
            case 3:
                wipeoutStage.paint(g);
                break;
            case 4:
                wipeoutScene.paint(g);
                break;
            case 5:
                infiltrationLevel.render(g);
                break;
            case 6:
                levelScreen.render(g);
                break;
            case 7:
                duelScreen.paint(g);
                break;
        }

        if (counter > 0) {
            return;
        }

        if (cleared) {
            drawPanel(g, 15, 54, 146, 100);

            g.setClip(22, 68, 132, 10);
            g.drawImage(labels, 22, 57, 20);

            String str = zeroPad(score, 6);
            g.setClip(-7, 54, 190, 100);
            g.setColor(6724095);

            g.drawString(str, 136, 129, 24);
            g.drawString(Integer.toString(timeBonus), 136, 114, 24);
            g.drawString(Integer.toString(rate) + "%", 136, 99, 24);
            g.drawString("RATE", 40, 99, 20);
            g.drawString("TIME BONUS", 40, 114, 20);
            g.drawString("SCORE", 40, 129, 20);

            // In phase 1 a level-up banner is drawn over the stats. progress.stage below 8 chooses
            // the first message.
            if (phase == 1) {
                drawPanel(g, 0, 84, 176, 40);
                font.setFrame(3);
                font.drawString(g, "Lv. UP: You " + ((progress.stage < 8) ? "got a new battle suit!" : "collected all battle suit!!"), 88, 104, 3);
            }

        } else {
            drawPanel(g, 8, 64, 160, 80);

            g.setClip(28, 74, 60, 11);
            g.drawImage(labels, 28, 64, 20);

            g.setClip(98, 74, 43, 11);
            g.drawImage(labels, 98, 52, 20);

            // Message type 6 shows the first text line, so lines must already hold loaded text.
            if (messageType == 6) {
                g.setClip(8, 64, 160, 80);
                g.setColor(0xffffff);
                g.drawString(lines[0], 88, 114, 17);
            }
        }
    }

    /**
     * Each retry starts with YES selected. openRetry runs once, and tickRetry runs on every later
     * frame.
     */
    private void updateRetry() {

        if (firstFrame) {
            busy = true;
            selection = 0;
            openRetry();
            firstFrame = false;
            busy = false;
            return;
        }

        tickRetry();
    }

    private void paintRetry(Graphics g) {
        g.setClip(0, 0, 176, 208);

        switch (keyGroup(currentStage)) {
            case 3:
                wipeoutStage.paint(g);
                break;
            case 4:
                wipeoutScene.paint(g);
                break;
            case 5:
                infiltrationLevel.render(g);
                break;
            case 6:
                levelScreen.render(g);
                break;
            case 7:
                duelScreen.paint(g);
                break;
        }

        drawPanel(g, 8, 64, 160, 80);

        g.setClip(28, 74, 60, 11);
        g.drawImage(labels, 28, 64, 20);

        g.setClip(98, 74, 43, 11);
        g.drawImage(labels, 98, 52, 20);

        g.setClip(0, 0, 176, 208);
        g.setColor(0xff99ff);
        g.drawString("RETRY?", 88, 94, 17);

        // Colour 6724095 marks the selected option and white marks the other.
        if (selection == 0) {
            g.setColor(6724095);
        } else {
            g.setColor(0xffffff);
        }
        g.drawString("YES", 88, 109, 17);

        if (selection == 1) {
            g.setColor(6724095);
        } else {
            g.setColor(0xffffff);
        }
        g.drawString("NO", 88, 124, 17);

        // cursor beside the selected option
        if (selection == 0) {
            // Both rows place the cursor from the width of "YES", so it stays in one column and
            // only its centre height changes, 3 px below each option's top.
            g.drawImage(cursors[cursorFrame], 88 - font.stringWidth("YES") / 2 - cursors[0].getWidth(), 112, 3);
        } else {
            g.drawImage(cursors[cursorFrame], 88 - font.stringWidth("YES") / 2 - cursors[0].getWidth(), 127, 3);
        }
    }

    /**
     * Each call moves the stripe 20 px, wrapping to 0 once past the image width. slideX goes 0,
     * 44, 88 and then stays at 88.
     */
    public final void scrollStripes() {
        counter += 20;
        if (counter > stripe.getWidth()) {
            counter = 0;
        }
        if (slideX < 88) {
            slideX += 44;
        } else {
            slideX = 88;
        }
    }

    /**
     * The vertical translation is removed while drawing, so all positions are screen coordinates,
     * and it is put back at the end. Each stripe row above and below y = 104 is drawn as two
     * clipped pieces to give a scrolling wrap. With width 176 and counter 40, the left piece shows
     * image columns 40 to 175 at x 0 to 135, and the right piece shows columns 0 to 39 at x 136 to
     * 175.
     */
    public final void paintStripeBanner(Graphics g) {
        final int y = g.getTranslateY();

        g.translate(0, 0 - g.getTranslateY());
        g.translate(0, 0);
        g.setClip(0, 104 - stripe.getHeight() / 2, stripe.getWidth() - counter, stripe.getHeight());
        g.drawImage(stripe, 0 - counter, 104 - stripe.getHeight() / 2, 20);
        g.setClip(stripe.getWidth() - counter, 104 - stripe.getHeight() / 2, counter, stripe.getHeight());
        g.drawImage(stripe, stripe.getWidth() - counter, 104 - stripe.getHeight() / 2, 20);
        g.setClip(0, 104 + stripe.getHeight() / 2, stripe.getWidth() - counter, stripe.getHeight());
        g.drawImage(stripe, 0 - counter, 104 + stripe.getHeight() / 2, 20);
        g.setClip(stripe.getWidth() - counter, 104 + stripe.getHeight() / 2, counter, stripe.getHeight());
        g.drawImage(stripe, stripe.getWidth() - counter, 104 + stripe.getHeight() / 2, 20);
        g.setClip(0, 15, 176, 178);
        g.drawImage(bgShots[0], slideX, 15, 17);

        g.translate(0, y);
    }

    /**
     * Same as paintStripeBanner except that it uses the second background image.
     */
    public final void paintStripeBannerLit(Graphics g) {
        final int y = g.getTranslateY();

        g.translate(0, 0 - g.getTranslateY());
        g.setClip(0, 104 - stripe.getHeight() / 2, stripe.getWidth() - counter, stripe.getHeight());
        g.drawImage(stripe, 0 - counter, 104 - stripe.getHeight() / 2, 20);
        g.setClip(stripe.getWidth() - counter, 104 - stripe.getHeight() / 2, counter, stripe.getHeight());
        g.drawImage(stripe, stripe.getWidth() - counter, 104 - stripe.getHeight() / 2, 20);
        g.setClip(0, 104 + stripe.getHeight() / 2, stripe.getWidth() - counter, stripe.getHeight());
        g.drawImage(stripe, 0 - counter, 104 + stripe.getHeight() / 2, 20);
        g.setClip(stripe.getWidth() - counter, 104 + stripe.getHeight() / 2, counter, stripe.getHeight());
        g.drawImage(stripe, stripe.getWidth() - counter, 104 + stripe.getHeight() / 2, 20);
        g.setClip(0, 15, 176, 178);
        g.drawImage(bgShots[1], slideX, 15, 17);

        g.translate(0, y);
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
        g.drawImage(labels, xx - 189, y - 11, 20);  // TIME

        xx += 36;

        g.setClip(0, 0, 176, 16);
        g.setColor(6724095);
        String str = zeroPad(clock.getMinutes(), 2);
        g.drawString(str, xx, y, 20);
        xx += font.stringWidth(str);
        g.drawString(":", xx, y, 20);
        xx += font.charWidth(':');
        g.drawString(zeroPad(clock.getSeconds(), 2), xx, y, 20);

        str = zeroPad(value, 6);
        g.drawString(str, 176 - x, y, 24);

        xx = 176 - (x + font.stringWidth(str) + 5) - 34;
        g.setClip(xx, y + 1, 34, 9);
        g.drawImage(labels, xx - 159, y - 11, 0);  // SCORE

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
                g.drawImage(tile, x + xx, y + yy, 20);
            }
        }

        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x999999);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setClip(0, 0, 176, 208);
    }
}
