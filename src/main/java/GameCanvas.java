/*
 * Renders every screen of a Nokia full-screen game on a fixed 176 x 208 layout. On each paint it
 * picks what to draw from the static GameController.currentState and reads all images, counters
 * and board data from the GameController passed to the constructor. Most drawing goes through
 * drawImageClipped and drawSpriteFrame. Each cuts one cell out of a sprite sheet by narrowing the
 * clip, drawing the whole sheet offset so that cell lands on the target, then widening the clip
 * again. Key handling is passed back to the controller, and a few paint methods write shared
 * state: the in-game frame clears levelStarted, drawStageNumber advances levelTimer and
 * drawOptionPage can change currentState.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tables targets, HUD_CLIPS, PLAYER_FRAMES and BLACKOUT_FRAMES are not declared in this class
 * and are read unqualified through the implemented LevelData interface.
 */
public class GameCanvas extends FullCanvas implements LevelData {
   Display display;
   GameController game;
   public static int sharedCounter;
   /**
    * Every layout coordinate in the draw methods assumes this 176 x 208 screen, and the clip
    * resets in fillBackground and drawImageClipped use these constants rather than getWidth and
    * getHeight.
    */
   public static final int SCREEN_WIDTH  = 176;
   public static final int SCREEN_HEIGHT = 208;
   Image backImage = null;
   static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   int lineHeight = GameCanvas.font.getHeight() + 4;
   int offsetX = 0;
   int offsetY = 0;
   /**
    * Both labels are a single space.
    */
   Command backCommand = new Command(" ", Command.BACK, 1);
   Command selectCommand = new Command(" ", Command.OK, 1);
   int phase = 0;
   /**
    * The canvas size is captured once in the constructor; the draw methods use the fixed constants
    * or call getWidth and getHeight directly instead.
    */
   int canvasWidth;
   int canvasHeight;
   public static String[] menuLabels = {
      "新游戏", "继续游戏", "选项",
      "帮助", "排行榜", "退出游戏"
   };
   /**
    * drawMenu highlights the item whose index equals this value; nothing here checks that it is
    * within the item array.
    */
   private int selectedItem = 0;
   Image bufferImage;

   /**
    * The canvas size is read first, then the canvas makes itself the current Displayable at once,
    * so game.display must already be set when the controller builds it.
    */
   public GameCanvas(GameController game) {
      this.canvasWidth  = this.getWidth();
      this.canvasHeight = this.getHeight();
      this.game    = game;
      this.display = game.display;
      this.display.setCurrent(this);
   }

   // Splits s at every occurrence of delim; a null or empty delim yields { s }.
   static String[] split(String s, String delim) {
      // s must not be null, since its length is read before any other check.
      int len   = s.length();
      int dlen  = delim != null ? delim.length() : 0;
      if (delim == null || dlen == 0)
         return new String[] { s };
      // The first pass only counts matches, because n matches give n + 1 pieces; for example
      // "a,b," split on "," gives three pieces, the last one empty.
      int count = 0;
      int idx   = 0;
      while ((idx = s.indexOf(delim, idx)) != -1) { count++; idx += dlen; }
      count++;
      String[] result = new String[count];
      idx = 0;
      int n = 0;
      int i = 0;
      while ((i = s.indexOf(delim, idx)) != -1) {
         result[n++] = s.substring(idx, i);
         idx = i + dlen;
      }
      // The text after the last delimiter, or the whole string when no delimiter was found, fills
      // the final slot.
      result[n] = s.substring(idx, len);
      return result;
   }

   int measureWidth(String s, Graphics g) {
      return g.getFont().stringWidth(s);
   }

   void setSelectedItem(int index) { this.selectedItem = index; }
   int  getSelectedItem()          { return this.selectedItem;  }

   void drawMenu(Graphics g, String[] items) {
      // Every item starts at the x that centres items[0], so the other items line up on its left
      // edge whatever their width; an empty array throws here.
      int x      = this.getWidth() / 2 - this.measureWidth(items[0], g) / 2;
      // With a height of 208 and six items, startY is 624 / 20 - 5 = 26 and spacing is 1664 / 10 /
      // 6 = 27 in integer arithmetic.
      int startY = this.getHeight() * 3 / 20 - 5;
      int spacing = this.getHeight() * 8 / 10 / items.length;
      g.setColor(0);
      // The whole canvas is cleared to black before any item is drawn.
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      for (int i = 0; i < items.length; i++) {
         if (this.getSelectedItem() == i) {
            g.setColor(0x773311);
            g.drawString(items[i], x, startY, Graphics.TOP | Graphics.LEFT);
         } else {
            g.setColor(0xF90707);
            g.drawString(items[i], x, startY, Graphics.TOP | Graphics.LEFT);
         }
         startY += spacing;
      }
   }

   public void paint(Graphics g) {
      // States without a case, such as 13 or anything above 35, draw nothing on that paint.
      switch (GameController.currentState) {
         case 9:
            drawSplash(g);
            break;
         case 10:
            drawFlash(g);
            break;
         case 11:
            drawLogo(g);
            break;
         case 12:
            drawMainMenu(g);
            break;
         case 14:
            drawLeaderboard(g);
            break;
         case 15:
            drawOptionPage(g);
            break;
         case 16:
            drawOptions(g);
            break;
         case 17:
            drawHelpScreen(g);
            break;
         case 18:
            drawSoundOption(g);
            break;
         case 19:
            drawMusicOption(g);
            break;
         case 20:
            drawGameMenu(g);
            break;
         // The layers are painted back to front: backdrop, HUD, items, target, blocks, hazards,
         // player, cursor, time-over banner, stage number, soft keys. Moving a call changes what
         // covers what.
         case 32:
            drawBackdrop(g);
            drawTopBar(g);
            drawLives(g);
            drawTimeBar(g);
            drawNumber(g, GameController.score, 149);
            drawItems(g);
            drawTarget(g);
            drawBoardBlocks(g);
            drawSprites(g);
            drawPlayerSprite(g);
            drawCursor(g);
            drawTimeOverBanner(g);
            // levelStarted is cleared by the first in-game paint, so code reading it sees true
            // only until one frame has been drawn.
            if (this.game.levelStarted)
               this.game.levelStarted = false;
            drawStageNumber(g);
            drawSoftKeys(g);
            break;
         case 33:
            drawPause(g);
            break;
         case 34:
            drawGameOver(g);
            break;
         case 35:
            drawWin(g);
            break;
      }
   }

   void drawLeaderboard(Graphics g) {
      fillBackground(g, 0x663300);
      // 88, 104 is the centre of the 176 x 208 screen, so the image is drawn centred.
      g.drawImage(this.game.menuBackImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
      // The border is drawn before setColor, so it takes the colour left by fillBackground.
      g.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      g.setColor(0xFF0000);
      int x = 36, y = 70;
      g.drawString("排     行     榜", 36, 40, Graphics.LEFT | Graphics.TOP);
      // Each entry of topScores gets one line, numbered from 1 and spaced 20 px apart from y 70,
      // so five scores end at y 150.
      for (int i = 1; i <= this.game.topScores.length; i++) {
         g.drawString("第  " + String.valueOf(i) + "  名:   "
            + this.game.topScores[i - 1], x, y + (i - 1) * 20, Graphics.TOP | Graphics.LEFT);
      }
   }

   void drawSoftKeys(Graphics g) {
      // The two 23 x 11 soft-key labels come from ziImage cells at x 0 (left) and x 23 (right);
      // other screens pick the same strip's cells at 46, 69, 92 and 115.
      this.drawImageClipped(g, 0, 197, this.game.ziImage, 0, 0, 23, 11);
      this.drawImageClipped(g, 152, 197, this.game.ziImage, 23, 0, 23, 11);
   }

   void drawSplash(Graphics g) {
      this.drawImageAt(g, 88, 104, this.game.softStarImage, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawFlash(Graphics g) {
      this.fillScreen(0xFFFFFF, g);
      this.drawImageAt(g, 88, 104, this.game.coolImage, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawLogo(Graphics g) {
      int pulse = 17;
      // The logo is drawn only while logoFrames runs from 6 to 11; all other frames leave the
      // canvas untouched.
      if (this.game.logoFrames >= 6 && this.game.logoFrames < 12) {
         if (this.game.logoFrames % 2 == 0)
            pulse -= 4;
         else
            pulse += 4;
         this.drawImageAt(g, 88, 104, this.game.logoImage, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   void drawIdleFrame(Graphics g, int frame) {
      int hb = 0, ab = 0, ib = 0;
      if (frame % 8 < 2) {
         hb = 16; ab = 91; ib = 5;
      } else if (frame % 8 < 4) {
         hb = 19; ab = 91; ib = 6;
      } else if (frame % 8 < 6) {
         hb = 20; ab = 91; ib = 7;
      } else {
         hb = 19; ab = 91; ib = 8;
      }
   }

   void drawMainMenu(Graphics g) {
      this.drawImageAt(g, 88, 104, this.game.logoImage, Graphics.HCENTER | Graphics.VCENTER);
      this.drawIdleFrame(g, this.game.titleFrames);
      this.drawImageAt(g, 58, 188, this.game.menuBoardImage, Graphics.LEFT | Graphics.TOP);
      // mainMenuImage is a strip of 13 px high entries, and menuIndex picks the one shown inside
      // the board; for example, index 2 takes rows 26 to 38.
      this.drawImageClipped(g, 63, 190, this.game.mainMenuImage, 0,
                            this.game.menuIndex * 13, 50, 13);
   }

   private void fillBackground(Graphics g, int color) {
      // Resetting the clip first means the fill is not cut short by a clip left over from an
      // earlier draw.
      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      g.setColor(color);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   void fillScreen(int color, Graphics g) {
      // Unlike fillBackground, this leaves the clip as it is and fills the canvas size instead of
      // the fixed constants.
      g.setColor(color);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
   }

   void drawOptions(Graphics g) {
      fillBackground(g, 0x663300);
      // The three entries sit 50 px apart from y 35; the entry equal to helpPage takes its cell
      // from the right-hand column of help5Image at x 65, the rest from the left column.
      for (byte i = 0; i < 3; i++) {
         if (this.game.helpPage == i)
            drawImageClipped(g, 68, 35 + 50 * i, this.game.help5Image, 65, 11 * i, 65, 11);
         else
            drawImageClipped(g, 68, 35 + 50 * i, this.game.help5Image, 0, 11 * i, 65, 11);
      }
      // The marker is placed one pixel above the highlighted entry, following helpPage in 50 px
      // steps.
      drawImageAt(g, 38, 34 + this.game.helpPage * 50, this.game.changeImage, Graphics.TOP | Graphics.LEFT);
      this.drawImageClipped(g, 0, 197, this.game.ziImage, 92, 0, 23, 11);
      this.drawImageClipped(g, 152, 197, this.game.ziImage, 115, 0, 23, 11);
   }

   void drawSoundOption(Graphics g) {
      fillBackground(g, 0x663300);
      g.drawImage(this.game.menuBackImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
      // soundToggle values other than 0 and 1 leave only the background and menuBackImage.
      switch (this.game.soundToggle) {
         case 0:
            g.drawImage(this.game.help1Image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 1:
            g.drawImage(this.game.help9Image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            break;
      }
   }

   void drawMusicOption(Graphics g) {
      fillBackground(g, 0x663300);
      g.drawImage(this.game.menuBackImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
      // optionToggle values other than 0 and 1 leave only the background and menuBackImage.
      switch (this.game.optionToggle) {
         case 0:
            g.drawImage(this.game.help3Image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 1:
            g.drawImage(this.game.help8Image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            break;
      }
   }

   void drawOptionPage(Graphics g) {
      fillBackground(g, 0x663300);
      g.drawImage(this.game.menuBackImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
      // For pages 0 and 2, this paint draws only the background and switches currentState to 18 or
      // 19, so the next paint shows the sound or music screen; page 1 draws help2Image here.
      switch (this.game.helpPage) {
         case 0:
            GameController.currentState = 18;
            break;
         case 1:
            g.drawImage(this.game.help2Image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 2:
            GameController.currentState = 19;
            break;
      }
   }

   void drawHelpScreen(Graphics g) {
      fillBackground(g, 0x663300);
      g.drawImage(this.game.menuBackImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(this.game.help4Image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawBackdrop(Graphics g) {
      this.drawImageAt(g, 88, 104, this.game.gameBgImage, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawTopBar(Graphics g) {
      this.drawImageAt(g, 3, 3, this.game.backgroundImage, Graphics.TOP | Graphics.LEFT);
   }

   void drawLives(Graphics g) {
      int x = 4, y = 3;
      // One icon is drawn per remaining life, 22 px apart from x 4; a livesLeft of zero or less
      // draws none.
      for (int i = 0; i < GameController.livesLeft; i++)
         drawImageClipped(g, x + i * 22, y, this.game.lifeTimeImage,
            HUD_CLIPS[0][0], HUD_CLIPS[0][1], HUD_CLIPS[0][2], HUD_CLIPS[0][3]);
   }

   void drawTimeBar(Graphics g) {
      int x       = 76;
      int y       = 4;
      // The bar gets one pixel per 15 time units, so timeLeft 300 gives 20 and timeLeft 450 gives
      // 30; the bar cell is barLen + 2 wide and its end marker sits at x + barLen.
      int barLen  = GameController.timeLeft / 15;
      // While the player is starting, the bar and marker are shown for four frames out of every
      // eight and hidden for the rest.
      if (this.game.playerStarting) {
         if (this.game.frameCounter % 8 < 4) {
            drawImageClipped(g, x, y, this.game.lifeTimeImage, HUD_CLIPS[4][0], HUD_CLIPS[4][1], barLen + 2, HUD_CLIPS[4][3]);
            drawImageClipped(g, x + barLen, y - 3, this.game.lifeTimeImage,
               HUD_CLIPS[0][0], HUD_CLIPS[0][1], HUD_CLIPS[0][2], HUD_CLIPS[0][3]);
         }
      } else if (barLen <= 28 && barLen >= 0) {
         // At a length of 28 or less, the bar alternates every four frames between two bar cells
         // and two marker cells, the second marker 3 px higher; timeLeft of -15 or less gives a
         // negative barLen, which draws nothing in this method.
         if (this.game.frameCounter % 8 < 4) {
            drawImageClipped(g, x, y, this.game.lifeTimeImage, HUD_CLIPS[3][0], HUD_CLIPS[3][1], barLen + 2, HUD_CLIPS[3][3]);
            drawImageClipped(g, x + barLen, y - 3, this.game.lifeTimeImage,
               HUD_CLIPS[0][0], HUD_CLIPS[0][1], HUD_CLIPS[0][2], HUD_CLIPS[0][3]);
         } else {
            drawImageClipped(g, x, y, this.game.lifeTimeImage, HUD_CLIPS[4][0], HUD_CLIPS[4][1], barLen + 2, HUD_CLIPS[4][3]);
            drawImageClipped(g, x + barLen, y - 6, this.game.lifeTimeImage,
               HUD_CLIPS[1][0], HUD_CLIPS[1][1], HUD_CLIPS[1][2], HUD_CLIPS[1][3]);
         }
      } else if (barLen > 28) {
         // Above 28, the bar always uses the cell at (0, 16), and only the marker switches between
         // HUD_CLIPS rows 2 and 0.
         drawImageClipped(g, x, y, this.game.lifeTimeImage, 0, 16, barLen + 2, 11);
         if (this.game.frameCounter % 8 < 4)
            drawImageClipped(g, x + barLen, y - 6, this.game.lifeTimeImage,
               HUD_CLIPS[2][0], HUD_CLIPS[2][1], HUD_CLIPS[2][2], HUD_CLIPS[2][3]);
         else
            drawImageClipped(g, x + barLen, y - 3, this.game.lifeTimeImage,
               HUD_CLIPS[0][0], HUD_CLIPS[0][1], HUD_CLIPS[0][2], HUD_CLIPS[0][3]);
      }
   }

   void drawNumber(Graphics g, int number, int x) {
      int y  = 20;
      // Digits are drawn right to left from x in 13 x 12 cells, digit d at d * 13 of scoreImage.
      // For 345, the 5 goes at x; hi 34 is at least 10, so the call recurses at x - 13, drawing 4
      // there and 3 at x - 26. Below 10, only one digit is drawn.
      int hi = number / 10;
      int lo = number % 10;
      if (hi >= 10) {
         drawImageClipped(g, x, y, this.game.scoreImage, lo * 13, 0, 13, 12);
         x -= 13;
         this.drawNumber(g, hi, x);
      } else {
         drawImageClipped(g, x, y, this.game.scoreImage, lo * 13, 0, 13, 12);
         if (number >= 10)
            drawImageClipped(g, x - 13, y, this.game.scoreImage, hi * 13, 0, 13, 12);
      }
   }

   void drawStageNumber(Graphics g) {
      // paint advances levelTimer, so the stage number shows for ten painted frames after the
      // counter is cleared, however long those frames take.
      if (this.game.levelTimer < 10) {
         this.game.levelTimer++;
         int x = 78, y = 98;
         // The code treats stageImage as a 5 x 2 grid of 9 x 13 digit cells, digit d at ((d % 5) *
         // 9, (d / 5) * 13); the tens digit is drawn at x and the units digit 10 px to the right.
         int xOff = GameController.level % 5 * 9;
         int yOff = GameController.level / 5 * 13;
         // Levels 1 to 9 put the 0 cell first, so level 7 takes units cell (18, 13); levels below
         // 1 or from 30 up draw nothing but still use up a count of levelTimer.
         if (GameController.level >= 1 && GameController.level < 10) {
            drawImageClipped(g, x, y, this.game.stageImage, 0, 0, 9, 13);
            drawImageClipped(g, x + 10, y, this.game.stageImage, xOff, yOff, 9, 13);
         } else if (GameController.level >= 10 && GameController.level < 20) {
            // Level 13 has units 3, below 5, so it takes cell (27, 0), while level 17 takes (18,
            // 13).
            drawImageClipped(g, x, y, this.game.stageImage, 9, 0, 9, 13);
            if (GameController.level % 10 < 5)
               drawImageClipped(g, x + 10, y, this.game.stageImage, GameController.level % 10 * 9, 0, 9, 13);
            else
               drawImageClipped(g, x + 10, y, this.game.stageImage, (GameController.level % 10 - 5) * 9, 13, 9, 13);
         } else if (GameController.level >= 20 && GameController.level < 30) {
            drawImageClipped(g, x, y, this.game.stageImage, 18, 0, 9, 13);
            // xOff fits here because level % 5 equals the units digit % 5 for these levels; for
            // example, level 27 takes (18, 13).
            drawImageClipped(g, x + 10, y, this.game.stageImage, xOff, GameController.level % 10 / 5 * 13, 9, 13);
         }
      }
   }

   void drawItems(Graphics g) {
      int count = this.game.items.length;
      // Each row of items is read as {row, column, kind, shown}. Only rows with shown equal to 1
      // are drawn, at x 14 + 17 * column and y 45 + 19 * row, using the 12 x 16 cell at (kind - 1)
      // * 12.
      for (int i = 0; i < count; i++) {
         if (this.game.items[i][3] == 1) {
            // Kind 3 switches every two frames between its own cell at x 24 and the cell at x 36.
            if (this.game.items[i][2] == 3) {
               if (this.game.frameCounter % 4 < 2)
                  drawImageClipped(g, 11 + this.game.items[i][1] * 17 + 3,
                     45 + this.game.items[i][0] * 19, this.game.encourageImage,
                     (this.game.items[i][2] - 1) * 12, 0, 12, 16);
               else
                  drawImageClipped(g, 11 + this.game.items[i][1] * 17 + 3,
                     45 + this.game.items[i][0] * 19, this.game.encourageImage, 36, 0, 12, 16);
            } else {
               drawImageClipped(g, 11 + this.game.items[i][1] * 17 + 3,
                  45 + this.game.items[i][0] * 19, this.game.encourageImage,
                  (this.game.items[i][2] - 1) * 12, 0, 12, 16);
            }
         }
      }
   }

   void drawSprites(Graphics g) {
      Image img = null;
      int count = this.game.sprites.length;
      for (int i = 0; i < count; i++) {
         // Sprites of kind 3 get bucketImage and every other kind gets balkImage; the chosen image
         // is passed to the sprite's own paint method.
         if (this.game.sprites[i].getKind() == 3)
            img = this.game.bucketImage;
         else
            img = this.game.balkImage;
         this.game.sprites[i].paint(g, img);
      }
   }

   void drawTarget(Graphics g) {
      // targets is indexed from level 1, so level must be at least 1. Each row is used as
      // {row, column, direction}.
      int idx = GameController.level - 1;
      // Every direction draws mimiImage at the cell and then a bine cell over it. Directions 1 and
      // 2 use 21 x 16 cells at (0, 21) and (0, 5), placed 1 px left and 2 px down. Directions 3
      // and 4 use 16 x 21 cells at (21, 0) and (21, 21), placed 1 px right and 1 px up. Other
      // values draw nothing.
      switch (targets[idx][2]) {
         case 1:
            this.drawImageAt(g, 10 + 17 * targets[idx][1], 45 + 19 * targets[idx][0], this.game.mimiImage, Graphics.TOP | Graphics.LEFT);
            this.drawImageClipped(g, 9 + targets[idx][1] * 17, 47 + 19 * targets[idx][0],
                                  this.game.bineImage, 0, 21, 21, 16);
            break;
         case 2:
            this.drawImageAt(g, 10 + 17 * targets[idx][1], 45 + 19 * targets[idx][0], this.game.mimiImage, Graphics.TOP | Graphics.LEFT);
            this.drawImageClipped(g, 9 + targets[idx][1] * 17, 47 + 19 * targets[idx][0],
                                  this.game.bineImage, 0, 5, 21, 16);
            break;
         case 3:
            this.drawImageAt(g, 10 + 17 * targets[idx][1], 45 + 19 * targets[idx][0], this.game.mimiImage, Graphics.TOP | Graphics.LEFT);
            this.drawImageClipped(g, 11 + targets[idx][1] * 17, 44 + 19 * targets[idx][0],
                                  this.game.bineImage, 21, 0, 16, 21);
            break;
         case 4:
            this.drawImageAt(g, 10 + 17 * targets[idx][1], 45 + 19 * targets[idx][0], this.game.mimiImage, Graphics.TOP | Graphics.LEFT);
            this.drawImageClipped(g, 11 + targets[idx][1] * 17, 44 + 19 * targets[idx][0],
                                  this.game.bineImage, 21, 21, 16, 21);
            break;
      }
   }

   void drawPlayerSprite(Graphics g) {
      // playerState is read as {x, y, direction, state}. While starting, the single frame for the
      // direction shows three frames out of six, and directions 2 to 4 are drawn 5 px higher than
      // direction 1.
      if (this.game.playerStarting) {
         switch (GameController.playerState[2]) {
            case 1:
               if (this.game.frameCounter % 6 < 3)
                  drawSpriteFrame(g, this.game.harmImage,
                     GameController.playerState[0], GameController.playerState[1],
                     PLAYER_FRAMES[3][0], PLAYER_FRAMES[3][1], 16, 17, 0);
               break;
            case 2:
               if (this.game.frameCounter % 6 < 3)
                  drawSpriteFrame(g, this.game.harmImage,
                     GameController.playerState[0], GameController.playerState[1] - 5,
                     PLAYER_FRAMES[5][0], PLAYER_FRAMES[5][1], 16, 17, 0);
               break;
            case 3:
               if (this.game.frameCounter % 6 < 3)
                  drawSpriteFrame(g, this.game.harmImage,
                     GameController.playerState[0], GameController.playerState[1] - 5,
                     PLAYER_FRAMES[1][0], PLAYER_FRAMES[1][1], 16, 17, 0);
               break;
            case 4:
               if (this.game.frameCounter % 6 < 3)
                  drawSpriteFrame(g, this.game.harmImage,
                     GameController.playerState[0], GameController.playerState[1] - 5,
                     PLAYER_FRAMES[7][0], PLAYER_FRAMES[7][1], 16, 17, 0);
               break;
         }
      } else {
         // Once the player runs, only states 100 and 101 draw a sprite. State 101 also
         // draws the two-frame overlay above the sprite.
         switch (GameController.playerState[3]) {
            case 100:
            case 101:
               // Running switches between two frames every two ticks: direction 1 uses
               // PLAYER_FRAMES rows 3 and 4, direction 2 rows 5 and 6, direction 3 rows 1 and 2,
               // and direction 4 rows 7 and 8.
               switch (GameController.playerState[2]) {
                  case 1:
                     if (this.game.frameCounter % 4 < 2)
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1],
                           PLAYER_FRAMES[3][0], PLAYER_FRAMES[3][1], 16, 17, 0);
                     else
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1],
                           PLAYER_FRAMES[4][0], PLAYER_FRAMES[4][1], 16, 17, 0);
                     break;
                  case 2:
                     if (this.game.frameCounter % 4 < 2)
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1] - 5,
                           PLAYER_FRAMES[5][0], PLAYER_FRAMES[5][1], 16, 17, 0);
                     else
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1] - 5,
                           PLAYER_FRAMES[6][0], PLAYER_FRAMES[6][1], 16, 17, 0);
                     break;
                  case 3:
                     if (this.game.frameCounter % 4 < 2)
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1] - 5,
                           PLAYER_FRAMES[1][0], PLAYER_FRAMES[1][1], 16, 17, 0);
                     else
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1] - 5,
                           PLAYER_FRAMES[2][0], PLAYER_FRAMES[2][1], 16, 17, 0);
                     break;
                  case 4:
                     if (this.game.frameCounter % 4 < 2)
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1] - 5,
                           PLAYER_FRAMES[7][0], PLAYER_FRAMES[7][1], 16, 17, 0);
                     else
                        drawSpriteFrame(g, this.game.harmImage,
                           GameController.playerState[0], GameController.playerState[1] - 5,
                           PLAYER_FRAMES[8][0], PLAYER_FRAMES[8][1], 16, 17, 0);
                     break;
               }
               if (GameController.playerState[3] == 101) {
                  // The overlay sits 16 px above the sprite and 6 or 8 px to its left, switching
                  // on the same two-tick beat as the sprite frames.
                  if (this.game.frameCounter % 4 < 2)
                     drawSpriteFrame(g, this.game.blackoutImage,
                        GameController.playerState[0] - 6, GameController.playerState[1] - 16,
                        BLACKOUT_FRAMES[0][0], BLACKOUT_FRAMES[0][1], BLACKOUT_FRAMES[0][2], BLACKOUT_FRAMES[0][3], 0);
                  else
                     drawSpriteFrame(g, this.game.blackoutImage,
                        GameController.playerState[0] - 8, GameController.playerState[1] - 16,
                        BLACKOUT_FRAMES[1][0], BLACKOUT_FRAMES[1][1], BLACKOUT_FRAMES[1][2], BLACKOUT_FRAMES[1][3], 0);
               }
               break;
         }
      }
   }

   void drawCursor(Graphics g) {
      int ox    = GameController.boardX;
      int oy    = GameController.boardY;
      int sx    = 0;
      int sy    = 0;
      // currentTile values 1 to 4 pick one of four 17 x 19 cells on row 14 of triangleImage; any
      // other value leaves the cell at (0, 0).
      switch (GameController.currentTile) {
         case 1: sx = 17; sy = 14; break;
         case 2: sx = 0;  sy = 14; break;
         case 3: sx = 34; sy = 14; break;
         case 4: sx = 51; sy = 14; break;
         default: break;
      }
      // cursorY selects the column, 17 px wide, and cursorX the row, 19 px high, both counted from
      // the board origin.
      drawImageClipped(g, ox + GameController.cursorY * 17,
                       oy + GameController.cursorX * 19,
                       this.game.triangleImage, sx, sy, 17, 19);
   }

   void drawBoardBlocks(Graphics g) {
      int ox = GameController.boardX, oy = GameController.boardY;
      if (GameController.objectCount <= 0) return;
      int sx = 0, sy = 0;
      // Only the first objectCount rows of placedBlocks are drawn, each read as {row, column,
      // kind}. The kind picks a 14 x 14 cell and nudges it inside the 17 x 19 board cell; for
      // example, kind 3 at row 2, column 1 lands at (boardX + 20, boardY + 43). Unknown kinds draw
      // nothing.
      for (int i = 0; i < GameController.objectCount; i++) {
         switch (this.game.placedBlocks[i][2]) {
            case 1:
               drawImageClipped(g, ox + 17 * this.game.placedBlocks[i][1],
                                oy + 19 * this.game.placedBlocks[i][0],
                                this.game.triangleImage, 15, 0, 14, 14);
               break;
            case 2:
               drawImageClipped(g, ox + 17 * this.game.placedBlocks[i][1] + 3,
                                oy + 19 * this.game.placedBlocks[i][0],
                                this.game.triangleImage, 0, 0, 14, 14);
               break;
            case 3:
               drawImageClipped(g, ox + 17 * this.game.placedBlocks[i][1] + 3,
                                oy + 19 * this.game.placedBlocks[i][0] + 5,
                                this.game.triangleImage, 45, 0, 14, 14);
               break;
            case 4:
               drawImageClipped(g, ox + 17 * this.game.placedBlocks[i][1],
                                oy + 19 * this.game.placedBlocks[i][0] + 5,
                                this.game.triangleImage, 30, 0, 14, 14);
               break;
         }
      }
   }

   void drawTimeOverBanner(Graphics g) {
      // Shift binds looser than minus, so x is (176 - width) / 2; a 100 px wide image would start
      // at x 38. The banner blinks on idleCounter, four frames of eight, once time has run out.
      if (GameController.timeLeft <= 0 && this.game.idleCounter % 8 < 4)
         drawImageAt(g, SCREEN_WIDTH - this.game.timeOverImage.getWidth() >> 1,
                    SCREEN_HEIGHT - this.game.timeOverImage.getHeight() >> 1,
                    this.game.timeOverImage, Graphics.TOP | Graphics.LEFT);
   }

   void drawPause(Graphics g) {
      this.drawBackdrop(g);
      // As in the time-over banner, the subtraction happens before the shift, which centres the
      // pause image on the fixed screen.
      drawImageAt(g, SCREEN_WIDTH - this.game.pauseImage.getWidth() >> 1,
                 SCREEN_HEIGHT - this.game.pauseImage.getHeight() >> 1,
                 this.game.pauseImage, Graphics.TOP | Graphics.LEFT);
      drawImageClipped(g, 152, 197, this.game.ziImage, 46, 0, 23, 11);
   }

   void drawGameMenu(Graphics g) {
      this.drawBackdrop(g);
      int x = 56, y = 68;
      // gameMenuImage is checked for null here, so without it only the backdrop sits behind the
      // entries.
      if (this.game.gameMenuImage != null)
         g.drawImage(this.game.gameMenuImage, 88, 109, Graphics.HCENTER | Graphics.VCENTER);
      // All four entries are drawn from gameMenu2Image 19 px apart, then the entry at menuOption
      // is drawn again in place from gameMenu1Image; the highlight has to come after the loop to
      // cover the plain entry.
      for (int i = 0; i < 4; i++)
         drawImageClipped(g, x + 2, y + i * 19 + 6, this.game.gameMenu2Image, 0, 13 * i, 62, 13);
      drawImageClipped(g, x + 2, y + this.game.menuOption * 19 + 6,
                       this.game.gameMenu1Image, 0, 13 * this.game.menuOption, 62, 13);
      this.drawImageClipped(g, 0, 197, this.game.ziImage, 69, 0, 23, 11);
      this.drawImageClipped(g, 152, 197, this.game.ziImage, 46, 0, 23, 11);
   }

   void drawGameOver(Graphics g) {
      this.drawBackdrop(g);
      drawImageAt(g, 88, 104, this.game.gameOverImage, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawWin(Graphics g) {
      // Level 20 gets the pass screen on a plain background; other levels draw winImage over the
      // top bar without clearing the screen first.
      if (this.game.selectedLevel == 20) {
         fillBackground(g, 0x663300);
         drawImageAt(g, 88, 104, this.game.passImage, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         this.drawTopBar(g);
         drawImageAt(g, 88, 104, this.game.winImage, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   public void keyPressed(int keyCode) {
      // Every key code goes straight to the controller, which decides what it means for the
      // current state; nothing here triggers a repaint.
      this.game.handleKey(keyCode);
   }

   private void drawText(String s, int x, int y, Graphics g) {
      // MIDP treats an anchor of 0 as TOP | LEFT.
      g.drawString(s, x, y, 0);
   }

   static void drawImageAt(Graphics g, int x, int y, Image img, int anchor) {
      // Null images are skipped, so a missing resource leaves a gap instead of throwing.
      if (img != null) g.drawImage(img, x, y, anchor);
   }

   static void drawImageClipped(Graphics g, int x, int y, Image img,
                                 int clipX, int clipY, int clipW, int clipH) {
      if (img != null) {
         // For example, the 23 x 11 cell at (23, 0) drawn at (152, 197) clips to x 152..174 and y
         // 197..207 and draws the sheet at (129, 197), so only that cell shows.
         g.setClip(x, y, clipW, clipH);
         g.drawImage(img, x - clipX, y - clipY, 0);
         // The full-screen clip is restored because later draws, including plain drawImage and
         // drawString calls, would otherwise be cut to this cell.
         g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      }
   }

   // Draws one frame of a sprite sheet with (x, y) at its top-left corner, centre or bottom-left corner.
   public static void drawSpriteFrame(Graphics g, Image img, int x, int y,
                                       int clipX, int clipY, int clipW, int clipH,
                                       int anchor) {
      if (img != null) {
         if (isOnScreen(x, y, clipW, clipH, anchor)) {
            switch (anchor) {
               case 0:
               case Graphics.TOP | Graphics.LEFT:
                  g.setClip(x, y, clipW, clipH);
                  g.drawImage(img, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
                  break;
               case Graphics.HCENTER | Graphics.VCENTER:
                  g.setClip(x - (clipW >>> 1), y - (clipH >>> 1), clipW, clipH);
                  g.drawImage(img, x - clipX - (clipW >>> 1), y - clipY - (clipH >>> 1), Graphics.TOP | Graphics.LEFT);
                  break;
               case Graphics.BOTTOM | Graphics.LEFT:
                  // y is the bottom edge here, so both the clip and the sheet are moved up by
                  // clipH.
                  g.setClip(x, y - clipH, clipW, clipH);
                  g.drawImage(img, x - clipX, y - clipY - clipH, Graphics.TOP | Graphics.LEFT);
                  break;
            }
         }
         // The clip is widened to 3520 x 416 after every call with a non-null image, whether or
         // not the frame passed isOnScreen.
         g.setClip(0, 0, SCREEN_WIDTH * 20, SCREEN_HEIGHT * 2);
      }
   }

   /**
    * Anchors other than 0, TOP | LEFT and BOTTOM | LEFT always return false. For BOTTOM | LEFT, y
    * is the bottom edge, so the sprite counts as visible while 0 < y < SCREEN_HEIGHT + h.
    */
   public static boolean isOnScreen(int x, int y, int w, int h, int anchor) {
      switch (anchor) {
         case 0:
         case Graphics.TOP | Graphics.LEFT:
            // A sprite counts as visible when any pixel overlaps the screen; a 16 px wide sprite
            // at x -15 passes, while one at x -16 does not.
            if (x > -w && x < SCREEN_WIDTH && y > -h && y < SCREEN_HEIGHT)
               return true;
            break;
         case Graphics.BOTTOM | Graphics.LEFT:
            if (x > -w && x < SCREEN_WIDTH && y > 0 && y < SCREEN_HEIGHT + h)
               return true;
            break;
      }
      return false;
   }
}
