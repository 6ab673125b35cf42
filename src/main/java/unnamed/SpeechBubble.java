/*
 * Reads one dialogue message from a data stream and plays it as a typewriter effect on
 * GameEngine's graphics. Characters appear one at a time in two or three text lines inside a tiled
 * bubble, with an optional portrait, a second overlay image and an outlined name label. typewrite
 * first works out the layout, then loops: after each charDelay it reveals one more character,
 * redraws the whole scene through drawText and flushes. When a page fills, it waits for a key
 * while blinking an icon, unless autoAdvanceMessages is set, and FIRE jumps ahead to the end of
 * the current page. Frames are paced at about 33 ms, and the type code and shared path buffer come
 * from Transitions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SpeechBubble extends Transitions
{
    public boolean showBackdrop;
    public boolean hasLabel;
    public boolean hasSecondImage;
    /**
     * 0 means no image. 1 puts a portrait inside the bubble at its top, 2 puts it at the bottom,
     * and in both cases the text shifts right of it. 3 puts the image above the bubble, placed by
     * horizontalAlign, and the text uses the full width.
     */
    public int imageMode;
    public int imageX;
    public int imageY;
    public int baseY;
    /**
     * 0 puts the bubble at the top of the screen, 1 centres it and 2 puts it at the bottom, using
     * the height of speakSprite.
     */
    public int verticalAlign;
    public int horizontalAlign;
    public int labelColor;
    public int labelOutlineColor;
    public int labelAlign;
    public int labelY;
    /**
     * Character limits for each text line. The third line holds one fewer, and drawText moves that
     * shortened limit to the second line when only two lines fit on a page.
     */
    public int firstLineChars;
    public int secondLineChars;
    public int thirdLineChars;
    public int firstLineY;
    public int secondLineY;
    public int thirdLineY;
    public String text;
    public String label;
    public String imageName;
    public String secondImageName;
    /**
     * Milliseconds between revealed characters, built up in roughly 33 ms frames.
     */
    public int charDelay;
    public int secondImageOffsetX;
    public int secondImageOffsetY;
    /**
     * One row per color span: {color, first index, end index}, where the end is excluded. drawText
     * applies the color to characters inside the span.
     */
    public int[][] colorRanges;
    
    /**
     * Stream layout: a byte count, then three ints per color range, UTF text, int delay, boolean
     * backdrop, int vertical align and int image mode. Modes 1 and 2 add an optional label (text,
     * color, outline color, align), an image name and an optional second image with offsets. Mode
     * 3 adds the same and then a horizontal align int. Other modes read nothing more, and on an
     * IOException the fields not yet read keep their defaults.
     */
    public SpeechBubble(DataInputStream dataInputStream) {
        super.type = 1;
        try {
            // readByte is signed, so the count must be 0 to 127. A negative byte makes the array
            // allocation throw NegativeArraySizeException.
            this.colorRanges = new int[dataInputStream.readByte()][3];
            for (int i = 0; i < this.colorRanges.length; ++i) {
                this.colorRanges[i][0] = dataInputStream.readInt();
                this.colorRanges[i][1] = dataInputStream.readInt();
                this.colorRanges[i][2] = dataInputStream.readInt();
            }
            this.text = dataInputStream.readUTF();
            this.charDelay = dataInputStream.readInt();
            this.showBackdrop = dataInputStream.readBoolean();
            this.verticalAlign = dataInputStream.readInt();
            this.imageMode = dataInputStream.readInt();
            switch (this.imageMode) {
                case 0: {
                    break;
                }
                case 1:
                case 2: {
                    this.hasLabel = dataInputStream.readBoolean();
                    if (this.hasLabel) {
                        this.label = dataInputStream.readUTF();
                        this.labelColor = dataInputStream.readInt();
                        this.labelOutlineColor = dataInputStream.readInt();
                        this.labelAlign = dataInputStream.readInt();
                    }
                    this.imageName = dataInputStream.readUTF();
                    this.hasSecondImage = dataInputStream.readBoolean();
                    if (this.hasSecondImage) {
                        this.secondImageName = dataInputStream.readUTF();
                        this.secondImageOffsetX = dataInputStream.readInt();
                        this.secondImageOffsetY = dataInputStream.readInt();
                    }
                    break;
                }
                case 3: {
                    this.hasLabel = dataInputStream.readBoolean();
                    if (this.hasLabel) {
                        this.label = dataInputStream.readUTF();
                        this.labelColor = dataInputStream.readInt();
                        this.labelOutlineColor = dataInputStream.readInt();
                        this.labelAlign = dataInputStream.readInt();
                    }
                    this.imageName = dataInputStream.readUTF();
                    this.hasSecondImage = dataInputStream.readBoolean();
                    if (this.hasSecondImage) {
                        this.secondImageName = dataInputStream.readUTF();
                        this.secondImageOffsetX = dataInputStream.readInt();
                        this.secondImageOffsetY = dataInputStream.readInt();
                    }
                    this.horizontalAlign = dataInputStream.readInt();
                    break;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Blocks until the whole text has been shown and, unless auto-advance is on, dismissed with a
     * key.
     */
    public final void typewrite() {
        long frameStart = 0L;
        // Starting far above any normal delay makes the first pass reveal a character immediately.
        int charTimer = 10000;
        int pageStart = 0;
        Image image = null;
        Image secondImage = null;
        int portraitWidth = 0;
        if (this.imageMode != 0) {
            // The static buffer is cleared and reused to build the path /images/speak/ plus the
            // file name.
            Transitions.buffer.delete(0, Transitions.buffer.length());
            Transitions.buffer.append("/images/speak/");
            Transitions.buffer.append(this.imageName);
            image = GameEngine.instance.getImage(Transitions.buffer.toString());
            portraitWidth = image.getWidth();
            if (this.hasSecondImage) {
                Transitions.buffer.delete(0, Transitions.buffer.length());
                Transitions.buffer.append("/images/speak/");
                Transitions.buffer.append(this.secondImageName);
                secondImage = GameEngine.instance.getImage(Transitions.buffer.toString());
            }
        }
        final int charWidth = TitleScreen.charWidth;
        int charsPerLine;
        int textX;
        if (this.imageMode == 1 || this.imageMode == 2) {
            // Example: a screen width of 176, a portrait of 40 and a charWidth of 12 give (176 -
            // 40 - 8) / 12 = 10 characters per line, and textX = 40 + (176 - 40 - 120) / 2 = 48,
            // centring the text in the space right of the portrait.
            charsPerLine = (TitleScreen.screenWidth - portraitWidth - 8) / charWidth;
            textX = portraitWidth + (TitleScreen.screenWidth - portraitWidth - charsPerLine * charWidth) / 2;
        }
        else {
            charsPerLine = (TitleScreen.screenWidth - 8) / charWidth;
            textX = (TitleScreen.screenWidth - charsPerLine * charWidth) / 2;
        }
        // Any other value leaves baseY as set by an earlier call, or 0.
        switch (this.verticalAlign) {
            case 0: {
                this.baseY = 0;
                break;
            }
            case 1: {
                this.baseY = (TitleScreen.screenHeight - GameEngine.instance.speakSprite.getHeight()) / 2;
                break;
            }
            case 2: {
                this.baseY = TitleScreen.screenHeight - GameEngine.instance.speakSprite.getHeight();
                break;
            }
        }
        // Text lines start 5 pixels below the top of the bubble and are one lineHeight apart.
        this.firstLineY = this.baseY + TitleScreen.lineHeight * 0 + 5;
        this.secondLineY = this.baseY + TitleScreen.lineHeight * 1 + 5;
        this.thirdLineY = this.baseY + TitleScreen.lineHeight * 2 + 5;
        this.firstLineChars = charsPerLine;
        this.secondLineChars = charsPerLine;
        this.thirdLineChars = charsPerLine - 1;
        switch (this.imageMode) {
            case 1: {
                this.imageX = 4;
                this.imageY = this.baseY + 3;
                switch (this.labelAlign) {
                    case 0: {
                        this.labelY = this.firstLineY;
                        break;
                    }
                    case 1: {
                        this.labelY = this.secondLineY;
                        break;
                    }
                    case 2: {
                        this.labelY = this.thirdLineY;
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.imageX = 4;
                // The image bottom sits 3 pixels above the bottom edge of the bubble, and the
                // label aligns to the image's top, middle or bottom.
                this.imageY = this.baseY + GameEngine.instance.speakSprite.getHeight() - 3 - image.getHeight();
                switch (this.labelAlign) {
                    case 0: {
                        this.labelY = this.imageY;
                        break;
                    }
                    case 1: {
                        this.labelY = this.imageY + (image.getHeight() - TitleScreen.lineHeight) / 2;
                        break;
                    }
                    case 2: {
                        this.labelY = this.imageY + image.getHeight() - TitleScreen.lineHeight;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.horizontalAlign) {
                    case 0: {
                        this.imageX = 0;
                        break;
                    }
                    case 1: {
                        this.imageX = (TitleScreen.screenWidth - image.getWidth()) / 2;
                        break;
                    }
                    case 2: {
                        this.imageX = TitleScreen.screenWidth - image.getWidth();
                        break;
                    }
                }
                // In mode 3 the image rests directly on top of the bubble.
                this.imageY = this.baseY - image.getHeight();
                switch (this.labelAlign) {
                    case 0: {
                        this.labelY = this.imageY;
                        break;
                    }
                    case 1: {
                        this.labelY = this.imageY + (image.getHeight() - TitleScreen.lineHeight) / 2;
                        break;
                    }
                    case 2: {
                        this.labelY = this.imageY + image.getHeight() - TitleScreen.lineHeight;
                        break;
                    }
                }
                break;
            }
        }
        // Equals textX + charsPerLine * charWidth - 10; with the example above, 48 + 120 - 10 =
        // 158, near the right end of the text area.
        final int iconX = 10 + (charsPerLine * charWidth + textX - 20);
        final int iconY = this.baseY + GameEngine.instance.speakSprite.getHeight() - 13;
        int shownChars = 0;
        while (shownChars < this.text.length()) {
            // Pacing: within a frame, the loop sleeps out the rest of 33 ms. Once a frame has
            // passed, its elapsed time is added to charTimer. With charDelay 50, the timer reaches
            // 33 and then 66, so a character appears about every two frames.
            if (charTimer < this.charDelay) {
                final long elapsed = BattleCanvas.currentTime() - frameStart;
                if (elapsed < 33L) {
                    final int sleepTime = (int)(33L - elapsed);
                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (Exception ex) {}
                }
                else {
                    charTimer += (int)elapsed;
                    frameStart = BattleCanvas.currentTime();
                }
            }
            else {
                ++shownChars;
                charTimer = 0;
                frameStart = BattleCanvas.currentTime();
                // Each reveal redraws every character from pageStart to shownChars over a freshly
                // painted scene.
                final boolean pageFull = this.drawText(this.text, GameEngine.instance.graphics, image, secondImage, textX, pageStart, shownChars, charsPerLine);
                GameEngine.instance.flush();
                // The last character leaves this loop so that the final wait below shows the
                // finished page.
                if (shownChars >= this.text.length()) {
                    break;
                }
                if (pageFull) {
                    int blinkCounter = 0;
                    GameEngine.instance.waitForKeyRelease();
                    int iconDrawY = iconY;
                    if (!GameEngine.instance.autoAdvanceMessages) {
                        // Blink the "more" icon until a key is pressed
                        while (GameEngine.instance.readKeys() == 0) {
                            // The icon stays at iconY for counter values 1 to 10 and drops 3
                            // pixels for 11 to 20, then the counter resets, giving a bob of about
                            // a third of a second each way.
                            if (++blinkCounter > 10) {
                                iconDrawY = iconY + 3;
                            }
                            if (blinkCounter > 20) {
                                blinkCounter = 0;
                                iconDrawY = iconY;
                            }
                            frameStart = BattleCanvas.currentTime();
                            GameEngine.instance.graphics.setColor(50, 60, 39);
                            this.drawText(this.text, GameEngine.instance.graphics, image, secondImage, textX, pageStart, shownChars, charsPerLine);
                            GameEngine.instance.graphics.drawImage(GameEngine.instance.speakIcon, iconX, iconDrawY, 0);
                            GameEngine.instance.flush();
                            waitFrame(frameStart);
                        }
                    }
                    // The next page starts at the first character not yet consumed by the full
                    // page.
                    pageStart = shownChars;
                    GameEngine.instance.waitForKeyRelease();
                }
                else {
                    waitFrame(frameStart);
                }
                if (!GameEngine.instance.autoAdvanceMessages) {
                    final int keys = GameEngine.instance.readKeys();
                    if (keys != GameCanvas.FIRE_PRESSED) {
                        continue;
                    }
                    // Skip ahead to the last character that still fits on the current page
                    final int skipLimit = Math.min(charsPerLine * TitleScreen.linesPerPage - 1, this.text.length() - 1 - pageStart);
                    int cellCount = 0;
                    int skipIndex;
                    for (skipIndex = pageStart; skipIndex < pageStart + skipLimit; ++skipIndex) {
                        ++cellCount;
                        if (this.text.charAt(skipIndex) == '\n') {
                            cellCount += charsPerLine - ((cellCount > charsPerLine * (TitleScreen.linesPerPage - 1)) ? (cellCount % charsPerLine - 1) : (cellCount % charsPerLine));
                        }
                        if (cellCount > charsPerLine * TitleScreen.linesPerPage - 1) {
                            break;
                        }
                    }
                    shownChars = skipIndex - 1;
                }
            }
        }
        // After the last character, the final page is redrawn every frame until a key is pressed.
        GameEngine.instance.waitForKeyRelease();
        if (!GameEngine.instance.autoAdvanceMessages) {
            while (GameEngine.instance.readKeys() == 0) {
                frameStart = BattleCanvas.currentTime();
                GameEngine.instance.graphics.setColor(50, 60, 39);
                this.drawText(this.text, GameEngine.instance.graphics, image, secondImage, textX, pageStart, this.text.length(), charsPerLine);
                GameEngine.instance.flush();
                final long elapsed = BattleCanvas.currentTime() - frameStart;
                if (elapsed < 33L) {
                    final int sleepTime = (int)(33L - elapsed);
                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        GameEngine.instance.waitForKeyRelease();
    }
    
    /**
     * Repaints the scene, the optional backdrop, the images and the label, then characters start
     * to end - 1. It returns true once the line counter reaches linesPerPage, meaning the page is
     * full.
     */
    private boolean drawText(final String text, final Graphics graphics, final Image image, final Image secondImage, final int startX, final int start, final int end, int charsPerLine) {
        int line = 0;
        int column = 0;
        if (TitleScreen.linesPerPage == 2) {
            this.firstLineChars = charsPerLine;
            this.secondLineChars = charsPerLine - 1;
        }
        final int charWidth = TitleScreen.charWidth;
        boolean pageFull = false;
        // The full scene repaint each call means text is redrawn rather than added to a previous
        // frame.
        GameEngine.instance.paintScene();
        if (this.showBackdrop) {
            drawBackdrop(0, this.baseY);
        }
        if (this.imageMode != 0) {
            GameEngine.instance.graphics.drawImage(image, this.imageX, this.imageY, 0);
            if (secondImage != null) {
                GameEngine.instance.graphics.drawImage(secondImage, this.imageX + this.secondImageOffsetX, this.imageY + this.secondImageOffsetY, 0);
            }
            if (this.hasLabel) {
                // Draws the label four times in the outline color, offset one pixel up, down, left
                // and right, then once in the label color on top, to give it an outline.
                GameEngine.instance.graphics.setColor(this.labelOutlineColor);
                GameEngine.instance.graphics.drawString(this.label, this.imageX + 3, this.labelY - 1, 0);
                GameEngine.instance.graphics.drawString(this.label, this.imageX + 3, this.labelY + 1, 0);
                GameEngine.instance.graphics.drawString(this.label, this.imageX + 3 - 1, this.labelY, 0);
                GameEngine.instance.graphics.drawString(this.label, this.imageX + 3 + 1, this.labelY, 0);
                GameEngine.instance.graphics.setColor(this.labelColor);
                GameEngine.instance.graphics.drawString(this.label, this.imageX + 3, this.labelY, 0);
            }
        }
        for (int j = start; j < end; ++j) {
            // The last matching range wins. A character outside every range keeps the color left
            // by the previous character or by the caller.
            for (int k = 0; k < this.colorRanges.length; ++k) {
                if (j >= this.colorRanges[k][1] && j < this.colorRanges[k][2]) {
                    GameEngine.instance.graphics.setColor(this.colorRanges[k][0]);
                }
            }
            // A newline is not drawn. It only advances to the next line, and it can fill the page
            // by doing so.
            if (text.charAt(j) == '\n') {
                ++line;
                column = 0;
            }
            else if (line < TitleScreen.linesPerPage) {
                switch (line) {
                    case 0: {
                        graphics.drawChar(text.charAt(j), startX + column * charWidth, this.firstLineY, 0);
                        if (++column >= this.firstLineChars) {
                            ++line;
                            column = 0;
                        }
                        break;
                    }
                    case 1: {
                        graphics.drawChar(text.charAt(j), startX + column * charWidth, this.secondLineY, 0);
                        if (++column >= this.secondLineChars) {
                            ++line;
                            column = 0;
                        }
                        break;
                    }
                    case 2: {
                        graphics.drawChar(text.charAt(j), startX + column * charWidth, this.thirdLineY, 0);
                        if (++column >= this.thirdLineChars) {
                            ++line;
                        }
                        break;
                    }
                }
            }
        }
        if (line >= TitleScreen.linesPerPage) {
            pageFull = true;
        }
        return pageFull;
    }
    
    /**
     * Frame 0 is the left cap at x. Frame 1 is tiled every 14 pixels, starting at x + 14, until x
     * passes the screen width. Frame 2 is drawn last as the right cap at screenWidth - 14, over
     * any tile there.
     */
    public static void drawBackdrop(int x, int y) {
        GameEngine.instance.speakSprite.setFrame(0);
        GameEngine.instance.speakSprite.setPosition(x, y);
        GameEngine.instance.speakSprite.paint(GameEngine.instance.graphics);
        GameEngine.instance.speakSprite.setFrame(1);
        while (x < TitleScreen.screenWidth) {
            x += 14;
            GameEngine.instance.speakSprite.setPosition(x, y);
            GameEngine.instance.speakSprite.paint(GameEngine.instance.graphics);
        }
        GameEngine.instance.speakSprite.setFrame(2);
        GameEngine.instance.speakSprite.setPosition(TitleScreen.screenWidth - 14, y);
        GameEngine.instance.speakSprite.paint(GameEngine.instance.graphics);
    }
    
    /**
     * Sleeps out whatever remains of a 33 ms frame that started at frameStart, and does nothing
     * once 33 ms have passed.
     */
    private static void waitFrame(final long frameStart) {
        final long elapsed = System.currentTimeMillis() - frameStart;
        if (elapsed < 33L) {
            TitleScreen.sleep((int)(33L - elapsed));
        }
    }
}
