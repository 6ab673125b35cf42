/*
 * Keeps the game's save data in MIDP record stores: a main store holding six hero slots, the
 * inventory and the world state, an update store that backs up heroes and inventory, and an init
 * store copied from a given store. Hero slots go to records 1 to 6 and the inventory to record 7
 * through DataOutputStream, and are read back either to compare them with the live roster or to
 * restore it. Each store also gets a boolean flag record at a fixed id, which the has*Data checks
 * read. Saving can paint a centred bar image and a sprite progress bar on the supplied canvas
 * between steps. Storage errors are swallowed almost everywhere, so callers learn of failure only
 * from boolean results or later checks.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager
{
	/**
	 * Record id of the boolean flag in the update and init stores, one past inventory record 7; in
	 * the main store the flag sits at FLAG_RECORD - 1 + Settings.gameRecordCount + 1, after the
	 * game-data records.
	 */
	final static int FLAG_RECORD = 8;

	/**
	 * Both constructors set these same three names; openOrCreateStore returns null for any name
	 * longer than 32 characters.
	 */
	public String updateStoreName, initStoreName, mainStoreName;

	public Image saveBarImage, saveBarOkImage;
	/**
	 * Top-left corner of the centred save bar image, set by loadImages; the progress sprite is
	 * drawn at offsets from it.
	 */
	public int barX, barY;
	public Sprite progressSprite;	// save progress bar sprite

	public Graphics graphics;
	public GameCanvas canvas;

	/**
	 * Scratch value set for each slot inside writeSlotRecords and written as that slot record's
	 * leading boolean; nothing else reads it.
	 */
	private boolean slotUsed = false;

	/**
	 * Only an instance built this way can be called with drawBar true, since the other constructor
	 * leaves graphics, canvas and the bar images null.
	 */
	public SaveManager(GameCanvas canvas, Graphics graphics)
	{
		initStoreName = "initrms";
		mainStoreName = "myRPG";
		updateStoreName = "uprms";

		this.graphics = graphics;
		this.canvas = canvas;

		loadImages();
	}

	/**
	 * Leaves graphics, canvas, images and bar position unset, so calls on this instance must pass
	 * drawBar false.
	 */
	public SaveManager()
	{
		initStoreName = "initrms";
		mainStoreName = "myRPG";
		updateStoreName = "uprms";
	}

	private void loadImages()
	{
		try
		{
			saveBarImage = Image.createImage("/images/info/savebar.png");
			saveBarOkImage = Image.createImage("/images/info/savebar_ok.png");
			// bar creation
			Image src = Image.createImage("/images/info/bar_orange.png");
			// The strip is split into three equal-width frames: drawProgressBar uses 0 for the
			// left end, 1 for the middle and 2 for the right end.
			progressSprite = new Sprite(src, src.getWidth() / 3, src.getHeight());
		}
		catch(IOException ioe)
		{
		}

		// For example, a 240-pixel-wide screen and a 200-pixel-wide image give barX = 20.
		barX = (TitleScreen.screenWidth - saveBarImage.getWidth()) / 2;
		barY = (TitleScreen.screenHeight - saveBarImage.getHeight()) / 2;
	}

//**********************************************************************************************
	//for game save & load
	private void writeSlotRecords(String storeName)
	{
		// Slot i, from 1 to 6, takes the hero at roster index i - 1 and is written as record i.
		// Heroes past the sixth are not saved, and a slot with no hero gets a one-byte record
		// holding only false. Each stat is clamped so that a negative value is stored as 0.
		int id = 0;
		int hp = 0;
		int maxHp = 0;
		int mp = 0;
		int maxMp = 0;
		int strength = 0;
		int stamina = 0;
		int wisdom = 0;
		int accuracy = 0;
		int speed = 0;
		int evasion = 0;
		int level = 0;
		int expToNext = 0;
		int magicAttack = 0;
		int exp = 0;
		int classId = 0;
		int maxLevel = 0;
		int attackSkillId = 0;
		int guardRate = 0;
		int gold = 0;
		int idCopy = 0;

		Vector heroes = RPGMIDlet.instance.partyRoster.heroes;

		try
		{
			// for 6 unit slots
			for(int i = 1; i < 7; i++)
			{
				// The store is opened and closed once per slot, so each record is committed on its
				// own; an exception ends the loop, and the later slots keep their old contents.
				RecordStore recordStore = openOrCreateStore(storeName);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				CharacterStats unit = null;

				if((i - 1) < heroes.size())
				{
					unit = (CharacterStats) heroes.elementAt(i - 1);
				}

				if(unit != null)
				{
					slotUsed = true;
					id = unit.id;		// use 4 bytes to store the int
					if(id < 0) id = 0;
					hp = unit.hp;
					if(hp < 0) hp = 0;
					maxHp = unit.maxHp;
					if(maxHp < 0) maxHp = 0;
					mp = unit.mp;
					if(mp < 0) mp = 0;
					maxMp = unit.maxMp;
					if(maxMp < 0) maxMp = 0;
					strength = unit.strength;
					if(strength < 0) strength = 0;
					stamina = unit.stamina;
					if(stamina < 0) stamina = 0;
					wisdom = unit.wisdom;
					if(wisdom < 0) wisdom = 0;
					accuracy = unit.accuracy;
					if(accuracy < 0) accuracy = 0;
					speed = unit.speed;
					if(speed < 0) speed = 0;
					evasion = unit.evasion;
					if(evasion < 0) evasion = 0;
					level = unit.level;
					if(level < 0) level = 0;
					expToNext = unit.expToNext;
					if(expToNext < 0) expToNext = 0;
					magicAttack = unit.magicAttack;
					if(magicAttack < 0) magicAttack = 0;
					exp = unit.exp;
					if(exp < 0) exp = 0;
					classId = unit.classId;
					if(classId < 0) classId = 0;
					maxLevel = unit.maxLevel;
					if(maxLevel < 0) maxLevel = 0;
					attackSkillId = unit.attackSkillId;
					if(attackSkillId < 0) attackSkillId = 0;
					guardRate = unit.guardRate;
					if(guardRate < 0) guardRate = 0;
					gold = unit.gold;
					if(gold < 0) gold = 0;
					// The id is written twice; verifySlots compares the second copy with the
					// hero's own id.
					idCopy = unit.id;
					if(idCopy < 0) idCopy = 0;

					// A used slot holds one boolean, 21 ints (id through the second id copy), the
					// inParty int, the count 5 and five equipment ids, then a skill count and that
					// many UTF strings: 117 bytes before the strings. verifySlots and
					// restoreFromStore read this exact order.
					dos.writeBoolean(slotUsed);
					dos.writeInt(id);		// 4 bytes
					dos.writeInt(hp);
					dos.writeInt(maxHp);
					dos.writeInt(mp);
					dos.writeInt(maxMp);
					dos.writeInt(strength);
					dos.writeInt(stamina);
					dos.writeInt(wisdom);
					dos.writeInt(accuracy);
					dos.writeInt(speed);
					dos.writeInt(evasion);
					dos.writeInt(level);
					dos.writeInt(expToNext);
					dos.writeInt(magicAttack);
					dos.writeInt(exp);
					dos.writeInt(classId);
					dos.writeInt(maxLevel);
					dos.writeInt(attackSkillId);
					dos.writeInt(guardRate);
					dos.writeInt(gold);
					dos.writeInt(idCopy);

					int inPartyInt = 0;
					if(unit.inParty)
					{
						inPartyInt = 1;
					}
					// Stored as 1 for in party and 0 otherwise; verifySlots rejects any other
					// saved value.
					dos.writeInt(inPartyInt);

					// Always five, so unit.equipIds needs at least five entries or the write
					// throws and ends the slot loop.
					int equipCount = 5;
					dos.writeInt(equipCount);

					// equipment ids (5 slots)
					int equipId = 0;
					int[] equipIds = unit.equipIds;
					for(int j = 0; j < equipCount; j++)
					{
						equipId = equipIds[j];
						dos.writeInt(equipId);
					}

					// learned skill ids (strings)
					int skillCount = unit.getSkillIds().size();
					dos.writeInt(skillCount);
					for(int a = 0; a < skillCount; a++)
					{
						// writeUTF puts a two-byte length before the modified UTF-8 bytes of each
						// skill id.
						dos.writeUTF((String) unit.getSkillIds().elementAt(a));
					}
				}
				else
				{
					slotUsed = false;
					dos.writeBoolean(slotUsed);
				}
				dos.flush();
				// writeRecord appends when i is past the record count, so writing slots in order 1
				// to 6 keeps each slot's record id equal to i.
				writeRecord(recordStore, baos.toByteArray(), i);
				dos.close();
				baos.close();
				closeStore(recordStore);
				System.gc();
			}
		}
		catch(Exception exc)
		{
		}
	}

	/**
	 * Stores value as a one-byte record; needsUpdate and the has*Data checks read it back through
	 * readFlag.
	 */
	private void writeFlagRecord(RecordStore store, int index, boolean value)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeBoolean(value);
			writeRecord(store, baos.toByteArray(), index);
			dos.close();
			baos.close();
		}
		catch(IOException ioe)
		{
		}
	}

	/**
	 * Record 7 holds the money (a negative amount is stored as 0), the number of entries, then an
	 * id and quantity int pair per entry, taken from cells 0 and 1 of each int[]. For example,
	 * money 50 and one entry {3, 2} give 16 bytes: 50, 1, 3, 2.
	 */
	private void writeInventoryRecord(String storeName)
	{
		RecordStore recordStore = openOrCreateStore(storeName);
		int moneyInt = 0;
		Inventory inv = RPGMIDlet.instance.inventory;
		int numUnique = 0;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			moneyInt = inv.money;
			if(moneyInt < 0)
			{
				moneyInt = 0;
			}

			dos.writeInt(moneyInt);

			numUnique = inv.items.size();
			Vector uniqueItems = inv.items;
			int[] entry = null;
			int itemId = 0;
			int itemQuantity = 0;
			dos.writeInt(numUnique);

			for(int i = 0; i < numUnique; i++)
			{
				entry = (int[]) uniqueItems.elementAt(i);
				itemId = entry[0];
				itemQuantity = entry[1];
				dos.writeInt(itemId);
				dos.writeInt(itemQuantity);
			}

			writeRecord(recordStore, baos.toByteArray(), 7);
			dos.close();
			baos.close();
		}
		catch(Exception exc)
		{
		}

		// Closed outside the try, so the store is released even when serialising fails.
		closeStore(recordStore);
	}

	// returns false if any saved slot doesn't match the unit in the roster
	private boolean verifySlots()
	{
		// Each used slot is matched to a hero by its saved id, not by its position, and the first
		// field that differs returns false. When the main store is missing, openMainStore gives
		// null, the first getRecord throws, and the catch returns false, as it does for a record
		// cut short.
		RecordStore recordStore = openMainStore();
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try
		{
			for(int slot = 1; slot < 7; slot++)
			{
				byte[] inBytes = recordStore.getRecord(slot);
				bais = new ByteArrayInputStream(inBytes);
				dis = new DataInputStream(bais);
				int heroId;
				int hp;
				int maxHp;
				int mp;
				int maxMp;
				int strength;
				int stamina;
				int wisdom;
				int accuracy;
				int speed;
				int evasion;
				int level;
				int expToNext;
				int magicAttack;
				int exp;
				int classId;
				int maxLevel;
				int attackSkillId;
				int guardRate;
				int gold;
				int idCopy;

				// An empty slot's record is a single false byte, so nothing more is read from it.
				if(dis.readBoolean())
				{
					// for every slot
					heroId = dis.readInt();		// 4 bytes
					// get the unit from the roster
					CharacterStats realUnit = RPGMIDlet.instance.partyRoster.findHero(heroId);

					hp = dis.readInt();
					if(realUnit.hp != hp)
					{
						return false;
					}
					maxHp = dis.readInt();
					if(realUnit.maxHp != maxHp)
					{
						return false;
					}
					mp = dis.readInt();
					if(realUnit.mp != mp)
					{
						return false;
					}
					maxMp = dis.readInt();
					if(realUnit.maxMp != maxMp)
					{
						return false;
					}
					strength = dis.readInt();
					if(realUnit.strength != strength)
					{
						return false;
					}
					stamina = dis.readInt();
					if(realUnit.stamina != stamina)
					{
						return false;
					}
					wisdom = dis.readInt();
					if(realUnit.wisdom != wisdom)
					{
						return false;
					}
					accuracy = dis.readInt();
					if(realUnit.accuracy != accuracy)
					{
						return false;
					}
					speed = dis.readInt();
					if(realUnit.speed != speed)
					{
						return false;
					}
					evasion = dis.readInt();
					if(realUnit.evasion != evasion)
					{
						return false;
					}
					level = dis.readInt();
					if(realUnit.level != level)
					{
						return false;
					}
					expToNext = dis.readInt();
					if(realUnit.expToNext != expToNext)
					{
						return false;
					}
					magicAttack = dis.readInt();
					if(realUnit.magicAttack != magicAttack)
					{
						return false;
					}
					exp = dis.readInt();
					if(realUnit.exp != exp)
					{
						return false;
					}
					classId = dis.readInt();
					if(realUnit.classId != classId)
					{
						return false;
					}
					maxLevel = dis.readInt();
					if(realUnit.maxLevel != maxLevel)
					{
						return false;
					}
					attackSkillId = dis.readInt();
					if(realUnit.attackSkillId != attackSkillId)
					{
						return false;
					}
					guardRate = dis.readInt();
					if(realUnit.guardRate != guardRate)
					{
						return false;
					}
					gold = dis.readInt();
					if(realUnit.gold != gold)
					{
						return false;
					}
					idCopy = dis.readInt();
					if(realUnit.id != idCopy)
					{
						return false;
					}

					int savedInParty = dis.readInt();
					boolean realInParty = realUnit.inParty;
					if(realInParty && (savedInParty != 1))
					{
						return false;
					}
					else if(!realInParty && (savedInParty != 0))
					{
						return false;
					}

					int equipCount = dis.readInt();
					int realEquipId = 0;
					int[] realEquipIds = realUnit.equipIds;
					// The saved count drives the loop, so the hero's equipIds array is indexed up
					// to that count, five as written.
					for(int j = 0; j < equipCount; j++)
					{
						realEquipId = realEquipIds[j];
						int savedEquipId = dis.readInt();
						if(realEquipId != savedEquipId)
						{
							return false;
						}
					}

					// learned skill ids (strings)
					int skillCount = dis.readInt();
					Vector realSkillIds = realUnit.getSkillIds();
					String realSkill;
					// Only the saved number of skills is compared; skills the hero has beyond that
					// count are not checked.
					for(int k = 0; k < skillCount; k++)
					{
						realSkill = (String) realSkillIds.elementAt(k);
						String savedSkill = dis.readUTF();
						if(!(realSkill.equals(savedSkill)))
						{
							return false;
						}
					}
				}

				dis.close();
				bais.close();
			}
		}
		catch(Exception e)
		{
			try
			{
				if(dis != null)
				{
					dis.close();
				}

				if(bais != null)
				{
					bais.close();
				}
			}
			catch(IOException ioe)
			{
			}
			return false;
		}
		finally
		{
			closeStore(recordStore);	// also after a slot that does not match
		}
		return true;
	}

	// false when a record is missing or cut short: the roster and inventory are then only partly restored
	public boolean restoreFromStore(RecordStore recordStore)
	{
		// The roster is restored in place: slot i overwrites the fields of the hero already at
		// index i - 1. The roster must therefore hold its heroes before this runs, and a used slot
		// with no hero at that index throws, which returns false.
		Inventory inv = RPGMIDlet.instance.inventory;

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try
		{
			// clear existing unit data
			RPGMIDlet.instance.partyRoster.party.removeAllElements();

			// for every slot
			for(int i = 1; i < 7; i++)
			{
				// Records 1 to 6 are the hero slots from writeSlotRecords, so reads must follow
				// the field order used there.
				byte[] inBytes = recordStore.getRecord(i);
				bais = new ByteArrayInputStream(inBytes);
				dis = new DataInputStream(bais);
				int id = 0;
				int hp;
				int maxHp;
				int mp;
				int maxMp;
				int strength;
				int stamina;
				int wisdom;
				int accuracy;
				int speed;
				int evasion;
				int level;
				int expToNext;
				int magicAttack;
				int exp;
				int classId;
				int maxLevel;
				int attackSkillId;
				int guardRate;
				int gold;
				int idCopy;

				// blank data for the unit
				CharacterStats unit = null;

				// get the corresponding unit from our main list
				if((i - 1) < RPGMIDlet.instance.partyRoster.heroes.size())
				{
					unit = (CharacterStats) RPGMIDlet.instance.partyRoster.heroes.elementAt(i - 1);
				}

				// A new Vector for each slot becomes that hero's skill list, so heroes never share
				// one list.
				Vector skillIds = new Vector();

				if(dis.readBoolean())
				{
					id = dis.readInt();		// 4 bytes
					unit.id = id;
					hp = dis.readInt();
					unit.hp = hp;
					maxHp = dis.readInt();
					unit.maxHp = maxHp;
					mp = dis.readInt();
					unit.mp = mp;
					maxMp = dis.readInt();
					unit.maxMp = maxMp;
					strength = dis.readInt();
					unit.strength = strength;
					stamina = dis.readInt();
					unit.stamina = stamina;
					wisdom = dis.readInt();
					unit.wisdom = wisdom;
					accuracy = dis.readInt();
					unit.accuracy = accuracy;
					speed = dis.readInt();
					unit.speed = speed;
					evasion = dis.readInt();
					unit.evasion = evasion;
					level = dis.readInt();
					unit.level = level;
					expToNext = dis.readInt();
					unit.expToNext = expToNext;
					magicAttack = dis.readInt();
					unit.magicAttack = magicAttack;
					exp = dis.readInt();
					unit.exp = exp;
					classId = dis.readInt();
					unit.classId = classId;
					maxLevel = dis.readInt();
					unit.maxLevel = maxLevel;
					attackSkillId = dis.readInt();
					unit.attackSkillId = attackSkillId;
					guardRate = dis.readInt();
					unit.guardRate = guardRate;
					gold = dis.readInt();
					unit.gold = gold;

					idCopy = dis.readInt();		// the second copy of the hero id is read but not restored

					// Uses the 1/0 encoding from writeSlotRecords; any value other than 1 restores
					// the hero as not in party.
					unit.inParty = dis.readInt() == 1;

					int equipCount = dis.readInt();
					int equipId = 0;
					for(int j = 0; j < equipCount; j++)
					{
						equipId = dis.readInt();
						// The saved count, five as written, sets how many setEquipment calls are
						// made, with j as the equipment index.
						unit.setEquipment(j, equipId);
					}
					int skillCount = dis.readInt();
					for(int a = 0; a < skillCount; a++)
					{
						skillIds.addElement(dis.readUTF());
					}
					unit.skills = skillIds;
					skillIds = null;
				}
				dis.close();
				bais.close();
			}
			// Called once all six slots are restored, after the party vector was emptied at the
			// start.
			RPGMIDlet.instance.partyRoster.rebuildParty();
			dis = null;
			bais = null;

			// fetch money and item stuff
			int moneyInt = 0;
			int numUnique = 0;
			byte[] inBytes = recordStore.getRecord(7);		// 7th record (first record is #1, not 0)
			bais = new ByteArrayInputStream(inBytes);
			dis = new DataInputStream(bais);

			int itemId = 0;
			int itemQuantity = 0;
			Vector items = new Vector();

			moneyInt = dis.readInt();
			inv.money = moneyInt;

			numUnique = dis.readInt();
			for(int i = 0; i < numUnique; i++)
			{
				itemId = dis.readInt();
				itemQuantity = dis.readInt();
				items.addElement(new int[]
					{
						itemId, itemQuantity
					});
			}

			// The item list is replaced, not merged, with one int[]{id, quantity} per saved entry.
			inv.items = items;

			dis.close();
			bais.close();
			// The store passed in is closed here on success and in the catch on failure, so the
			// caller must not use it afterwards.
			closeStore(recordStore);
		}
		catch(Exception exc)
		{
			closeStore(recordStore);
			return false;
		}
		return true;
	}

	/**
	 * Record 8 takes positionBytes as given, 9 the switches and 10 the variables, then self-switch
	 * records start at 11. Bar widths are divided by Settings.gameRecordCount: with a count of 20,
	 * the bar grows to 5, 10 and 15 pixels before the self-switch steps.
	 */
	private void writeGameData(Settings settings, byte[] positionBytes, boolean drawBar)
	{
		RecordStore recordStore = openOrCreateStore(mainStoreName);

		if(drawBar)
		{
			graphics.drawImage(saveBarImage, barX, barY, 0);
			canvas.flushGraphics();
		}

		// write all data
		try
		{
			if(recordStore != null)
			{
				if(drawBar)
				{
					drawProgressBar(100 / Settings.gameRecordCount, barX, barY);
				}
				writeRecord(recordStore, positionBytes, 8);
				writeFlagArray(9, recordStore, settings, drawBar);
				writeIntArray(10, recordStore, settings, drawBar);
				// Closed here because writeSelfSwitchRecords opens the main store itself.
				closeStore(recordStore);
				System.gc();
				writeSelfSwitchRecords(11, settings, drawBar);
			}
			// The pause runs even when the store could not be opened; an interrupt only cuts it
			// short.
			Thread.sleep(500);
		}
		catch(InterruptedException ie)
		{
		}
	}

	public final boolean needsUpdate()
	{
		// The update store is looked up under Settings.vendorName and Settings.suiteName. An
		// update counts as needed only when that store has at least eight records and its flag
		// record reads false; a missing store or a read error leaves the result false.
		RecordStore recordStore = openVendorStore();
		boolean needed = false;
		if(recordStore != null)
		{
			try
			{
				if(recordStore.getNumRecords() >= FLAG_RECORD)
				{
					if(!readFlag(recordStore, FLAG_RECORD))
					{
						needed = true;
					}
				}
			}
			catch(Exception exc)
			{
			}
			closeStore(recordStore);
		}
		return needed;
	}

	/**
	 * Copies records 1 to 7, the hero slots and the inventory, from sourceStore into the init
	 * store, then writes placeholder as flag record 8. The source is read fully into memory and
	 * closed before the init store is opened, so the two stores are not open together.
	 */
	public final boolean migrateRecords(RecordStore sourceStore, boolean placeholder)
	{
		Vector records = new Vector();
		RecordStore source = sourceStore;
		try
		{
			for(int i = 1; i <= 7; i++)
			{
				byte[] inBytes = source.getRecord(i);
				records.addElement(inBytes);
			}
			source.closeRecordStore();
			source = null;
			RecordStore initStore = openOrCreateStore(initStoreName);
			for(int i = 1; i <= 7; i++)
			{
				byte[] outBytes = (byte[]) records.elementAt(i - 1);
				writeRecord(initStore, outBytes, i);
			}
			writeFlagRecord(initStore, FLAG_RECORD, placeholder);
			initStore.closeRecordStore();

			initStore = null;
			return true;
		}
		catch(RecordStoreNotFoundException rsnf)
		{
		}
		catch (RecordStoreException e)
		{
		}
		closeStore(source);	// still open when a record could not be read
		return false;
	}

	/**
	 * One byte per switch: a set switch is stored as 0 and a clear one as 1.
	 */
	private void writeFlagArray(int recordId, RecordStore store, Settings settings, boolean drawBar)
	{
		byte[] flagsBytes = new byte[settings.switches.length];

		if(drawBar)
		{
			drawProgressBar(200 / Settings.gameRecordCount, barX, barY);
		}
		for(int i = 0; i < settings.switches.length; i++)
		{
			if(settings.switches[i])
			{
				flagsBytes[i] = 0;
			}
			else
			{
				flagsBytes[i] = 1;
			}
		}
		writeRecord(store, flagsBytes, recordId);
	}

	private void writeIntArray(int recordId, RecordStore store, Settings settings, boolean drawBar)
	{
		// Four bytes per variable, so record 10 is variables.length * 4 bytes long.
		byte[] arrayBytes = new byte[settings.variables.length * 4];

		if(drawBar)
			drawProgressBar(300 / Settings.gameRecordCount, barX, barY);

		// serialize each int as 4 big-endian bytes
		for(int i = 0; i < settings.variables.length; i++)
		{
			// Most significant byte first: a value of 258 (0x00000102) becomes 0, 0, 1, 2, the
			// order DataInputStream.readInt expects.
			arrayBytes[0 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 24));
			arrayBytes[1 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 16));
			arrayBytes[2 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 8));
			arrayBytes[3 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 0));
		}
		writeRecord(store, arrayBytes, recordId);
	}

	private void writeSelfSwitchRecords(int startRecord, Settings settings, boolean drawBar)
	{
		// No self-switch record is written when BattleCanvas.integrityOk19() returns true.
		if(BattleCanvas.integrityOk19())
			return;

		// Counts only maps that returned self-switch data, so their records are packed from
		// startRecord with no gap for a null map and carry no map id.
		int recCount = 0;
		byte[] selfSwitches = null;

		RecordStore store = openOrCreateStore(mainStoreName);
		for(int i = 0; i < Settings.mapIds.length; i++)
		{
			// Every tenth map, starting with the first, the store is closed, garbage collection is
			// requested, and the store is reopened; at i = 0 this reopens the store opened just
			// above.
			if(i % 10 == 0)
			{
				closeStore(store);
				System.gc();
				store = openOrCreateStore(mainStoreName);
			}

			selfSwitches = settings.getSelfSwitches(Settings.mapIds[i]);

			if(drawBar)
			{
				// Map i counts as game record i + 4, so with a gameRecordCount of 20 the first map
				// moves the bar to 20 pixels.
				drawProgressBar(100 * (i + 4) / Settings.gameRecordCount, barX, barY);
			}
			if(selfSwitches != null)
			{
				writeRecord(store, selfSwitches, startRecord + recCount);
				recCount++;
			}
		}
		closeStore(store);
		System.gc();
	}

//**********************************************************************************************
	//for init data & updates
	public final RecordStore openInitStore()
	{
		// Opens the init store only if it is already listed; it is never created here, and the
		// result is null when it is missing or fails to open.
		RecordStore rs = null;
		try
		{
			if(storeExists(initStoreName))
			{
				rs = RecordStore.openRecordStore(initStoreName, false);
			}
		}
		catch(RecordStoreFullException rsfe)
		{
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
		}
		catch(RecordStoreException rse)
		{
		}
		return rs;
	}

	public final RecordStore openMainStore()
	{
		// Same rule as openInitStore, for the main store.
		RecordStore rs = null;
		try
		{
			if(storeExists(mainStoreName))
			{
				rs = RecordStore.openRecordStore(mainStoreName, false);
			}
		}
		catch(RecordStoreFullException rsfe)
		{
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
		}
		catch(RecordStoreException rse)
		{
		}
		return rs;
	}

	private RecordStore openUpdateStore()
	{
		// Same rule as openInitStore, for the update store.
		RecordStore rs = null;
		try
		{
			if(storeExists(updateStoreName))
			{
				rs = RecordStore.openRecordStore(updateStoreName, false);
			}
		}
		catch(RecordStoreFullException rsfe)
		{
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
		}
		catch(RecordStoreException rse)
		{
		}
		return rs;
	}

	public final RecordStore openVendorStore()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(updateStoreName, Settings.vendorName, Settings.suiteName);
		}
		catch(RecordStoreNotFoundException e)
		{
			try
			{
				// The retry uses the fixed vendor name "Vendor" when the first lookup finds no
				// store; any other failure leaves the result null.
				store = RecordStore.openRecordStore(updateStoreName, "Vendor", Settings.suiteName);
			}
			catch(RecordStoreNotFoundException ex)
			{
			}
			catch(RecordStoreException ex)
			{
			}
		}
		catch(RecordStoreException ex)
		{
		}
		return store;
	}

	public final boolean hasInitData(boolean requireValid)
	{
		// With requireValid false, an init store with at least FLAG_RECORD records is enough; with
		// true, its flag must also read false, and readFlag gives false for an unreadable record
		// as well.
		RecordStore rs = openInitStore();
		boolean found = false;
		if(rs != null)
		{
			try
			{
				if(rs.getNumRecords() >= FLAG_RECORD)
				{
					if(requireValid)
					{
						if(!readFlag(rs, FLAG_RECORD))
						{
							found = true;
						}
					}
					else
					{
						found = true;
					}
				}
			}
			catch(RecordStoreNotOpenException ex)
			{
			}
			closeStore(rs);
		}
		return found;
	}

	public final boolean hasMainData(boolean requireValid)
	{
		RecordStore rs = openMainStore();
		boolean found = false;
		if(rs != null)
		{
			try
			{
				// The flag follows the game records: with a gameRecordCount of 20 it is record 28,
				// so at least 28 records must exist.
				if(rs.getNumRecords() >= (FLAG_RECORD - 1 + Settings.gameRecordCount + 1))
				{
					if(requireValid)
					{
						if(!readFlag(rs, FLAG_RECORD - 1 + Settings.gameRecordCount + 1))
						{
							found = true;
						}
					}
					else
					{
						found = true;
					}
				}
			}
			catch(RecordStoreNotOpenException ex)
			{
			}
			closeStore(rs);
		}
		return found;
	}

	public final boolean hasUpdateData(boolean requireValid)
	{
		// Same test as hasInitData, run against the update store that backupStores fills.
		RecordStore rs = openUpdateStore();
		boolean found = false;
		if(rs != null)
		{
			try
			{
				if(rs.getNumRecords() >= FLAG_RECORD)
				{
					if(requireValid)
					{
						if(!readFlag(rs, FLAG_RECORD))
						{
							found = true;
						}
					}
					else
					{
						found = true;
					}
				}
			}
			catch(Exception ex)
			{
				// fail silently
			}
			closeStore(rs);
		}
		return found;
	}

	public final boolean backupStores(boolean placeholder, boolean drawBar)
	{
		// Returns false without writing when BattleCanvas.integrityOk14() returns true.
		if(BattleCanvas.integrityOk14())
			return false;

		// Opened only so that the update store exists, then closed at once because the writers
		// below open it themselves.
		RecordStore rs = openOrCreateStore(updateStoreName);

		if(drawBar)
		{
			graphics.drawImage(saveBarImage, barX, barY, 0);
			canvas.flushGraphics();
		}

		try
		{
			if(rs != null)
			{
				closeStore(rs);
				writeSlotRecords(updateStoreName);
				if(drawBar)
				{
					// Fixed widths of 70 and then 100 pixels, unlike the gameRecordCount-based
					// steps in writeGameData.
					drawProgressBar(70,barX, barY);
				}
				writeInventoryRecord(updateStoreName);
				if(drawBar)
				{
					drawProgressBar(100,barX, barY);
				}
				RecordStore update = openOrCreateStore(updateStoreName);
				// The flag is written last, after records 1 to 7, so in a store with no deleted
				// records an append gives it id 8.
				writeFlagRecord(update, FLAG_RECORD, placeholder);
				closeStore(update);
				return true;
			}
		}
		catch(Exception exc)
		{
		}
		return false;
	}

//**********************************************************************************************

	public final void saveGame(Settings settings, byte[] positionBytes, boolean placeholder, boolean drawBar)
	{
		try
		{
			// The order fixes the record ids: slots 1 to 6, inventory 7, game data from 8, and
			// finally the flag at gameRecordCount + 8, where hasMainData looks for it.
			writeSlotRecords(mainStoreName);
			writeInventoryRecord(mainStoreName);
			writeGameData(settings, positionBytes, drawBar);
			RecordStore store = openOrCreateStore(mainStoreName);
			writeFlagRecord(store, FLAG_RECORD - 1 + Settings.gameRecordCount + 1, placeholder);
			closeStore(store);
		}
		catch(Exception re)
		{
		}
		// verify record was written okay
		if(drawBar && verifySlots())
		{
			// Reached only when drawBar is true and every used slot matches the roster; with
			// drawBar false, the short-circuit skips verifySlots entirely.
			graphics.drawImage(saveBarOkImage, barX, barY, 0);
			canvas.flushGraphics();
			TitleScreen.waitForKey(canvas, 0);
		}
	}

	public final boolean checkAndRecover(Settings settings, byte[] positionBytes)
	{
		// Rebuilds each missing store in this order, so the update store exists before the init
		// store is copied from it; each step writes placeholder true and draws no bar.
		if(!hasUpdateData(false))
		{
			backupStores(true, false);
		}

		if(!hasMainData(false))
		{
			saveGame(settings, positionBytes, true, false);
		}

		if(!hasInitData(false))
		{
			migrateRecords(openUpdateStore(), true);
		}

		// Presence is judged by record counts only, not by flag values.
		if(allDataPresent())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Appends when recNum is past the current count and otherwise overwrites record recNum. An
	 * append takes the store's next id, which equals recNum only when records are written in
	 * ascending order with no gaps: writing record 8 into a store of 5 undeleted records adds
	 * record 6. Every error is swallowed.
	 */
	private static void writeRecord(RecordStore rs, byte[] bytes, int recNum)
	{
		try
		{
			if(recNum > rs.getNumRecords())
			{
				rs.addRecord(bytes, 0, bytes.length);
			}
			else
			{
				rs.setRecord(recNum, bytes, 0, bytes.length);
			}
		}
		catch(RecordStoreNotOpenException e)
		{
		}
		catch(RecordStoreFullException ex)
		{
		}
		catch(RecordStoreException ex)
		{
		}
		catch(Exception e)
		{
		}
	}

	private boolean allDataPresent()
	{
		if(hasUpdateData(false) && hasMainData(false) && hasInitData(false))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private static RecordStore openOrCreateStore(String storeName)
	{
		RecordStore recStore = null;

		// prevent crash!
		if(storeName.length() > 32)
		{
			// MIDP limits store names to 32 characters, and a longer name makes openRecordStore
			// throw IllegalArgumentException, which the catches below do not handle.
			return null;
		}

		try
		{
			// created if missing; other suites may open it read-only
			recStore = RecordStore.openRecordStore( storeName, true, RecordStore.AUTHMODE_ANY, false );
		}
		catch(RecordStoreFullException e)
		{
		}
		catch(RecordStoreNotFoundException ex)
		{
		}
		catch(RecordStoreException ex)
		{
		}

		return recStore;
	}

	/**
	 * Null-safe, and an error from closing is swallowed, so it can be called on a store that
	 * failed to open.
	 */
	public static void closeStore(RecordStore rs)
	{
		try
		{
			if(rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch(RecordStoreNotOpenException e)
		{
		}
		catch(RecordStoreException e)
		{
		}
	}

	/**
	 * Returns the record's first byte as a boolean; a missing record, a closed store or an empty
	 * record gives false, the same result as a stored false.
	 */
	private static boolean readFlag(RecordStore rs, int record)
	{
		try
		{
			byte[] inBytes = rs.getRecord(record);
			ByteArrayInputStream bais = new ByteArrayInputStream(inBytes);
			DataInputStream dis = new DataInputStream(bais);
			return dis.readBoolean();
		}
		catch(RecordStoreNotOpenException rsnoe)
		{
		}
		catch(InvalidRecordIDException irie)
		{
		}
		catch(RecordStoreException rse)
		{
		}
		catch(IOException ioe)
		{
		}
		return false;
	}

	// utilities
	private static boolean storeExists(String name)
	{
		// listRecordStores returns null when the suite owns no stores; names must match exactly.
		String[] list = RecordStore.listRecordStores();
		if(list != null)
		{
			for(int i = 0; i < list.length; i++)
			{
				if(list[i].equals(name))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Paints value copies of the sprite one pixel apart, starting at (xPos + 7, yPos + 15): frame
	 * 0 first, frame 2 last and frame 1 in between, so value 1 paints only frame 0. For example,
	 * value 3 paints frames 0, 1 and 2 at x offsets 7, 8 and 9. Each bar starts at the left, so a
	 * later call paints over an earlier one.
	 */
	private void drawProgressBar(int value, int xPos, int yPos)
	{
		for(int i = 0; i < value; i++)
		{
			if(i == 0)
			{
				progressSprite.setFrame(0);
			}
			else if(i == (value - 1))
			{
				progressSprite.setFrame(2);
			}
			else
			{
				progressSprite.setFrame(1);
			}
			progressSprite.setPosition(xPos + 7 + i, yPos + 15);
			progressSprite.paint(graphics);
		}
		canvas.flushGraphics();
	}
}
