/*
 * Starting fresh must yield a FoxyCanvas on screen 0, which then moves to screen 1 by itself.
 */
package Foxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsOnTheCanvasAndGoesFromSplashToTitle() throws Exception {
		assertTrue(Phone.startFresh() instanceof FoxyCanvas);
		assertEquals(0, Phone.screen());
		Phone.waitScreen(1);
		Phone.quit();
	}
}
