/*
 * Builds a CharacterStats for a hero from two binary resources read through DataInputStream.
 * loadHero reads the record under /text/Hero/<id>: image and name strings, then ints for class,
 * level and attack skill, then equipment, skill names, a three-column skill table and six sprite
 * bounds. It then calls loadLevelStats for that starting level to fill the stat fields. If either
 * step fails, the result is null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class HeroLoader {

	public DataInputStream reader;

	/**
	 * Returns a new loader on each call, so the reader field is never shared between loads.
	 */
	public static HeroLoader create() {
		return new HeroLoader();
	}

	public final CharacterStats loadHero(int heroId) {
		Vector skills = new Vector();
		CharacterStats character = new CharacterStats();
		try {
			// The record has no tags, so fields must be read in exactly this order; one extra or
			// missing read shifts every value after it.
			this.reader = new DataInputStream(
					BattleCanvas.openResource(this.getClass(),
							"/text/Hero/" + heroId));

			character.name = this.reader.readUTF();
			character.imagePath = this.reader.readUTF();
			character.portraitFile = this.reader.readUTF();
			character.normalSprite = this.reader.readUTF();
			character.weakSprite = this.reader.readUTF();
			character.downSprite = this.reader.readUTF();
			character.imageName = this.reader.readUTF();
			character.spriteName = this.reader.readUTF();
			character.iconFile = this.reader.readUTF();
			character.effectImage = this.reader.readUTF();
			character.id = heroId;
			character.itemUseSprite = this.reader.readUTF();
			character.classId = this.reader.readInt();

			character.level = this.reader.readInt();
			character.maxLevel = this.reader.readInt();
			character.attackSkillId = this.reader.readInt();
			// These four ints are read and discarded only to keep the stream aligned.
			this.reader.readInt();
			this.reader.readInt();

			this.reader.readInt();
			this.reader.readInt();
			// Counts are single signed bytes, so a list holds at most 127 entries and a negative
			// count skips its loop; an equipment slot is set only for a positive item id.
			int equipCount = this.reader.readByte();
			for (int i = 0; i < equipCount; i++) {
				int itemId = this.reader.readInt();
				if (itemId > 0) {
					character.setEquipment(i, itemId);
				}
			}

			int skillCount = this.reader.readByte();
			for (int i = 0; i < skillCount; i++) {
				String skillName = this.reader.readUTF();
				skills.addElement(skillName);
			}
			character.skills = skills;
			int rows = this.reader.readByte();
			// Each row is three ints; a row count of 0 gives an empty table.
			character.skillTable = new int[rows][3];
			for (int j = 0; j < rows; j++) {
				character.skillTable[j][0] = this.reader.readInt();
				character.skillTable[j][1] = this.reader.readInt();
				character.skillTable[j][2] = this.reader.readInt();
			}

			character.spriteBounds = new int[6];
			for (int i = 0; i < character.spriteBounds.length; i++) {
				character.spriteBounds[i] = this.reader
						.readInt();
			}
			this.reader.close();
			reader = null;
		} catch (Exception e) {
			// A missing resource, truncated data or any other exception while reading returns
			// null, so recruit adds nothing.
			return null;
		}

		// The ten level values are expToNext, then HP and MP, each filling both current and max,
		// then strength, stamina, speed, wisdom, accuracy, evasion and magicAttack.
		int[] levelStats = this.loadLevelStats(heroId,character.level);
		if (levelStats == null) {
			return null;
		} else {
			character.expToNext = levelStats[0];
			character.maxHp = levelStats[1];
			character.hp = levelStats[1];
			character.maxMp = levelStats[2];
			character.mp = levelStats[2];
			character.strength = levelStats[3];
			character.stamina = levelStats[4];
			character.speed = levelStats[5];
			character.wisdom = levelStats[6];
			character.accuracy = levelStats[7];
			character.evasion = levelStats[8];
			character.magicAttack = levelStats[9];
			return character;
		}
	}

	public final int[] loadLevelStats(int heroId, int level) {
		try {
			DataInputStream stream = new DataInputStream(
					BattleCanvas.openResource(this.getClass(), "/text/Lv/" + heroId));
			// each level record holds ten ints
			stream.skipBytes((level - 1) * 40);
			// Records are 40 bytes each, so level 1 starts at offset 0 and level 3 at offset 80.
			int[] levelStats = new int[10];

			for (int i = 0; i < 10; i++ ) {
				levelStats[i] = stream.readInt();
			}


			stream.close();
			return levelStats;
		} catch (IOException e) {
			// A level past the end of the file raises EOFException, which is an IOException, so
			// the caller gets null.
			return null;
		}
	}

}
