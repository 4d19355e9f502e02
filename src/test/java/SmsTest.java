/*
 * Drives the Send SMS item: a number box, then a message box, then sending. Each sent message
 * lands as one line of number, tab and text in the file named by the sms.outbox property. The
 * number is kept and offered again at the next start. Sending is refused while either field is
 * empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** Отправить SMS, sent through the SMS stand-in in stubs/ to its outbox file. */
public class SmsTest {
	/**
	 * The outbox sits beside the home folder, not inside it, so Phone.wipe leaves it alone and
	 * each test deletes it itself.
	 */
	static final File OUTBOX = new File(Phone.HOME.getParentFile(), "outbox.txt");

	@Before
	public void newPhone() {
		Phone.wipe();
		OUTBOX.delete();
		System.setProperty("sms.outbox", OUTBOX.getPath());
	}

	@Test
	public void aMessageIsSentToTheNumberAndTheNumberIsOfferedAgain() throws Exception {
		Phone phone = Phone.menu(true);
		ReaderContext c = phone.context;
		phone.open("Отправить SMS");
		TextBox number = phone.shown(TextBox.class);
		assertEquals("Номер", number.getTitle());
		number.setString("12a3");
		phone.command("OK");
		// OK on "12a3" keeps the same box open and strips it down to the digits "123"; a second OK
		// accepts them.
		assertSame(number, phone.current());
		assertEquals("123", number.getString());
		phone.command("OK");
		phone.shown(ReaderContext.class);

		// messageState 1 is the message line, where FIRE opens the message box; state 2 below is
		// the send line.
		phone.hold(Canvas.DOWN, () -> c.messageState == 1);
		phone.press(Canvas.FIRE);
		TextBox message = phone.shown(TextBox.class);
		assertEquals("Сообщение", message.getTitle());
		message.setString("Привет всем");
		phone.command("OK");
		phone.shown(ReaderContext.class);
		phone.hold(Canvas.DOWN, () -> c.messageState == 2);
		phone.press(Canvas.FIRE);
		assertEquals(Collections.singletonList("123\tПривeт вceм"),
				Files.readAllLines(OUTBOX.toPath(), StandardCharsets.UTF_8));

		Phone next = Phone.menu(true);
		next.open("Отправить SMS");
		assertEquals("123", next.shown(TextBox.class).getString());
	}

	@Test
	public void sendIsRefusedWhileAFieldIsEmpty() throws Exception {
		Phone phone = Phone.menu(true);
		ReaderContext c = phone.context;
		phone.open("Отправить SMS");
		assertEquals("", phone.shown(TextBox.class).getString());
		// An empty number is still accepted by OK, so the refusal happens at send time.
		phone.command("OK");
		phone.shown(ReaderContext.class);
		phone.hold(Canvas.DOWN, () -> c.messageState == 1);
		phone.press(Canvas.FIRE);
		phone.shown(TextBox.class).setString("Привет");
		phone.command("OK");
		phone.shown(ReaderContext.class);
		// With the number empty, holding DOWN stops at state 1, so the send line cannot be reached
		// and FIRE writes no outbox.
		phone.hold(Canvas.DOWN, () -> c.scrollDirection == 0);
		assertEquals(1, c.messageState);
		phone.press(Canvas.FIRE);
		assertEquals(false, OUTBOX.exists());
	}
}
