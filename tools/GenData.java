// GenData: writes the game's data files (/text), blank placeholder PNGs (/images) and silent MIDIs (/voice)
// into src/main/resources. Not part of the game JAR. Run from the project root (Java 17, no dependencies):
//     java tools/GenData.java
// Each section names the reader whose layout it writes (big-endian DataOutputStream, UTF = writeUTF). Output is rebuilt from scratch.
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;

public class GenData {
	/**
	 * A relative path, resolved against the working directory, hence running from the project
	 * root.
	 */
	static final String RES = "src/main/resources";

	// ids (the /text/<number> files share one folder: maps 15xxxxx, monsters 14xxxxx, items 11/12/13xxxxx, effect steps 16xxxxx)
	static final int MAP1 = 1500001, MAP2 = 1500002;
	static final int SLIME = 1400001, BAT = 1400002, KING = 1400003;
	static final int SWORD = 1100001, STAFF = 1100002, HELM = 1200001, ARMOR = 1200002, BOOTS = 1200003, RING = 1200004;
	static final int POTION = 1300001, ETHER = 1300002, REVIVE = 1300003, SCROLL = 1300004, KEY = 1300005;
	/**
	 * Skills and states are saved under /text/Skill and /text/State, so their ids never share the
	 * numbered folder.
	 */
	static final int ATTACK = 3001001, FIRE = 3001002, HEAL = 3001003, ALLFIRE = 3001004, BITE = 3001011, ROAR = 3001012;
	static final int POISON = 4001001, SLEEP = 4001002, GUARD = 4001003;
	static final int FX_HIT = 1600001, FX_MAGIC = 1600002, FX_BITE = 1600003, FX_PLAIN = 1600004;   // effect collections + step files
	/**
	 * Kept below 32768 because it goes through writeShort into the item's animation slot; a
	 * 16xxxxx id would wrap there.
	 */
	static final int FX_ITEM = 16001;   // item animation (the item field is a short): built-in sequence, no step file
	static final int TROOP1 = 1800001, TROOP2 = 1800002, TROOP3 = 1800003;
	static final int MAPFX = 1700001;   // /text/Effect/<id> map animation
	static final int CE_HEAL = 1, CE_SWITCH = 2;   // /text/ce<id>

	public static void main(String[] a) throws IOException {
		// clean() has to run first, or it would delete what the writers just produced. art()
		// recreates /icon.png, which clean() removes along with the folders.
		clean(); set(); heroes(); monsters(); items(); skills(); states(); troops(); effects(); commonEvents(); maps();
		art(); sound();
		System.out.println("written under " + RES);
	}

	// ---------- a tiny big-endian writer ----------
	static class W {
		/**
		 * All bytes stay in memory until save().
		 */
		final ByteArrayOutputStream bo = new ByteArrayOutputStream();
		final DataOutputStream d = new DataOutputStream(bo);
		/**
		 * The IOException is rethrown unchecked so the chained calls need no try block.
		 */
		W i(int... v) { try { for (int x : v) d.writeInt(x); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		/**
		 * writeShort keeps only the low 16 bits. -1 goes out as 0xFFFF, and an int above 32767
		 * reads back negative through readShort, so every value passed here must lie in
		 * -32768..32767.
		 */
		W h(int... v) { try { for (int x : v) d.writeShort(x); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		/**
		 * writeByte keeps only the low 8 bits, so a count above 255 wraps with no error. Every
		 * count prefix written through b() relies on its list staying that short.
		 */
		W b(int... v) { try { for (int x : v) d.writeByte(x); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W z(boolean... v) { try { for (boolean x : v) d.writeBoolean(x); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W l(long v) { try { d.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		/**
		 * writeUTF stores a 2-byte length followed by modified UTF-8, where each CJK character
		 * here takes 3 bytes. A string past 65535 encoded bytes fails with UTFDataFormatException,
		 * which is rethrown unchecked.
		 */
		W u(String... v) { try { for (String x : v) d.writeUTF(x); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		// Integer -> int, Boolean -> bool, String -> UTF (the types EventCommand & co. read)
		W args(Object... v) {
			// Anything that is not an Integer or a Boolean is cast to String. A Long, Short or
			// Character argument therefore throws ClassCastException, and a null gets as far as
			// writeUTF, which throws. Byte-sized and long fields go through b() and l() instead.
			for (Object o : v) { if (o instanceof Integer n) i(n); else if (o instanceof Boolean f) z(f); else u((String) o); }
			return this;
		}
		void save(String path) throws IOException { write(path, bo.toByteArray()); }
	}

	// removes the previous output so renamed files do not linger
	static void clean() throws IOException {
		// Only these paths are removed; anything else under RES is left in place.
		for (String d : new String[] {"/text", "/images", "/voice", "/icon.png"}) {
			Path p = Paths.get(RES + d);
			if (Files.exists(p))
				try (var all = Files.walk(p)) { for (Path f : all.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(f); }
		}
	}

	static void write(String path, byte[] data) throws IOException {
		Path p = Paths.get(RES + path);
		// Parent folders are created on demand, and Files.write replaces any file already there.
		Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	// ---------- /text/set: screen size, title, version ----------
	static void set() throws IOException {
		// The screen is 128 x 160, the same size as the full-screen pictures in art().
		new W().i(128, 160).u("小小勇者", "1.0").save("/text/set");
	}

	// ---------- heroes: /text/Hero/<id>, /text/Lv/<id> ----------
	static final String[] HERO_NAMES = {"阿明", "小芳", "大熊", "小雪", "老李"};

	static void heroes() throws IOException {
		for (int n = 1; n <= 5; n++) {
			int id = 1001000 + n;
			String pic = "h" + n + ".png";   // every picture slot names the same file (sizes per folder in art())
			W w = new W().u(HERO_NAMES[n - 1]);
			// Exactly ten picture names must follow the hero name.
			for (int k = 0; k < 10; k++) w.u(pic);   // title, portrait, normal, weak, down, field, menu, icon, description, profession
			// Eight ints; maxLevel 10 matches the ten rows written to /text/Lv.
			w.i(n, 1, 10, ATTACK, 0, 0, 0, 0);       // classId, level, maxLevel (the Lv table has 10 levels), attackSkillId (the normal attack skill), weaponType, armorType, skillPoints, growthType
			// The count byte 5 must match the five slot ids after it; only hero 1 starts equipped.
			w.b(5).i(n == 1 ? SWORD : 0, n == 1 ? HELM : 0, 0, 0, 0);   // equipment per slot: weapon, head, body, accessory, ring
			// Skill ids go out as UTF strings, not ints, after a byte count, e.g. "3001001".
			String[] sk = n == 2 ? new String[] {"" + ATTACK, "" + HEAL, "" + FIRE} : new String[] {"" + ATTACK, "" + FIRE};
			w.b(sk.length).u(sk);
			// Two rows of (level, learn, forget). At level 2 the hero learns HEAL and forgets
			// nothing; at level 3 it learns ALLFIRE and forgets FIRE. The count byte must equal
			// the number of rows that follow.
			w.b(2).i(2, HEAL, 0, 3, ALLFIRE, FIRE);   // learn table: (level, learn, forget)
			w.i(24, 32, 6, 8, 18, 24);                // battle frame w, h, hit points x1,y1,x2,y2
			w.save("/text/Hero/" + id);
			W lv = new W();
			// Hero 1 at level 1 gets 20 exp to next, HP 50 + 12 + 5 = 67, MP 20, strength 12, hit
			// 91 % and evade 6 %. Hero 5 at level 10 gets 2000 exp and HP 195.
			for (int level = 1; level <= 10; level++)   // exp to next, max HP, max MP, strength, constitution, agility (critical %), wisdom, hit %, evade %, magic attack
				lv.i(20 * level * level, 50 + 12 * level + 5 * n, 15 + 5 * level, 10 + 2 * level, 6 + 2 * level, 8 + level, 8 + 2 * level, 90 + level, 5 + level, 8 + 2 * level);
			lv.save("/text/Lv/" + id);
		}
	}

	// ---------- monsters /text/<id> ----------
	static final int DROP_COUNT = 3;   // CharacterStats.DROP_COUNT: drop-table rows

	static void monster(int id, String name, String pic, int hp, int atk, int exp, int gold, int[] skills, int[] drops) throws IOException {
		W w = new W().u(name, pic);
		// hp, mp, strength, constitution, agility, wisdom, hit %, level, max level, EXP reward, (exp to next), gold, evade %, magic attack, guard %, 2 unused
		w.i(hp, 20, atk, 4, 6, 6, 90, 1, 1, exp, 0, gold, 5, 8, 10, 0, 0);   // hit 90: the hero evades 5 + level %
		w.i(8, 8, 24, 24);                               // hit-box x1,y1,x2,y2
		// Three skill rows of (id, chance), with unfilled rows getting id -1 and chance 0. skills
		// must hold whole pairs, since an odd length throws ArrayIndexOutOfBoundsException, and
		// pairs past the third are dropped. The slime gets BITE 80, ROAR 20, then -1 0.
		for (int k = 0; k < 3; k++) w.i(k * 2 < skills.length ? skills[k * 2] : -1, k * 2 < skills.length ? skills[k * 2 + 1] : 0);
		// DROP_COUNT rows of three ints, zero-filled once drops runs out. drops must have a length
		// that is a multiple of 3, and rows past DROP_COUNT are dropped.
		for (int k = 0; k < DROP_COUNT; k++) w.i(k * 3 < drops.length ? drops[k * 3] : 0, k * 3 < drops.length ? drops[k * 3 + 1] : 0, k * 3 < drops.length ? drops[k * 3 + 2] : 0);
		// Every monster gets the same list: one immune state, SLEEP.
		w.b(1).i(SLEEP);                                 // immune states
		w.save("/text/" + id);
	}

	static void monsters() throws IOException {
		monster(SLIME, "史萊姆", "slime.png", 30, 9, 8, 10, new int[] {BITE, 80, ROAR, 20}, new int[] {POTION, 500, 0});
		monster(BAT, "蝙蝠", "bat.png", 22, 11, 10, 12, new int[] {BITE, 100}, new int[] {ETHER, 300, 0, POTION, 1000, 2});
		monster(KING, "史萊姆王", "king.png", 90, 14, 40, 80, new int[] {BITE, 60, ROAR, 40}, new int[] {REVIVE, 1000, 0});
	}

	// ---------- items /text/<id> (field meanings: CameraView's comment) ----------
	// kind: 0 weapon, 1 head, 2 body, 3 accessory, 4 ring, 5 consumable; target: 1 one ally, 2 all allies, 3 one dead ally, 4 all incl. dead;
	// scope: 0 anywhere, 1 battle only, 2 field only; power > 0 heals HP; classes: the hero classes that may equip it
	static void item(int id, String name, int kind, String descr, int price, int power, int mp, int def, int atk,
			int target, int scope, int eventId, boolean quest, int[] classes, int[] addStates, int[] removeStates) throws IOException {
		// The id is stored inside the file as well as in its name. Every item except ETHER gets a
		// stack limit of 99.
		W w = new W().i(id).u(name).i(kind).u(descr).b(0).i(price).b(id == ETHER ? 5 : 99);   // min count, price, stack limit (ether 5: the shop's 'bag full')
		// Twelve shorts, so power, MP and the bonuses must fit a signed short.
		w.h(FX_ITEM, power, mp, def, atk, id == BOOTS ? 2 : 1, 0, 0, 0, 0, 0, 0);   // animation, HP, MP, defence bonus, attack bonus, required level (boots: 2, the menu's level check), 6 unused
		// sellable is the negation of quest, so KEY (a quest item with price 0) is written as not
		// sellable.
		w.h(0).b(target).z(quest).b(scope).i(eventId).b(0).z(!quest).b(0);   // (unused), target, quest item, scope, event, (unused), sellable, (unused)
		w.b(classes.length); for (int c : classes) w.i(c);
		// The count is length / 2 and each pair is (state id, byte). An odd-length array throws on
		// the last k + 1.
		w.b(addStates.length / 2); for (int k = 0; k < addStates.length; k += 2) w.i(addStates[k]).b(addStates[k + 1]);
		w.b(removeStates.length / 2); for (int k = 0; k < removeStates.length; k += 2) w.i(removeStates[k]).b(removeStates[k + 1]);
		w.save("/text/" + id);
	}

	static void items() throws IOException {
		// Class ids 1..5 match the classId each hero gets, which is its number n in heroes().
		int[] none = {}, all = {1, 2, 3, 4, 5};
		item(SWORD, "銅劍", 0, "攻擊+5", 100, 0, 0, 0, 5, 0, 0, 0, false, all, none, none);
		item(STAFF, "木杖", 0, "攻擊+2", 60, 0, 0, 0, 2, 0, 0, 0, false, new int[] {2, 4}, none, none);
		item(HELM, "皮帽", 1, "防禦+2", 50, 0, 0, 2, 0, 0, 0, 0, false, all, none, none);
		item(ARMOR, "皮甲", 2, "防禦+4", 120, 0, 0, 4, 0, 0, 0, 0, false, all, none, none);
		item(BOOTS, "布鞋", 3, "防禦+1", 40, 0, 0, 1, 0, 0, 0, 0, false, all, none, none);
		item(RING, "銀戒", 4, "防禦+1", 200, 0, 0, 1, 0, 0, 0, 0, false, all, none, none);
		item(POTION, "藥草", 5, "回復HP50", 10, 50, 0, 0, 0, 1, 0, 0, false, none, none, new int[] {POISON, 100});
		item(ETHER, "魔水", 5, "回復MP20", 30, 0, 20, 0, 0, 1, 0, 0, false, none, none, none);
		item(REVIVE, "仙丹", 5, "復活一人", 100, 30, 0, 0, 0, 3, 0, 0, false, none, none, none);
		item(SCROLL, "傳音符", 5, "呼叫公共事件", 20, 0, 0, 0, 0, 0, 2, CE_HEAL, false, none, none, none);
		item(KEY, "鑰匙", 5, "重要物品", 0, 0, 0, 0, 0, 0, 2, 0, true, none, none, none);
	}

	// ---------- skills /text/Skill/<id> ----------
	// target: 1 one ally, 2 all allies, 3 one dead ally, 4 all allies incl. dead, 5 one monster, 6 all monsters, 7 self
	static void skill(int id, String name, String descr, int icon, int target, int effect, int mp, int power, int fieldUse, int variance, int[] add, int[] rem) throws IOException {
		W w = new W().u(name, descr).i(icon, target, fieldUse, effect, mp, power);
		// fieldUse is written a second time here, so one value fills both the slot after target
		// and this level slot.
		w.i(0, 0, 0, 0, 0, 0).i(fieldUse).i(0, 0).i(variance);   // 6 unused, level (menu usability), 2 unused, variance %
		// Same pair layout as the item state lists, so an odd-length array throws here too.
		w.b(add.length / 2); for (int k = 0; k < add.length; k += 2) w.i(add[k]).b(add[k + 1]);
		w.b(rem.length / 2); for (int k = 0; k < rem.length; k += 2) w.i(rem[k]).b(rem[k + 1]);
		w.save("/text/Skill/" + id);
	}

	static void skills() throws IOException {
		int[] none = {};
		skill(ATTACK, "攻擊", "普通攻擊", 0, 5, FX_HIT, 0, 0, 1, 0, none, none);
		skill(FIRE, "火球", "火焰傷害", 1, 5, FX_MAGIC, 3, 20, 1, 10, new int[] {POISON, 30}, none);
		skill(HEAL, "治療", "回復HP", 2, 1, FX_PLAIN, 4, -40, 0, 0, none, new int[] {POISON, 100, SLEEP, 100});
		skill(ALLFIRE, "火海", "全體火焰", 3, 6, FX_MAGIC, 8, 15, 1, 10, none, none);
		skill(BITE, "咬", "怪物攻擊", 0, 1, FX_BITE, 0, 6, 1, 10, new int[] {POISON, 20}, none);
		skill(ROAR, "吼叫", "全體怪物攻擊", 1, 2, FX_BITE, 0, 4, 1, 10, new int[] {SLEEP, 20}, none);
	}

	// ---------- states /text/State/<id> ----------
	static void state(int id, String name, boolean dot, int level, boolean ko, int group, int turns, int icon, boolean weak, int atkRate, int defRate) throws IOException {
		// The five bytes are group, turns, two fixed 50s and icon. ko is followed by two false
		// flags.
		W w = new W().u(name).z(dot).b(level).z(ko, false, false).b(group, turns, 50, 50, icon).z(weak);
		w.h(100, 100, atkRate, defRate, 100, 100, 100, 100, 100, 100, 100, 100, 100);   // StateInfo rates %: hp mp attack defense speed magic equipAttack equipDefense accuracy evasion crit power wisdom
		// Two zero bytes close the record.
		w.b(0).b(0);
		w.save("/text/State/" + id);
	}

	static void states() throws IOException {
		state(POISON, "中毒", true, 5, false, 0, 3, 0, true, 100, 100);
		state(SLEEP, "睡眠", false, 0, false, 1, 2, 1, false, 100, 50);
		state(GUARD, "守護", false, 0, false, 0, 3, 2, false, 100, 150);
	}

	// ---------- troops /text/Party/<id> and <id>e ----------
	static void troops() throws IOException {
		// A troop is a count byte, then (monster id, x, y) per monster, then the background and
		// the battle music. The music names must be among the battle tracks sound() writes.
		new W().b(2).i(SLIME, 20, 40, BAT, 70, 30).u("field.png", "2201001.mid").save("/text/Party/" + TROOP1);
		new W().b(1).i(BAT, 40, 40).u("cave.png", "2201002.mid").save("/text/Party/" + TROOP2);
		new W().b(2).i(KING, 30, 30, SLIME, 80, 50).u("cave.png", "2201001.mid").save("/text/Party/" + TROOP3);
		troopEvents();
	}

	// <id>e: bool noEscape; slots (int 1, bool hidden, bool immortal) per monster; events: condition (turn (-1 any, 0 start), span (repeat
	// every n turns, 0 once), monster index (-1 none) or hero id (0 none) whose HP is at or below hp%, hp%), then actions (byte type, args)
	static void troopEvents() throws IOException {
		// The slot count 2 matches the two monsters saved for TROOP1. The last int is the event
		// count and must equal the events written below (4). Likewise, each event's int after its
		// condition must equal its action count: 7, 3, 5 and 3.
		W w = new W().z(false).i(2).i(1).z(false, false).i(1).z(false, false).i(4);
		w.i(0, 0, -1, 0, 0).i(7);                                          // battle start:
		w.b(1).u("小心! 怪物出現了");                                        //  1 text
		w.b(2).z(false).u("2201003.mid").z(false, false);                    //  2 music change
		w.b(3).u("flash.png");                                               //  3 battle picture
		w.b(21).l(50).i(4, 3);                                               // 21 shake (ms, count, distance)
		// The byte 5 is the length of the frame sequence and must match the five ints after it.
		w.b(20).i(24, 32, 5, 40, 40).b(5).i(0, 1, 2, 3, 4).l(80).u("boom.png").z(false);   // 20 effect (frame w, h, count, x, y, sequence, ms, image, clear at end)
		w.b(9).b(14);                                                        //  9 pause / 14 resume animation
		w.i(2, 2, -1, 0, 0).i(3);                                          // turn 2, 4, 6 ...:
		w.b(4).z(true).b(2).i(1, 1001001);                                   //  4 hero stat +1 (stat 2)
		w.b(6).z(true).i(10).z(true).z(false);                               //  6 party HP +10 (all, no zero)
		w.b(7).z(true).i(5).z(false).i(1001001);                             //  7 hero MP +5
		w.i(-1, 0, 0, 0, 50).i(5);                                         // monster 0 at half HP:
		w.b(1).u("史萊姆生氣了");
		w.b(13).z(true).b(2).i(3, 0);                                        // 13 monster stat +3 (stat 2 attack)
		w.b(16).z(true).i(GUARD, 0);                                         // 16 monster state on
		w.b(10).z(true).i(5).z(false).i(0);                                  // 10 monster HP +5
		w.b(11).z(false).i(5).z(true);                                       // 11 monsters' MP -5
		w.i(-1, 0, -1, 1001001, 30).i(3);                                  // hero 1 at 30% HP:
		w.b(5).z(false).i(POISON).z(true);                                   //  5 party state off (all)
		w.b(5).z(true).i(GUARD).z(false).i(1001001);                         //  5 hero state on
		w.b(22).z(true).i(1).b(1).i(ROAR, 0).z(true);                        // 22 monster 1 uses a skill now (all heroes: target 0, as the AI gives; -1 is for one target)
		w.save("/text/Party/" + TROOP1 + "e");
		w = new W().z(false).i(1).i(1).z(false, false).i(1);
		w.i(1, 0, -1, 0, 0).i(3);                                          // turn 1:
		w.b(1).u("蝙蝠在吸血!");
		w.b(12).z(true).z(true).u("" + ALLFIRE).i(1001001);                   // 12 hero 1 learns a skill
		w.b(17).z(false).i(1001001);                                         // 17 hero 1 fully restored
		w.save("/text/Party/" + TROOP2 + "e");
		// Slot 1 starts hidden until action 15 shows it; two events follow.
		w = new W().z(true).i(2).i(1).z(false, false).i(1).z(true, false).i(2);   // boss: no escape, monster 1 hidden
		w.i(1, 0, -1, 0, 0).i(2);                                          // turn 1:
		w.b(1).u("援軍來了!");
		w.b(15).i(1);                                                        // 15 show hidden monster 1
		w.i(-1, 0, 0, 0, 40).i(4);                                         // boss at 40% HP:
		w.b(8).i(0, SLIME);                                                  //  8 monster 0 turns into another monster
		w.b(18).z(false).i(1);                                               // 18 monster 1 fully restored
		w.b(19).i(1001001, 1001004);                                         // 19 hero 1 swapped for hero 4
		w.b(12).z(false).z(true).u("" + ALLFIRE).i(1001004);                  // 12 hero 4 forgets a skill
		w.save("/text/Party/" + TROOP3 + "e");
	}

	// ---------- effects: /text/EffectCollection/<id>, step files /text/<id>, map effects /text/Effect/<id> ----------
	static void effects() throws IOException {
		// length, A w/h, B w/h, offset x/y, hit point, anchor, builtin, image A, image B
		new W().h(25, 24, 32, 24, 32, 0, 0, 0).i(0).z(true).u("hit.png", "hit.png").save("/text/EffectCollection/" + FX_PLAIN);
		// Length 25 with the builtin flag set, as for FX_PLAIN, so no step file is written for
		// these two.
		new W().h(25, 24, 32, 24, 32, 0, 0, 0).i(0).z(true).u("heal.png", "heal.png").save("/text/EffectCollection/" + FX_ITEM);
		// Collections without the builtin flag get a step file whose step count must equal this
		// length: 8 for FX_HIT and FX_MAGIC, 6 for FX_BITE.
		new W().h(8, 24, 32, 24, 32, 0, 0, 0).i(0).z(false).u("hit.png", "slash.png").save("/text/EffectCollection/" + FX_HIT);
		new W().h(8, 24, 32, 24, 32, 0, 0, 1).i(0).z(false).u("fire.png", "fire.png").save("/text/EffectCollection/" + FX_MAGIC);
		new W().h(6, 24, 32, 24, 32, 0, 0, 0).i(0).z(false).u("bite.png", "bite.png").save("/text/EffectCollection/" + FX_BITE);
		// step files: short N (= the collection's length), short mode (0 one target, 1 each target: hero actions; 16 monster actions), then N steps
		steps(FX_HIT, 0, new int[][] {{2, 1}, {1}, {3, 0, 4}, {3, 1, 4, 5, 0, 7, 2, 0}, {3, 2, 4, 5, 1, 8, -2, 0}, {3, 3, 4, 5, 2}, {3, 4, 4, 5, 3}, {13}});
		steps(FX_MAGIC, 1, new int[][] {{2, 1}, {1}, {3, 0, 4}, {3, 1, 4, 6, 0, 9, 2, 0}, {3, 2, 4, 6, 1, 10, -2, 0}, {6, 2}, {6, 3}, {6, 4}});
		steps(FX_BITE, 16, new int[][] {{1}, {15, 4, 0}, {5, 0, 19, 21, 0}, {5, 1, 17, 0}, {5, 2, 17, 1, 16, -4, 0}, {13}});
		// map effect: image, x/y tile offset, frames, per-frame ms
		new W().u("spark.png").i(0, 1, 4).i(100, 100, 100, 100).save("/text/Effect/" + MAPFX);
	}

	// steps in play order: the battle counts its step from N down to 1 and the first block in the file is step N
	static void steps(int id, int mode, int[][] st) throws IOException {
		// N is taken from the array, so it matches the collection only when the caller passes
		// exactly that many steps.
		W w = new W().h(st.length, mode);
		// Each step is a short length followed by its values as shorts, so every value in a step
		// must fit a signed short.
		for (int[] step : st) w.h(step.length).h(step);
		w.save("/text/" + id);
	}

	// ---------- maps /text/<mapId>: header, collision, three layers, then the event stream ----------
	// map cells: '.' grass, ':' path, '~' water (animated, blocked), '#' wall, 'T' tree, 't' table (blocked), 'R' roof (top layer), 'D' door
	static final String[] MAP1_ROWS = {
		"##############",
		"#.RRRR.......#",
		"#............#",
		"#...:::::....#",
		"#...:..T.....#",
		"#...:........#",
		"#...:::::::::D",
		"#.T..........#",
		"#............#",
		"#.........~~.#",
		"#..t......~~.#",
		"##############"};
	static final String[] MAP2_ROWS = {
		"##########",
		"#........#",
		"#..t.....#",
		"#........#",
		"#........#",
		"#...:....#",
		"D::::....#",
		"#........#",
		"#........#",
		"#...T....#",
		"#........#",
		"##########"};

	static W mapHeader(String name, String[] rows, int[] warps, int startX, int startY, String bgm) {
		W w = new W().u(name).i(3).u("ground.png", "middle.png", "top.png");
		w.b(1).b(3, 4, 3, 4, 8);   // ground: one animated tile (water, tiles 3/4 every 8 ticks) = cell value -1
		w.b(0).b(0);               // middle, top: none
		// The warp count is warps.length / 3, so warps must come in whole triples.
		w.b(2).i(rows[0].length(), rows.length, 0, warps.length / 3).i(warps);   // draw sprites after the middle layer; W, H; warps (from map, x, y)
		// A start position is written only when the map has warps; both maps here have one.
		if (warps.length > 0) w.i(startX, startY);
		w.u(bgm);
		// Cells go out row-major with W = rows[0].length(), so every row must be as long as the
		// first or later cells shift. 'D' and 'R' cells stay walkable.
		for (String r : rows) for (char c : r.toCharArray()) w.b("#~Tt".indexOf(c) >= 0 ? 1 : 0);   // collision
		// '~' gets -1, the animated tile declared in the header, while ':' and 'D' share ground
		// tile 2.
		for (String r : rows) for (char c : r.toCharArray()) w.h(c == ':' || c == 'D' ? 2 : c == '~' ? -1 : c == '#' ? 5 : 1);   // ground
		for (String r : rows) for (char c : r.toCharArray()) w.h(c == '#' ? 1 : c == 'T' ? 2 : c == 'D' ? 3 : c == 't' ? 4 : 0);   // middle
		for (String r : rows) for (char c : r.toCharArray()) w.h(c == 'R' ? 1 : 0);   // top
		return w;
	}

	static void maps() throws IOException {
		// The door is at (13, 6), and arrival from map 2 is at (12, 6), just inside it. On map 2
		// the door is at (0, 6) and arrival from map 1 is at (1, 6).
		W w = mapHeader("村莊", MAP1_ROWS, new int[] {MAP2, 12, 6}, 3, 4, "2205002.mid");
		map1Events(w);
		w.save("/text/" + MAP1);
		w = mapHeader("森林", MAP2_ROWS, new int[] {MAP1, 1, 6}, 2, 6, "2205003.mid");
		map2Events(w);
		w.save("/text/" + MAP2);
	}

	// ---------- event stream helpers ----------
	// EventCommand types (pairing: the switch in Trigger.dispatchCommands; record layouts: the EventCommand(DataInputStream, byte) reader and the command classes' headers)
	static final int MUSIC = 4, URL = 46, WAIT = 44, CALL = 45, ENDING = 35, INPUT = 20, MENU = 39, NOWAIT = 41;
	static final int PARTY = 5, SWITCH = 6, VAR = 7, SELF = 8, HEAL_ALL = 10, SE = 12, SKIN = 14, ITEM = 15, MONEY = 16, PIC = 17,
		FRAMES = 18, VIBRATE = 21, TITLE = 22, SHAKE = 23, WEATHER = 24, TINT = 25, FADE = 26, SCROLL_PIC = 27, UNTINT = 28,
		ERASE_PIC = 29, ROTATE = 30, ERASE_SCROLL = 31, STOP_ANIM = 32, SAVE = 33, STOP_MUSIC = 34, RETURN = 36, EXIT = 40, WIPE = 42;

	// op 100: an event (id = its self-switch byte, col, row)
	static void actor(W w, int id, int col, int row) { w.b(100).i(id, col, row); }
	static void endActor(W w) { w.b(101); }
	// op 102: a page. trigger 0 only by a common event, 1 touch, 2 action key facing it, 3 autorun / parallel, 4 action key on its tile;
	// conditions -1 = none: switch, self-switch bit; move 0 fixed, 1 random, 2 toward the player, 3 route (then route = true, after op 103/107s)
	static void page(W w, int trigger, int sw, int self, String image, int move, boolean route, boolean through) {
		// Op 102 carries the route flag, so a route page must come after its op 103 / 107 steps,
		// as event 5 shows.
		w.b(102, route ? 1 : 0).z(true).b(trigger).h(sw, -1, -1, 0).b(self);
		w.b(2, 30, move).z(true, false).u(image).b(1).z(true, false, through, false).b(0).z(false);   // speed (px per step), frequency, move, loop, ignore walls, image, frame, walk anim, step anim, through, fixed dir, layer, lock
	}
	static void endPage(W w) { w.b(104); }
	// op 105: build a command; op 106 adds it to the page, ops 116..121 (D E F A B C) to a branch list
	static void cmd(W w, int type, Object... args) { w.b(105, type).args(args); }
	static void add(W w) { w.b(106); }
	static void to(W w, int op, int group) { w.b(op).i(group); }
	static void c(W w, int type, Object... args) { cmd(w, type, args); add(w); }
	// message (type 1): no colours, instant, with frame, at the bottom, no picture
	static void msg(W w, String text) { w.b(105, 1).b(0).u(text).i(0).z(true).i(2).i(0); }
	static void say(W w, String text) { msg(w, text); add(w); }
	// move-route step (op 107): 0-3 up/down/left/right, 4 random, 5/6 toward/away, 7 forward, 8 back, 9 jump, 10 wait, 11-14 face, 15 speed, 16 frequency
	static void step(W w, int type, int a1, int a2) { w.b(107).b(type, a1, a2); }

	static void map1Events(W w) {
		// 1 guide: action key; message with portrait, name label, second picture and a coloured span; a 3-way choice
		actor(w, 1, 5, 3);
		page(w, 2, -1, -1, "npc1.png", 0, false, false);
		w.b(105, 1).b(1).i(0xff4040, 0, 2).u("勇者!\n歡迎來到村莊.").i(30).z(true).i(2).i(1).z(true).u("村長").i(0xffffff, 0x000000, 0).u("face.png").z(true).u("face2.png").i(8, 8);
		add(w);
		w.b(105, 1).b(0).u("看上面的圖片").i(0).z(true).i(1).i(3).z(false).u("face.png").z(false).i(1);   // picture above the box, centred
		add(w);
		// Group 0's three branch lists are opened and filled (116..118) before the op 19 choice
		// that names group 0 is built and added.
		to(w, 110, 0); to(w, 111, 0); to(w, 112, 0);
		cmd(w, PARTY, true, 1001002); to(w, 116, 0);   // choice 1: hero 2 joins
		msg(w, "小芳加入了"); to(w, 116, 0);
		cmd(w, PARTY, false, 1001002); to(w, 117, 0);  // choice 2: hero 2 leaves
		msg(w, "小芳離開了"); to(w, 117, 0);
		w.b(11).i(1001001, ALLFIRE); to(w, 118, 0);    // choice 3: hero 1 learns a skill (op 11)
		msg(w, "阿明學會了火海"); to(w, 118, 0);
		w.b(19).i(0, 2).u("加入").i(0).u("離開").i(0).u("學技能").i(2).i(0, -1);   // choice: group 0, bottom; the 3rd only while switch 1 is on (cond n = switch n-1); the cursor starts on choice 1 (-1)
		add(w);
		endPage(w); endActor(w);

		// 2 a page that changes with switch 1 (later pages win when their condition holds)
		actor(w, 2, 8, 3);
		page(w, 2, -1, -1, "npc2.png", 0, false, false);
		say(w, "開關1關著. 我來打開.");
		c(w, SWITCH, 1, true);
		c(w, VAR, 1, 1, 0, 1, 0);        // variable 1 += 1
		c(w, VAR, 2, 0, 2, 1, 6);        // variable 2 = random 1..6
		c(w, VAR, 3, 0, 1, 2, 0);        // variable 3 = variable 2
		endPage(w);
		page(w, 2, 1, -1, "npc3.png", 0, false, false);
		say(w, "開關1開著. 我來關上.");
		c(w, SWITCH, 1, false);
		c(w, VAR, 1, 3, 0, 2, 0);        // variable 1 *= 2
		c(w, VAR, 4, 0, 0, 17, 0);       // variable 4 = 17, then -= 3, /= 4, %= 2 (1)
		c(w, VAR, 4, 2, 0, 3, 0);
		c(w, VAR, 4, 4, 0, 4, 0);
		c(w, VAR, 4, 5, 0, 2, 0);
		endPage(w);
		page(w, 0, 9, -1, "npc3.png", 0, false, false);   // trigger 0: never runs on the map (switch 9: a page with no condition would hide pages 1-2)
		say(w, "(不會出現)");
		endPage(w);
		endActor(w);

		// 3 random walker: items and money
		actor(w, 3, 10, 3);
		page(w, 2, -1, -1, "npc3.png", 1, false, false);
		say(w, "送你東西!");
		c(w, ITEM, POTION, true, 0, 3);        // gain 3 herbs
		c(w, ITEM, ETHER, true, 0, 1);
		c(w, ITEM, REVIVE, true, 0, 1);
		c(w, ITEM, SCROLL, true, 0, 1);
		c(w, ITEM, KEY, true, 0, 1);
		c(w, ITEM, POTION, false, 0, 1);       // lose 1 herb
		c(w, MONEY, true, 0, 500);             // gain 500
		c(w, MONEY, false, 0, 20);             // lose 20
		c(w, MONEY, true, 1, 1);               // gain variable[1]
		endPage(w); endActor(w);

		// 4 walks toward the player: battle with win, lose and escape branches
		actor(w, 4, 11, 7);
		page(w, 2, -1, -1, "npc4.png", 2, false, false);
		say(w, "來打一場!");
		// The same order for a battle: ops 113..115 open group 1, ops 119..121 fill the win, lose
		// and escape lists, and the op 2 battle naming group 1 comes last.
		to(w, 113, 1); to(w, 114, 1); to(w, 115, 1);
		msg(w, "你贏了!"); to(w, 119, 1);
		cmd(w, SWITCH, 2, true); to(w, 119, 1);
		msg(w, "你輸了... 但沒有結束."); to(w, 120, 1);
		cmd(w, HEAL_ALL); to(w, 120, 1);
		msg(w, "你逃走了."); to(w, 121, 1);
		// In each battle here the three flags after the group line up with the lists opened: all
		// three here, only win for event 5, and win and lose for the boss.
		w.b(2).i(TROOP1).z(true).i(1).z(true, true, true);
		add(w);
		endPage(w); endActor(w);

		// 5 walks a route (right, right, wait, left, left, face down; loops): battle with no lose branch, then moves the player
		actor(w, 5, 2, 8);
		// The route is written ahead of the page because page() is told route = true.
		w.b(103); step(w, 3, 0, 0); step(w, 3, 0, 0); step(w, 10, 20, 0); step(w, 2, 0, 0); step(w, 2, 0, 0); step(w, 12, 0, 0);
		page(w, 2, -1, -1, "npc5.png", 3, true, false);
		say(w, "打不贏就遊戲結束喔!");
		to(w, 113, 2);
		msg(w, "厲害!"); to(w, 119, 2);
		w.b(2).i(TROOP2).z(true).i(2).z(true, false, false);
		add(w);
		w.b(103); step(w, 8, 0, 0); step(w, 10, 100, 0); step(w, 15, 2, 0); step(w, 16, 20, 0); step(w, 9, 0, 0); step(w, 7, 0, 0); step(w, 12, 0, 0);
		w.b(9).i(-1).z(false, false);          // run that route on the player (-1), respecting walls
		add(w);
		endPage(w); endActor(w);

		// 6 shop that sells to the player (buy), 7 shop that buys from the player (sell)
		actor(w, 6, 6, 9);
		page(w, 2, -1, -1, "npc6.png", 0, false, false);
		w.b(108); for (int id : new int[] {SWORD, STAFF, HELM, ARMOR, BOOTS, RING, POTION, ETHER, REVIVE}) w.b(109).i(id);
		w.b(3).u("shop.png", "武器防具店", "你已經有/n個了", "", "", "").i(1, 2);   // buy, prices x 2
		add(w);
		say(w, "歡迎再來!");                   // the event goes on after the shop
		endPage(w); endActor(w);
		actor(w, 7, 8, 9);
		page(w, 2, -1, -1, "npc6.png", 0, false, false);
		w.b(108); for (int id : new int[] {SWORD, HELM, POTION, ETHER, SCROLL}) w.b(109).i(id);
		w.b(3).u("shop.png", "收購店", "", "", "", "").i(2, 2);
		add(w);
		endPage(w); endActor(w);

		// 8 invisible touch tile (touch pages run while the player stands on them, so it walks the player off): sound effect, music, snow
		actor(w, 8, 3, 7);
		page(w, 1, -1, -1, "", 0, false, true);
		c(w, SE, 1, "2202001.mid");
		c(w, STOP_MUSIC, false, 0);            // a playing BGM is only resumed by type 4: stop it first
		c(w, MUSIC, "2205004.mid");
		c(w, WEATHER, 30, 2, 1);               // 30 snowflakes, speed 2, snow
		say(w, "下雪了 (音樂換了).");
		c(w, WEATHER, 0, 0, 0);                // weather off (rain then starts from no particle arrays)
		c(w, WEATHER, 30, 4, 2);               // rain
		say(w, "下雨了.");
		c(w, WEATHER, 20, 4, 3);               // storm
		say(w, "暴風雨.");
		c(w, WEATHER, 0, 0, 0);                // weather off
		c(w, STOP_MUSIC, true, 1);             // fade the music out in 1 s
		c(w, MUSIC, "2205002.mid");
		w.b(103); step(w, 0, 0, 0);
		w.b(9).i(-1).z(false, false);          // the player steps up, off the tile
		add(w);
		endPage(w); endActor(w);

		// 9 the door (touch): transfer to map 2
		actor(w, 9, 13, 6);
		page(w, 1, -1, -1, "", 0, false, true);
		c(w, 0, MAP2);
		endPage(w); endActor(w);

		// 10 autorun once: a welcome, then self-switch A turns it off (page 2 has trigger 0)
		actor(w, 10, 0, 0);
		page(w, 3, -1, -1, "", 0, false, true);
		c(w, PARTY, true, 1001001);            // the party: heroes 1 and 3
		c(w, PARTY, true, 1001003);
		say(w, "按方向鍵走路.\n按5對話.\n站在告示牌上按5查看.\n走進門口就到森林.");   // four lines: two pages of three
		c(w, SELF, 2, true);                   // self-switches C and D on, B and D off (C stays)
		c(w, SELF, 3, true);
		c(w, SELF, 1, false);
		c(w, SELF, 3, false);
		// Self-switch A (0) is set last. Page 2 has self-switch 0 as its condition, so from then
		// on the trigger-0 page applies and the autorun does not repeat.
		c(w, SELF, 0, true);
		endPage(w);
		page(w, 0, -1, 0, "", 0, false, true);
		endPage(w); endActor(w);

		// 11 sign (stand on it, action key): pictures, screen effects, sprite and animation
		actor(w, 11, 12, 2);
		page(w, 4, -1, -1, "sign.png", 0, false, true);
		c(w, PIC, "pic.png", 30, 40);          // show picture at (30,40)
		c(w, ROTATE, 5);                       // rotate it 90 degrees (Sprite.TRANS_ROT90)
		c(w, WAIT, 500);
		c(w, ERASE_PIC);
		c(w, SCROLL_PIC, "scroll.png", 0, 64, 48, 30, 40, 20);   // scroll up in a 64x48 window at (30,40), 20 ms a pixel
		c(w, ERASE_SCROLL);
		c(w, TINT, 100, 255, 0, 0, 5);         // red tint (alpha 100 over 5 steps)
		c(w, FADE, 0, 0, 0, 0, 5);             // fade to black in 5 steps
		c(w, SHAKE, 3, 50, 400);               // shake 3 px every 50 ms for 400 ms (the tint stays on meanwhile)
		c(w, UNTINT);
		c(w, VIBRATE, 200);
		c(w, FRAMES, 0);                       // walking frames (facing down) on this sign
		c(w, SKIN, -1, "h2.png", 1);           // player sprite -> h2.png
		w.b(105, 13).i(MAPFX, -1).z(true, true).i(0); add(w);   // looping sparkle on the player
		c(w, WAIT, 500);
		c(w, STOP_ANIM);
		c(w, SKIN, -1, "hero.png", 1);         // back to hero.png
		w.b(105, 13).i(MAPFX, 11).z(false, false).i(0); add(w); // one sparkle on this sign
		c(w, WIPE, 0, 0);
		w.b(103); step(w, 5, 0, 0); step(w, 6, 0, 0);
		w.b(9).i(12).z(false, false);          // the elder (actor 12) steps toward the player, then away from it
		add(w);
		endPage(w); endActor(w);

		// 12 the elder: conditional branches (all kinds), heal, common events, save, menu flags, link
		actor(w, 12, 1, 3);
		page(w, 2, -1, -1, "npc2.png", 0, false, false);
		int group = 3;
		Object[][] conds = {{0, 1, 0}, {1, 1, 2}, {2, 2, 3}, {3, POTION, 2}, {4, 2, 3}, {5, 1}, {6, "hero.png", "h2.png"}, {7, 1001002}};
		String[] names = {"變數1等於0", "變數1>=2", "變數2<=3", "藥草>=2", "站在(2,3)", "開關1開", "主角圖是hero.png", "小芳在隊中"};
		for (int k = 0; k < conds.length; k++) {
			// Group 3 is reused for every condition. Each pass opens it, fills both branches, and
			// hands it to the op 37 command before the next pass.
			to(w, 113, group); to(w, 114, group);
			msg(w, names[k] + ": 是"); to(w, 119, group);
			// Variables 10..17 record each result: 1 for then, 2 for else.
			cmd(w, VAR, 10 + k, 0, 0, 1, 0); to(w, 119, group);   // variable 10 + k: 1 then, 2 else
			msg(w, names[k] + ": 否"); to(w, 120, group);
			cmd(w, VAR, 10 + k, 0, 0, 2, 0); to(w, 120, group);
			w.b(37).i(group).b((Integer) conds[k][0]);
			// Only condition type 6 carries two strings; every other type writes its remaining
			// entries as ints.
			if (conds[k].length == 3 && conds[k][1] instanceof String) w.u((String) conds[k][1], (String) conds[k][2]);
			else for (int j = 1; j < conds[k].length; j++) w.i((Integer) conds[k][j]);
			add(w);
		}
		c(w, HEAL_ALL);
		say(w, "全員恢復了.");
		c(w, CALL, CE_HEAL);                   // common event ce1 (trigger 0: runs at once)
		c(w, SWITCH, 3, true);
		c(w, CALL, CE_SWITCH);                 // common event ce2 (trigger 3: runs because switch 3 is on)
		c(w, MENU, false);
		c(w, MENU, true);
		c(w, INPUT, false);
		c(w, INPUT, true);
		c(w, NOWAIT, true);
		say(w, "(這句不等按鍵)");
		c(w, NOWAIT, false);
		c(w, SAVE);
		to(w, 110, 4); to(w, 111, 4);
		cmd(w, URL, "http://www.example.com/"); to(w, 116, 4);
		// Only choice 1 has a branch list (op 116, group 4).
		w.b(19).i(4, 2).u("開網頁").i(0).u("不要").i(0).u("").i(0).i(0, 1);   // the cursor starts on choice 2 (1), which does nothing
		add(w);
		c(w, RETURN);
		say(w, "(RETURN 之後不會出現)");
		endPage(w); endActor(w);
	}

	static void map2Events(W w) {
		// 1 the door back to map 1 (touch)
		actor(w, 1, 0, 6);
		page(w, 1, -1, -1, "", 0, false, true);
		c(w, 0, MAP1);
		endPage(w); endActor(w);

		// 2 title animations
		actor(w, 2, 3, 3);
		page(w, 2, -1, -1, "npc1.png", 0, false, false);
		c(w, TITLE, 1);                        // title intro
		c(w, TITLE, 0);                        // opening scroll
		endPage(w); endActor(w);

		// 3 the ending (credits, chapter-clear save), then back to the title
		actor(w, 3, 5, 3);
		page(w, 2, -1, -1, "npc4.png", 0, false, false);
		say(w, "故事結束了.");
		c(w, ENDING, 0, false);
		c(w, EXIT);
		endPage(w); endActor(w);

		// 4 exit to the title
		actor(w, 4, 7, 3);
		page(w, 2, -1, -1, "npc5.png", 0, false, false);
		say(w, "回到標題畫面.");
		c(w, EXIT);
		say(w, "(EXIT 之後不會出現)");
		endPage(w); endActor(w);

		// 5 boss: no escape (troop flag); win and lose branches
		actor(w, 5, 5, 8);
		page(w, 2, -1, -1, "npc6.png", 0, false, false);
		to(w, 113, 0); to(w, 114, 0);
		msg(w, "打倒了魔王!"); to(w, 119, 0);
		msg(w, "被魔王打敗了."); to(w, 120, 0);
		cmd(w, HEAL_ALL); to(w, 120, 0);
		w.b(2).i(TROOP3).z(true).i(0).z(true, true, false);
		add(w);
		endPage(w); endActor(w);

		// 6 parallel: snow once switch 2 (set by winning the first battle) is on, once
		actor(w, 6, 9, 0);
		// Page 1 runs only while switch 2 is on. Setting self-switch A moves the event to page 2,
		// whose trigger is 0, so the snow command runs once.
		page(w, 3, 2, -1, "", 0, false, true);
		c(w, WEATHER, 20, 3, 1);               // snow
		c(w, SELF, 0, true);
		endPage(w);
		page(w, 0, -1, 0, "", 0, false, true);
		endPage(w); endActor(w);
	}

	// ---------- common events /text/ce<id>: byte trigger (0 run now, 3 only if switch), short switch, then opcodes ----------
	static void commonEvents() throws IOException {
		// Trigger 0 with switch -1 written as a short, so CE_HEAL has no switch condition.
		W w = new W().b(0).h(-1);
		say(w, "傳音符: 全員恢復!");
		c(w, HEAL_ALL);
		c(w, SE, 1, "2202001.mid");
		w.save("/text/ce" + CE_HEAL);
		// Trigger 3 on switch 3, and the event turns switch 3 off itself.
		w = new W().b(3).h(3);
		say(w, "開關3開著: 公共事件執行.");
		c(w, SWITCH, 3, false);
		w.b(11).i(1001003, HEAL); add(w);      // hero 3 learns 治療 (op 11 in a common event)
		w.save("/text/ce" + CE_SWITCH);
	}

	// ---------- art: plain placeholder PNGs; each frame (fw x fh) one plain colour, frames alternate in shade ----------
	static void png(String path, int w, int h, int fw, int fh, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color base = new Color(rgb);
		int cols = w / fw;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Frame index in row-major order, with cols = w / fw. A width that is not a
				// multiple of fw leaves a partial column with its own index, and an fw or fh of 0
				// divides by zero.
				int k = (y / fh) * cols + x / fw;
				Color c = base;
				// Frames cycle through four shades: brighter while k % 8 is below 4, darker
				// otherwise. Frame 2 is brightened twice, frame 5 darkened once, and frame 8 is
				// back to the base colour.
				for (int n = 0; n < k % 4; n++) c = k % 8 < 4 ? c.brighter() : c.darker();
				img.setRGB(x, y, c.getRGB());
			}
		// normalize() folds "../icon.png" into RES + "/icon.png", outside /images. tiles() does
		// not normalize, so its paths must stay below /images.
		Path p = Paths.get(RES + "/images/" + path).normalize();
		Files.createDirectories(p.getParent());
		ImageIO.write(img, "png", p.toFile());
	}

	static void png(String path, int w, int h, int rgb) throws IOException { png(path, w, h, w, h, rgb); }

	// a tileset: one plain colour per 16x16 tile
	static void tiles(String path, int... rgb) throws IOException {
		// Each colour gets 16 pixels of width, so tile n of the set is rgb[n], starting at x =
		// 16n.
		BufferedImage img = new BufferedImage(16 * rgb.length, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb[x / 16]);
		Path p = Paths.get(RES + "/images/" + path);
		Files.createDirectories(p.getParent());
		ImageIO.write(img, "png", p.toFile());
	}

	static final int GREY = 0x808080, DARK = 0x303040, LIGHT = 0xd0d0c0, RED = 0xc03030, BLUE = 0x3050c0, GREEN = 0x30a040, GOLD = 0xd0a020, WHITE = 0xf0f0f0;

	static void art() throws IOException {
		png("../icon.png", 16, 16, GOLD);   // the MIDlet icon named in the JAR manifest (/icon.png)
		// map tilesets (ground: grass, dirt, water a, water b, floor, sand; middle: wall, tree, door, table; top: roof, leaves)
		tiles("map/ground.png", 0x48a048, 0x9c7a48, 0x3070d0, 0x4890f0, 0xb0a080, 0xe0d090);
		tiles("map/middle.png", 0x605860, 0x206020, 0x8a4a20, 0xa07040);
		tiles("map/top.png", 0xa03028, 0x307830);
		// walking sheets: 3 x 4 frames of 16 x 16 (rows: down, up, left, right)
		png("man/manempty.png", 48, 64, 16, 16, 0x000000);
		png("man/hero.png", 48, 64, 16, 16, 0xe04040);
		int[] heroColour = {0xe04040, 0x4060e0, 0x8a5a2a, 0xe0e0ff, 0x606060};
		for (int n = 1; n <= 5; n++) {
			String pic = "h" + n + ".png";
			png("man/" + pic, 48, 64, 16, 16, heroColour[n - 1]);
			png("battle/effect/" + pic, 120, 32, 24, 32, heroColour[n - 1]);   // battle poses: 5 frames of 24 x 32
			png("battle/" + pic, 216, 18, 54, 18, heroColour[n - 1]);          // name plate: 4 frames of 54 x 18
			png("info/" + pic, 32, 32, heroColour[n - 1]);                     // portrait / icon
		}
		String[] npcs = {"npc1.png", "npc2.png", "npc3.png", "npc4.png", "npc5.png", "npc6.png", "sign.png"};
		int[] npcColour = {0xf0a000, 0xa000f0, 0x00c0c0, 0xc0c000, 0xf060a0, 0x60a0f0, 0x806040};
		for (int k = 0; k < npcs.length; k++) png("man/" + npcs[k], 48, 64, 16, 16, npcColour[k]);
		// title and start-up
		png("title/title.png", 128, 160, 0x203060);
		png("title/select.png", 64, 14, GOLD);
		png("title/text.png", 200, 16, 40, 16, LIGHT);
		png("title/state.png", 8, 8, RED);
		png("title/pushanykey.png", 80, 12, WHITE);
		png("title/gold.png", 80, 16, 16, 16, GOLD);
		// Nineteen frames of 32 x 32 in a single strip.
		png("title/e7play.png", 19 * 32, 32, 32, 32, 0x404080);
		png("title/saveupdata.png", 128, 160, 0x304030);
		png("title/systemcursor.png", 8, 8, RED);
		png("title/speakwait.png", 8, 8, WHITE);
		png("title/speakframe_new.png", 42, 56, 14, 56, 0x203080);
		png("title/story.png", 128, 240, 0x402020);
		png("title/over.png", 128, 160, 0x400000);
		png("title/cloud.png", 64, 32, WHITE);
		png("title/frame.png", 128, 160, 0x6080a0);
		png("title/logo.png", 100, 40, GOLD);
		png("title/openimage.png", 128, 160, 0x205020);
		png("title/opentext.png", 100, 20, WHITE);
		png("title/openframe.png", 128, 160, 0x202020);
		// field menu and save
		png("info/savebar.png", 120, 40, 0x405060);
		png("info/savebar_ok.png", 120, 40, 0x406040);
		png("info/bar_orange.png", 3, 3, 1, 3, 0xf08020);
		png("info/info_command_select.png", 115, 12, 23, 12, GOLD);
		png("info/info_command_lock.png", 125, 14, 25, 14, GREY);
		png("info/info_updown.png", 30, 12, 15, 12, WHITE);
		for (String f : new String[] {"info_cursor", "info_leftright", "info_sub", "plus", "nagative"}) png("info/" + f + ".png", 8, 8, RED);
		png("info/info_moneybar.png", 64, 12, DARK);
		png("info/info_statebar.png", 120, 20, DARK);
		png("info/info_params.png", 60, 80, 0x304050);
		png("info/info_select_targetbg.png", 100, 60, 0x304050);
		for (String f : new String[] {"info_cmd_initbg", "info_cmd_statebg", "info_cmd_skillbg", "info_cmd_itembg", "info_cmd_eqbg", "info_cmd_systembg"})
			png("info/" + f + ".png", 128, 160, 0x202838);
		// numbers (10 digits), bars (3 frames), icons (13 x 13 frames)
		png("current/red_number_s.png", 70, 7, 7, 7, RED);
		png("current/blue_number_s.png", 70, 7, 7, 7, BLUE);
		png("current/white_number_s.png", 70, 7, 7, 7, WHITE);
		png("current/green_number_m.png", 70, 10, 7, 10, GREEN);
		png("current/white_number_m.png", 70, 10, 7, 10, WHITE);
		png("current/white_number_l.png", 90, 13, 9, 13, WHITE);
		png("current/bar_red.png", 3, 3, 1, 3, RED);
		png("current/bar_blue.png", 3, 3, 1, 3, BLUE);
		png("current/item_icon.png", 78, 13, 13, 13, 0x80a0c0);
		png("current/skill_icon.png", 52, 13, 13, 13, 0xc080a0);
		png("current/speakwait.png", 8, 8, WHITE);
		// battle
		png("battle/command_bottom.png", 128, 24, DARK);
		png("battle/command_select.png", 115, 12, 23, 12, GOLD);
		png("battle/finger.png", 30, 14, 15, 14, WHITE);
		png("battle/miss.png", 20, 8, WHITE);
		png("battle/immune.png", 24, 8, WHITE);
		png("battle/bar.png", 40, 4, GREEN);
		png("battle/state_bg.png", 40, 20, DARK);
		png("battle/mp_cost.png", 30, 10, BLUE);
		png("battle/state_icon.png", 45, 20, 15, 20, 0xa040a0);
		png("battle/flash.png", 64, 32, WHITE);                       // troop event: show picture
		png("battle/background/field.png", 128, 80, 0x508040);
		png("battle/background/cave.png", 128, 80, 0x404050);
		png("battle/monster/slime.png", 32, 24, 0x40c0a0);
		png("battle/monster/bat.png", 32, 24, 0x604080);
		png("battle/monster/king.png", 48, 40, 0x2080ff);
		for (String f : new String[] {"hit.png", "slash.png", "fire.png", "bite.png", "heal.png", "boom.png"})
			png("battle/effect/" + f, 120, 32, 24, 32, f.startsWith("f") ? 0xff6020 : f.startsWith("h") ? 0xffff80 : 0xffffff);
		// shop
		png("transaction/number_money.png", 70, 9, 7, 9, GOLD);
		png("transaction/number_addability.png", 70, 7, 7, 7, GREEN);
		png("transaction/number_delability.png", 70, 7, 7, 7, RED);
		png("transaction/icon.png", 78, 13, 13, 13, 0x80a0c0);
		png("transaction/arrow.png", 22, 7, 11, 7, WHITE);
		for (String f : new String[] {"cursor", "yesnocursor", "add", "del", "equipment_using"}) png("transaction/" + f + ".png", 8, 8, RED);
		png("transaction/atk.png", 16, 8, RED);
		png("transaction/def.png", 16, 8, BLUE);
		png("transaction/money_frame.png", 64, 14, DARK);
		png("transaction/buybackground.png", 128, 160, 0x283020);
		png("transaction/explainbackground.png", 168, 19, DARK);
		// message portraits and shop speakers, pictures, map effects
		png("speak/face.png", 32, 32, 0xf0c090);
		png("speak/face2.png", 24, 24, 0x90c0f0);
		png("speak/shop.png", 32, 32, 0xc09060);
		png("showimage/pic.png", 64, 48, 0x8040c0);
		png("showimage/scroll.png", 64, 200, 0x40a0c0);
		png("effect/snow.png", 48, 16, 16, 16, WHITE);
		png("effect/rain.png", 48, 16, 16, 16, 0x8080ff);
		png("effect/spark.png", 64, 16, 16, 16, 0xffff40);
	}

	// ---------- sound: a silent Standard MIDI File (26 bytes) for every name the code and the data play ----------
	static final byte[] MIDI = {0x4D, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60, 0x4D, 0x54, 0x72, 0x6B, 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};

	static void sound() throws IOException {
		// Every name the data plays must appear in one of these lists. The maps use
		// 2205002..2205004 and 2202001; the troops use 2201001..2201003.
		for (String f : new String[] {"logo.mid", "2205001.mid", "2205005.mid", "2205002.mid", "2205003.mid", "2205004.mid", "2202001.mid"})
			write("/voice/sound/" + f, MIDI);
		for (String f : new String[] {"2201001.mid", "2201002.mid", "2201003.mid", "2201004.mid", "2201005.mid"})
			write("/voice/battle/music/" + f, MIDI);
	}
}
