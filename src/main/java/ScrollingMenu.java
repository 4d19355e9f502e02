/*
 * Draws a titled, scrolling list with one selected row, driven by repeated paint calls. The
 * constructor wraps the given items in StringBuffers and sizes the visible rows from the height.
 * While pointerDelta, which is set from outside, is non-zero, the selection moves once every six
 * paint calls, and the screen is redrawn only in calls that end with movePhase at 0. A title or
 * selected line too wide for the screen scrolls away one character at a time. Each paint ends by
 * calling context.onMenuSelect with the selection while context.menuState is 1.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScrollingMenu
{
  ReaderContext context;
  StringBuffer[] lines;
  String title;
  int width;
  int height;
  /**
   * Amount paint adds to the selection; a positive value moves down, a negative one up, and no
   * move happens when the selection is already at that end.
   */
  int pointerDelta = 0;
  int lineCount = 0;
  int selectedIndex = 0;
  /**
   * Counts 1 to 5 after a move; paint skips drawing until it wraps back to 0.
   */
  int movePhase = 0;
  Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  int fontHeight = 1;
  int visibleLines = 1;
  /**
   * RGB parts of unselected text and of the selection bar.
   */
  int[] itemColor = new int[3];
  int[] selectColor = new int[3];
  int topIndex = 0;
  /**
   * Scroll state of the selected line and of the title, kept by visibleLine and titleText.
   */
  int lineCharOffset = 0;
  int lineStepCount = 0;
  int lineHoldCount = 0;
  int titleCharOffset = 0;
  int titleStepDelay = 0;
  int titleHoldDelay = 0;
  
  int titleWidth = 0;

  ScrollingMenu( String[] itemArray, int width, int height, ReaderContext context )
	{
    this.context = context;
    // Cleared so that paint does not call onMenuSelect until menuState is set to 1 again.
    this.context.menuState = 0;
    lineCount = itemArray.length;
    title = "Menu";
    titleWidth = measure( title );
    lines = new StringBuffer[ itemArray.length ];

    for ( int p = 0; p < itemArray.length; p++ )
			{
        lines[ p ] = new StringBuffer( itemArray[ p ] );
			}
    this.width = width;
    this.height = height;
    fontHeight = font.getBaselinePosition();
    // One row is left for the title: a height of 200 with a 16-pixel baseline gives 200 / 16 - 1 =
    // 11 rows.
    visibleLines = this.height / fontHeight - 1;
    
    itemColor[0] = 0;
    itemColor[1] = 0;
    itemColor[2] = 0;
    
    selectColor[0] = 0;
    selectColor[1] = 0;
    selectColor[2] = 200;
    
	}
  
  final void setTitle( String title )
	{
    this.title = title;
    titleWidth = measure( title );
	}
  
  /**
   * Grows the array by one and copies the old references, so each append copies the whole list.
   */
  final void appendLine( String line )
	{
    StringBuffer[] oldLines = lines;
    lineCount ++;
    lines = null;
    lines = new StringBuffer[ lineCount ]; 
    for ( int copy = 0; copy < oldLines.length; copy++ )
    {
      lines[ copy ] = oldLines[ copy ];
		}
    lines[ lineCount - 1 ] = new StringBuffer( line );
	}
  
  final void paint( Graphics graphics )
	{
    int delta = pointerDelta;
    // The selection moves only while no move is in progress, and never below 0 or past the last
    // line.
    if( movePhase == 0 ) selectedIndex += delta > 0 & selectedIndex < lineCount - 1 | delta < 0 & selectedIndex > 0 ? delta: 0;
    
    movePhase = ( pointerDelta != 0 | movePhase > 0 ) & movePhase < 5 ? movePhase + 1 : 0;
    // A new move restarts the scroll of the selected line from its first character.
    if( pointerDelta != 0 )
		{
      lineCharOffset = 0;
      lineHoldCount = 0;
		}
    if( movePhase == 0 )
		{
      
      graphics.setColor( 200, 200, 255 );
      graphics.fillRect( 0, 0, width, height );
    
    // topIndex follows the selection by at most one row per redraw.
    if( selectedIndex > topIndex + visibleLines - 1 & topIndex < lineCount - 1 )
    {
      topIndex ++;
		}
    if( selectedIndex < topIndex & topIndex > 0 )
    {
      topIndex--;
		}
    
    graphics.setColor( 0, 0, 0 );
    graphics.drawString( titleText(), 3, 0, Graphics.TOP | Graphics.LEFT );
    for ( int row = 0; row < lineCount && row < visibleLines; row++ )
		{
      
      // Row 0 starts one fontHeight below the title, plus 3 pixels.
      int lineY = 3 + ( row + 1 ) * fontHeight;
      if( selectedIndex == row + topIndex )
			{
        graphics.setColor( selectColor[ 0 ], selectColor[ 1 ], selectColor[ 2 ] );
        // The selected row gets a bar and white text, scrolled by visibleLine when too wide; other
        // rows are drawn whole.
        graphics.fillRect( 0, lineY + 1, width, fontHeight + 3 );
        graphics.setColor( 255, 255, 255 );
        graphics.drawString( visibleLine( lines[ row + topIndex ].toString() ), 1, lineY, Graphics.TOP | Graphics.LEFT );
			}
      else
			{
        graphics.setColor( 255, 255, 255 );
        graphics.fillRect( 0, lineY + 3, width, fontHeight );
        graphics.setColor( itemColor[ 0 ], itemColor[ 1 ], itemColor[ 2 ] );
        graphics.drawString( new String( lines[ row + topIndex ] ), 1, lineY, Graphics.TOP | Graphics.LEFT );
			}
		}
			
		}
    // Runs on every call, drawn or not, so the selection is reported as soon as menuState becomes
    // 1.
    if( context.menuState == 1 ) context.onMenuSelect( selectedIndex );
	}
  
  /**
   * Shrinks height to the lines plus 3 pixels when they need less; visibleLines keeps the value
   * set in the constructor.
   */
  final void fitHeight()
	{
    int newHeight = lines.length * fontHeight + 3;
    if( newHeight < height ) height = newHeight;
	}
  
  private final String titleText()
	{
    String text = title;
    // A title that fits is returned whole and its counters are left as they are.
    if( titleWidth <= width ) return text;
    
    // The title waits about 30 frames, then drops one character every third call. After the last
    // character it starts over.
    if( titleHoldDelay > 30 )
		{
      if( titleStepDelay > 1 )
			{
        if( titleCharOffset < text.length() )
				{
          titleCharOffset++;
          titleStepDelay = 0;
				}
        else
				{
          titleCharOffset = 0;
          titleHoldDelay = 0;
				}
			}
      else
			{
        titleStepDelay++;
			}
		}
    else
		{
      titleHoldDelay++;
		}
    return text.substring( titleCharOffset, text.length() );
	}
  
  private final String visibleLine( String text )
	{
    // A line that fits is returned whole and the line counters are left as they are.
    if( measure( text )  <= width ) return text;
    // The selected line works like the title but waits about 15 frames.
    if( lineHoldCount > 15 )
		{
      if( lineStepCount > 1 )
			{
        if( lineCharOffset < text.length() )
				{
          lineCharOffset++;
          lineStepCount = 0;
				}
        else
				{
          lineCharOffset = 0;
          lineHoldCount = 0;
				}
			}
      else
			{
        lineStepCount++;
			}
		}
    else
		{
      lineHoldCount++;
		}
    // Once the offset reaches the last character, an empty string shows for a few calls before the
    // line starts over.
    return text.substring( lineCharOffset, text.length() );
	}
  
//Measure width of text
  protected final int measure( String text )
	{
    // Empty text measures 0 without calling the font.
    int textWidth = 0;
    if( text.length() > 0 )
		{
      char[] chars = text.toCharArray();
      textWidth = font.charsWidth( chars, 0, text.length() );
		}
      return textWidth;
	}
}
