/*
 * Runs a battle against the given troops as one step of an event script, then dispatches the
 * action list that matches the outcome. The battle's static instance is cleared and a collection
 * requested before any result actions run. run returns true only on a loss with no lose actions,
 * after showing game over.
 */
package unnamed;

import java.util.Vector;

public final class ResultHandler extends Transitions {
   public int[] troopIds;
   public Vector winActions;
   public Vector loseActions;
   public Vector escapeActions;
   
   public ResultHandler(int[] troopIds, Vector winActions, Vector loseActions, Vector escapeActions) {
      this.troopIds = troopIds;
      this.winActions = winActions;
      this.loseActions = loseActions;
      this.escapeActions = escapeActions;
      
      super.type = 2;
   }
   
   public final boolean run(Trigger t) {
      StageMap.stopMusic();
      
      // set up game loop
      BattleCanvas battle = new BattleCanvas(GameEngine.instance.canvas,
                                                    GameEngine.instance.graphics,
                                                    troopIds);
      
      // run blocks here; the outcome flags are read once gameLoop returns.
      battle.gameLoop();
      boolean won = battle.won;
      boolean escaped = battle.escaped;
      BattleCanvas.instance = null;
      System.gc();
      
      // handle battle results
      if (escaped) {
         if (escapeActions != null)
            ResultHandler.runActions(escapeActions, t);
         StageMap.playMusic(StageMap.currentMusic, -1);
      }
      else if (won) {
         if (winActions != null)
            ResultHandler.runActions(winActions, t);
         StageMap.playMusic(StageMap.currentMusic, -1);
      }
      else {
         // With lose actions the script continues and music is not restarted here.
         if (loseActions == null) {
            GameEngine.instance.showGameOver();
            return true;
         }
         else
            ResultHandler.runActions(loseActions, t);
      }
      
      return false;
   }
   
   private static void runActions(Vector actions, Trigger t) {
      t.dispatchCommands(actions);
   }
}
