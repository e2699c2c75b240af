/*
 * Drives several game screens as handlers that do one-time setup while entering is true and then
 * advance counters on every later call. The screens are a help-page viewer, medal awarding on
 * confirm, a character dialog, a scrolling costume description, equipment-slot setup, paced image
 * loading and release, ranking insertion and a timed transition animation. The handlers share and
 * reuse fields such as timer, animTick, blinkTimer, lineCount and blinkTick, so each one
 * re-initialises the fields it depends on when entered. Setup runs with busy set to true, and
 * screens move on by calling requestScreen with a screen number, often nextScreen.
 */
package Foxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener {
    FoxyMidlet midlet;
    /**
     * One flag per location and selection pair, read in drawDetails at index location * 4 +
     * selectedIndex, so 36 entries cover locations 0 to 8 with selections 0 to 3.
     */
    private boolean[]extraFlags = new boolean[36];
    /**
     * Offset advanced by speed once timer runs out in updateScroll, and wrapped to -150 after it
     * passes the description's pixel width.
     */
    public int cameraY = -5;
    public int speed = 2;
    public int timeLimit = 50;
    /**
     * Starts equal to timeLimit and counts down as the delay before scrolling; the image loaders
     * and release reuse it as a step counter from 0 to 20.
     */
    public int timer = timeLimit;

    public boolean[]visited;
    /**
     * Receives a mission code at ++currentMission each time onConfirm awards a medal, so
     * currentMission always points at the newest entry.
     */
    public int[]history;
    public int[]equipped;
    public byte currentMission, menuIndex, location;
    /**
     * After resetSelection each entry is -1, or its own index when that slot appears in equipped.
     */
    public int frames[];
    /**
     * Indexed by bar id minus one; a set entry stops onConfirm from awarding the same medal again.
     */
    public boolean hasMedal[];
    public boolean dirty2, ready, confirmed;
    public int[]barIds;
    public int lives, bonusTime, bonus, lastSlot;

    public RecordStoreHelper saveStore;
    public GameData gameData;
    public Font font;
    public BitmapFont textRenderer;
    public boolean dirty;
    public int[][] scores;
    public int[][][] levelGrid;
    public int[][] bestScores;
    public int gridIndex;

    private int loopIndex, innerIndex;
    private String[]menuLabels;
    private int firstPage, lastPage, countX;
    private int[]animFrames;
    private int scrollX, scrollY;
    private int hitCount, comboCount;
    private int[]pixelBuffer;
    /**
     * Each row is a sequence of frame numbers; animFrames keeps one position per row, and
     * updateTransition advances that position modulo the row length.
     */
    public static final byte[][] frameIndexes = {{4,5,2,3,0,1,0,3,2,5},{4,2,0,2},{5,3,1,3},{4,3,0,1,0,1,0,3},{4,5,2,3,2,5}};
    Progress progress;
    /**
     * busy is true only while a handler runs its entering setup; hasNewInfo makes sortRankings
     * update levelGrid instead of bestScores and makes updateTransition skip straight to screen
     * 25.
     */
    private boolean busy, hasNewInfo;
    private int lastSel;
    private boolean entering;
    /**
     * Screen that releaseImages and loadImages request once their paced steps finish; its value
     * also selects which images they touch.
     */
    private int nextScreen;
    public Image[] backdrops;
    public Image[] iconImages;
    public Image arrowImage, menuBarImage, panelImages[];
    public int animTick, selectedIndex, blinkTimer, blinkTick, lineCount;
    public byte cursorOffset, gridRow;
    public boolean bonusUnlocked;

    private Vector helpPages;//pages of information
    private byte cursor;//index of the current page

    /**
     * Reuses blinkTick, blinkTimer and lineCount as loop variables, so drawing a page overwrites
     * any blink state held in them.
     */
    private void drawPage(Graphics g) {
        clearScreen(g);
        drawPanel(g,5,3,166,182);
        g.setClip(5,3,166,182);
        g.setColor(0x00ffffff);
        HelpPage data1 = (HelpPage)helpPages.elementAt(cursor);
        // Line y positions start at 20, gain 20 after the first line and 15 after each later one,
        // giving 20, 40, 55, 70; the first line is drawn with renderer frame 1.
        for(blinkTick = 0, blinkTimer = 20, lineCount = data1.getCount(); blinkTick < lineCount; blinkTick++,
                blinkTimer += blinkTick == 1?20:15) {
            textRenderer.setFrame(blinkTick == 0?1:0);
            textRenderer.drawString(g, data1.getString(blinkTick), 10, blinkTimer, 20);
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
    private void onConfirm(){
        if(entering) {
            busy=true;
            this.loadTextEvents(true);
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
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 3 && location == 2) {
                if(!hasMedal[2]) {
                    hasMedal[2] = true;
                    history[++currentMission] = 4;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 4 && location == 3) {
                if(!hasMedal[3]) {
                    hasMedal[3] = true;
                    history[++currentMission] = 5;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 5) {
                if(!hasMedal[4]) {
                    hasMedal[4] = true;
                    history[++currentMission] = 9;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 6) {
                if(!hasMedal[5]){
                    hasMedal[5] = true;
                    history[++currentMission] = 10;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 7) {
                if(!hasMedal[6]) {
                    hasMedal[6] = true;
                    history[++currentMission] = 11;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 8) {
                if(!hasMedal[7]) {
                    hasMedal[7] = true;
                    history[++currentMission] = 12;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 9) {
                if(!hasMedal[8]) {
                    hasMedal[8] = true;
                    history[++currentMission] = 13;
                    dirty2 = true;
                }
            } else if(barIds[selectedIndex] == 10) {
                if(!hasMedal[9]) {
                    hasMedal[9] = true;
                    bonusUnlocked=true;
                    dirty2 = true;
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
        HelpPage data2;
        // When cursor is past the end, the last page is shown and cursor is pinned to the page
        // count.
        if(cursor < helpPages.size()) data2 = (HelpPage)helpPages.elementAt(cursor);
        else {
            data2 = (HelpPage)helpPages.lastElement();
            cursor = (byte) helpPages.size();
        }
        paintSlots(g);
        // The page level picks the backdrop: levels 1, 2, 4 and 10 use backdrops[1],
        // bottom-centred at the screen bottom; level 0 uses backdrops[0] anchored at y 213, so its
        // bottom 5 rows fall outside the clip.
        switch(data2.getLevel()) {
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
            textRenderer.drawString(g, new StringBuffer().append(CHARACTER_NAMES[data2.getLevel()]).append(" :")
                .toString(), 10, textY = 125 + font.getHeight(), 36);
            g.setColor(0x00ffffff);
            for(int i = 0; i < data2.getCount(); i++) textRenderer.drawString(g, data2.getString(i), 10,
                        textY += font.getHeight(), 36);
        }

        if(extraFlags[location * 4 + selectedIndex]) drawSoftKeys(g, null, "SKIP");
    }

    /**
     * On entering, the selected costume's description is loaded and the scroll is reset. Later
     * calls wait timeLimit calls, then move cameraY by speed on each call. With speed 2 and a
     * 300-pixel description, the text scrolls for 150 calls after the 50-call delay, then restarts
     * at -150.
     */
    private void updateScroll() {
        if(entering) {
            busy=true;
            // selectedIndex indexes menuLabels, so costumeIndex must be in the range 0 to 8.
            selectedIndex=progress.costumeIndex;
            dirty = false;
            lineCount=blinkTimer=0;
            cameraY=-5;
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
                cameraY += speed;
                if(cameraY >= font.charsWidth(menuLabels[selectedIndex].toCharArray(), 0, menuLabels[selectedIndex].length())) cameraY = -150;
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
     * Marks the equipped slots in frames, then hands control to resetAnimFrame once or
     * advanceAnimFrame on each later call.
     */
    private void resetSelection() {
        if(entering) {
            busy=true;
            playMusic(0, -1);
            loopIndex=0;
            this.loopIndex=0;
            while(loopIndex<frames.length) frames[loopIndex++]=-1;
            loopIndex=0;
            // equipped is read up to the first -1, which acts as a terminator; for example {2, 5,
            // -1} sets frames[2] = 2 and frames[5] = 5. Each value must be a valid index into
            // frames.
            while(loopIndex < equipped.length) {
                if(equipped[loopIndex] == -1) break;
                frames[equipped[loopIndex]] = equipped[loopIndex];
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
                        switch(nextScreen) {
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
                menuLabels = null;requestScreen(nextScreen);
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
                        switch(nextScreen) {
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
                                // current costume image, numbered costumeIndex + 1.
                                if(timer == 0) backdrops[0] = Image.createImage("/costume/0.png");
                                else if(timer == 5) backdrops[1] = Image.createImage(""
                                        .concat("/costume/").concat(Integer.toString(progress.costumeIndex+1)).concat(".png"));
                                break;
                        }
                    } catch(Exception e) {e.printStackTrace();}
                    ++timer;
                }
            }
            else {
                requestScreen(nextScreen);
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
                // With hasNewInfo, the table is levelGrid[menuIndex] and the candidate is
                // (bonusTime, bonus); otherwise it is bestScores with (progress.score,
                // progress.subScore).
                if(hasNewInfo) {
                    this.gridIndex=this.menuIndex;
                    scores=new int[4][2];
                    for(loopIndex = 0; loopIndex < 3; loopIndex++) {
                        scores[loopIndex][0]=levelGrid[this.gridIndex][loopIndex][0];
                        scores[loopIndex][1]=levelGrid[this.gridIndex][loopIndex][1];
                    }
                    scores[3][0]=bonusTime;
                    scores[3][1]=bonus;
                    try {//sort descending by the first value, then by the second
                        // Position loopIndex ends up holding the largest of rows loopIndex to 3.
                        // For example, (90,1), (70,2), (50,0) plus (80,5) becomes 90, 80, 70, 50,
                        // and the 50 row is not written back.
                        for(loopIndex = 0; loopIndex < 4; loopIndex++) {
                            for(innerIndex = 4; innerIndex > loopIndex+1; innerIndex--) {
                                if(scores[innerIndex-1][0] > scores[loopIndex][0]) {
                                    int temp1=scores[innerIndex-1][0], temp2=scores[innerIndex-1][1];
                                    scores[innerIndex-1][0]=scores[loopIndex][0];
                                    scores[innerIndex-1][1]=scores[loopIndex][1];
                                    scores[loopIndex][0]=temp1;
                                    scores[loopIndex][1]=temp2;
                                } else if(scores[innerIndex-1][0] == scores[loopIndex][0] && scores[innerIndex-1][1] > scores[loopIndex][1]) {
                                    int temp1=scores[innerIndex-1][0], temp2=scores[innerIndex-1][1];
                                    scores[innerIndex-1][0]=scores[loopIndex][0];
                                    scores[innerIndex-1][1]=scores[loopIndex][1];
                                    scores[loopIndex][0]=temp1;
                                    scores[loopIndex][1]=temp2;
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
                    scores[3][0]=progress.score;
                    scores[3][1]=progress.subScore;
                    for(loopIndex = 0; loopIndex < 4; loopIndex++) {
                        for(innerIndex = 4; innerIndex > loopIndex+1; innerIndex--) {
                            if(scores[innerIndex-1][0] > scores[loopIndex][0]) {
                                int temp1=scores[innerIndex-1][0], temp2=scores[innerIndex-1][1];
                                scores[innerIndex-1][0]=scores[loopIndex][0];
                                scores[innerIndex-1][1]=scores[loopIndex][1];
                                scores[loopIndex][0]=temp1;
                                scores[loopIndex][1]=temp2;
                            } else if(scores[innerIndex-1][0] == scores[loopIndex][0] && scores[innerIndex-1][1] > scores[loopIndex][1]) {
                                int temp1=scores[innerIndex-1][0], temp2=scores[innerIndex-1][1];
                                scores[innerIndex-1][0]=scores[loopIndex][0];
                                scores[innerIndex-1][1]=scores[loopIndex][1];
                                scores[loopIndex][0]=temp1;
                                scores[loopIndex][1]=temp2;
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
    private void fillColors(int ppm) {
        for(int i = pixelBuffer.length-1; i > -1; --i) pixelBuffer[i] = ppm;
    }

    /**
     * Entering picks blinkTimer from the key group of menuIndex, swaps in the transition images
     * and resets the animation counters. Later calls run a four-phase timeline driven by
     * comboCount, with hitCount as the phase, and request screen 25 after call 120.
     */
    private void updateTransition() {
        if(entering) {
            busy=true;
            playMusic(2, 1);
            // Groups 3 to 7 map to blinkTimer values 0, 2, 1, 3 and 4; any other group leaves
            // blinkTimer unchanged.
            switch(keyGroup(menuIndex)) {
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
                comboCount = hitCount = scrollX = 0;
                scrollY = 110;
                lastPage = 54 + 66;
                this.menuBarImage=Image.createImage("/star_effect.png");
                this.backdrops[1] = Image.createImage("/costume/0.png");
                this.backdrops[0] = Image.createImage(""
                        .concat("/costume/").concat(Integer.toString(progress.costumeIndex+1)).concat(".png"));
                this.panelImages[0] = Image.createImage("/mission_type_ch.png");
                this.panelImages[1] = Image.createImage("/mission_type_en.png");
                this.backdrops[9 - 1] = Image.createImage("/blue-BG.png");
                this.backdrops[9] = Image.createImage("/blue-BG-2.png");
            } catch(Exception e) {e.printStackTrace();}
            // With new information waiting, the animation is skipped and screen 25 is requested
            // right away.
            if(hasNewInfo) requestScreen(25);
            busy=false;
        } else {
            ++comboCount;
            // Each animFrames entry wraps at its row length; for example, row 1 has 4 frames and
            // cycles 0, 1, 2, 3, 0.
            for(byte i = (byte) (this.animFrames.length - 1); i > -1; --i) this.animFrames[i] = (this.animFrames[i] + 1) % frameIndexes[i].length;
            //fillColors(pixelBuffer[0] + 0x3F000000) raises the alpha of the fill colour step by step
            switch(hitCount) {
                default: break;
                case 0:
                    // Calls 1 to 35 lower scrollY and lastPage by 3 each, taking them from 110 and
                    // 120 to 5 and 15. Call 36 switches to phase 1 and resets the fill to
                    // transparent white.
                    if(comboCount > 35) {++hitCount;scrollY = 5;fillColors(0x00FFFFFF);}
                    else {scrollY -= 3;lastPage -= 3;}
                    break;
                case 1:
                    // Calls 37 to 49 move scrollX left by 41 and raise the fill alpha, so the fill
                    // goes from 0x00FFFFFF to 0x3FFFFFFF and then 0x7EFFFFFF.
                    if(comboCount > 49) {++hitCount;scrollX = -165;scrollY = 116;firstPage = 178;lastPage = 120;}
                    else {scrollX -= 41;fillColors(pixelBuffer[0] + 0x3F000000);}
                    break;
                case 2:
                    if(comboCount > 82) {++hitCount;scrollX = 178;scrollY = 30;firstPage = 110;lastPage = 120;fillColors(0x00FFFFFF);}
                    else {
                        // From -165, four steps of 31 reach -41, twenty-four steps of 3 reach 31
                        // while firstPage falls from 178 to 58, and four steps of 33 reach 163
                        // before call 83 resets scrollX to 178.
                        if(comboCount > 78) scrollX += 33;
                        else if(comboCount > 54) {scrollX += 3;firstPage -= 5;}
                        else scrollX += 31;
                        lastPage -= 3;
                    }
                    break;
                case 3:
                    if(comboCount > 115) {++hitCount;scrollX = -166;scrollY = 5;firstPage = -59;lastPage = 208;countX = -59;}
                    else {
                        // In reverse, scrollX goes from 178 through 14 and -58 to -158 by call
                        // 115, while firstPage falls from 110 to -10; the last four steps fade the
                        // fill again.
                        if(comboCount > 111) {scrollX -= 25;fillColors(pixelBuffer[0] + 0x3F000000);}
                        else if(comboCount > 87) {scrollX -= 3;firstPage -= 5;}
                        else scrollX -= 41;
                        lastPage += 3;
                    }
                    break;
                case 4:
                    if(comboCount > 120) requestScreen(25);
                    else {
                        // From -166, four steps of 41 bring scrollX to -2 by call 120, and the
                        // next call requests screen 25.
                        if(scrollX < 0) scrollX += 41;
                        if(firstPage < 120 && comboCount > 120) firstPage += 50;
                        if(lastPage > 120 && comboCount > 122) lastPage -= 55;
                        if(countX < 120 && comboCount > 124) countX += 50;
                    }break;
            }
        }
    }
}
