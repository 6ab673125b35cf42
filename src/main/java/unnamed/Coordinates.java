package unnamed;

import java.util.Random;

public class Coordinates {
	
	public long seed = 33L;
	public Random random = new Random( Guard.seed() );
	public int baseX = TitleScreen.offsetX;
	public int baseY = TitleScreen.offsetY;
	public int[] directions = new int[]{ -1, 0, 1 };
	public int[] buttonA = new int[]{ 70+baseX, 144+baseY, 118+baseX, 149+baseY };
	public int[] buttonB = new int[]{ 101+baseX, 65+baseY, 101+baseX, 79+baseY };
	public int[][] lineSegments = new int[][] { { 107+baseX, 66+baseY, 114+baseX, 66+baseY },
			{ 107+baseX, 78+baseY, 114+baseX, 78+baseY } };
	public int[] ladderPoints = new int[]{ 7+baseX, 78+baseY, 55+baseX, 81+baseY, 55+baseX, 94+baseY,
			55+baseX, 107+baseY, 55+baseX, 120+baseY, 55+baseX, 133+baseY, 55+baseX, 146+baseY,
			55+baseX, 159+baseY, 55+baseX, 172+baseY, 55+baseX, 185+baseY };
	public int[] pipePoints = new int[]{ 10+baseX, 66+baseY, 21+baseX, 69+baseY, 35+baseX, 68+baseY, 5+baseX, 69+baseY,
			6+baseX, 144+baseY, 107+baseX, 133+baseY, 118+baseX, 68+baseY, 118+baseX, 121+baseY };
	public int bannerWidth = 75;
	public int bannerHeight = 18;
	public int bannerSpacing = 5;
	public int selectedIndex = 0;
	public int selectedCount = 4;
	public int iconSize = 18;
	public int tileSize = 64;
	
	public int startX = 0+baseX;
	public int startY = 0+baseY;
	public int doorRects[][] = new int[][] { { 37+baseX, 78+baseY }, { 46+baseX, 94+baseY } };
	public int gridOffset = -6;
	public int maxY = tileSize - 1;
	public int wallPoints[] = new int[] { 130+baseX, 161+baseY, 16+baseX, 24+baseY, 15+baseX, 26+baseY, 41+baseX, 36+baseY,
			74+baseX, 36+baseY, 15+baseX, 45+baseY, 41+baseX, 52+baseY, 74+baseX, 52+baseY,
			16+baseX, 61+baseY, 109+baseX, 29+baseY, 121+baseX, 45+baseY, 121+baseX, 58+baseY };
	public int lanePoints[] = new int[] { 8+baseX, 80+baseY, 21+baseX, 77+baseY, 64+baseX, 80+baseY, 64+baseX, 78+baseY,
			64+baseX, 146+baseY, 64+baseX, 148+baseY };
	public int maxX = tileSize - 1;
	public int menuPadding = 15;
	public int stonePoints[][] = new int[][] { { 64+baseX, 75+baseY, iconSize }, { 79+baseX, 74+baseY, iconSize } };
	
	public int cloudX = 4+baseX;
	public int cloudY = 22+baseY;
	public int flagX = 2+baseX;
	public int flagY = 27+baseY;
	public int[] boxRect = new int[]{ 2+baseX, 3+baseY, iconSize + 7 };
	public int arrowX = 60+baseX;
	public int arrowY = 94+baseY;
	public int lampX = 4+baseX;
	public int lampY = 85+baseY;
	public int[] pointerRect = new int[]{ 4+baseX, 82+baseY, 21+baseX, 85+baseY, 35+baseX, 84+baseY };
	public int keyX = 6+baseX;
	public int keyY = 144+baseY;
	
	public int lives = 2;
	public int maxLives = 5;
	public int colorA = -2007556337;
	public int colorB = -579500115;
	public int timerSetting = 3972;
	public int colorRed = 16711680;
	public int colorYellow = 14212576;
	public int colorGrey = 8817035;
	public int colorBlue = 10168076;
	public int timeLimit = 3972;
	
	public int wallRects[] = new int[] { 33+baseX, 34+baseY, 107+baseX, 34+baseY, tileSize+baseX, 38+baseY, 4+baseX, 35+baseY,
			4+baseX, 22+baseY, 24+baseX, 34+baseY, tileSize+baseX, 34+baseY, tileSize+baseX, 64+baseY, 59+baseX,
			30+baseY, 59+baseX, 144+baseY, 80+baseX, 58+baseY };
	
	public int doorPoints[] = new int[] { 4+baseX, 21+baseY, 26+baseX, 24+baseY, 41+baseX, 22+baseY, 116+baseX, 24+baseY,
			6+baseX, 25+baseY };
	public int ropeRect[] = new int[] { 83+baseX, 61+baseY, 83+baseX, 107+baseY };
	
	public String[] buttonLabels;
	public String[] menuLabels;
	public int[] valueTable;
	public String[] menuOptions;
	public String helpLines [];

}
