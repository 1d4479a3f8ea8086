import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

	Display display = Display.getDisplay(this);

	GameController game;
	private static boolean isMasTrialStarted = false;

	public void pauseApp() {
	}

	protected void startApp() throws MIDletStateChangeException { // App is started
		// Trial check runs once per process because the flag is static; if expirationOnLaunches
		// returns true, startApp returns early and the game is not started.
		if (!isMasTrialStarted) {
			if (TrialOnLaunches.expirationOnLaunches(this)) {
				return;
			}
			isMasTrialStarted = true;
			TrialOnLaunches.setIsCheckedExpiration();
		}

		mas_startAppienwpkdoz();
	}

	public void destroyApp(boolean unconditional) { // App is being closed
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void mas_startAppienwpkdoz (){
		// The game starts only behind the trial check, once; a startApp after pauseApp keeps it.
		if (game == null) {
			game = new GameController(this);
		}
	}
}
