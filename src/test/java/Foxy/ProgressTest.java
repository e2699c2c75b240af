package Foxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ProgressTest {
	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	@Test
	public void aWonMissionRaisesExperienceAndSuitLevelWhichSurviveARestart() throws Exception {
		Phone.startFresh();
		Phone.waitScreen(1);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(16);
		Phone.key(Phone.FIRE); // new game
		Phone.waitScreen(22);
		Phone.key(Phone.RIGHT_SOFT); // skip the intro
		Phone.waitScreen(20);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // MISSION
		Phone.waitScreen(23);
		Phone.key(Phone.FIRE); // mission 1
		Phone.waitScreen(25);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(35); // how to play, shown once
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(3);
		// The scene reports its win to the canvas: score 300, rate 90 %.
		Phone.canvas.onEvent((byte) 8, null, 300, 90, 1, 0, 0, 0);
		Phone.waitScreen(17);
		Progress progress = (Progress) Phone.get("progress");
		// 300 passes the 100 needed for suit level 1, and 200 stays towards the 250 of level 2.
		assertEquals(1, progress.stage);
		assertEquals(200, progress.experience);
		assertEquals(300, progress.points);
		assertEquals(90, progress.rate);
		assertTrue(((Boolean) Phone.get("levelChanged")).booleanValue());
		Phone.key(Phone.FIRE); // the level-up banner
		Phone.key(Phone.FIRE);
		Phone.waitScreen(20);
		Phone.quit();

		Phone.start();
		Phone.waitScreen(1);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(16);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(11);
		Phone.key(Phone.FIRE); // continue
		Phone.waitScreen(20);
		progress = (Progress) Phone.get("progress");
		assertEquals(1, progress.stage);
		assertEquals(200, progress.experience);
		Phone.keys(Phone.DOWN, 2);
		Phone.key(Phone.FIRE); // LABORATORY
		Phone.waitScreen(14);
		Phone.key(Phone.RIGHT); // the new suit can be chosen, and no further
		Phone.key(Phone.RIGHT);
		assertEquals(1, ((Integer) Phone.get("selectedIndex")).intValue());
	}
}
