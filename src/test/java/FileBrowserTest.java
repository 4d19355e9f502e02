import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Открыть файл over the emulator's file system, whose roots are the folders under its home. */
public class FileBrowserTest {
	static final File BOOKS = new File(Phone.HOME, "filesystem/c/books");

	/** Its last line ends in a newline and no space, and it holds a ё (184 in windows-1251). */
	static final String SHORT = "Привет из файла! Hello from a file.\nВ лесу ёлки.\nLast line.\n";

	static String longText;

	@Before
	public void newPhoneWithBooks() throws Exception {
		Phone.wipe();
		BOOKS.mkdirs();
		new File(Phone.HOME, "filesystem/e").mkdirs();
		write("short.txt", SHORT);
		write("notes.doc", "not a text file");
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 16000; i++) {
			text.append("Строка номер ").append(i).append(" длинного файла. ");
		}
		longText = text.append("Конец файла. \n").toString();
		write("long-book.txt", longText);
	}

	static void write(String name, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(BOOKS, name));
		out.write(text.getBytes("windows-1251"));
		out.close();
	}

	/** Chooses a name of the listing (0 is "../") and presses FIRE on it. */
	static void pick(Phone phone, String name) {
		ReaderContext c = phone.context;
		phone.until(() -> c.fileMenu != null);
		phone.choose(c.fileMenu, name.equals("../") ? 0 : 1 + Arrays.asList(c.pathNames).indexOf(name));
		phone.press(Canvas.FIRE);
	}

	static void enter(Phone phone, String name, String path) {
		pick(phone, name);
		phone.until(() -> phone.context.currentPath.equals(path) && phone.context.fileMenu != null);
	}

	static Phone openFile(String name) {
		Phone phone = Phone.menu(true);
		phone.open("Открыть файл");
		enter(phone, "c/", "/c/");
		enter(phone, "books/", "/c/books/");
		pick(phone, name);
		phone.page();
		return phone;
	}

	@Test
	public void theBrowserWalksFoldersAndOpensATextFile() throws Exception {
		Phone phone = Phone.menu(true);
		ReaderContext c = phone.context;
		phone.open("Открыть файл");
		phone.until(() -> c.fileMenu != null);
		assertEquals("/", c.currentPath);
		assertTrue(Arrays.asList(c.pathNames).containsAll(Arrays.asList("c/", "e/")));
		enter(phone, "c/", "/c/");
		enter(phone, "books/", "/c/books/");
		// FIRE on a file that is neither a folder nor .txt is handled once: a later move opens nothing.
		pick(phone, "notes.doc");
		phone.until(() -> c.menuState == 0);
		phone.choose(c.fileMenu, 1 + Arrays.asList(c.pathNames).indexOf("short.txt"));
		Thread.sleep(200);
		assertEquals(4, c.mode);
		phone.press(Canvas.FIRE);
		phone.page();
		assertEquals("Привет из файла! Hello from ", phone.row(0));
		TextPager page = c.pageView;
		phone.until(() -> page.layoutDone == 1);
		String drawn = "";
		for (int i = 0; i < page.lineRanges.length && page.lineRanges[i][1] < page.textLength; i++) {
			drawn += phone.row(i) + "|";
		}
		assertTrue(drawn, drawn.contains("ёлки") && drawn.contains("Last line."));

		ReaderTest.leave(phone);
		phone.open("Открыть файл");
		enter(phone, "../", "/c/");
		enter(phone, "../", "/");
	}

	@Test
	public void aLongFileIsReadPastItsFirstWindow() {
		Phone phone = openFile("long-book.txt");
		TextPager page = phone.context.pageView;
		// The window slides forward, back to the start and forward again before the end is known.
		phone.hold(Canvas.DOWN, () -> page.bufferOffset > 0);
		phone.hold(Canvas.UP, () -> page.bufferOffset == 0);
		phone.hold(Canvas.DOWN, () -> page.lineRanges[0][0] > 12000);
		int[] range = page.lineRanges[0];
		assertEquals(longText.substring(range[0], range[1]), phone.row(0));
		phone.hold(Canvas.DOWN, () -> !page.morePages);
		assertEquals(longText.length() + 1, page.textLength);
	}

	@Test
	public void aFileThatEndsInItsFirstWindowIsReadToItsEnd() throws Exception {
		// Its end lies past 9000, where the window would slide.
		String text = longText.substring(0, 9500) + "\n";
		write("mid.txt", text);
		Phone phone = openFile("mid.txt");
		TextPager page = phone.context.pageView;
		phone.hold(Canvas.DOWN, () -> !page.morePages);
		assertEquals(text.length() + 1, page.textLength);
	}

	@Test
	public void aFileThatCannotBeReadGivesNoText() {
		Phone.start(true);
		FileLoader loader = new FileLoader("/c/books/missing.txt", 0, 100, 1);
		loader.load(1);
		assertEquals("", loader.text);
		FileLoader part = new FileLoader("/c/books/short.txt", 4, 100, 1);
		part.load(1);
		assertEquals(SHORT.substring(4), part.text);
	}
}
