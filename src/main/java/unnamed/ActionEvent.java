// Command type 37: conditional branch. Runs its then-list when the condition holds, else its else-list.
// Kinds: 0 variable[arg1] == arg2; 1 variable[arg1] >= arg2; 2 variable[arg1] <= arg2; 3 item arg1 count >= arg2;
// 4 player at col arg1, row arg2; 5 switch[arg1] on; 6 the player's sprite file is imagePath1 or imagePath2;
// 7 hero arg1 (full id) in the party.
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

public final class ActionEvent extends Transitions {
	public Vector thenList;
	public Vector elseList;
	public int arg1;
	public int arg2;
	public String imagePath1;
	public String imagePath2;
	public byte kind;

	public ActionEvent(Vector thenList, Vector elseList, int arg1, int arg2, byte kind) {
		super.type = 37;
		this.thenList = thenList;
		this.elseList = elseList;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.kind = kind;
	}

	public ActionEvent(Vector thenList, Vector elseList, String imagePath1, String imagePath2, byte kind) {
		// The int arguments stay 0. Only kind 6 reads the two image paths.
		this(thenList, elseList, 0, 0, kind);
		this.imagePath1 = imagePath1;
		this.imagePath2 = imagePath2;
	}

	public ActionEvent(Vector thenList, Vector elseList, int arg1, byte kind) {
		this(thenList, elseList, arg1, 0, kind);
	}

	/**
	 * Exactly one list runs. An unknown kind leaves ok false, so the else-list runs.
	 */
	public final void execute(Trigger t) {
		int[] vars = GameEngine.instance.settings.variables;
		Player2 player = GameEngine.instance.player;
		boolean ok = false;
		switch (this.kind) {
		case 0:
			ok = vars[this.arg1] == this.arg2;
			break;
		case 1:
			ok = vars[this.arg1] >= this.arg2;
			break;
		case 2:
			ok = vars[this.arg1] <= this.arg2;
			break;
		case 3:
			int[] slot = RPGMIDlet.instance.inventory.findSlot(this.arg1);
			// findSlot gives null when the item is not held, which counts as holding none. slot[1]
			// is the count held.
			ok = slot != null && slot[1] >= this.arg2;
			break;
		case 4:
			ok = player.col == this.arg1 && player.row == this.arg2;
			break;
		case 5:
			ok = GameEngine.instance.settings.switches[this.arg1];
			break;
		case 6:
			// equals(null) is false, so a null imagePath1 or imagePath2 simply never matches.
			// player.imagePath itself must not be null.
			ok = player.imagePath.equals(this.imagePath1) || player.imagePath.equals(this.imagePath2);
			break;
		case 7:
			CharacterStats hero = RPGMIDlet.instance.partyRoster.findHero(this.arg1);
			ok = hero != null && hero.inParty;
			break;
		}
		t.dispatchCommands(ok ? this.thenList : this.elseList);
	}
}
