package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Skill {
	public int id;
	public String name;
	public String description;
	public int power;
	public int mpCost;
	public int range;
	public int cooldown;
	public int duration;
	public int castTime;
	public int level;
	public int targetType;
	public int[] effectIds;
	public byte[] effectValues;
	public int[] buffIds;
	public byte[] buffValues;

	public Skill(int skillId) {

		DataInputStream in = new DataInputStream(BattleCanvas.openResource(
				Skill.class, "/text/Skill/" + skillId));


		try {
			this.id = skillId;
			this.name = in.readUTF();
			this.description = in.readUTF();
			this.power = in.readInt();
			this.mpCost = in.readInt();


			this.range = in.readInt();
			this.cooldown = in.readInt();
			this.duration = in.readInt();
			this.castTime = in.readInt();
			// six values in the file are not used
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			this.level = in.readInt();
			in.readInt();
			in.readInt();
			this.targetType = in.readInt();
			int effectsLength = in.readByte();
			this.effectIds = new int[effectsLength];
			this.effectValues = new byte[effectsLength];
			for (int i = 0; i < effectsLength; i++) {
				this.effectIds[i] = in.readInt();
				this.effectValues[i] = in.readByte();
			}
			int buffsLength = in.readByte();
			this.buffIds = new int[buffsLength];
			this.buffValues = new byte[buffsLength];
			for (int i = 0; i < buffsLength; i++) {
				this.buffIds[i] = in.readInt();
				this.buffValues[i] = in.readByte();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
