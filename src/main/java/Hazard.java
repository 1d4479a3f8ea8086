/*
 * Game board hazards: a tile at a grid cell that reacts when the player's probe point reaches it,
 * and draws its own animation from a sprite sheet. checkHit reads and rewrites the shared
 * player-state array and the static GameController.firstMove, and positions itself using
 * GameController.boardX, boardY, tileWidth and tileHeight. The frame counter links the two halves:
 * a hit resets it to 0, and each paint call advances it. So timed reactions, such as a blockage
 * letting the player through or a trigger settling back, finish only after enough paint calls.
 * drawClipped copies one sprite cell out of a sheet by clipping, optionally mirrored.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hazard {
    public static final byte KIND_FIXED = 1;
    public static final byte KIND_TRIGGER = 2;
    public static final byte KIND_ONE_WAY = 3;
    public static final byte KIND_BLOCKAGE = 4;
    public static final byte KIND_SWITCH = 5;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    public static final int DIR_UP = 1;
    public static final int DIR_DOWN = 2;
    public static final int DIR_LEFT = 3;
    public static final int DIR_RIGHT = 4;
    public static final byte HALF_SIZE = 50;
    public static final byte FULL_SIZE = 56;
    /**
     * Each instance has its own generator, and only randomBetween uses it, when a blockage is
     * built.
     */
    public Random random = new Random();
    int row, col;
    /**
     * Only a one-way tile clears this. Once it is false, checkHit skips every test, so the tile
     * never collides again.
     */
    boolean active;
    int state;
    int kind;
    /**
     * For a blockage, the direction its animation faces; for a trigger, the direction the player
     * was moving on the last hit; for a switch, the constructor argument. Otherwise it stays at
     * the field default 0.
     */
    int variant;
    /**
     * Animation counter: paint increments it and hits reset it with setFrame(0); blockage release
     * in checkHit also reads it.
     */
    int frame;
    public Hazard (int r, int c, int kind, int variant) {
        row = r;
        col = c;
        this.kind = kind;
        this.active = true;
        frame = 0;
        state = STATE_ACTIVE;
        // The variant argument is kept only for KIND_SWITCH; every other kind ignores it.
        switch (kind) {
        case KIND_BLOCKAGE:
            // Picks a direction from 1 to 4, which paint uses in the active state to choose this
            // tile's sprite pair.
            this.variant = randomBetween (DIR_UP, DIR_RIGHT);
            System.out.println("sheep 's way:" + this.variant);
            break;
        case KIND_SWITCH:
            this.variant = variant;
            break;
        }
    }
    /**
     * Only the state is restored; frame and active keep their values, so a one-way tile that was
     * passed stays inactive.
     */
    public void reset () {
        state = STATE_ACTIVE;
    }
    // playerState: [0] x, [1] y, [2] direction, [3] contact flag (101 free, 102 blocked)
    public void checkHit (int[] playerState) {
        // The hit test accepts a probe strictly within 9 of this cell's position, so with hitWidth
        // 9 that is cellX-8 to cellX+8, and the same for y: 17 pixels per axis.
        int cellX = GameController.boardX + GameController.tileWidth * col;
        int cellY = GameController.boardY + GameController.tileHeight * row;
        int hitWidth = 9;
        if (active) {
        int probeX = 0;
        int probeY = 0;
        // The probe is offset from the player position toward the direction of travel: 2 px up, 8
        // px down, 8 px left or 6 px right.
        switch (playerState[2]) {
        case DIR_UP:
            probeX = playerState[0];
            probeY = playerState[1] - 2;
            if (probeX > cellX - hitWidth && probeX < cellX + hitWidth && probeY > cellY - hitWidth && probeY < cellY + hitWidth) { // is hitted

                // A blockage never bounces the player: the break leaves the switch before the
                // bounce code runs. First contact sets DONE with frame 0 and holds the player with
                // 102.
                if (kind == KIND_BLOCKAGE) {
                    playerState[3] = 102;
                    if (state == STATE_ACTIVE) {
                        state = STATE_DONE;
                        setFrame (0);
                    } else if (frame > 6) {
                        toggleState();
                        playerState[3] = 101;
                        GameController.firstMove = true;
                        // The 18 px push is larger than the 17 px hit window, so the probe lands
                        // outside this tile on that axis. For example, a probe at cellY-8 moves to
                        // cellY-26.
                        playerState[1] -= 18;

                    }
                    break;
                }
                // The trigger records the approach direction so that paint can play the matching
                // animation.
                if (kind == KIND_TRIGGER) {
                    variant = playerState[2];

                } else if (kind == KIND_ONE_WAY) {
                    // A one-way tile bounces the player once, then stops colliding and plays its
                    // vanishing frames.
                    active = false;
                }
                // Every kind except a blockage, including fixed and switch tiles, ends here: the
                // player is freed and sent back the opposite way.
                playerState[3] = 101;
                GameController.firstMove = true;
                playerState[2] = DIR_DOWN;
                state = STATE_DONE;
                setFrame (0);
            }
            break;
        case DIR_DOWN:
            probeX = playerState[0];
            probeY = playerState[1] + 8;
            if (probeX > cellX - hitWidth && probeX < cellX + hitWidth && probeY > cellY - hitWidth &&
                probeY < cellY + hitWidth) { // is hitted
                if (kind == KIND_BLOCKAGE) {
                    playerState[3] = 102;
                    if (state == STATE_ACTIVE) {
                        state = STATE_DONE;
                        setFrame (0);
                    } else if (frame > 6) {
                        toggleState();
                        playerState[3] = 101;
                        GameController.firstMove = true;
                        playerState[1] += 18;
                    }
                    break;
                }
                if (kind == KIND_TRIGGER) {
                    variant = playerState[2];

                } else if (kind == KIND_ONE_WAY) {
                    active = false;
                }
                playerState[3] = 101;

                GameController.firstMove = true;
                playerState[2] = DIR_UP;
                state = STATE_DONE;
                setFrame (0);
            }
            break;

        case DIR_LEFT:
            probeX = playerState[0] - 8;
            probeY = playerState[1];
            if (probeY > cellY - hitWidth && probeY < cellY + hitWidth && probeX > cellX - hitWidth &&
                probeX < cellX + hitWidth) {
                if (kind == KIND_BLOCKAGE) { // is hitted
                    playerState[3] = 102;
                    if (state == STATE_ACTIVE) {
                        state = STATE_DONE;
                        setFrame (0);
                    } else if (frame > 6) {
                        toggleState();
                        playerState[3] = 101;
                        GameController.firstMove = true;
                        playerState[0] -= 18;
                    }
                    break;
                }
                if (kind == KIND_TRIGGER) {
                    variant = playerState[2];

                } else if (kind == KIND_ONE_WAY) {
                    active = false;
                }
                playerState[3] = 101;
                GameController.firstMove = true;
                playerState[2] = DIR_RIGHT;

                state = STATE_DONE;
                setFrame (0);

            }
            break;
        case DIR_RIGHT:
            // For example, with boardX 10, tileWidth 16 and col 2, cellX is 42. A player at x=30
            // moving right probes at 36, which lies inside 34..50, so it hits.
            probeX = playerState[0] + 8 - 2;
            probeY = playerState[1];
            if (probeY > cellY - hitWidth && probeY < cellY + hitWidth && probeX > cellX - hitWidth &&
                probeX < cellX + hitWidth) {
                if (kind == KIND_BLOCKAGE) { // is hitted
                    playerState[3] = 102;
                    if (state == STATE_ACTIVE) {
                        state = STATE_DONE;
                        setFrame (0);
                    } else if (frame > 6) {
                        toggleState();
                        playerState[3] = 101;
                        GameController.firstMove = true;
                        playerState[0] += 18;
                    }
                    break;
                }
                if (kind == KIND_TRIGGER) {
                    variant = playerState[2];
                } else if (kind == KIND_ONE_WAY) {
                    active = false;
                }
                playerState[3] = 101;
                GameController.firstMove = true;
                playerState[2] = DIR_LEFT;

                state = STATE_DONE;
                setFrame (0);
            }
            break;
        default:
            // A direction code outside 1..4 only prints a message; the player state is left
            // unchanged.
            System.out.println("harm way error in hit with Harm");
            break;
        }
        }
        System.arraycopy(playerState,0, GameController.playerState, 0,0);
    }
    public void setFrame (int f) {
        frame = f;
    }
    public int getKind () {
        return kind;
    }
    /**
     * Flips between the two states; any other state value is left unchanged.
     */
    public void toggleState () {
        if (state == STATE_ACTIVE) {
            state = STATE_DONE;
        } else if (state == STATE_DONE) {
            state = STATE_ACTIVE;
        }
    }
    /**
     * Each call draws one animation step and advances frame for every kind except fixed and switch
     * tiles. Calling it again therefore moves the animation on.
     */
    public void paint (Graphics g, Image i) {
        int xx = GameController.boardX;
        int yy = GameController.boardY;
        int width = GameController.tileWidth;
        int height = GameController.tileHeight;
        switch (kind) {
        case KIND_FIXED:
            // A fixed tile always shows the same cell, which sits 2 px left of and 3 px above the
            // grid point (4, 2).
            drawClipped (g, xx + width * col, yy + height * row, i, (width * 4) - 2,  (height * 2) - 3,  width, height, 0);
            break;
        case KIND_TRIGGER:
            switch (state) {
            case STATE_ACTIVE:
                // While idle, the trigger switches between sheet cells 0 and 1 every 3 frames.
                if (frame % 6 < 3) {
                    drawClipped (g, xx + width * col, yy + height * row, i, width * 0,  height * 0,  width, height, 0);
                } else {
                    drawClipped (g, xx + width * col, yy + height * row, i, width * 1,  height * 0,  width, height, 0);
                }
                frame++;
                break;
            case STATE_DONE:
                switch (variant) {
                case DIR_UP:
                    if (frame % 4 < 2) {
                        drawClipped (g, xx + width * col, yy + height * row, i, width * 4,  height * 0,  width, height, 0);
                    } else {
                        drawClipped (g, xx + width * col, yy + height * row, i, width * 5,  height * 0,  width, height, 0);
                    }
                    frame++;
                    // Frame was 0 at the hit, so the seventh paint call returns the tile to
                    // active. Frame is not reset then, so the idle loop continues from 7.
                    if (frame > 6) {
                        toggleState();
                    }
                    break;
                case DIR_DOWN:
                    if (frame % 4 < 2) {
                        drawClipped (g, xx + width * col, yy + height * row, i, width * 5,  height * 0,  width, height, 0);
                    } else {
                        drawClipped (g, xx + width * col, yy + height * row, i, width * 4,  height * 0,  width, height, 0);
                    }
                    frame++;
                    if (frame > 6) {
                        toggleState();
                    }
                    break;
                case DIR_LEFT:
                    if (frame % 4 < 2) {
                        // The left and right animations alternate cells 2 and 3, shifted 2 px
                        // either side, which makes the tile shake.
                        drawClipped (g, xx - 2 + width * col, yy + height * row, i, width * 2,  height * 0,  width, height, 0);
                    } else {
                        drawClipped (g, xx + 2 + width * col, yy + height * row, i, width * 3,  height * 0,  width, height, 0);
                    }
                    frame++;
                    if (frame > 6) {
                        toggleState();
                    }
                    break;
                case DIR_RIGHT:
                    if (frame % 4 < 2) {
                        drawClipped (g, xx + 2 + width * col, yy + height * row, i, width * 3,  height * 0,  width, height, 0);
                    } else {
                        drawClipped (g, xx - 2 + width * col, yy + height * row, i, width * 2,  height * 0,  width, height, 0);
                    }
                    frame++;
                    if (frame > 6) {
                        toggleState();
                    }
                    break;
                }
                break;
            }
            break;
        case KIND_ONE_WAY:

            // An active one-way tile shows cell 0. After a hit it shows cell 0 for frame 0, cell 1
            // for frames 1-3 and cell 2 for frames 4-5, then nothing from frame 6 on.
            if (active) {
                drawClipped (g, xx + width * col, yy + height * row, i, width * 0,  height * 0,  width, height, 0);
            } else if (state == STATE_DONE) {

                if (frame < 1) {
                    drawClipped (g, xx + width * col, yy + height * row, i, width * 0,  height * 0,  width, height, 0);
                } else if (frame < 4) {
                    drawClipped (g, xx + width * col, yy + height * row, i, width * 1,  height * 0,  width, height, 0);
                } else if (frame < 6) {
                    drawClipped (g, xx + width * col, yy + height * row, i, width * 2,  height * 0,  width, height, 0);
                }
                frame++;
            }
            break;
        case KIND_BLOCKAGE:
            switch (state) {
            case STATE_ACTIVE:
                switch (variant) { //move sheep
                case DIR_UP:
                    if (frame % 4 < 2) {
                        // Blockage cells are one pixel narrower and three pixels shorter than a
                        // tile, and are read from sheet rows 1 and 2 in steps of width-1.
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 0,  height * 1,  width - 1, height - 3, 0);
                    } else if (frame % 4 < 4) {
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 1,  height * 1,  width - 1, height - 3, 0);
                    }
                    frame++;
                    break;
                case DIR_DOWN:
                    if (frame % 4 < 2) {
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 0,  height * 2,  width - 1, height - 3, 0);
                    } else if (frame % 4 < 4) {
                        drawClipped (g, xx - 1 + width * col, yy + height * row, i, (width - 1) * 1,  height * 2,  width - 1, height - 3, 0);
                    }
                    frame++;
                    break;
                case DIR_LEFT:
                    if (frame % 4 < 2) {
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 2,  height * 1,  width - 1, height - 3, 0);
                    } else if (frame % 4 < 4) {
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 3,  height * 1,  width - 1, height - 3, 0);
                    }
                    frame++;
                    break;
                case DIR_RIGHT:
                    if (frame % 4 < 2) {
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 4,  height * 1,  width - 1, height - 3, 0);
                    } else if (frame % 4 < 4) {
                        drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 5,  height * 1,  width - 1, height - 3, 0);
                    }
                    frame++;
                    break;
                default:
                    System.out.println("way:" + variant);
                    System.out.println("sheep way error in Blockage paint");
                    break;
                }
                break;

            case STATE_DONE:
                // While holding the player, the tile alternates cell 2 of row 2 with cell 3 of row
                // 1, two frames each.
                if (frame % 4 < 2) {
                    drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 2,  height * 2,  width - 1, height - 3, 0);
                } else {
                    drawClipped (g, xx + width * col, yy + height * row, i, (width - 1) * 3,  height * 1,  width - 1, height - 3, 0);
                }
                frame++;
                break;
            }
            break;
        // A switch draws nothing here.
        case KIND_SWITCH:
            break;
        }
    }
    /**
     * For example, with a=1 and b=4 the spread is 4, so diff is |n| % 4, which is 0..3, and the
     * result is 1..4. Equal bounds return a directly.
     */
    private int randomBetween (int a, int b) {
        int diff = 0;
        if (a == b) {
            return a;
        } else {
            diff = Math.abs (random.nextInt()) % (Math.abs (b - a) + 1);
            return a + diff;
        }
    }
    // flipXY: 0 = plain, 8192 = mirrored horizontally, 16384 = mirrored vertically
    public static void drawClipped (Graphics g, int x1, int y1, Image i, int ix, int iy, int width, int height, int flipXY) {
        // Only the clip width and height are saved; the last step resets the clip from the origin
        // with these sizes.
        int clipX = g.getClipWidth();
        int clipY = g.getClipHeight();
        if (i != null) {
            if (flipXY == 0) {
                g.setClip (x1, y1, width, height);
                // With the clip set to the destination rectangle, shifting the sheet by (ix, iy)
                // puts the source cell exactly at (x1, y1). Anchor 0 means top-left in MIDP.
                g.drawImage (i, x1 - ix, y1 - iy, 0);
            } else if (flipXY == 8192) {
                for (int x = 0; x < width; x++) {
                    g.setClip (x1 + x, y1, 1, height);
                    // One screen column is drawn per pass, and the screen column x1+x shows source
                    // column ix+width-1-x. For example, with width 16, x=0 shows column ix+15,
                    // which mirrors the cell horizontally.
                    g.drawImage (i, x1 - ix + x + x + 1 - width, y1 - iy, 0);
                }
            } else if (flipXY == 16384) {
                for (int y = 0; y < height; y++) {
                    g.setClip (x1, y1 + y, width, 1);
                    // The same method applied to rows: the screen row y1+y shows source row
                    // iy+height-1-y.
                    g.drawImage (i, x1 - ix, y1 + y + y - iy + 1 - height, 0);
                }
            }
        }
        // This runs even when the image is null, so the clip is reset in every case.
        g.setClip (0, 0, clipX, clipY);
    }
}
