/*
 * Holds the player's field position and presentation: hero image, map id, tile column and row,
 * frame, move speed, idle ticks and music. It converts this to and from a byte array. serialize
 * and deserialize use the same field order through DataOutputStream and DataInputStream, so the
 * two must always change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveRecord {
	public String heroImage;
	public int mapId;
	public byte col;
	public byte row;
	public byte frame;
	public byte moveSpeed;
	public byte idleTicks;
	public String music;
	public SaveRecord(String heroImage, int mapId, byte col, byte row, byte frame, byte moveSpeed, byte idleTicks, String music) {
		this.heroImage=heroImage;
		this.mapId=mapId;
		this.col=col;
		this.row=row;
		this.frame=frame;
		this.moveSpeed=moveSpeed;
		this.idleTicks=idleTicks;
		this.music=music;
	}
	public SaveRecord() {
	}

	/**
	 * Layout is a UTF string (2-byte length plus bytes), a 4-byte int, five single bytes and a UTF
	 * string; two strings of 3 and 5 encoded bytes give 5 + 4 + 5 + 7 = 21 bytes. A null string
	 * makes writeUTF throw, and the method then returns null.
	 */
	public final byte[] serialize() {
		byte[] result = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bytes);
			stream.writeUTF(this.heroImage);
			stream.writeInt(this.mapId);
			stream.writeByte(this.col);
			stream.writeByte(this.row);
			stream.writeByte(this.frame);
			stream.writeByte(this.moveSpeed);
			stream.writeByte(this.idleTicks);
			stream.writeUTF(this.music);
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
			// A null array also ends in the catch and returns false.
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(in);
			this.heroImage = stream.readUTF();
			this.mapId = stream.readInt();
			// Stored as bytes, col and row are limited to the range -128 to 127.
			this.col = stream.readByte();
			this.row = stream.readByte();
			this.frame = stream.readByte();
			this.moveSpeed = stream.readByte();
			this.idleTicks = stream.readByte();
			this.music = stream.readUTF();
			stream.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
