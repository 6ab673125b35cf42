package unnamed;

import current.RPGMIDlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class BattleCanvas extends Canvas implements Layout, Runnable {

    public BattleCanvas(GameCanvas gameCanvas, Graphics graphics, int[] types) {
        lastIndex = 0;
        highScore = 73;
        bonus = 16;
        areaWidth = 176;
        areaHeight = 18;
        itemsPerPage = 6;
        gridColumns = 3;
        ready = true;
        fadeAlpha = 0;
        bufferWidth = 128;
        bufferHeight = 160;
        scrollOffset = 0;
        msgIndex = 0;
        effectData = new int[9];
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.graphics.setClip(TitleScreen.offsetX, TitleScreen.offsetY, 128, 160);
        frameIndexes = types;
        instance = this;
        overlayMode = 2;
        backgroundId = frameIndexes[(random.nextInt() >>> 16) % frameIndexes.length];
        initLayout();
    }

    public BattleCanvas(GameCanvas gameCanvas, Graphics graphics, int[] types, int[] weights, int[] flags) {
        lastIndex = 0;
        highScore = 73;
        bonus = 16;
        areaWidth = 176;
        areaHeight = 18;
        itemsPerPage = 6;
        gridColumns = 3;
        ready = true;
        fadeAlpha = 0;
        bufferWidth = 128;
        bufferHeight = 160;
        scrollOffset = 0;
        msgIndex = 0;
        effectData = new int[9];
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.graphics.setClip(TitleScreen.offsetX, TitleScreen.offsetY, 128, 160);
        frameIndexes = types;
        bgWeights = weights;
        unlockFlags = flags;
        instance = this;
        overlayMode = 2;
        backgroundId = pickWeightedId();
        initLayout();
    }

    private void initLayout() {
        cooldown = graphics.getFont().stringWidth(TextResources.getOneLabel());
        graphics.getFont().getHeight();
        jumpPower = calcLayoutMode();
        itemsPerPage = jumpPower == 1 ? 2 : 4;
        gridColumns = jumpPower == 1 ? 2 : 3;
    }

    // Finds how many labels fit into 166 pixels and picks a one- or two-column layout.
    private int calcLayoutMode() {
        int i = 0;
        do {
            friction = i;
            if (friction * cooldown <= 166) {
                i = friction + 1;
            } else {
                --friction;
                return cooldown * 4 <= 73 ? 2 : 1;
            }
        } while (true);
    }

    // Picks a background by weight among the entries that are unlocked or need no unlock.
    private int pickWeightedId() {
        if (frameIndexes.length == 1) {
            return frameIndexes[0];
        }

        int totalWeight = 0;
        for (int i = 0; i < bgWeights.length; ++i) {
            if (unlockFlags[i] == -1 || GameEngine.instance.settings.unlocked[unlockFlags[i]]) {
                totalWeight += bgWeights[i];
            }
        }
        if (totalWeight == 0) {
            return frameIndexes[0];
        }

        int rnd = (random.nextInt() >>> 16) % totalWeight;
        int lower = 0;
        int upper = 0;
        for (int i = 0; i < bgWeights.length; ++i) {
            if (unlockFlags[i] == -1 || GameEngine.instance.settings.unlocked[unlockFlags[i]]) {
                upper += bgWeights[i];
                if (lower <= rnd && rnd < upper) {
                    return frameIndexes[i];
                }
                lower = upper;
            }
        }
        return frameIndexes[0];
    }

    private void loadStep() {
        switch (fadeAlpha) {
            case 0:
                initMonsters();
                ++fadeAlpha;
                break;
            case 1:
                initMonsterTeam();
                ++fadeAlpha;
                break;
            case 2:
                initPartyUnits();
                ++fadeAlpha;
                break;
            case 3:
                actionCount = partySize + comboCount;
                actionQueue = new int[actionCount][3];
                effectPending = new boolean[partySize >= comboCount ? partySize : comboCount];
                keyPressed    = new boolean[partySize >= comboCount ? partySize : comboCount];
                keyReleased   = new boolean[partySize >= comboCount ? partySize : comboCount];
                blinded       = new boolean[partySize >= comboCount ? partySize : comboCount];
                deadFlags     = new boolean[partySize >= comboCount ? partySize : comboCount];
                collisionMap  = new int[partySize >= comboCount ? partySize : comboCount][5];
                damageSlots   = new int[partySize >= comboCount ? partySize : comboCount][8];
                attachedEffects = new int[comboCount][];
                minX = 0;
                frameCounter = 15;
                flashTicks = 0;
                setState((byte) 0);
                ++fadeAlpha;
                break;
            case 4:
                commandBottom = loadSprite(commandBottom, "battle/", "command_bottom.png", 0, 0);
                commandSelect = loadSprite(commandSelect, "battle/", "command_select.png", 23, 12);
                bulletSprite = loadSprite(bulletSprite, "battle/", "finger.png", 15, 14);
                backSprite = loadSprite(backSprite, "current/", "bar_red.png", 1, 3);
                barBlue = loadSprite(barBlue, "current/", "bar_blue.png", 1, 3);
                sprite = loadSprite(sprite, "current/", "red_number_s.png", 7, 7);
                ++fadeAlpha;
                break;
            case 5:
                enemySprite = loadSprite(enemySprite, "current/", "green_number_m.png", 7, 10);
                doorSprite = loadSprite(doorSprite, "current/", "white_number_s.png", 7, 7);
                playerSprite = loadSprite(playerSprite, "current/", "white_number_m.png", 7, 10);
                arrowSprite = loadSprite(arrowSprite, "current/", "white_number_l.png", 9, 13);
                ++fadeAlpha;
                break;
            case 6:
                flagSprite = loadSprite(flagSprite, "battle/", "miss.png", 0, 0);
                altShadowSprite = loadSprite(altShadowSprite, "battle/", "immune.png", 0, 0);
                bar = loadSprite(bar, "battle/", "bar.png", 0, 0);
                shieldSprite = loadSprite(shieldSprite, "battle/", "state_bg.png", 0, 0);
                ++fadeAlpha;
                break;
            case 7:
                gemSprite = loadSprite(gemSprite, "battle/", "mp_cost.png", 0, 0);
                crateSprite = loadSprite(crateSprite, "battle/", "state_icon.png", 15, 20);
                ++fadeAlpha;
                break;
            case 8:
                arrowSprite2 = loadSprite(arrowSprite2, "current/", "item_icon.png", 13, 13);
                barSprite = loadSprite(barSprite, "current/", "skill_icon.png", 13, 13);
                infoUpdown = loadSprite(infoUpdown, "info/", "info_updown.png", 15, 12);
                mapTiles = filledArray(highScore, bonus, -579500115);
                ++fadeAlpha;
                break;
            case 9:
                enemies = new Vector();
                bullets = new Vector();
                effects = new Vector();
                battleRules = new CombatResolver();
                deck = RPGMIDlet.game.inventory;
                ++fadeAlpha;
                break;
            case 10:
                loadBattleMusic(levelName, -1);
                setState((byte) 2);
                break;
        }
    }

    private void setState(byte state) {
        battleState = state;
        switch (battleState) {
            case 0:
                turnPhase = 0;
                initOrder((byte)2);
                initOrder((byte)0);
                needsRedraw = true;
                nextState = 0;
                break;
            case 1:
                MAX_LVL = 0;
                commandIndex = 0;
                for (int i = 0; i < partySize; ++i) {
                    actors[i].active = !StateInfo.hasGroup(actors[i].targets, 1);
                }
                for (int i = 0; i < comboCount; ++i) {
                    enemyUnits[i].active = !StateInfo.hasGroup(enemyUnits[i].targets, 1);
                }
                // first party member that can take a command; none left starts the round
                for (actorIndex = 0; ; ++actorIndex) {
                    if (isReady(actors[actorIndex]) && !isLocked(actors[actorIndex])) {
                        break;
                    }
                    if (actorIndex == partySize - 1) {
                        setState((byte) 2);
                        break;
                    }
                }
                startCommandInput();
                needsRedraw = true;
                nextState = 0;
                break;
            case 2:
                System.out.println("\u25cf\u56de\u5408\u958b\u59cb");
                for (int i = 0; i < partySize; ++i) {
                    actors[i].active = !StateInfo.hasGroup(actors[i].targets, 1);
                    if (actors[i].effectType != 2 && actors[i].frameDelay == 2) {
                        CameraView camcard = Cards.findCard(actors[i].playTime);
                        deck.addItem(camcard.itemId, 1);
                    }
                }
                for (int i = 0; i < comboCount; ++i) {
                    enemyUnits[i].active = !StateInfo.hasGroup(enemyUnits[i].targets, 1);
                }

                actionSlot = 0;
                try {
                    for (int i = 0; i < comboCount; ++i) {
                        chooseAction(enemyUnits, i, actors);
                    }

                    int rnd;
                    if ((rnd = (random.nextInt() >>> 16) % 100 + 1) < 50) {
                        initOrder((byte)2);
                    } else {
                        initOrder((byte)3);
                    }
                    if (rnd < 10) {
                        initOrder((byte)1);
                    } else {
                        initOrder((byte)0);
                    }
                    if (checkpoints == null) {
                        checkpoints = filledArray(areaWidth, areaHeight, 1426063360);
                    }
                } catch (Exception e) {
                    System.err.println("init fight action err!");
                    e.printStackTrace();
                }
                speed = 4;
                if (isReplay) {
                    startTime = now();
                    speed = 5;
                    if (paused) {
                        message = TextResources.getSuccessText();
                    } else {
                        message = TextResources.getEscapeFailedLabel();
                        turnPhase = 2;
                    }
                }
                break;
            case 3:
                dropItems();
                for (int i = 0; i < partySize; ++i) {
                    if (!isLocked(actors[i])) {
                        actors[i].sprite = null;
                        actors[i].sprite = loadSprite(actors[i].sprite, "battle/effect/", actors[i].unit.imageName, actors[i].width, actors[i].height);
                        ((Layer) actors[i].sprite).setPosition(actors[i].posX, actors[i].posY);
                    }
                }
                loadBattleMusic("2201004.mid", 1);
                ready = true;
                break;
            case 4:
                if (messages == null) {
                    messages = new Vector();
                }
                messages.addElement(TextResources.getWipeoutText());
                targetSlot = 0;
                msgIndex = 0;
                if (fontBuffer == null) {
                    fontBuffer = filledArray(bufferWidth, bufferHeight, 1426063360);
                }
                ready = false;
                break;
        }
    }

    private void updateBattle() {
        switch (speed) {
            case 0:
                if (actionQueue[actionSlot][0] == 0) {
                    activeUnit = actors[actionQueue[actionSlot][1]];
                    coins = 0;
                } else if (actionQueue[actionSlot][0] == 1) {
                    activeUnit = enemyUnits[actionQueue[actionSlot][1]];
                    coins = 1;
                }
                if (activeUnit.active) {
                    activeUnit.active = !StateInfo.hasGroup(activeUnit.targets, 1);
                }
                if (isLocked(activeUnit) || !((Layer) activeUnit.sprite).isVisible()) {
                    activeUnit.enabled = false;
                    speed = 3;
                } else if (isReady(activeUnit) && (coins == 0 ? turnPhase != 2 : turnPhase != 1)) {
                    activeUnit.enabled = false;
                    speed = 1;
                    if (activeUnit.frameDelay == 1 || activeUnit.frameDelay == 0) {
                        skillData = new Skill(activeUnit.playTime);
                        effIndex = skillData.mpCost;
                        applyOrFlag = skillData.cooldown;
                        switch (effIndex) {
                            case 1:
                            case 7:
                                while (isLocked(actors[activeUnit.elapsed])) {
                                    activeUnit.elapsed = (activeUnit.elapsed + 1) % partySize;
                                }
                                break;
                            case 5:
                                while (isLocked(enemyUnits[activeUnit.elapsed]) || !((Layer) enemyUnits[activeUnit.elapsed].sprite).isVisible()) {
                                    activeUnit.elapsed = (activeUnit.elapsed + 1) % comboCount;
                                }
                                break;
                        }
                        if (skillData == null) {
                            speed = 2;
                        }
                        break;
                    } else {
                        if (activeUnit.frameDelay != 2) {
                            if (activeUnit.frameDelay == 3) {
                                if (coins == 0) {
                                    speed = 2;
                                    break;
                                }
                                if (coins == 1) {
                                    startTime = now();
                                    dirty = CombatResolver.rollFormationAdvantage(actors, enemyUnits);
                                    speed = 5;
                                    if (dirty) {
                                        message = activeUnit.unit.name + TextResources.getSuccessText();
                                        attachedEffects[actionQueue[actionSlot][1]] = loadMonsterImage(activeUnit, activeUnit.unit.imagePath, 0);
                                        animState = 5;
                                        effectPending[actionQueue[actionSlot][1]] = true;
                                        animating = true;
                                    } else {
                                        message = activeUnit.unit.name + TextResources.getEscapeFailedLabel();
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if (activeUnit.frameDelay == 5) {
                                speed = 2;
                            }
                            break;
                        } else {
                            camera = Cards.findCard(activeUnit.playTime);
                            effIndex = camera.kind;
                            applyOrFlag = camera.power;
                            switch (effIndex) {
                                case 1:
                                    while (isLocked(actors[activeUnit.elapsed])) {
                                        activeUnit.elapsed = (activeUnit.elapsed + 1) % partySize;
                                    }
                                    break;
                                case 5:
                                    while (isLocked(enemyUnits[activeUnit.elapsed]) || !((Layer) enemyUnits[activeUnit.elapsed].sprite).isVisible()) {
                                        activeUnit.elapsed = (activeUnit.elapsed + 1) % comboCount;
                                    }
                                    break;
                            }
                            if (camera == null) {
                                speed = 2;
                            }
                            break;
                        }
                    }
                } else {
                    activeUnit.enabled = false;
                    speed = 2;
                }
                break;
            case 1:
                if (activeUnit.frameDelay == 1) {
                    activeUnit.unit.currentHp = activeUnit.unit.currentHp - skillData.duration < 0 ? 0 : activeUnit.unit.currentHp - skillData.duration;
                    if (actionQueue[actionSlot][0] == 0) {
                        activeUnit.effectType = 3;
                        needsRedraw = true;
                        nextState = 0;
                    }
                } else if (activeUnit.frameDelay == 2) {
                    deck.removeItem(camera.itemId, 1);
                }

                try {
                    drawEffects();
                } catch (Exception e) {
                    System.err.println("load effect err!!");
                    e.printStackTrace();
                }

                prepareTargets();
                animFrameIndex = false;
                speed = 2;
                break;
            case 2:
                if (animating) {
                    if (--animState == 0) {
                        for (int i = 0; i < effectPending.length; ++i) {
                            effectPending[i] = false;
                            animating = effectPending[i];
                        }
                    }
                }

                if (dynamicFlag) {
                    boolean done = true;
                    for (int j = 0; j < difficultyLevel; ++j) {
                        if (--collisionMap[j][4] > 0) {
                            done = false;
                        }
                    }
                    if (done) {
                        difficultyLevel = 0;
                        needsRedraw = true;
                        nextState = 0;
                        dynamicFlag = false;
                    }
                }

                if (animFrameIndex) {
                    boolean done = true;
                    for (int j = 0; j < difficultyLevel; ++j) {
                        if (--collisionMap[j][4] > 0) {
                            done = false;
                        } else {
                            collisionMap[j][4] = 14;
                        }
                    }
                    if (done) {
                        difficultyLevel = 0;
                        if (!activeUnit.enabled) {
                            applyAction();
                        } else {
                            activeUnit.updateSprite();
                            if (activeUnit.category == 1 && isLocked(activeUnit)) {
                                attachedEffects[actionQueue[actionSlot][1]] = loadMonsterImage(activeUnit, activeUnit.unit.imagePath, 0);
                                animState = 5;
                                effectPending[actionQueue[actionSlot][1]] = true;
                                animating = true;
                            }
                        }
                        animFrameIndex = false;
                        dynamicFlag = true;
                    }
                }

                if (--actionTimer == 0) {
                    animFrameIndex = true;

                    if (activeUnit.frameDelay == 2 ? camera.rounds == 0 && camera.turns == 0 : skillData.castTime == 0) {
                        difficultyLevel = 0;
                    }
                    activeUnit.updateSprite();

                    bgSprite = null;
                    exitSprite = null;
                    monsterSprites = null;
                    AnimationPlayer.commands = null;
                    System.gc();
                }

                if (actionTimer < 0 && !animFrameIndex && !animating && !dynamicFlag) {
                    if (battleEnded) {
                        speed = 3;
                        return;
                    }
                    if (isAllMonstersHidden()) {
                        setState((byte) 3);
                        return;
                    }
                    if (isPartyDefeated()) {
                        setState((byte) 4);
                        return;
                    }
                    if (!activeUnit.enabled) {
                        activeUnit.enabled = true;
                        applyHitDamage(activeUnit);
                        return;
                    }
                    speed = 3;
                }
                break;
            case 3:
                if (++actionSlot == actionCount) {
                    ++minX;
                    if (!autoBattle && !battleEnded) {
                        setState((byte) 1);
                        turnPhase = 0;
                    } else {
                        setState((byte) 2);
                    }
                    return;
                }
                speed = 4;
                break;
            case 4:
                if (hasPendingOps) {
                    for (int i = 0; i < Event.countPending(items); ++i) {
                        Event event;
                        if ((event = (Event) items.elementAt(i)).isDone()) {
                            event.run();
                        }
                    }
                    hasPendingOps = Event.processAll(items);
                    needsRedraw = true;
                    nextState = 0;
                }
                speed = 0;
                if (minX == 0) {
                    actionSlot = actionCount - 1;
                    speed = 3;
                }
                break;
            case 5:
                currentTime = now();
                if (currentTime - startTime > 500L) {
                    if (isReplay) {
                        if (paused) {
                            for (int i = 0; i < partySize; ++i) {
                                if (isLocked(actors[i])) {
                                    actors[i].unit.animMode = 1;
                                }
                            }
                            stopBattle();
                            System.gc();
                            return;
                        } else {
                            speed = 4;
                            isReplay = false;
                            return;
                        }
                    }
                    if (dirty) {
                        ((Layer) activeUnit.sprite).setVisible(false);
                    }
                    speed = 2;
                }
                break;
        }
    }


    public static BattleCanvas instance;

    public boolean active;
    public int[] frameIndexes;

    public int[] bgWeights;
    public int[] unlockFlags;
    public int lastIndex;
    public byte battleState;
    public byte commandIndex;
    public byte speed;
    public Vector enemies;
    public Vector bullets;
    public Vector effects;
    public boolean hasPendingOps;
    public boolean needsRedraw;
    public byte nextState;
    public int partySize;
    public int comboCount;
    public int backgroundId;
    public Vector items;
    public CombatResolver battleRules;
    public BattleSprite[] actors;
    public BattleSprite[] enemyUnits;
    public BattleSprite activeUnit;
    public Inventory deck;
    public Sprite commandBottom;
    public Sprite commandSelect;
    public Sprite bulletSprite;
    public Sprite barBlue;
    public Sprite backSprite;
    public Sprite sprite;
    public Sprite doorSprite;
    public Sprite playerSprite;
    public Sprite arrowSprite;
    public Sprite enemySprite;
    public Sprite flagSprite;
    public Sprite altShadowSprite;
    public Sprite bar;
    public Sprite shieldSprite;
    public Sprite gemSprite;
    public Sprite arrowSprite2;
    public Sprite barSprite;
    public Sprite crateSprite;
    public Sprite infoUpdown;
    public Sprite bgSprite;
    public Sprite exitSprite;
    public Sprite[] monsterSprites;
    public int actionTimer;
    public int MAX_LVL;
    public int actorIndex;
    public int effIndex;
    public int coins;
    public String message;
    public boolean autoBattle;
    public boolean paused;
    public boolean dirty;
    public boolean isReplay;
    public long startTime;
    public long currentTime;
    public byte turnPhase;
    public int[] mapTiles;
    public int highScore;
    public int bonus;
    public int[] checkpoints;
    public int areaWidth;
    public int areaHeight;
    public int itemsPerPage;
    public int gridColumns;
    public CameraView camera;
    public Skill skillData;
    public int actionSlot;
    public int actionCount;
    public int[][] actionQueue;
    public int animState;
    public boolean animating;
    public boolean[] effectPending;
    public boolean[] keyPressed;
    public boolean[] keyReleased;
    public boolean[] blinded;
    public boolean[] deadFlags;
    public int[][] collisionMap;
    public int[][] damageSlots;
    public boolean animFrameIndex;
    public boolean dynamicFlag;
    public int difficultyLevel;
    public int[][] attachedEffects;
    public int minX;
    public int targetSlot;
    public Vector messages;
    public int frameCounter;
    public int flashTicks;
    public int applyOrFlag;
    public boolean battleEnded;
    public boolean ready;
    public GameCanvas gameCanvas;
    public Graphics graphics;
    public int fadeAlpha;
    public int overlayMode;
    public int[] fontBuffer;
    public int bufferWidth;
    public int bufferHeight;
    public int scrollOffset;
    public int msgIndex;
    public int jumpPower;
    public int friction;
    public int cooldown;
    public String levelName;
    public int[] effectData;
    private int tickCount;
}
