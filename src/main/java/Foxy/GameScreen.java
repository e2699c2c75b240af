/*
 * Draws the menu, statistics, help, loading and cutscene screens of a 176x208 game canvas. Most
 * images are cropped from shared sheets by setting a clip rectangle and offsetting the draw
 * position, so only the wanted region lands in the clip. Many fields are shared scratch values
 * (loopIndex, blinkTimer, blinkTick, scrollOffset, menuLabels, firstPage, lastPage) that one
 * method sets and another later reads, so changing one drawing routine can shift what another
 * displays. loadHelpPages must run before drawHelpPage, because it fills helpPages and sets the
 * page range and the current page. drawLoading repaints whichever screen previousScreenId names
 * and then overlays a loading panel.
 */
package Foxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, GameEventListener
{
        Foxy_2 midlet;

        public int cameraY = -5;
        public int speed = 2;
        /**
         * Read by drawLoading as timer%4, which cycles the spinner through iconImages 0 to 3.
         */
        public int timer = timeLimit;
        public boolean[] visited;
        public int[] history;
        public int[] equipped;
        public byte menuIndex;
        public int[] frames;
        public boolean soundOn;
        public boolean ready;
        public boolean confirmed;
        public int[] barIds;
        public int lives;
        public int bonusTime;
        public int bonus;
        public int lastSlot;
        private Vector helpPages;
        public GameClock hud;
        public Font font;
        public BitmapFont textRenderer;
        public int[][][] levelGrid;
        public int[][] bestScores;
        /**
         * -1 makes drawMissionStats show the overall bestScores rows; any other value indexes
         * levelGrid and is shown as mission number gridIndex+1.
         */
        public int gridIndex;

        /**
         * Loop counter shared by drawMissionStats and drawPauseMenu; each resets it to 0 before
         * its loop.
         */
        private int loopIndex;

        /**
         * Holds the pause menu labels, is used as a one-slot scratch string in drawMissionStats,
         * and is replaced by each page's lines during loadHelpPages. drawPauseMenu draws whatever
         * array it holds at that moment.
         */
        private String[] menuLabels;

        /**
         * Vector indexes of the first and last help page for the current group. drawGameScene and
         * drawStartLoading also use them as positions and counters.
         */
        private int firstPage;
        private int lastPage;
        /**
         * Horizontal anchor for the mission number in the final cutscene stage (drawn at
         * count-36).
         */
        private int count;

        /**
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
        private int hitCount;
        /**
         * When it equals 120, stage 4 centres backdrops[0] horizontally instead of placing it at
         * scrollX.
         */
        private int comboCount;
        /**
         * ARGB pixels blended over the scene with drawRGB and alpha processing, read with
         * scanlengths of 240 and 178.
         */
        private int[] pixelBuffer;
        /**
         * Each row is an animation sequence of indexes into frameRects. drawSprites picks the row
         * by part id and the element by animFrames[part].
         */
        public static final byte[][] frameIndexes = {
                {4,5,2,3,0,1,0,3,2,5},
                {4,2,0,2},
                {5,3,1,3},
                {4,3,0,1,0,1,0,3},
                {4,5,2,3,2,5},
        };

        /**
         * Source rectangles {x, y, width, height} inside menuBarImage. For example {0,22,19,19} is
         * a 19x19 frame whose top-left corner is at (0,22).
         */
        public static final byte[][] frameRects = {
                {0,0,21,21},{0,22,19,19},{20,31,9,8},
                {23,1,9,9},{19,22,5,5},{22,12,6,6},
        };

        /**
         * Column indexes into bestScores[row] and levelGrid[grid][row]. The first column is shown
         * zero-padded to five digits, the second with a percent sign.
         */
        private static final int BEST_TIME    = 0;
        private static final int BEST_LIVES   = 1;

        /**
         * True only while loadHelpPages is reading pages.
         */
        private boolean busy;
        /**
         * When true, drawGameScene skips the sprite pairs drawn relative to the scrolled backdrop
         * in stages 0 to 3.
         */
        private boolean hideShadows;
        /**
         * Value 22 makes drawSoftKeys draw only a Skip panel.
         */
        private int screenId;
        /**
         * The screen that drawLoading repaints underneath its panel: 14 is the status screen, 21
         * mission select and 20 the suit menu.
         */
        private int previousScreenId;
        /**
         * Gate for loadHelpPages: pages are read only while it is true, and loading clears it, so
         * each entry to help reads the file once.
         */
        private boolean entering;
        public Image[] backdrops;
        public Image[] iconImages;
        public Image fontSheet;
        public Image arrowImage;
        public Image menuBarImage;
        public Image[] panelImages;
        public int iconIndex;
        public int selectedIndex;
        public int scrollOffset;
        public int blinkTimer;
        public int blinkTick;
        public int lineCount;
        public byte cursorOffset;
        public byte gridRow;
        public int difficulty;

        /**
         * Lists up to four missions starting at frames[gridRow]. cursorOffset is the highlighted
         * row relative to gridRow, and rows sit 15 px apart from y=55. For example, gridRow=2 and
         * cursorOffset=1 highlight frames[3] at y=70. An entry of -1 is shown as question marks,
         * any other value v as "MISSION v+1". When equipped[0] is -1, only a "No Mission
         * Available" panel with BACK is drawn.
         */
        private void drawMissionSelect(Graphics g)
        {
                g.setClip(0, 0, 176, 208);
                clearScreen(g);
                if (equipped[0] == -1) {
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
                // Stops at the end of frames or after four rows, whichever comes first.
                while (blinkTick < frames.length && blinkTick <= gridRow + 3)
                {
                        if (cursorOffset == blinkTick-gridRow)    g.setColor(0x330099);
                        else    g.setColor(0xFFFFFF);
                        if (frames[blinkTick] == -1)
                                g.drawString("???????", 88, blinkTimer, Graphics.TOP | Graphics.HCENTER);
                        else
                                g.drawString("MISSION "+(frames[blinkTick]+1), 88, blinkTimer, Graphics.TOP | Graphics.HCENTER);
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
                if (gridRow + 4 < frames.length)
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
                // Passes the selected entry's value from frames, so a -1 entry is passed as -1.
                paintMissionInfo(g, frames[cursorOffset+gridRow]);
                drawSoftKeys(g, "LAB", "BACK");
        }

        /**
         * Repaints the screen named by previousScreenId and overlays a "Now Loading" panel. Two
         * 12x12 spinner icons are drawn from iconImages[timer%4]; for example timer=7 shows icon
         * 3. Other ids paint only the panel over whatever the buffer already holds.
         */
        private void drawLoading(Graphics g)
        {
                switch (previousScreenId) 
                { 
                        case 14: drawStatusScreen(g); break;
                        case 21: drawMissionSelect(g); break;
                        case 20: drawSuitMenu(g); break;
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
                                menuLabels[0] = zeroPad(bestScores[loopIndex][BEST_TIME], 5);
                                g.drawString(menuLabels[0], 50, 120+loopIndex*25, Graphics.BOTTOM|Graphics.LEFT);
                                menuLabels[0] = Integer.toString(bestScores[loopIndex][BEST_LIVES]);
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
                                 menuLabels[0] = zeroPad(levelGrid[gridIndex][loopIndex][BEST_TIME], 5);
                                 g.drawString(menuLabels[0], 50, 120+loopIndex*25, Graphics.BOTTOM|Graphics.LEFT);
                                 menuLabels[0] = Integer.toString(levelGrid[gridIndex][loopIndex][BEST_LIVES]);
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
                g.drawImage(menuBarImage,
                                xx+foxFrames[index][i+1]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][0]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][2]/2, 
                                yy+foxFrames[index][i+2]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][1]-frameRects[ frameIndexes[foxFrames[index][i]][ animFrames[foxFrames[index][i]] ] ][3]/2,
                                Graphics.LEFT|Graphics.TOP);
               }
        }

        /**
         * Draws one cutscene stage chosen by hitCount. A middle band from y=59 to y=149 holds
         * scrolled backdrops and sprites, with dark bars above and below. Stages 2 and 3 move a
         * split line with firstPage: backdrops[1] shows above it and backdrops[0] below it. Stage
         * 4 draws full-screen content.
         */
        private void drawGameScene(Graphics g)
        {
                // In stage 4 the bars go down first, so the full-screen images can cover them. In
                // the other stages they are drawn last, hiding anything that spills out of the
                // band.
                if (hitCount == 4)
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
                int ydiv = scrollY+0;
                switch (hitCount)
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
                                // Blends two regions of pixelBuffer with alpha: 240x120 at y=100
                                // using scanlength 240, and 178x78 at y=65 using scanlength 178.
                                g.drawRGB(pixelBuffer, 0, 240, 0, 100, 240, 120, true);
                                g.drawRGB(pixelBuffer, 0, 178, 0, 65, 178, 78, true);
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
                            g.drawRGB(pixelBuffer, 0, 178, 0, 100, 178, 78, true);
                            break;
                        case 4:
                                                g.setClip(0, 0, 176, 208);
                                if (comboCount == 120)
                                        g.drawRegion(backdrops[0], 0, 0, backdrops[0].getWidth(), backdrops[0].getHeight(), 0, 88, ydiv, Graphics.HCENTER|Graphics.TOP);
                                else
                                        g.drawRegion(backdrops[0], 0, 0, backdrops[0].getWidth(), backdrops[0].getHeight(), 0, xdiv, ydiv, Graphics.LEFT|Graphics.TOP);

                                g.drawRegion(panelImages[0], 0, blinkTimer*45, 111, 45, 0, firstPage, 208+24, Graphics.HCENTER|Graphics.TOP);
                                g.drawRegion(panelImages[1], 0, blinkTimer*11, 152, 11, 0, lastPage, 255, Graphics.HCENTER|Graphics.TOP);
                                drawNumber(g, menuIndex+1, count-36, 298);
                                break;
                }
                if (hitCount != 4)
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
               drawNumber(g, menuIndex+1, 62, 173);
               g.setClip(0, 0, 176, 208);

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

        // Decimal string of n, left-padded with zeros to at least width digits.
        private static String zeroPad(int n, int width)
        {
                String s = "";
                // The do-while always emits at least one digit and keeps going until both width is
                // used up and n is exhausted. So zeroPad(42,5) is "00042", zeroPad(0,5) is
                // "00000", and longer numbers keep all their digits, for example zeroPad(123456,5)
                // is "123456".
                do 
                {
                        s = Integer.toString(n % 10) + s;
                        n /= 10;
                } while (--width > 0 || n > 0);
                return s;
        }

        /**
         * Draws the pause menu: one row per menuLabels entry, 22 px apart from y=92, with the
         * selected row highlighted. Row 0 also shows the difficulty value, and side arrows appear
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
                                g.drawString(""+difficulty, 128, scrollOffset+20+5, Graphics.TOP | Graphics.RIGHT);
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
                // Page numbers passed to readTextLines start at 1, while helpPages index 0 holds
                // page 1.
                scrollOffset = 1;
                boolean eof = false;
                while (eof == false) 
                {
                        try
                        {
                                // Any exception ends the loop, so helpPages holds the pages read
                                // before the first failure.
                                menuLabels = readTextLines(file, scrollOffset);
                                LevelData page = new LevelData(menuLabels);
                                helpPages.addElement(page);
                                scrollOffset++;
                        } catch (Exception e) { eof = true; }
                } 
                // Chooses a Vector index range for keyGroup(menuIndex). Groups not listed leave
                // firstPage and lastPage at their previous values.
                switch (keyGroup(menuIndex)) 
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
        }

}
