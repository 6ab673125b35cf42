package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (GAME_C on the map): status, skills, items, equipment, system, save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Item ids as the bag's int[] slots hold them at index 0, next to the count at index 1.
	 */
	private static final int SWORD = 1100001, STAFF = 1100002, HELM = 1200001, BOOTS = 1200003;
	private static final int POTION = 1300001, SCROLL = 1300004;
	/**
	 * Installed by the first openMenu and kept for the whole class; shows() and the save check
	 * read what it has noted.
	 */
	private static Shown shown;

	@BeforeClass
	public static void newGameWithThreeHeroesAndABag() {
		// Every step waits for the map to be idle before the next talk, or the next talkTo would
		// be taken as a key inside the last event.
		Game.start();
		Game.newGame();
		// the autorun at (0,0) puts heroes 1 and 3 in the party and says hello
		Game.waitFor("the welcome message", 10000, () -> Game.inMethod("SpeechBubble", "typewrite"));
		untilMapIdle();
		Game.talkTo(1); // the guide: choice 1, hero 2 joins
		untilMapIdle();
		Game.talkTo(3); // the walker gives herbs, ether, elixir, a scroll, a key and money
		untilMapIdle();
		Game.talkTo(6); // the shop: a staff and boots
		untilMapIdle();
		buy(1); // staff
		buy(3); // boots
		// GAME_C leaves the shop. The wait comes before untilMapIdle so its FIRE presses cannot
		// land in the shop.
		Game.tap(Game.GAME_C, 400);
		Game.waitFor("the shop to close", 5000, () -> !Game.inMethod("ItemShopPanel", "run"));
		untilMapIdle();
		assertEquals(3, party().size());
		assertEquals(1, count(STAFF));
		assertEquals(1, count(BOOTS));
	}

	/** A failed test leaves the menu open: step out of it so the next test starts on the map. */
	@After
	public void backToTheMap() {
		// At most 8 presses, so a menu that will not close cannot hold up the run.
		for (int i = 0; i < 8 && Game.inMethod("InfoScreen", "run"); i++)
			key(Game.GAME_C);
	}

	/**
	 * The tests share one game and run in name order: later ones rely on the hp, bag and equipment
	 * that earlier ones leave.
	 */
	@Test
	public void a_statusShowsAMembersNumbersEquipmentAndSkills() {
		openMenu();
		key(Game.FIRE); // the first page: status of member 1
		Object hero = hero(0);
		List<String> seen = shows();
		// frame() reports digit sprites as "colour value", so each stat must appear as a white
		// number.
		for (String field : new String[] { "hp", "maxHp", "mp", "maxMp", "level", "strength", "stamina", "speed", "wisdom", "accuracy", "evasion", "magicAttack" })
			assertTrue(field + " in " + seen, seen.contains("white " + Game.get(hero, field)));
		assertTrue(seen.contains("red " + Game.get(hero, "expToNext")));
		assertTrue(seen.containsAll(Arrays.asList("銅劍", "皮帽")));
		key(Game.RIGHT); // member 2 (hero 3): other numbers, no equipment
		seen = shows();
		assertTrue(seen.contains("white " + Game.get(hero(1), "maxHp")));
		// The absence proves the page redrew for member 2. This only holds while heroes 1 and 3
		// have different maxHp.
		assertFalse(seen.contains("white " + Game.get(hero, "maxHp")));
		assertFalse(seen.contains("銅劍"));
		key(Game.DOWN); // their skills
		assertTrue(shows().containsAll(Arrays.asList("攻擊", "火球")));
		closeMenu(2);
	}

	@Test
	public void b_aFieldSkillHealsATargetAndTheCasterPaysItsMp() {
		Object healer = hero(2), hurt = hero(0);
		Game.set(hurt, "hp", 10);
		openMenu();
		key(Game.RIGHT);
		key(Game.FIRE); // skills: choose the caster
		key(Game.UP); // member 3 (hero 2)
		key(Game.FIRE); // her field skills: heal only (attack and fire are for battles)
		List<String> seen = shows();
		assertTrue(seen.contains("治療"));
		assertFalse(seen.contains("火球"));
		key(Game.FIRE); // heal: choose the target, member 1
		key(Game.FIRE);
		// 10 + 40 = 50: the heal adds 40 here. The caster's 16 mp afterwards is 20 less the cost
		// of 4.
		Game.waitFor("the heal", 2000, () -> (Integer) Game.get(hurt, "hp") == 50);
		assertEquals(16, Game.get(healer, "mp"));
		Game.sleep(1000); // the result shows for 10 frames
		// 3 mp is below the cost of 4, so the next cast must be refused and change nothing.
		Game.set(healer, "mp", 3);
		// Cleared before the key so texts() holds only what the refusal shows.
		shown.clear();
		key(Game.FIRE); // heal costs 4
		Game.waitInMethod("InfoScreen", "showText", 2000);
		Game.sleep(300);
		assertTrue(shown.texts().containsAll(Arrays.asList("法力不足", "無法使用")));
		Game.tap(Game.LEFT, 300);
		assertEquals(3, Game.get(healer, "mp"));
		assertEquals(50, Game.get(hurt, "hp"));
		closeMenu(3);
	}

	@Test
	public void c_equipmentChecksFitAndLevelShowsTheChangeAndGivesTheOldItemBack() {
		openMenu();
		key(Game.RIGHT, 3);
		key(Game.FIRE); // equipment: member 1, weapon slot
		key(Game.FIRE); // what fits hero 1: 'none' (the staff is not for class 1)
		List<String> seen = shows();
		assertTrue(seen.contains("無"));
		assertFalse(seen.contains("木杖"));
		key(Game.FIRE); // unequip: the sword goes back to the bag
		// equipIds[0] is the weapon slot and [3] the accessory slot (two rows below head).
		assertEquals(0, ((int[]) Game.get(hero(0), "equipIds"))[0]);
		assertEquals(1, count(SWORD));
		key(Game.DOWN); // head: unequip the helm too
		key(Game.FIRE);
		key(Game.FIRE);
		assertEquals(1, count(HELM));
		// Hero 1 is under level 2, so the boots are refused: the slot stays 0 and the boots stay
		// in the bag.
		key(Game.DOWN, 2); // accessory: boots need level 2
		key(Game.FIRE);
		key(Game.FIRE);
		Game.waitInMethod("InfoScreen", "showText", 2000);
		Game.tap(Game.LEFT, 300);
		assertEquals(0, ((int[]) Game.get(hero(0), "equipIds"))[3]);
		assertEquals(1, count(BOOTS));
		key(Game.GAME_C);
		key(Game.UP, 3); // weapon slot of member 3 (hero 2, class 2): staff, sword
		key(Game.LEFT);
		key(Game.FIRE);
		key(Game.DOWN);
		// colour() gives a gain in blue and a loss in red. Here the sword is +5 over the staff,
		// and below the staff is 3 lower.
		assertTrue(shows().contains("blue 5")); // the sword: attack +5
		key(Game.FIRE);
		assertEquals(SWORD, ((int[]) Game.get(hero(2), "equipIds"))[0]);
		key(Game.FIRE); // 'none', staff
		key(Game.DOWN);
		assertTrue(shows().contains("red 3")); // the staff: attack -3
		key(Game.FIRE);
		assertEquals(STAFF, ((int[]) Game.get(hero(2), "equipIds"))[0]);
		// Each swap returns the worn item to the bag: the sword is back (1) and the staff is out
		// (0).
		assertEquals(1, count(SWORD));
		assertEquals(0, count(STAFF));
		closeMenu(2);
	}

	@Test
	public void d_itemsPageSortUseAndRunAnEvent() {
		Object hurt = hero(0);
		Game.set(hurt, "hp", 10);
		openMenu();
		key(Game.RIGHT, 2);
		key(Game.FIRE); // items: 8 kinds, 7 a page
		// 8 kinds at 7 a page: bag(7) is the only item on page 2.
		assertEquals(8, bagItems().size());
		List<String> seen = shows();
		assertTrue(seen.contains(name(bag(0))));
		assertFalse(seen.contains(name(bag(7))));
		key(Game.RIGHT); // page 2
		seen = shows();
		assertTrue(seen.contains(name(bag(7))));
		assertFalse(seen.contains(name(bag(0))));
		key(Game.GAME_D); // sort: weapons first
		Game.waitInMethod("InfoScreen", "runSortMenu", 2000);
		Game.tap(Game.FIRE, 300);
		assertEquals(SWORD, bag(0));
		key(Game.FIRE); // the sword: use the equipment page
		assertTrue(shows().contains("請用裝備功能。"));
		key(Game.FIRE);
		// The list is back at its top and follows bag order, so slot() presses equal the row. A
		// missing item gives -1, which presses nothing.
		key(Game.DOWN, slot(POTION));
		key(Game.FIRE); // a herb on member 1
		key(Game.FIRE);
		// 10 + 50 = 60: a herb heals 50, and 2 herbs become 1.
		Game.waitFor("the herb", 2000, () -> (Integer) Game.get(hurt, "hp") == 60);
		assertEquals(1, count(POTION));
		Game.sleep(1000); // the result shows for 10 frames, then the list is back at its top
		key(Game.DOWN, slot(SCROLL));
		key(Game.FIRE); // the scroll calls common event 1 (heal all): the menu closes and it runs
		Game.waitFor("the scroll's event", 5000, () -> !Game.inMethod("InfoScreen", "run") && Game.inMethod("SpeechBubble", "typewrite"));
		assertEquals(0, count(SCROLL));
		untilMapIdle();
		// The common event restores hp to maxHp.
		assertEquals(Game.get(hurt, "maxHp"), Game.get(hurt, "hp"));
	}

	@Test
	public void e_systemMusicVolumeHelpAboutMore() {
		Class<?> options = Game.cls("OptionsMenu");
		// Read first so the toggle checks hold whichever state earlier runs left.
		boolean music = (Boolean) Game.get(options, "soundOn");
		openMenu();
		key(Game.LEFT); // the bar wraps round to system
		key(Game.FIRE);
		key(Game.FIRE); // music
		assertEquals(!music, Game.get(options, "soundOn"));
		assertTrue(shows().contains(music ? "OFF" : "ON"));
		key(Game.FIRE);
		assertEquals(music, Game.get(options, "soundOn"));
		key(Game.DOWN); // volume
		// MicroEmulator's MIDI VolumeControl is a stub (its level reads back 0): take the game's own path for 'no player'
		Object player = Game.get(Game.cls("StageMap"), "musicPlayer");
		Game.set(Game.cls("StageMap"), "musicPlayer", null);
		int volume = (Integer) Game.call(options, "getVolume");
		key(Game.LEFT);
		// One LEFT lowers the volume by 1, and one RIGHT raises it back.
		assertEquals(volume - 1, Game.call(options, "getVolume"));
		key(Game.RIGHT);
		assertEquals(volume, Game.call(options, "getVolume"));
		Game.set(Game.cls("StageMap"), "musicPlayer", player);
		String[][] pages = { { "按鍵說明", "手机访问下载" }, { "手机访问下载", "按鍵說明" }, { "wap.gameportal.example", "手机访问下载" } };
		for (String[] page : pages) { // help, about, more: each shows its own text
			key(Game.DOWN);
			key(Game.FIRE);
			List<String> seen = shows();
			assertTrue(page[0] + " in " + seen, seen.contains(page[0]));
			// The other page's text must be absent, which proves the screen changed.
			assertFalse(seen.contains(page[1]));
			key(Game.GAME_C);
		}
		closeMenu(2);
	}

	@Test
	public void f_saveQuitToTitleAndContinue() {
		// Position and money are taken before the save so the continue can be compared with them.
		int col = Game.num(Game.hero(), "col"), row = Game.num(Game.hero(), "row");
		Object money = Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.money");
		openMenu();
		key(Game.LEFT);
		key(Game.FIRE);
		key(Game.DOWN, 5);
		// Cleared so showedImageOf sees only what the save draws.
		shown.clear();
		key(Game.FIRE); // save: the bar, then the check's OK picture (savebar_ok.png)
		Game.waitFor("the save", 10000, () -> !Game.inMethod("InfoScreen", "run"));
		// The colour compared is the top-left pixel of each drawn image.
		assertTrue(shown.showedImageOf(0x406040));
		openMenu();
		key(Game.LEFT);
		key(Game.FIRE);
		key(Game.UP); // quit
		key(Game.FIRE);
		key(Game.LEFT); // yes
		key(Game.FIRE);
		Game.waitFor("the title menu", 15000, () -> !Game.inMethod("TitleScreen", "startGame") && Game.inMethod("TitleScreen", "runMenuLoop"));
		Game.sleep(500);
		// what the game holds now is not what was saved
		Game.set(Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory"), "money", 0);
		((int[]) Game.get(hero(2), "equipIds"))[0] = 0;
		key(Game.DOWN); // continue
		key(Game.FIRE);
		Game.waitInMethod("GameEngine", "runLoop", 15000);
		assertEquals(money, Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.money"));
		assertEquals(3, party().size());
		// Looked up by id, since party order after loading need not match hero(2).
		Object hero2 = Game.call(Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster"), "findHero", 1001002);
		assertEquals(STAFF, ((int[]) Game.get(hero2, "equipIds"))[0]); // (the party comes back in roster order)
		assertEquals(col, Game.num(Game.hero(), "col"));
		assertEquals(row, Game.num(Game.hero(), "row"));
	}

	// ---------------------------------------------------------------- helpers

	/** In the shop: DOWN to the item, one of it, FIRE, LEFT = yes, FIRE. */
	private static void buy(int down) {
		// Each press waits 300 ms so the shop reads every key. RIGHT picks a quantity of one.
		for (int i = 0; i < down; i++)
			Game.tap(Game.DOWN, 300);
		Game.tap(Game.RIGHT, 300);
		Game.tap(Game.FIRE, 300);
		// LEFT and FIRE must reach the yes/no box, not the quantity, so the box is awaited first.
		Game.waitInMethod("ItemShopPanel", "buyConf", 2000);
		Game.tap(Game.LEFT, 300);
		Game.tap(Game.FIRE, 300);
		Game.waitFor("the purchase", 5000, () -> !Game.inMethod("ItemShopPanel", "buyConf"));
	}

	private static Object hero(int member) {
		return party().elementAt(member);
	}

	private static Vector<?> bagItems() {
		return (Vector<?>) Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.items");
	}

	private static int bag(int slot) {
		return ((int[]) bagItems().elementAt(slot))[0];
	}

	private static int slot(int id) {
		for (int i = 0; i < bagItems().size(); i++)
			if (bag(i) == id)
				return i;
		// -1 when the id is not in the bag; count() turns that into 0.
		return -1;
	}

	private static String name(int id) {
		return (String) Game.get(Game.call(Game.cls("CameraView"), "lookup", id), "name");
	}

	private static int count(int id) {
		int i = slot(id);
		return i < 0 ? 0 : ((int[]) bagItems().elementAt(i))[1];
	}

	/** What the menu shows once the key has been handled: the strings and numbers of one whole frame. */
	private static List<String> shows() {
		// Lets the key be handled, then forgets the frames drawn before it.
		Game.sleep(150);
		shown.clear();
		// Three page draws mean at least two whole frames drawn after the clear, and frame() takes
		// the last one.
		Game.waitFor("two frames", 3000, () -> shown.frames() >= 3);
		return shown.frame();
	}

	/** GAME_C steps back to the command bar and closes the menu. */
	private static void closeMenu(int steps) {
		// One GAME_C for each level of depth, then back on the command bar and off the map menu.
		key(Game.GAME_C, steps);
		Game.waitFor("the menu to close", 3000, () -> !Game.inMethod("InfoScreen", "run"));
	}

	private static Vector<?> party() {
		return (Vector<?>) Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster.party");
	}

	/** Once the event talks, presses FIRE through messages and choices until the map loop waits for the player again. */
	private static void untilMapIdle() {
		// Passes as soon as the shop opens too, but the loop below presses only in messages and
		// choices, so a shop is left open for buy().
		Game.waitFor("the event to talk", 3000, MenuTest::talking);
		// At most 20 presses, each 500 ms apart.
		for (int i = 0; i < 20 && (Game.inMethod("SpeechBubble", "typewrite") || Game.inMethod("ChoiceMenu", "show")); i++) {
			Game.tap(Game.FIRE, 500);
		}
	}

	/** A key in the menu: it reads keys every frame but after each key it lets three frames go by unheard. */
	private static void key(int key) {
		// 350 ms covers the three ignored frames, so no key is lost.
		Game.tap(key, 350);
	}

	private static void key(int key, int times) {
		for (int i = 0; i < times; i++)
			key(key);
	}

	private static boolean talking() {
		return Game.inMethod("SpeechBubble", "typewrite") || Game.inMethod("ChoiceMenu", "show") || Game.inMethod("ItemShopPanel", "run");
	}

	/** GAME_C on the map; the menu draws on a Graphics that also notes what it shows. */
	private static void openMenu() {
		Object engine = Game.engine();
		Object g = Game.get(engine, "graphics");
		// Wrapped only once. A second wrap would route every draw through two Shown objects.
		if (!(g instanceof Shown))
			Game.set(engine, "graphics", shown = new Shown((Graphics) g));
		// the map reads keys only once an event (or the last menu's item event) is over
		for (int i = 0; i < 3 && !Game.inMethod("InfoScreen", "run"); i++) {
			Game.waitFor("the map", 5000, () -> !Game.inMethod("GameEngine", "runSubScreen") && !talking());
			key(Game.GAME_C);
			long end = System.currentTimeMillis() + 2000;
			while (System.currentTimeMillis() < end && !Game.inMethod("InfoScreen", "run"))
				Game.sleep(50);
		}
		Game.waitInMethod("InfoScreen", "run", 1000);
		Game.sleep(300);
	}

	/** Draws through to the game's own Graphics and keeps the strings and digit sprites each frame shows. */
	private static final class Shown extends Graphics {
		private final Graphics g;
		private final List<Object[]> log = new ArrayList<>();

		Shown(Graphics g) {
			this.g = g;
		}

		private synchronized void note(Object... what) {
			// Past 100000 entries the oldest 50000 go; frame() needs only the recent tail.
			if (log.size() > 100000)
				log.subList(0, 50000).clear();
			log.add(what);
		}

		/** Forgets what has been noted. */
		synchronized void clear() {
			log.clear();
		}

		synchronized int frames() {
			int n = 0;
			for (Object[] r : log)
				if (r[0] == "page")
					n++;
			return n;
		}

		synchronized boolean showedImageOf(int rgb) {
			for (Object[] r : log)
				if (r[0] == "image" && (colour((Image) r[1]).equals(Integer.toHexString(rgb))))
					return true;
			return false;
		}

		synchronized List<String> texts() {
			List<String> out = new ArrayList<>();
			for (Object[] r : log)
				if (r[0] == "text")
					out.add((String) r[1]);
			return out;
		}

		/** What the last whole frame showed: its strings, then its numbers as "white 67", "red 20" ... */
		synchronized List<String> frame() {
			int end = -1, start = -1;
			// Scans back: end is the last page draw and start the one before it. The entries
			// between them are one whole frame.
			for (int i = log.size() - 1; i >= 0 && start < 0; i--)
				if (log.get(i)[0] == "page")
					if (end < 0)
						end = i;
					else
						start = i;
			List<String> out = new ArrayList<>();
			if (start < 0)
				return out;
			Object[] last = null;
			StringBuilder number = null;
			for (Object[] r : log.subList(start, end)) {
				if (r[0] == "digit") {
					// Same strip image, same y and x exactly 6 further on means the same number.
					// Digits 6 and 7 at x 100 and 106 give "white 67".
					if (last != null && last[1] == r[1] && (int) last[3] == (int) r[3] && (int) r[2] == (int) last[2] + 6)
						number.append(r[4]);
					else {
						if (number != null)
							out.add(number.toString());
						// Each number starts with its colour, then its first digit.
						number = new StringBuilder(r[5] + " " + r[4]);
					}
					last = r;
				} else if (r[0] == "text")
					out.add((String) r[1]);
			}
			if (number != null)
				out.add(number.toString());
			return out;
		}

		private static String colour(Image img) {
			int[] px = new int[1];
			img.getRGB(px, 0, 1, 0, 0, 1, 1);
			// Only the top-left pixel is read; the three known colours are named, anything else is
			// given in hex.
			int rgb = px[0] & 0xffffff;
			return rgb == 0xf0f0f0 ? "white" : rgb == 0xc03030 ? "red" : rgb == 0x3050c0 ? "blue" : Integer.toHexString(rgb);
		}

		@Override
		public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
			// An image of at least 100x60 marks a new page. A 70x7 strip has ten 7-px cells, so sx
			// / 7 is the digit.
			if (img.getWidth() >= 100 && img.getHeight() >= 60)
				note("page", img);
			else if (img.getWidth() == 70 && img.getHeight() == 7)
				note("digit", img, x, y, sx / 7, colour(img));
			// Every draw is passed on, so the game still shows on screen.
			g.drawRegion(img, sx, sy, w, h, t, x, y, a);
		}

		@Override
		public void drawImage(Image img, int x, int y, int a) {
			note("image", img);
			g.drawImage(img, x, y, a);
		}

		@Override
		public void drawString(String s, int x, int y, int a) {
			note("text", s);
			g.drawString(s, x, y, a);
		}

		@Override
		public void drawSubstring(String s, int o, int n, int x, int y, int a) {
			note("text", s.substring(o, o + n));
			g.drawSubstring(s, o, n, x, y, a);
		}

		@Override
		public void drawChars(char[] c, int o, int n, int x, int y, int a) {
			note("text", new String(c, o, n));
			g.drawChars(c, o, n, x, y, a);
		}

		@Override
		public void drawChar(char c, int x, int y, int a) {
			note("text", String.valueOf(c));
			g.drawChar(c, x, y, a);
		}

		@Override public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
		@Override public void drawArc(int x, int y, int w, int h, int s, int e) { g.drawArc(x, y, w, h, s, e); }
		@Override public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
		@Override public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
		@Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
		@Override public void fillArc(int x, int y, int w, int h, int s, int e) { g.fillArc(x, y, w, h, s, e); }
		@Override public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
		@Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
		@Override public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
		@Override public void drawRGB(int[] p, int o, int s, int x, int y, int w, int h, boolean a) { g.drawRGB(p, o, s, x, y, w, h, a); }
		@Override public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) { g.copyArea(x, y, w, h, dx, dy, a); }
		@Override public int getBlueComponent() { return g.getBlueComponent(); }
		@Override public int getGreenComponent() { return g.getGreenComponent(); }
		@Override public int getRedComponent() { return g.getRedComponent(); }
		@Override public int getClipHeight() { return g.getClipHeight(); }
		@Override public int getClipWidth() { return g.getClipWidth(); }
		@Override public int getClipX() { return g.getClipX(); }
		@Override public int getClipY() { return g.getClipY(); }
		@Override public int getColor() { return g.getColor(); }
		@Override public Font getFont() { return g.getFont(); }
		@Override public int getGrayScale() { return g.getGrayScale(); }
		@Override public int getStrokeStyle() { return g.getStrokeStyle(); }
		@Override public int getTranslateX() { return g.getTranslateX(); }
		@Override public int getTranslateY() { return g.getTranslateY(); }
		@Override public int getDisplayColor(int c) { return g.getDisplayColor(c); }
		@Override public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
		@Override public void setColor(int c) { g.setColor(c); }
		@Override public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
		@Override public void setFont(Font f) { g.setFont(f); }
		@Override public void setGrayScale(int v) { g.setGrayScale(v); }
		@Override public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
		@Override public void translate(int x, int y) { g.translate(x, y); }
	}
}
