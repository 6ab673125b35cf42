/*
 * Each instance is loaded from "/text/State/<id>" by the private constructor, which only
 * applyStates calls, so a state enters a unit's list only through that method. The other static
 * helpers scan a Vector of StateInfo. The flag queries return at the first match, getDamagePercent
 * takes the first damage-over-time state, combinedRates compounds every rate field, and
 * expireStates removes states whose duration has passed if a chance roll succeeds. A null or empty
 * vector gives false, 0, no change, or rates of 100.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Status effects that can be added to and removed from a unit in battle. This class stores the data needed to add and expire an effect, the rate modifiers it applies to the affected unit's stats and which other effects it adds or removes when applied.
 */
public final class StateInfo
{
	/**
	 * This is the resource id the state was loaded from. applyStates compares it to decide
	 * removals and to block duplicates.
	 */
	public int stateId;
	public boolean damageOverTime;
	public int damagePercent;
	public boolean down, alwaysHit;
	public int group;
	public int duration;
	public int chance;
	public int hitRemoveChance, iconFrame;
	public boolean weak;
	/**
	 * Percent multipliers folded together by combinedRates, where 100 leaves a stat unchanged.
	 */
	public int hpRate, mpRate, attackRate, defenseRate, speedRate, magicRate, equipAttackRate, equipDefenseRate, accuracyRate, evasionRate, critRate, powerRate, wisdomRate;
	public int[] addIds;
	/**
	 * Each chance is the percent chance for the id at the same index. Both arrays stay null when
	 * the file lists no entries.
	 */
	public byte[] addChances;
	public int[] removeIds;
	public byte[] removeChances;
	/**
	 * The battle turn on which the state was added. expireStates measures elapsed turns from it.
	 */
	public int startTurn;

	public static boolean anyDown(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.down)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean anyAlwaysHit(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.alwaysHit)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first damage-over-time state in list order counts. Later ones are ignored even if
	 * their percent is larger.
	 */
	public static int getDamagePercent(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.damageOverTime)
				{
					return state.damagePercent;
				}
			}
		}
		return 0;
	}

	/**
	 * Example: a state with startTurn 3 and duration 2 becomes eligible at turn 5, since 5 - 3 =
	 * 2.
	 */
	public static void expireStates(Vector states, int currentTurn)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); )
			{
				StateInfo state = (StateInfo)states.elementAt(i);
				if (currentTurn - state.startTurn >= state.duration) 
				{
					// The shift gives a value in 0..65535, so the roll is 1..100. A chance of 100
					// always removes the state, and 0 never does.
					int test = (Layout.random.nextInt()>>>16) % 100 + 1;
					if(test <= state.chance)
					{
						// Removal shifts the next element into slot i, so the index is advanced
						// only when nothing was removed.
						states.removeElementAt(i); continue;
					}
				}
				++i;
			}
		}
	}

	// whether a state of the group is present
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

	/**
	 * Rates compound by multiplication with integer division and are floored at 1. For example,
	 * two states with attackRate 50 give 100 → 50 → 25, and a rate of 0 gives 1 rather than 0. The
	 * returned order runs hp, mp, attack, defense, speed, magic, equipAttack, equipDefense,
	 * accuracy, evasion, crit, power, wisdom.
	 */
	public static int[] combinedRates(Vector states)
	{
		int minRate = 1;
		int hp = 100;
		int mp = 100;
		int attack = 100;
		int defense = 100;
		int speed = 100;
		int magic = 100;
		int equipAttack = 100;
		int equipDefense = 100;
		int accuracy = 100;
		int evasion = 100;
		int crit = 100;
		int power = 100;
		int wisdom = 100;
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
				equipAttack = Math.max(equipAttack * state.equipAttackRate / 100, minRate);
				equipDefense = Math.max(equipDefense * state.equipDefenseRate / 100, minRate);
				accuracy = Math.max(accuracy * state.accuracyRate / 100, minRate);
				evasion = Math.max(evasion * state.evasionRate / 100, minRate);
				crit = Math.max(crit * state.critRate / 100, minRate);
				power = Math.max(power * state.powerRate / 100, minRate);
				wisdom = Math.max(wisdom * state.wisdomRate / 100, minRate);
			}
		}
		return new int[]{hp, mp, attack, defense, speed, magic, equipAttack, equipDefense, accuracy, evasion, crit, power, wisdom};
	}

	/**
	 * All removals run before any additions. A null chance array means every listed id is
	 * attempted without a roll.
	 */
	public static void applyStates(BattleSprite target, int[] removeIds, byte[] removeChances, int[] addIds, byte[] addChances)
	{
		int size;
		int currentTurn = BattleCanvas.instance.turn;
		// remove first
		if(removeIds!=null)
		{
			int length = removeIds.length;
			for(int idIndex=0; idIndex<length; idIndex++)
			{
				// The size is read again for each id because earlier removals shrink the list.
				// Once the list is empty, the remaining removals are skipped.
				if((size = target.states.size()) == 0) { break; }
				if(removeChances!=null && (Layout.random.nextInt()>>>16) % 100 + 1 > removeChances[idIndex]) { continue; }
				int removeId = removeIds[idIndex];
				for(int jj=0; jj<size; jj++)
				{
					StateInfo stateJ = (StateInfo)target.states.elementAt(jj);
					if(stateJ.stateId==removeId)
					{
						// Only the first matching state is removed for each listed id.
						target.states.removeElementAt(jj); break;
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
				boolean canAdd = true; // assume add new effect
				// A state already present is not added a second time, and its start turn is not
				// reset.
				if((size = target.states.size()) != 0)
				{
					for(int jj=0; jj<size; jj++)
					{
						StateInfo stateJ = (StateInfo)target.states.elementAt(jj);
						if(stateJ.stateId==addId)
						{
							canAdd = false; break;
						}
					}
				}
				if(canAdd && target.unit.immuneStates!=null)
				{
					for(int jj=0, l=target.unit.immuneStates.length; jj<l; jj++)
					{
						if(target.unit.immuneStates[jj]==addId)
						{
							// A state blocked by the unit's immunity list sets
							// CombatResolver.stateResisted rather than being added.
							canAdd = false; CombatResolver.stateResisted = true; break;
						}
					}
				}
				if(canAdd)
				{
					StateInfo stateI = new StateInfo(addId, currentTurn);
					target.states.addElement(stateI);
					// The new state's own add and remove lists are applied to the same target at
					// once, so one state can chain into further additions and removals.
					applyStates(target, stateI.removeIds, stateI.removeChances, stateI.addIds, stateI.addChances);
				}
			}
		}
	}

	public static boolean anyWeak(Vector states)
	{
		if (states != null && states.size() > 0)
		{
			for (int i = 0; i < states.size(); i++)
			{
				StateInfo state = (StateInfo) states.elementAt(i);
				if (state.weak)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fields are read in file order. The unused string and boolean are still read so that the
	 * later fields stay aligned. If a read fails, the fields not yet read keep their defaults (0,
	 * false or null).
	 */
	private StateInfo(int newStateId, int turn)
	{
		DataInputStream dis = new DataInputStream(BattleCanvas.openResource(StateInfo.class, "/text/State/" + newStateId));
		try
		{
			startTurn = turn;
			stateId = newStateId;
			dis.readUTF();
			damageOverTime = dis.readBoolean();
			damagePercent = dis.readByte();
			down = dis.readBoolean();
			alwaysHit = dis.readBoolean();
			dis.readBoolean();
			group = dis.readByte();
			duration = dis.readByte();
			chance = dis.readByte();
			hitRemoveChance = dis.readByte();
			iconFrame = dis.readByte();

			weak = dis.readBoolean();
			hpRate = dis.readShort();
			mpRate = dis.readShort();
			attackRate = dis.readShort();
			defenseRate = dis.readShort();
			speedRate = dis.readShort();
			magicRate = dis.readShort();
			equipAttackRate = dis.readShort();
			equipDefenseRate = dis.readShort();
			accuracyRate = dis.readShort();
			evasionRate = dis.readShort();
			critRate = dis.readShort();
			powerRate = dis.readShort();
			wisdomRate = dis.readShort();

			// The count is a signed byte, so zero or a negative value leaves the arrays null,
			// which applyStates treats as nothing to apply.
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
