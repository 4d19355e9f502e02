import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text as one SMS to "sms://" + number through the phone's messaging API (WMA).
 */
class SmsSender
{
  String text;
  String number;

  SmsSender( String text, String number )
	{
    this.text = text;
    this.number = number;
	}

  final void send()
	{
    try
		{
      MessageConnection connection = (MessageConnection) Connector.open( "sms://" + number );
      TextMessage message = (TextMessage) connection.newMessage( MessageConnection.TEXT_MESSAGE );
      message.setPayloadText( text );
      connection.send( message );
      connection.close();
		}
    catch( IOException ie )
		{
      System.out.println( "SmsSender " + ie );
		}
	}
}
