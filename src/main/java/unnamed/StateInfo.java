package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Status effects that can be added to and removed from a unit in battle. This class stores the data needed to add and expire an effect, the rate modifiers it applies to the affected unit's stats and which other effects it adds or removes when applied.
 */
public final class StateInfo
{
	public int stateId;
	public boolean primary;
	public int level;
	public boolean blocking, skipping;
	public int group;
	public int duration;
	public int chance;
	public int mode, rate;
	public boolean active;
	public int hpRate, mpRate, attackRate, defenseRate, speedRate, magicRate, spiritRate, agilityRate, evadeRate, hitRate, critRate, expRate, goldRate;
	public int[] addIds;
	public byte[] addChances;
	public int[] removeIds;
	public byte[] removeChances;
	public int stateIndex;

	public static boolean anyBlocking(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.blocking)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean anySkipping(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.skipping)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static int getPrimaryLevel(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.primary)
				{
					return state.level;
				}
			}
		}
		return 0;
	}

	public static void expireStates(Vector states, int currentTime)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); )
			{
				StateInfo state = (StateInfo)states.elementAt(i);
				if (currentTime - state.stateIndex >= state.duration) 
				{
					int test = (Layout.random.nextInt()>>>16) % 100 + 1;
					if(test <= state.chance)
					{
						states.removeElementAt(i); continue;
					}
				}
				++i;
			}
		}
	}

	//***** CHECK IF A STATE OF THE GROUP EXISTS
	public static boolean hasGroup(Vector states, int group)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.group == group)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static int[] combinedRates(Vector states)
	{
		int minRate = 1;
		int hp = 100;
		int mp = 100;
		int attack = 100;
		int defense = 100;
		int speed = 100;
		int magic = 100;
		int spirit = 100;
		int agility = 100;
		int evade = 100;
		int hit = 100;
		int crit = 100;
		int exp = 100;
		int gold = 100;
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				hp = Math.max(hp * state.hpRate / 100, minRate);
				mp = Math.max(mp * state.mpRate / 100, minRate);
				attack = Math.max(attack * state.attackRate / 100, minRate);
				defense = Math.max(defense * state.defenseRate / 100, minRate);
				speed = Math.max(speed * state.speedRate / 100, minRate);
				magic = Math.max(magic * state.magicRate / 100, minRate);
				spirit = Math.max(spirit * state.spiritRate / 100, minRate);
				agility = Math.max(agility * state.agilityRate / 100, minRate);
				evade = Math.max(evade * state.evadeRate / 100, minRate);
				hit = Math.max(hit * state.hitRate / 100, minRate);
				crit = Math.max(crit * state.critRate / 100, minRate);
				exp = Math.max(exp * state.expRate / 100, minRate);
				gold = Math.max(gold * state.goldRate / 100, minRate);
			}
		}
		return new int[]{hp, mp, attack, defense, speed, magic, spirit, agility, evade, hit, crit, exp, gold};
	}

	public static void applyStates(BattleSprite targets, int[] removeIds, byte[] removeChances, int[] addIds, byte[] addChances)
	{
		int jj;
		int size;
		int l;
		int currentTime = BattleCanvas.instance.turn;
		// remove first
		if(removeIds!=null)
		{
			int length = removeIds.length;
			for(int idIndex=0; idIndex<length; idIndex++)
			{
				if((size = targets.states.size()) == 0) { break; }
				if(removeChances!=null && (Layout.random.nextInt()>>>16) % 100 + 1 > removeChances[idIndex]) { continue; }
				int removeId = removeIds[idIndex];
				removeJJ: for(jj=0; jj<size; jj++)
				{
					StateInfo stateJ = (StateInfo)targets.states.elementAt(jj);
					if(stateJ.stateId==removeId)
					{
						targets.states.removeElementAt(jj); break removeJJ;
					}
				}
			}
		}
		// add after
		if(addIds!=null)
		{
			int length = addIds.length;
			for(int idIndex=0; idIndex<length; idIndex++)
			{
				if(addChances!=null && (Layout.random.nextInt()>>>16) % 100 + 1 > addChances[idIndex]) { continue; }
				int addId = addIds[idIndex];
				boolean addId2 = true; // assume add new effect
				if((size = targets.states.size()) != 0)
				{
					addJJ: for(jj=0; jj<size; jj++)
					{
						StateInfo stateJ = (StateInfo)targets.states.elementAt(jj);
						if(stateJ.stateId==addId)
						{
							addId2 = false; break addJJ;
						}
					}
				}
				if(addId2 && targets.unit.immuneStates!=null)
				{
					addJJ: for(jj=0, l=targets.unit.immuneStates.length; jj<l; jj++)
					{
						if(targets.unit.immuneStates[jj]==addId)
						{
							addId2 = false; CombatResolver.battleFlag = true; break addJJ;
						}
					}
				}
				if(addId2)
				{
					StateInfo stateI = new StateInfo(addId, currentTime);
					targets.states.addElement(stateI);
					applyStates(targets, stateI.removeIds, stateI.removeChances, stateI.addIds, stateI.addChances);
				}
			}
		}
	}

	public static boolean anyActive(Vector stateClasses)
	{
		if (stateClasses != null && stateClasses.size() > 0)
		{
			for (int i = 0; i < stateClasses.size(); i++)
			{
				StateInfo stateClass = (StateInfo) stateClasses.elementAt(i);
				if (stateClass.active)
				{
					return true;
				}
			}
		}
		return false;
	}

	private StateInfo(int newStateId, int newStateIndex)
	{
		DataInputStream dis = new DataInputStream(BattleCanvas.openResource(StateInfo.class, "/text/State/" + newStateId));
		try
		{
			stateIndex = newStateIndex;
			stateId = newStateId;
			dis.readUTF();
			primary = dis.readBoolean();
			level = dis.readByte();
			blocking = dis.readBoolean();
			skipping = dis.readBoolean();
			dis.readBoolean();
			group = dis.readByte();
			duration = dis.readByte();
			chance = dis.readByte();
			mode = dis.readByte();
			rate = dis.readByte();

			active = dis.readBoolean();
			hpRate = dis.readShort();
			mpRate = dis.readShort();
			attackRate = dis.readShort();
			defenseRate = dis.readShort();
			speedRate = dis.readShort();
			magicRate = dis.readShort();
			spiritRate = dis.readShort();
			agilityRate = dis.readShort();
			evadeRate = dis.readShort();
			hitRate = dis.readShort();
			critRate = dis.readShort();
			expRate = dis.readShort();
			goldRate = dis.readShort();

			byte numStates = dis.readByte();
			if (numStates > 0)
			{
				addIds = new int[numStates];
				addChances = new byte[numStates];
				for (int i = 0; i < numStates; i++)
				{
					addIds[i] = dis.readInt();
					addChances[i] = dis.readByte();
				}
			}

			numStates = dis.readByte();
			if (numStates > 0)
			{
				removeIds = new int[numStates];
				removeChances = new byte[numStates];
				for (int i = 0; i < numStates; i++)
				{
					removeIds[i] = dis.readInt();
					removeChances[i] = dis.readByte();
				}
			}
		}
		catch (IOException e)
		{

		}
		finally
		{
			try { dis.close(); } catch (IOException ex) { }
		}
	}
}
