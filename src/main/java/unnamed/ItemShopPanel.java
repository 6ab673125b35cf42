package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class ItemShopPanel {
	public int visibleRows = 4;
	public Graphics g;
	public boolean alive = true;
	// 1 = buying, 2 = selling
	public int behavior;
	public String title;
	public String speaker;
	public Sprite speech;
	public Sprite background;
	public Sprite tinyFont;
	public Sprite cursor;
	public Sprite yesNoCursor;
	public Sprite sfBack;
	public Sprite moneyDigits;
	public Sprite addDigits;
	public Sprite delDigits;
	public Sprite man0;
	public Sprite man1;
	public Sprite man2;
	public Sprite pageArrow;
	public Sprite attack;
	public Sprite defence;
	public Sprite addAbility;
	public Sprite delAbility;
	public Sprite arrowRev;
	public Sprite emoji;
	public int selectedIndex;
	public int topIndex;
	public CameraView selectedItem;
	// id and owned count of the selected item, id 0 when not owned
	public int[] ownedEntry = new int[2];
	public Vector items;
	public int rowHeight = 13;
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
	public int speechX = 5;
	public int speechY = 131;
	public int slashIndex;
	public String yesText = TextResources.getYesLabel();
	public String noText = TextResources.getNoLabel();
	public String emptyText = TextResources.getExitPrompt();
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
	public int qty;
	public char[] digits = TextResources.getFullWidthDigits();
	public int charsPerLine;
	public int messageX = 34 + TitleScreen.offsetX;
	public int messageY = 160 + TitleScreen.offsetY;
	public CharacterStats[] men;
	public LayerManager layers = new LayerManager();
	public GameCanvas canvas;
	public int coef;
	public int textX;
	public int textColor = 3972;
	public int highlightColor = 6946799;
	public int descColor = 16777215;
	public int maxChar = 168 / TitleScreen.charWidth;
	public int scrollX = explainX;
	public Image textImage = Image.createImage(168, 19);
	public Graphics textToolkit = textImage.getGraphics();

	public ItemShopPanel(GameCanvas cv, Graphics g, Vector it, int bh, int pr, String sid,
	     String qu, 
	     String ownedMsg, 
	     String notOwnedMsg,
	     String bagFullMsg,
	     String noMoneyMsg) {
		canvas = cv;
		this.g = g;
		items = it;
		behavior = bh;
		coef = pr;
		speaker = sid;
		title = qu;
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
		textToolkit.setFont(g.getFont());
	}

	private void initSprites() {
		Image a;
		a = TitleScreen.loadImage("/images/transaction/number_money.png");
		moneyDigits = new Sprite(a, a.getWidth() / 10, a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/cursor.png");
		cursor = new Sprite(a, a.getWidth(), a.getHeight());
		cursor.setPosition(TitleScreen.offsetX, listY);
		a = TitleScreen.loadImage("/images/transaction/yesnocursor.png");
		yesNoCursor = new Sprite(a, a.getWidth(), a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/icon.png");
		tinyFont = new Sprite(a, a.getWidth() / 6, a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/money_frame.png");
		sfBack = new Sprite(a, a.getWidth(), a.getHeight());
		sfBack.setPosition(116 + TitleScreen.offsetX, 4 + TitleScreen.offsetY);
		a = TitleScreen.loadImage("/images/speak/" + speaker);
		speech = new Sprite(a, a.getWidth(), a.getHeight());
		speech.setPosition(speechX, speechY);
		a = TitleScreen.loadImage("/images/transaction/arrow.png");
		pageArrow = new Sprite(a, a.getWidth() / 2, a.getHeight());
		arrowRev = new Sprite(a, a.getWidth() / 2, a.getHeight());
		arrowRev.setTransform(Sprite.TRANS_ROT90);
		a = TitleScreen.loadImage("/images/transaction/atk.png");
		attack = new Sprite(a, a.getWidth(), a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/def.png");
		defence = new Sprite(a, a.getWidth(), a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/add.png");
		addAbility = new Sprite(a, a.getWidth(), a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/del.png");
		delAbility = new Sprite(a, a.getWidth(), a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/equipment_using.png");
		emoji = new Sprite(a, a.getWidth(), a.getHeight());
		loadMen();
		men = new CharacterStats[3];
		for (int i = 0; i < manList.size(); i++) {
			men[i] = (CharacterStats) manList.elementAt(i);
			a = TitleScreen.loadImage("/images/man/" + men[i].imageName);
			switch (i) {
			case 0:
				man0 = new Sprite(a, a.getWidth() / 3,
						a.getHeight() / 4);
				man0.setPosition(manX, manY);
				break;
			case 1:
				man1 = new Sprite(a, a.getWidth() / 3,
						a.getHeight() / 4);
				man1.setPosition(manX + 56, manY);
				break;
			case 2:
				man2 = new Sprite(a, a.getWidth() / 3,
						a.getHeight() / 4);
				man2.setPosition(manX + 112, manY);
				break;
			default:
				break;
			}
		}
		a = TitleScreen.loadImage("/images/transaction/buybackground.png");
		background = new Sprite(a, a.getWidth(), a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/number_addability.png");
		addDigits = new Sprite(a, a.getWidth() / 10, a.getHeight());
		a = TitleScreen.loadImage("/images/transaction/number_delability.png");
		delDigits = new Sprite(a, a.getWidth() / 10, a.getHeight());
		explain = TitleScreen.loadImage("/images/transaction/explainbackground.png");
		layers.setViewWindow(0, 0, 128, 160);
		layers.append(speech);
		layers.append(background);
	}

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
			Object object = null;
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
				inBuy();
				drawBuy(true);
				break;
			case 2:
				inSell();
				drawSell(true);
				break;
			default:
				break;
			}
			canvas.flushGraphics();
			TitleScreen.sleep(100);
		}
	}

	private void composeStandardText() {
		Object object = null;
		if (BattleCanvas.integrityOk14()) {
			return;
		}
		g.setColor(textColor);
		g.drawString(title, titleX, titleY, 0);
		sfBack.paint(g);
		drawMoney(RPGMIDlet.instance.inventory.money, moneyX, moneyY);
	}

	private void inMen() {
		if (man0 != null)
			drawMan(man0, 0, 54);
		if (man1 != null)
			drawMan(man1, 1, 110);
		if (man2 != null)
			drawMan(man2, 2, 166);
	}

	private void drawMan(Sprite sprite, int index, int diffX) {
		sprite.paint(g);
		attack.setPosition(
				sprite.getX() + sprite.getWidth(), sprite
						.getY());
		attack.paint(g);
		defence.setPosition(
				sprite.getX() + sprite.getWidth(), sprite
						.getY()
						+ attack.getHeight() + 7);
		defence.paint(g);
		if (selectedItem != null
				&& selectedItem.kind != 5
				&& hasSlot(men[index].classId, selectedItem)) {
			CameraView equipped = query(men[index]);
			if (selectedItem.kind == 0) {
				if (equipped != null && equipped.id == selectedItem.id) {
					emoji.setPosition(attack.getX() + attack.getWidth(),
							attack.getY());
					emoji.paint(g);
					if (ownedEntry[0] == 0) {
						ownedEntry[0] = equipped.id;
						ownedEntry[1] = 1;
					} else {
						rTab();
						if (behavior == 1) {
							ownedEntry[1]++;
						}
					}
				} else {
					qtyDraw(selectedItem.attackBonus - (equipped != null ? equipped.attackBonus : 0),
							diffX + TitleScreen.offsetX, 28 + TitleScreen.offsetY);
				}
			} else {
				if (equipped != null && equipped.id == selectedItem.id) {
					emoji.setPosition(defence.getX() + defence.getWidth(),
							defence.getY());
					emoji.paint(g);
					if (ownedEntry[0] == 0) {
						ownedEntry[0] = equipped.id;
						ownedEntry[1] = 1;
					} else {
						rTab();
						if (behavior == 1) {
							ownedEntry[1]++;
						}
					}
				} else {
					qtyDraw(selectedItem.powerBonus - (equipped != null ? equipped.powerBonus : 0),
							diffX + TitleScreen.offsetX, 46 + TitleScreen.offsetY);
				}
			}
		}
	}
	
	private void buyList() {
		Object object = null;
		if (BattleCanvas.integrityOk18()) {
			return;
		}
		int rows = Math.min(items.size(), visibleRows);
		for (int i = 0; i < rows; i++) {
			CameraView newItem = (CameraView) items.elementAt(topIndex + i);
			if (selectedIndex == topIndex + i) {
				g.setColor(highlightColor);
				notCur0(i);
				selectedItem = newItem;
				rTab();
			} else {
				g.setColor(textColor);
			}
			tinyFont.setFrame(newItem.kind);
			tinyFont.setPosition(listX, listY + rowHeight * i);
			tinyFont.paint(g);
			drawMoney(newItem.price * coef, priceX, priceY + rowHeight * i);
			g.drawString(newItem.name, listX + tinyFont.getWidth(),
					listY + rowHeight * i, 0);
		}
	}

	private void notCur0(int p) {
		cursor.setPosition(TitleScreen.offsetX, listY + p * rowHeight);
		cursor.paint(g);
		arrowRev.setFrame(0);
		arrowRev.setPosition(128 - arrowRev.getWidth() - 5
				+ TitleScreen.offsetX,
				listY + p * rowHeight + 1);
		arrowRev.paint(g);
		drawMoney(qty, 176 - arrowRev.getWidth()
				- moneyDigits.getWidth() - 5
				+ TitleScreen.offsetX,
				listY + p * rowHeight + 3);
		arrowRev.setFrame(1);
		arrowRev.setPosition(176 - arrowRev.getWidth() * 2
				- moneyDigits.getWidth() - 5
				+ TitleScreen.offsetX,
				listY + p * rowHeight + 1);
		arrowRev.paint(g);
	}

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
			textToolkit.drawImage(explain, 0, 0, 0);
			textToolkit.setColor(descColor);
			textToolkit.drawString(
					selectedItem.description, scrollX + 2,
					2, 0);
			g.drawImage(textImage, explainX, explainY, 0);
		}
	}

	private void drawGot() {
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

	private void pushIn() {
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

	private void inBuy() {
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

	private void drawBuy(boolean drawDialogue) {
		layers.paint(g, TitleScreen.offsetX,
				TitleScreen.offsetY);
		composeStandardText();
		buyList();
		inMen();
		drawDescription();
		pushIn();
		if (drawDialogue) {
			drawGot();
		}
		TitleScreen.drawBackground(g);
	}

	private void buyConf() {
		while (canvas.getKeyStates() != 0) {
			;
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
			int cr = selectedItem.price * qty * coef;
			if (cr <= RPGMIDlet.instance.inventory.money) {
				int added = RPGMIDlet.instance.inventory.addItemAmount(selectedItem, qty);
				int paid = selectedItem.price * coef * added;
				if (added < qty) {
					if (added > 0) {
						RPGMIDlet.instance.inventory.spendMoney(paid);
					}
					showDialog(bagFullText, charsPerLine);
				} else {
					RPGMIDlet.instance.inventory.spendMoney(paid);
					rTab();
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
			;
		}
	}

	private void rTab() {
		int ele[] = RPGMIDlet.instance.inventory.findSlot(selectedItem.id);
		if (ele != null) {
			ownedEntry[0] = ele[0];
			ownedEntry[1] = ele[1];
		} else {
			ownedEntry[0] = 0;
			ownedEntry[1] = 0;
		}
	}
	
	// draws a signed stat difference, right-aligned at x
	private void qtyDraw(int q, int x, int y) {
		Object object = null;
		if (BattleCanvas.integrityOk18()) {
			return;
		}
		Sprite sign;
		if (q < 0) {
			delDigits.setPosition(x, y);
			int len = Math.abs(q);
			while (len > 0) {
				int digit = len % 10;
				delDigits.setFrame(digit);
				delDigits.paint(g);
				delDigits.move(-moneyDigits.getWidth(), 0);
				len = (len - digit) / 10;
			}
			delAbility.setPosition(
					delDigits.getX(), y);
			sign = delAbility;
		} else {
			addDigits.setPosition(x, y);
			if (q == 0) {
				addDigits.setFrame(0);
				addDigits.paint(g);
				addDigits.move(-moneyDigits.getWidth(), 0);
			}
			int len = q;
			while (len > 0) {
				int digit = len % 10;
				addDigits.setFrame(digit);
				addDigits.paint(g);
				addDigits.move(-moneyDigits.getWidth(), 0);
				len = (len - digit) / 10;
			}
			addAbility.setPosition(
					addDigits.getX(), y);
			sign = addAbility;
		}
		sign.paint(g);
	}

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

	private void loadMen() {
		manList = RPGMIDlet.instance.partyRoster.party;
	}

	// the item the unit has in the slot of the selected item's kind
	private CameraView query(CharacterStats man) {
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

	private void loadStandardText() {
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

	private void inSell() {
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
		composeStandardText();
		drawShopList();
		inMen();
		drawDescription();
		pushIn();
		if (drawDialogue) {
			loadStandardText();
		}
		TitleScreen.drawBackground(g);
	}

	private void sellConf() {
		while (canvas.getKeyStates() != 0) {
			;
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
				rTab();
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

	private void drawShopList() {
		int max = Math.min(items.size(), visibleRows);
		for (int i = 0; i < max; i++) {
			CameraView newItem = (CameraView) items.elementAt(topIndex + i);
			if (selectedIndex == topIndex + i) {
				g.setColor(highlightColor);
				notCur0(i);
				selectedItem = newItem;
				rTab();
			} else {
				g.setColor(textColor);
			}
			tinyFont.setFrame(newItem.kind);
			tinyFont.setPosition(listX, listY + rowHeight * i);
			tinyFont.paint(g);
			drawMoney(newItem.price / coef, priceX, priceY + rowHeight * i);
			g.drawString(newItem.name, listX + tinyFont.getWidth(), listY + rowHeight * i, 0);
		}
	}

	private void showDialog(char[] t, int cp) {
		int lineco = (int) Math
				.ceil((double) t.length
						/ cp);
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
		for (int l = 0; l < lineco; l++) {
			g.setColor(textColor);
			g.drawChars(t, l * cp,
					Math.min(t.length
							- l * cp, cp),
					textX, messageY + l
							* rowHeight,
					0);
		}
	}

	// whether the unit class is one the item can be equipped on
	private static boolean hasSlot(int classId, CameraView item) {
		for (int i = 0; i < item.classIds.length; i++) {
			if (classId == item.classIds[i]) {
				return true;
			}
		}
		return false;
	}
}
