import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A hypertext page laid out in MenuList rows. Paragraphs are separated by '\n' and each one is cut
 * by '|' into fields that run text | link target | link label | text | target | label ...
 */
class MenuScreen
{
  ReaderContext context;
  Graphics graphics;
  int width;
  int height;
  Font font;
  int frameDelay;
  Vector rows = new Vector();
  int topRow = 0;
  // The first row that was not drawn, so rows topRow to bottomRow - 1 are on screen. It stays 0
  // until the page is first drawn.
  int bottomRow = 0;
  int selectedRow = -1;
  int movePhase = 0;
  int[] rowState = new int[2];

  MenuScreen( ReaderContext context, String name, Graphics graphics, int width, int height )
	{
    this.context = context;
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, context.fontSize );
    frameDelay = context.frameDelay;
    int textColor = context.textColor[ 0 ] << 16 | context.textColor[ 1 ] << 8 | context.textColor[ 2 ];
    int backColor = context.bgColor[ 0 ] << 16 | context.bgColor[ 1 ] << 8 | context.bgColor[ 2 ];
    String[] paragraphs = split( "\n", context.readTextResource( name, 0 ) );
    for ( int p = 0; p < paragraphs.length; p++ )
		{
      if( paragraphs[ p ].length() == 0 )
			{
        rows.addElement( new MenuList( this, "", textColor, backColor ) );
        continue;
			}
      MenuList row = new MenuList( this );
      rows.addElement( row );
      String[] fields = split( "|", paragraphs[ p ] );
      for ( int f = 0; f < fields.length; f++ )
			{
        // Field f % 3 == 1 is a link target, taken with the label that follows it.
        if( f % 3 == 1 ) continue;
        boolean more = true;
        while( more )
				{
          int length = fields[ f ].length();
          boolean added = f % 3 == 0 ? row.addLine( fields, f, textColor, backColor )
              : row.addItem( fields, f, textColor, backColor, fields[ f - 1 ] );
          // A refused field, or the rest that fitLine left behind, goes on in a new row.
          more = !added || fields[ f ].length() != length;
          if( more )
					{
            row = new MenuList( this );
            rows.addElement( row );
					}
				}
			}
		}
    // The first row with a link holds the selection.
    for ( int r = rows.size() - 1; r >= 0; r-- )
		{
      if( row( r ).hasEntries ) selectedRow = r;
		}
	}

  /**
   * Every field, including the one after the last separator: "a|1|b|0|c|1|" gives 7 fields.
   */
  static String[] split( String sep, String text )
	{
    Vector fields = new Vector();
    int start = 0;
    for ( int end; ( end = text.indexOf( sep, start ) ) > -1; start = end + sep.length() )
		{
      fields.addElement( text.substring( start, end ) );
		}
    fields.addElement( text.substring( start ) );
    String[] result = new String[ fields.size() ];
    fields.copyInto( result );
    return result;
	}

  /**
   * Returns the part of lines[lineId] that fits the width, up to the last space that fits or else
   * cut by characters, and leaves the rest in lines[lineId] for the next row.
   */
  final String fitLine( String[] lines, int lineId )
	{
    String line = lines[ lineId ];
    int end = line.length();
    while( end > 1 && textWidth( line.substring( 0, end ) ) >= width ) end--;
    int space = line.lastIndexOf( ' ', end - 1 );
    if( space > 0 ) end = space + 1;
    lines[ lineId ] = line.substring( end );
    return line.substring( 0, end );
	}

  final int textWidth( String text )
	{
    return textWidthInFont( text, font );
	}

  final int textWidthInFont( String text, Font textFont )
	{
    return textFont.stringWidth( text );
	}

  // Called on every frame: a held key moves once every six frames, as in ScrollingMenu.
  final void scroll( int direction, int pan )
	{
    if( direction != 0 && movePhase == 0 ) move( direction );
    movePhase = direction != 0 && movePhase < 5 ? movePhase + 1 : 0;
    graphics.setColor( context.bgColor[ 0 ], context.bgColor[ 1 ], context.bgColor[ 2 ] );
    graphics.fillRect( 0, 0, width, height );
    int y = 0;
    int r;
    for ( r = topRow; r < rows.size(); r++ )
		{
      rowState[ 1 ] = r == selectedRow ? 1 : 0;
      if( ( y = row( r ).paint( y, rowState ) ) < 0 ) break;
		}
    // Set once the rows are drawn, as key presses read it from another thread.
    bottomRow = r;
	}

  /**
   * Moves the selection to the next or previous link on screen or in the row just past its edge,
   * scrolling that row in. With no such link the page scrolls one row.
   */
  private void move( int direction )
	{
    boolean shown = selectedRow >= topRow && selectedRow < bottomRow;
    if( shown && ( direction > 0 ? row( selectedRow ).selectNext( 0, 0 ) : row( selectedRow ).selectPrevious() ) ) return;
    int last = direction > 0 ? bottomRow : topRow - 1;
    int r = shown ? selectedRow + direction : direction > 0 ? topRow : bottomRow - 1;
    for ( ; ( direction > 0 ? r <= last : r >= last ) && r >= 0 && r < rows.size(); r += direction )
		{
      if( row( r ).hasEntries )
			{
        selectedRow = r;
        if( direction > 0 ) row( r ).selectFirst();
        else row( r ).selectLast();
        if( r == last ) topRow += direction;
        return;
			}
		}
    if( direction > 0 ? bottomRow < rows.size() : topRow > 0 ) topRow += direction;
	}

  // On FIRE: follows the selected link while it is on screen.
  final void apply()
	{
    if( selectedRow >= topRow && selectedRow < bottomRow )
		{
      MenuList row = row( selectedRow );
      context.handleLink( row.values[ row.selectedIndex ] );
		}
	}

  private MenuList row( int index )
	{
    return (MenuList) rows.elementAt( index );
	}
}
