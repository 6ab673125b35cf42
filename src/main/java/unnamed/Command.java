// One step of a move route (StageMap opcode 107): the step type and its two arguments.
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Command {
	public byte type;
	public byte arg1;
	public byte arg2;

	public Command(DataInputStream dis) throws IOException {
		this.type = dis.readByte();
		this.arg1 = dis.readByte();
		this.arg2 = dis.readByte();
	}
}
