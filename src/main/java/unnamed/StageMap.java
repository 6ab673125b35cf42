/*
 * Builds one game map from a shared binary stream and draws it each frame. The constructor reads a
 * header (tile-sheet names, animation tables, sprite layer, size, warps, music name) from
 * GameEngine.instance.textStream. loadLayers then reads collision bytes and three tile layers, and
 * readEvents reads the rest as byte opcodes that build actors, triggers and nested commands.
 * drawMap advances tile animations, sorts the three sprite lists by Y and paints ground, sprites1,
 * mid, sprites2, top, sprites3 in that order. The static audio helpers share musicPlayer,
 * soundPlayer and currentMusic, and loadCommonEvent reuses the opcode scheme to build a standalone
 * Trigger.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class StageMap
{
    /**
     * Map size in pixels, set in loadLayers as mapWidth * 16 and mapHeight * 16 because every tile
     * is 16x16.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Map size in tiles, read from the header; it sizes the three TiledLayers and both byte grids.
     */
    public int mapWidth;
    public int mapHeight;
    public String[] imageNames;
    public Vector actors = new Vector();
    /**
     * Indexed [row][column], one byte per tile, filled row by row from the stream before the tile
     * layers are read.
     */
    public byte[][] collisionMap;
    /**
     * Same [row][column] shape as collisionMap; loadLayers allocates it filled with zeros and does
     * not read it from the stream.
     */
    public byte[][] occupancyMap;
    // Each entry: [0..3] frame tiles, [4] frame delay, [5] tick counter, [6] current frame index
    public byte[][] groundAnimations;
    /**
     * Same seven-byte entry layout as groundAnimations, driving the animated tiles of midLayer;
     * topAnimations does the same for topLayer.
     */
    public byte[][] midAnimations;
    public byte[][] topAnimations;
    /**
     * Player2 sprites drawn between the ground and mid layers; addSprite puts sprites with
     * drawLayer 1 here, 2 into sprites2 (above mid) and 3 into sprites3 (above top).
     */
    public Vector sprites1;
    public Vector sprites2;
    public Vector sprites3;
    /**
     * Parallel arrays with one entry per warp, allocated only when the header's warp count is
     * above zero; otherwise they stay null.
     */
    public int[] warpIds;
    public int[] warpXs;
    public int[] warpYs;
    /**
     * Read only when the map has at least one warp; otherwise both stay 0.
     */
    public int startX;
    public int startY;
    /**
     * Static, so one music player outlives any single map; null means no music is loaded, and a
     * non-null player is resumed rather than replaced by playMusic.
     */
    public static Player musicPlayer;
    public static Player soundPlayer;
    /**
     * File name of the last music playMusic was asked to load; playSound uses it to resume music,
     * and stopMusicFade resets it to "".
     */
    public static String currentMusic;
    public String bgmName;
    public int mapId;
    public byte spriteLayer;
    public byte[] selfSwitches;
    public TiledLayer groundLayer;
    public TiledLayer midLayer;
    public TiledLayer topLayer;
    public Image groundImage;
    public Image midImage;
    public Image topImage;
    /**
     * Parse cursor for readEvents: the actor, trigger and command being built, which later opcodes
     * attach to their parent.
     */
    public Actor currentActor;
    public Trigger currentTrigger;
    public Transitions currentCommand;
    /**
     * Route being built by opcode 107 entries; the next opcode 102 with subtype 1 or opcode 9
     * hands it to a Trigger or ActionScript.
     */
    public Vector moveRoute;
    /**
     * Ten slots indexed by a group number from the stream; opcode 113 creates a slot and 119
     * appends the current command to it. Slots A and B feed ResultHandler and ActionEvent, slot C
     * only ResultHandler, and slots D to F feed ChoiceMenu.
     */
    public Vector[]   groupListsA;
    public Vector[]   groupListsB;
    public Vector[]   groupListsC;
    public Vector[]   groupListsD;
    public Vector[]   groupListsE;
    public Vector[]   groupListsF;
    /**
     * Item list filled by opcodes 108 and 109 and handed to the next opcode-3 command; null until
     * an opcode 108 appears.
     */
    public Vector     shopItems;


    /**
     * A loop count of -1 asks the Mobile Media API player to repeat without end.
     */
    public final void playBgm()
    {
        playMusic(bgmName, -1);
    }

    /**
     * Starts a new music player only when none exists. If musicPlayer is non-null, fileName is
     * ignored and the existing player is restarted, provided sound is on. Switching tracks
     * therefore needs stopMusicFade first, because it closes the player and sets it to null.
     */
    public static void playMusic(String fileName, int loopCount)
    {
        if (musicPlayer != null)
        {
            try
            {
                if (OptionsMenu.soundOn)
                {
                    musicPlayer.start();
                }

                return;
            }
            catch (MediaException e)
            {
                e.printStackTrace();
                return;
            }
        }

        // An empty name loads nothing and leaves currentMusic unchanged.
        if (!fileName.equals(""))
        {
            String mimeType = null;
            // Takes the text after the first dot, so "town.mid" gives "mid". A name with no
            // matching suffix leaves mimeType null, and that null is passed to createPlayer.
            String suffix = fileName.substring(fileName.indexOf(".") + 1,
                    fileName.length());

            if (suffix.toLowerCase().equals("mid"))
            {
                mimeType = "audio/midi";
            }
            else if (suffix.toLowerCase().equals("wav"))
            {
                mimeType = "audio/x-wav";
            }
            else if (suffix.toLowerCase().equals("mp3"))
            {
                mimeType = "audio/mpeg";
            }

            // Recorded before the sound check, so a later playSound still knows which track to
            // resume even if nothing was played.
            currentMusic = fileName;

            try
            {
                // With sound off no player is created and musicPlayer stays null, so a later call
                // with sound on loads the file afresh.
                if (OptionsMenu.soundOn)
                {
                    InputStream is =
                        StageMap.class.getResourceAsStream("/voice/sound/" +
                            fileName);
                    musicPlayer = Manager.createPlayer(is, mimeType);
                    // realize and prefetch run before start so the player has its resources when
                    // playback begins; the volume is then set from the options menu.
                    musicPlayer.realize();
                    musicPlayer.setLoopCount(loopCount);
                    musicPlayer.prefetch();
                    musicPlayer.start();

                    VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
                    vc.setLevel(OptionsMenu.getVolume());
                }
            }
            catch (IOException e)
            {
                System.out.println("取得音樂檔案資源有誤");
            }
            catch (MediaException e)
            {
                System.out.println("音樂播放有問題");
            }
            catch (Exception e)
            {
                System.out.println("音樂方法有問題");
            }
        }
    }

    /**
     * Only pauses: the player is kept open and non-null, so the next playMusic call resumes it
     * instead of loading a file.
     */
    public static void stopMusic()
    {
        if (musicPlayer != null)
        {
            try
            {
                musicPlayer.stop();
            }
            catch (MediaException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * With fadeOut, lowers the volume in duration equal steps, one per second, and only then
     * stops. For example, level 60 and duration 3 give a step of 20, reaching 40, 20 and 0 over
     * three seconds. Integer division can leave a remainder: level 50 and duration 3 end at 2.
     * duration must be positive when fadeOut is true, since the step divides by it.
     */
    public static void stopMusicFade(boolean fadeOut, int duration)
    {
        currentMusic = "";

        if (musicPlayer != null)
        {
            try
            {
                if (fadeOut)
                {
                    VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
                    int startVolume = vc.getLevel();
                    int fadeStep = startVolume / duration;
                    int currentVolume = startVolume;

                    for (int i = 0; i < duration; i++)
                    {
                        currentVolume -= fadeStep;
                        vc.setLevel(currentVolume);

                        try
                        {
                            // Sleeps on the calling thread, so a fade of duration n blocks for n
                            // seconds.
                            Thread.sleep(1000L);
                        }
                        catch (Exception e) {}
                    }
                }

                musicPlayer.stop();
                musicPlayer.close();
            }
            catch (MediaException e)
            {
                e.printStackTrace();
            }

            // Cleared after closing so the next playMusic builds a new player for whatever file it
            // is given.
            musicPlayer = null;
        }
    }

    /**
     * Pauses music, replaces any running sound effect and plays fileName. After
     * TitleScreen.sleep(3000) it closes the effect, then calls playMusic(currentMusic), which
     * restarts the paused musicPlayer because it is still non-null.
     */
    public static void playSound(String fileName, int loopCount)
    {
        stopMusic();
        stopSound();

        if (!fileName.equals(""))
        {
            System.out.println("音效播放" + fileName);

            // Only "mid" and "wav" map to a MIME type here; any other suffix passes null to
            // createPlayer.
            String mimeType = null;
            String suffix = fileName.substring(fileName.indexOf(".") + 1,
                    fileName.length());

            if (suffix.toLowerCase().equals("mid"))
            {
                mimeType = "audio/midi";
            }
            else if (suffix.toLowerCase().equals("wav"))
            {
                mimeType = "audio/x-wav";
            }

            try
            {
                if (OptionsMenu.soundOn)
                {
                    InputStream is =
                        StageMap.class.getResourceAsStream("/voice/sound/" +
                            fileName);
                    soundPlayer = Manager.createPlayer(is, mimeType);
                    soundPlayer.realize();
                    soundPlayer.setLoopCount(loopCount);
                    soundPlayer.prefetch();
                    soundPlayer.start();

                    VolumeControl vc = (VolumeControl) soundPlayer.getControl("VolumeControl");
                    vc.setLevel(OptionsMenu.getVolume());

                    // The effect is cut off by stopSound after this wait, however long the clip or
                    // loop count is.
                    TitleScreen.sleep(3000);
                    stopSound();
                }
            }
            catch (IOException e)
            {
                System.out.println("取得音效檔案資源有誤");
            }
            catch (MediaException e)
            {
                System.out.println("音效播放有問題");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("音效方法有問題");
            }
        }

        // Runs even when fileName was empty or sound is off, so the music paused at the start is
        // always offered a restart.
        playMusic(currentMusic, -1);
    }

    /**
     * Closes and forgets the effect player so the next playSound starts from a fresh one.
     */
    private static void stopSound()
    {
        if (soundPlayer != null)
        {
            try
            {
                soundPlayer.stop();
                soundPlayer.close();
            }
            catch (MediaException e)
            {
                e.printStackTrace();
            }

            soundPlayer = null;
        }
    }

    /**
     * Drives the animated tiles of all three layers from the tables. Byte [5] counts calls up to
     * the delay in [4]. On reaching it, the counter resets, animated tile -(i+1) is set to the
     * frame stored at the index held in [6], and [6] advances, wrapping from 3 back to 0. With a
     * delay of 2, the counter reads 0, 1, 2, so the frame changes on every third call, cycling
     * through entries [0] to [3].
     */
    private void updateAnimations()
    {
        for (int i = 0; i < this.groundAnimations.length; i++)
        {
            if (this.groundAnimations[i][5] >= this.groundAnimations[i][4])
            {
                this.groundAnimations[i][5] = 0;
                // -(i+1) matches createAnimatedTile in loadLayers, which hands out -1, -2, ... in
                // table order.
                this.groundLayer.setAnimatedTile(-(i + 1),
                    this.groundAnimations[i][this.groundAnimations[i][6]]);
                this.groundAnimations[i][6]++;

                if (this.groundAnimations[i][6] > 3)
                {
                    this.groundAnimations[i][6] = 0;
                }
            }
            else
            {
                this.groundAnimations[i][5]++;
            }
        }

        for (int i = 0; i < this.midAnimations.length; i++)
        {
            if (this.midAnimations[i][5] >= this.midAnimations[i][4])
            {
                this.midAnimations[i][5] = 0;
                this.midLayer.setAnimatedTile(-(i + 1),
                    this.midAnimations[i][this.midAnimations[i][6]]);
                this.midAnimations[i][6]++;

                if (this.midAnimations[i][6] > 3)
                {
                    this.midAnimations[i][6] = 0;
                }
            }
            else
            {
                this.midAnimations[i][5]++;
            }
        }

        for (int i = 0; i < this.topAnimations.length; i++)
        {
            if (this.topAnimations[i][5] >= this.topAnimations[i][4])
            {
                this.topAnimations[i][5] = 0;
                this.topLayer.setAnimatedTile(-(i + 1),
                    this.topAnimations[i][this.topAnimations[i][6]]);
                this.topAnimations[i][6]++;

                if (this.topAnimations[i][6] > 3)
                {
                    this.topAnimations[i][6] = 0;
                }
            }
            else
            {
                this.topAnimations[i][5]++;
            }
        }
    }

    /**
     * Needs at least three names in imageNames, used in order for the ground, mid and top sheets
     * with 16x16 tiles. It creates the animated tiles first, so negative cell values read from the
     * stream refer to existing animations. It then reads the collision grid and the ground, mid
     * and top cell grids, in the order they appear in the stream. Any exception stops the rest of
     * the loading.
     */
    private void loadLayers(DataInputStream dis)
    {
        try
        {
            this.groundImage = GameEngine.instance.getImage("/images/map/" +
                    this.imageNames[0]);
            this.midImage = GameEngine.instance.getImage("/images/map/" +
                    this.imageNames[1]);
            this.topImage = GameEngine.instance.getImage("/images/map/" +
                    this.imageNames[2]);
            this.groundLayer = new TiledLayer(this.mapWidth, this.mapHeight, this.groundImage,
                    16, 16);
            this.midLayer = new TiledLayer(this.mapWidth, this.mapHeight, this.midImage,
                    16, 16);
            this.topLayer = new TiledLayer(this.mapWidth, this.mapHeight, this.topImage,
                    16, 16);
            this.pixelWidth = this.mapWidth * 16;
            this.pixelHeight = this.mapHeight * 16;
            this.occupancyMap = new byte[this.mapHeight][this.mapWidth];
            this.collisionMap = new byte[this.mapHeight][this.mapWidth];

            // Each animation starts on its first frame, [0]; updateAnimations changes it later.
            for (int i = 0; i < this.groundAnimations.length; i++)
            {
                this.groundLayer.createAnimatedTile(
                    this.groundAnimations[i][0]);
            }

            for (int i = 0; i < this.midAnimations.length; i++)
            {
                this.midLayer.createAnimatedTile(
                    this.midAnimations[i][0]);
            }

            for (int i = 0; i < this.topAnimations.length; i++)
            {
                this.topLayer.createAnimatedTile(
                    this.topAnimations[i][0]);
            }

            // Row-major order: mapHeight rows of mapWidth bytes.
            for (int i = 0; i < this.mapHeight; i++)
            {
                for (int j = 0; j < this.mapWidth; j++)
                {
                    this.collisionMap[i][j] = dis.readByte();
                }
            }

            readLayer(this.mapWidth, this.mapHeight, dis, this.groundLayer);
            readLayer(this.mapWidth, this.mapHeight, dis, this.midLayer);
            readLayer(this.mapWidth, this.mapHeight, dis, this.topLayer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("地圖的圖有問題");
        }
    }

    /**
     * Reads height rows of width signed shorts, row-major, passing column then row to setCell as
     * TiledLayer expects. Errors are swallowed, so cells not yet read keep their current value (0,
     * empty, for a new layer) and the caller carries on from wherever the stream stopped.
     */
    private static void readLayer(int width, int height, DataInputStream dis,
        TiledLayer layer)
    {
        try
        {
            for (int i = 0; i < height; i++)
            {
                for (int j = 0; j < width; j++)
                {
                    layer.setCell(j, i, dis.readShort());
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Called once per frame. Animation ticks are tied to draw calls, and sorting each frame keeps
     * sprites that moved in the right overlap order. scrollX and scrollY are added to map
     * coordinates to give screen positions.
     */
    public final void drawMap(Graphics g, int scrollX, int scrollY)
    {
        updateAnimations();
        sortByY(this.sprites1);
        sortByY(this.sprites2);
        sortByY(this.sprites3);
        this.groundLayer.setPosition(scrollX, scrollY);
        this.groundLayer.paint(g);

        // Each sprite is moved to its screen position only to paint, then put back, so its stored
        // x and y stay in map space. For example, a sprite at (40, 32) with scroll (-16, 0) is
        // painted at (24, 32) and left at (40, 32).
        for (int i = 0; i < this.sprites1.size(); i++)
        {
            Player2 sprite = (Player2) this.sprites1.elementAt(i);
            int ox = sprite.getX();
            int oy = sprite.getY();
            sprite.setPosition(scrollX + ox, scrollY + oy);
            sprite.paint(g);
            sprite.setPosition(ox, oy);
        }

        // Painted after sprites1, so mid tiles cover sprites of draw layer 1.
        this.midLayer.setPosition(scrollX, scrollY);
        this.midLayer.paint(g);

        for (int i = 0; i < this.sprites2.size(); i++)
        {
            Player2 sprite = (Player2) this.sprites2.elementAt(i);
            int ox = sprite.getX();
            int oy = sprite.getY();
            sprite.setPosition(scrollX + ox, scrollY + oy);
            sprite.paint(g);
            sprite.setPosition(ox, oy);
        }

        this.topLayer.setPosition(scrollX, scrollY);
        this.topLayer.paint(g);

        for (int i = 0; i < this.sprites3.size(); i++)
        {
            Player2 sprite = (Player2) this.sprites3.elementAt(i);
            int ox = sprite.getX();
            int oy = sprite.getY();
            sprite.setPosition(scrollX + ox, scrollY + oy);
            sprite.paint(g);
            sprite.setPosition(ox, oy);
        }
    }

    /**
     * Any drawLayer other than 1, 2 or 3 is ignored, and such a sprite is never drawn.
     */
    public final void addSprite(Player2 sprite)
    {
        switch (sprite.drawLayer)
        {
            case 1:
                this.sprites1.addElement(sprite);
                break;

            case 2:
                this.sprites2.addElement(sprite);
                break;

            case 3:
                this.sprites3.addElement(sprite);
                break;

            default:
                return;
        }
    }

    // Bubble sort by Y so that lower sprites are drawn on top
    private static void sortByY(Vector v)
    {
        // Stops early once a pass makes no swap. Swapping only on a strictly smaller Y keeps
        // sprites with equal Y in their insertion order.
        boolean swapped = true;

        for (int i = 0; i < v.size() - 1 && swapped; i++)
        {
            swapped = false;

            for (int j = 0; j < v.size() - i - 1; j++)
            {
                Sprite prev = (Sprite) v.elementAt(j);
                Sprite next = (Sprite) v.elementAt(j + 1);

                if (next.getY() < prev.getY())
                {
                    v.setElementAt(prev, j + 1);
                    v.setElementAt(next, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Reads the map from GameEngine.instance.textStream, which must already point at this map's
     * data, and closes it at the end. The header layout is: a skipped string, the image-name count
     * and names, and three animation tables each led by a signed-byte count. Then come the sprite
     * layer byte, width, height, a skipped int, the warp count with its warp triples, and the
     * music name. If any header read fails, the error is printed and loadLayers still runs from
     * the current stream position.
     */
    public StageMap(int mapId)
    {
        this.sprites1 = new Vector();
        this.sprites2 = new Vector();
        this.sprites3 = new Vector();
        this.groupListsA = new Vector[10];
        this.groupListsB = new Vector[10];
        this.groupListsC = new Vector[10];
        this.groupListsD = new Vector[10];
        this.groupListsE = new Vector[10];
        this.groupListsF = new Vector[10];
        this.shopItems = null;

        DataInputStream dis = GameEngine.instance.textStream;

        try
        {
            this.mapId = mapId;
            // Read and dropped only to move past this string.
            dis.readUTF();

            this.imageNames = new String[dis.readInt()];

            for (int i = 0; i < this.imageNames.length; i++)
            {
                this.imageNames[i] = dis.readUTF();
            }

            // Only the first five bytes of each entry come from the stream (four frames and the
            // delay); the counter [5] and frame index [6] start at 0.
            this.groundAnimations = new byte[dis.readByte()][7];

            for (int i = 0; i < this.groundAnimations.length; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.groundAnimations[i][j] = dis.readByte();
                }
            }

            this.midAnimations = new byte[dis.readByte()][7];

            for (int i = 0; i < this.midAnimations.length; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.midAnimations[i][j] = dis.readByte();
                }
            }

            this.topAnimations = new byte[dis.readByte()][7];

            for (int i = 0; i < this.topAnimations.length; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.topAnimations[i][j] = dis.readByte();
                }
            }

            this.spriteLayer = dis.readByte();
            this.mapWidth = dis.readInt();
            this.mapHeight = dis.readInt();
            // Read and dropped to move past this int.
            dis.readInt();
            int size = dis.readInt();

            if (size > 0)
            {
                this.warpIds = new int[size];
                this.warpXs = new int[size];
                this.warpYs = new int[size];

                for (int i = 0; i < size; i++)
                {
                    this.warpIds[i] = dis.readInt();
                    this.warpXs[i] = dis.readInt();
                    this.warpYs[i] = dis.readInt();
                }

                // The start point is only present in the stream when the warp count is above zero,
                // so it must be read inside this branch to keep later fields aligned.
                this.startX = dis.readInt();
                this.startY = dis.readInt();
            }

            this.bgmName = dis.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Layer data and events follow the header in the same stream, so these two calls must run
        // in this order after it.
        loadLayers(dis);
        readEvents(dis);

        try
        {
            // The shared stream is closed here, so it cannot be reused for another map.
            dis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Parses the map's event script: each opcode builds or links actors, triggers and commands
    private void readEvents(DataInputStream dis)
    {
        try
        {
            // Runs until available() reports nothing left. Each byte is an opcode, and an opcode
            // outside the listed cases is consumed with no payload read. Nested structures are
            // built inside-out. Inner commands are created with 105, filed into a group slot with
            // 116-121, then used by a compound opcode (2, 19 or 37) to build currentCommand. That
            // command is attached to the trigger by a later 106.
            while (dis.available() > 0)
            {
                switch (dis.readByte())
                {
                    case 100:
                        this.currentActor = new Actor(this);
                        break;

                    case 101:
                        // Commits the actor that the last opcode 100 created; an actor never
                        // followed by 101 is not added to actors.
                        this.actors.addElement(this.currentActor);
                        break;

                    case 102:

                        // Subtype 1 binds the route from the last opcode 103 to the trigger;
                        // subtype 0 builds one without a route. Any other subtype leaves
                        // currentTrigger unchanged.
                        switch (dis.readByte())
                        {
                            case 0:
                                this.currentTrigger = new Trigger(this.currentActor, null);
                                break;

                            case 1:
                                this.currentTrigger = new Trigger(this.currentActor, this.moveRoute);
                        }

                        break;

                    case 103:
                        this.moveRoute = new Vector();
                        break;

                    case 104:
                        // Attaches the trigger to whichever actor is current, so actor, trigger
                        // and attach opcodes must come in that order.
                        this.currentActor.triggers.addElement(this.currentTrigger);
                        break;

                    case 105:
                        byte commandType = dis.readByte();

                        // Types 0, 1 and 13 have their own classes; every other type is passed
                        // with its number to EventCommand, which reads its own payload from dis.
                        switch (commandType)
                        {
                            case 1:
                                this.currentCommand = new SpeechBubble(dis);
                                break;

                            case 0:
                                this.currentCommand = new EndCommand(dis);
                                break;

                            case 13:
                                this.currentCommand = new SpriteEffect(dis);
                                break;

                            default:
                                this.currentCommand = new EventCommand(dis, commandType);
                        }

                        break;

                    case 106:
                        // Every command type, simple or compound, only joins the trigger through
                        // this opcode, so a command never followed by 106 is only reachable
                        // through a group slot.
                        this.currentTrigger.commands.addElement(this.currentCommand);
                        break;

                    case 107:
                        this.moveRoute.addElement(new Command(dis));
                        break;

                    case 108:
                        this.shopItems = new Vector();
                        break;

                    case 109:
                        this.shopItems.addElement(
                                CameraView.lookup(dis.readInt()));
                        break;

                    // Opcodes 110-115 create a fresh list in slot D, E, F, A, B or C at the given
                    // index. The index must be 0 to 9, and the slot must be created before 116-121
                    // append to it.
                    case 110:
                        this.groupListsD[dis.readInt()] = new Vector();
                        break;

                    case 111:
                        this.groupListsE[dis.readInt()] = new Vector();
                        break;

                    case 112:
                        this.groupListsF[dis.readInt()] = new Vector();
                        break;

                    case 113:
                        this.groupListsA[dis.readInt()] = new Vector();
                        break;

                    case 114:
                        this.groupListsB[dis.readInt()] = new Vector();
                        break;

                    case 115:
                        this.groupListsC[dis.readInt()] = new Vector();
                        break;

                    case 116:
                        // Opcodes 116-121 append the current command to the matching slot; they
                        // use the same slot order as 110-115, offset by 6.
                        this.groupListsD[dis.readInt()].addElement(this.currentCommand);
                        break;

                    case 117:
                        this.groupListsE[dis.readInt()].addElement(this.currentCommand);
                        break;

                    case 118:
                        this.groupListsF[dis.readInt()].addElement(this.currentCommand);
                        break;

                    case 119:
                        this.groupListsA[dis.readInt()].addElement(this.currentCommand);
                        break;

                    case 120:
                        this.groupListsB[dis.readInt()].addElement(this.currentCommand);
                        break;

                    case 121:
                        this.groupListsC[dis.readInt()].addElement(this.currentCommand);
                        break;

                    case 2:
                        // Reads a troop id and a flag. With the flag set, a group index follows,
                        // and three more flags choose whether the A, B and C lists at that index
                        // become the first, second and third action lists of the ResultHandler.
                        // Without it, all three lists are null.
                        int troopId = dis.readInt();

                        if (dis.readBoolean())
                        {
                            Vector winActions = null;
                            Vector loseActions = null;
                            Vector escapeActions = null;
                            int groupIndex = dis.readInt();

                            if (dis.readBoolean())
                            {
                                winActions = this.groupListsA[groupIndex];
                            }

                            if (dis.readBoolean())
                            {
                                loseActions = this.groupListsB[groupIndex];
                            }

                            if (dis.readBoolean())
                            {
                                escapeActions = this.groupListsC[groupIndex];
                            }

                            this.currentCommand = new ResultHandler(new int[] {
                                        troopId
                                    }, winActions, loseActions, escapeActions);
                            // Slots A and B at this index are cleared so the index can be reused;
                            // slot C is left in place.
                            this.groupListsA[groupIndex] = this.groupListsB[groupIndex] = null;
                            break;
                        }

                        this.currentCommand = new ResultHandler(new int[] {
                                    troopId
                                }, null, null, null);
                        break;

                    case 3:
                        // Reads six strings and two ints, in the order passed to BattleStartScene,
                        // together with the item list from the last 108/109 run.
                        String speakerImage = dis.readUTF();
                        String shopTitle = dis.readUTF();
                        String ownedMessage = dis.readUTF();
                        String notOwnedMessage = dis.readUTF();
                        String bagFullMessage = dis.readUTF();
                        String noMoneyMessage = dis.readUTF();
                        int shopMode = dis.readInt();
                        int priceRate = dis.readInt();
                        this.currentCommand = new BattleStartScene(this.shopItems, speakerImage, shopTitle, ownedMessage,
                                notOwnedMessage, bagFullMessage, noMoneyMessage, shopMode, priceRate);
                        break;

                    case 9:
                        // Receives the route from the last opcode 103, plus dis for any further
                        // payload it reads.
                        this.currentCommand = new ActionScript(this.moveRoute, dis);
                        break;

                    case 11:
                        int heroId = dis.readInt();
                        int skillId = dis.readInt();
                        this.currentCommand = new NumberSender(heroId, skillId);
                        break;

                    case 37:
                        // The subtype byte picks the payload. Types 0 to 4 read two ints, 6 reads
                        // two strings, and 5 and 7 read one int. Each builds an ActionEvent from
                        // slots A and B of the group and passes the subtype on as the last
                        // argument. An unknown subtype reads nothing and leaves currentCommand as
                        // it was.
                        int groupIndex = dis.readInt();

                        switch (dis.readByte())
                        {
                            case 0:
                                int variableId = dis.readInt();
                                int value = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], variableId, value, (byte) 0);
                                break;

                            case 1:
                                int minVariableId = dis.readInt();
                                int minValue = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], minVariableId, minValue, (byte) 1);
                                break;

                            case 2:
                                int maxVariableId = dis.readInt();
                                int maxValue = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], maxVariableId, maxValue, (byte) 2);
                                break;

                            case 4:
                                int col = dis.readInt();
                                int row = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], col, row, (byte) 4);
                                break;

                            case 3:
                                int itemId = dis.readInt();
                                int itemCount = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], itemId, itemCount, (byte) 3);
                                break;

                            case 6:
                                String skinName = dis.readUTF();
                                String altSkinName = dis.readUTF();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], skinName, altSkinName, (byte) 6);
                                break;

                            case 5:
                                int switchId = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], switchId, (byte) 5);
                                break;

                            case 7:
                                int partyHeroId = dis.readInt();
                                this.currentCommand = new ActionEvent(this.groupListsA[groupIndex],
                                        this.groupListsB[groupIndex], partyHeroId, (byte) 7);
                        }

                        // Clears both slots even when the subtype was unknown.
                        this.groupListsA[groupIndex] = this.groupListsB[groupIndex] = null;
                        break;

                    case 19:
                        int choiceId = dis.readInt();
                        int alignment = dis.readInt();
                        // Always reads exactly three (text, int) pairs, whatever number of choices
                        // is used.
                        String[] choices = new String[3];
                        int[] choiceSwitches = new int[3];

                        for (int n = 0; n < 3; n++)
                        {
                            choices[n] = dis.readUTF();
                            choiceSwitches[n] = dis.readInt();
                        }

                        int lengthFlag = dis.readInt();
                        int defaultChoice = dis.readInt();
                        // Slots D, E and F of choiceId are passed to ChoiceMenu in that order
                        // after the alignment, and then cleared.
                        this.currentCommand = new ChoiceMenu(alignment, this.groupListsD[choiceId],
                                this.groupListsE[choiceId], this.groupListsF[choiceId], choices, choiceSwitches,
                                lengthFlag, defaultChoice);
                        this.groupListsD[choiceId] = this.groupListsE[choiceId] = this.groupListsF[choiceId] = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Reads a single trigger with its commands from the resource /text/ce<commonEventId> (a common event)
    public static Trigger loadCommonEvent(int commonEventId)
    {
        Transitions currentCommand = null;
        Vector moveRoute = null;
        Vector[] groupListsA = new Vector[10];
        Vector[] groupListsB = new Vector[10];
        Vector[] groupListsC = new Vector[10];
        Vector[] groupListsD = new Vector[10];
        Vector[] groupListsE = new Vector[10];
        Vector[] groupListsF = new Vector[10];
        Vector shopItems = null;
        DataInputStream dis = new DataInputStream(StageMap.class.getResourceAsStream("/text/ce" +
                    commonEventId));

        try
        {
            byte type = dis.readByte();
            short id = dis.readShort();
            Trigger trigger = new Trigger(type, id);

            while (dis.available() > 0)
            {
                switch (dis.readByte())
                {
                    case 107:
                        // moveRoute starts as null here, so an opcode 103 must come before any
                        // 107.
                        moveRoute.addElement(new Command(dis));
                        break;

                    case 105:
                        byte commandType = dis.readByte();

                        switch (commandType)
                        {
                            case 1:
                                currentCommand = new SpeechBubble(dis);
                                break;

                            case 0:
                                currentCommand = new EndCommand(dis);
                                break;

                            case 13:
                                currentCommand = new SpriteEffect(dis);
                                break;

                            default:
                                currentCommand = new EventCommand(dis, commandType);
                        }

                        break;

                    case 106:
                        // Appends directly to the trigger made from the header, since the common
                        // event has a single trigger.
                        trigger.commands.addElement(currentCommand);
                        break;

                    case 103:
                        moveRoute = new Vector();
                        break;

                    case 108:
                        shopItems = new Vector();
                        break;

                    case 109:
                        // Needs an earlier 108, because shopItems starts as null.
                        shopItems.addElement(
                                CameraView.lookup(dis.readInt()));
                        break;

                    case 110:
                        groupListsD[dis.readInt()] = new Vector();
                        break;

                    case 111:
                        groupListsE[dis.readInt()] = new Vector();
                        break;

                    case 112:
                        groupListsF[dis.readInt()] = new Vector();
                        break;

                    case 113:
                        groupListsA[dis.readInt()] = new Vector();
                        break;

                    case 114:
                        groupListsB[dis.readInt()] = new Vector();
                        break;

                    case 115:
                        groupListsC[dis.readInt()] = new Vector();
                        break;

                    case 116:
                        groupListsD[dis.readInt()].addElement(currentCommand);
                        break;

                    case 117:
                        groupListsE[dis.readInt()].addElement(currentCommand);
                        break;

                    case 118:
                        groupListsF[dis.readInt()].addElement(currentCommand);
                        break;

                    case 119:
                        groupListsA[dis.readInt()].addElement(currentCommand);
                        break;

                    case 120:
                        groupListsB[dis.readInt()].addElement(currentCommand);
                        break;

                    case 121:
                        groupListsC[dis.readInt()].addElement(currentCommand);
                        break;

                    case 2:
                        int troopId = dis.readInt();

                        if (dis.readBoolean())
                        {
                            Vector winActions = null;
                            Vector loseActions = null;
                            Vector escapeActions = null;
                            int groupIndex = dis.readInt();

                            if (dis.readBoolean())
                            {
                                winActions = groupListsA[groupIndex];
                            }

                            if (dis.readBoolean())
                            {
                                loseActions = groupListsB[groupIndex];
                            }

                            if (dis.readBoolean())
                            {
                                escapeActions = groupListsC[groupIndex];
                            }

                            // Same layout as opcode 2 in readEvents; the A, B and C slots are left
                            // as they are after use.
                            currentCommand = new ResultHandler(new int[] {
                                        troopId
                                    }, winActions, loseActions, escapeActions);
                            break;
                        }

                        currentCommand = new ResultHandler(new int[] {
                                    troopId
                                }, null, null, null);
                        break;

                    case 3:
                        String speakerImage = dis.readUTF();
                        String shopTitle = dis.readUTF();
                        String ownedMessage = dis.readUTF();
                        String notOwnedMessage = dis.readUTF();
                        String bagFullMessage = dis.readUTF();
                        String noMoneyMessage = dis.readUTF();
                        int shopMode = dis.readInt();
                        int priceRate = dis.readInt();
                        currentCommand = new BattleStartScene(shopItems, speakerImage, shopTitle, ownedMessage,
                                notOwnedMessage, bagFullMessage, noMoneyMessage, shopMode, priceRate);
                        break;

                    case 9:
                        currentCommand = new ActionScript(moveRoute, dis);
                        break;

                    case 11:
                        int heroId = dis.readInt();
                        int skillId = dis.readInt();
                        currentCommand = new NumberSender(heroId, skillId);
                        break;

                    case 37:
                        int groupIndex = dis.readInt();

                        switch (dis.readByte())
                        {
                            case 0:
                                int variableId = dis.readInt();
                                int value = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        variableId, value, (byte) 0);
                                break;

                            case 1:
                                int minVariableId = dis.readInt();
                                int minValue = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        minVariableId, minValue, (byte) 1);
                                break;

                            case 2:
                                int maxVariableId = dis.readInt();
                                int maxValue = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        maxVariableId, maxValue, (byte) 2);
                                break;

                            case 4:
                                int col = dis.readInt();
                                int row = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        col, row, (byte) 4);
                                break;

                            case 3:
                                int itemId = dis.readInt();
                                int itemCount = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        itemId, itemCount, (byte) 3);
                                break;

                            case 6:
                                String skinName = dis.readUTF();
                                String altSkinName = dis.readUTF();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        skinName, altSkinName, (byte) 6);
                                break;

                            case 5:
                                int switchId = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        switchId, (byte) 5);
                                break;

                            case 7:
                                int partyHeroId = dis.readInt();
                                currentCommand = new ActionEvent(groupListsA[groupIndex], groupListsB[groupIndex],
                                        partyHeroId, (byte) 7);
                        }

                        // The group slots used here stay filled, unlike in readEvents.
                        break;

                    case 19:
                        int choiceId = dis.readInt();
                        int alignment = dis.readInt();
                        String[] choices = new String[3];
                        int[] choiceSwitches = new int[3];

                        for (int n = 0; n < 3; n++)
                        {
                            choices[n] = dis.readUTF();
                            choiceSwitches[n] = dis.readInt();
                        }

                        int lengthFlag = dis.readInt();
                        int defaultChoice = dis.readInt();
                        // Slots D, E and F of choiceId are passed to ChoiceMenu and not cleared
                        // afterwards.
                        currentCommand = new ChoiceMenu(alignment, groupListsD[choiceId],
                                groupListsE[choiceId], groupListsF[choiceId], choices, choiceSwitches, lengthFlag, defaultChoice);
                }
            }

            // Closed only on the normal path; the catch below closes it when parsing fails.
            dis.close();

            return trigger;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                dis.close();
            }
            catch (Exception ex)
            {
            }

            // null tells the caller that the common event could not be read in full; no partial
            // trigger is returned.
            return null;
        }
    }
}
