package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/**
 * The map's features on the shipped map 1500001 (and 1500002), from New Game, through the keys: walking, the
 * event triggers and page conditions, moving NPCs, and the event commands group by group.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	/**
	 * The tests share one running game and build on each other's state: JUnit runs them in name
	 * order, a_ to i_.
	 */
	static final int MAP1 = 1500001, MAP2 = 1500002;
	static final List<String> urls = new ArrayList<String>();
	static List<String> greeting;

	@BeforeClass
	public static void newGame() {
		// The listener is added before the MIDlet starts, so no message shown while it runs is
		// lost. It is filled from the emulator's thread, which is why g_ waits for the link.
		Message.addListener((level, title, text, e) -> urls.add(String.valueOf(text)));
		Game.start();
		Game.newGame();
		// map 1's autorun event (actor 10) greets the player at once
		Game.waitInMethod("SpeechBubble", "typewrite", 15000);
		greeting = runEvent(null);
		Game.waitIdle();
	}

	@Test
	public void a_walkTileByTileTurnAndStopAtWallsAndEvents() {
		Game.walkTo(5, 5);
		Object hero = Game.hero();
		Game.tap(Game.RIGHT);
		Game.waitIdle();
		assertEquals("6,5", where(hero));
		assertEquals(9, Game.num(hero, "facing"));
		assertEquals(96, Game.call(hero, "getX"));
		assertEquals(-48, Game.num(Game.engine(), "cameraX")); // the camera keeps the hero centred (48 - x)
		Game.tap(Game.DOWN);
		Game.waitIdle();
		assertEquals("6,6", where(hero));
		assertEquals(0, Game.num(hero, "facing"));
		assertEquals(96, Game.call(hero, "getY"));
		assertEquals(-32, Game.num(Game.engine(), "cameraY")); // 64 - y, here also the lowest it goes (160 - 192)
		Game.walkTo(1, 5);
		assertEquals(0, Game.num(Game.engine(), "cameraX")); // held at the map's left edge
		Game.tap(Game.LEFT); // the wall
		Game.waitIdle();
		assertEquals("1,5", where(hero));
		assertEquals(6, Game.num(hero, "facing"));
		Game.walkTo(5, 4);
		Game.tap(Game.UP); // the guide (actor 1) stands on 5,3
		Game.waitIdle();
		assertEquals("5,4", where(hero));
		assertEquals(3, Game.num(hero, "facing"));
	}

	@Test
	public void b_actionEventRunsTheActivePageChosenBySwitch() {
		Game.talkTo(2);
		runEvent(null);
		// page 1: switch 1 on, variable 1 += 1, variable 2 = random 1..6, variable 3 = variable 2
		assertTrue(sw(1));
		assertEquals(1, var(1));
		assertTrue(var(2) >= 1 && var(2) <= 6);
		assertEquals(var(2), var(3));
		Game.waitIdle();
		assertEquals("npc3.png", Game.get(Game.npc(2), "imagePath")); // switch 1 makes page 2 the active page
		Game.talkTo(2);
		runEvent(null);
		// page 2: switch 1 off, variable 1 *= 2, variable 4 = 17 - 3, / 4, % 2
		assertFalse(sw(1));
		// The 1 left by page 1, doubled.
		assertEquals(2, var(1));
		// (17 - 3) / 4 = 3 in integer division, and 3 % 2 = 1.
		assertEquals(1, var(4));
		Game.waitIdle();
		assertEquals("npc2.png", Game.get(Game.npc(2), "imagePath"));
	}

	@Test
	public void c_autorunAtStartAndTouchTileRunByThemselves() {
		// autorun (actor 10): heroes 1 and 3 joined; self-switches C, D on, B, D off, A on (A moved it to a page
		// that never runs)
		assertTrue(inParty(1001001));
		assertTrue(inParty(1001003));
		assertEquals(5, ((byte[]) Game.get(Game.engine(), "level.selfSwitches"))[10]);
		assertFalse(Game.inMethod("Trigger", "dispatchCommands"));
		assertEquals(2, greeting.size()); // its message of four lines waited for FIRE after the first page of three
		// touch (actor 8 on 3,7): sound effect, music change, snow, rain, storm, weather off, music stop and change,
		// then a move route steps the player up off the tile
		Game.walkTo(3, 6);
		Game.tap(Game.DOWN);
		List<String> seen = runEvent(() -> {
			// Every nextInt() from the game's shared Random returns 0 for 300 ms, then the real
			// Random is put back.
			if (Game.num(Game.engine(), "weatherType") == 3) { // the storm's rare lightning flash, made certain for a few frames
				Object random = Game.get(Game.cls("Player2"), "random");
				Game.set(Game.cls("Player2"), "random", new java.util.Random() {
					private static final long serialVersionUID = 1L;

					public int nextInt() {
						return 0;
					}
				});
				Game.sleep(300);
				Game.set(Game.cls("Player2"), "random", random);
			}
			return Game.get(Game.engine(), "weatherType") + " " + Game.get(Game.cls("StageMap"), "currentMusic");
		});
		// One reading per message: weather 1 (snow), 2 (rain), 3 (storm), with the changed music.
		assertEquals("[1 2205004.mid, 2 2205004.mid, 3 2205004.mid]", seen.toString());
		Game.waitIdle();
		assertEquals(0, Game.num(Game.engine(), "weatherType"));
		assertEquals("2205002.mid", Game.get(Game.cls("StageMap"), "currentMusic"));
		assertEquals("3,6", where(Game.hero()));
		assertTrue(Game.inMethod("GameEngine", "runLoop"));
	}

	@Test
	public void d_messagesChoiceJoinLeaveAndSkillLearnt() {
		Game.talkTo(1);
		assertEquals(4, runEvent(null, 0).size()); // two messages, the choice, "joined"
		assertTrue(inParty(1001002));
		Game.talkTo(1);
		runEvent(null, 1);
		assertFalse(inParty(1001002));
		Object hero1 = Game.call(roster(), "findHero", 1001001);
		// the third option shows only while switch 1 is on: with it off, DOWN twice comes round to the first
		Game.talkTo(1);
		// Option index 2 means two DOWNs; with the third option hidden they wrap back to the
		// first.
		runEvent(null, 2);
		assertTrue(inParty(1001002));
		assertFalse(((Vector<?>) Game.get(hero1, "skills")).contains("3001004"));
		Game.talkTo(2); // switch 1 on
		runEvent(null);
		Game.talkTo(1);
		runEvent(null, 2);
		assertTrue(((Vector<?>) Game.get(hero1, "skills")).contains("3001004"));
		// with every option's switch off no option shows: DOWN moves nothing and FIRE runs no branch
		int[] conds = (int[]) Game.get(choiceMenu(1), "requiredSwitches"), shipped = conds.clone();
		assertFalse(sw(9));
		java.util.Arrays.fill(conds, 10); // switch 9
		Game.talkTo(1);
		// The single DOWN moves nothing, and FIRE picks no option.
		assertEquals(3, runEvent(null, 1).size()); // two messages and the choice
		System.arraycopy(shipped, 0, conds, 0, conds.length);
		assertTrue(inParty(1001002));
		Game.waitIdle();
		assertTrue(Game.inMethod("GameEngine", "runLoop"));
	}

	@Test
	public void e_npcsMoveAtRandomTowardThePlayerAndAlongARoute() {
		Game.walkTo(6, 6);
		// Set until the end of this test only; it is turned back off below.
		Game.set(Game.npc(5), "ignoreWalls", true); // the route walker goes through walls: still tile by tile
		List<String> walker = new ArrayList<String>(), route = new ArrayList<String>();
		long end = System.currentTimeMillis() + 40000;
		// Polls for up to 40 s, until all three checks pass. The asserts below then report
		// whatever was seen.
		while (System.currentTimeMillis() < end && !(walker.size() > 2 && route.contains("4,8") && route.contains("2,8") && near(4))) {
			String w = where(Game.npc(3)), r = where(Game.npc(5));
			if (!walker.contains(w))
				walker.add(w);
			if (!route.contains(r))
				route.add(r);
			Game.sleep(100);
		}
		assertTrue("random walker tiles " + walker, walker.size() > 2);
		assertTrue("route tiles " + route, route.contains("4,8") && route.contains("2,8"));
		assertTrue("the chaser stays away at " + where(Game.npc(4)), near(4));
		Game.set(Game.npc(5), "ignoreWalls", false);
	}

	@Test
	public void f_itemsAndMoney() {
		Object inventory = Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory");
		int money = Game.num(inventory, "money");
		int[] ids = {1300001, 1300002, 1300003, 1300004, 1300005};
		int[] before = new int[ids.length];
		for (int i = 0; i < ids.length; i++)
			before[i] = count(inventory, ids[i]);
		Game.talkTo(3);
		runEvent(null);
		// +3 -1 herbs, one each of the others; +500 -20 + variable 1 money
		assertEquals(before[0] + 2, count(inventory, ids[0]));
		for (int i = 1; i < ids.length; i++)
			assertEquals(before[i] + 1, count(inventory, ids[i]));
		// Example: with variable 1 at 2, money rises by 500 - 20 + 2 = 482. Variable 1 is read
		// after the event.
		assertEquals(money + 480 + var(1), Game.num(inventory, "money"));
	}

	@Test
	public void g_branchesHealCommonEventsSaveLinkAndEnd() throws Exception {
		Object hero1 = Game.call(roster(), "findHero", 1001001);
		Game.set(hero1, "hp", 1);
		Object inventory = Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory");
		Class<?> store = Game.cls("javax.microedition.rms.RecordStore");
		long start = System.currentTimeMillis();
		Game.talkTo(12);
		Object hero = Game.hero();
		// Read after talkTo and before any command runs, so each value is the state the event's
		// conditions see. Condition k writes variable 10 + k.
		boolean[] holds = {var(1) == 0, var(1) >= 2, var(2) <= 3, count(inventory, 1300001) >= 2, where(hero).equals("2,3"), sw(1),
				"hero.png".equals(Game.get(hero, "imagePath")) || "h2.png".equals(Game.get(hero, "imagePath")), inParty(1001002)};
		List<String> seen = runEvent(() -> "msg", 1); // the cursor starts on 不要 (the choice's default): DOWN to 開網頁
		// each of the 8 condition kinds took its then (1) or else (2) list
		for (int k = 0; k < holds.length; k++)
			assertEquals("condition kind " + k, holds[k] ? 1 : 2, var(10 + k));
		assertEquals(Game.call(hero1, "getMaxHp", 0), Game.get(hero1, "hp"));
		assertFalse(sw(3)); // common event ce2 (runs while switch 3 is on) turned switch 3 off again
		assertTrue(((Vector<?>) Game.get(Game.call(roster(), "findHero", 1001003), "skills")).contains("3001003"));
		Object saved = Game.call(store, "openRecordStore", "myRPG", false);
		// The event saves while it runs: the store must have been written no earlier than this
		// test began.
		assertTrue(((Long) Game.call(saved, "getLastModified")) >= start);
		Game.call(saved, "closeRecordStore");
		Game.waitFor("the web link", 5000, () -> urls.toString().contains("http://www.example.com/"));
		assertEquals("choice", seen.get(seen.size() - 1)); // the message after 'end of event' never shows
	}

	@Test
	public void h_signOnItsTilePicturesScreenEffectsSpriteAndMoveRoute() {
		Game.walkTo(12, 2);
		Object engine = Game.engine();
		List<String> seen = new ArrayList<String>();
		Game.tap(Game.FIRE, 60);
		Game.waitInMethod("Trigger", "dispatchCommands", 3000);
		while (Game.inMethod("Trigger", "dispatchCommands")) {
			String s = signState(engine);
			// the command may end between the stack check and the reads: keep a state only when a second look agrees
			if (s != null && s.equals(signState(engine)) && !seen.contains(s))
				seen.add(s);
			Game.sleep(40);
		}
		// picture rotated (transform 5) in the first wait; scrolling picture; the red tint kept and the black fade
		// during the shake; sprite h2.png and the kept animation in the second wait
		assertEquals("[wait 5 hero.png false, scroll true, shake 64ff0000 33000000, wait null h2.png true]", seen.toString());
		assertNull(Game.get(engine, "overlay"));
		assertNull(Game.get(engine, "layers"));
		assertNull(Game.get(engine, "screenTint"));
		assertNull(Game.get(engine, "effectSprite"));
		assertEquals("hero.png", Game.get(engine, "player.imagePath"));
		assertEquals(1, Game.call(Game.npc(11), "getFrame")); // the walking frames 0,1,2,1 played on the sign
		assertEquals("1,1", where(Game.npc(12))); // the elder stepped toward the player (up), then away (up again)
	}

	@Test
	public void i_transferToTheOtherMapAndBackThenExitToTitle() {
		Game.walkTo(12, 6);
		Game.tap(Game.RIGHT); // the door (actor 9)
		Game.waitFor("map 2", 10000, () -> Integer.valueOf(MAP2).equals(Game.get(Game.engine(), "level.mapId")));
		Game.waitIdle();
		assertEquals("1,6", where(Game.hero())); // map 2's warp entry for map 1
		Game.tap(Game.LEFT); // map 2's door back (actor 1)
		Game.waitFor("map 1", 10000, () -> Integer.valueOf(MAP1).equals(Game.get(Game.engine(), "level.mapId")));
		Game.waitIdle();
		assertEquals("12,6", where(Game.hero()));
		Game.tap(Game.RIGHT);
		Game.waitFor("map 2", 10000, () -> Integer.valueOf(MAP2).equals(Game.get(Game.engine(), "level.mapId")));
		Game.waitIdle();
		Game.talkTo(4); // "back to the title", then exit
		runEvent(null);
		Game.waitInMethod("TitleScreen", "runMenuLoop", 15000);
		// Set when the event ended the game and returned to the title.
		assertEquals(Boolean.TRUE, Game.get(Game.cls("Trigger"), "stopped"));
	}

	// ---------- helpers ----------

	/** The choice (ChoiceMenu) on the first page of the map's event with the given id. */
	/** What the sign's event shows while it waits, scrolls or shakes; null in its other commands. */
	static String signState(Object engine) {
		return Game.inMethod("EventCommand", "waitTime") ? "wait " + Game.get(engine, "overlay.transform") + " " + Game.get(engine, "player.imagePath") + " " + (Game.get(engine, "effectSprite") != null)
				: Game.inMethod("EventCommand", "scrollImage") ? "scroll " + (Game.get(engine, "layers") != null)
				: Game.inMethod("EventCommand", "shakeScreen") ? "shake " + Integer.toHexString(((int[]) Game.get(engine, "screenTint"))[0]) + " " + Integer.toHexString(((int[]) Game.get(engine, "pixels"))[0])
				: null;
	}

	/**
	 * The first ChoiceMenu command among page 1's commands (triggers.elementAt(0)).
	 */
	static Object choiceMenu(int id) {
		for (Object a : (Vector<?>) Game.get(Game.engine(), "level.actors"))
			if (Game.num(a, "id") == id)
				for (Object c : (Vector<?>) Game.get(((Vector<?>) Game.get(a, "triggers")).elementAt(0), "commands"))
					if (c.getClass().getSimpleName().equals("ChoiceMenu"))
						return c;
		throw new AssertionError("no choice in event " + id);
	}

	static Object roster() {
		return Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster");
	}

	static String where(Object sprite) {
		return Game.get(sprite, "col") + "," + Game.get(sprite, "row");
	}

	static boolean sw(int n) {
		// Switches and variables are indexed by their number as it stands, with no offset.
		return ((boolean[]) Game.get(Game.engine(), "settings.switches"))[n];
	}

	static int var(int n) {
		return ((int[]) Game.get(Game.engine(), "settings.variables"))[n];
	}

	static boolean inParty(int heroId) {
		Object hero = Game.call(roster(), "findHero", heroId);
		return hero != null && (Boolean) Game.get(hero, "inParty");
	}

	static int count(Object inventory, int itemId) {
		int[] slot = (int[]) Game.call(inventory, "findSlot", itemId);
		// slot[1] is the count held; an item with no slot counts 0.
		return slot == null ? 0 : slot[1];
	}

	static boolean near(int id) {
		Object a = Game.npc(id), h = Game.hero();
		// Within 2 tiles, counted as steps along rows plus columns.
		return Math.abs(Game.num(a, "col") - Game.num(h, "col")) + Math.abs(Game.num(a, "row") - Game.num(h, "row")) <= 2;
	}

	/**
	 * Plays a running event to its end: FIRE on each message once it is fully shown (after taking probe's reading),
	 * DOWN and FIRE on each choice (the given options in turn). Returns the probe readings, "choice" for each choice.
	 */
	static List<String> runEvent(Probe probe, int... choices) {
		List<String> seen = new ArrayList<String>();
		int choice = 0;
		// The event must start within 3 s; after that the loop runs for as long as the event does,
		// up to 90 s.
		Game.waitInMethod("Trigger", "dispatchCommands", 3000);
		long end = System.currentTimeMillis() + 90000;
		while (Game.inMethod("Trigger", "dispatchCommands")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the event did not end");
			if (Game.inMethod("SpeechBubble", "typewrite")) {
				// Waiting lets the message show in full before FIRE. A message that ended during
				// the wait is not counted.
				Game.sleep(1200); // the text types at about 30 characters a second
				if (!Game.inMethod("SpeechBubble", "typewrite"))
					continue;
				seen.add(probe == null ? "msg" : probe.read());
				Game.tap(Game.FIRE, 300);
			} else if (Game.inMethod("ChoiceMenu", "show")) {
				seen.add("choice");
				// choices needs one entry for each choice the event shows; a choice without an
				// entry throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < choices[choice]; i++)
					Game.tap(Game.DOWN, 250);
				choice++;
				Game.tap(Game.FIRE, 400);
			} else if (Game.inMethod("EventCommand", "exitGame")) {
				Game.sleep(300);
				Game.tap(Game.FIRE, 500);
			} else
				Game.sleep(50);
		}
		return seen;
	}

	interface Probe {
		String read();
	}
}
