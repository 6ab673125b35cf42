/*
 * Resolves one battle action between two BattleSprites, and also handles level-up stat growth and
 * escape rolls. attack resets the result fields, folds each side's states into rate arrays and
 * rolls hit; only on a hit does it roll critical and then compute damage, which reads the critical
 * field just set. applyEffects then strips states by chance and applies the state lists of the
 * equipment in slot 0, the current skill or the current item, chosen by actionKind 0, 1 or 2.
 * Every roll takes the top 16 bits of Layout.random, so the modulus is never negative and a
 * 1-to-100 roll is exact.
 */
package unnamed;

import java.util.Vector;

public final class CombatResolver {
    /**
     * Results of the last attack call. All four are reset at its start, and damage stays 0 on a
     * miss.
     */
    public int damage;
    public boolean critical;
    public boolean hit;
    public boolean guarded;
    public static boolean stateResisted;

    public final void attack(final BattleSprite attacker, final BattleSprite target) {
        System.out.println(attacker.unit.name + "攻擊 " + target.unit.name);
        this.hit = false;
        this.critical = false;
        this.guarded = false;
        this.damage = 0;
        // Rate entries act as percentages, so 100 leaves a stat unchanged. This class reads
        // indices 2, 3, 6 and 7 for damage, 8 and 9 for hit, 10 for critical, and 11 and 12 for
        // skills.
        final int[] attackerRates = StateInfo.combinedRates(attacker.states);
        final int[] targetRates = StateInfo.combinedRates(target.states);
        hit = rollHit(attacker.unit, target, attackerRates, targetRates, attacker.actionKind);
        try {
            if (hit) {
                // critical must be set before applyAttackResult runs, because its damage formulas
                // read this field.
                critical = rollCritical(attacker.unit, attackerRates, attacker.actionKind);
                damage = applyAttackResult(attacker.unit, target.unit, attackerRates, targetRates, attacker.actionKind, attacker.actionId);
            }
        } catch (Exception ex) {
            System.err.println("second hit check err!!");
            ex.printStackTrace();
        }
    }

    public final void applyEffects(final BattleSprite user, final BattleSprite target) {
        CombatResolver.stateResisted = false;
        // Kind 0 always rolls state removal on the target, kind 1 only when the current skill's
        // power is positive, and kind 2 never does.
        switch (user.actionKind) {
            case 0: {
                removeStatesOnHit(target);
                break;
            }
            case 1: {
                if (BattleCanvas.instance.currentSkill.power > 0) {
                    removeStatesOnHit(target);
                }
                break;
            }
        }
        switch (user.actionKind) {
            case 0: {
                final CameraView weapon = user.unit.getEquipItem(0);
                if (weapon == null) {
                    return;
                }
                StateInfo.applyStates(target, weapon.removeIds, weapon.removeChances, weapon.addIds, weapon.addChances);
                return;
            }
            case 1: {
                final Skill skill = BattleCanvas.instance.currentSkill;
                StateInfo.applyStates(target, skill.removeIds, skill.removeChances, skill.addIds, skill.addChances);
                return;
            }
            case 2: {
                final CameraView item = BattleCanvas.instance.currentItem;
                StateInfo.applyStates(target, item.removeIds, item.removeChances, item.addIds, item.addChances);
                return;
            }
            default: {
                return;
            }
        }
    }

    private static boolean rollCritical(final CharacterStats stats, final int[] rates, final byte kind) {
        // Only kind 0 gets a chance, speed × rates[10] / 100. Speed 20 at rate 150 gives 30, a 30%
        // critical chance. Kinds 1 and 2 keep chance 0, and since the roll is at least 1, they
        // never crit.
        final int roll = (Layout.random.nextInt() >>> 16) % 100 + 1;
        int chance = 0;
        switch (kind) {
            case 0: {
                chance = stats.getSpeed() * rates[10] / 100;
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
        }
        return roll <= chance;
    }

    private static boolean rollHit(final CharacterStats stats, final BattleSprite target, final int[] rates, final int[] targetRates, final byte kind) {
        final int roll = (Layout.random.nextInt() >>> 16) % 100 + 1;
        int chance = 0;
        System.out.println(">命中落點：" + roll);
        final boolean alwaysHit = StateInfo.anyAlwaysHit(target.states);
        switch (kind) {
            case 0: {
                if (alwaysHit) {
                    return true;
                }
                // Accuracy 90 and evasion 20, both at rate 100, give chance 70, so rolls 1 to 70
                // hit. A chance of zero or below never hits.
                chance = stats.getAccuracy() * rates[8] / 100 - target.unit.getEvasion() * targetRates[9] / 100;
                System.out.println(">>命中機率：" + chance);
                break;
            }
            case 1: {
                // this kind always hits
                final Skill skill = BattleCanvas.instance.currentSkill;
                if (skill.power >= 0 && alwaysHit) {
                    return true;
                }
                return true;
            }
            case 2: {
                final CameraView item = BattleCanvas.instance.currentItem;
                // Item target kinds 3 and 4 hit only a target at 0 hp, kinds 1 and 2 hit only a
                // target with nonzero hp, and any other target kind always hits.
                if (item.targetKind != 3 && item.targetKind != 4) {
                    if ((item.targetKind == 1 || item.targetKind == 2) && target.unit.hp == 0) {
                        return false;
                    }
                }
                else if (target.unit.hp != 0) {
                    return false;
                }
                return true;
            }
        }
        // Only kind 0 or an unknown kind reaches this line. An unknown kind keeps chance 0 and so
        // always misses.
        return roll <= chance;
    }

    private int applyAttackResult(final CharacterStats attackerStats, final CharacterStats targetStats, final int[] rates, final int[] targetRates, final byte kind, final int actionId) {
        int base = 0;
        int resist = 0;
        int result = 0;
        switch (kind) {
            case 0: {
                final int attackTotal = attackerStats.getAttack() * rates[6] / 100 + attackerStats.getStrength() * rates[2] / 100;
                final int defenseTotal = targetStats.getDefense() * targetRates[7] / 100 + targetStats.stamina * targetRates[3] / 100;
                final int margin = attackTotal - defenseTotal / 2;
                final int bp = margin / 2;
                // threshold works out to about defenseTotal × 4 / 7 in integer steps. For attack
                // 100 against defense 70: margin is 65, bp is 32 and threshold is 40. Since 100 ≥
                // 40, the result is bp, plus (0 or 1) × (-1, 0 or 1), plus -1 to 1, which gives 30
                // to 34.
                final int threshold = defenseTotal * 8 / 2 / 7;
                if (margin >= 0) {
                    // Below threshold, damage is a random value less than max(attackTotal / 16 -
                    // 1, 1). Attack 30 against defense 56 gives threshold 32, modulus 1 and damage
                    // 0. A negative margin deals exactly 1 before the critical doubling.
                    result = ((attackTotal < threshold) ? ((Layout.random.nextInt() >>> 16) % ((attackTotal / 16 - 1 > 0) ? (attackTotal / 16 - 1) : 1)) : (bp + (Layout.random.nextInt() >>> 16) % ((bp > 16) ? (bp / 16) : 1) * ((Layout.random.nextInt() >>> 16) % 3 - 1) + (Layout.random.nextInt() >>> 16) % 3 - 1));
                }
                else if (margin < 0) {
                    result = 1;
                }
                if (critical) {
                    result *= 2;
                }
                // The clamp comes after doubling, so a negative spread result ends as 0 damage
                // instead of adding hp.
                result = ((result >= 0) ? result : 0);
                targetStats.hp -= result;
                System.out.println("攻擊總值=" + attackTotal + " 防禦總值=" + defenseTotal + " BP=" + bp + " 傷害值=" + result);
                break;
            }
            case 1: {
                final Skill skill = new Skill(actionId);
                if (skill.power > 0) {
                    // Power 50, attacker getPower 20 and rate 100 give base 50 × 120 × 100 / 10000
                    // = 60. Wisdom 10 at rate 100 gives resist 10, so with variance 0 the result
                    // is 60 × 90 / 100 = 54.
                    base = skill.power * (100 + attackerStats.getPower()) * rates[11] / 10000;
                    resist = targetStats.getWisdom() * targetRates[12] / 100;
                }
                else if (skill.power < 0) {
                    // Negative power skips scaling and resistance, so subtracting the result
                    // raises hp. Power 0 leaves the result at 0.
                    base = skill.power;
                    resist = 0;
                }
                final int spread = skill.variance;
                // The offset is drawn from -spread to +spread percent, so variance 10 moves the
                // base by up to 10% either way.
                final int varied = base + base * ((spread == 0) ? 0 : ((Layout.random.nextInt() >>> 16) % (spread * 2 + 1) - spread)) / 100;
                result = varied * (100 - resist) / 100;
                // Target kinds 3 and 4 change hp on any target; other kinds change hp only when
                // the target's hp is nonzero. The result is returned in both cases.
                if (skill.targetKind == 3 || skill.targetKind == 4 || targetStats.hp != 0) {
                    targetStats.hp -= result;
                    break;
                }
                break;
            }
            case 2: {
                final CameraView item = CameraView.lookup(actionId);
                if (item.power > 0) {
                    base = -1 * item.power;
                }
                else if (item.power < 0) {
                    base = -1 * item.power - targetStats.getDefense() * item.defenseBonus / 20;
                }
                // Item power is negated, and positive bases are halved. Power -40 with defense 10
                // and defenseBonus 2 gives base 39 and scaled 19. Power 30 gives scaled -30, which
                // raises hp by 30. Any value mod 1 is 0, so the result below equals scaled.
                final int scaled = base * 20 / 20 * (critical ? 2 : 1) / (base > 0 ? 2 : 1);
                result = scaled + scaled * ((Layout.random.nextInt() >>> 16) % 1 - 0) / 100;
                targetStats.hp -= result;
                if (item.restore != 0) {
                    targetStats.mp += item.restore;
                }
                if (item.power == 0) {
                    // With zero power, the reported result is minus the mp restored.
                    result = -1 * item.restore;
                    break;
                }
                break;
            }
        }
        return result;
    }

    private static void removeStatesOnHit(final BattleSprite sprite) {
        final Vector states = sprite.states;
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); ++i) {
                final StateInfo state = (StateInfo)states.elementAt(i);
                // Each state is removed when a 1-to-100 roll is at or below its hitRemoveChance.
                // Decrementing i re-checks the element that shifted into the freed slot.
                if (state != null && (Layout.random.nextInt() >>> 16) % 100 + 1 <= state.hitRemoveChance) {
                    states.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Spends exp level by level. Index 0 of the current level's row is the exp needed. Each gained
     * level loads the new level's row, sets expToNext, max hp and mp and seven stats from indices
     * 1 to 9, refills hp and mp, and appends a label-and-gain line for each nonzero change. Exp
     * 150 against costs of 100 and then 120 gains one level and keeps 50. The loop stops at
     * maxLevel, when a row is missing, or when exp falls short; on an exception, the changes made
     * so far remain.
     */
    public static void updateStatsOnLevelUp(final CharacterStats stats, final Vector messages) {
        boolean leveled = false;
        if (stats.level >= stats.maxLevel) {
            return;
        }
        final String[] statLabels = TextResources.getStatLabels();
        try {
            do {
                final int[] levelStats = HeroLoader.create().loadLevelStats(stats.id, stats.level);
                if (levelStats == null) {
                    return;
                }
                if (stats.exp >= levelStats[0]) {
                    stats.exp -= levelStats[0];
                    ++stats.level;
                    // only the first level gained in this call adds the level-up line
                    if (!leveled) {
                        // Records where the first level-up line sits in messages; it is written
                        // only while it is still 0.
                        if (BattleCanvas.instance.levelUpMessageIndex == 0) {
                            BattleCanvas.instance.levelUpMessageIndex = messages.size();
                        }
                        messages.addElement(stats.name + TextResources.getLevelUpLabel());
                    }
                    final int[] nextStats = HeroLoader.create().loadLevelStats(stats.id, stats.level);
                    stats.expToNext = nextStats[0];
                    final int oldMaxHp = stats.maxHp;
                    stats.maxHp = nextStats[1];
                    stats.hp = stats.getMaxHp(0);
                    final int maxHpGain = stats.maxHp - oldMaxHp;
                    if (maxHpGain != 0) {
                        messages.addElement(statLabels[0] + maxHpGain);
                    }
                    final int oldMaxMp = stats.maxMp;
                    stats.maxMp = nextStats[2];
                    stats.mp = stats.getMaxMp();
                    final int maxMpGain = stats.maxMp - oldMaxMp;
                    if (maxMpGain != 0) {
                        messages.addElement(statLabels[1] + maxMpGain);
                    }
                    final int oldStrength = stats.strength;
                    stats.strength = nextStats[3];
                    final int strengthGain = stats.strength - oldStrength;
                    if (strengthGain != 0) {
                        messages.addElement(statLabels[2] + strengthGain);
                    }
                    final int oldStamina = stats.stamina;
                    stats.stamina = nextStats[4];
                    final int staminaGain = stats.stamina - oldStamina;
                    if (staminaGain != 0) {
                        messages.addElement(statLabels[3] + staminaGain);
                    }
                    final int oldAgility = stats.speed;
                    stats.speed = nextStats[5];
                    final int agilityGain = stats.speed - oldAgility;
                    if (agilityGain != 0) {
                        messages.addElement(statLabels[4] + agilityGain);
                    }
                    final int oldWisdom = stats.wisdom;
                    stats.wisdom = nextStats[6];
                    final int wisdomGain = stats.wisdom - oldWisdom;
                    if (wisdomGain != 0) {
                        messages.addElement(statLabels[5] + wisdomGain);
                    }
                    final int oldAccuracy = stats.accuracy;
                    stats.accuracy = nextStats[7];
                    final int accuracyGain = stats.accuracy - oldAccuracy;
                    if (accuracyGain != 0) {
                        messages.addElement(statLabels[6] + accuracyGain);
                    }
                    final int oldEvasion = stats.evasion;
                    stats.evasion = nextStats[8];
                    final int evasionGain = stats.evasion - oldEvasion;
                    if (evasionGain != 0) {
                        messages.addElement(statLabels[7] + evasionGain);
                    }
                    final int oldPower = stats.magicAttack;
                    stats.magicAttack = nextStats[9];
                    final int powerGain = stats.magicAttack - oldPower;
                    if (powerGain != 0) {
                        messages.addElement(statLabels[8] + powerGain);
                    }
                    // Each row holds a level, a skill to learn and a skill to forget. For rows
                    // matching the new level, a nonzero forget id is removed first, then the skill
                    // is learned and a message is added.
                    final int[][] learnedSkills = stats.skillTable;
                    if (learnedSkills != null) {
                        for (int i = 0; i < learnedSkills.length; ++i) {
                            if (learnedSkills[i][0] == stats.level) {
                                if (learnedSkills[i][2] != 0) {
                                    stats.forgetSkill(String.valueOf(new Skill(learnedSkills[i][2]).id));
                                }
                                final Skill skill = new Skill(learnedSkills[i][1]);
                                stats.learnSkill(String.valueOf(skill.id));
                                messages.addElement(TextResources.getLearnedLabel() + skill.name);
                            }
                        }
                    }
                    leveled = true;
                }
                else {
                    leveled = false;
                }
            } while (leveled && stats.level < stats.maxLevel);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The escape chance is 50 × ally average level / enemy average level, in percent. Averages of
     * 6 and 4 give 75, and 100 or more always escapes; either average being 0 falls back to 50.
     * Both arrays must be non-empty, since each length is a divisor.
     */
    public static boolean rollEscape(final BattleSprite[] allies, final BattleSprite[] enemies) {
        int allyLevels = 0;
        int enemyLevels = 0;
        for (int i = 0; i < allies.length; ++i) {
            allyLevels += allies[i].unit.getLevel();
        }
        for (int j = 0; j < enemies.length; ++j) {
            enemyLevels += enemies[j].unit.getLevel();
        }
        final int allyAverage = allyLevels / allies.length;
        final int enemyAverage = enemyLevels / enemies.length;
        final int roll = (Layout.random.nextInt() >>> 16) % 100 + 1;
        return roll <= ((allyAverage != 0 && enemyAverage != 0) ? (50 * allyAverage / enemyAverage) : 50);
    }
}
