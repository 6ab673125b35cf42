// An event placed on the map: its id, its sprite and its pages (Triggers), read from the map stream (opcode 100).
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class Actor {
	public int id;
	public Player2 sprite;
	public Vector triggers = new Vector();
	public byte triggerIndex = -1;

	// record: int id, int col, int row
	public Actor(StageMap map) throws IOException {
		this.id = GameEngine.instance.textStream.readInt();
		this.sprite = new Player2(map);
		// The record holds col before row. Each int is cast to a byte, so values outside -128..127
		// wrap.
		this.sprite.placeAt((byte) GameEngine.instance.textStream.readInt(), (byte) GameEngine.instance.textStream.readInt());
	}

	// self switch selfSwitch (0..3, set by command type 8) of this event on the current map
	public final boolean isSelfSwitchOn(byte selfSwitch) {
		// Each self switch is one bit of the event's byte; for example selfSwitch 2 tests mask 4.
		// The id must index the map's self-switch array.
		return (GameEngine.instance.level.selfSwitches[this.id] & (1 << selfSwitch)) != 0;
	}

	// the last page whose conditions hold takes the sprite, runs when activated (activate false: sprite only) and moves it
	public final void updatePage(boolean activate) {
		// Pages are tried from the last one down, and the first that runs stops the search.
		for (int i = this.triggers.size() - 1; i >= 0; i--) {
			if (((Trigger) this.triggers.elementAt(i)).tryExecute(activate))
				return;
		}
	}
}
