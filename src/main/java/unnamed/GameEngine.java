/*
 * Runs the map screen of the game. The constructor registers the shared instance and, inside init,
 * loads the start map and hero from Settings. runLoop then repeats drawing, input and actor
 * updates until running is cleared. Each frame paints the map, then any effect sprite, overlay,
 * layer manager, weather particles and screen tint, in that order. Other code reaches the engine
 * through the static instance and sets its public fields (effect sprite, weather arrays, input and
 * menu flags, mapChanged) to change what later frames draw or do. The engine also keeps a
 * path-keyed image cache and holds the game over screen, a yes/no prompt and save encoding.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class GameEngine {
   /**
    * Set by the constructor to the newest engine; SpriteEffect and encodeState read engine state
    * only through it.
    */
   public static GameEngine instance;
   public Settings settings;
   public StageMap level;
   public Hero player;
   public Graphics graphics;
   public GameCanvas canvas;
   public Image speakIcon;
   public Sprite speakSprite;
   public Hashtable imageCache = new Hashtable();
   /**
    * runLoop repeats the actor update pass while this is true after a pass, resetting it each
    * time, so a map change made by an actor gets a further pass before the next frame.
    */
   public boolean mapChanged;
   public boolean autoAdvanceMessages = false;
   public boolean running = true;
   /**
    * Camera offsets added to world coordinates when drawing, kept within the map by centerCameraX
    * and centerCameraY.
    */
   public int cameraX;
   public int cameraY;
   public Sprite overlay;
   public boolean inputEnabled = true;
   public boolean menuEnabled = true;
   /**
    * When non-null, drawn over the whole scene by Transitions.drawBuffer after the weather.
    */
   public int[] screenTint;
   /**
    * Pixel buffer that paintStorm copies over the view as its flash.
    */
   public int[] pixels;
   public LayerManager layers;
   public int layerOffsetY;
   public int layerOffsetX;
   public Sprite effectSprite;
   /**
    * Per-frame delays for a timed effect sprite; updateEffect divides the current frame's entry by
    * 30 to get how long that frame is held.
    */
   public int[] effectTiming;
   public boolean effectTimed;
   public int effectTick;
   public int effectX;
   public int effectY;
   /**
    * Picks the painter in paintParticles: 1 snow, 2 rain, 3 storm; any other value, including the
    * 0 set by clearLevel, draws no weather.
    */
   public int weatherType;
   public int particleCount;
   public Sprite snowSprite;
   public Sprite rainSprite;
   public Sprite goldSprite;
   /**
    * Parallel arrays indexed by particle; the painters index them from 0 to count - 1, so they
    * must hold at least count entries before a weather type or the game over screen uses them.
    */
   public int[] particleFrames;
   public float[] particleSpeed;
   public int[] particleVelocity;
   public int[] particleX;
   public int[] particleY;
   public int[] particleTransform;
   /**
    * Falling speed given to a rain or storm drop when it restarts from the top.
    */
   public int fallSpeed;
   /**
    * Milliseconds slept after the last frame, or that frame's own duration when it took 33 ms or
    * more.
    */
   public int frameDelay;
   public Sprite cursorSprite;
   public int fadeColor = 0x70000000;
   public DataInputStream textStream;

   /**
    * Registers this as the shared instance before init, so code run during loading can reach the
    * engine through instance.
    */
   public GameEngine(GameCanvas canvas, Graphics graphics, Sprite cursorSprite, int[] pixels, Settings settings) {
      instance = this;
      this.canvas = canvas;
      this.graphics = graphics;
      this.cursorSprite = cursorSprite;
      this.pixels = pixels;
      this.settings = settings;
      this.init();
   }

   /**
    * Loading runs only when BattleCanvas.integrityOk18() returns false; otherwise no map or hero
    * is set up. The start map's text stream stays open only while the map, hero, camera and actors
    * are set up, and it is nulled after closing.
    */
   private void init() {
      if(!BattleCanvas.integrityOk18()) {
         TitleScreen.fillBackground(this.graphics, 0);
         this.flush();
         Player2.blankImage = TitleScreen.loadImage("/images/man/manempty.png");
         this.loadSpeakSprites();
         this.textStream = this.openText(this.settings.startMapId);
         this.level = new StageMap(this.settings.startMapId);
         // Restores the saved self-switch state for the start map onto the freshly built map.
         this.level.selfSwitches = this.settings.getSelfSwitches(this.settings.startMapId);
         this.setupPlayer(this.level);
         this.centerCamera();
         this.setupActors();

         try {
            this.textStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.textStream = null;
      }
   }

   /**
    * Text resources are addressed by number, e.g. id 12 opens /text/12; the caller closes the
    * returned stream.
    */
   public final DataInputStream openText(int textId) {
      Class owner = this.getClass();
      String path = "/text/" + textId;
      return new DataInputStream(BattleCanvas.openResource(owner, path));
   }

   /**
    * Builds the hero from Settings; startStep is assigned to both moveSpeed and stepSize, and the
    * start tile is both placed on and marked occupied.
    */
   private void setupPlayer(StageMap map) {
      this.player = new Hero(map, this.settings.heroImage);
      this.player.setFrame(this.settings.startFrame);
      this.player.moveSpeed = this.settings.startStep;
      this.player.stepSize = this.settings.startStep;
      this.player.idleTicks = this.settings.startIdle;
      this.player.placeAt(this.settings.startCol, this.settings.startRow);
      this.player.markOccupied(this.settings.startCol, this.settings.startRow);
      this.player.setFacingFromFrame(this.settings.startFrame);
   }

   private void loadSpeakSprites() {
      this.speakIcon = TitleScreen.loadImage("/images/title/speakwait.png");
      Image frames = TitleScreen.loadImage("/images/title/speakframe_new.png");
      // The sheet is cut into three equal-width frames of full height, e.g. a 48 by 16 image gives
      // three 16 by 16 frames.
      this.speakSprite = new Sprite(frames, frames.getWidth() / 3, frames.getHeight());
   }

   public final void drawFrame() {
      TitleScreen.fillBackground(this.graphics, 0xFFFFFF);
      this.paintScene();
      this.flush();
   }

   /**
    * The paint order sets the stacking, with TitleScreen.drawBackground drawn last. SpriteEffect
    * calls this between its own frames, so anything added here also appears during effect
    * playback.
    */
   public final void paintScene() {
      this.level.drawMap(this.graphics, this.cameraX, this.cameraY);
      this.updateEffect();
      if(this.overlay != null) {
         this.overlay.paint(this.graphics);
      }

      if(this.layers != null) {
         this.layers.paint(this.graphics, this.layerOffsetX, this.layerOffsetY);
      }

      // Weather spans the whole map in world units and is shifted by the camera when drawn.
      this.paintParticles(TitleScreen.offsetX, TitleScreen.offsetY, this.level.pixelWidth, this.level.pixelHeight, this.particleCount, this.graphics, this.cameraX, this.cameraY, true);
      if(this.screenTint != null) {
         Transitions.drawBuffer(this.graphics, this.screenTint);
      }

      TitleScreen.drawBackground(this.graphics);
   }

   /**
    * Draws the effect sprite at its world position plus the camera. When it is timed, a frame
    * advances once the tick count exceeds its delay divided by 30. For example, a delay of 90
    * gives 3: ticks run 0 to 4, and the fifth paint advances the frame and resets the tick.
    */
   private void updateEffect() {
      if(this.effectSprite != null) {
         if(this.effectTimed && this.effectTiming != null) {
            this.effectSprite.setPosition(this.effectX + this.cameraX, this.effectY + this.cameraY);
            this.effectSprite.paint(this.graphics);
            if(this.effectTiming[this.effectSprite.getFrame()] / 30 < this.effectTick) {
               this.effectTick = 0;
               this.effectSprite.nextFrame();
            } else {
               ++this.effectTick;
            }
         } else {
            this.effectSprite.setPosition(this.effectX + this.cameraX, this.effectY + this.cameraY);
            this.effectSprite.paint(this.graphics);
         }
      }

   }

   public final void centerCamera() {
      this.centerCameraY();
      this.centerCameraX();
   }

   /**
    * Centres the player 16 pixels off screen centre, then clamps the result to at most 0 and at
    * least screenHeight - pixelHeight. For example, with a 160 screen, a 320 map and player y 40:
    * 80 - 40 - 16 = 24, which clamps to 0.
    */
   public final void centerCameraY() {
      this.cameraY = TitleScreen.screenHeight / 2 - this.player.getY() - 16;
      this.cameraY = Math.min(this.cameraY, 0);
      this.cameraY = Math.max(this.cameraY, TitleScreen.screenHeight - this.level.pixelHeight);
   }

   /**
    * Same centring and clamping as centerCameraY, applied to the horizontal axis with screenWidth
    * and pixelWidth.
    */
   public final void centerCameraX() {
      this.cameraX = TitleScreen.screenWidth / 2 - this.player.getX() - 16;
      this.cameraX = Math.min(this.cameraX, 0);
      this.cameraX = Math.max(this.cameraX, TitleScreen.screenWidth - this.level.pixelWidth);
   }

   /**
    * Plays the map music, then loops until running is false. Once the loop ends, it wipes the
    * screen and sleeps two seconds before returning.
    */
   public final void runLoop() {
      this.level.playBgm();

      while(this.running) {
         long frameStart = BattleCanvas.currentTime();
         this.drawFrame();
         this.handleInput();

         while(true) {
            this.updateActors();
            if(!this.running || !this.mapChanged) {
               break;
            }

            this.mapChanged = false;
         }

         long frameEnd = BattleCanvas.currentTime();
         // For example, a frame taking 20 ms sleeps 13 ms, while one taking 40 ms sleeps nothing
         // and frameDelay records 40.
         long elapsed = frameEnd - frameStart;
         // keep each frame at about 33 ms
         if(elapsed < 33L) {
            this.frameDelay = (int)(33L - elapsed);
            TitleScreen.sleep(this.frameDelay);
         } else {
            this.frameDelay = (int)elapsed;
         }
      }

      Transitions.wipeBack(5);
      TitleScreen.sleep(2000);
   }

   /**
    * A step in progress, shown by one of the moving flags, is continued and finished before any
    * key is read. Keys are read only when idle, and actionPending is cleared first. readKeys
    * returns the whole bit mask, so a case matches only when that key alone is held; a key
    * combination falls to default and shows the stand frame.
    */
   private void handleInput() {
      if(this.inputEnabled) {
         if(this.player.movingUp) {
            this.player.stepUp();
            this.player.finishStep();
         } else if(this.player.movingDown) {
            this.player.stepDown();
            this.player.finishStep();
         } else if(this.player.movingLeft) {
            this.player.stepLeft();
            this.player.finishStep();
         } else if(this.player.movingRight) {
            this.player.stepRight();
            this.player.finishStep();
         } else {
            this.player.actionPending = false;
            switch(this.readKeys()) {
            case GameCanvas.UP_PRESSED:
               this.player.stepUp();
               return;
            case GameCanvas.LEFT_PRESSED:
               this.player.stepLeft();
               return;
            case GameCanvas.RIGHT_PRESSED:
               this.player.stepRight();
               return;
            case GameCanvas.DOWN_PRESSED:
               this.player.stepDown();
               return;
            case GameCanvas.FIRE_PRESSED:
               this.player.interact();
               return;
            // With the menu disabled, C does nothing, not even resetting the stand frame.
            case GameCanvas.GAME_C_PRESSED:
               if(this.menuEnabled) {
                  this.runSubScreen();
                  return;
               }
               break;
            default:
               this.player.showStandFrame();
            }
         }
      }

   }

   /**
    * Waits for all keys to be released before and after the info screen, so the press that opened
    * it or the one that closed it is not read again. An event the screen left pending runs
    * afterwards, then the inventory cache is cleared and garbage collection requested.
    */
   private void runSubScreen() {
      InfoScreen screen = new InfoScreen(this.canvas, this.graphics);
      this.waitForKeyRelease();
      screen.run();
      if(screen.pendingEvent != null) {
         screen.pendingEvent.runIfTriggered();
      }

      this.waitForKeyRelease();
      RPGMIDlet.instance.inventory.cache.clear();
      System.gc();
   }

   /**
    * Calls updatePage(false) on each map actor once at load; updateActors makes the same call with
    * true every pass.
    */
   public final void setupActors() {
      for(int index = 0; index < this.level.actors.size(); ++index) {
         ((Actor)this.level.actors.elementAt(index)).updatePage(false);
      }

   }

   private void updateActors() {
      for(int index = 0; index < this.level.actors.size(); ++index) {
         ((Actor)this.level.actors.elementAt(index)).updatePage(true);
      }

   }

   /**
    * Switches to the game-over music and loads 16 by 16 gold frames plus the game-over image.
    * Fifteen gold particles drift over the image, which is centred in a 128 by 160 area. Each
    * redraw happens every 300 ms until any key is held, and the game then quits without a prompt.
    */
   public final void showGameOver() {
      Image image = null;
      StageMap.stopMusicFade(false, 0);
      StageMap.playMusic("2205005.mid", -1);

      try {
         image = Image.createImage("/images/title/gold.png");
         this.goldSprite = new Sprite(image, 16, 16);
         this.initParticles(15);
         image = Image.createImage("/images/title/over.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Without this, a key still held from play would end the screen at once.
      this.waitForKeyRelease();

      while(this.readKeys() == 0) {
         TitleScreen.fillBackground(this.graphics, 0);
         this.graphics.drawImage(image, (128 - image.getWidth()) / 2 + TitleScreen.offsetX, (160 - image.getHeight()) / 2 + TitleScreen.offsetY, 0);
         this.updateParticles(0, 0, 128, 160, 15, TitleScreen.offsetX, TitleScreen.offsetY);
         this.flush();

         try {
            Thread.sleep(300L);
         } catch (Exception e) {
         }
      }

      this.quitToTitle(true);
   }

   /**
    * Allocates all six particle arrays for count particles and seeds them randomly. nextInt may be
    * negative, so most values pass through Math.abs: velocity and speed land in 1..3, y in 0..159,
    * frame in 0..4 and transform in 0..7. x has no abs, so it spans offsetX - 127 to offsetX +
    * 127.
    */
   private void initParticles(int count) {
      this.particleSpeed = new float[count];
      this.particleVelocity = new int[count];
      this.particleX = new int[count];
      this.particleY = new int[count];
      this.particleFrames = new int[count];
      this.particleTransform = new int[count];

      for(int index = 0; index < count; ++index) {
         this.particleVelocity[index] = Math.abs(Player2.random.nextInt() % 3) + 1;
         this.particleSpeed[index] = Math.abs(Player2.random.nextInt() % 3) + 1;
         this.particleX[index] = Player2.random.nextInt() % 128 + TitleScreen.offsetX;
         this.particleY[index] = Math.abs(Player2.random.nextInt() % 160);
         this.particleFrames[index] = Math.abs(Player2.random.nextInt() % 5);
         this.particleTransform[index] = Math.abs(Player2.random.nextInt() % 8);
      }

   }

   /**
    * Moves each gold particle right by its velocity and down by its speed. Once x passes width,
    * the particle is reseeded at a random x and y, with no abs applied, plus a new velocity, speed
    * and frame.
    */
   private void updateParticles(int left, int top, int width, int height, int count, int drawX, int drawY) {
      for(int index = 0; index < count; ++index) {
         this.particleY[index] = (int)(this.particleY[index] + this.particleSpeed[index]);
         this.particleX[index] += this.particleVelocity[index];
         if(this.particleX[index] > width) {
            this.particleX[index] = Player2.random.nextInt() % width + left;
            this.particleY[index] = Player2.random.nextInt() % height + top;
            this.particleVelocity[index] = Math.abs(Player2.random.nextInt() % 3) + 1;
            this.particleSpeed[index] = Math.abs(Player2.random.nextInt() % 3) + 1;
            this.particleFrames[index] = Math.abs(Player2.random.nextInt() % 5);
         }

         // Values 0 to 7 occur about once in 200 draws and set one of the eight Sprite transform
         // constants. Cases 1 to 3 also speed the particle up by 1, 2 or 3, and all other values
         // leave it unchanged.
         switch(Math.abs(Player2.random.nextInt() % 200)) {
         case 0:
            this.particleTransform[index] = 0;
            break;
         case 1:
            this.particleTransform[index] = 1;
            this.particleVelocity[index] += 1;
            this.particleSpeed[index] += 1.0F;
            break;
         case 2:
            this.particleTransform[index] = 2;
            this.particleVelocity[index] += 2;
            this.particleSpeed[index] += 2.0F;
            break;
         case 3:
            this.particleTransform[index] = 3;
            this.particleVelocity[index] += 3;
            this.particleSpeed[index] += 3.0F;
            break;
         case 4:
            this.particleTransform[index] = 4;
            break;
         case 5:
            this.particleTransform[index] = 5;
            break;
         case 6:
            this.particleTransform[index] = 6;
            break;
         case 7:
            this.particleTransform[index] = 7;
         }

         this.goldSprite.setTransform(this.particleTransform[index]);
         this.goldSprite.setPosition(this.particleX[index] + drawX, this.particleY[index] + drawY);
         this.goldSprite.setFrame(this.particleFrames[index]);
         this.goldSprite.paint(this.graphics);
      }

   }

   /**
    * Clearing running ends runLoop after the current frame; without force the player is asked
    * first, and choosing No keeps playing.
    */
   public final void quitToTitle(boolean force) {
      if(force || this.showConfirm(TextResources.getLeaveLabel())) {
         this.running = false;
      }

   }

   /**
    * Drops every per-map reference, including cached images, so they can be collected. weatherType
    * goes back to 0, which keeps the painters from touching the nulled particle arrays.
    */
   public final void clearLevel() {
      this.level = null;
      this.screenTint = null;
      this.overlay = null;
      this.layers = null;
      this.effectSprite = null;
      this.effectTiming = null;
      this.imageCache.clear();
      this.weatherType = 0;
      this.snowSprite = null;
      this.rainSprite = null;
      this.particleFrames = null;
      this.particleVelocity = null;
      this.particleSpeed = null;
      this.particleX = null;
      this.particleY = null;
      System.gc();
   }

   /**
    * Particles wrap within left, top, width and height in world units and are drawn shifted by
    * drawX and drawY.
    */
   public final void paintParticles(int left, int top, int width, int height, int count, Graphics g, int drawX, int drawY, boolean visible) {
      switch(this.weatherType) {
      case 1:
         this.paintSnow(left, top, width, height, count, g, drawX, drawY);
         return;
      case 2:
         this.paintRain(left, top, width, height, count, g, drawX, drawY);
         return;
      case 3:
         this.paintStorm(left, top, width, height, count, g, drawX, drawY);
      }

   }

   /**
    * Each drop falls by its own velocity and drifts left by particleSpeed[0], a drift shared by
    * every drop. Past top + height, a drop restarts at a random row and an x up to width - 1
    * either side of left, falling at fallSpeed with frame 0..2.
    */
   private void paintRain(int left, int top, int width, int height, int count, Graphics g, int drawX, int drawY) {
      for(int index = 0; index < count; ++index) {
         this.particleY[index] += this.particleVelocity[index];
         this.particleX[index] = (int)(this.particleX[index] - this.particleSpeed[0]);
         if(this.particleY[index] > height + top) {
            this.particleX[index] = Player2.random.nextInt() % width + left;
            this.particleY[index] = Math.abs(Player2.random.nextInt() % height) + top;
            this.particleVelocity[index] = this.fallSpeed;
            this.particleFrames[index] = Math.abs(Player2.random.nextInt() % 3);
         }

         this.rainSprite.setPosition(this.particleX[index] + drawX, this.particleY[index] + drawY);
         this.rainSprite.setFrame(this.particleFrames[index]);
         this.rainSprite.paint(g);
      }

   }

   /**
    * Works like paintRain, except that restarted drops are shifted right by half the width, so x
    * spans left + width / 2 plus or minus (width - 1).
    */
   private void paintStorm(int left, int top, int width, int height, int count, Graphics g, int drawX, int drawY) {
      for(int index = 0; index < count; ++index) {
         this.particleY[index] += this.particleVelocity[index];
         this.particleX[index] = (int)(this.particleX[index] - this.particleSpeed[0]);
         if(this.particleY[index] > height + top) {
            this.particleX[index] = Player2.random.nextInt() % width + left + width / 2;
            this.particleY[index] = Math.abs(Player2.random.nextInt() % height) + top;
            this.particleVelocity[index] = this.fallSpeed;
            this.particleFrames[index] = Math.abs(Player2.random.nextInt() % 3);
         }

         this.rainSprite.setPosition(this.particleX[index] + drawX, this.particleY[index] + drawY);
         this.rainSprite.setFrame(this.particleFrames[index]);
         this.rainSprite.paint(g);
         // rare full-screen flash
         if(Player2.random.nextInt() % 10000 == 0) {
            // The test runs once per drop, so the chance of a flash in a frame grows with count;
            // the copy is clipped to at most 128 by 160.
            g.drawRGB(this.pixels, 0, 0, left + TitleScreen.offsetX, top + TitleScreen.offsetY, Math.min(width, 128), Math.min(height, 160), true);
         }
      }

   }

   /**
    * Here particleSpeed serves as a phase that grows by 0.5 each frame, and the drawn x swings by
    * 5 times its sine, so a flake sways up to 5 pixels either side of particleX. A flake past the
    * bottom restarts at top with a random x, velocity 1..3, phase -19..19 and frame 0..2.
    */
   private void paintSnow(int left, int top, int width, int height, int count, Graphics g, int drawX, int drawY) {
      for(int index = 0; index < count; ++index) {
         this.particleY[index] += this.particleVelocity[index];
         if(this.particleY[index] > height + top) {
            this.particleX[index] = Player2.random.nextInt() % width + left;
            this.particleY[index] = top;
            this.particleVelocity[index] = Math.abs(Player2.random.nextInt() % 3) + 1;
            this.particleSpeed[index] = Player2.random.nextInt() % 20;
            this.particleFrames[index] = Math.abs(Player2.random.nextInt() % 3);
         }

         this.particleSpeed[index] = (float)(this.particleSpeed[index] + 0.5D);
         this.snowSprite.setPosition((int)(this.particleX[index] + 5.0D * Math.sin(this.particleSpeed[index])) + drawX, this.particleY[index] + drawY);
         this.snowSprite.setFrame(this.particleFrames[index]);
         this.snowSprite.paint(g);
      }

   }

   public final void waitForKeyRelease() {
      TitleScreen.waitForKeyRelease(this.canvas);
   }

   /**
    * Returns the raw key-state bit mask, so a comparison with one constant matches only when that
    * key alone is held.
    */
   public final int readKeys() {
      return this.canvas.getKeyStates();
   }

   /**
    * Loads each path once and returns the cached Image until clearLevel empties the cache.
    */
   public final Image getImage(String path) {
      Image image = (Image)this.imageCache.get(path);
      if(image == null) {
         image = this.loadImage(path);
         this.imageCache.put(path, image);
      }

      return image;
   }

   /**
    * On an IOException it logs the path and returns null; the stream is closed whether or not
    * loading succeeds.
    */
   private Image loadImage(String path) {
      Class owner = this.getClass();
      InputStream stream = BattleCanvas.openResource(owner, path);

      try {
         return Image.createImage(stream);
      } catch (IOException e) {
         System.out.println("載入圖片" + path + "錯誤");
         return null;
      } finally {
         try {
            stream.close();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Packs the hero image path, map id, tile position, frame, move speed, idle ticks and current
    * music into a SaveRecord and returns its serialized bytes.
    */
   private static byte[] encodeState() {
      SaveRecord record = new SaveRecord(instance.player.imagePath, instance.level.mapId, instance.player.col, instance.player.row, (byte)instance.player.getFrame(), instance.player.moveSpeed, instance.player.idleTicks, StageMap.currentMusic);
      return record.serialize();
   }

   public final void flush() {
      this.canvas.flushGraphics();
   }

   public final void openSaveScreen() {
      new SaveManager(this.canvas, this.graphics).saveGame(this.settings, encodeState(), false, true);
   }

   /**
    * Centres the message with Yes on the left and No on the right, redrawing the selected label in
    * red. Left selects Yes, Right selects No, and Fire returns the choice, which starts on No.
    * Keys are polled every 200 ms. Centring assumes each character is charWidth wide: a 128 screen
    * and 8 characters of width 12 give messageX (128 - 96) / 2 = 16.
    */
   private boolean showConfirm(String message) {
      TitleScreen.waitForKeyRelease(this.canvas);
      boolean yesSelected = false;
      int messageX = (TitleScreen.screenWidth - message.length() * TitleScreen.charWidth) / 2;
      int messageY = (TitleScreen.screenHeight - TitleScreen.lineHeight) / 2;
      int yesX = TitleScreen.screenWidth / 2 - TitleScreen.charWidth;
      int noX = TitleScreen.screenWidth / 2 + TitleScreen.charWidth;
      int optionY = messageY + TitleScreen.lineHeight;

      while(true) {
         TitleScreen.fillBackground(this.graphics, 0);
         this.graphics.setColor(255, 255, 255);
         this.graphics.drawString(message, messageX, messageY, 0);
         this.graphics.drawString(TextResources.getYesLabel(), yesX, optionY, 0);
         this.graphics.drawString(TextResources.getNoLabel(), noX, optionY, 0);
         if(yesSelected) {
            this.graphics.setColor(255, 0, 0);
            this.graphics.drawString(TextResources.getYesLabel(), yesX, optionY, 0);
         } else {
            this.graphics.setColor(255, 0, 0);
            this.graphics.drawString(TextResources.getNoLabel(), noX, optionY, 0);
         }

         this.canvas.flushGraphics();
         switch(this.readKeys()) {
         case GameCanvas.LEFT_PRESSED:
            yesSelected = true;
            break;
         case GameCanvas.RIGHT_PRESSED:
            yesSelected = false;
            break;
         case GameCanvas.FIRE_PRESSED:
            return yesSelected;
         default:
            break;
         }

         TitleScreen.sleep(200);
      }
   }
}
