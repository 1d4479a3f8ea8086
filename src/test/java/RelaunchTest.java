/*
 * Starts the game over record stores written before the MIDlet starts, so it finds stage 7 with 2
 * lives in abc and five top scores in sd. The tests then check Continue, the leaderboard, and that
 * Continue opens every level with its preset blocks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game opened again over the record stores that an earlier run saved. */
public class RelaunchTest {

	@BeforeClass
	public static void launch() throws Exception {
		GameHost.start(() -> {
			ByteArrayOutputStream ranks = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(ranks);
			// abc's record 2 holds five ranking entries, each a UTF name followed by an int score.
			for (int i = 0; i < 5; i++) {
				out.writeUTF(String.valueOf(i + 1));
				out.writeInt(0);
			}
			// stage 7 with 2 lives, as saveProgress packs it
			GameHost.writeRecords("abc", GameHost.ints(72), ranks.toByteArray());
			// sd's single record holds the five top scores, highest first, followed by a sixth
			// int.
			GameHost.writeRecords("sd", GameHost.ints(900, 700, 500, 300, 100, 0));
		});
		GameHost.toMenu();
	}

	@Test
	public void j13ContinueOpensTheSavedStageWithTheSavedLives() throws Exception {
		GameHost.choose(1);
		assertEquals(32, GameController.currentState);
		assertEquals(7, GameController.level);
		assertEquals(2, GameController.livesLeft);
	}

	@Test
	public void j15TheLeaderboardShowsTheTopScoresOfEarlierRuns() throws Exception {
		GameHost.choose(3);
		assertEquals(14, GameController.currentState);
		assertArrayEquals(new int[] { 900, 700, 500, 300, 100 }, GameHost.game.topScores);
		GameHost.press(-7);
		assertEquals(12, GameController.currentState);
	}

	@Test
	public void everyLevelOpensFromContinueWithItsPresetBlocks() throws Exception {
		// The array is indexed by level; only levels 6 to 9, 12, 19 and 20 have presets, each
		// block taking three ints with its type third.
		int[][] presets = new int[21][];
		presets[6] = LevelData.blocks6;
		presets[7] = LevelData.blocks7;
		presets[8] = LevelData.blocks8;
		presets[9] = LevelData.blocks9;
		presets[12] = LevelData.blocks12;
		presets[19] = LevelData.blocks19;
		presets[20] = LevelData.blocks20;
		Image screen = Image.createImage(176, 208);
		for (int level = 1; level <= 20; level++) {
			// Each pass parks the game, writes the level with 3 lives as level × 10 + 3, and picks
			// Continue.
			GameHost.idle();
			GameHost.writeRecords("abc", GameHost.ints(level * 10 + 3));
			GameHost.choose(1);
			assertEquals(level, GameController.level);
			GameHost.game.gameScreen.paint(screen.getGraphics());
			int blocks = presets[level] == null ? 0 : presets[level].length / 3;
			assertEquals("level " + level, blocks, GameController.objectCount);
			for (int i = 0; i < blocks; i++) {
				assertEquals(presets[level][3 * i + 2], GameHost.game.placedBlocks[i][2]);
			}
		}
	}
}
