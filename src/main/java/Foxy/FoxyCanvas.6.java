/*
 * Draws every screen the game shows on a fixed 176x208 canvas: the title menu, the load prompt,
 * the suit menu, scripted scenes and the battle-suit status page. drawCurrentScreen uses eventId
 * to pick which level object paints the scene, then lays a dialogue box on top that is taken from
 * helpPages at cursor. The draw methods share state through fields: loopIndex, innerIndex,
 * blinkTimer and blinkTick serve as scratch counters, and drawTitle and drawStatusScreen overwrite
 * scrollOffset and blinkTick. Any logic that reads those fields between frames will see the values
 * left by the last paint. Every method ends with a full-screen clip, so the next drawing is not
 * cut off by a leftover clip.
 */
package Foxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FoxyCanvas extends GameCanvas implements Runnable,
		GameEventListener {

	public static final short[][] HIT_BOXES = {
			{ 32, 81 },
			{ 112, 35 },
			{ 61, 62 },
			{ 14, 91 },
			{ 73, 105 },
			{ 19, 54 },
			{ 114, 98 },
			{ 154, 83 },
			{ 132, 76 } };

	FoxyMidlet midlet;

	public int cameraY = -5;

	public int speed = 2;

	public int timeLimit = 50;

	/**
	 * Field initialisers run in textual order, so level starts as a copy of timeLimit (50); later
	 * changes to timeLimit do not update it.
	 */
	public int level = timeLimit;

	public boolean[] visited;

	public boolean[] collected;

	public int[] history;

	public byte currentMission, currentCharacter;

	public int[] frames;

	public boolean dirty2;

	public boolean dirty;

	public boolean soundOn;

	public int eventId;

	public boolean ready;

	public boolean confirmed;

	/**
	 * Holds LevelData entries, one dialogue page each; cursor indexes into it and is clamped to
	 * the last page when it runs past the end.
	 */
	private Vector helpPages;

	private byte cursor;

	public Font font;

	public BitmapFont textRenderer;

	/**
	 * Loop counters are kept as fields instead of locals, so every draw method that loops
	 * overwrites them.
	 */
	private int loopIndex;

	private int innerIndex;

	private String[] menuLabels;

	/**
	 * Horizontal offsets indexed by the selected row; they push the pointer icons outward from the
	 * screen centre at x 88.
	 */
	private int[] animFrames;

	/**
	 * ARGB pixels drawn with alpha over a 176x135 area, with a row stride of 176, so it needs at
	 * least 23760 entries.
	 */
	private int[] pixelBuffer;

	Progress progress;

	private boolean busy;

	public Image[] backdrops;
	public Image[] iconImages;

	public static Image[] icons;
	public Image tileImage;
	public Image arrowImage;
	public Image logoImage;
	public Image backdropImage;
	public Image backdropImage2;
	public static Image shadow0Image;
	public int iconIndex;
	public int selectedIndex;

	/**
	 * Index 0..4 of the highlighted title-menu row.
	 */
	public byte loadState;

	/**
	 * Scene progress counter that drives scrolling positions; drawTitle also reuses it as a row y
	 * coordinate.
	 */
	public int scrollOffset;
	public int blinkTimer, blinkTick;

	public WipeoutStage level24;

	public InfiltrationLevel levelBoss5;

	public WipeoutScene level69;

	public LevelScreen level3;

	public DuelScreen level45;

	public byte subState;

	private boolean backgrounded;

	/**
	 * Title menu: five rows at y 64, 81, 98, 115 and 132, each a 10-pixel-high clipped window into
	 * the icons[6] strip. The selected row draws the strip 10 pixels higher, so a different band
	 * of the strip shows through the same window. For loadState 2 the clip is (63, 98, 58, 10) and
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

		if (loadState == 0) {
			graphics.setClip(71, scrollOffset, 35, 10);
			graphics.drawImage(icons[6], 71, scrollOffset - 10, 20);
		} else {
			graphics.setClip(71, scrollOffset, 35, 10);
			graphics.drawImage(icons[6], 71, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (loadState == 1) {
			graphics.setClip(46, scrollOffset, 85, 10);
			graphics.drawImage(icons[6], 11, scrollOffset - 10, 20);
		} else {
			graphics.setClip(46, scrollOffset, 85, 10);
			graphics.drawImage(icons[6], 11, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (loadState == 2) {
			graphics.setClip(63, scrollOffset, 58, 10);
			graphics.drawImage(icons[6], -61, scrollOffset - 10, 20);
		} else {
			graphics.setClip(63, scrollOffset, 58, 10);
			graphics.drawImage(icons[6], -61, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (loadState == 3) {
			graphics.setClip(67, scrollOffset, 50, 10);
			graphics.drawImage(icons[6], -116, scrollOffset - 10, 20);
		} else {
			graphics.setClip(67, scrollOffset, 50, 10);
			graphics.drawImage(icons[6], -116, scrollOffset, 20);
		}

		scrollOffset += 17;

		if (loadState == 4) {
			graphics.setClip(68, scrollOffset, 44, 10);
			graphics.drawImage(icons[6], -167, scrollOffset - 10, 20);
		} else {
			graphics.setClip(68, scrollOffset, 44, 10);
			graphics.drawImage(icons[6], -167, scrollOffset, 20);
		}

		graphics.setClip(0, 0, 176, 208);

		// Two pointer icons flank the selected row: the left one at 88 - animFrames[loadState] -
		// 12, the right one at 88 + animFrames[loadState] + 4.
		graphics.drawImage(iconImages[iconIndex], 88 - animFrames[loadState]
				- 12, 64 + 17 * loadState, 20);

		graphics.drawImage(iconImages[iconIndex], 88 + animFrames[loadState]
				+ 4, 64 + 17 * loadState, 20);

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
		graphics.drawImage(backdropImage2, 0, 35, 20);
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
	private void drawSuitMenu(Graphics graphics) {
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
		// that value indexes Config.unlockNotices.
		if (dirty2)
			drawUnlockNotice(graphics, Config.unlockNotices[history[currentMission]]);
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
			level24.paint(graphics);
			break;

		case 3:
		case 12:
			level69.paint(graphics);
			break;

		case 4:
		case 5:
			level3.render(graphics);
			break;

		case 9:
		case 14:
			// Which level object paints these events depends on getScreen for the current
			// character; any other result paints nothing over the black fill.
			switch (getScreen(currentCharacter)) {
			case 3:
				level24.paint(graphics);
				break;

			case 4:
				level69.paint(graphics);
				break;

			case 5:
				levelBoss5.render(graphics);
				break;

			case 6:
				level3.render(graphics);
				break;
			}
			break;

		case 10:
			// Two figures stand at x 20 and 40 over shadows centred at y 109, with anchor 6
			// (vertical centre, left). In subState 0 the second figure is drawn with drawRegion
			// transform 2, a mirror image; later substates use transform 0, so no change.
			switch (subState) {
			case 0:
				level45.paint(graphics);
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
				graphics.drawRegion(backdrops[2], 0, 0, backdrops[3]
						.getWidth(), backdrops[3].getHeight(), 2, 40,
						111 - backdrops[2].getHeight(), 20);
				break;

			case 1:
			case 2:
			case 3:
				level45.paint(graphics);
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
				level45.paint(graphics);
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
				level45.paint(graphics);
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
				level45.paint(graphics);
				break;
			}
			break;

		case 11:
			level45.paint(graphics);
			break;

		case 16:
			level45.paint(graphics);
			break;

		case 17:
			// Ending scene: subState 1 paints the slots, and the other substates get the sky
			// scroll. The backdrop slides up while scrollOffset < 396, with its y at 240 -
			// scrollOffset / 2, which is 43 at 395. After that it is pinned at y 40.
			if (subState == 1) {
				paintSlots(graphics);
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
				// progress.level below 8 means suits are still left to unlock; level 8 is the top,
				// as on the status screen.
				if (progress.level < 8) {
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
			Object object = null;
			LevelData levelData;
			// A cursor past the end of helpPages reuses the last page, so extra advances never
			// index out of range.
			if (cursor < helpPages.size()) {
				levelData = (LevelData) helpPages.elementAt(cursor);
			} else {
				levelData = (LevelData) helpPages.lastElement();
			}
			// The speaker portrait is chosen by the page's getLevel value; values other than 0, 1,
			// 24 and 10 draw no portrait.
			if (ready) {
				switch (levelData.getLevel()) {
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
			if (backgrounded) {
				drawPanel(graphics, 2, 120, 172, 70);
				graphics.setClip(2, 120, 172, 70);
				textRenderer.setFrame(2);
				// Anchor 36 is bottom-left, so offsetY is a baseline. The speaker line sits at 125
				// plus one font height, and each text line is pre-incremented by one more height.
				// With a 12-pixel font that gives 137, then 149, 161 and so on.
				offsetY = 125 + font.getHeight();
				textRenderer.drawString(graphics,
						new StringBuffer().append(
								CHARACTER_NAMES[levelData.getLevel()]).append(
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
	 * Suits from 0 up to progress.level can be browsed, and the side arrows show whether more lie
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
				progress.level + 1).toString(), 20, 168, 36);
		graphics.setClip(0, 0, 176, 208);
		textRenderer.setFrame(0);
		// "Next" shows levelExperience[level + 1] minus the current experience. If the next
		// threshold were 300 and experience 240, it would read Next 60; at level 8 it reads
		// Maximum Level.
		textRenderer
				.drawString(
						graphics,
						progress.level < 8 ? new StringBuffer().append("Next ")
								.append(
										Progress.levelExperience[progress.level + 1]
												- progress.experience).toString()
								: "Maximum Level", 155, 168, 40);
		graphics.setColor(16777215);
		graphics.setClip(19, 171, 135, 16);
		// The description scrolls sideways by cameraY inside a 135-pixel-wide clip.
		graphics.drawString(menuLabels[selectedIndex], 19 - cameraY, 171, 20);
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
				Integer.toString(CharacterTable.SPEED_STAT[selectedIndex]), 42,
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

		if (selectedIndex < progress.level) {
			graphics.setClip(169, 168 - arrowImage.getHeight() / 2, 5,
					arrowImage.getHeight());
			graphics.drawImage(arrowImage, 141, 168 - arrowImage.getHeight()
					/ 2, 20);
		}

		// The dirty flag overlays a confirmation panel across the page.
		if (dirty) {
			drawPanel(graphics, 25, 100, 127, 23);
			graphics.setColor(6724095);
			graphics.drawString("Battle suit changed", 88, 104, 17);
		}

		drawSoftKeys(graphics, "OK", "BACK");
	}

}
