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
      int[] troopIds = this.troopIds;
      Vector win = this.winActions;
      Vector loss = this.loseActions;
      Vector escape = this.escapeActions;
      
      StageMap.stopMusic();
      
      // set up game loop
      BattleCanvas battle = new BattleCanvas(GameEngine.instance.canvas,
                                                    GameEngine.instance.graphics,
                                                    troopIds);
      
      battle.gameLoop();
      boolean won = battle.won;
      boolean escaped = battle.escaped;
      BattleCanvas.instance = null;
      System.gc();
      
      // handle battle results
      if (escaped) {
         if (escape != null)
            ResultHandler.runActions(escape, t);
         StageMap.playMusic(StageMap.currentMusic, -1);
      }
      else if (won) {
         if (win != null)
            ResultHandler.runActions(win, t);
         StageMap.playMusic(StageMap.currentMusic, -1);
      }
      else {
         if (loss == null) {
            GameEngine.instance.showGameOver();
            return true;
         }
         else
            ResultHandler.runActions(loss, t);
      }
      
      return false;
   }
   
   private static void runActions(Vector actions, Trigger t) {
      t.dispatchCommands(actions);
   }
}
