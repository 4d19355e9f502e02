import javax.microedition.lcdui.Graphics;

/**
 * One horizontal menu line made of several labels. Each label has an entry in the arrays labels,
 * values, textColors, backColors and selectable, and all five are always grown together so they
 * keep the same length.
 */
class MenuList
{
  String[] labels;        // Menu item label
  String[] values;
  int[] textColors;  // Item text color
  int[] backColors;  // Item background color
  int[] selectable;  // Selectable flag
  int itemHeight;   // Menu item height
  boolean hasEntries;
  int selectedIndex; // Current menu item index
  private final MenuScreen menu;
  
  // Constructor
  MenuList( MenuScreen menu )
	{
    this.menu = menu;
    hasEntries = false;
    selectedIndex = -1;
    labels = new String[0];
    values = new String[0];
    textColors = new int[0];
    backColors = new int[0];
    selectable = new int[0];
    // Menu item height including item border
    itemHeight = menu.font.getBaselinePosition();
    // Adds a third of the baseline for the item border, using integer division. For example, a
    // baseline of 12 gives a height of 16.
    itemHeight += itemHeight / 3;
    
	}
  // Create menu with a single non-selectable label
  MenuList( MenuScreen menu, String label, int textColor, int backColor )
	{
    this.menu = menu;
    hasEntries = false;
    selectedIndex = -1;
    labels = new String[ 1 ];
    labels[ 0 ] = label;
    values = new String[ 1 ];
    values[ 0 ] = "";
    textColors = new int[ 1 ];
    textColors[ 0 ] = textColor;
    backColors = new int[ 1 ];
    backColors[ 0 ] = backColor;
    selectable = new int[ 1 ];
    // A value of 0 makes navigation skip this label, and hasEntries stays false.
    selectable[ 0 ] = 0;
    // Menu item height including item border
    itemHeight = menu.font.getBaselinePosition();
    itemHeight += itemHeight / 3;
    
	}
  
  // Render item line
  final int paint( int boxTop, int[] rowState )
	{
    int boxLeft = 0;
    int textY = boxTop + itemHeight - 2;
    // textY is the text bottom. When it falls below the menu height nothing is drawn and -1 is
    // returned, so the caller can stop adding lines.
    if( menu.height < textY ) return -1;
    int offset = 0, pointerX = 0, itemWidth;
    int backR = 255, backG = 255, backB = 255;
    

    for ( int p = 0; p < labels.length; p++ )
    {
      pointerX = offset;
      int textColor = textColors[ p ];
      itemWidth = menu.textWidth( labels[ p ] );
      // Colors are packed as 0xRRGGBB. Red is taken by shifting alone, so the top byte must be
      // zero.
      int textR = textColor >> 16;
      int textG = textColor >> 8 & 0xFF;
      int textB = textColor & 0xFF;
      backR = backColors[ p ] >> 16;
      backG = backColors[ p ] >> 8 & 0xFF;
      backB = backColors[ p ] & 0xFF;
      // The highlight needs rowState[1] == 1 and a selectable entry, and it covers only the label width.
      // A normal fill runs to menu.width, and the labels that follow paint over the excess.
      if( selectedIndex == p &&  rowState[ 1 ] == 1 && selectable[ p ] == 1 )
			{
        // Selected item
        menu.graphics.setColor( 0, 0, 255 );
        textR = 255; textG = 255; textB = 255;
        menu.graphics.fillRect( boxLeft + pointerX, boxTop, itemWidth, itemHeight );
			}
      else
			{
        menu.graphics.setColor( backR, backG, backB );
        menu.graphics.fillRect( boxLeft + pointerX, boxTop, menu.width, itemHeight );
			}
      // Draw string
      menu.graphics.setColor( textR, textG, textB );
      menu.graphics.drawString( labels[ p ], boxLeft + pointerX + 1, boxTop, Graphics.TOP | Graphics.LEFT );
      offset += itemWidth;
		}
    
    // The rest of the line uses the last label's background. With no labels it stays white (255,
    // 255, 255).
    if( offset < menu.width )
    {
      menu.graphics.setColor( backR, backG, backB );
      menu.graphics.fillRect( boxLeft + offset, boxTop, menu.width, itemHeight );
    }
    // Top of the next line
    return boxTop + itemHeight;
	}
  
  // Move to next selectable item
  final boolean selectNext( int x, int y )
	{
    // Returns false and keeps selectedIndex when there is no later selectable entry.
    if( !hasEntries) return false;
    boolean found = false;
    for ( int p = selectedIndex + 1; p < selectable.length; p++ )
    {
      if( selectable[ p ] == 1 )
			{
        selectedIndex = p;
        found = true;
        break;
			}
		}
    return found;
	}
  
  // Move to previous selectable item
  final boolean selectPrevious()
	{
    // Choose item
    if( selectedIndex == 0 ) return false;
    for ( int select = selectedIndex - 1; select >= 0; select-- )
    {
      if( selectable[ select ] == 1 )
			{
        selectedIndex = select;
        return true;
			}
		}
    return false;
	}
  
  // Set first selectable item
  final void selectFirst()
	{
    // Leaves selectedIndex unchanged when no entry is selectable.
    for ( int first = 0; first < selectable.length; first++ )
    {
      if( selectable[ first ] == 1 )
			{
        selectedIndex = first;
        break;
			}
		}
	}
  
  // Set last selectable item
  final void selectLast()
	{
    // Scans every entry and keeps the last selectable one.
    for ( int p = 0; p < selectable.length; p++ )
    {
      if( selectable[ p ] == 1 )
			{
        selectedIndex = p;
			}
		}
	}
  
  // Append non-selectable text
  //    lines - source lines, lineId - index of the line to add
  final boolean addLine( String[] lines, int lineId, int textColor, int backColor )
	{
    
    String name = lines[ lineId ];
    int totalWidth = 0;
    // An empty line is dropped once more than one entry exists.
    if( name.length() == 0 && selectable.length > 1 ) return true;
    for ( int p = 0; p < labels.length; p++ )
      totalWidth += menu.textWidth( labels[ p ] );
    // Here a label that exactly fills the width is rejected, while addItem uses > and accepts it.
    if( totalWidth + menu.textWidthInFont( name, menu.font ) >= menu.width )
			{
        // Too wide: only allowed as the first label
        if( labels.length != 0 ) return false;
        name = menu.fitLine( lines, lineId );
		}

    // Text with the same colors as the last plain label is appended to it, and no entry is added.
    if( labels.length > 0 && selectable[ selectable.length - 1 ] == 0 && backColors[ backColors.length - 1 ] == backColor && textColors[ textColors.length - 1 ] == textColor )
		{
      StringBuffer joined = new StringBuffer();
      labels[ labels.length - 1 ] = joined.append( labels[ labels.length - 1 ] ).append( name ).toString();
      return true;
		}
    
    String[] newLabels = new String[ labels.length + 1 ];
    String[] newValues = new String[ values.length + 1 ];
    int[] newTextColors = new int[ textColors.length + 1 ];
    int[] newBackColors = new int[ backColors.length + 1 ];
    int[] newSelectable = new int[ selectable.length + 1 ];

    System.arraycopy( labels, 0, newLabels, 0, labels.length );
    newLabels[ labels.length ] = name;
    labels = newLabels;

    System.arraycopy( values, 0, newValues, 0, values.length );
    // Null marks plain text, so the value comparison in addItem never merges an item into it.
    newValues[ values.length ] = null;
    values = newValues;
    
    System.arraycopy( textColors, 0, newTextColors, 0, textColors.length );
    newTextColors[ textColors.length ] = textColor;
    textColors = newTextColors;

    System.arraycopy( backColors, 0, newBackColors, 0, backColors.length );
    newBackColors[ backColors.length ] = backColor;
    backColors = newBackColors;

    System.arraycopy( selectable, 0, newSelectable, 0, selectable.length );
    newSelectable[ selectable.length ] = 0;
    selectable = newSelectable;
    return true;
	}
  
  // Append selectable item
  //    lines - source lines, lineId - index of the line to add
  //    value - value bound to the item
  final boolean addItem( String[] lines, int lineId, int textColor, int backColor, String value )
	{

    String name = lines[ lineId ];
    int totalWidth = 0;
    for ( int p = 0; p < labels.length; p++ )
      totalWidth += menu.textWidth( labels[ p ] );
    if( totalWidth + menu.textWidthInFont( name, menu.font ) > menu.width )
			{
        // Too wide: only allowed as the first label
        if( labels.length != 0 ) return false;
        name = menu.fitLine( lines, lineId );
		}

    // A following item with an equal value extends the previous label, so each value has one
    // selectable entry.
    if( values.length > 0 && values[ values.length - 1 ] != null && values[ values.length - 1 ].equals( value  ))
		{
      StringBuffer joined = new StringBuffer();
      labels[ labels.length - 1 ] = joined.append( labels[ labels.length - 1 ] ).append( name ).toString();
      return true;
		}
    
    
    
    hasEntries = true;
    
    String[] newLabels = new String[ labels.length + 1 ];
    String[] newValues = new String[ values.length + 1 ];
    int[] newTextColors = new int[ textColors.length + 1 ];
    int[] newBackColors = new int[ backColors.length + 1 ];
    int[] newSelectable = new int[ selectable.length + 1 ];

    System.arraycopy( labels, 0, newLabels, 0, labels.length );
    newLabels[ labels.length ] = name;
    labels = newLabels;

    System.arraycopy( values, 0, newValues, 0, values.length );
    newValues[ values.length ] = value;
    values = newValues;
    // The first selectable entry added becomes the selection.
    if( selectedIndex == -1 ) selectedIndex = values.length - 1;
    
    System.arraycopy( textColors, 0, newTextColors, 0, textColors.length );
    // Selectable entries get 255, which paint shows as pure blue, and the textColor argument is
    // not stored.
    newTextColors[ textColors.length ] = 255;
    textColors = newTextColors;

    System.arraycopy( backColors, 0, newBackColors, 0, backColors.length );
    newBackColors[ backColors.length ] = backColor;
    backColors = newBackColors;

    System.arraycopy( selectable, 0, newSelectable, 0, selectable.length );
    newSelectable[ selectable.length ] = 1;
    selectable = newSelectable;
    return true;
	}
  
}
