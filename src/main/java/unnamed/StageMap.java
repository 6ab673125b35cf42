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
    public int pixelWidth;
    public int pixelHeight;
    public int mapWidth;
    public int mapHeight;
    public String[] imageNames;
    public Vector screens = new Vector();
    public byte[][] collisionMap;
    public byte[][] flagMap;
    // Each entry: [0..3] frame tiles, [4] frame delay, [5] tick counter, [6] current frame index
    public byte[][] tileAnimations1;
    public byte[][] tileAnimations2;
    public byte[][] tileAnimations3;
    public Vector sprites1;
    public Vector sprites2;
    public Vector sprites3;
    public int[] warpIds;
    public int[] warpXs;
    public int[] warpYs;
    public int startX;
    public int startY;
    public static Player musicPlayer;
    public static Player soundPlayer;
    public static String currentSound;
    public String bgmName;
    public int stage;
    public byte mapVariant;
    public byte[] rawData;
    public TiledLayer groundLayer;
    public TiledLayer midLayer;
    public TiledLayer topLayer;
    public Image groundImage;
    public Image midImage;
    public Image topImage;
    public Actor currentScreen;
    public Trigger currentBlock;
    public Transitions currentEvent;
    public Vector eventList;
    public Vector[]   groupListsA;
    public Vector[]   groupListsB;
    public Vector[]   groupListsC;
    public Vector[]   groupListsD;
    public Vector[]   groupListsE;
    public Vector[]   groupListsF;
    public Vector     messageList;


    public final void playBgm()
    {
        playMusic(bgmName, -1);
    }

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

        if (!fileName.equals(""))
        {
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
            else if (suffix.toLowerCase().equals("mp3"))
            {
                mimeType = "audio/mpeg";
            }

            currentSound = fileName;

            try
            {
                if (OptionsMenu.soundOn)
                {
                    InputStream is =
                        StageMap.class.getResourceAsStream("/voice/sound/" +
                            fileName);
                    musicPlayer = Manager.createPlayer(is, mimeType);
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

    public static void stopMusicFade(boolean fadeOut, int duration)
    {
        currentSound = "";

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

            musicPlayer = null;
        }
    }

    public static void playSound(String fileName, int loopCount)
    {
        stopMusic();
        stopSound();

        if (!fileName.equals(""))
        {
            System.out.println("音效播放" + fileName);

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

        playMusic(currentSound, -1);
    }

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

    private void updateAnimations()
    {
        for (int i = 0; i < this.tileAnimations1.length; i++)
        {
            if (this.tileAnimations1[i][5] >= this.tileAnimations1[i][4])
            {
                this.tileAnimations1[i][5] = 0;
                this.groundLayer.setAnimatedTile(-(i + 1),
                    this.tileAnimations1[i][this.tileAnimations1[i][6]]);
                this.tileAnimations1[i][6]++;

                if (this.tileAnimations1[i][6] > 3)
                {
                    this.tileAnimations1[i][6] = 0;
                }
            }
            else
            {
                this.tileAnimations1[i][5]++;
            }
        }

        for (int i = 0; i < this.tileAnimations2.length; i++)
        {
            if (this.tileAnimations2[i][5] >= this.tileAnimations2[i][4])
            {
                this.tileAnimations2[i][5] = 0;
                this.midLayer.setAnimatedTile(-(i + 1),
                    this.tileAnimations2[i][this.tileAnimations2[i][6]]);
                this.tileAnimations2[i][6]++;

                if (this.tileAnimations2[i][6] > 3)
                {
                    this.tileAnimations2[i][6] = 0;
                }
            }
            else
            {
                this.tileAnimations2[i][5]++;
            }
        }

        for (int i = 0; i < this.tileAnimations3.length; i++)
        {
            if (this.tileAnimations3[i][5] >= this.tileAnimations3[i][4])
            {
                this.tileAnimations3[i][5] = 0;
                this.topLayer.setAnimatedTile(-(i + 1),
                    this.tileAnimations3[i][this.tileAnimations3[i][6]]);
                this.tileAnimations3[i][6]++;

                if (this.tileAnimations3[i][6] > 3)
                {
                    this.tileAnimations3[i][6] = 0;
                }
            }
            else
            {
                this.tileAnimations3[i][5]++;
            }
        }
    }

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
            this.flagMap = new byte[this.mapHeight][this.mapWidth];
            this.collisionMap = new byte[this.mapHeight][this.mapWidth];

            for (int i = 0; i < this.tileAnimations1.length; i++)
            {
                this.groundLayer.createAnimatedTile(
                    this.tileAnimations1[i][0]);
            }

            for (int i = 0; i < this.tileAnimations2.length; i++)
            {
                this.midLayer.createAnimatedTile(
                    this.tileAnimations2[i][0]);
            }

            for (int i = 0; i < this.tileAnimations3.length; i++)
            {
                this.topLayer.createAnimatedTile(
                    this.tileAnimations3[i][0]);
            }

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

    public final void drawMap(Graphics g, int scrollX, int scrollY)
    {
        updateAnimations();
        sortByY(this.sprites1);
        sortByY(this.sprites2);
        sortByY(this.sprites3);
        this.groundLayer.setPosition(scrollX, scrollY);
        this.groundLayer.paint(g);

        for (int i = 0; i < this.sprites1.size(); i++)
        {
            Player2 sprite = (Player2) this.sprites1.elementAt(i);
            int ox = sprite.getX();
            int oy = sprite.getY();
            sprite.setPosition(scrollX + ox, scrollY + oy);
            sprite.paint(g);
            sprite.setPosition(ox, oy);
        }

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

    public final void addSprite(Player2 sprite)
    {
        switch (sprite.initialMode)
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
        boolean swapped = true;

        for (int i = 0; i < v.size() - 1 && swapped; i++)
        {
            swapped = false;

            for (int j = 0; j < v.size() - i - 1; j++)
            {
                Sprite prev = (Player2) v.elementAt(j);
                Sprite next = (Player2) v.elementAt(j + 1);

                if (next.getY() < prev.getY())
                {
                    v.setElementAt(prev, j + 1);
                    v.setElementAt(next, j);
                    swapped = true;
                }
            }
        }
    }

    public StageMap(int stage)
    {
        this.sprites1 = new Vector();
        this.sprites2 = new Vector();
        this.sprites3 = new Vector();
        new Vector();
        // PNG file signature and IEND chunk; not used further
        byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
        byte[] pngEnd = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        this.groupListsA = new Vector[10];
        this.groupListsB = new Vector[10];
        this.groupListsC = new Vector[10];
        this.groupListsD = new Vector[10];
        this.groupListsE = new Vector[10];
        this.groupListsF = new Vector[10];
        this.messageList = null;

        DataInputStream dis = GameEngine.instance.textStream;

        try
        {
            this.stage = stage;
            dis.readUTF();

            this.imageNames = new String[dis.readInt()];

            for (int i = 0; i < this.imageNames.length; i++)
            {
                this.imageNames[i] = dis.readUTF();
            }

            this.tileAnimations1 = new byte[dis.readByte()][7];

            for (int i = 0; i < this.tileAnimations1.length; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.tileAnimations1[i][j] = dis.readByte();
                }
            }

            this.tileAnimations2 = new byte[dis.readByte()][7];

            for (int i = 0; i < this.tileAnimations2.length; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.tileAnimations2[i][j] = dis.readByte();
                }
            }

            this.tileAnimations3 = new byte[dis.readByte()][7];

            for (int i = 0; i < this.tileAnimations3.length; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.tileAnimations3[i][j] = dis.readByte();
                }
            }

            this.mapVariant = dis.readByte();
            this.mapWidth = dis.readInt();
            this.mapHeight = dis.readInt();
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

                this.startX = dis.readInt();
                this.startY = dis.readInt();
            }

            this.bgmName = dis.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        loadLayers(dis);
        readEvents(dis);

        try
        {
            dis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Parses the map's event script: each opcode builds or links screens, triggers and commands
    private void readEvents(DataInputStream dis)
    {
        try
        {
            int groupId = 0;

            while (dis.available() > 0)
            {
                switch (dis.readByte())
                {
                    case 100:
                        this.currentScreen = new Actor(this);
                        break;

                    case 101:
                        this.screens.addElement(this.currentScreen);
                        break;

                    case 102:

                        switch (dis.readByte())
                        {
                            case 0:
                                this.currentBlock = new Trigger(this.currentScreen, null);
                                break;

                            case 1:
                                this.currentBlock = new Trigger(this.currentScreen, this.eventList);
                        }

                        break;

                    case 103:
                        this.eventList = new Vector();
                        break;

                    case 104:
                        this.currentScreen.triggers.addElement(this.currentBlock);
                        break;

                    case 105:
                        byte commandType = dis.readByte();

                        switch (commandType)
                        {
                            case 1:
                                this.currentEvent = new SpeechBubble(dis);
                                break;

                            case 0:
                                this.currentEvent = new EndCommand(dis);
                                break;

                            case 13:
                                this.currentEvent = new SpriteEffect(dis);
                                break;

                            default:
                                this.currentEvent = new EventCommand(dis, commandType);
                        }

                        break;

                    case 106:
                        this.currentBlock.commands.addElement(this.currentEvent);
                        break;

                    case 107:
                        this.eventList.addElement(new Command(dis));
                        break;

                    case 108:
                        this.messageList = new Vector();
                        break;

                    case 109:
                        this.messageList.addElement(
                                CameraView.lookup(dis.readInt()));
                        break;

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
                        this.groupListsD[dis.readInt()].addElement(this.currentEvent);
                        break;

                    case 117:
                        this.groupListsE[dis.readInt()].addElement(this.currentEvent);
                        break;

                    case 118:
                        this.groupListsF[dis.readInt()].addElement(this.currentEvent);
                        break;

                    case 119:
                        this.groupListsA[dis.readInt()].addElement(this.currentEvent);
                        break;

                    case 120:
                        this.groupListsB[dis.readInt()].addElement(this.currentEvent);
                        break;

                    case 121:
                        this.groupListsC[dis.readInt()].addElement(this.currentEvent);
                        break;

                    case 2:
                        int id1 = dis.readInt();

                        if (dis.readBoolean())
                        {
                            Vector vec1 = null;
                            Vector vec2 = null;
                            Vector vec3 = null;
                            int id2 = dis.readInt();

                            if (dis.readBoolean())
                            {
                                vec1 = this.groupListsA[id2];
                            }

                            if (dis.readBoolean())
                            {
                                vec2 = this.groupListsB[id2];
                            }

                            if (dis.readBoolean())
                            {
                                vec3 = this.groupListsC[id2];
                            }

                            this.currentEvent = new ResultHandler(new int[] {
                                        id1
                                    }, vec1, vec2, vec3);
                            this.groupListsA[id2] = this.groupListsB[id2] = null;
                            break;
                        }

                        this.currentEvent = new ResultHandler(new int[] {
                                    id1
                                }, null, null, null);
                        break;

                    case 3:
                        String text1 = dis.readUTF();
                        String text2 = dis.readUTF();
                        String text3 = dis.readUTF();
                        String text4 = dis.readUTF();
                        String text5 = dis.readUTF();
                        String text6 = dis.readUTF();
                        int firstValue = dis.readInt();
                        int secondValue = dis.readInt();
                        this.currentEvent = new BattleStartScene(this.messageList, text1, text2, text3,
                                text4, text5, text6, firstValue, secondValue);
                        break;

                    case 9:
                        this.currentEvent = new ActionScript(this.eventList, dis);
                        break;

                    case 11:
                        int varIndex = dis.readInt();
                        int varValue = dis.readInt();
                        this.currentEvent = new NumberSender(varIndex, varValue);
                        break;

                    case 37:
                        int groupId2 = dis.readInt();

                        switch (dis.readByte())
                        {
                            case 0:
                                int soundId = dis.readInt();
                                int loopCount = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], soundId, loopCount, (byte) 0);
                                break;

                            case 1:
                                int first = dis.readInt();
                                int second = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], first, second, (byte) 1);
                                break;

                            case 2:
                                int startVal = dis.readInt();
                                int endVal = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], startVal, endVal, (byte) 2);
                                break;

                            case 4:
                                int posX = dis.readInt();
                                int posY = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], posX, posY, (byte) 4);
                                break;

                            case 3:
                                int code = dis.readInt();
                                int param = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], code, param, (byte) 3);
                                break;

                            case 6:
                                String eventName = dis.readUTF();
                                String eventGroup = dis.readUTF();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], eventName, eventGroup, (byte) 6);
                                break;

                            case 5:
                                int booleanId = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], booleanId, (byte) 5);
                                break;

                            case 7:
                                int sceneId = dis.readInt();
                                this.currentEvent = new ActionEvent(this.groupListsA[groupId2],
                                        this.groupListsB[groupId2], sceneId, (byte) 7);
                        }

                        this.groupListsA[groupId2] = this.groupListsB[groupId2] = null;
                        break;

                    case 19:
                        int choiceId = dis.readInt();
                        int timeoutDuration = dis.readInt();
                        String[] choices = new String[3];
                        int[] choiceValues = new int[3];

                        for (int n = 0; n < 3; n++)
                        {
                            choices[n] = dis.readUTF();
                            choiceValues[n] = dis.readInt();
                        }

                        int lengthFlag = dis.readInt();
                        int shakeEffect = dis.readInt();
                        this.currentEvent = new ChoiceMenu(timeoutDuration, this.groupListsD[choiceId],
                                this.groupListsE[choiceId], this.groupListsF[choiceId], choices, choiceValues,
                                lengthFlag, shakeEffect);
                        this.groupListsD[choiceId] = this.groupListsE[choiceId] = this.groupListsF[choiceId] = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Reads a single trigger with its commands from the resource /text/ce<cardId>
    public static Trigger loadEvents(int cardId)
    {
        Transitions currentEvent = null;
        Vector eventList = null;
        Vector[] vecA = new Vector[10];
        Vector[] vecB = new Vector[10];
        Vector[] vecC = new Vector[10];
        Vector[] vecD = new Vector[10];
        Vector[] vecE = new Vector[10];
        Vector[] vecF = new Vector[10];
        Vector messageList = null;
        DataInputStream dis = new DataInputStream(StageMap.class.getResourceAsStream("/text/ce" +
                    cardId));
        int screenId = 0;

        try
        {
            Trigger trigger = null;
            byte type = dis.readByte();
            short id = dis.readShort();
            trigger = new Trigger(type, id);

            while (dis.available() > 0)
            {
                switch (dis.readByte())
                {
                    case 107:
                        eventList.addElement(new Command(dis));
                        break;

                    case 105:
                        byte commandType = dis.readByte();

                        switch (commandType)
                        {
                            case 1:
                                currentEvent = new SpeechBubble(dis);
                                break;

                            case 0:
                                currentEvent = new EndCommand(dis);
                                break;

                            case 13:
                                currentEvent = new SpriteEffect(dis);
                                break;

                            default:
                                currentEvent = new EventCommand(dis, commandType);
                        }

                        break;

                    case 106:
                        trigger.commands.addElement(currentEvent);
                        break;

                    case 103:
                        eventList = new Vector();
                        break;

                    case 108:
                        messageList = new Vector();
                        break;

                    case 109:
                        messageList.addElement(
                                CameraView.lookup(dis.readInt()));
                        break;

                    case 110:
                        vecD[dis.readInt()] = new Vector();
                        break;

                    case 111:
                        vecE[dis.readInt()] = new Vector();
                        break;

                    case 112:
                        vecF[dis.readInt()] = new Vector();
                        break;

                    case 113:
                        vecA[dis.readInt()] = new Vector();
                        break;

                    case 114:
                        vecB[dis.readInt()] = new Vector();
                        break;

                    case 115:
                        vecC[dis.readInt()] = new Vector();
                        break;

                    case 116:
                        vecD[dis.readInt()].addElement(currentEvent);
                        break;

                    case 117:
                        vecE[dis.readInt()].addElement(currentEvent);
                        break;

                    case 118:
                        vecF[dis.readInt()].addElement(currentEvent);
                        break;

                    case 119:
                        vecA[dis.readInt()].addElement(currentEvent);
                        break;

                    case 120:
                        vecB[dis.readInt()].addElement(currentEvent);
                        break;

                    case 121:
                        vecC[dis.readInt()].addElement(currentEvent);
                        break;

                    case 2:
                        int id1 = dis.readInt();

                        if (dis.readBoolean())
                        {
                            Vector vec1 = null;
                            Vector vec2 = null;
                            Vector vec3 = null;
                            int id2 = dis.readInt();

                            if (dis.readBoolean())
                            {
                                vec1 = vecA[id2];
                            }

                            if (dis.readBoolean())
                            {
                                vec2 = vecB[id2];
                            }

                            if (dis.readBoolean())
                            {
                                vec3 = vecC[id2];
                            }

                            currentEvent = new ResultHandler(new int[] {
                                        id1
                                    }, vec1, vec2, vec3);
                            break;
                        }

                        currentEvent = new ResultHandler(new int[] {
                                    id1
                                }, null, null, null);
                        break;

                    case 3:
                        String text1 = dis.readUTF();
                        String text2 = dis.readUTF();
                        String text3 = dis.readUTF();
                        String text4 = dis.readUTF();
                        String text5 = dis.readUTF();
                        String text6 = dis.readUTF();
                        int firstValue = dis.readInt();
                        int secondValue = dis.readInt();
                        currentEvent = new BattleStartScene(messageList, text1, text2, text3,
                                text4, text5, text6, firstValue, secondValue);
                        break;

                    case 9:
                        currentEvent = new ActionScript(eventList, dis);
                        break;

                    case 11:
                        int varIndex = dis.readInt();
                        int varValue = dis.readInt();
                        currentEvent = new NumberSender(varIndex, varValue);
                        break;

                    case 37:
                        int groupId2 = dis.readInt();

                        switch (dis.readByte())
                        {
                            case 0:
                                int soundId = dis.readInt();
                                int loopCount = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        soundId, loopCount, (byte) 0);
                                break;

                            case 1:
                                int first = dis.readInt();
                                int second = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        first, second, (byte) 1);
                                break;

                            case 2:
                                int startVal = dis.readInt();
                                int endVal = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        startVal, endVal, (byte) 2);
                                break;

                            case 4:
                                int angle = dis.readInt();
                                int distance = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        angle, distance, (byte) 4);
                                break;

                            case 3:
                                int code = dis.readInt();
                                int param = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        code, param, (byte) 3);
                                break;

                            case 6:
                                String eventName = dis.readUTF();
                                String eventGroup = dis.readUTF();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        eventName, eventGroup, (byte) 6);
                                break;

                            case 5:
                                int booleanId = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        booleanId, (byte) 5);
                                break;

                            case 7:
                                int sceneId = dis.readInt();
                                currentEvent = new ActionEvent(vecA[groupId2], vecB[groupId2],
                                        sceneId, (byte) 7);
                        }

                        break;

                    case 19:
                        int choiceId = dis.readInt();
                        int timeoutDuration = dis.readInt();
                        String[] choices = new String[3];
                        int[] choiceValues = new int[3];

                        for (int n = 0; n < 3; n++)
                        {
                            choices[n] = dis.readUTF();
                            choiceValues[n] = dis.readInt();
                        }

                        int lengthFlag = dis.readInt();
                        int shakeEffect = dis.readInt();
                        currentEvent = new ChoiceMenu(timeoutDuration, vecD[choiceId],
                                vecE[choiceId], vecF[choiceId], choices, choiceValues, lengthFlag, shakeEffect);
                }
            }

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

            return null;
        }
    }
}
