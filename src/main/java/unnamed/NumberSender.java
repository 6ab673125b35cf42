/*
 * Records a hero id and a skill id and tags the object as type 11. teachSkill makes each party
 * member whose id matches learn that skill, passing the skill id as its decimal string.
 */
package unnamed;

import current.RPGMIDlet;

public final class NumberSender extends Transitions
{
	public int heroId, skillId;

	public final void teachSkill()
	{
		int heroCount = RPGMIDlet.instance.partyRoster.heroes.size();
		for (int i = 0; i < heroCount; i++)
		{
			CharacterStats hero = (CharacterStats) RPGMIDlet.instance.partyRoster.heroes.elementAt(i);
			if (hero.id == heroId)
			{
				hero.learnSkill(String.valueOf(skillId));
			}
		}
	}

	public NumberSender(int newHeroId, int newSkillId)
	{
		heroId = newHeroId;
		skillId = newSkillId;
		super.type = 11;
	}
}
