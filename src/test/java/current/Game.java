package current;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the real MIDlet in MicroEmulator without a window, lets the protection splash run its full
 * time, presses the phone's keys and reads the game's state. The game's classes are loaded by the emulator's own
 * class loader, so their statics are reached through {@link #cls(String)}.
 */
public final class Game {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static final int GAME_A = '1', GAME_B = '3', GAME_C = '7', GAME_D = '9';

	private Game() {
	}

	/** Starts the MIDlet and waits until the splash has handed over to the title screen. */
	public static void start() {
		Headless.main(new String[] { "current.RPGMIDlet" });
		waitFor("the title screen after the splash", 40000, () -> "TitleScreen".equals(screenName()));
	}

	/** From the title's 'push any key' to its menu of five entries. */
	public static void toMenu() {
		// RIGHT leaves 'push any key' and does nothing in the menu
		long end = System.currentTimeMillis() + 40000;
		// The timeout is checked before each press, so a menu that never comes fails after 40 s.
		while (!inMethod("TitleScreen", "runMenuLoop")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the title menu did not come");
			press(RIGHT);
		}
	}

	/** The title menu's loop, with no menu entry running. */
	public static void waitForTitleMenu() {
		// The menu loop also runs while an entry is active, so that entry's method must be gone
		// too.
		waitFor("the title menu", 20000, () -> inMethod("TitleScreen", "runMenuLoop") && !inMethod("TitleScreen", "activateMenuItem"));
	}

	/** New Game from the title menu, through the story, until the map loop runs. */
	public static void newGame() {
		toMenu();
		press(FIRE);
		waitInMethod("Transitions", "scrollImage", 10000);
		press(RIGHT);
		waitInMethod("GameEngine", "runLoop", 15000);
	}

	/** True while some thread of the game runs the given method of the given class. */
	public static boolean inMethod(String className, String method) {
		// Every live thread is searched, so the game's own threads count as well as the
		// emulator's. The game's classes are in the package unnamed.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals("unnamed." + className) && e.getMethodName().equals(method))
					return true;
		return false;
	}

	public static void waitInMethod(String className, String method, long millis) {
		waitFor(className + "." + method, millis, () -> inMethod(className, method));
	}

	/** Calls a public method of the game on a class (static) or an object. */
	public static Object call(Object on, String name, Object... args) {
		Class<?> c = on instanceof Class ? (Class<?>) on : on.getClass();
		// The first public method with this name and number of arguments wins. Overloads with the
		// same count are not told apart, and getMethods() lists them in no fixed order.
		for (java.lang.reflect.Method m : c.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				try {
					return m.invoke(on instanceof Class ? null : on, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		throw new AssertionError("no method " + name + " in " + c);
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** The current screen; null once the MIDlet has ended (an Exit may end it before a tap has seen its key read). */
	public static Object screen() {
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}

	public static String screenName() {
		Object s = screen();
		return s == null ? null : s.getClass().getSimpleName();
	}

	/** Presses and releases a key the way a player does, then gives the game time to react. */
	public static void press(int key) {
		display().keyPressed(key);
		// The key is held for 120 ms, so a game read in that time may count it twice; use tap for
		// a single read.
		sleep(120);
		display().keyReleased(key);
		sleep(250);
	}

	public static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/**
	 * A short press, read once by the game (MicroEmulator copies a key still held into its latch at every
	 * getKeyStates(), so a key held across a read counts twice): pressed and released at once, then waits (up to 5 s)
	 * until the game has read it, and 400 ms more for the game to react.
	 */
	public static void tap(int key) {
		tap(key, 400);
	}

	/** A {@link #tap(int)} with settle ms (not 400) for the game to react after reading the key. */
	public static void tap(int key, long settle) {
		Object canvas = screen();
		// If no screen is up, the lock on Game.class only keeps the two key calls together.
		synchronized (canvas != null ? canvas : Game.class) { // getKeyStates() takes this lock: no read between the two
			display().keyPressed(key);
			display().keyReleased(key);
		}
		// A latch the game never reads does not fail here: after 5 s it only waits the settle time
		// and returns.
		long end = System.currentTimeMillis() + 5000;
		while (latched() != 0 && System.currentTimeMillis() < end)
			sleep(20);
		sleep(settle);
	}

	/** The keys pressed since the game's last read (0 on a screen that is no GameCanvas, e.g. the battle's). */
	private static int latched() {
		Object s = screen();
		for (Class<?> c = s == null ? null : s.getClass(); c != null; c = c.getSuperclass())
			if (c.getName().equals("javax.microedition.lcdui.game.GameCanvas"))
				return num(s, "latchedKeyState");
		return 0;
	}

	/** The monsters of the battle (once loaded) get the given HP and never flee: a fight that no dice end early. */
	public static void steadyMonsters(int hp) {
		Object battle = get(cls("BattleCanvas"), "instance");
		// A state of 0 means the battle has not loaded its monsters yet.
		waitFor("the battle's load", 10000, () -> num(battle, "state") != 0);
		for (Object monster : (Object[]) get(battle, "enemyUnits")) {
			Object unit = get(monster, "unit");
			set(unit, "hp", hp);
			set(unit, "maxHp", hp);
			set(unit, "guardRate", 0);
		}
	}

	/** Presses FIRE until no message of the map is on screen. */
	public static void closeMessages() {
		sleep(500);
		while (inMethod("SpeechBubble", "typewrite"))
			tap(FIRE, 300);
	}

	/** The map's engine (a new one after each New Game or Continue). */
	public static Object engine() {
		return get(cls("GameEngine"), "instance");
	}

	/** The player's sprite on the map. */
	public static Object hero() {
		return get(engine(), "player");
	}

	/** The sprite of the map's event (actor) with the given id. */
	public static Object npc(int id) {
		for (Object a : (java.util.Vector<?>) get(engine(), "level.actors"))
			if (num(a, "id") == id)
				return get(a, "sprite");
		throw new AssertionError("no actor " + id);
	}

	/** A number read by {@link #get(Object, String)}, as an int. */
	public static int num(Object on, String path) {
		return ((Number) get(on, path)).intValue();
	}

	/** Until the game has read the keys, the hero stands still and no event runs. */
	public static void waitIdle() {
		// All three must hold at once. The extra 70 ms lets the game finish the frame in which the
		// last check passed.
		waitFor("the hero to stand still", 10000, () -> latched() == 0 && !moving(hero()) && !inMethod("Trigger", "dispatchCommands"));
		sleep(70);
	}

	private static boolean moving(Object sprite) {
		return (Boolean) get(sprite, "movingUp") || (Boolean) get(sprite, "movingDown") || (Boolean) get(sprite, "movingLeft")
				|| (Boolean) get(sprite, "movingRight");
	}

	/** Walks by the arrows along a shortest free path (recomputed each step: events move), around the touch tiles. */
	public static void walkTo(int col, int row) {
		for (int tries = 0; tries < 200; tries++) {
			waitIdle();
			int c = num(hero(), "col"), r = num(hero(), "row");
			if (c == col && r == row)
				return;
			int key = firstStep(c, r, col, row);
			// 0 means every path is blocked for now, usually by an event in the way. Wait and look
			// again, within the 200 tries.
			if (key == 0)
				sleep(300);
			else
				tap(key, 60);
		}
		throw new AssertionError("could not walk to " + col + "," + row + " from " + num(hero(), "col") + "," + num(hero(), "row"));
	}

	/**
	 * The arrow key of the first step of a shortest free path on the map, 0 if there is none. The path goes round the
	 * shipped maps' touch tiles (map 1's 3,7 and door 13,6; map 2's door 0,6) unless one is the goal.
	 */
	public static int firstStep(int c0, int r0, int col, int row) {
		// Both maps are indexed [row][col]. A tile is free only when it has no wall and no event
		// stands on it.
		byte[][] walls = (byte[][]) get(engine(), "level.collisionMap"), taken = (byte[][]) get(engine(), "level.occupancyMap");
		boolean map1 = Integer.valueOf(1500001).equals(get(engine(), "level.mapId"));
		int h = walls.length, w = walls[0].length;
		int[][] first = new int[h][w];
		int[] dc = { 0, 0, -1, 1 }, dr = { -1, 1, 0, 0 }, keys = { UP, DOWN, LEFT, RIGHT };
		java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<int[]>();
		queue.add(new int[] { c0, r0 });
		first[r0][c0] = Integer.MIN_VALUE; // the start (the key codes are small negative numbers)
		while (!queue.isEmpty()) {
			int[] p = queue.poll();
			for (int d = 0; d < 4; d++) {
				int c = p[0] + dc[d], r = p[1] + dr[d];
				// A nonzero entry in first doubles as the visited mark; the arrow codes are -1 to
				// -4 and the start holds MIN_VALUE, so a reached tile is never 0.
				if (c < 0 || r < 0 || c >= w || r >= h || first[r][c] != 0 || walls[r][c] != 0 || taken[r][c] != 0)
					continue;
				// The touch and door tiles would start an event or a transfer if walked over, so
				// the search only enters one when it is the goal.
				boolean trap = map1 ? (c == 3 && r == 7) || (c == 13 && r == 6) : c == 0 && r == 6;
				if (trap && !(c == col && r == row))
					continue;
				// A tile's first key is inherited from the tile it was reached from, so only the
				// start's neighbours take a key of their own. Example: from 5,5 every tile first
				// reached through 6,5 carries RIGHT.
				first[r][c] = first[p[1]][p[0]] == Integer.MIN_VALUE ? keys[d] : first[p[1]][p[0]];
				if (c == col && r == row)
					return first[r][c];
				queue.add(new int[] { c, r });
			}
		}
		return 0;
	}

	/** Walks next to an event (it may walk about), faces it and presses FIRE, until its page runs. */
	public static void talkTo(int id) {
		// Side d puts the hero at the event's tile plus (dc, dr). Example: d = 0 is the tile
		// below, so the hero faces UP; d = 2 is the tile to the left, so the hero faces RIGHT.
		int[] dc = { 0, 0, -1, 1 }, dr = { 1, -1, 0, 0 }, face = { UP, DOWN, RIGHT, LEFT };
		for (int tries = 0; tries < 10; tries++) {
			int c = num(npc(id), "col"), r = num(npc(id), "row");
			for (int d = 0; d < 4; d++) {
				int hc = num(hero(), "col"), hr = num(hero(), "row");
				// Sides the hero cannot reach now are skipped, unless the hero already stands
				// there.
				if ((hc != c + dc[d] || hr != r + dr[d]) && firstStep(hc, hr, c + dc[d], r + dr[d]) == 0)
					continue;
				try {
					walkTo(c + dc[d], r + dr[d]);
				} catch (AssertionError e) {
					continue;
				}
				tap(face[d], 60);
				waitIdle();
				// The event moved while the hero walked or turned, so facing its old tile would
				// miss: the next try starts over from where it is now.
				if (num(npc(id), "col") != c || num(npc(id), "row") != r)
					break; // it walked on (FIRE might meet another event): again
				tap(FIRE, 60);
				// The event has 1.5 s to start its page; if it does not, the whole approach is
				// tried again after 300 ms.
				long end = System.currentTimeMillis() + 1500;
				while (System.currentTimeMillis() < end)
					if (inMethod("Trigger", "dispatchCommands"))
						return;
					else
						sleep(20);
				break;
			}
			sleep(300);
		}
		throw new AssertionError("event " + id + " did not run");
	}

	/** A class of the game, as the emulator loaded it. */
	public static Class<?> cls(String name) {
		try {
			// A name without a dot is taken as a game class in unnamed. A dotted name, such as
			// current.RPGMIDlet or javax..., is used as it is. Both load through the MIDlet's
			// class loader.
			return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true,
					MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Reads a field path such as "instance.inventory.money" from a class (statics) or an object. */
	public static Object get(Object from, String path) {
		Object value = from;
		for (String name : path.split("\\.")) {
			Class<?> c = value instanceof Class ? (Class<?>) value : value.getClass();
			Object target = value instanceof Class ? null : value;
			value = read(c, target, name);
			// A null anywhere along the path ends the read with null rather than failing on the
			// next name.
			if (value == null)
				return null;
		}
		return value;
	}

	public static void set(Object on, String name, Object value) {
		Class<?> c = on instanceof Class ? (Class<?>) on : on.getClass();
		try {
			field(c, name).set(on instanceof Class ? null : on, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Object read(Class<?> c, Object target, String name) {
		try {
			return field(c, name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		// Starts at the class itself, so a field a subclass redeclares shadows the superclass's
		// field of the same name.
		for (Class<?> k = c; k != null; k = k.getSuperclass())
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new AssertionError("no field " + name + " in " + c);
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(String what, long millis, Condition condition) {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the clock, so a condition that already holds returns at
		// once, even with 0 ms.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (screen: " + screenName() + ")");
			sleep(50);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of cutting a wait short without notice.
			throw new AssertionError(e);
		}
	}
}
