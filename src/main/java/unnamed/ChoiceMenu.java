/*
 * Shows a blocking menu of up to three choices over the current scene, then hands the picked
 * choice's action list to the calling trigger. Choices whose required switch is off are left out,
 * and the rest are listed without gaps. The default index is shifted to match. The loop repaints,
 * reads keys and moves the cursor until fire is pressed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

// Menu of up to three choices; each choice runs its own action list.
public final class ChoiceMenu extends Transitions {
   public int alignment;
   
   /**
    * A null entry makes that choice close the menu without running anything.
    */
   public Vector[] actions; // by choices
   public String[] labels; // by choices
   /**
    * A value of 0 always shows the choice; a value n shows it only while settings.switches[n - 1]
    * is true.
    */
   public int[] requiredSwitches; // by choices
   public int defaultIndex;
   
   public ChoiceMenu(int align, Vector a0, Vector a1, Vector a2,
                     String[] labels, int[] requiredSwitches, int unused, int defIndex) {
      this.actions = new Vector[3];
      
      this.alignment = align;
      this.actions[0] = a0;
      this.actions[1] = a1;
      this.actions[2] = a2;
      this.labels = labels;
      this.requiredSwitches = requiredSwitches;
      this.defaultIndex = defIndex;
      
      super.type = 19;
   }
   
   public final void show(Trigger t) {
      int enabledCount = 0;
      int startChoice = defaultIndex;
      int[] enabledChoices = new int[3];
      
      // Trailing empty labels are trimmed, e.g. labels {"A","B",""} give choiceCount 2.
      int choiceCount = 3;
      while (labels[choiceCount - 1].equals("")) choiceCount--;
      
      for (int i = 0; i < choiceCount; i++) {
         if ((requiredSwitches[i] == 0) || (GameEngine.instance.settings
                                     .switches[requiredSwitches[i] - 1])) {
            enabledChoices[enabledCount] = i;
            enabledCount++;
         }
         else {
            // Converts the default from slot to enabled position. With choice 1 disabled and
            // default 2, the default drops to 1, still choice 2. If the default itself is disabled
            // it becomes -1 and the cursor starts at 0.
            if (startChoice == enabledCount) {
               startChoice = -1;
            }
            else if (startChoice > enabledCount) {
               startChoice--;
            }
            enabledChoices[enabledCount] = i;
         }
      }
      
      int boxY = 0;
      int curChoice = startChoice < 0 ? 0 : startChoice;
      switch (alignment) {
         case 0: // TOP
            boxY = 0;
            break;
         case 1: // MIDDLE
            boxY = (TitleScreen.screenHeight
                      - GameEngine.instance.speakSprite.getHeight()) / 2;
            break;
         case 2: // BOTTOM
            boxY = TitleScreen.screenHeight
                      - GameEngine.instance.speakSprite.getHeight();
            break;
      }
      int[] menuY = new int[3];
      // Rows follow enabled position, one line height apart and 5 pixels below the box top.
      menuY[0] = (0 * TitleScreen.lineHeight) + 5 + boxY;
      menuY[1] = (1 * TitleScreen.lineHeight) + 5 + boxY;
      menuY[2] = (2 * TitleScreen.lineHeight) + 5 + boxY;
      int labelX = GameEngine.instance.cursorSprite.getWidth() + 4;
      
      GameEngine.instance.graphics.setColor(0, 0, 0);
      while (true) {
         // The scene and backdrop are redrawn every frame, so the old cursor position is painted
         // over.
         GameEngine.instance.paintScene();
         SpeechBubble.drawBackdrop(0, boxY);
      
         int keys = GameEngine.instance.readKeys();
         
         for (int i = 0; i < enabledCount; i++) {
            if (!labels[enabledChoices[i]].equals("")) {
               if (curChoice == i) {
                  GameEngine.instance.cursorSprite.setPosition(0, menuY[i]);
                  GameEngine.instance.cursorSprite.paint(GameEngine.instance.graphics);
               }
               GameEngine.instance.graphics.drawString(labels[enabledChoices[i]],
                                                       labelX, menuY[i], 0);
            }
         }
         
         switch (keys) {
            case GameCanvas.UP_PRESSED:
               if (--curChoice < 0) {
                  curChoice = Math.max(enabledCount - 1, 0);
               }
               break;
            case GameCanvas.DOWN_PRESSED:
               // max(..., 1) keeps the modulus nonzero when no choice is enabled.
               curChoice = (curChoice + 1) % Math.max(enabledCount, 1);
               break;
         }
         if (keys == GameCanvas.FIRE_PRESSED) {
            GameEngine.instance.waitForKeyRelease();
            // curChoice indexes enabledChoices, which maps back to the original slot. With nothing
            // enabled the check skips dispatch and the menu closes.
            if ((curChoice < enabledCount) &&
                (actions[enabledChoices[curChoice]] != null)) {
               ChoiceMenu.runActions(actions[enabledChoices[curChoice]], t);
            }
            return;
         }
         else {
            // Paces the loop at about 100 ms per frame.
            TitleScreen.sleep(100);
            GameEngine.instance.flush();
         }
      }
   }
   
   private static void runActions(Vector actions, Trigger t) {
      t.dispatchCommands(actions);
   }
}
