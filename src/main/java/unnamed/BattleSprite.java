package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class BattleSprite {
	public Sprite sprite;
	public int[] frames;
	public int posX;
	public int posY;
	public byte effectType;
	public int[] values =new int[4];
	private int[] offset;
	public int spriteCount;
	public boolean active;
	public boolean enabled;
	public byte frameDelay;
	public int playTime;
	public int elapsed;
	public Vector targets;
	public boolean looping;
	public CharacterStats unit;
	public int width, height, category;
	public Sprite overlay;
	public static final int[] frameCycleA =new int[]{
	0,0,0,0,
	1,1,1,1,
	2,2,2,2,
	3,3,3,3,
	};
	public static final int[] frameCycleB =new int[]{
	0,0,0,0,
	0,0,0,0,
	1,1,1,1,
	1,1,1,1,
	};



	public final void clampStats() {
		this.unit.hp = Math.max(Math.min(this.unit.hp, this.getLimitA()), 0);
		this.unit.mp = Math.max(Math.min(this.unit.mp, this.getLimitB()), 0);
	}

	public final void updateSprite() {
		clampStats();
		byte stance = this.effectType;
		StringBuffer path = new StringBuffer();

		if (StateInfo.anyBlocking(this.targets))
			this.unit.hp = 0;

		if (this.looping && this.unit.hp <= 0)
			this.unit.hp = 1;

		if (this.unit.hp > this.getLimitA() / 3) {
			this.effectType = 0;
		} else if (this.unit.hp <= 0) {
			if (this.category == 1)
				this.sprite.setVisible(false);
			this.effectType = 2;
			this.targets.removeAllElements();
		} else {
			this.effectType = 1;
		}

		if (StateInfo.anyActive(this.targets)) {
			this.effectType = 1;
		}

		if (this.category == 0) {
			path.append("effect/");
			switch (this.effectType) {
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

		if (this.category == 0 && stance != this.effectType)
			this.sprite = null;

		this.sprite = BattleCanvas.loadSprite(this.sprite, "battle/",
				path.toString(), this.width, this.height);
		this.sprite.setPosition(this.posX, this.posY);

		if (this.category == 0) {
			if (this.effectType == 0) {
				this.sprite.setFrameSequence(frameCycleA);
			} else if (this.effectType == 1) {
				this.sprite.setFrameSequence(frameCycleB);
			} else {
				return;
			}
		}
	}

	public final int getLimitA() {
		int[] rates = StateInfo.combinedRates(this.targets);
		return this.unit.getMaxHp(this.category) * rates[0] / 100;
	}

	public final int getLimitB() {
		int[] rates = StateInfo.combinedRates(this.targets);
		return this.unit.getMaxMp() * rates[1] / 100;
	}

	public final int getLimitE() {
		int[] rates = StateInfo.combinedRates(this.targets);
		return this.unit.getSpeed() * rates[4] / 100;
	}

	public final int getValue(int index) {
		return values[index];
	}


	public final void setOffset(int x, int y) {
		this.offset[0] = x;
		this.offset[1] = y;
	}

	public final int getOffset(int index) {
		return this.offset[index];
	}
	public BattleSprite(){
	    this.posX = 0;
        this.posY = 0;
        this.offset =new int[2];
	    this.enabled =true;
        this.active =true;
        this.frameDelay =5;
        this.targets =new Vector();
        this.looping =false;
        this.overlay =null;
    }
}
