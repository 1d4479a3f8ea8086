/*
 * Walks the main menu, the in-game menu, options and help by key codes on one launched game shared
 * by all tests, checking the state number and menu fields after the keys. Name order puts j17,
 * which ends the MIDlet, last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void launch() throws Exception {
		GameHost.start();
		GameHost.toMenu();
	}

	static GameController game() {
		return GameHost.game;
	}

	@Test
	public void j02TheMainMenuHighlightWrapsAtBothEnds() throws Exception {
		GameHost.toMenu();
		// From entry 0, -1 wraps up to 5, -4 steps on to 0 and -3 goes back to 5. Two -2 presses
		// then go from 5 to 0 to 1, so -1 and -3 move back while -2 and -4 move on.
		while (game().menuIndex != 0) {
			GameHost.press(-1);
		}
		GameHost.press(-1);
		assertEquals(5, game().menuIndex);
		GameHost.press(-4);
		assertEquals(0, game().menuIndex);
		GameHost.press(-3);
		assertEquals(5, game().menuIndex);
		GameHost.press(-2, -2);
		assertEquals(1, game().menuIndex);
	}

	@Test
	public void j11TheRightSoftKeyPausesAndResumes() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		GameHost.press(-7);
		assertEquals(33, GameController.currentState);
		// While in state 33 the clock must not run: the value read here must survive 300 ms, and
		// after resuming it must fall below it.
		int time = GameController.timeLeft;
		Thread.sleep(300);
		assertEquals(time, GameController.timeLeft);
		GameHost.press(-7);
		assertEquals(32, GameController.currentState);
		GameHost.waitFor("the time to run", 1000, () -> GameController.timeLeft < time);
	}

	@Test
	public void j12TheInGameMenuResumesOpensOptionsAndSavesOnTheWayToTheMainMenu() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		GameHost.press(-6);
		assertEquals(20, GameController.currentState);
		GameHost.press(-5);
		assertEquals(32, GameController.currentState);
		// -6 opens the in-game menu (state 20) on its first entry, which resumes play; its second
		// entry opens options (16), and -7 there returns to 20.
		GameHost.press(-6, -2, -5);
		assertEquals(16, GameController.currentState);
		GameHost.press(-7);
		assertEquals(20, GameController.currentState);
		GameController.score = 55;
		GameHost.press(-2, -5);
		assertEquals(12, GameController.currentState);
		// abc's record 1 packs level times 10 plus lives, so stage 1 with 3 lives is 13; sd's
		// record 1 carries the current score 55 as its sixth int.
		assertEquals(1 * 10 + 3, GameHost.readInts("abc", 1)[0]);
		assertEquals(55, GameHost.readInts("sd", 6)[5]);
	}

	@Test
	public void j14OptionsOpenTwoToggleScreensAndAPage() throws Exception {
		GameHost.choose(2);
		assertEquals(16, GameController.currentState);
		int[] screens = { 18, 15, 19 };
		// helpPage follows the lit options entry, and entries 0, 1 and 2 open states 18, 15 and
		// 19. On 18 and 19, -2 sets the toggle to 1 and key 50 ('2') sets it back to 0. -7 then -2
		// return to options with the next entry lit.
		for (int item = 0; item < 3; item++) {
			assertEquals(item, game().helpPage);
			GameHost.press(-5);
			int screen = screens[item];
			GameHost.waitFor("screen " + screen, 1000, () -> GameController.currentState == screen);
			if (screen != 15) {
				GameHost.press(-2);
				assertEquals(1, screen == 18 ? game().soundToggle : game().optionToggle);
				GameHost.press(50);
				assertEquals(0, screen == 18 ? game().soundToggle : game().optionToggle);
			}
			GameHost.press(-7, -2);
			assertEquals(16, GameController.currentState);
		}
		GameHost.press(-7);
		assertEquals(12, GameController.currentState);
	}

	@Test
	public void j16HelpShowsItsPageUntilASoftKey() throws Exception {
		GameHost.choose(4);
		assertEquals(17, GameController.currentState);
		GameHost.press(-6);
		assertEquals(12, GameController.currentState);
	}

	@Test
	public void j17ExitInTheInGameMenuEndsTheMidlet() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		// -1 on the in-game menu's first entry wraps to its last entry, which ends the MIDlet.
		GameHost.press(-6, -1, -5);
		GameHost.waitFor("the MIDlet to end", 2000, () -> MIDletBridge.getCurrentMIDlet() != GameHost.midlet);
		assertNotSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
