/*
 * Holds one event-script command decoded from a data stream, along with the operations that carry
 * it out. The constructor reads a layout chosen by the command type into the generic fields arg1
 * to arg6, flag and text. Each action method then reads those same fields under its own meaning.
 * Nothing here dispatches on type; callers pick the method. Most actions change state on the
 * shared GameEngine.instance and RPGMIDlet.instance singletons, such as the camera, overlay,
 * weather arrays, variables, switches and inventory, or draw and flush directly with blocking
 * sleeps. Private helpers drive the title intro, the opening scroll, the ending panels and the
 * yes/no prompt.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * A single scripted command used by the event system.
 * <p>
 * The command type identifies which operation to perform and a set of
 * arguments that depend on the type.
 */
public final class EventCommand extends Transitions
{

    /** The primary integer argument. */
	public int arg1;

    /** A secondary integer argument. */
	public int arg2;

    /** A third integer argument. */
	public int arg3;

    /** A fourth integer argument. */
	public int arg4;

    /** A fifth integer argument. */
	public int arg5;

    /** A sixth integer argument. */
	public int arg6;

    /** A boolean argument. */
	public boolean flag;

    /** A string argument. */
	public String text;

    /**
     * Creates a command from the data stream.
     *
     * @param dis the input stream
     * @param type the command type
     */
    public EventCommand(DataInputStream dis, byte type)
    {
        // The type is stored on the Transitions superclass before any bytes are read, so it is set
        // even when a later read fails.
        super.type = type;

        try
        {
            // Each case reads its fields in exactly the order the stream holds them, and swapping
            // two reads would misinterpret the bytes. For example, type 14 reads an int, a UTF
            // string and an int into arg1, text and arg2. Type 36 and any type without a case
            // consume nothing and leave the ints at 0, flag false and text null.
            switch(type)
            {
            case 4:
                text = dis.readUTF();
                break;

            case 5:
                flag = dis.readBoolean();
                arg1 = dis.readInt();
                break;

            case 6:
                arg1 = dis.readInt();
                flag = dis.readBoolean();
                break;

            case 7:
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                break;

            case 8:
                arg1 = dis.readInt();
                flag = dis.readBoolean();
                break;

            case 12:
                arg1 = dis.readInt();
                text = dis.readUTF();
                break;

            case 14:
                arg1 = dis.readInt();
                text = dis.readUTF();
                arg2 = dis.readInt();
                break;

            case 15:
                arg1 = dis.readInt();
                flag = dis.readBoolean();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                break;

            case 16:
                flag = dis.readBoolean();
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                break;

            case 17:
                text = dis.readUTF();
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                break;

            case 18:
                arg1 = dis.readInt();
                break;

            case 20:
                flag = dis.readBoolean();
                break;

            case 21:
                arg1 = dis.readInt();
                break;

            case 22:
                arg1 = dis.readInt();
                break;

            case 23:
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                break;

            case 24:
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                break;

            case 25:
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                break;

            case 26:
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                break;

            case 27:
                text = dis.readUTF();
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                arg6 = dis.readInt();
                break;

            case 30:
                arg1 = dis.readInt();
                break;

            case 34:
                flag = dis.readBoolean();
                arg1 = dis.readInt();
                break;

            case 35:
                arg1 = dis.readInt();
                flag = dis.readBoolean();
                break;

            case 36:
                break;
            
            case 39:
                flag = dis.readBoolean();
                break;
                
            case 41:
                flag = dis.readBoolean();
                break;

            case 42:
                arg1 = dis.readInt();
                arg2 = dis.readInt();
                break;
            
            case 44:
                arg1 = dis.readInt();
                break;
            
            case 45:
                arg1 = dis.readInt();
                break;
            
            case 46:
                text = dis.readUTF();
                break;
                
            }
        }
        catch(Exception e)
        {
            // A failed read, including end of stream, is printed and swallowed. Fields read before
            // the failure keep their values, the rest stay at their defaults, and the stream is
            // left wherever the failing read stopped.
            e.printStackTrace();
        }
    }

    /**
     * Adds the hero to the party or removes him.
     */
    public final void changeParty()
    {
        boolean join = flag;
        int heroId = arg1;

        // When flag is true, hero arg1 is added to the roster; when false, it is removed.
        if (join)
        {
            RPGMIDlet.instance.partyRoster.addToParty(heroId);
        }
        else
        {
            RPGMIDlet.instance.partyRoster.removeFromParty(heroId);
        }

    }

 
    /**
     * Restores the HP and MP of every hero.
     */
    public static void healAllHeroes()
    {
        CharacterStats hero;
        int i = 0;

        // The size is re-read on each pass, so every hero currently in the roster Vector is
        // visited.
        while (i < RPGMIDlet.instance.partyRoster.heroes.size())
        {
            hero = (CharacterStats) RPGMIDlet.instance.partyRoster.heroes.elementAt(i);
            // HP and MP are assigned the maxima rather than increased, so a hero already at full
            // is unchanged.
            hero.hp = hero.getMaxHp(0);
            hero.mp = hero.getMaxMp();
            i++;
        }
    }

    /**
     * Stops the current game effect.
     */
    public static void stopEffect()
    {
        // The sprite, tick counter, timing data and timed flag are reset together, so a later
        // effect starts from tick 0 with no leftover timing.
        GameEngine.instance.effectSprite = null;
        GameEngine.instance.effectTick = 0;
        GameEngine.instance.effectTiming = null;
        GameEngine.instance.effectTimed = false;
    }

    /**
     * Clears the screen tint.
     */
    public static void clearLayerData()
    {
        // Drops the buffer that fadeInOverlay stores in screenTint.
        GameEngine.instance.screenTint = null;
    }

    /**
     * Sets the transform for the overlay sprite.
     */
    public final void setOverlayTransform()
    {
        // arg1 goes straight to Sprite.setTransform, so it must be one of the Sprite TRANS_
        // constants.
        int transform = arg1;

        // This does nothing when no overlay exists. With an overlay from showImage, the reference
        // pixel is the image centre, so the transform pivots there.
        if (GameEngine.instance.overlay != null)
        {
            GameEngine.instance.overlay.setTransform(transform);
        }

    }

    /**
     * Clears the scrolling layers.
     */
    public static void clearLayers()
    {
        // Discards the LayerManager that scrollImage builds.
        GameEngine.instance.layers = null;
    }

    /**
     * Removes the overlay sprite.
     */
    public static void removeOverlay()
    {
        GameEngine.instance.overlay = null;
    }

    /**
     * Scrolls an image inside a framed window on the screen.
     */
    public final void scrollImage()
    {
        String imageName = text;
        int direction = arg1;
        int imageWidth = arg2;
        int imageHeight = arg3;

        // arg4 and arg5 are relative to the TitleScreen offsets that place the play area on the
        // physical screen.
        int drawX = TitleScreen.offsetX + arg4;
        int drawY = TitleScreen.offsetY + arg5;
        int stepDelay = arg6;
        Graphics graphics = GameEngine.instance.graphics;
        GameCanvas gameCanvas = GameEngine.instance.canvas;

        // A fresh LayerManager replaces any previous one, and its draw origin is also recorded in
        // layerOffsetX and layerOffsetY.
        GameEngine.instance.layers = new LayerManager();
        GameEngine.instance.layerOffsetY = drawY;
        GameEngine.instance.layerOffsetX = drawX;

        try
        {
            Image image = Image.createImage("/images/showimage/" + imageName);
            Sprite sprite = new Sprite(image);

            GameEngine.instance.layers.append(sprite);

            // The travel distance is the image height minus the window height. For example, a 300
            // px image in a 160 px window scrolls 140 px. If the image is no taller than the
            // window, the value is zero or negative and neither loop below runs.
            int scrollDistance = sprite.getHeight() - imageHeight;

            // Two nested rectangles frame the window, the inner one inset by one pixel on every
            // side.
            graphics.setColor(87, 31, 15);
            graphics.drawRect(drawX, drawY, imageWidth, imageHeight);

            graphics.setColor(226, 217, 186);
            graphics.drawRect(drawX + 1, drawY + 1, imageWidth - 2, imageHeight - 2);

            // Direction 0 moves the image up and direction 1 moves it down; any other value draws
            // only the frame. Each loop blocks the caller and moves one pixel per step, so 140
            // steps with a 20 ms delay take about 2.8 s.
            switch(direction)
            {
            case 0:
                GameEngine.instance.layers.setViewWindow(0, 0, imageWidth, imageHeight);

                while (sprite.getY() > -scrollDistance)
                {
                    GameEngine.instance.layers.paint(GameEngine.instance.graphics, drawX, drawY);
                    sprite.move(0, -1);
                    TitleScreen.sleep(stepDelay);
                    gameCanvas.flushGraphics();
                }
                break;

            case 1:
                // Direction 1 opens the view window scrollDistance pixels down rather than at the
                // top, then moves the sprite from y 0 down to scrollDistance.
                GameEngine.instance.layers.setViewWindow(0, scrollDistance, imageWidth, imageHeight);

                while (sprite.getY() < scrollDistance)
                {
                    GameEngine.instance.layers.paint(GameEngine.instance.graphics, drawX, drawY);
                    sprite.move(0, 1);
                    TitleScreen.sleep(stepDelay);
                    gameCanvas.flushGraphics();
                }

                break;
            }
        }
        catch(IOException ioexception)
        {
            // createImage is the first call in the try, so on failure nothing is drawn. The
            // LayerManager installed above stays empty.
            System.out.println("捲動的圖有問題");
        }
    }

    /**
     * Fades the screen to the specified color.
     */
    public final void fadeToColor()
    {
        int red = arg2;
        int green = arg3;
        int blue = arg4;
        int steps = arg5;

        // steps must be positive. With 5 steps, alphaStep is 51 (0x33), and it is packed as the
        // alpha byte above the RGB from arg2 to arg4.
        int alphaStep = 255 / steps;
        int color = alphaStep << 24 | red << 16 | green << 8 | blue;

        Transitions.fillInts(GameEngine.instance.pixels, color);

        // Each frame repaints the scene, then stacks the translucent buffer steps minus fadeFrame
        // times. With 5 steps, frame 0 gets five layers and the last frame gets one, so the colour
        // is heaviest first and lightest last.
        for(int fadeFrame = 0; fadeFrame < steps; fadeFrame++)
        {
            GameEngine.instance.paintScene();

            for(int j = fadeFrame; j < steps; j++)
            {
                Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
            }

            GameEngine.instance.flush();
            // Each frame waits 30 ms, so the whole effect takes about steps × 30 ms plus drawing
            // time.
            TitleScreen.sleep(30);
        }

    }

    /**
     * Fades in a color overlay and keeps it as the screen tint.
     */
    public final void fadeInOverlay()
    {
        // arg1 is the final alpha (0 to 255) and arg5 the number of frames, which must be
        // positive.
        int targetAlpha = arg1;
        int red = arg2;
        int green = arg3;
        int blue = arg4;
        int duration = arg5;
        // A separate buffer is needed because the shared pixels buffer holds the per-frame colour
        // while this one holds the final full-alpha tint.
        int[] pixels = new int[GameEngine.instance.pixels.length];

        int shiftRed = red << 16;
        int shiftGreen = green << 8;
        int shiftBlue = blue;

        // For example, targetAlpha 200 with duration 4 gives alpha 50 per frame. The scene is not
        // repainted between frames, so the layers pile up on screen toward the target.
        int stepAlpha = (targetAlpha / duration) << 24;

        int stepColor = stepAlpha | shiftRed | shiftGreen | shiftBlue;
        int tintColor = targetAlpha << 24 | shiftRed | shiftGreen | shiftBlue;

        Transitions.fillInts(GameEngine.instance.pixels, stepColor);
        Transitions.fillInts(pixels, tintColor);

        for(int fadeFrame = 0; fadeFrame < duration; fadeFrame++)
        {

            Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
            GameEngine.instance.flush();
            TitleScreen.sleep(100);
        }

        // The full-targetAlpha buffer is assigned, not copied, as the lasting tint. clearLayerData
        // removes it.
        GameEngine.instance.screenTint = pixels;
    }

    /**
     * Starts a weather particle effect such as snow, rain, or storm.
     */
    public final void startWeather()
    {
        int particleCount = arg1;
        int velocity = arg2;
        int weatherType = arg3;

        // weatherType is recorded before branching, so an unknown type is still stored but
        // allocates and clears nothing.
        GameEngine.instance.weatherType = weatherType;

        try
        {
            int i = 0;
            Image particleImage;

            // Type 0 drops both sprites and every particle array; particleCount and fallSpeed keep
            // their old values.
            if ( weatherType == 0)
            {
                
                GameEngine.instance.snowSprite = null;
                GameEngine.instance.rainSprite = null;
                GameEngine.instance.particleFrames = null;
                GameEngine.instance.particleVelocity = null;
                GameEngine.instance.particleSpeed = null;
                GameEngine.instance.particleX = null;
                GameEngine.instance.particleY = null;
            }
            else if(weatherType == 1)
            {
                
                particleImage = Image.createImage("/images/effect/snow.png");
                GameEngine.instance.snowSprite = new Sprite(particleImage, 16, 16);

                GameEngine.instance.particleCount = particleCount;
                GameEngine.instance.fallSpeed = velocity;
                GameEngine.instance.particleFrames = new int[particleCount];
                GameEngine.instance.particleSpeed = new float[particleCount];
                GameEngine.instance.particleVelocity = new int[particleCount];
                GameEngine.instance.particleX = new int[particleCount];
                GameEngine.instance.particleY = new int[particleCount];

                while(i < particleCount)
                {
                    // The nextInt() % n results take the sign of nextInt(), so ranges are as
                    // follows. Velocity is 1..3. Speed is -19..19, with no abs. x is within
                    // ±(pixelWidth−1) shifted by offsetX. y is 0..pixelHeight−1. The frame is
                    // 0..2.
                    GameEngine.instance.particleVelocity[i] = Math.abs(Player2.random.nextInt() % 3) + 1;
                    GameEngine.instance.particleSpeed[i] = Player2.random.nextInt() % 20;
                    GameEngine.instance.particleX[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelWidth + TitleScreen.offsetX;
                    GameEngine.instance.particleY[i] = Math.abs(Player2.random.nextInt() % GameEngine.instance.level.pixelHeight);
                    GameEngine.instance.particleFrames[i] = Math.abs(Player2.random.nextInt() % 3);
                    i++;
                }

            }
            else if(weatherType == 2)
            {
                
                particleImage = Image.createImage("/images/effect/rain.png");
                GameEngine.instance.rainSprite = new Sprite(particleImage, 16, 16);

                GameEngine.instance.particleCount = particleCount;
                GameEngine.instance.fallSpeed = velocity;
                GameEngine.instance.particleFrames = new int[particleCount];
                // Rain keeps a single shared speed element. velocity / 2 is integer division done
                // before widening to float, so velocity 7 gives 3.0.
                GameEngine.instance.particleSpeed = new float[1];
                GameEngine.instance.particleSpeed[0] = velocity / 2;
                GameEngine.instance.particleVelocity = new int[particleCount];
                GameEngine.instance.particleX = new int[particleCount];
                GameEngine.instance.particleY = new int[particleCount];

                while(i < particleCount)
                {
                    // Neither x nor y uses abs here, so rain can start up to a full map width or
                    // height on either side of the origin.
                    GameEngine.instance.particleX[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelWidth + TitleScreen.offsetX; // x
                    GameEngine.instance.particleY[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelHeight; // y
                    GameEngine.instance.particleVelocity[i] = velocity; // speed
                    i++;
                }

            }
            else if(weatherType == 3)
            {
                
                // Type 3 also fills the shared pixels buffer with a translucent white before the
                // same rain setup as type 2.
                for(i = 0; i < GameEngine.instance.pixels.length; i++)
                {
                    GameEngine.instance.pixels[i] = 0x88FFFFFF;
                }

                particleImage = Image.createImage("/images/effect/rain.png");
                GameEngine.instance.rainSprite = new Sprite(particleImage, 16, 16);

                GameEngine.instance.particleCount = particleCount;
                GameEngine.instance.fallSpeed = velocity;
                GameEngine.instance.particleFrames = new int[particleCount];
                GameEngine.instance.particleSpeed = new float[1];
                GameEngine.instance.particleSpeed[0] = velocity / 2;
                GameEngine.instance.particleVelocity = new int[particleCount];
                GameEngine.instance.particleX = new int[particleCount];
                GameEngine.instance.particleY = new int[particleCount];

                // i is reset because the fill loop above reused it as its index.
                i = 0;
                while(i < particleCount)
                {
                    GameEngine.instance.particleX[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelWidth + TitleScreen.offsetX; // x
                    GameEngine.instance.particleY[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelHeight; // y
                    GameEngine.instance.particleVelocity[i] = velocity; // speed
                    i++;
                }

            }

        }
        catch(IOException e)
        {
            // Images load before any array is allocated, so on failure the arrays from a previous
            // weather stay in place while weatherType already holds the new value.
            System.out.println("天氣的圖有問題");
        }
        
    }

    /**
     * Enables or disables the menu.
     */
    public final void setMenuEnabled()
    {
        boolean menuEnabled = flag;
        // Only the flag is stored; the menu code elsewhere reads it.
        GameEngine.instance.menuEnabled = menuEnabled;
    }

    /**
     * Enables or disables map input.
     */
    public final void setInputEnabled()
    {
        boolean inputEnabled = flag;
        GameEngine.instance.inputEnabled = inputEnabled;
    }

    /**
     * Vibrates the device for the selected duration.
     */
    public final void vibrate()
    {
        int milliseconds = arg1;
        // Display.vibrate takes the duration in milliseconds. In MIDP, 0 stops vibration and a
        // negative value throws IllegalArgumentException.
        Display.getDisplay(RPGMIDlet.instance).vibrate(milliseconds);
       
    }

    /**
     * Shakes the screen horizontally.
     */
    public final void shakeScreen()
    {

        if (BattleCanvas.integrityOk18())
        {
            return;
        }
        // The first frame shifts left. For example, intensity 4, step 50 and duration 200 give
        // four frames offset by −4, +4, −4 and +4.
        boolean shakeLeft = true;
        int shakeIntensity = arg1;
        int shakeStep = arg2;
        int shakeDuration = arg3;
        int originalCamera = GameEngine.instance.cameraX;

        // shakeStep must be positive for the loop to end. The frame count is duration divided by
        // step, rounded up.
        for(int elapsed = 0; elapsed < shakeDuration; elapsed += shakeStep)
        {
            if(shakeLeft)
            {
                GameEngine.instance.cameraX -= shakeIntensity;
                shakeLeft = false;
            }
            else
            {
                GameEngine.instance.cameraX += shakeIntensity;
                shakeLeft = true;
            }

            // The screen is cleared to black before each repaint so the area uncovered by the
            // shift does not keep old pixels.
            TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
            GameEngine.instance.paintScene();
            GameEngine.instance.flush();
            TitleScreen.sleep(shakeStep);
            // The camera is restored after every frame, so each offset is measured from the
            // original, offsets never accumulate, and the camera ends where it started.
            GameEngine.instance.cameraX = originalCamera;
        }

    }


    /**
     * Plays a background music track.
     */
    public final void playMusic()
    {
        String musicName = text;
        // A null text, meaning no name was read for this command, becomes an empty string before
        // it reaches StageMap.
        if(musicName == null)
        {
            musicName = "";
        }

        StageMap.playMusic(musicName, -1);

    }

    /**
     * Fades out the current background music.
     */
    public final void fadeMusic()
    {
        boolean fadeOut = flag;
        int duration = arg1;
        // flag and arg1 are passed through unchanged as the fade choice and its duration.
        StageMap.stopMusicFade(fadeOut, duration);
    }

    /**
     * Stops the current music, plays a sound effect and resumes the music.
     */
    public final void playSoundEffect()
    {

        int repeat = arg1;
        String path = text;
        if(path == null)
        {
            path = "";
        }
 
        // The current music is stopped first so the effect plays alone. arg1 is the repeat count.
        // Afterwards StageMap.currentMusic is started again.
        StageMap.stopMusic();
        StageMap.playSound(path, repeat);
        StageMap.playMusic(StageMap.currentMusic, -1);

        
    }

    /**
     * Sets or clears one self switch (bit 0..3) of the event.
     */
    public final void setSelfSwitch(Actor actor)
    {
        int bit = arg1;
        boolean on = flag;
        // the event's self-switch bits, kept by the map
        int eventId = actor.id;
        // Each event's four self switches live in one byte of the map's selfSwitches array,
        // indexed by actor.id.
        byte selfSwitches = GameEngine.instance.level.selfSwitches[eventId];

        // Setting ORs in the bit. Clearing ANDs with a four-bit mask that also drops bits 4 to 7.
        // For example, 0b0101 with bit 2 cleared becomes 0b0001 after &0xB. A bit index outside
        // 0..3 writes the byte back unchanged.
        switch(bit)
        {
            case 0:
                if(on)
                {
                    selfSwitches |= 1;
                }
                else
                {
                    selfSwitches &= 0xE;
                }
            break;
            case 1:
                if(on)
                {
                    selfSwitches |= 2;
                }
                else
                {
                    selfSwitches &= 0xD;
                }
            break;
            case 2:
                if(on)
                {
                    selfSwitches |= 4;
                }
                else
                {
                    selfSwitches &= 0xB;
                }
            break;
            case 3:
                if(on)
                {
                    selfSwitches |= 8;
                }
                else
                {
                    selfSwitches &= 0x7;
                }
            break;
        }

        // store the bits back
        GameEngine.instance.level.selfSwitches[eventId] = selfSwitches;
    }

    /**
     * Updates a variable with a constant, another variable, or a random value.
     */
    public final void updateVariable()
    {
        if (BattleCanvas.integrityOk18())
        {
            return;
        }

        // amount stays 0 when sourceType is not 0, 1 or 2.
        int amount = 0;
        int variableId = arg1;
        int operator = arg2;
        int sourceType = arg3;	
        int sourceArg = arg4;
        int randomMax = arg5;

        switch(sourceType)
        {
            case 0:
                amount = sourceArg;
                break;   //Constant
            case 1:
                // Source 1 treats arg4 as the index of another variable and copies its value.
                amount = GameEngine.instance.settings.variables[sourceArg];
                break; //Variable
            case 2:
                // The range is inclusive and requires randomMax ≥ sourceArg. For example,
                // sourceArg 3 and randomMax 6 give Math.abs(r) % 4 + 3, which is 3 to 6.
                amount = Math.abs(Player2.random.nextInt()) % (randomMax - sourceArg + 1) + sourceArg;
                break; //Random
        }

        // An unknown operator leaves the variable unchanged. Operators 4 and 5 throw
        // ArithmeticException when amount is 0.
        switch(operator)
        {
            case 0:
                GameEngine.instance.settings.variables[variableId] = amount;
            break;   //=
            case 1:
                GameEngine.instance.settings.variables[variableId] += amount;
            break;   //+=
            case 2:
                GameEngine.instance.settings.variables[variableId] -= amount;
            break;   //-=
            case 3:
                GameEngine.instance.settings.variables[variableId] *= amount;
            break;   //*=
            case 4:
                GameEngine.instance.settings.variables[variableId] /= amount;
            break;  // /=
            case 5:
                GameEngine.instance.settings.variables[variableId] %= amount;
            break;  //%=
        }
        
        // The resulting value is printed to the console after every update.
        System.out.println(GameEngine.instance.settings.variables[variableId]);
    }

    /**
     * Sets a switch value stored in game settings.
     */
    public final void setSwitchValue()
    {
        int switchIndex = arg1;
        boolean on = flag;
        // arg1 is the index into the global switch array and flag is the new value.
        GameEngine.instance.settings.switches[switchIndex] = on;
    }

    /**
     * Changes the skin of the player or of a map actor.
     */
    public final void changeSkin()
    {
        int targetID = arg1;
        int frame = arg2;
        String imagePath = text;
        // A target of -1 means the player. Any other value changes only the first map actor whose
        // id matches; if none matches, nothing is drawn.
        if(targetID == -1)
        {
            if(imagePath == null)
            {
                // With no image path, the player's skin is reloaded from an empty path as a 3×4
                // frame grid, and the frame and facing are left as they were.
                GameEngine.instance.player.imagePath = "";									
                GameEngine.instance.player.setSkin(GameEngine.instance.player.imagePath, 3, 4);
            }
            else
            {
                GameEngine.instance.player.imagePath = imagePath;
                GameEngine.instance.player.setSkin(GameEngine.instance.player.imagePath, 3, 4);
                // The frame is set and then converted into a facing, so later movement continues
                // from the chosen pose.
                GameEngine.instance.player.setFrame(frame);
                GameEngine.instance.player.setFacingFromFrame(frame);
            }
            
            // The scene is redrawn at once so the new skin appears before the event moves on.
            GameEngine.instance.drawFrame();
            return;
        }
        for(int i = 0; i < GameEngine.instance.level.actors.size(); i++)
        {
            Actor actor = (Actor) GameEngine.instance.level.actors.elementAt(i);
            if(actor.id == targetID)
            {
                if(imagePath == null)
                {
                    actor.sprite.imagePath = imagePath;
                    actor.sprite.setSkin(actor.sprite.imagePath, 3, 4);
                }
                else
                {
                    actor.sprite.imagePath = imagePath;
                    actor.sprite.setSkin(actor.sprite.imagePath, 3, 4);
                    actor.sprite.setFrame(frame);
                    actor.sprite.setFacingFromFrame(frame);
                }
                GameEngine.instance.drawFrame();
                // break stops after the first matching actor, so duplicate ids are not all
                // changed.
                break;
            }
        }
    }

    /**
     * Adds or removes items.
     */
    public final void changeItems()
    {
        if (BattleCanvas.integrityOk18())
        {
            return;
        }
        // amount stays 0 for a sourceType other than 0 or 1, so the inventory call then receives
        // zero.
        int amount = 0;
        boolean add = flag;
        int itemId = arg1;
        int sourceType = arg2;
        int sourceArg = arg3;

        switch ( sourceType )
        {

            case 0:
                amount = sourceArg;
                break;

            case 1:
                amount = GameEngine.instance.settings.variables[sourceArg];
                break;

        }

        // flag chooses between adding and removing item arg1. Limits and shortfalls are handled
        // inside the inventory.
        if ( add)
        {
            RPGMIDlet.instance.inventory.addItem(itemId, amount);
        }
        else
        {
            RPGMIDlet.instance.inventory.removeItem(itemId, amount);
        }
    }

    /**
     * Adds or spends money.
     */
    public final void changeMoney()
    {
        // Uses the same constant-or-variable scheme as changeItems, but from arg1 and arg2.
        int amount = 0;
        boolean add = flag;
        int sourceType = arg1;
        int sourceArg = arg2;

        switch ( sourceType )
        {

            case 0:
                amount = sourceArg;
                break;

            case 1:
                amount = GameEngine.instance.settings.variables[sourceArg];
                break;

        }

        if ( add)
        {
            RPGMIDlet.instance.inventory.addMoney(amount);
        }
        else
        {
            RPGMIDlet.instance.inventory.spendMoney(amount);
        }
    }

    /**
     * Shows an image on top of the scene.
     */
    public final void showImage()
    {
        int x = arg1;
        int y = arg2;
        String imageName = text;

        // arg1 and arg2 are relative to the TitleScreen offsets.
        int screenX = TitleScreen.offsetX + x;
        int screenY = TitleScreen.offsetY + y;
        Image image = null;

        try
        {
            // If loading fails, the trace is printed and image stays null, and the lines below
            // dereference it.
            image = Image.createImage("/images/showimage/" + imageName);
        }
        catch(IOException ioexception) 
        {
            ioexception.printStackTrace();
        }

        // The sprite has one frame covering the whole image. The reference pixel is set to its
        // centre, for example (16, 20) for a 33×40 image, so later transforms pivot around that
        // centre without moving it.
        GameEngine.instance.overlay = new Sprite(image, image.getWidth(), image.getHeight());
        GameEngine.instance.overlay.setPosition(screenX, screenY);
        GameEngine.instance.overlay.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        // The scene is painted and flushed immediately so the image is visible before the event
        // continues.
        GameEngine.instance.paintScene();
        GameEngine.instance.flush();

    }
    
    /**
     * Animates a sprite by stepping through a frame sequence.
     *
     * @param sprite the sprite to animate
     */
    public final void animateSprite(Sprite sprite)
    {
        // Facing values 0, 3, 6 and 9 select the down, up, left and right frame arrays of Player2;
        // any other value does nothing. Each frame is drawn and held for 50 ms, and the sprite
        // stays on the last frame of the sequence.
        int facing = arg1;

        switch ( facing )
        {

            case 0:
                for ( int i = 0; i < Player2.downFrames.length; i++ )
                {
                    sprite.setFrame(Player2.downFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

            case 3:
                for ( int i = 0; i < Player2.upFrames.length; i++ )
                {
                    sprite.setFrame(Player2.upFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

            case 6:
                for ( int i = 0; i < Player2.leftFrames.length; i++ )
                {
                    sprite.setFrame(Player2.leftFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

            case 9:
                for ( int i = 0; i < Player2.rightFrames.length; i++ )
                {
                    sprite.setFrame(Player2.rightFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

        }

    }

    /**
     * Plays the opening scroll or title intro animation.
     */
    public final void playTitleAnimation()
    {
        int operation = arg1;

        // Operation 0 plays the opening scroll and 1 plays the title intro; other values do
        // nothing.
        switch ( operation )
        {

            case 0:
                playOpeningScroll();
                break;

            case 1:
                playTitleIntro();
                break;

        }

    }

    /**
     * Shows the credits and, unless skipped, the save-data prompt.
     */
    public final void showEnding()
    {
        // When flag is true, only the credits are shown; when false, the save step and the closing
        // warning follow.
        boolean creditsOnly = flag;

        Transitions.scrollText(TextResources.getCreditsText());

        if ( !creditsOnly)
        {
            // One image serves as the background for every panel that follows.
            Image image = TitleScreen.loadImage("/images/title/saveupdata.png");
            showTextScreen(image, TextResources.getClearMessage());

            SaveManager saveManager = new SaveManager(GameEngine.instance.canvas, GameEngine.instance.graphics);
            // If update data already exists, the player is asked whether to overwrite it. No shows
            // the kept message. Yes, or no existing data, runs backupStores(false, true) and shows
            // the done message.
            if (saveManager.hasUpdateData(true) )
            {
                if (!showChoiceMenu(image, TextResources.getOverwriteSavePrompt()))
                {
                    showTextScreen(image, TextResources.getSaveKeptMessage());
                }
                else
                {
                    saveManager.backupStores(false, true);
                    showTextScreen(image, TextResources.getSaveDoneMessage());
                }
            }
            else
            {
                saveManager.backupStores(false, true);
                showTextScreen(image, TextResources.getSaveDoneMessage());
            }

            // This warning is the last panel on every non-credits path.
            showTextScreen(image, TextResources.getChapterEightWarning());
        }

    }

    /**
     * Opens the save screen.
     */
    public static void openSaveScreen()
    {
        GameEngine.instance.openSaveScreen();
    }

    /**
     * Opens the text argument as a URL.
     */
    public final void openUrl()
    {
        // text is null when the command's type did not read a string.
        TitleScreen.openUrl(text);
    }

    /**
     * Shows the exit message and exits the game.
     */
    public final void exitGame()
    {
        TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
        String message = TextResources.getExitGameText();
        // Centring assumes fixed-width characters. For example, a 176 px screen, 10 characters and
        // 8 px each give x = (176 − 80) / 2 = 48.
        int x = (TitleScreen.screenWidth - message.length() * TitleScreen.charWidth) / 2;
        int y = TitleScreen.screenHeight / 2;
        // This blocks until a key is pressed, and only then does the game quit to the title.
        drawTextWaitKey(message, x, y);
        GameEngine.instance.quitToTitle(true);
    }

    /**
     * Sets whether messages advance without waiting for a key.
     */
    public final void setAutoAdvance()
    {
        boolean autoAdvance = flag;
        GameEngine.instance.autoAdvanceMessages = autoAdvance;
    }

    /**
     * Plays the wipe transition in both directions.
     */
    public static void playWipe()
    {
        // The reverse wipe runs first and the forward wipe second, both with the argument 5.
        Transitions.wipeBack(5);
        Transitions.wipe(5);
    }

    /**
     * Sleeps the game loop for the given time.
     */
    public final void waitTime()
    {
        int ms = arg1;
        // This blocks the calling thread, so the whole event script pauses for arg1 milliseconds.
        TitleScreen.sleep(ms);
    }
    
    /**
     * Runs another event list.
     */
    public final void runEvents()
    {
        int commonEventId = arg1;

        // The common event with id arg1 is loaded and handed to runIfTriggered, running inside
        // this command before it returns.
        Trigger trigger = StageMap.loadCommonEvent(commonEventId);
        trigger.runIfTriggered();
        
    }

    /**
     * Plays the title animation with moving clouds and the logo.
     */
    private void playTitleIntro()
    {
        // Every vertical position in the intro is measured from TitleScreen.offsetY.
        int topY = TitleScreen.offsetY;

        try
        {
            // Create cloud
            Image cloudImage = Image.createImage("/images/title/cloud.png");
            Sprite cloudLeft = new Sprite(cloudImage);
            // The two copies of the same cloud image sit side by side at offsetY + 42; the second
            // starts where the first ends, forming one continuous band.
            cloudLeft.setPosition(TitleScreen.offsetX, topY + 42);

            Sprite cloudRight = new Sprite(cloudImage);
            cloudRight.setPosition(cloudLeft.getX() + cloudLeft.getWidth(), topY + 42);

            // Create logo
            Image frameImage = Image.createImage("/images/title/frame.png");
            Image logoImage = Image.createImage("/images/title/logo.png");

            // Start cloud
            Transitions.fillInts(GameEngine.instance.pixels, 0x15000000);
            // Waits for key release so a key still held from the previous screen is not taken as
            // input here.
            GameEngine.instance.waitForKeyRelease();

            // There are five fade-in frames. Frame i stacks the dark translucent buffer 5 − i
            // times over a fresh frame, so frame 0 has five layers and frame 4 has one, and the
            // clouds advance one pixel each frame.
            for(int i = 0; i < 5; i++)
            {
                // Reset the background
                TitleScreen.fillBackground(GameEngine.instance.graphics, 0xFFFFFF);

                // Draw the cloud
                drawCloudFrame(cloudLeft, cloudRight, frameImage, logoImage, topY + 42);

                // Apply the transition
                for(int j = i; j < 5; j++)
                {
                    Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
                }

                // Flush and sleep
                GameEngine.instance.flush();
                TitleScreen.sleep(100);
            }

            // A final clean frame without the overlay stays on screen until FIRE is pressed.
            TitleScreen.fillBackground(GameEngine.instance.graphics, 0xFFFFFF);
            drawCloudFrame(cloudLeft, cloudRight, frameImage, logoImage, topY + 42);

            GameEngine.instance.flush();
            TitleScreen.waitForKey(GameEngine.instance.canvas, GameCanvas.FIRE_PRESSED);
            // A denser translucent fill is used for the fade-out.
            Transitions.fillInts(GameEngine.instance.pixels, 0x55000000);

            // This loop does not repaint, so layers accumulate on screen. Frames draw 0, 1, 2, 3
            // and 4 layers, which is ten in total.
            for(int alpha = 0; alpha < 5; alpha++)
            {
                for(int i = 0; i < alpha; i++)
                {
                    Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
                }

                GameEngine.instance.flush();
                TitleScreen.sleep(33);
            }

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        // Collection is requested once the intro images go out of scope, then key release is
        // awaited so the FIRE press does not carry into the next screen.
        System.gc();
        GameEngine.instance.waitForKeyRelease();
    }

    /**
     * Updates one frame of the intro cloud animation.
     *
     * @param cloudLeft the left cloud sprite
     * @param cloudRight the right cloud sprite
     * @param frameImage the frame image to draw
     * @param logoImage the logo image to draw
     * @param cloudY the Y position of the clouds
     */
    private static void drawCloudFrame(Sprite cloudLeft, Sprite cloudRight, Image frameImage, Image logoImage, int cloudY)
    {
        // Wrap the clouds around
        if(cloudLeft.getX() > 176 + TitleScreen.offsetX)
        {
            // A cloud that passes 176 px right of offsetX is moved to sit just left of the other,
            // so the two alternate and the band never shows a gap.
            cloudLeft.setPosition(cloudRight.getX() - cloudLeft.getWidth(), cloudY);
        }

        if(cloudRight.getX() > 176 + TitleScreen.offsetX)
        {
            cloudRight.setPosition(cloudLeft.getX() - cloudRight.getWidth(), cloudY);
        }

        // Move the cloud
        cloudLeft.move(1, 0);
        // Both clouds move one pixel right per call, so the scroll speed depends on how often the
        // caller draws a frame.
        cloudRight.move(1, 0);

        // Draw the cloud
        cloudLeft.paint(GameEngine.instance.graphics);
        cloudRight.paint(GameEngine.instance.graphics);

        // Draw the logo
        GameEngine.instance.graphics.drawImage(frameImage, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.drawImage(logoImage, TitleScreen.offsetX + 3, cloudY + 18, 0);
        // The background is drawn after the clouds and logo, so it is painted last over them.
        TitleScreen.drawBackground(GameEngine.instance.graphics);
    }

    /**
     * Scrolls the opening title artwork and intro sprite.
     */
    private static void playOpeningScroll()
    {
        // The text moves right and the artwork moves left by this many pixels per frame.
        int xMove = 1;

        try
        {
            // Create the scroller
            Image openingImage = Image.createImage("/images/title/openimage.png");
            Layer open = new Sprite(openingImage, openingImage.getWidth(), openingImage.getHeight());

            Image textImage = Image.createImage("/images/title/opentext.png");
            Layer text = new Sprite(textImage, textImage.getWidth(), textImage.getHeight());

            // Create the frame
            Image openFrame = Image.createImage("/images/title/openframe.png");
            Sprite frame = new Sprite(openFrame, openFrame.getWidth(), openFrame.getHeight());

            // Set the text position
            text.setPosition(-text.getWidth(), 50);

            // Set the positions of the sprite
            open.setPosition(176, 0);

            // Create the layer manager
            LayerManager manager = new LayerManager();
            // The view is 128×160. A LayerManager paints index 0 topmost, so the text is over the
            // frame and the frame is over the artwork.
            manager.setViewWindow(0, 0, 128, 160);
            manager.append(text);
            manager.append(frame);
            manager.append(open);

            // Set the color
            GameEngine.instance.graphics.setColor(0, 0, 0);

            // Animate
            while(text.getX() < 176)
            {
                // Clear the background
                TitleScreen.fillBackground(GameEngine.instance.graphics, 0xFFFFFF);

                // Draw
                manager.paint(GameEngine.instance.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
                TitleScreen.drawBackground(GameEngine.instance.graphics);

                GameEngine.instance.flush();

                int keyPressed = GameEngine.instance.readKeys();

                // Only a value exactly equal to FIRE ends the scroll early. Otherwise it ends when
                // the text, which starts one text width left of 0, reaches x 176, one pixel per 50
                // ms frame.
                if(keyPressed == GameCanvas.FIRE_PRESSED)
                {
                    break;
                }

                TitleScreen.sleep(50);
                open.move(-1 * xMove, 0);
                text.move(xMove, 0);
            }
        }
        catch(IOException e)
        {
            // If any image fails to load, the scroll is skipped and only the key-release wait
            // below runs.
            System.out.println("圖片載入錯誤");
        }

        // Waits for release so a FIRE used to skip does not trigger the next screen.
        GameEngine.instance.waitForKeyRelease();

    }

    /**
     * Draws text until a key is pressed.
     *
     * @param text the information to show
     * @param x the X position
     * @param y the Y position
     */
    private static void drawTextWaitKey(String text, int x, int y)
    {
        // Waits for release first so a key held from before does not end the wait immediately. The
        // text is redrawn every 500 ms until readKeys reports anything non-zero.
        GameEngine.instance.waitForKeyRelease();

        while(GameEngine.instance.readKeys() == 0)
        {
            GameEngine.instance.graphics.setColor(255, 255, 255);
            GameEngine.instance.graphics.drawString(text, x, y, 0);
            GameEngine.instance.flush();
            TitleScreen.sleep(500);
        }

    }

    /**
     * Shows a text panel over a background image.
     *
     * @param background the image to draw
     * @param text the array of text to draw
     */
    private static void showTextScreen(Image background, String[] text)
    {
        GameEngine.instance.waitForKeyRelease();
        // The text lines start 30 px below the top and are spaced by TitleScreen.lineHeight. The
        // speak icon sits at offset (162, 150) as the continue marker.
        GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.setColor(255, 255, 255);

        for ( int i = 0; i < text.length; i++ )
        {
            GameEngine.instance.graphics.drawString(text[i], TitleScreen.offsetX + 4, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }

        GameEngine.instance.graphics.drawImage(GameEngine.instance.speakIcon, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);
        GameEngine.instance.flush();
        // This polls getKeyStates in a tight loop with no sleep until any key is held, then waits
        // for its release.
        do { } while (GameEngine.instance.canvas.getKeyStates() == 0);

        GameEngine.instance.waitForKeyRelease();
    }

    /**
     * Shows a yes or no choice box over the title graphics.
     *
     * @param background the background image
     * @param text the prompt text to draw
     *
     * @return true if Yes is selected; otherwise false for No
     */
    private static boolean showChoiceMenu(Image background, String[] text)
    {
        int keyPressed = 0;
        int renderX = TitleScreen.offsetX + 30;

        int yesY = 172 + TitleScreen.offsetY;
        int noY = 189 + TitleScreen.offsetY;

        // The selection starts on No, so confirming without moving returns false.
        boolean isYes = false;

        GameEngine.instance.waitForKeyRelease();

        GameEngine.instance.graphics.setColor(255, 255, 255);
        GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.drawImage(GameEngine.instance.speakIcon, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);

        for ( int i = 0; i < text.length; i++ )
        {
            GameEngine.instance.graphics.drawString(text[i], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }

        GameEngine.instance.flush();

        // First the prompt is shown alone until any key is pressed; only after that key is
        // released does the Yes/No selection appear.
        do {
        } while (GameEngine.instance.readKeys() == 0);

        GameEngine.instance.waitForKeyRelease();

        String yesLabel = TextResources.getYesLabel();
        String noLabel = TextResources.getNoLabel();

        while (keyPressed != GameCanvas.FIRE_PRESSED)
        {
            GameEngine.instance.graphics.setColor(255, 255, 255);
            GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);

            // The backdrop for the choices is drawn 158 px below the top, under the two labels.
            SpeechBubble.drawBackdrop(TitleScreen.offsetX, TitleScreen.offsetY + 158);

            for ( int i = 0; i < text.length; i++ )
            {
                GameEngine.instance.graphics.drawString(text[i], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
            }

            GameEngine.instance.graphics.setColor(58, 60, 39);
            GameEngine.instance.graphics.drawString(yesLabel, renderX, yesY, 0);

            GameEngine.instance.graphics.drawString(noLabel, renderX, noY, 0);

            GameEngine.instance.graphics.setColor(255, 255, 0);

            // The cursor is drawn 8 px from the left edge on the row of the current choice.
            if ( isYes)
            {
                GameEngine.instance.cursorSprite.setPosition(8 + TitleScreen.offsetX, yesY);
            }
            else
            {
                GameEngine.instance.cursorSprite.setPosition(8 + TitleScreen.offsetX, noY);
            }

            GameEngine.instance.cursorSprite.paint(GameEngine.instance.graphics);
            GameEngine.instance.flush();

            keyPressed = GameEngine.instance.readKeys();

            // The switch compares the whole key value, so holding two keys at once matches no
            // case. UP selects Yes and DOWN selects No. FIRE waits for release and returns the
            // current choice.
            switch (keyPressed)
            {

                case GameCanvas.UP_PRESSED:
                    isYes = true;
                    break;

                case GameCanvas.DOWN_PRESSED:
                    isYes = false;
                    break;

                case GameCanvas.FIRE_PRESSED:
                    TitleScreen.waitForKeyRelease(GameEngine.instance.canvas);
                    return isYes;

            }

            // The 200 ms pause between polls paces cursor movement to at most five changes per
            // second.
            TitleScreen.sleep(200);
        }

        return isYes;
    }
}
