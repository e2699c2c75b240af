/*
 * Handles key presses for every screen of the game: keyPressed reads screenId and runs that
 * screen's branch, which moves a cursor or changes shared state and then calls requestScreen to
 * switch screens. The same cursor fields (selectedIndex, cursor, scrollOffset, menuCursor) are
 * reused by many screens, each with its own meaning. Story progress lives in parallel arrays
 * (history, frames, visited, collected, hasMedal, completed) plus location and the badge and item
 * flags, and a new game resets all of them together. Gameplay screens pass keys on to their scene
 * objects unchanged.
 */
package Foxy;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * One canvas object holds both the saved story state and the current screen's cursors, so any
 * branch may read state that an earlier screen set, such as firstRun, hasNewInfo, menuIndex or
 * lastKey.
 */
public final class FoxyCanvas extends GameCanvas implements Runnable, GameEventListener {

	FoxyMidlet midlet;
	/**
	 * Indexed as location * 4 + selectedIndex on screen 18, so 36 slots cover locations 0 to 8
	 * with four entries each; location 8 with entry 3 gives index 35. Starting a new game replaces
	 * the whole array.
	 */
	private boolean[] extraFlags = new boolean[36];
	/**
	 * Stage select (screen 14) resets this and timer to their start values whenever the selection
	 * moves.
	 */
	public int cameraY = -5;
	public int timeLimit = 50;
	public int timer = timeLimit;
	/**
	 * Indexed by menuIndex on screen 17; a true entry sends a non-game-over result to the yes/no
	 * screen 24 instead of the story steps.
	 */
	public boolean[] defaultUnlocked = {true, true, false, true, true, false, false, true, true, false, false, false,
			false, true, true, true, false, false, false, false, false, false, false, false, false, true, true, true};
	public boolean gameOver;
	public boolean[] visited;
	public boolean[] collected;
	/**
	 * Holds 28 entries and is used as an append list: currentMission is the index of the last
	 * entry and is incremented before each write. A new game fills it with -1 and seeds entry 0
	 * with 0.
	 */
	public int[] history;
	public int[] equipped;
	public byte currentMission;
	public byte menuIndex;
	public boolean levelChanged;
	public byte location;
	/**
	 * Backs the scrolling lists on screens 21 and 23; -1 marks an empty entry, which screen 21
	 * refuses to select.
	 */
	public int[] frames;
	public boolean[] hasMedal;
	public boolean[] completed;
	public boolean dirty2;
	public boolean soundOn;
	public int eventId;
	public boolean ready;
	public boolean confirmed;
	public int[] barIds;
	public int lives;
	private Vector helpPages;
	private byte cursor;
	public GameClock hud;
	public RecordStoreHelper saveStore;
	public boolean dirty;
	public int[][][] levelGrid;
	public int[][] bestScores;
	/**
	 * Ranges from -1 to 27 on screen 15 and wraps at both ends; -1 selects the bestScores table
	 * and any other value selects that row of levelGrid.
	 */
	public int gridIndex;
	private int loopIndex;
	private String[] menuLabels;
	private int firstPage;
	private int lastPage;
	Progress progress;
	private boolean busy;
	private boolean firstRun;
	private boolean hasNewInfo;
	private int screenId;
	private int lastSel;
	/**
	 * Holds the screen id that the options screen 28 returns to on -7; it is set just before
	 * options are opened.
	 */
	private int lastKey;
	private int currentSound;
	public Image[] backdrops;
	public static Image[] icons;
	public Image backdropImage2;
	public int selectedIndex;
	public byte initialSelection;
	public byte loadState;
	public byte menuCursor;
	public int scrollOffset;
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
	public boolean badgeFlag0;
	public boolean badgeFlag1;
	public boolean badgeFlag2;
	public boolean badgeFlag3;
	public boolean badgeFlag4;
	public boolean item1Found;
	public boolean item2Found;
	public boolean hintOn;
	public boolean bonusUnlocked;
	boolean destroyed;
	public int difficulty;

	public final void keyPressed(int key) {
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
				switch (loadState) {
				case 0:
					loadState = 4;
					break;

				default:
					loadState--;
				}
				return;

			case -2:
				switch (loadState) {
				case 4:
					loadState = 0;
					break;

				default:
					loadState++;
				}
				return;

			case -6:
				requestScreen(1);
				break;

			case 53:
			case -5:
				// Entries 0 and 1 both lead to screen 11 but set different flags: 0 sets firstRun
				// and 1 sets hasNewInfo. Later screens read these flags to pick their paths. The
				// other entries clear both flags.
				switch (loadState) {

				case 0:
					firstRun = true;
					hasNewInfo = false;
					requestScreen(11);
					break;

				case 1:
					firstRun = false;
					hasNewInfo = true;
					requestScreen(11);
					break;

				case 2:
					firstRun = false;
					hasNewInfo = false;
					requestScreen(15);
					break;

				case 3:
					firstRun = false;
					hasNewInfo = false;
					requestScreen(32);
					break;

				case 4:
					firstRun = false;
					hasNewInfo = false;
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
					loadGameState();
					// The four per-entry arrays have 28 slots, but hasMedal is cleared only for
					// its first 19 entries and completed only for its first 18.
					for (loopIndex = 0; loopIndex < 28; loopIndex++) {
						history[loopIndex] = -1;
						frames[loopIndex] = -1;
						visited[loopIndex] = false;
						collected[loopIndex] = false;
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
					frames[0] = 0;
					progress.storyProgress = 0;
					progress.storyStage = 0;
					progress.selectedStage = 0;
					progress.stageProgress = 0;
					progress.unlockedStages = 0;
					// Setting every badge flag again lets each group's intro screen 35 be shown
					// once more in the new game.
					badgeFlag0 = true;
					badgeFlag1 = true;
					badgeFlag2 = true;
					badgeFlag3 = true;
					badgeFlag4 = true;
					item1Found = false;
					item2Found = false;
					hintOn = false;
					bonusUnlocked = false;
					extraFlags = new boolean[36];
					// If neither flag is set, no screen is requested and screen 11 stays active.
					if (firstRun) {
						requestScreen(20);
					} else if (hasNewInfo) {
						requestScreen(21);
					}
				} else {
					loadGameState();
					if (firstRun) {
						requestScreen(20);
					} else if (hasNewInfo) {
						requestScreen(21);
					}
				}
				break;

			}
		} else if (screenId == 20) {
			// dirty2 works as a notice that must be dismissed with -5 or 53 before the menu
			// responds to other keys.
			if (dirty2) {
				if (key == -5 | key == 53) {
					dirty2 = false;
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
						if (bonusUnlocked) {
							requestScreen(37);
						} else {
							requestScreen(23);
						}
						return;

					case 2:
						// Screen 14 is recorded as the place to return to; screen 28 goes back to
						// lastKey on -7.
						lastKey = 14;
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
					menuCursor = (byte) 0;
				} else {
					menuCursor++;
				}
				return;

			case 52:
			case -3:
				if (menuCursor == 0) {
					// Difficulty cycles through 0 to 5 with wrap, so left at 0 gives 5. The music
					// is then restarted: currentSound is set to -1 first and the track chosen
					// depends on firstRun.
					difficulty = (difficulty == 0) ? 5 : difficulty - 1;
					refreshDifficulty();
					currentSound = -1;
					if (firstRun) {
						playMusic(1, -1);
					} else {
						playMusic(0, 1);
					}
				}
				break;

			case 54:
			case -4:
				if (menuCursor == 0) {
					difficulty = (difficulty == 5) ? 0 : difficulty + 1;
					refreshDifficulty();
					currentSound = -1;
					if (firstRun) {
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
				// Options are saved before leaving, and the cursor goes back to the difficulty row
				// for the next visit.
				saveOptions();
				menuCursor = 0;
				if (firstRun) {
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
						endScene.setShowBoard(true);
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
							// Page 12 resets the gameplay entities before moving on; on the last
							// page subState moves forward instead of cursor.
							gameplay.resetEntities();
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
					cursor = (byte) 0;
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
				// first visible entry, and their sum indexes frames. Up from row 0 at offset 0
				// wraps to the bottom; with 28 entries that gives row 3 at offset 24, which is
				// entry 27.
				if (selectedIndex == 0) {
					if (scrollOffset > 0) {
						scrollOffset--;
					} else {
						selectedIndex = 3;
						scrollOffset = frames.length - 4;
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
					if (selectedIndex + scrollOffset < frames.length - 1) {
						scrollOffset++;
					} else {
						selectedIndex = 0;
						scrollOffset = 0;
					}
				} else if (selectedIndex < frames.length - 1) {
					selectedIndex++;
				}
				break;

			case -5:
			case 53:
				// Entries already visited ignore selection. Otherwise firstRun is forced on, and
				// soundOn records whether mapKeyA found an event, which decides the path taken
				// later on screen 25.
				if(visited[frames[selectedIndex+ scrollOffset]]){break;}
				menuIndex = (byte) frames[selectedIndex + scrollOffset];
				eventId = this.mapKeyA(menuIndex);
				firstRun = true;
				if (eventId != -1) {
					this.soundOn = true;
					requestScreen(26);
				} else {
					this.soundOn = false;
					requestScreen(26);
				}
				break;

			case -7:
				requestScreen(20);
				break;

			}
		} else if (screenId == 21) {
			// If the first equipped slot is -1, the screen only exits. Otherwise it runs the same
			// four-row list as screen 23, with cursorOffset as the row and gridRow as the window
			// start.
			if (equipped[0] == -1) {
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
							gridRow = (byte) (frames.length - 4);
						}
					} else {
						cursorOffset--;
					}
					break;

				case -2:
				case 54:
				case 56:
					if (cursorOffset == 3) {
						if (cursorOffset + gridRow < frames.length - 1) {
							gridRow++;
						} else {
							cursorOffset = 0;
							gridRow = 0;
						}
					} else if (cursorOffset < frames.length - 1) {
						cursorOffset++;
					}
					break;

				case -5:
				case 53:
					firstRun = false;
					hasNewInfo = true;
					soundOn = false;
					// Empty list entries (-1) are ignored; the flags set just above stay changed.
					if (frames[cursorOffset + gridRow] == -1) return;
					menuIndex = (byte) frames[cursorOffset + gridRow];
					requestScreen(26);
					break;

				case -6:
					lastKey = 14;
					requestScreen(30);
					break;

				case -7:
					requestScreen(1);
					break;

				}
			}
			return;
		} else if (screenId == 14) {
			if (!dirty) {
				switch (key) {

				case -4:
				case 54:
					// Selection is capped by both the length of SPEED_STAT and
					// progress.unlockedStages, so with 2 unlocked stages the index stops at 2.
					if (selectedIndex < CharacterStats.SPEED_STAT.length - 1
							&& selectedIndex < progress.unlockedStages) {
						selectedIndex++;
						cameraY = -5;
						timer = timeLimit;
					}
					break;

				case -3:
				case 52:
					if (selectedIndex > 0) {
						selectedIndex--;
						cameraY = -5;
						timer = timeLimit;
					}
					break;

				case -6:
				case -5:
					// Confirming stores the stage and raises dirty, which blocks navigation until
					// -6, -5 or 53 clears it.
					progress.selectedStage = selectedIndex;
					dirty = true;
					break;

				case -7:
					// lastKey is set to 20 or 21 according to the flags so the later return
					// reaches the matching menu; if neither flag is set, lastKey keeps its old
					// value.
					if (firstRun) {
						lastKey = 20;
					} else if (hasNewInfo) {
						lastKey = 21;
					}
					requestScreen(29);
					break;

				}
			} else if (dirty) {
				if (key == -6 | key == -5 | key == 53) {
					dirty = false;
				}
			}
		} else if (screenId == 26) {
			if (key == -7) {
				requestScreen(25);
			}
		} else if (screenId == 25) {
			if (key == -5 | key == 53) {
				// On the firstRun path, backdrops 8 and 9 are released. If mapKeyA gives an event
				// the dialogue runs; otherwise groups 3 to 7 show the intro screen 35 once each,
				// as tracked by their badge flags, before the group's own screen.
				if (firstRun) {
					backdrops[8] = null;
					backdrops[9] = null;
					eventId = this.mapKeyA(menuIndex);
					if (eventId != -1) {
						requestScreen(22);
					} else {
						switch (keyGroup(menuIndex)) {
						default:
							break;
						case 3:
							if (badgeFlag0) {
								requestScreen(35);
								badgeFlag0 = false;
								return;
							}
							break;
						case 4:
							if (badgeFlag1) {
								requestScreen(35);
								badgeFlag1 = false;
								return;
							}
							break;
						case 5:
							if (badgeFlag2) {
								requestScreen(35);
								badgeFlag2 = false;
								return;
							}
							break;
						case 6:
							if (badgeFlag3) {
								requestScreen(35);
								badgeFlag3 = false;
								return;
							}
							break;
						case 7:
							if (badgeFlag4) {
								requestScreen(35);
								badgeFlag4 = false;
								return;
							}
							break;
						}
						// Reached when the group has no intro or its intro was already shown.
						requestScreen(keyGroup(menuIndex));
					}
				} else {
					requestScreen(keyGroup((this.menuIndex)));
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
					this.requestScreen(keyGroup(menuIndex));
				} else {
					this.unloadScreen();
					this.requestScreen(23);
				}
				break;

			}
		} else if (screenId == 17) {
			busy = true;
			if (key == -5 | key == 53) {
				if (!firstRun) {
					unloadScreen();
					requestScreen(15);
				} else {
					// When levelChanged is set, the first press only sets blinkTick to 1, and a
					// second press carries on.
					if (levelChanged && (blinkTick == 0)) {
						blinkTick = 1;
						return;
					}
					if (!gameOver && defaultUnlocked[menuIndex]) {
						requestScreen(24);
						return;
					} else if (gameOver) {
						eventId = this.mapKeyB(menuIndex);
						if (eventId != -1) {
							soundOn = true;
						}
						if (lookupFrameKey(menuIndex, true) != -1) {
							currentMission++;
							history[currentMission] = (byte) lookupFrameKey(
									menuIndex, gameOver);
							dirty2 = true;
							if (!soundOn) {
								unloadScreen();
								requestScreen(10);
							} else {
								requestScreen(22);
							}
							return;
						}
					}
					if (!gameOver) {
						eventId = this.mapKeyC(menuIndex);
						if (eventId != -1) {
							soundOn = true;
						}
						if (lookupFrameKey(menuIndex, false) != -1) {
							currentMission++;
							history[currentMission] = (byte) lookupFrameKey(
									menuIndex, gameOver);
							dirty2 = true;
							if (!soundOn) {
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
					// are visited, giving 5 when all three are collected and 6 otherwise.
					switch (menuIndex) {

					case 2:
						location = (byte) 1;
						break;

					case 3:
						if (visited[4]) {
							location = (byte) 3;
						}
						break;

					case 4:
						if (visited[3]) {
							location = (byte) 3;
						}
						break;

					case 8:
						location = (byte) 4;
						break;

					case 9:
					case 10:
					case 11:
						if (visited[9] && visited[10] && visited[11]) {

							if (collected[9] && collected[10] && collected[11]) {
								location = (byte) 5;
							} else {
								location = (byte) 6;
							}
						}
						break;

					}
					// soundOn decides between running the dialogue and unloading the screen before
					// going to screen 10.
					if (!soundOn) {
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
					difficulty = (difficulty == 0) ? 5 : difficulty - 1;
					refreshDifficulty();
				}
				break;

			case 54:
			case -4:
				if (selectedIndex == 0) {
					difficulty = (difficulty == 5) ? 0 : difficulty + 1;
					refreshDifficulty();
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
				// returns to the screen stored in lastKey.
				saveOptions();
				requestScreen(1);
				break;

			case -7:
				busy = true;
				saveOptions();
				hud.setPaused(false);
				requestScreen(lastKey);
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
				// With neither flag set, the screen goes back to the main menu. With firstRun,
				// story progress is reset before screen 10; with only hasNewInfo, screen 10 is
				// entered without a reset.
				if (!firstRun & !hasNewInfo) {
					requestScreen(16);
					return;
				} else if (firstRun) {
					for (loopIndex = 0; loopIndex < 28; loopIndex++) {
						history[loopIndex] = -1;
						frames[loopIndex] = -1;
						visited[loopIndex] = false;
						collected[loopIndex] = false;
						if (loopIndex < 19) {
							hasMedal[loopIndex] = false;
						}
					}
					for (loopIndex = 0; loopIndex < 18; loopIndex++) {
						completed[loopIndex] = false;
					}
					this.location = (byte) 0;
					history[0] = 0;
					this.currentMission = (byte) 0;
					progress.storyStage = 0;
					progress.storyProgress = 0;
					item1Found = false;
					item2Found = false;
					hintOn = false;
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
					// gridIndex is -1); either answer returns to screen 15.
					if (gridIndex == -1) {
						for (int wipe0 = 0; wipe0 < bestScores.length; wipe0++) {
							bestScores[wipe0][0] = 0;
							bestScores[wipe0][1] = 0;
						}
					} else {
						for (int wipe2 = 0; wipe2 < levelGrid[gridIndex].length; wipe2++) {
							levelGrid[gridIndex][wipe2][0] = 0;
							levelGrid[gridIndex][wipe2][1] = 0;
						}
					}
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
					for (int wipe0 = 0; wipe0 < bestScores.length; wipe0++) {
						bestScores[wipe0][0] = 0;
						bestScores[wipe0][1] = 0;
					}
					for (int wipe1 = 0; wipe1 < 28; wipe1++) {
						for (int wipe2 = 0; wipe2 < levelGrid[wipe1].length; wipe2++) {
							levelGrid[wipe1][wipe2][0] = 0;
							levelGrid[wipe1][wipe2][1] = 0;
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
			// lives is the number of selectable entries here; when it is 0, movement and selection
			// do nothing.
			if (dirty2) {
				if (key == -5 | key == 53) {
					dirty2 = false;
				}
			} else {
				switch (key) {

				default:
					break;

				case -1:
					if (lives == 0) {
						return;
					}
					if (selectedIndex == 0) {
						selectedIndex = lives - 1;
					} else {
						selectedIndex--;
					}
					initialSelection = (byte) selectedIndex;
					return;

				case -2:
					if (lives == 0) {
						return;
					}
					if (selectedIndex == lives - 1) {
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
					backdropImage2 = null;
					requestScreen(10);
					break;

				case -5:
				case 53:
					if (lives == 0) {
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
                    if (extraFlags[(location * 4) + selectedIndex]) {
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
                                extraFlags[((location - 1) * 4) + selectedIndex] = true;
                            } else {
                                extraFlags[(location * 4) + selectedIndex] = true;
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
			gameplay.handleKey(key);
		} else if (screenId == 5) {
			this.chaseScene.keyPressed(key);
		} else if (screenId == 4) {
			this.flyScene.keyPressed(key);
		} else if (screenId == 6) {
			this.barScreen.onKeyPressed(key);
		} else if (screenId == 7) {
			endScene.onKeyPressed(key);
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
				requestScreen(keyGroup(menuIndex));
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
                    boolean flag = false;
                    int unlockedItem = 0;
                    // Each of the three bonus entries can be taken once. It adds item 16, 17 or 18
                    // to history and clears bonusUnlocked, so menu entry 1 on screen 20 leads to
                    // list 23 again.
                    if (selectedIndex == 0 && (!item1Found)) {
                        unlockedItem = 16;
                        item1Found = true;
                        flag = true;
                    }
                    else if (selectedIndex == 1 && (!item2Found)) {
                        unlockedItem = 17;
                        item2Found = true;
                        flag = true;
                    }
                    else if (selectedIndex == 2 && (!hintOn)) {
                        unlockedItem = 18;
                        hintOn = true;
                        flag = true;
                    }
                    if (flag) {
                        currentMission++;
                        history[currentMission] = unlockedItem;
                        bonusUnlocked = false;
                        requestScreen(23);
                    }
                    break;
            }
        }
    }
}
