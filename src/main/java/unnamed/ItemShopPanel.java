/*
 * A modal shop screen that lets the player buy items from a given list or sell items rebuilt from
 * the inventory, depending on the mode passed in. run() blocks in a 100 ms loop: each frame
 * handles one key state, then redraws the background, title, money, item list, party comparison,
 * scrolling description and owned-count dialog. Drawing the list also sets selectedItem and
 * ownedEntry for the highlighted row, so the list must be drawn before the party and description
 * that read them. Confirming opens its own blocking yes/no loop, which changes inventory and money
 * before the main loop resumes; pressing the C game key ends run().
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class ItemShopPanel {
	/**
	 * Number of list rows on screen; rows topIndex through topIndex + visibleRows - 1 are the
	 * visible window.
	 */
	public int visibleRows = 4;
	public Graphics g;
	public boolean alive = true;
	// 1 = buying, 2 = selling
	public int behavior;
	public String title;
	public String speaker;
	public Sprite speech;
	public Sprite background;
	public Sprite kindIcon;
	public Sprite cursor;
	public Sprite yesNoCursor;
	public Sprite moneyFrame;
	public Sprite moneyDigits;
	public Sprite addDigits;
	public Sprite delDigits;
	public Sprite man0;
	public Sprite man1;
	public Sprite man2;
	public Sprite pageArrow;
	public Sprite attackIcon;
	public Sprite defenseIcon;
	public Sprite plusSign;
	public Sprite minusSign;
	public Sprite qtyArrow;
	public Sprite equippedMark;
	/**
	 * Index into items of the highlighted row; key handling keeps it within topIndex's window by
	 * moving topIndex.
	 */
	public int selectedIndex;
	public int topIndex;
	/**
	 * Set only while the list is drawn, not by key handling; a completed sale that empties a slot
	 * sets it to null until the next list draw.
	 */
	public CameraView selectedItem;
	// id and owned count of the selected item, id 0 when not owned
	public int[] ownedEntry = new int[2];
	public Vector items;
	public int rowHeight = 13;
	/**
	 * Layout positions add the screen origin offsets so the whole panel moves with
	 * TitleScreen.offsetX and offsetY.
	 */
	public int titleX = 6 + TitleScreen.offsetX;
	public int titleY = 1 + TitleScreen.offsetY;
	public int moneyX = 116 + TitleScreen.offsetX;
	public int moneyY = 5 + TitleScreen.offsetY;
	public int pageUpX = 114 + TitleScreen.offsetX;
	public int pageUpY = 42 + TitleScreen.offsetY;
	public int pageDownX = 114 + TitleScreen.offsetX;
	public int pageDownY = 106 + TitleScreen.offsetY;
	public int manX = 6 + TitleScreen.offsetX;
	public int manY = 18 + TitleScreen.offsetY;
	public int listX = 7 + TitleScreen.offsetX;
	public int listY = 49 + TitleScreen.offsetY;
	public int priceX = 94 + TitleScreen.offsetX;
	public int priceY = 52 + TitleScreen.offsetY;
	public int explainX = 6 + TitleScreen.offsetX;
	public int explainY = 112 + TitleScreen.offsetY;
	public Image explain;
	/**
	 * Unlike the other positions, the speech sprite position has no offset added, because the
	 * layer manager that paints it is already painted at the offset.
	 */
	public int speechX = 5;
	public int speechY = 131;
	/**
	 * Index just after the last '/' in ownedText, recomputed each time the owned message is drawn.
	 */
	public int slashIndex;
	public String yesText = TextResources.getYesLabel();
	public String noText = TextResources.getNoLabel();
	public String emptyText = TextResources.getExitPrompt();
	/**
	 * The owned count is written into this array in place, so it keeps the last drawn count until
	 * the next draw overwrites it.
	 */
	public char[] ownedText = TextResources.getOwnedItemMessage();
	public char[] notOwnedText = TextResources.getNoItemMessage();
	public char[] bagFullText = TextResources.getTooManyItemsMessage();
	public char[] noMoneyText = TextResources.getNoMoneyMessage();
	public String sellQuestion = TextResources.getSellConfirm();
	public String buyQuestion = TextResources.getBuyConfirm();
	public int yesX = 56 + TitleScreen.offsetX;
	public int noX = 96 + TitleScreen.offsetX;
	public int answerY = 144 + TitleScreen.offsetY;
	public int yesCursorX = 34 + TitleScreen.offsetX;
	public int noCursorX = 76 + TitleScreen.offsetX;
	public Vector manList;
	/**
	 * Quantity for the next purchase or sale, kept between 0 and 9 and reset to 0 whenever the
	 * selection moves.
	 */
	public int qty;
	/**
	 * Indexed by digit value 0 to 9; entry 10 is written over the count positions before a new
	 * count is filled in.
	 */
	public char[] digits = TextResources.getFullWidthDigits();
	/**
	 * Characters per dialog line, set in the constructor from the space to the right of the speech
	 * sprite.
	 */
	public int charsPerLine;
	public int messageX = 34 + TitleScreen.offsetX;
	public int messageY = 160 + TitleScreen.offsetY;
	public CharacterStats[] men;
	public LayerManager layers = new LayerManager();
	public GameCanvas canvas;
	/**
	 * Multiplies item prices when buying and divides them when selling.
	 */
	public int coef;
	public int textX;
	public int textColor = 0x000F84;
	public int highlightColor = 0x69FFEF;
	public int descColor = 0xFFFFFF;
	/**
	 * Characters that fit in the 168 px description strip; longer descriptions scroll.
	 */
	public int maxChar = 168 / TitleScreen.charWidth;
	/**
	 * Horizontal offset of the description text inside the strip, lowered by 2 px each frame while
	 * scrolling.
	 */
	public int scrollX = explainX;
	/**
	 * Off-screen strip that the description is drawn into, so scrolling text is clipped to 168 by
	 * 19 px before being copied to the screen.
	 */
	public Image textImage = Image.createImage(168, 19);
	public Graphics textGraphics = textImage.getGraphics();

	/**
	 * Messages passed as empty strings keep the defaults from TextResources. speaker must be set
	 * before initSprites, which loads the speech image by that name, and charsPerLine needs the
	 * loaded speech width; for example, with a 40 px speech sprite and 12 px characters, (176 - 40
	 * - 8) / 12 = 10 characters, and textX = offsetX + 40 + (176 - 40 - 120) / 2 = offsetX + 48
	 * centers those lines.
	 */
	public ItemShopPanel(GameCanvas gameCanvas, Graphics g, Vector itemList, int shopMode, int priceCoef, String speakerImage,
	     String titleText, 
	     String ownedMsg, 
	     String notOwnedMsg,
	     String bagFullMsg,
	     String noMoneyMsg) {
		canvas = gameCanvas;
		this.g = g;
		items = itemList;
		behavior = shopMode;
		coef = priceCoef;
		speaker = speakerImage;
		title = titleText;
		if (!ownedMsg.equals(""))
			ownedText = ownedMsg.toCharArray();
		if (!notOwnedMsg.equals(""))
			notOwnedText = notOwnedMsg.toCharArray();
		if (!bagFullMsg.equals(""))
			bagFullText = bagFullMsg.toCharArray();
		if (!noMoneyMsg.equals(""))
			noMoneyText = noMoneyMsg.toCharArray();
		
		initSprites();
		charsPerLine = 
			(176 - speech.getWidth() - 8) / TitleScreen.charWidth;
		textX = TitleScreen.offsetX + speech.getWidth() + (176 - speech.getWidth() - charsPerLine * TitleScreen.charWidth) / 2;
		// The strip uses the screen font so its text matches the rest of the panel.
		textGraphics.setFont(g.getFont());
	}

	/**
	 * Sheet frame counts come from the divisors: digit sheets hold 10 frames, the kind icon 6, the
	 * arrow 2 and each party member a 3 by 4 grid.
	 */
	private void initSprites() {
		Image image;
		image = TitleScreen.loadImage("/images/transaction/number_money.png");
		moneyDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/cursor.png");
		cursor = new Sprite(image, image.getWidth(), image.getHeight());
		cursor.setPosition(TitleScreen.offsetX, listY);
		image = TitleScreen.loadImage("/images/transaction/yesnocursor.png");
		yesNoCursor = new Sprite(image, image.getWidth(), image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/icon.png");
		kindIcon = new Sprite(image, image.getWidth() / 6, image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/money_frame.png");
		moneyFrame = new Sprite(image, image.getWidth(), image.getHeight());
		moneyFrame.setPosition(116 + TitleScreen.offsetX, 4 + TitleScreen.offsetY);
		image = TitleScreen.loadImage("/images/speak/" + speaker);
		speech = new Sprite(image, image.getWidth(), image.getHeight());
		speech.setPosition(speechX, speechY);
		image = TitleScreen.loadImage("/images/transaction/arrow.png");
		// Both arrows use one image; the quantity arrow is rotated 90 degrees so its two frames
		// point sideways.
		pageArrow = new Sprite(image, image.getWidth() / 2, image.getHeight());
		qtyArrow = new Sprite(image, image.getWidth() / 2, image.getHeight());
		qtyArrow.setTransform(Sprite.TRANS_ROT90);
		image = TitleScreen.loadImage("/images/transaction/atk.png");
		attackIcon = new Sprite(image, image.getWidth(), image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/def.png");
		defenseIcon = new Sprite(image, image.getWidth(), image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/add.png");
		plusSign = new Sprite(image, image.getWidth(), image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/del.png");
		minusSign = new Sprite(image, image.getWidth(), image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/equipment_using.png");
		equippedMark = new Sprite(image, image.getWidth(), image.getHeight());
		loadMen();
		// Up to three party members get sprites, each placed 56 px right of the previous one.
		men = new CharacterStats[3];
		for (int i = 0; i < manList.size(); i++) {
			men[i] = (CharacterStats) manList.elementAt(i);
			image = TitleScreen.loadImage("/images/man/" + men[i].imageName);
			switch (i) {
			case 0:
				man0 = new Sprite(image, image.getWidth() / 3,
						image.getHeight() / 4);
				man0.setPosition(manX, manY);
				break;
			case 1:
				man1 = new Sprite(image, image.getWidth() / 3,
						image.getHeight() / 4);
				man1.setPosition(manX + 56, manY);
				break;
			case 2:
				man2 = new Sprite(image, image.getWidth() / 3,
						image.getHeight() / 4);
				man2.setPosition(manX + 112, manY);
				break;
			default:
				break;
			}
		}
		image = TitleScreen.loadImage("/images/transaction/buybackground.png");
		background = new Sprite(image, image.getWidth(), image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/number_addability.png");
		addDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());
		image = TitleScreen.loadImage("/images/transaction/number_delability.png");
		delDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());
		explain = TitleScreen.loadImage("/images/transaction/explainbackground.png");
		// Only the speech sprite and background go into the layer manager; every other sprite is
		// painted straight onto g.
		layers.setViewWindow(0, 0, 128, 160);
		layers.append(speech);
		layers.append(background);
	}

	/**
	 * In sell mode the list is rebuilt from inventory slots, keeping only items that are not
	 * disabled and are sellable, and the shop closes at once if nothing qualifies. The switch on
	 * getKeyStates matches only one key held alone, so a key combination does nothing that frame.
	 */
	public final void run() {
		System.out.println("\u8cb7");
		switch (behavior) {
		case 1:
			drawBuy(true);
			canvas.flushGraphics();
			break;
		case 2:
			items = new Vector();
			Vector owned = RPGMIDlet.instance.inventory.items;
			for (int i = 0; i < RPGMIDlet.instance.inventory.getSlotCount(); i++) {
				int[] entry = (int[]) owned.elementAt(i);
				CameraView item = CameraView.lookup(entry[0]);
				if (!item.disabled && item.sellable) {
					items.addElement(item);
				}
			}
			drawSell(true);
			canvas.flushGraphics();
			leaveIfEmpty();
			break;
		default:
			break;
		}

		while (alive) {
			switch (behavior) {
			case 1:
				handleBuyKeys();
				drawBuy(true);
				break;
			case 2:
				handleSellKeys();
				drawSell(true);
				break;
			default:
				break;
			}
			canvas.flushGraphics();
			TitleScreen.sleep(100);
		}
	}

	private void drawTitleAndMoney() {
		if (BattleCanvas.integrityOk14()) {
			return;
		}
		g.setColor(textColor);
		g.drawString(title, titleX, titleY, 0);
		moneyFrame.paint(g);
		drawMoney(RPGMIDlet.instance.inventory.money, moneyX, moneyY);
	}

	private void drawMen() {
		// The last argument is the x of the ones digit of that member's stat comparison, 56 px
		// apart like the sprites.
		if (man0 != null)
			drawMan(man0, 0, 54);
		if (man1 != null)
			drawMan(man1, 1, 110);
		if (man2 != null)
			drawMan(man2, 2, 166);
	}

	/**
	 * Places the attack icon beside the sprite and the defense icon below it, spaced by the attack
	 * icon's height plus 7 px. A comparison appears only when an item is selected, its kind is not
	 * 5 and the member's class can equip it. Kind 0 compares attack and the other kinds compare
	 * defense. If the member already wears the item, an equipped mark is drawn instead of a
	 * difference. Otherwise the new bonus minus the worn one is drawn, for example 12 - 8 = +4, or
	 * the full bonus when nothing is worn.
	 */
	private void drawMan(Sprite sprite, int index, int diffX) {
		sprite.paint(g);
		attackIcon.setPosition(
				sprite.getX() + sprite.getWidth(), sprite
						.getY());
		attackIcon.paint(g);
		defenseIcon.setPosition(
				sprite.getX() + sprite.getWidth(), sprite
						.getY()
						+ attackIcon.getHeight() + 7);
		defenseIcon.paint(g);
		if (selectedItem != null
				&& selectedItem.kind != 5
				&& canEquip(men[index].classId, selectedItem)) {
			CameraView equipped = equippedItem(men[index]);
			if (selectedItem.kind == 0) {
				if (equipped != null && equipped.id == selectedItem.id) {
					equippedMark.setPosition(attackIcon.getX() + attackIcon.getWidth(),
							attackIcon.getY());
					equippedMark.paint(g);
					if (ownedEntry[0] == 0) {
						ownedEntry[0] = equipped.id;
						ownedEntry[1] = 1;
					} else {
						updateOwnedEntry();
						if (behavior == 1) {
							ownedEntry[1]++;
						}
					}
				} else {
					drawStatDiff(selectedItem.attackBonus - (equipped != null ? equipped.attackBonus : 0),
							diffX + TitleScreen.offsetX, 28 + TitleScreen.offsetY);
				}
			} else {
				if (equipped != null && equipped.id == selectedItem.id) {
					equippedMark.setPosition(defenseIcon.getX() + defenseIcon.getWidth(),
							defenseIcon.getY());
					equippedMark.paint(g);
					if (ownedEntry[0] == 0) {
						ownedEntry[0] = equipped.id;
						ownedEntry[1] = 1;
					} else {
						updateOwnedEntry();
						if (behavior == 1) {
							ownedEntry[1]++;
						}
					}
				} else {
					drawStatDiff(selectedItem.defenseBonus - (equipped != null ? equipped.defenseBonus : 0),
							diffX + TitleScreen.offsetX, 46 + TitleScreen.offsetY);
				}
			}
		}
	}
	
	/**
	 * Buy prices are price * coef, for example 50 * 2 = 100. The highlighted row also refreshes
	 * selectedItem and ownedEntry for the later drawing steps.
	 */
	private void drawBuyList() {
		if (BattleCanvas.integrityOk18()) {
			return;
		}
		int rows = Math.min(items.size(), visibleRows);
		for (int i = 0; i < rows; i++) {
			CameraView item = (CameraView) items.elementAt(topIndex + i);
			if (selectedIndex == topIndex + i) {
				g.setColor(highlightColor);
				drawCursor(i);
				selectedItem = item;
				updateOwnedEntry();
			} else {
				g.setColor(textColor);
			}
			kindIcon.setFrame(item.kind);
			kindIcon.setPosition(listX, listY + rowHeight * i);
			kindIcon.paint(g);
			drawMoney(item.price * coef, priceX, priceY + rowHeight * i);
			g.drawString(item.name, listX + kindIcon.getWidth(),
					listY + rowHeight * i, 0);
		}
	}

	/**
	 * Draws the row cursor and, on the same row, the current quantity between the two sideways
	 * arrows near the right edge.
	 */
	private void drawCursor(int row) {
		cursor.setPosition(TitleScreen.offsetX, listY + row * rowHeight);
		cursor.paint(g);
		qtyArrow.setFrame(0);
		qtyArrow.setPosition(128 - qtyArrow.getWidth() - 5
				+ TitleScreen.offsetX,
				listY + row * rowHeight + 1);
		qtyArrow.paint(g);
		drawMoney(qty, 176 - qtyArrow.getWidth()
				- moneyDigits.getWidth() - 5
				+ TitleScreen.offsetX,
				listY + row * rowHeight + 3);
		qtyArrow.setFrame(1);
		qtyArrow.setPosition(176 - qtyArrow.getWidth() * 2
				- moneyDigits.getWidth() - 5
				+ TitleScreen.offsetX,
				listY + row * rowHeight + 1);
		qtyArrow.paint(g);
	}

	/**
	 * A description longer than maxChar slides left 2 px per frame and restarts at the strip's
	 * right edge once it has moved entirely off the left side. For example, with 12 px characters,
	 * a 20-character text restarts at 168 when scrollX drops below -240. Redrawing the background
	 * image first erases the previous frame's text.
	 */
	private void drawDescription() {
		if (selectedItem != null) {
			if (selectedItem.description
					.length() > maxChar) {
				scrollX -= 2;
				if (scrollX < -selectedItem.description
						.length()
						* TitleScreen.charWidth) {
					scrollX = TitleScreen.charWidth
							* maxChar;
				}
			} else {
				scrollX = 0;
			}
			textGraphics.drawImage(explain, 0, 0, 0);
			textGraphics.setColor(descColor);
			textGraphics.drawString(
					selectedItem.description, scrollX + 2,
					2, 0);
			g.drawImage(textImage, explainX, explainY, 0);
		}
	}

	/**
	 * ownedText must contain a '/'. The slash and the character after it are cleared, then the
	 * count is written right to left starting at slashIndex. For example, 12 puts '2' after the
	 * slash's position and '1' where the slash was; a three-digit count reaches one character
	 * before that. An item not owned shows notOwnedText instead.
	 */
	private void drawBuyOwnedMessage() {
		g.setColor(textColor);
		for (int i = 0; i < ownedText.length; i++) {
			if (ownedText[i] == '/') {
				slashIndex = i + 1;
			}
		}
		ownedText[slashIndex - 1] = digits[10];
		ownedText[slashIndex] = digits[10];
		if (ownedEntry[0] != 0) {
			int count = ownedEntry[1];
			int pos = 0;
			// writes the owned count right to left over the slash
			while (count > 0) {
				int digit = count % 10;
				ownedText[slashIndex - pos] = digits[digit];
				count = (count - digit) / 10;
				pos++;
			}
			showDialog(ownedText, charsPerLine);
		} else {
			showDialog(notOwnedText, charsPerLine);
		}
	}

	/**
	 * The up arrow shows when rows are hidden above the window, the down arrow when rows are
	 * hidden below.
	 */
	private void drawPageArrows() {
		if (topIndex > 0) {
			pageArrow.setPosition(pageUpX, pageUpY);
			pageArrow.setFrame(0);
			pageArrow.paint(g);
		}
		if (topIndex + visibleRows < items.size()) {
			pageArrow.setPosition(pageDownX, pageDownY);
			pageArrow.setFrame(1);
			pageArrow.paint(g);
		}
	}

	/**
	 * Moving down past the bottom visible row scrolls by one. For example, with 4 rows, topIndex 0
	 * and selection 3, pressing down gives selection 4 and topIndex 1. Fire opens the confirmation
	 * only when the quantity is above zero.
	 */
	private void handleBuyKeys() {
		switch (canvas.getKeyStates()) {
		case GameCanvas.UP_PRESSED:
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			if (selectedIndex < topIndex) {
				topIndex = selectedIndex;
			}
			qty = 0;
			break;
		case GameCanvas.LEFT_PRESSED:
			qty--;
			if (qty < 0) {
				qty = 0;
			}
			break;
		case GameCanvas.RIGHT_PRESSED:
			qty++;
			if (qty > 9) {
				qty = 9;
			}
			break;
		case GameCanvas.DOWN_PRESSED:
			selectedIndex++;
			if (selectedIndex > items.size() - 1) {
				selectedIndex = items.size() - 1;
			}
			if (selectedIndex > topIndex + visibleRows - 1) {
				topIndex++;
			}
			qty = 0;
			break;
		case GameCanvas.FIRE_PRESSED:
			if (qty > 0) {
				buyConf();
			}
			break;
		case GameCanvas.GAME_C_PRESSED:
			alive = false;
			break;
		default:
			break;
		}
	}

	/**
	 * drawDialogue is false when a dialog or question is about to be drawn over the message area
	 * instead.
	 */
	private void drawBuy(boolean drawDialogue) {
		layers.paint(g, TitleScreen.offsetX,
				TitleScreen.offsetY);
		drawTitleAndMoney();
		drawBuyList();
		drawMen();
		drawDescription();
		drawPageArrows();
		if (drawDialogue) {
			drawBuyOwnedMessage();
		}
		TitleScreen.drawBackground(g);
	}

	/**
	 * Waiting for every key to be released first stops the fire press that opened the question
	 * from confirming it at once. Left selects yes and right selects no; the answer starts at no,
	 * and fire ends the loop. Only the items actually added are charged: at price 30, coef 2 and
	 * quantity 5 the total is checked as 300, but if the bag takes only 3, then 180 is spent and
	 * the bag-full message is shown. The result stays on screen for a second, then the method
	 * waits for all keys to be released again.
	 */
	private void buyConf() {
		while (canvas.getKeyStates() != 0) {
		}
		int key = canvas.getKeyStates(), status = 0;
		while (key != GameCanvas.FIRE_PRESSED) {
			key = canvas.getKeyStates();
			drawBuy(false);
			g.setColor(textColor);
			g.drawString(buyQuestion, messageX, messageY, 0);
			g.drawString(yesText, yesX, answerY, 0);
			g.drawString(noText, noX, answerY, 0);
			switch (key) {
			case GameCanvas.LEFT_PRESSED:
				status = 1;
				break;
			case GameCanvas.RIGHT_PRESSED:
				status = 0;
				break;
			default:
				break;
			}
			if (status != 0) {
				g.setColor(highlightColor);
				g.drawString(yesText, yesX, answerY, 0);
				yesNoCursor.setPosition(yesCursorX, answerY);
			} else {
				g.setColor(highlightColor);
				g.drawString(noText, noX, answerY, 0);
				yesNoCursor.setPosition(noCursorX, answerY);
			}
			yesNoCursor.paint(g);
			canvas.flushGraphics();
			TitleScreen.sleep(100);
		}
		if (status != 0) {
			int cost = selectedItem.price * qty * coef;
			if (cost <= RPGMIDlet.instance.inventory.money) {
				int added = RPGMIDlet.instance.inventory.addItemAmount(selectedItem, qty);
				int paid = selectedItem.price * coef * added;
				if (added < qty) {
					if (added > 0) {
						RPGMIDlet.instance.inventory.spendMoney(paid);
					}
					showDialog(bagFullText, charsPerLine);
				} else {
					RPGMIDlet.instance.inventory.spendMoney(paid);
					updateOwnedEntry();
					drawBuy(true);
				}
			} else {
				showDialog(noMoneyText, charsPerLine);
			}
		} else {
			drawBuy(true);
		}
		canvas.flushGraphics();
		TitleScreen.sleep(1000);
		while (canvas.getKeyStates() != 0) {
		}
	}

	/**
	 * Copies the id and count from the inventory slot holding the selected item, or sets both to 0
	 * when no slot holds it.
	 */
	private void updateOwnedEntry() {
		int[] slot = RPGMIDlet.instance.inventory.findSlot(selectedItem.id);
		if (slot != null) {
			ownedEntry[0] = slot[0];
			ownedEntry[1] = slot[1];
		} else {
			ownedEntry[0] = 0;
			ownedEntry[1] = 0;
		}
	}
	
	// draws a signed stat difference, right-aligned at x
	private void drawStatDiff(int diff, int x, int y) {
		if (BattleCanvas.integrityOk18()) {
			return;
		}
		Sprite sign;
		if (diff < 0) {
			delDigits.setPosition(x, y);
			int rest = Math.abs(diff);
			while (rest > 0) {
				int digit = rest % 10;
				delDigits.setFrame(digit);
				delDigits.paint(g);
				delDigits.move(-moneyDigits.getWidth(), 0);
				rest = (rest - digit) / 10;
			}
			minusSign.setPosition(
					delDigits.getX(), y);
			sign = minusSign;
		} else {
			addDigits.setPosition(x, y);
			if (diff == 0) {
				addDigits.setFrame(0);
				addDigits.paint(g);
				addDigits.move(-moneyDigits.getWidth(), 0);
			}
			int rest = diff;
			while (rest > 0) {
				int digit = rest % 10;
				addDigits.setFrame(digit);
				addDigits.paint(g);
				addDigits.move(-moneyDigits.getWidth(), 0);
				rest = (rest - digit) / 10;
			}
			plusSign.setPosition(
					addDigits.getX(), y);
			sign = plusSign;
		}
		sign.paint(g);
	}

	/**
	 * x is where the ones digit goes; for example, 305 draws '5' at x, '0' at x - w and '3' at x -
	 * 2w. Zero draws a single '0', and a negative number draws nothing.
	 */
	private void drawMoney(int num, int x, int y) {
		moneyDigits.setPosition(x, y);
		if (num == 0) {
			moneyDigits.setFrame(0);
			moneyDigits.paint(g);
		}
		while (num > 0) {
			int digit = num % 10;
			moneyDigits.setFrame(digit);
			moneyDigits.paint(g);
			moneyDigits.move(-moneyDigits.getWidth(), 0);
			num = (num - digit) / 10;
		}
	}

	/**
	 * Keeps a reference to the roster's own party vector, not a copy.
	 */
	private void loadMen() {
		manList = RPGMIDlet.instance.partyRoster.party;
	}

	// the item the unit has in the slot of the selected item's kind
	private CameraView equippedItem(CharacterStats man) {
		CameraView ret = null;
		switch (selectedItem.kind) {
		case 0:
			ret = CameraView.lookup(man.equipIds[0]);
			break;
		case 1:
			ret = CameraView.lookup(man.equipIds[1]);
			break;
		case 2:
			ret = CameraView.lookup(man.equipIds[2]);
			break;
		case 3:
			ret = CameraView.lookup(man.equipIds[3]);
			break;
		case 4:
			ret = CameraView.lookup(man.equipIds[4]);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Same count writing as the buy message, except nothing is shown when the item is not owned.
	 */
	private void drawSellOwnedMessage() {
		g.setColor(textColor);
		for (int i = 0; i < ownedText.length; i++) {
			if (ownedText[i] == '/') {
				slashIndex = i + 1;
			}
		}
		ownedText[slashIndex - 1] = digits[10];
		ownedText[slashIndex] = digits[10];
		if (ownedEntry[0] != 0) {
			int count = ownedEntry[1];
			int pos = 0;
			while (count > 0) {
				int digit = count % 10;
				ownedText[slashIndex - pos] = digits[digit];
				count = (count - digit) / 10;
				pos++;
			}
			showDialog(ownedText, charsPerLine);
		}
	}

	private void handleSellKeys() {
		switch (canvas.getKeyStates()) {
		case GameCanvas.UP_PRESSED:
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			if (selectedIndex < topIndex) {
				topIndex = selectedIndex;
			}
			qty = 0;
			break;
		case GameCanvas.LEFT_PRESSED:
			qty--;
			if (qty < 0) {
				qty = 0;
			}
			break;
		// Selling also caps the quantity at the owned count, so with 3 owned, right presses stop
		// at 3.
		case GameCanvas.RIGHT_PRESSED:
			qty++;
			if (qty > 9) {
				qty = 9;
			}
			if (ownedEntry[0] != 0 && qty > ownedEntry[1]) {
				qty = ownedEntry[1];
				return;
			}
			break;
		case GameCanvas.DOWN_PRESSED:
			selectedIndex++;
			if (selectedIndex > items.size() - 1) {
				selectedIndex = items.size() - 1;
			}
			if (selectedIndex > topIndex + visibleRows - 1) {
				topIndex++;
			}
			qty = 0;
			break;
		case GameCanvas.FIRE_PRESSED:
			if (qty > 0) {
				sellConf();
			}
			break;
		case GameCanvas.GAME_C_PRESSED:
			alive = false;
			break;
		default:
			break;
		}
	}

	private void drawSell(boolean drawDialogue) {
		layers.paint(g, TitleScreen.offsetX,
				TitleScreen.offsetY);
		drawTitleAndMoney();
		drawSellList();
		drawMen();
		drawDescription();
		drawPageArrows();
		if (drawDialogue) {
			drawSellOwnedMessage();
		}
		TitleScreen.drawBackground(g);
	}

	/**
	 * The same blocking yes/no loop as buying. Sale money is price / coef * qty in integer math,
	 * so price 25, coef 2 and quantity 3 gives 12 * 3 = 36. When removeItem returns true, the row
	 * is dropped, selectedIndex and topIndex each step back by one but not below 0, and
	 * selectedItem is cleared for the next list draw to set; otherwise only the owned count is
	 * refreshed. After the one-second pause, the shop closes if that was the last row.
	 */
	private void sellConf() {
		while (canvas.getKeyStates() != 0) {
		}
		int key = canvas.getKeyStates(), status = 0;
		while (key != GameCanvas.FIRE_PRESSED) {
			key = canvas.getKeyStates();
			drawSell(false);
			g.setColor(textColor);
			g.drawString(sellQuestion, messageX, messageY, 0);
			g.drawString(yesText, yesX, answerY, 0);
			g.drawString(noText, noX, answerY, 0);
			switch (key) {
			case GameCanvas.LEFT_PRESSED:
				status = 1;
				break;
			case GameCanvas.RIGHT_PRESSED:
				status = 0;
				break;
			default:
				break;
			}
			if (status != 0) {
				g.setColor(highlightColor);
				g.drawString(yesText, yesX, answerY, 0);
				yesNoCursor.setPosition(yesCursorX, answerY);
			} else {
				g.setColor(highlightColor);
				g.drawString(noText, noX, answerY, 0);
				yesNoCursor.setPosition(noCursorX, answerY);
			}
			yesNoCursor.paint(g);
			canvas.flushGraphics();
			TitleScreen.sleep(100);
		}
		if (status != 0) {
			RPGMIDlet.instance.inventory.addMoney(
					selectedItem.price / coef * qty);
			if (RPGMIDlet.instance.inventory.removeItem(
					selectedItem.id,
					qty)) {
				items.removeElementAt(selectedIndex);
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				topIndex--;
				if (topIndex < 0) {
					topIndex = 0;
				}
				selectedItem = null;
			} else {
				updateOwnedEntry();
			}
			qty = 0;
		}
		drawSell(true);
		canvas.flushGraphics();
		TitleScreen.sleep(1000);
		leaveIfEmpty();
	}

	// nothing (left) to sell: says so and leaves at a key
	private void leaveIfEmpty() {
		TitleScreen.waitForKeyRelease(canvas);
		if (items.size() == 0) {
			showDialog(emptyText.toCharArray(), charsPerLine);
			canvas.flushGraphics();
			while (GameEngine.instance.readKeys() == 0) {
				TitleScreen.sleep(500);
			}
			alive = false;
		}
	}

	private void drawSellList() {
		int max = Math.min(items.size(), visibleRows);
		for (int i = 0; i < max; i++) {
			CameraView item = (CameraView) items.elementAt(topIndex + i);
			if (selectedIndex == topIndex + i) {
				g.setColor(highlightColor);
				drawCursor(i);
				selectedItem = item;
				updateOwnedEntry();
			} else {
				g.setColor(textColor);
			}
			kindIcon.setFrame(item.kind);
			kindIcon.setPosition(listX, listY + rowHeight * i);
			kindIcon.paint(g);
			// Sell prices are price / coef, rounded down.
			drawMoney(item.price / coef, priceX, priceY + rowHeight * i);
			g.drawString(item.name, listX + kindIcon.getWidth(), listY + rowHeight * i, 0);
		}
	}

	/**
	 * Redraws the screen without the owned message, then splits text into lines of lineWidth
	 * characters spaced rowHeight apart starting at messageY. For example, 25 characters at width
	 * 10 give 3 lines of 10, 10 and 5 characters.
	 */
	private void showDialog(char[] text, int lineWidth) {
		int lineCount = (int) Math
				.ceil((double) text.length
						/ lineWidth);
		switch (behavior) {
		case 1:
			drawBuy(false);
			break;
		case 2:
			drawSell(false);
			break;
		default:
			break;
		}
		for (int l = 0; l < lineCount; l++) {
			g.setColor(textColor);
			g.drawChars(text, l * lineWidth,
					Math.min(text.length
							- l * lineWidth, lineWidth),
					textX, messageY + l
							* rowHeight,
					0);
		}
	}

	// whether the unit class is one the item can be equipped on
	private static boolean canEquip(int classId, CameraView item) {
		for (int i = 0; i < item.classIds.length; i++) {
			if (classId == item.classIds[i]) {
				return true;
			}
		}
		return false;
	}
}
