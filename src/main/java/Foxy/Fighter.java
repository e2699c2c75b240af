/*
 * A scripted enemy fighter is driven one tick at a time by update(). The state byte picks a step
 * method, and each step sets a frame from frames and how many updates to skip. When a step sets
 * needsUpdate, the next update first calls runQueuedAction, which reads the script position
 * (subState) and moves to a new state. The caller must call setFrames before paint, and
 * setTargetBox before variant 1 or 2 attacks; start() resets health and timers for a battle.
 * takeHit sends the fighter into state 5 (hit) or state 6 (dying), and shots (code 0) and defeat,
 * stamina or script end (code 2) are reported through game.onEvent.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter extends Rect {
	// -------------------------------------------------
	// Constants and static tables used by the fighter
	// -------------------------------------------------
	// Values reported on defeat by attack types 0 or 1, indexed by variant
	public static final int[] KILL_POINTS = {10, 15, 20, -30};

	// Values reported on defeat by attack type 13, indexed by variant
	public static final int[] KILL_POINTS_ALT = {20, 30, 40, -30};

	/**
	 * Starting health by variant, which reset copies into health; type 4 also gets six times this
	 * as stamina (variant 1: 6 * 20 = 120). The variant must be 0..3, or this lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] MAX_ENERGY = {10, 20, 30, 1};


	/**
	 * Index into frames that paint draws; the step methods set it according to variant and mode.
	 */
	private int frameIndex;
	private boolean hurt;
	private boolean finished;
	private byte state;
	private byte stateStep;
	/**
	 * Number of update calls to skip before the next step runs: update decrements it and returns
	 * while it is positive, so a value of n makes the step run every n + 1 updates.
	 */
	private int stateTimer;
	/**
	 * Set by a step when the script should move on; the next update that gets past the timer calls
	 * runQueuedAction. Only setState clears it.
	 */
	private boolean needsUpdate;
	private byte mode;
	private int health;

	private int stamina;
	/**
	 * For types other than 4, the position in runQueuedAction's script; for type 4, the number of
	 * script ticks to wait between attacks.
	 */
	private byte subState;
	private byte attacksLeft;
	private byte timer;
	private byte type;
	private byte cell;
	private byte variant;
	private byte attackType;
	private byte direction;
	/**
	 * Holds the x position the walk heads for; stepRetreat reuses it as a 0/5/10 toggle that paint
	 * reads for the overlay width, which overwrites any walk destination.
	 */
	private int target;

	private GameEventListener game;
	private Rect targetBox;
	private Image[] frames;
	private Image overlay;
	private boolean ready;
	/**
	 * 1..3 for variants 0..2; variant 3 leaves it at 0.
	 */
	private int tier;
	/**
	 * While positive, takeHit ignores hits; update lowers it by one per call, even after finished
	 * is set.
	 */
	public byte delay;

	//constructor for making a new Fighter with a caller and variant, type, cell configuration
	public Fighter(GameEventListener game, byte variant, byte type, byte cell) {

		// Variant 3 matches no branch, so tier stays 0 and defeat reports pass 0 as the tier.
		this.variant = variant;
		if (variant == 0) {
			this.tier = 1;
		} else if (variant == 1) {
			this.tier = 2;
		} else if (variant == 2) {
			this.tier = 3;
		}
		this.type = type;
		this.cell = cell;
		this.game = game;
		this.delay = 0;
	}

	//frames to draw
	public final void setFrames(Image[] frames) {
		this.frames = frames;
	}

	//overlay image for effects
	public final void setOverlay(Image overlay) {
		this.overlay = overlay;
	}

	//set the facing direction
	public final void setDirection(byte direction) {
		this.direction = direction;
	}

	//begin combat
	//initialize animation timers ,stamina,and size
	public final void start() {
		// reset runs before subState is assigned below, so timer takes the previous subState (0 on
		// the first start), and a new type 4 fighter attacks without an initial wait.
		reset();
		if (this.type == 4) {
			this.stamina = 6 * MAX_ENERGY[this.variant];
			this.subState = (byte) (10 + FoxyCanvas.randomInt(10));
			this.attacksLeft = (byte) (2 + FoxyCanvas.randomInt(3));
		} else {
			this.subState = 0;
		}
		// Collision and clip box; stepDie flips width between 0 and 28, and paint draws nothing
		// while width is 0.
		this.width = 21;
		this.height = 36;
	}

	//change mode
	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final int getCell() {
		return this.cell;
	}

	/**
	 * React to an incoming hit by reducing health and enter hurt/death.
	 */
	public final void takeHit(byte attackType, int damageAmount) {
		// Hits are ignored while dying and while delay counts down.
		if (this.state == 6 || this.delay > 0) {
			return;
		}
		this.attackType = attackType;
		this.health -= damageAmount;
		// setState also zeroes stateTimer, so the hit or death step runs on the very next update
		// and cuts short any wait in progress.
		if (this.health <= 0) {
			setState(6);
		} else {
			setState(5);
		}
		this.hurt = true;
	}

	/**
	 * Switch state machine state and reset animation counters.
	 */
	public final void setState(int nextState) {
		this.state = (byte) nextState;
		this.stateStep = 0;
		this.needsUpdate = false;
		this.stateTimer = 0;
	}

	public final void setTargetBox(Rect targetBox) {
		this.targetBox = targetBox;
	}

	/**
	 * Advance the scripted behaviour once the current animation step is done.
	 */
	private void runQueuedAction() {
		if (this.health <= 0) {
			setState(6);
			return;
		}
		if (this.type != 4) {
			switch (this.subState) {
			case 0: {
				// Column within the lane group
				if (this.cell < 3) {
					this.target = this.cell;
				} else if (this.cell < 6) {
					this.target = this.cell - 3;
				} else {
					this.target = this.cell - 6;
				}
				// Translate the column into a neighbouring x position
				if (this.direction == 0) {
					// Example: cell 7 gives column 1; with direction 0 the target is enemyLaneX[0]
					// in mode 2 and enemyLaneX[2] otherwise.
					if (this.mode == 2) {
						this.target = WipeoutStage.enemyLaneX[this.target - 1];
					} else {
						this.target = WipeoutStage.enemyLaneX[this.target + 1];
					}
				} else if (this.direction == 1) {
					if (this.mode == 2) {
						this.target = WipeoutStage.enemyLaneX[this.target - 2];
					} else {
						this.target = WipeoutStage.enemyLaneX[this.target + 2];
					}
				} else if (this.direction == 2) {
					// Direction 2 skips case 1: together with the increment below, subState goes
					// from 0 to 2.
					++this.subState;
				}
				this.setState(0);
				++this.subState;
				return;
			}
			// Breaks out to the event at the end; subState stays 8, so every later call reports
			// event 2 again.
			case 8:
				break;
			case 1: {
				this.setState(0);
				++this.subState;
				return;
			}
			case 2: {
				this.subState++;
				return;
			}
			// stepWalk asks for the next action after each three-step cycle, so this case
			// re-enters state 1 until x equals target exactly; the final move snaps x to target,
			// so the two do become equal.
			case 3: {
				if (this.direction == 2) {
					++this.subState;
					return;
				}
				if (this.x == this.target) {
					++this.subState;
					return;
				}
				this.setState(1);
				return;
			}
			case 4: {
				this.setState(2);
				++this.subState;
				return;
			}
			// The first setState is replaced straight away; the result is state 18 with subState
			// 7.
			case 5: {
				this.setState(0);
				++this.subState;
				this.setState(18);
				++this.subState;
				return;
			}
			case 6:
			case 7: {
				this.setState(18);
				++this.subState;
				return;
			}
			// Positions above 8 do nothing.
			default: {
				return;
			}
			}
		} else {
			// Type 4 loop: wait timer ticks, then attack attacksLeft times, waiting subState ticks
			// between attacks.
			if (this.timer > 0) {
				// Each waiting tick re-enters state 0, whose step asks for the next action after
				// one skipped update, so a timer of n lasts about 2n updates.
				--this.timer;
				this.setState(0);
				return;
			}
			if (this.attacksLeft > 0) {
				this.setState(2);
				--this.attacksLeft;
				this.timer = this.subState;
				return;
			}
			// Out of attacks: a fighter that is not ready gets 100 more and no event, while a
			// ready one falls through to event 2.
			if (!this.ready) {
				this.attacksLeft = 100;
				return;
			}
		}
		this.game.onEvent((byte) 2, this, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Reset runtime state and HP for a new battle.
	 */
	public final void reset() {
		this.hurt = false;
		this.finished = false;
		this.needsUpdate = false;
		// Type 4 uses this as the first wait before attacking.
		this.timer = this.subState;
		// Type 4 starts in state 0, so its script runs at once; other types start idle in state 9.
		if (this.type == 4) {
			this.state = 0;
		} else {
			this.state = 9;
		}
		this.health = this.MAX_ENERGY[this.variant];
		this.stateTimer = 0;
		this.ready = true;
	}

	public final void setReady(boolean isReady) {
		this.ready = isReady;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final boolean isHurt() {
		return this.hurt;
	}

	public final void update() {
		if (this.delay > 0) {
			--this.delay;
		}
		if (this.finished) {
			return;
		}
		if (this.stateTimer > 0) {
			--this.stateTimer;
			return;
		}
		// Stamina applies only to type 4 and is not drained while hit or dying. It drops by one
		// per ready update; at zero, each call reports event 2 and no step runs.
		if (this.state != 5 && this.state != 6 && this.type == 4) {
			if (this.stamina <= 0) {
				this.game.onEvent((byte) 2, this, 0, 0, 0, 0, 0, 0);
				return;
			}
			if (this.ready) {
				--this.stamina;
			}
		}
		// Runs before the switch, so the first step of the newly chosen state runs in the same
		// update.
		if (this.needsUpdate) {
			this.runQueuedAction();
		}
		// State values without a case leave the fighter unchanged.
		switch (this.state) {
		case 0: {
			this.stepEnter();
			break;
		}
		case 1: {
			this.stepWalk();
			break;
		}
		case 2: {
			this.stepAttack();
			break;
		}
		case 5: {
			this.stepDefend();
			break;
		}
		case 6: {
			this.stepDie();
			break;
		}
		case 7: {
			this.stepRetreat();
			break;
		}
		case 9: {
			this.stepIdle();
			break;
		}
		case 15: {
			this.stepJump();
			break;
		}
		case 18: {
			this.stepCounter();
			break;
		}
		}
	}

	/**
	 * Step 0 sets the frame and asks for the next action after 10 skipped updates, so for types
	 * other than 4 the script takes over on the eleventh update.
	 */
	private void stepIdle() {
		switch (this.stateStep) {
		case 0:
			switch (this.variant) {
			case 0:
				this.frameIndex = 24;
				break;
			case 1:
				this.frameIndex = 0;
				break;
			case 2:
				this.frameIndex = 12;
				break;
			case 3:
				this.frameIndex = 34;
				break;
			}
			break;
		case 1:
			break;
		default:
			this.stateStep++;
			this.stateTimer = 10;
			return;
		}
		this.needsUpdate = true;
		this.stateStep++;
		this.stateTimer = 10;
	}

	/**
	 * Two steps, each followed by one skipped update. Step 1 hands control back, so the script
	 * resumes from its current subState on the fifth update after the hit.
	 */
	private void stepDefend() {
		switch (this.stateStep) {
		case 0:
			switch (this.variant) {
			case 0:
				this.frameIndex = 33;
				break;
			case 1:
				this.frameIndex = 11;
				break;
			case 2:
				this.frameIndex = 23;
				break;
			case 3:
				this.frameIndex = 43;
				break;
			}
			break;
		case 1:
			this.needsUpdate = true;
			break;
		}
		this.stateStep++;
		this.stateTimer = 1;
	}

	/**
	 * On steps 0..7 the width alternates 0/28, so the sprite blinks. Step 8, 24 updates after the
	 * first, sets finished and reports once, because update returns early once finished is set.
	 */
	private void stepDie() {
		if (this.stateStep >= 8) {
			this.needsUpdate = true;
			this.finished = true;
			// Attack types 0 and 1 report tier, KILL_POINTS and a randomInt(100) value; type 13
			// reports KILL_POINTS_ALT and 0; any other type reports zeros. Example: variant 2
			// killed by type 1 reports tier 3 and 20.
			if (this.attackType == 0 || this.attackType == 1) {
				this.game.onEvent((byte) 2, this, this.tier, Fighter.KILL_POINTS[this.variant], FoxyCanvas.randomInt(100), 0, this.x, this.y);
			} else if (this.attackType == 13) {
				this.game.onEvent((byte) 2, this, this.tier, Fighter.KILL_POINTS_ALT[this.variant], 0, 0, this.x, this.y);
			} else {
				this.game.onEvent((byte) 2, this, 0, 0, 0, 0, 0, 0);
			}
		} else if (this.stateStep % 2 == 0) {
			this.width = 0;
		} else {
			this.width = 28;
		}
		// Mode 3 shows the hit frame instead of a death frame.
		switch (this.variant) {
		case 0:
			if (this.mode == 3) {
				this.frameIndex = 33;
				break;
			}
			this.frameIndex = 48;
			break;
		case 1:
			if (this.mode == 3) {
				this.frameIndex = 11;
				break;
			}
			this.frameIndex = 46;
			break;
		case 2:
			if (this.mode == 3) {
				this.frameIndex = 23;
				break;
			}
			this.frameIndex = 47;
			break;
		case 3:
			if (this.mode == 3) {
				this.frameIndex = 43;
				break;
			}
			this.frameIndex = 49;
			break;
		}
		this.stateTimer = 2;
		this.stateStep++;
	}

	/**
	 * Has no step counter; each run sets a frame and asks for the next action after 9 skipped
	 * updates. Modes other than 2 and 3 keep the previous frame.
	 */
	private void stepJump() {
		switch (this.mode) {
		case 2:
			switch (this.variant) {
			case 0:
				this.frameIndex = 32;
				break;
			case 1:
				this.frameIndex = 8;
				break;
			case 2:
				this.frameIndex = 20;
				break;
			case 3:
				this.frameIndex = 42;
				break;
			}
			break;
		case 3:
			switch (this.variant) {
			case 0:
				this.frameIndex = 35;
				break;
			case 1:
				this.frameIndex = 9;
				break;
			case 2:
				this.frameIndex = 22;
				break;
			case 3:
				this.frameIndex = 43;
				break;
			}
			break;
		}
		this.needsUpdate = true;
		this.stateTimer = 9;
	}

	/**
	 * Same shape as stepDefend, but with two skipped updates per step.
	 */
	private void stepCounter() {
		switch (this.stateStep) {
		case 0:
			switch (this.variant) {
			case 0:
				this.frameIndex = 32;
				break;
			case 1:
				this.frameIndex = 8;
				break;
			case 2:
				this.frameIndex = 20;
				break;
			case 3:
				this.frameIndex = 42;
				break;
			}
			break;
		case 1:
			this.needsUpdate = true;
			break;
		}
		this.stateStep++;
		this.stateTimer = 2;
	}

	/**
	 * Step 0 zeroes target; steps 4..24 toggle it between 5 and 10, so the overlay alternates
	 * widths; from step 25 each step asks for the next action.
	 */
	private void stepRetreat() {
		if (this.stateStep > 3 && this.stateStep < 25) {
			if (this.target == 5) {
				this.target = 10;
			} else {
				this.target = 5;
			}
		} else if (this.stateStep >= 25) {
			this.needsUpdate = true;
		}
		switch (this.stateStep) {
		case 0:
			this.target = 0;
			break;
		}
		if (this.mode == 3) {
			this.frameIndex = 11;
		} else {
			this.frameIndex = 46;
		}
		this.stateTimer = 5;
		this.stateStep++;
	}

	private void stepEnter() {
		switch (this.variant) {
		case 0:
			this.frameIndex = 25;
			break;
		case 1:
			this.frameIndex = 1;
			break;
		case 2:
			this.frameIndex = 13;
			break;
		case 3:
			this.frameIndex = 35;
			break;
		}
		this.stateTimer = 1;
		this.needsUpdate = true;
	}

	/**
	 * Wind-up, release and recovery steps, each followed by four skipped updates; recovery hands
	 * control back through needsUpdate.
	 */
	private void stepAttack() {
		// Only variants 1 and 2 change frames or fire. setTargetBox must already have been called,
		// because step 1 aims at the centre of targetBox.
		switch (this.stateStep) {
		case 0:
			switch (this.variant) {
			case 1:
				if (this.mode == 3) {
					this.frameIndex = 9;
					break;
				}
				this.frameIndex = 44;
				break;
			case 2:
				this.frameIndex = 21;
				break;
			}
			break;
		case 1:
			switch (this.variant) {
			case 1:
				if (this.mode == 3) {
					this.frameIndex = 10;
				} else {
					this.frameIndex = 45;
				}
				// Type 3 fires straight at the targetBox centre from y + 7 (x + 1 in mode 3).
				// Other types fire from (x + 4, y + 8) at a point moved sideways by randomInt(30),
				// to the right or left depending on whether randomInt(100) < 50.
				if (this.type == 3) {
					if (this.mode == 3) {
						this.game.onEvent((byte) 0, this, 3, 20, this.x + 1, this.y + 7, this.targetBox.x + this.targetBox.width / 2,
								this.targetBox.y + this.targetBox.height / 2);
						break;
					}
					this.game.onEvent((byte) 0, this, 3, 20, this.x, this.y + 7, this.targetBox.x + this.targetBox.width / 2,
							this.targetBox.y + this.targetBox.height / 2);
					break;
				}
				if (FoxyCanvas.randomInt(100) < 50) {
					this.game.onEvent((byte) 0, this, 3, 20, this.x + 4, this.y + 8, this.targetBox.x + this.targetBox.width / 2 + FoxyCanvas
									.randomInt(30), this.targetBox.y + this.targetBox.height / 2);
					break;
				}
				this.game.onEvent((byte) 0, this, 3, 20, this.x + 4, this.y + 8, this.targetBox.x + this.targetBox.width / 2 - FoxyCanvas
								.randomInt(30), this.targetBox.y + this.targetBox.height / 2);
				break;
			case 2:
				this.frameIndex = 22;
				// Variant 2 fires from (x + 4, y) and passes 30 where variant 1 passes 20.
				this.game.onEvent((byte) 0, this, 3, 30, this.x + 4, this.y, this.targetBox.x + this.targetBox.width / 2, this.targetBox.y + this.targetBox.height / 2);
				break;
			}
			break;
		case 2:
			switch (this.variant) {
			case 1:
				if (this.mode == 3) {
					this.frameIndex = 9;
					break;
				}
				this.frameIndex = 44;
				break;
			case 2:
				this.frameIndex = 21;
				break;
			}
			this.needsUpdate = true;
			break;
		}
		this.stateStep++;
		this.stateTimer = 4;
	}

	/**
	 * Mode 2 moves left 2 px per step, other modes right. If the next move would pass target, x
	 * snaps to it, and stateStep is set to 2 with no skipped updates. Example in mode 2 with x =
	 * 50 and target 45: x goes 48, 46, then 44 < 45 so x = 45.
	 */
	private void stepWalk() {
		switch (this.stateStep) {
		case 0:
			switch (this.mode) {
			case 2:
				switch (this.variant) {
				case 0:
					this.frameIndex = 26;
					break;
				case 1:
					this.frameIndex = 2;
					break;
				case 2:
					this.frameIndex = 14;
					break;
				case 3:
					this.frameIndex = 36;
					break;
				}
				break;
			case 3:
				switch (this.variant) {
				case 0:
					this.frameIndex = 29;
					break;
				case 1:
					this.frameIndex = 5;
					break;
				case 2:
					this.frameIndex = 17;
					break;
				case 3:
					this.frameIndex = 39;
					break;
				}
				break;
			}
			break;
		case 1:
			switch (this.mode) {
			case 2:
				switch (this.variant) {
				case 0:
					this.frameIndex = 27;
					break;
				case 1:
					this.frameIndex = 3;
					break;
				case 2:
					this.frameIndex = 15;
					break;
				case 3:
					this.frameIndex = 37;
					break;
				}
				break;
			case 3:
				switch (this.variant) {
				case 0:
					this.frameIndex = 30;
					break;
				case 1:
					this.frameIndex = 6;
					break;
				case 2:
					this.frameIndex = 18;
					break;
				case 3:
					this.frameIndex = 40;
					break;
				}
				break;
			}
			break;
		case 2:
			switch (this.mode) {
			case 2:
				switch (this.variant) {
				case 0:
					this.frameIndex = 28;
					break;
				case 1:
					this.frameIndex = 4;
					break;
				case 2:
					this.frameIndex = 16;
					break;
				case 3:
					this.frameIndex = 38;
					break;
				}
				break;
			case 3:
				switch (this.variant) {
				case 0:
					this.frameIndex = 31;
					break;
				case 1:
					this.frameIndex = 7;
					break;
				case 2:
					this.frameIndex = 19;
					break;
				case 3:
					this.frameIndex = 41;
					break;
				}
				break;
			}
			this.needsUpdate = true;
			break;
		}
		if (this.mode == 2) {
			if (this.x - 2 < this.target) {
				this.x = this.target;
				this.stateStep = 2;
				return;
			}
			this.x -= 2;
		} else {
			if (this.x + 2 > this.target) {
				this.x = this.target;
				this.stateStep = 2;
				return;
			}
			this.x += 2;
		}
		this.stateTimer = 2;
		this.stateStep++;
	}

	// paint
	public final void paint(Graphics graph) {
		// Nothing is drawn during the blank death blinks. paint leaves the clip set, so later
		// drawing on this Graphics must set its own clip.
		if (this.width <= 0 || this.height <= 0) {
			return;
		}
		if (this.state != 5 && this.state != 6 || this.mode != 2) {
			// Type 3 uses anchor 17 (HCENTER | TOP) with a clip centred on x; other types use 20
			// (TOP | LEFT).
			if (this.type == 3) {
				graph.setClip(this.x - this.width / 2, this.y, this.width, this.height);
				graph.drawImage(this.frames[this.frameIndex], this.x, this.y, 17);
			} else {
				graph.setClip(this.x, this.y, this.width, this.height);
				graph.drawImage(this.frames[this.frameIndex], this.x, this.y, 20);
			}
		} else if (this.type == 3) {
			graph.setClip(this.x - this.width / 2, this.y, this.width, this.height);
			graph.drawImage(this.frames[this.frameIndex], this.x, this.y, 17);
		} else {
			graph.setClip(this.x, this.y, this.width, this.height);
			graph.drawImage(this.frames[this.frameIndex], this.x, this.y, 20);
		}
		// During retreat, strips 6 px wide (target 5) or 4 px wide are clipped at the right and
		// left edges. With target 5 they show overlay columns 64..69 and 0..5; otherwise they show
		// columns 60..63 and 6..9.
		if (this.state == 7 && this.stateStep > 3) {
			if (this.target == 5) {
				graph.setClip(this.x + this.width - 6, this.y + 10, 6, 23);
				graph.drawImage(this.overlay, this.x + this.width - 6 - 64, this.y + 10, 20);
				graph.setClip(this.x + 2, this.y + 10, 6, 23);
				graph.drawImage(this.overlay, this.x + 2, this.y + 10, 20);
			} else {
				graph.setClip(this.x + this.width - 6, this.y + 10, 4, 23);
				graph.drawImage(this.overlay, this.x + this.width - 6 - 60, this.y + 10, 20);
				graph.setClip(this.x + 2, this.y + 10, 4, 23);
				graph.drawImage(this.overlay, this.x + 2 - 6, this.y + 10, 20);
			}
		}
	}
}
