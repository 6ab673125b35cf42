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
	static final int MAP2 = 1500002;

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
			// maxHp is set to 1 as well, so any healing still leaves the party at 1 HP.
			Game.set(hero, "hp", 1);
			Game.set(hero, "maxHp", 1);
			Game.set(hero, "strength", 0);
		}
		Game.talkTo(5); // '打不贏就遊戲結束喔!', then troop 1800002 (one bat)
		Game.closeMessages();
		Game.waitInMethod("BattleCanvas", "gameLoop", 10000);
		Object battle = Game.get(Game.cls("BattleCanvas"), "instance");
		Game.steadyMonsters(30000);
		long end = System.currentTimeMillis() + 120000;
		while (Game.num(battle, "state") < 3 && System.currentTimeMillis() < end)
			Game.press(Game.FIRE); // attack, until the party is down
		assertEquals(4, Game.num(battle, "state")); // the party is down
		Game.waitInMethod("GameEngine", "showGameOver", 30000);
		Object engine = Game.engine();
		Game.waitFor("the sparks", 10000, () -> Game.get(engine, "goldSprite") != null);
		Game.sleep(300);
		// A copy is taken because the game updates particleY in place.
		int[] sparks = ((int[]) Game.get(engine, "particleY")).clone();
		Game.sleep(1500);
		assertTrue(Game.inMethod("GameEngine", "showGameOver")); // over.png stays until a key
		assertFalse(Arrays.equals(sparks, (int[]) Game.get(engine, "particleY"))); // the sparks fall
		// The game-over track plays while over.png is shown. After the key press the title's track
		// plays instead.
		assertEquals("2205005.mid", Game.get(Game.cls("StageMap"), "currentMusic"));
		assertNotNull(Game.get(Game.cls("StageMap"), "musicPlayer"));
		Game.tap(Game.RIGHT);
		Game.waitForTitleMenu();
		assertNull(Game.engine());
		assertEquals("2205001.mid", Game.get(Game.cls("StageMap"), "currentMusic"));
	}

	@Test
	public void b_theEndingShowsCreditsSavesTheClearRecordAskingWhenOneExistsThenTheTitle() throws Exception {
		// first ending: no clear record yet, so it is written without asking
		newGame();
		Game.set(Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory"), "money", 123);
		toMap2();
		assertEquals(1, clearRecordState());
		Game.talkTo(3);
		Game.closeMessages(); // '故事結束了.'
		Game.waitInMethod("Transitions", "scrollText", 5000); // the credits
		Game.tap(Game.FIRE); // skips them
		Game.waitInMethod("EventCommand", "showTextScreen", 10000); // 'chapter cleared'
		assertEquals(1, clearRecordState());
		Game.tap(Game.FIRE); // (the game writes its stores meanwhile: reading them at the same time races with it)
		Game.waitFor("the clear record", 10000, () -> clearRecordState() == 2);
		assertEquals(123, clearMoney());
		// No question is asked when no clear record exists yet.
		assertFalse(untilExitThenTitle());
		// second ending: a clear record exists; DOWN (no) keeps it
		newGame();
		toMap2();
		Game.talkTo(3);
		Game.closeMessages();
		Game.waitInMethod("Transitions", "scrollText", 5000);
		Game.tap(Game.FIRE);
		Game.waitInMethod("EventCommand", "showTextScreen", 10000);
		Game.tap(Game.FIRE);
		Game.waitInMethod("EventCommand", "showChoiceMenu", 10000);
		Game.tap(Game.FIRE); // past the question
		// UP, then DOWN, leaves the cursor on "no".
		Game.tap(Game.UP);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE); // no
		untilExitThenTitle();
		assertEquals(123, clearMoney());
	}

	@Test
	public void c_theExitCommandReturnsToTheTitleAndEndsItsEvent() {
		newGame();
		toMap2();
		Game.talkTo(4);
		Game.closeMessages(); // '回到標題畫面.'
		Game.waitInMethod("EventCommand", "exitGame", 5000); // 'press any key'
		Game.sleep(1000);
		assertTrue(Game.inMethod("EventCommand", "exitGame"));
		Game.tap(Game.FIRE);
		long end = System.currentTimeMillis() + 20000;
		// While the title menu is still being activated, no message from a command after the exit
		// may start.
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
		Game.waitForTitleMenu();
		assertEquals(0, Game.get(Game.screen(), "menuIndex"));
		Game.tap(Game.FIRE);
		Game.waitInMethod("Transitions", "scrollImage", 10000);
		Game.tap(Game.FIRE);
		Game.waitInMethod("GameEngine", "runLoop", 15000);
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		Game.closeMessages();
	}

	/** Through map 1's door (13,6) to map 2, from above: the villager (event 4) walks toward the player, rows first. */
	private static void toMap2() {
		Game.walkTo(12, 3);
		Game.walkTo(12, 6);
		Game.tap(Game.RIGHT);
		Game.waitFor("map 2", 10000, () -> Integer.valueOf(MAP2).equals(Game.get(Game.engine(), "level.mapId")));
	}

	/** Until the exit's 'press any key' (passing the ending's screens), then the title menu. True if a question came. */
	private static boolean untilExitThenTitle() {
		boolean choice = false;
		long end = System.currentTimeMillis() + 60000;
		while (!Game.inMethod("EventCommand", "drawTextWaitKey")) {
			assertTrue("no 'press any key'", System.currentTimeMillis() < end);
			choice |= Game.inMethod("EventCommand", "showChoiceMenu");
			if (Game.inMethod("EventCommand", "showTextScreen"))
				Game.tap(Game.FIRE);
			Game.sleep(100);
		}
		Game.tap(Game.FIRE);
		Game.waitForTitleMenu();
		return choice;
	}

	/** The clear record's state in record store uprms: 1 written at New Game (no clear yet), 2 a chapter cleared. */
	private static int clearRecordState() {
		byte[] clearRecord = record(8);
		// A first byte of 0 marks a cleared chapter.
		return clearRecord[0] == 0 ? 2 : 1;
	}

	private static int clearMoney() throws Exception {
		byte[] inventory = record(7);
		// The money is the first int of the inventory record.
		return new java.io.DataInputStream(new java.io.ByteArrayInputStream(inventory)).readInt();
	}

	private static byte[] record(int id) {
		Class<?> rs = Game.cls("javax.microedition.rms.RecordStore");
		// false means the store is not created, so the call fails if the store is missing.
		Object store = Game.call(rs, "openRecordStore", "uprms", false);
		try {
			return (byte[]) Game.call(store, "getRecord", id);
		} finally {
			Game.call(store, "closeRecordStore");
		}
	}
}
