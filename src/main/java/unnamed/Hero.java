// The player on the map: steps with Player2's movement, keeps the camera on itself and raises the action flag.
package unnamed;

public final class Hero extends Player2 {
	public boolean actionPending; // FIRE pressed this frame: action-key event pages (types 2 and 4) run

	public Hero(StageMap map, String skin) {
		super(map, skin);
	}

	public final boolean stepUp() {
		return follow(super.stepUp());
	}

	public final boolean stepDown() {
		return follow(super.stepDown());
	}

	public final boolean stepLeft() {
		return follow(super.stepLeft());
	}

	public final boolean stepRight() {
		return follow(super.stepRight());
	}

	private static boolean follow(boolean moved) {
		GameEngine.instance.centerCamera();
		return moved;
	}

	// at the end of a step stand exactly on the tile: touch events wait for moveRemaining 0
	public final void finishStep() {
		if (!movingUp && !movingDown && !movingLeft && !movingRight) {
			placeAt(col, row);
			GameEngine.instance.centerCamera();
		}
	}

	public final void interact() {
		actionPending = true;
	}
}
