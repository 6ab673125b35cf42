// The item record: one /text/<item id> file as Inventory.loadItem reads it (also the "none / unequip" entry of the equipment list).
package unnamed;

import current.RPGMIDlet;

/*
 * One name per meaning; the other names the files used for them (point them here):
 *   id            <- itemId (BattleCanvas.3)
 *   name          <- label (BattleCanvas.5)
 *   description   <- text (BattleCanvas.4), descr (ItemShopPanel)
 *   kind          item type 0..5 (weapon, head, body, accessory, ring, consumable; also icon frame and sort category)
 *                 <- type (InfoScreen), frame (BattleCanvas.5), category (Inventory)
 *   price         the base price
 *   maxStack      the stack limit
 *   minCount      the count removing never goes below
 *   targetKind    target type 1..7 <- mode (BattleCanvas.6, CombatResolver), actionType (BattleCanvas.4), kind (BattleCanvas.3:379)
 *   state         use scope (0 anywhere, 1 battle only, 2 field only) <- subType (BattleCanvas.4)
 *   animationId   battle effect animation <- power (BattleCanvas.3:380)
 *   power         HP change (negative heals) <- rounds (BattleCanvas.3)
 *   restore       MP restored <- healAmount (InfoScreen), turns (BattleCanvas.3)
 *   powerBonus    defence bonus, also the heal scaling by the target's stat <- scaling (CombatResolver), defensePower (ItemShopPanel)
 *   attackBonus   <- attackPower (ItemShopPanel)
 *   requiredLevel the level needed to equip
 *   eventId       the map event /text/ce<eventId> run on use
 *   disabled      quest item, not listed nor sold <- questItem (ItemShopPanel)
 *   sellable
 *   classIds      the class ids the item is for (equipment) or not for (battle use) <- elementIds (BattleCanvas.5), ids (BattleCanvas.6), targetKinds (ItemShopPanel)
 *   effectIds/effectValues  states added and their chances; buffIds/buffValues  states removed and their chances
 * Static lookup(id) <- Cards.find/findCard/getCard/lookup/getItem/byId, ItemTable.byId, ItemDatabase.find.
 * File fields (Inventory.loadItem) -> members: quality -> minCount, basePrice -> price, stackLimit -> maxStack,
 *   effectType1 -> animationId, effectValue1 -> power, effectType2 -> restore, effectValue2 -> powerBonus,
 *   effectType3 -> attackBonus, effectValue3 -> requiredLevel, equipType -> targetKind, recipeOnly -> disabled,
 *   restriction -> state, recipeId -> eventId, tradable -> sellable, materials -> classIds,
 *   first (int, byte) list -> effectIds/effectValues, second -> buffIds/buffValues; the other fields are not used.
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

	public CameraView(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public static CameraView lookup(int id) {
		return RPGMIDlet.instance.inventory.loadItem(String.valueOf(id));
	}
}
