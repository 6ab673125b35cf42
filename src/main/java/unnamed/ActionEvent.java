// Command type 37: conditional branch. Runs its then-list when the condition holds, else its else-list.
// Kinds: 0 variable[a] == b; 1 variable[a] >= b; 2 variable[a] <= b; 3 item a count >= b; 4 player at col a, row b;
// 5 switch[a] on; 6 the player's sprite file is s1 or s2; 7 hero a (full id) in the party.
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

public final class ActionEvent extends Transitions {
	public Vector thenList;
	public Vector elseList;
	public int a;
	public int b;
	public String s1;
	public String s2;
	public byte kind;

	public ActionEvent(Vector thenList, Vector elseList, int a, int b, byte kind) {
		super.type = 37;
		this.thenList = thenList;
		this.elseList = elseList;
		this.a = a;
		this.b = b;
		this.kind = kind;
	}

	public ActionEvent(Vector thenList, Vector elseList, String s1, String s2, byte kind) {
		this(thenList, elseList, 0, 0, kind);
		this.s1 = s1;
		this.s2 = s2;
	}

	public ActionEvent(Vector thenList, Vector elseList, int a, byte kind) {
		this(thenList, elseList, a, 0, kind);
	}

	public final void execute(Trigger t) {
		int[] vars = GameEngine.instance.settings.variables;
		Player2 player = GameEngine.instance.player;
		boolean ok = false;
		switch (this.kind) {
		case 0:
			ok = vars[this.a] == this.b;
			break;
		case 1:
			ok = vars[this.a] >= this.b;
			break;
		case 2:
			ok = vars[this.a] <= this.b;
			break;
		case 3:
			int[] slot = RPGMIDlet.instance.inventory.findSlot(this.a);
			ok = slot != null && slot[1] >= this.b;
			break;
		case 4:
			ok = player.col == this.a && player.row == this.b;
			break;
		case 5:
			ok = GameEngine.instance.settings.switches[this.a];
			break;
		case 6:
			ok = player.imagePath.equals(this.s1) || player.imagePath.equals(this.s2);
			break;
		case 7:
			CharacterStats hero = RPGMIDlet.instance.partyRoster.findHero(this.a);
			ok = hero != null && hero.inParty;
			break;
		}
		t.dispatchCommands(ok ? this.thenList : this.elseList);
	}
}
