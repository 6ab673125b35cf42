/*
 * Runs the in-game party menu as a blocking loop on a GameCanvas. run() polls the keys each frame,
 * passes them to the handler for the current page, paints that page and flushes the canvas until
 * quit is set. The page byte picks one of six screens: a command row, stats, skill use, items,
 * equipment and options. Each screen has its own mode byte that its key handler writes and
 * updatePage reads, so a key press changes the mode and the next frame draws it. Party members and
 * the inventory come from RPGMIDlet.instance; load methods copy them into Vectors, and skill, item
 * and equipment actions write straight back to the shared CharacterStats and Inventory objects.
 * The sort popup and the message popup run their own inner loops, which hold run() until a key is
 * pressed.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Layout arrays, colors, baseX/baseY, frameDelay, blinkPeriod, random and the text arrays filled
 * by loadStrings are all inherited from Coordinates; none of them is declared in this class.
 */
public final class InfoScreen extends Coordinates {

   /**
    * Ends run()'s loop once true. It is set by cancel on page 0, by useItem when an event loads,
    * and by the save and return-to-title options.
    */
   public boolean quit;
   public boolean cheatEnabled = false;
   /**
    * Counts polls since the last non-zero key state. pollInput only dispatches once it passes 3,
    * so a held key repeats its action every fourth frame.
    */
   public int keyDelay = 0;
   /**
    * Chooses which handler and painter run. Value 0 is the command row; values 1 to 5 are the
    * screens opened from menuIndex 0 to 4.
    */
   public byte page;
   /**
    * Sub-states of pages 1 to 5. Each is read by its key handler and by updatePage; for example,
    * skillMode 0 picks a member, 1 a skill, 2 a target, and 3 waits out actionTimer.
    */
   public byte statusMode;
   public byte skillMode;
   /**
    * Value 0 browses the list, 1 picks a target and 2 waits out actionTimer before the list is
    * rebuilt. setPage never resets it, so it keeps its value between visits.
    */
   public byte inventoryMode;
   public byte equipmentMode;
   public byte systemMode;
   public int entryCount;
   /**
    * Each flag switches the arrow between two positions a few pixels apart every time blinkTimer
    * passes blinkPeriod, which makes the arrow bob. All three flags share the one timer.
    */
   public boolean arrowPhase;
   public boolean upArrowBlink;
   public boolean downArrowBlink;
   public int blinkTimer;
   /**
    * Parallel arrays indexed by party position, filled once by loadEntries. entryCount is their
    * length, and every member index used below wraps or clamps against it.
    */
   public CharacterStats[] entries;
   public Sprite[] entrySprites;
   public Sprite[] entryIcons;
   public Inventory inventory;
   public Sprite commandSelectSprite;
   public Sprite commandLockSprite;
   public Sprite redNumberSprite;
   public Sprite blueNumberSprite;
   public Sprite whiteNumberSprite;
   public Sprite initBgSprite;
   public Sprite stateBgSprite;
   public Sprite skillBgSprite;
   public Sprite itemBgSprite;
   public Sprite equipBgSprite;
   public Sprite systemBgSprite;
   public Sprite targetBgSprite;
   public Sprite cursorSprite;
   public Sprite moneyBarSprite;
   public Sprite blueBarSprite;
   public Sprite redBarSprite;
   public Sprite stateBarSprite;
   public Sprite upDownSprite;
   public Sprite leftRightSprite;
   public Sprite itemIconSprite;
   public Sprite skillIconSprite;
   public Sprite paramsSprite;
   public Sprite subSprite;
   public Sprite plusSprite;
   public Sprite minusSprite;
   /**
    * Solid pixel rectangles from filledArray, drawn through drawRGB with alpha processing on. Each
    * width and height pair must match its array, because drawRGB reads width*height values using
    * the width as the scan length.
    */
   private int[] entryHighlightPixels;
   private int entryHighlightWidth = 168;
   private int entryHighlightHeight = 47;
   private int[] skillHighlightPixels;
   private int skillHighlightWidth = 78;
   private int skillHighlightHeight = 16;
   private int[] rowHighlightPixels;
   private int rowHighlightWidth = 168;
   private int rowHighlightHeight = 18;
   /**
    * Command picked on page 0. It also sets the command bar's frame and x offset on every other
    * page, so cancelling back by plain assignment keeps the bar on the command just left.
    */
   public int menuIndex;
   /**
    * Member whose data is shown on the stats, skill and equipment screens. A skill's MP cost is
    * always taken from this member, whoever the target is.
    */
   public int entryIndex;
   /**
    * Member that a single-target skill or item is applied to. It wraps over 0..entryCount-1 and is
    * reset to 0 whenever target picking starts.
    */
   public int targetIndex;
   public int slotIndex;
   /**
    * Cursor, size and paging of the equipment candidate popup, four per page. After every move
    * candidatePage equals candidateIndex / candidatesPerPage, except when clamped at either end.
    */
   public int candidateIndex;
   public int candidateCount;
   public int candidatesPerPage = 4;
   public int candidatePage;
   public int candidatePageCount;
   /**
    * Cursor and paging of the item list: rowCursor runs 0..maxRow, rowPage is rowCursor /
    * rowsPerPage, and pageTotal is the item count divided by rowsPerPage rounded up.
    */
   public int rowCursor;
   public int maxRow;
   public int rowsPerPage = 7;
   public int rowPage;
   public int pageTotal;
   /**
    * Cursor over the whole flattened skill list and that list's length. The skill page always
    * follows as cellIndex / skillsPerPage.
    */
   public int cellIndex;
   public int cellCount;
   /**
    * Cells per page on the stats skill view and on the skill-use grid. The constructor replaces
    * both defaults with 6 when only one column fits.
    */
   public int statusSkillsPerPage = 12;
   public int skillsPerPage = 11;
   public int skillPage;
   public int skillPageCount;
   public int optionIndex;
   /**
    * First visible line of the key-help or credits text, with the upper bound maxScroll = line
    * count - visibleRows set when that text opens.
    */
   public int scrollY;
   public int maxScroll;
   public int visibleRows = 6;
   /**
    * True while the equipment candidate popup is open. paintEquipDetail then moves the cursor into
    * the popup and stops the slot's description ticker.
    */
   public boolean listActive;
   public boolean soundOn;
   /**
    * Set when an item that cannot be used is chosen. While it is set, the next direction, fire or
    * cancel key in list mode only clears it.
    */
   public boolean messageShown;
   /**
    * Lists rebuilt by the load methods. skills holds Skill objects; equippedItems holds one
    * CameraView or null per slot; inventoryItems holds CameraView objects, with inventoryCounts
    * holding the matching stack sizes as strings at the same index.
    */
   public Vector skills;
   public Vector equippedItems;
   public Vector equipCandidates;
   public Vector inventoryItems;
   public Vector inventoryCounts;
   /**
    * Item or skill picked for use. applyAction and paintTargetPage read it during target picking
    * and during the timed display after use.
    */
   public CameraView currentItem;
   public Skill currentSkill;
   public GameCanvas canvas;
   public Graphics graphics;
   /**
    * Frames left to show the target page after an effect; fire sets it to 10 and updatePage counts
    * it down.
    */
   public int actionTimer;
   /**
    * Run lengths of left and right presses on the volume option. Each press in one direction grows
    * its own step and zeroes the other, so the offset from getVolume() grows 1, 2, 3 while
    * pressing keeps going one way.
    */
   public int volumeDownStep;
   public int volumeUpStep;
   /**
    * Most description characters drawn at once. computeSkillColumns sets it so that maxChars *
    * charWidth stays at or below 166 pixels.
    */
   public int maxChars;
   public final int skillColumns;
   /**
    * Pixel width of one rendered label, used as the width of every character when placing text and
    * ticker offsets.
    */
   public final int charWidth;
   /**
    * Common event returned for the last usable item. It is assigned only in useItem, and quit is
    * requested only when it is not null.
    */
   public Trigger pendingEvent;
   /**
    * State of the single description ticker shared by every list painter. textScrollPos is the
    * first character shown, textScrollStep is the number of empty character cells before the text
    * while it slides in, and lastScrollIndex is the cursor index they belong to.
    */
   public int textScrollPos;
   public long lastScrollTime;
   public long nowTime;
   public int textScrollStep;
   public int lastScrollIndex;
   /**
    * Sort labels, built on first use of the sort popup and kept for later ones.
    */
   public Vector sortLabels;

   public InfoScreen(GameCanvas canvas, Graphics graphics) {
      this.canvas = canvas;
      this.graphics = graphics;

      // Any exception from loading is only printed; construction still finishes, and the fields
      // below are set either way.
      try {
         this.initSprites();
      } catch (Exception e) {
         System.err.println("init err!!");
         e.printStackTrace();
      }

      this.quit = false;
      this.soundOn = OptionsMenu.soundOn;
      // This must be set before computeSkillColumns runs, because that loop multiplies by it.
      this.charWidth = graphics.getFont().stringWidth(TextResources.getOneLabel());
      // The per-page counts depend on the column count: one column gives 6 skills on both screens,
      // two columns give 12 on the stats view and 11 on the skill-use grid.
      this.skillColumns = this.computeSkillColumns();
      this.statusSkillsPerPage = this.skillColumns == 1?6:12;
      this.skillsPerPage = this.skillColumns == 1?6:11;
      this.cheatEnabled = Settings.cheatMode;
   }

   // Grows maxChars until a line no longer fits, then picks one or two skill columns by character width.
   private int computeSkillColumns() {
      // maxChars starts at 0 and grows until maxChars * charWidth passes 166, then steps back
      // once. This leaves the largest count that fits: with charWidth 12, 14 * 12 = 168 ends the
      // loop and maxChars becomes 13. Two columns are returned when four characters fit in 73
      // pixels (12 * 4 = 48 gives 2), and one column from charWidth 19 up. The loop only ends for
      // a positive charWidth.
      while(true) {
         if(this.maxChars * this.charWidth > 166) {
            --this.maxChars;
            if(this.charWidth * 4 > 73) {
               return 1;
            }

            return 2;
         }

         ++this.maxChars;
      }
   }

   private void requestQuit() {
      this.quit = true;
   }

   /**
    * Order matters. loadEntries runs first so that entryCount and the member arrays exist, then
    * the shared sprites, then the empty Vectors that the load methods clear and refill, then the
    * texts. setPage(0) runs last and only loads the command-row background, since page is still 0.
    */
   private void initSprites() {
      this.loadEntries();
      this.inventory = RPGMIDlet.instance.inventory;
      // The three highlight rectangles are built once here and reused on every frame.
      this.entryHighlightPixels = filledArray(this.entryHighlightWidth, this.entryHighlightHeight, entryHighlightColor);
      this.skillHighlightPixels = filledArray(this.skillHighlightWidth, this.skillHighlightHeight, cursorHighlightColor);
      this.rowHighlightPixels = filledArray(this.rowHighlightWidth, this.rowHighlightHeight, cursorHighlightColor);
      // A frame size cuts the image into equal frames; digit strips are addressed by frame 0 to 9
      // in paintNumber. A size of 0,0 loads the image as one frame.
      this.commandSelectSprite = loadSprite(this.commandSelectSprite, "info/", "info_command_select.png", 23, 12);
      this.commandLockSprite = loadSprite(this.commandLockSprite, "info/", "info_command_lock.png", 25, 14);
      this.redNumberSprite = loadSprite(this.redNumberSprite, "current/", "red_number_s.png", 7, 7);
      this.blueNumberSprite = loadSprite(this.blueNumberSprite, "current/", "blue_number_s.png", 7, 7);
      this.whiteNumberSprite = loadSprite(this.whiteNumberSprite, "current/", "white_number_s.png", 7, 7);
      this.cursorSprite = loadSprite(this.cursorSprite, "info/", "info_cursor.png", 0, 0);
      this.moneyBarSprite = loadSprite(this.moneyBarSprite, "info/", "info_moneybar.png", 0, 0);
      this.upDownSprite = loadSprite(this.upDownSprite, "info/", "info_updown.png", 15, 12);
      this.leftRightSprite = loadSprite(this.leftRightSprite, "info/", "info_leftright.png", 0, 0);
      this.redBarSprite = loadSprite(this.redBarSprite, "current/", "bar_red.png", 1, 3);
      this.blueBarSprite = loadSprite(this.blueBarSprite, "current/", "bar_blue.png", 1, 3);
      this.stateBarSprite = loadSprite(this.stateBarSprite, "info/", "info_statebar.png", 0, 0);
      this.itemIconSprite = loadSprite(this.itemIconSprite, "current/", "item_icon.png", 13, 13);
      this.skillIconSprite = loadSprite(this.skillIconSprite, "current/", "skill_icon.png", 13, 13);
      this.subSprite = loadSprite(this.subSprite, "info/", "info_sub.png", 0, 0);
      this.plusSprite = loadSprite(this.plusSprite, "info/", "plus.png", 0, 0);
      this.minusSprite = loadSprite(this.minusSprite, "info/", "nagative.png", 0, 0);
      this.skills = new Vector();
      this.equippedItems = new Vector();
      this.equipCandidates = new Vector();
      this.inventoryItems = new Vector();
      this.inventoryCounts = new Vector();
      this.loadStrings();
      this.setPage((byte)0);
   }

   /**
    * Fills the inherited text arrays. The options screen draws them, and their lengths set its
    * wrap and scroll limits.
    */
   private void loadStrings() {
      creditsLines = TextResources.getCreditsText();
      keyHelpLines = TextResources.getKeyHelpText();
      keyHelpColors = TextResources.getKeyHelpColors();
      versionLines = TextResources.getVersionInfo();
      optionLabels = TextResources.getOptionMenuLabels();
   }

   /**
    * Stores references to the party's own CharacterStats objects, so level, HP, MP and equipment
    * edits here change the party itself. A sprite whose load fails stays null; paintEntry checks
    * this for icons only.
    */
   private void loadEntries() {
      Vector members = RPGMIDlet.instance.partyRoster.party;
      this.entryCount = members.size();
      this.entries = new CharacterStats[this.entryCount];
      this.entrySprites = new Sprite[this.entryCount];
      this.entryIcons = new Sprite[this.entryCount];

      for(int i = 0; i < this.entryCount; ++i) {
         this.entries[i] = (CharacterStats)members.elementAt(i);
         this.entrySprites[i] = loadSprite(this.entrySprites[i], "info/", this.entries[i].portraitFile, 0, 0);
         this.entryIcons[i] = loadSprite(this.entryIcons[i], "info/", this.entries[i].iconFile, 0, 0);
      }

   }

   /**
    * Loads the new page's sprites and resets its cursors, then releases the old page and only then
    * stores page. It is only called while page is 0 (from initSprites and handleMenuKey), so the
    * release frees nothing. The cancel keys return to page 0 by assigning page and calling
    * releasePage themselves, which keeps menuIndex.
    */
   private void setPage(byte newPage) {
      byte oldPage = this.page;
      switch(newPage) {
      case 0:
         this.initBgSprite = loadSprite(this.initBgSprite, "info/", "info_cmd_initbg.png", 0, 0);
         this.initBgSprite.setPosition(startX, startY);
         this.menuIndex = 0;
         break;
      case 1:
         this.stateBgSprite = loadSprite(this.stateBgSprite, "info/", "info_cmd_statebg.png", 0, 0);
         this.stateBgSprite.setPosition(startX, startY);
         this.paramsSprite = loadSprite(this.paramsSprite, "info/", "info_params.png", 0, 0);
         this.paramsSprite.setPosition(paramsLayout[0], paramsLayout[1]);
         this.entryIndex = 0;
         // blinkTimer starts at blinkPeriod so that paintStatusPage's first frame passes the
         // threshold and gives the arrow a position right away.
         this.blinkTimer = blinkPeriod;
         this.statusMode = 1;
         // The stats screen opens in mode 1 on member 0, and that member's equipment must be
         // loaded before the first paint.
         this.loadEquippedItems(this.entryIndex);
         break;
      case 2:
         this.skillBgSprite = loadSprite(this.skillBgSprite, "info/", "info_cmd_skillbg.png", 0, 0);
         this.skillBgSprite.setPosition(startX, startY);
         // Pages 2 and 3 both use targetBgSprite. loadSprite returns the cached one if it has not
         // been released.
         this.targetBgSprite = loadSprite(this.targetBgSprite, "info/", "info_select_targetbg.png", 0, 0);
         this.targetBgSprite.setPosition(startX, startY);
         this.entryIndex = 0;
         this.targetIndex = 0;
         break;
      case 3:
         this.itemBgSprite = loadSprite(this.itemBgSprite, "info/", "info_cmd_itembg.png", 0, 0);
         this.itemBgSprite.setPosition(startX, startY);
         this.targetBgSprite = loadSprite(this.targetBgSprite, "info/", "info_select_targetbg.png", 0, 0);
         this.targetBgSprite.setPosition(startX, startY);
         this.blinkTimer = blinkPeriod;
         // The item list is rebuilt on every visit, which puts the cursor on row 0 whenever items
         // exist.
         this.loadInventoryItems();
         this.targetIndex = 0;
         this.messageShown = false;
         break;
      case 4:
         this.equipBgSprite = loadSprite(this.equipBgSprite, "info/", "info_cmd_eqbg.png", 0, 0);
         this.equipBgSprite.setPosition(startX, startY);
         this.entryIndex = 0;
         this.slotIndex = 0;
         this.candidateIndex = 0;
         // The equipment screen also opens on member 0, at slot 0, in slot mode.
         this.loadEquippedItems(this.entryIndex);
         this.equipmentMode = 1;
         break;
      case 5:
         this.systemBgSprite = loadSprite(this.systemBgSprite, "info/", "info_cmd_systembg.png", 0, 0);
         this.systemBgSprite.setPosition(startX, startY);
         this.optionIndex = 0;
         break;
      default:
         break;
      }

      this.releasePage(oldPage);
      this.page = newPage;
   }

   /**
    * Nulls the page's background sprites so that loadSprite reloads them next time. System.gc runs
    * on every call, including for page 0, where nothing is freed.
    */
   private void releasePage(byte oldPage) {
      switch(oldPage) {
      case 1:
         this.stateBgSprite = null;
         break;
      case 2:
         this.skillBgSprite = null;
         this.targetBgSprite = null;
         break;
      case 3:
         this.itemBgSprite = null;
         this.targetBgSprite = null;
         break;
      case 4:
         this.equipBgSprite = null;
         break;
      case 5:
         this.systemBgSprite = null;
         break;
      default:
         break;
      }

      System.gc();
   }

   private void pollInput() {
      int keyStates = this.canvas.getKeyStates();
      // keyDelay passes 3 only on the fourth poll after the last non-zero key state. While no key
      // is down, the handler still runs each frame with a mask of 0, which matches no case.
      // Handlers compare the whole mask, so two keys held together do nothing.
      if(++this.keyDelay > 3) {
         switch(this.page) {
         case 0:
            this.handleMenuKey(keyStates);
            break;
         case 1:
            this.handleStatusKey(keyStates);
            break;
         case 2:
            this.handleSkillKey(keyStates);
            break;
         case 3:
            this.handleInventoryKey(keyStates);
            break;
         case 4:
            this.handleEquipmentKey(keyStates);
            break;
         case 5:
            this.handleSystemKey(keyStates);
            break;
         default:
            break;
         }

         if(keyStates != 0) {
            this.keyDelay = 0;
         }
      }

   }

   /**
    * Left and right wrap menuIndex inside menuFirst..menuLast. Fire opens pages 1 to 5 for indexes
    * 0 to 4. Cancel ends the whole menu.
    */
   private void handleMenuKey(int keyMask) {
      switch(keyMask) {
      case GameCanvas.LEFT_PRESSED:
         --this.menuIndex;
         if(this.menuIndex < menuFirst) {
            this.menuIndex = menuLast;
         }
         break;
      case GameCanvas.RIGHT_PRESSED:
         ++this.menuIndex;
         if(this.menuIndex > menuLast) {
            this.menuIndex = menuFirst;
         }
         break;
      case GameCanvas.FIRE_PRESSED:
         switch(this.menuIndex) {
         case 0:
            this.setPage((byte)1);
            break;
         case 1:
            this.setPage((byte)2);
            break;
         case 2:
            this.setPage((byte)3);
            break;
         case 3:
            this.setPage((byte)4);
            break;
         case 4:
            this.setPage((byte)5);
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_C_PRESSED:
         this.requestQuit();
         break;
      default:
         break;
      }

   }

   private void handleStatusKey(int keyMask) {
      // While BattleCanvas.integrityOk18() returns true, this handler ignores every key.
      if(BattleCanvas.integrityOk18()) {
         return;
      }

      switch(keyMask) {
      case GameCanvas.UP_PRESSED:
         switch(this.statusMode) {
         case 0:
            --this.entryIndex;
            if(this.entryIndex < 0) {
               this.entryIndex = this.entryCount - 1;
            }
            break;
         case 1:
            break;
         case 2:
            // Up on the first skill page leaves skillPage at -1 and goes back to the stats view.
            // The next down reloads the list, which sets skillPage to 0 again.
            --this.skillPage;
            if(this.skillPage < 0) {
               this.statusMode = 1;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.LEFT_PRESSED:
         switch(this.statusMode) {
         case 0:
            break;
         case 1:
            --this.entryIndex;
            if(this.entryIndex < 0) {
               this.entryIndex = this.entryCount - 1;
            }

            // equippedItems only ever holds the viewed member's slots, so each change of member
            // must reload it.
            this.loadEquippedItems(this.entryIndex);
            break;
         case 2:
            --this.entryIndex;
            if(this.entryIndex < 0) {
               this.entryIndex = this.entryCount - 1;
            }

            this.loadEquippedItems(this.entryIndex);
            // In the skill view, a new member also replaces the skill list, which restarts at page
            // 0, and the arrow blink restarts.
            this.loadSkillList(this.entryIndex, this.statusSkillsPerPage, false);
            this.blinkTimer = blinkPeriod;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.RIGHT_PRESSED:
         switch(this.statusMode) {
         case 0:
            break;
         case 1:
            ++this.entryIndex;
            if(this.entryIndex > this.entryCount - 1) {
               this.entryIndex = 0;
            }

            this.loadEquippedItems(this.entryIndex);
            break;
         case 2:
            ++this.entryIndex;
            if(this.entryIndex > this.entryCount - 1) {
               this.entryIndex = 0;
            }

            this.loadEquippedItems(this.entryIndex);
            this.loadSkillList(this.entryIndex, this.statusSkillsPerPage, false);
            this.blinkTimer = blinkPeriod;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.DOWN_PRESSED:
         switch(this.statusMode) {
         case 0:
            ++this.entryIndex;
            if(this.entryIndex > this.entryCount - 1) {
               this.entryIndex = 0;
            }
            break;
         case 1:
            this.loadSkillList(this.entryIndex, this.statusSkillsPerPage, false);
            this.blinkTimer = blinkPeriod;
            this.statusMode = 2;
            // Resets the ticker clock so that the first description waits its full pause from the
            // moment the skill view opens.
            this.lastScrollTime = BattleCanvas.currentTime();
            break;
         case 2:
            // Down pages forward and stops on the last page without wrapping.
            ++this.skillPage;
            if(this.skillPage > this.skillPageCount - 1) {
               this.skillPage = this.skillPageCount - 1;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.FIRE_PRESSED:
         switch(this.statusMode) {
         case 0:
            this.loadEquippedItems(this.entryIndex);
            this.statusMode = 1;
            break;
         case 1:
            // With cheatEnabled, fire on the stats view flips the member's inParty flag, which
            // paintStatusPage shows as Yes or No.
            if(this.cheatEnabled) {
               this.entries[this.entryIndex].inParty = !this.entries[this.entryIndex].inParty;
            }
            break;
         case 2:
            // With cheatEnabled, fire on the skill view adds 500 money and 99 of every ID in three
            // fixed ranges that CameraView.lookup finds and that is not disabled. IDs are probed
            // one by one, so one press makes 16000 lookups.
            if(this.cheatEnabled) {
               this.inventory.addMoney(500);

               for(int id = 1100000; id < 1107000; ++id) {
                  CameraView item = CameraView.lookup(id);
                  if(item != null && !item.disabled) {
                     this.inventory.addItem(id, 99);
                  }
               }

               for(int id = 1200000; id < 1204000; ++id) {
                  CameraView item = CameraView.lookup(id);
                  if(item != null && !item.disabled) {
                     this.inventory.addItem(id, 99);
                  }
               }

               for(int id = 1300000; id < 1305000; ++id) {
                  CameraView item = CameraView.lookup(id);
                  if(item != null && !item.disabled) {
                     this.inventory.addItem(id, 99);
                  }
               }
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_A_PRESSED:
         switch(this.statusMode) {
         case 1:
            if(this.cheatEnabled) {
               // Level down, floored at 1. refreshEntry rebuilds stats and skills for that level
               // and refills HP and MP, and the skill list is reloaded to match.
               int level = this.entries[this.entryIndex].level;
               --level;
               if(level < 1) {
                  level = 1;
               }

               refreshEntry(level, this.entries[this.entryIndex]);
               this.loadSkillList(this.entryIndex, this.statusSkillsPerPage, false);
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_B_PRESSED:
         switch(this.statusMode) {
         case 1:
            if(this.cheatEnabled) {
               // Level up, capped at the member's maxLevel; the same rebuild as level down
               // follows.
               int level = this.entries[this.entryIndex].level;
               ++level;
               if(level > this.entries[this.entryIndex].maxLevel) {
                  level = this.entries[this.entryIndex].maxLevel;
               }

               refreshEntry(level, this.entries[this.entryIndex]);
               this.loadSkillList(this.entryIndex, this.statusSkillsPerPage, false);
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_C_PRESSED:
         switch(this.statusMode) {
         case 1:
         case 2:
            // Assigning page instead of calling setPage(0) keeps menuIndex on the stats command.
            // releasePage(1) drops the stats background.
            this.page = 0;
            this.releasePage((byte)1);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   private void handleSkillKey(int keyMask) {
      // While BattleCanvas.integrityOk14() returns true, this handler ignores every key.
      if(BattleCanvas.integrityOk14()) {
         return;
      }

      switch(keyMask) {
      case GameCanvas.UP_PRESSED:
         switch(this.skillMode) {
         case 0:
            --this.entryIndex;
            if(this.entryIndex < 0) {
               this.entryIndex = this.entryCount - 1;
            }
            break;
         case 1:
            // Up moves back one grid row by subtracting the column count and stops at cell 0.
            // Example with two columns and 11 per page: cell 12 becomes 10, which is on page 10 /
            // 11 = 0.
            this.cellIndex -= this.skillColumns;
            if(this.cellIndex < 0) {
               this.cellIndex = 0;
               this.skillPage = 0;
            } else {
               this.skillPage = this.cellIndex / this.skillsPerPage;
            }
            break;
         case 2:
            --this.targetIndex;
            if(this.targetIndex < 0) {
               this.targetIndex = this.entryCount - 1;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.LEFT_PRESSED:
         switch(this.skillMode) {
         case 0:
            break;
         case 1:
            --this.cellIndex;
            if(this.cellIndex < 0) {
               this.cellIndex = 0;
               this.skillPage = 0;
            } else {
               this.skillPage = this.cellIndex / this.skillsPerPage;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.RIGHT_PRESSED:
         switch(this.skillMode) {
         case 0:
            break;
         case 1:
            ++this.cellIndex;
            // Right stops on the last cell and pins the page to the last one. Left, above, stops
            // on cell 0 and page 0.
            if(this.cellIndex > this.cellCount - 1) {
               this.cellIndex = this.cellCount - 1;
               this.skillPage = this.skillPageCount - 1;
            } else {
               this.skillPage = this.cellIndex / this.skillsPerPage;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.DOWN_PRESSED:
         switch(this.skillMode) {
         case 0:
            ++this.entryIndex;
            if(this.entryIndex > this.entryCount - 1) {
               this.entryIndex = 0;
            }
            break;
         case 1:
            this.cellIndex += this.skillColumns;
            if(this.cellIndex > this.cellCount - 1) {
               this.cellIndex = this.cellCount - 1;
               this.skillPage = this.skillPageCount - 1;
            } else {
               this.skillPage = this.cellIndex / this.skillsPerPage;
            }
            break;
         case 2:
            ++this.targetIndex;
            if(this.targetIndex > this.entryCount - 1) {
               this.targetIndex = 0;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.FIRE_PRESSED:
         switch(this.skillMode) {
         case 0:
            this.skillMode = 1;
            // The grid is entered with filterSkills true, so only skills whose useScope is 0 or 2
            // are listed, and the cursor starts at cell 0.
            this.loadSkillList(this.entryIndex, this.skillsPerPage, true);
            break;
         case 1:
            this.selectSkill();
            break;
         case 2:
            // Fire in target mode applies the skill. targetKind 1 or 3 affects targetIndex only; 2
            // or 4 affects every member.
            if(this.currentSkill == null) {
               return;
            }

            if(this.currentSkill.targetKind == 1 || this.currentSkill.targetKind == 3) {
               this.applyAction(this.entries[this.targetIndex], (byte)2);
            } else if(this.currentSkill.targetKind == 2 || this.currentSkill.targetKind == 4) {
               for(int i = 0; i < this.entryCount; ++i) {
                  this.applyAction(this.entries[i], (byte)2);
               }
            }

            // MP is taken from the acting member after the effect. selectSkill already checked
            // that the member's mp covers mpCost, and applyAction with kind 2 never changes mp.
            this.entries[this.entryIndex].mp -= this.currentSkill.mpCost;
            this.actionTimer = 10;
            // Mode 3 keeps the target page up for 10 frames, so the changed HP bars show before
            // updatePage returns to the grid.
            this.skillMode = 3;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_A_PRESSED:
         switch(this.skillMode) {
         case 1:
            // A and B jump one page back or forward and place the cursor on that page's first
            // cell; for example, page 1 at 11 per page gives cell 11.
            --this.skillPage;
            if(this.skillPage < 0) {
               this.skillPage = 0;
            }

            this.cellIndex = this.skillPage * this.skillsPerPage;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_B_PRESSED:
         switch(this.skillMode) {
         case 1:
            ++this.skillPage;
            if(this.skillPage > this.skillPageCount - 1) {
               this.skillPage = this.skillPageCount - 1;
            }

            this.cellIndex = this.skillPage * this.skillsPerPage;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_C_PRESSED:
         switch(this.skillMode) {
         case 0:
            // Cancel steps back one level: from target picking to the grid, from the grid to
            // member picking, and from there to page 0 with menuIndex kept.
            this.page = 0;
            this.releasePage((byte)2);
            break;
         case 1:
            this.skillMode = 0;
            break;
         case 2:
            this.skillMode = 1;
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   private void handleInventoryKey(int keyMask) {
      switch(keyMask) {
      case GameCanvas.UP_PRESSED:
         switch(this.inventoryMode) {
         case 0:
            // While the hint popup is up, each of these keys only closes it and leaves the cursor
            // where it was.
            if(this.messageShown) {
               this.messageShown = false;
            } else {
               --this.rowCursor;
               if(this.rowCursor < 0) {
                  this.rowCursor = 0;
                  this.rowPage = 0;
               } else {
                  this.rowPage = this.rowCursor / this.rowsPerPage;
               }
            }
            break;
         case 1:
            --this.targetIndex;
            if(this.targetIndex < 0) {
               this.targetIndex = this.entryCount - 1;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.LEFT_PRESSED:
         switch(this.inventoryMode) {
         case 0:
            if(this.messageShown) {
               this.messageShown = false;
            } else {
               // Left and right jump a whole page and put the cursor on that page's first row,
               // clamped to pages 0..pageTotal-1.
               --this.rowPage;
               if(this.rowPage < 0) {
                  this.rowPage = 0;
               }

               this.rowCursor = this.rowPage * this.rowsPerPage;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.RIGHT_PRESSED:
         switch(this.inventoryMode) {
         case 0:
            if(this.messageShown) {
               this.messageShown = false;
            } else {
               ++this.rowPage;
               if(this.rowPage > this.pageTotal - 1) {
                  this.rowPage = this.pageTotal - 1;
               }

               this.rowCursor = this.rowPage * this.rowsPerPage;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.DOWN_PRESSED:
         switch(this.inventoryMode) {
         case 0:
            if(this.messageShown) {
               this.messageShown = false;
            } else {
               ++this.rowCursor;
               // Down stops on the last item and pins the page to the last one instead of
               // wrapping.
               if(this.rowCursor > this.maxRow) {
                  this.rowCursor = this.maxRow;
                  this.rowPage = this.pageTotal - 1;
               } else {
                  this.rowPage = this.rowCursor / this.rowsPerPage;
               }
            }
            break;
         case 1:
            ++this.targetIndex;
            if(this.targetIndex > this.entryCount - 1) {
               this.targetIndex = 0;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.FIRE_PRESSED:
         switch(this.inventoryMode) {
         case 0:
            if(this.messageShown) {
               this.messageShown = false;
            } else {
               this.selectItem();
            }
            break;
         case 1:
            // Applies currentItem: targetKind 1 or 3 affects targetIndex only, 2 or 4 affects
            // every member. Then one unit is removed from the inventory. The visible list is only
            // rebuilt when actionTimer runs out.
            if(this.currentItem.targetKind == 1 || this.currentItem.targetKind == 3) {
               this.applyAction(this.entries[this.targetIndex], (byte)3);
            } else if(this.currentItem.targetKind == 2 || this.currentItem.targetKind == 4) {
               for(int i = 0; i < this.entryCount; ++i) {
                  this.applyAction(this.entries[i], (byte)3);
               }
            }

            this.inventory.removeItem(this.currentItem.id, 1);
            this.actionTimer = 10;
            this.inventoryMode = 2;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_A_PRESSED:
      case GameCanvas.GAME_B_PRESSED:
         break;
      case GameCanvas.GAME_C_PRESSED:
         switch(this.inventoryMode) {
         case 0:
            if(this.messageShown) {
               this.messageShown = false;
            } else {
               this.page = 0;
               this.releasePage((byte)3);
            }
            break;
         case 1:
            this.inventoryMode = 0;
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_D_PRESSED:
         // D opens the sort popup, which blocks until fire or cancel.
         this.runSortMenu();
         break;
      default:
         break;
      }

   }

   private void handleEquipmentKey(int keyMask) {
      switch(keyMask) {
      case GameCanvas.UP_PRESSED:
         switch(this.equipmentMode) {
         case 0:
            --this.entryIndex;
            if(this.entryIndex < 0) {
               this.entryIndex = this.entryCount - 1;
            }
            break;
         case 1:
            // Up and down wrap the slot cursor over equipMenuRows rows.
            --this.slotIndex;
            if(this.slotIndex < 0) {
               this.slotIndex = equipMenuRows - 1;
            }
            break;
         case 2:
            --this.candidateIndex;
            if(this.candidateIndex < 0) {
               this.candidateIndex = 0;
               this.candidatePage = 0;
            } else {
               this.candidatePage = this.candidateIndex / this.candidatesPerPage;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.LEFT_PRESSED:
         switch(this.equipmentMode) {
         case 0:
            break;
         case 1:
            --this.entryIndex;
            if(this.entryIndex < 0) {
               this.entryIndex = this.entryCount - 1;
            }

            // Changing member in slot mode must reload equippedItems, because the list only holds
            // the viewed member's slots.
            this.loadEquippedItems(this.entryIndex);
            break;
         default:
            break;
         }
         break;
      case GameCanvas.RIGHT_PRESSED:
         switch(this.equipmentMode) {
         case 0:
            break;
         case 1:
            ++this.entryIndex;
            if(this.entryIndex > this.entryCount - 1) {
               this.entryIndex = 0;
            }

            this.loadEquippedItems(this.entryIndex);
            break;
         default:
            break;
         }
         break;
      case GameCanvas.DOWN_PRESSED:
         switch(this.equipmentMode) {
         case 0:
            ++this.entryIndex;
            if(this.entryIndex > this.entryCount - 1) {
               this.entryIndex = 0;
            }
            break;
         case 1:
            ++this.slotIndex;
            if(this.slotIndex > equipMenuRows - 1) {
               this.slotIndex = 0;
            }
            break;
         case 2:
            ++this.candidateIndex;
            if(this.candidateIndex >= this.candidateCount) {
               this.candidateIndex = this.candidateCount - 1;
               this.candidatePage = this.candidatePageCount - 1;
            } else {
               this.candidatePage = this.candidateIndex / this.candidatesPerPage;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.FIRE_PRESSED:
         switch(this.equipmentMode) {
         case 0:
            break;
         case 1:
            // Builds this member's candidates for the slot and derives the page count by rounding
            // up. For example, 9 candidates at 4 per page give 2 + 1 = 3 pages, while 0 candidates
            // give 0 pages and an empty popup.
            this.loadEquipCandidates(this.entryIndex, this.slotIndex);
            this.candidateIndex = 0;
            this.candidateCount = this.equipCandidates.size();
            this.candidatePage = 0;
            this.candidatePageCount = this.candidateCount / this.candidatesPerPage;
            if(this.candidateCount % this.candidatesPerPage != 0) {
               ++this.candidatePageCount;
            }

            this.listActive = true;
            this.equipmentMode = 2;
            break;
         case 2:
            if(this.equipCandidates.size() > 0) {
               // A candidate whose requiredLevel is above the member's level shows a popup and the
               // list stays open. Otherwise the old item returns to the inventory, the new one is
               // worn, HP and MP are clamped to the current maxima, and the view goes back to the
               // slot list with the slots reloaded.
               if(this.entries[this.entryIndex].level < ((CameraView)this.equipCandidates.elementAt(this.candidateIndex)).requiredLevel) {
                  this.showText(TextResources.getLevelTooLowText(), 4);
                  break;
               }

               equipItem(this.entries[this.entryIndex], this.inventory, this.slotIndex, ((CameraView)this.equipCandidates.elementAt(this.candidateIndex)).id);
               clampStats(this.entries[this.entryIndex]);
               this.listActive = false;
               this.equipmentMode = 1;
               this.loadEquippedItems(this.entryIndex);
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_C_PRESSED:
         switch(this.equipmentMode) {
         case 0:
         case 1:
            // Cancel from slot mode returns to page 0 with menuIndex kept; from the popup it only
            // closes the list.
            this.page = 0;
            this.releasePage((byte)4);
            break;
         case 2:
            this.listActive = false;
            this.equipmentMode = 1;
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   private void handleSystemKey(int keyMask) {
      switch(keyMask) {
      case GameCanvas.UP_PRESSED:
         switch(this.systemMode) {
         case 0:
            --this.optionIndex;
            if(this.optionIndex < 0) {
               // Up and down wrap over the option labels, so the row count follows
               // optionLabels.length.
               this.optionIndex = optionLabels.length - 1;
            }
            break;
         case 1:
         case 2:
            // In key help (mode 1) and credits (mode 2), up and down scroll one line at a time,
            // clamped to 0..maxScroll.
            --this.scrollY;
            if(this.scrollY < 0) {
               this.scrollY = 0;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.LEFT_PRESSED:
         switch(this.systemMode) {
         case 0:
            switch(this.optionIndex) {
            case 1:
               // Volume is only handled on option row 1. Each call passes getVolume() shifted by
               // the current step; for example, three left presses in a row pass offsets -1, -2
               // and -3.
               this.volumeUpStep = 0;
               ++this.volumeDownStep;
               OptionsMenu.applyVolume(StageMap.musicPlayer, OptionsMenu.getVolume() - this.volumeDownStep);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.RIGHT_PRESSED:
         switch(this.systemMode) {
         case 0:
            switch(this.optionIndex) {
            case 1:
               ++this.volumeUpStep;
               this.volumeDownStep = 0;
               OptionsMenu.applyVolume(StageMap.musicPlayer, OptionsMenu.getVolume() + this.volumeUpStep);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.DOWN_PRESSED:
         switch(this.systemMode) {
         case 0:
            ++this.optionIndex;
            if(this.optionIndex > optionLabels.length - 1) {
               this.optionIndex = 0;
            }
            break;
         case 1:
         case 2:
            ++this.scrollY;
            if(this.scrollY > this.maxScroll) {
               this.scrollY = this.maxScroll;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.FIRE_PRESSED:
         switch(this.systemMode) {
         case 0:
            switch(this.optionIndex) {
            // Fire on row 0 switches sound, rows 2 and 3 open scrolling text at its first line,
            // row 4 shows the version lines, and rows 5 and 6 end the menu before handing over to
            // GameEngine.
            case 0:
               this.soundOn = !this.soundOn;
               OptionsMenu.setSoundOn(this.soundOn);
               break;
            case 1:
               break;
            case 2:
               this.systemMode = 1;
               this.scrollY = 0;
               // maxScroll is the number of lines that do not fit in visibleRows. The text needs
               // at least visibleRows lines, because paintSystemPage always draws that many.
               this.maxScroll = keyHelpLines.length - this.visibleRows;
               break;
            case 3:
               this.scrollY = 0;
               this.maxScroll = creditsLines.length - this.visibleRows;
               this.systemMode = 2;
               break;
            case 4:
               this.systemMode = 3;
               break;
            case 5:
               this.quit = true;
               GameEngine.instance.openSaveScreen();
               break;
            case 6:
               this.quit = true;
               GameEngine.instance.quitToTitle(false);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      case GameCanvas.GAME_C_PRESSED:
         switch(this.systemMode) {
         case 0:
            this.page = 0;
            this.releasePage((byte)5);
            break;
         case 1:
         case 2:
         case 3:
            this.systemMode = 0;
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   private void updatePage() {
      // Paints the frame for the current page and mode and advances the timed modes. Mode 0 on the
      // stats, skill and equipment pages reuses paintMenuPage, where the member list is
      // highlighted.
      switch(this.page) {
      case 0:
         this.paintMenuPage();
         break;
      case 1:
         switch(this.statusMode) {
         case 0:
            this.paintMenuPage();
            break;
         case 1:
            this.paintStatusPage();
            break;
         case 2:
            this.paintStatusSkills();
            break;
         default:
            break;
         }
         break;
      case 2:
         switch(this.skillMode) {
         case 0:
            this.paintMenuPage();
            break;
         case 1:
            this.paintSkillUsePage();
            break;
         case 2:
            this.paintTargetPage();
            break;
         case 3:
            this.paintTargetPage();
            // Counts down the 10 frames set by fire; at 0 the skill grid returns, still on the
            // same cell.
            --this.actionTimer;
            if(this.actionTimer == 0) {
               this.skillMode = 1;
            }
            break;
         default:
            break;
         }
         break;
      case 3:
         switch(this.inventoryMode) {
         case 0:
            this.paintInventoryPage();
            break;
         case 1:
            this.paintTargetPage();
            break;
         case 2:
            this.paintTargetPage();
            // When the countdown ends, the list is rebuilt so that used-up stacks disappear and
            // counts update; this also resets the cursor to row 0.
            --this.actionTimer;
            if(this.actionTimer == 0) {
               this.inventoryMode = 0;
               this.loadInventoryItems();
            }
            break;
         default:
            break;
         }
         break;
      case 4:
         switch(this.equipmentMode) {
         case 0:
            this.paintMenuPage();
            break;
         case 1:
         case 2:
            this.paintEquipDetail();
            break;
         default:
            break;
         }
         break;
      case 5:
         this.paintSystemPage();
         break;
      default:
         break;
      }

   }

   private void paintCommandBar() {
      Sprite bar;
      // Away from page 0, the locked frame marks the open command; on page 0, the select frame
      // follows the cursor. x is commandBarLayout[0] + menuIndex * commandBarLayout[2].
      if(this.page != 0) {
         this.commandLockSprite.setFrame(this.menuIndex);
         this.commandLockSprite.setPosition(commandBarLayout[0] + this.menuIndex * commandBarLayout[2], commandBarLayout[1]);
         bar = this.commandLockSprite;
      } else {
         this.commandSelectSprite.setFrame(this.menuIndex);
         this.commandSelectSprite.setPosition(commandBarLayout[0] + this.menuIndex * commandBarLayout[2], commandBarLayout[1]);
         bar = this.commandSelectSprite;
      }

      bar.paint(this.graphics);
   }

   private void paintEntry(int index, int selected, int rowY, int portraitOffsetX, int portraitOffsetY, int iconOffsetX, int iconOffsetY, boolean highlight) {
      // Draws one member row at offset rowY. With highlight on and index equal to selected, it
      // draws the band, the portrait shifted by selectedPortraitOffset and the cursor; otherwise
      // it draws the portrait at the given offsets. Callers pass selected -1 to show a plain row.
      if(highlight && index == selected) {
         this.graphics.drawRGB(this.entryHighlightPixels, 0, this.entryHighlightWidth, highlightX, highlightY + rowY, this.entryHighlightWidth, this.entryHighlightHeight, true);
         this.entrySprites[index].setPosition(entryLayout[0] + selectedPortraitOffset, entryLayout[1] + rowY);
         this.entrySprites[index].paint(this.graphics);
         this.cursorSprite.setPosition(cursorX, cursorY + rowY);
         this.cursorSprite.paint(this.graphics);
      } else {
         this.entrySprites[index].setPosition(entryLayout[0] + portraitOffsetX, entryLayout[1] + rowY + portraitOffsetY);
         this.entrySprites[index].paint(this.graphics);
      }

      this.stateBarSprite.setPosition(entryLayout[4], entryLayout[5] + rowY);
      this.stateBarSprite.paint(this.graphics);
      if(this.entryIcons[index] != null) {
         this.entryIcons[index].setPosition(entryLayout[2] + iconOffsetX, entryLayout[3] + rowY + iconOffsetY);
         this.entryIcons[index].paint(this.graphics);
      }

      this.paintEntryText(index, rowY);
   }

   private void paintEntryText(int index, int offset) {
      // All values are right-aligned at their layout points. HP and MP each get a gauge scaled to
      // getMaxHp(0) and getMaxMp().
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[index].hp, entryLayout[6], entryLayout[7] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[index].getMaxHp(0), entryLayout[8], entryLayout[9] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
      drawGauge(this.graphics, this.redBarSprite, this.entries[index].hp, this.entries[index].getMaxHp(0), entryLayout[10], entryLayout[11] + offset, gaugeWidth);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[index].mp, entryLayout[12], entryLayout[13] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[index].getMaxMp(), entryLayout[14], entryLayout[15] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
      drawGauge(this.graphics, this.blueBarSprite, this.entries[index].mp, this.entries[index].getMaxMp(), entryLayout[16], entryLayout[17] + offset, gaugeWidth);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[index].level, entryLayout[18], entryLayout[19] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[index].exp, entryLayout[20], entryLayout[21] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.redNumberSprite, this.entries[index].expToNext, entryLayout[22], entryLayout[23] + offset, digitGap[0], Graphics.TOP | Graphics.RIGHT);
   }

   private void paintMenuPage() {
      this.initBgSprite.paint(this.graphics);
      this.paintCommandBar();

      for(int i = 0; i < this.entries.length; ++i) {
         int rowY = entryRowHeight * i;
         // The highlight is only on when page is not 0, so the cursor band shows while picking a
         // member for a screen but not on the command row.
         this.paintEntry(i, this.entryIndex, rowY, 0, 0, 0, 0, this.page != 0);
      }

      // Money is shown only on the command row itself, not when this painter serves another page's
      // mode 0.
      if(this.page == 0) {
         this.moneyBarSprite.setPosition(moneyBarLayout[0], moneyBarLayout[1]);
         this.moneyBarSprite.paint(this.graphics);
         this.paintNumber(this.graphics, this.whiteNumberSprite, this.inventory.money, moneyBarLayout[2], moneyBarLayout[3], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      }

   }

   private void paintStatusPage() {
      this.stateBgSprite.paint(this.graphics);
      this.paintCommandBar();
      this.paintEntry(this.entryIndex, -1, 0, 0, 0, 0, 0, false);
      if(this.cheatEnabled) {
         this.graphics.drawString(this.entries[this.entryIndex].inParty?"Yes":"No", 11 + baseX, 66 + baseY, Graphics.TOP | Graphics.LEFT);
      }

      this.paramsSprite.paint(this.graphics);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getStrength(), paramsLayout[2], paramsLayout[3], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getStamina(), paramsLayout[4], paramsLayout[5], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getWisdom(), paramsLayout[6], paramsLayout[7], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getSpeed(), paramsLayout[8], paramsLayout[9], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getDefense(), paramsLayout[10], paramsLayout[11], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getAccuracy(), paramsLayout[12], paramsLayout[13], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getEvasion(), paramsLayout[14], paramsLayout[15], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getAttack(), paramsLayout[16], paramsLayout[17], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getPower(), paramsLayout[18], paramsLayout[19], digitGap[0], Graphics.TOP | Graphics.RIGHT);

      for(int i = 0; i < equipSlotCount; ++i) {
         this.itemIconSprite.setFrame(i);
         this.itemIconSprite.setPosition(equipListLayout[0][0], equipListLayout[0][1] + i * equipListLayout[0][2]);
         this.itemIconSprite.paint(this.graphics);
         // equippedItems holds null for empty slots, so the icon for every slot is drawn but a
         // name only where an item is worn.
         if(this.equippedItems.size() > 0) {
            this.graphics.setColor(textColor);
            if(this.equippedItems.elementAt(i) != null) {
               this.graphics.drawString(((CameraView)this.equippedItems.elementAt(i)).name, equipListLayout[1][0], equipListLayout[1][1] + i * equipListLayout[1][2], Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      this.upDownSprite.setFrame(1);
      // blinkTimer grows each frame, and after more than blinkPeriod frames the down arrow moves
      // between y 185 and 183. Its position is only set when the timer fires, which is why setPage
      // starts the timer at blinkPeriod.
      if(!this.arrowPhase) {
         ++this.blinkTimer;
         if(this.blinkTimer > blinkPeriod) {
            this.upDownSprite.setPosition(132 + baseX, 185 + baseY);
            this.arrowPhase = true;
            this.blinkTimer = 0;
         }
      } else {
         ++this.blinkTimer;
         if(this.blinkTimer > blinkPeriod) {
            this.upDownSprite.setPosition(132 + baseX, 183 + baseY);
            this.arrowPhase = false;
            this.blinkTimer = 0;
         }
      }

      this.upDownSprite.paint(this.graphics);
      this.commandSelectSprite.setFrame(1);
      this.commandSelectSprite.setPosition(148 + baseX, 183 + baseY);
      this.commandSelectSprite.paint(this.graphics);
   }

   private void paintStatusSkills() {
      this.stateBgSprite.paint(this.graphics);
      this.paintCommandBar();
      this.paintEntry(this.entryIndex, -1, 0, 0, 0, 0, 0, false);
      this.paintGrid(this.graphics, this.skills, -1, this.skillPage, this.statusSkillsPerPage, this.skillPageCount, this.skillColumns, skillListLayout[2], skillListLayout[3], skillColumnStep, skillRowStep);
      this.paintSpriteGrid(this.graphics, this.skills, this.skillIconSprite, this.skillPage, this.statusSkillsPerPage, this.skillPageCount, this.skillColumns, skillListLayout[0], skillListLayout[1], skillColumnStep, skillRowStep);
      // skillPage is never below 0 while this mode is drawn, so the up arrow always shows, because
      // up on the first page leads back to the stats view.
      if(this.skillPage >= 0) {
         this.upDownSprite.setFrame(0);
         if(!this.arrowPhase) {
            this.upDownSprite.setPosition(skillListLayout[4], skillListLayout[5]);
         } else {
            this.upDownSprite.setPosition(skillListLayout[6], skillListLayout[7]);
         }

         this.upDownSprite.paint(this.graphics);
      }

      if(this.skillPage < this.skillPageCount - 1) {
         this.upDownSprite.setFrame(1);
         if(!this.arrowPhase) {
            this.upDownSprite.setPosition(skillListLayout[8], skillListLayout[9]);
         } else {
            this.upDownSprite.setPosition(skillListLayout[10], skillListLayout[11]);
         }

         this.upDownSprite.paint(this.graphics);
      }

      // Here the phase changes before the timer is incremented, unlike paintStatusPage; the arrows
      // move between the two layout positions given for each.
      if(!this.arrowPhase) {
         if(this.blinkTimer > blinkPeriod) {
            this.arrowPhase = true;
            this.blinkTimer = 0;
         }
      } else if(this.blinkTimer > blinkPeriod) {
         this.arrowPhase = false;
         this.blinkTimer = 0;
      }

      ++this.blinkTimer;
   }

   private void paintSkillUsePage() {
      this.skillBgSprite.paint(this.graphics);
      this.paintCommandBar();
      this.paintEntry(this.entryIndex, -1, 0, 0, 0, 0, 0, false);
      if(this.cellCount > 0) {
         int dx;
         int dy;
         if(this.skillColumns == 2) {
            // cellIndex % skillsPerPage is the cell's place on its page. With two columns, its
            // remainder by 2 gives the column and half of it gives the row. Example: 11 per page
            // and cellIndex 14 give place 3, so column 1 and row 1, hence dx = skillGridColumnStep
            // and dy = skillGridRowStep.
            dx = this.cellIndex % this.skillsPerPage % 2 * skillGridColumnStep;
            dy = this.cellIndex % this.skillsPerPage / 2 * skillGridRowStep;
         } else {
            dx = 0;
            dy = this.cellIndex % this.skillsPerPage * skillGridRowStep;
         }

         this.graphics.drawRGB(this.skillHighlightPixels, 0, this.skillHighlightWidth, skillGridLayout[0] + dx, skillGridLayout[1] + dy, this.skillHighlightWidth, this.skillHighlightHeight, true);
         this.paintGrid(this.graphics, this.skills, this.cellIndex, this.skillPage, this.skillsPerPage, this.skillPageCount, this.skillColumns, skillGridLayout[4], skillGridLayout[5], skillGridColumnStep, skillGridRowStep);
         this.paintSpriteGrid(this.graphics, this.skills, this.skillIconSprite, this.skillPage, this.skillsPerPage, this.skillPageCount, this.skillColumns, skillGridLayout[2], skillGridLayout[3], skillGridColumnStep, skillGridRowStep);
         // Shows the MP cost of the skill under the cursor; this only happens when at least one
         // skill is listed.
         this.paintNumber(this.graphics, this.redNumberSprite, ((Skill)this.skills.elementAt(this.cellIndex)).mpCost, skillGridLayout[10], skillGridLayout[11], digitGap[0], Graphics.TOP | Graphics.LEFT);
      }

      if(this.skillPage > 0) {
         this.paintNumber(this.graphics, this.blueNumberSprite, 7, skillGridLayout[12] + 2, skillGridLayout[13] + 7, digitGap[0], Graphics.TOP | Graphics.LEFT);
         this.upDownSprite.setFrame(0);
         this.upDownSprite.setPosition(skillGridLayout[12], skillGridLayout[13]);
         this.upDownSprite.paint(this.graphics);
      }

      if(this.skillPage < this.skillPageCount - 1) {
         this.paintNumber(this.graphics, this.blueNumberSprite, 9, skillGridLayout[14] + 2, skillGridLayout[15] - 7, digitGap[0], Graphics.TOP | Graphics.LEFT);
         this.upDownSprite.setFrame(1);
         this.upDownSprite.setPosition(skillGridLayout[14], skillGridLayout[15]);
         this.upDownSprite.paint(this.graphics);
      }

   }

   private void paintInventoryPage() {
      this.itemBgSprite.paint(this.graphics);
      this.paintCommandBar();
      if(this.inventoryItems.size() > 0) {
         // The band and cursor sit on rowCursor % rowsPerPage, the cursor's row within the current
         // page.
         this.graphics.drawRGB(this.rowHighlightPixels, 0, this.rowHighlightWidth, itemListLayout[0], itemListLayout[1] + this.rowCursor % this.rowsPerPage * rowHeight, this.rowHighlightWidth, this.rowHighlightHeight, true);
         this.paintSpriteGrid(this.graphics, this.inventoryItems, this.itemIconSprite, this.rowPage, this.rowsPerPage, this.pageTotal, 1, itemListLayout[2], itemListLayout[3], 0, rowHeight);
         this.paintSelectList(this.graphics, this.inventoryItems, this.rowCursor, this.rowPage, this.rowsPerPage, this.pageTotal, itemListLayout[4], itemListLayout[5], rowHeight);
         this.paintNameList(this.graphics, this.inventoryCounts, 1, this.rowCursor, this.rowPage, this.rowsPerPage, this.pageTotal, itemListLayout[6], itemListLayout[7], rowHeight, false);
         this.cursorSprite.setPosition(itemListLayout[8], itemListLayout[9] + this.rowCursor % this.rowsPerPage * rowHeight);
         this.cursorSprite.paint(this.graphics);
         // While the hint popup is shown, painting stops here, so the page arrows are hidden under
         // it.
         if(this.messageShown) {
            this.subSprite.setPosition(popupLayout[0][0], popupLayout[0][1]);
            this.subSprite.paint(this.graphics);
            this.graphics.setColor(textColor);
            this.graphics.drawString(TextResources.getUseEquipHintText(), popupLayout[0][0] + 3, popupLayout[0][1] + 17, Graphics.TOP | Graphics.LEFT);
            return;
         }

         // Arrows appear only when there is more than one page: on the first page down only, on
         // the last page up only, and both in between. Both arrows advance the same blinkTimer.
         if(this.pageTotal > 1) {
            boolean showDown = false;
            boolean showUp = false;
            if(this.rowPage != 0) {
               if(this.rowPage == this.pageTotal - 1) {
                  showUp = true;
               } else {
                  showUp = true;
                  showDown = true;
               }
            } else {
               showDown = true;
            }

            if(showDown) {
               this.upDownSprite.setFrame(1);
               if(!this.downArrowBlink) {
                  this.upDownSprite.setPosition(84 + baseX, 162 + baseY);
                  ++this.blinkTimer;
                  if(this.blinkTimer > blinkPeriod) {
                     this.downArrowBlink = true;
                     this.blinkTimer = 0;
                  }
               } else {
                  this.upDownSprite.setPosition(84 + baseX, 164 + baseY);
                  ++this.blinkTimer;
                  if(this.blinkTimer > blinkPeriod) {
                     this.downArrowBlink = false;
                     this.blinkTimer = 0;
                  }
               }

               this.upDownSprite.paint(this.graphics);
            }

            if(showUp) {
               this.upDownSprite.setFrame(0);
               if(!this.upArrowBlink) {
                  this.upDownSprite.setPosition(84 + baseX, 22 + baseY);
                  ++this.blinkTimer;
                  if(this.blinkTimer > blinkPeriod) {
                     this.upArrowBlink = true;
                     this.blinkTimer = 0;
                  }
               } else {
                  this.upDownSprite.setPosition(84 + baseX, 24 + baseY);
                  ++this.blinkTimer;
                  if(this.blinkTimer > blinkPeriod) {
                     this.upArrowBlink = false;
                     this.blinkTimer = 0;
                  }
               }

               this.upDownSprite.paint(this.graphics);
            }
         }
      }

   }

   private void paintEquipDetail() {
      this.equipBgSprite.paint(this.graphics);
      this.paintCommandBar();
      this.paintEntry(this.entryIndex, -1, 0, 0, 0, 0, 0, false);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getAttack(), equipStatsLayout[0], equipStatsLayout[1], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.paintNumber(this.graphics, this.whiteNumberSprite, this.entries[this.entryIndex].getPower(), equipStatsLayout[2], equipStatsLayout[3], digitGap[0], Graphics.TOP | Graphics.RIGHT);
      this.graphics.drawRGB(this.rowHighlightPixels, 0, this.rowHighlightWidth, equipSlotLayout[0], equipSlotLayout[1] + this.slotIndex * rowHeight, this.rowHighlightWidth, this.rowHighlightHeight, true);

      for(int i = 0; i < equipMenuRows; ++i) {
         this.itemIconSprite.setFrame(i);
         this.itemIconSprite.setPosition(equipSlotLayout[2], equipSlotLayout[3] + i * rowHeight);
         this.itemIconSprite.paint(this.graphics);
         if(this.equippedItems.size() > 0) {
            if(i == this.slotIndex) {
               // The slot's description scrolls only while the candidate list is closed; with the
               // list open, the candidate's description is shown instead.
               if(this.equippedItems.elementAt(i) != null && !this.listActive) {
                  this.graphics.setColor(descriptionColor);
                  CameraView equipped = (CameraView)this.equippedItems.elementAt(this.slotIndex);
                  int length = equipped.description.length();
                  // A change of slot restarts the ticker at its first character.
                  if(this.lastScrollIndex != this.slotIndex) {
                     this.lastScrollIndex = this.slotIndex;
                     this.textScrollPos = 0;
                     this.textScrollStep = 0;
                  }

                  // Descriptions of up to maxChars characters are drawn whole. Longer ones show
                  // maxChars characters from textScrollPos, pushed right by textScrollStep cells
                  // and shortened by the same count. When fewer than maxChars remain, only the
                  // tail is drawn, and from pos = length nothing is drawn. Example with maxChars
                  // 13 and length 20: pos 7 shows characters 7 to 19, pos 8 the last 12, and pos
                  // 20 to 22 nothing.
                  if(length <= this.maxChars) {
                     this.graphics.drawString(equipped.description, descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
                  } else if(length - this.textScrollPos >= this.maxChars) {
                     this.graphics.drawSubstring(equipped.description, this.textScrollPos, this.maxChars - this.textScrollStep, descriptionX + this.textScrollStep * this.charWidth, descriptionY, Graphics.TOP | Graphics.LEFT);
                  } else if(this.textScrollPos < length) {
                     this.graphics.drawSubstring(equipped.description, this.textScrollPos, length - this.textScrollPos - this.textScrollStep, descriptionX + this.textScrollStep * this.charWidth, descriptionY, Graphics.TOP | Graphics.LEFT);
                  }

                  // Scrolls a long description, pausing longer at its start.
                  this.nowTime = BattleCanvas.currentTime();
                  // The first tick waits over 2000 ms while pos and step are both 0; later ticks
                  // wait over 300 ms. Each tick lowers step, or advances pos once step is 0.
                  // Reaching length + 3 restarts at pos 0 with step maxChars - 1, so the text
                  // slides back in from the right one character per tick until step reaches 0 and
                  // the long pause comes again.
                  if(this.nowTime - this.lastScrollTime > 300 + (this.textScrollPos == 0 && this.textScrollStep == 0?1700:0)) {
                     this.lastScrollTime = this.nowTime;
                     --this.textScrollStep;
                     if(this.textScrollStep < 0) {
                        this.textScrollStep = 0;
                        ++this.textScrollPos;
                     }

                     if(this.textScrollPos >= length + 3) {
                        this.textScrollPos = 0;
                        this.textScrollStep = this.maxChars - 1;
                     }
                  }
               }

               this.graphics.setColor(selectedTextColor);
            } else {
               this.graphics.setColor(textColor);
            }

            if(this.equippedItems.elementAt(i) != null) {
               this.graphics.drawString(((CameraView)this.equippedItems.elementAt(i)).name, equipSlotLayout[4], equipSlotLayout[5] + i * rowHeight, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      // In the popup, the cursor moves only when candidates exist; with none, it keeps the last
      // position it was given.
      if(this.listActive) {
         if(this.equipCandidates.size() > 0) {
            this.cursorSprite.setPosition(subCursorX, subCursorY + this.candidateIndex % this.candidatesPerPage * rowHeight);
         }
      } else {
         this.cursorSprite.setPosition(slotCursorX, slotCursorY + this.slotIndex * rowHeight);
      }

      if(this.listActive) {
         this.subSprite.setPosition(popupLayout[1][0], popupLayout[1][1]);
         this.subSprite.paint(this.graphics);
         if(this.equipCandidates.size() > 0) {
            Sprite digits;
            // Compares the candidate with the item now in the chosen slot. A gain gets the plus
            // sign and blue digits, a loss the minus sign and red digits, and no change white
            // digits; the magnitude is always drawn unsigned.
            int attackDelta = statDelta((CameraView)this.equippedItems.elementAt(this.slotIndex), (CameraView)this.equipCandidates.elementAt(this.candidateIndex), 0);
            if(attackDelta > 0) {
               this.plusSprite.setPosition(statDeltaLayout[0][0], statDeltaLayout[0][1]);
               this.plusSprite.paint(this.graphics);
               digits = this.blueNumberSprite;
            } else if(attackDelta == 0) {
               digits = this.whiteNumberSprite;
            } else {
               this.minusSprite.setPosition(statDeltaLayout[0][0], statDeltaLayout[0][1]);
               this.minusSprite.paint(this.graphics);
               digits = this.redNumberSprite;
            }

            this.paintNumber(this.graphics, digits, Math.abs(attackDelta), statDeltaLayout[0][2], statDeltaLayout[0][3], digitGap[0], Graphics.TOP | Graphics.LEFT);
            // Stat 1 makes statDelta compare defenseBonus values for this second figure.
            int powerDelta = statDelta((CameraView)this.equippedItems.elementAt(this.slotIndex), (CameraView)this.equipCandidates.elementAt(this.candidateIndex), 1);
            if(powerDelta > 0) {
               this.plusSprite.setPosition(statDeltaLayout[1][0], statDeltaLayout[1][1]);
               this.plusSprite.paint(this.graphics);
               digits = this.blueNumberSprite;
            } else if(powerDelta == 0) {
               digits = this.whiteNumberSprite;
            } else {
               this.minusSprite.setPosition(statDeltaLayout[1][0], statDeltaLayout[1][1]);
               this.minusSprite.paint(this.graphics);
               digits = this.redNumberSprite;
            }

            this.paintNumber(this.graphics, digits, Math.abs(powerDelta), statDeltaLayout[1][2], statDeltaLayout[1][3], digitGap[0], Graphics.TOP | Graphics.LEFT);
            // The candidate names use the level dimming of paintNameList, so items the member
            // cannot wear yet are shown as such before fire is pressed.
            this.paintNameList(this.graphics, this.equipCandidates, 0, this.candidateIndex, this.candidatePage, this.candidatesPerPage, this.candidatePageCount, popupLayout[1][0] + 8, popupLayout[1][1] + 4, rowHeight, true);
            // Same arrow rule as the item list (first page down only, last page up only, both in
            // between), placed at the popup's edge.
            if(this.candidatePageCount > 1) {
               boolean showDown = false;
               boolean showUp = false;
               if(this.candidatePage != 0) {
                  if(this.candidatePage == this.candidatePageCount - 1) {
                     showUp = true;
                  } else {
                     showUp = true;
                     showDown = true;
                  }
               } else {
                  showDown = true;
               }

               if(showDown) {
                  this.upDownSprite.setFrame(1);
                  if(!this.downArrowBlink) {
                     this.upDownSprite.setPosition(154 + baseX, 174 + baseY);
                     ++this.blinkTimer;
                     if(this.blinkTimer > blinkPeriod) {
                        this.downArrowBlink = true;
                        this.blinkTimer = 0;
                     }
                  } else {
                     this.upDownSprite.setPosition(154 + baseX, 176 + baseY);
                     ++this.blinkTimer;
                     if(this.blinkTimer > blinkPeriod) {
                        this.downArrowBlink = false;
                        this.blinkTimer = 0;
                     }
                  }

                  this.upDownSprite.paint(this.graphics);
               }

               if(showUp) {
                  this.upDownSprite.setFrame(0);
                  if(!this.upArrowBlink) {
                     this.upDownSprite.setPosition(154 + baseX, 114 + baseY);
                     ++this.blinkTimer;
                     if(this.blinkTimer > blinkPeriod) {
                        this.upArrowBlink = true;
                        this.blinkTimer = 0;
                     }
                  } else {
                     this.upDownSprite.setPosition(154 + baseX, 116 + baseY);
                     ++this.blinkTimer;
                     if(this.blinkTimer > blinkPeriod) {
                        this.upArrowBlink = false;
                        this.blinkTimer = 0;
                     }
                  }

                  this.upDownSprite.paint(this.graphics);
               }
            }
         }
      }

      this.cursorSprite.paint(this.graphics);
   }

   private void paintSystemPage() {
      this.systemBgSprite.paint(this.graphics);
      this.paintCommandBar();
      if(this.systemMode == 0) {
         // Option rows are one rowHeight apart, and the band and cursor follow optionIndex.
         this.graphics.drawRGB(this.rowHighlightPixels, 0, this.rowHighlightWidth, systemLayout[6], systemLayout[7] + this.optionIndex * rowHeight, this.rowHighlightWidth, this.rowHighlightHeight, true);
         this.cursorSprite.setPosition(systemLayout[6], systemLayout[7] + this.optionIndex * rowHeight);
         this.cursorSprite.paint(this.graphics);
         this.graphics.setColor(textColor);

         for(int i = 0; i < optionLabels.length; ++i) {
            this.graphics.drawString(optionLabels[i], systemLayout[0], systemLayout[1] + i * rowHeight, Graphics.TOP | Graphics.LEFT);
         }

         this.graphics.drawString(this.soundOn?"ON":"OFF", systemLayout[2], systemLayout[3], Graphics.TOP | Graphics.LEFT);
         this.graphics.setColor(0x483A0E);
         this.graphics.drawRect(systemLayout[20], systemLayout[21], 50, 7);
         this.graphics.setColor(0x560F0F);
         this.graphics.fillRect(systemLayout[20], systemLayout[21], 50, 7);
         this.graphics.setColor(0xE8CA6E);
         // The filled part is getVolume() * 50 / 100 pixels of the 50-pixel bar; for example, a
         // volume of 60 fills 30.
         this.graphics.fillRect(systemLayout[20], systemLayout[21], OptionsMenu.getVolume() * 50 / 100, 7);
         return;
      }

      if(this.systemMode == 1) {
         // Draws visibleRows lines starting at scrollY, each in its own color from keyHelpColors
         // at the same index.
         for(int i = 0; i < this.visibleRows; ++i) {
            this.graphics.setColor(keyHelpColors[i + this.scrollY]);
            this.graphics.drawString(keyHelpLines[i + this.scrollY], systemLayout[10], systemLayout[11] + i * rowHeight, Graphics.TOP | Graphics.LEFT);
         }

         if(this.scrollY > 0) {
            this.upDownSprite.setFrame(0);
            this.upDownSprite.setPosition(systemLayout[16], systemLayout[17]);
            this.upDownSprite.paint(this.graphics);
         }

         if(this.scrollY < this.maxScroll) {
            this.upDownSprite.setFrame(1);
            this.upDownSprite.setPosition(systemLayout[18], systemLayout[19]);
            this.upDownSprite.paint(this.graphics);
         }
      } else if(this.systemMode == 2) {
         this.graphics.setColor(textColor);

         for(int i = 0; i < this.visibleRows; ++i) {
            this.graphics.drawString(creditsLines[i + this.scrollY], systemLayout[12], systemLayout[13] + i * rowHeight, Graphics.TOP | Graphics.HCENTER);
         }

         if(this.scrollY > 0) {
            this.upDownSprite.setFrame(0);
            this.upDownSprite.setPosition(systemLayout[16], systemLayout[17]);
            this.upDownSprite.paint(this.graphics);
         }

         if(this.scrollY < this.maxScroll) {
            this.upDownSprite.setFrame(1);
            this.upDownSprite.setPosition(systemLayout[18], systemLayout[19]);
            this.upDownSprite.paint(this.graphics);
         }
      } else if(this.systemMode == 3) {
         this.graphics.setColor(textColor);

         for(int i = 0; i < versionLines.length; ++i) {
            this.graphics.drawString(versionLines[i], systemLayout[14], systemLayout[15] + i * rowHeight, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }

   private void paintTargetPage() {
      this.targetBgSprite.paint(this.graphics);
      // The title line shows the item or skill name followed by the prompt text.
      int x = 6 + baseX;
      int y = 4 + baseY;
      this.graphics.setColor(titleColor);
      if(this.page == 3) {
         this.graphics.drawString(this.currentItem.name, x, y, Graphics.TOP | Graphics.LEFT);
         // The prompt's x advance assumes every character is charWidth wide, so it is an estimate
         // for mixed-width text.
         x += this.currentItem.name.length() * this.charWidth;
      } else if(this.page == 2) {
         this.graphics.drawString(this.currentSkill.name, x, y, Graphics.TOP | Graphics.LEFT);
         x += this.currentSkill.name.length() * this.charWidth;
      }

      this.graphics.setColor(textColor);
      this.graphics.drawString(TextResources.getUseOnWhoText(), x, y, Graphics.TOP | Graphics.LEFT);

      for(int i = 0; i < this.entries.length; ++i) {
         int rowY = entryRowHeight * i;
         int selected;
         // For whole-party kinds (2 or 4), each row is passed itself as selected, so every member
         // is highlighted; otherwise only targetIndex is.
         if(this.page == 3 && (this.currentItem.targetKind == 2 || this.currentItem.targetKind == 4) || this.page == 2 && (this.currentSkill.targetKind == 2 || this.currentSkill.targetKind == 4)) {
            selected = i;
         } else {
            selected = this.targetIndex;
         }

         this.paintEntry(i, selected, rowY + 8, 0, 0, 0, 0, true);
      }

   }

   private void loadEquippedItems(int charIndex) {
      // Adds exactly one element per slot, null where the slot id is 0, so that elementAt(slot)
      // always lines up with the slot number. With no party members it leaves the list as it was.
      if(this.entryCount > 0) {
         CharacterStats entry = this.entries[charIndex];
         int[] equipIds = entry.equipIds;
         this.equippedItems.removeAllElements();

         for(int i = 0; i < equipSlotCount; ++i) {
            CameraView item = null;
            if(equipIds[i] != 0) {
               item = CameraView.lookup(equipIds[i]);
            }

            this.equippedItems.addElement(item);
         }
      }

   }

   private void loadEquipCandidates(int charIndex, int slot) {
      try {
         if(this.entryCount > 0) {
            Vector items = this.inventory.items;
            CharacterStats entry = this.entries[charIndex];
            this.equipCandidates.removeAllElements();
            // When the slot is already filled, the first entry is a pseudo-item built from the
            // none and unequip labels, so the player can remove the item.
            if(entry.getEquipItem(slot) != null) {
               this.equipCandidates.addElement(new CameraView(TextResources.getNoneLabel(), TextResources.getUnequipLabel()));
            }

            for(int i = 0; i < items.size(); ++i) {
               int[] stack = (int[])items.elementAt(i);
               CameraView item = CameraView.lookup(stack[0]);
               // Keeps inventory items whose kind equals the slot number and whose classIds
               // include the member's class. An item that lists the class twice is added twice.
               // Any exception is printed and leaves the list as far as it got.
               if(item != null && item.kind == slot && item.classIds != null) {
                  for(int j = 0; j < item.classIds.length; ++j) {
                     if(item.classIds[j] == entry.classId) {
                        this.equipCandidates.addElement(item);
                     }
                  }
               }
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void loadInventoryItems() {
      Vector items = this.inventory.items;
      this.inventoryItems.removeAllElements();
      this.inventoryCounts.removeAllElements();

      for(int i = 0; i < items.size(); ++i) {
         // Each inventory element is an int pair: [0] the item id and [1] the stack size. Ids that
         // lookup cannot resolve are skipped in both lists, so the two stay aligned.
         int[] stack = (int[])items.elementAt(i);
         CameraView item = CameraView.lookup(stack[0]);
         if(item != null) {
            this.inventoryItems.addElement(item);
            this.inventoryCounts.addElement(Integer.toString(stack[1]));
         }
      }

      // Paging is reset only when items exist. For example, 15 items at 7 per page give maxRow 14
      // and pageTotal 2 + 1 = 3. On an empty inventory the old cursor values stay.
      if(this.inventoryItems.size() > 0) {
         this.rowCursor = 0;
         this.maxRow = this.inventoryItems.size() - 1;
         this.rowPage = 0;
         this.pageTotal = this.inventoryItems.size() / this.rowsPerPage;
         if(this.inventoryItems.size() % this.rowsPerPage > 0) {
            ++this.pageTotal;
         }
      }

   }

   private void loadSkillList(int charIndex, int perPage, boolean filterSkills) {
      if(this.entryCount > 0) {
         CharacterStats entry = this.entries[charIndex];
         this.skills.removeAllElements();
         int size = entry.getSkillIds().size();

         for(int i = 0; i < size; ++i) {
            // Skill ids are stored as strings, and a new Skill is built from each one on every
            // load.
            Skill skill = new Skill(Integer.parseInt((String)entry.getSkillIds().elementAt(i)));
            if(!filterSkills || skill.useScope == 0 || skill.useScope == 2) {
               this.skills.addElement(skill);
            }
         }

         this.cellCount = this.skills.size();
         // Page count is size / perPage, rounded up by the check below. For example, 13 skills at
         // 11 per page give 1 + 1 = 2, exactly 11 give 1, and an empty list counts as 1 page.
         this.skillPageCount = this.skills.size() > 0?this.skills.size() / perPage:1;
         if(this.skills.size() % perPage != 0) {
            ++this.skillPageCount;
         }

         this.skillPage = 0;
         this.cellIndex = 0;
      }

   }

   private static int[] filledArray(int w, int h, int value) {
      // Returns a w*h array holding value in every entry, in the row-major layout that drawRGB
      // expects.
      int[] pixels = new int[w * h];

      for(int i = 0; i < pixels.length; ++i) {
         pixels[i] = value;
      }

      return pixels;
   }

   public final void run() {
      // When BattleCanvas.integrityOk14() returns true, the menu returns at once without drawing.
      if(BattleCanvas.integrityOk14()) {
         return;
      }

      while(!this.quit) {
         // An exception in input or painting is printed and the loop goes on, so one bad frame
         // does not close the menu; flush and sleep still run.
         try {
            this.pollInput();
            this.updatePage();
         } catch (Exception e) {
            System.err.println("run err!!");
            e.printStackTrace();
         }

         this.canvas.flushGraphics();

         try {
            Thread.sleep(frameDelay);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   private void selectItem() {
      // Only kind 5 items can be used; any other kind raises the hint popup. useItem runs first
      // and may already set quit. Items with useScope 1 stop after it, and those with targetKind 1
      // to 4 go on to target picking, starting at member 0.
      if(this.inventoryItems.size() > 0) {
         this.currentItem = (CameraView)this.inventoryItems.elementAt(this.rowCursor);
         if(this.currentItem.kind == 5) {
            this.useItem(this.currentItem);
            if(this.currentItem.useScope == 1) {
               return;
            }

            if(this.currentItem.targetKind >= 1 && this.currentItem.targetKind <= 4) {
               this.inventoryMode = 1;
               this.targetIndex = 0;
            }
         } else {
            this.messageShown = true;
         }

      }
   }

   private void useItem(CameraView item) {
      // An eventId of 0 means the item has no event. When loadCommonEvent returns an event, one
      // unit is spent and the menu is asked to close; a null result leaves both unchanged.
      if(item.eventId == 0) {
         return;
      }

      this.pendingEvent = StageMap.loadCommonEvent(item.eventId);
      if(this.pendingEvent != null) {
         this.inventory.removeItem(item.id, 1);
         this.requestQuit();
      }
   }

   private void selectSkill() {
      // Opens target picking only when the acting member has enough MP and the skill's targetKind
      // is 1 to 4. Any other case, including a different targetKind, shows the no-MP text.
      if(this.skills.size() > 0) {
         CharacterStats user = this.entries[this.entryIndex];
         this.currentSkill = (Skill)this.skills.elementAt(this.cellIndex);
         if(user.mp >= this.currentSkill.mpCost && this.currentSkill.targetKind >= 1 && this.currentSkill.targetKind <= 4) {
            this.skillMode = 2;
            this.targetIndex = 0;
            return;
         }

         this.showText(TextResources.getNoMpText(), 4);
      }
   }

   private static Sprite loadSprite(Sprite sprite, String folder, String fileName, int frameWidth, int frameHeight) {
      // Returns a sprite that is already loaded unchanged. This makes page re-entry cheap, and it
      // means a field must be nulled (as releasePage does) before its image is loaded again. A
      // failed load prints the path and returns null.
      if(sprite != null) {
         return sprite;
      } else {
         Sprite loaded = null;

         try {
            if(frameWidth == 0 && frameHeight == 0) {
               loaded = new Sprite(Image.createImage("/images/" + folder + fileName));
            } else {
               loaded = new Sprite(Image.createImage("/images/" + folder + fileName), frameWidth, frameHeight);
            }
         } catch (Exception e) {
            System.out.println("path = " + folder + " err!!");
            System.err.println("image's name = " + fileName + " err!!");
            e.printStackTrace();
         }

         return loaded;
      }
   }

   private static void drawGauge(Graphics g, Sprite sprite, int value, int max, int left, int top, int width) {
      // Fills width * value / max columns, truncated. For example, 30 of 120 at width 50 fills 12
      // columns: frame 0 at the first, frame 2 at the twelfth, frame 1 between. A value of 0 draws
      // nothing, and with one filled column only frame 0 shows.
      int filled = (int)(width * ((double)value / max));
      if(value != 0) {
         for(int x = left; x < filled + left; ++x) {
            int frame;
            if(x == left) {
               frame = 0;
            } else if(x == filled + left - 1) {
               frame = 2;
            } else {
               frame = 1;
            }

            sprite.setFrame(frame);
            sprite.setPosition(x, top);
            sprite.paint(g);
         }
      }

   }

   private static int statDelta(CameraView equipped, CameraView candidate, int stat) {
      // Returns candidate minus equipped for attackBonus when stat is 0, and for defenseBonus
      // otherwise. An empty slot counts as 0 and a null candidate gives 0. For example, equipped
      // 12 and candidate 15 give +3.
      int delta;
      if(stat == 0) {
         delta = candidate == null?0:candidate.attackBonus - (equipped == null?0:equipped.attackBonus);
      } else {
         delta = candidate == null?0:candidate.defenseBonus - (equipped == null?0:equipped.defenseBonus);
      }

      return delta;
   }

   private void paintNameList(Graphics g, Vector items, int mode, int cursor, int listPage, int perPage, int pages, int x, int y, int rowStep, boolean dimIfLocked) {
      if(items.size() > 0) {
         // The last page shows size % perPage rows, or perPage when the division is even; for
         // example, 10 items at 7 per page show 7 rows, then 3.
         int count = listPage == pages - 1?(items.size() % perPage != 0?items.size() % perPage:perPage):perPage;
         // Mode 0 treats elements as CameraView, with the description ticker under the cursor.
         // Mode 1 treats them as plain strings, drawn centered on x.
         if(mode == 0) {
            for(int row = 0; row < count; ++row) {
               int index = listPage * perPage + row;
               if(index == cursor) {
                  g.setColor(descriptionColor);
                  CameraView item = (CameraView)items.elementAt(index);
                  int length = item.description.length();
                  // Uses the same ticker fields as the other lists. lastScrollIndex stores only a
                  // cursor index, so a change of list that keeps the same index does not restart
                  // the text.
                  if(this.lastScrollIndex != cursor) {
                     this.lastScrollIndex = cursor;
                     this.textScrollPos = 0;
                     this.textScrollStep = 0;
                  }

                  if(length <= this.maxChars) {
                     g.drawString(item.description, descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
                  } else if(length - this.textScrollPos >= this.maxChars) {
                     g.drawSubstring(item.description, this.textScrollPos, this.maxChars - this.textScrollStep, descriptionX + this.textScrollStep * this.charWidth, descriptionY, Graphics.TOP | Graphics.LEFT);
                  } else if(this.textScrollPos < length) {
                     g.drawSubstring(item.description, this.textScrollPos, length - this.textScrollPos - this.textScrollStep, descriptionX + this.textScrollStep * this.charWidth, descriptionY, Graphics.TOP | Graphics.LEFT);
                  }

                  this.nowTime = BattleCanvas.currentTime();
                  // Same timing as the equipment ticker: a pause of over 2000 ms at the start,
                  // then a step every 300 ms, wrapping after length + 3.
                  if(this.nowTime - this.lastScrollTime > 300 + (this.textScrollPos == 0 && this.textScrollStep == 0?1700:0)) {
                     this.lastScrollTime = this.nowTime;
                     --this.textScrollStep;
                     if(this.textScrollStep < 0) {
                        this.textScrollStep = 0;
                        ++this.textScrollPos;
                     }

                     if(this.textScrollPos >= length + 3) {
                        this.textScrollPos = 0;
                        this.textScrollStep = this.maxChars - 1;
                     }
                  }

                  g.setColor(selectedTextColor);
               } else {
                  g.setColor(textColor);
               }

               // Items the entry's level is too low for are drawn dimmed.
               if(dimIfLocked && this.entries[this.entryIndex].level < ((CameraView)items.elementAt(index)).requiredLevel) {
                  g.setColor(0x960014);
               }

               g.drawString(((CameraView)items.elementAt(index)).name, x, y + row * rowStep, Graphics.TOP | Graphics.LEFT);
            }

            return;
         }

         if(mode == 1) {
            for(int row = 0; row < count; ++row) {
               int index = listPage * perPage + row;
               if(index == cursor) {
                  g.setColor(selectedTextColor);
               } else {
                  g.setColor(textColor);
               }

               g.drawString((String)items.elementAt(index), x, y + row * rowStep, Graphics.TOP | Graphics.HCENTER);
            }
         }
      }

   }

   private void paintSelectList(Graphics g, Vector items, int cursor, int listPage, int perPage, int pages, int x, int y, int rowStep) {
      if(items.size() > 0) {
         // Rows on the last page are counted as in paintNameList; each element must be a
         // CameraView.
         int count = listPage == pages - 1?(items.size() % perPage != 0?items.size() % perPage:perPage):perPage;

         for(int row = 0; row < count; ++row) {
            int index = listPage * perPage + row;
            CameraView item = (CameraView)items.elementAt(index);
            if(index == cursor) {
               int length = item.description.length();
               g.setColor(descriptionColor);
               // The ticker restarts when the cursor index changes; otherwise it continues from
               // the shared fields.
               if(this.lastScrollIndex != cursor) {
                  this.lastScrollIndex = cursor;
                  this.textScrollPos = 0;
                  this.textScrollStep = 0;
               }

               if(length <= this.maxChars) {
                  g.drawString(item.description, descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
               } else if(length - this.textScrollPos >= this.maxChars) {
                  g.drawSubstring(item.description, this.textScrollPos, this.maxChars - this.textScrollStep, descriptionX + this.textScrollStep * this.charWidth, descriptionY, Graphics.TOP | Graphics.LEFT);
               } else if(this.textScrollPos < length) {
                  g.drawSubstring(item.description, this.textScrollPos, length - this.textScrollPos - this.textScrollStep, descriptionX + this.textScrollStep * this.charWidth, descriptionY, Graphics.TOP | Graphics.LEFT);
               }

               this.nowTime = BattleCanvas.currentTime();
               if(this.nowTime - this.lastScrollTime > 300 + (this.textScrollPos == 0 && this.textScrollStep == 0?1700:0)) {
                  this.lastScrollTime = this.nowTime;
                  --this.textScrollStep;
                  if(this.textScrollStep < 0) {
                     this.textScrollStep = 0;
                     ++this.textScrollPos;
                  }

                  if(this.textScrollPos >= length + 3) {
                     this.textScrollPos = 0;
                     this.textScrollStep = this.maxChars - 1;
                  }
               }
            }

            // Usable items (kind 5) get the normal pair of colors, or the dimmed pair when
            // useScope is 1. Disabled ones off the cursor use titleColor. Every other kind is
            // always dimmed.
            switch(item.kind) {
            case 5:
               if(index == cursor) {
                  g.setColor(item.useScope == 1?selectedDimmedColor:selectedTextColor);
                  break;
               }

               g.setColor(item.disabled?titleColor:(item.useScope == 1?dimmedColor:textColor));
               break;
            default:
               if(index == cursor) {
                  g.setColor(selectedDimmedColor);
               } else {
                  g.setColor(dimmedColor);
               }
               break;
            }

            g.drawString(item.name, x, y + row * rowStep, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   private void paintGrid(Graphics g, Vector skills, int cursor, int listPage, int perPage, int pages, int perLine, int x, int y, int columnStep, int rowStep) {
      if(skills.size() > 0) {
         // Cells are placed row by row: cell % perLine is the column and cell / perLine the row.
         // For example, with two per line, cell 5 sits in column 1, row 2.
         int count = listPage == pages - 1?(skills.size() % perPage != 0?skills.size() % perPage:perPage):perPage;

         for(int cell = 0; cell < count; ++cell) {
            int index = listPage * perPage + cell;
            int column = cell % perLine;
            int row = cell / perLine;
            Skill skill = (Skill)skills.elementAt(index);
            g.setColor(textColor);
            if(cursor == index) {
               g.setColor(descriptionColor);
               int length = skill.description.length();
               // Only the cell at the cursor drives the description ticker. Callers pass -1 when
               // nothing is selected, so no description is drawn.
               if(this.lastScrollIndex != cursor) {
                  this.lastScrollIndex = cursor;
                  this.textScrollPos = 0;
                  this.textScrollStep = 0;
               }

               if(length <= this.maxChars) {
                  g.drawString(skill.description, skillGridLayout[8], skillGridLayout[9], Graphics.TOP | Graphics.LEFT);
               } else if(length - this.textScrollPos >= this.maxChars) {
                  g.drawSubstring(skill.description, this.textScrollPos, this.maxChars - this.textScrollStep, skillGridLayout[8] + this.textScrollStep * this.charWidth, skillGridLayout[9], Graphics.TOP | Graphics.LEFT);
               } else if(this.textScrollPos < length) {
                  g.drawSubstring(skill.description, this.textScrollPos, length - this.textScrollPos - this.textScrollStep, skillGridLayout[8] + this.textScrollStep * this.charWidth, skillGridLayout[9], Graphics.TOP | Graphics.LEFT);
               }

               this.nowTime = BattleCanvas.currentTime();
               if(this.nowTime - this.lastScrollTime > 300 + (this.textScrollPos == 0 && this.textScrollStep == 0?1700:0)) {
                  this.lastScrollTime = this.nowTime;
                  --this.textScrollStep;
                  if(this.textScrollStep < 0) {
                     this.textScrollStep = 0;
                     ++this.textScrollPos;
                  }

                  if(this.textScrollPos >= length + 3) {
                     this.textScrollPos = 0;
                     this.textScrollStep = this.maxChars - 1;
                  }
               }

               g.setColor(selectedTextColor);
            }

            g.drawString(skill.name, x + column * columnStep, y + row * rowStep, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   private void paintSpriteGrid(Graphics g, Vector items, Sprite sprite, int listPage, int perPage, int pages, int perLine, int x, int y, int columnStep, int rowStep) {
      if(items.size() > 0) {
         // Uses the same page counting as the list painters. Each icon frame comes from the item's
         // kind on page 3 and from the skill's iconFrame on pages 1 and 2; any other page uses
         // frame 0.
         int count = listPage == pages - 1?(items.size() % perPage != 0?items.size() % perPage:perPage):perPage;

         for(int cell = 0; cell < count; ++cell) {
            int index = listPage * perPage + cell;
            int column = cell % perLine;
            int row = cell / perLine;
            int frame = 0;
            if(this.page == 3) {
               frame = ((CameraView)items.elementAt(index)).kind;
            } else if(this.page == 2 || this.page == 1) {
               frame = ((Skill)items.elementAt(index)).iconFrame;
            }

            sprite.setFrame(frame);
            sprite.setPosition(x + column * columnStep, y + row * rowStep);
            sprite.paint(g);
         }
      }

   }

   private void showText(String text, int perLine) {
      // Waits until every key is released, so the press that opened the popup cannot close it at
      // once; the popup then stays up until the next press.
      while(this.canvas.getKeyStates() != 0) {
      }

      // The text is split into lines of perLine characters, rounded up. For example, 10 characters
      // at 4 per line give 3 lines, the last holding 10 % 4 = 2 characters. Empty text draws only
      // the popup.
      int lines = (text.length() + perLine - 1) / perLine;
      int x = 40 + baseX;
      int y = 95 + baseY;

      while(true) {
         this.subSprite.setPosition(popupLayout[0][0], popupLayout[0][1]);
         this.subSprite.paint(this.graphics);
         this.graphics.setColor(textColor);

         for(int line = 0; line < lines; ++line) {
            if(line == lines - 1 && text.length() % perLine != 0) {
               this.graphics.drawSubstring(text, line * perLine, text.length() % perLine, x, y + rowHeight * line, Graphics.TOP | Graphics.LEFT);
            } else {
               this.graphics.drawSubstring(text, line * perLine, perLine, x, y + rowHeight * line, Graphics.TOP | Graphics.LEFT);
            }
         }

         this.canvas.flushGraphics();
         if(this.canvas.getKeyStates() != 0) {
            return;
         }

         try {
            Thread.sleep(frameDelay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   private void paintNumber(Graphics g, Sprite sprite, int value, int x, int y, int spacing, int anchor) {
      int drawX = x;
      int drawY = y;
      int digits = 0;
      // The digit count comes from the absolute value, and the do-while counts 0 as one digit.
      int rest = Math.abs(value);
      boolean negative = false;
      if(value < 0) {
         negative = true;
         value *= -1;
      }

      do {
         ++digits;
      } while((rest /= 10) != 0);

      // Left, center and right anchors shift the start by the whole, half or none of digits *
      // (frame width + spacing). For example, with TOP|RIGHT, x 100, three digits of width 7 and
      // spacing 1, the digits start at 100 - 24 = 76. An anchor not listed here draws as TOP|LEFT.
      switch(anchor) {
      case Graphics.VCENTER | Graphics.HCENTER:
         drawX = x - digits * (sprite.getWidth() + spacing) / 2;
         drawY = y - sprite.getHeight() / 2;
         break;
      case Graphics.VCENTER | Graphics.LEFT:
         drawX = x;
         drawY = y - sprite.getHeight() / 2;
         break;
      case Graphics.VCENTER | Graphics.RIGHT:
         drawX = x - digits * (sprite.getWidth() + spacing);
         drawY = y - sprite.getHeight() / 2;
         break;
      case Graphics.TOP | Graphics.HCENTER:
         drawX = x - digits * (sprite.getWidth() + spacing) / 2;
         drawY = y;
         break;
      case Graphics.TOP | Graphics.LEFT:
         drawX = x;
         drawY = y;
         break;
      case Graphics.TOP | Graphics.RIGHT:
         drawX = x - digits * (sprite.getWidth() + spacing);
         drawY = y;
         break;
      case Graphics.BOTTOM | Graphics.HCENTER:
         drawX = x - digits * (sprite.getWidth() + spacing) / 2;
         drawY = y - sprite.getHeight();
         break;
      case Graphics.BOTTOM | Graphics.LEFT:
         drawX = x;
         drawY = y - sprite.getHeight();
         break;
      case Graphics.BOTTOM | Graphics.RIGHT:
         drawX = x - digits * (sprite.getWidth() + spacing);
         drawY = y - sprite.getHeight();
         break;
      default:
         break;
      }

      // Each place divides by 10 to the power (place - 1) and shows the last digit of the result.
      // For example, 305 gives 3, then 30 % 10 = 0, then 5, drawn left to right.
      for(int place = digits; place > 0; --place) {
         int part;
         if(place == 1) {
            part = value;
         } else {
            int divisor = 1;

            for(int k = place; k > 1; --k) {
               divisor *= 10;
            }

            part = value / divisor;
         }

         sprite.setFrame(part % 10);
         sprite.setPosition(drawX + (digits - place) * (sprite.getWidth() + spacing), drawY);
         sprite.paint(g);
      }

      // A negative value is drawn as its digits with the minus sprite just left of the first one.
      if(negative) {
         this.minusSprite.setPosition(drawX - this.minusSprite.getWidth(), drawY);
         this.minusSprite.paint(g);
      }

   }

   private void applyAction(CharacterStats target, byte kind) {
      // Kind 2 applies currentSkill and kind 3 applies currentItem to one member; any other kind
      // changes nothing. HP is capped at getMaxHp(0) but has no lower bound here.
      int amount = 0;
      int resist = 0;
      int mp = target.mp;
      switch(kind) {
      case 2: {
         Skill skill = this.currentSkill;
         // Positive power damages, and the target's defense is taken off as a percentage; negative
         // power heals and ignores defense.
         if(skill.power > 0) {
            amount = skill.power;
            resist = target.getDefense();
         } else if(skill.power < 0) {
            amount = skill.power;
            resist = 0;
         }

         int spread = skill.variance;
         // The top 16 bits of nextInt give 0..65535, and % (2 * spread + 1) - spread turns that
         // into a percent from -spread to +spread. Example: power 40, spread 10, raw 1234: 1234 %
         // 21 = 16, 16 - 10 = 6, total = 40 + 240 / 100 = 42.
         int total = amount + amount * (spread == 0?0:(random.nextInt() >>> 16) % (spread * 2 + 1) - spread) / 100;
         // Continuing the example with defense 25: 42 * 75 / 100 = 31 HP lost. A negative total
         // raises HP instead.
         int hp = target.hp - total * (100 - resist) / 100;
         target.hp = hp > target.getMaxHp(0)?target.getMaxHp(0):hp;
         return;
      }
      case 3: {
         CameraView item = this.currentItem;
         // Positive item power heals (amount becomes negative). Negative power damages, lessened
         // by target.getPower() * defenseBonus / 20. Example: power -10, target power 40,
         // defenseBonus 2: 10 - 80 / 20 = 6.
         if(item.power > 0) {
            amount = -1 * item.power;
         } else if(item.power < 0) {
            amount = -1 * item.power - target.getPower() * item.defenseBonus / 20;
         }

         if(item.restore != 0) {
            // MP restore is capped at getMaxMp(). mp starts as target.mp, so an item without
            // restore writes back the same value.
            int restored = target.mp + item.restore;
            mp = restored > target.getMaxMp()?target.getMaxMp():restored;
         }

         // Damage is doubled, while healing is not; the earlier example of 6 becomes 12 HP lost,
         // and a heal of 30 stays 30.
         int scaled = amount * (amount > 0?2:1);
         // Items have no variance: % 1 is always 0, but the draw from the menu's Random is kept.
         int total = scaled + scaled * ((random.nextInt() >>> 16) % 1 - 0) / 100;
         int hp = target.hp - total;
         target.hp = hp > target.getMaxHp(0)?target.getMaxHp(0):hp;
         target.mp = mp;
         break;
      }
      default:
         break;
      }

   }

   private static void equipItem(CharacterStats unit, Inventory inv, int slotIdx, int itemId) {
      // Any item already in the slot goes back to the inventory before the new one is worn, and
      // the new item is then taken out of the inventory.
      int[] equipIds = unit.equipIds;
      if(equipIds[slotIdx] != 0) {
         inv.addItem(equipIds[slotIdx], 1);
      }

      unit.setEquipment(slotIdx, itemId);
      inv.removeItem(itemId, 1);
   }

   private void runSortMenu() {
      // Runs its own popup loop over the last painted frame until fire or cancel, waiting for
      // release first so the D press does not act inside it.
      while(this.canvas.getKeyStates() != 0) {
      }

      this.subSprite.setPosition(popupLayout[0][0], popupLayout[0][1]);
      if(this.sortLabels == null) {
         this.sortLabels = new Vector();
         String[] labels = TextResources.getPriorityLabels();

         for(int i = 0; i < labels.length; ++i) {
            this.sortLabels.addElement(labels[i]);
         }
      }

      int cursor = 0;
      int last = this.sortLabels.size() - 1;
      int listPage = 0;

      while(true) {
         int keyStates = this.canvas.getKeyStates();
         // Fire sorts the inventory by the chosen label's index and rebuilds the list, which puts
         // the item cursor back on row 0. Cancel returns without sorting.
         if(keyStates == GameCanvas.FIRE_PRESSED) {
            while(this.canvas.getKeyStates() != 0) {
            }

            this.inventory.sortByCategory(cursor);
            this.loadInventoryItems();
            return;
         }

         if(keyStates == GameCanvas.GAME_C_PRESSED) {
            return;
         }

         // Each move waits for release, so one press moves one row. Pages are fixed at four labels
         // and two pages: up at the top stays on page 0, and down past the last label stays there
         // and shows page 1.
         if(keyStates == GameCanvas.UP_PRESSED) {
            --cursor;
            if(cursor < 0) {
               cursor = 0;
               listPage = 0;
            } else {
               listPage = cursor / 4;
            }

            while(this.canvas.getKeyStates() != 0) {
            }
         } else if(keyStates == GameCanvas.DOWN_PRESSED) {
            ++cursor;
            if(cursor > last) {
               cursor = last;
               listPage = 1;
            } else {
               listPage = cursor / 4;
            }

            while(this.canvas.getKeyStates() != 0) {
            }
         }

         this.subSprite.paint(this.graphics);
         this.paintNameList(this.graphics, this.sortLabels, 1, cursor, listPage, 4, 2, popupLayout[0][0] + 37, popupLayout[0][1] + 3, rowHeight, false);
         if(listPage > 0) {
            this.upDownSprite.setFrame(0);
            this.upDownSprite.setPosition(sortArrowLayout[0], sortArrowLayout[1]);
            this.upDownSprite.paint(this.graphics);
         }

         if(listPage < 1) {
            this.upDownSprite.setFrame(1);
            this.upDownSprite.setPosition(sortArrowLayout[2], sortArrowLayout[3]);
            this.upDownSprite.paint(this.graphics);
         }

         this.canvas.flushGraphics();

         try {
            Thread.sleep(frameDelay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   private static void refreshEntry(int newLevel, CharacterStats entry) {
      // Loads the class's stat row for the new level and copies it into the member. HP and MP are
      // set to the new maxima, so any level change also refills both.
      int[] stats = HeroLoader.create().loadLevelStats(entry.classId, newLevel);
      entry.level = newLevel;
      entry.expToNext = stats[0];
      entry.maxHp = stats[1];
      entry.hp = entry.getMaxHp(0);
      entry.maxMp = stats[2];
      entry.mp = entry.getMaxMp();
      entry.strength = stats[3];
      entry.stamina = stats[4];
      entry.speed = stats[5];
      entry.wisdom = stats[6];
      entry.accuracy = stats[7];
      entry.evasion = stats[8];
      entry.magicAttack = stats[9];
      // The skill list is cleared, then rebuilt from skillTable. Each row whose level in column 0
      // is at or below the new level first forgets the skill in column 2 when that is not 0, then
      // learns column 1, so a later row can replace a skill granted by an earlier one.
      entry.getSkillIds().removeAllElements();
      int[][] table = entry.skillTable;
      if(table != null) {
         for(int i = 0; i < table.length; ++i) {
            if(table[i][0] <= entry.level) {
               if(table[i][2] != 0) {
                  entry.forgetSkill(String.valueOf((new Skill(table[i][2])).id));
               }

               entry.learnSkill(String.valueOf((new Skill(table[i][1])).id));
            }
         }
      }

   }

   /**
    * Lowers HP and MP to their current maxima after an equipment change; values already within
    * range are left alone.
    */
   private static void clampStats(CharacterStats entry) {
      if(entry.hp > entry.getMaxHp(0)) {
         entry.hp = entry.getMaxHp(0);
      }

      if(entry.mp > entry.getMaxMp()) {
         entry.mp = entry.getMaxMp();
      }

   }
}
