/*
 * Runs the reader MIDlet end to end through Phone. The tests cover the splash and main menu, text
 * entries that scroll and continue to the next entry, the leaving and menu commands, and the
 * letter, about and site items. They also check that notes and settings are kept across starts.
 * Each test begins from a wiped home, so any stored state comes only from an earlier Phone in the
 * same test; calling Phone.menu a second time stands for the next start of the phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class ReaderTest {
	static final String ABOUT = "O \u043f\u0440o\u0433\u0440a\u043c\u043ce";

	@Before
	public void newPhone() {
		Phone.wipe();
	}

	/** Waits until the page has been drawn long enough for FIRE to leave it, then presses FIRE. */
	static void leave(Phone phone) {
		// FIRE leaves only once the page has drawn more than five frames. Mode is checked straight
		// after the press because press calls keyPressed on this thread.
		phone.until(() -> phone.context.frameCounter > 5);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.context.mode);
	}

	@Test
	public void startShowsTheSplashThenTheMainMenu() {
		Phone phone = Phone.start(true);
		// Mode 3, the splash, is shown first and gives way to mode 0, the main menu.
		assertEquals(3, phone.context.mode);
		phone.until(() -> phone.context.mode == 0);
		phone.menuBuilt();
		ScrollingMenu menu = phone.context.mainMenu;
		assertEquals("Старый маяк", menu.title);
		String[] items = { "Содержание", "Глава 1. Маяк", "Глава 2. Буря", "Заметки", "Открыть файл",
				"Отправить SMS", "Настройки", "Вам письмо", ABOUT, "Сайт книг", "Выход" };
		// menuBuilt has already waited for entryNames.length + 8 lines; this fixes their number
		// and order to the eleven labels listed.
		assertEquals(items.length, menu.lineCount);
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.lines[i].toString());
		}
	}

	@Test
	public void aTextEntryScrollsContinuesToTheNextEntryAndFireGoesBack() {
		Phone phone = Phone.menu(true);
		ReaderContext c = phone.context;
		phone.open("Глава 1. Маяк");
		phone.page();
		// The cursor moves while a key is held and stays where it is once the key is let go.
		phone.hold(Canvas.LEFT, () -> c.offsetX < c.screenWidth / 2);
		int x = c.offsetX, frame = c.frameCounter;
		// Ten frames with no key held must leave offsetX where it was, showing that the cursor
		// stops when the key is let go.
		phone.until(() -> c.frameCounter > frame + 10);
		assertEquals(x, c.offsetX);
		assertEquals("Глава 1. Маяк ", phone.row(0));
		phone.hold(Canvas.DOWN, () -> phone.row(0).startsWith(" Маяк стоял"));
		// Holding DOWN past the end of the entry opens the next one, entry 2, when the default
		// settings are in force; the settings test shows the opposite case.
		phone.hold(Canvas.DOWN, () -> c.currentPageIndex == 2);
		phone.page();
		assertEquals("Глава 2. Буря ", phone.row(0));
		leave(phone);
	}

	@Test
	public void aTextThatDoesNotEndInASpaceShowsItsLastWord() {
		Phone phone = Phone.start(false);
		// A TextPager is built and painted directly, with a Graphics whose drawString only records
		// each row, so no screen is needed.
		TextPager page = new TextPager(phone.context);
		page.open("tail.dat", 0);
		List<String> rows = new ArrayList<>();
		page.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				rows.add(text);
			}
		}, 0);
		// The text does not end in a space, yet its last word must still be drawn as a row of its
		// own.
		assertTrue(rows.toString(), rows.contains("Last words") && rows.contains(" here"));
	}

	@Test
	public void aSavedNoteComesBackAtTheNextStart() throws Exception {
		Phone phone = Phone.menu(true);
		phone.open("Заметки");
		TextBox box = phone.shown(TextBox.class);
		assertEquals("", box.getString());
		box.setString("Купить хлеб");
		phone.command("Сохранить");
		phone.shown(ReaderContext.class);

		// A second start without wiping must read the note back from the record store.
		Phone next = Phone.menu(true);
		next.open("Заметки");
		assertEquals("Купить хлеб", next.shown(TextBox.class).getString());
	}

	@Test
	public void savedSettingsApplyAndColoursAndFontSizeComeBackAtTheNextStart() throws Exception {
		Phone phone = Phone.menu(true);
		ReaderContext c = phone.context;
		phone.open("Настройки");
		phone.shown(Form.class);
		// The chosen group indexes are traced through to the values asserted below: font size 16,
		// frameDelay 15, background 51,51,255 and text 255,255,255.
		c.fontSizeGroup.setSelectedIndex(2, true);
		c.speedGroup.setSelectedIndex(3, true);
		c.autoScrollGroup.setSelectedIndex(2, true);
		c.backgroundGroup.setSelectedIndex(6, true);
		c.textColorGroup.setSelectedIndex(1, true);
		phone.command("Сохранить");
		phone.shown(ReaderContext.class);
		assertEquals(16, c.fontSize);
		assertEquals(15, c.frameDelay);
		assertArrayEquals(new int[] { 51, 51, 255 }, c.bgColor);
		assertArrayEquals(new int[] { 255, 255, 255 }, c.textColor);
		// Without auto-continue the end of an entry stays on it.
		phone.open("Глава 1. Маяк");
		phone.page();
		assertEquals(16, c.pageView.font.getSize());
		// After the entry's last page, 300 ms gives an automatic continue time to happen; with
		// auto-continue off, currentPageIndex stays at 1.
		phone.hold(Canvas.DOWN, () -> !c.pageView.morePages);
		Thread.sleep(300);
		assertEquals(1, c.currentPageIndex);

		Phone next = Phone.menu(true);
		assertEquals(16, next.context.fontSize);
		assertArrayEquals(new int[] { 51, 51, 255 }, next.context.bgColor);
		assertArrayEquals(new int[] { 255, 255, 255 }, next.context.textColor);
	}

	@Test
	public void aFontSizeAndTextColourSavedWithoutABackgroundComeBackAtTheNextStart() throws Exception {
		Phone phone = Phone.menu(true);
		phone.open("Настройки");
		phone.shown(Form.class);
		phone.context.fontSizeGroup.setSelectedIndex(3, true);
		phone.context.textColorGroup.setSelectedIndex(6, true);
		phone.command("Сохранить");

		Phone next = Phone.menu(true);
		assertEquals(8, next.context.fontSize);
		// The background, which was not chosen in this test, comes back as 255,255,255, while the
		// saved text colour is 51,51,255.
		assertArrayEquals(new int[] { 255, 255, 255 }, next.context.bgColor);
		assertArrayEquals(new int[] { 51, 51, 255 }, next.context.textColor);
	}

	@Test
	public void theLetterAndAboutShowTheirTexts() {
		Phone phone = Phone.menu(true);
		phone.open("Вам письмо");
		phone.page();
		assertEquals("Здравствуйте, дорогой ", phone.row(0));
		leave(phone);
		phone.open(ABOUT);
		phone.page();
		assertEquals("Старый маяк. Книга для ", phone.row(0));
	}

	@Test
	public void theSiteItemRequestsTheSiteUrl() {
		List<String> messages = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Phone phone = Phone.menu(true);
		phone.open("Сайт книг");
		// The site item opens no page; the request shows only as the emulator's message.
		phone.until(() -> messages.contains(
				"MIDlet requests that the device handle the following URL: http://books.example"));
	}

	@Test
	public void exitEndsTheMidlet() {
		Phone phone = Phone.menu(true);
		phone.open("Выход");
		// Once the MIDlet has ended, the bridge no longer holds a context for it.
		phone.until(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
	}

	@Test
	public void theMenuCommandReturnsToTheMainMenu() throws Exception {
		Phone phone = Phone.menu(true);
		ReaderContext c = phone.context;
		phone.open("Глава 2. Буря");
		phone.page();
		// The "menu" command returns to mode 0 from a text page and, below, from a hypertext page.
		phone.command("menu");
		assertEquals(0, c.mode);
		phone.open("Содержание");
		assertEquals(10, c.mode);
		phone.command("menu");
		assertEquals(0, c.mode);
	}
}
