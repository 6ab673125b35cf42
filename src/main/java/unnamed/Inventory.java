/*
 * Tracks the party's money and item stacks, and caches item definitions parsed from resources.
 * Each element of items is an int[2] of item id and count. findSlot finds that array by id, and
 * the add and remove methods change it in place, checked against maxStack and minCount from
 * CameraView.lookup. Money stays between 0 and Settings.maxMoney. loadItem parses one definition
 * from /text/<key> and keeps it in cache until the cache is cleared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Inventory {
	public int money;
	public Vector items;
	/**
	 * Maps resource key strings to parsed CameraView definitions.
	 */
	public Hashtable cache =new Hashtable();

	public Inventory() {
		this.items = new Vector();
		this.money = 0;
	}

	public final void addMoney(int amount) {
		// A negative amount is ignored, and the total is capped; for example, with a maximum of
		// 9999, money 9990 plus 20 becomes 9999.
		if (amount >= 0) {
			this.money += amount;
			if (this.money > Settings.maxMoney)
				this.money = Settings.maxMoney;
		}
	}

	public final void spendMoney(int amount) {
		if (amount >= 0) {
			// Spending more than is held sets money to 0 without reporting it, so callers must
			// check the balance first.
			this.money -= amount;
			if (this.money < 0)
				this.money = 0;
		}
	}


	public final int getSlotCount() {
		return this.items.size();
	}

	public final boolean addItem(int itemId, int count) {
		if (count > 0) {
			int[] slot = this.findSlot(itemId);
			CameraView item = CameraView.lookup(itemId);
			if (slot == null) {
				// A new slot takes the full count without being checked against maxStack.
				this.items.addElement(new int[]{itemId, count});
				return true;
			}
			// Overflowing an existing stack fills it to maxStack and returns false; for example, 8
			// held with a maximum of 10, plus 5, leaves 10 and reports failure.
			if (slot[1] + count > item.maxStack) {
				slot[1] = item.maxStack;
				return false;
			}
			slot[1] += count;
			return true;
		}
		return false;
	}

	/**
	 * Returns how many were actually added, capped at maxStack: with 7 held and a maximum of 10,
	 * asking for 5 adds 3 and returns 3. A new slot is added at count 0 and follows the same cap.
	 */
	public final int addItemAmount(CameraView item, int quantity) {
		if (quantity > 0) {
			int[] slot = this.findSlot(item.id);
			if (slot == null) {
				int[] newSlot = new int[]{item.id, 0};
				this.items.addElement(newSlot);
				if (newSlot[1] + quantity > item.maxStack) {
					int actual = item.maxStack - newSlot[1];
					newSlot[1] += actual;
					return actual;
				}
				newSlot[1] += quantity;
				return quantity;
			}
			if (slot[1] + quantity > item.maxStack) {
				int actual = item.maxStack - slot[1];
				slot[1] += actual;
				return actual;
			}
			slot[1] += quantity;
			return quantity;
		}
		return 0;
	}

	public final boolean removeItem(int itemId, int count) {
		int[] slot = this.findSlot(itemId);
		if (slot != null) {
			// A count never drops below the item's minCount, so the slot is removed, and true
			// returned, only when minCount is 0 or less and the count reaches it.
			byte minCount = CameraView.lookup(slot[0]).minCount;
			slot[1] -= count;
			if (slot[1] < minCount)
				slot[1] = minCount;
			if (slot[1] <= 0) {
				this.removeSlot(itemId);
				return true;
			}
		}
		return false;
	}

	private boolean removeSlot(int itemId) {
		int[] slot = this.findSlot(itemId);
		if (slot != null) {
			this.items.removeElement(slot);
			return true;
		}
		return false;
	}

	/**
	 * Linear search that returns the stored array itself, so writing to it changes the inventory;
	 * only the first pair with the id is found.
	 */
	public final int[] findSlot(int itemId) {
		for (int i = 0; i < this.items.size(); i++) {
			int[] slot = (int[]) this.items.elementAt(i);
			if (slot[0] == itemId) {

				return slot;
			}
		}
		return null;
	}

	/**
	 * Moves every entry of the given kind to the front, keeping the order within both groups; for
	 * example, [a1, b1, a2] with kind a becomes [a1, a2, b1]. Each match is removed and reinserted
	 * at index i, after the matches already moved.
	 */
	public final void sortByCategory(int category) {
		int size = this.items.size();
		Vector matching = new Vector();
		for (int i = 0; i < size; i++) {
			int[] entry = (int[]) this.items
					.elementAt(i);
			CameraView item = CameraView.lookup(entry[0]);

			if (item.kind == category)
				matching.addElement(entry);
		}

		for (int i = 0; i < matching.size(); i++) {
			this.items.removeElement(matching.elementAt(i));
			this.items.insertElementAt(matching.elementAt(i), i);
		}
	}

	/**
	 * A cached key returns at once, key "0" returns null, and a non-numeric key throws
	 * NumberFormatException from parseInt.
	 */
	public final CameraView loadItem(String cacheKey) {
		if (this.cache.containsKey(cacheKey)) {
			return (CameraView) this.cache.get(cacheKey);
		} else {
			if (Integer.parseInt(cacheKey) == 0) {
				return null;
			}
			InputStream resource = BattleCanvas
							.openResource(
									this.getClass(),
									("/text/" + cacheKey)
							);
			if (resource == null) {
				return null;
			} else {
				DataInputStream in = new DataInputStream(resource);
				String id;
				String name;
				int kind;
				String description;
				byte minCount;
				int price;
				byte maxStack;
				short animationId;
				short power;
				short restore;
				short defenseBonus;
				short attackBonus;
				short requiredLevel;
				short effectType4;
				short effectValue4;
				short effectType5;
				short effectValue5;
				short effectType6;
				short effectValue6;
				short bonusValue;
				byte targetKind;
				boolean disabled;
				byte useScope;
				int eventId;
				byte recipeType;
				boolean sellable;
				byte sortOrder;
				byte classCount;
				int[] classIds;
				byte addCount;
				int[] addIds;
				byte[] addChances;
				byte removeCount;
				int[] removeIds;
				byte[] removeChances;
				try {
					// The reads must follow the resource's field order exactly; the stream has no
					// tags.
					id = String.valueOf(in.readInt());
					name = in.readUTF();
					kind = in.readInt();
					description = in.readUTF();
					minCount = in.readByte();
					price = in.readInt();
					maxStack = in.readByte();
					animationId = in.readShort();
					power = in.readShort();
					restore = in.readShort();
					defenseBonus = in.readShort();
					attackBonus = in.readShort();
					requiredLevel = in.readShort();
					effectType4 = in.readShort();
					effectValue4 = in.readShort();
					effectType5 = in.readShort();
					effectValue5 = in.readShort();
					effectType6 = in.readShort();
					effectValue6 = in.readShort();
					bonusValue = in.readShort();
					targetKind = in.readByte();
					disabled = in.readBoolean();
					useScope = in.readByte();
					eventId = in.readInt();
					recipeType = in.readByte();
					sellable = in.readBoolean();
					sortOrder = in.readByte();
					classCount = in.readByte();
					classIds = null;
					// Each id list is preceded by a signed byte count; a count of zero or less
					// leaves the arrays null instead of empty.
					if (classCount > 0) {
						classIds = new int[classCount];
					}

					for (int i = 0; classIds != null && i < classIds.length; i++) {
						classIds[i] = in.readInt();
					}

					addCount = in.readByte();
					addIds = null;
					addChances = null;
					if (addCount > 0) {
						addIds = new int[addCount];
						addChances = new byte[addCount];
					}

					for (int i = 0; addIds != null && i < addIds.length; i++) {
						addIds[i] = in.readInt();
						addChances[i] = in.readByte();
					}

					removeCount = in.readByte();
					removeIds = null;
					removeChances = null;
					if (removeCount > 0) {
						removeIds = new int[removeCount];
						removeChances = new byte[removeCount];
					}

					for (int i = 0; removeIds != null && i < removeIds.length; i++) {
						removeIds[i] = in.readInt();
						removeChances[i] = in.readByte();
					}

					CameraView item = new CameraView(
							Integer.parseInt(id), name, kind,
							description, minCount, price,
							maxStack, animationId, power,
							restore, defenseBonus, attackBonus,
							requiredLevel, effectType4, effectValue4,
							effectType5, effectValue5, effectType6,
							effectValue6, bonusValue, targetKind, disabled,
							useScope, eventId, recipeType,
							sellable, sortOrder,
							classIds, addIds, addChances,
							removeIds, removeChances
					);
					// Only a complete parse is cached; any exception returns null and caches
					// nothing, so the next call tries again.
					this.cache.put(cacheKey, item);
					return item;
				} catch (Exception e) {
					return null;
				} finally {
					// The finally block closes the stream after both success and failure, and
					// ignores errors from close.
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
