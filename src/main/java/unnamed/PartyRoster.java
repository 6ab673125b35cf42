/*
 * Keeps the recruited heroes and the active party chosen from them. recruit loads a hero whose id
 * is its number plus idBase, up to eight heroes and with no duplicates. addToParty and
 * removeFromParty move heroes in and out of a party of at most three and keep each hero's inParty
 * flag in step with it. rebuildParty can therefore recreate the party from the flags alone.
 */
package unnamed;

import java.util.Vector;

public final class PartyRoster {
	public Vector heroes;
	public Vector party;
	/**
	 * Hero number 5 becomes id 1001005, which is also the resource name HeroLoader opens.
	 */
	private int idBase=1001000;

	public PartyRoster() {
		this.heroes =new Vector();
		this.party = new Vector();
	}

	public final CharacterStats findHero(int heroId) {
		if (this.heroes.size() <= 0)
			return null;
		for (int index = 0; index < this.heroes.size(); index++) {
			CharacterStats hero = (CharacterStats) this.heroes.elementAt(index);
			if (hero.id == heroId)
				return hero;
		}
		return null;
	}

	public final void addToParty(int heroId) {
		// When the party already has three members, the call does nothing.
		if (this.party.size() == 3)
			return;
		for (int index = 0; index < this.heroes.size(); index++) {
			CharacterStats hero = (CharacterStats) this.heroes.elementAt(index);
			// A hero already in the party is skipped, so repeating the call adds nothing.
			if (hero.id == heroId &&
			!containsHero(this.party, heroId)) {
				hero.inParty = true;
				this.party.addElement(hero);
			}
		}
	}

	private static boolean containsHero(Vector list, int heroId) {
		for (int index = 0; index < list.size(); index++) {
			CharacterStats hero = (CharacterStats) list.elementAt(index);
			if (hero.id == heroId)
				return true;
		}
		return false;
	}

	public final void removeFromParty(int heroId) {
		if (this.party.size() == 0)
			return;
		// Walks backwards so that removing an element does not skip the one after it.
		for (int index = this.party.size()-1; index >= 0; index--) {
			CharacterStats hero = (CharacterStats) this.party.elementAt(index);
			if (hero.id == heroId) {
				hero.inParty = false;
				this.party.removeElementAt(index);
			}
		}
	}

	public final void rebuildParty() {
		// The rebuilt party follows the order of heroes, not the order in which members joined.
		this.party.removeAllElements();
		for (int index = 0; index < this.heroes.size(); index++) {
			CharacterStats hero = (CharacterStats) this.heroes.elementAt(index);
			if (hero.inParty)
				this.party.addElement(hero);
		}
	}

	public final void recruit(int heroNumber) {
		int heroId = heroNumber + this.idBase;
		if (containsHero(this.heroes, heroId))
			return;
		if (this.heroes.size() == 8)
			return;
		CharacterStats hero = HeroLoader.create()
				.loadHero(heroId);
		// If the load fails, the roster is left unchanged.
		if (hero != null)
			this.heroes.addElement(hero);
	}

}
