package Foxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Infiltration (InfiltrationLevel, screen 5) and Assassination (LevelScreen, screen 6), played through the canvas. */
public class InfiltrationTest {
	@Before
	public void start() throws Exception {
		Phone.startFresh();
	}

	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	@Test
	public void infiltrationKeyHolderIsKnockedOutFromBehindThenFoxyLeavesByTheDoorAndWins() throws Exception {
		Phone.story(1);
		Phone.waitScreen(5); // mission 2, map 1: guard 4 holds the key
		InfiltrationLevel level = Phone.canvas.infiltrationScene;
		final PlayerSprite2 foxy = (PlayerSprite2) Phone.get(level, "player");
		Vector guards = (Vector) Phone.get(level, "enemies");
		final Creature holder = (Creature) guards.elementAt(4);
		// The other four guards' rounds cross the lanes Foxy walks, and where they stand at a
		// given moment depends on real time, so a walk past them would pass or fail by timing:
		// they are sent off (the alarm is tested on its own).
		for (int i = 0; i < 4; i++) {
			Phone.set(guards.elementAt(i), "gone", Boolean.TRUE);
		}
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(28);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(5);
		assertSame(foxy, Phone.get(Phone.canvas.infiltrationScene, "player")); // resumed, not loaded again

		// Down to the holder's lane and after it while it walks away (it looks 47 px ahead).
		walk(Phone.DOWN, new Phone.Check() { boolean ok() { return foxy.y >= 114; } });
		Phone.waitUntil(new Phone.Check() { boolean ok() { return holder.getFacing() == 3 && holder.x < 560; } }, 40000);
		walk(Phone.RIGHT, new Phone.Check() { boolean ok() { return holder.x - foxy.x < 30; } }); // her feet stop at its back
		Phone.key(Phone.FIRE);
		assertTrue(holder.isKnockedOut()); // knocked out
		assertTrue(foxy.hasKey()); // and the key taken
		assertEquals("You got a key", Phone.get(level, "message"));

		walk(Phone.UP, new Phone.Check() { boolean ok() { return foxy.y == 12; } }); // the wall row stops her
		walk(foxy.x + 16 < 576 ? Phone.RIGHT : Phone.LEFT, new Phone.Check() { boolean ok() { return (foxy.x + 16) / 24 == 24; } });
		walk(Phone.UP, new Phone.Check() { boolean ok() throws Exception { return Phone.screen() == 17; } }); // the door
		Phone.waitScreen(17);
		assertTrue(((Boolean) Phone.get("missionWon")).booleanValue());
		int time = 3600 - 20 * Phone.canvas.hud.getElapsed();
		assertEquals(time, Phone.canvas.timeBonus);
		assertEquals(20, Phone.get("missionRate")); // one guard of five
		assertEquals(150 + 2 * 20 + time, Phone.get("missionScore")); // the knockout, twice the rate and the time
	}

	@Test
	public void infiltrationIsLostToTheGuardsTheAlarmCallsThenRetried() throws Exception {
		Phone.story(1);
		Phone.waitScreen(5);
		final InfiltrationLevel level = Phone.canvas.infiltrationScene;
		final PlayerSprite2 foxy = (PlayerSprite2) Phone.get(level, "player");
		Progress progress = Phone.canvas.progress;
		// A guard's blow takes 2 of Foxy's 35 hp; she is left 1 so the first blow ends the mission.
		progress.hp = 1;
		// Along the middle lane guards 0 and 1 walk to and fro; one of them sees her.
		walk(Phone.RIGHT, new Phone.Check() { boolean ok() throws Exception { return Phone.get(level, "showingWarning") == Boolean.TRUE || foxy.x > 700; } });
		assertEquals(Boolean.TRUE, Phone.get(level, "showingWarning"));
		Phone.waitUntil(new Phone.Check() { boolean ok() throws Exception { return Phone.screen() == 17; } }, 20000);
		Phone.waitScreen(17);
		assertTrue(progress.hp <= 0);
		assertFalse(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(0, Phone.get("missionScore"));
		assertEquals(0, Phone.get("missionRate"));
		assertEquals(0, Phone.canvas.timeBonus);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(24);
		Phone.key(Phone.FIRE); // retry: yes
		Phone.waitScreen(5);
		assertSame(level, Phone.canvas.infiltrationScene);
		assertEquals(progress.maxHp, progress.hp);
		assertEquals(5, ((Vector) Phone.get(level, "enemies")).size());
		assertEquals(Boolean.FALSE, Phone.get(level, "showingWarning"));
	}

	@Test
	public void onTheMapWallsStopFoxyTheDoorNeedsTheKeyAndAnExitTileHidesHerFromAGuard() throws Exception {
		InfiltrationLevel level = standalone();
		TileMap map = (TileMap) Phone.get(level, "map");
		assertEquals(33 * 24, map.mapWidth); // read from /map/map_1.ws
		assertEquals(8 * 24, map.mapHeight);
		PlayerSprite2 foxy = (PlayerSprite2) Phone.get(level, "player");
		assertEquals(48, foxy.x);
		assertEquals(96, foxy.y); // start cell 130 = row 4 * 32 + column 2
		level.keyPressed(Phone.LEFT);
		step(level, 20);
		level.keyReleased(Phone.LEFT);
		assertEquals(18, foxy.x); // the next step would put her feet in the wall column 0

		foxy.setPosition(570, 12); // under the door, column 24
		level.keyPressed(Phone.UP);
		step(level, 3);
		assertEquals("This door is locked", Phone.get(level, "message"));
		assertFalse(((Boolean) Phone.get(level, "finished")).booleanValue());

		foxy.setPosition(180, 12); // under the exit tile in column 8
		step(level, 10);
		assertTrue(foxy.isHidden());
		level.keyReleased(Phone.UP);
		// Guard 0 walks right along her lane, looking 47 px ahead.
		Creature guard = (Creature) ((Vector) Phone.get(level, "enemies")).elementAt(0);
		assertEquals(3, guard.getFacing());
		guard.setPosition(140, 12);
		step(level, 30);
		assertFalse(((Boolean) Phone.get(level, "showingWarning")).booleanValue());
		assertFalse(guard.isChasing());
		level.keyPressed(Phone.DOWN); // out again
		step(level, 10);
		assertFalse(foxy.isHidden());
		assertTrue(((Boolean) Phone.get(level, "showingWarning")).booleanValue());
		assertTrue(guard.isChasing());
	}

	@Test
	public void everyShotInFlightMovesAndAGuardFacingUpSeesFoxyJustAboveIt() throws Exception {
		InfiltrationLevel level = standalone();
		Creature guard = (Creature) ((Vector) Phone.get(level, "enemies")).elementAt(0);
		level.onEvent((byte) 0, guard, 17, 5, 400, 60, 1, 400); // two shots down, far from everyone
		level.onEvent((byte) 0, guard, 17, 5, 500, 60, 1, 400);
		Vector shots = (Vector) Phone.get(level, "projectiles");
		step(level, 1);
		assertEquals(68, ((Actor) shots.elementAt(0)).y);
		assertEquals(68, ((Actor) shots.elementAt(1)).y);

		Phone.set(guard, "facing", new Integer(0));
		guard.setPosition(300, 60);
		guard.getHitBox().x = 300;
		((PlayerSprite2) Phone.get(level, "player")).setPosition(300, 30); // in the 47 px above its feet
		step(level, 1);
		assertTrue(guard.isChasing());
	}

	/** An Assassination round of its own on map 6, stepped once by the test, then drawn. */
	@Test
	public void theAimIsDrawnWithTheMapOffsetThePeopleAreDrawnWith() throws Exception {
		Phone.waitScreen(1);
		Phone.canvas.menuIndex = 4;
		LevelScreen bar = new LevelScreen(Phone.canvas);
		while (bar.loadStep() < 100) {
		}
		bar.initLevel();
		bar.resetLevel();
		bar.update();
		Image shot = Image.createImage(176, 208);
		bar.render(shot.getGraphics());
		Rect aim = (Rect) Phone.get(bar, "target");
		TileMap map = (TileMap) Phone.get(bar, "map");
		// People are drawn at y - (scrollY - cameraY); the map is 192 px tall, so cameraY is 8.
		assertEquals(8, num(bar, "cameraY"));
		boolean locked = ((Boolean) Phone.get(bar, "enemySpotted")).booleanValue();
		int x = aim.x - map.getScrollX() + num(bar, "cameraX") + (locked ? 5 : 0);
		int y = aim.y - (map.getScrollY() - num(bar, "cameraY")) + (locked ? 25 : 0);
		int[] pixel = new int[1];
		shot.getRGB(pixel, 0, 1, x + 1, y + 18, 1, 1); // the lowest rows of the 20 px icon
		assertEquals(0xFAE65A, pixel[0] & 0xFFFFFF); // the lock or the aim icon, /misc/1.png or /misc/4.png
	}

	@Test
	public void assassinationIsLostWhenTheShurikenRunOutThenRetriedAndWon() throws Exception {
		Phone.story(4);
		Phone.waitScreen(22); // mission 5, map 6, after story event 4 (the only Assassination a loss lets retry)
		assertEquals(4, Phone.get("eventId"));
		while (Phone.screen() == 22) {
			Phone.key(Phone.FIRE); // the event's lines, over the level as backdrop
			Thread.sleep(100);
		}
		Phone.waitScreen(6);
		final LevelScreen bar = Phone.canvas.assassinationScene;
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(28);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(6);
		assertSame(bar, Phone.canvas.assassinationScene);
		assertTrue(((Boolean) Phone.get(bar, "showMessages")).booleanValue()); // the first clue
		Phone.key('0');
		assertFalse(((Boolean) Phone.get(bar, "showMessages")).booleanValue());

		// Every shuriken on someone who is not the target: the round goes on until none is left.
		Creature target = (Creature) Phone.get(bar, "targetEnemy");
		Creature[] people = (Creature[]) Phone.get(bar, "enemies");
		for (int i = 0; i < people.length && Phone.screen() == 6; i++) {
			if (people[i] != target && Math.abs(people[i].x - target.x) + Math.abs(people[i].y - target.y) > 80) {
				throwAt(bar, people[i]);
			}
		}
		Phone.waitScreen(17);
		assertFalse(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(6, Phone.get("lastSel")); // so the reason is shown
		assertEquals("Running out of Shuriken", ((String[]) Phone.get("menuLabels"))[0]);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(24);
		Phone.key(Phone.FIRE); // retry: yes
		Phone.waitScreen(6);
		assertSame(bar, Phone.canvas.assassinationScene);

		target = (Creature) Phone.get(bar, "targetEnemy");
		while (Phone.screen() == 6) {
			throwAt(bar, target);
		}
		Phone.waitScreen(17);
		assertTrue(((Boolean) Phone.get("missionWon")).booleanValue());
		assertTrue(target.isGone());
		int elapsed = Phone.canvas.hud.getElapsed();
		int time = elapsed <= 15 ? 3000 : Math.max(0, 3000 - (elapsed - 15) * 100);
		int rate = 100 / num(bar, "shotsFired");
		assertEquals(time, Phone.canvas.timeBonus);
		assertEquals(rate, Phone.get("missionRate"));
		assertEquals(20 * rate + time + FoxyCanvas.tensRoundDelta(20 * rate + time), Phone.get("missionScore"));
	}

	/** Moves the crosshair onto a person with the arrow keys until the lock is on them, throws, and waits for the shuriken. */
	private static void throwAt(final LevelScreen bar, Creature who) throws Exception {
		Rect crosshair = (Rect) Phone.get(bar, "player");
		long end = System.currentTimeMillis() + 20000;
		while (Phone.screen() == 6 && !who.isGone()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (Phone.get(bar, "lockedEnemy") == who && num(bar, "messageCooldown") == 0) {
				Phone.key(Phone.FIRE);
				Phone.waitUntil(new Phone.Check() {
					boolean ok() throws Exception { return Phone.screen() != 6 || ((Vector) Phone.get(bar, "shurikens")).isEmpty(); }
				}, 5000);
				return;
			}
			int dx = who.x + who.width / 2 - crosshair.x;
			int dy = who.y + who.height / 2 - crosshair.y;
			if (Math.abs(dx) > Math.abs(dy)) {
				Phone.hold(dx < 0 ? Phone.LEFT : Phone.RIGHT);
			} else if (dy != 0) {
				Phone.hold(dy < 0 ? Phone.UP : Phone.DOWN);
			} else {
				Thread.sleep(40);
			}
		}
	}

	private static int num(Object o, String name) throws Exception {
		return ((Integer) Phone.get(o, name)).intValue();
	}

	/**
	 * A level of its own on map 1, stepped by the test alone (the game loop stays on the title),
	 * with keys sent to the level as the canvas passes them on.
	 */
	private static InfiltrationLevel standalone() throws Exception {
		Phone.waitScreen(1);
		Phone.canvas.menuIndex = 1;
		InfiltrationLevel level = new InfiltrationLevel(Phone.canvas);
		while (level.loadStep() < 100) {
		}
		level.load();
		level.reset();
		return level;
	}

	private static void step(InfiltrationLevel level, int ticks) {
		for (int i = 0; i < ticks; i++) {
			level.update();
		}
	}

	/** Holds a direction key until the check holds. */
	private static void walk(int key, Phone.Check done) throws Exception {
		if (done.ok()) {
			return;
		}
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		try {
			Phone.waitUntil(done, 20000);
		} finally {
			display.keyReleased(key);
		}
		Thread.sleep(60);
	}
}
