/*
 * Holds screen positions, step sizes and colours for menus as public fields, and each position is
 * shifted by TitleScreen.offsetX and offsetY. The offsets are copied into baseX and baseY when an
 * instance is built. Later changes to TitleScreen's offsets therefore do not move an existing
 * instance's layout. Most layout arrays are flat runs of x, y pairs.
 */
package unnamed;

import java.util.Random;

public class Coordinates {
	
	public long frameDelay = 33L;
	public Random random = new Random( BattleCanvas.currentTime() );
	/**
	 * baseX and baseY must stay declared above every field that adds them, because instance fields
	 * are initialised in textual order.
	 */
	public int baseX = TitleScreen.offsetX;
	public int baseY = TitleScreen.offsetY;
	public int[] digitGap = new int[]{ -1, 0, 1 };
	public int[] moneyBarLayout = new int[]{ 70+baseX, 144+baseY, 118+baseX, 149+baseY };
	public int[] equipStatsLayout = new int[]{ 101+baseX, 65+baseY, 101+baseX, 79+baseY };
	public int[][] statDeltaLayout = new int[][] { { 107+baseX, 66+baseY, 114+baseX, 66+baseY },
			{ 107+baseX, 78+baseY, 114+baseX, 78+baseY } };
	/**
	 * The first pair stands apart. The nine pairs after it share x = 55 + baseX and step down by
	 * 13, from y = 81 + baseY to 185 + baseY.
	 */
	public int[] paramsLayout = new int[]{ 7+baseX, 78+baseY, 55+baseX, 81+baseY, 55+baseX, 94+baseY,
			55+baseX, 107+baseY, 55+baseX, 120+baseY, 55+baseX, 133+baseY, 55+baseX, 146+baseY,
			55+baseX, 159+baseY, 55+baseX, 172+baseY, 55+baseX, 185+baseY };
	public int[] skillGridLayout = new int[]{ 10+baseX, 66+baseY, 21+baseX, 69+baseY, 35+baseX, 68+baseY, 5+baseX, 69+baseY,
			6+baseX, 144+baseY, 107+baseX, 133+baseY, 118+baseX, 68+baseY, 118+baseX, 121+baseY };
	public int skillGridColumnStep = 75;
	public int skillGridRowStep = 18;
	public int equipSlotCount = 5;
	public int menuFirst = 0;
	public int menuLast = 4;
	public int rowHeight = 18;
	public int entryRowHeight = 64;
	
	public int startX = 0+baseX;
	public int startY = 0+baseY;
	public int[][] popupLayout = new int[][] { { 37+baseX, 78+baseY }, { 46+baseX, 94+baseY } };
	public int selectedPortraitOffset = -6;
	public int gaugeWidth = 63;
	public int[] entryLayout = new int[] { 130+baseX, 161+baseY, 16+baseX, 24+baseY, 15+baseX, 26+baseY, 41+baseX, 36+baseY,
			74+baseX, 36+baseY, 15+baseX, 45+baseY, 41+baseX, 52+baseY, 74+baseX, 52+baseY,
			16+baseX, 61+baseY, 109+baseX, 29+baseY, 121+baseX, 45+baseY, 121+baseX, 58+baseY };
	public int[] skillListLayout = new int[] { 8+baseX, 80+baseY, 21+baseX, 77+baseY, 64+baseX, 80+baseY, 64+baseX, 78+baseY,
			64+baseX, 146+baseY, 64+baseX, 148+baseY };
	public int skillColumnStep = 63;
	public int skillRowStep = 15;
	/**
	 * The third entry of each row is rowHeight, which is already 18 here because it is initialised
	 * earlier, and it gets no offset.
	 */
	public int[][] equipListLayout = new int[][] { { 64+baseX, 75+baseY, rowHeight }, { 79+baseX, 74+baseY, rowHeight } };
	
	public int highlightX = 4+baseX;
	public int highlightY = 22+baseY;
	public int cursorX = 2+baseX;
	public int cursorY = 27+baseY;
	/**
	 * The last entry, 25, is added to neither offset.
	 */
	public int[] commandBarLayout = new int[]{ 2+baseX, 3+baseY, 25 };
	public int subCursorX = 60+baseX;
	public int subCursorY = 94+baseY;
	public int slotCursorX = 4+baseX;
	public int slotCursorY = 85+baseY;
	public int[] equipSlotLayout = new int[]{ 4+baseX, 82+baseY, 21+baseX, 85+baseY, 35+baseX, 84+baseY };
	public int descriptionX = 6+baseX;
	public int descriptionY = 144+baseY;
	
	public int blinkPeriod = 2;
	public int equipMenuRows = 5;
	/**
	 * The two highlight colours set bits in the top byte, unlike the six text colours below, which
	 * fit in 24 bits.
	 */
	public int entryHighlightColor = 0x88571F0F;
	public int cursorHighlightColor = 0xDD7587AD;
	public int textColor = 0x000F84;
	public int selectedTextColor = 0xFF0000;
	public int descriptionColor = 0xD8DDE0;
	public int dimmedColor = 0x86898B;
	public int titleColor = 0x9B270C;
	public int selectedDimmedColor = 0x000F84;
	
	public int[] systemLayout = new int[] { 33+baseX, 34+baseY, 107+baseX, 34+baseY, 64+baseX, 38+baseY, 4+baseX, 35+baseY,
			4+baseX, 22+baseY, 24+baseX, 34+baseY, 64+baseX, 34+baseY, 64+baseX, 64+baseY, 59+baseX,
			30+baseY, 59+baseX, 144+baseY, 80+baseX, 58+baseY };
	
	public int[] itemListLayout = new int[] { 4+baseX, 21+baseY, 26+baseX, 24+baseY, 41+baseX, 22+baseY, 116+baseX, 24+baseY,
			6+baseX, 25+baseY };
	public int[] sortArrowLayout = new int[] { 83+baseX, 61+baseY, 83+baseX, 107+baseY };
	
	public String[] creditsLines;
	public String[] keyHelpLines;
	public int[] keyHelpColors;
	public String[] versionLines;
	public String[] optionLabels;

}
