package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ends of play on the shipped maps: game over after losing map 1's route walker's battle (event 5, no lose branch),
 * map 2's ending (event 3: credits, chapter-clear record in record store uprms, then exit to the title) and map 2's
 * exit-to-title event (event 4, a message after the exit command).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
	static final int MAP1 = 1500001, MAP2 = 1500002;

	@BeforeClass
	public static void startGame() {
		Game.start();
		Game.toMenu();
	}

	@Test
	public void a_aLostBattleWithoutLoseBranchShowsGameOverUntilAKeyThenTheTitleMenu() {
		newGame();
		// a worn-out party: 1 HP at most and no strength
		for (Object hero : (Vector<?>) Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster.party")) {
			Game.set(hero, "hp", 1);
			Game.set(hero, "maxHp", 1);
			Game.set(hero, "attack", 0);
		}
		talkTo(5); // '打不贏就遊戲結束喔!', then troop 1800002 (one bat)
		closeMessages();
		Game.waitInMethod("BattleCanvas", "gameLoop", 10000);
		Object battle = Game.get(Game.cls("BattleCanvas"), "instance");
		while (((Number) Game.get(battle, "state")).intValue() < 3)
			Game.press(Game.FIRE); // attack, until the party is down
		Game.waitInMethod("GameEngine", "showTitle", 30000);
		Object engine = engine();
		Game.waitFor("the sparks", 10000, () -> Game.get(engine, "particleY") != null);
		int[] sparks = ((int[]) Game.get(engine, "particleY")).clone();
		Game.sleep(1500);
		assertTrue(Game.inMethod("GameEngine", "showTitle")); // over.png stays until a key
		assertFalse(Arrays.equals(sparks, (int[]) Game.get(engine, "particleY"))); // the sparks fall
		assertEquals("2205005.mid", Game.get(Game.cls("StageMap"), "currentSound"));
		assertNotNull(Game.get(Game.cls("StageMap"), "musicPlayer"));
		tap(Game.RIGHT);
		waitForTitleMenu();
		assertNull(engine());
		assertEquals("2205001.mid", Game.get(Game.cls("StageMap"), "currentSound"));
	}

	@Test
	public void b_theEndingShowsCreditsSavesTheClearRecordAskingWhenOneExistsThenTheTitle() throws Exception {
		// first ending: no clear record yet, so it is written without asking
		newGame();
		Game.set(Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory"), "money", 123);
		toMap2();
		assertEquals(1, clearRecords());
		talkTo(3);
		closeMessages(); // '故事結束了.'
		Game.waitInMethod("Transitions", "scrollText", 5000); // the credits
		tap(Game.FIRE); // skips them
		Game.waitInMethod("EventCommand", "showTextScreen", 10000); // 'chapter cleared'
		assertEquals(1, clearRecords());
		tap(Game.FIRE);
		Game.waitFor("the clear record", 10000, () -> clearRecords() == 2);
		assertEquals(123, clearMoney());
		untilExitThenTitle(false);
		// second ending: a clear record exists; DOWN (no) keeps it
		newGame();
		toMap2();
		talkTo(3);
		closeMessages();
		Game.waitInMethod("Transitions", "scrollText", 5000);
		tap(Game.FIRE);
		Game.waitInMethod("EventCommand", "showTextScreen", 10000);
		tap(Game.FIRE);
		Game.waitInMethod("EventCommand", "showChoiceMenu", 10000);
		tap(Game.FIRE); // past the question
		tap(Game.DOWN);
		tap(Game.FIRE);
		untilExitThenTitle(true);
		assertEquals(123, clearMoney());
	}

	@Test
	public void c_theExitCommandReturnsToTheTitleAndEndsItsEvent() {
		newGame();
		toMap2();
		talkTo(4);
		closeMessages(); // '回到標題畫面.'
		Game.waitInMethod("EventCommand", "exitGame", 5000); // 'press any key'
		Game.sleep(1000);
		assertTrue(Game.inMethod("EventCommand", "exitGame"));
		tap(Game.FIRE);
		long end = System.currentTimeMillis() + 20000;
		while (Game.inMethod("TitleScreen", "activateMenuItem")) {
			assertFalse("a command after the exit ran", Game.inMethod("SpeechBubble", "typewrite"));
			assertTrue("no title menu", System.currentTimeMillis() < end);
			Game.sleep(50);
		}
		assertEquals(Boolean.TRUE, Game.get(Game.cls("Trigger"), "stopped"));
	}

	// ---------- helpers ----------

	/** From the title menu: New Game, the story, and the start's autorun message closed. */
	private static void newGame() {
		waitForTitleMenu();
		assertEquals(0, Game.get(Game.screen(), "menuIndex"));
		tap(Game.FIRE);
		Game.waitInMethod("Transitions", "scrollImage", 10000);
		tap(Game.FIRE);
		Game.waitInMethod("GameEngine", "runLoop", 15000);
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		closeMessages();
	}

	/** Through map 1's door (13,6) to map 2, from above: the villager (event 4) walks toward the player, rows first. */
	private static void toMap2() {
		walkTo(12, 3);
		walkTo(12, 6);
		tap(Game.RIGHT);
		Game.waitFor("map 2", 10000, () -> Integer.valueOf(MAP2).equals(Game.get(engine(), "level.stage")));
	}

	/** Until the exit's 'press any key' (passing the ending's screens, asserting whether the question came), then the title menu. */
	private static void untilExitThenTitle(boolean asked) {
		boolean choice = false;
		while (!Game.inMethod("EventCommand", "drawTextWaitKey")) {
			choice |= Game.inMethod("EventCommand", "showChoiceMenu");
			if (Game.inMethod("EventCommand", "showTextScreen"))
				tap(Game.FIRE);
			Game.sleep(100);
		}
		assertEquals(asked, choice);
		tap(Game.FIRE);
		waitForTitleMenu();
	}

	/** The title menu's loop, with no menu entry running. */
	private static void waitForTitleMenu() {
		Game.waitFor("the title menu", 20000, () -> Game.inMethod("TitleScreen", "runMenuLoop") && !Game.inMethod("TitleScreen", "activateMenuItem"));
	}

	private static Object engine() {
		return Game.get(Game.cls("GameEngine"), "instance");
	}

	private static int num(Object on, String path) {
		return ((Number) Game.get(on, path)).intValue();
	}

	/** The clear record's state in record store uprms: 1 written at New Game (no clear yet), 2 a chapter cleared. */
	private static int clearRecords() {
		byte[] flag = record(8);
		return flag[0] == 0 ? 2 : 1;
	}

	private static int clearMoney() throws Exception {
		byte[] stats = record(7);
		return new java.io.DataInputStream(new java.io.ByteArrayInputStream(stats)).readInt();
	}

	private static byte[] record(int id) {
		Class<?> rs = Game.cls("javax.microedition.rms.RecordStore");
		Object store = Game.call(rs, "openRecordStore", "uprms", false);
		try {
			return (byte[]) Game.call(store, "getRecord", id);
		} finally {
			Game.call(store, "closeRecordStore");
		}
	}

	/** A short press, read once by the game (MicroEmulator latches a key held across a read twice). */
	private static void tap(int key) {
		Game.display().keyPressed(key);
		Game.display().keyReleased(key);
		Game.sleep(400);
	}

	private static void closeMessages() {
		Game.sleep(300);
		while (Game.inMethod("SpeechBubble", "typewrite")) {
			tap(Game.FIRE);
			Game.sleep(300);
		}
	}

	/** Walks along a shortest free path, recomputed at each step (events move), around map 1's touch tiles. */
	private static void walkTo(int col, int row) {
		for (int tries = 0; tries < 200; tries++) {
			Object hero = Game.get(engine(), "player");
			Game.waitFor("the hero to stand still", 10000, () -> num(Game.screen(), "latchedKeyState") == 0
					&& !(Boolean) Game.get(hero, "movingUp") && !(Boolean) Game.get(hero, "movingDown")
					&& !(Boolean) Game.get(hero, "movingLeft") && !(Boolean) Game.get(hero, "movingRight"));
			int c = num(hero, "col"), r = num(hero, "row");
			if (c == col && r == row)
				return;
			int key = firstStep(c, r, col, row);
			if (key == 0)
				Game.sleep(300);
			else
				tap(key);
		}
		Object hero = Game.get(engine(), "player");
		throw new AssertionError("could not walk to " + col + "," + row + " from " + num(hero, "col") + "," + num(hero, "row"));
	}

	private static int firstStep(int c0, int r0, int col, int row) {
		byte[][] walls = (byte[][]) Game.get(engine(), "level.collisionMap"), taken = (byte[][]) Game.get(engine(), "level.flagMap");
		boolean map1 = Integer.valueOf(MAP1).equals(Game.get(engine(), "level.stage"));
		int h = walls.length, w = walls[0].length;
		int[][] first = new int[h][w];
		int[] dc = {0, 0, -1, 1}, dr = {-1, 1, 0, 0}, keys = {Game.UP, Game.DOWN, Game.LEFT, Game.RIGHT};
		java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<int[]>();
		queue.add(new int[] {c0, r0});
		first[r0][c0] = -1;
		while (!queue.isEmpty()) {
			int[] p = queue.poll();
			for (int d = 0; d < 4; d++) {
				int c = p[0] + dc[d], r = p[1] + dr[d];
				if (c < 0 || r < 0 || c >= w || r >= h || first[r][c] != 0 || walls[r][c] != 0 || taken[r][c] != 0)
					continue;
				if (map1 ? (c == 3 && r == 7) || (c == 13 && r == 6) : c == 0 && r == 6)
					continue;
				first[r][c] = first[p[1]][p[0]] == -1 ? keys[d] : first[p[1]][p[0]];
				if (c == col && r == row)
					return first[r][c];
				queue.add(new int[] {c, r});
			}
		}
		return 0;
	}

	/** Walks next to an event, faces it and presses FIRE, until its page runs. */
	private static void talkTo(int id) {
		int[] dc = {0, 0, -1, 1}, dr = {1, -1, 0, 0}, face = {Game.UP, Game.DOWN, Game.RIGHT, Game.LEFT};
		for (int tries = 0; tries < 150; tries++) {
			Object npc = null;
			for (Object a : (Vector<?>) Game.get(engine(), "level.screens"))
				if (num(a, "id") == id)
					npc = Game.get(a, "actor");
			Object hero = Game.get(engine(), "player");
			int c = num(npc, "col"), r = num(npc, "row");
			for (int d = 0; d < 4; d++) {
				int hc = num(hero, "col"), hr = num(hero, "row");
				if ((hc != c + dc[d] || hr != r + dr[d]) && firstStep(hc, hr, c + dc[d], r + dr[d]) == 0)
					continue;
				if (hc != c + dc[d] || hr != r + dr[d]) {
					tap(firstStep(hc, hr, c + dc[d], r + dr[d]));
					break;
				}
				tap(face[d]);
				tap(Game.FIRE);
				if (Game.inMethod("Trigger", "dispatchCommands"))
					return;
				break;
			}
		}
		throw new AssertionError("event " + id + " did not run");
	}
}
