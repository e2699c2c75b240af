/*
 * Runs one shooting stage: a fixed grid of 18 targets, randomly spawned bombers, shots kept in
 * fixed slot arrays, a timed pickup and a bonus phase, advanced by update and drawn by paint. The
 * expected order is loadNextImage until it returns 100, then start once, reset, startTimer, then
 * update and paint every frame. Actors report back through onEvent, which spawns shots, frees
 * slots, scores kills and starts the bonus phase, and the stage result goes to the canvas as event
 * 8. loadStep, waveStage and spawnDelay double as loop counters, so each use overwrites their
 * earlier value.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WipeoutScene implements GameEventListener {

	public static int[] hitThresholds = { 100, 100, 225, 225, 410, 410 };
	// score per destroyed object, indexed by its level
	public static int[] enemyScores = { 20, 20, 30, 30, 50, 50 };

	/**
	 * start finds game.menuIndex in this list and its position becomes levelIndex, the column used
	 * in waveTable, spawnChances and maxBombers; menuIndex 10 gives index 2, a 50 percent chance
	 * and 4 bombers.
	 */
	public static byte[] levelIds = { 3, 7, 10, 14, 17, 19, 24 };
	// bomber spawn chance in percent
	public static byte[] spawnChances = { 40, 40, 50, 55, 60, 65, 70 };
	// bombers per stage
	public static byte[] maxBombers = { 3, 3, 4, 5, 7, 8, 9 };

	/**
	 * reset reads rows 0 to 17, one per grid slot, at column levelIndex.
	 */
	public int[][] waveTable;
	public int[] waveGroupSizes;

	/**
	 * enemyX gives each of the 18 grid slots its x and enemyRowY each of the four rows its y;
	 * bombers spawn 20 pixels above a row y.
	 */
	public int[] enemyX;
	public int[] enemyRowY;

	// input 1/0 pressed/released
	private boolean leftHeld;
	private boolean rightHeld;
	/**
	 * Set by fireKeyPressed and cleared on release; while set, update asks the player to shoot
	 * each frame unless it is in state 2.
	 */
	private boolean fireHeld;
	/**
	 * Toggled by each fire press in keyPressed; while set, releasing fire leaves the player
	 * active.
	 */
	private boolean autoFire;

	private boolean ready;

	// ammo slot -> projectile reference
	private Actor[] bullets;
	// ammo slot availability 1/0 live/free
	private boolean[] bulletActive;

	/**
	 * Once set, the next update computes the result, reports it and frees all slots instead of
	 * running the stage; stageWon picks the win or loss branch.
	 */
	private boolean stageOver;
	private boolean stageWon;
	/**
	 * ninjitsuActive always comes with a non-null ninjitsuBox, since both are set and cleared
	 * together; ninjitsuHit marks a collected pickup, which enables the hide key and the corner
	 * icon until event 3 clears it.
	 */
	private boolean ninjitsuActive;
	private boolean ninjitsuHit;
	private boolean bonusPhase;
	private int bonusTimer;
	// ninjitsu pickup hitbox, hit by type 1 projectiles
	private Rect ninjitsuBox;
	/**
	 * Counts frames since the pickup appeared; it blinks after 120 and is removed once the count
	 * passes 200.
	 */
	private int ninjitsuTimer;

	FoxyCanvas game;
	private Image stageImage;
	private Image enemyFrames[];
	private Image bulletImage;

	// bonus item spawn & animation (ninjitsu/lighting)
	private Actor[] bonusItems;
	private EnemySprite player;

	// destruction score / bonus
	private int score;
	// accuracy bonus
	private int bonus;
	// hit percentage
	private int accuracy;
	// total shots fired
	private int shotsFired;

	/**
	 * Counts type 1 shots that struck a target, a bomber or the pickup; type 12 shots never add to
	 * it.
	 */
	private int hits;

	public WipeoutScene(FoxyCanvas canvas) {
		this.game = canvas;
		// One row per grid enemy and one column per levelIds entry.
		this.waveTable = new int[][] { { 1, 3, 1, 2, 3, 1, 3 },
				{ 2, 2, 6, 4, 5, 1, 3 }, { 1, 5, 4, 4, 3, 4, 4 },
				{ 2, 2, 6, 4, 3, 3, 4 }, { 1, 4, 2, 2, 4, 3, 1 },
				{ 2, 1, 4, 3, 3, 1, 1 }, { 5, 1, 2, 5, 3, 4, 2 },
				{ 3, 1, 3, 3, 2, 3, 3 }, { 2, 1, 4, 6, 3, 4, 1 },
				{ 1, 1, 1, 1, 3, 6, 1 }, { 4, 1, 5, 3, 4, 4, 6 },
				{ 5, 5, 4, 2, 2, 4, 6 }, { 4, 1, 3, 2, 2, 6, 3 },
				{ 1, 1, 2, 6, 1, 4, 3 }, { 2, 4, 1, 2, 4, 3, 4 },
				{ 1, 2, 4, 4, 2, 3, 4 }, { 1, 2, 1, 4, 2, 2, 4 },
				{ 2, 3, 2, 3, 6, 3, 4 }, { 0, 1, 0, 1, 0, 0, 0 } };
		// row sizes of enemy entry formation
		this.waveGroupSizes = new int[] { 5, 3, 6, 4 };

		this.enemyX = new int[] { 33, 59, 84, 109, 133, 44, 82, 120, 22, 45,
				69, 92, 116, 139, 44, 67, 91, 115 };
		this.enemyRowY = new int[] { 72, 82, 96, 110 };

		// Ten bomber slots, 20 shot slots and 18 grid slots; each object array pairs by index with
		// a boolean array marking live slots.
		bombers = new Fighter[10];
		bomberActive = new boolean[10];
		this.bullets = new Actor[20];
		this.bulletActive = new boolean[20];
		this.enemies = new HitEffect[18];
		this.enemyAlive = new boolean[18];
		this.spawnDelay = 0;
		this.waveStage = 0;
		this.loadStep = 0;
		this.enemyFrames = new Image[50];
		this.bonusItems = new Actor[5];
		this.ready = false;
	}

	// release all stage images
	public final void unloadImages() {
		this.foxyImage = null;
		this.pillarImage = null;
		this.stageImage = null;
		this.ninjitsuImage = null;
		this.enemyFrames = null;
		this.bombImage = null;
		this.bulletImage = null;

		if (this.game.hud != null) {
			this.game.hud.finish();
		}
	}

	// loads one image per call and returns the load progress
	public final int loadNextImage() {
		// Each call past the delay advances one step, but only steps 0, 10, 15, 40, 50, 70 and 90
		// load anything, so completion takes 100 calls; after that it just returns 100.
		if (this.loadStep < 100) {
			if (this.spawnDelay > 0) { // delay frames between loads
				this.spawnDelay--;
			} else {

				this.spawnDelay = 0;
				try {
					// player sprite for the current character
					if (this.loadStep == 0) {
						// The sheet is chosen by characterIndex, so index 2 loads
						// /foxy_wipeout_2.png.
						this.foxyImage = Image
								.createImage("/foxy_wipeout_"
										+ this.game.progress.characterIndex + ".png");

						// Reached only if foxyImage loaded.
						this.game.backdrops[1] = null;
					} else if (this.loadStep == 10) {
						// bullet sprite
						this.bulletImage = Image
								.createImage("/wipeout_bullet.png");
					} else if (this.loadStep == 15) {
						// load 50 enemy bomber sprite frames
						for (this.waveStage = 0; this.waveStage < 50; this.waveStage++) {
							this.enemyFrames[this.waveStage] = Image
									.createImage("/wipeout_enemy/nw"
											+ this.waveStage + ".png");
						}
					} else if (this.loadStep == 40) {

						this.ninjitsuImage = Image
								.createImage("/lighting-ninjitsu.png");
					} else if (this.loadStep == 50) {

						this.pillarImage = Image
								.createImage("/fire_pillar.png");
					} else if (this.loadStep == 70) {

						this.stageImage = Image
								.createImage("/Destroy-stage[real].png");
					} else if (this.loadStep == 80) {
					} else if (this.loadStep == 90) {

						this.bombImage = Image
								.createImage("/destroy-obj.png");
					}
				} catch (Exception ex) {
					// A failed load is printed and the step still advances, leaving that image
					// null.
					ex.printStackTrace();
				}

				this.loadStep++;
			}
		}
		return this.loadStep;
	}

	// create the player and its aim box once
	public final void start() {
		if (this.ready) {
			return;
		}

		// menuIndex must equal an entry of levelIds. With no match, levelIndex keeps its
		// previous value, 0 at first.
		this.loadStep = 0;
		// map the game's menu index to the difficulty index
		while (this.loadStep < levelIds.length) {
			if (levelIds[this.loadStep] == this.game.menuIndex) {
				this.levelIndex = (byte) this.loadStep;
				break;
			}
			this.loadStep++;
		}

		// The player sheet is placed on the shared progress object before the player is created
		// and attached to it.
		this.game.progress.sprites = this.foxyImage;
		this.player = new EnemySprite(this);
		this.player.attach(4, this.game.progress);
		this.player.setImage(this.pillarImage);

		this.waveStage = 0;
		this.spawnDelay = 0;
		// Only the size is fixed here; update recomputes the position every frame.
		this.aimBox = new Rect();
		this.aimBox.width = 16;
		this.aimBox.height = 8;
		this.player.setTarget(this.aimBox);
		this.ready = true;
	}

	// reset all projectile slots
	public final void clearSlots() {
		for (int i = 0; i < this.bombers.length; i++) {
			this.bombers[i] = null;
			this.bomberActive[i] = false;
		}

		for (int i = 0; i < this.bullets.length; i++) {
			this.bullets[i] = null;
			this.bulletActive[i] = false;
		}
	}

	/**
	 * Rebuilds the grid, clears scores and slots, and installs a fresh GameClock. start must have
	 * run first for player, aimBox and levelIndex.
	 */
	public final void reset() {
		this.player.reset();
		this.player.update();
		this.stageOver = false;
		this.stageWon = false;
		this.leftHeld = false;
		this.rightHeld = false;
		this.fireHeld = false;
		this.autoFire = false;
		this.ninjitsuActive = false;
		this.ninjitsuHit = false;
		this.ninjitsuTimer = 0;
		this.score = 0;
		this.shotsFired = 0;
		this.hits = 0;
		this.game.timeBonus = 0;
		this.accuracy = 0;
		this.bonus = 0;
		this.waveStage = 0;
		this.spawnDelay = 0;
		this.clearSlots();
		this.loadStep = 0;
		// spawn enemy grid: 18 enemies in rows of 5,3,6,4
		while (this.loadStep < 18) {
			HitEffect enemy = new HitEffect(this);
			enemy.setImage(this.bombImage);
			enemy.setFlashImage(this.pillarImage);
			// spawnDelay counts the place within the current row and waveStage the row: slots 0-4
			// get y 72, 5-7 get 82, 8-13 get 96 and 14-17 get 110, leaving waveStage at 4.
			enemy.y = this.enemyRowY[this.waveStage];
			enemy.x = this.enemyX[this.loadStep];
			// waveTable[enemy][difficulty] gives each enemy's frame
			enemy.setFrame(this.waveTable[this.loadStep][this.levelIndex]);
			enemy.start();
			enemy.update();
			this.enemies[this.loadStep] = enemy;
			this.enemyAlive[this.loadStep] = true;
			if (this.spawnDelay < this.waveGroupSizes[this.waveStage] - 1) {
				this.spawnDelay++;
			} else {
				this.spawnDelay = 0;
				this.waveStage++;
			}
			this.loadStep++;
		}

		// Starts at 18; each event 10 lowers it, and the win check in update waits for zero.
		this.enemiesLeft = this.enemies.length;
		this.spawnDelay = 100; // frames before the first bomber may spawn
		this.waveStage = 0;
		this.spawnCount = 0;
		if (this.game.hud != null) {
			this.game.hud = null;
		}
		// startTimer starts this clock, so it must follow reset.
		this.game.hud = new GameClock();
	}

	public final void startTimer() {
		this.game.hud.start();
	}

	public final void update() {
		// This branch runs on every call while stageOver is set and returns before any stage work.
		if (this.stageOver) {
			this.bonusPhase = false;
			// The time bonus falls 30 per elapsed unit from 3000, e.g. 40 elapsed gives 1800, and
			// is floored at 0 from 100 on.
			this.game.timeBonus = 3000 - this.game.hud.getElapsed() * 30;
			if (this.game.timeBonus < 0) {
				this.game.timeBonus = 0;
			}

			this.game.hud.setPaused(true);
			if (this.player.isActive()) {
				this.player.toggleActive();
			}

			if (this.stageWon) {
				if (this.shotsFired > 0) {
					// percentage shot = accuracy
					this.accuracy = this.hits * 100 / this.shotsFired;
					// Integer division: 45 hits of 60 shots give 75 percent and a bonus of 250;
					// below 70 percent the bonus is floored at 0.
					this.bonus = (this.accuracy - 70) * 50;
				} else {
					this.accuracy = 0;
					this.bonus = 0;
				}

				if (this.game.timeBonus < 0) {
					this.game.timeBonus = 0;
				}

				if (this.bonus < 0) {
					this.bonus = 0;
				}

				int tally = this.score
						+ (this.bonus + this.game.timeBonus);
				this.score = tally + FoxyCanvas.tensRoundDelta(tally);

				this.stageOver = true;
				this.stageWon = true;
				// The third value gives the outcome to the canvas: 1 for a win, -1 for a loss.
				this.game.onEvent((byte) 8, this, this.score, this.accuracy, 1,
						0, 0, 0);
			} else { // if !stageWon
				// A loss scores only destruction points, and accuracy is not recomputed.
				int tally = this.score;
				this.score = tally + FoxyCanvas.tensRoundDelta(tally);
				this.stageWon = false;
				this.stageOver = true;

				this.game.onEvent((byte) 8, this, this.score, this.accuracy, -1,
						0, 0, 0);
			}

			this.clearSlots();
			return;
		}

		// Frames 1-14 scroll stripes, then one more item starts updating every 10 frames; from 55
		// all five update along with the bombers and every shot slot is freed each frame, except
		// at exactly 65, when live bombers switch to state 7 instead. The rest of update,
		// including the cooldown count, is skipped during the phase.
		if (this.bonusPhase) {
			this.bonusTimer++;
			if (this.bonusTimer < 15) {
				this.game.scrollStripes();
			} else if (this.bonusTimer < 25) {
				if (this.bonusItems[0] != null) {
					this.bonusItems[0].update();
				}
			} else if (this.bonusTimer < 35) {
				if (this.bonusItems[0] != null) {
					this.bonusItems[0].update();
				}

				if (this.bonusItems[1] != null) {
					this.bonusItems[1].update();
				}
			} else if (this.bonusTimer < 45) {
				if (this.bonusItems[0] != null) {
					this.bonusItems[0].update();
				}

				if (this.bonusItems[1] != null) {
					this.bonusItems[1].update();
				}

				if (this.bonusItems[2] != null) {
					this.bonusItems[2].update();
				}
			} else if (this.bonusTimer < 55) {
				if (this.bonusItems[0] != null) {
					this.bonusItems[0].update();
				}

				if (this.bonusItems[1] != null) {
					this.bonusItems[1].update();
				}

				if (this.bonusItems[2] != null) {
					this.bonusItems[2].update();
				}

				if (this.bonusItems[3] != null) {
					this.bonusItems[3].update();
				}
			} else if (this.bonusTimer == 65) {
				// switch live bombers to state 7
				for (int i = 0; i < this.bombers.length; i++) {
					if (this.bomberActive[i]) {
						// Only a bomber that is both finished and hurt keeps its state.
						if (!this.bombers[i].isFinished()
								|| !this.bombers[i].isHurt()) {
							this.bombers[i].setState(7);
						}
					}
				}
				if (this.bonusItems[0] != null) {
					this.bonusItems[0].update();
				}
				if (this.bonusItems[1] != null) {
					this.bonusItems[1].update();
				}
				if (this.bonusItems[2] != null) {
					this.bonusItems[2].update();
				}
				if (this.bonusItems[3] != null) {
					this.bonusItems[3].update();
				}
				if (this.bonusItems[4] != null) {
					this.bonusItems[4].update();
				}

			} else {
				if (this.bonusItems[0] != null) {
					this.bonusItems[0].update();
				}
				if (this.bonusItems[1] != null) {
					this.bonusItems[1].update();
				}
				if (this.bonusItems[2] != null) {
					this.bonusItems[2].update();
				}

				if (this.bonusItems[3] != null) {
					this.bonusItems[3].update();
				}

				if (this.bonusItems[4] != null) {
					this.bonusItems[4].update();
				}

				for (int i = 0; i < this.bombers.length; i++) {
					if (this.bomberActive[i]) {
						this.bombers[i].update();
					}
				}

				for (int i = 0; i < this.bullets.length; i++) {
					this.bulletActive[i] = false;
				} // clear all projectile slots

			} // end if/else

			// The phase ends only once onEvent has removed all five type 21 items.
			if (this.bonusItems[0] == null && this.bonusItems[1] == null
					&& this.bonusItems[2] == null && this.bonusItems[3] == null
					&& this.bonusItems[4] == null) {
				this.bonusPhase = false;
				this.bonusTimer = 0;
			}
			return;
		}

		// Counts down the 150 frames set by event 3; until it reaches 0 no bomber spawns and no
		// pickup appears.
		if (this.cooldown > 0) {
			this.cooldown--;
		}

		// With the grid cleared the stage is won only once no bomber slot is live; the result is
		// handled on the next call.
		if (this.enemiesLeft == 0) {

			boolean bombersGone = true;

			for (int i = 0; i < this.bomberActive.length; i++) {
				if (this.bomberActive[i]) {
					bombersGone = false;
					break;
				}
			}

			if (bombersGone) {
				this.stageOver = true;
				this.stageWon = true;
				return;
			}

		}

		if (this.ninjitsuActive) {
			if (this.ninjitsuTimer > 200) {
				this.ninjitsuBox = null;
				this.ninjitsuActive = false;
			} else {
				this.ninjitsuTimer++;
			}
		}

		if (this.leftHeld) {
			this.player.move(2);
		}
		if (this.rightHeld) {
			this.player.move(3);
		}

		if (this.fireHeld && this.player.getState() != 2) {
			this.player.startShoot();
		}

		// Only type 1 shots that report isDone can collect the pickup, and collecting counts as a
		// hit.
		if (this.ninjitsuActive && this.ninjitsuBox != null) {
			for (int i = 0; i < this.bullets.length; i++) {
				if (this.bulletActive[i] && this.bullets[i].isDone()
						&& this.bullets[i].getType() == 1) {
					if (this.ninjitsuBox.collidesWith(this.bullets[i])) {
						this.ninjitsuBox = null;
						this.ninjitsuHit = true;
						this.ninjitsuActive = false;

						this.bulletActive[i] = false;
						this.hits++;
						break;
					}
				}
			}
		}

		// Type 1 and 12 shots damage grid targets only when they overlap by more than 4 pixels; a
		// type 1 shot is used up by the first target it damages, while a type 12 shot damages
		// every target it overlaps, with its hits placed at the aim box.
		for (int i = 0; i < this.bullets.length; i++) {
			if (this.bulletActive[i] && this.bullets[i].isDone()
					&& (this.bullets[i].getType() == 1 || this.bullets[i]
							.getType() == 12)) {
				this.waveStage = 0;
				// waveStage is borrowed as the target index here and in the aim scan below.
				while (this.waveStage < this.enemies.length) {
					if (this.enemyAlive[this.waveStage]
							&& this.enemies[this.waveStage]
									.collidesWith(this.bullets[i])) {
						if (this.enemies[this.waveStage].overlapWidth(
								this.bullets[i]) > 4) {
							if (this.bullets[i].getType() == 1) {
								this.enemies[this.waveStage].addHit(
										this.bullets[i].getDamage(),
										this.bullets[i].x, this.bullets[i].y);
							} else {
								this.enemies[this.waveStage].addHit(
										this.bullets[i].getDamage(),
										this.aimBox.x, this.aimBox.y);
							}

							if (this.bullets[i].getType() != 12) {
								this.bulletActive[i] = false;
								this.hits++;
								break;
							}
						}
					}
					this.waveStage++;
				}
			}
		}

		for (int i = 0; i < this.bullets.length; i++) {
			if (this.bulletActive[i] && this.bullets[i].isDone()
					&& (this.bullets[i].getType() == 1 || this.bullets[i]
							.getType() == 12)) {
				for (int j = 0; j < this.bombers.length; j++) {
					if (this.bomberActive[j]
							&& this.bombers[j]
									.collidesWith(this.bullets[i])) {
						// Bombers need an overlap over 8 pixels and take the shot's type with the
						// fixed value 999.
						if (this.bombers[j].overlapWidth(this.bullets[i]) > 8) {
							this.bombers[j].takeHit(this.bullets[i].getType(),
									999);

							if (this.bullets[i].getType() != 12) {
								this.bulletActive[i] = false;
								this.hits++;
								break;
							}
						}

					}
				}
			}

		}

		for (int i = 0; i < this.bullets.length; i++) {
			if (this.bulletActive[i] && this.bullets[i].isDone()
					&& this.bullets[i].getType() == 3) {
				if (this.player.getHitbox()
						.collidesWith(this.bullets[i])) {
					this.player.hitPlayer();
					this.bulletActive[i] = false;
				}
			}

		}

		// The collision tests above use positions from the previous frame, since player, shots,
		// targets and bombers only move from here on.
		this.player.update();

		// update in-flight projectiles
		for (int i = 0; i < this.bullets.length; i++) {
			if (this.bulletActive[i]) {
				this.bullets[i].update();
			}
		}

		// update all live enemy sprites
		this.loadStep = 0;
		while (this.loadStep < this.enemies.length) {
			if (this.enemyAlive[this.loadStep]) {
				this.enemies[this.loadStep].update();
			}
			this.loadStep++;
		}

		// reset sets spawnDelay to 100, so spawning waits until it drops below 0; then each frame
		// rolls randomInt(101) against the level's chance, and a success resets the wait to 20.
		// Event 2 lowers spawnCount again.
		if (this.spawnCount < maxBombers[this.levelIndex]
				&& this.cooldown <= 0 && this.enemiesLeft > 0) {
			if (this.spawnDelay < 0) {
				if (FoxyCanvas.randomInt(101) < spawnChances[this.levelIndex]) {
					this.spawnCount++;
					Fighter bomber = new Fighter(this, (byte) 1, (byte) 4,
							(byte) 0);

					bomber.setOverlay(this.ninjitsuImage);
					bomber.setFrames(this.enemyFrames);
					bomber.setTargetBox(this.player);
					bomber.start();
					int enemyIndex = FoxyCanvas.randomInt(this.enemyX.length - 1);
					int row = FoxyCanvas.randomInt(this.enemyRowY.length - 1);
					bomber.setPosition(this.enemyX[enemyIndex] + 5,
							this.enemyRowY[row] - 20);
					bomber.setMode((byte) (2 + FoxyCanvas.randomInt(2)));
					bomber.delay = 10;
					bomber.reset();
					// maxBombers peaks at 9, below the 10 bomber slots.
					for (int i = 0; i < this.bomberActive.length; i++) {
						if (!this.bomberActive[i]) {
							this.bombers[i] = bomber;
							this.bomberActive[i] = true;
							break;
						}
					}
					this.spawnDelay = 20;
				}
			} else {
				this.spawnDelay--;
			}
		}

		for (int i = 0; i < this.bombers.length; i++) {
			if (this.bomberActive[i]) {
				this.bombers[i].update();
			}
		}

		// The aim box is centred on player.x plus 42, then moved up one pixel at a time from the
		// player's bottomY until it touches the pickup or a live target, or y reaches 1.
		this.aimBox.x = this.player.x + 42 - this.aimBox.width / 2;
		boolean isColliding = false;
		this.loadStep = this.player.bottomY;
		while (true) {
			if (this.loadStep > 0) {
				this.aimBox.y = this.loadStep;
				if (this.ninjitsuActive && this.ninjitsuBox.collidesWith(this.aimBox)) {
					isColliding = true;
				}

				if (isColliding) {
					break;
				}

				this.waveStage = 0;

				while (this.waveStage < this.enemies.length) {
					if (this.enemyAlive[this.waveStage] && this.enemies[this.waveStage].collidesWith(this.aimBox)) {
						isColliding = true;
						break;
					}
					this.waveStage++;
				}

				if (isColliding) {
					break;
				}

			} else {
				break;
			}

			this.loadStep--;
		}

		// The box is then raised by its height of 8, so a stop at y 90 aims at 82; a scan that
		// found nothing ends at y 1 and is clamped to 75.
		if (this.aimBox.y < 75) {
			this.aimBox.y = 75;
		} else {
			this.aimBox.y -= 8;
		}

		// An empty health bar ends the stage as a loss on the next call.
		if (this.player.progress.hp <= 0) {
			this.stageOver = true;
			this.stageWon = false;
		}

	}

	public final void paint(Graphics graphics) {
		// The playfield is drawn 15 pixels higher through translate, which is undone before the
		// soft keys and health gauge.
		graphics.setClip(0, 0, 176, 208);
		graphics.drawImage(this.stageImage, 0, 0, 20);
		this.game.drawHud(graphics, this.score, 4, 1);
		graphics.translate(0, -15);
		int row = 0;
		try {
			// Rows are drawn top to bottom so lower rows cover upper ones; a bomber is drawn with
			// a row only while its y equals that row's y minus 20, the height bombers spawn at.
			while (row < this.enemyRowY.length) {
				for (int i = 0; i < this.bombers.length; i++) {
					if (this.bomberActive[i]
							&& this.bombers[i].y == this.enemyRowY[row] - 20) {
						this.bombers[i].paint(graphics);
					}
				}
				// draw non-hit enemies
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemyAlive[i]
							&& this.enemies[i].y == this.enemyRowY[row]) {
						this.enemies[i].drawSprite(graphics);
					}
				}

				// draw hit-flash enemies on top
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemyAlive[i]
							&& this.enemies[i].y == this.enemyRowY[row]) {
						if (this.enemies[i].isVisible()) {
							this.enemies[i].drawHitLabel(graphics);

							// Clearing the flag after drawing shows a hit label for one painted
							// frame each time it is set.
							this.enemies[i].setVisible(false);
						}
					}
				}

				row++;
			}
		} catch (Exception e) {
			System.out.println("-->1...");
			e.printStackTrace();
		}
		if (this.bonusPhase && this.bonusTimer >= 15
				&& this.bonusTimer <= 75) {
			if (this.bonusItems[0] != null) {
				this.bonusItems[0].paint(graphics);
			}

			if (this.bonusItems[1] != null) {
				this.bonusItems[1].paint(graphics);
			}

			if (this.bonusItems[2] != null) {
				this.bonusItems[2].paint(graphics);
			}

			if (this.bonusItems[3] != null) {
				this.bonusItems[3].paint(graphics);
			}

			if (this.bonusItems[4] != null) {
				this.bonusItems[4].paint(graphics);
			}
		}

		if (this.ninjitsuActive) {
			// The pickup shows every frame until 120, then only on frames that are multiples of 5,
			// so it blinks before it expires.
			if (this.ninjitsuTimer < 120 || this.ninjitsuTimer % 5 == 0) {
				graphics.setClip(this.ninjitsuBox.x, this.ninjitsuBox.y,
						20, 20);
				graphics.drawImage(FoxyCanvas.icons[3],
						this.ninjitsuBox.x, this.ninjitsuBox.y,
						20);
			}
		}

		try {
			for (int i = 0; i < this.bullets.length; i++) {
				if (this.bulletActive[i]) {
					this.bullets[i].paint(graphics);
				}
			}
		} catch (Exception e) {
			System.out.println("-->2");
			e.printStackTrace();
		}

		graphics.setClip(0, 0, 176, 208);
		// Anchor 3 centres the crosshair icon on the middle of the aim box's top edge.
		graphics.drawImage(FoxyCanvas.icons[4],
				this.aimBox.x + this.aimBox.width / 2, this.aimBox.y,
				3);
		this.player.draw(graphics);
		if (this.ninjitsuHit) {
			graphics.setClip(151, 186,
					20,
					20);
			graphics.drawImage(FoxyCanvas.icons[3], 151,
					188, 20);
		}

		if (this.bonusPhase && this.bonusTimer < 15) {
			this.game.paintStripeBanner(graphics);
		}
		graphics.translate(0, 15);
		graphics.setClip(0, 0, 176, 208);
		this.game.drawSoftKeys(graphics, null, "PAUSE");
		graphics.setColor(16751103);
		graphics.drawString("Foxy", 5, 193, 20);
		// The gauge starts 10 pixels after the width of "Foxy" as measured by the canvas's text
		// renderer.
		FoxyCanvas.drawGauge(graphics, this.game.progress.hp,
				this.game.progress.maxHp, 70,
				this.game.textRenderer.stringWidth("Foxy") + 10, 196);

	}

	/**
	 * 52, 54, 53, 48, 35 and 42 are the MIDP codes of keys 4, 6, 5, 0, # and *, each paired with a
	 * negative code; -7 sends event 9 to the canvas, and # and * act only while
	 * FoxyCanvas.initialized is set.
	 */
	public final void keyPressed(int code) {
		if (code != 52 && code != -3) {
			if (code != 54 && code != -4) {
				if (code != 53 && code != -5) {
					if (code != 48 && code != -2) {
						if (code == -7) {
							this.game.onEvent((byte) 9, this, 0, 0, 0, 0, 0, 0);
						} else if (code == 35) {
							if (FoxyCanvas.initialized) {
								// Forces a win with full accuracy, so the result adds a 1500
								// accuracy bonus to the 500 score ahead of the time bonus.
								this.enemiesLeft = 0;
								this.hits = 100;
								this.shotsFired = 100;
								this.score = 500;
								this.stageOver = true;
								this.stageWon = true;
							}
						} else if (code == 42) {
							if (FoxyCanvas.initialized) {
								this.player.progress.hp = 0;
							}
						}
					} else if (this.ninjitsuHit || FoxyCanvas.initialized) {
						this.player.startHide();
					}

				} else if (!this.autoFire) {
					// Fire presses alternate. The first activates the player and sets autoFire;
					// the next deactivates it and clears autoFire.
					if (!this.player.isActive()) {
						this.player.toggleActive();
					}

					this.autoFire = true;
				} else {
					if (this.player.isActive()) {
						this.player.toggleActive();
					}

					this.autoFire = false;
				}
			} else {
				this.rightHeld = true;
				this.leftHeld = false;
			}
		} else {
			this.leftHeld = true;
			this.rightHeld = false;
		}

	}

	public final void keyReleased(int code) {
		if (code != 52 && code != -3) {
			if (code != 54 && code != -4) {
				if (code == 53 || code == -5) {
					this.fireHeld = false;
					// Releasing fire deactivates the player unless the last press left autoFire
					// set.
					if (this.player != null && this.player.isActive()
							&& !this.autoFire) {
						this.player.toggleActive();
					}
				}

			} else {
				this.rightHeld = false;
			}
		} else {
			this.leftHeld = false;
		}

	}

	public final void fireKeyPressed(int code) {
		if (code == -5 || code == 53) {
			this.fireHeld = true;
		}
	}

	/**
	 * Event 0 creates a shot, 1 removes a finished actor, 2 frees a departed bomber, 3 starts the
	 * bonus phase and 10 handles a destroyed grid target; other codes are ignored.
	 */
	public final void onEvent(byte event, Object src, int arg1, int arg2,
			int arg3, int arg4, int arg5, int arg6) {
		switch (event) {
		case 0:
			// arg1 to arg6 are type, damage, start x and y and destination x and y; shots not
			// fired by the player get a random bias.
			Actor shot = new Actor(this);
			shot.setImage(this.bulletImage);
			shot.setType((byte) arg1);
			shot.setDamage(arg2);
			shot.setPosition2(arg3, arg4);
			shot.setDestination(arg5, arg6);
			if (src != this.player) {
				shot.setBias((byte) FoxyCanvas.randomInt(15));
			}

			shot.reset();

			// With all 20 slots busy the shot is not stored, yet a player shot still counts toward
			// shotsFired.
			for (int i = 0; i < this.bullets.length; i++) {
				if (!this.bulletActive[i]) {
					this.bullets[i] = shot;
					this.bulletActive[i] = true;
					break;
				}
			}

			if (src == this.player) {
				this.shotsFired++;
			}

			break;

		case 1:
			// Type 21 actors are the bonus items and are dropped from their slot; any other actor
			// frees the shot slot that holds it.
			if (((Actor) src).getType() == 21) {
				if (src == this.bonusItems[0]) {
					this.bonusItems[0] = null;
				} else if (src == this.bonusItems[1]) {
					this.bonusItems[1] = null;
				} else if (src == this.bonusItems[2]) {
					this.bonusItems[2] = null;
				} else if (src == this.bonusItems[3]) {
					this.bonusItems[3] = null;
				} else if (src == this.bonusItems[4]) {
					this.bonusItems[4] = null;
				}

			} else {
				for (int i = 0; i < this.bullets.length; i++) {
					if (this.bullets[i] == src) {
						this.bulletActive[i] = false;
						break;
					}
				}
			}

			break;
		case 2:
			this.spawnCount--;

			for (int i = 0; i < this.bombers.length; i++) {
				if (this.bombers[i] == src) {
					this.bomberActive[i] = false;
					break;
				}
			}

			Fighter bomber = (Fighter) src;
			// A non-zero arg2 adds 10 points and passes them to the canvas as event 11 with the
			// bomber's position.
			if (arg2 != 0) {
				this.score += 10;
				this.game.onEvent((byte) 11, this, 10, bomber.x, bomber.y, 0, 0, 0);
			}
			break;
		case 3:
			this.loadStep = 0;

			while (this.loadStep < this.bonusItems.length) {
				int itemX;
				// Items run left to right: the first x is 20 plus a random offset and each next
				// one is 20 plus the previous x plus another, e.g. 25 then a roll of 5 gives 50;
				// each falls from y 0 to a row y.
				if (this.loadStep == 0) {
					itemX = 20 + FoxyCanvas.randomInt(10);
				} else {
					itemX = 20 + this.bonusItems[this.loadStep - 1].x
							+ FoxyCanvas.randomInt(20);
				}

				int row = 1 + FoxyCanvas.randomInt(this.enemyRowY.length - 2);
				this.bonusItems[this.loadStep] = new Actor(this);
				this.bonusItems[this.loadStep].setType((byte) 21);
				this.bonusItems[this.loadStep].setImage(this.ninjitsuImage);
				this.bonusItems[this.loadStep].setPosition2(itemX, 0);
				this.bonusItems[this.loadStep].setDestination(itemX, this.enemyRowY[row]);
				this.bonusItems[this.loadStep].reset();
				this.loadStep++;
			}

			// Starting the phase consumes a collected pickup and sets a 150-frame cooldown that
			// counts down once the phase ends.
			this.game.resetSlide();
			this.bonusPhase = true;
			this.ninjitsuHit = false;
			this.cooldown = 150;
			break;
		case 10:
			// enemyScores is indexed by the enemy level in arg1, so levels 0 to 5 give 20 to 50 points.
			this.score += enemyScores[arg1];
			HitEffect enemy = (HitEffect) src;
			this.game.onEvent((byte) 11, this, enemyScores[arg1], enemy.x, enemy.y, 0, 0,
					0);
			this.enemiesLeft--;
			if (this.enemiesLeft == 0) {
				for (int i = 0; i < this.bombers.length; i++) {
					if (this.bomberActive[i]) {
						this.bombers[i].setReady(false);
					}
				}
			}

			// A kill with arg2 of 80 or more drops a 20-pixel pickup at the target's position,
			// unless one is showing, one is already collected or the cooldown is running.
			if (arg2 >= 80 && !this.ninjitsuActive && !this.ninjitsuHit
					&& this.cooldown <= 0) {
				this.ninjitsuActive = true;
				this.ninjitsuBox = new Rect();
				this.ninjitsuBox.x = enemy.x;
				this.ninjitsuBox.y = enemy.y;
				this.ninjitsuBox.width = 20;
				this.ninjitsuBox.height = 20;
				this.ninjitsuTimer = 0;
			}

			for (int i = 0; i < this.enemies.length; i++) {
				if (this.enemies[i] == src) {
					this.enemyAlive[i] = false;
					break;
				}
			}

		}

	}

	/**
	 * Spawns a bomber 15 pixels right of and 20 above a random grid slot, without touching
	 * spawnCount or spawnDelay, and drops it if all 10 slots are busy.
	 */
	public final void spawnBomberAtRandom() {
		Fighter bomber = new Fighter(this, (byte) 1, (byte) 4, (byte) 0);
		bomber.setOverlay(this.ninjitsuImage);
		bomber.setFrames(this.enemyFrames);
		bomber.setTargetBox(this.player);
		bomber.start();
		int enemyIndex = FoxyCanvas.randomInt(this.enemies.length);
		bomber.setPosition(this.enemies[enemyIndex].x + 15, this.enemies[enemyIndex].y - 20);
		bomber.setMode((byte) (2 + FoxyCanvas.randomInt(2)));
		bomber.reset();
		bomber.update();

		for (int i = 0; i < this.bomberActive.length; i++) {
			if (!this.bomberActive[i]) {
				this.bombers[i] = bomber;
				this.bomberActive[i] = true;
				break;
			}
		}

	}

	private Image foxyImage;
	private Image bombImage;
	private Image pillarImage;
	private Image ninjitsuImage;
	private HitEffect[] enemies;
	private boolean[] enemyAlive;
	// difficulty index
	private byte levelIndex;
	private int enemiesLeft;
	/**
	 * Bombers spawned by update that have not yet reported event 2; capped per level by
	 * maxBombers.
	 */
	private int spawnCount;
	// bomber slots
	private Fighter[] bombers;
	// bomber slot availability 1/0 live/free
	private boolean[] bomberActive;
	// image load delay / bomber spawn delay
	int spawnDelay;
	// current enemy row during setup; also used as a loop index
	int waveStage;
	// image load progress; also used as a loop index
	int loadStep;
	// cooldown after the bonus phase
	private int cooldown;

	/**
	 * Recomputed each update; type 12 hits land at its position and paint draws the crosshair on
	 * it.
	 */
	Rect aimBox;
}
