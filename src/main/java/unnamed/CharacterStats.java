// A hero or monster record, filled by HeroLoader.loadHero (/text/Hero/<id>, /text/Lv/<id>) and BattleCanvas.loadMonster (/text/<monster id>).
// expToNext: the EXP the current level needs; exp: the EXP gathered (a monster's EXP reward); spriteBounds: frame w, h, hit box x1, y1, x2, y2;
// skillTable rows: {level, skill learned, skill forgotten}; a monster's drops: item ids, rates per 1000, switch number + 1 that must be on (0 none).
package unnamed;

import java.util.Vector;

public final class CharacterStats {
	public static final int DROP_COUNT = 3;
	public int id;
	public String name;
	public String imagePath, portraitFile, normalSprite, weakSprite, downSprite, imageName, spriteName, iconFile, effectImage, itemUseSprite;
	public int classId, level, maxLevel, attackSkillId, guardRate, gold;
	public int hp, mp, exp, expToNext, maxHp, maxMp, strength, stamina, speed, wisdom, accuracy, evasion, magicAttack;
	public int[] spriteBounds, dropItemIds, dropRates, dropSwitches, immuneStates;
	public int[][] skillTable;
	/**
	 * Five equipment slots, indexed 0..4. An id of 0 marks an empty slot.
	 */
	public int[] equipIds = new int[5];
	public boolean inParty;
	public Vector skills = new Vector();
	private Vector skillRates = new Vector();

	public Vector getSkillIds() {
		return skills;
	}

	public Vector getSkillRates() {
		return skillRates;
	}

	/**
	 * Skill ids are kept as strings. Learning a skill already known adds no duplicate.
	 */
	public void learnSkill(String skillId) {
		if (!skills.contains(skillId))
			skills.addElement(skillId);
	}

	/**
	 * Removes the first equal id. An unknown id changes nothing.
	 */
	public void forgetSkill(String skillId) {
		skills.removeElement(skillId);
	}

	public void setEquipment(int slot, int itemId) {
		equipIds[slot] = itemId;
	}

	public CameraView getEquipItem(int slot) {
		// An empty slot gives null without a lookup. A slot outside 0..4 throws
		// ArrayIndexOutOfBoundsException.
		return equipIds[slot] == 0 ? null : CameraView.lookup(equipIds[slot]);
	}

	/**
	 * category is ignored; the stored maximum is always returned.
	 */
	public int getMaxHp(int category) {
		return maxHp;
	}

	public int getMaxMp() {
		return maxMp;
	}

	public int getLevel() {
		return level;
	}

	// weapon and armour bonuses of the five slots, added by the formulas to the base stats
	public int getAttack() {
		int total = 0;
		// Empty slots add nothing. Each occupied slot is looked up twice, once for the test and
		// once for the bonus.
		for (int i = 0; i < equipIds.length; i++)
			if (getEquipItem(i) != null)
				total += getEquipItem(i).attackBonus;
		return total;
	}

	public int getDefense() {
		int total = 0;
		for (int i = 0; i < equipIds.length; i++)
			if (getEquipItem(i) != null)
				total += getEquipItem(i).defenseBonus;
		return total;
	}

	public int getStrength() {
		return strength;
	}

	public int getStamina() {
		return stamina;
	}

	public int getSpeed() {
		return speed;
	}

	public int getWisdom() {
		return wisdom;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public int getEvasion() {
		return evasion;
	}

	public int getPower() {
		return magicAttack;
	}
}
