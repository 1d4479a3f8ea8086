/*
 * Starts the game with the trial store already counting ten launches, then checks that no
 * GameController is made, the state reads -1 and an Alert is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class TrialTest {

	@Test
	public void j01WithTheTrialUsedUpNoGameStarts() throws Exception {
		// ten launches already counted in the trial's own store
		GameHost.start(() -> GameHost.writeRecords("trial", GameHost.ints(10)));
		Thread.sleep(500);
		assertNull(GameHost.midlet.game);
		assertEquals(-1, GameController.currentState);
		assertTrue(GameHost.midlet.display.getCurrent() instanceof Alert);
	}
}
