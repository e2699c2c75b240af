package Foxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game the way org.microemu.app.Headless does (record stores in memory), but keeps the
 * emulator, so a test can quit the MIDlet and start it again over the same record stores. Keys go
 * through the emulator's display, as the keypad sends them.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static Common emulator;
	static FoxyCanvas canvas;

	/** The usual start of a test: empty record stores, then the game. */
	static FoxyCanvas startFresh() throws Exception {
		emulator();
		return start();
	}

	/** Sets up the emulator once, with empty record stores and no MIDlet running. */
	static synchronized void emulator() throws Exception {
		if (emulator == null) {
			Field f = Headless.class.getDeclaredField("emulator");
			f.setAccessible(true);
			emulator = (Common) f.get(new Headless());
			emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader", "system", "Foxy.Foxy"})),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		RecordStoreHelper.deleteRecordStore("Foxy_story");
		RecordStoreHelper.deleteRecordStore("Foxy_rank");
		RecordStoreHelper.deleteRecordStore("Foxy_option");
	}

	/** Starts (or starts again) the MIDlet Foxy.Foxy over the record stores as they are. */
	static synchronized FoxyCanvas start() throws Exception {
		emulator.initMIDlet(true);
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Display.setCurrent takes effect on the emulator's event thread.
		waitUntil(new Check() { boolean ok() { return Display.getDisplay(midlet).getCurrent() != null; } }, 5000);
		canvas = (FoxyCanvas) Display.getDisplay(midlet).getCurrent();
		// and the game loop has started
		waitUntil(new Check() { boolean ok() throws Exception { return ((Long) get("lastFrameTime")).longValue() != 0; } }, 5000);
		return canvas;
	}

	/** Quits the running game through its own exit path and waits until the emulator drops it. */
	static void quit() throws Exception {
		set("destroyed", Boolean.TRUE);
		waitUntil(new Check() { boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof Foxy); } }, 5000);
	}

	/**
	 * Saves a story whose free-mission list holds only the given mission, then plays from the
	 * title: title menu entry 1 (free missions), the list (21), the mission intro and loading, and
	 * waits for the mission's own screen (3 to 7).
	 */
	static void toMission(int mission, int screen) throws Exception {
		int[] story = new int[199];
		for (int i = 6; i < 34; i++) {
			story[i] = -1; // history
		}
		story[6] = 0;
		for (int i = 126; i < 154; i++) {
			story[i] = -1; // the cleared list the free missions come from
		}
		story[126] = mission;
		RecordStoreHelper.writeRecordInts("Foxy_story", story, 1);
		waitScreen(1);
		key(FIRE);
		waitScreen(16);
		key(DOWN);
		key(FIRE);
		waitScreen(21);
		keys(DOWN, mission); // the list has a row for every mission, empty but for this one
		key(FIRE);
		waitScreen(25);
		key(FIRE);
		waitScreen(screen);
	}

	/**
	 * Saves a story whose mission list holds only the given mission and plays it from the title
	 * through the story menus (only story play leads on to the story events and the retry screen):
	 * continue, MISSION, the mission, and fire once it has loaded (25).
	 */
	static void story(int mission) throws Exception {
		toMissionList(mission);
		key(FIRE); // the cursor rests on the one mission
		waitScreen(26);
		key(RIGHT_SOFT); // skips the mission intro
		waitScreen(25);
		key(FIRE);
	}

	/** Saves a story whose mission list holds only the given mission; continue, MISSION (23). */
	static void toMissionList(int mission) throws Exception {
		int[] story = new int[199];
		for (int i = 6; i < 154; i++) {
			story[i] = i < 34 || i >= 126 ? -1 : 0; // history and the cleared list empty
		}
		story[6] = mission;
		story[90] = 1; // completed[0]: the opening story event has been seen
		RecordStoreHelper.writeRecordInts("Foxy_story", story, 1);
		waitScreen(1);
		key(FIRE);
		waitScreen(16);
		key(FIRE); // story
		waitScreen(11);
		key(FIRE); // continue
		waitScreen(20);
		key(DOWN);
		key(FIRE); // MISSION
		waitScreen(23);
	}

	static void key(int code) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(60); // about one tick of the game loop
	}

	/** Holds a key for about one tick of the game loop, as walking needs. */
	static void hold(int code) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		Thread.sleep(50);
		display.keyReleased(code);
	}

	static void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	static Object get(String name) throws Exception {
		return get(canvas, name);
	}

	static void set(String name, Object value) throws Exception {
		set(canvas, name, value);
	}

	/** A private field of the canvas or of a scene or sprite. */
	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int screen() throws Exception {
		return ((Integer) get("screenId")).intValue();
	}

	/** Waits until the canvas shows the screen and has finished its setup (entering and busy clear). */
	static void waitScreen(final int id) throws Exception {
		waitUntil(new Check() {
			boolean ok() throws Exception {
				return screen() == id && !((Boolean) get("entering")).booleanValue() && !((Boolean) get("busy")).booleanValue();
			}
		}, 20000);
	}

	abstract static class Check {
		abstract boolean ok() throws Exception;
	}

	static void waitUntil(Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out" + (canvas == null ? "" : " on screen " + screen()));
			}
			Thread.sleep(20);
		}
	}
}
