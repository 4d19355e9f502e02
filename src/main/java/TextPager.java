/*
 * Lays out and draws a text one screen of rows at a time, reading it through a sliding window of
 * characters instead of all at once. open resets the state, reads the first window and sizes the
 * row table; paint fills rows still unset with computeRange, draws them, then shifts the table one
 * row forward or back. Positions are absolute in the text, and loadText moves the window in
 * chunkSize steps so the requested position stays at least windowMargin from its edges; buffer
 * indexes are position minus bufferOffset.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
    ReaderContext context;
    int textLength = 0;
    /**
     * Fixed screen size in pixels; row widths are compared with screenWidth and rows per page come
     * from screenHeight.
     */
    int screenWidth = 176;
    int screenHeight = 200;

    int halfWidth = screenWidth / 2;
    int halfHeight = screenHeight / 2;

    public int pageNumber = screenWidth / 5 - 6;

    int linesPerPage = screenHeight / 10;
    int lineCursor = 0;
    public int startPos = 0;
    int layoutDone = 0;

    int spare = 0;
    int reserved = 0;

    public int selectedLine = 0;

    int[][] cache = new int[10000][2];

    /**
     * One [start, end) pair of absolute positions per screen row; a start of 0 marks a row that
     * paint has yet to fill while layoutDone is 0.
     */
    int[][] lineRanges;
    Font font;
    int lineHeight = 1;
    
    int fontSize = 12;

    StringBuffer buffer;
    String resourceName;
    /**
     * bufferOffset..bufferEnd is the 10000-character window held in buffer; markerEnd records
     * bufferEnd once a short read shows the end, which stops further forward slides.
     */
    int bufferOffset = 0;
    int bufferEnd = 10000;
    int chunkSize = 5000;
    int markerChars = 0;
    int markerEnd = 0;
    int windowMargin = 1000;

    /**
     * moreToRead turns false when a read returns fewer characters than asked; sizeUnknown stays
     * true until loadText sees that and fixes textLength.
     */
    boolean moreToRead = true;
    boolean sizeUnknown = true;
    boolean morePages = true;
    boolean isResource = false;

    public TextPager(ReaderContext context) {
        this.context = context;
    }

    public final void open(String resource, int page) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, context.fontSize);

        startPos = 0;
        layoutDone = 0;
        // The state of a text opened before is cleared, so each text starts from its first window.
        isResource = false;
        moreToRead = true;
        sizeUnknown = true;
        morePages = true;
        bufferOffset = 0;
        bufferEnd = 10000;
        markerChars = 0;
        markerEnd = 0;
				
        // A name with a slash is read as a file through readFile; other names go through
        // getResourceAsStream.
        if(resource.indexOf("/") != -1){
            isResource = true;
            resourceName = resource;
        } else{
            resourceName = resource;
        }
        System.out.println(resourceName);
        // A name starting with "-" selects a segment of one packaged resource, with bounds from
        // context.getSegmentBounds: index 2 for names starting "-1", 3 otherwise. The segment is
        // read whole, and loadText never slides it.
        if(!isResource && resourceName.indexOf("-") == 0){
            int i = resourceName.indexOf("-1") == 0 ? 2 : 3;
            int[] bounds = context.getSegmentBounds(i);
            buffer = new StringBuffer(readChunk(new String(new byte[]{
						    114, 46, 100, 97, 116
							}), bounds[0], bounds[1]));
            buffer.append(" ");
            moreToRead = false;
        }else{
            buffer = new StringBuffer(readChunk(resource, bufferOffset, bufferEnd));
            // A short first read is the whole text, so loadText never slides past its end.
            if (!moreToRead) markerEnd = bufferEnd;
        }
        // textLength starts as the length of the first window and grows as loadText reads further.
        textLength = loadText(startPos).length();
        // An empty text is replaced by a fixed message so there is still something to lay out.
        if (textLength == 0) {
            moreToRead = false;
            buffer =
                    new StringBuffer(
                            "Ошибка. Посетите сайт http://books.example там есть ява-книги работающие на большинстве телефонов. ");
            textLength = loadText(startPos).length();
        } // end if

        // Rows are a third taller than the baseline: a baseline of 15 gives 20-pixel rows and 200
        // / 20 = 10 rows per page.
        lineHeight = font.getBaselinePosition();

        lineHeight += lineHeight / 3;

        linesPerPage = screenHeight / lineHeight;

        lineRanges = new int[linesPerPage][2];

        // The cache is zeroed only when its first entry is non-zero.
        if (cache[0][0] > 0) {
            for (int i = 0; i < cache.length; i++) {
                cache[i][0] = 0;
                cache[i][1] = 0;
            } // end for
        } // end if
        pageNumber = page;
    }

    public final void paint(Graphics canvas, int direction) {

        int currentLine = 0;

        // main loop
        for (int row = 0; row < lineRanges.length; row++) {

            // Rows are filled only during the first layout: each starts where the row above ends,
            // and row 0 from [0, 0] starts at position 0. Filling the last row sets layoutDone, so
            // later calls keep the table as shifted.
            if (lineRanges[row][0] == 0 & layoutDone == 0) {
                if (row > 0) {
                    lineRanges[row] = computeRange(lineRanges[row - 1][0], lineRanges[row - 1][1]);
                } // end if
                else {
                    lineRanges[row] = computeRange(lineRanges[row][0], lineRanges[row][1]);
                }
                if (row == lineRanges.length - 1) layoutDone = 1;
            } // end if

            int pos = lineRanges[row][0];
            int end = lineRanges[row][1];

            // Rows ending at or before textLength are drawn, and rows ending at or past it are
            // counted. When all of them are counted, morePages becomes false.
            if (end <= textLength) {
                canvas.setFont(font);
                canvas.drawString(getLine(pos, end), 1, row * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            if (end >= textLength) {
                currentLine++;
            }
        } // end for

        if (currentLine >= linesPerPage) morePages = false;

        // shift text
        if (direction == 1) {
            // Moving forward drops the top row: rows still inside the text move up one and the
            // last gets a new range starting where it ended. The loop stops at the first row that
            // runs past textLength.
            for (int p = 0; p < lineRanges.length; p++) {
                if (lineRanges[p][1] <= textLength) {
                    if (p < lineRanges.length - 1) {
                        lineRanges[p] = lineRanges[p + 1];
                    } else
                        lineRanges[p] = computeRange(lineRanges[p][0], lineRanges[p][1]);
                } else
                    break;
            } // for
        } // if
        else if (direction == -1) {
						// Moving back shifts every row down one and rebuilds row 0 as the line
						// that ends where the old top row began.
						int p;
            for (p = lineRanges.length - 1; p > 0; p--) {
                lineRanges[p] = lineRanges[p - 1];
            } // for
						lineRanges[0] = lineBounds(lineRanges[1][0]);
        } // end if
    }

    /**
     * Copies start..end, end excluded, out of the window loaded for start, showing carriage
     * returns and line feeds as spaces; an end at or before start gives an empty string.
     */
    public final String getLine(int start, int end) {

        String text = "";
        if (end > start) {
            char[] chars = new char[end - start];
            loadText(start).getChars(start - bufferOffset, end - bufferOffset, chars, 0);
            text += new String(chars);
        } // if

        return text.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * Finds where a row ending at bufferPos must begin when paging back, returning [start,
     * bufferPos]. It steps back one space at a time, up to 20, while the text from that space to
     * bufferPos stays narrower than screenWidth; a newline met on the way becomes the start at
     * once. If not even the first word fits, shrinkToFit picks the start instead.
     */
    public final int[] lineBounds(int bufferPos) {
        int spaceIndex = bufferPos;
        int[] bounds = new int[]{0, bufferPos};
        if(bufferPos > 0){
            for (int markerPos = 0; markerPos < 20; markerPos++) {
                int[] markerInfo = findBackward(' ', spaceIndex - 1);
                // With no space or newline found, the start stays at the last fitting space, or 0.
                if (markerInfo[0] < 0 & markerInfo[1] < 0) return bounds;

                if (screenWidth > measureText(markerInfo[0] < 0 ? markerInfo[1] : markerInfo[0], bufferPos)) {

                    if (markerInfo[1] > -1) {
                        bounds[0] = markerInfo[1];
                        return bounds;
                    } // if
                    else {
                        bounds[0] = markerInfo[0];
                        spaceIndex = markerInfo[0];
                    } // end if
                } // end if
                else {
                    if (markerPos == 0) {
                        bounds[0] = shrinkToFit(bufferPos);
                    } // end if
                    else
                        return bounds;
                } // end if
            } // end for
        }
        return bounds;
    } // lineBounds

    /**
     * Scans backward from pos inside the current window for ch or a newline. found[0] is the
     * position of whichever comes first, and found[1] is set as well only for a newline. Both stay
     * -1 when pos lies past the window or neither is found in the scanned range.
     */
    private int[] findBackward(char ch, int pos) {

        int[] found = new int[2];
        found[0] = -1;
        found[1] = -1;

        char[] chars = loadText(pos).toCharArray();

        if (pos - bufferOffset >= chars.length) return found;

        for (int index = 0; index < pos; index++) {
            if (pos - bufferOffset - index < 0) break;
            char c = chars[pos - bufferOffset - index];

            if (c == ch) {
                found[0] = pos - index;
                break;
            } // end if
            else if (c == '\n') {
                found[1] = pos - index;
                found[0] = pos - index;
                break;
            }
        } // end for

        return found;

    } // findBackward

    /**
     * Picks a start for a row ending at spaceEnd that cannot break at a space: from 10 characters
     * back it moves one character further back each step until the text reaches screenWidth or
     * position 0, then steps forward one. If spaceEnd - 12 is the first start that reaches the
     * width, the result is spaceEnd - 11.
     */
    private int shrinkToFit(int spaceEnd) {
        int lastChar = spaceEnd - 10;
        for (int index = 0; index < spaceEnd; index++) {
            if (screenWidth <= measureText(lastChar, spaceEnd) || lastChar <= 0) {
                lastChar++;
                break;
            }
            lastChar--;
        }
        return lastChar;
    } // shrinkToFit

    /**
     * Builds the row that begins at end, adding up to 20 words while the text from end to the next
     * space stays narrower than screenWidth. A word too wide for an empty row breaks at a '?' or
     * '&' inside it, else where searchFit says. A newline before the end found cuts the row there.
     */
    public final int[] computeRange(int start, int end) {
        int words = 0;
        int spaceEnd = end;
        int spaceIndex = 0;
        int[] range = {end, end};
        while (words < 20 & spaceIndex > -1) {
            spaceIndex = indexOfChar(' ', spaceEnd + 1);

            // With no further space the rest of the text goes to the next row. A first word runs to
            // textLength and ends the layout, unless a newline ends this row first.
            if (spaceIndex == -1) {
                if (words == 0 & indexOfChar('\n', end + 1) == -1) layoutDone = 1;
                if(words == 0) range[1] = textLength;
                break;
            }
            if (screenWidth > measureText(end, spaceIndex)) {
                spaceEnd = spaceIndex;
                range[1] = spaceIndex;
                // indexOfChar searches from spaceIndex + 1, so any later space in the window moves
                // the end one past this space, keeping the space on this row.
                if (indexOfChar(' ', spaceIndex + 1 ) > spaceIndex) range[1] ++;
                words++;
            } else {
                if (words == 0) {
                    int breakPos;
                    // search '?'
                    if ((breakPos = indexOfChar('?', spaceEnd + 1)) > 0 & breakPos < spaceIndex) {
                        range[1] = breakPos;
                    } // if
                    else {
                        // search '&'
                        if ((breakPos = indexOfChar('&', spaceEnd + 1 )) > 0 & breakPos < spaceIndex) {
                            range[1] = breakPos;
                        } // if
                        else
                            range[1] = searchFit(end , spaceIndex );
                    }
                }
                break;
            } // end if
        } // end while


        if ((spaceIndex = indexOfChar('\n', range[0] + 1)) > -1 & spaceIndex < range[1]) range[1] = spaceIndex;
        return range;
    } // computeRange

    /**
     * Grows a row end from startIndex + 10 one character at a time until the text from startIndex
     * reaches screenWidth, then returns one short of that end. It gives up after lineEnd -
     * startIndex steps.
     */
    private int searchFit(int startIndex, int lineEnd) {
        int lastChar = startIndex + 10;
        for (int index = 0; index < lineEnd - startIndex; index++) {
            if (screenWidth <= measureText(startIndex, lastChar)) {
                lastChar--;
                break;
            } // end if
            lastChar++;
        } // end for
        return lastChar;
    } // searchFit

    /**
     * Searches only the window loaded for pos, so a match beyond bufferEnd reads as -1; a match is
     * turned back into an absolute position.
     */
    public final int indexOfChar(char ch, int pos) {
        int found = -1;
        int index = loadText(pos).indexOf(ch, pos - bufferOffset);
        if (index > -1) {
            found = index + bufferOffset;
        }
        return found;
    } // indexOfChar

    // measure text width
    protected final int measureText(int start, int end) {
        // The window is loaded for end, and start must lie inside it too; an end at or before
        // start measures 0.
        int width = 0;
        if (end - start > 0) {

            String part = loadText(end).substring(start - bufferOffset, end - bufferOffset);

            int len = part.length();
            char[] chars = new char[len];
            part.getChars(0, len, chars, 0);
            width = font.charsWidth(chars, 0, len);
        }
        return width;
    } // measure

    public final String loadText(int startPos) {

        // Slides the window forward in chunkSize steps until startPos is at least windowMargin
        // before bufferEnd, unless the end of the text was reached; "-" segments never slide. For
        // a window 0..10000 and startPos 9500 the window becomes 5000..15000.
        if (resourceName.indexOf("-") != 0 && startPos > bufferEnd - windowMargin & (bufferEnd < markerEnd | markerEnd == 0)) {
            while (startPos > bufferEnd - windowMargin) {
                bufferEnd += chunkSize;
                bufferOffset += chunkSize;
            } // end while

            buffer = new StringBuffer(readChunk(resourceName, bufferOffset, bufferEnd));

            if (sizeUnknown) {
                // Counts the characters up to the window's end once, however often the window
                // slides back and forth. A short read fixes the total length.
                textLength = Math.max(textLength, bufferOffset + buffer.length());
                if (!moreToRead) {
                    sizeUnknown = false;
                    markerChars = textLength;
                    markerEnd = bufferEnd;
                } // end if
            } // end if
        } // end if
        // Slides back the same way until startPos is at least windowMargin past bufferOffset or
        // the window starts at 0. For a window 5000..15000 and startPos 5800 it becomes 0..10000.
        if( resourceName.indexOf("-") != 0 && bufferOffset >= chunkSize & startPos < bufferOffset + windowMargin){

             while( bufferOffset >= chunkSize & startPos < bufferOffset + windowMargin ){
                            bufferOffset -= chunkSize;
                            bufferEnd -= chunkSize;
                        }

             buffer = new StringBuffer(readChunk(resourceName, bufferOffset, bufferEnd));
        }
        // Returns the window as a String, so callers index it with position minus bufferOffset.
        return new String(buffer);

    } // end loadText

    /**
     * Reads characters start..end of name, one byte per character, so positions count bytes of the
     * resource. Files go to readFile; a resource is skipped to start through
     * ReaderContext.skipFully and read byte by byte.
     */
    public final String readChunk(String name, int start,
                                  int end) {
        if( isResource ) return readFile( name, start, end );
        String text = "";
        int c = 0;

        char[] chars = new char[end - start];
        int i = 0;

        try {
            InputStream inputStream = getClass().getResourceAsStream(name);

            ReaderContext.skipFully(inputStream, start);
            for( i = 0; i < end - start & c > -1; i++) {
								
								
                c = inputStream.read();
								// Bytes 182 through 245 are raised by 858, all others by
								// context.shiftKey.
								if( c> -1 ) chars[i] = (char) (c >= 182 && c <= 245 ? c + 858 : c + context.shiftKey);
            } // end for
						// A short read marks the end of the text, and the loop has counted the -1 as a
						// character.
						if( c < 0 ){ moreToRead = false; i--; }
            text += new String(chars, 0, i);
            inputStream.close();
        } catch (IOException ie) {
            // A failed read ends the text, and when the name starts with 'r' the MIDlet is closed
            // as well.
            System.out.println("Wrong enc " + ie);
            moreToRead = false;
            if( name.indexOf( 'r' ) == 0 ) context.midlet.destroyApp(false);
        }
        return text;
    }

    /**
     * Reads start..end of a file through FileLoader; an end of 0 reads nothing.
     */
    private String readFile(String name, int start, int end) {
				if( end == 0 ) return "";
        FileLoader fileLoader = new FileLoader( name, start, end, 1 );
        fileLoader.load(1);
        if( fileLoader.text.length() < end - start ) {
            moreToRead = false;
            // A read that reaches the end of the file ends in a space, as open ends the segments.
            if( fileLoader.text.length() > 0 ) return fileLoader.text + " ";
        }
        return fileLoader.text;
    }
}
