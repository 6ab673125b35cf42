package unnamed;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleCanvas extends Canvas implements Layout, Runnable {
    public boolean active;
    public int [] frameIndexes;
    public int[] cachedValues;
    public int partySize;
    public int comboCount;
    public BattleSprite[] actors;
    public BattleSprite[] enemyUnits;
    public Sprite background;
    public Sprite sprite;
    public Sprite playerSprite;
    public Sprite arrowSprite;
    public Sprite enemySprite;
    public Sprite flagSprite;
    public Sprite altShadowSprite;
    public Sprite backgroundStrip;
    public String backgroundName;
    public Player musicPlayer;
    public int actionCount;
    public int[][] actionQueue;
    public boolean critical;
    public int effectIndex;
    public Graphics graphics;
    private int hash3;

    private void initOrder(byte type) {
        switch (type) {
            case 0:
                // 將actionQueue的各項動作依數值由高到低排列
                for (int i = 0; i < actionCount - 1; i++) {
                    for (int j = 0; j < actionCount - 1 - i; j++) {
                        if (actionQueue[j][2] < actionQueue[j + 1][2]) {
                            int[] temp = actionQueue[j];
                            actionQueue[j] = actionQueue[j + 1];
                            actionQueue[j + 1] = temp;
                        }
                    }
                }
                break;
            case 1:
                // 將各單位隨機放入actionQueue的空位
                for (int i = 0; i < actionCount; i++) {
                    actionQueue[i][2] = 0;
                }
                for (int i = 0; i < actionCount; i++) {
                    int num = (random.nextInt() >>> 16) % actionCount;
                    while (actionQueue[num][2] != 0) {
                        num = (num + 1) % actionCount;
                    }
                    if (i < partySize) {
                        actionQueue[num][0] = 0;
                        actionQueue[num][1] = i;
                        actionQueue[num][2] = actors[i].getLimitE();
                    } else {
                        actionQueue[num][0] = 1;
                        actionQueue[num][1] = i - partySize;
                        actionQueue[num][2] = enemyUnits[i - partySize].getLimitE();
                    }
                }
                break;
            case 2:
                for (int i = 0; i < actionCount; i++) {
                    if (i < partySize) {
                        actionQueue[i][0] = 0;
                        actionQueue[i][1] = i;
                        actionQueue[i][2] = actors[i].getLimitE();
                    } else {
                        actionQueue[i][0] = 1;
                        actionQueue[i][1] = i - partySize;
                        actionQueue[i][2] = enemyUnits[i - partySize].getLimitE();
                    }
                    // 加上亂數分數
                    actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
            case 3:
                for (int i = 0; i < actionCount; i++) {
                    // 如果是敵人的ACTION
                    if (i < comboCount) {
                        actionQueue[i][0] = 1;
                        actionQueue[i][1] = i;
                        actionQueue[i][2] = enemyUnits[i].getLimitE();
                    } else {
                        actionQueue[i][0] = 0;
                        actionQueue[i][1] = i - comboCount;
                        actionQueue[i][2] = actors[i - comboCount].getLimitE();
                    }
                    // 加上亂數分數
                    actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
        }
    }

    private void loadBattleMusic(String s, int loopCount) {
        if (OptionsMenu.soundOn) {
            stopMusic();//先停止原本的music
            try {
                InputStream is = openResource(getClass(), "/voice/battle/music/" + s);
                musicPlayer = Manager.createPlayer(is, "audio/midi");
                musicPlayer.prefetch();
                musicPlayer.setLoopCount(loopCount);
                // 初始化VolumeControl
                VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
                vc.setLevel(OptionsMenu.getVolume());
                musicPlayer.start();
                is.close();
            } catch (Exception e) {
                System.err.println("load background music err " + s);
                e.printStackTrace();
            }
        }
    }

    private void loadBackground(String name) {
        background = loadSprite(background, "battle/background/", name, 0, 0);
        background.setPosition(Layout.footerX, Layout.footerY);
    }

    public static Sprite loadSprite(Sprite image, String path, String name, int frameWidth, int frameHeight) {
        if (image != null) {
            return image;
        }
        StringBuffer fileName = new StringBuffer();
        fileName.append("/images/");
        fileName.append(path);
        fileName.append(name);
        Sprite temp = null;
        try {
            if (frameWidth == 0 && frameHeight == 0) {
                temp = new Sprite(Image.createImage(fileName.toString()));
            } else {
                temp = new Sprite(Image.createImage(fileName.toString()), frameWidth, frameHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    public final void loadBackgroundStrip() {
        if (backgroundStrip != null) {
            return;
        }
        String fileName = "/images/battle/background/" + backgroundName;
        Image image = null;
        try {
            image = Image.createImage(fileName);
            backgroundStrip = new Sprite(Image.createImage(image, 0, 0, 128, 24, Sprite.TRANS_NONE));
        } catch (IOException e) {
            System.out.println("圖片名稱：" + fileName);
            e.printStackTrace();
        }
    }

    private static void drawGauge(Graphics graphics, Sprite image, int now, int max, int x, int y, int length) {
        int pixelPerPoint = length * (now * 10000 / max) / 10000;
        if (now != 0) {
            for (int i = x; i < pixelPerPoint + x; i++) {
                if (i == x) {
                    image.setFrame(0);
                } else if (i == pixelPerPoint + x - 1) {
                    image.setFrame(2);
                } else {
                    image.setFrame(1);
                }
                image.setPosition(i, y);
                image.paint(graphics);
            }
        }
    }

    private static int[] filledArray(int row, int col, int filler) {
        int[] temp = new int[row * col];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = filler;
        }
        return temp;

    }

    private void drawStatusEffects(int[] doubleArray, int[] dataArray) {
        Sprite image = null;
        if (doubleArray[0] >= 0) {
            image = playerSprite;
        } else if (doubleArray[0] < 0) {
            image = enemySprite;
        }
        if (this.critical) {
            image = arrowSprite;
        }
        int[] bellOffset = lookupFrames(doubleArray[3], doubleArray[4]);
        if (bellOffset != null) {
            for (int i = doubleArray[3]; i >= 1; i--) {
                int width = image.getWidth() * i;
                drawNumber(graphics, image, dataArray[i], doubleArray[1] - width, doubleArray[2] - bellOffset[i - 1] * 3, 0, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    private void drawUnitShadow(int[] data) {
        int[] bellOffset = lookupFrames(0, data[4]);
        if (bellOffset != null) {
            flagSprite.setPosition(data[1] - flagSprite.getWidth() / 2, data[2] - bellOffset[0] * 3);
            flagSprite.paint(graphics);
        }
    }

    private void drawAltUnitShadow(int[] data) {
        int[] bellOffset = lookupFrames(0, data[4]);
        if (bellOffset != null) {
            altShadowSprite.setPosition(data[1] - altShadowSprite.getWidth() / 2, data[2] - bellOffset[0] * 3);
            altShadowSprite.paint(graphics);
        }
    }

    // 依數字個數與動畫格數取得各位數的上下跳動量
    private static int[] lookupFrames(int phase, int yOffset) {
        switch (phase) {
            case 0:
                switch (yOffset) {
                    case 1:
                        return new int[]{0};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                    case 7:
                        return new int[]{0};
                    case 8:
                        return new int[]{1};
                    case 9:
                        return new int[]{2};
                    case 10:
                        return new int[]{1};
                    case 11:
                        return new int[]{0};
                    case 12:
                        return new int[]{0};
                    case 13:
                        return new int[]{0};
                    case 14:
                        return new int[]{0};
                }
                break;
            case 1:
                switch (yOffset) {
                    case 1:
                        return new int[]{0};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                    case 7:
                        return new int[]{0};
                    case 8:
                        return new int[]{1};
                    case 9:
                        return new int[]{2};
                    case 10:
                        return new int[]{1};
                    case 11:
                        return new int[]{0};
                    case 12:
                        return new int[]{0};
                    case 13:
                        return new int[]{0};
                    case 14:
                        return new int[]{0};
                }
                break;
            case 2:
                switch (yOffset) {
                    case 1:
                        return new int[]{0, 0};
                    case 2:
                        return new int[]{0, 0};
                    case 3:
                        return new int[]{0, 0};
                    case 4:
                        return new int[]{0, 0};
                    case 5:
                        return new int[]{1, 0};
                    case 6:
                        return new int[]{0, 1};
                    case 7:
                        return new int[]{1, 0};
                    case 8:
                        return new int[]{2, 1};
                    case 9:
                        return new int[]{3, 2};
                    case 10:
                        return new int[]{2, 3};
                    case 11:
                        return new int[]{1, 2};
                    case 12:
                        return new int[]{0, 1};
                    case 13:
                        return new int[]{0, 0};
                    case 14:
                        return new int[]{0, 0};
                }
                break;
            case 3:
                switch (yOffset) {
                    case 1:
                        return new int[]{0, 0, 0};
                    case 2:
                        return new int[]{0, 0, 0};
                    case 3:
                        return new int[]{0, 0, 0};
                    case 4:
                        return new int[]{0, 0, 0};
                    case 5:
                        return new int[]{1, 0, 0};
                    case 6:
                        return new int[]{0, 1, 0};
                    case 7:
                        return new int[]{1, 0, 1};
                    case 8:
                        return new int[]{0, 1, 0};
                    case 9:
                        return new int[]{1, 0, 1};
                    case 10:
                        return new int[]{2, 1, 0};
                    case 11:
                        return new int[]{3, 2, 1};
                    case 12:
                        return new int[]{2, 3, 2};
                    case 13:
                        return new int[]{1, 2, 3};
                    case 14:
                        return new int[]{0, 1, 2};
                }
                break;
            case 4:
                switch (yOffset) {
                    case 1:
                        return new int[]{0, 0, 0, 0};
                    case 2:
                        return new int[]{0, 0, 0, 0};
                    case 3:
                        return new int[]{0, 0, 0, 0};
                    case 4:
                        return new int[]{0, 0, 0, 0};
                    case 5:
                        return new int[]{1, 0, 0, 0};
                    case 6:
                        return new int[]{0, 1, 0, 0};
                    case 7:
                        return new int[]{1, 0, 1, 0};
                    case 8:
                        return new int[]{0, 1, 0, 1};
                    case 9:
                        return new int[]{1, 0, 1, 0};
                    case 10:
                        return new int[]{2, 1, 0, 1};
                    case 11:
                        return new int[]{3, 2, 1, 0};
                    case 12:
                        return new int[]{2, 3, 2, 1};
                    case 13:
                        return new int[]{1, 2, 3, 2};
                    case 14:
                        return new int[]{0, 1, 2, 3};
                }
                break;
        }
        return null;
    }

    private static void drawNumber(Graphics graphics, Sprite image, int value, int x, int y, int gap, int alignment) {
        int x1 = x;
        int y1 = y;

        // 計算位數
        int digit = 0;
        int temp = value;
        do {
            digit++;
        }
        while ((temp = temp / 10) != 0);
        switch (alignment) {// 依錨點對齊
            case 3:
                x1 = x - digit * (image.getWidth() + gap) / 2;
                y1 = y - image.getHeight() / 2;
                break;
            case 6:
                x1 = x;
                y1 = y - image.getHeight() / 2;
                break;
            case 10:
                x1 = x - digit * (image.getWidth() + gap);
                y1 = y - image.getHeight() / 2;
                break;
            case 17: {
                x1 = x - digit * (image.getWidth() + gap) / 2;
                y1 = y;
                break;
            }
            case 20: {
                x1 = x;
                y1 = y;
                break;
            }
            case 24: {
                x1 = x - digit * (image.getWidth() + gap);
                y1 = y;
                break;
            }
            case 33: {
                x1 = x - digit * (image.getWidth() + gap) / 2;
                y1 = y - image.getHeight();
                break;
            }
            case 36: {
                x1 = x;
                y1 = y - image.getHeight();
                break;
            }
            case 40: {
                x1 = x - digit * (image.getWidth() + gap);
                y1 = y - image.getHeight();
                break;
            }
            default:
                break;
        }
        String strNumber = String.valueOf(value);
        int length = strNumber.length();
        int space = image.getWidth() + gap;
        for (int i = 0; i < length; i++) {
            image.setFrame(Integer.valueOf(strNumber.substring(i, i + 1)));
            image.setPosition(x1 + space * i, y1);
            image.paint(graphics);
        }
    }

    public final int[] loadMonsterImage(BattleSprite actor, String name, int color) {
        Image image = null;
        if (Settings.cachePixels && actor.frames != null) {
            return actor.frames;
        } else {
            try {
                image = Image.createImage("/images/battle/monster/" + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            actor.frames = new int[image.getHeight() * image.getWidth()];
            image.getRGB(actor.frames, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // 將不透明白色改為透明
            for (int i = 0; i < actor.frames.length; i++) {
                if (actor.frames[i] == 0xffffffff) {
                    actor.frames[i] = 0x00ffffff;
                }
            }
            if (color == 0) {
                return actor.frames;
            } else {
                return tintPixels(actor.frames, color);
            }
        }
    }

    private static int[] tintPixels(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            if ((argb >>> 24) != 0) {
                pixels[i] = color;
            }
        }
        return pixels;
    }

    public static int[] fadeAlpha(int[] pixels, int delta) {
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            if (a != 0) {
                a = a - delta;
                if (a < 0) {
                    a = 0;
                }
                pixels[i] = (pixels[i] & 0x00FFFFFF) | (a << 24);
            }
        }
        return pixels;
    }

    public final void stopBattle() {
        for (int i = 0; i < partySize; i++) {
            BattleSprite actor = actors[i];
            if (isLocked(actor)) {
                actor.unit.hp = 1;
            }
        }
        stopMusic();
        active = true;
    }

    private void stopMusic() {
        if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
            try {
                musicPlayer.stop();
            } catch (MediaException e) {
                System.err.println("music of background is field in closeMusic()!");
                e.printStackTrace();
            }
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    private void chooseAction(BattleSprite[] attacker, int actorIndex, BattleSprite[] defender) {
        // 先看是否要攻擊
        int probability = (random.nextInt() >>> 16) % 100 + 1;
        boolean attack = (probability > attacker[actorIndex].unit.guardRate);
        if (attack) {
            int target;
            int skillIndex;
            Skill skill;
            // 再看要用哪個skill
            skillIndex = pickWeighted(attacker[actorIndex].unit);
            skill = new Skill(Integer.parseInt((String) attacker[actorIndex].unit.getSkillIds().elementAt(skillIndex)));
            attacker[actorIndex].playTime = skill.id;
            switch (skill.mpCost) {
                //==== 對敵單體
                case 1:
                    target = pickTarget(defender);
                    attacker[actorIndex].elapsed = target;
                    break;
                //==== 對友單體
                case 5:
                    target = pickTarget(attacker);
                    attacker[actorIndex].elapsed = target;
                    break;
                //==== 對敵群體
                case 2:
                    attacker[actorIndex].elapsed = 0;
                    break;
                //==== 對友群體
                case 6:
                    attacker[actorIndex].elapsed = 0;
                    break;
            }
            attacker[actorIndex].frameDelay = (byte) ((skillIndex == 0) ? 0 : 1);
        } else {
            attacker[actorIndex].frameDelay = 3;
        }
    }

    // 選擇目標：隨機、HP最高或HP最少
    private static int pickTarget(BattleSprite[] defender) {
        int chances = (random.nextInt() >>> 16) % 100 + 1;
        int dest = 0;
        if (chances < 40) {
            // 隨機攻
            dest = chances % defender.length;
        } else if (chances >= 40 && chances < 70) {
            //HP最高
            for (int i = 0; i < defender.length; i++) {
                if (defender[i].effectType != 2 && defender[i].unit.hp > defender[dest].unit.hp) {
                    dest = i;
                }
            }
        } else {
            //HP最少
            for (int i = 0; i < defender.length; i++) {
                if (defender[i].effectType != 2 && defender[i].unit.hp < defender[dest].unit.hp) {
                    dest = i;
                }
            }
        }
        return dest;
    }

    // 選擇要的skill
    private static int pickWeighted(CharacterStats unit) {
        Vector v = unit.getSkillRates();
        int p = 0, c = 0, rate = 0;
        for (int i = 0; i < v.size(); i++) {
            rate += ((Integer) v.elementAt(i)).intValue();
        }
        if (rate == 0) {
            return 0;
        } else {
            p = (random.nextInt() >>> 16) % rate + 1;
            /*
             *   3  7   9  12
             * O  O--O--O--O
             */
            for (int i = 0; i < v.size(); i++) {
                c += ((Integer) v.elementAt(i)).intValue();
                if (p > c - ((Integer) v.elementAt(i)).intValue() && p <= c) {
                    return i;
                }
            }
        }
        return 0;
    }
}
