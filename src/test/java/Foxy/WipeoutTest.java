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

/** Wipe Out (WipeoutStage, screen 3) and Destruction (WipeoutScene, screen 4), played through the canvas. */
public class WipeoutTest {
	@Before
	public void start() throws Exception {
		Phone.startFresh();
	}

	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	@Test
	public void wipeOutIsLostThenRetriedAndWon() throws Exception {
		Phone.story(26);
		Phone.waitScreen(3); // mission 27: most of its enemies shoot back
		final Object stage = Phone.get("wipeOutScene");
		Progress progress = (Progress) Phone.get("progress");
		// Losing takes six hits, one every few seconds; leave Foxy one hit from the end.
		progress.hp = 20 - progress.defense;
		Phone.waitScreen(17);
		lostToHits(progress);
		assertFalse(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(Phone.get("missionScore"), Phone.get(stage, "score"));
		Phone.key(Phone.FIRE);
		Phone.waitScreen(24);
		Phone.key(Phone.FIRE); // retry: yes
		Phone.waitScreen(3);
		assertSame(stage, Phone.get("wipeOutScene"));
		assertEquals(progress.maxHp, progress.hp);

		// A kill lowers "target x 45" by the enemy's tier and floats its doubled points.
		shoot(stage, new Phone.Check() { boolean ok() throws Exception { return target(stage) < 45; } });
		int tier = 45 - target(stage);
		boolean popup = false;
		Object[] effects = ((Vector) Phone.get("effects")).toArray();
		for (int i = 0; i < effects.length; i++) {
			popup |= ((Countdown) effects[i]).value == 2 * Fighter.KILL_POINTS[tier - 1];
		}
		assertTrue(popup);

		// 45 targets take minutes; the next kill ends the mission, before the enemies' shots can.
		Phone.set(stage, "targetsLeft", Integer.valueOf(1));
		progress.hp = progress.maxHp;
		shoot(stage, new Phone.Check() { boolean ok() throws Exception { return Phone.screen() == 17; } });
		Phone.waitScreen(17);
		assertTrue(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(0, target(stage));
		int score = ((Integer) Phone.get("missionScore")).intValue();
		int rate = ((Integer) Phone.get("missionRate")).intValue();
		assertEquals(score, num(stage, "score"));
		assertEquals(num(stage, "hits") * 100 / num(stage, "shotsFired"), rate);
		assertEquals(3600 - 20 * ((GameClock) Phone.get("hud")).getElapsed(), ((Integer) Phone.get("timeBonus")).intValue(), 20);
		assertEquals(score, progress.points);
		assertEquals(rate, progress.rate);
	}

	@Test
	public void retryNoAfterALostMissionPaintsMissionSelect() throws Exception {
		Phone.story(0);
		Phone.waitScreen(3); // mission 1, Wipe Out
		// Mission 1's enemies seldom shoot; at no health the stage marks the loss on its next tick.
		((Progress) Phone.get("progress")).hp = 0;
		Phone.waitScreen(17);
		assertFalse(((Boolean) Phone.get("missionWon")).booleanValue());
		Phone.key(Phone.FIRE);
		Phone.waitScreen(24);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // retry: no
		Phone.waitScreen(23);
		Phone.canvas.paint(Image.createImage(176, 208).getGraphics());
	}

	@Test
	public void destructionIsLostThenRetriedAndWon() throws Exception {
		Phone.story(7);
		Phone.waitScreen(4); // mission 8
		Object scene = Phone.get("destructionScene");
		Progress progress = (Progress) Phone.get("progress");
		// Losing takes six bomber hits; leave Foxy one hit from the end.
		progress.hp = 20 - progress.defense;
		Phone.waitScreen(17);
		lostToHits(progress);
		assertFalse(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(Phone.get("missionScore"), Phone.get(scene, "score"));
		Phone.key(Phone.FIRE);
		Phone.waitScreen(24);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(4);
		assertSame(scene, Phone.get("destructionScene"));
		assertEquals(progress.maxHp, progress.hp);
		assertEquals(18, num(scene, "enemiesLeft"));

		// The 18 objects take some 200 shots; keep only object 16, the lowest one above Foxy, and
		// fire (auto-fire stays on) before the first bomber comes, some 100 ticks after the start.
		boolean[] alive = (boolean[]) Phone.get(scene, "enemyAlive");
		for (int i = 0; i < alive.length; i++) {
			alive[i] = i == 16;
		}
		Phone.set(scene, "enemiesLeft", Integer.valueOf(1));
		Phone.key(Phone.FIRE);
		Phone.waitScreen(17);
		assertTrue(((Boolean) Phone.get("missionWon")).booleanValue());
		assertEquals(0, num(scene, "enemiesLeft"));
		int score = ((Integer) Phone.get("missionScore")).intValue();
		int rate = ((Integer) Phone.get("missionRate")).intValue();
		assertEquals(score, num(scene, "score"));
		assertEquals(num(scene, "hits") * 100 / num(scene, "shotsFired"), rate);
		assertEquals(3000 - 30 * ((GameClock) Phone.get("hud")).getElapsed(), ((Integer) Phone.get("timeBonus")).intValue(), 30);
		assertEquals(score, progress.points);
		assertEquals(rate, progress.rate);
	}

	@Test
	public void ninjutsuAfterThePickupBurnsEveryEnemyOnTheField() throws Exception {
		Phone.toMission(0, 3);
		final Object stage = Phone.get("wipeOutScene");
		final boolean[] active = (boolean[]) Phone.get(stage, "enemyActive");
		Phone.waitUntil(new Phone.Check() { boolean ok() { return active[0]; } }, 10000);
		// The pickup drops at random from one kill in five and must then be hit; hand it over.
		Phone.set(stage, "pickupCollected", Boolean.TRUE);
		Phone.key(Phone.DOWN);
		Phone.waitUntil(new Phone.Check() { boolean ok() throws Exception { return ((Boolean) Phone.get(stage, "waveRunning")).booleanValue(); } }, 3000);
		// Nothing moves while the fire pillars rise, so the enemies now on the field are the ones it burns.
		Fighter[] enemies = (Fighter[]) Phone.get(stage, "enemies");
		int tiers = 0;
		int points = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (active[i]) {
				int variant = ((Byte) Phone.get(enemies[i], "variant")).byteValue();
				tiers += variant + 1;
				points += 2 * Fighter.KILL_POINTS_ALT[variant];
			}
		}
		assertTrue(tiers > 0);
		final int left = 20 - tiers;
		Phone.waitUntil(new Phone.Check() { boolean ok() throws Exception { return target(stage) == left; } }, 10000);
		assertEquals(points, num(stage, "score"));
		assertFalse(((Boolean) Phone.get(stage, "pickupCollected")).booleanValue());
	}

	@Test
	public void pauseResumesTheMissionOrQuitsToTheTitle() throws Exception {
		Phone.toMission(0, 3);
		Object stage = Phone.get("wipeOutScene");
		final GameClock clock = (GameClock) Phone.get("hud");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(28);
		final int time = clock.getElapsed();
		Thread.sleep(1100);
		assertEquals(time, clock.getElapsed());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(3);
		// Resumed as it was, not built again: same stage, same clock, running again.
		assertSame(stage, Phone.get("wipeOutScene"));
		assertSame(clock, Phone.get("hud"));
		Phone.waitUntil(new Phone.Check() { boolean ok() { return clock.getElapsed() > time; } }, 3000);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(28);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(1);
	}

	/** Each hit took 20 - defense; shots landing on the same tick as the last hit count too. */
	private static void lostToHits(Progress progress) {
		assertTrue(progress.hp <= 0);
		assertEquals(0, progress.hp % (20 - progress.defense));
	}

	private static void shoot(Object stage, Phone.Check done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.ok()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Fighter[] enemies = (Fighter[]) Phone.get(stage, "enemies");
			boolean[] active = (boolean[]) Phone.get(stage, "enemyActive");
			int key = 0;
			for (int i = 0; i < enemies.length; i++) {
				Fighter enemy = enemies[i];
				if (active[i] && enemy != null && ((Byte) Phone.get(enemy, "variant")).byteValue() != 3) {
					int row = enemy.y < WipeoutStage.enemyLaneY[1] ? 0 : enemy.y < WipeoutStage.enemyLaneY[2] ? 1 : 2;
					// a walking enemy (state 1) is aimed at where it stops, the x in its target
					int x = ((Byte) Phone.get(enemy, "state")).byteValue() == 1 ? num(enemy, "target") : enemy.x;
					int column = x < 62 ? 0 : x < 116 ? 1 : 2;
					key = '1' + row * 3 + column;
				}
			}
			if (key == 0) {
				Thread.sleep(40);
			} else {
				Phone.key(key);
			}
		}
	}

	private static int target(Object stage) throws Exception {
		return num(stage, "targetsLeft");
	}

	private static int num(Object o, String name) throws Exception {
		return ((Integer) Phone.get(o, name)).intValue();
	}



}
