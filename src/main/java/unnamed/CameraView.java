// The item record: one /text/<item id> file as Inventory.loadItem reads it (also the "none / unequip" entry of the equipment list).
package unnamed;

import current.RPGMIDlet;

/*
 * kind: 0..5 (weapon, head, body, accessory, ring, consumable), also the icon frame; targetKind: target type 1..7;
 * useScope: 0 anywhere, 1 battle only, 2 field only; minCount: the count removing never goes below;
 * power: HP change (positive heals); restore: MP restored; defenseBonus: defence bonus, also scales the item's damage
 * by the target's defence; eventId: the common event run on use (0 none); disabled: quest item, not sold;
 * classIds: the classes that can equip it (equipment) or cannot use it (battle items);
 * addIds/addChances, removeIds/removeChances: states added / removed and their chances.
 */
public final class CameraView {
	public int id;
	public String name;
	public int kind;
	public String description;
	public byte minCount;
	public int price;
	public byte maxStack;
	public short animationId;
	public short power;
	public short restore;
	public short defenseBonus;
	public short attackBonus;
	public short requiredLevel;
	public byte targetKind;
	public boolean disabled;
	public byte useScope;
	public int eventId;
	public boolean sellable;
	public int[] classIds;
	public int[] addIds;
	public byte[] addChances;
	public int[] removeIds;
	public byte[] removeChances;

	/**
	 * The effectType/effectValue pairs, bonusValue, recipeType and sortOrder are accepted but not
	 * stored.
	 */
	public CameraView(int id, String name, int kind, String description, byte minCount, int price, byte maxStack,
			short animationId, short power, short restore, short defenseBonus, short attackBonus,
			short requiredLevel, short effectType4, short effectValue4, short effectType5, short effectValue5,
			short effectType6, short effectValue6, short bonusValue, byte targetKind, boolean disabled,
			byte useScope, int eventId, byte recipeType, boolean sellable, byte sortOrder,
			int[] classIds, int[] addIds, byte[] addChances, int[] removeIds, byte[] removeChances) {
		this.id = id;
		this.name = name;
		this.kind = kind;
		this.description = description;
		this.minCount = minCount;
		this.price = price;
		this.maxStack = maxStack;
		this.animationId = animationId;
		this.power = power;
		this.restore = restore;
		this.defenseBonus = defenseBonus;
		this.attackBonus = attackBonus;
		this.requiredLevel = requiredLevel;
		this.targetKind = targetKind;
		this.disabled = disabled;
		this.useScope = useScope;
		this.eventId = eventId;
		this.sellable = sellable;
		this.classIds = classIds;
		this.addIds = addIds;
		this.addChances = addChances;
		this.removeIds = removeIds;
		this.removeChances = removeChances;
	}

	/**
	 * Only the name and description are set. Every number is 0, the booleans are false and all id
	 * and chance arrays are null, so readers of this entry must allow for null arrays.
	 */
	public CameraView(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * The id goes to Inventory.loadItem as its decimal text, for example 1300001 becomes
	 * "1300001".
	 */
	public static CameraView lookup(int id) {
		return RPGMIDlet.instance.inventory.loadItem(String.valueOf(id));
	}
}
