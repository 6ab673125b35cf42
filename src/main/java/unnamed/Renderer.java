package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer
{
  public Renderer()
  {
  }

  // Reads a step table: step count, mode, then each step's command list from the last step down to step 1.
  public final void load(int i, boolean flag)
  {
    Object obj = null;
    if(BattleCanvas.integrityOk14())
    {
      return;
    }
    mirrored = flag;
    commands = (int[][])null;
    if(flag)
    {
      mode = 0;
      return;
    }
    InputStream inputstream = BattleCanvas.openResource(getClass(), "/text/" + i);
    if(inputstream == null)
    {
      return;
    }
    DataInputStream datainputstream = new DataInputStream(inputstream);
    try
    {
      commands = new int[datainputstream.readShort() + 1][];
      mode = datainputstream.readShort();
      int j = 0;
      for(int k = commands.length - 1; k > 0; k--)
      {
        int l;
        if((l = datainputstream.readShort()) > 0)
        {
          commands[k] = new int[l];
          for(int i1 = 0; i1 < l; i1++)
          {
            commands[k][i1] = datainputstream.readShort();
          }
        }
      }
      datainputstream.close();
      return;
    }
    catch(IOException ioexception)
    {
      System.err.println("err no = " + i);
      ioexception.printStackTrace();
    }
  }

  public final void render(Graphics g, int step, int srcIndex, int dstIndex, BattleSprite units[], BattleSprite targets[], Sprite lineSprite, Sprite effectSprite, int pixelBuffer[][], boolean flags[])
  {
    Object obj = null;

    {
      if(BattleCanvas.integrityOk14())
      {
        return;
      }

    }
    if(!mirrored && commands[step] == null && step > 0)
    {
      return;
    }
    switch(mode)
    {
    case 0: // '\0'
      if(mirrored)
      {
        drawSequence(g, step, units[srcIndex].sprite, lineSprite, units[srcIndex], targets[dstIndex].sprite, targets[dstIndex], effectSprite, pixelBuffer[dstIndex], flags[0]);
      } else
      {
        playPairEffects(g, step, units[srcIndex].sprite, lineSprite, units[srcIndex], targets[dstIndex].sprite, targets[dstIndex], effectSprite, pixelBuffer[dstIndex], flags[0]);
      }
      return;

    case 1: // '\001'
      playArrayEffects(g, step, units[srcIndex].sprite, lineSprite, units[srcIndex], targets, effectSprite, pixelBuffer, flags);
      return;

    case 2: // '\002'
      playPair(g, step, units[srcIndex].sprite, lineSprite, units[srcIndex], units[dstIndex], effectSprite);
      return;

    case 3: // '\003'
      playArray(g, step, units[srcIndex].sprite, lineSprite, units[srcIndex], units, effectSprite);
      return;

    case 4: // '\004'
      playSpriteEffects(g, step, units[srcIndex].sprite, lineSprite, targets[dstIndex].sprite, effectSprite, pixelBuffer[dstIndex], flags[0]);
      return;

    case 5: // '\005'
      playArrayGroup(g, step, units[srcIndex].sprite, lineSprite, targets, effectSprite, pixelBuffer, flags);
      return;

    case 6: // '\006'
      playSprites(g, step, units[srcIndex].sprite, lineSprite, effectSprite);
      return;

    case 7: // '\007'
      playSpriteSequence(g, step, units[srcIndex].sprite, lineSprite, effectSprite);
      break;
    }
  }

  private void playPair(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, BattleSprite unit, BattleSprite target, Sprite trackSprite)
  {
    Object obj = null;

    {
      if(BattleCanvas.integrityOk18())
      {
        return;
      }

    }
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignPair(unit, target);
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, trackSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playArray(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, BattleSprite unit, BattleSprite units[], Sprite trackSprite)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignArray(unit, units);
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, trackSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 6: // '\006'
        drawAtTracks(g, units, trackSprite, commands[step][i + 1]);
        i++;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playPairEffects(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, BattleSprite unit, Sprite trackSprite, BattleSprite target, Sprite fxSprite, int sourcePixels[], boolean flag)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignPair(unit, target);
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, fxSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 7: // '\007'
        drawMoved(g, flag, sourcePixels, trackSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 8: // '\b'
        drawMoved(g, flag, null, trackSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 13: // '\r'
        fxSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playArrayEffects(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, BattleSprite unit, BattleSprite units[], Sprite trackSprite, int pixelBuffer[][], boolean flags[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignArray(unit, units);
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 6: // '\006'
        drawAtTracks(g, units, trackSprite, commands[step][i + 1]);
        i++;
        break;

      case 9: // '\t'
        drawAllMoved(g, units, flags, pixelBuffer, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 10: // '\n'
        drawAllMoved(g, units, flags, null, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playSprites(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, Sprite trackSprite)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, trackSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playSpriteSequence(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, Sprite trackSprite)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, trackSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playSpriteEffects(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, Sprite trackSprite, Sprite fxSprite, int sourcePixels[], boolean flag)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, fxSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 7: // '\007'
        drawMoved(g, flag, sourcePixels, trackSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 8: // '\b'
        drawMoved(g, flag, null, trackSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        fxSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private void playArrayGroup(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, BattleSprite units[], Sprite trackSprite, int pixelBuffer[][], boolean flags[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        if(effectSprite != null)
        {
          effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
        }
        break;

      case 2: // '\002'
        lineSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        lineSprite.paint(g);
        break;

      case 3: // '\003'
        effectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4: // '\004'
        effectSprite.paint(g);
        break;

      case 5: // '\005'
        placeFrame(g, trackSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 9: // '\t'
        drawAllMoved(g, units, flags, pixelBuffer, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 10: // '\n'
        drawAllMoved(g, units, flags, null, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  private static void placeOnCurve(double t, Sprite source, Sprite target, int arc)
  {
    int startX = source.getX() + source.getWidth() * 2 / 3;
    int startY = source.getY() + source.getHeight() - target.getHeight();
    int ctrlX = startX + target.getX();
    int ctrlY = (source.getY() + target.getY()) / 10;
    offsetX = (int)((1.0D - t) * (1.0D - t) * (double)startX + t * t * (double)target.getX() + t * (1.0D - t) * (double)ctrlX);
    offsetY = (int)((1.0D - t) * (1.0D - t) * (double)startY + t * t * (double)target.getY() - (t * (1.0D - t) * (double)ctrlY) / (double)arc);
  }

  private static void alignPair(BattleSprite unit, BattleSprite target)
  {
    offsetX = target.posX + target.getValue(unit.spriteCount * 2 + 0) - unit.getOffset(0);
    offsetY = target.posY + target.getValue(unit.spriteCount * 2 + 1) - unit.getOffset(1);
  }

  private static void alignArray(BattleSprite unit, BattleSprite units[])
  {
    for(int i = 0; i < units.length; i++)
    {
      targetXs[i] = units[i].posX + units[i].getValue(unit.spriteCount * 2 + 0) - unit.getOffset(0);
      targetYs[i] = units[i].posY + units[i].getValue(unit.spriteCount * 2 + 1) - unit.getOffset(1);
    }

  }

  private static void drawMoved(Graphics g, boolean flag, int pixels[], Sprite sprite, int dx, int dy)
  {
    if(flag)
    {
      sprite.move(dx, dy);
      if(pixels != null)
      {
        g.drawRGB(pixels, 0, sprite.getWidth(), sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight(), true);
      }
    }
  }

  private void drawAllMoved(Graphics g, BattleSprite units[], boolean flags[], int pixelBuffer[][], int dx, int dy)
  {
    if(pixelBuffer == null)
    {
      for(int i = 0; i < units.length; i++)
      {
        if(units[i].sprite.isVisible())
        {
          drawMoved(g, flags[i], null, units[i].sprite, dx, dy);
        }
      }

      return;
    } else
    {
      for(int j = 0; j < units.length; j++)
      {
        if(units[j].sprite.isVisible())
        {
          drawMoved(g, flags[j], pixelBuffer[j], units[j].sprite, dx, dy);
        }
      }

      return;
    }
  }

  private static void placeFrame(Graphics g, Sprite sprite, int frame, int dx, int dy)
  {
    sprite.setFrame(frame);
    sprite.setPosition(dx, dy);
    sprite.paint(g);
  }

  private void drawAtTracks(Graphics g, BattleSprite units[], Sprite sprite, int frame)
  {
    Object obj = null;

    {
      if(BattleCanvas.integrityOk18())
      {
        return;
      }

    }
    for(int j = 0; j < units.length; j++)
    {
      if(units[j].category != 0 && !units[j].sprite.isVisible())
      {
        continue;
      }
      placeFrame(g, sprite, frame, targetXs[j], targetYs[j]);
    }

  }

  private void drawSequence(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, BattleSprite unit, Sprite trackSprite, BattleSprite target, Sprite fxSprite, int sourcePixels[], boolean flag)
  {
    switch(step)
    {
    case 1: // '\001'
      lineSprite.setVisible(true);
      return;

    case 2: // '\002'
      if(flag)
      {
        trackSprite.move(1, 0);
      }
      placeOnCurve(0.90000000000000002D, trackSprite, lineSprite, 3);
      effectSprite.setPosition(offsetX, offsetY);
      effectSprite.paint(g);
      return;

    case 3: // '\003'
      if(flag)
      {
        trackSprite.move(1, 0);
      }
      placeOnCurve(0.69999999999999996D, trackSprite, lineSprite, 3);
      effectSprite.setPosition(offsetX, offsetY);
      effectSprite.paint(g);
      return;

    case 4: // '\004'
      if(flag)
      {
        trackSprite.move(1, 0);
      }
      placeOnCurve(0.5D, trackSprite, lineSprite, 3);
      effectSprite.setPosition(offsetX, offsetY);
      effectSprite.paint(g);
      return;

    case 5: // '\005'
      if(flag)
      {
        trackSprite.move(1, 0);
      }
      placeOnCurve(0.29999999999999999D, trackSprite, lineSprite, 3);
      effectSprite.setPosition(offsetX, offsetY);
      effectSprite.paint(g);
      return;

    case 6: // '\006'
      if(flag)
      {
        trackSprite.move(1, 0);
      }
      placeOnCurve(0.10000000000000001D, trackSprite, lineSprite, 3);
      effectSprite.setPosition(offsetX, offsetY);
      effectSprite.paint(g);
      return;

    case 7: // '\007'
      if(flag)
      {
        trackSprite.move(1, 0);
      }
      effectSprite.paint(g);
      return;

    case 8: // '\b'
      if(flag)
      {
        g.drawRGB(sourcePixels, 0, trackSprite.getWidth(), trackSprite.getX(), trackSprite.getY(), trackSprite.getWidth(), trackSprite.getHeight(), true);
        trackSprite.move(-4, 0);
      }
      effectSprite.nextFrame();
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 9: // '\t'
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 10: // '\n'
      if(flag)
      {
        g.drawRGB(sourcePixels, 0, trackSprite.getWidth(), trackSprite.getX(), trackSprite.getY(), trackSprite.getWidth(), trackSprite.getHeight(), true);
        trackSprite.move(-2, 0);
      }
      effectSprite.nextFrame();
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 11: // '\013'
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 12: // '\f'
      if(flag)
      {
        g.drawRGB(sourcePixels, 0, trackSprite.getWidth(), trackSprite.getX(), trackSprite.getY(), trackSprite.getWidth(), trackSprite.getHeight(), true);
      }
      effectSprite.nextFrame();
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 13: // '\r'
      if(flag)
      {
        g.drawRGB(sourcePixels, 0, trackSprite.getWidth(), trackSprite.getX(), trackSprite.getY(), trackSprite.getWidth(), trackSprite.getHeight(), true);
      }
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 14: // '\016'
      effectSprite.nextFrame();
      fxSprite.paint(g);
      fxSprite.nextFrame();
      effectSprite.paint(g);
      return;

    case 15: // '\017'
    case 16: // '\020'
    case 17: // '\021'
    case 18: // '\022'
    case 19: // '\023'
    case 20: // '\024'
    case 21: // '\025'
    case 22: // '\026'
    case 23: // '\027'
    case 24: // '\030'
      placeOnCurve((double)(step - 15) / 10D, trackSprite, lineSprite, 1);
      effectSprite.setPosition(offsetX, offsetY);
      effectSprite.paint(g);
      return;

    case 25: // '\031'
      lineSprite.setVisible(false);
      fxSprite.setFrameSequence(new int[] {
          0, 0, 0, 1, 1, 2, 3
      });
      alignPair(unit, target);
      fxSprite.setPosition(offsetX, offsetY);
      effectSprite.setFrameSequence(new int[] {
          0, 1, 2, 3, 4
      });
      effectSprite.setPosition(lineSprite.getX(), lineSprite.getY());
      return;
    }
  }

  public final void renderWithSprites(Graphics g, int step, int srcIndex, int dstIndex, BattleSprite units[], BattleSprite targets[], Sprite effectSprites[], Sprite trackSprite, int pixelBuffer[][], boolean flags[])
  {
    if(commands == null)
    {
      return;
    }
    if(commands[step] == null && step > 0)
    {
      return;
    }
    switch(mode)
    {
    case 16: // '\020'
      playMixed(g, step, targets[srcIndex].sprite, targets[srcIndex], units[dstIndex].sprite, units[dstIndex], effectSprites[0], trackSprite, flags[0], pixelBuffer[srcIndex]);
      return;

    case 17: // '\021'
      playGroupSteps(g, step, targets[srcIndex].sprite, targets[srcIndex], units, effectSprites, trackSprite, flags, pixelBuffer[srcIndex]);
      return;

    case 18: // '\022'
      playLinked(g, step, targets[srcIndex].sprite, targets[srcIndex], targets[dstIndex], trackSprite, pixelBuffer[srcIndex]);
      return;

    case 19: // '\023'
      playLinkedArray(g, step, targets[srcIndex].sprite, targets[srcIndex], targets, trackSprite, pixelBuffer[srcIndex]);
      return;

    case 20: // '\024'
      playSpriteFlags(g, step, targets[srcIndex].sprite, units[dstIndex].sprite, effectSprites[0], trackSprite, flags[0], pixelBuffer[srcIndex]);
      return;

    case 21: // '\025'
      playSpriteGroup(g, step, targets[srcIndex].sprite, units, effectSprites, trackSprite, flags, pixelBuffer[srcIndex]);
      return;

    case 22: // '\026'
      playSimpleTrack(g, step, targets[srcIndex].sprite, trackSprite, pixelBuffer[srcIndex]);
      return;

    case 23: // '\027'
      playSimpleSequence(g, step, targets[srcIndex].sprite, trackSprite, pixelBuffer[srcIndex]);
      break;
    }
  }

  private void playMixed(Graphics g, int step, Sprite lineSprite, BattleSprite unit, Sprite effectSprite, BattleSprite target, Sprite effectSprite2, Sprite effectSprite1, boolean flag, int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignPair(unit, target);
        break;

      case 5: // '\005'
        placeFrame(g, effectSprite1, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        effectSprite1.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 17: // '\021'
        showIf(g, effectSprite, flag, commands[step][i + 1] != 0);
        i++;
        break;

      case 19: // '\023'
        effectSprite2.setPosition(effectSprite.getX(), effectSprite.getY());
        break;

      case 21: // '\025'
        frameIf(g, effectSprite2, flag, commands[step][i + 1]);
        i++;
        break;
      }
    }

  }

  private void playLinked(Graphics g, int step, Sprite lineSprite, BattleSprite unit, BattleSprite target, Sprite effectSprite, int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignPair(unit, target);
        break;

      case 5: // '\005'
        placeFrame(g, effectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        effectSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 18: // '\022'
      case 19: // '\023'
      case 20: // '\024'
      case 21: // '\025'
      case 22: // '\026'
      default:
        break;
      }
    }

  }

  private void playLinkedArray(Graphics g, int step, Sprite lineSprite, BattleSprite unit, BattleSprite targets[], Sprite effectSprite, int sourcePixels[])
  {
    Object obj = null;

    {
      if(BattleCanvas.integrityOk14())
      {
        return;
      }

    }
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignArray(unit, targets);
        break;

      case 6: // '\006'
        drawAtTracks(g, targets, effectSprite, commands[step][i + 1]);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        effectSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 5: // '\005'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
      case 20: // '\024'
      case 21: // '\025'
      default:
        break;
      }
    }

  }

  private void playGroupSteps(Graphics g, int step, Sprite lineSprite, BattleSprite unit, BattleSprite units[], Sprite effectSprite[], Sprite trackSprite, boolean flags[], 
      int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 1: // '\001'
        alignArray(unit, units);
        break;

      case 6: // '\006'
        drawAtTracks(g, units, trackSprite, commands[step][i + 1]);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 18: // '\022'
        showAll(g, units, flags, commands[step][i + 1] != 0);
        i++;
        break;

      case 20: // '\024'
        for(int j = 0; j < units.length; j++)
        {
          effectSprite[j].setPosition(units[j].sprite.getX(), units[j].sprite.getY());
        }

        break;

      case 22: // '\026'
        frameAll(g, units, effectSprite, flags, commands[step][i + 1]);
        i++;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 5: // '\005'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 17: // '\021'
      case 19: // '\023'
      case 21: // '\025'
      default:
        break;
      }
    }

  }

  private void playSpriteFlags(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, Sprite trackSprite, Sprite fxSprite, boolean flag, int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 5: // '\005'
        placeFrame(g, fxSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        fxSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 17: // '\021'
        showIf(g, effectSprite, flag, commands[step][i + 1] != 0);
        i++;
        break;

      case 19: // '\023'
        trackSprite.setPosition(effectSprite.getX(), effectSprite.getY());
        break;

      case 21: // '\025'
        frameIf(g, trackSprite, flag, commands[step][i + 1]);
        i++;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 18: // '\022'
      case 20: // '\024'
      case 22: // '\026'
      default:
        break;
      }
    }

  }

  private void playSpriteGroup(Graphics g, int step, Sprite lineSprite, BattleSprite units[], Sprite effectSprite[], Sprite trackSprite, boolean flags[], int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 5: // '\005'
        placeFrame(g, trackSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        trackSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 18: // '\022'
        showAll(g, units, flags, commands[step][i + 1] != 0);
        i++;
        break;

      case 20: // '\024'
        for(int j = 0; j < units.length; j++)
        {
          effectSprite[j].setPosition(units[j].sprite.getX(), units[j].sprite.getY());
        }

        break;

      case 22: // '\026'
        frameAll(g, units, effectSprite, flags, commands[step][i + 1]);
        i++;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 17: // '\021'
      case 19: // '\023'
      case 21: // '\025'
      default:
        break;
      }
    }

  }

  private void playSimpleTrack(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 5: // '\005'
        placeFrame(g, effectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        effectSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
      case 20: // '\024'
      case 21: // '\025'
      case 22: // '\026'
      default:
        break;
      }
    }

  }

  private void playSimpleSequence(Graphics g, int step, Sprite lineSprite, Sprite effectSprite, int sourcePixels[])
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      if(commands == null)
      {
        return;
      }
      switch(commands[step][i])
      {
      case 5: // '\005'
        placeFrame(g, effectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12: // '\f'
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13: // '\r'
        effectSprite.setPosition(offsetX, offsetY);
        break;

      case 15: // '\017'
        lineSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16: // '\020'
        drawMoved(g, true, sourcePixels, lineSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 14: // '\016'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
      case 20: // '\024'
      case 21: // '\025'
      case 22: // '\026'
      default:
        break;
      }
    }

  }

  private static void showIf(Graphics g, Sprite sprite, boolean flag, boolean visible)
  {
    if(flag)
    {
      sprite.setVisible(visible);
      if(visible)
      {
        sprite.paint(g);
      }
    }
  }

  private void showAll(Graphics g, BattleSprite units[], boolean flags[], boolean visible)
  {
    for(int i = 0; i < units.length; i++)
    {
      if(units[i].effectType != 2)
      {
        showIf(g, units[i].sprite, flags[i], visible);
      }
    }

  }

  private static void frameIf(Graphics g, Sprite sprite, boolean flag, int frame)
  {
    if(flag)
    {
      sprite.setFrame(frame);
      sprite.paint(g);
    }
  }

  private void frameAll(Graphics g, BattleSprite units[], Sprite effectSprite[], boolean flags[], int frame)
  {
    for(int i = 0; i < units.length; i++)
    {
      if(units[i].effectType != 2)
      {
        frameIf(g, effectSprite[i], flags[i], frame);
      }
    }

  }

  public static Renderer getInstance()
  {
    if(instance == null)
    {
      instance = new Renderer();
    }
    return instance;
  }

  private boolean mirrored;
  private static int mode;
  private static int offsetX;
  private static int offsetY;

  public static int commands[][] = (int[][])null;
  private static int targetXs[] = new int[6];
  private static int targetYs[] = new int[6];
  public static Renderer instance = null;
}
