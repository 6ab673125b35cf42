/*
 * Plays an effect animation over the map, anchored on the player or on an actor, and can leave its
 * sprite installed on the shared GameEngine for later frames. The constructor reads the entry id,
 * target, two flags and a rest frame from the stream, then cuts the entry's sheet into frameCount
 * equal-width frames. drawEffect blocks while it repaints the full scene under each frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteEffect extends Transitions {
   /**
    * -1 means the player; any other value is matched against actor ids.
    */
   public int target;
   public int frame;
   public boolean loop;
   public boolean keepAlive;
   public Sprite sprite;
   public ShopEntry entry;

   public SpriteEffect(DataInputStream stream) {
      super.type = 13;

      try {
         int entryId = stream.readInt();
         this.target = stream.readInt();
         this.loop = stream.readBoolean();
         this.keepAlive = stream.readBoolean();
         this.frame = stream.readInt();
         this.entry = Settings.loadEffectEntry(entryId);
         // The shared buffer is emptied first so that earlier contents do not prefix the path.
         buffer.delete(0, buffer.length());
         buffer.append("/images/effect/");
         Image image = GameEngine.instance.getImage(buffer.append(this.entry.imageName).toString());
         this.sprite = new Sprite(image, image.getWidth() / this.entry.frameCount, image.getHeight());
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void drawEffect() {
      int targetId = this.target;
      int restFrame = this.frame;
      int[] timings = this.entry.frameDelays;
      boolean loopEffect = this.loop;
      boolean keepEffect = this.keepAlive;
      int effectX = 0;
      int effectY = 0;

      // a target of -1 places the effect on the player
      if(targetId == -1) {
         // Centres the effect on the target's bottom 16-pixel tile, then moves it left and up by
         // the entry's tile offsets. For a 24 by 32 player at (40, 64) with offsets (1, 1): x = 40
         // + 4 - 16 = 28 and y = 64 + 16 - 16 = 64.
         int offsetX = (GameEngine.instance.player.getWidth() - 16) / 2;
         int offsetY = GameEngine.instance.player.getHeight() - 16;
         effectX = GameEngine.instance.player.getX() + offsetX - this.entry.tileOffsetX * 16;
         effectY = GameEngine.instance.player.getY() + offsetY - this.entry.tileOffsetY * 16;
      }

      // The first actor whose id matches wins, even for -1; with no match and no player target,
      // the effect stays at world (0, 0).
      for(int index = 0; index < GameEngine.instance.level.actors.size(); ++index) {
         Actor actor = (Actor)GameEngine.instance.level.actors.elementAt(index);
         int offsetX;
         int offsetY;
         if(actor.id == targetId) {
            offsetX = (actor.sprite.getWidth() - 16) / 2;
            offsetY = actor.sprite.getHeight() - 16;
            effectX = actor.sprite.getX() + offsetX - this.entry.tileOffsetX * 16;
            effectY = actor.sprite.getY() + offsetY - this.entry.tileOffsetY * 16;
            break;
         }
      }

      // Fixed using the camera at this moment, so the effect does not follow camera moves during
      // playback.
      this.sprite.setPosition(effectX + GameEngine.instance.cameraX, effectY + GameEngine.instance.cameraY);

      for(int frameIndex = 0; frameIndex < this.entry.frameCount; ++frameIndex) {
         GameEngine.instance.paintScene();
         this.sprite.paint(GameEngine.instance.graphics);
         GameEngine.instance.flush();
         this.sprite.nextFrame();
         TitleScreen.sleep(timings[frameIndex]);
      }

      // Stored coordinates are world positions that updateEffect shifts by the camera each frame.
      // loop alone leaves effectTimed and effectTiming unchanged, while keepAlive also installs
      // the delays so the sprite keeps animating.
      if(loopEffect) {
         this.sprite.setFrame(restFrame);
         GameEngine.instance.effectX = effectX;
         GameEngine.instance.effectY = effectY;
         GameEngine.instance.effectSprite = this.sprite;
      }

      if(keepEffect) {
         this.sprite.setFrame(restFrame);
         GameEngine.instance.effectX = effectX;
         GameEngine.instance.effectY = effectY;
         GameEngine.instance.effectTimed = keepEffect;
         GameEngine.instance.effectSprite = this.sprite;
         GameEngine.instance.effectTiming = timings;
      }

   }
}
