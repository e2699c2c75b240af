/*
 * Runs one infiltration stage. It loads the stage's images in paced steps, then builds the player,
 * the tile map and the enemies for the mission picked in the canvas menu. Each frame it moves the
 * actors, resolves projectile hits and a facing-based radar check, and paints the view, the HUD
 * and a minimap. Key handlers only set direction flags, which update() consumes. The player,
 * creatures and projectiles report back through onEvent, which spawns shots, queues removals and
 * starts or ends a warning phase that locks the map. load() must precede reset() and startTimer(),
 * which use the player, map and clock it creates.
 */
package Foxy;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Passes itself to the player, each creature and each projectile it creates, so their callbacks
 * arrive in onEvent.
 */
public final class InfiltrationLevel implements GameEventListener {
	private boolean finished;
	private boolean success;
	private int levelIndex;
	/**
	 * True during the warning phase begun by event 5. In this phase the marquee scrolls, the radar
	 * and exit checks are skipped, and each fire press scores directly.
	 */
	private boolean showingWarning;
	private Image[] enemyImages;
	private Image bulletImage;
	private Image foxyImage;
	private Image iconImage;
	private Image[] tileImages;
	private Image warningImage;
	/**
	 * Set to 5 after a fire press and to 10 on finishing, then counted down by update(). Nothing
	 * in this class reads it otherwise.
	 */
	private int messageTimer;
	private boolean movingLeft;
	private boolean movingRight;
	private boolean movingUp;
	private boolean movingDown;
	private PlayerSprite2 player;
	private Vector enemies;
	/**
	 * Removal queues applied by removeExpired() at the start of each live update, so the lists are
	 * not shrunk in the middle of the loops that walk them.
	 */
	private Vector enemiesToRemove;
	private Vector projectiles;
	private Vector projectilesToRemove;
	private TileMap map;
	/**
	 * While pickingUp is set, update() runs only the short pickup animation; pickupTimer counts
	 * its updates.
	 */
	private boolean pickingUp;
	private int pickupTimer;
	/**
	 * One box reused ahead of the player. It is rebuilt each live update and on each fire press,
	 * from the facing direction.
	 */
	private Rect radar;
	private int bonus;
	private int score;
	private int percent;
	/**
	 * Both counts are raised by fire presses and lowered when a key holder respawns;
	 * collectedCount alone feeds the completion percent.
	 */
	private int stunCount;
	private int collectedCount;
	/**
	 * Horizontal offset of the warning marquee, from 0 down to minus one image width.
	 */
	private int marqueeX;
	private boolean enemiesVisible;
	private boolean hudVisible;
	private boolean playerVisible;
	private String message;
	private boolean showMessage;
	/**
	 * Counts update() calls while a message is shown; at 30 the message is dropped.
	 */
	private byte messageTime;
	/**
	 * Parallel arrays indexed by level: the menu entry that selects the level, then its map id and
	 * the player's start cell.
	 */
	public int[] missionIndexes = new int[]{1, 6, 12, 13, 25};
	public int[] mapIndexes = new int[]{1, 2, 3, 4, 5};
	public int[] startCells = new int[]{130, 67, 158, 159, 222};
	public int[][] enemyLayout = new int[][]{{1, 6, 13, 21, 26}, {2, 7, 14, 22, 27}, {3, 8, 15, 23, 28}, {4, 9, 16, 24, 29}, {5, 10, 17, 25, 30}, {0, 11, 18, 0, 31}, {0, 12, 19, 0, 32}, {0, 0, 20, 0, 33}};
	/**
	 * Indexed by enemy slot, one entry per enemyLayout row: the behaviour mode and the move speed
	 * given to that slot's creature.
	 */
	public int[] enemyModes = new int[]{0, 0, 0, 0, 1, 1, 1, 1};
	public int[] moveSpeeds = new int[]{4, 2, 4, 2, 4, 2, 4, 2};
	FoxyCanvas game;
	/**
	 * Shared loop counter. load, loadStep, update, render and onEvent each overwrite it, and
	 * loadStep also keeps its load progress here.
	 */
	int index;
	/**
	 * Camera offsets that centre a map smaller than the 176 by 208 screen. loadStep borrows
	 * cameraX as a loop counter and cameraY as its delay flag, and load() zeroes all three.
	 */
	int cameraX;
	int cameraY;
	/**
	 * Paint order for the actors: enemy indexes plus -1 for the player, rebuilt and sorted by y in
	 * each live update.
	 */
	int[] drawOrder;

	/**
	 * The image arrays are sized to the 50 tiles and 60 enemy frames that loadStep fills.
	 */
	public InfiltrationLevel(FoxyCanvas game) {
		this.game = game;
		this.enemies = new Vector();
		this.enemiesToRemove = new Vector();
		this.projectiles = new Vector();
		this.projectilesToRemove = new Vector();
		this.tileImages = new Image[50];
		this.enemyImages = new Image[60];
	}

	public final void load() {
		// If no missionIndexes entry matches menuIndex, levelIndex keeps its previous value, which is 0
		// on a fresh object.
		for (this.index = 0; this.index < this.missionIndexes.length; ++this.index) {
			if (this.missionIndexes[this.index] == this.game.menuIndex) {
				this.levelIndex = this.index;
				break;
			}
		}

		this.player = new PlayerSprite2(this);
		// Assigning foxyImage here relies on loadStep step 5 having run first.
		this.player.setSheet(this.game.progress);
		this.player.setStartCell(this.startCells[this.levelIndex]);
		this.player.setEnemies(this.enemies);
		this.game.progress.sprites = this.foxyImage;
		this.map = new TileMap();
		// The player and the map keep references to each other, and the map is filled only after
		// both links exist.
		this.map.setTarget(this.player);
		this.map.tileImages = this.tileImages;
		this.player.setMap(this.map);
		this.map.loadMap(this.mapIndexes[this.levelIndex]);

		// Rows of enemyLayout are enemy slots and columns are levels. A 0 means the slot is empty
		// for that level; otherwise the value minus one is the creature's id. Speed and mode
		// come from the row. Level 0 uses rows 0 to 4 (ids 0 to 4), while level 2 uses all eight
		// rows.
		for (this.index = 0; this.index < this.enemyLayout.length; ++this.index) {
			if (this.enemyLayout[this.index][this.levelIndex] != 0) {
				Creature enemy;
				(enemy = new Creature(this.enemyLayout[this.index][this.levelIndex] - 1, this)).setFramesAndImage(this.enemyImages, this.iconImage);
				enemy.setMap(this.map);
				enemy.setSpeed(this.moveSpeeds[this.index]);
				enemy.setMode(this.enemyModes[this.index]);
				enemy.setTarget(this.player);
				enemy.reset();
				this.enemies.addElement(enemy);
			}
		}

		this.radar = new Rect();
		// One draw slot per enemy created above plus one for the player. The sort in update()
		// assumes this length.
		this.drawOrder = new int[this.enemies.size() + 1];
		this.cameraY = 0;
		this.cameraX = 0;
		this.index = 0;
		// Any previous clock is dropped and a fresh one is made for this level; startTimer() later
		// starts it.
		if (this.game.hud != null) {
			this.game.hud = null;
		}

		this.game.hud = new GameClock();
	}

	/**
	 * Advances the loader on every other call only. cameraY serves as a one-call delay: a step
	 * runs, the next call just counts cameraY down to 0, and the call after that runs the next
	 * step. Returns progress from 0 to 100, and work happens only at steps 0, 5, 20, 50, 80 and
	 * 95. The canvas runs it before load(); a new level, or load() of the last one, leaves index
	 * and cameraY at 0.
	 */
	public final int loadStep() {
		if (this.cameraY > 0) {
			--this.cameraY;
			return this.index;
		} else {
			this.cameraY = 1;
			if (this.index < 100) {
				try {
					if (this.index == 0) {
						this.bulletImage = Image.createImage("/wipeout_bullet.png");
						// Releases a backdrop of the canvas to free memory before the large image
						// loads.
						this.game.backdrops[1] = null;
					} else if (this.index == 5) {
						this.foxyImage = Image.createImage("/foxy_infil_" + this.game.progress.characterIndex + ".png");
					} else if (this.index == 20) {
						for (this.cameraX = 0; this.cameraX < this.enemyImages.length; ++this.cameraX) {
							this.enemyImages[this.cameraX] = Image.createImage("/infiltration_enemy/" + this.cameraX + ".png");
						}
					} else if (this.index == 50) {
						for (this.cameraX = 0; this.cameraX < this.tileImages.length; ++this.cameraX) {
							// Each tile sits in its own try, so a missing file leaves a null slot
							// and the loop goes on. The files are numbered from 1, so slot 0 holds
							// /Tile/1.png.
							try {
								this.tileImages[this.cameraX] = Image.createImage("/Tile/" + (this.cameraX + 1) + ".png");
							} catch (Exception ignored) {
							}
						}
					} else if (this.index == 80) {
						this.iconImage = FoxyCanvas.icons[0];
					} else if (this.index == 95) {
						this.warningImage = Image.createImage("/infil-warning-marquee.png");
					}
				} catch (Exception e) {
					// The failure is only printed, and the step still counts as done, so loading
					// never stalls.
					e.printStackTrace();
				}

				++this.index;
			}

			return this.index;
		}
	}

	public final void unload() {
		this.foxyImage = null;
		this.enemyImages = null;
		this.bulletImage = null;
		this.tileImages = null;
		this.iconImage = null;
		if (this.game.hud != null) {
			this.game.hud.finish();
		}

	}

	/**
	 * True when the layer-0 tile under the given pixel is one of TileMap.walkableTiles.
	 */
	private boolean isWalkable(int x, int y) {
		byte tile = this.map.getTile(0, x, y);

		for (int i = 0; i < TileMap.walkableTiles.length; ++i) {
			if (tile == TileMap.walkableTiles[i]) {
				return true;
			}
		}

		return false;
	}

	public final void setHudVisible(boolean visible) {
		this.hudVisible = visible;
	}

	public final void setEnemiesVisible(boolean visible) {
		this.enemiesVisible = visible;
	}

	public final void setPlayerVisible(boolean visible) {
		this.playerVisible = visible;
	}

	/**
	 * Uses the player and map from load(), so it must follow load. It clears the level state and
	 * respawns the player.
	 */
	public final void reset() {
		this.finished = false;
		this.success = false;
		this.showingWarning = false;
		this.score = 0;
		this.percent = 0;
		this.bonus = 0;
		this.game.timeBonus = 0;
		this.stunCount = 0;
		this.collectedCount = 0;
		this.enemiesVisible = true;
		this.hudVisible = true;
		this.playerVisible = true;
		this.messageTime = 0;
		this.player.spawn();
		this.map.centerHorizontally();
	}

	public final void startTimer() {
		this.game.hud.start();
	}

	private boolean isOnExit() {
		byte tile;
		// Samples layer 0 at x + 16, about 10 pixels above the feet and adjusted by step. Tiles
		// 26, 28, 48 and 50 count as exits.
		if ((tile = this.map.getTile(0, this.player.x + 16, this.player.y + (this.player.height - 10) - this.player.step)) == 26 || tile == 28 || tile == 48 || tile == 50) {
			return true;
		}

		return false;
	}

	private boolean isAtDoor() {
		// Tiles are 24 pixels square. The column at x + 16 must equal the level's door column,
		// and the row may be the door row or the one above. For example, x 104 falls in column
		// 5.
		if (TileMap.doorColumns[this.levelIndex] == (this.player.x + 16) / 24 && (TileMap.doorRows[this.levelIndex] == this.player.y / 24 || TileMap.doorRows[this.levelIndex] - 1 == this.player.y / 24)) {
			return true;
		}

		return false;
	}

	/**
	 * Frames take one of three paths. A finished level is scored and reported, a pickup animation
	 * plays on its own, or otherwise the level plays normally: input, projectiles, radar, enemies,
	 * camera, warning state and draw order, in that order.
	 */
	public final void update() {
		if (this.messageTimer > 0) {
			--this.messageTimer;
		}

		if (this.showingWarning) {
			// The marquee shifts left one pixel per update and snaps back to 0 once it reaches
			// minus its width. With the seven copies drawn by render(), it looks like an endless
			// scroll.
			if (this.marqueeX <= 0 - this.warningImage.getWidth()) {
				this.marqueeX = 0;
			} else {
				--this.marqueeX;
			}
		}

		// Pauses the clock, adds any bonuses, then tells the canvas the outcome through event 8.
		if (this.finished) {
			this.pickingUp = false;
			this.game.hud.setPaused(true);
			if (this.success) {
				// For example, getElapsed() 100 gives 3600 - 2000 = 1600, and 180 or more gives 0.
				this.game.timeBonus = 3600 - this.game.hud.getElapsed() * 20;
				if (this.game.timeBonus < 0) {
					this.game.timeBonus = 0;
				}

				// Must run before clearAll() below empties the enemy list. For example, 3 of 5
				// collected gives 60 percent and a bonus of 120.
				this.percent = this.collectedCount * 100 / this.enemies.size();
				this.bonus = this.percent * 2;
				if (this.bonus < 0) {
					this.bonus = 0;
				}

				this.score += this.game.timeBonus + this.bonus;
			}

			this.score += FoxyCanvas.tensRoundDelta(this.score);
			if (this.success) {
				// Event 8 carries score and percent, with param3 set to 1 for success and -1 for
				// failure.
				this.game.onEvent((byte) 8, this, this.score, this.percent, 1, 0, 0, 0);
			} else {
				this.game.onEvent((byte) 8, this, this.score, this.percent, -1, 0, 0, 0);
			}

			this.messageTimer = 10;
			this.enemiesVisible = false;
			this.clearAll();
		} else if (this.pickingUp) {
			++this.pickupTimer;
			if (this.pickupTimer < 15) {
				this.game.scrollStripes();
			} else {
				this.player.rest();
				this.pickingUp = false;
				this.pickupTimer = 0;
			}
		} else {
			// Marks the level lost, but the rest of this update still runs; the finish branch
			// handles it on the next update.
			if (this.game.progress.hp <= 0) {
				this.finished = true;
				this.success = false;
			}

			this.removeExpired();
			// A message stays up for 31 updates: messageTime climbs from 0 to 30, then is cleared.
			if (this.showMessage) {
				if (this.messageTime < 30) {
					++this.messageTime;
				} else {
					this.showMessage = false;
					this.messageTime = 0;
				}
			}

			// Only one direction is acted on per update, checked in the order up, down, left,
			// right.
			if (this.movingUp) {
				// Up on an exit tile at the level's door finishes the level only once
				// player.hasKey(); otherwise it shows the locked message.
				if (this.isOnExit() && !this.showingWarning) {
					if (this.isAtDoor()) {
						if (this.player.hasKey()) {
							this.finished = true;
							this.success = true;
							this.player.setState(8);
						} else {
							this.player.walkUp();
							this.showMessage = true;
							this.message = "This door is locked";
						}
					} else if (!this.player.isHidden()) {
						this.player.setState(8);
					}
				} else if (this.player.getState() != 2 && this.player.getState() != 8) {
					this.player.walkUp();
				}
			} else if (this.movingDown) {
				if (this.player.getState() != 2 && this.player.getState() != 9) {
					this.player.walkDown();
				}
			} else if (this.movingLeft) {
				if (this.player.getState() != 2 && !this.player.isHidden()) {
					this.player.walkLeft();
				}
			} else if (this.movingRight && this.player.getState() != 2 && !this.player.isHidden()) {
				this.player.walkRight();
			}

			// No direction held while in state 1 drops the player back to state 0.
			if (!this.movingUp && !this.movingDown && !this.movingLeft && !this.movingRight && this.player.getState() == 1) {
				this.player.setState(0);
			}

			for (this.index = 0; this.index < this.projectiles.size(); ++this.index) {
				Actor projectile;
				// Types 20 and 17 hurt the player by their damage. Type 19 only fells an enemy that
				// is still alive and overlaps it by more than 15 pixels on both axes, stopping at
				// the first such enemy.
				if ((projectile = (Actor) this.projectiles.elementAt(this.index)).collidesWith(this.player) && (projectile.getType() == 20 || projectile.getType() == 17)) {
					this.player.takeDamage(projectile.getDamage());
					this.projectilesToRemove.addElement(projectile);
				} else {
					for (int i = 0; i < this.enemies.size(); ++i) {
						Creature enemy = (Creature) this.enemies.elementAt(i);
						if (projectile.collidesWith(enemy) && projectile.getType() == 19 && projectile.overlapWidth(enemy) > 15 && projectile.overlapHeight(enemy) > 15 && !enemy.isDead()) {
							enemy.startDying();
							this.projectilesToRemove.addElement(projectile);
							break;
						}
					}

				}

				// Type 17 is queued for removal once the tile at its position is not in the
				// walkable set. When target x is not 1, the check is made 54 pixels lower.
				if (projectile.getType() == 17) {
					if (projectile.getTargetX() == 1) {
						if (!this.isWalkable(projectile.x, projectile.y)) {
							this.projectilesToRemove.addElement(projectile);
						}
					} else if (!this.isWalkable(projectile.x, projectile.y + 54)) {
						this.projectilesToRemove.addElement(projectile);
					}
				}

				// A projectile queued this update still moves; it is removed at the start of the
				// next update.
				projectile.update();
			}

			// Actors get the map scroll minus the centring offset, so they line up with the
			// background drawn at that offset.
			this.player.update(this.map.getScrollX() - this.cameraX, this.map.getScrollY() - this.cameraY);
			Creature enemy;
			// The box extends 20 pixels past the player on the facing side. For example, facing
			// left (2) with x 100 and width 30, it spans x 80 to 130.
			if (!this.showingWarning) {
				if (this.player.getDirection() == 0) {
					this.radar.x = this.player.getBounds().x;
					this.radar.y = this.player.y - 20;
					this.radar.width = this.player.getBounds().width;
					this.radar.height = 20 + this.player.height;
				} else if (this.player.getDirection() == 1) {
					this.radar.x = this.player.getBounds().x;
					this.radar.y = this.player.y;
					this.radar.width = this.player.getBounds().width;
					this.radar.height = 20 + this.player.height;
				} else if (this.player.getDirection() == 2) {
					this.radar.x = this.player.x - 20;
					this.radar.y = this.player.getBounds().y;
					this.radar.width = 20 + this.player.width;
					this.radar.height = this.player.getBounds().height;
				} else if (this.player.getDirection() == 3) {
					this.radar.x = this.player.x;
					this.radar.y = this.player.getBounds().y;
					this.radar.width = 20 + this.player.width;
					this.radar.height = this.player.getBounds().height;
				}

				for (int index = 0; index < this.enemies.size(); ++index) {
					// Only the first present enemy inside the box counts. It is marked hit when it
					// faces the same way as the player and is not knocked out.
					if (!(enemy = (Creature) this.enemies.elementAt(index)).isGone() && this.radar.collidesWith(enemy.getHitBox())) {
						if (enemy.getFacing() == this.player.getDirection() && !enemy.isKnockedOut()) {
							enemy.setHit(true);
						}
						break;
					}
				}
			}

			for (this.index = 0; this.index < this.enemies.size(); ++this.index) {
				enemy = (Creature) this.enemies.elementAt(this.index);
				// A gone enemy with isKeyHolder() returns once the player, still without the key, is more
				// than 220 pixels away horizontally. The counters it raised are lowered again.
				if (enemy.isKeyHolder() && !this.player.hasKey() && enemy.isGone() && Math.abs(this.player.x - enemy.x) > 220) {
					enemy.reset();
					--this.stunCount;
					--this.collectedCount;
				}

				enemy.update();
			}

			this.map.updateScroll();
			// Maps narrower or shorter than the screen are centred. For example, a map 120 wide
			// gives cameraX (176 - 120) / 2 = 28.
			this.cameraX = this.map.mapWidth < 176 ? (176 - this.map.mapWidth) / 2 : 0;
			this.cameraY = this.map.mapHeight < 208 ? (208 - this.map.mapHeight) / 2 : 0;
			if (this.showingWarning) {
				boolean anyJumping = false;

				// Looks for any enemy still chasing; one is enough to keep the warning phase
				// going.
				for (this.index = 0; this.index < this.enemies.size(); ++this.index) {
					if (((Creature) this.enemies.elementAt(this.index)).isChasing()) {
						anyJumping = true;
						break;
					}
				}

				// The warning phase ends only once no enemy is chasing; then the map is unlocked
				// and the player unclamped.
				if (!anyJumping) {
					this.map.setLocked(false, this.player.x, this.player.y);
					this.player.setClampToScreen(false);
					this.showingWarning = false;
				}
			}

			// After this loop index equals enemies.size(), the last slot, which the next line
			// gives to the player.
			for (this.index = 0; this.index < this.enemies.size(); ++this.index) {
				this.drawOrder[this.index] = this.index;
			}

			// -1 marks the player's slot in the draw order.
			this.drawOrder[this.index] = -1;

			// Sort by vertical position.
			for (this.index = 0; this.index < this.drawOrder.length; ++this.index) {
				// j walks down from the end, and any entry with smaller y swaps into position
				// index, so the list ends in ascending y and lower actors are painted over higher
				// ones. For example, enemy 0 at y 80, enemy 1 at y 30 and the player at y 50 give
				// the order 1, -1, 0.
				for (int j = this.drawOrder.length; j > this.index; --j) {
					int lowerY;
					if (this.drawOrder[j - 1] == -1) {
						lowerY = this.player.y;
					} else {
						lowerY = ((Rect) this.enemies.elementAt(this.drawOrder[j - 1])).y;
					}

					int upperY;
					if (this.drawOrder[this.index] == -1) {
						upperY = this.player.y;
					} else {
						upperY = ((Rect) this.enemies.elementAt(this.drawOrder[this.index])).y;
					}

					if (lowerY < upperY) {
						int swap = this.drawOrder[j - 1];
						this.drawOrder[j - 1] = this.drawOrder[this.index];
						this.drawOrder[this.index] = swap;
					}
				}
			}

		}
	}

	public final void render(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		// The top 15 pixels hold the HUD. Play is then clipped to the 178 pixels below it, and the
		// origin moves down so world drawing starts at 0.
		this.game.drawHud(graphics, this.score, 4, 1);
		graphics.setClip(0, 15, 176, 178);
		graphics.translate(0, 15);
		this.map.drawBackground(graphics, this.cameraX, this.cameraY);

		// Actors are painted in the y order that update() built; -1 stands for the player.
		for (this.index = 0; this.index < this.drawOrder.length; ++this.index) {
			if (this.drawOrder[this.index] == -1) {
				if (this.playerVisible) {
					this.player.paint(graphics, this.map.getScrollX() - this.cameraX, this.map.getScrollY() - this.cameraY);
				}
			} else if (this.enemiesVisible) {
				((Creature) this.enemies.elementAt(this.drawOrder[this.index])).draw(graphics, this.map.getScrollX() - this.cameraX, this.map.getScrollY() - this.cameraY);
			}
		}

		for (this.index = 0; this.index < this.projectiles.size(); ++this.index) {
			((Actor) this.projectiles.elementAt(this.index)).drawAt(graphics, this.map.getScrollX() - this.cameraX, this.map.getScrollY() - this.cameraY);
		}

		graphics.setClip(0, 0, 176, 208);
		// Foreground tiles go over the actors and projectiles. The origin is still shifted down by
		// 15.
		this.map.drawForeground(graphics, this.cameraX, this.cameraY);
		if (this.player.hasKey()) {
			graphics.setClip(5, 163, 20, 20);
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, the anchor used for every image and
			// string drawn here.
			graphics.drawImage(FoxyCanvas.icons[2], 5, 163, 20);
		}

		if (this.showingWarning) {
			// Seven side-by-side copies cover the strip however far the marquee has moved. One
			// band is at y 9 and one at y 173, in the shifted coordinates.
			for (this.index = 0; this.index < 7; ++this.index) {
				graphics.setClip(0, 9, 176, this.warningImage.getHeight());
				graphics.drawImage(this.warningImage, this.marqueeX + this.warningImage.getWidth() * this.index, 9, 20);
				graphics.setClip(0, 173, 176, this.warningImage.getHeight());
				graphics.drawImage(this.warningImage, this.marqueeX + this.warningImage.getWidth() * this.index, 173, 20);
			}
		}

		if (this.showMessage && !this.pickingUp) {
			// The panel is 10 pixels wider than the text and centred on x 88, half the screen
			// width. The text is drawn centred on the same point.
			this.game.drawPanel(graphics, 88 - (this.game.textRenderer.stringWidth(this.message) + 10) / 2, 89, this.game.textRenderer.stringWidth(this.message) + 10, 30);
			this.game.textRenderer.setFrame(0);
			this.game.textRenderer.drawString(graphics, this.message, 88, 104, 3);
		}

		if (this.pickingUp && this.pickupTimer < 15) {
			this.game.paintStripeBanner(graphics);
		}

		// The shift is undone before the soft keys, name and health gauge are drawn along the
		// bottom.
		graphics.translate(0, -15);
		graphics.setClip(0, 0, 176, 208);
		this.game.drawSoftKeys(graphics, null, "PAUSE");
		if (this.hudVisible) {
			graphics.setColor(16751103);
			graphics.drawString("Foxy", 5, 193, 20);
			FoxyCanvas.drawGauge(graphics, this.game.progress.hp, this.game.progress.maxHp, 70, this.game.textRenderer.stringWidth("Foxy") + 10, 196);
		}

		// The minimap is a 79 by 29 box at screen (95, 162). The player is a green dot at local
		// (40, 15), with a white arrow for the facing direction.
		graphics.translate(95, 162);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 79, 29);
		graphics.setColor(16777215);
		graphics.drawRect(0, 0, 79, 29);
		graphics.setColor(3355443);
		graphics.drawLine(1, 15, 78, 15);
		graphics.drawLine(40, 1, 40, 28);
		graphics.drawRect(28, 3, 23, 23);
		graphics.setClip(1, 1, 78, 28);
		graphics.setColor(65280);
		graphics.fillRect(39, 14, 3, 3);
		graphics.setColor(16777215);
		switch (this.player.getDirection()) {
			case 0:
				graphics.drawLine(40, 13, 40, 13);
				graphics.drawLine(39, 12, 41, 12);
				graphics.drawLine(38, 11, 42, 11);
				break;
			case 1:
				graphics.drawLine(40, 17, 40, 17);
				graphics.drawLine(39, 18, 41, 18);
				graphics.drawLine(38, 19, 42, 19);
				break;
			case 2:
				graphics.drawLine(38, 15, 38, 15);
				graphics.drawLine(37, 14, 37, 16);
				graphics.drawLine(36, 13, 36, 17);
				break;
			case 3:
				graphics.drawLine(42, 15, 42, 15);
				graphics.drawLine(43, 14, 43, 16);
				graphics.drawLine(44, 13, 44, 17);
		}

		// Enemies within 400 pixels horizontally are plotted at one-tenth scale around the centre.
		// For example, dx 250 and dy -80 give (65, 7). The clip drops dots that fall outside. Mode
		// 1 enemies are red and others yellow.
		for (int i = 0; i < this.enemies.size(); ++i) {
			Creature enemy;
			int dx;
			if (Math.abs(dx = (enemy = (Creature) this.enemies.elementAt(i)).x - this.player.x) < 400 && !enemy.isGone()) {
				int sx = 40 + dx / 10;
				int dy = enemy.y - this.player.y;
				int sy = 15 + dy / 10;
				graphics.setColor(enemy.getMode() == 1 ? 16711680 : 16776960);
				graphics.fillRect(sx - 1, sy - 1, 3, 3);
				graphics.setColor(16777215);
				switch (enemy.getFacing()) {
					case 0:
						graphics.drawLine(sx, sy - 2, sx, sy - 2);
						graphics.drawLine(sx - 1, sy - 3, sx + 1, sy - 3);
						graphics.drawLine(sx - 2, sy - 4, sx + 2, sy - 4);
						break;
					case 1:
						graphics.drawLine(sx, sy + 2, sx, sy + 2);
						graphics.drawLine(sx - 1, sy + 3, sx + 1, sy + 3);
						graphics.drawLine(sx - 2, sy + 4, sx + 2, sy + 4);
						break;
					case 2:
						graphics.drawLine(sx - 2, sy, sx - 2, sy);
						graphics.drawLine(sx - 3, sy - 1, sx - 3, sy + 1);
						graphics.drawLine(sx - 4, sy - 2, sx - 4, sy + 2);
						break;
					case 3:
						graphics.drawLine(sx + 2, sy, sx + 2, sy);
						graphics.drawLine(sx + 3, sy - 1, sx + 3, sy + 1);
						graphics.drawLine(sx + 4, sy - 2, sx + 4, sy + 2);
				}
			}
		}

		graphics.translate(-95, -162);
	}

	/**
	 * 50, 52, 54, 56 and 53 are the MIDP digit keys 2, 4, 6, 8 and 5; negative codes are handled
	 * alongside them.
	 */
	public final void keyPressed(int keyCode) {
		Creature enemy;
		switch (keyCode) {
			case -7:
				// The canvas is asked to switch to its screen 28.
				this.game.requestScreen(28);
				break;
			case -5:
			case 53:
				// Fire is ignored in states 2 and 7. Outside the warning phase, only the first
				// enemy in the radar box counts. If it faces the player's way and is not
				// knocked out, it is collected for 150 points and, with isKeyHolder(), gives the key. If
				// it is knocked out, the player calls tryAttack and missionScore grows by 20. During
				// the warning phase each press scores 50.
				if (this.player.getState() != 2 && this.player.getState() != 7) {
					if (!this.showingWarning) {
						if (this.player.getDirection() == 0) {
							this.radar.x = this.player.getBounds().x;
							this.radar.y = this.player.y - 20;
							this.radar.width = this.player.getBounds().width;
							this.radar.height = 20 + this.player.height;
						} else if (this.player.getDirection() == 1) {
							this.radar.x = this.player.getBounds().x;
							this.radar.y = this.player.y;
							this.radar.width = this.player.getBounds().width;
							this.radar.height = 20 + this.player.height;
						} else if (this.player.getDirection() == 2) {
							this.radar.x = this.player.x - 20;
							this.radar.y = this.player.getBounds().y;
							this.radar.width = 20 + this.player.width;
							this.radar.height = this.player.getBounds().height;
						} else if (this.player.getDirection() == 3) {
							this.radar.x = this.player.x;
							this.radar.y = this.player.getBounds().y;
							this.radar.width = 20 + this.player.width;
							this.radar.height = this.player.getBounds().height;
						}

						for (int index = 0; index < this.enemies.size(); ++index) {
							if (!(enemy = (Creature) this.enemies.elementAt(index)).isGone() && this.radar.collidesWith(enemy.getHitBox())) {
								if (enemy.getFacing() == this.player.getDirection()) {
									if (!enemy.isKnockedOut()) {
										enemy.knockOut();
										this.pickingUp = true;
										this.pickupTimer = 0;
										if (enemy.isKeyHolder()) {
											this.player.takeKey();
											this.showMessage = true;
											this.message = "You got a key";
										}

										this.score += 150;
										++this.collectedCount;
										break;
									}

									this.player.tryAttack();
									this.game.missionScore += 20;
									break;
								}

								// An enemy facing another way is not collected, but if it is
								// knocked out the press still attacks and scores 20.
								if (enemy.isKnockedOut()) {
									this.player.tryAttack();
									this.game.missionScore += 20;
								}
								break;
							}
						}
					} else {
						this.player.tryAttack();
						this.score += 50;
						++this.stunCount;
					}

					// Any accepted fire press returns here; a press in state 2 or 7 falls through
					// to the break and does nothing.
					this.messageTimer = 5;
					return;
				}
				break;
			case -4:
			case 54:
				// Each direction press sets its own flag and clears the other three, so at most
				// one is set at a time.
				this.movingRight = true;
				this.movingLeft = false;
				this.movingUp = false;
				this.movingDown = false;
				return;
			case -3:
			case 52:
				this.movingLeft = true;
				this.movingRight = false;
				this.movingUp = false;
				this.movingDown = false;
				return;
			case -2:
			case 56:
				this.movingUp = false;
				this.movingDown = true;
				this.movingLeft = false;
				this.movingRight = false;
				return;
			case -1:
			case 50:
				this.movingUp = true;
				this.movingDown = false;
				this.movingLeft = false;
				this.movingRight = false;
				return;
			// 35 and 42 are MIDP KEY_POUND and KEY_STAR, and both work only while
			// FoxyCanvas.initialized is set. Pound ends the level as a success with fixed values.
			// Star empties hp, so the next update ends it as a failure.
			case 35:
				if (FoxyCanvas.initialized) {
					this.success = true;
					this.finished = true;
					this.score = 400;
					this.collectedCount = 5;
					this.stunCount = 5;
					return;
				}
				break;
			case 42:
				if (FoxyCanvas.initialized) {
					this.game.progress.hp = 0;
					return;
				}
		}

	}

	/**
	 * A release clears only its own flag, so releasing a key other than the current direction
	 * leaves movement running.
	 */
	public final void keyReleased(int keyCode) {
		switch (keyCode) {
			case -4:
			case 54:
				this.movingRight = false;
				return;
			case -3:
			case 52:
				this.movingLeft = false;
				return;
			case -2:
			case 56:
				this.movingDown = false;
			default:
				break;
			case -1:
			case 50:
				this.movingUp = false;
		}
	}

	/**
	 * Each queued element is removed from its main list, then its queue entry is deleted. i steps
	 * back so index 0 is read again, which leaves both queues empty. A duplicate entry just finds
	 * nothing left to remove.
	 */
	private void removeExpired() {
		int i = 0;

		for (i = 0; i < this.projectilesToRemove.size(); ++i) {
			this.projectiles.removeElement(this.projectilesToRemove.elementAt(i));
			this.projectilesToRemove.removeElementAt(i--);
		}

		for (i = 0; i < this.enemiesToRemove.size(); ++i) {
			this.enemies.removeElement(this.enemiesToRemove.elementAt(i));
			this.enemiesToRemove.removeElementAt(i--);
		}

	}

	/**
	 * Empties all four lists once the level has been scored, so nothing is updated or drawn after
	 * the finish.
	 */
	private void clearAll() {
		this.projectiles.removeAllElements();
		this.projectilesToRemove.removeAllElements();
		this.enemies.removeAllElements();
		this.enemiesToRemove.removeAllElements();
	}

	/**
	 * Event 0 spawns a projectile: param1 is the type, param2 the damage, param3/param4 the start
	 * and param5/param6 the destination. Event 1 queues the source for removal. Event 5 starts the
	 * warning phase and event 6 ends it.
	 */
	public final void onEvent(byte type, Object source, int param1, int param2, int param3, int param4, int param5, int param6) {
		Creature enemy;
		Actor projectile;
		switch (type) {
			case 0:
				projectile = new Actor(this);
				// Every projectile shares the single bullet image loaded at step 0.
				projectile.setImage(this.bulletImage);
				projectile.setType((byte) param1);
				projectile.setDamage(param2);
				projectile.setPosition2(param3, param4);
				projectile.setDestination(param5, param6);
				projectile.reset();
				this.projectiles.addElement(projectile);
				break;
			case 1:
				// The source is only queued; removeExpired() removes it at the start of the next
				// live update.
				this.projectilesToRemove.addElement(source);
				break;
			case 5:
				this.showingWarning = true;
				// The map is locked at an offset of 10 and 20 from the player, and the player is
				// kept on screen. Both are undone in update() once no enemy chases.
				this.map.setLocked(true, this.player.x + 10, this.player.y + 20);
				this.player.setClampToScreen(true);

				for (this.index = 0; this.index < this.enemies.size(); ++this.index) {
					// Only enemies within 88 pixels horizontally (half the screen width) that are
					// present and not knocked out start chasing.
					if (!(enemy = (Creature) this.enemies.elementAt(this.index)).isGone() && !enemy.isKnockedOut() && Math.abs(enemy.x - this.player.x) < 88) {
						enemy.setChasing(true);
					}
				}

				this.marqueeX = 0;
				break;
			case 6:
				// Ends the warning state and the clamp, but leaves the map lock and any chasing
				// flags as they are.
				this.showingWarning = false;
				this.player.setClampToScreen(false);
		}

	}
}
