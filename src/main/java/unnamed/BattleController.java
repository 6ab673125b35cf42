/*
 * Runs scripted battle events against the live BattleCanvas. Each public method carries out one
 * event using parameters that the caller has stored in this instance's public fields: target,
 * amount, direction, sizes, names and delays. The stage is captured from BattleCanvas.instance
 * when the controller is built. Party members are picked by unit id, enemies by their index in
 * enemyUnits, and applyToAll replaces either choice with every unit. Transform, reveal, effect,
 * shake, speech, forced-action and music-fade events each run their own loop that draws, flushes
 * and sleeps on the calling thread until it finishes.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleController {
	/**
	 * Adds or removes amount HP on party sprites chosen by unit id, or on all of them. It then
	 * repaints and flushes at once, so the change is visible before the method returns. Nothing
	 * happens when BattleCanvas.integrityOk14() returns true.
	 */
	public final void applyHealthToParty() {
		if (BattleCanvas.integrityOk14()) {
			return;
		} else {
			// The sign comes from increase. For example, amount 50 with increase false gives a
			// delta of -50.
			int delta = (increase) ? amount : -amount;

			BattleSprite[] units = stage.actors;
			if (applyToAll) {
				for (int index = 0; index < units.length; index++) {
					applyHealth(units[index], delta);
					units[index].updateSprite();
				}

			} else {
				for (int index = 0; index < units.length; index++) {
					if (units[index].unit.id == targetId) {
						applyHealth(units[index], delta);
						units[index].updateSprite();
					}
				}
			}

			stage.needsRedraw = true;
			stage.paintFrame();
			stage.gameCanvas.flushGraphics();
		}
	}

	/**
	 * Units already at 0 HP are left untouched, so healing cannot revive them here. A result of 0
	 * or below becomes 1 unless allowZero is set, in which case it is stored as computed. For
	 * example, hp 30 and delta -50 give -20, which is stored as 1, or as -20 with allowZero.
	 */
	private void applyHealth(BattleSprite unit, int delta) {
		if (BattleCanvas.integrityOk18()) {
			return;
		}

		int health = unit.unit.hp + delta;

		// The sum was taken first, but the zero check uses the stored hp, so the delta is not
		// applied to a 0-HP unit.
		if (unit.unit.hp == 0) {
			return;
		}
		unit.unit.hp = (health > 0) ? health : (allowZero ? health : 1);

		unit.updateSprite();

	}

	/**
	 * This is the enemy counterpart of applyHealthToParty. It selects by targetIndex and does no
	 * repaint of its own, so the new HP shows only on the next frame drawn elsewhere.
	 */
	public final void applyHealthToEnemies() {
		int delta = (this.increase) ? this.amount : -this.amount;
		BattleSprite[] units = stage.enemyUnits;
		if (this.applyToAll) {
			for (int index = 0; index < units.length; index++) {
				this.applyHealth(units[index], delta);
			}

		} else {
			for (int index = 0; index < units.length; index++) {
				if (index == this.targetIndex) {
					this.applyHealth(units[index], delta);
				}
			}
		}
	}

	/**
	 * Changes MP for party sprites matched by unit id, or all of them, and then repaints
	 * immediately.
	 */
	public final void applyMpToParty() {
		int delta = (this.increase) ? this.amount : -this.amount;
		BattleSprite[] units = stage.actors;
		if (this.applyToAll) {
			for (int index = 0; index < units.length; index++) {
				addMp(units[index], delta);
			}

		} else {
			for (int index = 0; index < units.length; index++) {
				if (units[index].unit.id == this.targetId) {
					addMp(units[index], delta);
				}
			}
		}

		stage.needsRedraw = true;
		stage.paintFrame();
		stage.gameCanvas.flushGraphics();
	}

	/**
	 * The raw sum is written with no bound of its own, and the result is left to clampStats on the
	 * sprite.
	 */
	private static void addMp(BattleSprite unit, int delta) {
		int mp = unit.unit.mp + delta;

		unit.unit.mp = mp;
		unit.clampStats();
	}

	/**
	 * The enemy version selects by targetIndex and, unlike the party version, does not repaint.
	 */
	public final void applyMpToEnemies() {
		int delta = (this.increase) ? this.amount : -this.amount;

		BattleSprite[] units = stage.enemyUnits;

		if (this.applyToAll) {
			for (int index = 0; index < units.length; index++) {
				addMp(units[index], delta);
			}

		} else {
			for (int index = 0; index < units.length; index++) {
				if (index == this.targetIndex) {
					addMp(units[index], delta);
				}

			}
		}
	}

	/**
	 * The same state id goes into a different argument slot of applyStates depending on increase.
	 * When increase is set, the first id array is null and the second holds stateId; otherwise the
	 * first holds stateId and the second is null. Each array is paired with a byte value of 100.
	 */
	public final void changePartyState() {
		BattleSprite[] units = this.stage.actors;
		if (this.applyToAll) {
			for (int index = 0; index < units.length; index++) {
				StateInfo.applyStates(units[index], (this.increase) ? null
						: (new int[] { this.stateId }),
						(new byte[] { 100 }), (!this.increase) ? null
								: (new int[] { this.stateId }),
						(new byte[] { 100 }));
			}
		} else {
			for (int index = 0; index < units.length; index++) {
				if (units[index].unit.id == this.targetId) {
					StateInfo.applyStates(units[index], (this.increase) ? null
							: (new int[] { this.stateId }),
							(new byte[] { 100 }), (!this.increase) ? null
									: (new int[] { this.stateId }),
							(new byte[] { 100 }));
				}

			}
		}
	}

	public final void changeEnemyState() {
		// select the target monster by index rather than id
		BattleSprite[] units = this.stage.enemyUnits;
		if (this.applyToAll) {
			for (int index = 0; index < units.length; index++) {
				StateInfo.applyStates(units[index], (this.increase) ? null
						: (new int[] { this.stateId }),
						(new byte[] { 100 }), (!this.increase) ? null
								: (new int[] { this.stateId }),
						(new byte[] { 100 }));
			}
		} else {
			for (int index = 0; index < units.length; index++) {
				if (index == this.targetIndex) {
					StateInfo.applyStates(units[index], (this.increase) ? null
							: (new int[] { this.stateId }),
							(new byte[] { 100 }), (!this.increase) ? null
									: (new int[] { this.stateId }),
							(new byte[] { 100 }));
				}

			}
		}

	}

	/**
	 * Clears every state and refills HP and MP to the sprite's maximums, for the hero with
	 * targetId or for all heroes.
	 */
	public final void resetParty() {
		BattleSprite[] sprites = this.stage.actors;
		if (this.applyToAll) {

			for (int index = 0; index < sprites.length; index++) {
				sprites[index].states.removeAllElements();
				sprites[index].unit.hp = sprites[index].getMaxHp();
				sprites[index].unit.mp = sprites[index].getMaxMp();
				sprites[index].updateSprite();
			}
		} else {
			for (int index = 0; index < sprites.length; index++) {
				if (sprites[index].unit.id == this.targetId) {
					sprites[index].states.removeAllElements();
					sprites[index].unit.hp = sprites[index].getMaxHp();
					sprites[index].unit.mp = sprites[index]
							.getMaxMp();
					sprites[index].updateSprite();
				}
			}
		}

	}

	/**
	 * Besides refilling HP and MP, this makes the enemy sprite visible again. It also drops its
	 * cached pixel array in monsterPixels, so a later fade or transform works from a fresh image.
	 */
	public final void resetEnemies() {
		BattleSprite[] sprites = this.stage.enemyUnits;
		if (this.applyToAll) {
			for (int index = 0; index < sprites.length; index++) {
				sprites[index].states.removeAllElements();
				sprites[index].unit.hp = sprites[index].getMaxHp();
				sprites[index].unit.mp = sprites[index].getMaxMp();
				sprites[index].sprite.setVisible(true);
				sprites[index].updateSprite();
				this.stage.monsterPixels[index] = null;
			}

		} else {
			for (int index = 0; index < sprites.length; index++) {
				if (index == this.targetIndex) {
					sprites[index].states.removeAllElements();
					sprites[index].unit.hp = sprites[index].getMaxHp();
					sprites[index].unit.mp = sprites[index]
							.getMaxMp();
					sprites[index].sprite.setVisible(true);
					sprites[index].updateSprite();
					this.stage.monsterPixels[index] = null;
				}
			}
		}
	}

	/**
	 * Sets the stage's suspended flag unless BattleCanvas.integrityOk14() returns true.
	 * resumeBattle clears the same flag.
	 */
	public final void suspendBattle() {
		if (BattleCanvas.integrityOk14()) {
			return;
		} else {
			stage.suspended = true;
		}

	}

	public final void resumeBattle() {
		stage.suspended = false;
	}

	/**
	 * Edits the hero's skill list in the party roster rather than a battle sprite. Adding is
	 * skipped when skillIdText is already present, so no duplicates appear. Removing deletes only
	 * the first match.
	 */
	public final void changeHeroSkill() {
		CharacterStats hero = RPGMIDlet.instance.partyRoster.findHero(targetId);
		if (hero == null) {
			return;
		}

		Vector skillIds = hero.getSkillIds();

		if (this.increase) {

			for (int index = 0; index < skillIds.size(); index++) {
				String knownId = (String) skillIds.elementAt(index);
				if (knownId.equals(this.skillIdText)) {
					return;
				}
			}
			hero.getSkillIds().addElement(this.skillIdText);
		} else {
			for (int index = 0; index < skillIds.size(); index++) {
				String knownId = (String) skillIds.elementAt(index);
				if (knownId.equals(this.skillIdText)) {
					skillIds.removeElementAt(index);
					return;
				}
			}
		}
	}

	/**
	 * Fades the target enemy out over 10 frames and then swaps in monster monsterId. The old image
	 * is loaded into monsterPixels, and the sprite is hidden so that only the fading copy is
	 * drawn.
	 */
	public final void transformEnemy() {
		stage.monsterPixels[this.targetIndex] = stage.loadMonsterImage(
				stage.enemyUnits[this.targetIndex],
				stage.enemyUnits[this.targetIndex].unit.imagePath, 0);

		stage.enemyUnits[targetIndex].sprite.setVisible(false);

		int counter = 0;
		boolean done = false;

		int width = stage.enemyUnits[targetIndex].sprite.getWidth();
		int height = stage.enemyUnits[targetIndex].sprite.getHeight();
		int x = stage.enemyUnits[targetIndex].sprite.getX();
		int y = stage.enemyUnits[targetIndex].sprite.getY();

		while (!done) {
			this.redrawStage();

			// The pixel array is drawn with alpha on, so each pass of fadeAlpha, with 25 each
			// time, makes the copy more transparent.
			stage.graphics.drawRGB(stage.monsterPixels[targetIndex], 0,
					width, x, y, width, height, true);
			stage.gameCanvas.flushGraphics();

			counter++;
			stage.monsterPixels[this.targetIndex] = BattleCanvas.fadeAlpha(
					stage.monsterPixels[this.targetIndex], 25);

			// After ten frames of 100 ms, about one second, the unit data and sprite are replaced.
			if (counter == 10) {

				stage.enemyUnits[targetIndex].unit = BattleCanvas
						.loadMonster(this.monsterId,
								stage.enemyUnits[targetIndex]);

				width = stage.enemyUnits[targetIndex].sprite
						.getWidth();

				// The old bottom edge is saved so the new monster stands on the same ground line.
				// For example, posY 40 and old height 60 give a bottom of 100; a new height of 80
				// then puts posY at 20.
				int bottom = stage.enemyUnits[targetIndex].posY
						+ stage.enemyUnits[targetIndex].sprite
								.getHeight();
				stage.enemyUnits[targetIndex].sprite = null;
				stage.enemyUnits[targetIndex].updateSprite();
				// Every cached enemy pixel array is discarded, not just the target's, so all of
				// them are reloaded on the next use.
				for (int i = 0; i < stage.monsterPixels.length; i++) {
					stage.monsterPixels[i] = null;
				}
				int xMod = stage.enemyUnits[targetIndex].posX;
				int yMod = bottom
						- stage.enemyUnits[targetIndex].sprite
								.getHeight();
				stage.enemyUnits[targetIndex].posY = yMod;

				stage.enemyUnits[targetIndex].sprite.setPosition(
						xMod, yMod);
				int[] hitBox = stage.enemyUnits[targetIndex].hitBox;
				// Each hitBox corner is shifted by the layout base offsets, with x values getting
				// baseX and y values getting baseY.
				hitBox[0] += Layout.baseX;
				hitBox[1] += Layout.baseY;
				hitBox[2] += Layout.baseX;
				hitBox[3] += Layout.baseY;
				stage.enemyUnits[targetIndex].hitBox = hitBox;

				stage.enemyUnits[targetIndex].sprite.paint(stage.graphics);

				stage.gameCanvas.flushGraphics();

				done = true;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Brings a hidden enemy back with full HP and reveals it from the top down. Nothing happens if
	 * the index is out of range or the sprite is already visible.
	 */
	public final void showLayerAnimated() {
		Graphics g = stage.graphics;
		int width;
		int height;
		int x;
		int y;
		if (this.targetIndex < stage.monsterCount) {
			if (stage.enemyUnits[this.targetIndex].sprite.isVisible()) {
				return;
			}
			stage.enemyUnits[this.targetIndex].unit.hp = stage.enemyUnits[this.targetIndex].unit.maxHp;
			stage.enemyUnits[targetIndex].updateSprite();
			int speed = 2;

			stage.enemyUnits[this.targetIndex].sprite.setVisible(true);

			width = stage.enemyUnits[targetIndex].sprite.getWidth();
			height = stage.enemyUnits[targetIndex].sprite.getHeight();
			x = stage.enemyUnits[targetIndex].sprite.getX();
			y = stage.enemyUnits[targetIndex].sprite.getY();

			// The sprite is revealed in bands of speed, 2, pixels. For example, a height of 64
			// gives 32 steps, and the last step flushes 62 rows.
			int stepCount = height / speed;
			stage.gameCanvas.flushGraphics();

			// reveal the sprite from the top down, a little more each frame
			for (int i = 0; i < stepCount; i++) {

				long timerA = BattleCanvas.currentTime();

				stage.enemyUnits[this.targetIndex].sprite.paint(g);
				// Only the first speed*i rows of the sprite's area are pushed to the screen, which
				// produces the wipe even though the whole sprite is painted each time.
				stage.gameCanvas.flushGraphics(x, y, width, speed * i);

				long timerB = BattleCanvas.currentTime();
				try {
					// Paces each step to about 33 ms by sleeping for whatever part of 33 ms the
					// paint did not use.
					Thread.sleep((timerB - timerA < 33) ? 33 - (timerB - timerA)
							: 0);
				} catch (InterruptedException e1) {
					System.err.println("anime sperit err!!");
					e1.printStackTrace();
				}
			}

		}
	}

	/**
	 * Only the upper bound is checked against monsterCount before the sprite is hidden.
	 */
	public static void hideLayer(int enemyIndex) {
		if (enemyIndex < BattleCanvas.instance.monsterCount) {
			BattleCanvas.instance.enemyUnits[enemyIndex].sprite.setVisible(false);
		}
	}

	public static void setEnemyImmortal(int enemyIndex) {
		if (enemyIndex < BattleCanvas.instance.monsterCount) {
			BattleCanvas.instance.enemyUnits[enemyIndex].immortal = true;
		}
	}

	/**
	 * Splits text into chunks of charsPerLine characters, with a shorter last chunk. For example,
	 * 20 characters with 8 per line give 3 chunks covering 0–8, 8–16 and 16–20.
	 */
	public final void showText() {

		int lineCount = this.text.length() / charsPerLine;
		if (this.text.length() % charsPerLine != 0) {
			lineCount++;
		}
		Vector lines = new Vector();
		for (int index = 0; index < lineCount; index++) {
			int start = index * charsPerLine;
			if (index == lineCount - 1) {
				lines.addElement(this.text.substring(start, this.text.length()));
			} else {
				lines.addElement(this.text.substring(start, start + charsPerLine));
			}
		}
		showSpeechBubble(lines);

	}

	/**
	 * Shows one chunk at a time over the background strip until the player has advanced past the
	 * last chunk. The loop blocks and redraws every 250 ms.
	 */
	private void showSpeechBubble(Vector lines) {
		boolean done = false;
		int index = 0;
		int textX = Layout.messagePoints[4];
		int textY = Layout.messagePoints[5];
		int iconX = Layout.messagePoints[6];
		int iconY = Layout.messagePoints[7];
		int animationTick = 0;
		Image icon = null;
		try {
			icon = Image.createImage("/images/current/speakwait.png");
		} catch (Exception e) {
			System.err.println("err!!");
			e.printStackTrace();
		}

		stage.loadBackgroundStrip();

		long timerA = BattleCanvas.currentTime();
		long timerB = 0L;

		while (!done) {

			stage.drawBackgroundStrip();

			stage.graphics.setColor(0xffffff);
			stage.graphics.drawString((String) lines.elementAt(index), textX,
					textY, Graphics.TOP | Graphics.LEFT);
			// The wait icon is drawn 2 pixels higher on alternate frames, so it bobs up and down.
			stage.graphics.drawImage(icon, iconX, (animationTick != 0) ? iconY
					: iconY - 2, Graphics.TOP | Graphics.HCENTER);
			stage.gameCanvas.flushGraphics();

			int keyStates = stage.gameCanvas.getKeyStates();

			// The comparison is with equality, so the page advances only when FIRE is the only key
			// held. Presses less than 500 ms after the last advance are ignored, which keeps a
			// held key from skipping several chunks.
			if (keyStates == GameCanvas.FIRE_PRESSED) {
				timerB = BattleCanvas.currentTime();

				if ((timerB - timerA) > 500) {
					index++;
					if (index == lines.size()) {
						done = true;
					}
					timerA = timerB;
				}
			}

			if (animationTick == 0) {
				animationTick = 1;
			} else {
				animationTick = 0;
			}

			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Plays a sprite-sheet effect from battle/effect/ at offsetX and offsetY, showing one frame
	 * every frameDelay ms over a fresh stage redraw. It returns early when
	 * BattleCanvas.integrityOk18() returns true.
	 */
	public final void playEffect() {
		if (BattleCanvas.integrityOk18()) {
			return;
		}

		Sprite layer = null;
		layer = BattleCanvas.loadSprite(layer, "battle/effect/",
				this.effectName, this.frameWidth, this.frameHeight);
		if (frameSequence != null) {
			layer.setFrameSequence(frameSequence);
		}
		layer.setPosition(this.offsetX, this.offsetY);
		boolean done = false;
		Graphics g = stage.graphics;
		int counter = 0;
		// With clearAtEnd, one extra pass is run, and on that final pass the stage is redrawn over
		// the effect before the flush, so the screen ends without it.
		if (clearAtEnd) {
			this.frameCount++;
		}

		this.redrawStage();

		while (!done) {

			this.redrawStage();

			layer.paint(g);
			counter++;
			layer.nextFrame();
			if (counter == this.frameCount) {
				if (clearAtEnd) {
					this.redrawStage();
				}
				done = true;
			}
			stage.gameCanvas.flushGraphics();
			try {
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shakes the background horizontally shakeCount times, shakeDelay ms apart, then puts it back
	 * where it started. The black fill covers the strip the moved background leaves uncovered.
	 */
	public final void shakeLayer() {
		boolean done = false;
		int counter = 0;
		int startX = stage.background.getX();
		int startY = stage.background.getY();
		int width = stage.background.getWidth();
		int height = stage.background.getHeight();

		while (!done) {

			stage.graphics.setColor(0x000000);
			stage.graphics.fillRect(startX, startY, width, height);
			shakeStep(counter);
			counter++;
			if (counter == this.shakeCount) {
				stage.background.setPosition(startX, startY);
				done = true;
			}

			this.redrawStage();
			stage.drawCommandBar();
			stage.gameCanvas.flushGraphics();

			try {
				Thread.sleep(this.shakeDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Even steps move the background right by shakeDistance and odd steps move it back, so it
	 * swings between its start and start plus shakeDistance.
	 */
	private void shakeStep(int step) {
		if (BattleCanvas.integrityOk14()) {
			return;
		}

		if (step % 2 == 0) {
			stage.background.move(this.shakeDistance, 0);
		} else {
			stage.background.move(-this.shakeDistance, 0);
		}
	}

	/**
	 * Swaps the party slot holding hero targetId for roster hero newCharId. Nothing happens when
	 * no slot has that id.
	 */
	public final void replaceCharacter() {
		int actorIndex = 0;
		boolean found = false;
		for (int index = 0; index < stage.actors.length; index++) {
			if (stage.actors[index].unit.id == targetId) {
				actorIndex = index;
				found = true;
				break;
			}
		}
		if (!found) {
			return;
		}

		// Both references are cleared before the roster lookup. updateSprite then runs with the
		// new unit in place and actionKind 5.
		stage.actors[actorIndex].unit = null;
		stage.actors[actorIndex].sprite = null;
		stage.actors[actorIndex].unit = RPGMIDlet.instance.partyRoster
				.findHero(newCharId);
		stage.actors[actorIndex].actionKind = 5;
		stage.actors[actorIndex].updateSprite();
	}

	/**
	 * Makes one unit take a scripted action. targetMode 0 selects a hero by id, and 1 selects an
	 * enemy by index. A fixedTarget of -1 means a random target on the opposing side. With
	 * runDirect, the action is played at once and the unit's previous choice is restored
	 * afterwards.
	 */
	public final void forceAction() {

		BattleSprite[] units = null;
		BattleSprite unitSelected = null;

		if (this.targetMode == 0) {
			// foundIndex equal to partySize means no match. The loop has no break, so the last
			// matching hero wins.
			foundIndex = stage.partySize; // none until the target is found
			for (int index = 0; index < stage.partySize; index++) {
				if (stage.actors[index].unit.id == this.targetId) {
					foundIndex = index;
				}
			}
			if (foundIndex < stage.partySize) {
				units = stage.actors;
				unitSelected = units[foundIndex];
			}

		} else if (this.targetMode == 1) {
			foundIndex = this.targetIndex;
			if (foundIndex < stage.monsterCount) {
				units = stage.enemyUnits;
				unitSelected = units[foundIndex];
			}

		}

		if (unitSelected == null) {
			return;
		}

		byte savedActionKind = unitSelected.actionKind;
		int savedActionId = unitSelected.actionId;
		int savedTargetIndex = unitSelected.targetIndex;
		unitSelected.actionKind = this.actionKind;

		switch (this.actionKind) {
		case 0:
			unitSelected.actionId = unitSelected.unit.attackSkillId;
			if (this.targetMode == 0) {
				if (fixedTarget == -1) {
					// The unsigned shift keeps the value in 0–65535 before the modulo. For
					// example, nextInt() returning -1 gives 65535, which with 3 monsters gives
					// index 0.
					unitSelected.targetIndex = ((Layout.random.nextInt() >>> 16) % stage.monsterCount);
				} else {
					unitSelected.targetIndex = this.fixedTarget;
				}
			} else if (this.targetMode == 1) {
				if (fixedTarget == -1) {
					unitSelected.targetIndex = ((Layout.random.nextInt() >>> 16) % stage.partySize);
				} else {
					unitSelected.targetIndex = this.fixedTarget;
				}
			}
			break;
		case 1:
			// just need skillId and target id/index
			unitSelected.actionId = this.skillId;
			Skill skill = new Skill(this.skillId);
			// Target kinds 1 and 3 pick from the party range and kind 5 from the monster range.
			// Any other kind uses fixedTarget as given.
			if (skill.targetKind == 1 || skill.targetKind == 3) {
				if (fixedTarget == -1) {
					unitSelected.targetIndex = ((Layout.random.nextInt() >>> 16) % stage.partySize);
				} else {
					unitSelected.targetIndex = this.fixedTarget;
				}
			} else if (skill.targetKind == 5) {
				if (fixedTarget == -1) {
					unitSelected.targetIndex = ((Layout.random.nextInt() >>> 16) % stage.monsterCount);
				} else {
					unitSelected.targetIndex = this.fixedTarget;
				}
			} else {
				unitSelected.targetIndex = this.fixedTarget;
			}
			break;

		default:
			break;

		}

		if (this.runDirect) {
			// move the unit's queued action into the current slot, run it, then restore
			int[][] queue = BattleCanvas.instance.actionQueue;
			int currentSlot = BattleCanvas.instance.actionSlot;
			boolean found = false;
			int index1 = 0;
			int foundSlot = 0;
			// Finds the queue entry whose side and index match the selected unit. foundSlot and
			// index1 hold the same value after the break.
			for (index1 = 0; index1 < queue.length; index1++) {
				if (queue[index1][0] == unitSelected.side
						&& queue[index1][1] == foundIndex) {
					found = true;
					foundSlot = index1;
					break;
				}

			}
			if (found) {
				// The unit's entry is swapped into the current slot so the stage's normal update
				// runs it next.
				int[] temp = queue[index1];
				queue[index1] = queue[currentSlot];
				queue[currentSlot] = temp;
				stage.actionPhase = 0;
				boolean done = false;
				// Steps the battle at about 33 ms per frame until the action reaches phase 3, or
				// the battle state becomes 3 or 4, which ends it early.
				while (!done) {
					stage.updateFrame();
					stage.paintFrame();
					stage.gameCanvas.flushGraphics();
					if (stage.actionPhase == 3) {
						stage.actionPhase = 4;
						done = true;
					}
					if (stage.state == 3 || stage.state == 4) {
						done = true;
					}
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						System.err.println("direct run err!");
						e.printStackTrace();
					}
				}
				stage.actionPhase = 4;

				// Swaps the two queue entries back and restores the saved action fields, so the
				// unit's own turn still runs as it was chosen.
				queue[currentSlot] = queue[foundSlot];
				queue[foundSlot] = temp;

				unitSelected.actionKind = savedActionKind;
				unitSelected.actionId = savedActionId;
				unitSelected.targetIndex = savedTargetIndex;
			}
		}
	}

	/**
	 * Adjusts one stat of enemy targetIndex and clamps it. Max HP caps at 99999, max MP, gold and
	 * experience at 9999, and the others at 255; every stat has a floor of 1. For example,
	 * strength 250 raised by 10 becomes 255.
	 */
	public final void modifyTargetStat() {
		CharacterStats target = stage.enemyUnits[this.targetIndex].unit;
		if (target == null) {
			return;
		}

		int amountAdjusted = (this.increase) ? this.amount : -this.amount;

		// 0 max HP, 1 max MP, 2 strength, 3 stamina, 4 speed, 5 level, 6 accuracy, 7 wisdom, 8 gold, 9 exp

		switch (this.statType) {
		case 0:
			target.maxHp = Math.min(Math.max(amountAdjusted + target.maxHp, 1),
					99999);
			break;
		case 1:
			amountAdjusted += target.maxMp;
			target.maxMp = Math.min(Math.max(amountAdjusted, 1), 9999);
			break;
		case 2:
			amountAdjusted += target.strength;
			target.strength = Math.min(Math.max(amountAdjusted, 1), 255);
			break;
		case 3:
			amountAdjusted += target.stamina;
			target.stamina = Math.min(Math.max(amountAdjusted, 1), 255);
			break;
		case 4:
			amountAdjusted += target.speed;
			target.speed = Math.min(Math.max(amountAdjusted, 1), 255);
			break;
		case 5:
			target.level = Math.min(
					Math.max(amountAdjusted + target.level, 1), 255);
			break;
		case 6:
			target.accuracy = Math.min(Math.max(amountAdjusted + target.accuracy,
					1), 255);
			break;
		case 7:
			target.wisdom = Math.min(Math.max(amountAdjusted + target.wisdom, 1),
					255);
			break;
		case 8:
			target.gold = Math.min(Math.max(amountAdjusted + target.gold, 1),
					9999);
			break;
		case 9:
			target.exp = Math.min(Math.max(amountAdjusted + target.exp,
					1), 9999);
			break;

		}

	}

	/**
	 * Equips itemId in equipSlot for the hero with targetId. Without a break, the last matching
	 * sprite's unit is used. A slot value of 0 counts as empty, so nothing is returned to the
	 * inventory for it.
	 */
	public final void changeEquipment() {
		BattleSprite[] units = this.stage.actors;

		CharacterStats hero = null;
		for (int index = 0; index < units.length; index++) {
			if (units[index].unit.id == this.targetId) {
				hero = units[index].unit;
			}
		}
		if (hero == null) {
			return;
		}

		// return the previously equipped item to the inventory before replacing it
		if (hero.equipIds[this.equipSlot] != 0) {
			stage.inventory.addItem(hero.equipIds[this.equipSlot], 1);
		}
		hero.setEquipment(this.equipSlot, this.itemId);
	}

	/**
	 * Switches battle music. Nothing happens when sound is off. A playing track may first be faded
	 * out and is then closed. If musicDisabled is set, the method stops there, leaving silence.
	 */
	public final void playMusic() {
		if (!OptionsMenu.soundOn) {
			return;
		}

		int maxVolume = OptionsMenu.getVolume();

		VolumeControl volCon = null;
		if (stage.musicPlayer.getState() == Player.STARTED) {

			if (this.fadeOutOld) {
				volCon = (VolumeControl) stage.musicPlayer
						.getControl("VolumeControl");

				int volume = OptionsMenu.getVolume();
				int counter = 0;
				// Lowers the volume by 10 every 300 ms for at most 10 steps, about three seconds.
				// It reads the level back, because the control may not keep the exact value set.
				while (counter < 10 && volume > 0) {
					volume -= 10;

					volCon.setLevel(volume);
					volume = volCon.getLevel();

					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					counter++;
				}
			}

			try {
				stage.musicPlayer.stop();
				stage.musicPlayer.close();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			// The closed player's control is dropped so the new player's own VolumeControl is
			// fetched below.
			volCon = null; // it went with the closed player
		}

		if (this.musicDisabled) {
			return;
		}

		try {
			InputStream is = BattleCanvas.openResource(this.getClass(),
					"/voice/battle/music/" + this.musicName);
			// The MIDI track loops without end, because of the -1 loop count, and starts at level
			// 0 so that either the fade-in or the direct set controls what is heard.
			stage.musicPlayer = Manager.createPlayer(is, "audio/midi");
			stage.musicPlayer.prefetch();
			stage.musicPlayer.setLoopCount(-1);

			if (volCon == null) {
				volCon = (VolumeControl) stage.musicPlayer
						.getControl("VolumeControl");
			}
			volCon.setLevel(0);

			stage.musicPlayer.start();
		} catch (Exception e) {
			System.err.println("load music No." + this.musicName + "fail");
			e.printStackTrace();
			return;
		}

		if (this.fadeInNew) {
			int volume = 0;
			int counter = 0;

			// Raises the volume by 10 every 300 ms until the options volume is reached or 10 steps
			// have run.
			while (counter < 10) {

				if (volume >= maxVolume) {
					break;
				}
				volume += 10;

				volCon.setLevel(volume);
				volume = volCon.getLevel();

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				counter++;
			}
		} else {
			volCon.setLevel(maxVolume);
		}

	}

	/**
	 * Reloads the background from battle/ under imageName. The old position is kept and the stage
	 * is redrawn at once.
	 */
	public final void reloadBattleImage() {

		int originalX = this.stage.background.getX();
		int originalY = this.stage.background.getY();
		this.stage.background = null;
		this.stage.background = BattleCanvas.loadSprite(this.stage.background,
				"battle/", this.imageName, 0, 0);
		this.stage.background.setPosition(originalX, originalY);
		this.redrawStage();
		this.stage.gameCanvas.flushGraphics();

	}

	/**
	 * Hero counterpart of modifyTargetStat. It works on the roster entry with targetId, handles
	 * stat types 0–7 only and caps max HP at 9999 instead of 99999. For example, maxHp 200 lowered
	 * by 300 becomes 1.
	 */
	public final void modifyStat() {
		CharacterStats target = null;

		Vector list = RPGMIDlet.instance.partyRoster.heroes;
		for (int index = 0; index < list.size(); index++) {
			CharacterStats candidate = (CharacterStats) list.elementAt(index);
			if (candidate.id == targetId) {
				target = candidate;
				break;
			}
		}
		if (target == null) {
			return;
		}

		int amountAdjusted = (this.increase) ? this.amount : -this.amount;
		switch (this.statType) {
		case 0:
			target.maxHp = Math.min(
					Math.max(amountAdjusted + target.maxHp, 1), 9999);
			break;
		case 1:
			amountAdjusted += target.maxMp;
			target.maxMp = Math.min(Math.max(amountAdjusted, 1), 9999);
			break;
		case 2:
			amountAdjusted += target.strength;
			target.strength = Math.min(Math.max(amountAdjusted, 1), 255);
			break;
		case 3:
			amountAdjusted += target.stamina;
			target.stamina = Math.min(Math.max(amountAdjusted, 1), 255);
			break;
		case 4:
			amountAdjusted += target.speed;
			target.speed = Math.min(Math.max(amountAdjusted, 1), 255);
			break;
		case 5:
			target.level = Math.min(
					Math.max(amountAdjusted + target.level, 1), 255);
			break;
		case 6:
			target.accuracy = Math.min(Math.max(amountAdjusted + target.accuracy,
					1), 255);
			break;
		case 7:
			target.wisdom = Math.min(Math.max(amountAdjusted + target.wisdom, 1),
					255);
			break;

		}
	}

	/**
	 * Paints the background, then the actors, then the enemies, so enemies end up on top. It does
	 * not flush.
	 */
	private void redrawStage() {
		this.stage.drawBackground();
		this.stage.drawActors();
		this.stage.drawEnemies();
	}

	/**
	 * Marks the battle as won before stopBattle runs.
	 */
	public final void abortBattle() {
		stage.won = true;
		stage.stopBattle();
	}

	/**
	 * This is static, so the line width is shared by every controller.
	 */
	public static int charsPerLine = 8;
	public int type;
	public String imageName;
	public String musicName;
	public boolean musicDisabled;
	public boolean fadeOutOld;
	public boolean fadeInNew;
	public int monsterId;
	public String skillIdText;
	public String text;
	/**
	 * Selects a hero by unit id; targetIndex selects an enemy by array position.
	 */
	public int targetId;
	public int newCharId;
	public int targetIndex;
	/**
	 * Always a magnitude; increase supplies the sign.
	 */
	public int amount = 0;
	public boolean applyToAll = true;
	public boolean increase = true;
	public boolean allowZero = false;
	public int stateId;

	// the stat to change: 0 max HP, 1 max MP, 2 strength, 3 stamina, 4 speed, 5 level, 6 accuracy, 7 wisdom (monsters also 8 gold, 9 exp)
	public byte statType = 0;
	public String effectName;
	public int frameCount;
	/**
	 * When null, the sprite's default frame order is used.
	 */
	public int[] frameSequence;
	public int frameWidth;
	public int frameHeight;
	public long frameDelay = 33;
	public int offsetX = Layout.baseX;
	public int offsetY = Layout.baseY;
	public boolean clearAtEnd = false;
	public boolean active = true;
	public BattleCanvas stage;
	public int equipSlot;
	public int itemId;
	public int shakeDistance = 5;
	public long shakeDelay = 33;
	public int shakeCount = 5;
	public int targetMode;
	/**
	 * Set by forceAction and then used to find the selected unit's entry in the action queue.
	 */
	public int foundIndex;
	/**
	 * -1 asks forceAction for a random target.
	 */
	public int fixedTarget;
	public int skillId;
	public boolean runDirect;

	public byte actionKind;

	public static void forbidEscape() {
		BattleCanvas.instance.escapeForbidden = true;
	}

	/**
	 * The stage is read from BattleCanvas.instance here, so it must exist before any controller is
	 * made.
	 */
	public BattleController(int type) {
		this.type = type;
		this.stage = BattleCanvas.instance;
	}


}
