package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** What the title screen does, in one game: the menu, Continue, Settings, More games, New Game and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	static final int MAP1 = 1500001;
	/**
	 * Filled by the emulator's message listener; d_ looks in it for the platform request.
	 */
	static final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void startGame() {
		// Added before start so no message is missed.
		Message.addListener((level, title, text, error) -> messages.add(text));
		Game.start();
	}

	@Test
	public void a_logoThenTitleUntilAKeyThenTheMenuOfFive() {
		Game.waitInMethod("TitleScreen", "showLogo", 5000);
		Game.waitInMethod("TitleScreen", "runTitleLoop", 10000); // 'push any key'
		// After 1.5 s the title loop must still run, so it waits for a key and does not move on by
		// itself.
		Game.sleep(1500);
		assertTrue(Game.inMethod("TitleScreen", "runTitleLoop"));
		Game.tap(Game.RIGHT);
		Game.waitForTitleMenu();
		Object title = Game.screen();
		assertEquals(0, Game.get(title, "menuIndex"));
		Game.tap(Game.UP);
		// UP from entry 0 wraps to 4; the menu has entries 0 to 4.
		assertEquals(4, Game.get(title, "menuIndex"));
		Game.tap(Game.DOWN);
		Game.tap(Game.DOWN);
		// DOWN twice from 4 goes through 0 to 1.
		assertEquals(1, Game.get(title, "menuIndex"));
	}

	@Test
	public void b_continueWithNoSaveSaysSoUntilAKey() {
		menu(1);
		Game.tap(Game.FIRE);
		// the message loop: past the save check and past waitForKeyRelease, which would swallow a key pressed earlier
		Game.waitFor("the no-save message", 10000, () -> Arrays.asList("getKeyStates", "flushGraphics", "drawString", "setColor",
				"getNoRecordMessage").contains(calledBy("continueGame")));
		Game.sleep(1000);
		assertTrue(Game.inMethod("TitleScreen", "continueGame")); // '記錄檔不存在，請開始一個新的遊戲'
		assertNull(Game.get(Game.cls("GameEngine"), "instance"));
		Game.tap(Game.FIRE);
		Game.waitForTitleMenu();
	}

	@Test
	public void c_settingsMusicVolumeListsAndBack() {
		// MicroEmulator's MIDI player has a VolumeControl whose getLevel() is always 0: a player with a working one stands in
		int[] level = {-1};
		List<String> calls = new ArrayList<String>();
		Object real = Game.get(Game.cls("StageMap"), "musicPlayer");
		Game.set(Game.cls("StageMap"), "musicPlayer", player(level, calls));
		menu(2);
		Game.tap(Game.FIRE);
		Game.waitInMethod("OptionsMenu", "run", 3000);
		Class<?> options = Game.cls("OptionsMenu");
		Game.tap(Game.FIRE); // music off
		assertEquals(false, Game.get(options, "soundOn"));
		Game.tap(Game.FIRE); // and on again
		assertEquals(true, Game.get(options, "soundOn"));
		// Music off stops the player and music on starts it again.
		assertEquals("[stop, start]", calls.toString());
		Game.tap(Game.DOWN);
		int volume = Game.num(options, "volume");
		Game.tap(Game.RIGHT);
		Game.tap(Game.RIGHT);
		// +1 then +2 makes +3.
		assertEquals(volume + 3, Game.num(options, "volume")); // steps of 1, then 2
		assertEquals(volume + 3, level[0]); // applied to the music
		// Six more presses pass 100, so the cap of 100 is reached whatever the start.
		for (int i = 0; i < 6; i++)
			Game.tap(Game.RIGHT);
		assertEquals(100, Game.num(options, "volume"));
		Game.tap(Game.LEFT);
		// LEFT from the cap lowers the volume by 1, and the player's level follows.
		assertEquals(99, Game.num(options, "volume"));
		assertEquals(99, level[0]);
		String[] lists = {"showColoredList", "showList", "showList"}; // help, about (credits), more (version)
		for (String list : lists) {
			Game.tap(Game.DOWN);
			Game.tap(Game.FIRE);
			assertTrue(list, Game.inMethod("OptionsMenu", list));
			Game.tap(Game.FIRE);
			assertFalse(list, Game.inMethod("OptionsMenu", list));
		}
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE); // back to the main menu
		Game.waitForTitleMenu();
		// The emulator's player is put back for later tests.
		Game.set(Game.cls("StageMap"), "musicPlayer", real);
	}

	@Test
	public void d_moreGamesAsksThePlatformForItsAddress() {
		menu(3);
		Game.tap(Game.FIRE);
		Game.waitFor("the platform request", 3000, () -> messages.toString().contains("http://wap.gamesite.example"));
		Game.waitForTitleMenu(); // MicroEmulator does not ask the MIDlet to exit first
	}

	@Test
	public void e_newGameRecruitsTheHeroesMakesTheRecordsAndStartsTheMap() {
		menu(0);
		Game.tap(Game.FIRE);
		Game.waitInMethod("Transitions", "scrollImage", 10000); // the story
		Game.tap(Game.FIRE);
		Game.waitInMethod("GameEngine", "runLoop", 15000);
		List<Integer> heroes = new ArrayList<Integer>();
		for (Object hero : (Vector<?>) Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster.heroes"))
			heroes.add(Game.num(hero, "id"));
		assertEquals(Arrays.asList(1001001, 1001002, 1001003, 1001004, 1001005), heroes);
		List<?> stores = Arrays.asList((Object[]) Game.call(Game.cls("javax.microedition.rms.RecordStore"), "listRecordStores"));
		assertTrue(stores.toString(), stores.containsAll(Arrays.asList("myRPG", "uprms", "initrms")));
		assertEquals(MAP1, Game.get(Game.engine(), "level.mapId"));
		assertEquals("3,4", where());
	}

	@Test
	public void f_continueAfterASaveRestoresThePlayWhereItWasSaved() {
		Game.closeMessages(); // the autorun's (heroes 1 and 3 join, self-switch A of event 10)
		Game.walkTo(8, 2);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE); // event 2: switch 1 on, variables 1..3
		Game.closeMessages();
		Object inventory = Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory");
		// Money and items changed just before the save must come back from it.
		Game.set(inventory, "money", 250); // money and an item, which the shipped map gives only from a random walker
		Game.call(inventory, "addItem", 1300001, 2);
		String saved = state();
		assertTrue(saved, saved.startsWith("1500001 8,2 ") && saved.contains(" sw1 true var1 1 "));
		inGameMenuSystem(2); // UP twice: 儲存進度 (save)
		Game.waitFor("the save", 10000, () -> !Game.inMethod("SaveManager", "saveGame") && !Game.inMethod("InfoScreen", "run"));
		// Walks away after the save, so the restored position can only come from the save.
		Game.walkTo(10, 2);
		leaveGame();
		menu(1);
		Game.tap(Game.FIRE);
		Game.waitFor("the map", 15000, () -> Game.inMethod("GameEngine", "runLoop") && Game.engine() != null);
		Game.sleep(1000);
		assertEquals(saved, state());
		assertFalse(Game.inMethod("SpeechBubble", "typewrite")); // the autorun stays off
		Game.tap(Game.LEFT);
		// A step from 8,2 to 7,2 shows the map takes input after loading.
		Game.waitFor("a step", 3000, () -> where().equals("7,2"));
	}

	@Test
	public void fa_continueFromASaveCutShortSaysItFailedAndStaysOnTheTitle() {
		leaveGame();
		// Each record is cut to half and then restored, so each failure comes from one record
		// alone.
		for (int record : new int[] {8, 1}) { // the position, then hero 1's record
			byte[] whole = (byte[]) Game.call(saveStore(), "getRecord", record);
			writeRecord(record, whole, whole.length / 2);
			menu(1);
			Game.tap(Game.FIRE);
			Game.waitInMethod("TitleScreen", "showMessage", 10000); // 讀取失敗
			assertNull(Game.engine());
			Game.tap(Game.FIRE);
			Game.waitForTitleMenu();
			// Put back whole, so the next pass and the final continue start from a good save.
			writeRecord(record, whole, whole.length);
		}
		menu(1);
		Game.tap(Game.FIRE);
		Game.waitFor("the map", 15000, () -> Game.inMethod("GameEngine", "runLoop") && Game.engine() != null);
		assertEquals("8,2", where()); // the mended save plays as saved
	}

	@Test
	public void g_exitEndsTheMidlet() throws Exception {
		leaveGame();
		menu(4);
		Object midlet = Game.get(Game.cls("current.RPGMIDlet"), "instance");
		Class<?> music = Game.cls("StageMap"); // after the exit, the emulator's launcher is the current MIDlet
		// The MIDlet class and its private field are found before the exit, while this MIDlet is
		// still the current one.
		java.lang.reflect.Field destroyed = Game.cls("javax.microedition.midlet.MIDlet").getDeclaredField("destroyed");
		Game.tap(Game.FIRE);
		destroyed.setAccessible(true);
		Game.waitFor("the MIDlet's end", 5000, () -> {
			try {
				return destroyed.getBoolean(midlet);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertNotEquals("TitleScreen", Game.screenName());
		// Exit clears the music player.
		assertNull(Game.get(music, "musicPlayer"));
	}

	// ---------- helpers ----------

	/** A key held for two of the in-game menu's frames: it handles keys only every fourth frame. */
	private static void hold(int key) {
		// 70 ms down spans two of the menu's frames; the 400 ms after lets the key be handled.
		Game.display().keyPressed(key);
		Game.sleep(70);
		Game.display().keyReleased(key);
		Game.sleep(400);
	}

	/** The method that TitleScreen's given method is calling now, "" when it does not run. */
	private static String calledBy(String method) {
		// stack[i - 1] is the method that this frame is calling. All threads are searched.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (int i = 1; i < stack.length; i++)
				if (stack[i].getClassName().equals("unnamed.TitleScreen") && stack[i].getMethodName().equals(method))
					return stack[i - 1].getMethodName();
		return "";
	}

	/** From the map to the title menu: the in-game menu's 離開遊戲, LEFT for yes, FIRE. */
	private static void leaveGame() {
		inGameMenuSystem(1);
		Game.waitInMethod("GameEngine", "showConfirm", 5000);
		Game.tap(Game.LEFT);
		Game.tap(Game.FIRE);
		Game.waitForTitleMenu();
	}

	/** The game's save (record store myRPG), opened: the game's own close closes it for everyone. */
	private static Object saveStore() {
		return Game.call(Game.cls("javax.microedition.rms.RecordStore"), "openRecordStore", "myRPG", false);
	}

	/** Writes the first length bytes of data as a record of the save. */
	private static void writeRecord(int record, byte[] data, int length) {
		Object store = saveStore();
		// Writes only length bytes, so a shorter length cuts the record.
		Game.call(store, "setRecord", record, data, 0, length);
		Game.call(store, "closeRecordStore");
	}

	/** Moves the title menu's cursor to an entry. */
	private static void menu(int entry) {
		Game.waitForTitleMenu();
		// entry must be 0 to 4; any other value is never reached.
		while (Game.num(Game.screen(), "menuIndex") != entry)
			Game.tap(Game.DOWN);
	}

	/** GAME_C, LEFT to the last icon (system), FIRE, UP n times (from the first entry, wrapping), FIRE. */
	private static void inGameMenuSystem(int up) {
		Game.tap(Game.GAME_C);
		Game.waitInMethod("InfoScreen", "run", 3000);
		hold(Game.LEFT);
		hold(Game.FIRE);
		for (int i = 0; i < up; i++)
			hold(Game.UP);
		hold(Game.FIRE);
	}

	/** Map, position, facing frame, speed, party, money, items, switch 1, variables 1..3, map 1's event bytes. */
	private static String state() {
		Object engine = Game.engine(), hero = Game.hero();
		List<Integer> party = new ArrayList<Integer>();
		for (Object h : (Vector<?>) Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster.party"))
			party.add(Game.num(h, "id"));
		Object inventory = Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory");
		StringBuilder items = new StringBuilder();
		for (Object slot : (Vector<?>) Game.get(inventory, "items"))
			items.append(Arrays.toString((int[]) slot));
		int[] vars = (int[]) Game.get(engine, "settings.variables");
		// Each part is read the same way before the save and after continue, so one string compare
		// checks everything.
		return Game.get(engine, "level.mapId") + " " + where() + " frame " + Game.call(hero, "getFrame") + " speed " + Game.get(hero, "moveSpeed")
				+ " party " + party + " money " + Game.get(inventory, "money") + " items " + items + " sw1 "
				+ ((boolean[]) Game.get(engine, "settings.switches"))[1] + " var1 " + vars[1] + " var2 " + vars[2] + " var3 " + vars[3]
				+ " events " + Arrays.toString((byte[]) Game.call(Game.get(engine, "settings"), "getSelfSwitches", MAP1));
	}

	private static String where() {
		return Game.num(Game.hero(), "col") + "," + Game.num(Game.hero(), "row");
	}

	/** A music player whose VolumeControl keeps its level (0..100) in level[0]; start and stop are noted in calls. */
	private static Object player(int[] level, List<String> calls) {
		ClassLoader loader = Game.cls("StageMap").getClassLoader();
		Class<?> player = Game.cls("javax.microedition.media.Player"), controllable = Game.cls("javax.microedition.media.Controllable");
		Class<?> volume = Game.cls("javax.microedition.media.control.VolumeControl");
		Object control = Proxy.newProxyInstance(loader, new Class<?>[] {volume}, (p, m, a) -> {
			if (m.getName().equals("setLevel"))
				level[0] = Math.max(0, Math.min(100, (Integer) a[0]));
			return m.getName().equals("setLevel") || m.getName().equals("getLevel") ? (Object) level[0] : m.getName().equals("isMuted") ? (Object) false : null;
		});
		InvocationHandler handler = (p, m, a) -> {
			switch (m.getName()) {
			case "getControl":
				return "VolumeControl".equals(a[0]) ? control : null;
			case "start":
			case "stop":
				calls.add(m.getName());
				return null;
			case "getState":
				// 400 is the STARTED state of javax.microedition.media.Player.
				return 400;
			case "hashCode":
				// hashCode and equals are answered so the proxy can be compared and stored.
				return 1;
			case "equals":
				return p == a[0];
			case "toString":
				return "music";
			default:
				// Null cannot be returned for a primitive, so long methods get 0.
				return m.getReturnType() == long.class ? (Object) 0L : null;
			}
		};
		return Proxy.newProxyInstance(loader, new Class<?>[] {player, controllable}, handler);
	}
}
