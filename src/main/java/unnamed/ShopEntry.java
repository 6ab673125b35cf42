/*
 * Holds one entry's image name, tile offsets, frame count and frame delays, exactly as passed to
 * the constructor.
 */
package unnamed;

public final class ShopEntry {
	public String imageName;
	public int tileOffsetX;
	public int tileOffsetY;
	public int frameCount;
	public int[] frameDelays;
	public ShopEntry(String imageName,
					 int tileOffsetX,
					 int tileOffsetY,
					 int frameCount, int[] frameDelays) {
		this.imageName = imageName;
		this.tileOffsetX = tileOffsetX;
		this.tileOffsetY = tileOffsetY;
		this.frameCount = frameCount;
		// The delay array is stored by reference, so later changes by the caller show through this
		// entry.
		this.frameDelays = frameDelays;
	}
}
