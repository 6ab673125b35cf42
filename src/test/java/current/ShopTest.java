package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/** The shops of map 1500001, reached on foot: actor 6 sells to the player (prices x 2), actor 7 buys (prices / 2). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static final int POTION = 1300001, ETHER = 1300002, REVIVE = 1300003, SCROLL = 1300004, ARMOR = 1200002;
	/**
	 * Formatted exactly as Screen.add writes strings: text, then x and y.
	 */
	static final String NOTHING_TO_SELL = "S 請按任意鍵離開 36 160";
	static Screen screen;

	/** The map's Graphics, keeping what is drawn: "S text x y", "R wxh frame x y" (sprites), and the shop's description strip. */
	static class Screen extends J2SEDisplayGraphics {
		final List<String> drawn = new ArrayList<>();
		Image ticker;

		Screen(J2SEDisplayGraphics real) {
			// Built on the real Graphics and image, so drawing goes on to the same screen.
			super(real.getGraphics(), real.getImage());
		}

		public void drawString(String s, int x, int y, int a) {
			super.drawString(s, x, y, a);
			add("S " + s + " " + x + " " + y);
		}

		public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
			super.drawRegion(img, sx, sy, w, h, t, x, y, a);
			add("R " + img.getWidth() + "x" + img.getHeight() + " " + sx / w + " " + x + " " + y);
		}

		public void drawImage(Image img, int x, int y, int a) {
			super.drawImage(img, x, y, a);
			// Only the 168x19 description strip is kept, for ticker() to compare pixel by pixel.
			if (img.getWidth() == 168 && img.getHeight() == 19)
				ticker = img;
		}

		synchronized void add(String s) {
			// Each distinct draw is kept once, in the order first seen, however many frames repeat
			// it.
			if (!drawn.contains(s))
				drawn.add(s);
		}

		synchronized List<String> take() {
			// Copy and clear under one lock, so no draw falls between them.
			List<String> l = new ArrayList<>(drawn);
			drawn.clear();
			return l;
		}
	}

	@BeforeClass
	public static void start() {
		Game.start();
		Game.newGame();
		Object engine = Game.engine();
		screen = new Screen((J2SEDisplayGraphics) Game.get(engine, "graphics"));
		Game.set(engine, "graphics", screen);
		Game.waitInMethod("SpeechBubble", "typewrite", 10000); // the welcome message
		Game.closeMessages();
	}

	@Test
	public void buy() {
		Game.talkTo(3); // gifts: 2 herbs, 1 ether, 1 elixir, 1 scroll, a key, 480 money
		Game.waitInMethod("SpeechBubble", "typewrite", 3000);
		Game.closeMessages();
		Game.waitFor("the gifts", 3000, () -> money() >= 480);
		int money = money();
		Game.talkTo(6);
		Game.waitInMethod("ItemShopPanel", "run", 3000);
		List<String> shown = shown();
		// rows: icon frame = kind, name, price x 2; the sword is highlighted: hero 1 wears it (in use), hero 3 gains attack +5
		for (String s : new String[] {"R 78x13 0 7 49", "S 銅劍 20 49", "R 78x13 0 7 62", "S 木杖 20 62", "R 78x13 1 7 75", "S 皮帽 20 75",
				"R 78x13 2 7 88", "S 皮甲 20 88", "R 8x8 0 38 18", "R 70x7 5 110 28"})
			assertTrue(s, shown.contains(s));
		// Each price sits at x 94 by its last digit; the prices shown are already doubled.
		assertEquals(Arrays.asList(200, 120, 100, 240), Arrays.asList(number(shown, 94, 52), number(shown, 94, 65), number(shown, 94, 78), number(shown, 94, 91)));
		assertFalse(shown.contains("R 70x7 5 54 28"));
		Game.waitFor("the description of the sword", 3000, () -> ticker("攻擊+5"));

		// Six RIGHT then one LEFT asks for 5. One ether is held and the stack is 5, so only 4 are
		// added, for 4 x 60 = 240.
		taps(Game.DOWN, 7); // the ether: 5 asked, 4 fit (stack 5), 4 x 60 paid
		taps(Game.RIGHT, 6);
		Game.tap(Game.LEFT);
		assertEquals(5, number(shown(), 153, 91));
		List<String> said = confirm();
		assertTrue(said.containsAll(Arrays.asList("S 是否要買入 34 160", "S 是 56 144", "S 否 96 144", "S 您這項物品太多了 36 160")));
		assertEquals(5, count(ETHER));
		assertEquals(money - 240, money());

		// 240 + 240 = 480 paid. The refusal of a second armour holds only while money started
		// below 720.
		taps(Game.UP, 4); // the armour: 1 bought for 240, then a second one is too dear
		Game.tap(Game.RIGHT);
		confirm();
		assertEquals(1, count(ARMOR));
		assertEquals(money - 480, money());
		Game.tap(Game.RIGHT);
		assertTrue(confirm().contains("S 您沒有錢喔 36 160"));
		assertEquals(1, count(ARMOR));
		assertEquals(money - 480, money());

		Game.tap(Game.GAME_C); // leaves; the event goes on with its next message
		Game.waitInMethod("SpeechBubble", "typewrite", 3000);
		assertFalse(Game.inMethod("ItemShopPanel", "run"));
		Game.closeMessages();
	}

	@Test
	public void sell() {
		int money = money();
		Game.talkTo(7);
		Game.waitInMethod("ItemShopPanel", "run", 3000);
		List<String> shown = shown();
		// the sellable things in the bag (not the key), at half price
		for (String s : new String[] {"S 藥草 20 49", "S 魔水 20 62", "S 仙丹 20 75", "S 傳音符 20 88"})
			assertTrue(s, shown.contains(s));
		// Half prices, each at x 94 by its last digit.
		assertEquals(Arrays.asList(5, 15, 50, 10), Arrays.asList(number(shown, 94, 52), number(shown, 94, 65), number(shown, 94, 78), number(shown, 94, 91)));
		List<String> said = null;
		// Selling a kind out moves the next kind to the first row. The quantity starts at 0, so
		// count(id) presses sell all of it.
		for (int id : new int[] {POTION, ETHER, REVIVE, SCROLL, ARMOR}) { // always the first row, all of it
			taps(Game.RIGHT, count(id));
			said = confirm();
			assertEquals(0, count(id));
		}
		// 2 x 5 + 5 x 15 + 50 + 10 + 60 = 205 more.
		assertEquals(money + 2 * 5 + 5 * 15 + 50 + 10 + 60, money());
		assertEquals(1, bag().size()); // the key stays
		// Only the key is left, so the last sale ends on the nothing-to-sell notice.
		assertTrue(said.contains(NOTHING_TO_SELL));
		Game.tap(Game.FIRE);
		Game.waitFor("the shop to close", 3000, () -> !Game.inMethod("ItemShopPanel", "run"));

		// Drops old draws so only this visit's notice counts.
		screen.take(); // back with nothing to sell: it says so at once and leaves at a key
		Game.talkTo(7);
		Game.waitInMethod("ItemShopPanel", "run", 3000);
		Game.waitFor("'nothing to sell'", 3000, () -> screen.take().contains(NOTHING_TO_SELL));
		Game.tap(Game.FIRE);
		Game.waitFor("the shop to close", 3000, () -> !Game.inMethod("ItemShopPanel", "run"));
	}

	private static void taps(int key, int times) {
		for (int i = 0; i < times; i++)
			Game.tap(key);
	}

	/** FIRE, LEFT (yes), FIRE in the shop; what was drawn until the shop takes keys again. */
	private static List<String> confirm() {
		Game.tap(Game.FIRE);
		Game.tap(Game.LEFT);
		// Taken after LEFT so the result holds only what follows the final FIRE.
		screen.take();
		Game.tap(Game.FIRE);
		List<String> said = new ArrayList<>();
		Game.waitFor("the answer", 5000, () -> {
			said.addAll(screen.take());
			// The nothing-to-sell notice keeps the shop open until a key, so it also ends the
			// wait.
			return said.contains(NOTHING_TO_SELL) || !Game.inMethod("ItemShopPanel", "buyConf") && !Game.inMethod("ItemShopPanel", "sellConf");
		});
		return said;
	}

	/** What a few frames drew. */
	private static List<String> shown() {
		screen.take();
		Game.sleep(400);
		return screen.take();
	}

	/** The number drawn in 7-pixel digits (number_money.png) whose last digit is at (x, y); -1 if none. */
	private static int number(List<String> shown, int x, int y) {
		String digits = "";
		// Walks left 7 px a digit from the last one. Digits 2, 0, 0 at x 80, 87 and 94 give 200.
		for (boolean found = true; found; x -= 7) {
			found = false;
			for (int f = 0; f < 10 && !found; f++)
				if (shown.contains("R 70x9 " + f + " " + x + " " + y)) {
					digits = f + digits;
					found = true;
				}
		}
		return digits.isEmpty() ? -1 : Integer.parseInt(digits);
	}

	/** True if the description strip shows the text as the shop writes it (white, from x 2 on its background). */
	private static boolean ticker(String text) {
		if (screen.ticker == null)
			return false;
		// Builds the strip as the shop draws it, with the same background and font. Any pixel
		// difference means other text.
		Image ref = Image.createImage(168, 19);
		Graphics g = ref.getGraphics();
		g.drawImage((Image) Game.call(Game.cls("TitleScreen"), "loadImage", "/images/transaction/explainbackground.png"), 0, 0, 0);
		g.setFont(screen.getFont());
		g.setColor(0xffffff);
		g.drawString(text, 2, 2, 0);
		int[] want = new int[168 * 19], got = new int[168 * 19];
		ref.getRGB(want, 0, 168, 0, 0, 168, 19);
		screen.ticker.getRGB(got, 0, 168, 0, 0, 168, 19);
		return Arrays.equals(want, got);
	}

	private static int money() {
		return (Integer) Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.money");
	}

	private static Vector<?> bag() {
		return (Vector<?>) Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.items");
	}

	private static int count(int id) {
		for (Object slot : bag())
			if (((int[]) slot)[0] == id)
				return ((int[]) slot)[1];
		return 0;
	}
}
