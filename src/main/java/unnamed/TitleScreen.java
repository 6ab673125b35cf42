/*
 * Runs the game's front end: a logo animation, then a title screen with a blinking prompt, then a
 * five-item menu over drifting gold particles. From the menu it starts a new game, continues from
 * the record store, opens settings, opens a web page or exits. run() calls showLogo, runTitleLoop
 * and runMenuLoop in that order, and game sessions return into the menu loop. Before a game
 * starts, the title sprites and particle arrays are dropped, and init() rebuilds them when the
 * session ends. The logical screen size, centering offsets and font metrics are public static
 * fields.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TitleScreen extends GameCanvas implements Runnable
{
    /**
     * Selected menu row, kept in 0..4 by the wrapping in handleKeys; updateMenuCursor turns it
     * into a text frame and a row position.
     */
    public int menuIndex = 0;
    public Sprite titleSprite;
    public Sprite selectSprite;
    public Sprite menuTextSprite;
    public Sprite cursorSprite;
    public Sprite pushAnyKeySprite;
    public Sprite goldSprite;
    /**
     * Flipped on every updateMenuCursor call, so the cursor shifts one pixel left or right on
     * alternate frames.
     */
    public boolean arrowMoveRight;
    public boolean running = true;
    /**
     * Size of every particle array built by initParticles and the count that updateParticles
     * walks.
     */
    public int particleCount;
    /**
     * Logical screen size, 128x160 unless loadScreenConfig reads other values; sprites are laid
     * out inside this area rather than the real canvas.
     */
    public static int screenWidth = 128;
    public static int screenHeight = 160;
    /**
     * Real canvas size, read in initGraphics after full-screen mode is set.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    public LayerManager layerManager;
    public static Image backgroundImage;
    /**
     * Offsets that center a 128x160 layout inside the logical screen, computed by centerOffset.
     */
    public static int offsetX;
    public static int offsetY;
    public Graphics graphics;
    /**
     * Parallel per-particle arrays where index i describes one particle; releaseResources nulls
     * them and init rebuilds them.
     */
    public int[] particleFrames;
    public float[] particleVelY;
    public int[] particleVelX;
    public int[] particleX;
    public int[] particleY;
    public int[] particleTransforms;
    public static int charWidth;
    public static int lineHeight;
    /**
     * One int per logical screen row; animateTitle clears it and it is handed to Transitions and
     * GameEngine.
     */
    public int[] pixelBuffer;
    public Settings gameData;
    /**
     * Used by loadPlayerFlags; startGame and continueGame create their own local managers instead.
     */
    public SaveManager recordManager;
    public static int linesPerPage;

    public TitleScreen()
    {
        super(true);
        // full screen first: MicroEmulator makes a new off-screen buffer when the canvas size changes
        setFullScreenMode(true);
        graphics = getGraphics();
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        init();
    }

    private void init()
    {
        // Must come first: centerOffset and the pixelBuffer length read the screenWidth and
        // screenHeight it may overwrite.
        loadScreenConfig();
        initGraphics();
        centerOffset();
        pixelBuffer = new int[screenHeight];
        particleCount = 15;
        recordManager = new SaveManager(this, graphics);
        titleSprite = loadSprite("/images/title/title.png", 1, 1);
        // Centered in the logical screen; for example, a 100x40 image on 128x160 lands at (14,
        // 60).
        titleSprite.setPosition((screenWidth - titleSprite.getWidth()) / 2, (screenHeight - titleSprite.getHeight()) / 2);
        selectSprite = loadSprite("/images/title/select.png", 1, 1);
        // The menu frame sits 58 pixels below the centered position, under the title.
        selectSprite.setPosition((screenWidth - selectSprite.getWidth()) / 2, (screenHeight - selectSprite.getHeight()) / 2 + 58);
        menuTextSprite = loadSprite("/images/title/text.png", 5, 1);
        cursorSprite = loadSprite("/images/title/state.png", 1, 1);
        pushAnyKeySprite = loadSprite("/images/title/pushanykey.png", 1, 1);
        // Bottom-centered and hidden until runTitleLoop shows it.
        pushAnyKeySprite.setPosition((screenWidth - pushAnyKeySprite.getWidth()) / 2, screenHeight - pushAnyKeySprite.getHeight());
        pushAnyKeySprite.setVisible(false);
        goldSprite = loadSprite("/images/title/gold.png", 5, 1);
        initParticles(particleCount);
        layerManager = new LayerManager();
        layerManager.setViewWindow(0, 0, screenWidth, screenHeight);
        // LayerManager paints index 0 on top, so the prompt and cursor appended first cover the
        // menu text, frame and title appended after them; goldSprite is not appended and is
        // painted by updateParticles instead.
        layerManager.append(pushAnyKeySprite);
        layerManager.append(cursorSprite);
        layerManager.append(menuTextSprite);
        layerManager.append(selectSprite);
        layerManager.append(titleSprite);
    }

    public final void run()
    {
        // Blocks the calling thread for the whole front end; runMenuLoop keeps going while running
        // is true.
        showLogo();
        runTitleLoop();
        runMenuLoop();
    }

    private void initGraphics()
    {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        linesPerPage = 3;
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        lineHeight = 17;
        // Width of the digit zero in the small system font; lineHeight is fixed at 17 rows.
        charWidth = font.charWidth(TextResources.zeroDigit);
    }

    private static void centerOffset()
    {
        // For example, a 176x208 logical screen gives offsets (24, 24), and the default 128x160
        // gives (0, 0).
        offsetX = (screenWidth - 128) / 2;
        offsetY = (screenHeight - 160) / 2;
    }

    private void showLogo()
    {
        StageMap.playMusic("logo.mid", 1);
        // The image is a 19-frame horizontal strip; the loop shows each frame for 100 ms, about
        // 1.9 s in total, and then holds for one more second.
        Sprite logoSprite = loadSprite("/images/title/e7play.png", 19, 1);
        logoSprite.setPosition((screenWidth - logoSprite.getWidth()) / 2, (screenHeight - logoSprite.getHeight()) / 2);

        for (int frame = 0; frame < 19; ++frame)
        {
            logoSprite.paint(graphics);
            flushGraphics();
            logoSprite.nextFrame();
            sleep(100);
        }

        sleep(1000);
        StageMap.stopMusicFade(false, 0);
    }

    private void runTitleLoop()
    {
        System.out.println(getWidth() + " " + getHeight());
        animateTitle();
        // Waiting for release keeps a key still held from the logo from skipping the title at
        // once.
        waitForKeyRelease(this);
        StageMap.playMusic("2205001.mid", -1);
        pushAnyKeySprite.setVisible(true);
        selectSprite.setVisible(false);
        menuTextSprite.setVisible(false);
        cursorSprite.setVisible(false);
        int time = 0;

        while (getKeyStates() == 0)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            layerManager.paint(graphics, 0, 0);
            time += 200;

            // Each frame adds 200 ms, so the prompt is visible for the frames at 200, 400, 600 and
            // 800 and hidden on the fifth, when time reaches 1000 and resets; the change shows on
            // the next paint, because layers are painted above.
            if (time >= 1000)
            {
                pushAnyKeySprite.setVisible(false);
                time = 0;
            }
            else
            {
                pushAnyKeySprite.setVisible(true);
            }

            updateParticles(0, 0, 176, 200, particleCount, offsetX, offsetY);
            drawBackground(graphics);

            // When Settings.unsellable is set, a red line of text is drawn at mid-height on every
            // frame.
            if (Settings.unsellable)
            {
                graphics.setColor(255, 0, 0);
                graphics.drawString("這是不能賣的版本", 0, screenHeight / 2, 0);
            }

            flushGraphics();
            sleep(200);
        }
    }

    private void runMenuLoop()
    {
        // Stops the key that dismissed the title from also acting on the first menu frame.
        waitForKeyRelease(this);
        pushAnyKeySprite.setVisible(false);
        selectSprite.setVisible(true);
        menuTextSprite.setVisible(true);
        cursorSprite.setVisible(true);
        // Places the cursor and text frame before the first paint.
        updateMenuCursor();

        while (running)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            layerManager.paint(graphics, 0, 0);
            updateParticles(0, 0, 128, 160, particleCount, offsetX, offsetY);
            drawBackground(graphics);

            if (Settings.unsellable)
            {
                graphics.setColor(255, 0, 0);
                graphics.drawString("這是不能賣的版本", 0, screenHeight / 2, 0);
            }

            flushGraphics();
            // Keys are read after the flush, so a move shows on the next frame 200 ms later.
            handleKeys();
            sleep(200);
        }
    }

    private void handleKeys()
    {
        // Matches the exact key state, so two keys held together match no case; UP from row 0
        // wraps to 4 and DOWN from 4 wraps to 0.
        switch (getKeyStates())
        {
            case UP_PRESSED:
                --menuIndex;

                if (this.menuIndex < 0)
                {
                    menuIndex = 4;
                }

                break;
            case DOWN_PRESSED:
                ++menuIndex;

                if (menuIndex > 4)
                {
                    menuIndex = 0;
                }

                break;
            case FIRE_PRESSED:
                // After the chosen action returns, control falls through to updateMenuCursor,
                // which lays the cursor out again on freshly built sprites.
                activateMenuItem();
        }

        updateMenuCursor();
    }

    private void activateMenuItem()
    {
        switch (menuIndex)
        {
            case 0:
                startGame();
                break;
            case 1:
                continueGame();
                break;
            case 2:
                showSettings();
                break;
            case 3:
                openUrl("");
                break;
            case 4:
                exitApp();
        }
    }

    private void updateMenuCursor()
    {
        menuTextSprite.setVisible(true);

        // Row n shows frame n of the five-frame text strip at n*12 pixels below the frame; for row
        // 3 the text sits at selectY+36 and the cursor at selectX minus its width minus 2, before
        // the wiggle.
        switch (menuIndex)
        {
            case 0:
                menuTextSprite.setFrame(0);
                cursorSprite.setPosition(selectSprite.getX() - cursorSprite.getWidth() - 2, selectSprite.getY());
                menuTextSprite.setPosition(selectSprite.getX() - 1, selectSprite.getY());
                break;
            case 1:
                menuTextSprite.setFrame(1);
                cursorSprite.setPosition(selectSprite.getX() - cursorSprite.getWidth() - 2, selectSprite.getY() + 12);
                menuTextSprite.setPosition(selectSprite.getX() - 1, selectSprite.getY() + 12);
                break;
            case 2:
                menuTextSprite.setFrame(2);
                cursorSprite.setPosition(selectSprite.getX() - cursorSprite.getWidth() - 2, selectSprite.getY() + 24);
                menuTextSprite.setPosition(selectSprite.getX() - 1, selectSprite.getY() + 24);
                break;
            case 3:
                menuTextSprite.setFrame(3);
                cursorSprite.setPosition(selectSprite.getX() - cursorSprite.getWidth() - 2, selectSprite.getY() + 36);
                menuTextSprite.setPosition(selectSprite.getX() - 1, selectSprite.getY() + 36);
                break;
            case 4:
                menuTextSprite.setFrame(4);
                cursorSprite.setPosition(selectSprite.getX() - cursorSprite.getWidth() - 2, selectSprite.getY() + 48);
                menuTextSprite.setPosition(selectSprite.getX() - 1, selectSprite.getY() + 48);
        }

        // Wiggle the cursor one pixel back and forth on each update
        if (arrowMoveRight)
        {
            arrowMoveRight = false;
            cursorSprite.move(1, 0);
        }
        else
        {
            arrowMoveRight = true;
            cursorSprite.move(-1, 0);
        }
    }

    private void startGame()
    {
        // Must run before serializeSaveData, which reads the new gameData.
        initSaveData();
        Image saveImage = loadImage("/images/title/saveupdata.png");
        boolean canProceed = true;
        SaveManager recordManager = new SaveManager(this, graphics);

        // Checks the store using a record serialized from the fresh defaults; on false the
        // memory-full message is shown and exitApp is called.
        if (!recordManager.checkAndRecover(gameData, serializeSaveData()))
        {
            showMessage(saveImage, TextResources.getMemoryFullMessage());
            exitApp();
        }

        // With Settings.checkSaves set, the init store is restored either after migrating the
        // vendor store or directly when it already holds data; otherwise the two error messages
        // are shown and the game does not start.
        if (Settings.checkSaves)
        {
            if (recordManager.needsUpdate())
            {
                if (recordManager.migrateRecords(recordManager.openVendorStore(), false))
                {
                    showMessage(saveImage, TextResources.getSuccessLabel());
                    recordManager.restoreFromStore(recordManager.openInitStore());
                }
                else
                {
                    showMessage(saveImage, TextResources.getLoadFailedLabel());
                    canProceed = false;
                }
            }
            else if (recordManager.hasInitData(true))
            {
                recordManager.restoreFromStore(recordManager.openInitStore());
            }
            else
            {
                showMessage(saveImage, TextResources.getCannotLoadLastMessage());
                showMessage(saveImage, TextResources.getLoadErrorReasons());
                canProceed = false;
            }
        }

        if (canProceed)
        {
            // Drops the title sprites and particle arrays before the engine loads; init() after
            // runLoop must rebuild them, because the menu loop paints them again.
            releaseResources();
            StageMap.stopMusicFade(false, 0);
            GameEngine engine = new GameEngine(this, graphics, cursorSprite, pixelBuffer, gameData);
            // Reads through the recordManager field made in init, not the local manager above.
            loadPlayerFlags();
            Transitions.scrollImage("/images/title/story.png");
            Transitions.wipeWith(10, 0x23000000);
            engine.runLoop();
            // runLoop returns when the session ends, and the static engine reference is cleared
            // before the title is rebuilt.
            GameEngine.instance = null;
            init();
            StageMap.stopMusicFade(false, 0);
            StageMap.playMusic("2205001.mid", -1);
            animateTitle();
        }
    }

    private void continueGame()
    {
        initSaveData();
        SaveManager recordManager = new SaveManager(this, graphics);

        if (recordManager.hasMainData(true))
        {
            releaseResources();
            StageMap.stopMusicFade(false, 0);
            // loadRecords runs only when restoreFromStore succeeds, because && stops at the first
            // false.
            if (recordManager.restoreFromStore(recordManager.openMainStore()) && loadRecords(recordManager))
            {
                GameEngine engine = new GameEngine(this, graphics, cursorSprite, pixelBuffer, gameData);
                Transitions.wipe(5);
                engine.runLoop();
                GameEngine.instance = null;
            }
            else
            {
                showMessage(loadImage("/images/title/saveupdata.png"), TextResources.getLoadFailedLabel());
            }
            // Runs after both success and failure, because releaseResources has already dropped
            // the title sprites.
            init();
            StageMap.stopMusicFade(false, 0);
            StageMap.playMusic("2205001.mid", -1);
            animateTitle();
        }
        else
        {
            waitForKeyRelease(this);

            // The no-record text is redrawn in a tight loop, with no sleep, until any key is
            // pressed.
            while (getKeyStates() == 0)
            {
                graphics.setColor(255, 0, 0);
                graphics.drawString(TextResources.getNoRecordMessage(), 0, screenHeight / 2, 0);
                flushGraphics();
            }
        }
    }

    private static void exitApp()
    {
        RPGMIDlet.instance.exitGame();
    }

    private void showSettings()
    {
        OptionsMenu settings = new OptionsMenu(cursorSprite, this, graphics);
        settings.run();
    }

    public static void openUrl(String url)
    {
        try
        {
            // A null or empty argument falls back to the built-in address, which is how menu row 3
            // opens the page.
            if ((url == null) || (url.equals("")))
            {
                url = "http://wap.gamesite.example";
            }

            // In MIDP, platformRequest returns true when the MIDlet must exit before the platform
            // can handle the request, so the app exits.
            if (RPGMIDlet.instance.platformRequest(url))
            {
                exitApp();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initSaveData()
    {
        // Resets the shared game state: trigger flag, inventory, settings and party are all
        // replaced before each new or continued game.
        Trigger.stopped = false;
        RPGMIDlet.instance.inventory = new Inventory();
        gameData = new Settings();
        initParty();
    }

    private static void initParty()
    {
        RPGMIDlet.instance.partyRoster = new PartyRoster();
        // The new roster recruits members 1 through 5 in order.
        RPGMIDlet.instance.partyRoster.recruit(1);
        RPGMIDlet.instance.partyRoster.recruit(2);
        RPGMIDlet.instance.partyRoster.recruit(3);
        RPGMIDlet.instance.partyRoster.recruit(4);
        RPGMIDlet.instance.partyRoster.recruit(5);
    }

    private void releaseResources()
    {
        // cursorSprite is kept because it is passed to GameEngine and OptionsMenu; nothing else
        // here may be drawn until init() runs again.
        layerManager = null;
        titleSprite = null;
        selectSprite = null;
        menuTextSprite = null;
        pushAnyKeySprite = null;
        goldSprite = null;
        particleFrames = null;
        particleVelY = null;
        particleVelX = null;
        particleX = null;
        particleY = null;
        particleTransforms = null;
        System.gc();
    }

    private void animateTitle()
    {
        Transitions.fillInts(pixelBuffer, 0);
        titleSprite.setPosition((screenWidth - titleSprite.getWidth()) / 2, (screenHeight - titleSprite.getHeight()) / 2);

        for (int step = 0; step < 5; ++step)
        {
            drawBackground(graphics);
            titleSprite.paint(graphics);
            // Step s draws the buffer 5 - s times, so the first frame gets five passes and the
            // last gets one.
            int pass = step;

            while (pass < 5)
            {
                Transitions.drawBuffer(graphics, pixelBuffer);
                ++pass;
            }

            flushGraphics();
            sleep(200);
        }

        // Restores the centered position before the title loop paints through the LayerManager.
        titleSprite.setPosition((screenWidth - titleSprite.getWidth()) / 2, (screenHeight - titleSprite.getHeight()) / 2);
    }

    private void initParticles(int count)
    {
        particleVelY = new float[count];
        particleVelX = new int[count];
        particleX = new int[count];
        particleY = new int[count];
        particleFrames = new int[count];
        particleTransforms = new int[count];

        for (int i = 0; i < count; ++i)
        {
            // abs(nextInt() % 3) is 0..2, so both speeds start at 1..3.
            particleVelX[i] = Math.abs(Player2.random.nextInt() % 3) + 1;
            particleVelY[i] = Math.abs(Player2.random.nextInt() % 3) + 1;
            // nextInt() % 128 ranges from -127 to 127, so before offsetX is added a particle may
            // start left of x = 0.
            particleX[i] = Player2.random.nextInt() % 128 + offsetX;
            particleY[i] = Math.abs(Player2.random.nextInt() % 160);
            particleFrames[i] = Math.abs(Player2.random.nextInt() % 5);
            // Values 0..7 match the eight Sprite transform constants, and frames 0..4 match the
            // five-frame gold strip.
            particleTransforms[i] = Math.abs(Player2.random.nextInt() % 8);
        }
    }

    // Moves and draws the gold particles, respawning those that leave the area
    private void updateParticles(int minX, int minY, int maxX, int rangeY, int count, int offsetX, int offsetY)
    {
        for (int i = 0; i < count; ++i)
        {
            // Vertical speed is a float but the position is truncated back to int each frame; y 10
            // with speed 2.0 becomes 12.
            particleY[i] = (int)(particleY[i] + particleVelY[i]);
            particleX[i] += particleVelX[i];

            // Only passing maxX on the right triggers a respawn; a particle that falls below the
            // area keeps moving until its x does.
            if (particleX[i] > maxX)
            {
                particleX[i] = Player2.random.nextInt() % maxX + minX;
                particleY[i] = Player2.random.nextInt() % rangeY + minY;
                particleVelX[i] = Math.abs(Player2.random.nextInt() % 3) + 1;
                particleVelY[i] = Math.abs(Player2.random.nextInt() % 3) + 1;
                particleFrames[i] = Math.abs(Player2.random.nextInt() % 5);
            }

            // Only results 0..7 of the 0..199 range act, about a 4% chance per particle per frame;
            // cases 1 to 3 also add 1, 2 or 3 to both speeds, which only a respawn resets.
            switch (Math.abs(Player2.random.nextInt() % 200))
            {
                case 0:
                    particleTransforms[i] = 0;
                    break;
                case 1:
                    particleTransforms[i] = 1;
                    ++particleVelX[i];
                    particleVelY[i] += 1.0F;
                    break;
                case 2:
                    particleTransforms[i] = 2;
                    particleVelX[i] += 2;
                    particleVelY[i] += 2.0F;
                    break;
                case 3:
                    particleTransforms[i] = 3;
                    particleVelX[i] += 3;
                    particleVelY[i] += 3.0F;
                    break;
                case 4:
                    particleTransforms[i] = 4;
                    break;
                case 5:
                    particleTransforms[i] = 5;
                    break;
                case 6:
                    particleTransforms[i] = 6;
                    break;
                case 7:
                    particleTransforms[i] = 7;
            }

            // One shared sprite is repositioned and painted once for each particle.
            goldSprite.setTransform(particleTransforms[i]);
            goldSprite.setPosition(particleX[i] + offsetX, particleY[i] + offsetY);
            goldSprite.setFrame(particleFrames[i]);
            goldSprite.paint(graphics);
        }
    }

    // false when the saved position could not be read
    private boolean loadRecords(SaveManager manager)
    {
        // Record 8 holds the position, 9 the switches, 10 the variables, and 11 onward the per-map
        // self switches.
        RecordStore recordStore = manager.openMainStore();
        // Only this result is returned; failures in the three later loads are printed and
        // otherwise ignored.
        boolean loaded = loadSaveData(recordStore, 8);
        loadFlagRecord(recordStore, 9);
        loadIntRecord(recordStore, 10);
        loadByteRecords(recordStore, 11);
        SaveManager.closeStore(recordStore);
        return loaded;
    }

    private boolean loadSaveData(RecordStore store, int recordId)
    {
        SaveRecord record = new SaveRecord();

        try
        {
            // getRecord throws InvalidRecordIDException, a RecordStoreException, when record 8 is
            // absent, so that case also ends in false.
            if (!record.deserialize(store.getRecord(recordId)))
            {
                return false;
            }
            gameData.heroImage = record.heroImage;
            gameData.startFrame = record.frame;
            gameData.startMapId = record.mapId;
            gameData.startCol = record.col;
            gameData.startRow = record.row;
            gameData.startStep = record.moveSpeed;
            gameData.startIdle = record.idleTicks;
            // Besides gameData, the saved music name is written to StageMap.
            StageMap.currentMusic = record.music;
            return true;
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private void loadPlayerFlags()
    {
        DataInputStream stream = null;

        // When integrityOk14 reports true, the switches are left as they are and the store is not
        // opened.
        if (BattleCanvas.integrityOk14())
        {
            return;
        }

        RecordStore recordStore = recordManager.openMainStore();

        try
        {
            // One byte per switch; a zero byte means on.
            byte[] recordData = recordStore.getRecord(9);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordData);
            stream = new DataInputStream(byteStream);

            for (int i = 0; i < gameData.switches.length; ++i)
            {
                byte switchByte = stream.readByte();

                // A zero byte turns a switch on only if its index appears in unlockIndexes;
                // nonzero bytes leave the switch unchanged.
                if (switchByte == 0)
                {
                    for (int j = 0; j < gameData.unlockIndexes.length; ++j)
                    {
                        if (i == gameData.unlockIndexes[j])
                        {
                            gameData.switches[i] = true;
                        }
                    }
                }
            }

            stream.close();
            byteStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached after an exception too, so the store is always closed here.
        SaveManager.closeStore(recordStore);
    }

    private void loadFlagRecord(RecordStore store, int recordId)
    {
        DataInputStream stream = null;

        if (BattleCanvas.integrityOk18())
        {
            return;
        }

        try
        {
            byte[] recordData = store.getRecord(recordId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordData);
            stream = new DataInputStream(byteStream);

            for (int i = 0; i < gameData.switches.length; ++i)
            {
                byte switchByte = stream.readByte();

                // Unlike loadPlayerFlags, every switch with a zero byte is turned on.
                if (switchByte == 0)
                {
                    gameData.switches[i] = true;
                }
            }

            stream.close();
            byteStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadIntRecord(RecordStore store, int recordId)
    {
        DataInputStream stream = null;

        if (BattleCanvas.integrityOk18())
        {
            return;
        }

        try
        {
            byte[] recordData = store.getRecord(recordId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordData);
            stream = new DataInputStream(byteStream);

            for (int i = 0; i < gameData.variables.length; ++i)
            {
                // readInt consumes four big-endian bytes, so the record needs 4 * variables.length
                // bytes; for 50 variables that is 200.
                int value = stream.readInt();
                gameData.variables[i] = value;
            }

            stream.close();
            byteStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadByteRecords(RecordStore store, int recordId)
    {
        int offset = 0;

        try
        {
            // Maps without a self-switch array use no record; if only the first and third map ids
            // have arrays, they read records 11 and 12.
            for (int i = 0; i < Settings.mapIds.length; ++i)
            {
                byte[] selfSwitches = gameData.getSelfSwitches(Settings.mapIds[i]);

                if (selfSwitches != null)
                {
                    byte[] record = store.getRecord(recordId + offset);

                    for (int j = 0; j < selfSwitches.length; ++j)
                    {
                        // Copies into the array returned by getSelfSwitches; a record shorter than
                        // that array throws, and the remaining maps are skipped.
                        selfSwitches[j] = record[j];
                    }

                    ++offset;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showMessage(Image image, String[] text)
    {
        // Waits for release first, so the key that opened the message cannot dismiss it.
        waitForKeyRelease(this);
        graphics.drawImage(image, offsetX, offsetY, 0);
        graphics.setColor(255, 255, 255);

        for (int i = 0; i < text.length; ++i)
        {
            // Line i is drawn at offsetY + 30 + 17i; with zero offsets the third line is at y =
            // 64.
            graphics.drawString(text[i], offsetX, offsetY + 30 + lineHeight * i, 0);
        }

        flushGraphics();
        // Only FIRE held alone dismisses the message, then the release is awaited so it does not
        // reach the menu.
        waitForKey(this, FIRE_PRESSED);
        waitForKeyRelease(this);
    }

    private byte[] serializeSaveData()
    {
        // A null hero image is replaced in gameData itself, not just for the record.
        if (gameData.heroImage == null)
        {
            gameData.heroImage = "";
        }

        SaveRecord record = new SaveRecord(gameData.heroImage, gameData.startMapId, gameData.startCol, gameData.startRow, gameData.startFrame, gameData.startStep, gameData.startIdle, "");
        byte[] data = record.serialize();
        return data;
    }

    public static void drawBackground(Graphics g)
    {
        if (backgroundImage != null)
        {
            g.drawImage(backgroundImage, 0, 0, 0);
        }

        g.setColor(0, 0, 0);
        // Blacks out the strip between the logical and real screen heights; a 240-row canvas with
        // screenHeight 160 gets rows 160..239 filled, and a shorter canvas gives a negative
        // height, which draws nothing.
        g.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }

    public static Image loadImage(String path)
    {
        try
        {
            // On IOException the path is logged and null is returned.
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            System.out.println("載入圖片" + path + "錯誤");
            return null;
        }
    }

    private static Sprite loadSprite(String path, int cols, int rows)
    {
        Image image = loadImage(path);
        // Frame size is the image size divided by the grid, so a 100-pixel strip of 5 columns
        // gives 20-pixel frames; Sprite requires the image to divide evenly.
        Sprite sprite = new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
        return sprite;
    }

    public static void waitForKeyRelease(GameCanvas canvas)
    {
        // A busy-wait with no sleep; since getKeyStates also reports presses latched since the
        // previous call, looping until zero clears those as well.
        while (canvas.getKeyStates() != 0)
        {
        }
    }

    public static void waitForKey(GameCanvas canvas, int keyState)
    {
        waitForKeyRelease(canvas);

        // Needs an exact match, so another key held at the same time does not count; the state is
        // polled every 100 ms.
        while (canvas.getKeyStates() != keyState)
        {
            sleep(100);
        }
    }

    public static void sleep(int millis)
    {
        try
        {
            // Interruption is printed and the wait simply ends early.
            Thread.sleep(millis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void fillBackground(Graphics g, int color)
    {
        // Fills only the logical screen, not any extra canvas area.
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // Reads the logical screen size and the game title and version from /text/set
    private void loadScreenConfig()
    {
        // With no resource, the 128x160 defaults and existing title strings stay in place.
        InputStream stream = BattleCanvas.openResource(getClass(), "/text/set");

        if (stream == null)
        {
            return;
        }

        DataInputStream dataStream = new DataInputStream(stream);

        try
        {
            // The file is two ints for width and height followed by two UTF strings for title and
            // version; the streams are closed only when all four reads succeed.
            screenWidth = dataStream.readInt();
            screenHeight = dataStream.readInt();
            Settings.gameTitle = dataStream.readUTF();
            Settings.gameVersion = dataStream.readUTF();
            stream.close();
            dataStream.close();
        }
        catch (IOException e)
        {
            System.err.println("read screen size error!!");
            e.printStackTrace();
        }
    }
}
