package unnamed;

import current.RPGMIDlet;

public final class NumberSender extends Transitions
{
	public int targetId, value;

	public final void notifyListeners()
	{
		CharacterStats characterData = null;

		int listenerCount = RPGMIDlet.game.session.members.size();
		for (int i = 0; i < listenerCount; i++)
		{
			if ((characterData = (CharacterStats) RPGMIDlet.game.session.members.elementAt(i)).id == targetId)
			{
				characterData.setText(String.valueOf(value));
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
