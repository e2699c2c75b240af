package Foxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** The duel (screen 7) against Lily (mission 8) and Rose (mission 27), and the story events around it. */
public class DuelTest {
	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	@Test
	public void lilyDuelFollowsItsIntroAndIsWonWithShurikenThenItsEndingPlays() throws Exception {
		Phone.startFresh();
		Phone.story(8);
		Phone.waitScreen(22);
		assertEquals(10, Phone.get("eventId"));
		pressUntil(Phone.FIRE, 7, 30000); // event 10 plays its script and hands over to the duel
		DuelScreen duel = Phone.canvas.duelScene;
		Fighter2 lily = units(duel)[0];
		// Lily has 200 hp and a shuriken takes 6 of them: the test leaves her the last one, and Foxy
		// hp to spare, and throws with keys, walking under her so that the cursor snaps to her.
		Phone.set(lily, "health", new Integer(1));
		Phone.canvas.progress.hp = 1000;
		long end = System.currentTimeMillis() + 40000;
		while (Phone.screen() == 7 && System.currentTimeMillis() < end) {
			int dx = lily.x + 7 - duel.player.x;
			if (Math.abs(dx) > 15) {
				Phone.hold(dx < 0 ? Phone.LEFT : Phone.RIGHT);
			} else {
				Phone.key('5');
				Thread.sleep(300);
			}
		}
		checkWin(duel, 50);
		pressUntil(Phone.FIRE, 22, 5000);
		assertEquals(11, Phone.get("eventId"));
		pressUntil(Phone.FIRE, 20, 10000); // event 11 ends on screen 10, which saves and opens the menu
		assertEquals(10, Phone.get("lastSel"));
	}

	@Test
	public void roseDuelPausesIsLostRetriedAndWonWithAKickThenHerEndingPlays() throws Exception {
		Phone.startFresh();
		Phone.story(27);
		Phone.waitScreen(7);
		DuelScreen duel = Phone.canvas.duelScene;
		Fighter2 rose = units(duel)[0];
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(28);
		Phone.set(rose, "health", new Integer(100));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(7);
		assertEquals(100, rose.getHealth()); // resumed, not restarted
		// Foxy has 80 hp and a hit takes 12 to 50: she is left 1 so the next hit ends the duel.
		Phone.canvas.progress.hp = 1;
		Phone.waitUntil(new Phone.Check() { boolean ok() throws Exception { return Phone.screen() == 17; } }, 40000);
		Phone.waitScreen(17);
		assertFalse(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(0, Phone.get("missionScore"));
		Phone.key(Phone.FIRE);
		Phone.waitScreen(24);
		Phone.key(Phone.FIRE); // retry: yes
		Phone.waitScreen(7);
		assertEquals(240, rose.getHealth());
		// Rose has 240 hp and the meter fills one a tick: the test leaves her 1 and fills the meter.
		Phone.set(rose, "health", new Integer(1));
		long end = System.currentTimeMillis() + 20000;
		while (Phone.screen() == 7 && System.currentTimeMillis() < end) {
			if (duel.player.getCharge() < 1000 && duel.player.getState() != 3) {
				duel.player.setCharge(1000);
			}
			Phone.key('0');
			Thread.sleep(300);
		}
		checkWin(duel, 200);
		pressUntil(Phone.FIRE, 22, 5000);
		assertEquals(16, Phone.get("eventId"));
		end = System.currentTimeMillis() + 30000;
		while (((Integer) Phone.get("eventId")).intValue() == 16 && System.currentTimeMillis() < end) {
			Phone.key(Phone.FIRE);
			Thread.sleep(200);
		}
		assertEquals(17, Phone.get("eventId")); // event 16 chains into event 17 on screen 22
		assertEquals(22, Phone.screen());
		assertTrue(((boolean[]) Phone.get("completed"))[16]);
	}

	@Test
	public void shurikenOnACloneRemovesOnlyItOnTheBossBothClones() throws Exception {
		Phone.startFresh();
		for (int mission = 8; mission <= 27; mission += 19) {
			DuelScreen duel = standalone(mission);
			Fighter2[] u = units(duel);
			boolean[] active = (boolean[]) Phone.get(duel, "unitActive");
			int hp = u[0].getHealth();
			split(duel);
			Fighter2 clone2 = u[2];
			assertTrue(u[1].isAttached() && clone2.isAttached() && !u[0].isAttached());
			throwAt(duel, 1, 1);
			assertTrue(active[0] && active[2] && !active[1]);
			assertSame(clone2, u[2]); // the special does not split again
			assertEquals(hp, u[0].getHealth());
			split(duel);
			throwAt(duel, 0, 2);
			assertTrue(active[0] && !active[1] && !active[2]);
			assertEquals(hp - (Phone.canvas.progress.attack - (mission == 8 ? 20 : 10)), u[0].getHealth());
			assertEquals(1000, duel.player.getCharge()); // a shuriken on the boss with clones out fills the meter
			// A hit of 15 is under Lily's defense of 20, so it costs 1; Rose's defense is 10.
			hp = u[0].getHealth();
			int x = u[0].x, y = u[0].y;
			duel.onEvent((byte) 0, duel.player, 0, 15, duel.player.x + 10, duel.player.y + 5, x + 12, y + 20);
			for (int t = 0; t < 120 && u[0].getHealth() == hp; t++) {
				u[0].setPosition(x, y);
				duel.update();
			}
			assertEquals(hp - (mission == 8 ? 1 : 5), u[0].getHealth());
		}
	}

	/**
	 * A boss short of stamina rolls again at once; when a count gate skips that second roll, she
	 * stays ready for the next decision rather than clearing ready with no action chosen.
	 */
	@Test
	public void aBossShortOfStaminaRollsAgainAndNeverLocksUp() throws Exception {
		Phone.startFresh();
		for (int mission = 8; mission <= 27; mission += 19) {
			Fighter2 boss = units(standalone(mission))[0];
			Method pick = Fighter2.class.getDeclaredMethod(mission == 8 ? "pickKindZeroAction" : "pickKindOneAction", new Class[0]);
			pick.setAccessible(true);
			for (int i = 0; i < 300; i++) {
				Phone.set(boss, "ready", Boolean.TRUE);
				Phone.set(boss, "stamina", new Integer(0));
				Phone.set(boss, "action", new Integer(99));
				// Each count lets its roll through once and starts again, so the same roll again
				// is skipped (Lily's gates for 2 and 3 open at 2; Rose's for 6 at 10 stays shut).
				String[] counts = {"countA", "countB", "countC", "countD", "countE"};
				for (int c = 0; c < counts.length; c++) {
					Phone.set(boss, counts[c], new Integer(mission == 8 && c < 2 ? 2 : 3));
				}
				pick.invoke(boss, new Object[0]);
				assertTrue(boss.getAction() != 99 || ((Boolean) Phone.get(boss, "ready")).booleanValue());
				Thread.sleep(1);
			}
		}
	}

	@Test
	public void foxyStopsAtBothEdgesOfTheScreen() throws Exception {
		Phone.startFresh();
		DuelScreen duel = standalone(8);
		duel.setBossState(6); // Lily held still
		PlayerSprite foxy = duel.player;
		// A step is 12 px plus the first suit's jump stat of 3.
		foxy.x = 14;
		foxy.onKeyPressed(Phone.LEFT);
		for (int i = 0; i < 4; i++) {
			duel.update();
		}
		assertEquals(0, foxy.x);
		foxy.onKeyReleased(Phone.LEFT);
		foxy.x = 136;
		foxy.onKeyPressed(Phone.RIGHT);
		for (int i = 0; i < 4; i++) {
			duel.update();
		}
		assertEquals(176 - foxy.width, foxy.x);
	}

	@Test
	public void kickNeedsAFullMeter() throws Exception {
		Phone.startFresh();
		DuelScreen duel = standalone(8);
		Fighter2 lily = units(duel)[0];
		// Lily is held still in the pose the story events use (state 6), so that her own moves,
		// which take the kick key from Foxy during her special, play no part.
		duel.setBossState(6);
		duel.player.setCharge(900);
		duel.onKeyPressed('0');
		for (int i = 0; i < 40; i++) {
			duel.update();
			assertTrue(duel.player.getState() != 3);
		}
		assertEquals(200, lily.getHealth());
		duel.player.setCharge(1000);
		duel.onKeyPressed('0');
		for (int i = 0; i < 5 && duel.player.getState() != 3; i++) {
			duel.update();
		}
		assertEquals(3, duel.player.getState());
		assertEquals(0, duel.player.getCharge());
		for (int i = 0; i < 80 && lily.getHealth() == 200; i++) {
			duel.update();
		}
		assertEquals(200 - (Phone.canvas.progress.kickPower - 20), lily.getHealth()); // the fire pillar under her
	}

	/** Score = hits x points + accuracy bonus + time bonus, rounded to tens, as the results screen shows. */
	private static void checkWin(DuelScreen duel, int points) throws Exception {
		Phone.waitScreen(17);
		assertTrue(((Boolean) Phone.get("missionWon")).booleanValue());
		int hits = ((Integer) Phone.get(duel, "shotsHit")).intValue();
		int rate = 100 * hits / ((Integer) Phone.get(duel, "shotsFired")).intValue();
		int time = 3600 - 20 * Phone.canvas.hud.getElapsed();
		int score = hits * points + Math.max(0, (rate - 50) * 80) + time;
		assertEquals(rate, Phone.get("missionRate"));
		assertEquals(time, Phone.canvas.timeBonus);
		assertEquals(score + FoxyCanvas.tensRoundDelta(score), Phone.get("missionScore"));
	}

	/** A duel of its own on the running canvas, stepped by the test alone; the game loop stays on the title. */
	private static DuelScreen standalone(int mission) throws Exception {
		Phone.waitScreen(1);
		Phone.canvas.menuIndex = (byte) mission;
		DuelScreen duel = new DuelScreen(Phone.canvas);
		while (duel.loadNext() < 100) {
		}
		duel.startDuel();
		duel.reset();
		return duel;
	}

	/** Starts the boss's special and steps until it has split into three. */
	private static void split(DuelScreen duel) throws Exception {
		Fighter2[] u = units(duel);
		Fighter2 before = u[1];
		duel.setBossState(10);
		for (int i = 0; i < 60 && u[1] == before; i++) {
			duel.update();
		}
		assertNotSame(before, u[1]);
		for (int i = 0; i < 3; i++) {
			u[i].setPosition(10 + 60 * i, u[0].y); // the three drift apart
		}
	}

	/**
	 * Throws a shuriken from Foxy at a unit, as PlayerSprite does, and steps until the given slot
	 * is freed; the units are held where they stand, so the hit does not depend on their moves.
	 */
	private static void throwAt(DuelScreen duel, int target, int freed) throws Exception {
		Fighter2[] u = units(duel);
		boolean[] active = (boolean[]) Phone.get(duel, "unitActive");
		int[] xy = new int[6];
		for (int i = 0; i < 3; i++) {
			xy[2 * i] = u[i].x;
			xy[2 * i + 1] = u[i].y;
		}
		duel.onEvent((byte) 0, duel.player, 0, Phone.canvas.progress.attack, duel.player.x + 10, duel.player.y + 5, xy[2 * target] + 12, xy[2 * target + 1] + 20);
		for (int t = 0; t < 120 && active[freed]; t++) {
			for (int i = 0; i < 3; i++) {
				u[i].setPosition(xy[2 * i], xy[2 * i + 1]);
			}
			duel.update();
		}
	}

	private static void pressUntil(int key, int screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (Phone.screen() != screen && System.currentTimeMillis() < end) {
			Phone.key(key);
			Thread.sleep(100);
		}
		Phone.waitScreen(screen);
	}

	private static Fighter2[] units(DuelScreen duel) throws Exception {
		return (Fighter2[]) Phone.get(duel, "units");
	}
}
