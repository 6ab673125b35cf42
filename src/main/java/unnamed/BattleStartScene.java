/*
 * Holds the settings for a shop visit and marks itself as Transitions type 3. openShop runs an
 * ItemShopPanel with the item list, price factor, speaker image, title and the messages for the
 * owned, not-owned, full-bag and no-money cases. After the panel returns, it clears the
 * inventory's item cache, requests garbage collection and waits for the keys to be released.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

public final class BattleStartScene extends Transitions {
	public String speakerImage;
	public String title;
	public String ownedMessage;
	public String notOwnedMessage;
	public String bagFullMessage;
	public String noMoneyMessage;
	public Vector items;
	public int behavior;
	public int priceFactor;
	public BattleStartScene(Vector items, String speakerImage, String title, String ownedMessage, String notOwnedMessage, String bagFullMessage, String noMoneyMessage, int behavior, int priceFactor) {
		this.items = items;
		this.behavior = behavior;
		this.priceFactor = priceFactor;
		this.speakerImage = speakerImage;
		this.title = title;
		this.ownedMessage = ownedMessage;
		this.notOwnedMessage = notOwnedMessage;
		this.bagFullMessage = bagFullMessage;
		this.noMoneyMessage = noMoneyMessage;
		super.type = 3;
	}

	public final void openShop() {
		new ItemShopPanel(GameEngine.instance.canvas, GameEngine.instance.graphics, items, behavior, priceFactor, speakerImage, title, ownedMessage, notOwnedMessage, bagFullMessage, noMoneyMessage).run();
		// Clearing the cache drops the item definitions loaded while shopping, so later loadItem
		// calls read them from resources again.
		RPGMIDlet.instance.inventory.cache.clear();
		System.gc();
		GameEngine.instance.waitForKeyRelease();
	}
}
