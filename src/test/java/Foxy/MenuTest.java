package Foxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu jobs, played from the title with the keys a user presses. */
public class MenuTest {
	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	private static void toTitleMenu() throws Exception {
		Phone.waitScreen(1);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(16);
	}

	@Test
	public void newGameIsSavedAndContinuedAfterARestart() throws Exception {
		Phone.startFresh();
		toTitleMenu();
		Phone.key(Phone.FIRE); // New game: no save yet, so straight to the story menu and its first event
		Phone.waitScreen(22);
		assertEquals(0, ((Integer) Phone.get("eventId")).intValue());
		Phone.key(Phone.RIGHT_SOFT); // skip the intro
		Phone.waitScreen(20);
		assertEquals(4, ((String[]) Phone.get("menuLabels")).length);
		Phone.quit();

		Phone.start();
		toTitleMenu();
		Phone.key(Phone.FIRE);
		Phone.waitScreen(11); // a save exists: the load prompt
		Phone.key(Phone.FIRE); // continue
		Phone.waitScreen(20);
		assertTrue(((boolean[]) Phone.get("completed"))[0]);
		assertEquals(4, ((String[]) Phone.get("menuLabels")).length);
	}

	@Test
	public void soundVolumeIsSavedAppliedAndReadBack() throws Exception {
		Phone.startFresh();
		toTitleMenu();
		Phone.keys(Phone.DOWN, 3);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(32);
		Phone.keys(Phone.LEFT, 3); // volume 3 -> 0: the music stops
		assertEquals(0, ((Integer) Phone.get("soundLevel")).intValue());
		assertNull(Phone.get("bgmPlayer"));
		Phone.key(Phone.RIGHT); // 1: music plays again
		assertNotNull(Phone.get("bgmPlayer"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(16);
		Phone.quit();

		Phone.start();
		assertEquals(1, ((Integer) Phone.get("soundLevel")).intValue());
		assertTrue(((Boolean) Phone.get("needsMusic")).booleanValue());
		assertEquals(20, ((Integer) Phone.get("volumeLevel")).intValue());
	}

	@Test
	public void rankingsAreShownAndReset() throws Exception {
		Phone.emulator();
		int[] ranks = new int[174];
		ranks[0] = 900;
		ranks[1] = 75;
		ranks[6] = 400; // mission 0's table
		ranks[7] = 50;
		RecordStoreHelper.writeRecordInts("Foxy_rank", ranks, 1);
		Phone.start();
		toTitleMenu();
		Phone.keys(Phone.DOWN, 2);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(15);
		int[][] best = (int[][]) Phone.get("bestScores");
		assertArrayEquals(new int[] {900, 75}, best[0]);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(33);
		Phone.key(Phone.FIRE); // yes
		Phone.waitScreen(15);
		assertArrayEquals(new int[] {0, 0}, best[0]);
		Phone.key(Phone.RIGHT); // mission 0's table
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(33);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(15);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(16);
		Phone.quit();

		// the resets last over a restart
		assertArrayEquals(new int[174], RecordStoreHelper.readRecordInts("Foxy_rank", 174, 1));
		Phone.start();
		toTitleMenu();
		Phone.keys(Phone.DOWN, 2);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(15);
		assertArrayEquals(new int[] {0, 0}, ((int[][]) Phone.get("bestScores"))[0]);
		assertArrayEquals(new int[] {0, 0}, ((int[][][]) Phone.get("levelGrid"))[0][0]);
	}

	@Test
	public void fireOnAnEmptyMissionRowDoesNothingAndTheMissionLoadsUnderItsNumber() throws Exception {
		Phone.startFresh();
		Phone.toMissionList(2); // the list shows mission 2 on its own row, the cursor on it
		Phone.key(Phone.DOWN); // an empty row ("???????")
		Phone.key(Phone.FIRE);
		Thread.sleep(200);
		assertEquals(23, Phone.screen());
		Phone.key(Phone.UP);
		assertEquals(2, ((Integer) Phone.get("selectedIndex")).intValue());
		Phone.key(Phone.FIRE);
		Phone.waitScreen(26);
		Phone.key(Phone.RIGHT_SOFT); // skips the intro
		Phone.waitScreen(25);
		Image shot = Image.createImage(176, 208);
		Phone.canvas.paint(shot.getGraphics());
		int[] pixel = new int[1];
		// The label before the number, from /ingame-menu.png, 12 px tall from y 173; its last
		// rows lie below the panel strip above it.
		shot.getRGB(pixel, 0, 1, 63, 184, 1, 1);
		assertEquals(0xC8C8DC, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void resetAllDeletesRanksAndStory() throws Exception {
		Phone.emulator();
		RecordStoreHelper.writeRecordInts("Foxy_rank", new int[174], 1);
		RecordStoreHelper.writeRecordInts("Foxy_story", new int[199], 1);
		Phone.start();
		toTitleMenu();
		Phone.keys(Phone.DOWN, 3);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(32);
		Phone.keys(Phone.DOWN, 2);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(36);
		Phone.key(Phone.FIRE); // yes
		Phone.waitScreen(32);
		assertEquals(0, RecordStoreHelper.getRecordCount("Foxy_rank"));
		assertEquals(0, RecordStoreHelper.getRecordCount("Foxy_story"));
	}

	@Test
	public void rightSoftKeyOnTheTitleQuits() throws Exception {
		Phone.startFresh();
		Phone.waitScreen(1);
		Thread.sleep(600); // the title takes keys once its intro has run
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil(new Phone.Check() { boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof Foxy); } }, 5000);
		assertFalse(((Thread) Phone.get("gameThread")).isAlive());
	}
}
