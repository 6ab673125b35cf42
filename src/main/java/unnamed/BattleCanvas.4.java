package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class BattleCanvas extends Canvas implements Runnable, Layout {

	public static BattleCanvas instance;

	public boolean active;

	public int[] auxValues;

	public int[] extraValues;

	public int counter;

	public byte menuMode;

	public Vector usableItems;

	public Vector usableItemCounts;

	public Vector effectList;

	public boolean hasEvents;

	public int partyCount;

	public int monsterCount;

	public int monsterTeamNo;

	public Vector teamEvents;

	public CombatResolver resolver;

	public BattleSprite[] playerSprites;

	public BattleSprite[] enemySprites;

	public BattleSprite actor;

	public Inventory inventory;

	public Sprite barBlue;

	public Sprite sprite;

	public Sprite bar;

	public String backgroundName;

	public Sprite barSprite;

	public Sprite crateSprite;

	public Sprite bgSprite;

	public Sprite arrowSprite2;

	public Sprite exitSprite;

	public Sprite[] targetEffectSprites;

	public int effectLength;

	public int actingIndex;

	public int targetIndex;

	public int targetType;

	public String message;

	public boolean showText;

	public int selectItemIndex;

	public int selectItemMax;

	public int itemsPerPage;

	public int currItemPageNo;

	public int maxItemPageNum;

	public int selectSkillIndex;

	public int selectSkillMax;

	public int skillsPerPage;

	public int currSkillPageNo;

	public int maxSkillPageNum;

	public CameraView selectedItem;

	public Skill selectedSkill;

	public int subState;

	public int deathDelay;

	public boolean enemyDied;

	public boolean[] enemyDead;

	public boolean[] targetHit;

	public boolean[] showDamage;

	public boolean[] specialFlags;

	public boolean[] statusFlags;

	public boolean critical;

	public int[][] damageInfo;

	public int[][] damageDigits;

	public boolean dotApplied;

	public int targetCount;

	public int[][] enemyAnchors;

	public int currentTurn;

	public int resultIndex;

	public Vector messages;

	public int animTimer;

	public int animFrame;

	public int effectId;

	public boolean ending;

	public Graphics graphics;

	public int fadeStep;

	public int fadeMode;

	public String levelName;

	public int[] effectConfig;

	public boolean effectLoop;

	public String effectName;

	public String effectSound;

	private int reservedValue;

	private void loadMonsterTeam() {
		ending = false;
		teamEvents = PartyLoader.create().loadPartyEvents(monsterTeamNo);
		hasEvents = Event.hasPending(teamEvents);
	}

	private void loadPartyUnits() {
		Vector party = RPGMIDlet.app.save.party;
		Vector activeCharacters = new Vector();
		partyCount = 0;
		for (int i = 0; i < party.size(); i++) {
			CharacterStats character = (CharacterStats) party.elementAt(i);
			if (character.inParty) {
				activeCharacters.addElement(character);
			}
		}
		partyCount = activeCharacters.size();
		final int[] charPositions = getAnchorPoints(partyCount);
		playerSprites = new BattleSprite[partyCount];
		for (int i = 0; i < partyCount; i++) {
			playerSprites[i] = new BattleSprite();
			playerSprites[i].unit = ((CharacterStats) activeCharacters.elementAt(i));
			final int[] stats = playerSprites[i].unit.stats;
			playerSprites[i].category = 0;
			playerSprites[i].posX = charPositions[2 * i] + baseX;
			playerSprites[i].posY = charPositions[2 * i + 1] + baseY;
			playerSprites[i].values = new int[]{stats[2] + baseX, stats[3] + baseY, stats[4] + baseX, stats[5] + baseY};
			playerSprites[i].width = stats[0];
			playerSprites[i].height = stats[1];
			playerSprites[i].updateSprite();
		}
	}

	private void loadMonsters() {
		try {
			final Vector monsterTeamData = PartyLoader.create().loadParty(monsterTeamNo);
			final int[] monsterTeamInfo = (int[]) monsterTeamData.elementAt(0);
			backgroundName = (String) monsterTeamData.elementAt(1);
			loadBackground(backgroundName);
			levelName = (String) monsterTeamData.elementAt(2);
			monsterCount = monsterTeamInfo[0];
			enemySprites = new BattleSprite[monsterCount];
			for (int i = 0; i < monsterCount; ++i) {
				final int textRecordId = monsterTeamInfo[1 + 3 * i];
				final int posX = monsterTeamInfo[2 + 3 * i] + baseX;
				final int posY = monsterTeamInfo[3 + 3 * i] + baseY;
				enemySprites[i] = new BattleSprite();
				enemySprites[i].category = 1;
				enemySprites[i].unit = loadTextRecord(textRecordId, enemySprites[i]);
				enemySprites[i].posX = posX;
				enemySprites[i].posY = posY;
				// shift the stored hit area into screen coordinates
				final int[] values = enemySprites[i].values;
				final int[] array = values;
				final int n = 0;
				array[n] += baseX;
				final int[] array2 = values;
				final int n2 = 1;
				array2[n2] += baseY;
				final int[] array3 = values;
				final int n3 = 2;
				array3[n3] += baseX;
				final int[] array4 = values;
				final int n4 = 3;
				array4[n4] += baseY;
				enemySprites[i].values = values;
				enemySprites[i].updateSprite();
			}
		} catch (Exception e) {
			System.out.println("iMonsterTeamNo = " + monsterTeamNo);
			System.err.println("iMonsterCount = " + monsterCount);
			e.printStackTrace();
		}
	}

	private void loadUsableItems() {
		try {
			final Vector items = inventory.items;
			usableItems.removeAllElements();
			usableItemCounts.removeAllElements();
			for (int i = 0; i < items.size(); ++i) {
				final int[] itemData = (int[]) items.elementAt(i);
				final CameraView item = Cards.find(itemData[0]);
				if (item.kind == 5) {
					if (item.subType == 0 || item.subType == 1) {
						usableItems.addElement(item);
						usableItemCounts.addElement(new Integer(itemData[1]));
					}
				}
			}
			if (usableItems.size() > 0) {
				selectItemIndex = 0;
				selectItemMax = usableItems.size();
				currItemPageNo = 0;
				maxItemPageNum = usableItems.size() / itemsPerPage;
				if (usableItems.size() % itemsPerPage > 0) {
					++maxItemPageNum;
				}
			}
		} catch (Exception e) {
			for (int i = 0; i < usableItems.size(); i++) {
				System.err.println("vCanUseItem.elementAt(" + i + ") = " + ((CameraView) usableItems.elementAt(i)).name);
			}
			System.err.println("iSelectItemIndex = " + selectItemIndex);
			System.err.println("iSelectItemMax = " + selectItemMax);
			System.err.println("iCurrItemPageNo = " + currItemPageNo);
			System.err.println("iMaxItemPageNum = " + maxItemPageNum);
			e.printStackTrace();
		}
	}

	private void loadSkills(final int activeUnit) {
		final CharacterStats character = playerSprites[activeUnit].unit;
		effectList.removeAllElements();
		for (int num = character.getSkillIds().size(), j = 0; j < num; ++j) {
			final Skill skill = new Skill(Integer.parseInt((String) character.getSkillIds().elementAt(j)));
			effectList.addElement(skill);
		}
		selectSkillMax = effectList.size();
		maxSkillPageNum = (effectList.size() > 0) ? (effectList.size() / skillsPerPage) : 1;
		if (effectList.size() % skillsPerPage != 0) {
			maxSkillPageNum++;
		}
		currSkillPageNo = 0;
		selectSkillIndex = 0;
	}

	private void drawEffects() {
		loadEffectConfig(effectId);
		effectLength = effectConfig[0];
		actor.setOffset(effectConfig[5] + baseX, effectConfig[6] + baseY);
		actor.spriteCount = effectConfig[7];
		arrowSprite2 = loadSprite(arrowSprite2, "battle/effect/", effectName, effectConfig[1], effectConfig[2]);
		if (actor.category == 0) {
			if (actor.frameDelay == 2) {
				effectSound = actor.unit.sound;
			}
			if (!effectSound.equals("")) {
				exitSprite = loadSprite(exitSprite, "battle/effect/", effectSound, effectConfig[3], effectConfig[4]);
			}
		} else if (actor.category == 1) {
			if (targetEffectSprites == null) {
				targetEffectSprites = new Sprite[partyCount];
			}
			switch (targetType) {
				case 2:
					for (int i = 0; i < targetEffectSprites.length; ++i) {
						targetEffectSprites[i] = loadSprite(targetEffectSprites[i], "battle/effect/", playerSprites[i].unit.effectImage, playerSprites[i].width, playerSprites[i].height);
					}
					break;
				case 1:
				case 7:
					targetEffectSprites[0] = loadSprite(targetEffectSprites[0], "battle/effect/", playerSprites[actor.elapsed].unit.effectImage, playerSprites[actor.elapsed].width, playerSprites[actor.elapsed].height);
					break;
			}
		}
		for (int i = 0; i < monsterCount; ++i) {
			if (isLocked(enemySprites[i])) {
				continue;
			}
			enemyAnchors[i] = buildAnchors(enemySprites[i], enemySprites[i].unit.hitbox, effectConfig[8]);
		}
		AnimationPlayer.getInstance().load(effectId, effectLoop);
	}

	private void loadEffectConfig(final int effectId) {
		try {
			final DataInputStream dataIn = new DataInputStream(openResource(getClass(), "/text/EffectCollection/" + effectId));
			effectConfig = new int[9];
			for (int i = 0; i < effectConfig.length - 1; ++i) {
				effectConfig[i] = dataIn.readShort();
			}
			effectConfig[8] = dataIn.readInt();
			effectLoop = dataIn.readBoolean();
			effectName = dataIn.readUTF();
			effectSound = dataIn.readUTF();
			dataIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareTargets() {
		for (int i = 0; i < targetHit.length; ++i) {
			targetHit[i] = false;
			showDamage[i] = false;
		}
		targetCount = 0;
		switch (targetType) {
			case 1:
			case 3:
			case 7:
				resolver.resolve(actor, playerSprites[actor.elapsed]);
				targetHit[targetCount] = resolver.hit;
				showDamage[targetCount] = resolver.hit;
				critical = resolver.critical;
				specialFlags[targetCount] = resolver.special;
				addDamageNumber(targetCount, resolver.damage, playerSprites[actor.elapsed].sprite, 0);
				targetCount = 1;
				break;
			case 5:
				resolver.resolve(actor, enemySprites[actor.elapsed]);
				targetHit[targetCount] = resolver.hit;
				showDamage[targetCount] = resolver.hit;
				critical = resolver.critical;
				specialFlags[targetCount] = resolver.special;
				addDamageNumber(targetCount, resolver.damage, enemySprites[actor.elapsed].sprite, 1);
				targetCount = 1;
				break;
			case 2:
			case 4:
				for (int i = 0; i < partyCount; ++i) {
					resolver.resolve(actor, playerSprites[i]);
					targetHit[i] = resolver.hit;
					showDamage[targetCount] = resolver.hit;
					critical = resolver.critical;
					specialFlags[i] = resolver.special;
					if (targetType == 2) {
						if (isLocked(playerSprites[i])) {
							continue;
						}
					} else if (targetType != 4) {
						continue;
					}
					addDamageNumber(targetCount, resolver.damage, playerSprites[i].sprite, 0);
					targetCount++;
				}
				break;
			case 6:
				for (int i = 0; i < monsterCount; ++i) {
					if (!((Layer) enemySprites[i].sprite).isVisible()) {
						continue;
					}
					resolver.resolve(actor, enemySprites[i]);
					targetHit[i] = resolver.hit;
					showDamage[targetCount] = resolver.hit;
					critical = resolver.critical;
					specialFlags[i] = resolver.special;
					addDamageNumber(targetCount, resolver.damage, enemySprites[i].sprite, 1);
					targetCount++;
				}
				break;
		}
		if (actor.frameDelay == 0) {
			if (critical) {
				message = TextResources.getCriticalHitText();
			}
		} else if (actor.frameDelay == 1) {
			message = new Skill(actor.playTime).name;
		}
	}

	private void addDamageNumber(final int targetIndex, final int damage, final Sprite sprite, final int kind) {
		final int posX = ((Layer) sprite).getX() + ((Layer) sprite).getWidth() / 2;
		final int posY = ((Layer) sprite).getY();
		damageInfo[targetIndex][0] = damage;
		damageInfo[targetIndex][1] = posX;
		damageInfo[targetIndex][2] = posY;
		damageInfo[targetIndex][3] = 0;
		int remaining = Math.abs(damage);
		// split the value into decimal digits, counting them in slot 3
		do {
			final int[] array = damageInfo[targetIndex];
			final int n = 3;
			++array[n];
			damageDigits[targetIndex][damageInfo[targetIndex][3]] = remaining % 10;
		} while ((remaining /= 10) > 0);
		if (showDamage[targetIndex]) {
			switch (damageInfo[targetIndex][3]) {
				case 1:
					damageInfo[targetIndex][4] = 14;
					break;
				case 2:
					damageInfo[targetIndex][4] = 14;
					break;
				case 3:
					damageInfo[targetIndex][4] = 14;
					break;
				case 4:
					damageInfo[targetIndex][4] = 14;
					break;
			}
		} else {
			damageInfo[targetIndex][4] = 14;
		}
		final int[] array2 = damageInfo[targetIndex];
		final int n2 = 1;
		array2[n2] += damageInfo[targetIndex][3] * 7 / 2;
		if (kind == 0) {
			final int[] array3 = damageInfo[targetIndex];
			final int n3 = 2;
			array3[n3] += 15;
		} else if (kind == 1) {
			final int[] array4 = damageInfo[targetIndex];
			final int n4 = 2;
			array4[n4] -= (critical ? 13 : 10);
		}
	}

	private void selectItem() {
		selectedItem = (CameraView) usableItems.elementAt(selectItemIndex);
		targetType = selectedItem.actionType;
	}

	private void selectSkill() {
		selectedSkill = (Skill) effectList.elementAt(effectList.size() - 1 - selectSkillIndex);
		targetType = selectedSkill.mpCost;
	}

	private void applyAction() {
		for (int i = 0; i < targetHit.length; ++i) {
			statusFlags[i] = false;
		}
		targetCount = 0;
		switch (targetType) {
			case 1:
			case 7:
				if (targetHit[0]) {
					resolver.apply(actor, playerSprites[actor.elapsed]);
				}
				playerSprites[actor.elapsed].updateSprite();
				targetCount = 1;
				break;
			case 5:
				if (targetHit[0]) {
					resolver.apply(actor, enemySprites[actor.elapsed]);
					statusFlags[targetCount] = CombatResolver.battleFlag;
				}
				enemySprites[actor.elapsed].updateSprite();
				if (isLocked(enemySprites[actor.elapsed])) {
					enemyAnchors[actor.elapsed] = buildAnchors(enemySprites[actor.elapsed], enemySprites[actor.elapsed].unit.hitbox, 0);
					deathDelay = 5;
					enemyDead[actor.elapsed] = true;
					enemyDied = true;
					statusFlags[targetCount] = false;
				} else {
					targetCount = 1;
				}
				break;
			case 2:
				for (int i = 0; i < partyCount; ++i) {
					if (!isLocked(playerSprites[i])) {
						if (targetHit[i]) {
							resolver.apply(actor, playerSprites[i]);
						}
						playerSprites[i].updateSprite();
						targetCount++;
					}
				}
				break;
			case 6:
				for (int i = 0; i < monsterCount; ++i) {
					if (!isLocked(enemySprites[i])) {
						if (targetHit[i]) {
							resolver.apply(actor, enemySprites[i]);
							statusFlags[i] = CombatResolver.battleFlag;
						}
						enemySprites[i].updateSprite();
						if (isLocked(enemySprites[i])) {
							enemyAnchors[i] = buildAnchors(enemySprites[i], enemySprites[i].unit.hitbox, 0);
							deathDelay = 5;
							enemyDead[i] = true;
							enemyDied = true;
							statusFlags[i] = false;
						}
					}
					targetCount++;
				}
				break;
			case 3:
				if (isLocked(playerSprites[actor.elapsed])) {
					playerSprites[actor.elapsed].updateSprite();
				}
				targetCount++;
				break;
			case 4:
				for (int i = 0; i < partyCount; ++i) {
					if (isLocked(playerSprites[i])) {
						playerSprites[i].updateSprite();
					}
					targetCount++;
				}
				break;
		}
	}

	private boolean isAllMonstersHidden() {
		for (int i = 0; i < monsterCount; ++i) {
			if (((Layer) enemySprites[i].sprite).isVisible()) {
				return false;
			}
		}
		return true;
	}

	private void applyHitDamage(final BattleSprite building) {
		int dot;
		if ((dot = StateInfo.getPrimaryLevel(building.targets)) != 0) {
			// damage over time is a percentage of the unit's limit value
			final int damage = building.getLimitA() * dot / 100;
			final CharacterStats unit = building.unit;
			unit.hp -= damage;
			dotApplied = true;
			targetCount = 1;
			targetHit[0] = true;
			showDamage[0] = true;
			critical = false;
			addDamageNumber(0, damage, building.sprite, building.category);
		}
		StateInfo.expireStates(building.targets, currentTurn);
		if (dot == 0) {
			building.updateSprite();
		}
	}

	private void dropItems() {
		int experience = 0;
		int gold = 0;
		if (messages == null) {
			messages = new Vector();
		}
		messages.addElement(TextResources.getVictoryText());
		for (int i = 0; i < monsterCount; ++i) {
			if (isLocked(enemySprites[i])) {
				for (int j = 0; j < CharacterStats.skillSlots; ++j) {
					final int dropItemId = enemySprites[i].unit.itemIds[j];
					final int dropRate = enemySprites[i].unit.dropRates[j];
					if (enemySprites[i].unit.dropTriggers[j] - 1 == -1 || GameEngine.instance.settings.flags[enemySprites[i].unit.dropTriggers[j] - 1]) {
						// roll 1..1000 against the drop rate
						final int rand = (Layout.random.nextInt() >>> 16) % 1000 + 1;
						System.out.println(enemySprites[i].unit.itemIds[j] + " 物品掉落率：" + dropRate + " 本次開獎號碼：" + rand);
						if (rand < dropRate) {
							System.out.println(enemySprites[i].unit.itemIds[j] + " 有掉落！");
							messages.addElement(new StringBuffer().append(TextResources.getGainedPrefix()).append(Cards.find(dropItemId).name).toString());
							inventory.addItem(dropItemId, 1);
						}
					}
				}
				experience += enemySprites[i].unit.expReward;
				gold += enemySprites[i].unit.goldReward;
			}
		}
		messages.addElement(new StringBuffer().append(TextResources.getGainedPrefix()).append(TextResources.getExpPrefix()).append(experience).toString());
		messages.addElement(new StringBuffer().append(TextResources.getGainedPrefix()).append(TextResources.getGoldPrefix()).append(gold).toString());
		for (int i = 0; i < partyCount; ++i) {
			if (playerSprites[i].unit.level < playerSprites[i].unit.maxLevel) {
				final CharacterStats characterStats = playerSprites[i].unit;
				characterStats.expReward += experience;
			}
			CombatResolver.updateStatsOnLevelUp(playerSprites[i].unit, messages);
		}
		inventory.addMoney(gold);
		resultIndex = 0;
	}

	private boolean isPartyDefeated() {
		for (int i = 0; i < partyCount; ++i) {
			if (!isLocked(playerSprites[i])) {
				return false;
			}
		}
		return true;
	}

	private void tickAnimation() {
		if (--animTimer == 0) {
			animTimer = 15;
			animFrame = (animFrame + 1) % 9;
		}
	}

	private void updateStatusText() {
		switch (menuMode) {
			case 0:
				message = new StringBuffer().append(playerSprites[actingIndex].unit.name).append(TextResources.getActingText()).toString();
				break;
			case 1:
				switch (targetType) {
					case 1:
					case 3:
						message = new StringBuffer().append(TextResources.getTargetLabel()).append(playerSprites[targetIndex].unit.name).toString();
						break;
					case 5:
						message = enemySprites[targetIndex].unit.name;
						break;
					case 7:
						message = new StringBuffer().append(TextResources.getTargetLabel()).append(playerSprites[actingIndex].unit.name).toString();
						break;
					case 2:
					case 4:
						message = TextResources.getAllyAllText();
						break;
					case 6:
						message = TextResources.getEnemyAllText();
						break;
				}
				break;
			case 2:
				if (effectList.size() > 0) {
					message = ((Skill) effectList.elementAt(effectList.size() - 1 - selectSkillIndex)).description;
				}
				break;
			case 3:
				if (usableItems.size() > 0) {
					message = ((CameraView) usableItems.elementAt(selectItemIndex)).text;
				}
				break;
		}
	}

	private void drawOverlay() {
		if (fadeMode == 1) {
			return;
		}
		if (fadeMode == 2) {
			graphics.setColor(0);
			for (int i = 0; i < 22; ++i) {
				graphics.fillRect(footerX, footerY + i * 10, 176, fadeStep * 1);
			}
		}
	}

}
