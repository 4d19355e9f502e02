import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Reads the phone's file system (JSR-75): a folder listing for the file browser, or a window of
 * bytes of a file for TextPager.
 */
class FileLoader
{
  String path;
  int start;
  int end;
  boolean available;
  boolean loaded;
  boolean finished;
  String[] entries;
  String rootDir = "/";
  String text = "";

  FileLoader( String path )
	{
    this.path = path;
	}

  FileLoader( String path, int start, int end, int mode )
	{
    this.path = path;
    this.start = start;
    this.end = end;
	}

  /**
   * Lists the folder path, folders ending in "/". The root path ("" or "/") lists the roots.
   */
  final void load()
	{
    available = System.getProperty( "microedition.io.file.FileConnection.version" ) != null;
    try
		{
      if( available )
			{
        Vector names = new Vector();
        Enumeration list;
        FileConnection folder = null;
        if( path.length() == 0 || path.equals( rootDir ) )
				{
          list = FileSystemRegistry.listRoots();
				}
        else
				{
          folder = (FileConnection) Connector.open( "file://" + path, Connector.READ );
          list = folder.list();
				}
        while( list.hasMoreElements() ) names.addElement( list.nextElement() );
        if( folder != null ) folder.close();
        entries = new String[ names.size() ];
        names.copyInto( entries );
        loaded = true;
			}
		}
    catch( IOException ie )
		{
      System.out.println( "FileLoader " + ie );
		}
    catch( SecurityException se )
		{
      available = false;
		}
    finished = true;
	}

  /**
   * Puts bytes start to end of the file into text, one character a byte: bytes 192 to 255 are the
   * letters А-я of a windows-1251 file, and 168 and 184 are Ё and ё. A file that ends early gives
   * a shorter text, and one that cannot be read gives "".
   */
  final void load( int mode )
	{
    StringBuffer buffer = new StringBuffer();
    try
		{
      FileConnection file = (FileConnection) Connector.open( "file://" + path, Connector.READ );
      InputStream inputStream = file.openInputStream();
      ReaderContext.skipFully( inputStream, start );
      for ( int i = start, c; i < end && ( c = inputStream.read() ) > -1; i++ )
			{
        buffer.append( (char) ( c >= 192 ? c + 848 : c == 168 ? 'Ё' : c == 184 ? 'ё' : c ) );
			}
      inputStream.close();
      file.close();
      text = buffer.toString();
		}
    catch( IOException ie )
		{
      System.out.println( "FileLoader " + ie );
		}
    catch( SecurityException se )
		{
      System.out.println( "FileLoader " + se );
		}
	}
}
