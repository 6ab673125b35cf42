// Per-game state (position, switches, variables, per-map event bytes) plus the build's static flags.
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Settings {
	public static String gameTitle;
	public static String gameVersion;
	public static boolean battlesEnabled = true;
	public static boolean checkSaves = false;
	public static boolean unsellable = false;
	public static boolean cheatMode = false;
	public static boolean battleDebugKeys = false;
	public static boolean cachePixels = false;
	public static int maxMoney = 999999;
	public static String vendorName = "unnamed";
	public static String suiteName = "RPG";
	public static int[] mapIds = {1500001, 1500002};
	/**
	 * Computed once at class load from mapIds: with two maps this gives 2 + 3 = 5. Replacing
	 * mapIds later does not update it.
	 */
	public static int gameRecordCount = mapIds.length + 3;
	public int startMapId = 1500001;
	public String heroImage = "hero.png";
	public byte startCol = 3;
	public byte startRow = 4;
	public byte startFrame = 0;
	public byte startStep = 2;
	public byte startIdle = 0;
	public boolean[] switches = new boolean[200];
	public int[] variables = new int[100];
	public int[] unlockIndexes = new int[0];
	/**
	 * One row of 100 bytes per entry of mapIds, in the same order, so event ids on those maps must
	 * be below 100.
	 */
	public byte[][] selfSwitches = new byte[mapIds.length][100];

	// the live byte array of a map's event self-switches, null for a map that keeps none
	public final byte[] getSelfSwitches(int mapId) {
		// The row itself is returned, not a copy, so writes through a map's selfSwitches land in
		// these settings.
		for (int i = 0; i < mapIds.length; i++) {
			if (mapIds[i] == mapId)
				return selfSwitches[i];
		}
		return null;
	}

	// /text/Effect/<id>: UTF image, int x and y tile offset, int frames, one int delay (ms) per frame
	public static ShopEntry loadEffectEntry(int id) {
		DataInputStream in = new DataInputStream(BattleCanvas.openResource(Settings.class, "/text/Effect/" + id));
		try {
			String imageName = in.readUTF();
			int offsetX = in.readInt();
			int offsetY = in.readInt();
			int frameCount = in.readInt();
			// A negative frame count throws NegativeArraySizeException, which this catch does not
			// handle.
			int[] delays = new int[frameCount];
			for (int i = 0; i < frameCount; i++)
				delays[i] = in.readInt();
			in.close();
			return new ShopEntry(imageName, offsetX, offsetY, frameCount, delays);
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the caller gets null.
			return null;
		}
	}
}
