/*
 * Reads battle setup from resources under "/text/Party/". loadParty returns the enemy list and two
 * strings. loadPartyEvents reads the companion "e" resource: it applies the battle-wide and
 * per-enemy flags to BattleController as it goes, then builds Event objects, each holding
 * BattleController actions. Every read must follow the resource's field order exactly, since
 * nothing in the stream marks where a field starts. Both methods print the stack trace and return
 * null on any exception, so callers must handle null.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class PartyLoader
{
	public static PartyLoader create()
	{
		return new PartyLoader();
	}

	/**
	 * Returns a three-element Vector: the packed enemy int array, then the two UTF strings in file
	 * order. For example, a count of 2 gives an array of length 7: [2, a1, b1, c1, a2, b2, c2].
	 */
	public final Vector loadParty(int battleId)
	{
		Vector result = new Vector();

		try
		{
			DataInputStream inputStream = new DataInputStream(BattleCanvas.openResource(getClass(), "/text/Party/" + battleId));
			// The count is a signed byte. A negative value makes the array size negative, and the
			// catch below turns the resulting exception into a null return.
			byte count = inputStream.readByte();
			// first slot holds the count, then three ints per entry
			int[] enemies = new int[count * 3 + 1];
			enemies[0] = count;
			for (int i = 0; i < count; i++)
			{
				enemies[i * 3 + 1] = inputStream.readInt();
				enemies[i * 3 + 2] = inputStream.readInt();
				enemies[i * 3 + 3] = inputStream.readInt();
			}
			result.addElement(enemies);
			result.addElement(inputStream.readUTF());
			result.addElement(inputStream.readUTF());
			inputStream.close();
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only after an exception, so null means the resource was missing or shorter than
		// its layout.
		return null;
	}

	/**
	 * For battle 5 this opens "/text/Party/5e". The escape, hide and immortal calls take effect
	 * while the file is still being read. If a later read fails, those effects stay in place even
	 * though the method returns null.
	 */
	public final Vector loadPartyEvents(int battleId)
	{
		Vector events = new Vector();

		try
		{
			DataInputStream inputStream = new DataInputStream(BattleCanvas.openResource(getClass(), "/text/Party/" + battleId + "e"));
			if (inputStream.readBoolean())
			{
				BattleController.forbidEscape();
			}

			int enemyCount = inputStream.readInt();
			for (int i = 0; i < enemyCount; i++)
			{
				// The two flags exist in the stream only for a positive entry. A zero or negative
				// entry is followed directly by the next enemy's int. The loop index i is the
				// enemy slot handed to BattleController.
				if (inputStream.readInt() > 0)
				{
					if (inputStream.readBoolean())
					{
						BattleController.hideLayer(i);
					}
					if (inputStream.readBoolean())
					{
						BattleController.setEnemyImmortal(i);
					}
				}
			}

			int eventCount = inputStream.readInt();
			for (int i = 0; i < eventCount; i++)
			{
				// Java evaluates constructor arguments left to right, so the five ints reach Event
				// in the order they appear in the file.
				Event event = new Event(inputStream.readInt(), inputStream.readInt(), inputStream.readInt(), inputStream.readInt(), inputStream.readInt());
				int actionCount = inputStream.readInt();
				for (int j = 0; j < actionCount; j++)
				{
					// The type byte decides which fields follow. Types with no case here (9, 14,
					// or any unknown value) read nothing more and are added with only their type
					// set.
					byte type = inputStream.readByte();
					BattleController action = new BattleController(type);
					switch (type)
					{
					case 1:
						action.text = inputStream.readUTF();
						break;
					case 2:
						action.musicDisabled = inputStream.readBoolean();
						// The music name is stored only when music is not disabled, so a disabled
						// entry goes straight to the two fade flags.
						if (!action.musicDisabled)
						{
							action.musicName = inputStream.readUTF();
						}
						action.fadeOutOld = inputStream.readBoolean();
						action.fadeInNew = inputStream.readBoolean();
						break;
					case 3:
						action.imageName = inputStream.readUTF();
						break;
					case 4:
						action.increase = inputStream.readBoolean();
						action.statType = inputStream.readByte();
						action.amount = inputStream.readInt();
						action.targetId = inputStream.readInt();
						break;
					case 5:
						action.increase = inputStream.readBoolean();
						action.stateId = inputStream.readInt();
						action.applyToAll = inputStream.readBoolean();
						// In cases 5, 6, 7 and 17, a target id follows only when the action does
						// not apply to all. Cases 10, 11 and 18 store a target index in that
						// position instead.
						if (!action.applyToAll)
						{
							action.targetId = inputStream.readInt();
						}
						break;
					case 6:
						action.increase = inputStream.readBoolean();
						action.amount = inputStream.readInt();
						action.applyToAll = inputStream.readBoolean();
						if (!action.applyToAll)
						{
							action.targetId = inputStream.readInt();
						}
						action.allowZero = inputStream.readBoolean();
						break;
					case 7:
						action.increase = inputStream.readBoolean();
						action.amount = inputStream.readInt();
						action.applyToAll = inputStream.readBoolean();
						if (!action.applyToAll)
						{
							action.targetId = inputStream.readInt();
						}
						break;
					case 8:
						action.targetIndex = inputStream.readInt();
						action.monsterId = inputStream.readInt();
						break;
					case 10:
						action.increase = inputStream.readBoolean();
						action.amount = inputStream.readInt();
						action.applyToAll = inputStream.readBoolean();
						if (!action.applyToAll)
						{
							action.targetIndex = inputStream.readInt();
						}
						break;
					case 11:
						action.increase = inputStream.readBoolean();
						action.amount = inputStream.readInt();
						action.applyToAll = inputStream.readBoolean();
						if (!action.applyToAll)
						{
							action.targetIndex = inputStream.readInt();
						}
						break;
					case 12:
						action.increase = inputStream.readBoolean();
						// Case 12 carries the skill text and target id only when this flag is
						// true. Otherwise the action keeps just its increase flag.
						if (inputStream.readBoolean())
						{
							action.skillIdText = inputStream.readUTF();
							action.targetId = inputStream.readInt();
						}
						break;
					case 13:
						action.increase = inputStream.readBoolean();
						action.statType = inputStream.readByte();
						action.amount = inputStream.readInt();
						action.targetIndex = inputStream.readInt();
						break;
					case 15:
						action.targetIndex = inputStream.readInt();
						break;
					case 16:
						action.increase = inputStream.readBoolean();
						action.stateId = inputStream.readInt();
						action.targetIndex = inputStream.readInt();
						break;
					case 17:
						action.applyToAll = inputStream.readBoolean();
						if (!action.applyToAll)
						{
							action.targetId = inputStream.readInt();
						}
						break;
					case 18:
						action.applyToAll = inputStream.readBoolean();
						if (!action.applyToAll)
						{
							action.targetIndex = inputStream.readInt();
						}
						break;
					case 19:
						action.targetId = inputStream.readInt();
						action.newCharId = inputStream.readInt();
						break;
					case 20:
						action.frameWidth = inputStream.readInt();
						action.frameHeight = inputStream.readInt();
						action.frameCount = inputStream.readInt();
						// Offsets are added to Layout.baseX and baseY at load time, so the action
						// stores them already shifted by the layout base.
						action.offsetX = Layout.baseX + inputStream.readInt();
						action.offsetY = Layout.baseY + inputStream.readInt();
						// The frame sequence length is one signed byte, followed by that many
						// ints, then the delay as a long.
						byte seqLen = inputStream.readByte();
						action.frameSequence = new int[seqLen];
						for (int idx = 0; idx < seqLen; idx++)
						{
							action.frameSequence[idx] = inputStream.readInt();
						}
						action.frameDelay = inputStream.readLong();
						action.effectName = inputStream.readUTF();
						action.clearAtEnd = inputStream.readBoolean();
						break;
					case 21:
						action.shakeDelay = inputStream.readLong();
						action.shakeCount = inputStream.readInt();
						action.shakeDistance = inputStream.readInt();
						break;
					case 22:
						// Targeting is chosen by up to two flags. If the first is true, the target
						// is by index (mode 1). Otherwise a second flag is read: if true, the
						// target is by id (mode 0), and if false there is no target (mode -1).
						if (inputStream.readBoolean())
						{
							action.targetMode = 1;
							action.targetIndex = inputStream.readInt();
						}
						else if (inputStream.readBoolean())
						{
							action.targetMode = 0;
							action.targetId = inputStream.readInt();
						}
						else
						{
							action.targetMode = -1;
						}
						action.actionKind = inputStream.readByte();
						// Only action kind 1 carries a skill id. The other kinds go straight to
						// the fixed target and the run flag.
						switch (action.actionKind)
						{
						case 1:
							action.skillId = inputStream.readInt();
							break;
						}
						action.fixedTarget = inputStream.readInt();
						action.runDirect = inputStream.readBoolean();
						break;
					}
					event.addAction(action);
				}
				events.addElement(event);
			}
			inputStream.close();
			return events;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
