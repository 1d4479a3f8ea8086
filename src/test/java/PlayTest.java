/*
 * Plays the game through keys and through its own fields: new game, cursor and blocks, bounces,
 * items, hazards, winning, time-outs and number glyphs. Tests that need exact steps park the game
 * with GameHost.runFrom and call updateGame, collectItems or Hazard.checkHit themselves. Cells sit
 * at pixel x = 11 + 17 × column and y = 45 + 19 × row + 6, so row 1, column 7 is (130, 70).
 * playerState holds x, y, a direction (1 up, 2 down, 3 left, 4 right) and a fourth value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

	@BeforeClass
	public static void launch() throws Exception {
		GameHost.start();
		GameHost.toMenu();
	}

	static GameController game() {
		return GameHost.game;
	}

	@Test
	public void j03NewGameStartsLevelOneAndThePlayerRunsAfterBlinking() throws Exception {
		GameHost.newGame();
		assertEquals(1, GameController.level);
		assertEquals(3, GameController.livesLeft);
		assertEquals(0, GameController.score);
		assertEquals(1125, GameController.timeLeft);
		// level 1 starts at row 1, column 7, running left
		assertArrayEquals(new int[] { 130, 70, 3, 100 }, GameController.playerState);
		// Up to tick 12 the player blinks in place at x 130. By tick 20 it has moved 16 px and
		// timeLeft has fallen by 24, which is 2 px and 3 units for each of the 8 ticks after 12.
		GameHost.waitFor("tick 12", 3000, () -> game().frameCounter == 12);
		assertTrue(game().playerStarting);
		assertEquals(130, GameController.playerState[0]);
		GameHost.waitFor("tick 20", 3000, () -> game().frameCounter == 20);
		// The short sleep lets tick 20's update finish before the values are read.
		Thread.sleep(30);
		assertFalse(game().playerStarting);
		assertEquals(130 - 2 * 8, GameController.playerState[0]);
		assertEquals(1125 - 3 * 8, GameController.timeLeft);
	}

	@Test
	public void j04CursorStaysOnTheBoardAndSelectPlacesThenTurnsABlock() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		// -1, -3, 50 and 52 push the cursor at its starting corner and leave both values at 0.
		// Nine rounds of -2 and 54 stop them at 7 and 8, the board's far limits.
		GameHost.press(-1, -3, 50, 52);
		assertEquals(0, GameController.cursorX);
		assertEquals(0, GameController.cursorY);
		for (int i = 0; i < 9; i++) {
			GameHost.press(-2, 54);
		}
		assertEquals(7, GameController.cursorX);
		assertEquals(8, GameController.cursorY);
		GameHost.press(-5);
		assertEquals(1, GameController.objectCount);
		assertArrayEquals(new int[] { 7, 8, 1 }, game().placedBlocks[0]);
		// '5' (key 53) on the cursor's block cycles its type 1, 2, 3, 4, 1 and sets currentTile to
		// match, without adding a block.
		for (int type : new int[] { 2, 3, 4, 1 }) {
			GameHost.press('5');
			assertEquals(type, game().placedBlocks[0][2]);
			assertEquals(type, GameController.currentTile);
		}
		assertEquals(1, GameController.objectCount);
	}

	@Test
	public void j05TheEdgeAndABlockSendTheRunningPlayerBack() throws Exception {
		GameHost.runFrom(1, 1, 1, 3);
		game().changeState(32);
		// Starting at column 1 running left (3), the player turns right (4) at x 7 or less, which
		// is left of column 0's x of 11.
		GameHost.waitFor("the left edge", 3000, () -> GameController.playerState[2] == 4);
		assertTrue(GameController.playerState[0] <= 7);
		// a type 1 block on row 1, column 3 sends back a player running right into it
		GameHost.press(-2, -4, -4, -4, -5);
		GameHost.waitFor("the block", 5000, () -> GameController.playerState[2] == 3);
		// turned before reaching the block's cell
		assertTrue(GameController.playerState[0] + 16 < 11 + 17 * 3 + 8);
	}

	@Test
	public void j06TheItemTouchedIsTakenForItsScore() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		// -2, -4, -5 move the cursor to row 1, column 1 and place a type 1 block there; a type 1
		// item is worth 20.
		GameHost.press(-2, -4, -5);
		// level 1's item, type 1, stands on row 2, column 1 below the turn
		GameHost.waitFor("the item", 12000, () -> game().items[0][3] == 0);
		assertEquals(20, GameController.score);
	}

	@Test
	public void j07HazardsSendThePlayerBackAndTheBlockageHoldsThenLetsItThrough() throws Exception {
		// level 2 has a fixed hazard on row 3, column 6
		GameHost.runFrom(2, 3, 4, 4);
		game().changeState(32);
		GameHost.waitFor("the bounce", 3000, () -> GameController.playerState[2] == 3);
		// level 5 has a blockage on row 3, column 3
		GameHost.runFrom(5, 3, 1, 4);
		game().changeState(32);
		GameHost.waitFor("the hold", 3000, () -> GameController.playerState[3] == 102);
		int heldAt = GameController.playerState[0];
		Thread.sleep(300);
		assertEquals(102, GameController.playerState[3]);
		assertEquals(heldAt, GameController.playerState[0]);
		// 11 + 17 × 3 + 17 = 79 is column 4's x, so the player has passed the blockage's cell and
		// is still running right.
		GameHost.waitFor("the release", 3000, () -> GameController.playerState[0] > 11 + 17 * 3 + 17);
		assertEquals(4, GameController.playerState[2]);
	}

	@Test
	public void j08WinningLevelOneByTheKeysOpensLevelTwoAndSavesProgress() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		GameHost.press(-2, -4, -5);
		GameHost.waitFor("the win", 15000, () -> GameController.currentState == 35);
		GameHost.waitFor("level 2", 3000, () -> GameController.currentState == 32);
		assertEquals(2, GameController.level);
		assertTrue("the stage number shows", game().levelTimer < 10);
		// After the win, abc holds 23: stage 2 with 3 lives.
		assertEquals(2 * 10 + 3, GameHost.readInts("abc", 1)[0]);
	}

	@Test
	public void j09WinningTheLastLevelReturnsToTheMenuWithTheHighScoreSaved() throws Exception {
		int[] target = LevelData.targets[19];
		// from gives the cell one step before the target for each entry direction. Running up (1)
		// starts a row below, running down a row above, running left a column to the right, and
		// running right a column to the left. targets[19] belongs to level 20.
		int[][] from = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		GameHost.runFrom(20, target[0] + from[target[2] - 1][0], target[1] + from[target[2] - 1][1], target[2]);
		GameController.score = 98765;
		game().changeState(32);
		GameHost.waitFor("the pass screen", 3000, () -> GameController.currentState == 35);
		// 2.5 s later the last level's pass screen still shows; only -7 leaves it for the menu.
		Thread.sleep(2500);
		assertEquals(35, GameController.currentState);
		GameHost.press(-7);
		assertEquals(12, GameController.currentState);
		assertEquals(98765, GameHost.readInts("sd", 1)[0]);
	}

	@Test
	public void j10TimeOutCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
		GameHost.newGame();
		GameHost.waitRunning();
		// -5 places a block at the cursor and -2 moves the cursor, so the lost life must put the
		// cursor back to 0 but keep the block.
		GameHost.press(-5, -2);
		GameController.timeLeft = 3;
		GameHost.waitFor("a life lost", 4000, () -> GameController.livesLeft == 2);
		assertEquals(1125, GameController.timeLeft);
		assertEquals(0, GameController.cursorX);
		assertArrayEquals(new int[] { 130, 70, 3, 100 }, GameController.playerState);
		assertTrue(game().playerStarting);
		assertEquals("the block stays", 1, GameController.objectCount);
		GameController.livesLeft = 1;
		GameController.score = 4321;
		GameHost.waitRunning();
		GameController.timeLeft = 3;
		GameHost.waitFor("game over", 4000, () -> GameController.currentState == 34);
		GameHost.waitFor("the main menu", 4000, () -> GameController.currentState == 12);
		// gameOverFrame must be back at 0 once the menu shows.
		assertEquals("the next game over counts from the start", 0, game().gameOverFrame);
		// The check is >= because topScores can hold higher scores from earlier games of the same
		// run.
		assertTrue(game().topScores[0] >= 4321);
		assertEquals(game().topScores[0], GameHost.readInts("sd", 1)[0]);
		// 11 is stage 1 with 1 life, packed as level × 10 + lives.
		assertEquals(1 * 10 + 1, GameHost.readInts("abc", 1)[0]);
		// Record 2 starts with a UTF name, then the score.
		DataInputStream ranks = GameHost.record("abc", 2);
		ranks.readUTF();
		assertTrue("the ranking is saved", ranks.readInt() >= 4321);
	}

	@Test
	public void blocksTurnFromTheirOpenSidesAndSendBackFromTheOthers() throws Exception {
		// the direction after meeting a block of type 1 to 4, running up, down, left, right
		int[][] after = { { 4, 1, 2, 3 }, { 3, 1, 4, 2 }, { 2, 3, 4, 1 }, { 2, 4, 1, 3 } };
		// from holds the row and column used for running up, down, left and right into the block
		// at row 3, column 4, which placedBlocks[0] gives as {3, 4, type}.
		int[][] from = { { 4, 4 }, { 2, 4 }, { 3, 5 }, { 3, 3 } };
		for (int type = 1; type <= 4; type++) {
			for (int dir = 1; dir <= 4; dir++) {
				GameHost.runFrom(1, from[dir - 1][0], from[dir - 1][1], dir);
				game().placedBlocks[0] = new int[] { 3, 4, type };
				GameController.objectCount = 1;
				// At most 15 ticks are run, stopping at the first change of direction.
				for (int tick = 0; tick < 15 && GameController.playerState[2] == dir; tick++) {
					game().updateGame();
				}
				String at = "type " + type + " running " + dir;
				assertEquals(at, after[type - 1][dir - 1], GameController.playerState[2]);
				// (d - 1) / 2 is 0 for up and down and 1 for left and right, so a turn changes the
				// axis. For example, type 1 running up leaves right (4) and has turned, but
				// running down it leaves up (1) and has been sent back.
				boolean turned = (after[type - 1][dir - 1] - 1) / 2 != (dir - 1) / 2;
				if (turned && dir <= 2) {
					// A turn from a vertical run happens on row 3, y = 45 + 57 + 6 = 108; a turn
					// from a horizontal run happens on column 4, x = 79.
					assertEquals(at, 45 + 19 * 3 + 6, GameController.playerState[1]);
				} else if (turned) {
					assertEquals(at, 11 + 17 * 4, GameController.playerState[0]);
				}
			}
		}
	}

	@Test
	public void theTargetWinsOnlyFromItsOwnSide() throws Exception {
		// level 1's target is row 6, column 1, entered running down
		GameHost.runFrom(1, 6, 2, 3);
		// From row 6, column 2 running left, the player meets the target from the side and is sent
		// back right (4).
		for (int tick = 0; tick < 15 && GameController.playerState[2] == 3; tick++) {
			game().updateGame();
		}
		assertEquals(4, GameController.playerState[2]);
		// From below, running up, the player is sent back down, and the parked state 14 stays, so
		// there is no win.
		GameHost.runFrom(1, 7, 1, 1);
		for (int tick = 0; tick < 15 && GameController.playerState[2] == 1; tick++) {
			game().updateGame();
		}
		assertEquals(2, GameController.playerState[2]);
		assertEquals(14, GameController.currentState);
		// From above, running down, the player wins and the state becomes 35; idle then parks the
		// game again.
		GameHost.runFrom(1, 5, 1, 2);
		for (int tick = 0; tick < 15 && GameController.currentState == 14; tick++) {
			game().updateGame();
		}
		assertEquals(35, GameController.currentState);
		GameHost.idle();
	}

	@Test
	public void itemCodesGiveRowColumnAndTypeAndEachTypeItsBonus() throws Exception {
		// level 10's items are 401, 461, 503 and 412
		GameHost.runFrom(10, 0, 0, 4);
		// Each code reads as row in the hundreds, column in the tens and type in the units: 401 is
		// row 4, column 0, type 1, and 503 is row 5, column 0, type 3. The fourth value 1 marks an
		// item not yet taken.
		assertArrayEquals(new int[][] { { 4, 0, 1, 1 }, { 4, 6, 1, 1 }, { 5, 0, 3, 1 }, { 4, 1, 2, 1 } }, game().items);
		GameController.score = 0;
		GameController.timeLeft = 1000;
		game().placePlayerAt(4, 0, 4, 100);
		game().collectItems();
		// Type 1 adds 20 to the score and type 2 adds 10, taking 20 to 30. Type 3 adds 300 to
		// timeLeft but never past 1125: 1000 ends at 1125, and 500 becomes 800.
		assertEquals(20, GameController.score);
		assertEquals(0, game().items[0][3]);
		game().placePlayerAt(4, 1, 4, 100);
		game().collectItems();
		assertEquals(30, GameController.score);
		game().placePlayerAt(5, 0, 4, 100);
		game().collectItems();
		assertEquals("time is capped", 1125, GameController.timeLeft);
		// Setting the fourth value back to 1 lets the same item be taken again.
		game().items[2][3] = 1;
		GameController.timeLeft = 500;
		game().collectItems();
		assertEquals(800, GameController.timeLeft);
	}

	@Test
	public void hazardsSendBackEveryTimeButTheOneWayOnlyOnce() throws Exception {
		GameHost.runFrom(1, 0, 0, 4);
		// Each kind is hit twice with a fresh player array. Every kind sends the player back
		// (direction 3) each time, except KIND_BLOCKAGE, which never does, and KIND_ONE_WAY, which
		// does so only on the first hit, so the hazard remembers earlier hits.
		for (int kind = 1; kind <= 5; kind++) {
			Hazard hazard = new Hazard(3, 4, kind, 0);
			for (int hit = 0; hit < 2; hit++) {
				// running right, just short of row 3, column 4
				int[] player = { 11 + 17 * 3 + 4, 45 + 19 * 3 + 6, 4, 100 };
				hazard.checkHit(player);
				boolean back = kind != Hazard.KIND_BLOCKAGE && (kind != Hazard.KIND_ONE_WAY || hit == 0);
				assertEquals("kind " + kind + " hit " + hit, back ? 3 : 4, player[2]);
			}
		}
		Hazard blockage = new Hazard(3, 4, Hazard.KIND_BLOCKAGE, 0);
		int[] player = { 11 + 17 * 3 + 4, 45 + 19 * 3 + 6, 4, 100 };
		// Two hits hold the player: the fourth value becomes 102 and x stays 66. At frame 7 the
		// blockage lets go, the value becomes 101 and x moves on 18 px to 84.
		blockage.checkHit(player);
		blockage.checkHit(player);
		assertEquals(102, player[3]);
		assertEquals(11 + 17 * 3 + 4, player[0]);
		blockage.setFrame(7);
		blockage.checkHit(player);
		assertEquals(101, player[3]);
		assertEquals(11 + 17 * 3 + 4 + 18, player[0]);
	}

	@Test
	public void scoreAndStageDigitsComeFromTheirGlyphCells() throws Exception {
		GameController game = game();
		game.scoreImage = game.loadImage(game.scoreImage, "Score");
		game.stageImage = game.loadImage(game.stageImage, "Stage");
		RecordingGraphics g = new RecordingGraphics();
		// Score digits are drawn right to left from x 149, 13 px apart, each taken from sheet x 13
		// × digit: 1234 draws 4 at 149 from 52, then 3, 2 and 1. 100 draws three digits and 0
		// draws one.
		game.gameScreen.drawNumber(g, 1234, 149);
		game.gameScreen.drawNumber(g, 100, 149);
		game.gameScreen.drawNumber(g, 0, 149);
		assertEquals(List.of("149,20:52,0", "136,20:39,0", "123,20:26,0", "110,20:13,0",
				"149,20:0,0", "136,20:0,0", "123,20:13,0", "149,20:0,0"), g.drawn);
		GameHost.idle();
		g.drawn.clear();
		// Stage digits are 9 by 13 cells, five to a sheet row, with tens at x 78 and units at 88.
		// Stage 7 shows 0 from 0,0 and 7 from 18,13; stage 15 shows 1 from 9,0 and 5 from 0,13.
		for (int level : new int[] { 7, 12, 15, 20 }) {
			GameController.level = level;
			game.levelTimer = 0;
			game.gameScreen.drawStageNumber(g);
		}
		assertEquals(List.of("78,98:0,0", "88,98:18,13", "78,98:9,0", "88,98:18,0",
				"78,98:9,0", "88,98:0,13", "78,98:18,0", "88,98:0,0"), g.drawn);
	}

	/** Notes each image drawn as screen x,y : the sheet's x,y shown there. */
	static class RecordingGraphics extends Graphics {
		final List<String> drawn = new ArrayList<>();
		int clipX;
		int clipY;

		/**
		 * Only the clip's corner is kept; the width and height are dropped.
		 */
		public void setClip(int x, int y, int width, int height) {
			clipX = x;
			clipY = y;
		}

		/**
		 * The game shows one glyph by clipping, so the clip corner minus the image's position is
		 * the sheet point shown; the anchor is ignored.
		 */
		public void drawImage(Image img, int x, int y, int anchor) {
			drawn.add(clipX + "," + clipY + ":" + (clipX - x) + "," + (clipY - y));
		}
	}
}
