package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

public final class BattleStartScene extends Transitions {
	public String titleA;
	public String titleB;
	public String titleC;
	public String textD;
	public String textE;
	public String textF;
	public Vector units;
	public int gold;
	public int exp;
	public BattleStartScene(Vector units, String titleA, String titleB, String titleC, String textD, String textE, String textF, int goldAmount, int expAmount) {
		this.units = units;
		this.gold = goldAmount;
		this.exp = expAmount;
		this.titleA = titleA;
		this.titleB = titleB;
		this.titleC = titleC;
		this.textD = textD;
		this.textE = textE;
		this.textF = textF;
		super.type = 3;
	}

	public final void enterBattle() {
		Vector units = this.units;
		int gold = this.gold;
		int exp = this.exp;
		String titleA = this.titleA;
		String titleB = this.titleB;
		String titleC = this.titleC;
		String textD = this.textD;
		String textE = this.textE;
		String textF = this.textF;
		ItemShopPanel panel;
		(panel = new ItemShopPanel(GameEngine.instance.canvas, GameEngine.instance.graphics, units, gold, exp, titleA, titleB, titleC, textD, textE, textF
		)).run();
		RPGMIDlet.instance.inventory.cache.clear();
		System.gc();
		GameEngine.instance.waitForKeyRelease();
	}
}
