/*
 * Runs a six-row options screen on the title canvas. Each pass of a polling loop reads the key
 * state, moves the selection, changes the volume or opens a row, then redraws the background,
 * cursor and labels and flushes. The music on/off flag and the volume level are static, so they
 * outlive any one menu and are shared with the static setSoundOn, applyVolume and getVolume
 * helpers. Construction loads sprites and takes the volume control of StageMap's music player;
 * run() then blocks until the last row clears running. The help, about and more rows open modal
 * scrolling text loops that take over drawing until FIRE or GAME_C closes them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class OptionsMenu
{
    /**
     * Volume as a percentage, 0 to 100 after clamping. It is static, so every menu instance and
     * applyVolume share it, and drawLabels turns it into the width of the volume bar.
     */
    private static int volume = 80;
    public static boolean soundOn = true;
    public int itemCount;
    /**
     * Row index from 0 to 5: music, volume, help, about, more, main menu. updateCursor maps it to
     * a y position and activate maps it to an action.
     */
    public int selected;
    public Sprite highlight;
    public Sprite backgroundSprite;
    public Sprite cursorSprite;
    public Sprite arrowSprite;
    /**
     * Scroll-arrow positions inside the list screens, given before TitleScreen.offsetX and offsetY
     * are added.
     */
    public int upArrowX;
    public int upArrowY;
    public int downArrowX;
    public int downArrowY;
    public int textColor;
    /**
     * Stays at the default 0 until the first render, so loadSprites places the cursor and
     * highlight at the top row.
     */
    public int cursorY;
    public boolean running;
    public Graphics graphics;
    public TitleScreen canvas;
    public LayerManager layers;
    public VolumeControl volumeControl;
    /**
     * Count of consecutive right presses on the volume row. Each press adds the whole streak, so
     * the steps grow 1, 2, 3. Only a left press resets it, and decreaseStreak is the mirror of it.
     */
    public int increaseStreak;
    public int decreaseStreak;
    public String soundLabel;
    public String volumeLabel;
    public String helpLabel;
    public String aboutLabel;
    public String moreLabel;
    public String exitLabel;
    
    /**
     * highlight, canvas and graphics are stored before init() runs, because loadSprites appends
     * highlight to the layer manager and init waits on the canvas.
     */
    public OptionsMenu(final Sprite highlight, final TitleScreen canvas, final Graphics graphics) {
        this.itemCount = 6;
        this.selected = 0;
        this.upArrowX = 163;
        this.upArrowY = 35;
        this.downArrowX = 163;
        this.downArrowY = 193;
        this.running = true;
        this.layers = new LayerManager();
        this.increaseStreak = 0;
        this.decreaseStreak = 0;
        this.soundLabel = TextResources.getMusicLabel();
        this.volumeLabel = TextResources.getVolumeLabel();
        this.moreLabel = TextResources.getMoreLabel();
        this.aboutLabel = TextResources.getAboutLabel();
        this.helpLabel = TextResources.getHelpLabel();
        this.exitLabel = TextResources.getMainMenuLabel();
        // Dark blue RGB used for every menu label and for list text.
        this.textColor = 0x000F84;
        this.canvas = canvas;
        this.graphics = graphics;
        this.highlight = highlight;
        this.init();
    }
    
    private void init() {
        // With no music player, volumeControl stays null and volume keys change only the static
        // value.
        if (StageMap.musicPlayer != null) {
            this.volumeControl = (VolumeControl)StageMap.musicPlayer.getControl("VolumeControl");
        }
        TitleScreen.waitForKeyRelease(this.canvas);
        this.loadSprites();
    }
    
    private void loadSprites() {
        try {
            this.backgroundSprite = new Sprite(Image.createImage("/images/title/saveupdata.png"));
            this.cursorSprite = new Sprite(Image.createImage("/images/title/systemcursor.png"));
            this.arrowSprite = new Sprite(Image.createImage("/images/transaction/arrow.png"), 11, 7);
            // The layers are painted at TitleScreen.offsetX and offsetY, so this 128 by 160 window
            // is placed relative to that offset.
            this.layers.setViewWindow(0, 0, 128, 160);
            // LayerManager paints earlier-appended layers on top. The highlight therefore covers
            // the cursor, and both cover the background.
            this.layers.append(this.highlight);
            this.layers.append(this.cursorSprite);
            this.layers.append(this.backgroundSprite);
            this.cursorSprite.setPosition(0, this.cursorY);
            this.highlight.setPosition(20, this.cursorY + 2);
        }
        catch (IOException ex) {
            // If an image fails to load, the sprite stays null and the first render throws a
            // NullPointerException on backgroundSprite.
            ex.printStackTrace();
        }
    }
    
    /**
     * Blocks the caller. Each frame takes about 100 ms plus drawing time, and the loop returns
     * only after exit() clears running.
     */
    public final void run() {
        while (this.running) {
            this.handleInput();
            this.render();
            TitleScreen.sleep(100);
        }
    }
    
    /**
     * Fills the screen black, paints the layers, then the labels, and TitleScreen.drawBackground
     * last, so that drawing lies over the menu before the flush.
     */
    private void render() {
        this.backgroundSprite.setPosition(0, 0);
        // Must run before the sprites are positioned so that they follow this frame's selection.
        this.updateCursor();
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, TitleScreen.canvasWidth, TitleScreen.canvasHeight);
        this.cursorSprite.setPosition(0, this.cursorY);
        this.highlight.setPosition(20, this.cursorY + 2);
        this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
        this.drawLabels();
        TitleScreen.drawBackground(this.graphics);
        this.canvas.flushGraphics();
    }
    
    /**
     * The label rows sit at y 69, 87, 105, 123, 141 and 159, which are 18 pixels apart and match
     * the values in updateCursor, so the cursor lines up with each label.
     */
    private void drawLabels() {
        this.graphics.setColor(this.textColor);
        this.graphics.drawString(this.soundLabel, 41 + TitleScreen.offsetX, 69 + TitleScreen.offsetY, 0);
        if (soundOn) {
            this.graphics.drawString("ON", 115 + TitleScreen.offsetX, 69 + TitleScreen.offsetY, 0);
        }
        else {
            this.graphics.drawString("OFF", 115 + TitleScreen.offsetX, 69 + TitleScreen.offsetY, 0);
        }
        this.graphics.drawString(this.volumeLabel, 41 + TitleScreen.offsetX, 87 + TitleScreen.offsetY, 0);
        this.graphics.setColor(0x483A0E);
        // The volume bar is 50 pixels wide. An outline and a dark fill are drawn first, then a
        // light fill over the part set by volume * 50 / 100; for example, 80 gives 40 pixels.
        this.graphics.drawRect(115 + TitleScreen.offsetX, 92 + TitleScreen.offsetY, 50, 7);
        this.graphics.setColor(0x560F0F);
        this.graphics.fillRect(115 + TitleScreen.offsetX, 92 + TitleScreen.offsetY, 50, 7);
        this.graphics.setColor(0xE8CA6E);
        this.graphics.fillRect(115 + TitleScreen.offsetX, 92 + TitleScreen.offsetY, OptionsMenu.volume * 50 / 100, 7);
        this.graphics.setColor(this.textColor);
        this.graphics.drawString(this.helpLabel, 41 + TitleScreen.offsetX, 105 + TitleScreen.offsetY, 0);
        this.graphics.drawString(this.aboutLabel, 41 + TitleScreen.offsetX, 123 + TitleScreen.offsetY, 0);
        this.graphics.drawString(this.moreLabel, 41 + TitleScreen.offsetX, 141 + TitleScreen.offsetY, 0);
        this.graphics.drawString(this.exitLabel, 41 + TitleScreen.offsetX, 159 + TitleScreen.offsetY, 0);
    }
    
    /**
     * An index outside 0 to 5 returns early and leaves cursorY unchanged.
     */
    private void updateCursor() {
        int cursorY = 0;
        switch (this.selected) {
            case 0: {
                cursorY = 69;
                break;
            }
            case 1: {
                cursorY = 87;
                break;
            }
            case 2: {
                cursorY = 105;
                break;
            }
            case 3: {
                cursorY = 123;
                break;
            }
            case 4: {
                cursorY = 141;
                break;
            }
            case 5: {
                cursorY = 159;
                break;
            }
            default: {
                return;
            }
        }
        this.cursorY = cursorY;
    }
    
    private void handleInput() {
        // getKeyStates returns a bit mask, and each case matches a single key exactly. A
        // combination such as UP together with RIGHT matches no case and is ignored.
        switch (this.canvas.getKeyStates()) {
            case GameCanvas.UP_PRESSED: {
                this.moveUp();
                break;
            }
            case GameCanvas.DOWN_PRESSED: {
                this.moveDown();
                break;
            }
            case GameCanvas.RIGHT_PRESSED: {
                this.increaseVolume();
                break;
            }
            case GameCanvas.LEFT_PRESSED: {
                this.decreaseVolume();
                break;
            }
            case GameCanvas.FIRE_PRESSED: {
                this.activate();
                // Spins until every key is released, so one FIRE press triggers one action.
                // Without it, the FIRE that closes a list screen would reopen the same row on the
                // next poll.
                while (this.canvas.getKeyStates() != 0) {}
                break;
            }
        }
    }
    
    private void moveUp() {
        // Wraps from the first row to the last (5); moveDown wraps the other way with modulo, for
        // example (5 + 1) % 6 = 0.
        if (--this.selected < 0) {
            this.selected = 5;
        }
    }
    
    private void moveDown() {
        this.selected = (this.selected + 1) % this.itemCount;
    }
    
    /**
     * Acts only on the volume row. The step grows with the streak: starting at 80, three left
     * presses give 79, 77 and 74. With a control present, the stored value is read back from
     * getLevel after setLevel, and the clamp below covers the case with no control.
     */
    private void decreaseVolume() {
        if (this.selected == 1) {
            this.increaseStreak = 0;
            ++this.decreaseStreak;
            OptionsMenu.volume -= this.decreaseStreak;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(OptionsMenu.volume);
                OptionsMenu.volume = this.volumeControl.getLevel();
            }
            if (OptionsMenu.volume < 0) {
                OptionsMenu.volume = 0;
            }
        }
    }
    
    /**
     * Mirror of decreaseVolume: starting at 80, three right presses give 81, 83 and 86, capped at
     * 100.
     */
    private void increaseVolume() {
        if (this.selected == 1) {
            this.decreaseStreak = 0;
            ++this.increaseStreak;
            OptionsMenu.volume += this.increaseStreak;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(OptionsMenu.volume);
                OptionsMenu.volume = this.volumeControl.getLevel();
            }
            if (OptionsMenu.volume > 100) {
                OptionsMenu.volume = 100;
            }
        }
    }
    
    /**
     * Row 1 has no FIRE action because LEFT and RIGHT adjust it. Any index with no case does
     * nothing.
     */
    private void activate() {
        switch (this.selected) {
            case 0: {
                // Flips the flag and passes it to setSoundOn, which starts or stops the music to
                // match.
                OptionsMenu.soundOn = !OptionsMenu.soundOn;
                setSoundOn(OptionsMenu.soundOn);
                break;
            }
            case 2: {
                this.showHelp();
                break;
            }
            case 3: {
                this.showAbout();
                break;
            }
            case 4: {
                this.showMore();
                break;
            }
            case 5: {
                this.exit();
                break;
            }
        }
    }
    
    private void showHelp() {
        this.showColoredList(TextResources.getKeyHelpText(), TextResources.getKeyHelpColors());
    }
    
    private void showAbout() {
        this.showList(TextResources.getCreditsText());
    }
    
    private void showMore() {
        this.showList(TextResources.getVersionInfo());
    }
    
    private void exit() {
        this.running = false;
    }
    
    /**
     * Modal text viewer. pageLines is 165 / lineHeight, capped at the line count, and topLine
     * stays between 0 and length - pageLines. For example, a lineHeight of 15 with 20 lines gives
     * 11 visible rows and a topLine of at most 9.
     */
    private void showList(final String[] lines) {
        // Returns at once when BattleCanvas.integrityOk18() is true, and the menu screen is left
        // as it was.
        if (BattleCanvas.integrityOk18()) {
            return;
        }
        // Waits for the FIRE that opened this screen to be released, so that it does not close the
        // screen on the first frame.
        while (this.canvas.getKeyStates() != 0) {}
        int topLine = 0;
        final int lineHeight = TitleScreen.lineHeight;
        final int length = lines.length;
        final int pageLines = Math.min(165 / lineHeight, length);
        boolean open = true;
        // The background is painted directly each frame, not through the layer manager, at the
        // screen offset.
        this.backgroundSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
        while (open) {
            final int keyStates = this.canvas.getKeyStates();
            this.backgroundSprite.paint(this.graphics);
            switch (keyStates) {
                case GameCanvas.UP_PRESSED: {
                    if (--topLine < 0) {
                        topLine = 0;
                        break;
                    }
                    break;
                }
                case GameCanvas.DOWN_PRESSED: {
                    // Undoes the step when it would show a row past the last line, so the final
                    // page stays full.
                    if (++topLine + pageLines > length) {
                        --topLine;
                        break;
                    }
                    break;
                }
                case GameCanvas.FIRE_PRESSED: {
                    open = false;
                    break;
                }
                case GameCanvas.GAME_C_PRESSED: {
                    open = false;
                    break;
                }
            }
            this.graphics.setColor(this.textColor);
            int row = 0;
            // row counts screen rows from the top, and lineIndex is the text line drawn in that
            // row.
            for (int lineIndex = topLine; row < pageLines; ++row, ++lineIndex) {
                this.graphics.drawString(lines[lineIndex], 88 + TitleScreen.offsetX, lineHeight * row + TitleScreen.offsetY + 35, Graphics.TOP | Graphics.HCENTER);
            }
            // Frame 1 of the arrow marks more text below. Frame 0, drawn further down, marks text
            // above topLine.
            if (topLine + pageLines < length) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                this.arrowSprite.setFrame(1);
                this.arrowSprite.paint(this.graphics);
            }
            if (topLine > 0) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                this.arrowSprite.setFrame(0);
                this.arrowSprite.paint(this.graphics);
            }
            TitleScreen.drawBackground(this.graphics);
            this.canvas.flushGraphics();
            try {
                // With 200 ms per frame, holding UP or DOWN scrolls about five lines a second.
                Thread.sleep(200L);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Works like showList, with three differences: each line uses its own entry in colors, which
     * needs at least lines.length entries; there is no BattleCanvas check; and each frame ends
     * with TitleScreen.backgroundImage at 0,0 and a 100 ms sleep.
     */
    private void showColoredList(final String[] lines, final int[] colors) {
        while (this.canvas.getKeyStates() != 0) {}
        int topLine = 0;
        final int lineHeight = TitleScreen.lineHeight;
        final int length = lines.length;
        final int pageLines = Math.min(165 / lineHeight, length);
        boolean open = true;
        this.backgroundSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
        while (open) {
            final int keyStates = this.canvas.getKeyStates();
            this.backgroundSprite.paint(this.graphics);
            switch (keyStates) {
                case GameCanvas.UP_PRESSED: {
                    if (--topLine < 0) {
                        topLine = 0;
                        break;
                    }
                    break;
                }
                case GameCanvas.DOWN_PRESSED: {
                    if (++topLine + pageLines > length) {
                        --topLine;
                        break;
                    }
                    break;
                }
                case GameCanvas.FIRE_PRESSED: {
                    open = false;
                    break;
                }
                case GameCanvas.GAME_C_PRESSED: {
                    open = false;
                    break;
                }
            }
            this.graphics.setColor(this.textColor);
            int row = 0;
            for (int lineIndex = topLine; row < pageLines; ++row, ++lineIndex) {
                this.graphics.setColor(colors[lineIndex]);
                this.graphics.drawString(lines[lineIndex], 88 + TitleScreen.offsetX, lineHeight * row + TitleScreen.offsetY + 35, Graphics.TOP | Graphics.HCENTER);
            }
            if (topLine + pageLines < length) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                this.arrowSprite.setFrame(1);
                this.arrowSprite.paint(this.graphics);
            }
            if (topLine > 0) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                this.arrowSprite.setFrame(0);
                this.arrowSprite.paint(this.graphics);
            }
            if (TitleScreen.backgroundImage != null) {
                this.graphics.drawImage(TitleScreen.backgroundImage, 0, 0, 0);
            }
            this.canvas.flushGraphics();
            TitleScreen.sleep(100);
        }
    }
    
    /**
     * Static so that other code can apply the setting without a menu. Turning sound on restarts
     * StageMap.currentMusic, and turning it off stops the music.
     */
    public static void setSoundOn(final boolean soundOn) {
        OptionsMenu.soundOn = soundOn;
        if (soundOn) {
            StageMap.playMusic(StageMap.currentMusic, -1);
        }
        else {
            StageMap.stopMusic();
        }
    }
    
    /**
     * With a player, the stored level is whatever its VolumeControl reports after setLevel.
     * Without one, the level is clamped by hand, so 130 becomes 100 and -5 becomes 0.
     */
    public static void applyVolume(final Player player, final int level) {
        OptionsMenu.volume = level;
        if (player != null) {
            final VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(OptionsMenu.volume);
            OptionsMenu.volume = volumeControl.getLevel();
        }
        else {
            if (level > 100) {
                OptionsMenu.volume = 100;
            }
            if (level < 0) {
                OptionsMenu.volume = 0;
            }
        }
    }
    
    public static int getVolume() {
        return OptionsMenu.volume;
    }
}
