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
	final static int FLAG_RECORD = 8;

	public String updateStoreName, initStoreName, mainStoreName;

	public Image saveBarImage, saveBarOkImage;
	public int barX, barY;
	public Sprite progressSprite;	// save progress bar sprite

	public Graphics graphics;
	public GameCanvas canvas;

	private boolean slotUsed = false;

	public SaveManager(GameCanvas canvas, Graphics graphics)
	{
		initStoreName = "initrms";
		mainStoreName = "myRPG";
		updateStoreName = "uprms";

		this.graphics = graphics;
		this.canvas = canvas;

		loadImages();
	}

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
			progressSprite = new Sprite(src, src.getWidth() / 3, src.getHeight());
		}
		catch(IOException ioe)
		{
		}

		barX = (TitleScreen.screenWidth - saveBarImage.getWidth()) / 2;
		barY = (TitleScreen.screenHeight - saveBarImage.getHeight()) / 2;
	}

//**********************************************************************************************
	//for game save & load
	private void writeSlotRecords(String storeName)
	{
		int id = 0;
		int hp = 0;
		int maxHp = 0;
		int mp = 0;
		int maxMp = 0;
		int attack = 0;
		int defense = 0;
		int magic = 0;
		int spirit = 0;
		int agility = 0;
		int luck = 0;
		int evade = 0;
		int hit = 0;
		int crit = 0;
		int exp = 0;
		int strength = 0;
		int vitality = 0;
		int dexterity = 0;
		int wisdom = 0;
		int charisma = 0;
		int rank = 0;

		Vector spareUnits = RPGMIDlet.instance.partyRoster.heroes;

		try
		{
			// for 6 unit slots
			for(int i = 1; i < 7; i++)
			{
				RecordStore recordStore = openOrCreateStore(storeName);

				ByteArrayOutputStream baos = null;
				DataOutputStream dos = null;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);

				CharacterStats unit = null;

				if((i - 1) < spareUnits.size())
				{
					unit = (CharacterStats) spareUnits.elementAt(i - 1);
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
					attack = unit.attack;
					if(attack < 0) attack = 0;
					defense = unit.defense;
					if(defense < 0) defense = 0;
					magic = unit.magic;
					if(magic < 0) magic = 0;
					spirit = unit.spirit;
					if(spirit < 0) spirit = 0;
					agility = unit.speed;
					if(agility < 0) agility = 0;
					luck = unit.luck;
					if(luck < 0) luck = 0;
					evade = unit.level;
					if(evade < 0) evade = 0;
					hit = unit.expToNext;
					if(hit < 0) hit = 0;
					crit = unit.magicAttack;
					if(crit < 0) crit = 0;
					exp = unit.exp;
					if(exp < 0) exp = 0;
					strength = unit.classId;
					if(strength < 0) strength = 0;
					vitality = unit.maxLevel;
					if(vitality < 0) vitality = 0;
					dexterity = unit.defaultTime;
					if(dexterity < 0) dexterity = 0;
					wisdom = unit.guardRate;
					if(wisdom < 0) wisdom = 0;
					charisma = unit.gold;
					if(charisma < 0) charisma = 0;
					rank = unit.id;
					if(rank < 0) rank = 0;

					dos.writeBoolean(slotUsed);
					dos.writeInt(id);		// 4 bytes
					dos.writeInt(hp);
					dos.writeInt(maxHp);
					dos.writeInt(mp);
					dos.writeInt(maxMp);
					dos.writeInt(attack);
					dos.writeInt(defense);
					dos.writeInt(magic);
					dos.writeInt(spirit);
					dos.writeInt(agility);
					dos.writeInt(luck);
					dos.writeInt(evade);
					dos.writeInt(hit);
					dos.writeInt(crit);
					dos.writeInt(exp);
					dos.writeInt(strength);
					dos.writeInt(vitality);
					dos.writeInt(dexterity);
					dos.writeInt(wisdom);
					dos.writeInt(charisma);
					dos.writeInt(rank);

					int enabledInt = 0;
					if(unit.inParty)
					{
						enabledInt = 1;
					}
					dos.writeInt(enabledInt);

					int numSkills = 5;
					dos.writeInt(numSkills);

					// skill ids and names
					int skillId = 0;
					int[] unitSkills = unit.equipIds;
					for(int j = 0; j < numSkills; j++)
					{
						skillId = unitSkills[j];
						dos.writeInt(skillId);
					}

					// write skill names
					int numSkillNames = unit.getSkillIds().size();
					dos.writeInt(numSkillNames);
					for(int a = 0; a < numSkillNames; a++)
					{
						dos.writeUTF((String) unit.getSkillIds().elementAt(a));
					}
				}
				else
				{
					slotUsed = false;
					dos.writeBoolean(slotUsed);
				}
				dos.flush();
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

	private void writeFlagRecord(RecordStore store, int index, boolean value)
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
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

	private void writeStatsRecord(String storeName)
	{
		RecordStore recordStore = openOrCreateStore(storeName);
		int moneyInt = 0;
		Inventory inv = RPGMIDlet.instance.inventory;
		int numUnique = 0;
		try
		{
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			moneyInt = inv.money;
			if(moneyInt < 0)
			{
				moneyInt = 0;
			}

			dos.writeInt((int)moneyInt);

			numUnique = inv.items.size();
			Vector uniqueItems = inv.items;
			int[] tempInts = null;
			int itemId = 0;
			int itemQuantity = 0;
			dos.writeInt((int)numUnique);

			for(int i = 0; i < numUnique; i++)
			{
				tempInts = (int[]) (int[]) uniqueItems.elementAt(i);
				itemId = tempInts[0];
				itemQuantity = tempInts[1];
				dos.writeInt((int)itemId);
				dos.writeInt((int)itemQuantity);
			}

			writeRecord(recordStore, baos.toByteArray(), 7);
			dos.close();
			baos.close();
		}
		catch(Exception exc)
		{
		}

		closeStore(recordStore);
	}

	// returns false if any saved slot doesn't match the unit in the roster
	private boolean verifySlots()
	{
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
				int tempId;
				int HP;
				int MAXHP;
				int MP;
				int MAXMP;
				int ATTACK;
				int DEFENSE;
				int MAGIC;
				int SPIRIT;
				int AGILITY;
				int LUCK;
				int EVADE;
				int HIT;
				int CRIT;
				int EXP;
				int STRENGTH;
				int VITALITY;
				int DEXTERITY;
				int WISDOM;
				int CHARISMA;
				int rank;

				if(dis.readBoolean())
				{
					// for every slot
					tempId = dis.readInt();		// 4 bytes
					// get the unit from the roster
					CharacterStats realUnit = RPGMIDlet.instance.partyRoster.findHero(tempId);

					HP = dis.readInt();
					if(realUnit.hp != HP)
					{
						return false;
					}
					MAXHP = dis.readInt();
					if(realUnit.maxHp != MAXHP)
					{
						return false;
					}
					MP = dis.readInt();
					if(realUnit.mp != MP)
					{
						return false;
					}
					MAXMP = dis.readInt();
					if(realUnit.maxMp != MAXMP)
					{
						return false;
					}
					ATTACK = dis.readInt();
					if(realUnit.attack != ATTACK)
					{
						return false;
					}
					DEFENSE = dis.readInt();
					if(realUnit.defense != DEFENSE)
					{
						return false;
					}
					MAGIC = dis.readInt();
					if(realUnit.magic != MAGIC)
					{
						return false;
					}
					SPIRIT = dis.readInt();
					if(realUnit.spirit != SPIRIT)
					{
						return false;
					}
					AGILITY = dis.readInt();
					if(realUnit.speed != AGILITY)
					{
						return false;
					}
					LUCK = dis.readInt();
					if(realUnit.luck != LUCK)
					{
						return false;
					}
					EVADE = dis.readInt();
					if(realUnit.level != EVADE)
					{
						return false;
					}
					HIT = dis.readInt();
					if(realUnit.expToNext != HIT)
					{
						return false;
					}
					CRIT = dis.readInt();
					if(realUnit.magicAttack != CRIT)
					{
						return false;
					}
					EXP = dis.readInt();
					if(realUnit.exp != EXP)
					{
						return false;
					}
					STRENGTH = dis.readInt();
					if(realUnit.classId != STRENGTH)
					{
						return false;
					}
					VITALITY = dis.readInt();
					if(realUnit.maxLevel != VITALITY)
					{
						return false;
					}
					DEXTERITY = dis.readInt();
					if(realUnit.defaultTime != DEXTERITY)
					{
						return false;
					}
					WISDOM = dis.readInt();
					if(realUnit.guardRate != WISDOM)
					{
						return false;
					}
					CHARISMA = dis.readInt();
					if(realUnit.gold != CHARISMA)
					{
						return false;
					}
					rank = dis.readInt();
					if(realUnit.id != rank)
					{
						return false;
					}

					int savedEnabled = dis.readInt();
					boolean realEnabled = realUnit.inParty;
					if(realEnabled && (savedEnabled != 1))
					{
						return false;
					}
					else if(!realEnabled && (savedEnabled != 0))
					{
						return false;
					}

					int numSkills = dis.readInt();
					int skillId = 0;
					int[] realSkills = realUnit.equipIds;
					for(int j = 0; j < numSkills; j++)
					{
						skillId = realSkills[j];
						int savedSkillId = dis.readInt();
						if(skillId != savedSkillId)
						{
							return false;
						}
					}

					// skill names
					int numSkillNames = dis.readInt();
					Vector realSkillNames = realUnit.getSkillIds();
					String skillNameStr;
					for(int k = 0; k < numSkillNames; k++)
					{
						skillNameStr = (String) realSkillNames.elementAt(k);
						String savedSkillNameStr = dis.readUTF();
						if(!(skillNameStr.equals(savedSkillNameStr)))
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
	public boolean restoreFromStore(RecordStore recStore)
	{
		Inventory inv = RPGMIDlet.instance.inventory;

		RecordStore recordStore = recStore;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try
		{
			// clear existing unit data
			RPGMIDlet.instance.partyRoster.party.removeAllElements();

			// for every slot
			for(int i = 1; i < 7; i++)
			{
				byte[] inBytes = recordStore.getRecord(i);
				bais = new ByteArrayInputStream(inBytes);
				dis = new DataInputStream(bais);
				int id = 0;
				int HP;
				int MAXHP;
				int MP;
				int MAXMP;
				int ATTACK;
				int DEFENSE;
				int MAGIC;
				int SPIRIT;
				int AGILITY;
				int LUCK;
				int EVADE;
				int HIT;
				int CRIT;
				int EXP;
				int STRENGTH;
				int VITALITY;
				int DEXTERITY;
				int WISDOM;
				int CHARISMA;
				int rank;

				// blank data for the unit
				CharacterStats unit = null;

				// get the corresponding unit from our main list
				if((i - 1) < RPGMIDlet.instance.partyRoster.heroes.size())
				{
					unit = (CharacterStats) RPGMIDlet.instance.partyRoster.heroes.elementAt(i - 1);
				}

				Vector skillNames = new Vector();

				if(dis.readBoolean())
				{
					id = dis.readInt();		// 4 bytes
					unit.id = id;
					HP = dis.readInt();
					unit.hp = HP;
					MAXHP = dis.readInt();
					unit.maxHp = MAXHP;
					MP = dis.readInt();
					unit.mp = MP;
					MAXMP = dis.readInt();
					unit.maxMp = MAXMP;
					ATTACK = dis.readInt();
					unit.attack = ATTACK;
					DEFENSE = dis.readInt();
					unit.defense = DEFENSE;
					MAGIC = dis.readInt();
					unit.magic = MAGIC;
					SPIRIT = dis.readInt();
					unit.spirit = SPIRIT;
					AGILITY = dis.readInt();
					unit.speed = AGILITY;
					LUCK = dis.readInt();
					unit.luck = LUCK;
					EVADE = dis.readInt();
					unit.level = EVADE;
					HIT = dis.readInt();
					unit.expToNext = HIT;
					CRIT = dis.readInt();
					unit.magicAttack = CRIT;
					EXP = dis.readInt();
					unit.exp = EXP;
					STRENGTH = dis.readInt();
					unit.classId = STRENGTH;
					VITALITY = dis.readInt();
					unit.maxLevel = VITALITY;
					DEXTERITY = dis.readInt();
					unit.defaultTime = DEXTERITY;
					WISDOM = dis.readInt();
					unit.guardRate = WISDOM;
					CHARISMA = dis.readInt();
					unit.gold = CHARISMA;

					rank = dis.readInt();		// rank is read but not restored

					unit.inParty = (dis.readInt() == 1) ? true : false;

					int numSkills = dis.readInt();
					int skillId = 0;
					for(int j = 0; j < numSkills; j++)
					{
						skillId = dis.readInt();
						unit.setEquipment(j, skillId);
					}
					int numSkillNames = dis.readInt();
					for(int a = 0; a < numSkillNames; a++)
					{
						skillNames.addElement(dis.readUTF());
					}
					unit.skills = skillNames;
					skillNames = null;
				}
				dis.close();
				bais.close();
			}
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

			inv.items = items;

			dis.close();
			bais.close();
			closeStore(recordStore);
		}
		catch(Exception exc)
		{
			closeStore(recordStore);
			return false;
		}
		return true;
	}

	private void writeGameData(Settings settings, byte[] bBytes, boolean drawStuff)
	{
		RecordStore recordStore = openOrCreateStore(mainStoreName);

		if(drawStuff)
		{
			graphics.drawImage(saveBarImage, barX, barY, 0);
			canvas.flushGraphics();
		}

		// write all data
		try
		{
			if(recordStore != null)
			{
				if(drawStuff)
				{
					drawProgressBar(100 / Settings.slotCount, barX, barY);
				}
				writeRecord(recordStore, bBytes, 8);
				writeFlagArray(9, recordStore, settings, drawStuff);
				writeIntArray(10, recordStore, settings, drawStuff);
				closeStore(recordStore);
				System.gc();
				writeItemRecords(11, settings, drawStuff);
			}
			Thread.sleep(500);
		}
		catch(InterruptedException ie)
		{
		}
	}

	public final boolean needsUpdate()
	{
		RecordStore recordStore = openVendorStore();
		boolean needed = false;
		if(recordStore != null)
		{
			try
			{
				int numRecs = 0;
				if((numRecs = recordStore.getNumRecords()) >= FLAG_RECORD)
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

	public final boolean migrateRecords(RecordStore vrs, boolean initRead)
	{
		Vector tempArray = new Vector();
		RecordStore vendor = vrs;
		try
		{
			for(int i = 1; i <= 7; i++)
			{
				byte[] inBytes = vendor.getRecord(i);
				tempArray.addElement(inBytes);
			}
			vendor.closeRecordStore();
			vendor = null;
			RecordStore irs = openOrCreateStore(initStoreName);
			for(int i = 1; i <= 7; i++)
			{
				byte[] outBytes = (byte[]) (byte[]) tempArray.elementAt(i - 1);
				writeRecord(irs, outBytes, i);
			}
			writeFlagRecord(irs, FLAG_RECORD, initRead);
			irs.closeRecordStore();

			irs = null;
			return true;
		}
		catch(RecordStoreNotFoundException rsnf)
		{
		}
		catch (RecordStoreException e)
		{
		}
		closeStore(vendor);	// still open when a record could not be read
		return false;
	}

	private void writeFlagArray(int startRecord, RecordStore store, Settings settings, boolean drawStuff)
	{
		byte[] flagsBytes = new byte[settings.switches.length];

		if(drawStuff)
		{
			drawProgressBar(200 / Settings.slotCount, barX, barY);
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
		writeRecord(store, flagsBytes, startRecord);
	}

	private void writeIntArray(int startRecord, RecordStore store, Settings settings, boolean drawStuff)
	{
		byte[] arrayBytes = new byte[settings.variables.length * 4];

		if(drawStuff)
			drawProgressBar(300 / Settings.slotCount, barX, barY);

		// serialize each int as 4 big-endian bytes
		for(int i = 0; i < settings.variables.length; i++)
		{
			arrayBytes[0 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 24));
			arrayBytes[1 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 16));
			arrayBytes[2 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 8));
			arrayBytes[3 + (i * 4)] = (byte) (0xFF & (settings.variables[i] >> 0));
		}
		writeRecord(store, arrayBytes, startRecord);
	}

	private void writeItemRecords(int startRecord, Settings settings, boolean drawStuff)
	{
		if(BattleCanvas.integrityOk19())
			return;

		int recCount = 0;
		byte[] tempBytes = null;

		RecordStore itemStore = openOrCreateStore(mainStoreName);
		for(int i = 0; i < settings.ids.length; i++)
		{
			if(i % 10 == 0)
			{
				closeStore(itemStore);
				System.gc();
				itemStore = openOrCreateStore(mainStoreName);
			}

			tempBytes = settings.loadStageSprite(settings.ids[i]);

			if(drawStuff)
			{
				drawProgressBar(100 * (i + 4) / Settings.slotCount, barX, barY);
			}
			if(tempBytes != null)
			{
				writeRecord(itemStore, tempBytes, startRecord + recCount);
				recCount++;
			}
		}
		closeStore(itemStore);
		System.gc();
	}

//**********************************************************************************************
	//for init data & updates
	public final RecordStore openInitStore()
	{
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
			store = RecordStore.openRecordStore(updateStoreName, Settings.vendorName, Settings.authMode);
		}
		catch(RecordStoreNotFoundException e)
		{
			try
			{
				store = RecordStore.openRecordStore(updateStoreName, "Vendor", Settings.authMode);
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

	public final boolean hasInitData(boolean checkForUpdate)
	{
		RecordStore rs = openInitStore();
		boolean found = false;
		if(rs != null)
		{
			int numRecords = 0;
			try
			{
				if((numRecords = rs.getNumRecords()) >= FLAG_RECORD)
				{
					if(checkForUpdate)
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

	public final boolean hasMainData(boolean checkForUpdate)
	{
		RecordStore rs = openMainStore();
		boolean found = false;
		if(rs != null)
		{
			int numRecords = 0;
			try
			{
				if((numRecords = rs.getNumRecords()) >= (FLAG_RECORD - 1 + Settings.slotCount + 1))
				{
					if(checkForUpdate)
					{
						if(!readFlag(rs, FLAG_RECORD - 1 + Settings.slotCount + 1))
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

	public final boolean hasUpdateData(boolean checkForUpdate)
	{
		RecordStore rs = openUpdateStore();
		boolean found = false;
		if(rs != null)
		{
			int numRecords = 0;
			try
			{
				if((numRecords = rs.getNumRecords()) >= FLAG_RECORD)
				{
					if(checkForUpdate)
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

	public final boolean backupStores(boolean overwrite, boolean drawStuff)
	{
		if(BattleCanvas.integrityOk14())
			return false;

		RecordStore rs = openOrCreateStore(updateStoreName);

		if(drawStuff)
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
				if(drawStuff)
				{
					drawProgressBar(70,barX, barY);
				}
				writeStatsRecord(updateStoreName);
				if(drawStuff)
				{
					drawProgressBar(100,barX, barY);
				}
				RecordStore update = openOrCreateStore(updateStoreName);
				writeFlagRecord(update, FLAG_RECORD, overwrite);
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

	public final void saveGame(Settings settings, byte[] bytes, boolean overwrite, boolean drawBar)
	{
		try
		{
			writeSlotRecords(mainStoreName);
			writeStatsRecord(mainStoreName);
			writeGameData(settings, bytes, drawBar);
			RecordStore store = openOrCreateStore(mainStoreName);
			writeFlagRecord(store, FLAG_RECORD - 1 + Settings.slotCount + 1, overwrite);
			closeStore(store);
		}
		catch(Exception re)
		{
		}
		// verify record was written okay
		if(drawBar && verifySlots())
		{
			graphics.drawImage(saveBarOkImage, barX, barY, 0);
			canvas.flushGraphics();
			TitleScreen.waitForKey(canvas, 0);
		}
	}

	public final boolean checkAndRecover(Settings settings, byte[] bytes)
	{
		if(!hasUpdateData(false))
		{
			backupStores(true, false);
		}

		if(!hasMainData(false))
		{
			saveGame(settings, bytes, true, false);
		}

		if(!hasInitData(false))
		{
			migrateRecords(openUpdateStore(), true);
		}

		if(allDataPresent())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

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
			return null;
		}

		try
		{
			// created if missing; other suites may open it read-only
			recStore = RecordStore.openRecordStore( storeName, true, 1, false );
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
