/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a plain
 * Canvas that takes the whole screen, so the host hands the soft keys to keyPressed as -6 and -7,
 * as a Nokia full canvas does. It holds only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here; Nokia's FullCanvas throws IllegalStateException from
 * addCommand and setCommandListener.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
