import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The reader started by MicroEmulator's Headless host, as the phone starts it, with its keys and
 * soft keys. Record stores and files live under user.home, which the build points at target/home.
 */
class Phone {
	static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

	final ReaderMidlet midlet;

	final ReaderContext context;

	private Phone(ReaderMidlet midlet) {
		this.midlet = midlet;
		this.context = midlet.context;
	}

	/** Forgets every record store and file, as a new phone. */
	static void wipe() {
		delete(HOME);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Starts the MIDlet, with or without the JSR-75 file system, and waits for its canvas. */
	static Phone start(boolean fileSystem) {
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(fileSystem
				? new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
						"--appclassloader", "system", "ReaderMidlet" }
				: new String[] { "--rms", "file", "--appclassloader", "system", "ReaderMidlet" });
		until(() -> MIDletBridge.getCurrentMIDlet() != before
				&& MIDletBridge.getCurrentMIDlet() instanceof ReaderMidlet);
		Phone phone = new Phone((ReaderMidlet) MIDletBridge.getCurrentMIDlet());
		until(() -> phone.current() == phone.context);
		return phone;
	}

	/** Starts the MIDlet and waits for the main menu after the splash. */
	static Phone menu(boolean fileSystem) {
		Phone phone = start(fileSystem);
		phone.until(() -> phone.context.mode == 0);
		phone.menuBuilt();
		return phone;
	}

	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The paint thread changes what a condition reads, so a condition that fails midway is false. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Waits for a text page to be laid out on screen. */
	void page() {
		until(() -> context.loadedFlag == 1 && context.pageView.lineRanges[0][1] > 0);
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits for the phone to show a screen of this kind (setCurrent takes effect later). */
	<T> T shown(Class<T> kind) {
		until(() -> kind.isInstance(current()));
		return kind.cast(current());
	}

	/** Holds the key of a game action until the condition holds, then lets it go. */
	void hold(int action, BooleanSupplier done) {
		int code = context.getKeyCode(action);
		context.keyPressed(code);
		try {
			until(done);
		} finally {
			context.keyReleased(code);
		}
	}

	void press(int action) {
		int code = context.getKeyCode(action);
		context.keyPressed(code);
		context.keyReleased(code);
	}

	/** Moves the selection of a list (the main menu or the file browser) to index. */
	void choose(ScrollingMenu menu, int index) {
		while (menu.selectedIndex != index) {
			int from = menu.selectedIndex;
			hold(from < index ? Canvas.DOWN : Canvas.UP, () -> menu.selectedIndex != from);
		}
	}

	/** Waits until paint has built the main menu: the table's entries and its eight items. */
	void menuBuilt() {
		until(() -> context.mainMenu.lineCount == context.entryNames.length + 8);
	}

	/** Chooses a main menu item and presses FIRE on it. */
	void open(String item) {
		menuBuilt();
		ScrollingMenu menu = context.mainMenu;
		for (int i = 0; i < menu.lineCount; i++) {
			if (menu.lines[i].toString().equals(item)) {
				choose(menu, i);
				press(Canvas.FIRE);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Picks the command with this label on the current screen, as its soft key would. */
	void command(String label) throws Exception {
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** The text of row i of the page on screen. */
	String row(int i) {
		TextPager page = context.pageView;
		return page.getLine(page.lineRanges[i][0], page.lineRanges[i][1]);
	}

	/** The labels of row i of a hypertext page, joined. */
	static String row(MenuScreen page, int i) {
		StringBuilder text = new StringBuilder();
		for (String label : ((MenuList) page.rows.elementAt(i)).labels) {
			text.append(label);
		}
		return text.toString();
	}
}
