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
	@org.junit.Rule public org.junit.rules.TestWatcher w = new org.junit.rules.TestWatcher() { protected void failed(Throwable e, org.junit.runner.Description d) { System.out.println("FAILED " + d); e.printStackTrace(System.out); } };
	static final int ATTACK = 0, SKILL = 1, ITEM = 2, ESCAPE = 3;

	@BeforeClass
	public static void newGame() {
		Game.start();
		Game.newGame();
		closeMessages();
	}

	@Test
	public void a_troopEventsRunAtTheBattleStartAndOnTurnTwo() {
		int attack = ((Number) Game.get(hero(0), "attack")).intValue();
		Object battle = fightVillager();
		// battle start (turn 0): a message (type 1), then the background picture changes (type 3), pause/resume (9, 14)
		Game.waitInMethod("BattleController", "showSpeechBubble", 10000);
		waitForCommands();
		assertEquals(64, ((javax.microedition.lcdui.game.Sprite) Game.get(battle, "background")).getWidth());
		assertEquals(Boolean.FALSE, Game.get(battle, "battleEnded"));
		assertEquals(attack, ((Number) Game.get(hero(0), "attack")).intValue());
		// turn 2 (every 2 turns): hero 1's strength + 1 (type 4)
		command(ATTACK);
		command(ATTACK);
		waitForCommands();
		command(ATTACK);
		command(ATTACK);
		Game.waitFor("turn 2's event", 20000, () -> ((Number) Game.get(hero(0), "attack")).intValue() == attack + 1);
		winAndCloseMessages(battle);
	}

	@Test
	public void b_aWonFightGivesExpGoldAndALevelUpWithItsStatsAndSkill() {
		// the first fight gave 18 EXP, less than the 20 level 1 needs
		assertEquals(18, ((Number) Game.get(hero(0), "exp")).intValue());
		assertEquals(1, ((Number) Game.get(hero(0), "level")).intValue());
		((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
		int money = ((Number) Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.money")).intValue();
		int maxHp = ((Number) Game.get(hero(0), "maxHp")).intValue();
		Object battle = fightVillager();
		waitForCommands();
		// hero 1: Skill, the fire ball (MP 3) on the first monster; GAME_C steps back to hero 1, who attacks instead
		command(SKILL);
		press(Game.FIRE, () -> num(battle, "actionIndex") == 1);
		assertEquals("火球", Game.get(battle, "input.name"));
		choose(battle);
		assertEquals(1, num(battle, "actorIndex"));
		press(Game.GAME_C, () -> num(battle, "actorIndex") == 0);
		command(ATTACK);
		command(ATTACK);
		Vector messages = winAndCloseMessages(battle);
		assertTrue(messages.toString(), messages.contains("獲得 經驗值 18") && messages.contains("阿明升級"));
		assertTrue(messages.toString(), messages.contains("習得治療"));
		assertEquals(2, ((Number) Game.get(hero(0), "level")).intValue());
		assertEquals(16, ((Number) Game.get(hero(0), "exp")).intValue());
		assertEquals(maxHp + 12, ((Number) Game.get(hero(0), "maxHp")).intValue());
		assertTrue(((Vector) Game.get(hero(0), "skills")).contains("3001003"));
		assertEquals(money + 22, ((Number) Game.get(Game.cls("current.RPGMIDlet"), "instance.inventory.money")).intValue());
		// back on the map, the win branch turned switch 2 on
		assertTrue(((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2]);
	}

	@Test
	public void c_anEscapeRunsTheEscapeBranchAlone() {
		((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
		Object battle = fightVillager();
		for (int round = 0; round < 20 && !ended(battle); round++) {
			waitForCommands();
			if (!ended(battle))
				command(ESCAPE);
		}
		Game.waitFor("the battle's end", 20000, () -> ended(battle));
		assertEquals(Boolean.TRUE, Game.get(battle, "paused"));
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		closeMessages();
		assertFalse(((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2]);
	}

	@Test
	public void d_aLostFightSaysAllDownThenRunsTheLoseBranch() {
		((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2] = false;
		// a worn-out party: 1 HP and no strength left
		int[] strength = new int[2];
		for (int i = 0; i < 2; i++) {
			strength[i] = ((Number) Game.get(hero(i), "attack")).intValue();
			Game.set(hero(i), "hp", 1);
			Game.set(hero(i), "attack", 0);
		}
		Object battle = fightVillager();
		while (!ended(battle) && ((Number) Game.get(battle, "state")).intValue() < 3) {
			waitForCommands();
			if (((Number) Game.get(battle, "state")).intValue() == 1)
				command(ATTACK);
		}
		assertEquals(4, ((Number) Game.get(battle, "state")).intValue());
		assertTrue(((Vector) Game.get(battle, "messages")).contains("全滅！"));
		Game.waitFor("the battle's end", 20000, () -> ended(battle));
		assertEquals(Boolean.FALSE, Game.get(battle, "ready"));
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		closeMessages();
		// the lose branch: its message, then everyone healed; not the win branch
		for (int i = 0; i < 2; i++) {
			assertEquals(Game.get(hero(i), "maxHp"), Game.get(hero(i), "hp"));
			Game.set(hero(i), "attack", strength[i]);
		}
		assertFalse(((boolean[]) Game.get(Game.cls("GameEngine"), "instance.settings.switches"))[2]);
	}

	/** Member i of the active party. */
	private static Object hero(int i) {
		Vector party = (Vector) Game.get(Game.cls("current.RPGMIDlet"), "instance.partyRoster.heroes");
		int n = 0;
		for (Object h : party)
			if ((Boolean) Game.get(h, "inParty") && n++ == i)
				return h;
		return null;
	}

	private static boolean ended(Object battle) {
		return (Boolean) Game.get(battle, "active");
	}

	/** Walks up to the villager (event 4), who walks toward the player, and talks to it until the battle starts. */
	private static Object fightVillager() {
		Object player = Game.get(Game.cls("GameEngine"), "instance.player");
		for (int n = 0; n < 60 && !Game.inMethod("BattleCanvas", "gameLoop"); n++) {
			Object villager = null;
			for (Object a : (Vector) Game.get(Game.cls("GameEngine"), "instance.level.screens"))
				if (((Integer) Game.get(a, "id")) == 4)
					villager = Game.get(a, "actor");
			int dc = num(villager, "col") - num(player, "col"), dr = num(villager, "row") - num(player, "row");
			int key = dc > 0 ? Game.RIGHT : dc < 0 ? Game.LEFT : dr > 0 ? Game.DOWN : Game.UP;
			if (num(player, "row") == 4 && Math.abs(dc) + Math.abs(dr) > 1)
				key = Game.DOWN; // a tree stands in row 4
			else if (dc != 0 && dr != 0)
				key = dr > 0 ? Game.DOWN : Game.UP;
			Game.press(key);
			if (Math.abs(dc) + Math.abs(dr) == 1) {
				Game.press(Game.FIRE);
				closeMessages(); // '來打一場!'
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

	private static int num(Object o, String field) {
		return ((Number) Game.get(o, field)).intValue();
	}

	/** Presses FIRE through the troop events' messages until a member's command menu shows or the battle ends. */
	private static void waitForCommands() {
		Object battle = Game.get(Game.cls("BattleCanvas"), "instance");
		long end = System.currentTimeMillis() + 60000;
		while (!(((Number) Game.get(battle, "state")).intValue() == 1 && ((Number) Game.get(battle, "actionIndex")).intValue() == 0
				&& !Game.inMethod("BattleController", "showSpeechBubble")) && !ended(battle)
				&& ((Number) Game.get(battle, "state")).intValue() < 3) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no command menu: state " + Game.get(battle, "state") + " speed " + Game.get(battle, "speed") + " ai " + Game.get(battle, "actionIndex") + " actor " + Game.get(battle, "actorIndex") + " msg " + Game.get(battle, "message") + " " + gameStack());
			if (Game.inMethod("BattleController", "showSpeechBubble"))
				Game.press(Game.FIRE);
			Game.sleep(100);
		}
	}

	/** One member's command: the icon (0 Attack .. 4 Auto), then FIRE; Attack also takes the first monster. */
	private static void command(int icon) {
		Object battle = Game.get(Game.cls("BattleCanvas"), "instance");
		while (num(battle, "maxLives") != icon) {
			int before = num(battle, "maxLives");
			press(Game.RIGHT, () -> num(battle, "maxLives") != before);
		}
		if (icon == ATTACK) {
			press(Game.FIRE, () -> num(battle, "actionIndex") == 1);
			choose(battle);
		} else if (icon == SKILL)
			press(Game.FIRE, () -> num(battle, "actionIndex") == 2);
		else
			press(Game.FIRE, () -> num(battle, "state") != 1 || "無法逃跑".equals(Game.get(battle, "message")));
	}

	/** FIRE on the target: the next member's turn comes, or the round starts. */
	private static void choose(Object battle) {
		int actor = num(battle, "actorIndex");
		press(Game.FIRE, () -> num(battle, "actionIndex") == 0 && (num(battle, "state") != 1 || num(battle, "actorIndex") != actor));
	}

	/** Presses the key again when the battle missed it (it reads the keys every fourth frame). */
	private static void press(int key, Game.Condition done) {
		for (int n = 0; n < 10; n++) {
			Game.press(key);
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end)
				if (done.holds())
					return;
				else
					Game.sleep(50);
		}
		throw new AssertionError("the key " + key + " did nothing");
	}

	/** Attacks the first monster with everyone each round until the victory, pages through its messages, closes the win branch's. */
	private static Vector winAndCloseMessages(Object battle) {
		while (((Number) Game.get(battle, "state")).intValue() != 3) {
			waitForCommands();
			if (((Number) Game.get(battle, "state")).intValue() == 1)
				command(ATTACK);
		}
		Vector messages = (Vector) Game.get(battle, "messages");
		for (int n = 0; n < 30 && !ended(battle); n++)
			Game.press(Game.FIRE);
		assertTrue(ended(battle));
		Game.waitInMethod("SpeechBubble", "typewrite", 10000);
		closeMessages();
		return messages;
	}

	/** Presses FIRE until no message of the map is on screen. */
	private static void closeMessages() {
		Game.sleep(300);
		while (Game.inMethod("SpeechBubble", "typewrite")) {
			Game.press(Game.FIRE);
			Game.sleep(200);
		}
	}
}
