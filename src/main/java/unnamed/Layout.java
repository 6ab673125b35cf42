/*
 * Holds screen positions for a panel, command bar, list and messages as interface constants, which
 * are implicitly public, static and final. They are computed once, when the interface is first
 * initialised, from TitleScreen's offsets at that moment. Every point array holds x, y pairs.
 */
package unnamed;

import java.util.Random;

public interface Layout {

	static int baseX = TitleScreen.offsetX;
	static int baseY = TitleScreen.offsetY;
	
	static Random random = new Random(System.currentTimeMillis());
	static int[] commandBarPoints = { 0 +baseX, 23+baseY, 1+baseX, 25+baseY, 0+baseX, 23+baseY };
	static int[] heroPanelPoints = { 5+baseX, 135+baseY, 4+baseX, 146+baseY, 29+baseX, 140+baseY,
			54+baseX, 140+baseY, 5+baseX, 148+baseY, 29+baseX, 148+baseY, 54+baseX, 156+baseY, 5+baseX, 156+baseY };
	static int[] listPoints = { 16+baseX, 134+baseY, 2+baseX, 135+baseY, 15+baseX, 134+baseY, 115+baseX, 180+baseY, 61+baseX, 139+baseY };
	static int[] scrollArrowPoints = { 59+baseX, 117+baseY, 59+baseX, 155+baseY };
	static int mpCostLabelX = 91+baseX;
	static int mpCostLabelY = 180+baseY;
	static int panelBackgroundX = 0+baseX;
	static int panelBackgroundY = 134+baseY;
	static int[] messagePoints = { 0+baseX, -3+baseY, 64+baseX, -3+baseY, 12+baseX, 5+baseY, 116+baseX, 13+baseY, 116+baseX, 15+baseY };
	static int originX = 0+baseX;
	static int originY = 0+baseY;
}
