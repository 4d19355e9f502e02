import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ReaderContext extends Canvas implements Runnable, CommandListener {
	private Command settingsCommand = new Command("Настройки", Command.EXIT, 0);

	private Command saveCommand = new Command("Сохранить", Command.SCREEN, 1);

	private Command menuCommand = new Command("menu", Command.SCREEN, 1);

	private Command saveMessageCommand = new Command("Сохранить", Command.SCREEN, 1);

	private Command okCommand = new Command("OK", Command.SCREEN, 1);

	ChoiceGroup fontSizeGroup;

	ChoiceGroup speedGroup;

	ChoiceGroup autoScrollGroup;

	ChoiceGroup backgroundGroup;

	ChoiceGroup textColorGroup;

	TextBox editBox;

	FileLoader fileLoader;

	String currentPath = "";

	String rootPath = "";

	String[] pathNames;

	String[] fileNames;

	int[] fileTypes;

	public int fontOffset = 0;

	public int pollDelay = 30;

	public int frameDelay = 30;

	public int backRequested = 0;

	public boolean autoAdvance = true;

	Image cursorImage;

	Image splashImage;

	Image tileImage;

	int recordIndex = 0;

	ScrollingMenu mainMenu;

	ScrollingMenu fileMenu;

	ReaderMidlet midlet;

	int screenWidth;

	int screenHeight;

	int offsetX;

	int offsetY;

	int panX = 0;

	int panY = 0;

	int scrollDirection = 0;

	int pageFlag = 0;

	int panDirection = 0;

	int messageState = 0;

	int shiftKey;

	String menuTitle;

	int loadedFlag = 0;

	int currentPageIndex = 0;

	StringBuffer pageNumber = new StringBuffer("0");

	String[] links = new String[2];

	String datExtension;

	int[] bgColor = new int[3];

	int[] textColor = new int[3];

	int frameCounter = 0;

	int menuRowHeight = 25;

	int lineSpacing = 1;

	int mode = 0;

	int menuState = 0;

	TextPager pageView;

	StringBuffer messageNumber = new StringBuffer();

	StringBuffer messageText = new StringBuffer();

	Graphics canvasGraphics;

	int baseline;

	MenuScreen reader;

	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontOffset);

	public ReaderContext(ReaderMidlet paramMIDlet) {
		byte[] arrayOfByte = new byte[4];
		arrayOfByte[0] = 46;
		arrayOfByte[1] = 100;
		arrayOfByte[2] = 97;
		arrayOfByte[3] = 116;
		this.datExtension = new String(arrayOfByte);
		// "ru" contains non-digits, so this always yields the default 10.
		this.shiftKey = parseIntOrDefault("ru", 10);
		this.midlet = paramMIDlet;
		setFullScreenMode(true);
		this.screenHeight = getHeight();
		this.screenWidth = getWidth();
		this.offsetX = (this.screenWidth / 2);
		this.offsetY = (this.screenHeight / 2);
		addCommand(this.menuCommand);
		setCommandListener(this);
		byte[] arrayOfByte2 = new byte[5];
		arrayOfByte2[0] = 114;
		arrayOfByte2[1] = 46;
		arrayOfByte2[2] = 100;
		arrayOfByte2[3] = 97;
		arrayOfByte2[4] = 116;
		// The text data starts at 12380, the end of the last image segment.
		String[] arrayOfString1 = MenuScreen.split("|",
				readTextResource(new String(arrayOfByte2), 12380));
		// This rounds down to an even count, so an unpaired trailing field is dropped. Fields come
		// in name/type pairs: 7 fields give 6, which gives 3 entries.
		int i = arrayOfString1.length / 2 * 2;
		this.fileNames = new String[i / 2];
		this.fileTypes = new int[i / 2];
		for (int j = 0; j < i / 2; ++j) {
			int k = j * 2 + 1;
			this.fileNames[j] = arrayOfString1[(j * 2)];
			// A type that is not all digits becomes 0. Only type 1 opens as a MenuScreen in
			// openPage.
			this.fileTypes[j] = parseIntOrDefault(arrayOfString1[k].trim(), 0);
		}
		byte[] arrayOfByte3 = new byte[6];
		arrayOfByte3[0] = 101;
		arrayOfByte3[1] = 120;
		arrayOfByte3[2] = 46;
		arrayOfByte3[3] = 100;
		arrayOfByte3[4] = 97;
		arrayOfByte3[5] = 116;
		String[] arrayOfString2 = splitFields('|',
				readTextResource(new String(arrayOfByte3), 0));
		this.links[0] = arrayOfString2[0];
		this.links[1] = arrayOfString2[1];
		this.menuTitle = arrayOfString2[8];
		// A saved background (record 3 of store "3" non-empty) wins over ex.dat's colours, and a
		// saved text colour (record 6) wins with or without it. A saved background without a saved
		// text colour leaves the text at the array default 0,0,0.
		if ((arrayOfString2.length < 8)
				|| (readRecord("3", 3).length() != 0)) {
			this.bgColor[0] = parseIntOrDefault(readRecord("3", 1), 255);
			this.bgColor[1] = parseIntOrDefault(readRecord("3", 2), 255);
			this.bgColor[2] = parseIntOrDefault(readRecord("3", 3), 255);
		} else {
			this.bgColor[0] = parseIntOrDefault(arrayOfString2[2], 255);
			this.bgColor[1] = parseIntOrDefault(arrayOfString2[3], 255);
			this.bgColor[2] = parseIntOrDefault(arrayOfString2[4], 255);
			this.textColor[0] = parseIntOrDefault(arrayOfString2[5], 0);
			this.textColor[1] = parseIntOrDefault(arrayOfString2[6], 0);
			this.textColor[2] = parseIntOrDefault(arrayOfString2[7], 0);
		}
		if (readRecord("3", 6).length() > 0) {
			this.textColor[0] = parseIntOrDefault(readRecord("3", 4), 0);
			this.textColor[1] = parseIntOrDefault(readRecord("3", 5), 0);
			this.textColor[2] = parseIntOrDefault(readRecord("3", 6), 0);
		}
		int l;
		// Record 7 holds the font size. A missing, empty or zero value keeps fontOffset at 0.
		if ((l = parseIntOrDefault(readRecord("3", 7), 0)) > 0) {
			this.fontOffset = l;
		}
		this.baseline = this.font.getBaselinePosition();
	}

	/**
	 * This accepts only ASCII digits, so "", "-5" and " 5" all give the default. A digit string
	 * beyond int range makes Integer.parseInt throw NumberFormatException.
	 */
	public final int parseIntOrDefault(String paramString, int default_int) {
		boolean bool = false;
		if (paramString.length() == 0) {
			bool = false;
		} else {
			char[] arrayOfChar = paramString.toCharArray();
			bool = true;
			for (int j = 0; j < arrayOfChar.length; ++j) {
				int k = arrayOfChar[j];
				if ((k < 48 | k > 57)) { bool = false; }
			}
		}
		return bool ? Integer.parseInt(paramString) : default_int;
	}

	final void openPageFile(int paramInt1, int paramInt2) {
		mode = paramInt2;
		openPage(new StringBuffer().append(paramInt1).append(".dat").toString(),
				paramInt2, paramInt1);
	}

	/**
	 * Every call clears scroll, page and back state and resets frameCounter. An entry of type 1
	 * opened in mode 1 or 10 becomes a MenuScreen in mode 10. Anything else gets a fresh
	 * TextPager, which paint opens on the next frame because loadedFlag is 0.
	 */
	public final void openPage(String paramString, int paramInt1, int paramInt2) {
		scrollDirection = 0;
		pageFlag = 0;
		backRequested = 0;
		currentPageIndex = paramInt2;

		frameCounter = 0;
		this.pageView = null;
		this.mode = paramInt1;
		boolean hypertext = false;
		if ((this.fileTypes.length > this.currentPageIndex)
				&& (currentPageIndex >= 0)) {
			hypertext = fileTypes[currentPageIndex] == 1;
		}
		if (hypertext && ((mode == 1) | (mode == 10))) {
			mode = 10;
			this.reader = null;
			try {
				this.reader = new MenuScreen(this, paramString,
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			} catch (OutOfMemoryError localOutOfMemoryError) {
				this.reader = null;
				this.reader = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		} else {
			this.pageView = new TextPager(this);
			this.pageView.reserved = 0;
			this.pageView.screenWidth = this.screenWidth;
			this.pageView.screenHeight = this.screenHeight;
		}
		this.loadedFlag = 0;
		this.frameCounter = 0;
		this.lineSpacing = this.font.getBaselinePosition();
	}

	public final void startThread() {
		new Thread(this).start();
	}

	/**
	 * This loop never ends. With frameDelay 0 (the "0 ms" setting) it calls sleep(0) and repaints
	 * as fast as it can.
	 */
	public final void run() {
		while (true) {
			// & binds tighter than |, so this reads: scrolling, or cursor inside the screen on
			// both axes. Otherwise it repaints during the first 6 frames after a reset, so that FIRE
			// (more than 5 frames) can leave a page, or always in modes 0, 4 and 10.
			if ((this.scrollDirection != 0
					| this.offsetX < this.screenWidth & this.offsetY < this.screenHeight)
					|| (this.frameCounter < 6)
					|| (this.mode == 0)
					|| (this.mode == 4)
					|| (this.mode == 10)) {
				repaint();
			}
			try {
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException localInterruptedException) {
			}
		}
	}

	public final void paint(Graphics graphics) {
		if (this.canvasGraphics == null) {
			this.canvasGraphics = graphics;
		}
		// The cursor moves 2 pixels per frame while a pan flag is set and stays within 0..width
		// and 0..height.
		if (this.panX == 1 & this.offsetX < getWidth()) {
			this.offsetX += 2;
		}
		if (this.panY == 1 & this.offsetY < getHeight()) {
			this.offsetY += 2;
		}
		if (this.panX == -1 & this.offsetX > 0) {
			this.offsetX -= 2;
		}
		if (this.panY == -1 & this.offsetY > 0) {
			this.offsetY -= 2;
		}
		int i = graphics.getClipWidth();
		int j = graphics.getClipHeight();
		// frameCounter wraps to 0 after 100000, so checks on frame counts can trigger again after
		// the wrap.
		this.frameCounter = (this.frameCounter > 100000 ? 0
				: this.frameCounter + 1);
		if (this.mode == 0) {
			if (this.mainMenu == null) {
				this.mainMenu = new ScrollingMenu(this.fileNames,
						this.screenWidth, this.screenHeight, this);
				this.mainMenu.setTitle(this.menuTitle);
				this.mainMenu.appendLine("Заметки");
				this.mainMenu.appendLine("Открыть файл");
				this.mainMenu.appendLine("Отправить SMS");
				this.mainMenu.appendLine("Настройки");
				this.mainMenu.appendLine("Вам письмо");
				this.mainMenu.appendLine("O \u043f\u0440o\u0433\u0440a\u043c\u043ce");
				this.mainMenu.appendLine(this.links[1]);
				this.mainMenu.appendLine("Выход");
			}
			this.mainMenu.paint(graphics);
		} else if (this.mode == 2) {
			drawSendPanel(graphics);
		} else if (this.mode == 3) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, i, j);
			if (splashImage == null) {
				byte[] arrayOfByte = readSegment(4);
				this.splashImage = Image.createImage(arrayOfByte, 0,
						arrayOfByte.length);
			}
			if (splashImage != null) {
				// This centers a 128-pixel-wide image: a width of 176 gives x = 24.
				int k = (this.screenWidth - 128) / 2;
				int l = (this.screenWidth - 85) / 2;
				graphics.drawImage(this.splashImage, k, l, Graphics.TOP | Graphics.LEFT);
			}
			// The splash stays for about 50 frames and then hands over to the main menu.
			if (this.frameCounter > 50) {
				this.splashImage = null;
				this.mode = 0;
			}
		} else if (mode == 4) {
			openFileBrowser("Выберите файл .txt", true);
		}
		// Page indices map to files here. 0 and up load "<index>" plus datExtension, and -100
		// loads the entry picked in the file browser. -99 is turned into page 0. Other negatives,
		// -1 and -2 from the main menu, load "-1" or "-2" with the same extension.
		if (loadedFlag == 0 & mode == 1) {
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (currentPageIndex >=0) {
			pageView.open(new StringBuffer().append(currentPageIndex).append(datExtension).toString(), this.screenWidth / 4); }
			else {
				if (currentPageIndex == -100) {
					pageView.open( new StringBuffer().append(currentPath).append(pathNames[this.selectedPageIndex]).toString(), this.screenWidth / 4);
				}
				else {
					if (currentPageIndex == -99) {
						currentPageIndex = 0;
					}
					pageView.open( new StringBuffer().append(currentPageIndex).append(datExtension).toString(), this.screenWidth / 4);
				}
			}
			this.loadedFlag = 1;
			// A page with no more content immediately opens the next index, up to
			// fileNames.length.
			if ((!this.pageView.morePages) &&
					(currentPageIndex < this.fileNames.length)) {
				openPage(new StringBuffer().append(currentPageIndex + 1).append("").toString(), 1,
						currentPageIndex + 1);
			}
		}
		if (this.loadedFlag > 0) {
			graphics.setColor(this.bgColor[0], this.bgColor[1],
					this.bgColor[2]);
			graphics.fillRect(0, 0, i, j);
			graphics.setColor(this.textColor[0], this.textColor[1],
					this.textColor[2]);
			this.pageView.paint(graphics, scrollDirection);
			drawCursor(graphics);
			// This path stops one entry earlier than the one above, at fileNames.length - 1, and
			// only runs while autoAdvance is on.
			if ((autoAdvance) && (!this.pageView.morePages) &&
					(currentPageIndex < this.fileNames.length - 1)) {
				openPageFile((currentPageIndex + 1), 1);
			}
		}
		// The reader is only driven from the third frame on. A null reader, left that way by a
		// failed build, is replaced by "e.h".
		if ((mode == 10) && (frameCounter > 2)) {
			if (reader != null) {
				reader.scroll(scrollDirection, this.panDirection);
			} else {
				reader = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		}
	}

	final void handleLink(String paramString) {
		this.frameCounter = 0;
		this.scrollDirection = 0;
		if (paramString.equals(":/")) {
			this.mode = 0;
		} else if (paramString.equals("/")) {
			try {
				this.reader = new MenuScreen(this, new StringBuffer().append(this.currentPageIndex)
						.append(".dat").toString(),
						this.canvasGraphics, this.screenWidth, this.screenHeight);
				this.mode = 10;
			} catch (OutOfMemoryError localOutOfMemoryError) {
				this.reader = null;
				this.reader = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		} else if (paramString.indexOf("http://") == 0) {
			try {
				// Under MIDP, a true result means the MIDlet must exit before the platform handles
				// the request, so the app shuts itself down.
				if (midlet.platformRequest(paramString)) {
					this.midlet.destroyApp(false);
					this.midlet.notifyDestroyed();
				}
			} catch (ConnectionNotFoundException localConnectionNotFoundException) {
			}
		} else {
			try {
				this.reader = null;
				this.reader = new MenuScreen(this, new StringBuffer().append(paramString).append(".h").toString(),
						this.canvasGraphics, this.screenWidth, this.screenHeight);
				this.mode = 10;
			} catch (OutOfMemoryError localOutOfMemoryError1) {
				this.reader = null;
				this.reader = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		}
	}

	/**
	 * Both arguments are ignored, and the page "e2.h" is always shown in mode 10.
	 */
	private final void showError(String paramString1, String paramString2) {
		openPage("e2.h", 10, 0);
	}

	/**
	 * paint calls this on every frame in mode 4. An unfinished loader is dropped, so each frame
	 * starts a fresh load until one reports finished.
	 */
	private void openFileBrowser(String paramString,
			boolean paramBoolean) {
		if ((this.fileLoader != null) && (!this.fileLoader.finished)) {
			this.fileLoader = null;
		}
		if (this.fileMenu == null) {
			if (this.fileLoader == null) {
				this.fileLoader = new FileLoader(this.currentPath);
				this.fileLoader.load();
			}
			if (!this.fileLoader.available) {
				showError("Ошибка", "ФС не доступна");
			} else if (this.fileLoader.loaded) {
				// Menu entry 0 is "../", so menu index n maps to pathNames[n - 1] in onMenuSelect.
				String[] arrayOfString2 = { "../" };
				this.fileMenu = new ScrollingMenu(arrayOfString2,
						this.screenWidth, this.screenHeight - 15, this);
				// The first successful listing fixes rootPath, and goUpDirectory never climbs
				// above it.
				if (this.rootPath.length() == 0) {
					this.rootPath = this.fileLoader.rootDir;
					this.currentPath = rootPath;
				}
				this.pathNames = this.fileLoader.entries;
				for (int j = 0; j < this.pathNames.length; ++j) {
					this.fileMenu.appendLine(this.pathNames[j]);
				}
				this.fileMenu.setTitle(paramString);
				this.fileMenu.fitHeight();
			} else if (!this.fileLoader.available) {
				showError("Ошибка", "ФС не доступна");
				if (backRequested == 1) {
					this.fileLoader = null;
					this.mode = 0;
					Display.getDisplay(this.midlet).setCurrent(this);
				}
			}
			this.canvasGraphics.setColor(255, 255, 255);
			this.canvasGraphics.fillRect(0, 0, this.screenWidth,
					this.screenHeight);
		}
		if (this.fileMenu != null) {
			this.fileMenu.pointerDelta = this.scrollDirection;
			this.fileMenu.paint(this.canvasGraphics);
			if (paramBoolean) {
				this.canvasGraphics.setColor(150, 0, 0);
				this.canvasGraphics.fillRoundRect(0,
						this.screenHeight - 15, this.screenWidth, 15, 3, 3);
				this.canvasGraphics.setColor(255, 255, 255);
				this.canvasGraphics.drawString("Отмена", this.screenWidth - 45,
						this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * frameCounter cycles 0..4 here, so the panel is redrawn on every fifth frame only.
	 * messageState 0 edits the number, 1 the text, and 2 selects "Отправить". State 2 is refused
	 * while either field is empty.
	 */
	private final void drawSendPanel(Graphics paramGraphics) {
		this.frameCounter = (this.frameCounter > 3 ? 0
				: this.frameCounter + 1);
		if (this.frameCounter == 0) {
			paramGraphics.setColor(255, 240, 220);
			paramGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			if (this.scrollDirection > 0) {
				this.messageState += 1;
			}
			if ((this.scrollDirection < 0) & (this.messageState > 0)) {
				this.messageState -= 1;
			}
			if (this.messageState > 2) {
				this.messageState = 2;
			}
			if (((this.messageNumber.length() == 0) | (this.messageText.length() == 0)) & (messageState == 2)) {
				this.messageState = 1;
			}
			this.scrollDirection = 0;
			int j = 0;
			try {
				// This is the share of one 160-byte SMS as UTF-8 bytes: 80 bytes give 50. An
				// unsupported encoding leaves it at 0, and the line is then hidden.
				j = new String(this.messageText).getBytes("UTF8").length * 100 / 160;
			} catch (IOException localIOException) {
			}
			if (this.messageState == 0) {
				paramGraphics.setColor(0, 0, 255);
				paramGraphics.drawRoundRect(5, this.lineSpacing * 2, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
				paramGraphics.drawRoundRect(5, this.lineSpacing * 2 - 1, this.screenWidth - 10, this.lineSpacing * 2 + 2, 3, 3);
				paramGraphics.setColor(0, 0, 0);
				paramGraphics.drawString("Номер:", 5, 0, Graphics.TOP | Graphics.LEFT);
				if (this.messageNumber.length() > 0) {
					paramGraphics.drawString(this.messageNumber.toString(), 10, this.lineSpacing * 2 + 5, Graphics.TOP | Graphics.LEFT);
				}
				paramGraphics.drawString("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438e:", 5, this.lineSpacing * 4 + 2, Graphics.TOP | Graphics.LEFT);
				paramGraphics.drawString(fitMessage(), 10, this.lineSpacing * 6 + 5, Graphics.TOP | Graphics.LEFT);
				if (j > 0) {
					paramGraphics.drawString(new StringBuffer().append(j).append("% \u0441oo\u0431\u0449\u0435\u043d\u0438\u044f").toString(), 7, lineSpacing * 11 + 1, Graphics.TOP | Graphics.LEFT);
				}
				paramGraphics.drawRoundRect(5, this.lineSpacing * 6, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
				if ((this.messageNumber.length() > 0) &
						(this.messageText.length() > 0)) {
					drawButton(paramGraphics, "Отправить", 7, this.lineSpacing * 9, false);
				}
			} else {
				if (this.messageState == 1) {
					paramGraphics.setColor(0, 0, 255);
					paramGraphics.drawRoundRect(5, this.lineSpacing * 6, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
					paramGraphics.drawRoundRect(5, this.lineSpacing * 6 - 1, this.screenWidth - 10, this.lineSpacing * 2 + 2, 3, 3);
					paramGraphics.setColor(0, 0, 0);
					paramGraphics.drawString("Номер:", 5, 0, Graphics.TOP | Graphics.LEFT);
					if (this.messageNumber.length() > 0) {
						paramGraphics.drawString(this.messageNumber.toString(), 10, this.lineSpacing * 2 + 5, Graphics.TOP | Graphics.LEFT);
					}
					paramGraphics.drawString("Сообщение:", 5, this.lineSpacing * 4 + 2, Graphics.TOP | Graphics.LEFT);
					paramGraphics.drawString(fitMessage(), 10, this.lineSpacing * 6 + 5, Graphics.TOP | Graphics.LEFT);
					if (j > 0) {
						paramGraphics.drawString(new StringBuffer().append(j).append("% \u0441oo\u0431\u0449\u0435\u043d\u0438\u044f").toString(), 7, this.lineSpacing * 11 + 1, Graphics.TOP | Graphics.LEFT);
					}
					paramGraphics.drawRoundRect(5, this.lineSpacing * 2, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
					if ((this.messageNumber.length() > 0) &
							(this.messageText.length() > 0)) {
						drawButton(paramGraphics, "Отправить", 7,
								this.lineSpacing * 9, false);
					}
				}else if (this.messageState == 2) {
					paramGraphics.setColor(0, 0, 0);
					paramGraphics.drawRoundRect(5, this.lineSpacing * 6, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
					paramGraphics.setColor(0, 0, 0);
					paramGraphics.drawString("Номер:", 5, 0, Graphics.TOP | Graphics.LEFT);
					if (this.messageNumber.length() > 0) {
						paramGraphics.drawString(this.messageNumber.toString(), 10, this.lineSpacing * 2 + 5, Graphics.TOP | Graphics.LEFT);
					}
					paramGraphics.drawString("Сообщение:", 5, this.lineSpacing * 4 + 2, Graphics.TOP | Graphics.LEFT);
					paramGraphics.drawString(fitMessage(), 10, this.lineSpacing * 6 + 5, Graphics.TOP | Graphics.LEFT);
					drawButton(paramGraphics, "Отправить", 7, this.lineSpacing * 9, true);
					if (j > 0) {
						paramGraphics.drawString(new StringBuffer().append(j).append("% \u0441oo\u0431\u0449\u0435\u043d\u0438\u044f").toString(), 7, this.lineSpacing * 11 + 1, Graphics.TOP | Graphics.LEFT);
					}
					paramGraphics.drawRoundRect(5, this.lineSpacing * 2, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
				}
			}
		}
	}

	/**
	 * Messages that fit screenWidth - 15 are returned whole. Longer ones are cut to at most 50
	 * characters and then trimmed.
	 */
	private final String fitMessage() {
		String str = "";
		if (this.messageText.length() == 0) {
			return "";
		}
		if (this.screenWidth - 15 < measureText(this.messageText.toString())) {
			int i = 0;
			if (this.messageText.length() < 50) {
				i = this.messageText.length();
			} else {
				i = 50;
			}
			String str2 = this.messageText.toString().substring(0, i);

			// shorten the preview one char at a time until it fits the screen
			while (this.screenWidth - 15 < measureText(str2) & i > 0) {
				i--;
				str2 = str2.substring(0, i);
			}
			str = this.messageText.toString().substring(0, i);
		} else {
			str = this.messageText.toString();
		}
		return str;
	}

	/**
	 * The button is drawn from 10-pixel tiles: text 57 pixels wide needs (57 + 20) / 10 = 7 tiles,
	 * 70 pixels. The selected button has black text, the others grey. The return value is the text
	 * width plus 10.
	 */
	protected final int drawButton(Graphics paramGraphics, String paramString,
			int paramInt1, int paramInt2, boolean paramBoolean) {
		int i = measureText(paramString);
		if (this.tileImage == null) {
			byte[] arrayOfByte = readSegment(1);
			this.tileImage = Image.createImage(arrayOfByte, 0,
					arrayOfByte.length);
		}
		int j = (i + 20) / 10;
		int k = 0;
		for (k = 0; k < j; ++k) {
			if (this.tileImage != null) {
				paramGraphics.drawImage(this.tileImage, k * 10 + paramInt1,
						paramInt2, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (!paramBoolean) {
			paramGraphics.setColor(204, 204, 204);
		} else {
			paramGraphics.setColor(0, 0, 0);
		}
		paramGraphics.drawString(paramString, paramInt1 + 7, paramInt2 + 2, Graphics.TOP | Graphics.LEFT);
		paramGraphics.drawRoundRect(paramInt1, paramInt2, 10 * k, 20, 3, 3);
		return i + 10;
	}

	protected final int measureText(String paramString) {
		char[] arrayOfChar = paramString.toCharArray();
		return this.font.charsWidth(arrayOfChar, 0, arrayOfChar.length);
	}

	public final void drawCursor(Graphics paramGraphics) {
		if (this.cursorImage == null) {
			byte[] arrayOfByte = readSegment(0);
			this.cursorImage = Image.createImage(arrayOfByte, 0,
					arrayOfByte.length);
		}
		if (this.cursorImage != null) {
			paramGraphics.drawImage(this.cursorImage, this.offsetX,
					this.offsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void showSettings() {
		String[] arrayOfString1 = { "Предыдущий", "Средний", "Большой",
				"Маленький" };
		String[] arrayOfString2 = { "Предыдущая", "100 ms", "50 ms", "15 ms",
				"0 ms" };

		String[] arrayOfString4 = { "Предыдущее", "Да", "Нет" };
		String[] arrayOfString5 = { "Предыдущий", "белый", "желтый",
				"оранжевый", "зеленый", "голубой", "синий", "черный" };
		String[] arrayOfString6 = { "Предыдущий", "белый", "желтый",
				"оранжевый", "зеленый", "голубой", "синий", "черный" };

		Form localForm = new Form("Настройки");
		this.fontSizeGroup = new ChoiceGroup("Размер шрифта:", Choice.POPUP, arrayOfString1,
				null);
		this.speedGroup = new ChoiceGroup("Скорость:", Choice.POPUP, arrayOfString2, null);
		this.autoScrollGroup = new ChoiceGroup("Автопродолжение:", Choice.POPUP,
				arrayOfString4, null);
		this.backgroundGroup = new ChoiceGroup("Фона:", Choice.POPUP, arrayOfString5, null);
		this.textColorGroup = new ChoiceGroup("Текст:", Choice.POPUP, arrayOfString6, null);
		localForm.append(this.fontSizeGroup);
		localForm.append(this.speedGroup);
		localForm.append(this.autoScrollGroup);
		localForm.append("Настройки цвета");
		localForm.append(this.backgroundGroup);
		localForm.append(this.textColorGroup);
		localForm.addCommand(this.saveCommand);
		localForm.setCommandListener(this);
		this.midlet.display.setCurrent(localForm);
	}

	public final void commandAction(Command paramCommand,
			Displayable paramDisplayable) {
		// This copies the reader's frame delay back before returning to the main menu, page 0 in
		// mode 0.
		if (paramCommand == this.menuCommand) {
			if (this.reader != null) {
				this.frameDelay = this.reader.frameDelay;
			}
			openPageFile(0, 0);
		}
		if (paramCommand == this.settingsCommand) {
			showSettings();
		}
		// In each group, index 0 ("Предыдущ…") keeps the current value and writes nothing. Speed
		// and auto-continue are held in memory only. Background colour goes to records 1-3, text
		// colour to 4-6 and font size to 7, all in store "3".
		if (paramCommand == this.saveCommand) {
			int i = this.fontSizeGroup.getSelectedIndex();
			int j = this.speedGroup.getSelectedIndex();
			int k = this.autoScrollGroup.getSelectedIndex();
			int l = this.backgroundGroup.getSelectedIndex();
			int i1 = this.textColorGroup.getSelectedIndex();
			if (j == 1) {
				this.frameDelay = 100;
			} else if (j == 2) {
				this.frameDelay = 50;
			} else if (j == 3) {
				this.frameDelay = 15;
			} else if (j == 4) {
				this.frameDelay = 0;
			}
			if (k == 1) {
				this.autoAdvance = true;
			} else if (k == 2) {
				this.autoAdvance = false;
			}
			if (l == 1) {
				this.bgColor[0] = 255;
				this.bgColor[1] = 255;
				this.bgColor[2] = 255;
				saveRecord("255", "3", 1);
				saveRecord("255", "3", 2);
				saveRecord("255", "3", 3);
			} else if (l == 2) {
				this.bgColor[0] = 255;
				this.bgColor[1] = 255;
				this.bgColor[2] = 50;
				saveRecord("255", "3", 1);
				saveRecord("255", "3", 2);
				saveRecord("50", "3", 3);
			} else if (l == 3) {
				this.bgColor[0] = 255;
				this.bgColor[1] = 204;
				this.bgColor[2] = 0;
				saveRecord("255", "3", 1);
				saveRecord("204", "3", 2);
				saveRecord("0", "3", 3);
			} else if (l == 4) {
				this.bgColor[0] = 50;
				this.bgColor[1] = 255;
				this.bgColor[2] = 50;
				saveRecord("50", "3", 1);
				saveRecord("255", "3", 2);
				saveRecord("50", "3", 3);
			} else if (l == 5) {
				this.bgColor[0] = 51;
				this.bgColor[1] = 204;
				this.bgColor[2] = 255;
				saveRecord("51", "3", 1);
				saveRecord("204", "3", 2);
				saveRecord("255", "3", 3);
			} else if (l == 6) {
				this.bgColor[0] = 51;
				this.bgColor[1] = 51;
				this.bgColor[2] = 255;
				saveRecord("51", "3", 1);
				saveRecord("51", "3", 2);
				saveRecord("255", "3", 3);
			} else if (l == 7) {
				this.bgColor[0] = 0;
				this.bgColor[1] = 0;
				this.bgColor[2] = 0;
				saveRecord("0", "3", 1);
				saveRecord("0", "3", 2);
				saveRecord("0", "3", 3);
			}
			if (i1 == 1) {
				this.textColor[0] = 255;
				this.textColor[1] = 255;
				this.textColor[2] = 255;
				saveRecord("255", "3", 4);
				saveRecord("255", "3", 5);
				saveRecord("255", "3", 6);
			} else if (i1 == 2) {
				this.textColor[0] = 255;
				this.textColor[1] = 255;
				this.textColor[2] = 51;
				saveRecord("255", "3", 4);
				saveRecord("255", "3", 5);
				saveRecord("51", "3", 6);
			} else if (i1 == 3) {
				this.textColor[0] = 255;
				this.textColor[1] = 204;
				this.textColor[2] = 0;
				saveRecord("255", "3", 4);
				saveRecord("204", "3", 5);
				saveRecord("0", "3", 6);
			} else if (i1 == 4) {
				this.textColor[0] = 50;
				this.textColor[1] = 255;
				this.textColor[2] = 50;
				saveRecord("50", "3", 4);
				saveRecord("255", "3", 5);
				saveRecord("50", "3", 6);
			} else if (i1 == 5) {
				this.textColor[0] = 51;
				this.textColor[1] = 204;
				this.textColor[2] = 255;
				saveRecord("51", "3", 4);
				saveRecord("204", "3", 5);
				saveRecord("255", "3", 6);
			} else if (i1 == 6) {
				this.textColor[0] = 51;
				this.textColor[1] = 51;
				this.textColor[2] = 255;
				saveRecord("51", "3", 4);
				saveRecord("51", "3", 5);
				saveRecord("255", "3", 6);
			} else if (i1 == 7) {
				this.textColor[0] = 0;
				this.textColor[1] = 0;
				this.textColor[2] = 0;
				saveRecord("0", "3", 4);
				saveRecord("0", "3", 5);
				saveRecord("0", "3", 6);
			}
			if (i == 1) {
				this.fontOffset = Font.SIZE_MEDIUM;
				saveRecord("0", "3", 7);
			} else if (i == 2) {
				this.fontOffset = Font.SIZE_LARGE;
				saveRecord("16", "3", 7);
			} else if (i == 3) {
				this.fontOffset = Font.SIZE_SMALL;
				saveRecord("8", "3", 7);
			}
			this.midlet.display.setCurrent(this);
		}
		if (paramCommand == this.saveMessageCommand) {
			saveRecord(editBox.getString(), "1", 1);
			this.midlet.display.setCurrent(this);
		}
		if (paramCommand == this.okCommand) {
			// For the number, non-digits are stripped and the box stays open showing the cleaned
			// value. Only an all-digit entry is saved to store "2", record 1, and closes the box.
			if (this.messageState == 0) {
				String str1 = editBox.getString().trim();
				messageNumber = new StringBuffer(str1);
				String str2 = digitsOnly(new String(messageNumber));
				if (str2.length() != messageNumber.length()) {
					messageNumber = new StringBuffer(str2);
					editBox.setString(str2);
				} else {
					saveRecord(str2, "2", 1);
					this.midlet.display.setCurrent(this);
				}
			} else {
				String str1 = editBox.getString().trim();
				// The message text gets its Cyrillic look-alikes replaced before it is kept.
				str1 = replaceLookalikes(str1, 0);
				messageText = new StringBuffer(str1);
				this.midlet.display.setCurrent(this);
			}
		}
	}

	private final String digitsOnly(String paramString) {
		StringBuffer localStringBuffer = new StringBuffer("");
		if (paramString.length() > 0) {
			char[] arrayOfChar = paramString.toCharArray();
			for (int i = 0; i < arrayOfChar.length; ++i) {
				char c = arrayOfChar[i];
				if (c >= '0' & c <= '9') {
					localStringBuffer.append(arrayOfChar[i]);
				}
			}
		}
		return new String(localStringBuffer);
	}

	// replaces Cyrillic letters with their Latin look-alikes, one pair per recursion step
	private final String replaceLookalikes(String paramString, int paramInt) {
		char[] arrayOfChar1 = { '\u0430', '\u0435', '\u043e', '\u0443', '\u0441', '\u0445', '\u0410', '\u041e', '\u0420',
				'\u0421', '\u041a', '\u0422', '\u0412', '\u0415', '\u041c', '\u0425', '\u041d' };

		char[] arrayOfChar2 = { 'a', 'e', 'o', 'y', 'c', 'x', 'A', 'O', 'P',
				'C', 'K', 'T', 'B', 'E', 'M', 'X', 'H' };

		// paramInt runs 0..16, and both tables must keep their 17 pairs aligned.
		if (paramInt < 16)
			return replaceLookalikes(paramString.replace(arrayOfChar1[paramInt],
					arrayOfChar2[paramInt]), paramInt + 1);
		return paramString.replace(arrayOfChar1[paramInt],
				arrayOfChar2[paramInt]);
	}

	/**
	 * Record IDs start at 1, and addRecord takes the next free ID, so the missing slots below
	 * paramInt are first filled with empty records. Record store errors are ignored without notice.
	 */
	public final void saveRecord(String paramString1, String paramString2,
			int paramInt) {
		try {
			RecordStore localRecordStore = RecordStore.openRecordStore(
					paramString2, true);
			int i = localRecordStore.getNumRecords();
			byte[] arrayOfByte = paramString1.getBytes();
			for (; i < paramInt - 1; ++i) {
				localRecordStore.addRecord(null, 0, 0);
			}
			if (i < paramInt) {
				localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
			} else {
				localRecordStore.setRecord(paramInt, arrayOfByte, 0,
						arrayOfByte.length);
			}
			localRecordStore.closeRecordStore();
		} catch (RecordStoreException localRecordStoreException) {
		}
	}

	/**
	 * A missing store, an invalid record ID and an empty record all give "". Callers treat "" as
	 * "not set".
	 */
	public final String readRecord(String paramString, int paramInt) {
		String str = "";
		try {
			RecordStore localRecordStore = RecordStore.openRecordStore(
					paramString, false);
			// Records are never deleted, so the IDs 1..getNumRecords() are the ones that exist, and
			// a missing ID reads as "" without an exception that would skip closeRecordStore.
			if (localRecordStore.getNumRecords() >= paramInt) {
				byte[] arrayOfByte = localRecordStore.getRecord(paramInt);
				if (arrayOfByte != null) {
					str = new StringBuffer().append(str)
							.append(new String(arrayOfByte)).toString();
				}
			}
			localRecordStore.closeRecordStore();
		} catch (RecordStoreException localRecordStoreException) {
			System.out.println(new StringBuffer().append(">>  ")
					.append(localRecordStoreException).toString());
		}
		return str;
	}

	int selectedPageIndex;

	/**
	 * File browser selections are only handled in mode 4. Clearing fileLoader and fileMenu forces
	 * a new listing on the next paint. Entries that are neither folders ending in "/" nor ".txt"
	 * files are ignored.
	 */
	final void onMenuSelect(int paramInt) {
		this.canvasGraphics.setColor(255, 255, 255);
		this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.mode == 4) {
			if (paramInt == 0) {
				goUpDirectory();
				this.fileLoader = null;
				this.fileMenu = null;
			} else if (this.pathNames[(paramInt - 1)].indexOf("/",
					this.pathNames[(paramInt - 1)].length() - 1) > -1) {
				this.currentPath = new StringBuffer().append(this.currentPath).
						append(this.pathNames[(paramInt - 1)]).toString();
				this.fileMenu = null;
				this.fileLoader = null;
			} else if (this.pathNames[(paramInt - 1)].indexOf(".txt",
					this.pathNames[(paramInt - 1)].length() - 4) > -1) {
				selectedPageIndex = (paramInt - 1);
				openPageFile ( -100, 1);
				mainMenu = null;
				fileMenu = null;
			}
		}
		backRequested = 0;
		menuState = 0;
	}

	/**
	 * At the root nothing changes. Otherwise the trailing slash is removed and the path is cut
	 * after the previous one: "/E/a/b/" becomes "/E/a/".
	 */
	private final void goUpDirectory() {
		int i = 0;
		if (!this.currentPath.equals(this.rootPath)) {
			i = this.currentPath.indexOf("/", this.currentPath.length() - 1);
			if (i > -1) {
				this.currentPath = this.currentPath.substring(0,
						this.currentPath.length() - 1);
				int j = this.currentPath.lastIndexOf('/');
				if (j > -1)
					this.currentPath = this.currentPath.substring(0, j + 1);
			}
		}
	}

	/**
	 * The main menu lists fileNames first and then eight fixed items, and i is the last index.
	 * With 3 files, i is 10: 0-2 open pages, 3 notes, 4 open file, 5 SMS, 6 settings, 7 page -2, 8
	 * page -1, 9 the link, 10 exit.
	 */
	private final void handleMenuAction() {
		backRequested = 1;
		if (this.mode == 0) {
			int i = this.fileNames.length - 1 + 8;
			if (this.mainMenu.selectedIndex < i - 7) {
				openPageFile(this.mainMenu.selectedIndex, 1);
			}
			if (this.mainMenu.selectedIndex == i - 7) {
				editBox = new TextBox("Заметки", readRecord("1", 1), 3000, TextField.ANY);
				editBox.addCommand(saveMessageCommand);
				editBox.setCommandListener(this);
				this.midlet.display.setCurrent(editBox);
			} else if (this.mainMenu.selectedIndex == i - 6) {
				this.mode = 4;
			} else if (this.mainMenu.selectedIndex == i - 5) {
				this.mode = 2;
				this.messageText = new StringBuffer();
				this.messageState = 0;
			} else if (this.mainMenu.selectedIndex == i - 4) {
				showSettings();
			} else if (this.mainMenu.selectedIndex == i - 3) {
				openPageFile(-2, 1);
			} else if (this.mainMenu.selectedIndex == i - 2) {
				openPageFile(-1, 1);
			} else if (this.mainMenu.selectedIndex == i - 1) {
				try {
					if (this.midlet.platformRequest(this.links[0])) {
						this.midlet.destroyApp(false);
						this.midlet.notifyDestroyed();
					}
				} catch (ConnectionNotFoundException localConnectionNotFoundException) {
				}
			} else if (this.mainMenu.selectedIndex == i) {
				this.midlet.destroyApp(false);
			}
		} else if (this.mode == 4) {
			this.menuState = 1;
		}
		// openPageFile has just reset frameCounter to 0, so the press that opens a page cannot
		// close it in the same call. Only a later press, after more than 5 frames, returns to the
		// main menu.
		if (this.mode == 1 & this.frameCounter > 5) {
			openPageFile(0, 0);
		}
		if (this.mode == 2) {
			if (this.messageState == 0) {
				editBox = new TextBox("Номер", this.readRecord("2", 1), 3000, TextField.ANY);
				editBox.addCommand(okCommand);
				editBox.setCommandListener(this);
				this.midlet.display.setCurrent(editBox);
			} else if (this.messageState == 1) {
				editBox = new TextBox("Сообщение", new String(messageText), 3000,
						TextField.ANY);
				editBox.addCommand(okCommand);
				editBox.setCommandListener(this);
				this.midlet.display.setCurrent(editBox);
			} else if (this.messageState == 2) {
				// The text is cleared after sending. The next panel draw then drops messageState
				// from 2 back to 1.
				SmsSender localSmsSender = new SmsSender(new String(this.messageText),
						new String(this.messageNumber));
				localSmsSender.send();
				this.messageText = new StringBuffer();
			}
		} else if ((this.mode == 10) && (this.reader != null)) {
			this.reader.apply();
		}
	}

	protected final void keyPressed(int paramInt) {
		switch (getGameAction(paramInt)) {
		case UP:
			this.panY = -1;
			this.scrollDirection = -1;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = -1;
			}
			break;
		case LEFT:
			this.panX = -1;
			this.panDirection = -1;
			break;
		case RIGHT:
			this.panX = 1;
			this.panDirection = 1;
			break;
		case DOWN:
			this.panY = 1;
			this.scrollDirection = 1;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = 1;
			}
			break;
		case FIRE:
			handleMenuAction();
			break;
		case GAME_C:
			this.panY = -1;
			this.scrollDirection = -1;
			break;
		case GAME_D:
			this.panY = 1;
			this.scrollDirection = 1;
			break;
		default:
			break;
		}
		// This runs after the game-action switch, so one key can match both.
		switch (paramInt) {
		case -5:
			this.backRequested = 1;
			break;
		case KEY_NUM2:
			this.panY = -1;
			this.scrollDirection = -1;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = -1;
			}
			break;
		case KEY_NUM4:
			this.panX = -1;
			this.panDirection = -1;
			break;
		case KEY_NUM5:
			this.backRequested = 1;
			break;
		case KEY_NUM6:
			this.panX = 1;
			this.panDirection = 1;
			break;
		case KEY_NUM8:
			this.panY = 1;
			this.scrollDirection = 1;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = 1;
			}
			break;
		default:
			break;
		}
	}

	protected final void keyReleased(int paramInt) {
		switch (getGameAction(paramInt)) {
		case UP:
			this.scrollDirection = 0;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = 0;
			}
			break;
		case DOWN:
			this.scrollDirection = 0;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = 0;
			}
			break;
		case KEY_NUM2:
			this.scrollDirection = 0;
			break;
		case KEY_NUM8:
			this.scrollDirection = 0;
			break;
		default:
			break;
		}
		switch (paramInt) {
		case KEY_NUM2:
			this.scrollDirection = 0;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = 0;
			}
			break;
		case KEY_NUM8:
			this.scrollDirection = 0;
			if (this.mode == 0) {
				this.mainMenu.pointerDelta = 0;
			}
			break;
		default:
			break;
		}
		// Releasing any key cancels a pending back request and stops the cursor.
		this.backRequested = 0;
		this.panX = 0;
		this.panY = 0;
		this.panDirection = 0;
	}

	/**
	 * Only fields followed by a separator are returned, so "a|b|c" yields {"a", "b"} and "a|b|"
	 * yields the same. At most 500 separators are recorded. The constructor reads index 8, so its
	 * resource needs at least nine separators.
	 */
	private final String[] splitFields(char paramChar, String paramString) {
		int i = 0;
		int k = 0;
		int[] arrayOfInt = new int[500];
		if (paramString.indexOf(paramChar, 0) == 0)
			i = 1;
		do {
			if ((i = paramString.indexOf(paramChar, i)) <= -1)
				break;
			arrayOfInt[k] = (i > 0 ? i : 0);
			k++;
			i++;
		} while (true);
		if (arrayOfInt[(k - 1)] < paramString.length())
			arrayOfInt[k] = paramString.length();
		else if (k > 0)
			k--;
		String[] arrayOfString = new String[k];
		for (int l = 0; l < k; l++)
			arrayOfString[l] = paramString.substring(l > 0 ? arrayOfInt[(l - 1)] + 1 : 0,
					arrayOfInt[l]);
		return arrayOfString;
	}

	// byte ranges of the images packed into r.dat
	final int[] getSegmentBounds(int paramInt) {
		int[] arrayOfInt = { 3072, 3372, 4262, 10425, 12380 };

		int[] arrayOfInt2 = { 0, 0 };
		if (paramInt == 0) {
			arrayOfInt2[0] = 0;
			arrayOfInt2[1] = arrayOfInt[0];
		} else {
			arrayOfInt2[0] = arrayOfInt[(paramInt - 1)];
			arrayOfInt2[1] = arrayOfInt[paramInt];
		}
		return arrayOfInt2;
	}

	private final byte[] readSegment(int paramInt) {
		byte[] arrayOfByte = { 114, 46, 100, 97, 116 };

		int[] arrayOfInt = getSegmentBounds(paramInt);
		return readBytes(new String(arrayOfByte), arrayOfInt[0], arrayOfInt[1]);
	}

	/**
	 * Skips paramLong bytes, or up to the end of the stream. skip may skip fewer bytes than asked, so
	 * it is called again until all are skipped.
	 */
	static final void skipFully(InputStream paramInputStream, long paramLong) throws IOException {
		for (long s = 1; paramLong > 0 && s > 0; paramLong -= s)
			s = paramInputStream.skip(paramLong);
	}

	// bytes 182..245 map to Cyrillic letters, the rest are shifted by shiftKey
	public final String readTextResource(String paramString, int paramInt) {
		StringBuffer localStringBuffer = new StringBuffer();
		try {
			InputStream localInputStream = getClass().getResourceAsStream(
					paramString);
			skipFully(localInputStream, paramInt);
			int i;
			while ((i = localInputStream.read()) > -1) {
				if ((i < 182) || (i > 245))
					i += shiftKey;
				else
					i += 858;
				localStringBuffer.append((char) i);
			}
			localInputStream.close();
		} catch (IOException localIOException) {
			System.out.println(new StringBuffer().append("Wrong enc ").append(
					localIOException).toString());
		}
		return new String(localStringBuffer);
	}

	/**
	 * The array always has end - start bytes. A stream that ends early leaves trailing zero bytes.
	 * A stream that is empty at the first byte calls destroyApp.
	 */
	public final byte[] readBytes(String paramString, int paramInt1,
			int paramInt2) {
		byte[] arrayOfByte = new byte[paramInt2 - paramInt1];
		try {
			InputStream localInputStream = getClass().getResourceAsStream(
					paramString);
			skipFully(localInputStream, paramInt1);
			int i = paramInt2 - paramInt1;
			for (int j = 0; j < i; ++j) {
				int k;
				if ((k = localInputStream.read()) != -1) {
					arrayOfByte[j] = (byte) k;
				} else {
					if (j > 0) {
						break;
					}
					this.midlet.destroyApp(false);
				}
			}
			localInputStream.close();
		} catch (IOException localIOException) {
			if (paramString.indexOf('e') == 0) {
				this.midlet.destroyApp(false);
			}
		}
		return arrayOfByte;
	}
}
