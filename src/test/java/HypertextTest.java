/*
 * Drives hypertext pages (MenuScreen) on a phone started without the file system: following links
 * from the contents page, scrolling past text to the next link, the error pages, split, and the
 * wrapping of paragraphs and link labels. The helpers read the selection straight from the page's
 * rows. They step with DOWN until either the selected target or topRow changes. The tests that
 * build a MenuScreen directly pass a null Graphics, since its constructor only measures text and
 * never draws.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The hypertext pages (MenuScreen); these phones have no file system. */
public class HypertextTest {
	@Before
	public void newPhone() {
		Phone.wipe();
	}

	/**
	 * While selectedRow is -1, elementAt throws; inside Phone.until that counts as false rather
	 * than failing the wait.
	 */
	static String selected(MenuScreen page) {
		MenuList row = (MenuList) page.rows.elementAt(page.selectedRow);
		return row.values[row.selectedIndex];
	}

	/** Waits for the page on screen, moves the selection to the link target and presses FIRE. */
	static MenuScreen follow(Phone phone, String target) {
		MenuScreen page = phone.context.hypertextPage;
		// bottomRow stays 0 until scroll draws the page for the first time, so this waits for the
		// first frame; move and apply both rely on bottomRow to tell what is on screen.
		phone.until(() -> page.bottomRow > 0);
		// The loop also runs on while the target is selected but still below the screen, because
		// MenuScreen.apply ignores FIRE on a selected row at or past bottomRow.
		while (!selected(page).equals(target) || page.selectedRow >= page.bottomRow) {
			// Target plus topRow marks one step, whether DOWN moved the selection or only scrolled
			// a row. Holding longer would risk a second move, since a held key moves once every
			// six frames.
			String from = selected(page) + page.topRow;
			phone.hold(Canvas.DOWN, () -> !(selected(page) + page.topRow).equals(from));
		}
		phone.press(Canvas.FIRE);
		return page;
	}

	@Test
	public void theContentsPageFollowsItsLinks() {
		// The emulator's listener adds messages while the waiting loop reads them, so a
		// copy-on-write list keeps the read from hitting a concurrent change.
		List<String> messages = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Phone phone = Phone.menu(false);
		ReaderContext c = phone.context;
		phone.open("Содержание");
		// Mode 10 is the one in which the context shows hypertextPage.
		assertEquals(10, c.mode);
		MenuScreen contents = c.hypertextPage;
		phone.until(() -> contents.bottomRow > 0);
		assertEquals("Старый маяк", Phone.row(contents, 0));
		// "heroes" is selected at once because the constructor selects the first row that holds a
		// link.
		assertEquals("heroes", selected(contents));

		follow(phone, "author");
		assertEquals("Об авторе", Phone.row(c.hypertextPage, 0));
		follow(phone, "/");
		assertEquals("Старый маяк", Phone.row(c.hypertextPage, 0));
		// A target that is a web address opens no page; it is handed to the device, which the
		// emulator reports only as this message.
		follow(phone, "http://books.example");
		phone.until(() -> messages.contains(
				"MIDlet requests that the device handle the following URL: http://books.example"));
		MenuScreen page = c.hypertextPage;
		// UP walks back to the ":/" link, and FIRE on it returns to the main menu, mode 0.
		phone.hold(Canvas.UP, () -> selected(page).equals(":/"));
		phone.press(Canvas.FIRE);
		assertEquals(0, c.mode);
	}

	@Test
	public void upAndDownScrollPastTextToTheNextLink() {
		Phone phone = Phone.menu(false);
		// Set before the page is opened, because MenuScreen reads fontSize in its constructor;
		// with the larger font the first link lies below the first screen.
		phone.context.fontSize = 16;
		phone.open("Содержание");
		follow(phone, "heroes");
		MenuScreen heroes = phone.context.hypertextPage;
		phone.until(() -> heroes.bottomRow > 0);
		assertEquals("/", selected(heroes));
		// The selection starts off screen, so the first DOWN presses scroll rows in before any
		// link is selected.
		assertTrue(heroes.selectedRow >= heroes.bottomRow);
		phone.hold(Canvas.DOWN, () -> heroes.topRow > 0);
		phone.hold(Canvas.DOWN, () -> heroes.selectedRow < heroes.bottomRow);
		assertEquals("/", selected(heroes));
		phone.hold(Canvas.DOWN, () -> selected(heroes).equals(":/"));
		phone.hold(Canvas.UP, () -> heroes.topRow == 0);
		assertEquals("/", selected(heroes));
	}

	@Test
	public void aPageThatCannotBeBuiltGivesTheErrorPage() {
		Phone phone = Phone.menu(false);
		phone.open("Содержание");
		// Clearing the page while mode 10 stays on makes the context build a page again, and the
		// error page is expected in its place.
		phone.context.hypertextPage = null;
		phone.until(() -> phone.context.hypertextPage != null);
		assertEquals("Ошибка", Phone.row(phone.context.hypertextPage, 0));
	}

	@Test
	public void withoutAFileSystemOpenFileShowsItsErrorPage() {
		Phone phone = Phone.menu(false);
		phone.open("Открыть файл");
		// Without JSR-75 the item shows an error page in hypertext mode instead of the file
		// browser.
		phone.until(() -> phone.context.mode == 10 && phone.context.hypertextPage != null);
		assertEquals("Файловая система ", Phone.row(phone.context.hypertextPage, 0));
		follow(phone, ":/");
		assertEquals(0, phone.context.mode);
	}

	@Test
	public void splitKeepsTheFieldAfterTheLastSeparator() {
		assertArrayEquals(new String[] { "a", "1", "b", "0", "c", "1", "" },
				MenuScreen.split("|", "a|1|b|0|c|1|"));
		// Empty text still gives one empty field, which the constructor turns into an empty row.
		assertArrayEquals(new String[] { "" }, MenuScreen.split("\n", ""));
	}

	@Test
	public void aLongParagraphWrapsAtSpacesWithinTheWidth() {
		Phone phone = Phone.start(false);
		// Width 176 is the limit that fitLine wraps to; row 0 is the title, and the paragraph's
		// rows follow it up to the next empty row.
		MenuScreen page = new MenuScreen(phone.context, "0.dat", null, 176, 220);
		StringBuilder paragraph = new StringBuilder();
		for (int i = 1; Phone.row(page, i).length() > 0; i++) {
			String row = Phone.row(page, i);
			// fitLine keeps cutting while the width is at least the limit, so each row is strictly
			// narrower.
			assertTrue(row, page.textWidth(row) < 176);
			// Each row ends at the space fitLine keeps, except the paragraph's last row, which
			// ends in its last word.
			assertTrue(row, row.endsWith(" ") || row.endsWith("всего."));
			paragraph.append(row);
		}
		assertEquals("Повесть в двух главах о смотрителе маяка на пустынном северном берегу, о долгой"
				+ " зиме и о ночи, когда огонь маяка был нужнее всего.", paragraph.toString());
	}

	@Test
	public void aLinkLabelWiderThanTheScreenGoesOnInTheNextRow() {
		Phone phone = Phone.start(false);
		// At width 60 the "heroes" label does not fit, so the rest left by fitLine goes on in a
		// new row that carries the same target.
		MenuScreen page = new MenuScreen(phone.context, "0.dat", null, 60, 220);
		StringBuilder label = new StringBuilder();
		int rows = 0;
		for (int i = 0; i < page.rows.size(); i++) {
			MenuList row = (MenuList) page.rows.elementAt(i);
			if (row.hasEntries && "heroes".equals(row.values[row.selectedIndex])) {
				label.append(Phone.row(page, i));
				rows++;
			}
		}
		assertEquals(2, rows);
		assertEquals("Герои повести", label.toString());
	}
}
