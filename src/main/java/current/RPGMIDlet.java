package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleCanvas;
import unnamed.Inventory;
import unnamed.PartyRoster;
import unnamed.StageMap;
import unnamed.TitleScreen;

/** The MIDlet the host starts: the protection splash first, then the title screen. */
public class RPGMIDlet extends MIDlet {
	public static RPGMIDlet instance;
	public Inventory inventory;
	public PartyRoster partyRoster;
	private boolean started;

	public RPGMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (started)
			return;
		started = true;
		final BattleCanvas splash = new BattleCanvas(this, 0, 0, 0, 0, 0);
		// its thread counts time only while it is shown: start it once the display has really switched to it
		Display.getDisplay(this).callSerially(new Runnable() {
			public void run() {
				splash.startThread();
			}
		});
	}

	/** Called by the splash when it has run its full time. */
	public void prepareGame() {
		inventory = new Inventory();
		partyRoster = new PartyRoster();
	}

	public void launchGame() {
		new Thread(new TitleScreen()).start();
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		StageMap.stopMusicFade(false, 0);
	}
}
