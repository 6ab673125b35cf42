/*
 * Wraps one combatant on the battle screen: a unit's stats, its list of states and the lcdui
 * Sprite drawn for it. updateSprite clamps HP and MP against the maxima from getMaxHp and
 * getMaxMp, which scale the unit's base values by the combined state rates. It then picks a stance
 * from the HP left and reloads the image and frame sequence for that stance. Side 0 units switch
 * between three images by stance; other sides use one image and are hidden once HP reaches zero.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class BattleSprite {
	public Sprite sprite;
	public int[] pixels;
	public int posX;
	public int posY;
	public byte stance;
	public int[] hitBox =new int[4];
	private int[] offset;
	public int hitBoxCorner;
	public boolean active;
	public boolean enabled;
	public byte actionKind;
	public int actionId;
	public int targetIndex;
	public Vector states;
	public boolean immortal;
	public CharacterStats unit;
	public int width, height, side;
	public Sprite namePlate;
	/**
	 * Stance 0 sequence for side 0: each of frames 0 to 3 is held for four ticks, then the cycle
	 * repeats.
	 */
	public static final int[] normalFrames =new int[]{
	0,0,0,0,
	1,1,1,1,
	2,2,2,2,
	3,3,3,3,
	};
	/**
	 * Stance 1 sequence shows only frames 0 and 1, eight ticks each.
	 */
	public static final int[] weakFrames =new int[]{
	0,0,0,0,
	0,0,0,0,
	1,1,1,1,
	1,1,1,1,
	};



	public final void clampStats() {
		this.unit.hp = Math.max(Math.min(this.unit.hp, this.getMaxHp()), 0);
		this.unit.mp = Math.max(Math.min(this.unit.mp, this.getMaxMp()), 0);
	}

	public final void updateSprite() {
		clampStats();
		byte oldStance = this.stance;
		StringBuffer path = new StringBuffer();

		// A down state forces HP to zero before the stance is chosen, and an immortal unit is then
		// lifted back to 1 HP, so it never reaches stance 2.
		if (StateInfo.anyDown(this.states))
			this.unit.hp = 0;

		if (this.immortal && this.unit.hp <= 0)
			this.unit.hp = 1;

		// Integer division sets the threshold: with max HP 90, HP 31 and above gives stance 0, 1
		// to 30 gives stance 1, and 0 or below gives stance 2.
		if (this.unit.hp > this.getMaxHp() / 3) {
			this.stance = 0;
		} else if (this.unit.hp <= 0) {
			if (this.side == 1)
				this.sprite.setVisible(false);
			this.stance = 2;
			// Reaching zero HP clears every state, so the rates used by getMaxHp fall back to
			// their no-state values.
			this.states.removeAllElements();
		} else {
			this.stance = 1;
		}

		// A weak state overrides the stance chosen above, even stance 2.
		if (StateInfo.anyWeak(this.states)) {
			this.stance = 1;
		}

		if (this.side == 0) {
			path.append("effect/");
			switch (this.stance) {
				case 0:
					path.append(this.unit.normalSprite);
					break;
				case 1:
					path.append(this.unit.weakSprite);
					break;
				case 2:
					path.append(this.unit.downSprite);
					break;
				default:
					break;
			}
		} else {
			path.append("monster/");
			path.append(this.unit.imagePath);
		}

		// The old sprite is dropped only when a side 0 unit changes stance, because its image path
		// changed; otherwise the current sprite is passed back to loadSprite.
		if (this.side == 0 && oldStance != this.stance)
			this.sprite = null;

		this.sprite = BattleCanvas.loadSprite(this.sprite, "battle/",
				path.toString(), this.width, this.height);
		this.sprite.setPosition(this.posX, this.posY);

		// Stance 2, and every unit not on side 0, keeps whatever frame sequence the loaded sprite
		// already has.
		if (this.side == 0) {
			if (this.stance == 0) {
				this.sprite.setFrameSequence(normalFrames);
			} else if (this.stance == 1) {
				this.sprite.setFrameSequence(weakFrames);
			}
		}
	}

	public final int getMaxHp() {
		// Rates are percentages: index 0 scales HP, index 1 MP and index 4 speed; for example,
		// base 200 at rate 150 gives 200 * 150 / 100 = 300.
		int[] rates = StateInfo.combinedRates(this.states);
		return this.unit.getMaxHp(this.side) * rates[0] / 100;
	}

	public final int getMaxMp() {
		int[] rates = StateInfo.combinedRates(this.states);
		return this.unit.getMaxMp() * rates[1] / 100;
	}

	public final int getSpeed() {
		int[] rates = StateInfo.combinedRates(this.states);
		return this.unit.getSpeed() * rates[4] / 100;
	}

	public final int getHitBox(int index) {
		return hitBox[index];
	}


	public final void setOffset(int x, int y) {
		this.offset[0] = x;
		this.offset[1] = y;
	}

	public final int getOffset(int index) {
		return this.offset[index];
	}
	/**
	 * A new sprite starts enabled and active, with action kind 5 and no states.
	 */
	public BattleSprite(){
		this.offset =new int[2];
		this.enabled =true;
		this.active =true;
		this.actionKind =5;
		this.states =new Vector();
	}
}
