/*
 * Calls the canvas's private loadText by reflection for every listed bar and every story event,
 * checking how many text blocks each leaves in helpPages.
 */
package Foxy;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class TextTest {
	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	/**
	 * Returns the size of helpPages after loadText runs, with true for bar text and false for
	 * story text.
	 */
	private static int blocks(Method loadText, boolean bar) throws Exception {
		loadText.invoke(Phone.canvas, new Object[] {Boolean.valueOf(bar)});
		return ((Vector) Phone.get("helpPages")).size();
	}

	@Test
	public void barAndStoryTextsLoadThroughTheCanvasReader() throws Exception {
		Phone.startFresh();
		Phone.waitScreen(1);
		// loadText counts blocks in a field the screens also use, so the loop is paused the way
		// the phone pauses it when the canvas is hidden.
		Phone.canvas.hideNotify();
		// Gives the loop time to stop before helpPages is touched.
		Thread.sleep(100);
		Method loadText = FoxyCanvas.class.getDeclaredMethod("loadText", new Class[] {boolean.class});
		loadText.setAccessible(true);
		// Each pair is a location and the bar id written into barIds[0].
		int[][] bars = {{0, 1}, {1, 1}, {2, 2}, {2, 3}, {2, 11}, {2, 17}, {3, 4}, {3, 12}, {3, 18}, {4, 5}, {4, 6}, {4, 7}, {4, 13},
				{5, 8}, {5, 14}, {6, 9}, {6, 15}, {7, 10}};
		for (int i = 0; i < bars.length; i++) {
			Phone.set("location", Byte.valueOf((byte) bars[i][0]));
			((int[]) Phone.get("barIds"))[0] = bars[i][1];
			Phone.set("selectedIndex", Integer.valueOf(0));
			assertTrue("bar_" + bars[i][0] + "_" + bars[i][1], blocks(loadText, true) >= 1);
		}
		// needed[e] is the fewest blocks event e must load.
		int[] needed = {6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 15, 1, 1, 13, 1, 1, 4, 12};
		for (int event = 0; event < needed.length; event++) {
			Phone.set("eventId", Integer.valueOf(event));
			assertTrue("evt_" + event, blocks(loadText, false) >= needed[event]);
		}
		Phone.canvas.showNotify();
	}
}
