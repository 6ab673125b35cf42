/*
 * Plays battle effect animations one step per call, either from a command table read from a
 * numbered resource or from a fixed sequence built into the code. load fills the static commands
 * table and mode; render handles hero-side modes 0–7 and renderWithSprites handles enemy-side
 * modes 16–23, each choosing a player method that walks one step's int list and dispatches opcodes
 * that move, show, set frames on and paint sprites. Opcodes share position state through the
 * static offsetX/offsetY anchor and the per-target targetXs/targetYs arrays, so an opcode that
 * writes them (1 or 12) has to run before one that reads them (5, 6, 13), in the same step or an
 * earlier one. load has to run before either render call for the same effect, and because all
 * state except builtIn is static, every instance shares the loaded table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer
{
  /**
   * Public, but getInstance keeps one shared instance; because commands, mode and the offsets are
   * static, a second instance would read and overwrite the same table.
   */
  public Renderer()
  {
  }

  // Reads a step table: step count, mode, then each step's command list from the last step down to step 1.
  public final void load(int effectId, boolean useBuiltIn)
  {
    // When BattleCanvas.integrityOk14() returns true, the call returns before touching builtIn,
    // commands or mode, so the previous effect's state stays in place.
    if(BattleCanvas.integrityOk14())
    {
      return;
    }
    builtIn = useBuiltIn;
    // Cleared before either branch, so a built-in effect or a missing resource leaves no table
    // from the previous effect; renderWithSprites then stops at its null check.
    commands = null;
    if(useBuiltIn)
    {
      // With builtIn set, mode 0 sends render to drawSequence, which never reads commands.
      mode = 0;
      return;
    }
    // The resource name is the decimal effect id after "/text/", so effect 7 reads "/text/7".
    InputStream in = BattleCanvas.openResource(getClass(), "/text/" + effectId);
    // A missing resource leaves commands null and keeps mode at whatever the previous load set.
    if(in == null)
    {
      return;
    }
    DataInputStream data = new DataInputStream(in);
    try
    {
      // One slot longer than the step count so that steps index from 1; a count of 3 gives length
      // 4, the loop fills slots 3, 2, 1 in that order, and slot 0 stays null.
      commands = new int[data.readShort() + 1][];
      mode = data.readShort();
      for(int k = commands.length - 1; k > 0; k--)
      {
        // A count of zero or below leaves the slot null, and render then draws nothing for that
        // step.
        int count = data.readShort();
        if(count > 0)
        {
          commands[k] = new int[count];
          for(int i = 0; i < count; i++)
          {
            // readShort yields signed 16-bit values, so the position arguments of opcodes 7–10,
            // 12, 15 and 16 can be negative.
            commands[k][i] = data.readShort();
          }
        }
      }
      data.close();
    }
    catch(IOException e)
    {
      // If a read fails, the error is printed, and commands keeps the rows already filled while
      // the remaining ones stay null.
      System.err.println("err no = " + effectId);
      e.printStackTrace();
    }
  }

  /**
   * srcIndex always picks the acting party member; dstIndex picks from enemies or from party
   * depending on mode. pixelBuffer and hitFlags hold one entry per enemy, and single-target modes
   * read hitFlags[0] whatever dstIndex is.
   */
  public final void render(Graphics g, int step, int srcIndex, int dstIndex, BattleSprite[] party, BattleSprite[] enemies, Sprite actorEffectSprite, Sprite mainEffectSprite, int[][] pixelBuffer, boolean[] hitFlags)
  {
    if(BattleCanvas.integrityOk14())
    {
      return;
    }
    // Steps with no row are skipped. Built-in effects never read commands, so the check is
    // bypassed for them.
    if(!builtIn && commands[step] == null && step > 0)
    {
      return;
    }
    // Only modes 0–7 draw here; any other value, including the enemy modes 16–23, leaves the frame
    // untouched.
    switch(mode)
    {
    case 0:
      if(builtIn)
      {
        // The target's pixel row is chosen by dstIndex, so the overlay matches the enemy being
        // struck.
        drawSequence(g, step, party[srcIndex].sprite, actorEffectSprite, party[srcIndex], enemies[dstIndex].sprite, enemies[dstIndex], mainEffectSprite, pixelBuffer[dstIndex], hitFlags[0]);
      } else
      {
        playHeroOnEnemy(g, step, party[srcIndex].sprite, actorEffectSprite, party[srcIndex], enemies[dstIndex].sprite, enemies[dstIndex], mainEffectSprite, pixelBuffer[dstIndex], hitFlags[0]);
      }
      return;

    case 1:
      playHeroOnAllEnemies(g, step, party[srcIndex].sprite, actorEffectSprite, party[srcIndex], enemies, mainEffectSprite, pixelBuffer, hitFlags);
      return;

    case 2:
      playHeroOnHero(g, step, party[srcIndex].sprite, actorEffectSprite, party[srcIndex], party[dstIndex], mainEffectSprite);
      return;

    case 3:
      playHeroOnAllHeroes(g, step, party[srcIndex].sprite, actorEffectSprite, party[srcIndex], party, mainEffectSprite);
      return;

    case 4:
      playHeroOnEnemyFixed(g, step, party[srcIndex].sprite, actorEffectSprite, enemies[dstIndex].sprite, mainEffectSprite, pixelBuffer[dstIndex], hitFlags[0]);
      return;

    case 5:
      playHeroOnAllEnemiesFixed(g, step, party[srcIndex].sprite, actorEffectSprite, enemies, mainEffectSprite, pixelBuffer, hitFlags);
      return;

    case 6:
      playSprites(g, step, party[srcIndex].sprite, actorEffectSprite, mainEffectSprite);
      return;

    case 7:
      playSpriteSequence(g, step, party[srcIndex].sprite, actorEffectSprite, mainEffectSprite);
      break;
    }
  }

  /**
   * Mode 2: one hero acts on another hero. Opcodes: 1 aligns the anchor to the target and puts the
   * actor effect at the actor; 2 v sets actor visibility and paints it; 3 f sets the actor effect
   * frame; 4 paints the actor effect; 5 f paints the main effect at the anchor; 13 moves the main
   * effect to the anchor without painting.
   */
  private void playHeroOnHero(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, BattleSprite unit, BattleSprite target, Sprite mainEffectSprite)
  {
    // When BattleCanvas.integrityOk18() returns true, nothing in this step is drawn.
    if(BattleCanvas.integrityOk18())
    {
      return;
    }
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        // alignPair writes the shared offsetX/offsetY, which opcodes 5 and 13 read later in this
        // step or in later steps.
        alignPair(unit, target);
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        // Sprite.paint draws nothing for an invisible sprite, so an argument of 0 hides the actor
        // and skips its drawing in one command.
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 3: one hero acts on the whole party. It uses the mode 2 opcodes plus 6 f, which paints
   * the main effect at every party anchor stored by opcode 1.
   */
  private void playHeroOnAllHeroes(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, BattleSprite unit, BattleSprite[] units, Sprite mainEffectSprite)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        // Fills targetXs/targetYs for each party member; opcode 6 reads these, so opcode 1 has to
        // come first in this step or an earlier one.
        alignArray(unit, units);
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 6:
        drawAtTargets(g, units, mainEffectSprite, commands[step][i + 1]);
        i++;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 0 from a table: one hero acts on one enemy. It uses the mode 2 opcodes plus 7 dx dy,
   * which shifts the target and overlays its pixel row when hit, and 8 dx dy, which shifts it with
   * no overlay. Each opcode advances i past its own arguments, so a list has to supply every
   * argument, and an opcode this mode does not handle is skipped on its own, leaving its arguments
   * to be read as opcodes.
   */
  private void playHeroOnEnemy(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, BattleSprite unit, Sprite targetSprite, BattleSprite target, Sprite mainEffectSprite, int[] targetPixels, boolean hit)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        alignPair(unit, target);
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 7:
        // With hit false, opcodes 7 and 8 neither move nor draw anything, so a miss leaves the
        // enemy still.
        drawMoved(g, hit, targetPixels, targetSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 8:
        drawMoved(g, hit, null, targetSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 1: one hero acts on all enemies. Opcode 6 paints at every stored anchor, and 9/10 dx dy
   * shake each visible enemy by its own hit flag, 9 with that enemy's pixel row as an overlay and
   * 10 without.
   */
  private void playHeroOnAllEnemies(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, BattleSprite unit, BattleSprite[] units, Sprite mainEffectSprite, int[][] pixelBuffer, boolean[] hitFlags)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        alignArray(unit, units);
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 6:
        drawAtTargets(g, units, mainEffectSprite, commands[step][i + 1]);
        i++;
        break;

      case 9:
        // Both arguments apply to every struck enemy alike, so all targets move by the same
        // offset.
        drawAllMoved(g, units, hitFlags, pixelBuffer, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 10:
        drawAllMoved(g, units, hitFlags, null, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 6: no target is involved, so opcode 1 only syncs the actor effect to the actor. The
   * anchor comes from opcode 12 dx dy, which is read relative to Layout.baseX/baseY.
   */
  private void playSprites(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, Sprite mainEffectSprite)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        // The anchor is the table value plus the layout base; an argument of 10 with Layout.baseX
        // at 20 puts offsetX at 30.
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 7 accepts exactly the same opcodes as mode 6 and handles them identically.
   */
  private void playSpriteSequence(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, Sprite mainEffectSprite)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 4: a hero on one enemy with fixed placement. Opcode 1 does no alignment here, so the main
   * effect anchor comes only from opcode 12, while opcodes 7 and 8 still shake the target.
   */
  private void playHeroOnEnemyFixed(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, Sprite targetSprite, Sprite mainEffectSprite, int[] targetPixels, boolean hit)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 7:
        drawMoved(g, hit, targetPixels, targetSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 8:
        drawMoved(g, hit, null, targetSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Mode 5: a hero on all enemies with fixed placement. The anchor comes from opcode 12, and
   * opcodes 9/10 shake each struck enemy; there is no opcode 6, so targetXs/targetYs are never
   * read.
   */
  private void playHeroOnAllEnemiesFixed(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, BattleSprite[] units, Sprite mainEffectSprite, int[][] pixelBuffer, boolean[] hitFlags)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        if(actorEffectSprite != null)
        {
          actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
        }
        break;

      case 2:
        actorSprite.setVisible(commands[step][i + 1] != 0);
        i++;
        actorSprite.paint(g);
        break;

      case 3:
        actorEffectSprite.setFrame(commands[step][i + 1]);
        i++;
        break;

      case 4:
        actorEffectSprite.paint(g);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 9:
        drawAllMoved(g, units, hitFlags, pixelBuffer, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 10:
        drawAllMoved(g, units, hitFlags, null, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;
      }
    }

  }

  /**
   * Moves the anchor from a start point near source (t = 0) to target's position (t = 1). Because
   * ctrlX equals startX plus target's x, the x terms collapse to the straight blend (1-t)*startX +
   * t*targetX; with startX 100, target x 20 and t 0.9, offsetX = 10 + 18 = 28. For y, the blend of
   * startY and target's y is lifted by t(1-t)*ctrlY/arc, so an arc of 1 rises three times as high
   * as an arc of 3. The casts truncate toward zero.
   */
  private static void placeOnCurve(double t, Sprite source, Sprite target, int arc)
  {
    int startX = source.getX() + source.getWidth() * 2 / 3;
    int startY = source.getY() + source.getHeight() - target.getHeight();
    int ctrlX = startX + target.getX();
    int ctrlY = (source.getY() + target.getY()) / 10;
    offsetX = (int)((1.0D - t) * (1.0D - t) * startX + t * t * target.getX() + t * (1.0D - t) * ctrlX);
    offsetY = (int)((1.0D - t) * (1.0D - t) * startY + t * t * target.getY() - (t * (1.0D - t) * ctrlY) / arc);
  }

  private static void alignPair(BattleSprite unit, BattleSprite target)
  {
    // hitBoxCorner chooses a pair of getHitBox entries: even index for x, odd for y. A corner of 1
    // reads entries 2 and 3, and the unit's own offsets are subtracted from them.
    offsetX = target.posX + target.getHitBox(unit.hitBoxCorner * 2) - unit.getOffset(0);
    offsetY = target.posY + target.getHitBox(unit.hitBoxCorner * 2 + 1) - unit.getOffset(1);
  }

  /**
   * targetXs and targetYs hold six entries, so units may contain at most six sprites.
   */
  private static void alignArray(BattleSprite unit, BattleSprite[] units)
  {
    for(int i = 0; i < units.length; i++)
    {
      targetXs[i] = units[i].posX + units[i].getHitBox(unit.hitBoxCorner * 2) - unit.getOffset(0);
      targetYs[i] = units[i].posY + units[i].getHitBox(unit.hitBoxCorner * 2 + 1) - unit.getOffset(1);
    }

  }

  /**
   * Only on a hit does the sprite move by dx, dy; the pixel row is then drawn at the new position
   * with alpha processing on. The scan length equals the sprite width, so the array has to hold at
   * least width times height values.
   */
  private static void drawMoved(Graphics g, boolean hit, int[] pixels, Sprite sprite, int dx, int dy)
  {
    if(hit)
    {
      sprite.move(dx, dy);
      if(pixels != null)
      {
        g.drawRGB(pixels, 0, sprite.getWidth(), sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight(), true);
      }
    }
  }

  /**
   * Invisible units are skipped; the two loops differ only in passing each unit's pixel row or no
   * overlay.
   */
  private void drawAllMoved(Graphics g, BattleSprite[] units, boolean[] hitFlags, int[][] pixelBuffer, int dx, int dy)
  {
    if(pixelBuffer == null)
    {
      for(int i = 0; i < units.length; i++)
      {
        if(units[i].sprite.isVisible())
        {
          drawMoved(g, hitFlags[i], null, units[i].sprite, dx, dy);
        }
      }

    } else
    {
      for(int j = 0; j < units.length; j++)
      {
        if(units[j].sprite.isVisible())
        {
          drawMoved(g, hitFlags[j], pixelBuffer[j], units[j].sprite, dx, dy);
        }
      }

    }
  }

  /**
   * The frame is set before painting, and Sprite.setFrame throws IndexOutOfBoundsException for an
   * index outside the current frame sequence.
   */
  private static void placeFrame(Graphics g, Sprite sprite, int frame, int dx, int dy)
  {
    sprite.setFrame(frame);
    sprite.setPosition(dx, dy);
    sprite.paint(g);
  }

  /**
   * Units with side 0 get the effect even when hidden; any other side only while its sprite is
   * visible. When BattleCanvas.integrityOk18() returns true, nothing is drawn.
   */
  private void drawAtTargets(Graphics g, BattleSprite[] units, Sprite sprite, int frame)
  {
    if(BattleCanvas.integrityOk18())
    {
      return;
    }
    for(int j = 0; j < units.length; j++)
    {
      if(units[j].side != 0 && !units[j].sprite.isVisible())
      {
        continue;
      }
      placeFrame(g, sprite, frame, targetXs[j], targetYs[j]);
    }

  }

  /**
   * Built-in single-target sequence keyed only by step number. Steps 2–6 move the actor effect
   * along the curve with t from 0.9 down to 0.1, steps 8–14 draw the hit, steps 15–24 move it back
   * with t from 0.0 up to 0.9, and step 25 sets the frame sequences and positions. Steps outside
   * 1–25 draw nothing.
   */
  private void drawSequence(Graphics g, int step, Sprite actorSprite, Sprite actorEffectSprite, BattleSprite unit, Sprite targetSprite, BattleSprite target, Sprite mainEffectSprite, int[] targetPixels, boolean hit)
  {
    switch(step)
    {
    case 1:
      actorSprite.setVisible(true);
      return;

    case 2:
      if(hit)
      {
        // Steps 2–7 each push a struck target one pixel right, six in all, and steps 8 and 10 pull
        // it back by 4 and 2, so if every step runs with hit true the target ends where it began.
        targetSprite.move(1, 0);
      }
      // The target sprite is passed as the curve's source, so t 0.9 lies near the actor; with arc
      // 3 the lift is one third of that used in steps 15–24.
      placeOnCurve(0.9D, targetSprite, actorSprite, 3);
      actorEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.paint(g);
      return;

    case 3:
      if(hit)
      {
        targetSprite.move(1, 0);
      }
      placeOnCurve(0.7D, targetSprite, actorSprite, 3);
      actorEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.paint(g);
      return;

    case 4:
      if(hit)
      {
        targetSprite.move(1, 0);
      }
      placeOnCurve(0.5D, targetSprite, actorSprite, 3);
      actorEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.paint(g);
      return;

    case 5:
      if(hit)
      {
        targetSprite.move(1, 0);
      }
      placeOnCurve(0.3D, targetSprite, actorSprite, 3);
      actorEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.paint(g);
      return;

    case 6:
      if(hit)
      {
        targetSprite.move(1, 0);
      }
      placeOnCurve(0.1D, targetSprite, actorSprite, 3);
      actorEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.paint(g);
      return;

    case 7:
      if(hit)
      {
        targetSprite.move(1, 0);
      }
      actorEffectSprite.paint(g);
      return;

    case 8:
      if(hit)
      {
        // The overlay is drawn before the move back, so it lands where the shaken target stood
        // during this frame.
        g.drawRGB(targetPixels, 0, targetSprite.getWidth(), targetSprite.getX(), targetSprite.getY(), targetSprite.getWidth(), targetSprite.getHeight(), true);
        targetSprite.move(-4, 0);
      }
      // nextFrame walks the sequences that step 25 installs and wraps from the last entry to the
      // first.
      actorEffectSprite.nextFrame();
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 9:
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 10:
      if(hit)
      {
        g.drawRGB(targetPixels, 0, targetSprite.getWidth(), targetSprite.getX(), targetSprite.getY(), targetSprite.getWidth(), targetSprite.getHeight(), true);
        targetSprite.move(-2, 0);
      }
      actorEffectSprite.nextFrame();
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 11:
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 12:
      if(hit)
      {
        g.drawRGB(targetPixels, 0, targetSprite.getWidth(), targetSprite.getX(), targetSprite.getY(), targetSprite.getWidth(), targetSprite.getHeight(), true);
      }
      actorEffectSprite.nextFrame();
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 13:
      if(hit)
      {
        g.drawRGB(targetPixels, 0, targetSprite.getWidth(), targetSprite.getX(), targetSprite.getY(), targetSprite.getWidth(), targetSprite.getHeight(), true);
      }
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 14:
      actorEffectSprite.nextFrame();
      mainEffectSprite.paint(g);
      mainEffectSprite.nextFrame();
      actorEffectSprite.paint(g);
      return;

    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
      // Integer step to fraction: step 15 gives t 0.0 and step 24 gives t 0.9, so the effect never
      // quite reaches t 1.
      placeOnCurve((step - 15) / 10D, targetSprite, actorSprite, 1);
      actorEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.paint(g);
      return;

    case 25:
      actorSprite.setVisible(false);
      // Holds frame 0 for three ticks and frame 1 for two, then shows 2 and 3; setFrameSequence
      // also resets the current index to the start of the sequence.
      mainEffectSprite.setFrameSequence(new int[] {
          0, 0, 0, 1, 1, 2, 3
      });
      // The main effect is anchored at the target's hit box, and the actor effect starts on the
      // actor.
      alignPair(unit, target);
      mainEffectSprite.setPosition(offsetX, offsetY);
      actorEffectSprite.setFrameSequence(new int[] {
          0, 1, 2, 3, 4
      });
      actorEffectSprite.setPosition(actorSprite.getX(), actorSprite.getY());
      return;
    }
  }

  /**
   * Enemy-side counterpart of render. Here pixelBuffer is indexed by srcIndex, the acting enemy,
   * not by the target; hitEffectSprites holds one sprite per party member, and single-target modes
   * use entry 0 together with hitFlags[0].
   */
  public final void renderWithSprites(Graphics g, int step, int srcIndex, int dstIndex, BattleSprite[] party, BattleSprite[] enemies, Sprite[] hitEffectSprites, Sprite mainEffectSprite, int[][] pixelBuffer, boolean[] hitFlags)
  {
    // commands is null after a built-in load or a missing resource, and enemy modes have no
    // built-in sequence, so nothing is drawn.
    if(commands == null)
    {
      return;
    }
    if(commands[step] == null && step > 0)
    {
      return;
    }
    // Only modes 16–23 draw here; hero modes fall through untouched.
    switch(mode)
    {
    case 16:
      playEnemyOnHero(g, step, enemies[srcIndex].sprite, enemies[srcIndex], party[dstIndex].sprite, party[dstIndex], hitEffectSprites[0], mainEffectSprite, hitFlags[0], pixelBuffer[srcIndex]);
      return;

    case 17:
      playEnemyOnAllHeroes(g, step, enemies[srcIndex].sprite, enemies[srcIndex], party, hitEffectSprites, mainEffectSprite, hitFlags, pixelBuffer[srcIndex]);
      return;

    case 18:
      playEnemyOnEnemy(g, step, enemies[srcIndex].sprite, enemies[srcIndex], enemies[dstIndex], mainEffectSprite, pixelBuffer[srcIndex]);
      return;

    case 19:
      playEnemyOnAllEnemies(g, step, enemies[srcIndex].sprite, enemies[srcIndex], enemies, mainEffectSprite, pixelBuffer[srcIndex]);
      return;

    case 20:
      playEnemyOnHeroFixed(g, step, enemies[srcIndex].sprite, party[dstIndex].sprite, hitEffectSprites[0], mainEffectSprite, hitFlags[0], pixelBuffer[srcIndex]);
      return;

    case 21:
      playEnemyOnAllHeroesFixed(g, step, enemies[srcIndex].sprite, party, hitEffectSprites, mainEffectSprite, hitFlags, pixelBuffer[srcIndex]);
      return;

    case 22:
      playSimpleTrack(g, step, enemies[srcIndex].sprite, mainEffectSprite, pixelBuffer[srcIndex]);
      return;

    case 23:
      playSimpleSequence(g, step, enemies[srcIndex].sprite, mainEffectSprite, pixelBuffer[srcIndex]);
      break;
    }
  }

  /**
   * Mode 16: one enemy acts on one hero. Opcodes: 1 aligns the anchor; 5 and 13 use it; 12 sets it
   * from the layout base; 15 dx dy moves the actor without drawing; 16 dx dy moves it and overlays
   * its pixel row; 17 v shows or hides the target on a hit; 19 puts the hit effect on the target;
   * 21 f paints the hit effect frame on a hit.
   */
  private void playEnemyOnHero(Graphics g, int step, Sprite actorSprite, BattleSprite unit, Sprite targetSprite, BattleSprite target, Sprite hitEffectSprite, Sprite mainEffectSprite, boolean hit, int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        alignPair(unit, target);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        // Opcode 16 passes true, so the actor's overlay is drawn whatever the hit result.
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 17:
        showIf(g, targetSprite, hit, commands[step][i + 1] != 0);
        i++;
        break;

      case 19:
        // Opcode 19 uses the target's current top-left, so any shift applied before it carries
        // over to the hit effect.
        hitEffectSprite.setPosition(targetSprite.getX(), targetSprite.getY());
        break;

      case 21:
        frameIf(g, hitEffectSprite, hit, commands[step][i + 1]);
        i++;
        break;
      }
    }

  }

  /**
   * Mode 18: one enemy acts on another enemy, with only the alignment, anchor and actor-movement
   * opcodes; the listed cases do nothing, just like default.
   */
  private void playEnemyOnEnemy(Graphics g, int step, Sprite actorSprite, BattleSprite unit, BattleSprite target, Sprite mainEffectSprite, int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        alignPair(unit, target);
        break;

      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      default:
        break;
      }
    }

  }

  /**
   * Mode 19: one enemy acts on all enemies, painting at each anchor through opcode 6 after opcode
   * 1 fills them. When BattleCanvas.integrityOk14() returns true, nothing is drawn.
   */
  private void playEnemyOnAllEnemies(Graphics g, int step, Sprite actorSprite, BattleSprite unit, BattleSprite[] targets, Sprite mainEffectSprite, int[] sourcePixels)
  {
    if(BattleCanvas.integrityOk14())
    {
      return;
    }
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        alignArray(unit, targets);
        break;

      case 6:
        drawAtTargets(g, targets, mainEffectSprite, commands[step][i + 1]);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      default:
        break;
      }
    }

  }

  /**
   * Mode 17: one enemy acts on the whole party. Opcodes 18, 20 and 22 are the all-target forms of
   * 17, 19 and 21, and use one hit flag and one hit effect sprite per party member.
   */
  private void playEnemyOnAllHeroes(Graphics g, int step, Sprite actorSprite, BattleSprite unit, BattleSprite[] units, Sprite[] hitEffectSprites, Sprite mainEffectSprite, boolean[] hitFlags, 
      int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 1:
        alignArray(unit, units);
        break;

      case 6:
        drawAtTargets(g, units, mainEffectSprite, commands[step][i + 1]);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 18:
        // showAll passes over units whose stance is 2, so their visibility stays as it was.
        showAll(g, units, hitFlags, commands[step][i + 1] != 0);
        i++;
        break;

      case 20:
        // Opcode 20 takes no argument, so i is not advanced; hitEffectSprites needs at least as
        // many entries as units.
        for(int j = 0; j < units.length; j++)
        {
          hitEffectSprites[j].setPosition(units[j].sprite.getX(), units[j].sprite.getY());
        }

        break;

      case 22:
        frameAll(g, units, hitEffectSprites, hitFlags, commands[step][i + 1]);
        i++;
        break;

      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 17:
      case 19:
      case 21:
      default:
        break;
      }
    }

  }

  /**
   * Mode 20: like mode 16 but without opcode 1, so the main effect anchor comes only from opcode
   * 12.
   */
  private void playEnemyOnHeroFixed(Graphics g, int step, Sprite actorSprite, Sprite targetSprite, Sprite hitEffectSprite, Sprite mainEffectSprite, boolean hit, int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 17:
        showIf(g, targetSprite, hit, commands[step][i + 1] != 0);
        i++;
        break;

      case 19:
        hitEffectSprite.setPosition(targetSprite.getX(), targetSprite.getY());
        break;

      case 21:
        frameIf(g, hitEffectSprite, hit, commands[step][i + 1]);
        i++;
        break;

      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 18:
      case 20:
      case 22:
      default:
        break;
      }
    }

  }

  /**
   * Mode 21: like mode 17 but without opcodes 1 and 6, so targetXs/targetYs are never read and the
   * anchor comes from opcode 12.
   */
  private void playEnemyOnAllHeroesFixed(Graphics g, int step, Sprite actorSprite, BattleSprite[] units, Sprite[] hitEffectSprites, Sprite mainEffectSprite, boolean[] hitFlags, int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 18:
        showAll(g, units, hitFlags, commands[step][i + 1] != 0);
        i++;
        break;

      case 20:
        for(int j = 0; j < units.length; j++)
        {
          hitEffectSprites[j].setPosition(units[j].sprite.getX(), units[j].sprite.getY());
        }

        break;

      case 22:
        frameAll(g, units, hitEffectSprites, hitFlags, commands[step][i + 1]);
        i++;
        break;

      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 17:
      case 19:
      case 21:
      default:
        break;
      }
    }

  }

  /**
   * Mode 22: only the actor moves and the main effect is placed from the layout base; no target is
   * touched.
   */
  private void playSimpleTrack(Graphics g, int step, Sprite actorSprite, Sprite mainEffectSprite, int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      default:
        break;
      }
    }

  }

  /**
   * Mode 23 accepts the same opcodes as mode 22 and handles them identically.
   */
  private void playSimpleSequence(Graphics g, int step, Sprite actorSprite, Sprite mainEffectSprite, int[] sourcePixels)
  {
    for(int i = 0; i < commands[step].length; i++)
    {
      switch(commands[step][i])
      {
      case 5:
        placeFrame(g, mainEffectSprite, commands[step][i + 1], offsetX, offsetY);
        i++;
        break;

      case 12:
        offsetX = commands[step][i + 1] + Layout.baseX;
        offsetY = commands[step][i + 2] + Layout.baseY;
        i += 2;
        break;

      case 13:
        mainEffectSprite.setPosition(offsetX, offsetY);
        break;

      case 15:
        actorSprite.move(commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 16:
        drawMoved(g, true, sourcePixels, actorSprite, commands[step][i + 1], commands[step][i + 2]);
        i += 2;
        break;

      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      default:
        break;
      }
    }

  }

  /**
   * A miss leaves visibility unchanged. On a hit the sprite is shown or hidden, and it is painted
   * only when shown.
   */
  private static void showIf(Graphics g, Sprite sprite, boolean hit, boolean visible)
  {
    if(hit)
    {
      sprite.setVisible(visible);
      if(visible)
      {
        sprite.paint(g);
      }
    }
  }

  /**
   * Units with stance 2 are left alone; each of the others uses its own hit flag.
   */
  private void showAll(Graphics g, BattleSprite[] units, boolean[] hitFlags, boolean visible)
  {
    for(int i = 0; i < units.length; i++)
    {
      if(units[i].stance != 2)
      {
        showIf(g, units[i].sprite, hitFlags[i], visible);
      }
    }

  }

  /**
   * On a miss the frame is left as it was and nothing is painted.
   */
  private static void frameIf(Graphics g, Sprite sprite, boolean hit, int frame)
  {
    if(hit)
    {
      sprite.setFrame(frame);
      sprite.paint(g);
    }
  }

  /**
   * Each hit effect sprite pairs by index with its unit and hit flag, and units with stance 2 are
   * skipped.
   */
  private void frameAll(Graphics g, BattleSprite[] units, Sprite[] hitEffectSprites, boolean[] hitFlags, int frame)
  {
    for(int i = 0; i < units.length; i++)
    {
      if(units[i].stance != 2)
      {
        frameIf(g, hitEffectSprites[i], hitFlags[i], frame);
      }
    }

  }

  /**
   * Created on the first call and returned unchanged afterwards, unless the public field is
   * reassigned.
   */
  public static Renderer getInstance()
  {
    if(instance == null)
    {
      instance = new Renderer();
    }
    return instance;
  }

  /**
   * The only per-instance state; render reads it to choose between drawSequence and the table
   * players.
   */
  private boolean builtIn;
  /**
   * Selects the player method: 0–7 for render, 16–23 for renderWithSprites.
   */
  private static int mode;
  /**
   * Shared anchor written by alignPair, placeOnCurve and opcode 12, and read by opcodes 5 and 13
   * and by drawSequence.
   */
  private static int offsetX;
  private static int offsetY;

  /**
   * One row per step, indexed from 1; row 0 is never filled by load.
   */
  public static int[][] commands = null;
  /**
   * Per-target anchors written by alignArray and read by drawAtTargets; the fixed size of six caps
   * how many targets one effect can cover.
   */
  private static int[] targetXs = new int[6];
  private static int[] targetYs = new int[6];
  public static Renderer instance = null;
}
