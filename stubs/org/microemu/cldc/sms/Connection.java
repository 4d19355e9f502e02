/*
 * Stand-in for the phone's SMS network, which the emulator does not have. MicroEmulator opens
 * "sms://" URLs through this class; the one in microemu-jsr-120 opens nothing. A text message that
 * is sent here is appended as a line (number, a tab, then the text) to the outbox file named by
 * the system property "sms.outbox" (default: sms-outbox.txt in the working folder) and printed.
 * It is on the classpath of the tests and of the README's start command, never in the MIDlet jar.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException {
		String line = message.getAddress().substring("sms://".length()) + "\t"
				+ ((TextMessage) message).getPayloadText();
		Writer outbox = new OutputStreamWriter(
				new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
		try {
			outbox.write(line + "\n");
		} finally {
			outbox.close();
		}
		System.out.println("SMS sent: " + line);
	}

	public int numberOfSegments(Message message) {
		throw new IllegalArgumentException("not part of this stand-in");
	}

	public Message receive() throws IOException {
		throw new IOException("this stand-in receives nothing");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("this stand-in receives nothing");
	}

	public void close() {
	}

	static class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
