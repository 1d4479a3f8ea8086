/*
 * Launches the game once and checks its start-up states, then Continue and Exit from the main
 * menu. The tests share the run that j01 starts, so their names fix the order, and j17, which ends
 * the MIDlet, comes last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {

	@Test
	public void j01LaunchShowsSplashFlashAndLogoThenTheMainMenu() throws Exception {
		GameHost.start();
		List<Integer> states = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		long end = System.currentTimeMillis() + 8000;
		// The state is sampled every 5 ms, and an entry is kept only when the state changes,
		// together with the time it was first seen.
		while (GameController.currentState != 12 && System.currentTimeMillis() < end) {
			int state = GameController.currentState;
			if (states.isEmpty() || states.get(states.size() - 1) != state) {
				states.add(state);
				times.add(System.currentTimeMillis());
			}
			Thread.sleep(5);
		}
		states.add(GameController.currentState);
		times.add(System.currentTimeMillis());
		assertEquals(List.of(9, 10, 11, 12), states);
		// times[1] is when state 10 was first seen and times[2] when state 11 was, so this asks
		// that state 10 lasted at least 900 ms.
		assertTrue("flash lasts about a second", times.get(2) - times.get(1) >= 900);
	}

	@Test
	public void j13ContinueWithNothingSavedStartsStageOneWithThreeLives() throws Exception {
		GameHost.choose(1);
		assertEquals(32, GameController.currentState);
		assertEquals(1, GameController.level);
		assertEquals(3, GameController.livesLeft);
	}

	@Test
	public void j17ExitOnTheMainMenuEndsTheMidlet() throws Exception {
		GameHost.choose(5);
		GameHost.waitFor("the MIDlet to end", 2000, () -> MIDletBridge.getCurrentMIDlet() != GameHost.midlet);
		assertNotSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
