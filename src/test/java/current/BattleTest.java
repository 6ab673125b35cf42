package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles on the shipped map 1: the villager (event 4) at (11,7) fights troop 1800001 (slime + bat) with win, lose and
 * escape branches; its troop events run at the battle start and on turn 2. The party: heroes 1 and 3 (joined by the autorun).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * Item ids of the herb and the ether. The command constants are icon positions in the battle's
	 * command bar.
	 */
	static final int POTION = 1300001, ETHER = 1300002;
	static final int ATTACK = 0, SKILL = 1, ITEM = 2, ESCAPE = 3;

	/**
	 * One game is shared by every test. Tests run in name order because each starts from the state
	 * the previous one left, for example b's level-up before e.
	 */
	@BeforeClass
	public static void newGame() {
		Game.start();
		Game.newGame();
		Game.closeMessages();
	}

	@Test
	public void a_troopEventsRunAtTheBattleStartAndOnTurnTwo() {
		// Read before the fight so that the +1 from the turn-2 event can be told apart.
		int attack = Game.num(hero(0), "strength");
		Object battle = fightVillager();
		// battle start (turn 0): a message (type 1), then the background picture changes (type 3), pause/resume (9, 14)
		Game.waitInMethod("BattleController", "showSpeechBubble", 10000);
		waitForCommands();
		Game.steadyMonsters(1000); // the fight lasts until turn 2
		// The width of 64 shows the type-3 action swapped the background picture.
		assertEquals(64, ((javax.microedition.lcdui.game.Sprite) Game.get(battle, "background")).getWidth());
		assertEquals(Boolean.FALSE, Game.get(battle, "suspended"));
		assertEquals(attack, Game.num(hero(0), "strength"));
		// turn 2 (every 2 turns): hero 1's strength + 1 (type 4), once that turn
		attackUntil(battle, () -> Game.num(hero(0), "strength") != attack);
		assertEquals(2, Game.num(battle, "turn"));
		assertEquals(attack + 1, Game.num(hero(0), "strength"));
		Game.steadyMonsters(1);
		winAndCloseMessages(battle);
	}

	@Test
	public void b_wonFightsGiveExpAndGoldThenALevelUpWithItsStatsAndSkill() {
		int maxHp = Game.num(hero(0), "maxHp");
		boolean first = true;
		// level 1 needs 20 EXP; a fight gives 18 (slime 8, bat 10) less what fled (monsters guard 10 % of turns: they try to flee)
		for (int fight = 0; fight < 5 && Game.num(hero(0), "level") == 1; fight++) {
			((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
			int exp = Game.num(hero(0), "exp");
			int money = Game.num(Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory"), "money");
			Object battle = fightVillager();
			waitForCommands();
			if (first) {
				// hero 1: Skill, the fire ball (MP 3) on the first monster; GAME_C steps back to hero 1, who attacks instead
				command(SKILL);
				press(Game.FIRE, () -> Game.num(battle, "menuMode") == 1);
				assertEquals("火球", Game.get(battle, "currentSkill.name"));
				choose(battle);
				assertEquals(1, Game.num(battle, "actorIndex"));
				press(Game.GAME_C, () -> Game.num(battle, "actorIndex") == 0);
				first = false;
			}
			Vector messages = winAndCloseMessages(battle);
			int gained = 0, gold = 0;
			for (Object m : messages) {
				// The prefix "獲得 經驗值 " is 7 characters and "獲得 金幣 " is 6; the number follows each.
				if (((String) m).startsWith("獲得 經驗值 "))
					gained = Integer.parseInt(((String) m).substring(7));
				if (((String) m).startsWith("獲得 金幣 "))
					gold = Integer.parseInt(((String) m).substring(6));
			}
			assertEquals(money + gold, Game.num(Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory"), "money"));
			// back on the map, the win branch turned switch 2 on
			assertTrue(((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2]);
			if (exp + gained < 20) {
				assertEquals(exp + gained, Game.num(hero(0), "exp"));
				assertEquals(1, Game.num(hero(0), "level"));
				assertFalse(messages.toString(), messages.contains("阿明升級"));
			} else {
				// Surplus EXP carries over. For example, 18 + 18 = 36 leaves 16 after the
				// level-up.
				assertEquals(exp + gained - 20, Game.num(hero(0), "exp"));
				assertEquals(2, Game.num(hero(0), "level"));
				assertTrue(messages.toString(), messages.contains("阿明升級") && messages.contains("習得治療"));
				// Level 2 adds 12 to max HP and fills HP to the new maximum.
				assertEquals(maxHp + 12, Game.num(hero(0), "maxHp"));
				assertEquals(maxHp + 12, Game.num(hero(0), "hp"));
				assertTrue(((Vector) Game.get(hero(0), "skills")).contains("3001003"));
			}
		}
		assertEquals(2, Game.num(hero(0), "level"));
	}

	@Test
	public void c_anItemHealsItsTargetThenAnEscapeRunsTheEscapeBranchAlone() {
		((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
		Object bag = Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory");
		Game.call(bag, "addItem", POTION, 2);
		Game.call(bag, "addItem", ETHER, 1); // two usable items: the cursor goes through the list's right column
		int potions = potions();
		Game.set(hero(0), "hp", 40);
		Game.set(hero(1), "hp", Game.get(hero(1), "maxHp")); // hero 2 lives to choose the escape
		Object battle = fightVillager();
		// round 1: hero 1 takes a herb (heals 50) from the bag and uses it on himself; hero 2 attacks
		waitForCommands();
		Game.steadyMonsters(30000); // only the escape ends this fight
		command(ITEM);
		// RIGHT then LEFT checks that the cursor moves to the right column and back.
		press(Game.RIGHT, () -> Game.num(battle, "itemOffset") == 1);
		press(Game.LEFT, () -> Game.num(battle, "itemOffset") == 0);
		takePotion(battle);
		assertEquals(potions - 1, potions());
		command(ATTACK);
		attackUntil(battle, () -> Game.num(battle, "turn") == 2 || Game.num(battle, "state") >= 3);
		assertEquals(potions - 1, potions());
		assertTrue(Game.num(hero(0), "hp") > 50);
		for (int round = 0; round < 20 && !ended(battle); round++) {
			waitForCommands();
			// The herb taken in this round goes back into the bag when hero 2 escapes, so the
			// count returns to potions - 1.
			if (round == 0) { // hero 1 takes a herb, then hero 2 runs: the herb goes back into the bag
				command(ITEM);
				takePotion(battle);
				assertEquals(potions - 2, potions());
			}
			if (!ended(battle))
				command(ESCAPE);
		}
		Game.waitFor("the battle's end", 20000, () -> ended(battle));
		assertEquals(potions - 1, potions());
		assertEquals(Boolean.TRUE, Game.get(battle, "escaped"));
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		Game.closeMessages();
		assertFalse(((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2]);
	}

	@Test
	public void d_aLostFightSaysAllDownThenRunsTheLoseBranch() {
		((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
		// a worn-out party: 1 HP and no strength left
		int[] strength = new int[2];
		for (int i = 0; i < 2; i++) {
			strength[i] = Game.num(hero(i), "strength");
			Game.set(hero(i), "hp", 1);
			Game.set(hero(i), "strength", 0);
		}
		Object battle = fightVillager();
		waitForCommands();
		Game.steadyMonsters(30000);
		attackUntil(battle, () -> Game.num(battle, "state") >= 3);
		assertEquals(4, Game.num(battle, "state"));
		assertTrue(((Vector) Game.get(battle, "messages")).contains("全滅！"));
		Game.waitFor("the battle's end", 20000, () -> ended(battle));
		assertEquals(Boolean.FALSE, Game.get(battle, "won"));
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		Game.closeMessages();
		// the lose branch: its message, then everyone healed; not the win branch
		for (int i = 0; i < 2; i++) {
			assertEquals(Game.get(hero(i), "maxHp"), Game.get(hero(i), "hp"));
			Game.set(hero(i), "strength", strength[i]);
		}
		assertFalse(((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2]);
	}

	@Test
	public void e_experienceForSeveralLevelsStopsAtTheMaxLevel() {
		((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
		Game.set(hero(0), "level", 9);
		// 4000 EXP passes both thresholds, yet the level must stop at maxLevel 10.
		Game.set(hero(0), "exp", 4000); // level 9 needs 1620, level 10 (the last) 2000
		Object battle = fightVillager();
		waitForCommands();
		Game.steadyMonsters(1);
		winAndCloseMessages(battle);
		assertEquals(10, Game.num(hero(0), "maxLevel"));
		assertEquals(10, Game.num(hero(0), "level"));
	}

	/** In the battle's item list: the cursor to the herb, FIRE, then FIRE on its target. */
	private static void takePotion(Object battle) {
		// The cursor steps right until the herb. If the herb is not in the list, press fails after
		// its retries.
		while (Game.num(selected(battle), "id") != POTION) {
			int at = Game.num(battle, "itemOffset");
			press(Game.RIGHT, () -> Game.num(battle, "itemOffset") != at);
		}
		press(Game.FIRE, () -> Game.num(battle, "menuMode") == 1);
		choose(battle);
	}

	private static int potions() {
		int[] slot = (int[]) Game.call(Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory"), "findSlot", POTION);
		return slot == null ? 0 : slot[1];
	}

	/** The item under the cursor of the battle's item list. */
	private static Object selected(Object battle) {
		return ((Vector) Game.get(battle, "usableItems")).elementAt(Game.num(battle, "itemOffset"));
	}

	/** The given member (0 the first) of the active party. */
	private static Object hero(int member) {
		Vector party = (Vector) Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster.heroes");
		int n = 0;
		for (Object h : party)
			if ((Boolean) Game.get(h, "inParty") && n++ == member)
				return h;
		return null;
	}

	private static boolean ended(Object battle) {
		return (Boolean) Game.get(battle, "finished");
	}

	/** Walks up to the villager (event 4), who walks toward the player, and talks to it until the battle starts. */
	private static Object fightVillager() {
		Object player = Game.get(Game.cls("GameEngine"), "instance.player");
		// At most 60 steps, stopping as soon as the battle loop runs.
		for (int n = 0; n < 60 && !Game.inMethod("BattleCanvas", "gameLoop"); n++) {
			Object villager = null;
			for (Object a : (Vector) Game.get(Game.cls("GameEngine"), "instance.level.actors"))
				if (((Integer) Game.get(a, "id")) == 4)
					villager = Game.get(a, "sprite");
			int dc = Game.num(villager, "col") - Game.num(player, "col"), dr = Game.num(villager, "row") - Game.num(player, "row");
			int key = dc > 0 ? Game.RIGHT : dc < 0 ? Game.LEFT : dr > 0 ? Game.DOWN : Game.UP;
			// In row 4 the player moves down first, whenever he is not already next to the
			// villager.
			if (Game.num(player, "row") == 4 && Math.abs(dc) + Math.abs(dr) > 1)
				key = Game.DOWN; // a tree stands in row 4
			else if (dc != 0 && dr != 0)
				key = dr > 0 ? Game.DOWN : Game.UP;
			Game.press(key);
			if (Math.abs(dc) + Math.abs(dr) == 1) {
				Game.press(Game.FIRE);
				Game.closeMessages(); // '來打一場!'
			}
		}
		Game.waitInMethod("BattleCanvas", "gameLoop", 5000);
		return Game.get(Game.cls("BattleCanvas"), "instance");
	}

	static String gameStack() {
		StringBuilder b = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey().getName().startsWith("MIDletThread"))
				for (StackTraceElement t : e.getValue()) b.append("\n   ").append(t);
		return b.toString();
	}

	/** Presses FIRE through the troop events' messages until a member's command menu shows or the battle ends. */
	private static void waitForCommands() {
		Object battle = Game.get(Game.cls("BattleCanvas"), "instance");
		long end = System.currentTimeMillis() + 60000;
		// Waits until member commands are open with no message showing, or until the battle is
		// won, lost or finished.
		while (!(Game.num(battle, "state") == 1 && Game.num(battle, "menuMode") == 0
				&& !Game.inMethod("BattleController", "showSpeechBubble")) && !ended(battle)
				&& Game.num(battle, "state") < 3) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no command menu: state " + Game.get(battle, "state") + " phase " + Game.get(battle, "actionPhase") + " menu " + Game.get(battle, "menuMode") + " actor " + Game.get(battle, "actorIndex") + " msg " + Game.get(battle, "message") + " " + gameStack());
			if (Game.inMethod("BattleController", "showSpeechBubble"))
				Game.press(Game.FIRE);
			Game.sleep(100);
		}
	}

	/** One member's command: the icon (0 Attack .. 4 Auto), then FIRE; Attack also takes the first monster. */
	private static void command(int icon) {
		Object battle = Game.get(Game.cls("BattleCanvas"), "instance");
		while (Game.num(battle, "commandIndex") != icon) {
			int before = Game.num(battle, "commandIndex");
			press(Game.RIGHT, () -> Game.num(battle, "commandIndex") != before);
		}
		if (icon == ATTACK) {
			press(Game.FIRE, () -> Game.num(battle, "menuMode") == 1);
			choose(battle);
		} else if (icon == SKILL || icon == ITEM)
			press(Game.FIRE, () -> Game.num(battle, "menuMode") == icon + 1);
		else
			press(Game.FIRE, () -> Game.num(battle, "state") != 1 || "無法逃跑".equals(Game.get(battle, "message")));
	}

	/** FIRE on the target: the next member's turn comes, or the round starts. */
	private static void choose(Object battle) {
		int actor = Game.num(battle, "actorIndex");
		press(Game.FIRE, () -> Game.num(battle, "menuMode") == 0 && (Game.num(battle, "state") != 1 || Game.num(battle, "actorIndex") != actor));
	}

	/** A short press: the battle counts a key held for four frames (about 130 ms) again. */
	private static void tap(int key) {
		// A 50 ms press is shorter than the four-frame hold, so the battle counts it once.
		Game.display().keyPressed(key);
		Game.sleep(50);
		Game.display().keyReleased(key);
	}

	/** Presses the key again when the battle missed it. */
	private static void press(int key, Game.Condition done) {
		// Up to 10 taps, each followed by up to 3 s of waiting, before the test fails.
		for (int n = 0; n < 10; n++) {
			tap(key);
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end)
				if (done.holds())
					return;
				else
					Game.sleep(50);
		}
		throw new AssertionError("the key " + key + " did nothing");
	}

	/** Every member attacks the first monster each round (FIRE closes the troop events' messages) until the condition holds. */
	private static void attackUntil(Object battle, Game.Condition done) {
		long end = System.currentTimeMillis() + 120000;
		while (!done.holds()) {
			if (System.currentTimeMillis() > end || ended(battle))
				throw new AssertionError("the battle went on: state " + Game.num(battle, "state") + " round " + Game.num(battle, "turn") + gameStack());
			if (Game.inMethod("BattleController", "showSpeechBubble"))
				Game.press(Game.FIRE);
			else if (Game.num(battle, "state") == 1 && Game.num(battle, "menuMode") == 0)
				command(ATTACK);
			Game.sleep(50);
		}
	}

	/** Attacks the first monster with everyone each round until the victory, pages through its messages, closes the win branch's. */
	private static Vector winAndCloseMessages(Object battle) {
		attackUntil(battle, () -> Game.num(battle, "state") == 3);
		Vector messages = (Vector) Game.get(battle, "messages");
		// Up to 30 FIRE taps, 250 ms apart, page through the victory messages.
		for (int n = 0; n < 30 && !ended(battle); n++) {
			tap(Game.FIRE);
			Game.sleep(250);
		}
		assertTrue(ended(battle));
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		Game.closeMessages();
		return messages;
	}
}
