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
	public int value;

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
        super.type = type;

        try
        {
            switch(type)
            {
            case 4:
                text = dis.readUTF();
                break;

            case 5:
                flag = dis.readBoolean();
                value = dis.readInt();
                break;

            case 6:
                value = dis.readInt();
                flag = dis.readBoolean();
                break;

            case 7:
                value = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                break;

            case 8:
                value = dis.readInt();
                flag = dis.readBoolean();
                break;

            case 12:
                value = dis.readInt();
                text = dis.readUTF();
                break;

            case 14:
                value = dis.readInt();
                text = dis.readUTF();
                arg2 = dis.readInt();
                break;

            case 15:
                value = dis.readInt();
                flag = dis.readBoolean();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                break;

            case 16:
                flag = dis.readBoolean();
                value = dis.readInt();
                arg2 = dis.readInt();
                break;

            case 17:
                text = dis.readUTF();
                value = dis.readInt();
                arg2 = dis.readInt();
                break;

            case 18:
                value = dis.readInt();
                break;

            case 20:
                flag = dis.readBoolean();
                break;

            case 21:
                value = dis.readInt();
                break;

            case 22:
                value = dis.readInt();
                break;

            case 23:
                value = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                break;

            case 24:
                value = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                break;

            case 25:
                value = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                break;

            case 26:
                value = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                break;

            case 27:
                text = dis.readUTF();
                value = dis.readInt();
                arg2 = dis.readInt();
                arg3 = dis.readInt();
                arg4 = dis.readInt();
                arg5 = dis.readInt();
                arg6 = dis.readInt();
                break;

            case 30:
                value = dis.readInt();
                break;

            case 34:
                flag = dis.readBoolean();
                value = dis.readInt();
                break;

            case 35:
                value = dis.readInt();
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
                value = dis.readInt();
                arg2 = dis.readInt();
                break;
            
            case 44:
                value = dis.readInt();
                break;
            
            case 45:
                value = dis.readInt();
                break;
            
            case 46:
                text = dis.readUTF();
                break;
                
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears a game flag from the command arguments.
     */
    public final void applyFlag()
    {
        boolean flag2 = flag;
        int switchIndex = value;

        if (flag2)
        {
            RPGMIDlet.instance.partyRoster.addToParty(switchIndex);
        }
        else
        {
            RPGMIDlet.instance.partyRoster.removeFromParty(switchIndex);
        }

    }

 
    /**
     * Recalculates the current and maximum values of all units.
     */
    public static void recalculateUnits()
    {
        CharacterStats player;
        int i = 0;

        while (i < RPGMIDlet.instance.partyRoster.heroes.size())
        {
            player = (CharacterStats) RPGMIDlet.instance.partyRoster.heroes.elementAt(i);
            player.hp = player.getMaxHp(0);
            player.mp = player.getMaxMp();
            i++;
        }
    }

    /**
     * Stops the current game effect.
     */
    public static void stopEffect()
    {
        GameEngine.instance.effectSprite = null;
        GameEngine.instance.effectTick = 0;
        GameEngine.instance.effectTiming = null;
        GameEngine.instance.effectTimed = false;
    }

    /**
     * Clears the current layer pixel data.
     */
    public static void clearLayerData()
    {
        GameEngine.instance.layerData = null;
    }

    /**
     * Sets the transform for the overlay sprite.
     */
    public final void setOverlayTransform()
    {
        int transform = value;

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
        String s = text;
        int i = value;
        int imageWidth = arg2;
        int imageHeight = arg3;

        int drawX = TitleScreen.offsetX;
        int drawY = TitleScreen.offsetY;
        drawX = drawX + arg4;
        drawY = drawY + arg5;
        int speed = arg6;
        Graphics graphics = GameEngine.instance.graphics;
        GameCanvas gameCanvas = GameEngine.instance.canvas;

        GameEngine.instance.layers = new LayerManager();
        GameEngine.instance.layerOffsetY = drawY;
        GameEngine.instance.layerOffsetX = drawX;

        try
        {
            Image image = Image.createImage((new StringBuffer()).append("/images/showimage/").append(s).toString());
            Sprite sprite = new Sprite(image);

            GameEngine.instance.layers.append(sprite);

            int scrollDistance = sprite.getHeight() - imageHeight;

            graphics.setColor(87, 31, 15);
            graphics.drawRect(drawX, drawY, imageWidth, imageHeight);

            graphics.setColor(226, 217, 186);
            graphics.drawRect(drawX + 1, drawY + 1, imageWidth - 2, imageHeight - 2);

            switch(i)
            {
            case 0:
                GameEngine.instance.layers.setViewWindow(0, 0, imageWidth, imageHeight);

                while (sprite.getY() > -scrollDistance)
                {
                    GameEngine.instance.layers.paint(GameEngine.instance.graphics, drawX, drawY);
                    sprite.move(0, -1);
                    TitleScreen.sleep(speed);
                    gameCanvas.flushGraphics();
                }
                break;

            case 1:
                GameEngine.instance.layers.setViewWindow(0, scrollDistance, imageWidth, imageHeight);

                while (sprite.getY() < scrollDistance)
                {
                    GameEngine.instance.layers.paint(GameEngine.instance.graphics, drawX, drawY);
                    sprite.move(0, 1);
                    TitleScreen.sleep(speed);
                    gameCanvas.flushGraphics();
                }

                break;
            }
        }
        catch(IOException ioexception)
        {
            System.out.println("捲動的圖有問題");
        }
    }

    /**
     * Fades the screen to the specified color.
     */
    public final void fadeToColor()
    {
        int color;
        int overlayColor;
        int fadeFrame;

        int red = arg2;
        int green = arg3;
        int blue = arg4;
        int steps = arg5;

        int alphaStep = 255 / steps;
        int alpha = alphaStep;

        alpha <<= 24;
        overlayColor = red;
        color = alpha;
        overlayColor = overlayColor << 16;
        color |= overlayColor;

        overlayColor = green;
        overlayColor = overlayColor << 8;

        color |= overlayColor;
        color |= blue;

        Transitions.fillInts(GameEngine.instance.pixels, color);

        for(fadeFrame = 0; fadeFrame < steps; fadeFrame++)
        {
            int j1 = 0;

            GameEngine.instance.paintScene();

            for(j1 = fadeFrame; j1 < steps; j1++)
            {
                Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
            }

            GameEngine.instance.flush();
            TitleScreen.sleep(30);
        }

    }

    /**
     * Fades in a color overlay and keeps it as the layer data.
     */
    public final void fadeInOverlay()
    {
        int initialAlpha;
        int fadeFrame;

        int steps = value;
        int red = arg2;
        int green = arg3;
        int blue = arg4;
        int duration = arg5;
        int[] pixels = new int[GameEngine.instance.pixels.length];

        int shiftRed = red << 16;
        int shiftGreen = green << 8;
        int shiftBlue = blue;

        initialAlpha = steps / duration;
        initialAlpha = initialAlpha << 24;

        int color1 = initialAlpha | shiftRed | shiftGreen | shiftBlue;
        int color2 = steps << 24 | shiftRed | shiftGreen | shiftBlue;

        Transitions.fillInts(GameEngine.instance.pixels, color1);
        Transitions.fillInts(pixels, color2);

        for(fadeFrame = 0; fadeFrame < duration; fadeFrame++)
        {

            Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
            GameEngine.instance.flush();
            TitleScreen.sleep(100);
        }

        GameEngine.instance.layerData = pixels;
    }

    /**
     * Starts a weather particle effect such as snow, rain, or storm.
     */
    public final void startWeather()
    {
        int force = value;
        int velocity = arg2;
        int type = arg3;

        GameEngine.instance.weatherType = type;

        try
        {
            int i = 0;
            Image boxSprite;

            if ( type == 0)
            {
                
                GameEngine.instance.fallSprite = null;
                GameEngine.instance.dropSprite = null;
                GameEngine.instance.particleFrames = null;
                GameEngine.instance.particleVelocity = null;
                GameEngine.instance.particleSpeed = null;
                GameEngine.instance.particleX = null;
                GameEngine.instance.particleY = null;
            }
            else if(type == 1)
            {
                
                boxSprite = Image.createImage("/images/effect/snow.png");
                GameEngine.instance.fallSprite = new Sprite(boxSprite, 16, 16);

                GameEngine.instance.particleCount = force;
                GameEngine.instance.fallSpeed = velocity;
                GameEngine.instance.particleFrames = new int[force];
                GameEngine.instance.particleSpeed = new float[force];
                GameEngine.instance.particleVelocity = new int[force];
                GameEngine.instance.particleX = new int[force];
                GameEngine.instance.particleY = new int[force];

                while(i < force)
                {
                    GameEngine.instance.particleVelocity[i] = Math.abs(Player2.random.nextInt() % 3) + 1;
                    GameEngine.instance.particleSpeed[i] = Player2.random.nextInt() % 20;
                    GameEngine.instance.particleX[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelWidth + TitleScreen.offsetX;
                    GameEngine.instance.particleY[i] = Math.abs(Player2.random.nextInt() % GameEngine.instance.level.pixelHeight);
                    GameEngine.instance.particleFrames[i] = Math.abs(Player2.random.nextInt() % 3);
                    i++;
                }

            }
            else if(type == 2)
            {
                
                boxSprite = Image.createImage("/images/effect/rain.png");
                GameEngine.instance.dropSprite = new Sprite(boxSprite, 16, 16);

                GameEngine.instance.particleCount = force;
                GameEngine.instance.fallSpeed = velocity;
                GameEngine.instance.particleFrames = new int[force];
                GameEngine.instance.particleSpeed = new float[1];
                GameEngine.instance.particleSpeed[0] = velocity / 2;
                GameEngine.instance.particleVelocity = new int[force];
                GameEngine.instance.particleX = new int[force];
                GameEngine.instance.particleY = new int[force];

                while(i < force)
                {
                    GameEngine.instance.particleX[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelWidth + TitleScreen.offsetX; // x
                    GameEngine.instance.particleY[i] = Player2.random.nextInt() % GameEngine.instance.level.pixelHeight; // y
                    GameEngine.instance.particleVelocity[i] = velocity; // speed
                    i++;
                }

            }
            else if(type == 3)
            {
                
                for(i = 0; i < GameEngine.instance.pixels.length; i++)
                {
                    GameEngine.instance.pixels[i] = 0x88FFFFFF;
                }

                boxSprite = Image.createImage("/images/effect/rain.png");
                GameEngine.instance.dropSprite = new Sprite(boxSprite, 16, 16);

                GameEngine.instance.particleCount = force;
                GameEngine.instance.fallSpeed = velocity;
                GameEngine.instance.particleFrames = new int[force];
                GameEngine.instance.particleSpeed = new float[1];
                GameEngine.instance.particleSpeed[0] = velocity / 2;
                GameEngine.instance.particleVelocity = new int[force];
                GameEngine.instance.particleX = new int[force];
                GameEngine.instance.particleY = new int[force];

                i = 0;
                while(i < force)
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
            System.out.println("天氣的圖有問題");
        }
        
    }

    /**
     * Enables or disables the menu.
     */
    public final void setMenuEnabled()
    {
        boolean menuEnabled = flag;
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
        int milliseconds = value;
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
        boolean shakeLeft = true;
        int shakeIntensity = value;
        int shakeStep = arg2;
        int shakeDuration = arg3;
        int originalCamera = GameEngine.instance.cameraX;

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

            TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
            GameEngine.instance.paintScene();
            GameEngine.instance.flush();
            TitleScreen.sleep(shakeStep);
            GameEngine.instance.cameraX = originalCamera;
        }

    }


    /**
     * Plays a background music track.
     */
    public final void playMusic()
    {
        String s = text;
        if(s == null)
        {
            s = "";
        }

        StageMap.playMusic(s, -1);

    }

    /**
     * Fades out the current background music.
     */
    public final void fadeMusic()
    {
        boolean b0 = flag;
        int i = value;
        StageMap.stopMusicFade(b0, i);
    }

    /**
     * Stops the current music, plays a sound effect and resumes the music.
     */
    public final void playSoundEffect()
    {

        int repeat = value;
        String path = text;
        if(path == null)
        {
            path = "";
        }
 
        StageMap.stopMusic();
        StageMap.playSound(path, repeat);
        StageMap.playMusic(StageMap.currentSound, -1);

        
    }

    /**
     * Toggles a blocked direction on a screen object.
     */
    public final void setPassage(Actor actor)
    {
        int direction = value;
        boolean blocked = flag;
        // Get the permission data from the map
        int tile = actor.id; // Tile index
        byte permission = GameEngine.instance.level.rawData[tile];

        switch(direction)
        {
            case 0:
                if(blocked)
                {
                    permission |= 1;
                }
                else
                {
                    permission &= 0xE;
                }
            break;
            case 1:
                if(blocked)
                {
                    permission |= 2;
                }
                else
                {
                    permission &= 0xD;
                }
            break;
            case 2:
                if(blocked)
                {
                    permission |= 4;
                }
                else
                {
                    permission &= 0xB;
                }
            break;
            case 3:
                if(blocked)
                {
                    permission |= 8;
                }
                else
                {
                    permission &= 0x7;
                }
            break;
        }

        // Update the permission
        GameEngine.instance.level.rawData[tile] = permission;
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

        int i = 0;
        int var = value;
        int operator = arg2;
        int operand = arg3;	
        int rand1 = arg4;
        int rand2 = arg5;

        switch(operand)
        {
            case 0:
                i = rand1;
                break;   //Constant
            case 1:
                i = GameEngine.instance.settings.variables[rand1];
                break; //Variable
            case 2:
                i = Math.abs(Player2.random.nextInt()) % (rand2 - rand1 + 1) + rand1;
                break; //Random
        }

        switch(operator)
        {
            case 0:
                GameEngine.instance.settings.variables[var] = i;
            break;   //=
            case 1:
                GameEngine.instance.settings.variables[var] += i;
            break;   //+=
            case 2:
                GameEngine.instance.settings.variables[var] -= i;
            break;   //-=
            case 3:
                GameEngine.instance.settings.variables[var] *= i;
            break;   //*=
            case 4:
                GameEngine.instance.settings.variables[var] /= i;
            break;  // /=
            case 5:
                GameEngine.instance.settings.variables[var] %= i;
            break;  //%=
        }
        
        System.out.println(GameEngine.instance.settings.variables[var]);
    }

    /**
     * Sets a switch value stored in game settings.
     */
    public final void setSwitchValue()
    {
        int switchIndex = value;
        boolean flag2 = flag;
        GameEngine.instance.settings.switches[switchIndex] = flag2;
    }

    /**
     * Changes the skin of the player or of a map actor.
     */
    public final void changeSkin()
    {
        int targetID = value;
        int frame = arg2;
        String imagePath = text;
        if(targetID == -1)
        {
            if(imagePath == null)
            {
                ((Player2)GameEngine.instance.player).imagePath = "";									
                ((Player2)GameEngine.instance.player).setSkin(((Player2)GameEngine.instance.player).imagePath, 3, 4);
            }
            else
            {
                ((Player2)GameEngine.instance.player).imagePath = imagePath;
                ((Player2)GameEngine.instance.player).setSkin(((Player2)GameEngine.instance.player).imagePath, 3, 4);
                ((Sprite)GameEngine.instance.player).setFrame(frame);
                ((Player2)GameEngine.instance.player).setSpeed(frame);
            }
            
            GameEngine.instance.drawFrame();
            return;
        }
        for(int i = 0; i < GameEngine.instance.level.screens.size(); i++)
        {
            Actor actor = (Actor) GameEngine.instance.level.screens.elementAt(i);
            if(actor.id == targetID)
            {
                if(imagePath == null)
                {
                    actor.actor.imagePath = imagePath;
                    actor.actor.setSkin(actor.actor.imagePath, 3, 4);
                }
                else
                {
                    actor.actor.imagePath = imagePath;
                    actor.actor.setSkin(actor.actor.imagePath, 3, 4);
                    ((Sprite) actor.actor).setFrame(frame);
                    actor.actor.setSpeed(frame);
                }
                GameEngine.instance.drawFrame();
                break;
            }
        }
    }

    /**
     * Sets or clears a variable value.
     */
    public final void applyVariable()
    {
        if (BattleCanvas.integrityOk18())
        {
            return;
        }
        int setVariable = 0;
        boolean isSet = flag;
        int targetID = value;
        int comparison = arg2;
        int number = arg3;

        switch ( comparison )
        {

            case 0:
                setVariable = number;
                break;

            case 1:
                setVariable = GameEngine.instance.settings.variables[number];
                break;

        }

        if ( isSet)
        {
            RPGMIDlet.instance.inventory.addItem(targetID, setVariable);
        }
        else
        {
            RPGMIDlet.instance.inventory.removeItem(targetID, setVariable);
        }
    }

    /**
     * Sets or clears a switch.
     */
    public final void applySwitch()
    {
        int setVariable = 0;
        boolean isSet = flag;
        int comparison = value;
        int number = arg2;

        switch ( comparison )
        {

            case 0:
                setVariable = number;
                break;

            case 1:
                setVariable = GameEngine.instance.settings.variables[number];
                break;

        }

        if ( isSet)
        {
            RPGMIDlet.instance.inventory.addMoney(setVariable);
        }
        else
        {
            RPGMIDlet.instance.inventory.spendMoney(setVariable);
        }
    }

    /**
     * Shows an image on top of the scene.
     */
    public final void showImage()
    {
        int i = value;
        int j = arg2;
        String s = text;

        int k = TitleScreen.offsetX + i;
        int l = TitleScreen.offsetY + j;
        Image image = null;

        try
        {
            image = Image.createImage((new StringBuffer()).append("/images/showimage/").append(s).toString());
        }
        catch(IOException ioexception) 
        {
            ioexception.printStackTrace();
        }

        GameEngine.instance.overlay = new Sprite(image, image.getWidth(), image.getHeight());
        GameEngine.instance.overlay.setPosition(k, l);
        GameEngine.instance.overlay.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        GameEngine.instance.paintScene();
        GameEngine.instance.flush();

    }
    
    /**
     * Animates a sprite by stepping through a frame sequence.
     *
     * @param player the sprite to animate
     */
    public final void animateSprite(Sprite player)
    {
        int i = value;

        switch ( i )
        {

            case 0:
                for ( i = 0; i < Player2.upFrames.length; i++ )
                {
                    player.setFrame(Player2.upFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

            case 3:
                for ( i = 0; i < Player2.downFrames.length; i++ )
                {
                    player.setFrame(Player2.downFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

            case 6:
                for ( i = 0; i < Player2.leftFrames.length; i++ )
                {
                    player.setFrame(Player2.leftFrames[i]);
                    GameEngine.instance.drawFrame();
                    TitleScreen.sleep(50);
                }
                break;

            case 9:
                for ( i = 0; i < Player2.rightFrames.length; i++ )
                {
                    player.setFrame(Player2.rightFrames[i]);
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
        int operation = value;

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
        boolean goCredit = flag;

        Transitions.scrollText(TextResources.getCreditsText());

        if ( !goCredit)
        {
            SaveManager s;
            Image image = null;

            image = TitleScreen.loadImage("/images/title/saveupdata.png");
            showTextScreen(image, TextResources.getClearMessage());

            s = new SaveManager(GameEngine.instance.canvas, GameEngine.instance.graphics);
            if (s.hasUpdateData(true) )
            {
                if (!showChoiceMenu(image, TextResources.getOverwriteSavePrompt()))
                {
                    showTextScreen(image, TextResources.getSaveKeptMessage());
                }
                else
                {
                    s.backupStores(false, true);
                    showTextScreen(image, TextResources.getSaveDoneMessage());
                }
            }
            else
            {
                s.backupStores(false, true);
                showTextScreen(image, TextResources.getSaveDoneMessage());
            }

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
        TitleScreen.openUrl(text);
    }

    /**
     * Shows the exit message and exits the game.
     */
    public final void exitGame()
    {
        TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
        String message = TextResources.getExitGameText();
        int x = (TitleScreen.screenWidth - message.length() * TitleScreen.charWidth) / 2;
        int y = TitleScreen.screenHeight / 2;
        drawTextWaitKey(message, x, y);
        GameEngine.instance.exitIfDone(true);
    }

    /**
     * Sets the engine's initialized flag.
     */
    public final void setInitialized()
    {
        boolean initialized = flag;
        GameEngine.instance.initialized = initialized;
    }

    /**
     * Plays the wipe transition in both directions.
     */
    public static void playWipe()
    {
        Transitions.wipeBack(5);
        Transitions.wipe(5);
    }

    /**
     * Sleeps the game loop for the given time.
     */
    public final void waitTime()
    {
        int ms = value;
        TitleScreen.sleep(ms);
    }
    
    /**
     * Runs another event list.
     */
    public final void runEvents()
    {
        int i = value;

        Trigger e = StageMap.loadEvents(i);
        e.runIfTriggered();
        
    }

    /**
     * Plays the title animation with moving clouds and the logo.
     */
    private void playTitleIntro()
    {
        int vectorY = TitleScreen.offsetY;

        try
        {
            // Create cloud
            Image cloudImage = Image.createImage("/images/title/cloud.png");
            Sprite cloudLeft = new Sprite(cloudImage);
            cloudLeft.setPosition(TitleScreen.offsetX, vectorY + 42);

            Sprite cloudRight = new Sprite(cloudImage);
            cloudRight.setPosition(cloudLeft.getX() + cloudLeft.getWidth(), vectorY + 42);

            // Create logo
            Image logo = Image.createImage("/images/title/frame.png");
            Image title = Image.createImage("/images/title/logo.png");

            // Start cloud
            Transitions.fillInts(GameEngine.instance.pixels, 0x15000000);
            GameEngine.instance.waitForKeyRelease();

            for(int i = 0; i < 5; i++)
            {
                // Reset the background
                TitleScreen.fillBackground(GameEngine.instance.graphics, 0xFFFFFF);

                // Draw the cloud
                drawCloudFrame(cloudLeft, cloudRight, logo, title, vectorY + 42);

                // Apply the transition
                for(int j = i; j < 5; j++)
                {
                    Transitions.drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
                }

                // Flush and sleep
                GameEngine.instance.flush();
                TitleScreen.sleep(100);
            }

            TitleScreen.fillBackground(GameEngine.instance.graphics, 0xFFFFFF);
            drawCloudFrame(cloudLeft, cloudRight, logo, title, vectorY + 42);

            GameEngine.instance.flush();
            TitleScreen.waitForKey(GameEngine.instance.canvas, GameCanvas.FIRE_PRESSED);
            Transitions.fillInts(GameEngine.instance.pixels, 0x55000000);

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

        System.gc();
        GameEngine.instance.waitForKeyRelease();
    }

    /**
     * Updates one frame of the intro cloud animation.
     *
     * @param cloudLeft the left cloud sprite
     * @param cloudRight the right cloud sprite
     * @param logo the frame image to draw
     * @param title the logo image to draw
     * @param vectorY the Y position to draw
     */
    private static void drawCloudFrame(Sprite cloudLeft, Sprite cloudRight, Image logo, Image title, int vectorY)
    {
        // Wrap the clouds around
        if(cloudLeft.getX() > 176 + TitleScreen.offsetX)
        {
            cloudLeft.setPosition(cloudRight.getX() - cloudLeft.getWidth(), vectorY);
        }

        if(cloudRight.getX() > 176 + TitleScreen.offsetX)
        {
            cloudRight.setPosition(cloudLeft.getX() - cloudRight.getWidth(), vectorY);
        }

        // Move the cloud
        cloudLeft.move(1, 0);
        cloudRight.move(1, 0);

        // Draw the cloud
        cloudLeft.paint(GameEngine.instance.graphics);
        cloudRight.paint(GameEngine.instance.graphics);

        // Draw the logo
        GameEngine.instance.graphics.drawImage(logo, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.drawImage(title, TitleScreen.offsetX + 3, vectorY + 18, 0);
        TitleScreen.drawBackground(GameEngine.instance.graphics);
    }

    /**
     * Scrolls the opening title artwork and intro sprite.
     */
    private static void playOpeningScroll()
    {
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
            System.out.println("圖片載入錯誤");
        }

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
        GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.setColor(255, 255, 255);

        for ( int i = 0; i < text.length; i++ )
        {
            GameEngine.instance.graphics.drawString(text[i], TitleScreen.offsetX + 4, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }

        GameEngine.instance.graphics.drawImage(GameEngine.instance.speakIcon, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);
        GameEngine.instance.flush();
        do { } while (GameEngine.instance.canvas.getKeyStates() == 0);

        GameEngine.instance.waitForKeyRelease();
    }

    /**
     * Shows a yes or no choice box over the title graphics.
     *
     * @param info the title image
     * @param text the prompt text to draw
     *
     * @return true if Yes is selected; otherwise false for No
     */
    private static boolean showChoiceMenu(Image info, String[] text)
    {
        int keyPressed = 0;
        int renderX = TitleScreen.offsetX;

        int yes = 172 + TitleScreen.offsetY;
        int no = 189 + TitleScreen.offsetY;

        boolean isYes = false;

        GameEngine.instance.waitForKeyRelease();
        renderX = renderX + 30;

        GameEngine.instance.graphics.setColor(255, 255, 255);
        GameEngine.instance.graphics.drawImage(info, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.drawImage(GameEngine.instance.speakIcon, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);

        for ( int i = 0; i < text.length; i++ )
        {
            GameEngine.instance.graphics.drawString(text[i], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }

        GameEngine.instance.flush();

        do {
        } while (GameEngine.instance.readKeys() == 0);

        GameEngine.instance.waitForKeyRelease();

        String yesLabel = TextResources.getYesLabel();
        String noLabel = TextResources.getNoLabel();

        while (keyPressed != GameCanvas.FIRE_PRESSED)
        {
            GameEngine.instance.graphics.setColor(255, 255, 255);
            GameEngine.instance.graphics.drawImage(info, TitleScreen.offsetX, TitleScreen.offsetY, 0);

            SpeechBubble.drawBackdrop(TitleScreen.offsetX, TitleScreen.offsetY + 158);

            for ( int i = 0; i < text.length; i++ )
            {
                GameEngine.instance.graphics.drawString(text[i], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
            }

            GameEngine.instance.graphics.setColor(58, 60, 39);
            GameEngine.instance.graphics.drawString(yesLabel, renderX, yes, 0);

            GameEngine.instance.graphics.drawString(noLabel, renderX, no, 0);

            GameEngine.instance.graphics.setColor(255, 255, 0);

            if ( isYes)
            {
                GameEngine.instance.splash.setPosition(8 + TitleScreen.offsetX, yes);
            }
            else
            {
                GameEngine.instance.splash.setPosition(8 + TitleScreen.offsetX, no);
            }

            GameEngine.instance.splash.paint(GameEngine.instance.graphics);
            GameEngine.instance.flush();

            keyPressed = GameEngine.instance.readKeys();

            switch (keyPressed)
            {

                case 2:
                    isYes = true;
                    break;

                case 64:
                    isYes = false;
                    break;

                case 256:
                    TitleScreen.waitForKeyRelease(GameEngine.instance.canvas);
                    return isYes;

            }

            TitleScreen.sleep(200);
        }

        return isYes;
    }
}
