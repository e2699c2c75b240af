/*
 * Drives one computer-controlled duel fighter of kind 0 or 1. Each update first spends any wait.
 * Then, if the current state has set stateDone, it either rolls a new action (when ready) or takes
 * the next decision of that action's script. Last, it runs the step method of the current state.
 * Step methods advance phase, set pose, move x and y against the per-column ground heights in
 * groundY, and report to the host through onEvent. setKind, setGround, setTarget and setImage must
 * be in place, and reset called, before update, since decisions read groundY and several steps
 * read the opponent. onHit only records damage and a hit flag, which the next acting update turns
 * into a stepHit call; attachTo links a fighter to a parent whose lock it counts down when hit.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * x, y, width and height come from Rect. x also indexes groundY in several steps, so it has to
 * stay inside that array.
 */
public final class Fighter2 extends Rect
{
	/**
	 * Indexed by kind; reset copies the entry into health, and this class never changes the array.
	 */
	public static final int maxHealth[] =
		{
			200, 240
	};
	
	/**
	 * kind selects the script, sizes and step variants; values other than 0 and 1 match no case in
	 * reset or the decision code. groundY holds the ground height of each x column, so groundY[x]
	 * - height is the y of a fighter standing there.
	 */
	private int kind,
	groundY[];
	/**
	 * Script number set by the pick methods and read by the advance methods: kind 0 uses 0, 1, 2,
	 * 3 and 8, and kind 1 uses 0, 1, 4, 5, 6, 7 and 8. onHit reads it to ignore hits late in
	 * action 8.
	 */
	private int action;
	/**
	 * Position in the action's script. Kind 1 adds one after every decision, while kind 0 adds one
	 * only inside the branches that need it. An attached kind 1 can start below zero to lengthen
	 * its opening idle.
	 */
	private int frame;
	/**
	 * True when the next decision must roll a new action instead of advancing the script. Scripts
	 * set it on their last step, and the pick methods clear it once an action is chosen.
	 */
	private boolean ready;
	/**
	 * Column the current move heads for. Kind 0 action 8 keeps the previous value when x is
	 * between 61 and 105.
	 */
	private int targetX;
	/**
	 * Landing y for the teleport; it is only written by kind 1 code.
	 */
	private int targetY;
	/**
	 * Set by onHit and cleared at the end of the next acting update after stepHit has run, so
	 * several hits between updates give a single reaction.
	 */
	private boolean hit;
	/**
	 * Selects the step method update runs. Change it through setState so phase, wait and stateDone
	 * start over.
	 */
	private int state;
	/**
	 * The state whose step had just finished when the last decision was taken. Scripts use it to
	 * tell whether a shot they started is over.
	 */
	private int prevState;
	/**
	 * Step counter within the current state. Most step methods add one per run and use it as a
	 * case label, so values with no case only pass time.
	 */
	private int phase;
	private boolean stateDone;
	/**
	 * Number of following update calls that only count down. Most steps set 1 or 2 after each
	 * phase, so a phase lasts 2 or 3 updates.
	 */
	private int wait;
	/**
	 * Gate counters for the rarer rolls; a roll is skipped while its counter is below its limit.
	 * onHit raises all five, and reset clears all but countE.
	 */
	private int countA,
	countB,
	countC,
	countD,
	countE;
	/**
	 * Lowered by onHit and never raised after reset.
	 */
	private int health;
	private int direction;
	/**
	 * Pixels per dash step, and the look-ahead distance of canWalk.
	 */
	private int stride = 12;
	/**
	 * Number of trailing copies paint draws behind kind 0, from 0 to 2.
	 */
	private int trail = 0;
	/**
	 * Vertical speed of the jump in pixels per step; stepWaveShot also keeps its moving x argument
	 * here.
	 */
	private int speed;
	/**
	 * Start speed of a rise and top speed of a fall.
	 */
	private int jumpSpeed;
	/**
	 * Steps taken in the rising or falling phase. It is reset when the fall begins, so the fall
	 * speeds up from zero.
	 */
	private int jumpTicks;
	private int pose;
	/**
	 * Size of one pose cell in the image. cellHeight is also the feet offset for ground checks,
	 * while height is used for standing on groundY in stepRun, stepJumpSlam and kind 1 action 8.
	 */
	private int cellWidth,
	cellHeight;
	/**
	 * Spent by the costlier actions and regained by one per acting update, up to 100.
	 */
	private int stamina;
	/**
	 * Player this fighter aims at. The shooting steps read its position and ground, so it must be
	 * set before those states run.
	 */
	private PlayerSprite opponent;
	private GameEventListener host;
	private Image image;
	/**
	 * Set by onHit: true when the hit type was not 16. stepHit sends it as 1 or 0 in event 12.
	 */
	private boolean shurikenHit;
	/**
	 * Set by attachTo and never cleared here. An attached fighter rolls from the short range of 2
	 * and forwards each hit to parent.
	 */
	private boolean attached;
	private Fighter2 parent;
	/**
	 * Set to 2 by the leap and slam steps. Attached fighters lower it through tickLock when they
	 * are hit. While it is above zero, the pick methods roll from a range of 2 and stepHit sends
	 * event 12.
	 */
	private int lockTicks;
	/**
	 * Kind 1 trades its two rolls when mode is 2. An attached kind 1 uses mode to push frame below
	 * zero before a move.
	 */
	private byte mode;
	
	public Fighter2 (GameEventListener host)
	{
		// Only the host and link fields are set here; sizes, health and state come from reset,
		// which needs kind set first.
		this.host = host;
		this.attached = false;
		this.lockTicks = 0;
		this.mode = 0;
	}
	
	public final boolean isAttached ()
	{
		return this.attached;
	}
	
	public final void setMode (byte mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Moves the special in progress (state 10) on to the given phase, past the one that splits.
	 */
	public final void setPattern (int phase)
	{
		// Step methods read phase on their next run, so this jumps the special forward. During
		// stepLeap, for example, 15 skips the rest of the glide in phases 4 to 14 and goes
		// straight to the landing poses.
		this.phase = phase;
	}
	
	public final void attachTo (Fighter2 parent)
	{
		this.attached = true;
		this.parent = parent;
	}
	
	private void tickLock ()
	{
		// The value can go below zero, which every check here treats like zero because they all
		// test for above zero.
		this.lockTicks--;
	}
	
	public final void setTarget (PlayerSprite opponent)
	{
		this.opponent = opponent;
	}
	
	public final void setKind (int kind)
	{
		this.kind = kind;
	}
	
	public final int getKind ()
	{
		return this.kind;
	}
	
	public final void setGround (int groundY[])
	{
		this.groundY = groundY;
	}
	
	/*directions
	3 - right
	2 - left
	*/
	public final void setDirection (int direction)
	{
		this.direction = direction;
	}
	
	/**
	 * Health starts at maxHealth[kind]: 200 for kind 0 and 240 for kind 1. countE is kept
	 * across resets.
	 */
	public final void reset ()
	{
		// Kind 0 has a 43 px cell in a 44 px body. Any other kind keeps its old health and sizes,
		// but still gets the flags and counters below cleared.
		switch (this.kind)
			{
				case 0:
					this.health = maxHealth[this.kind];
					this.setState (0);
					this.setDirection (3);
					this.cellWidth = 35;
					this.cellHeight = 43;
					this.width = 35;
					this.height = 44;
					this.jumpSpeed = 20;
					this.stride = 14;
					this.stamina = 50;
					break;
				case 1:
					this.health = maxHealth[this.kind];
					this.setState (0);
					this.setDirection (3);
					this.cellWidth = 35;
					this.cellHeight = 44;
					this.width = 35;
					this.height = 44;
					this.jumpSpeed = 70;
					this.stride = 14;
					this.stamina = 50;
					break;
				default:
					break;
			}
		
		// Together with ready, this makes the first acting update after reset roll a new action at
		// once; setState above had cleared stateDone.
		this.stateDone = true;
		this.ready = true;
		this.hit = false;
		this.countA = 0;
		this.countB = 0;
		this.countC = 0;
		this.countD = 0;
		this.trail = 0;
		this.lockTicks = 0;
	}
	
	public final int getHealth ()
	{
		return this.health;
	}
	
	public final int getAction ()
	{
		return this.action;
	}
	
	private void chooseNext ()
	{
		// For x of zero or more, groundGap returns 1 only when all 20 columns under the fighter
		// lie below its feet. A kind 0 fighter then drops straight into the falling phase 3 of the
		// jump. speed is zeroed after setState, which had set it to jumpSpeed. The call runs for
		// kind 1 as well, so groundY must cover x + 20 columns for both kinds.
		if (groundGap (this.y + this.cellHeight) == 1 && this.kind == 0)
			{
				this.setState (4);
				this.phase = 3;
				this.speed = 0;
				this.jumpTicks = 0;
				return;
			}
		
		// A roll that a gate skips changes nothing, so the old state, already done, gets its step
		// run again in this update.
		if (this.ready)
			{
				switch (this.kind)
					{
						case 0:
							pickKindZeroAction ();
							return;
						case 1:
							pickKindOneAction ();
							break;
						default:
							break;
					}
			}
		else
			switch (this.kind)
				{
					case 0:
						advanceKindZeroState ();
						return;
					case 1:
						advanceKindOneState ();
						break;
					default:
						break;
				}
	}
	
	/**
	 * frame counts decisions, not calls. It is increased once per call, and this method runs only
	 * when the previous state set stateDone, for example after each idle pause.
	 */
	private void advanceKindOneState ()
	{
		// Each action idles on its early decisions, then plays its moves. Action 0 gives five
		// idles from frame 0, the teleport at 5, and a last idle at 6 that frees the next roll. A
		// frame with no branch, such as 10 in actions 4 to 7, only repeats the last step.
		switch (this.action)
			{
				case 0:
					if (this.frame < 5)
						{
							this.setState (0);
						}
					else if (this.frame == 5)
						{
							this.setState (1);
						}
					else if (this.frame == 6)
						{
							this.setState (0);
							this.ready = true;
						}
					break;
				case 1:
					if (this.frame < 10)
						{
							this.setState (0);
						}
					else if (this.prevState == 0)
						{
							this.setState (2);
						}
					else if (this.prevState == 2)
						{
							this.setState (0);
							this.ready = true;
						}
					break;
				case 4:
					if (this.frame < 10)
						{
							this.setState (0);
						}
					else if (this.frame == 11)
						{
							// Event 4 is sent without changing state, so the idle step from the
							// earlier decision runs once more.
							this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
						}
					else if ((this.frame >= 12) && (this.frame <= 17))
						{
							this.setState (0);
						}
					else if (this.frame == 18)
						{
							this.setState (12);
						}
					else if (this.frame == 19)
						{
							this.setState (0);
							this.ready = true;
						}
					break;
				case 5:
				case 6:
					if (this.frame < 10)
						{
							this.setState (0);
						}
					else if (this.frame == 11)
						{
							this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
						}
					else if ((this.frame >= 12) && (this.frame <= 17))
						{
							this.setState (0);
						}
					else if (this.frame == 18)
						{
							this.setState (17);
						}
					else if ((this.frame >= 19) && (this.frame <= 29))
						{
							this.setState (0);
						}
					else if (this.frame > 29)
						{
							// No state is set here, so the idle from frame 29 repeats until the
							// roll.
							this.ready = true;
						}
					break;
				case 7:
					if (this.frame < 10)
						{
							this.setState (0);
						}
					else if (this.frame == 11)
						{
							this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
						}
					else if (this.frame == 12)
						{
							this.setState (14);
						}
					
					else if (this.prevState == 14 || this.frame > 12)
						{
							this.setState (0);
							this.ready = true;
						}
					break;
				case 8:
					if (this.frame < 10)
						{
							this.setState (0);
						}
					else if (this.frame == 10)
						{
							// Action 8 jumps to column 68. targetY here uses the body height of 44
							// instead of 41.
							this.targetX = 68;
							this.targetY = this.groundY[this.targetX] - this.height;
							this.setState (1);
						}
					else if (this.frame == 11)
						{
							this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
						}
					else if (this.frame == 12)
						{
							// The slam starts with ready already true, so the roll comes as soon
							// as the slam sets stateDone.
							this.setState (10);
							this.ready = true;
						}
					break;
				default:
					break;
			}
		// Counted even when no branch ran; this is what moves a script past frames that have no
		// branch.
		this.frame += 1;
	}
	
	private void pickKindOneAction ()
	{
		int nextAction;
		// Attached or locked fighters roll from a range of 2. In mode 2 the results 0 and 1 trade
		// places, so a roll that would teleport shoots instead.
		if (attached || (this.lockTicks > 0))
			{
				nextAction = FoxyCanvas.randomInt (2);
				
				if (this.mode == 2)
					{
						if (nextAction == 0)
							nextAction = 1;
						else
							nextAction = 0;
					}
			}
		else
			{
				nextAction = FoxyCanvas.randomInt (7);
			}
		
		// Rolls 2 to 5 each need three skipped rolls of the same number before they pass, and roll
		// 6 needs ten. A skipped roll returns with ready still true, so the next decision rolls
		// again.
		if (nextAction == 2)
			{
				if (this.countA < 3)
					{
						this.countA += 1;
						return;
					}
				this.countA = 0;
			}
		
		if (nextAction == 3)
			{
				if (this.countB < 3)
					{
						this.countB += 1;
						return;
					}
				this.countB = 0;
			}
		
		if (nextAction == 4)
			{
				if (this.countC < 3)
					{
						this.countC += 1;
						return;
					}
				this.countC = 0;
			}
		
		if (nextAction == 5)
			{
				if (this.countD < 3)
					{
						this.countD += 1;
						return;
					}
				this.countD = 0;
			}
		
		if (nextAction == 6)
			{
				if (this.lockTicks > 0) return;
				
				if (this.countE < 10)
					{
						this.countE += 1;
						return;
					}
				this.countE = 0;
			}
		
		switch (nextAction)
			{
				case 0:
					this.action = 0;
					int newX = 0;
					int rnd = FoxyCanvas.randomInt (2);
					// Targets lie in zones starting at columns 1, 55 and 146, and the fighter goes
					// to a zone other than its own: up to 20 counts as left, 21 to 142 as middle,
					// and above as right. For x 30, a roll of 0 leads to 1 + randomInt(19).
					if (this.x <= 20)
						{
							if (rnd == 0)
								newX = 55 + FoxyCanvas.randomInt (55);
							else
								newX = 146 + FoxyCanvas.randomInt (30 - this.width);
						}
					else if (this.x <= 142)
						{
							if (rnd != 0)
								newX = 146 + FoxyCanvas.randomInt (30 - this.width);
							else
								newX = 1 + FoxyCanvas.randomInt (19);
						}
					else if (rnd == 0)
						newX = 55 + FoxyCanvas.randomInt (55);
					else
						newX = 1 + FoxyCanvas.randomInt (19);
					
					this.targetX = newX;
					
					// targetY is the landing y, 41 above the ground at the target column. If the
					// lookup throws, the previous targetY is kept.
					try
						{
							this.targetY = this.groundY[this.targetX] - 41;
						}
					catch (Exception e)
						{
						}
					
					if (attached)
						{
							// With mode 1 and a random part of 0, frame starts at -5, giving 10
							// idle decisions before the teleport at frame 5 instead of 5.
							this.frame = -5 * mode -FoxyCanvas.randomInt (5);
						}
					else
						{
							this.frame = 0;
						}
						
					this.setState (0);
					break;
				case 1:
					this.action = 1;
					this.frame = 0;
					this.setState (0);
					break;
				case 2:
					if (this.stamina > 50)
						{
							this.action = 4;
							this.frame = 0;
							this.setState (0);
						}
					else
						{
							// Without enough stamina the roll is repeated at once. Only rolls 0, 1
							// and 6 need no stamina, so the recursion ends. The repeat leaves ready
							// as it decides, so this call returns.
							pickKindOneAction ();
							return;
						}
					break;
					
				case 3:
					if (this.stamina > 30)
						{
							this.action = 5;
							this.frame = 0;
							this.setState (0);
						}
					else
						{
							// The gate counter was already cleared above, so if the re-roll lands
							// on 3 again it is skipped and ready stays true.
							pickKindOneAction ();
							return;
						}
					break;
				case 4:
					if (this.stamina > 30)
						{
							this.action = 6;
							this.frame = 0;
							this.setState (0);
						}
					else
						{
							pickKindOneAction ();
							return;
						}
					break;
				case 5:
					if (this.stamina > 12)
						{
							this.action = 7;
							this.frame = 0;
							this.setState (0);
						}
					else
						{
							pickKindOneAction ();
							return;
						}
					break;
				case 6:
					// Roll 6 has no stamina check and spends all of it, so rolls 2 to 5 must then
					// wait for stamina to come back.
					this.stamina = 0;
					this.action = 8;
					this.frame = 0;
					this.setState (0);
					break;
				default:
					break;
			}
		// Reached only when an action was set; gated skips and re-rolls return earlier.
		this.ready = false;
	}
	
	private void advanceKindZeroState ()
	{
		// Unlike kind 1, frame moves only where a branch adds to it. A branch without an increment
		// is taken again on each decision until its condition changes, as the strides at frame 13
		// are.
		switch (this.action)
			{
				case 0:
					if (this.frame <= 10)
						{
							this.frame += 1;
							this.setState (0);
						}
					else if (this.frame == 11)
						{
							// Run length is 150 plus the roll, clamped to the screen. From x 30
							// with a roll of 10, 30 + 160 = 190 passes 176, so targetX becomes
							// 176. From x 100 with the same roll, 100 - 160 is below zero, so
							// targetX becomes 0.
							int runDistance = FoxyCanvas.randomInt (51);
							if (this.x <= 88)
								{
									this.setDirection (3);
									if (this.x + (150 + runDistance) <= 176)
									this.targetX = (this.x + 150 + runDistance);
									else
									this.targetX = 176;
								}
							else
								{
									this.setDirection (2);
									if (this.x - (150 + runDistance) > 0)
									this.targetX = (this.x - (150 + runDistance));
									else
									this.targetX = 0;
								}
							this.frame += 1;
						}
					else if (this.frame == 12)
						{
							// State 15 shows one pose for the new direction before the strides
							// start.
							this.setState (15);
							this.frame += 1;
						}
					else
						{
							if (this.direction == 2)
								{
									// One stride is taken per decision. canWalk decides between
									// walking (state 1) and jumping (state 4), and the run stops
									// at the target or the screen edge.
									if ((this.x - this.stride > 0) && (this.x > this.targetX))
										{
											if (canWalk ())
												{
													this.setState (1);
												}
											else
												{
													this.setState (4);
												}
										}
									else
										{
											this.setState (0);
											this.ready = true;
										}
								}
							else if ((this.x + this.stride + this.cellWidth < 176) && (this.x < this.targetX))
								{
									if (canWalk ())
										{
											this.setState (1);
										}
									else
										{
											this.setState (4);
										}
								}
							else
								{
									this.setState (0);
									this.ready = true;
								}
						}
					break;
				case 1:
					if (this.frame <= 10)
						{
							this.frame += 1;
							this.setState (0);
						}
					else if (this.prevState == 0)
						{
							this.setState (2);
						}
					else if (this.prevState == 2)
						{
							this.setState (0);
							this.ready = true;
						}
					break;
				case 2:
					if (this.frame <= 10)
						{
							this.frame += 1;
							this.setState (0);
						}
					else
						{
							// Event 4 goes out once, on the first decision after the idles. The
							// next six decisions idle again before the state 11 shot at frame 18.
							if ((this.prevState == 0) && (this.frame == 11))
								{
									this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
									this.frame += 1;
									return;
								}
							if (this.frame <= 17)
								{
									this.frame += 1;
									this.setState (0);
									return;
								}
							if (this.frame == 18)
								{
									this.setState (11);
									this.frame += 1;
								}
							else if (this.prevState == 11)
								{
									this.setState (0);
									this.ready = true;
								}
						}
					break;
				case 3:
					// Action 3 runs to the far edge, idles at frames 2 to 10, sends event 4 at 11,
					// plays state 16 at 12 and frees the roll at 13.
					if (this.frame == 0)
						{
							if (this.x < 88)
								{
									this.targetX = 176;
									this.setDirection (3);
								}
							else
								{
									this.targetX = 0;
									this.setDirection (2);
								}
							this.setState (15);
							this.frame += 1;
						}
					else
						{
							if (this.frame == 1)
								{
									if (this.direction == 2)
										{
											if ((this.x - this.stride > 0) && (this.x > this.targetX))
												{
													if (canWalk ())
														{
															this.setState (1);
														}
													else
														{
															this.setState (4);
														}
												}
											else
												{
													// Arrival leaves the last step running and moves on
													// to the idles at the next decision.
													this.frame = 2;
												}
										}
									else if ((this.x + this.stride + this.cellWidth < 176) && (this.x < this.targetX))
										{
											if (canWalk ())
												{
													this.setState (1);
												}
											else
												{
													this.setState (4);
												}
										}
									else
										{
											this.frame = 2;
										}
								}
							else if ((this.frame >= 2) && (this.frame <= 10))
								{
									this.frame += 1;
									this.setState (0);
								}
							else if (this.frame == 11)
								{
									this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
									this.frame = 12;
								}
							else if (this.frame == 12)
								{
									this.setState (16);
									this.frame = 13;
								}
							else if (this.frame == 13)
								{
									this.setState (0);
									this.ready = true;
								}
						}
					break;
				case 8:
					if (this.frame == 0)
						{
							// From x below 61 the target is 25, and from 106 up it is 120; in
							// between, targetX keeps its last value. One state 1 step moves a
							// single stride toward it, and if x already equals it, no state is
							// set.
							if (this.x < 61)
								this.targetX = 25;

							if (this.x >= 106)
								this.targetX = 120;

							if (this.x > this.targetX)
								{
									this.direction = 2;
									this.setState (1);
								}
							else if (this.x < this.targetX)
								{
									this.direction = 3;
									this.setState (1);
								}
							this.frame += 1;
						}
					else
						{
							if (this.frame == 1)
								{
									this.host.onEvent ((byte) 4, this, 0, 0, 0, 0, 0, 0);
									this.frame += 1;
									return;
								}
							if (this.frame == 2)
								{
									// stepLeap follows with ready already true, so the roll after
									// the leap needs no extra decision.
									this.setState (10);
									this.ready = true;
								}
						}
					break;
				default:
					break;
			}
	}
	
	/**
	 * Kind 0 picks among five actions. Rolls 2 and 3 are taken only after two skipped rolls of the
	 * same number, and roll 4 only after three. While lockTicks is above zero, roll 4 is always
	 * skipped. A gate that lets its roll through counts again from 0, so when stamina is short the
	 * same number rolled again is skipped.
	 */
	private void pickKindZeroAction ()
	{
		
		int nextAction;
		if (attached || (this.lockTicks > 0))
			{
				nextAction = FoxyCanvas.randomInt (2);
			}
		else
			{
				nextAction = FoxyCanvas.randomInt (5);
			}
		
		if (nextAction == 3)
			{
				if (this.countB < 2)
					{
						this.countB += 1;
						return;
					}
				this.countB = 0;
			}
		
		if (nextAction == 2)
			{
				if (this.countA < 2)
					{
						this.countA += 1;
						return;
					}
				this.countA = 0;
			}
		
		if (nextAction == 4)
			{
				if (this.lockTicks > 0) return;
				
				if (this.countE < 3)
					{
						this.countE += 1;
						return;
					}
				this.countE = 0;
			}
		switch (nextAction)
			{
				case 0:
					this.action = 0;
					this.setState (0);
					break;
				case 1:
					this.action = 1;
					this.setState (0);
					break;
				case 2:
					if (this.stamina > 20)
						{
							this.action = 2;
							this.setState (0);
							this.countA = 0;
							this.stamina -= 20;
						}
					else
						{
							// Re-rolls immediately when stamina is short. Actions 0 and 1 are
							// always possible, so this ends. The re-roll leaves frame and ready
							// as it decides, so this call returns.
							pickKindZeroAction ();
							return;
						}
					break;
				case 3:
					if (this.stamina > 50)
						{
							this.action = 3;
							this.setState (0);
							this.countB = 0;
							this.stamina -= 50;
						}
					else
						{
							pickKindZeroAction ();
							return;
						}
					break;
				case 4:
					if (this.stamina > 50)
						{
							this.action = 8;
							this.setState (0);
							this.stamina -= 50;
							this.countE = 0;
						}
					else
						{
							pickKindZeroAction ();
							return;
						}
					break;
				default:
					break;
			}
		this.frame = 0;
		this.ready = false;
	}
	
	/**
	 * Any state except 5 restarts at phase 0 with no wait and clears stateDone. State 5 keeps all
	 * three, so the step in progress is not cut off.
	 */
	public final void setState (int state)
	{
		this.state = state;
		
		if (state != 5)
			{
				this.phase = 0;
				this.wait = 0;
				this.stateDone = false;
			}
		// Every jump starts with a full rise speed; chooseNext overwrites it with 0 when it starts
		// a fall.
		if (state == 4)
			this.speed = this.jumpSpeed;
	}
	
	public final void update ()
	{
		// While wait is above zero the call does nothing else: no death event, no stamina regain
		// and no decision. stepIdle's wait of 3, for example, makes each idle decision last four
		// updates.
		if (this.wait > 0)
			{
				this.wait -= 1;
				return;
			}
		
		// This does not stop the fighter; the event is sent again on every acting update while
		// health stays at zero or less.
		if (this.health <= 0)
			{
				this.host.onEvent ((byte) 2, this, 0, 0, 0, 0, 0, 0);
			}
		
		if (this.stamina < 100)
			this.stamina += 1;
		
		// stateDone means the current state has finished. prevState records it before chooseNext so
		// the scripts can tell which state just ended.
		if (this.stateDone)
			{
				this.prevState = this.state;
				// State 6 is terminal: once it sets stateDone, this return skips both the next
				// decision and every later step.
				if (this.prevState == 6) return;
				chooseNext ();
			}
		
		// trail follows the state chosen in this update, before its step runs.
		if (this.state == 1)
			{
				if (this.trail < 2)
					this.trail += 1;
			}
		else if (this.trail > 0)
			{
				this.trail -= 1;
			}
		
		// The step of a state chosen in this call runs at once, so phase 0 of a new state takes
		// effect in the same update.
		switch (this.state)
			{
				case 0:
					stepIdle ();
					break;
				case 1:
					stepMove ();
					break;
				case 2:
					stepShoot ();
					break;
				case 4:
					stepJump ();
					break;
				case 5:
					stepHit ();
					break;
				case 6:
					stepRun ();
					break;
				case 10:
					if (this.kind == 1)
						stepJumpSlam ();
					else
						stepLeap ();
					break;
				case 11:
					stepFlameShot ();
					break;
				case 12:
					stepBarrage ();
					break;
				case 13:
					stepBurst ();
					break;
				case 14:
					stepSpitShot ();
					break;
				case 15:
					stepRetreat ();
					break;
				case 16:
					stepWaveShot ();
					break;
				case 17:
					stepThrow ();
					break;
				default:
					break;
			}
		// The hit reaction runs after the regular step, so its pose and wait replace the ones the
		// step just set.
		if (this.hit)
			{
				stepHit ();
				this.hit = false;
			}
	}
	
	private void stepMove ()
	{
		switch (this.kind)
			{
				case 0:
					stepDash ();
					break;
				case 1:
					stepTeleport ();
					break;
				default:
					break;
			}
	}
	
	private void stepRun ()
	{
		// While the feet are above the ground at column x, the fighter sinks 5 px per update with
		// pose 8 and no wait; the phases only start once it stands.
		if (this.y + this.height < this.groundY[this.x])
		{
			this.pose = 8;
			
			if (this.y + this.height < this.groundY[this.x])
				this.y += 5;
			else
				this.y = (this.groundY[this.x] - this.height);
			
			return;
		}
		switch (this.phase)
			{
				case 0:
					this.pose = 0;
					break;
				case 1:
					this.pose = 10;
					break;
				case 2:
					this.pose = 11;
					break;
				case 3:
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.phase += 1;
		this.wait = 2;
	}
	
	/**
	 * Teleport for kind 1. Phase 0 has no case, so the first call only advances. The fighter rises
	 * 10 px, has width 0 for one phase, then reappears at targetX 10 px above targetY and settles
	 * onto it.
	 */
	private void stepTeleport ()
	{
		switch (this.phase)
			{
				case 1:
					this.pose = 2;
					break;
				case 2:
					this.pose = 6;
					break;
				case 3:
					this.pose = 7;
					this.y -= 5;
					break;
				case 4:
					this.pose = 8;
					this.y -= 5;
					break;
				case 5:
					this.pose = 9;
					break;
				case 6:
					this.width = 0;
					break;
				case 7:
					this.pose = 9;
					this.width = this.cellWidth;
					this.x = this.targetX;
					this.y = (this.targetY - 10);
					break;
				case 8:
					this.pose = 8;
					break;
				case 9:
					this.pose = 7;
					if (this.y + 5 < this.targetY)
						this.y += 5;
					else
						this.y = this.targetY;
					break;
				case 10:
					this.pose = 6;
					this.y = this.targetY;
					break;
				case 11:
					this.pose = 2;
					break;
				case 12:
					this.pose = 1;
					this.stateDone = true;
					break;
				default:
					break;
			}
		// Each of the 13 phases lasts three updates, so a teleport takes 39.
		this.phase += 1;
		this.wait = 2;
	}
	
	private void stepDash ()
	{
		switch (this.phase)
			{
				case 0:
					if (this.direction == 2)
						{
							this.pose = 1;
							this.x -= this.stride;
						}
					else
						{
							this.pose = 12;
							this.x += this.stride;
						}
					// The fall-through into default does nothing. Setting stateDone here makes each
					// dash cover exactly one stride per decision.
					this.stateDone = true;

				default:
					break;
			}
		// Later phases only wait. They run when a decision leaves state 1 in place, such as a
		// gated skip.
		this.wait = 2;
		this.phase += 1;
	}
	
	private void stepRetreat ()
	{
		switch (this.kind)
			{
				case 0:
					stepSwing ();
					break;
				case 1:
					stepSwing ();
					break;
				default:
					break;
			}
	}
	
	private void stepSwing ()
	{
		// Shows pose 7 facing left or 11 facing right for one phase, then ends on the next run:
		// two phases of three updates each.
		switch (this.direction)
			{
				case 2:
					switch (this.phase)
						{
							case 0:
								this.pose = 7;
								break;
							
							case 1:
								this.stateDone = true;
								break;
								
							default:
								break;
						}
					break;
				case 3:
					switch (this.phase)
						{
							case 0:
								this.pose = 11;
								break;
							
							case 1:
								this.stateDone = true;
								break;
								
							default:
								break;
						}
					break;
				default:
					break;
			}
		this.phase += 1;
		this.wait = 2;
	}
	
	private void stepIdle ()
	{
		switch (this.kind)
			{
				case 0:
					this.pose = 6;
					this.stateDone = true;
					this.wait = 3;
					break;
				case 1:
					this.pose = 1;
					this.stateDone = true;
					this.wait = 3;
					break;
				default:
					break;
			}
	}
	
	private void stepShoot ()
	{
		switch (this.kind)
			{
				case 0:
					stepFireShot ();
					break;
				case 1:
					stepBullet ();
					break;
				default:
					break;
			}
	}
	
	private void stepThrow ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 2;
					break;
				case 1:
					this.pose = 3;
					break;
				case 2:
					this.pose = 4;
					break;
				case 3:
					this.pose = 5;
					this.stamina -= 30;
					// Wind-up poses come first; this phase costs 30 stamina and sends one event 0
					// whose last argument follows the opponent's height, and the next phase ends
					// the state.
					this.host.onEvent ((byte) 0, this, 5, 20, 68, -300, 68, DuelScreen.groundY + this.opponent.height - 8);
					break;
				case 4:
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.wait = 2;
		this.phase += 1;
	}
	
	private void stepSpitShot ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 2;
					break;
				case 1:
					this.pose = 3;
					break;
				case 2:
					this.pose = 4;
					break;
				default:
					this.pose = 5;
					// From phase 3 on, the pose holds and every eighth phase fires while stamina
					// is above 20. Each shot costs 20 and the eight acting updates between shots
					// regain 8, so stamina 45 at phase 8 gives shots at 45, 33 and 21 and ends at
					// 9 in phase 32.
					if (this.phase % 8 == 0)
						{
							if (this.stamina > 20)
								{
									this.host.onEvent ((byte) 0, this, 9, 10, this.opponent.x, -20, this.opponent.x + 5, DuelScreen.groundY + 41);
									this.stamina -= 20;
								}
							else
								{
									this.stateDone = true;
								}
						}
					break;
			}
		this.wait = 1;
		this.phase += 1;
	}
	
	private void stepBurst ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 2;
					break;
				case 1:
					this.pose = 3;
					break;
				case 2:
					this.pose = 4;
					break;
				case 3:
					this.pose = 5;
					this.stamina -= 30;
					// This single event also ends the state, so it lasts four phases of two
					// updates each.
					this.host.onEvent ((byte) 0, this, 5, 50, 62, -300, 62, DuelScreen.groundY + 41);
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.wait = 1;
		this.phase += 1;
	}
	
	private void stepBarrage ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 2;
					break;
				case 1:
					this.pose = 3;
					break;
				case 2:
					this.pose = 4;
					break;
				case 3:
					this.pose = 5;
					this.stamina -= 50;
					// Five events over three phases, with x arguments 71, then 41 and 101, then 12
					// and 130, widening from 71 by about 30 each phase; the 50 stamina is spent
					// once.
					this.host.onEvent ((byte) 0, this, 4, 25, 71, DuelScreen.groundY + 41, 71, DuelScreen.groundY + 41);
					break;
				case 4:
					this.host.onEvent ((byte) 0, this, 4, 25, 41, DuelScreen.groundY + 41, 41, DuelScreen.groundY + 41);
					this.host.onEvent ((byte) 0, this, 4, 25, 101, DuelScreen.groundY + 41, 101, DuelScreen.groundY + 41);
					
					break;
				case 5:
					this.host.onEvent ((byte) 0, this, 4, 25, 12, DuelScreen.groundY + 41, 12, DuelScreen.groundY + 41);
					this.host.onEvent ((byte) 0, this, 4, 25, 130, DuelScreen.groundY + 41, 130, DuelScreen.groundY + 41);
					break;
				case 6:
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.phase += 1;
		this.wait = 1;
	}
	
	private void stepLeap ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 3;
					break;
				case 1:
					this.pose = 4;
					break;
				case 2:
					this.pose = 5;
					break;
				case 3:
					this.pose = 14;
					// The lock keeps the pick methods limited until two hits on attached fighters
					// count it down.
					this.host.onEvent ((byte) 11, this, 0, 0, 0, 0, 0, 0);
					this.lockTicks = 2;
					break;
				case 15:
					this.pose = 5;
					break;
				case 16:
					this.pose = 4;
					break;
				case 17:
					this.pose = 3;
					this.stateDone = true;
					break;
				default:
					break;
			}
		
		// Glide of 2 px per phase for phases 4 to 14, up to 22 px in all, stopping at column 0 or
		// the last groundY column.
		if ((this.phase >= 4) && (this.phase <= 14))
			{
				this.pose = 14;
				if ((this.direction == 2) && (this.x - 2 >= 0))
					this.x -= 2;
				else if ((this.direction == 3) && (this.x + 2 <= groundY.length - 1))
					this.x += 2;
			}
		this.phase += 1;
		this.wait = 2;
	}
	
	private void stepJumpSlam ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 2;
					break;
				case 1:
					this.pose = 6;
					break;
				case 2:
					this.pose = 7;
					break;
				case 3:
					this.pose = 8;
					// The return skips the phase and wait updates, so the fighter rises 8 px on
					// every update until y is 30 or less; from y 100 that takes 9 updates and ends
					// at 28.
					if (this.y > 30)
						{
							this.y -= 8;
							return;
						}
					break;
				case 4:
					this.pose = 9;
					break;
				case 5:
					this.pose = 9;
					// Event 11 and a lock of 2 are set here, as in stepLeap; kind 1 in action 8
					// ignores hits from this phase on.
					this.host.onEvent ((byte) 11, this, 0, 0, 0, 0, 0, 0);
					this.lockTicks = 2;
					break;
				case 16:
					this.pose = 8;
					// Descends 8 px per update, again without advancing the phase, and snaps onto
					// groundY[x] - height for the last part. The fall-through into default does
					// nothing.
					if (this.y + this.height < this.groundY[this.x])
						{
							if (this.y + this.height + 8 <= this.groundY[this.x])
								{
									this.y += 8;
									return;
								}
							this.y = (this.groundY[this.x] - this.height);
						}
					this.stateDone = true;

				default:
					break;
			}

		// Phases 5 to 13 move 10 px each, up to 90 px, clamped to column 0 or the last groundY
		// column; phases 14 and 15 only pass time.
		if ((this.phase >= 5) && (this.phase < 14))
			{
				this.pose = 9;
				if ((this.direction == 2) && (this.x > 0))
					{
						this.x -= 10;
						if (this.x < 0)
							this.x = 0;
					}
				else if ((this.direction == 3) && (this.x < groundY.length - 1))
					{
						this.x += 10;
						if (this.x > groundY.length - 1)
							this.x = (groundY.length - 1);
					}
			}
		this.phase += 1;
		this.wait = 2;
	}
	
	private void stepBullet ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 2;
					break;
				case 1:
					this.pose = 3;
					break;
				case 2:
					this.pose = 4;
					break;
				case 3:
					this.pose = 5;
					// The aim point is the opponent's side away from this fighter: its right edge
					// when it is to the right, and 5 px inside its left edge otherwise.
					if (this.x < this.opponent.x)
						{
							this.host.onEvent ((byte) 0, this, 2, 15, this.x + this.width / 2 + 4, this.y + 23, this.opponent.x + this.opponent.width, this.opponent.getGroundY () + 40);
							break;
						}
					this.host.onEvent ((byte) 0, this, 2, 15, this.x + this.width / 2 + 4, this.y + 23, this.opponent.x + 5, this.opponent.getGroundY () + 40);
					break;
				case 4:
					this.pose = 5;
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.phase += 1;
		this.wait = 2;
	}
	
	private void stepFireShot ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 7;
					break;
				case 1:
					this.pose = 8;
					break;
				case 2:
					this.pose = 9;
					break;
				case 3:
					this.pose = 10;
					if (this.x < this.opponent.x)
						{
							// Same aiming rule as stepBullet, from 5 px in and 10 px below the
							// fighter's top.
							this.host.onEvent ((byte) 0, this, 2, 15, this.x + 5, this.y + 10, this.opponent.x + this.opponent.width, this.opponent.getGroundY () + 40);
							break;
						}
					this.host.onEvent ((byte) 0, this, 2, 15, this.x + 5, this.y + 10, this.opponent.x + 5, this.opponent.getGroundY () + 40);
					break;
				case 4:
					this.pose = 9;
					break;
				case 5:
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.phase += 1;
		this.wait = 1;
	}
	
	private void stepFlameShot ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 7;
					break;
				case 1:
					this.pose = 8;
					break;
				case 2:
					this.pose = 9;
					break;
				case 3:
					this.pose = 10;
					this.host.onEvent ((byte) 0, this, 11, 20, this.opponent.x, this.opponent.getGroundY () + 41, this.opponent.x -5, this.opponent.getGroundY () + 41);
					break;
				case 4:
					this.pose = 9;
					break;
				case 5:
					this.stateDone = true;
					break;
				default:
					break;
			}
		this.wait = 1;
		this.phase += 1;
	}
	
	private void stepWaveShot ()
	{
		switch (this.phase)
			{
				case 0:
					this.pose = 7;
					break;
				case 1:
					this.pose = 8;
					break;
				case 2:
					this.pose = 9;
					break;
				case 3:
					this.pose = 10;
					// speed carries the x argument here. It starts at 0 and rises by 30 when
					// facing left, or starts at 146 and falls by 30 when facing right, giving
					// seven events over phases 3 to 9: 0 to 180, or 146 to -34.
					if (this.direction == 2)
						this.speed = 0;
					else
						this.speed = 146;
					this.host.onEvent ((byte) 0, this, 11, 20, this.speed, this.opponent.getGroundY () + 41, this.speed, this.opponent.getGroundY () + 41);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					if (this.direction == 2)
						{
							this.speed += 30;
							this.host.onEvent ((byte) 0, this, 11, 20, this.speed, this.opponent.getGroundY () + 41, this.speed, this.opponent.getGroundY () + 41);
							break;
						}
					this.speed -= 30;
					this.host.onEvent ((byte) 0, this, 11, 20, this.speed, this.opponent.getGroundY () + 41, this.speed, this.opponent.getGroundY () + 41);
					break;
				case 10:
					this.pose = 9;
					break;
				case 11:
					this.stateDone = true;
					break;
				default:
					break;
			}
		// The long wait makes each of those phases last 11 updates, so the sweep takes 77.
		if ((this.phase >= 3) && (this.phase <= 9))
			this.wait = 10;
		else
			this.wait = 1;
		this.phase += 1;
	}
	
	private void stepJump ()
	{
		switch (this.kind)
			{
				case 0:
					stepJumpArc ();
					break;
				case 1:
					stepJumpArc ();
					break;
				default:
					break;
			}
	}
	
	/**
	 * Jump arc with a 5 px horizontal drift per call, kept within 0 and 176 - width. jumpTicks is
	 * increased before the switch in phases 2 and 3.
	 */
	private void stepJumpArc ()
	{
		if (this.direction == 2)
		{
			if (this.x > 0)
			{
				if ((this.x - 5) <= 0)
				{
					this.x = 0;
				} else
				this.x -= 5;
			}
		} else if (this.direction == 3 && (this.x + this.width) < 176)
		{
			if ((this.x + this.width + 5) >= 176)
			{	
				this.x = (176 - this.width);
			} else
			this.x += 5;
		}
	
		if ((this.phase == 2) || (this.phase == 3))
			{
				this.jumpTicks += 1;
			}
		switch (this.phase)
			{
				case 0:
					this.pose = 3;
					this.speed = this.jumpSpeed;
					this.jumpTicks = 0;
					this.phase += 1;
					break;
				case 1:
					this.pose = 4;
					this.phase += 1;
					break;
				case 2:
					this.pose = 5;
					// With jumpSpeed 20, jumpTicks is already 1 here, so the steps are 18, 16 and
					// so on down to 2 and then 0, lifting the fighter 90 px before the fall.
					this.speed = (this.jumpSpeed - this.jumpTicks * 2);
					
					if (this.speed <= 0)
						{
							this.jumpTicks = 0;
							this.phase += 1;
						}
					this.y -= this.speed;
					break;
				case 3:
					this.pose = 5;
					// The fall restarts with jumpTicks 0. For jumpSpeed 20 speed goes 2, 6, 12,
					// 20 and then stays there.
					if (this.speed < this.jumpSpeed)
						this.speed += this.jumpTicks * 2;
					
					// If the next step would reach the ground, y snaps onto groundY[x] - cellHeight.
					if (this.y + this.speed + this.cellHeight >= this.groundY[this.x])
						{
							// x was moved by the drift at the top of this call, so the landing
							// uses the new column.
							this.y = (this.groundY[this.x] - this.cellHeight);
							this.phase += 1;
						}
					else
						{
							this.y += this.speed;
						}
					break;
				case 4:
					this.pose = 4;
					this.phase += 1;
					break;
				case 5:
					this.speed = 0;
					this.pose = 3;
					this.stateDone = true;
					break;
				default:
					break;
			}
		// Every phase waits one update, so the jump advances on every second update.
		this.wait = 1;
	}
	
	/**
	 * Hit reaction. An attached fighter counts down its parent's lock and sends event 2. An
	 * unattached fighter with a lock active sends event 12, whose third argument is 1 when the hit
	 * type was not 16.
	 */
	private void stepHit ()
	{
		switch (this.kind)
			{
				case 0:
					this.pose = 2;
					this.wait = 2;
					break;
				case 1:
					this.pose = 0;
					this.wait = 2;
					break;
				default:
					break;
			}
			
		if (this.attached)
		{
			// Each hit on an attached fighter lowers the parent's lock by one, so the 2 set by a
			// leap or slam ends after two such hits. Event 2 is the same event update sends for a
			// fighter with no health left.
			this.parent.tickLock ();
			
			this.host.onEvent ((byte) 2, this, 0, 0, 0, 0, 0, 0);
		}
		else if (!this.attached && this.lockTicks > 0)
			{
				if (this.shurikenHit)
					{
						this.host.onEvent ((byte) 12, this, 1, 0, 0, 0, 0, 0);
						return;
					}
				this.host.onEvent ((byte) 12, this, 0, 0, 0, 0, 0, 0);
			}
	}
	
	/**
	 * In action 8, kind 0 ignores hits from phase 3 on and kind 1 from phase 5 on. A repeat of type
	 * 16 is also ignored while an earlier hit is still waiting to be handled.
	 */
	public final void onHit (int type, int damage)
	{
		if ((this.kind == 0) && (this.action == 8) && (this.phase >= 3)) return;
		if ((this.kind == 1) && (this.action == 8) && (this.phase >= 5)) return;
		
		if (this.hit && (type == 16)) return;
		
		switch (this.kind)
			{
				case 0:
					// Damage up to 20 for kind 0, or up to 10 for kind 1, always costs 1 health.
					// Otherwise kind 0 loses damage - 20 and kind 1 loses damage - 10, for example
					// 30 becomes 10 and 20.
					if (damage - 20 <= 0)
						this.health -= 1;
					else
						this.health -= (damage - 20);
					this.hit = true;
					break;
				case 1:
					if (damage - 10 <= 0)
						this.health -= 1;
					else
						this.health -= (damage - 10);
					this.hit = true;
					break;
				default:
					break;
			}
		if (type != 16)
			this.shurikenHit = true;
		else
			this.shurikenHit = false;
		// Every hit that gets this far raises all gate counters, so a kind 0 fighter with countA
		// at 1 passes its next roll of 2 after one hit.
		this.countA += 1;
		this.countB += 1;
		this.countC += 1;
		this.countD += 1;
		this.countE += 1;
	}
	
	public final void paint (Graphics g)
	{
		if (this.kind == 0)
			{
				// Up to two ghost copies are drawn 12 px apart behind the direction of travel,
				// each clipped to 36 px. They use fixed image offsets instead of pose.
				for (int i = this.trail; i > 0; i--)
					{
						if (this.direction == 3)
							{
								g.setClip (this.x - 12 * i, this.y + DuelScreen.buildingOffset, 36, this.height);
								g.drawImage (this.image, this.x - 12 * i - 460, this.y + DuelScreen.buildingOffset, 20);
							}
						else
							{
								g.setClip (this.x + 12 * i, this.y + DuelScreen.buildingOffset, 36, this.height);
								g.drawImage (this.image, this.x + 12 * i, this.y + DuelScreen.buildingOffset, 20);
							}
					}
				
				try
					{
						// DuelScreen.buildingOffset shifts every draw by the same amount, so y
						// keeps matching groundY values.
						g.setClip (this.x, this.y + DuelScreen.buildingOffset, cellWidth, cellHeight);
						// The image is a strip of poses cellWidth wide. Shifting it left by pose *
						// cellWidth under the clip shows a single pose. Anchor 20 is TOP | LEFT.
						g.drawImage (this.image, this.x - this.pose * cellWidth, this.y + DuelScreen.buildingOffset, 20);
					}
				catch (Exception e)
					{
						e.printStackTrace ();
					}
			}
		else
			{
				
				// Kind 1 draws the same single cell, with no trail or exception guard.
				g.setClip (this.x, this.y + DuelScreen.buildingOffset, cellWidth, cellHeight);
				g.drawImage (this.image, this.x - this.pose * cellWidth, this.y + DuelScreen.buildingOffset, 20);
			}
	}
	
	/**
	 * True only if the column one stride ahead is still on the screen and its ground height
	 * matches the feet (y + cellHeight). A step onto a different height means jumping instead of
	 * walking.
	 */
	private boolean canWalk ()
	{
		if (direction == 2)
		{
			// Facing left, x - stride must stay above 0; from x 10 with stride 14 this fails.
			if (!(this.x - this.stride > 0) || this.x == 0)
			{
				return false;
			}
		
			if (this.groundY[this.x - this.stride] != this.y + this.cellHeight)
			{
				return false;
			}
		}
		else
		{
			if (!(this.x + this.stride + this.cellWidth < 176) || this.x == 176)
			{
				return false;
			}
			
			// Facing right, the column checked is x + cellWidth / 2 + stride: from x 40 that is 40
			// + 17 + 14 = 71.
			if (this.groundY[this.x + this.cellWidth / 2 + this.stride]
				!= this.y + this.cellHeight)
			{
				return false;
			}
		}
		return true;
	}
	
	public final void setImage (Image image)
	{
		this.image = image;
	}
	
	/**
	 * Scans the 20 columns from x and returns the first gap between the ground and feetY that is
	 * zero or negative, meaning the feet are on or below the ground there. Returns 1 when every
	 * column lies below feetY. groundY must have at least x + 20 entries.
	 */
	private int groundGap (int feetY)
	{
		int i = 0,
		gap = 0;
		if (this.x < 0)
			{
				// For a negative x only column 0 is read and its raw gap returned, so chooseNext
				// sees a fall only if that gap is exactly 1.
				i = this.groundY[0];
				gap = i - feetY;
			}
		else
			{
				i = this.x;
				while (i < this.x + 20)
					{
						gap = this.groundY[i] - feetY;
						if (gap <= 0)
							return gap;
						i++;
					}
				// Positive gaps are never returned; any scan where all 20 are positive gives 1,
				// however far below the ground lies.
				gap = 1;
			}
		return gap;
	}
}
