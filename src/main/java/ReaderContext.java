/*
 * Runs a full-screen reader canvas that shows packaged pages, a main menu, a file browser, an SMS
 * composer and a splash image, switching between them through the shared field mode. The
 * constructor reads an entry table and display settings from packaged resources and record store
 * "3", and startThread starts run, which repaints every frameDelay milliseconds. paint draws
 * whatever mode selects, and it also moves the cursor and loads pages. Key handlers only set
 * direction and request fields that the next paint or handleMenuAction reads. canvasGraphics is
 * captured on the first paint, so onMenuSelect and openFileBrowser must not run before that.
 */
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

/**
 * Serves as its own repaint loop and as the command listener for itself and for every Form and
 * TextBox it puts on the display.
 */
public class ReaderContext extends Canvas implements Runnable, CommandListener {
	private Command settingsCommand = new Command("Настройки", Command.EXIT, 0);

	private Command saveCommand = new Command("Сохранить", Command.SCREEN, 1);

	private Command menuCommand = new Command("menu", Command.SCREEN, 1);

	/**
	 * Attached only to the notes TextBox, whose text commandAction saves as record 1 of store "1".
	 */
	private Command saveMessageCommand = new Command("Сохранить", Command.SCREEN, 1);

	/**
	 * Attached to the number and message TextBoxes; commandAction chooses what to do with the text
	 * by messageState.
	 */
	private Command okCommand = new Command("OK", Command.SCREEN, 1);

	ChoiceGroup fontSizeGroup;

	ChoiceGroup speedGroup;

	ChoiceGroup autoScrollGroup;

	ChoiceGroup backgroundGroup;

	ChoiceGroup textColorGroup;

	/**
	 * Shared by the notes, number and message editors; commandAction reads whichever one was
	 * created last.
	 */
	TextBox editBox;

	FileLoader fileLoader;

	/**
	 * Directory entries are appended with their trailing slash, so this ends in '/', which
	 * goUpDirectory relies on when it strips one level.
	 */
	String currentPath = "";

	/**
	 * Set once, from the first successful directory load; goUpDirectory never goes above it.
	 */
	String rootPath = "";

	/**
	 * Entries of the current directory; fileMenu row i shows pathNames[i - 1] because row 0 is the
	 * "../" entry.
	 */
	String[] pathNames;

	/**
	 * Parallel to entryTypes: entry i has name entryNames[i], is listed as main-menu row i and
	 * opens as page i.
	 */
	String[] entryNames;

	/**
	 * A type of 1 makes openPage build a hypertext MenuScreen; any other value, including an
	 * unparsable one read as 0, gives a TextPager.
	 */
	int[] entryTypes;

	public int fontSize = Font.SIZE_MEDIUM;

	public int pollDelay = 30;

	/**
	 * Milliseconds run sleeps between repaints; the settings form sets 100, 50, 15 or 0, and the
	 * menu command copies it from the hypertext page.
	 */
	public int frameDelay = 30;

	/**
	 * Set to 1 by FIRE, raw key -5 and KEY_NUM5, and cleared by any key release and by
	 * onMenuSelect.
	 */
	public int backRequested = 0;

	/**
	 * When true, paint opens the next page as soon as the current one reports no more pages.
	 */
	public boolean autoAdvance = true;

	/**
	 * Decoded lazily from image segment 0 and kept for later frames.
	 */
	Image cursorImage;

	/**
	 * Decoded from image segment 4 on the first splash frame and released when the splash ends.
	 */
	Image splashImage;

	/**
	 * Decoded lazily from image segment 1 and tiled by drawButton.
	 */
	Image tileImage;

	int recordIndex = 0;

	ScrollingMenu mainMenu;

	ScrollingMenu fileMenu;

	ReaderMidlet midlet;

	/**
	 * screenWidth and screenHeight are read once, right after the switch to full screen.
	 */
	int screenWidth;

	int screenHeight;

	/**
	 * Cursor position, starting at the screen centre and moved 2 pixels per frame by paint while
	 * panX or panY is non-zero.
	 */
	int offsetX;

	int offsetY;

	/**
	 * panX and panY are -1, 0 or 1, set by key presses and cleared on release.
	 */
	int panX = 0;

	int panY = 0;

	/**
	 * -1 for up, 1 for down, 0 when no scroll key is held; pageView, hypertextPage, fileMenu and
	 * drawSendPanel all read it.
	 */
	int scrollDirection = 0;

	int pageFlag = 0;

	/**
	 * Horizontal direction, -1, 0 or 1, passed to the hypertext page on each frame.
	 */
	int panDirection = 0;

	/**
	 * Which SMS field is focused: 0 the number, 1 the message, 2 the send button.
	 */
	int messageState = 0;

	/**
	 * Added to each byte outside the special range in readTextResource.
	 */
	int shiftKey;

	String menuTitle;

	/**
	 * 0 until paint opens the text of the current page, then 1; openPage resets it so the next
	 * mode 1 frame loads the new page.
	 */
	int loadedFlag = 0;

	/**
	 * Besides entry indexes, -100 means the file picked in the browser, -99 is turned into 0, and
	 * -1 and -2 come from two main-menu items.
	 */
	int currentPageIndex = 0;

	StringBuffer pageNumber = new StringBuffer("0");

	/**
	 * links[1] is the label of a main-menu item, and selecting it hands links[0] to
	 * platformRequest.
	 */
	String[] links = new String[2];

	String datExtension;

	/**
	 * RGB components, each 0 to 255, for the page background and text; saved settings overwrite
	 * them.
	 */
	int[] bgColor = new int[3];

	int[] textColor = new int[3];

	/**
	 * Frames since the last openPage or handleLink, wrapping to 0 after 100000; drawSendPanel
	 * reuses it as its own 0 to 4 counter.
	 */
	int frameCounter = 0;

	int menuRowHeight = 25;

	/**
	 * Reset to the font baseline by openPage and used as the row unit of the SMS panel layout.
	 */
	int lineSpacing = 1;

	/**
	 * Screen state: 0 main menu, 1 text page, 2 SMS panel, 3 splash, 4 file browser, 10 hypertext
	 * page.
	 */
	int mode = 0;

	/**
	 * Set to 1 by FIRE in the file browser and back to 0 by onMenuSelect.
	 */
	int menuState = 0;

	/**
	 * pageView and hypertextPage are the two page renderers; openPage builds one of them for each
	 * page.
	 */
	TextPager pageView;

	StringBuffer messageNumber = new StringBuffer();

	StringBuffer messageText = new StringBuffer();

	/**
	 * Captured on the first paint and reused outside paint by onMenuSelect, openFileBrowser and
	 * the MenuScreen constructors.
	 */
	Graphics canvasGraphics;

	int baseline;

	MenuScreen hypertextPage;

	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);

	public ReaderContext(ReaderMidlet midlet) {
		// Builds from bytes the extension that paint appends to a page index to name its text
		// resource.
		byte[] extensionBytes = new byte[4];
		extensionBytes[0] = 46;
		extensionBytes[1] = 100;
		extensionBytes[2] = 97;
		extensionBytes[3] = 116;
		this.datExtension = new String(extensionBytes);
		// "ru" contains non-digits, so parseIntOrDefault returns the default and shiftKey is 10.
		this.shiftKey = parseIntOrDefault("ru", 10);
		this.midlet = midlet;
		// Full-screen mode is set before the size is read, so the sizes taken next are those after
		// the switch.
		setFullScreenMode(true);
		this.screenHeight = getHeight();
		this.screenWidth = getWidth();
		this.offsetX = (this.screenWidth / 2);
		this.offsetY = (this.screenHeight / 2);
		addCommand(this.menuCommand);
		setCommandListener(this);
		// The same name bytes as in readSegment; reading starts at 12380, the end of the last
		// image segment in getSegmentBounds, where the text of the entry table begins.
		byte[] tableBytes = new byte[5];
		tableBytes[0] = 114;
		tableBytes[1] = 46;
		tableBytes[2] = 100;
		tableBytes[3] = 97;
		tableBytes[4] = 116;
		String[] table = MenuScreen.split("|",
				readTextResource(new String(tableBytes), 12380));
		// Fields come in name and type pairs and an odd count is rounded down, so 7 fields give 3
		// entries and the unpaired last name is dropped.
		int fieldCount = table.length / 2 * 2;
		this.entryNames = new String[fieldCount / 2];
		this.entryTypes = new int[fieldCount / 2];
		for (int entry = 0; entry < fieldCount / 2; ++entry) {
			int typeField = entry * 2 + 1;
			this.entryNames[entry] = table[(entry * 2)];
			this.entryTypes[entry] = parseIntOrDefault(table[typeField].trim(), 0);
		}
		// A second resource, split with splitFields: fields 0 and 1 are the links, 2 to 7 the
		// default background and text RGB, 8 the menu title.
		byte[] detailsBytes = new byte[6];
		detailsBytes[0] = 101;
		detailsBytes[1] = 120;
		detailsBytes[2] = 46;
		detailsBytes[3] = 100;
		detailsBytes[4] = 97;
		detailsBytes[5] = 116;
		String[] details = splitFields('|',
				readTextResource(new String(detailsBytes), 0));
		this.links[0] = details[0];
		this.links[1] = details[1];
		this.menuTitle = details[8];
		// A saved background (record 3 of store "3" non-empty) wins over ex.dat's colours, and a
		// saved text colour (record 6) wins with or without it. A saved background without a saved
		// text colour leaves the text at the array default 0,0,0.
		if ((details.length < 8)
				|| (readRecord("3", 3).length() != 0)) {
			this.bgColor[0] = parseIntOrDefault(readRecord("3", 1), 255);
			this.bgColor[1] = parseIntOrDefault(readRecord("3", 2), 255);
			this.bgColor[2] = parseIntOrDefault(readRecord("3", 3), 255);
		} else {
			this.bgColor[0] = parseIntOrDefault(details[2], 255);
			this.bgColor[1] = parseIntOrDefault(details[3], 255);
			this.bgColor[2] = parseIntOrDefault(details[4], 255);
			this.textColor[0] = parseIntOrDefault(details[5], 0);
			this.textColor[1] = parseIntOrDefault(details[6], 0);
			this.textColor[2] = parseIntOrDefault(details[7], 0);
		}
		if (readRecord("3", 6).length() > 0) {
			this.textColor[0] = parseIntOrDefault(readRecord("3", 4), 0);
			this.textColor[1] = parseIntOrDefault(readRecord("3", 5), 0);
			this.textColor[2] = parseIntOrDefault(readRecord("3", 6), 0);
		}
		int savedFontSize;
		// Record 7 holds the font size. A missing, empty or zero value keeps fontSize at
		// Font.SIZE_MEDIUM.
		if ((savedFontSize = parseIntOrDefault(readRecord("3", 7), 0)) > 0) {
			this.fontSize = savedFontSize;
		}
		// Taken from the font built when the field was initialised.
		this.baseline = this.font.getBaselinePosition();
	}

	/**
	 * Only plain ASCII digits are parsed: "", "-5", " 12" and "12a" all give defaultValue. A digit
	 * string beyond the int range makes Integer.parseInt throw NumberFormatException.
	 */
	public final int parseIntOrDefault(String text, int defaultValue) {
		boolean allDigits = false;
		if (text.length() == 0) {
			allDigits = false;
		} else {
			char[] chars = text.toCharArray();
			allDigits = true;
			for (int j = 0; j < chars.length; ++j) {
				int c = chars[j];
				if ((c < '0' | c > '9')) { allDigits = false; }
			}
		}
		return allDigits ? Integer.parseInt(text) : defaultValue;
	}

	final void openPageFile(int index, int newMode) {
		// Names the page after its index, so index 3 gives "3.dat"; only the hypertext branch of
		// openPage uses this name, and paint builds the text name again itself.
		mode = newMode;
		openPage(new StringBuffer().append(index).append(".dat").toString(),
				newMode, index);
	}

	public final void openPage(String name, int newMode, int index) {
		// Clears scrolling, back request and frame count so the new page starts still and FIRE
		// cannot leave it before 6 frames pass.
		scrollDirection = 0;
		pageFlag = 0;
		backRequested = 0;
		currentPageIndex = index;

		frameCounter = 0;
		this.pageView = null;
		this.mode = newMode;
		boolean hypertext = false;
		// Negative and out-of-range indexes, such as -1 or -100, are never treated as hypertext.
		if ((this.entryTypes.length > this.currentPageIndex)
				&& (currentPageIndex >= 0)) {
			hypertext = entryTypes[currentPageIndex] == 1;
		}
		// A hypertext entry only becomes a MenuScreen in mode 1 or 10; in mode 0 the same index
		// still gets a TextPager, which paint never opens.
		if (hypertext && ((mode == 1) | (mode == 10))) {
			mode = 10;
			this.hypertextPage = null;
			try {
				this.hypertextPage = new MenuScreen(this, name,
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			} catch (OutOfMemoryError e) {
				this.hypertextPage = null;
				this.hypertextPage = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		} else {
			// The TextPager gets no text here; the next mode 1 paint opens it because loadedFlag
			// is reset below.
			this.pageView = new TextPager(this);
			this.pageView.reserved = 0;
			this.pageView.screenWidth = this.screenWidth;
			this.pageView.screenHeight = this.screenHeight;
		}
		this.loadedFlag = 0;
		this.frameCounter = 0;
		this.lineSpacing = this.font.getBaselinePosition();
	}

	/**
	 * Each call starts another repaint loop on a new thread.
	 */
	public final void startThread() {
		new Thread(this).start();
	}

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
				// A frameDelay of 0 repaints with no pause between frames.
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void paint(Graphics graphics) {
		// The first Graphics received is kept for drawing outside paint.
		if (this.canvasGraphics == null) {
			this.canvasGraphics = graphics;
		}
		// Each frame moves the cursor 2 pixels, stopping at the edge: on a 240-pixel width, 238
		// moves to 240 and stays there.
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
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// Counted on every paint, so frame-based timeouts such as the splash's 50 frames depend on
		// frameDelay.
		this.frameCounter = (this.frameCounter > 100000 ? 0
				: this.frameCounter + 1);
		if (this.mode == 0) {
			// Built once: the entry names followed by eight fixed items, whose order and count
			// handleMenuAction's index arithmetic depends on.
			if (this.mainMenu == null) {
				this.mainMenu = new ScrollingMenu(this.entryNames,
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
			graphics.fillRect(0, 0, clipWidth, clipHeight);
			// The splash is drawn over black, offset by its 128-pixel width, and after 50 frames
			// the code drops it and goes to the main menu.
			if (splashImage == null) {
				byte[] bytes = readSegment(4);
				this.splashImage = Image.createImage(bytes, 0,
						bytes.length);
			}
			if (splashImage != null) {
				int splashX = (this.screenWidth - 128) / 2;
				int splashY = (this.screenWidth - 85) / 2;
				graphics.drawImage(this.splashImage, splashX, splashY, Graphics.TOP | Graphics.LEFT);
			}
			if (this.frameCounter > 50) {
				this.splashImage = null;
				this.mode = 0;
			}
		} else if (mode == 4) {
			// Called on every mode 4 frame; it builds the directory menu when none exists and
			// repaints it.
			openFileBrowser("Выберите файл .txt", true);
		}
		// Runs once per page: the first mode 1 frame after openPage opens the text whose name
		// depends on currentPageIndex, passing a quarter of the screen width.
		if (loadedFlag == 0 & mode == 1) {
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (currentPageIndex >=0) {
			pageView.open(new StringBuffer().append(currentPageIndex).append(datExtension).toString(), this.screenWidth / 4); }
			else {
				// -100 opens the browser file chosen in onMenuSelect, by currentPath plus its
				// name; -99 becomes page 0, and other negatives such as -1 keep their index in the
				// name.
				if (currentPageIndex == -100) {
					pageView.open( new StringBuffer().append(currentPath).append(pathNames[this.selectedFileIndex]).toString(), this.screenWidth / 4);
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
			// entryNames.length.
			if ((!this.pageView.morePages) &&
					(currentPageIndex < this.entryNames.length)) {
				openPage(new StringBuffer().append(currentPageIndex + 1).toString(), 1,
						currentPageIndex + 1);
			}
		}
		if (this.loadedFlag > 0) {
			// The background is filled in bgColor before the page text is drawn in textColor, then
			// the cursor on top.
			graphics.setColor(this.bgColor[0], this.bgColor[1],
					this.bgColor[2]);
			graphics.fillRect(0, 0, clipWidth, clipHeight);
			graphics.setColor(this.textColor[0], this.textColor[1],
					this.textColor[2]);
			this.pageView.paint(graphics, scrollDirection);
			drawCursor(graphics);
			// This path stops one entry earlier than the one above, at entryNames.length - 1, and
			// only runs while autoAdvance is on.
			if ((autoAdvance) && (!this.pageView.morePages) &&
					(currentPageIndex < this.entryNames.length - 1)) {
				openPageFile((currentPageIndex + 1), 1);
			}
		}
		// The hypertext page is only driven from the third frame on. A null page, left that way by
		// a failed build, is replaced by "e.h".
		if ((mode == 10) && (frameCounter > 2)) {
			if (hypertextPage != null) {
				hypertextPage.scroll(scrollDirection, this.panDirection);
			} else {
				hypertextPage = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		}
	}

	final void handleLink(String link) {
		this.frameCounter = 0;
		this.scrollDirection = 0;
		if (link.equals(":/")) {
			this.mode = 0;
		} else if (link.equals("/")) {
			try {
				this.hypertextPage = new MenuScreen(this, new StringBuffer().append(this.currentPageIndex)
						.append(".dat").toString(),
						this.canvasGraphics, this.screenWidth, this.screenHeight);
				this.mode = 10;
			} catch (OutOfMemoryError e) {
				this.hypertextPage = null;
				this.hypertextPage = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		} else if (link.indexOf("http://") == 0) {
			try {
				// platformRequest returns true when the application must exit before the platform
				// can handle the request, so it is shut down then.
				if (midlet.platformRequest(link)) {
					this.midlet.destroyApp(false);
					this.midlet.notifyDestroyed();
				}
			} catch (ConnectionNotFoundException e) {
			}
		} else {
			try {
				this.hypertextPage = null;
				this.hypertextPage = new MenuScreen(this, new StringBuffer().append(link).append(".h").toString(),
						this.canvasGraphics, this.screenWidth, this.screenHeight);
				this.mode = 10;
			} catch (OutOfMemoryError e) {
				this.hypertextPage = null;
				this.hypertextPage = new MenuScreen(this, "e.h",
						this.canvasGraphics, this.screenWidth, this.screenHeight);
			}
		}
	}

	/**
	 * Shows errors as hypertext page "e2.h" at index 0; as in openPage, a MenuScreen is built for
	 * it only when entry 0 has type 1.
	 */
	private final void showError(String title, String message) {
		openPage("e2.h", 10, 0);
	}

	private void openFileBrowser(String title,
			boolean showCancel) {
		// A loader that has not finished is discarded, so while the menu is unbuilt a new
		// FileLoader is created and loaded on this frame.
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
				// Row 0 is always "../", so directory entry j ends up at row j + 1; the height is
				// 15 pixels short to leave room for the cancel bar.
				String[] parentEntry = { "../" };
				this.fileMenu = new ScrollingMenu(parentEntry,
						this.screenWidth, this.screenHeight - 15, this);
				if (this.rootPath.length() == 0) {
					this.rootPath = this.fileLoader.rootDir;
					this.currentPath = rootPath;
				}
				this.pathNames = this.fileLoader.entries;
				for (int j = 0; j < this.pathNames.length; ++j) {
					this.fileMenu.appendLine(this.pathNames[j]);
				}
				this.fileMenu.setTitle(title);
				this.fileMenu.fitHeight();
			} else if (!this.fileLoader.available) {
				showError("Ошибка", "ФС не доступна");
				if (backRequested == 1) {
					this.fileLoader = null;
					this.mode = 0;
					Display.getDisplay(this.midlet).setCurrent(this);
				}
			}
			// The screen is cleared to white on every frame that has no menu yet.
			this.canvasGraphics.setColor(255, 255, 255);
			this.canvasGraphics.fillRect(0, 0, this.screenWidth,
					this.screenHeight);
		}
		if (this.fileMenu != null) {
			// The menu takes the held scroll direction on every frame, so holding a key keeps
			// moving the selection.
			this.fileMenu.pointerDelta = this.scrollDirection;
			this.fileMenu.paint(this.canvasGraphics);
			if (showCancel) {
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
	 * frameCounter cycles 0 to 4 here, so the panel is redrawn and input applied only on every
	 * fifth call; holding DOWN moves the focus one step per five frames.
	 */
	private final void drawSendPanel(Graphics graphics) {
		this.frameCounter = (this.frameCounter > 3 ? 0
				: this.frameCounter + 1);
		if (this.frameCounter == 0) {
			graphics.setColor(255, 240, 220);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			if (this.scrollDirection > 0) {
				this.messageState += 1;
			}
			// messageState is kept in 0 to 2, and the send state 2 is only reachable when both the
			// number and the text are non-empty.
			if ((this.scrollDirection < 0) & (this.messageState > 0)) {
				this.messageState -= 1;
			}
			if (this.messageState > 2) {
				this.messageState = 2;
			}
			if (((this.messageNumber.length() == 0) | (this.messageText.length() == 0)) & (messageState == 2)) {
				this.messageState = 1;
			}
			// The scroll is consumed so one key press moves the focus at most one step.
			this.scrollDirection = 0;
			int share = 0;
			try {
				// The share is the UTF-8 byte count times 100 / 160 in integer division: 80 bytes
				// give 50, and 1 byte gives 0, which hides the line.
				share = new String(this.messageText).getBytes("UTF8").length * 100 / 160;
			} catch (IOException e) {
			}
			// The three states draw the same fields and differ in the focus: state 0 outlines the
			// number box twice in blue, state 1 the message box, and state 2 draws the send button
			// selected.
			if (this.messageState == 0) {
				graphics.setColor(0, 0, 255);
				graphics.drawRoundRect(5, this.lineSpacing * 2, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
				graphics.drawRoundRect(5, this.lineSpacing * 2 - 1, this.screenWidth - 10, this.lineSpacing * 2 + 2, 3, 3);
				graphics.setColor(0, 0, 0);
				graphics.drawString("Номер:", 5, 0, Graphics.TOP | Graphics.LEFT);
				if (this.messageNumber.length() > 0) {
					graphics.drawString(this.messageNumber.toString(), 10, this.lineSpacing * 2 + 5, Graphics.TOP | Graphics.LEFT);
				}
				graphics.drawString("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438e:", 5, this.lineSpacing * 4 + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(fitMessage(), 10, this.lineSpacing * 6 + 5, Graphics.TOP | Graphics.LEFT);
				if (share > 0) {
					graphics.drawString(new StringBuffer().append(share).append("% \u0441oo\u0431\u0449\u0435\u043d\u0438\u044f").toString(), 7, lineSpacing * 11 + 1, Graphics.TOP | Graphics.LEFT);
				}
				graphics.drawRoundRect(5, this.lineSpacing * 6, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
				if ((this.messageNumber.length() > 0) &
						(this.messageText.length() > 0)) {
					drawButton(graphics, "Отправить", 7, this.lineSpacing * 9, false);
				}
			} else {
				if (this.messageState == 1) {
					graphics.setColor(0, 0, 255);
					graphics.drawRoundRect(5, this.lineSpacing * 6, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
					graphics.drawRoundRect(5, this.lineSpacing * 6 - 1, this.screenWidth - 10, this.lineSpacing * 2 + 2, 3, 3);
					graphics.setColor(0, 0, 0);
					graphics.drawString("Номер:", 5, 0, Graphics.TOP | Graphics.LEFT);
					if (this.messageNumber.length() > 0) {
						graphics.drawString(this.messageNumber.toString(), 10, this.lineSpacing * 2 + 5, Graphics.TOP | Graphics.LEFT);
					}
					graphics.drawString("Сообщение:", 5, this.lineSpacing * 4 + 2, Graphics.TOP | Graphics.LEFT);
					graphics.drawString(fitMessage(), 10, this.lineSpacing * 6 + 5, Graphics.TOP | Graphics.LEFT);
					if (share > 0) {
						graphics.drawString(new StringBuffer().append(share).append("% \u0441oo\u0431\u0449\u0435\u043d\u0438\u044f").toString(), 7, this.lineSpacing * 11 + 1, Graphics.TOP | Graphics.LEFT);
					}
					graphics.drawRoundRect(5, this.lineSpacing * 2, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
					if ((this.messageNumber.length() > 0) &
							(this.messageText.length() > 0)) {
						drawButton(graphics, "Отправить", 7,
								this.lineSpacing * 9, false);
					}
				}else if (this.messageState == 2) {
					graphics.setColor(0, 0, 0);
					graphics.drawRoundRect(5, this.lineSpacing * 6, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
					graphics.setColor(0, 0, 0);
					graphics.drawString("Номер:", 5, 0, Graphics.TOP | Graphics.LEFT);
					if (this.messageNumber.length() > 0) {
						graphics.drawString(this.messageNumber.toString(), 10, this.lineSpacing * 2 + 5, Graphics.TOP | Graphics.LEFT);
					}
					graphics.drawString("Сообщение:", 5, this.lineSpacing * 4 + 2, Graphics.TOP | Graphics.LEFT);
					graphics.drawString(fitMessage(), 10, this.lineSpacing * 6 + 5, Graphics.TOP | Graphics.LEFT);
					drawButton(graphics, "Отправить", 7, this.lineSpacing * 9, true);
					if (share > 0) {
						graphics.drawString(new StringBuffer().append(share).append("% \u0441oo\u0431\u0449\u0435\u043d\u0438\u044f").toString(), 7, this.lineSpacing * 11 + 1, Graphics.TOP | Graphics.LEFT);
					}
					graphics.drawRoundRect(5, this.lineSpacing * 2, this.screenWidth - 10, this.lineSpacing * 2, 3, 3);
				}
			}
		}
	}

	/**
	 * Returns the message if it fits in screenWidth - 15 pixels, else the longest prefix of at
	 * most 50 characters that fits, which is "" when not even one character fits.
	 */
	private final String fitMessage() {
		String preview = "";
		if (this.messageText.length() == 0) {
			return "";
		}
		if (this.screenWidth - 15 < measureText(this.messageText.toString())) {
			int length = 0;
			if (this.messageText.length() < 50) {
				length = this.messageText.length();
			} else {
				length = 50;
			}
			String head = this.messageText.toString().substring(0, length);

			// shorten the preview one char at a time until it fits the screen
			while (this.screenWidth - 15 < measureText(head) & length > 0) {
				length--;
				head = head.substring(0, length);
			}
			preview = this.messageText.toString().substring(0, length);
		} else {
			preview = this.messageText.toString();
		}
		return preview;
	}

	/**
	 * Tiles the button image under the label and outlines it: a 63-pixel label gives (63 + 20) /
	 * 10 = 8 tiles, an 80-pixel box. The label is black when selected, light grey otherwise, and
	 * the return value is labelWidth + 10.
	 */
	protected final int drawButton(Graphics graphics, String label,
			int x, int y, boolean selected) {
		int labelWidth = measureText(label);
		if (this.tileImage == null) {
			byte[] bytes = readSegment(1);
			this.tileImage = Image.createImage(bytes, 0,
					bytes.length);
		}
		int tiles = (labelWidth + 20) / 10;
		int tile = 0;
		for (tile = 0; tile < tiles; ++tile) {
			if (this.tileImage != null) {
				graphics.drawImage(this.tileImage, tile * 10 + x,
						y, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (!selected) {
			graphics.setColor(204, 204, 204);
		} else {
			graphics.setColor(0, 0, 0);
		}
		graphics.drawString(label, x + 7, y + 2, Graphics.TOP | Graphics.LEFT);
		graphics.drawRoundRect(x, y, 10 * tile, 20, 3, 3);
		return labelWidth + 10;
	}

	/**
	 * Width in pixels of the text in the reader's font.
	 */
	protected final int measureText(String text) {
		char[] chars = text.toCharArray();
		return this.font.charsWidth(chars, 0, chars.length);
	}

	public final void drawCursor(Graphics graphics) {
		if (this.cursorImage == null) {
			byte[] bytes = readSegment(0);
			this.cursorImage = Image.createImage(bytes, 0,
					bytes.length);
		}
		if (this.cursorImage != null) {
			graphics.drawImage(this.cursorImage, this.offsetX,
					this.offsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * In every group, index 0 keeps the current value, because commandAction only acts on indexes
	 * from 1 up.
	 */
	private void showSettings() {
		String[] fontSizes = { "Предыдущий", "Средний", "Большой",
				"Маленький" };
		String[] speeds = { "Предыдущая", "100 ms", "50 ms", "15 ms",
				"0 ms" };

		String[] answers = { "Предыдущее", "Да", "Нет" };
		String[] backgrounds = { "Предыдущий", "белый", "желтый",
				"оранжевый", "зеленый", "голубой", "синий", "черный" };
		String[] textColors = { "Предыдущий", "белый", "желтый",
				"оранжевый", "зеленый", "голубой", "синий", "черный" };

		Form form = new Form("Настройки");
		this.fontSizeGroup = new ChoiceGroup("Размер шрифта:", Choice.POPUP, fontSizes,
				null);
		this.speedGroup = new ChoiceGroup("Скорость:", Choice.POPUP, speeds, null);
		this.autoScrollGroup = new ChoiceGroup("Автопродолжение:", Choice.POPUP,
				answers, null);
		this.backgroundGroup = new ChoiceGroup("Фона:", Choice.POPUP, backgrounds, null);
		this.textColorGroup = new ChoiceGroup("Текст:", Choice.POPUP, textColors, null);
		form.append(this.fontSizeGroup);
		form.append(this.speedGroup);
		form.append(this.autoScrollGroup);
		form.append("Настройки цвета");
		form.append(this.backgroundGroup);
		form.append(this.textColorGroup);
		form.addCommand(this.saveCommand);
		form.setCommandListener(this);
		this.midlet.display.setCurrent(form);
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		// This copies the hypertext page's frame delay back before returning to the main menu, page 0 in
		// mode 0.
		if (command == this.menuCommand) {
			if (this.hypertextPage != null) {
				this.frameDelay = this.hypertextPage.frameDelay;
			}
			openPageFile(0, 0);
		}
		if (command == this.settingsCommand) {
			showSettings();
		}
		// Colours and font size are applied and saved in store "3", background in records 1 to 3,
		// text in 4 to 6, font in 7; speed and auto-continue are applied only until exit.
		if (command == this.saveCommand) {
			int fontSizeChoice = this.fontSizeGroup.getSelectedIndex();
			int speedChoice = this.speedGroup.getSelectedIndex();
			int autoScrollChoice = this.autoScrollGroup.getSelectedIndex();
			int backgroundChoice = this.backgroundGroup.getSelectedIndex();
			int textColorChoice = this.textColorGroup.getSelectedIndex();
			if (speedChoice == 1) {
				this.frameDelay = 100;
			} else if (speedChoice == 2) {
				this.frameDelay = 50;
			} else if (speedChoice == 3) {
				this.frameDelay = 15;
			} else if (speedChoice == 4) {
				this.frameDelay = 0;
			}
			if (autoScrollChoice == 1) {
				this.autoAdvance = true;
			} else if (autoScrollChoice == 2) {
				this.autoAdvance = false;
			}
			if (backgroundChoice == 1) {
				this.bgColor[0] = 255;
				this.bgColor[1] = 255;
				this.bgColor[2] = 255;
				saveRecord("255", "3", 1);
				saveRecord("255", "3", 2);
				saveRecord("255", "3", 3);
			} else if (backgroundChoice == 2) {
				this.bgColor[0] = 255;
				this.bgColor[1] = 255;
				this.bgColor[2] = 50;
				saveRecord("255", "3", 1);
				saveRecord("255", "3", 2);
				saveRecord("50", "3", 3);
			} else if (backgroundChoice == 3) {
				this.bgColor[0] = 255;
				this.bgColor[1] = 204;
				this.bgColor[2] = 0;
				saveRecord("255", "3", 1);
				saveRecord("204", "3", 2);
				saveRecord("0", "3", 3);
			} else if (backgroundChoice == 4) {
				this.bgColor[0] = 50;
				this.bgColor[1] = 255;
				this.bgColor[2] = 50;
				saveRecord("50", "3", 1);
				saveRecord("255", "3", 2);
				saveRecord("50", "3", 3);
			} else if (backgroundChoice == 5) {
				this.bgColor[0] = 51;
				this.bgColor[1] = 204;
				this.bgColor[2] = 255;
				saveRecord("51", "3", 1);
				saveRecord("204", "3", 2);
				saveRecord("255", "3", 3);
			} else if (backgroundChoice == 6) {
				this.bgColor[0] = 51;
				this.bgColor[1] = 51;
				this.bgColor[2] = 255;
				saveRecord("51", "3", 1);
				saveRecord("51", "3", 2);
				saveRecord("255", "3", 3);
			} else if (backgroundChoice == 7) {
				this.bgColor[0] = 0;
				this.bgColor[1] = 0;
				this.bgColor[2] = 0;
				saveRecord("0", "3", 1);
				saveRecord("0", "3", 2);
				saveRecord("0", "3", 3);
			}
			if (textColorChoice == 1) {
				this.textColor[0] = 255;
				this.textColor[1] = 255;
				this.textColor[2] = 255;
				saveRecord("255", "3", 4);
				saveRecord("255", "3", 5);
				saveRecord("255", "3", 6);
			} else if (textColorChoice == 2) {
				this.textColor[0] = 255;
				this.textColor[1] = 255;
				this.textColor[2] = 51;
				saveRecord("255", "3", 4);
				saveRecord("255", "3", 5);
				saveRecord("51", "3", 6);
			} else if (textColorChoice == 3) {
				this.textColor[0] = 255;
				this.textColor[1] = 204;
				this.textColor[2] = 0;
				saveRecord("255", "3", 4);
				saveRecord("204", "3", 5);
				saveRecord("0", "3", 6);
			} else if (textColorChoice == 4) {
				this.textColor[0] = 50;
				this.textColor[1] = 255;
				this.textColor[2] = 50;
				saveRecord("50", "3", 4);
				saveRecord("255", "3", 5);
				saveRecord("50", "3", 6);
			} else if (textColorChoice == 5) {
				this.textColor[0] = 51;
				this.textColor[1] = 204;
				this.textColor[2] = 255;
				saveRecord("51", "3", 4);
				saveRecord("204", "3", 5);
				saveRecord("255", "3", 6);
			} else if (textColorChoice == 6) {
				this.textColor[0] = 51;
				this.textColor[1] = 51;
				this.textColor[2] = 255;
				saveRecord("51", "3", 4);
				saveRecord("51", "3", 5);
				saveRecord("255", "3", 6);
			} else if (textColorChoice == 7) {
				this.textColor[0] = 0;
				this.textColor[1] = 0;
				this.textColor[2] = 0;
				saveRecord("0", "3", 4);
				saveRecord("0", "3", 5);
				saveRecord("0", "3", 6);
			}
			// The saved strings are the values of Font.SIZE_MEDIUM, SIZE_LARGE and SIZE_SMALL (0,
			// 16, 8), and the constructor applies only values above 0, so medium falls back to the
			// default.
			if (fontSizeChoice == 1) {
				this.fontSize = Font.SIZE_MEDIUM;
				saveRecord("0", "3", 7);
			} else if (fontSizeChoice == 2) {
				this.fontSize = Font.SIZE_LARGE;
				saveRecord("16", "3", 7);
			} else if (fontSizeChoice == 3) {
				this.fontSize = Font.SIZE_SMALL;
				saveRecord("8", "3", 7);
			}
			this.midlet.display.setCurrent(this);
		}
		if (command == this.saveMessageCommand) {
			saveRecord(editBox.getString(), "1", 1);
			this.midlet.display.setCurrent(this);
		}
		if (command == this.okCommand) {
			// The number is stripped to digits; if anything was removed, the box is rewritten and
			// stays open for another OK, so "+7 12" becomes "712" and only the second OK saves it
			// in store "2".
			if (this.messageState == 0) {
				String text = editBox.getString().trim();
				messageNumber = new StringBuffer(text);
				String digits = digitsOnly(new String(messageNumber));
				if (digits.length() != messageNumber.length()) {
					messageNumber = new StringBuffer(digits);
					editBox.setString(digits);
				} else {
					saveRecord(digits, "2", 1);
					this.midlet.display.setCurrent(this);
				}
			} else {
				String text = editBox.getString().trim();
				// The message text is passed through replaceLookalikes before it is stored.
				text = replaceLookalikes(text, 0);
				messageText = new StringBuffer(text);
				this.midlet.display.setCurrent(this);
			}
		}
	}

	/**
	 * Keeps only '0' to '9', in order; "" or a string without digits gives "".
	 */
	private final String digitsOnly(String text) {
		StringBuffer digits = new StringBuffer("");
		if (text.length() > 0) {
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				char c = chars[i];
				if (c >= '0' & c <= '9') {
					digits.append(chars[i]);
				}
			}
		}
		return new String(digits);
	}

	// replaces Cyrillic letters with their Latin look-alikes, one pair per recursion step
	private final String replaceLookalikes(String text, int pair) {
		char[] cyrillic = { '\u0430', '\u0435', '\u043e', '\u0443', '\u0441', '\u0445', '\u0410', '\u041e', '\u0420',
				'\u0421', '\u041a', '\u0422', '\u0412', '\u0415', '\u041c', '\u0425', '\u041d' };

		char[] latin = { 'a', 'e', 'o', 'y', 'c', 'x', 'A', 'O', 'P',
				'C', 'K', 'T', 'B', 'E', 'M', 'X', 'H' };

		// pair runs 0..16, and both tables must keep their 17 pairs aligned.
		if (pair < 16)
			return replaceLookalikes(text.replace(cyrillic[pair],
					latin[pair]), pair + 1);
		return text.replace(cyrillic[pair],
				latin[pair]);
	}

	/**
	 * Record IDs start at 1, and addRecord takes the next free ID, so the missing slots below
	 * recordId are first filled with empty records. Record store errors are ignored without notice.
	 */
	public final void saveRecord(String value, String storeName,
			int recordId) {
		try {
			RecordStore store = RecordStore.openRecordStore(
					storeName, true);
			int count = store.getNumRecords();
			// getBytes and readRecord's new String both use the platform default encoding, so a
			// saved value reads back as written.
			byte[] bytes = value.getBytes();
			// With 2 records and recordId 5, empty records 3 and 4 are added, then the value
			// becomes record 5; an existing ID is overwritten with setRecord.
			for (; count < recordId - 1; ++count) {
				store.addRecord(null, 0, 0);
			}
			if (count < recordId) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(recordId, bytes, 0,
						bytes.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public final String readRecord(String storeName, int recordId) {
		String value = "";
		try {
			// A store that does not exist throws, which the catch turns into "".
			RecordStore store = RecordStore.openRecordStore(
					storeName, false);
			// Records are never deleted, so the IDs 1..getNumRecords() are the ones that exist, and
			// a missing ID reads as "" without an exception that would skip closeRecordStore.
			if (store.getNumRecords() >= recordId) {
				byte[] bytes = store.getRecord(recordId);
				// Records added empty by saveRecord come back as null here and also read as "".
				if (bytes != null) {
					value = new StringBuffer().append(value)
							.append(new String(bytes)).toString();
				}
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println(new StringBuffer().append(">>  ")
					.append(e).toString());
		}
		return value;
	}

	int selectedFileIndex;

	/**
	 * Only acts in mode 4: row 0 goes up, a name ending in "/" goes into that directory, a name
	 * ending in ".txt" opens it as page -100, and other names are ignored. Dropping fileLoader and
	 * fileMenu makes the next frame reload the directory.
	 */
	final void onMenuSelect(int index) {
		this.canvasGraphics.setColor(255, 255, 255);
		this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.mode == 4) {
			if (index == 0) {
				goUpDirectory();
				this.fileLoader = null;
				this.fileMenu = null;
			} else if (this.pathNames[(index - 1)].indexOf("/",
					this.pathNames[(index - 1)].length() - 1) > -1) {
				this.currentPath = new StringBuffer().append(this.currentPath).
						append(this.pathNames[(index - 1)]).toString();
				this.fileMenu = null;
				this.fileLoader = null;
			} else if (this.pathNames[(index - 1)].indexOf(".txt",
					this.pathNames[(index - 1)].length() - 4) > -1) {
				selectedFileIndex = (index - 1);
				openPageFile ( -100, 1);
				// The main menu is rebuilt on the next visit to mode 0.
				mainMenu = null;
				fileMenu = null;
			}
		}
		backRequested = 0;
		menuState = 0;
	}

	/**
	 * Removes the last directory: "x/y/z/" becomes "x/y/"; at rootPath, or without a trailing
	 * slash, the path stays as it is.
	 */
	private final void goUpDirectory() {
		int slash = 0;
		if (!this.currentPath.equals(this.rootPath)) {
			slash = this.currentPath.indexOf("/", this.currentPath.length() - 1);
			if (slash > -1) {
				this.currentPath = this.currentPath.substring(0,
						this.currentPath.length() - 1);
				int previous = this.currentPath.lastIndexOf('/');
				if (previous > -1)
					this.currentPath = this.currentPath.substring(0, previous + 1);
			}
		}
	}

	/**
	 * The main menu lists entryNames first and then eight fixed items, and last is the last index.
	 * With 3 files, last is 10: 0-2 open pages, 3 notes, 4 open file, 5 SMS, 6 settings, 7 page -2, 8
	 * page -1, 9 the link, 10 exit.
	 */
	private final void handleMenuAction() {
		backRequested = 1;
		if (this.mode == 0) {
			// Indexes below last - 7 are the entry rows, so each opens its entry as a text or
			// hypertext page in mode 1.
			int last = this.entryNames.length - 1 + 8;
			if (this.mainMenu.selectedIndex < last - 7) {
				openPageFile(this.mainMenu.selectedIndex, 1);
			}
			if (this.mainMenu.selectedIndex == last - 7) {
				editBox = new TextBox("Заметки", readRecord("1", 1), 3000, TextField.ANY);
				editBox.addCommand(saveMessageCommand);
				editBox.setCommandListener(this);
				this.midlet.display.setCurrent(editBox);
			} else if (this.mainMenu.selectedIndex == last - 6) {
				this.mode = 4;
			} else if (this.mainMenu.selectedIndex == last - 5) {
				this.mode = 2;
				this.messageText = new StringBuffer();
				this.messageState = 0;
			} else if (this.mainMenu.selectedIndex == last - 4) {
				showSettings();
			} else if (this.mainMenu.selectedIndex == last - 3) {
				openPageFile(-2, 1);
			} else if (this.mainMenu.selectedIndex == last - 2) {
				openPageFile(-1, 1);
			} else if (this.mainMenu.selectedIndex == last - 1) {
				try {
					if (this.midlet.platformRequest(this.links[0])) {
						this.midlet.destroyApp(false);
						this.midlet.notifyDestroyed();
					}
				} catch (ConnectionNotFoundException e) {
				}
			} else if (this.mainMenu.selectedIndex == last) {
				// Only destroyApp(false) is called here.
				this.midlet.destroyApp(false);
			}
		} else if (this.mode == 4) {
			this.menuState = 1;
		}
		// openPageFile above sets mode 1 and resets frameCounter, so this does not fire in the
		// same call; FIRE on a page shown for more than 5 frames returns to the menu.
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
				// After sending, the text is cleared, and the next panel redraw moves the focus
				// from the send button back to the message.
				SmsSender sender = new SmsSender(new String(this.messageText),
						new String(this.messageNumber));
				sender.send();
				this.messageText = new StringBuffer();
			}
		} else if ((this.mode == 10) && (this.hypertextPage != null)) {
			this.hypertextPage.apply();
		}
	}

	protected final void keyPressed(int keyCode) {
		// Game actions and raw key codes are checked in turn, so a device that maps the number
		// keys to game actions gets the same fields set twice.
		switch (getGameAction(keyCode)) {
		case UP:
			this.panY = -1;
			this.scrollDirection = -1;
			// Only in the main menu do UP and DOWN also move the menu selection; LEFT and RIGHT
			// only move the cursor.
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
		switch (keyCode) {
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

	protected final void keyReleased(int keyCode) {
		// The vertical scroll stops when its key is released; the main-menu selection stops too in
		// mode 0.
		switch (getGameAction(keyCode)) {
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
		switch (keyCode) {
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
	 * Only text ending at a separator becomes a field: "a|b|c" gives "a" and "b", and "a|b|" gives
	 * the same. At most 500 separators are recorded.
	 */
	private final String[] splitFields(char separator, String text) {
		int pos = 0;
		int count = 0;
		int[] positions = new int[500];
		// A separator at position 0 is not recorded, so the first field keeps it: "|a|b|" gives
		// "|a" and "b".
		if (text.indexOf(separator, 0) == 0)
			pos = 1;
		do {
			if ((pos = text.indexOf(separator, pos)) <= -1)
				break;
			positions[count] = (pos > 0 ? pos : 0);
			count++;
			pos++;
		} while (true);
		if (positions[(count - 1)] < text.length())
			positions[count] = text.length();
		else if (count > 0)
			count--;
		String[] fields = new String[count];
		for (int f = 0; f < count; f++)
			fields[f] = text.substring(f > 0 ? positions[(f - 1)] + 1 : 0,
					positions[f]);
		return fields;
	}

	// byte ranges of the images packed into r.dat
	final int[] getSegmentBounds(int segment) {
		// Segment n spans ends[n - 1] to ends[n], and segment 0 starts at 0: segment 1 is 3072 to
		// 3372, 300 bytes.
		int[] ends = { 3072, 3372, 4262, 10425, 12380 };

		int[] bounds = { 0, 0 };
		if (segment == 0) {
			bounds[0] = 0;
			bounds[1] = ends[0];
		} else {
			bounds[0] = ends[(segment - 1)];
			bounds[1] = ends[segment];
		}
		return bounds;
	}

	/**
	 * Returns the raw bytes of one packed image, read from the resource named by nameBytes.
	 */
	private final byte[] readSegment(int segment) {
		byte[] nameBytes = { 114, 46, 100, 97, 116 };

		int[] bounds = getSegmentBounds(segment);
		return readBytes(new String(nameBytes), bounds[0], bounds[1]);
	}

	/**
	 * Skips count bytes, or up to the end of the stream. skip may skip fewer bytes than asked, so
	 * it is called again until all are skipped.
	 */
	static final void skipFully(InputStream in, long count) throws IOException {
		// The loop ends early when skip returns 0, which happens at the end of the stream.
		for (long skipped = 1; count > 0 && skipped > 0; count -= skipped)
			skipped = in.skip(count);
	}

	// bytes 182..245 map to Cyrillic letters, the rest are shifted by shiftKey
	public final String readTextResource(String name, int offset) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream(
					name);
			skipFully(in, offset);
			int c;
			while ((c = in.read()) > -1) {
				if ((c < 182) || (c > 245))
					c += shiftKey;
				else
					c += 858;
				text.append((char) c);
			}
			in.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("Wrong enc ").append(
					e).toString());
		}
		return new String(text);
	}

	/**
	 * The array always has end - start entries; if the stream ends partway, the rest stay 0.
	 */
	public final byte[] readBytes(String name, int start,
			int end) {
		byte[] bytes = new byte[end - start];
		try {
			InputStream in = getClass().getResourceAsStream(
					name);
			skipFully(in, start);
			int length = end - start;
			for (int j = 0; j < length; ++j) {
				int c;
				if ((c = in.read()) != -1) {
					bytes[j] = (byte) c;
				} else {
					// An end of stream at the very first byte calls destroyApp(false) instead of
					// stopping.
					if (j > 0) {
						break;
					}
					this.midlet.destroyApp(false);
				}
			}
			in.close();
		} catch (IOException e) {
			// On a read error, only resources whose names start with 'e' call destroyApp(false);
			// others return the zeros read so far.
			if (name.indexOf('e') == 0) {
				this.midlet.destroyApp(false);
			}
		}
		return bytes;
	}
}
