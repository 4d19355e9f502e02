/*
 * Starts the reader: startApp launches the context's thread, opens page file 0 with argument 3 and
 * shows the context; destroyApp only reports the MIDlet destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ReaderMidlet extends MIDlet
{

  ReaderContext context = new ReaderContext( this );
	Display display = Display.getDisplay( this );

	public final void startApp()
	{
    context.startThread();
    context.openPageFile(0, 3);
    display.setCurrent( context );
  }

  public final void pauseApp()
	{
	}

  public final void destroyApp( boolean unconditional )
	{
    notifyDestroyed();
	}

}
