/*
 * Abstract base that carries a byte type tag, set by subclasses such as NumberSender, plus static
 * full-screen effects that draw through GameEngine.instance and block on sleeps. scrollText and
 * scrollImage move content upward one pixel per frame until it leaves the screen or a key is
 * pressed. The wipe methods fill the shared pixel buffer with one colour and stack it over the
 * screen with alpha, so the number of layers per frame sets how opaque the overlay looks.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Transitions
{
	/**
	 * A shared static buffer, so every user sees the same contents.
	 */
	public static StringBuffer buffer = new StringBuffer();

	public byte type;

	public static void scrollText(String[] lines)
	{
		GameEngine.instance.waitForKeyRelease();

		int screenOffX = TitleScreen.charWidth;

		int lineCount = lines.length;
		int lineHeight = TitleScreen.lineHeight;
		// Example: 10 lines of 12 pixels run y from 200 down to -120. That is 320 frames at 20 ms
		// each, about 6.4 seconds, unless a key ends the loop early.
		int startY = 200;
		int endY = -(lineCount * lineHeight);

		for (int y = startY; y > endY; y--)
		{
			TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
			GameEngine.instance.graphics.setColor(255, 255, 255);
			for (int l = 0; l < lineCount; l++)
			{
				GameEngine.instance.graphics.drawString(lines[l], TitleScreen.offsetX + screenOffX, TitleScreen.offsetY + (lineHeight * l) + y, 0);
			}
			// black bars above and below the scrolling area
			GameEngine.instance.graphics.setColor(0, 0, 0);
			GameEngine.instance.graphics.fillRect(TitleScreen.offsetX, 0, 128, TitleScreen.offsetY + 15);
			GameEngine.instance.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY + 200 - 15, 176, TitleScreen.offsetY + 15 + TitleScreen.canvasHeight - TitleScreen.screenHeight);
			TitleScreen.drawBackground(GameEngine.instance.graphics);
			GameEngine.instance.canvas.flushGraphics();
			if (GameEngine.instance.readKeys() != 0)
			{
				break;
			}
			TitleScreen.sleep(20);
		}
		// After scrolling ends or is skipped, the music is stopped and the method waits two
		// seconds before returning.
		StageMap.stopMusicFade(false, 0);
		TitleScreen.sleep(2000);
	}

	public static void scrollImage(String filename)
	{
		GameEngine.instance.waitForKeyRelease();

		Image image = null;
		try
		{
			image = Image.createImage(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		int imageHeight = image.getHeight();
		int startY = 200;
		// The image starts at y 200 and stops once its bottom edge passes the top, at 33 ms per
		// frame.
		int endY = -imageHeight;

		for (int y = startY; y > endY; y--)
		{
			TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
			GameEngine.instance.graphics.drawImage(image, TitleScreen.offsetX, TitleScreen.offsetY + y, 0);
			GameEngine.instance.graphics.setColor(0, 0, 0);
			GameEngine.instance.graphics.fillRect(TitleScreen.offsetX, 0, 128, TitleScreen.offsetY + 15);
			GameEngine.instance.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY + 160 - 15, 176, TitleScreen.offsetY + 15 + TitleScreen.canvasHeight - TitleScreen.screenHeight);
			TitleScreen.drawBackground(GameEngine.instance.graphics);
			GameEngine.instance.canvas.flushGraphics();
			if (GameEngine.instance.readKeys() != 0)
			{
				break;
			}
			TitleScreen.sleep(33);
		}
		TitleScreen.sleep(2000);
	}

	/**
	 * Example: with 4 steps the frames carry 4, 3, 2 and 1 overlay layers. A final paint without
	 * overlay then leaves the scene fully shown.
	 */
	public static void wipe(int steps)
	{
		fillInts(GameEngine.instance.pixels, GameEngine.instance.fadeColor);
		for (int x = 0; x < steps; x++)
		{
			GameEngine.instance.paintScene();
			// overlay drawn fewer times each frame, so the scene fades in
			for (int xx = x; xx < steps; xx++)
			{
				drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
			}
			GameEngine.instance.flush();
			TitleScreen.sleep(33);
		}
		GameEngine.instance.paintScene();
		GameEngine.instance.flush();
	}

	/**
	 * Same as wipe, but the overlay uses the given colour instead of the engine's fade colour.
	 */
	public static void wipeWith(int steps, int color)
	{
		fillInts(GameEngine.instance.pixels, color);
		for (int x = 0; x < steps; x++)
		{
			GameEngine.instance.paintScene();
			for (int xx = x; xx < steps; xx++)
			{
				drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
			}
			GameEngine.instance.flush();
			TitleScreen.sleep(33);
		}
		GameEngine.instance.paintScene();
		GameEngine.instance.flush();
	}

	public static void wipeBack(int steps)
	{
		fillInts(GameEngine.instance.pixels, GameEngine.instance.fadeColor);
		// The scene is not repainted between frames, so layers pile up: frame x adds x more on top
		// of what is already shown. The screen is then cleared to colour 0.
		for (int x = 0; x < steps; x++)
		{
			for (int xx = 0; xx < x; xx++)
			{
				drawBuffer(GameEngine.instance.graphics, GameEngine.instance.pixels);
			}
			GameEngine.instance.flush();
			TitleScreen.sleep(33);
		}
		TitleScreen.fillBackground(GameEngine.instance.graphics, 0);
		GameEngine.instance.flush();
	}

	public static void fillInts(int[] pixels, int color)
	{
		// Only the first element is checked. If it already holds the colour, the whole buffer is
		// assumed to hold it and is left as is.
		if (pixels[0] != color)
		{
			for (int i = pixels.length - 1; i >= 0; i--)
			{
				pixels[i] = color;
			}
		}
	}

	public static void drawBuffer(Graphics g, int[] pixels)
	{
		// Alpha processing is on, so the alpha byte of the fill colour sets how much each layer
		// covers the screen.
		g.drawRGB(pixels, 0, 0, 0, 0, TitleScreen.screenWidth, TitleScreen.screenHeight, true);
	}
}
