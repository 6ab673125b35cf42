package unnamed;

import java.util.Vector;

public final class ResultHandler extends Transitions {
   public int[] params;
   public Vector winActions;
   public Vector loseActions;
   public Vector escapeActions;
   
   public ResultHandler(int[] parms, Vector winz, Vector losez, Vector escapez) {
      this.params = parms;
      this.winActions = winz;
      this.loseActions = losez;
      this.escapeActions = escapez;
      
      super.type = 2;
   }
   
   public final boolean run(Trigger t) {
      int[] battleFlags = this.params;
      Vector win = this.winActions;
      Vector loss = this.loseActions;
      Vector escape = this.escapeActions;
      
      StageMap.stopMusic();
      
      // set up game loop
      BattleCanvas battleCanvasz = new BattleCanvas(GameEngine.instance.canvas,
                                                    GameEngine.instance.graphics,
                                                    battleFlags);
      
      battleCanvasz.gameLoop();
      boolean battleResultz = battleCanvasz.won;
      boolean escaped = battleCanvasz.escaped;
      BattleCanvas.instance = null;
      System.gc();
      
      // handle battle results
      if (escaped) {
         if (escape != null)
            ResultHandler.runActions(escape, t);
         StageMap.playMusic(StageMap.currentSound, -1);
      }
      else if (battleResultz) {
         if (win != null)
            ResultHandler.runActions(win, t);
         StageMap.playMusic(StageMap.currentSound, -1);
      }
      else {
         if (loss == null) {
            GameEngine.instance.showTitle();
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
