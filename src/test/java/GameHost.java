/*
 * Runs GameMidlet inside this JVM for the tests and puts the game into known states. start builds
 * the emulator's Common, runs an optional setup step, and starts the MIDlet. It then keeps the
 * MIDlet and its GameController in static fields that every helper and test reads. press feeds key
 * codes to the display and waits for them to be handled, and waitFor polls a condition against a
 * deadline. toMenu, choose, newGame, idle and runFrom build on these two. writeRecords, ints,
 * record and readInts write and read record stores as data streams of ints and strings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts GameMidlet in this JVM the way MicroEmulator's Headless host does, with the record stores
 * in memory, and hands keys to the canvas as the host does.
 */
final class GameHost {
	static GameMidlet midlet;
	static GameController game;

	interface Setup {
		void run() throws Exception;
	}

	static void start() throws Exception {
		start(() -> {});
	}

	/** Headless.main's own steps; before runs once the record stores exist, before the MIDlet starts. */
	static void start(Setup before) throws Exception {
		// Reflection reads the private emulator field of a new Headless. initParams and initMIDlet
		// are then called on it in the order Headless.main uses.
		Field emulatorField = Headless.class.getDeclaredField("emulator");
		emulatorField.setAccessible(true);
		Common emulator = (Common) emulatorField.get(new Headless());
		// --rms memory keeps the record stores in memory, and --appclassloader system loads
		// GameMidlet from the test class path; the last argument names the MIDlet class.
		emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "GameMidlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// Because this runs after initParams but before initMIDlet, records it writes are already
		// there when the MIDlet's startup reads them; RelaunchTest and TrialTest rely on this.
		before.run();
		emulator.initMIDlet(true);
		// Every start replaces midlet and game, and every helper below works on what the last
		// start left here.
		midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.game;
	}

	/** Hands each key to the display on the host's event thread, and waits until it is handled. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		}
		// The callSerially marker is queued behind the keys on the host's event thread, so once
		// the latch opens, every key before it has been handled.
		CountDownLatch handled = new CountDownLatch(1);
		midlet.display.callSerially(handled::countDown);
		// a MIDlet that has ended handles nothing more
		if (!handled.await(2, TimeUnit.SECONDS) && MIDletBridge.getCurrentMIDlet() == midlet) {
			throw new AssertionError("keys not handled");
		}
	}

	/**
	 * done is tested before the deadline, so a condition that is already true returns at once, and
	 * one met during the last 5 ms sleep still passes.
	 */
	static void waitFor(String what, long millis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	static void toMenu() throws InterruptedException {
		// The change is asked for only when the state is not already 12, the state these tests
		// treat as the main menu; waitFor covers a state that reads 12 only later.
		if (GameController.currentState != 12) {
			game.changeState(12);
		}
		waitFor("the main menu", 5000, () -> GameController.currentState == 12);
	}

	/** Picks a main menu entry by the keys. */
	static void choose(int entry) throws InterruptedException {
		toMenu();
		// -2 moves the highlight on by one and wraps, as MenuTest traces from 5 to 0 to 1. Any
		// entry from 0 to 5 is therefore reached, but an entry outside that range loops for ever.
		while (game.menuIndex != entry) {
			press(-2);
		}
		press(-5);
	}

	static void newGame() throws InterruptedException {
		choose(0);
		waitFor("the new game", 1000, () -> GameController.currentState == 32);
	}

	static void waitRunning() throws InterruptedException {
		waitFor("the player to run", 3000, () -> GameController.currentState == 32 && !game.playerStarting);
	}

	/** Parks the game on the leaderboard, whose tick does nothing, so a test can set the board. */
	static void idle() throws InterruptedException {
		// changeState is asked again every 150 ms until the state reads 14, so the game is parked
		// before a caller touches its fields.
		do {
			game.changeState(14);
			Thread.sleep(150);
		} while (GameController.currentState != 14);
	}

	/** Sets the player on a cell of the level, running, as if its 13 blinking ticks were over. */
	static void runFrom(int level, int row, int col, int dir) throws InterruptedException {
		// Parking first keeps the game's own tick from moving anything while the level and player
		// are set. Callers then switch back with changeState(32) or call updateGame by hand.
		idle();
		game.selectedLevel = level;
		game.initLevel();
		GameController.livesLeft = 3;
		game.placePlayerAt(row, col, dir, 100);
		game.frameCounter = 13;
		game.playerStarting = false;
	}

	/** Writes records 1, 2, ... of the store, as the game's own saves lay them out. */
	static void writeRecords(String store, byte[]... records) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Ids below getNextRecordID are taken as existing and overwritten, and the rest are added.
		// On an empty store, two records therefore get ids 1 and 2; this lines up only while the
		// store's ids run from 1 without gaps.
		for (int id = 1; id <= records.length; id++) {
			if (id < rs.getNextRecordID()) {
				rs.setRecord(id, records[id - 1], 0, records[id - 1].length);
			} else {
				rs.addRecord(records[id - 1], 0, records[id - 1].length);
			}
		}
		rs.closeRecordStore();
	}

	/**
	 * Each value becomes four big-endian bytes, so ints(72) is a 4-byte record and ints(900, 700,
	 * 500, 300, 100, 0) is a 24-byte one.
	 */
	static byte[] ints(int... values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int value : values) {
			out.writeInt(value);
		}
		return bytes.toByteArray();
	}

	static DataInputStream record(String store, int id) throws Exception {
		// The store must already exist, since it is opened without create.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(id);
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	static int[] readInts(String store, int count) throws Exception {
		// Only record 1 is read, count ints from its start; for example, readInts("sd", 6)[5] is
		// that record's sixth int.
		DataInputStream in = record(store, 1);
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = in.readInt();
		}
		return values;
	}
}
