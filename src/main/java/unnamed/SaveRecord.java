package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveRecord {
	public String name;
	public int score;
	public byte slot;
	public byte rank;
	public byte faction;
	public byte gender;
	public byte icon;
	public String memo;
	public SaveRecord(String name, int score, byte slot, byte rank, byte faction, byte gender, byte icon, String memo) {
		this.name=name;
		this.score=score;
		this.slot=slot;
		this.rank=rank;
		this.faction=faction;
		this.gender=gender;
		this.icon=icon;
		this.memo=memo;
	}
	public SaveRecord() {
	}

	public final byte[] serialize() {
		byte[] result = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bytes);
			stream.writeUTF(this.name);
			stream.writeInt(this.score);
			stream.writeByte(this.slot);
			stream.writeByte(this.rank);
			stream.writeByte(this.faction);
			stream.writeByte(this.gender);
			stream.writeByte(this.icon);
			stream.writeUTF(this.memo);
			stream.flush();
			result = bytes.toByteArray();
			stream.close();
			bytes.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// false when the data is cut short or damaged: the record is then only partly filled
	public final boolean deserialize(byte[] data) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(in);
			this.name = stream.readUTF();
			this.score = stream.readInt();
			this.slot = stream.readByte();
			this.rank = stream.readByte();
			this.faction = stream.readByte();
			this.gender = stream.readByte();
			this.icon = stream.readByte();
			this.memo = stream.readUTF();
			stream.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
