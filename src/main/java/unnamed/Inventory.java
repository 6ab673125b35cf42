package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Inventory {
	public int money;
	public Vector items;
	public Hashtable cache =new Hashtable();

	public Inventory() {
		this.items = new Vector();
		this.money = 0;
	}

	public final void addMoney(int amount) {
		if (amount >= 0) {
			this.money += amount;
			if (this.money > Settings.maxMoney)
				this.money = Settings.maxMoney;
		}
	}

	public final void spendMoney(int amount) {
		if (amount >= 0) {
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
				this.items.addElement(new int[]{itemId, count});
				return true;
			}
			if (slot != null) {
				if (slot[1] + count > item.maxStack) {
					slot[1] = item.maxStack;
					return false;
				}
				slot[1] += count;
				return true;
			}
		}
		return false;
	}

	public final int addItemAmount(CameraView item, int quantity) {
		if (quantity > 0) {
			int[] slot;
			if ((slot = this.findSlot(item.id)) == null) {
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
		int[] slot;
		if ((slot = this.findSlot(itemId)) != null) {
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
		int[] slot;
		if ((slot = this.findSlot(itemId)) != null) {
			this.items.removeElement(slot);
			return true;
		}
		return false;
	}

	public final int[] findSlot(int itemId) {
		for (int i = 0; i < this.items.size(); i++) {
			int[] slot;
			if ((slot = ((int[]) this.items.elementAt(i)))[0] == itemId) {

				return slot;
			}
		}
		return null;
	}

	public final void sortByCategory(int category) {
		int size = this.items.size();
		Vector matching = new Vector();
		for (int i = 0; i < size; i++) {
			int[] entry;
			CameraView item = CameraView.lookup((entry = (int[]) this.items
					.elementAt(i))[0]);

			if (item.kind == category)
				matching.addElement(entry);
		}

		for (int i = 0; i < matching.size(); i++) {
			this.items.removeElement(matching.elementAt(i));
			this.items.insertElementAt(matching.elementAt(i), i);
		}
	}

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
				int type;
				String description;
				byte quality;
				int basePrice;
				byte stackLimit;
				short effectType1;
				short effectValue1;
				short effectType2;
				short effectValue2;
				short effectType3;
				short effectValue3;
				short effectType4;
				short effectValue4;
				short effectType5;
				short effectValue5;
				short effectType6;
				short effectValue6;
				short bonusValue;
				byte equipType;
				boolean recipeOnly;
				byte restriction;
				int recipeId;
				byte recipeType;
				boolean tradable;
				byte sortOrder;
				byte materialCount;
				int[] materials;
				byte existCount;
				int[] createItemIds;
				byte[] createCounts;
				byte regCount;
				int[] regItemIds;
				byte[] regCounts;
				try {
					id = String.valueOf(in.readInt());
					name = in.readUTF();
					type = in.readInt();
					description = in.readUTF();
					quality = in.readByte();
					basePrice = in.readInt();
					stackLimit = in.readByte();
					effectType1 = in.readShort();
					effectValue1 = in.readShort();
					effectType2 = in.readShort();
					effectValue2 = in.readShort();
					effectType3 = in.readShort();
					effectValue3 = in.readShort();
					effectType4 = in.readShort();
					effectValue4 = in.readShort();
					effectType5 = in.readShort();
					effectValue5 = in.readShort();
					effectType6 = in.readShort();
					effectValue6 = in.readShort();
					bonusValue = in.readShort();
					equipType = in.readByte();
					recipeOnly = in.readBoolean();
					restriction = in.readByte();
					recipeId = in.readInt();
					recipeType = in.readByte();
					tradable = in.readBoolean();
					sortOrder = in.readByte();
					materialCount = in.readByte();
					materials = null;
					if (materialCount > 0) {
						materials = new int[materialCount];
					}

					int i = 0;
					while (true) {
						if (materials == null || i >= materials.length) {
							existCount = in.readByte();
							createItemIds = null;
							createCounts = null;
							if (existCount > 0) {
								createItemIds = new int[existCount];
								createCounts = new byte[existCount];
							}

							i = 0;
							while (true) {
								if (createItemIds == null || i >= createItemIds.length) {
									regCount = in.readByte();
									regItemIds = null;
									regCounts = null;
									if (regCount > 0) {
										regItemIds = new int[regCount];
										regCounts = new byte[regCount];
									}

									i = 0;
									while (true) {
										if (regItemIds == null || i >= regItemIds.length) {
											CameraView item = new CameraView(
													Integer.parseInt(id), name, type,
													description, quality, basePrice,
													stackLimit, effectType1, effectValue1,
													effectType2, effectValue2, effectType3,
													effectValue3, effectType4, effectValue4,
													effectType5, effectValue5, effectType6,
													effectValue6, bonusValue, equipType, recipeOnly,
													restriction, recipeId, recipeType,
													tradable, sortOrder,
													materials, createItemIds, createCounts,
													regItemIds, regCounts
											);
											this.cache.put(cacheKey, item);
											return item;
										}

										regItemIds[i] = in.readInt();
										regCounts[i] = in.readByte();
										++i;
									}
								}

								createItemIds[i] = in.readInt();
								createCounts[i] = in.readByte();
								++i;
							}
						}

						materials[i] = in.readInt();
						++i;
					}
				} catch (Exception e) {
					return null;
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
