package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// Battle screen: draws the party, the enemies, the message line, the item and skill lists,
// and reads the keys for each frame.
public final class BattleCanvas extends Canvas implements Layout, Runnable {

    public static BattleCanvas instance;
    public boolean running;
    public int[] frameIndexes;
    public int[] cachedValues;
    public int keyDelay;
    public byte state; // state flag
    public byte turnIndex;
    public byte speed;
    public Vector enemies;
    public Vector bullets;
    public Vector effects;
    public boolean needsRedraw;
    public byte nextState;
    public int partySize;
    public int comboCounter;
    public int targetIndex;
    public Unit[] actors; // party
    public Unit[] enemyUnits; // enemies
    public Unit activeUnit;
    public Sprite commandBottom;
    public Sprite commandSelect;
    public Sprite pointer;
    public Sprite background;
    public Sprite barBlue;
    public Sprite backSprite;
    public Sprite sprite;
    public Sprite doorSprite;
    public Sprite panelSprite;
    public Sprite iconSprite;
    public Sprite bar;
    public Sprite shieldSprite;
    public Sprite backgroundStrip;
    public Sprite gemSprite;
    public Sprite arrowSprite;
    public Sprite barSprite;
    public Sprite crateSprite;
    public Sprite infoUpdown;
    public Sprite bgSprite;
    public Sprite exitSprite;
    public Sprite[] monsterSprites;
    public int actionTimer;
    public int menuPointerX;
    public int battleCounter;
    public int menuPointer;
    public int randCounter;
    public int renderMode;
    public String message;
    public boolean autoBallte;
    public long startTime;
    public long frameTime;
    public int[] mapTiles;
    public int highScore;
    public int bonus;
    public int[] checkpoints;
    public int areaWidth;
    public int areaHeight;
    public int itemOffset;
    public int itemsPerPage;
    public int currentPage;
    public int maxPage;
    public int skillPointer;
    public int skillsPerPage;
    public int skillPage;
    public int skillPageCount;
    public int animationIndex;
    public int[][] enemies_image;
    public int effectCount;
    public boolean[] encount;
    public boolean[] hitFlags;
    public boolean[] bp;
    public boolean[] cheatTimers;
    public boolean critical;
    public int[][] collisionMap;
    public int[][] damageSlots;
    public boolean escapeImpossible;
    public boolean quickCL;
    public int difficultyLevel;
    public int[][] points;
    public int hitCount;
    public int cameraX;
    public Vector messages;
    public int sx;
    public int stateIconTick;
    public boolean ateOnceBoost;
    public GameCanvas gameVisualizer;
    public Graphics g;
    public int[] frameBuffer;
    public int bufferWidth;
    public int bufferHeight;
    public int cursorX;
    public int cursorY;
    public int jumpPower;
    public int visibleChars;
    public int charWidth;
    public int scrollStart;
    public long lastScrollTime;
    public long currentTime;
    public int scrollShift;
    public int multiplier;
    private int frameCount;

    public final void paintFrame() {
        drawBackground();
        drawActors();
        drawEnemies();

        drawCommandBar();
        drawMessage();

        paintActorSprites();

        drawRenderedScene();

        if (needsRedraw) {
            shieldSprite.setPosition(Layout.logoX, Layout.logoY);
            shieldSprite.paint(g);
            switch (nextState) {
                case (0):
                    for (int i = 0; i < partySize; i++) {
                        drawActorSlot(i);
                    }
                    break;

                case (2):
                    updateStatusText();
                    drawStatusPanel();
                    break;

                case (3):
                    updateStatusText();
                    drawItemList(g, enemies, arrowSprite,
                            itemOffset, currentPage, itemsPerPage, maxPage,
                            jumpPower, 88, 19);
                    break;

                default:
                    break;
            }
            needsRedraw = false;
        }

        if (GameEngine.instance != null){
            GameEngine.instance.paintParticles(0,20,176,100,50,g,0,0,false);
        }

    }

    // Up to the eighth step the whole scene is drawn, afterwards only the buffered frame on every third step.
    private void paintFade() {
        if (cursorY <= 8) {
            paintFrame();
            return;
        }
        if (cursorY%3 == 0) {
            g.drawRGB(frameBuffer, 0, bufferWidth, Layout.fadeX, Layout.fadeY, bufferWidth, bufferHeight, true);
        }
    }

    private void paintActorSprites() {
        if (state == 1)
        {

            switch (turnIndex) {
                case (0):
                    drawActorPointer(actors[battleCounter].sprite, false, 0, 0);
                    break;

                case (1):
                    drawActorPointer(actors[battleCounter].sprite, true, 0, 0);

                    switch (randCounter) {
                        case (1):
                        case (3):
                            drawActorPointer(actors[menuPointer].sprite, false, -5, 5);
                            break;

                        case (5):
                            drawActorPointer(enemyUnits[menuPointer].sprite, false, 0, 15);
                            break;

                        case (6):
                            for (int i = 0; i < comboCounter; i++) {
                                if (!isLocked(enemyUnits[i])) {
                                    if (enemyUnits[i].sprite.isVisible()) {
                                        drawActorPointer(enemyUnits[i].sprite, false, 0, 15);
                                    }
                                }
                            }
                            break;

                        case (2):
                        case (4):
                            for (int i = 0; i < partySize; i++) {
                                drawActorPointer(actors[i].sprite, false, -5, 5);
                            }
                            break;

                        case (7):
                            drawActorPointer(actors[battleCounter].sprite, false, -5, 5);
                            break;
                    }
                    break;

                case (2):
                    drawActorPointer(actors[battleCounter].sprite, false, 0, 0);
                    break;

                case (3):
                    drawActorPointer(actors[battleCounter].sprite, false, 0, 0);
                    break;
            }
        }
    }

    private void drawActorPointer(Sprite target, boolean selected, int ox, int uy) {
        int vx, vy;

        vx = target.getX() + (target.getWidth() - pointer.getWidth()) / 2 + ox;
        vy = target.getY() - uy;
        pointer.setFrame(((selected) ? 1 : 0));
        pointer.setPosition(vx, vy);
        pointer.paint(g);
    }

    public final void drawBackground() {
        background.paint(g);
    }

    private void drawMessage() {
        if (state == 1) {
            g.setColor(0xFFFFFF);

            switch (turnIndex) {
                case (0):
                case (1):
                    g.drawString(message, Layout.messageBounds[2], Layout.messageBounds[3], 17);
                    return;

                case (2):
                case (3): {
                    int nLen = message.length();
                    // Long messages scroll through a window of visibleChars characters.
                    if (nLen <= visibleChars) {
                        g.drawString(message, Layout.messageBounds[2], Layout.messageBounds[3], 17);
                    } else if (nLen - scrollStart >= visibleChars) {
                        g.drawSubstring(message, scrollStart, visibleChars - scrollShift, Layout.messageBounds[2] - 80 + scrollShift
                                * charWidth, Layout.messageBounds[3], 20);

                    } else if (scrollStart < nLen) {
                        g.drawSubstring(message, scrollStart, nLen - scrollStart - scrollShift, Layout.messageBounds[2] - 80
                                + scrollShift * charWidth, Layout.messageBounds[3], 20);
                    }

                    currentTime = currentTime();
                    if (currentTime - lastScrollTime > 300 + ((scrollStart == 0) ? ((scrollShift == 0) ? 1700
                            : 0) : 0)) {
                        lastScrollTime = currentTime;

                        scrollShift--;

                        if (scrollShift < 0) {
                            scrollShift = 0;
                            scrollStart++;
                        }

                        if (scrollStart >= nLen + 3) {
                            scrollStart = 0;
                            scrollShift = visibleChars - 1;
                        }
                    }
                }
                break;
            }

        } else if (state == 2) {
            if (speed == 2) {
                if (activeUnit.frameDelay == 0) {
                    if (critical) {
                        if (actionTimer <= 1) {
                            return;
                        }

                        g.setColor(0xFFCC99);
                        g.drawString(message, Layout.messageBounds[2], Layout.messageBounds[3], 17);
                    } else {
                        return;
                    }
                } else if (activeUnit.frameDelay == 1) {
                    if (actionTimer <= 1) {
                        return;
                    }

                    g.setColor(0xffff00);
                    g.drawString(message, Layout.messageBounds[2], Layout.messageBounds[3], 17);
                } else {
                    return;
                }
            } else if (speed == 5) {
                if (frameTime - startTime < 500) {
                    g.setColor(0xFFFFFF);
                    g.drawString(message, Layout.messageBounds[2], Layout.messageBounds[3], 17);
                }
            }

        } else if (state == 3 || state == 4) {
            g.setColor(0xFFFFFF);
            if (messages.size() <= 0) {
                return;
            }
            if (cameraX >= messages.size()) {
                return;
            }

            g.drawString((String) messages.elementAt(cameraX), Layout.messageBounds[2],
                    Layout.messageBounds[3], 17);
        }
    }

    public final void drawBackgroundStrip() {
        backgroundStrip.setPosition(Layout.messageBounds[0], Layout.messageBounds[1]);
        backgroundStrip.paint(g);
    }

    public final void drawActors() {
        for (int i = 0; i < partySize; i++) {

            if (isReady(actors[i])) {
                actors[i].sprite.nextFrame();
            }

            actors[i].sprite.paint(g);
        }
    }

    public final void drawEnemies() {
        int i;

        for (i = 0; i < comboCounter; i++) {
            enemyUnits[i].sprite.paint(g);
        }

        for (i = 0; i < comboCounter; i++) {
            Vector targets;
            StateInfo e;
            if (!isLocked(enemyUnits[i])) {
                if (enemyUnits[i].sprite.isVisible()) {
                    if((targets=enemyUnits[i].targets)!=null&&targets.size()>0 && ((e=((StateInfo)targets.elementAt(stateIconTick%targets.size()))))!=null&&e.rate>=0)
                    {
                        this.crateSprite.setFrame(e.rate);
                        this.crateSprite.setPosition(enemyUnits[i].sprite.getX(),enemyUnits[i].posY+(enemyUnits[i].height/2+sx)/4);
                        this.crateSprite.paint(g);
                    }
                }
            }
        }
    }

    public final void drawCommandBar() {

        commandBottom.setPosition(Layout.labelBounds[(byte) 0], Layout.labelBounds[(byte) 1]);
        commandBottom.paint(g);

        if (state == 2) {
            g.drawRGB(checkpoints, 0, areaWidth,
                    Layout.labelBounds[(byte) 4], Layout.labelBounds[(byte) 5], areaWidth,
                    areaHeight, true);

        } else if (state == 1) {
            commandSelect.setFrame(menuPointerX);
            commandSelect.setPosition(Layout.labelBounds[(byte) 2] + menuPointerX * 31,
                    Layout.labelBounds[(byte) 3]);
            commandSelect.paint(g);
        }
    }

    private void drawActorSlot(int i) {
        Battler	battler;
        int		xoffs;

        actors[i].clampStats();

        battler = actors[i].unit;

        xoffs	= i * 60;

        actors[i].overlay = loadSprite(actors[i].overlay, "battle/", battler.spriteName, 54, 18);

        switch (actors[i].effectType) {
            case (0):
                actors[i].overlay.setFrame(0);
                break;

            case (1):
                actors[i].overlay.setFrame(2);
                break;

            case (2):
                actors[i].overlay.setFrame(3);
                break;

            case (3):
                actors[i].overlay.setFrame(1);
                break;
        }

        actors[i].overlay.setPosition((Layout.statusLayout[0] + xoffs),
                Layout.statusLayout[1]);
        actors[i].overlay.paint(g);


        bar.setPosition(Layout.statusLayout[2] + xoffs, Layout.statusLayout[3]);
        bar.paint(g);


        drawNumber(g, doorSprite, battler.hp,
                Layout.statusLayout[4] + xoffs, Layout.statusLayout[5], -1, 24);
        drawGauge(g, backSprite, battler.hp,
                actors[i].getLimitA(), Layout.statusLayout[8] + xoffs, Layout.statusLayout[9], 33);
        drawNumber(g, doorSprite, battler.mp,
                Layout.statusLayout[10] + xoffs, Layout.statusLayout[11], -1, 24);
        drawGauge(g, barBlue, battler.mp,
                actors[i].getLimitB(), Layout.statusLayout[14] + xoffs, Layout.statusLayout[15], 33);

        Vector v;
        int j;
        StateInfo info;
        if ((v=actors[i].targets) != null) {
            for (j=0; j< v.size(); j++ ) {
                if ((info=(StateInfo)v.elementAt(j)) != null&&info.rate >= 0) {
                    crateSprite.setFrame(info.rate);
                    crateSprite.setPosition(Layout.statusLayout[0] + xoffs + (j * crateSprite.getWidth() / 2), Layout.statusLayout[1]);
                    crateSprite.paint(g);
                }
            }
        }

    }

    private void drawStatusPanel() {
        shieldSprite.setPosition(Layout.logoX, Layout.logoY);
        shieldSprite.paint(g);

        gemSprite.setPosition(Layout.titleX, Layout.titleY);
        gemSprite.paint(g);

        if (effects.size() > 0) {
            drawSkillGrid(g, effects, barSprite,
                    skillPointer, skillPage, skillsPerPage, skillPageCount,
                    jumpPower, 88, 19);
        }
    }


    private void drawSkillGrid(Graphics graphics, Vector vt, Sprite sprite,
                               int pointer, int page, int col, int maxPage, int columns, int isolationX, int isolationY) {
        int    r, np, tmp, localMenuPointerX;
        Skill  skill;

        if (vt.size() > 0) {
            if (page == maxPage - 1) {
                if (vt.size() % col != 0) {
                    tmp = vt.size() % col;
                } else {
                    tmp = col;
                }
            } else {
                tmp = col;
            }

            for (int i = 0; i < tmp; i++) {
                localMenuPointerX	= page * col + i;
                skill = (Skill) vt.elementAt(vt.size() - 1 - localMenuPointerX);
                
                np = i % columns;
                r = i / columns;
                
                graphics.setColor(0xf84);
                
                if (pointer == localMenuPointerX) {
                    
                    graphics.drawRGB(mapTiles, 0, highScore, Layout.iconPoints[(byte) 0] + np * isolationX, Layout.iconPoints[(byte) 1] + r * isolationY, highScore, bonus, true);
                    
                    drawNumber(graphics, this.sprite, skill.duration, Layout.iconPoints[(byte) 6], Layout.iconPoints[(byte) 7], -1, 24);
                    
                    graphics.setColor(0x69FFEF);
                    
                    if (multiplier != pointer) {
                        multiplier = pointer;
                        scrollStart = 0;
                        scrollShift = 0;
                    }
                }
                
                sprite.setFrame(((Skill) vt.elementAt(vt.size() - 1 - localMenuPointerX)).power);
                sprite.setPosition(Layout.iconPoints[2] + np * isolationX, Layout.iconPoints[3] + r * isolationY);
                sprite.paint(graphics);
                
                // skills that cost more MP than the actor has are greyed out
                if (actors[battleCounter].unit.mp < skill.duration) {
                    graphics.setColor(0x86898B);
                }
                
                graphics.drawString(((Skill) vt.elementAt(vt.size() - 1 - localMenuPointerX)).name, Layout.iconPoints[4] + np * isolationX, Layout.iconPoints[5] + r * isolationY, 0x14);
            }
            
            if(page > 0) {
                infoUpdown.setFrame(0);
                infoUpdown.setPosition(Layout.dividerLine[0], Layout.dividerLine[1]);
                infoUpdown.paint(graphics);
            }
            
            if(page < maxPage-1) {
                infoUpdown.setFrame(1);
                infoUpdown.setPosition(Layout.dividerLine[2], Layout.dividerLine[3]);
                infoUpdown.paint(graphics);
            }
        }
    }

    private void drawItemList(Graphics graphics, Vector vt, Sprite sprite,
                              int pointer, int page, int col, int maxPage, int columns, int isolationX, int isolationY) {
        int    r, np, tmp, localMenuPointerX;

        if (vt.size() > 0) {
            if (page == maxPage - 1) {
                if (vt.size() % col != 0) {
                    tmp = vt.size() % col;
                } else {
                    tmp = col;
                }
            } else {
                tmp = col;
            }

            for (int i = 0; i < tmp; i++) {
                localMenuPointerX	= page * col + i;

                np = i % columns;
                r = i / columns;

                graphics.setColor(0xf84);

                if (pointer == localMenuPointerX) {

                    graphics.drawRGB(mapTiles, 0, highScore, Layout.iconPoints[(byte) 0] + np * isolationX, Layout.iconPoints[(byte) 1] + r * isolationY, highScore, bonus, true);


                    graphics.setColor(0x69FFEF);

                    if (multiplier != pointer) {
                        multiplier = pointer;
                        scrollStart = 0;
                        scrollShift = 0;
                    }
                }

                CameraView cameraView = (CameraView) vt.elementAt(localMenuPointerX);
                if (cameraView.elementIds != null)
                {
                    for (int j = 0; j < cameraView.elementIds.length; j++) {
                        if (cameraView.elementIds[j] == actors[battleCounter].unit.elementId) {
                            graphics.setColor(0x86898B);
                            break;
                        }
                    }
                }

                sprite.setFrame(cameraView.frame);
                sprite.setPosition(Layout.iconPoints[2] + np * isolationX, Layout.iconPoints[3] + r * isolationY);
                sprite.paint(graphics);

                graphics.drawString(cameraView.label, Layout.iconPoints[4] + np * isolationX, Layout.iconPoints[5] + r * isolationY, 0x14);

                int bid = ((Integer)bullets.elementAt(localMenuPointerX)).intValue();
                drawNumber(graphics, this.doorSprite, bid, Layout.iconPoints[8] + np * isolationX + (columns == 1 ? 20 : 0), Layout.iconPoints[9] + r * isolationY, -1, 24);
            }

            if(page > 0) {
                infoUpdown.setFrame(0);
                infoUpdown.setPosition(Layout.dividerLine[0], Layout.dividerLine[1]);
                infoUpdown.paint(graphics);
            }

            if(page < maxPage-1) {
                infoUpdown.setFrame(1);
                infoUpdown.setPosition(Layout.dividerLine[2], Layout.dividerLine[3]);
                infoUpdown.paint(graphics);
            }
        }
    }

    private void drawRenderedScene() {
        AnimationPlayer render;

        if (state == 2) {
            if (renderMode == 0) {
                if (actionTimer > 0) {
                    render = AnimationPlayer.getInstance();
                    render.render(g,
                            actionTimer,
                            enemies_image[animationIndex][0x01],
                            activeUnit.elapsed,
                            actors,
                            enemyUnits,
                            exitSprite,
                            bgSprite,
                            points,
                            hitFlags);
                }

            } else if (renderMode == 1) {
                if (actionTimer > 0) {
                    render = AnimationPlayer.getInstance();
                    render.renderWithSprites(g,
                            actionTimer,
                            enemies_image[animationIndex][0x01],
                            activeUnit.elapsed,
                            actors,
                            enemyUnits,
                            monsterSprites,
                            bgSprite,
                            points,
                            hitFlags);
                }
            }

            if (escapeImpossible) {

                for (int i = 0; i < difficultyLevel; i++) {
                    if (bp[i]) {
                        drawStatusEffects(collisionMap[i], damageSlots[i]);

                    } else {
                        drawUnitShadow(collisionMap[i]);
                    }
                }
            }

            if (quickCL) {
                for (int i = 0; i < difficultyLevel; i++) {
                    if (cheatTimers[i]) {
                        drawAltUnitShadow(collisionMap[i]);
                    }
                }
            }

            for (int i = 0; i < comboCounter; i++) {
                if (encount[i]) {
                    points[i] = fadeAlpha(points[i], 50);
                    g.drawRGB(points[i], 0, enemyUnits[i].sprite.getWidth(), enemyUnits[i].sprite.getX(), enemyUnits[i].sprite.getY(), enemyUnits[i].sprite.getWidth(), enemyUnits[i].sprite.getHeight(), true);
                }
            }
        }
    }

    private void processInput() {
        int			key, i;

        key = gameVisualizer.getKeyStates();

        if (++keyDelay > 3) {
            if (Settings.enabled) {

                if (key == GameCanvas.GAME_B_PRESSED) {// 0x400
                    ateOnceBoost = true;
                    stopBattle();
                }

                    if (key == GameCanvas.GAME_D_PRESSED)// 0x1000
                     {
                        for (i = 0; i < actors.length; i++) {
                          actors[i].unit.hp = actors[i].getLimitA();
                          actors[i].unit.mp = actors[i].getLimitB();
                        }
                        needsRedraw = true;
                    }
            }
            switch (state) {
                case (1):
                    handleInput(key);
                    break;

                case (2):
                    if (key == GameCanvas.GAME_C_PRESSED) {// 0x800
                        if (autoBallte == true) {
                            autoBallte = false;
                        }
                    }
                    break;

                case (3): {
                    if (key != 0) {
                        cameraX++;
                        if (cameraX > (messages.size() - 1)) {
                            stopBattle();
                            System.gc();
                        }

                        if (cameraX == cursorX) {
                            loadBattleMusic("2201005.mid", 1);
                        }
                    }
                }
                break;
            }

            if (key != 0) {
                keyDelay = 0;
            }
        }
    }
}
