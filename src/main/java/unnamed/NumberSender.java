package unnamed;

import current.RPGMIDlet;

public final class NumberSender extends Transitions
{
	public int targetId, value;

	public final void notifyListeners()
	{
		CharacterStats characterData = null;

		int listenerCount = RPGMIDlet.instance.partyRoster.heroes.size();
		for (int i = 0; i < listenerCount; i++)
		{
			if ((characterData = (CharacterStats) RPGMIDlet.instance.partyRoster.heroes.elementAt(i)).id == targetId)
			{
				characterData.learnSkill(String.valueOf(value));
			}
		}
	}

	public NumberSender(int newTargetId, int newValue)
	{
		targetId = newTargetId;
		value = newValue;
		super.type = 11;
	}
}
