/*
 * Runs a small J2ME grid puzzle game on its own thread: run calls updateState, asks the canvas to
 * repaint, then sleeps 100 ms, forever. currentState picks the screen (the splash and logo
 * screens, main menu 12, menus and help 14 to 20, play 32, pause 33, game over 34, win 35).
 * changeState records the previous state and loads that screen's images lazily, while handleKey
 * turns key codes into menu moves, transitions and board edits. In play, handleKey places or
 * rotates deflector blocks under a cursor, and updateGame checks hazards, collects items, turns
 * the player at blocks, steps it two pixels and tests the level target. Progress and a five-entry
 * ranking live in record store "abc", and the top five scores in store "sd".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameController extends Thread implements LevelData {
	// board origin and tile size in pixels
	static int boardX = 11;
	static int boardY = 45;
	static int tileWidth = 17;
	static int tileHeight = 19;
	MIDlet midlet;
	Display display;
	GameCanvas gameScreen;

	/**
	 * Handle to the "abc" store set by openAbcStore or ensureAbcStore. loadProgress, saveProgress
	 * and saveRanking use it and then close it, so it is only usable between an open and the next
	 * close.
	 */
	private RecordStore recordStore = null;
	public int savedStage = 0; // 保存的关卡数
	public String[] rankNames = { "1", "2", "3", "4", "5" }; // 排名名称
	/**
	 * Ranking scores parallel to rankNames, filled by loadProgress and reordered by
	 * insertRankScore; the names never move with them.
	 */
	public int[] rankScores = new int[5]; // 排名分数
	// Splash image
	Image softStarImage;
	// Cool image
	Image coolImage;
	// Menu image
	Image mainMenuImage;
	Image gameMenuImage;
	Image gameMenu1Image;
	Image gameMenu2Image;

	Image spareImageOne;
	// Select image
	Image changeImage;
	// Game image
	// Background image
	Image backgroundImage;
	Image gameBgImage;
	Image triangleImage;
	Image scoreImage;
	Image encourageImage;
	Image stageImage;
	Image lifeTimeImage;
	Image bineImage;
	Image balkImage;
	Image bucketImage;
	Image mimiImage;
	Image harmImage;
	Image spareImageTwo;
	Image timeOverImage;
	Image blackoutImage;
	Image pauseImage;
	Image gameOverImage;
	Image winImage;
	Image logoImage;
	Image menuBoardImage;
	Image passImage;
	// Help images
	Image help1Image;
	Image help2Image;
	Image help3Image;
	Image help4Image;
	Image help5Image;
	Image help8Image;
	Image help9Image;
	Image menuBackImage;
	// option images
	Image ziImage;

	// current state
	public static int currentState = -1;
	// previous state
	public static int previousState = -1;
	// game data
	public static int livesLeft = 0;
	/**
	 * Remaining play time; a level or lost life starts it at 1125, and time items never raise it
	 * above 1125.
	 */
	public static int timeLeft = 0;
	public static int score = 0;
	public static int level = 0;
	public static int objectCount = 0;
	public static int enemyCount = 0;
	/**
	 * Cursor column on the board, kept in 0..8 by handleKey; it is compared with the column slot
	 * [1] of blocks and items.
	 */
	public static int cursorY = 0;
	/**
	 * Cursor row on the board, kept in 0..7 by handleKey; it is compared with the row slot [0] of
	 * blocks and items.
	 */
	public static int cursorX = 0;
	/**
	 * Type of the block under the cursor, or 1 when the cell is empty; a newly placed block takes
	 * this type.
	 */
	public static int currentTile = 1;
	/**
	 * One Hazard for each nonzero cell of the current level's hazard grid, sized exactly by
	 * initLevel.
	 */
	public Hazard[] sprites;
	/**
	 * 72 slots of [row, col, type]; the first objectCount slots are live and the rest hold -1.
	 */
	public int[][] placedBlocks;
	/**
	 * Each entry is [row, col, kind, 1 while not yet collected, 0 after].
	 */
	public int[][] items;
	/**
	 * Direction 1 is up, 2 down, 3 left and 4 right in movePlayer. State 100 is normal, 101 falls
	 * back to 100 a few ticks later, and 102 skips items, blocks, movement and target checks.
	 */
	public static int[] playerState; // [x, y, direction, state]

	/**
	 * Guards init so the thread is started only once; a Thread may not be started twice.
	 */
	boolean firstRun = true;
	/**
	 * True for the opening ticks after a level start or a lost life; it holds the clock, the game
	 * update and board edits.
	 */
	boolean playerStarting = true;
	public static boolean debugFlag = false;
	int frameCounter = 0;
	/**
	 * Copy of the first four rows of LevelData.presetBlocks, three values each, taken on entering
	 * state 9.
	 */
	int[][] levelSnapshot;
	int selectedOption = 0;
	int lastAction = 0;
	boolean timerStarted = false;
	long splashStartTime = 0;
	long coolStartTime = 0;
	int logoFrames = 0;
	int menuIndex = 0;
	int titleFrames = 0;
	byte helpPage = 0;
	byte soundToggle = 0;
	byte optionToggle = 0;
	/**
	 * 0 after the main menu is entered, 1 after initLevel; Back from state 16 uses it to return to
	 * the main menu or the game menu.
	 */
	byte menuMode = 0;
	int levelTimer = 0;
	byte optionIndex = 0;
	int spareCounterOne = 0;
	int spareCounterTwo = 0;
	int spareCounterThree = 0;
	int menuOption = 0;
	int gameOverFrame = 0;
	int winTimer = 0;
	boolean levelStarted = false;
	int selectedLevel = 1;
	int snapshotFrame = 0;
	/**
	 * With snapshotFrame, times how long the player stays in state 101.
	 */
	static boolean firstMove = true;
	/**
	 * Ticks counted since timeLeft reached zero; loseLife fires at 20.
	 */
	int idleCounter;

	/**
	 * Top five scores in descending order, kept in store "sd" together with the last score.
	 */
	int[] topScores = { 0, 0, 0, 0, 0 };
	int savedLives = 0;

	/**
	 * loadHighScores runs first and may also restore score. The canvas must exist before init
	 * starts the thread, because run calls gameScreen.repaint on every tick.
	 */
	public GameController(GameMidlet midlet) {
		loadHighScores();
		// set from the GameMidlet
		this.midlet = midlet;
		display = midlet.display;
		// set start state
		changeState(9);
		gameScreen = new GameCanvas(this);
		init();
	}

	// ==================================================
	// 最高分保存和读取
	// ==================================================
	void loadHighScores() {
		// Record 1 of "sd" holds five ints for topScores, then the last score. Every failure is
		// swallowed: with no store the scores stay zero, and a short record leaves only the
		// entries read before the error updated.
		try {
			RecordStore rs = RecordStore.openRecordStore("sd", false);
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < topScores.length; i++) {
				topScores[i] = dis.readInt();
			}
			score = dis.readInt();
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the same six ints that loadHighScores reads. An existing store gets record 1
	 * replaced; a new store gets it added, and the first record of a new RMS store has ID 1.
	 */
	void saveHighScores() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < topScores.length; i++) {
				dos.writeInt(topScores[i]);
			}
			dos.writeInt(score);
			byte[] data = baos.toByteArray();
			if (highScoreStoreExists()) {
				RecordStore rs = RecordStore.openRecordStore("sd", false);
				rs.setRecord(1, data, 0, data.length);
				rs.closeRecordStore();
			} else {
				RecordStore rs = RecordStore.openRecordStore("sd", true);
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any failure to open counts as missing, not just RecordStoreNotFoundException.
	 */
	private boolean highScoreStoreExists() {
		boolean flag = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("sd", false);
			rs.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			flag = false;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Shifts lower entries down and drops the last one. With {50,40,30,20,10} and score 35, i is
	 * 2, 30 and 20 move to slots 3 and 4, 10 falls off, and the result is {50,40,35,30,20}.
	 * Because the test is >=, a tie goes above the equal score. A score below all five changes
	 * nothing but is still saved.
	 */
	void insertHighScore() {
		for (int i = 0; i < 5; i++) {
			if (score >= topScores[i]) {
				for (int j = 4; j > i; j--) {
					topScores[j] = topScores[j - 1];
				}
				topScores[i] = score;
				break;
			}
		}
		saveHighScores();
	}

	/**
	 * Without an "abc" store the game starts at stage 1 with 3 lives; loadProgress closes the
	 * store that openAbcStore left open.
	 */
	void init() {
		if (firstRun) {
			// Saved progress is loaded whenever the "abc" store exists; without it the defaults of
			// stage 1 with 3 lives apply.
			if (!openAbcStore()) {
				savedStage = 1;
				savedLives = 3;
			} else {
				loadProgress();
			}
			// at first the state is Splash ...
			currentState = 9;
			// do not do it again...
			firstRun = false;
			// Starts run on this thread object.
			start();
		}
	}

	/**
	 * The 100 ms sleep sets the tick length; update and repaint time come on top of it.
	 */
	public void run() {
		for (;;) {
			updateState();
			gameScreen.repaint();
			// pause thread to allow painting
			try {
				Thread.sleep(100); // allow painting to occur so that we
									// can see the key events
			} catch (Exception ex) {
			}
		}
	}

	/******************************************
	 * 
	 * updateState
	 * 
	 *****************************************/
	public void updateState() {
		switch (currentState) {
		// timerStarted is shared with state 10, so it is cleared before leaving here and state 10
		// starts its own clock.
		case 9: {
			if (!timerStarted) {
				splashStartTime = System.currentTimeMillis();
				timerStarted = true;
			}
			// The splash lasts a little over a second; with the 100 ms sleep that is roughly 10 to
			// 11 ticks.
			if (System.currentTimeMillis() - splashStartTime > 1000) {
				// release memory
				softStarImage = null;
				timerStarted = false;
				changeState(10);
			}
		}
			break;
		case 10:
			if (!timerStarted) {
				coolStartTime = System.currentTimeMillis();
				timerStarted = true;
			}
			if (System.currentTimeMillis() - coolStartTime > 1000) {
				changeState(11);
			}
			break;
		case 11:
			// The logo stays for 11 ticks, from logoFrames 1 through 11.
			logoFrames++;
			if (logoFrames > 10) {
				changeState(12);
			}
			break;
		// main menu
		case 12:
			titleFrames++;
			break;
		// Game play. The first 13 ticks after a start or restart keep playerStarting true. After
		// that the running phase drains timeLeft by 3 per tick, so a full 1125 lasts 375 ticks, at
		// least 37.5 s with the 100 ms sleep. Once time is out, 20 more ticks pass before
		// loseLife.
		case 32:
			// frameCounter only advances while time remains. After time runs out, idleCounter runs
			// instead, and loseLife either resets it or leaves state 32.
			if (timeLeft > 0) {
				frameCounter++;
			} else {
				idleCounter++;
				if (idleCounter >= 20) {
					loseLife();
				}
			}
			if (frameCounter > 12) {
				playerStarting = false;
			}
			if (!playerStarting) {
				if (timeLeft <= 0) {
					timeLeft = 0;
				} else {
					timeLeft -= 3;
				}
			}
			if (timeLeft > 0 && !playerStarting) {
				updateGame();
			}
			break;
		// game over(lose)
		case 34:
			// The game-over screen holds for 21 ticks. insertHighScore must run before
			// insertRankScore, because insertRankScore swaps score with the entries it displaces.
			System.out.println("gameOverFrame:" + gameOverFrame);
			gameOverFrame++;
			if (gameOverFrame > 20) {
				gameOverFrame = 0;
				insertHighScore();
				changeState(12);
				balkImage = null;
				harmImage = null;
				timeOverImage = null;
				winImage = null;
				insertRankScore();
				// saveRanking writes the bare level into record 1, so saveProgress must run after
				// it to store the packed stage and lives there.
				saveRanking();
				saveProgress();
			}
			break;
		// win
		case 35:
			// Below level 20 the win screen holds for 11 ticks and then the next level starts. On
			// level 20 winTimer just wraps every 21 ticks, and only a key in handleKey leaves the
			// screen.
			if ((winTimer > 20 && level == 20) || (winTimer > 10 && level < 20)) {
				if (level < 20) {
					winTimer = 0;
					winImage = null;
					// initLevel reads selectedLevel, so it is advanced first; saveProgress then
					// stores the new level with the current lives.
					selectedLevel = ++level;
					savedStage = selectedLevel;
					initLevel();
					levelTimer = 0;
					changeState(32);
					saveProgress();
				} else {
					winTimer = 0;
				}
			}
			winTimer++;
			break;

		default:
			break;
		}
	}

	/**
	 * With one life left the game ends, and livesLeft is not lowered to zero. Otherwise the clock,
	 * cursor and player restart at the level start, and every hazard is reset. Placed blocks and
	 * collected items stay as they were.
	 */
	void loseLife() {
		if (livesLeft - 1 == 0) {
			changeState(34);
		} else {
			livesLeft--;
			timeLeft = 1125;
			cursorY = 0;
			cursorX = 0;
			currentTile = 1;
			playerStarting = true;
			frameCounter = 0;
			idleCounter = 0;
			firstMove = true;
			placePlayerAt(LevelData.startPositions[level - 1][0],
					LevelData.startPositions[level - 1][1],
					LevelData.startDirections[level - 1], 100);

			for (int i = 0; i < sprites.length; i++) {
				sprites[i].reset();
			}

		}
	}

	/**
	 * State 101 lasts 5 ticks after the first tick that sees it: that tick stores snapshotFrame,
	 * and the state returns to 100 once frameCounter is more than 4 past it. Every hazard gets
	 * playerState first, and a resulting 102 skips the rest of the tick. Blocks are checked before
	 * movePlayer, so a turn applies to this tick's step.
	 */
	void updateGame() {
		if (playerState[3] == 101) {
			if (firstMove) {
				firstMove = false;
				snapshotFrame = frameCounter;
			} else if (frameCounter - snapshotFrame > 4) {
				playerState[3] = 100;
				firstMove = true;
			}
		}
		int len = sprites.length;
		for (int i = 0; i < len; i++) {
			sprites[i].checkHit(playerState);
		}
		if (playerState[3] != 102) {
			// update items
			collectItems();
			// update objects
			updateBlocks();
			// move the player
			movePlayer();
			// update target
			checkTarget();
		}
	}

	/**
	 * An item's centre is its tile origin plus 9 pixels, and it counts as taken when that point
	 * lies inside the player box x..x+16, y..y+17. For row 2, col 3 the centre is (11+51+9,
	 * 45+38+9) = (71, 92). Kind 1 adds 20, kind 2 adds 10 and kind 3 adds 300 time. Any matched
	 * item is marked taken, whatever its kind.
	 */
	void collectItems() {
		int len = items.length;
		for (int i = 0; i < len; i++) {
			if (items[i][3] == 1) {
				int itemX = boardX + items[i][1] * tileWidth + 9;
				int itemY = boardY + items[i][0] * tileHeight + 9;
				if (itemX >= playerState[0] && itemX <= playerState[0] + 16 && itemY >= playerState[1]
						&& itemY <= playerState[1] + 17) {
					switch (items[i][2]) {
					case 1:
						score += 20;
						break;
					case 2:
						score += 10;
						break;
					case 3:
						timeLeft = (timeLeft + 300 >= 1125 ? 1125 : timeLeft + 300);
						break;
					default:
						break;
					}
					items[i][3] = 0;
				}
			}
		}
	}

	/**
	 * Each live block becomes a pixel origin and is checked only against the player's current
	 * direction. Each type turns two directions and sends the other two back. Type 1 turns up into
	 * right and left into down; type 2 turns up into left and right into down; type 3 turns down
	 * into left and right into up; type 4 turns down into right and left into up.
	 */
	void updateBlocks() {
		for (int i = 0; i < objectCount; i++) {
			int blockX = boardX + tileWidth * placedBlocks[i][1];
			int blockY = boardY + tileHeight * placedBlocks[i][0];
			// 动得方向
			switch (playerState[2]) {
			// up
			case 1:
				checkBlockUp(i, blockX, blockY, placedBlocks[i][2]);
				break;
			// down
			case 2:
				checkBlockDown(i, blockX, blockY, placedBlocks[i][2]);
				break;
			// left
			case 3:
				checkBlockLeft(i, blockX, blockY, placedBlocks[i][2]);
				break;
			// right
			case 4:
				checkBlockRight(i, blockX, blockY, placedBlocks[i][2]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each trigger band is open on both ends and 3 pixels wide, written as +2+1, so a player
	 * stepping 2 pixels per tick lands in it exactly once per crossing. A turn snaps the player
	 * onto the block's tile through placePlayerAt.
	 */
	void checkBlockUp(int i, int blockX, int blockY, int blockType) {
		switch (blockType) {
		case 1: {
			if (playerState[1] < blockY && playerState[1] + 2 + 1 > blockY && playerState[0] + 8 > blockX
					&& playerState[0] + 8 < blockX + 18) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 4, 100);
			}
		}
			break;
		case 2:
			if (playerState[1] < blockY && playerState[1] + 2 + 1 > blockY && playerState[0] + 8 > blockX
					&& playerState[0] + 8 < blockX + 18) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 3, 100);
			}
			break;
		case 3:
		case 4:
			// Moving up into the bottom edge of type 3 or 4 reverses the player instead of turning
			// it.
			if (playerState[1] + 8 < blockY + 18
					&& playerState[1] + 8 + 2 + 1 > blockY + 18 && playerState[0] + 8 > blockX
					&& playerState[0] + 8 < blockX + 18) {
				// 上->下
				playerState[2] = 2;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Types 1 and 2 reverse a player moving down when either its centre row (y+8) or its bottom
	 * row (y+17) crosses the block's top edge. Types 3 and 4 turn it at the block's bottom edge.
	 */
	void checkBlockDown(int i, int blockX, int blockY, int blockType) {
		switch (blockType) {
		case 1:
		case 2: {
			if (((playerState[1] + 8 > blockY && playerState[1] + 8 - 2 - 1 < blockY)
					|| (playerState[1] + 17 > blockY
							&& playerState[1] + 17 - 2 - 1 < blockY))
					&& playerState[0] + 8 > blockX && playerState[0] + 8 < blockX + 18) {
				// 下->上
				playerState[2] = 1;
			}
		}
			break;
		case 3: {
			if (playerState[1] + 17 < blockY + 18
					&& playerState[1] + 17 + 2 + 1 > blockY + 18
					&& playerState[0] + 8 > blockX && playerState[0] + 8 < blockX + 18) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 3, 100);
			}
		}
			break;
		case 4: {
			if (playerState[1] + 17 < blockY + 18
					&& playerState[1] + 17 + 2 + 1 > blockY + 18
					&& playerState[0] + 8 > blockX && playerState[0] + 8 < blockX + 18) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 4, 100);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Types 1 and 4 turn a left-moving player when its left edge passes the block's left edge;
	 * types 2 and 3 reverse it at the block's right edge.
	 */
	void checkBlockLeft(int i, int blockX, int blockY, int blockType) {
		switch (blockType) {
		case 1: {
			if (playerState[1] + 8 > blockY && playerState[1] + 8 < blockY + 18 && playerState[0] > blockX
					&& playerState[0] - 2 - 1 < blockX) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 2, 100);
			}
		}
			break;
		case 2:
		case 3: {
			if (playerState[1] + 8 > blockY && playerState[1] + 8 < blockY + 18
					&& playerState[0] + 8 > blockX + 18
					&& playerState[0] + 8 - 2 - 1 < blockX + 18) {
				// 左->右
				playerState[2] = 4;
			}
		}
			break;
		case 4: {
			if (playerState[1] + 8 > blockY && playerState[1] + 8 < blockY + 18 && playerState[0] > blockX
					&& playerState[0] - 2 - 1 < blockX) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 1, 100);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Types 1 and 4 reverse a right-moving player as its centre reaches the block's left edge;
	 * types 2 and 3 turn it when its right edge (x+16) nears the block's right edge.
	 */
	void checkBlockRight(int i, int blockX, int blockY, int blockType) {
		switch (blockType) {
		case 1:
		case 4: {
			if (playerState[1] + 8 > blockY && playerState[1] + 8 < blockY + 18
					&& playerState[0] + 8 + 2 + 1 > blockX && playerState[0] + 8 < blockX) {
				// 右->左
				playerState[2] = 3;
			}
		}
			break;
		case 2: {
			if (playerState[1] + 8 > blockY && playerState[1] + 8 < blockY + 18
					&& playerState[0] + 16 + 2 + 1 > blockX + 18
					&& playerState[0] + 16 < blockX + 18) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 2, 100);
			}
		}
			break;
		case 3: {
			if (playerState[1] + 8 > blockY && playerState[1] + 8 < blockY + 18
					&& playerState[0] + 16 + 2 + 1 > blockX + 18
					&& playerState[0] + 16 < blockX + 18) {
				placePlayerAt(placedBlocks[i][0], placedBlocks[i][1], 1, 100);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Steps 2 pixels per tick and reverses at the field limits y 40 and 180, x 5 and 150, so the
	 * player never leaves that box.
	 */
	void movePlayer() {
		switch (playerState[2]) {
		case 1:
			playerState[1] -= 2;
			if (playerState[1] <= 40) {
				playerState[2] = 2;
			}
			break;
		case 2:
			playerState[1] += 2;
			if (playerState[1] >= 180) {
				playerState[2] = 1;
			}
			break;
		case 3:
			playerState[0] -= 2;
			if (playerState[0] <= 5) {
				playerState[2] = 4;
			}
			break;
		case 4:
			playerState[0] += 2;
			if (playerState[0] >= 150) {
				playerState[2] = 3;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A target row holds row, col and the direction the player must be moving to enter it. Moving
	 * that way wins once the player centre (x+8, y+8) is within 9 pixels of the target centre on
	 * both axes; any other direction meets a side of the target and is turned back. For row 1, col
	 * 2, direction 1, the centre is (11+34+8, 45+19+8) = (53, 72), so x+8 must fall in 44..62.
	 */
	void checkTarget() {
		int boardPixelX = boardX;
		int boardPixelY = boardY;
		int lvlIndex = level - 1;
		switch (playerState[2]) {
		case 1: {
			if (LevelData.targets[level - 1][2] == 1) {
				int targetCenterX = boardPixelX + tileWidth * LevelData.targets[lvlIndex][1] + (tileWidth >> 1);
				int targetCenterY = boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + (tileWidth >> 1);
				if (Math.abs(targetCenterX - (playerState[0] + 8)) < 10
						&& Math.abs(targetCenterY - (playerState[1] + 8)) < 10) {
					changeState(35);
				}
			} else {
				if (playerState[1] > boardPixelY + tileHeight * LevelData.targets[lvlIndex][0]
						&& playerState[1] < boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + (18 >> 1)
						&& playerState[0] + 8 > boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth
						&& playerState[0] + 8 < boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth + 18) {
					playerState[2] = 2;
				}
			}
		}
			break;
		case 2: {
			if (LevelData.targets[level - 1][2] == 2) {
				// Here and in direction 4 the x offset is tileHeight>>1 = 9, while the y offset is
				// tileWidth>>1 = 8.
				int targetCenterX = boardPixelX + tileWidth * LevelData.targets[lvlIndex][1] + (tileHeight >> 1);
				int targetCenterY = boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + (tileWidth >> 1);
				if (Math.abs(targetCenterX - (playerState[0] + 8)) < 10
						&& Math.abs(targetCenterY - (playerState[1] + 8)) < 10) {
					changeState(35);
				}
			} else {
				if (playerState[1] + 17 > boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + 6
						&& playerState[1] + 17 < boardPixelY + tileHeight * LevelData.targets[lvlIndex][0]
								+ 18
						&& playerState[0] + 8 > boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth
						&& playerState[0] + 8 < boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth + 18) {
					playerState[1] -= 2;
					playerState[2] = 1;
				}
			}
		}
			break;
		case 3: {
			if (LevelData.targets[level - 1][2] == 3) {
				int targetCenterX = boardPixelX + tileWidth * LevelData.targets[lvlIndex][1] + (tileWidth >> 1);
				int targetCenterY = boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + (tileWidth >> 1);
				if (Math.abs(targetCenterX - (playerState[0] + 8)) < 10
						&& Math.abs(targetCenterY - (playerState[1] + 8)) < 10) {
					changeState(35);
				}
			} else {
				if (playerState[1] + 8 > boardPixelY + tileHeight * LevelData.targets[lvlIndex][0]
						&& playerState[1] + 8 < boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + 18
						&& playerState[0] > boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth
						&& playerState[0] < boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth + 5) {
					playerState[2] = 4;
				}
			}
		}
			break;
		case 4:
			if (LevelData.targets[level - 1][2] == 4) {
				int targetCenterX = boardPixelX + tileWidth * LevelData.targets[lvlIndex][1] + (tileHeight >> 1);
				int targetCenterY = boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + (tileWidth >> 1);
				if (Math.abs(targetCenterX - (playerState[0] + 8)) < 10
						&& Math.abs(targetCenterY - (playerState[1] + 8)) < 10) {
					changeState(35);
				}
			} else {
				if (playerState[1] + 8 > boardPixelY + tileHeight * LevelData.targets[lvlIndex][0]
						&& playerState[1] + 8 < boardPixelY + tileHeight * LevelData.targets[lvlIndex][0] + 18
						&& playerState[0] + 16 > boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth
						&& playerState[0] + 16 < boardPixelX + LevelData.targets[lvlIndex][1] * tileWidth + 18) {
					playerState[2] = 3;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a tile into the player's pixel position: x = col*17+11 and y = row*19+51, less 2 more
	 * when facing up. Row 2, col 3 facing up gives (62, 87).
	 */
	void placePlayerAt(int row, int col, int dir, int state) {
		playerState[0] = col * tileWidth + boardX;
		playerState[1] = row * tileHeight + boardY + 6;
		if (dir == 1) {
			playerState[1] -= 2;
		}
		playerState[2] = dir;
		playerState[3] = state;
	}

	/**
	 * 72 slots cover the 8 by 9 board, and all of them start at -1 so empty slots never match a
	 * cursor cell. Only levels 6, 7, 8, 9, 12, 19 and 20 have preset blocks, stored flat as row,
	 * col, type triples. objectCount is added to, so initLevel zeroes it first.
	 */
	void loadStageObjects() {
		placedBlocks = new int[72][3];
		for (int i = 0; i < 72; i++) {
			for (int j = 0; j < 3; j++) {
				placedBlocks[i][j] = -1;
			}
		}
		switch (level) {
		case 6:
			for (int i = 0; i < LevelData.blocks6.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks6[i];
			}
			objectCount += LevelData.blocks6.length / 3;
			break;
		case 7:
			for (int i = 0; i < LevelData.blocks7.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks7[i];
			}
			objectCount += LevelData.blocks7.length / 3;
			break;
		case 8:
			for (int i = 0; i < LevelData.blocks8.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks8[i];
			}
			objectCount += LevelData.blocks8.length / 3;
			break;
		case 9:
			for (int i = 0; i < LevelData.blocks9.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks9[i];
			}
			objectCount += LevelData.blocks9.length / 3;
			break;
		case 12:
			for (int i = 0; i < LevelData.blocks12.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks12[i];
			}
			objectCount += LevelData.blocks12.length / 3;
			break;
		case 19:
			for (int i = 0; i < LevelData.blocks19.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks19[i];
			}
			objectCount += LevelData.blocks19.length / 3;
			break;
		case 20:
			for (int i = 0; i < LevelData.blocks20.length; i++) {
				placedBlocks[i / 3][i % 3] = LevelData.blocks20[i];
			}
			objectCount += LevelData.blocks20.length / 3;
			break;
		default:
			break;
		}
	}

	/**
	 * level must be taken from selectedLevel before any LevelData lookup, and playerState must be
	 * a new array before placePlayerAt writes to it.
	 */
	void initLevel() {
		menuMode = 1;
		timeLeft = 1125;
		level = selectedLevel;
		cursorY = 0;
		cursorX = 0;
		objectCount = 0;
		currentTile = 1;
		playerStarting = true;
		frameCounter = 0;
		idleCounter = 0;
		firstMove = true;
		enemyCount = 0;
		playerState = new int[4]; // [x,y,dir,state]
		placePlayerAt(LevelData.startPositions[level - 1][0], LevelData.startPositions[level - 1][1],
				LevelData.startDirections[level - 1], 100);
		loadStageObjects();

		// initialize items
		int len = LevelData.itemCodes[level - 1].length;
		items = new int[len][4];
		for (int i = 0; i < len; i++) {
			// Each code packs three digits: 234 gives row 2, col 3 and kind 4.
			int code = LevelData.itemCodes[level - 1][i];
			// 第1位表示行
			items[i][0] = code / 100;
			// 第2位表示列
			items[i][1] = (code % 100) / 10;
			// 第3位表示种类
			items[i][2] = (code % 100) % 10;
			// 默认状态是未被拾取
			items[i][3] = 1;
		}
		// count enemies
		// 计算敌人个数
		int gIdx = (level - 1) * 72;
		// hazardGrid holds 72 bytes per level, row-major over 8 rows of 9. The first pass counts
		// the nonzero cells so that the second pass can fill an array of exactly that size.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 9; j++) {
				if (LevelData.hazardGrid[gIdx++] != 0) {
					enemyCount++;
				}
			}
		}
		// 初始化敌人
		sprites = new Hazard[enemyCount];
		gIdx = (level - 1) * 72;
		int idx = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 9; j++) {
				byte type = LevelData.hazardGrid[gIdx++];
				// 0表示什么都没有
				if (type != 0)
					// 初始化Hazard
					sprites[idx++] = new Hazard(i, j, type, 0);
			}
		}
	}

	/**
	 * A cell is free only when it holds no block, no active hazard, no uncollected item and no
	 * target; otherwise a select rotates the block there instead.
	 */
	boolean isCellFree() {
		if (findBlockIndex() != -1)
			return false;
		int len = sprites.length;
		for (int i = 0; i < len; i++) {
			if (cursorX == sprites[i].row && cursorY == sprites[i].col && sprites[i].active)
				return false;
		}
		len = items.length;
		for (int i = 0; i < len; i++) {
			if (cursorX == items[i][0] && cursorY == items[i][1] && items[i][3] == 1)
				return false;
		}
		if (cursorX == LevelData.targets[level - 1][0] && cursorY == LevelData.targets[level - 1][1])
			return false;
		return true;
	}

	/**
	 * Scans all 72 slots; unused slots hold -1 and so never match a cursor value, which is never
	 * negative.
	 */
	int findBlockIndex() {
		for (int i = 0; i < 72; i++) {
			if (cursorX == placedBlocks[i][0] && cursorY == placedBlocks[i][1])
				return i;
		}
		return -1;
	}

	/**
	 * 在光标位置放置当前种类的砖块
	 */
	void placeBlockAtCursor() {
		// Writes slot objectCount-1, so the caller must raise objectCount first, as handleKey
		// does.
		placedBlocks[objectCount - 1][0] = cursorX;
		placedBlocks[objectCount - 1][1] = cursorY;
		placedBlocks[objectCount - 1][2] = currentTile;
	}

	/**
	 * Only the first block found at the cursor is rotated.
	 */
	void rotateBlockAtCursor() {
		for (int i = 0; i < objectCount; i++) {
			if (cursorX == placedBlocks[i][0] && cursorY == placedBlocks[i][1]) {
				placedBlocks[i][2] = nextBlockType(placedBlocks[i][2]);
				break;
			}
		}
	}

	/**
	 * Types cycle 1, 2, 3, 4, 1; 5 gives 6, and any value outside 1..5 gives 0.
	 */
	int nextBlockType(int currentType) {
		if (currentType >= 1 && currentType <= 5) {
			return (currentType == 4 ? 1 : currentType + 1);
		} else {
			return 0;
		}
	}

	/**
	 * 如果已经创建了，就不重新创建了
	 */
	Image loadImage(Image img, String name) {
		// Loads /images/<name>.png; a missing or unreadable file leaves the slot null.
		if (img == null) {
			try {
				img = Image.createImage("/images/" + name + ".png");
			} catch (IOException e) {
			}
		}
		return img;
	}

	/**
	 * Only loads or releases resources for the new state; the states with no case here (such as 18
	 * and 19) simply switch.
	 */
	public void changeState(int nextState) {
		// previous state changes
		previousState = currentState;
		// new state is set
		currentState = nextState;
		// states data
		switch (currentState) {
		case 9:
			levelSnapshot = new int[4][3];
			for (int i = 0; i < levelSnapshot.length; i++) {
				System.arraycopy(LevelData.presetBlocks[i], 0, levelSnapshot[i], 0, 3);
			}

			softStarImage = loadImage(softStarImage, "softstar");
			break;
		case 10:
			// release memory
			softStarImage = null;
			coolImage = loadImage(coolImage, "gamecool");
			break;
		case 11:
			// release memory
			coolImage = null;
			logoImage = loadImage(logoImage, "logo");
			menuIndex = 0;
			break;
		case 12:
			menuMode = 0;
			logoImage = loadImage(logoImage, "logo");
			menuBoardImage = loadImage(menuBoardImage, "MenuBoard");
			mainMenuImage = loadImage(mainMenuImage, "MainMenu1");
			break;
		case 14:
			menuBackImage = loadImage(menuBackImage, "menuback");
			break;
		case 15:
			help1Image = loadImage(help1Image, "help1");
			help2Image = loadImage(help2Image, "help2");
			help3Image = loadImage(help3Image, "help3");
			help9Image = loadImage(help9Image, "help9");
			help8Image = loadImage(help8Image, "help8");
			menuBackImage = loadImage(menuBackImage, "menuback");
			break;
		case 16:
			help5Image = loadImage(help5Image, "help5");
			menuBackImage = loadImage(menuBackImage, "menuback");
			changeImage = loadImage(changeImage, "imgch");
			ziImage = loadImage(ziImage, "zi");
			break;
		case 17:
			help4Image = loadImage(help4Image, "help4");
			menuBackImage = loadImage(menuBackImage, "menuback");
			break;
		// img:gamemenu1
		case 20:
			gameMenu1Image = loadImage(gameMenu1Image, "GameMenu1");
			gameMenu2Image = loadImage(gameMenu2Image, "GameMenu2");
			gameMenuImage = loadImage(gameMenuImage, "gamemenu");
			break;
		// img: gb gamebg0 tria score hortation stage LifeAndTime bine balk bucket
		// mimi harm0
		case 32:
			backgroundImage = loadImage(backgroundImage, "gb");
			gameBgImage = loadImage(gameBgImage, "GameBg0");
			triangleImage = loadImage(triangleImage, "Tria");
			scoreImage = loadImage(scoreImage, "Score");
			encourageImage = loadImage(encourageImage, "Hortation");
			stageImage = loadImage(stageImage, "Stage");
			lifeTimeImage = loadImage(lifeTimeImage, "LifeAndTime");
			bineImage = loadImage(bineImage, "Bine");
			balkImage = loadImage(balkImage, "Balk");
			bucketImage = loadImage(bucketImage, "Bucket");
			mimiImage = loadImage(mimiImage, "Mimi");
			harmImage = loadImage(harmImage, "Harm0");
			timeOverImage = loadImage(timeOverImage, "TimeOver");
			blackoutImage = loadImage(blackoutImage, "Blackout");
			ziImage = loadImage(ziImage, "zi");
			break;
		case 33:
			pauseImage = loadImage(pauseImage, "Pause");
			break;
		case 34:
			gameOverImage = loadImage(gameOverImage, "GameOver1");
			break;
		case 35:
			winImage = loadImage(winImage, "Win1");
			passImage = loadImage(passImage, "tongguan");
			break;
		default:
			break;

		}
	}

	/**
	 * Negative values are device key codes. In the menus -1 and -3 step back and -2 and -4 step
	 * forward, both wrapping. Each call ends with a repaint, whether or not the key changed
	 * anything.
	 */
	public void handleKey(int key) {
		switch (currentState) {
		case 12:
			switch (key) {
			case -4:
				menuIndex = (menuIndex == 5 ? 0 : menuIndex + 1);
				break;
			case -3:
				menuIndex = (menuIndex == 0 ? 5 : menuIndex - 1);
				break;
			case -2:
				menuIndex = (menuIndex == 5 ? 0 : menuIndex + 1);
				break;
			case -1:
				menuIndex = (menuIndex == 0 ? 5 : menuIndex - 1);
				break;
			case -6:
			case -5:
				switch (menuIndex) {
				// A new game starts at stage 1 with 3 lives and no score.
				case 0:
					score = 0;
					selectedLevel = 1;
					livesLeft = 3;
					levelStarted = true;
					initLevel();
					levelTimer = 0;
					changeState(32);
					break;
				case 1:
					// Continue resumes the saved stage and lives; a stored 73 resumes stage 7 with
					// 3 lives.
					if (!openAbcStore()) {
						savedStage = 1;
						savedLives = 3;
					} else {
						loadProgress();
					}
					selectedLevel = savedStage;
					initLevel();
					livesLeft = savedLives;
					levelStarted = true;
					levelTimer = 0;
					changeState(32);
					break;
				case 2:
					optionIndex = 0;
					changeState(16);
					break;
				case 3:
					changeState(14);
					break;
				case 4:
					changeState(17);
					break;
				case 5:
					midlet.notifyDestroyed();
					break;
				default:
					break;

				}
			default:
				break;

			}
			break;
		case 14:
			switch (key) {
			case -6:
				changeState(12);
				break;
			case -7:
				changeState(12);
				break;
			}
			break;
		case 15:
			switch (key) {
			case -6:
			case -7:
				changeState(16);
				break;
			}
			break;
		case 16:
			switch (key) {
			case -2:
				if (helpPage < 2) {
					++helpPage;
				}
				break;
			case -1:
				if (helpPage > 0) {
					--helpPage;
				}
				break;

			case -5:
			case -6:
				changeState(15);
				break;
			case -7:
				switch (menuMode) {
				case 0:
					changeState(12);
					break;
				case 1:
					changeState(20);
					break;
				default:
					break;

				}
				break;
			default:
				break;
			}
			break;
		case 17:
			switch (key) {
			case -6:
			case -7:
				changeState(12);
				break;
			}
			break;
		case 18:
			switch (key) {
			case -1:
			case Canvas.KEY_NUM2:
				if (soundToggle == 1) {
					--soundToggle;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (soundToggle == 0) {
					++soundToggle;
				}

				break;
			case -6:
			case -7:
				changeState(16);
				break;
			}
			break;
		case 19:
			switch (key) {
			case -1:
			case Canvas.KEY_NUM2:
				if (optionToggle == 1) {
					--optionToggle;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (optionToggle == 0) {
					++optionToggle;
				}
				break;

			case -6:
			case -7:
				changeState(16);
				break;
			}
			break;
		case 33:
			if (key == -7) {
				changeState(32);
			}
			break;
		case 35:
			// Only after the last level does a key leave the win screen, recording the score
			// first.
			if (selectedLevel == 20) {
				switch (key) {
				case -7:
				case -6:
					insertHighScore();
					changeState(12);
				}
			}
			break;
		case 20:
			switch (key) {
			case -7:
				changeState(32);
				menuOption = 0;
				break;
			case -6:
			case -5:
				// The game menu has four entries: 0 resume, 1 help, 2 return to the main menu with
				// progress and scores saved, 3 exit.
				switch (menuOption) {
				case 0:
					changeState(32);
					break;
				case 1:
					changeState(16);
					break;
				case 2:
					selectedLevel = 1;
					changeState(12);
					saveProgress();
					saveHighScores();
					menuOption = 0;
					break;
				case 3:
					midlet.notifyDestroyed();
					break;
				}
				break;
			case -2:
				menuOption = (menuOption == 3 ? 0 : menuOption + 1);
				break;
			case -1:
				menuOption = (menuOption == 0 ? 3 : menuOption - 1);
				break;
			}
			break;
		case 32:
			// Board edits are accepted only in the running phase, when playerStarting is false, and
			// only while time remains.
			if (timeLeft > 0 && !playerStarting) {
				switch (key) {
				case -4:
				case Canvas.KEY_NUM6:
					if (cursorY < 8) {
						++cursorY;
					}
					break;
				case -5:
				case Canvas.KEY_NUM5:
					// 空位放置新砖块，否则旋转已有砖块
					if (isCellFree()) {
						++objectCount;
						placeBlockAtCursor();
					} else {
						rotateBlockAtCursor();
					}
					break;
				case -3:
				case Canvas.KEY_NUM4:
					if (cursorY > 0) {
						--cursorY;
					}
					break;

				case -2:
				case Canvas.KEY_NUM8:
					if (cursorX < 7) {
						++cursorX;
					}

					break;

				case -1:
				case Canvas.KEY_NUM2:
					if (cursorX > 0) {
						--cursorX;
					}
					break;

				case -6:
					menuOption = 0;
					changeState(20);
					break;
				case -7:
					changeState(33);
					break;
				}

				// Refreshes currentTile after every key so it always shows the type under the
				// cursor.
				int blockIndex = findBlockIndex();
				currentTile = blockIndex == -1 ? 1 : placedBlocks[blockIndex][2];
			}
			break;
		default:
			break;
		}
		gameScreen.repaint();
	}

	/**
	 * Replaces the canvas's back and select commands with new ones carrying the given labels.
	 */
	private void setSoftKeys(String left, String right) {
		gameScreen.removeCommand(gameScreen.backCommand);
		gameScreen.removeCommand(gameScreen.selectCommand);
		gameScreen.backCommand = new Command(left, Command.BACK, 1);
		gameScreen.selectCommand = new Command(right, Command.OK, 1);
		gameScreen.addCommand(gameScreen.backCommand);
		gameScreen.addCommand(gameScreen.selectCommand);
	}

	/**
	 * On success the store is left open in recordStore; the caller must read it and close it.
	 */
	private boolean openAbcStore() {
		boolean exists = true;
		try {
			recordStore = RecordStore.openRecordStore("abc", false);
		} catch (Exception e) {
			exists = false;
		}
		return exists;
	}

	/**
	 * A new store gets record 1 holding the int 1 and record 2 holding five default name and
	 * zero-score pairs. That gives IDs 1 and 2 to later setRecord calls.
	 */
	private void ensureAbcStore() {
		if (!openAbcStore()) {
			try {
				recordStore = RecordStore.openRecordStore("abc", true);
				String[] defaultNames = { "1", "2", "3", "4", "5" };
				int[] defaultScores = { 0, 0, 0, 0, 0 };
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				out.writeInt(1);
				byte[] progress = baos.toByteArray();
				recordStore.addRecord(progress, 0, progress.length);
				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				DataOutputStream out1 = new DataOutputStream(baos1);
				for (int i = 0; i < 5; i++) {
					out1.writeUTF(defaultNames[i]);
					out1.writeInt(defaultScores[i]);
				}
				out1.flush();
				byte[] ranking = baos1.toByteArray();
				recordStore.addRecord(ranking, 0, ranking.length);
				baos1.close();
				out1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bubbles score down the list by swapping. With {50,40,30,20,10} and score 35, the list
	 * becomes {50,40,35,30,20} and score ends as 10, the value pushed off the end.
	 */
	private void insertRankScore() {
		for (int i = 0; i < 5; i++) {
			if (score > rankScores[i]) {
				int temp = rankScores[i];
				rankScores[i] = score;
				score = temp;
			}
		}
	}

	/**
	 * Packs stage and lives into one int, so level 7 with 3 lives is stored as 73. livesLeft must
	 * stay in 0..9 for loadProgress to split it back. The store is closed afterwards, so every
	 * save goes through ensureAbcStore first to reopen it.
	 */
	private void saveProgress() {
		ensureAbcStore();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// Packs stage and lives as level*10 + livesLeft.
			out.writeInt(level * 10 + livesLeft);
			out.flush();
			byte[] data = baos.toByteArray();
			recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
			baos.close();
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Record 1 gets the bare level and record 2 the five name and score pairs, in the layout
	 * loadProgress reads.
	 */
	private void saveRanking() {
		ensureAbcStore();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			out.writeInt(level);
			byte[] progress = baos.toByteArray();
			recordStore.setRecord(1, progress, 0, progress.length);
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			DataOutputStream out1 = new DataOutputStream(baos1);
			for (int i = 0; i < 5; i++) {
				out1.writeUTF(rankNames[i]);
				out1.writeInt(rankScores[i]);
			}
			out1.flush();
			byte[] ranking = baos1.toByteArray();
			recordStore.setRecord(2, ranking, 0, ranking.length);
			recordStore.closeRecordStore();
			baos1.close();
			out1.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the store that the caller's openAbcStore left open, and closes it.
	 */
	private void loadProgress() {
		try {
			ByteArrayInputStream is1 = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream in1 = new DataInputStream(is1);
			int progress = in1.readInt();
			// Splits the packed value back: 73 gives stage 7 and 3 lives.
			savedStage = progress / 10;
			savedLives = progress % 10;
			ByteArrayInputStream is2 = new ByteArrayInputStream(recordStore.getRecord(2));
			DataInputStream in2 = new DataInputStream(is2);
			// Any read failure is swallowed, leaving the fields not yet read as they were.
			for (int i = 0; i < 5; i++) {
				rankNames[i] = in2.readUTF();
				rankScores[i] = in2.readInt();
			}
			recordStore.closeRecordStore();
			in2.close();
			is2.close();
		} catch (Exception e) {
		}
	}

}
