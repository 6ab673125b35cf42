// A troop battle event (/text/Party/<id>e): its condition and the BattleController actions it runs when the condition holds.
package unnamed;

import java.util.Vector;

public final class Event {
	// condition, all parts must hold: turn (-1 any turn; 0 the battle start) and, when span > 0, every span turns after it;
	// monsterIndex >= 0: that monster's HP at or below hpRate %; heroId > 0: that hero's HP at or below hpRate %.
	// An event with span 0 runs once; a repeating one at most once a turn.
	private int turn, span, monsterIndex, heroId, hpRate;
	private int ranTurn = -1;
	private Vector actions = new Vector();

	public Event(int turn, int span, int monsterIndex, int heroId, int hpRate) {
		this.turn = turn;
		this.span = span;
		this.monsterIndex = monsterIndex;
		this.heroId = heroId;
		this.hpRate = hpRate;
	}

	public void addAction(BattleController action) {
		actions.addElement(action);
	}

	private boolean lowHp(BattleSprite unit) {
		// Cross-multiplying keeps this in integers without division. For example, HP 30 of 100 at
		// hpRate 30 gives 3000 <= 3000, which holds.
		return unit.unit.hp * 100 <= hpRate * unit.getMaxHp();
	}

	// true when the condition holds now and the event has not yet run this turn
	public boolean isDue() {
		BattleCanvas stage = BattleCanvas.instance;
		int now = stage.turn;
		// With turn 2 and span 3 this holds on turns 2, 5, 8 and so on. With span 0 it holds only
		// on turn 2. With turn -1 it holds on every turn, and ranTurn still limits it to once a
		// turn.
		if (ranTurn == now || turn >= 0 && (span > 0 ? now < turn || (now - turn) % span != 0 : now != turn))
			return false;
		// An index past the troop's monsters makes the condition false rather than throwing.
		if (monsterIndex >= 0 && (monsterIndex >= stage.enemyUnits.length || !lowHp(stage.enemyUnits[monsterIndex])))
			return false;
		// The first battler with that id decides the result. A hero not in the battle makes the
		// condition false.
		if (heroId > 0) {
			for (int i = 0; i < stage.actors.length; i++)
				if (stage.actors[i].unit.id == heroId)
					return lowHp(stage.actors[i]);
			return false;
		}
		return true;
	}

	public void run() {
		// ranTurn is set before any action runs, so isDue is false again for the rest of this
		// turn.
		ranTurn = BattleCanvas.instance.turn;
		for (int i = 0; i < actions.size(); i++) {
			BattleController action = (BattleController) actions.elementAt(i);
			// Unknown action types are skipped.
			switch (action.type) {
			case 1: action.showText(); break;
			case 2: action.playMusic(); break;
			case 3: action.reloadBattleImage(); break;
			case 4: action.modifyStat(); break;
			case 5: action.changePartyState(); break;
			case 6: action.applyHealthToParty(); break;
			case 7: action.applyMpToParty(); break;
			case 8: action.transformEnemy(); break;
			case 9: action.suspendBattle(); break;
			case 10: action.applyHealthToEnemies(); break;
			case 11: action.applyMpToEnemies(); break;
			case 12: action.changeHeroSkill(); break;
			case 13: action.modifyTargetStat(); break;
			case 14: action.resumeBattle(); break;
			case 15: action.showLayerAnimated(); break;
			case 16: action.changeEnemyState(); break;
			case 17: action.resetParty(); break;
			case 18: action.resetEnemies(); break;
			case 19: action.replaceCharacter(); break;
			case 20: action.playEffect(); break;
			case 21: action.shakeLayer(); break;
			case 22: action.forceAction(); break;
			case 23: action.abortBattle(); break;
			}
		}
	}

	public static boolean hasPending(Vector events) {
		return events != null && events.size() > 0;
	}

	public static int countPending(Vector events) {
		// Unlike hasPending, this throws on a null vector.
		return events.size();
	}

	// drops the run-once events that have run; true while some event can still run
	public static boolean removeFinished(Vector events) {
		for (int i = events.size() - 1; i >= 0; i--) {
			Event event = (Event) events.elementAt(i);
			// Only events with span 0 that have run are dropped. Repeating events stay, even when
			// turn is -1.
			if (event.span <= 0 && event.ranTurn >= 0)
				events.removeElementAt(i);
		}
		return events.size() > 0;
	}
}
