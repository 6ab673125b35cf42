// Command type 0: transfer to another map. Record: int mapId. The hero arrives on the new map's warp-table
// entry whose id is the map just left, else on its start tile (StageMap.warpIds/warpXs/warpYs, startX/startY, in tiles).
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EndCommand extends Transitions {
	public int mapId;

	public EndCommand(DataInputStream dis) throws IOException {
		super.type = 0;
		this.mapId = dis.readInt();
	}

	public final void execute() {
		GameEngine engine = GameEngine.instance;
		Hero player = engine.player;
		// The id of the map being left must be read before engine.level is replaced, because it
		// selects the warp entry.
		int from = engine.level.mapId;
		Transitions.wipeBack(5);
		engine.clearLevel();
		// The text stream is set only while StageMap reads its records, then cleared.
		engine.textStream = engine.openText(this.mapId);
		StageMap map = new StageMap(this.mapId);
		engine.textStream = null;
		map.selfSwitches = engine.settings.getSelfSwitches(this.mapId);
		engine.level = map;
		int col = map.startX;
		int row = map.startY;
		// A null warpIds keeps the start tile. If several entries match, the last one wins.
		for (int i = 0; map.warpIds != null && i < map.warpIds.length; i++) {
			if (map.warpIds[i] == from) {
				col = map.warpXs[i];
				row = map.warpYs[i];
			}
		}
		player.level = map;
		player.drawLayer = map.spriteLayer;
		map.addSprite(player);
		player.placeAt((byte) col, (byte) row);
		player.markOccupied(col, row);
		player.actionPending = false;
		engine.centerCamera();
		engine.setupActors();
		// The music restarts only when the new map's track differs, so a shared track plays on
		// across the transfer.
		if (!map.bgmName.equals(StageMap.currentMusic)) {
			StageMap.stopMusicFade(false, 0);
			map.playBgm();
		}
		Transitions.wipe(5);
		engine.mapChanged = true;
	}
}
