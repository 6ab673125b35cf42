/*
 * Builds one skill from its /text/Skill/<id> record, read field by field in file order: text,
 * icon, targeting, cost and power, then the lists of states it adds and removes with their
 * chances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Skill {
	public int id;
	public String name;
	public String description;
	public int iconFrame;
	public int targetKind;
	public int useScope;
	public int animationId;
	public int mpCost;
	public int power;
	public int level;
	public int variance;
	public int[] addIds;
	public byte[] addChances;
	public int[] removeIds;
	public byte[] removeChances;

	public Skill(int skillId) {

		// The stream is opened once here and closed in the finally block, whether or not the reads
		// succeed.
		DataInputStream in = new DataInputStream(BattleCanvas.openResource(
				Skill.class, "/text/Skill/" + skillId));


		try {
			this.id = skillId;
			this.name = in.readUTF();
			this.description = in.readUTF();
			this.iconFrame = in.readInt();
			this.targetKind = in.readInt();


			this.useScope = in.readInt();
			this.animationId = in.readInt();
			this.mpCost = in.readInt();
			this.power = in.readInt();
			// six values in the file are not used
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			this.level = in.readInt();
			// Two more values are skipped; every read must stay in file order, since fields carry
			// no tags.
			in.readInt();
			in.readInt();
			this.variance = in.readInt();
			int effectsLength = in.readByte();
			// A one-byte count, then per entry an int state id and a byte chance.
			this.addIds = new int[effectsLength];
			this.addChances = new byte[effectsLength];
			for (int i = 0; i < effectsLength; i++) {
				this.addIds[i] = in.readInt();
				this.addChances[i] = in.readByte();
			}
			int buffsLength = in.readByte();
			this.removeIds = new int[buffsLength];
			this.removeChances = new byte[buffsLength];
			for (int i = 0; i < buffsLength; i++) {
				this.removeIds[i] = in.readInt();
				this.removeChances[i] = in.readByte();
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
