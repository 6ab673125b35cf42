// Per-game state (position, switches, variables, per-map event bytes) plus the build's static flags.
// Aliases (point callers at the first name): textId <- score; heroId <- playerName; startCol <- slot;
// startRow <- rank; startSpeed (facing frame) <- faction; startStep (move speed) <- gender; startIdle <- icon;
// switches <- flags, unlockedFlags, enabledFlags, unlocked; variables <- values, statValues; ids <- itemSlots;
// loadStageSprite(int) <- serialize(int), serializeItem(int).
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Settings {
	public static String gameTitle;
	public static String gameVersion;
	public static boolean skipResults = true;
	public static boolean checkSaves = false;
	public static boolean unsellable = false;
	public static boolean cheatMode = false;
	public static boolean enabled = false;
	public static boolean cachePixels = false;
	public static int maxMoney = 999999;
	public static String vendorName = "unnamed";
	public static String authMode = "RPG";
	public static int[] ids = {1500001, 1500002};
	public static int slotCount = ids.length + 3;
	public int textId = 1500001;
	public String heroId = "hero.png";
	public byte startCol = 3;
	public byte startRow = 4;
	public byte startSpeed = 0;
	public byte startStep = 2;
	public byte startIdle = 0;
	public boolean[] switches = new boolean[200];
	public int[] variables = new int[100];
	public int[] unlockIndexes = new int[0];
	public byte[][] stageData = new byte[ids.length][100];

	// the live byte array of a map's event self-switches, null for a map that keeps none
	public final byte[] loadStageSprite(int mapId) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == mapId)
				return stageData[i];
		}
		return null;
	}

	// /text/Effect/<id>: UTF image, int x and y tile offset, int frames, one int delay (ms) per frame
	public static ShopEntry loadEffectEntry(int id) {
		DataInputStream in = new DataInputStream(BattleCanvas.openResource(Settings.class, "/text/Effect/" + id));
		try {
			String label = in.readUTF();
			int kind = in.readInt();
			int price = in.readInt();
			int count = in.readInt();
			int[] delays = new int[count];
			for (int i = 0; i < count; i++)
				delays[i] = in.readInt();
			in.close();
			return new ShopEntry(label, kind, price, count, delays);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
