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
		while (!inMethod("TitleScreen", "runMenuLoop")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the title menu did not come");
			press(RIGHT);
		}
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

	public static Object screen() {
		return display().getCurrent();
	}

	public static String screenName() {
		Object s = screen();
		return s == null ? null : s.getClass().getSimpleName();
	}

	/** Presses and releases a key the way a player does, then gives the game time to react. */
	public static void press(int key) {
		display().keyPressed(key);
		sleep(120);
		display().keyReleased(key);
		sleep(250);
	}

	public static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** A class of the game, as the emulator loaded it. */
	public static Class<?> cls(String name) {
		try {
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
			throw new AssertionError(e);
		}
	}
}
