// The hero / monster record (battler), filled by HeroLoader.loadHero (/text/Hero/<id>, /text/Lv/<id>) and BattleCanvas.loadTextRecord (/text/<monster id>).
// Aliases other files use (point them at the names here; types UnitData, Player, Battler -> CharacterStats):
// id <- heroId, SaveManager level (the save key); level <- selectedLevel; hp <- currentValue, animMode; mp <- maxValue, attackValue, currentHp, currentTime;
// expToNext (level table [0], the EXP the current level needs) <- HeroLoader exp, InfoScreen attack; exp (EXP gathered; a monster's EXP reward) <- expReward, nextLevelExp, points;
// maxHp (L1) <- InfoScreen defense; maxMp (L2) <- InfoScreen magic; attack (L3 strength) <- strength, intelligence; defense (L4 constitution) <- dexterity;
// speed (L5 agility) <- HeroLoader magicAttack, CombatResolver agility, InfoScreen vitality; magic (L6 wisdom) <- magicDefense, InfoScreen luck;
// spirit (L7 hit) <- HeroLoader speed; luck (L8 evade) <- hitRate, InfoScreen agility; magicAttack (L9 magic attack) <- evadeRate, CombatResolver speed, InfoScreen exp;
// gold <- goldReward; defaultTime (normal-attack skill id) <- baseValue, firstSkillId; attributes (frame w, h, hit box x1,y1,x2,y2) <- stats;
// imagePath (monster image / hero victory pose) <- title, monsterSprite, hitbox; portraitFile <- portrait; imageName (/images/man walking sprite) <- fieldSprite;
// spriteName (battle name plate) <- menuSprite; iconFile <- iconSprite; effectImage (hit pose) <- description; sound (item-use pose) <- profession;
// skillTable <- learnedSkills, learnTable; immuneStates <- skillIds (int[]); growthHp/growthMp/growthAttack (drop item ids / rates per 1000 / switch+1) <- itemIds/dropRates/dropTriggers;
// LEVEL_COUNT <- skillSlots; inParty <- enabled; equipIds <- SaveManager skills; getSkillIds() <- skillIds(), getItems(), getSkillNames(), skillNames;
// getSkillRates() <- getSkillLevels(); learnSkill <- addSkill, setText; forgetSkill <- removeSkill; setEquipment <- setSlot, setSkill; getEquipItem <- getEffectEntry;
// getMaxHp(int) <- getStat(int), computeValue(int); getMaxMp() <- computeMax(); getSpeed() (L5) <- getBaseLimitE(), CombatResolver getLuck(); getWisdom() (L6) <- getMagicDefense();
// getAccuracy() (L7) <- CombatResolver getAgility(); getEvasion() (L8) <- CombatResolver getSpeed(); getPower() (L9) <- CombatResolver getSpirit().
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

	public void learnSkill(String skillId) {
		if (!skills.contains(skillId))
			skills.addElement(skillId);
	}

	public void forgetSkill(String skillId) {
		skills.removeElement(skillId);
	}

	public void setEquipment(int slot, int itemId) {
		equipIds[slot] = itemId;
	}

	public CameraView getEquipItem(int slot) {
		return equipIds[slot] == 0 ? null : CameraView.lookup(equipIds[slot]);
	}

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
