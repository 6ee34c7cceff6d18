/*-----------------------------------------------[ FieldRegion ]------------*/
/*   Column region of a list box: modifiers, header and header painting      */
/*---------------------------------------------------------------------------*/
public abstract class FieldRegion extends selement {
  
	/**
	 * Owning list box; it supplies the dialog/local unit conversions, the font metrics and the
	 * shared buffer that BuildTabStr and puttabstrsize append to.
	 */
	public ClarionListBox cllist;
	
  /**
   * Kept in local units: the S modifier converts it from dialog units, and BuildTabStr converts it
   * back.
   */
  public int scrollrange;   /* horizontal scroll range.                        */
  public int headindent;	  /* indentation of the header text                  */
  public int flags;	        /* align/border/append flags                       */
  /**
   * Stored null-terminated by ReadHeader; null when the column has no ~ header, which BuildTabStr
   * and toString check before using it.
   */
  public char heading[];	  /* if there's a heading, it ends up here           */
  /**
   * One plus the number of newlines in the heading, so "Name\nCity" gives 2; displayheader
   * multiplies it by the line height to size the header box.
   */
  public int headerlines;	  /* number of lines in header                       */
  public int height;	      /* height given by H(n), in local units            */

  /**
   * Bits 0-1 hold the data alignment, values 0 to 3, matching the AlignChars indices.
   */
  public static final int LRFleftalign 		  = 0x00;
  public static final int LRFrightalign 		= 0x01;
  public static final int LRFcenteralign 		= 0x02;
  public static final int LRFdecimalalign 	= 0x03;
  public static final int LRFalignment 		 	= 0x03;
  
  /**
   * Bits 2-3 hold the header alignment; shifting right by LRFheadalignshift gives an AlignChars
   * index, e.g. LRFcenterheader 0x08 >> 2 = 2, which is 'C'.
   */
  public static final int LRFleftheader 		= 0x00;
  public static final int LRFrightheader 		= 0x04;
  public static final int LRFcenterheader 	= 0x08;
  public static final int LRFdecimalheader 	= 0x0C;
  public static final int LRFheadalign 		  = 0X0C;
  public static final int LRFheadalignshift = 2;
  
  /**
   * Single-bit column options above the two alignment fields; GetModifiers_FieldRegion sets some
   * of them from modifier letters and BuildTabStr writes them back.
   */
  public static final int LRFrightborder 		= 0x10;
  public static final int LRFunderline 			= 0x20;
  public static final int LRFfixed 			    = 0x40;
  public static final int LRFscrollbar 			= 0x80;
  public static final int LRFresizeable 		= 0x100;
  public static final int LRFlastonline 		= 0x200;
  public static final int LRFlocator 			  = 0x400;
  public static final int LRFicon 			    = 0x800;
  public static final int LRFbindtoright 		= 0x4000;
  public static final int LRFtree 			    = 0x8000;
  
  /**
   * Bits of flags2; LRF2treeflags 0x7C is the union of the five tree option bits 0x04 to 0x40, so
   * any nonzero AND with it means a tree option list must be written.
   */
  public static final int LRF2color 			    = 0x01;
  public static final int LRF2height 		    	= 0x02;
  public static final int LRF2treenolines 		= 0x04;
  public static final int LRF2treenoboxes 		= 0x08;
  public static final int LRF2treenoindent		= 0x10;
  public static final int LRF2treeoffset 		  = 0x20;
  public static final int LRF2treenoroot 		  = 0x40;
  public static final int LRF2treeflags 		  = 0x7C;

  /* Alignment letters, indexed by alignment value */
  public static final char[] AlignChars = {'L', 'R', 'C', 'D'};

  public int flags2;		/* useful as a second flag word                   */

  /**
   * Only the owner is taken from the caller; fields not set here start at zero or null.
   */
  public FieldRegion(ClarionListBox owner) {
	  cllist = owner;
	  headindent = 0;
	  flags = 0;
	  flags2 = 0;
  }
  
  public void destroy() {
  }
  
  public String toString() {
	  String ret="";
  	ret += "flags = "+flags+"\n";
  	ret += "flags2 = "+flags2+"\n";
  	ret += "headindent = "+headindent+"\n";
  	ret += "headerlines = "+headerlines+"\n";
  	if (heading!=null) {
  		ret += "heading = "+new String(heading)+"\n";
  	}
  	ret += "scrollrange = "+scrollrange+"\n";
  	return ret;
  }

  /**
   * Consumes modifier characters from data at position, setting flag bits, until the first
   * character it does not recognise, leaving position on that character. Returns true only if at
   * least one character was consumed.
   */
  public boolean GetModifiers_FieldRegion( char data[], refInt position ) {
    int initial = position.i; 
    for (boolean loop = true;loop;) {
      switch ( data[position.i++] )
      {
      case '|':
        flags |= LRFrightborder;
        break;
      
      case '_':
        flags |= LRFunderline;
        break;
      
      case '~':
        // Reads the heading text up to its closing '~', plus any alignment letter and indent after
        // it.
        ReadHeader( data, position );
        break;
      
      case 'F':
      case 'f':
        flags |= LRFfixed;
        break;
      
      case 's':
      case 'S':
        {
          flags |= LRFscrollbar;
          // Without a following (n) the range defaults to 100 dialog units, converted to local X
          // units.
          if ( data[position.i] == '(')
          {
            position.i++;
            // ref starts at the current scrollrange, so if no digits follow, ReadNumber leaves it
            // unchanged and the previous value is kept rather than zeroed.
            refInt ref = new refInt( scrollrange );
	          ReadNumber( data, position, ref );
	          scrollrange = ref.i;
            position.i++; // Skip ')'
            scrollrange = cllist.DLGTOLOCALX( scrollrange );
          }
          else
            scrollrange=cllist.DLGTOLOCALX( 100 );
        }
        break;

      case 'M':
      case 'm':
        flags |= LRFresizeable;
        break;

      case 'H':
      case 'h':
        // A bare H with no '(' is accepted but sets nothing.
        if ( data[position.i] == '(')
        {
          flags2 |= LRF2height;
          position.i++;
          // If no digits follow, ReadNumber leaves ref at 0, so height becomes the local
          // equivalent of 0.
          refInt ref = new refInt( 0 );
          ReadNumber( data, position, ref );
          int cheight = ref.i;
          position.i += 1; // Skip )
          height = cllist.DLGTOLOCALY( cheight );
        }
        break;
      
      default:
        loop = false;
        // Steps back so the caller sees the character that ended the modifier list.
        --position.i;
        if ( position.i != initial )
          return true;
        else
          return false;
      } /* case */
    } /* while */
	return false;  
  }

  /**
   * Appends this column's modifiers to the list box's shared temp buffer in a fixed order: | _ F M
   * * I, then T with its option list, the ~heading~ with optional alignment and indent, S(n) and
   * H(n). Sizes are written back in dialog units; childx is the indent that counts as default and
   * is not written.
   */
  public void BuildTabStr( int childx ) {
  	StringBuffer tempStr = cllist.getTempStr();
    /* And the modifiers */
      if ( ( flags & LRFrightborder ) != 0 )
        tempStr.append ( '|' );
      
      if ( ( flags & LRFunderline ) != 0 )
        tempStr.append ( '_' );
      
      if ( ( flags & LRFfixed ) != 0 )
        tempStr.append ( 'F' );
      
      if ( ( flags & LRFresizeable ) != 0 )
        tempStr.append ( 'M' );
      
      if ( ( flags2 & LRF2color ) != 0 )
        tempStr.append ( '*' );
      
      if ( ( flags & LRFicon ) != 0 )
        tempStr.append ( 'I' );
      
      if ( ( flags & LRFtree ) != 0 )
        {
          tempStr.append ( 'T' );
          // The option list is written only when some tree bit is set, e.g. no-lines plus no-root
          // gives "T(LR)".
          if ( ( flags2 & LRF2treeflags ) != 0 )
            {
              tempStr.append ( '(' );
              if ( ( flags2 & LRF2treenolines ) != 0 )
                tempStr.append ( 'L' );
              if ( ( flags2 & LRF2treeoffset ) != 0 )
                tempStr.append( '1' );
              if ( ( flags2 & LRF2treenoroot ) != 0 )
                tempStr.append ( 'R' );
              if ( ( flags2 & LRF2treenoboxes ) != 0 )
                tempStr.append ( 'B' );
              if ( ( flags2 & LRF2treenoindent ) != 0 )
                tempStr.append ( 'I' );
              tempStr.append ( ')' );
            }
        }

    if (heading != null) {
      tempStr.append('~');
      tempStr.append(Utility.StripNullTerm(heading));
      tempStr.append('~');
      char c = AlignChars[( flags & LRFheadalign ) >> LRFheadalignshift];
      // Shifting the combined alignment bits right by 2 leaves only the header alignment, which is
      // compared with the data alignment. E.g. flags 0x05 (right data, right header) gives 1 == 1,
      // so with headindent equal to childx nothing follows the closing '~'.
      if ( ( ( flags & ( LRFheadalign | LRFalignment ) ) >> 2 ) != ( flags & LRFalignment ) || headindent != childx )
        {
          tempStr.append(c);
          if (headindent != childx) {
            // The indent is written only when it differs from childx, so an alignment letter can
            // appear without (n).
            puttabstrsize( headindent );
          }
        }
    }

    if ( ( flags & LRFscrollbar ) != 0 )
      {
      	tempStr.append('S');
      	puttabstrsize( scrollrange );
      }

    if ( ( flags2 & LRF2height ) != 0 )
      {
        tempStr.append ( 'H' );
        // Height goes through the Y conversion, unlike the other sizes.
        puttabstrsize( height, true );
      }

  }

  /**
   * Converts a local size back to dialog units and appends it as "(n)"; donthalvx selects the Y
   * conversion instead of X.
   */
  public void puttabstrsize( int len, boolean donthalvx /* = FALSE */ ) {
  	StringBuffer tempStr = cllist.getTempStr();
    
    tempStr.append('(');
    len = ( donthalvx ) ? cllist.LOCALTODLGY( len ) : cllist.LOCALTODLGX( len );
    Integer i = new Integer(len);
    tempStr.append(i.toString().toCharArray());
    tempStr.append(')');
  }

  public void puttabstrsize( int len ) {
    puttabstrsize( len, false );
  }

  public char[] GetHeaderString() { return heading;  }

  /**
   * Reads from just after the opening '~' up to the closing '~' or a NUL. On '~' it moves to the
   * next character and, if that is L, R, C or D, replaces the header alignment bits and reads an
   * optional (n) indent. Example "Name~C(4)" sets heading "Name", header bits 0x08 and headindent
   * to the local X equivalent of 4.
   */
  public void ReadHeader( char data[], refInt position ) {
  	int lineCount = 1;
    char c;
    StringBuffer tempStr = new StringBuffer();
    for (;;) {
      c = data[position.i];
      if (c == 0 || c == '~')
        break;
      if (c == '\n') {
      	lineCount += 1;
      }
      tempStr.append(c);
      position.i += 1;
    }
    heading = Utility.toNullTerminated(tempStr);
    // At a NUL the position stays on it and no alignment is read; otherwise the position moves
    // past the '~'.
    if (c != 0)
      c = data[++position.i];

    int absjust = -1;
    switch (c)
    {
      case 'L':
        absjust = LRFleftheader;
        break;
      case 'R':
        absjust = LRFrightheader;
        break;
      case 'C':
        absjust = LRFcenterheader;
        break;
      case 'D':
        absjust = LRFdecimalheader;
        break;
    }

    if (absjust != -1)
    {
      flags &= ~LRFheadalign;
      flags |= absjust;
      // Advances past the alignment letter whether or not a '(' follows.
      if (data[++position.i] == '(')
      {
        position.i += 1;
        refInt ref = new refInt( 0 );
        ReadNumber( data, position, ref );
        int indent = ref.i;
        // Skips the closing ')'.
        position.i += 1;
        headindent = indent;
        headindent = cllist.DLGTOLOCALX( indent );
      }
    }
    headerlines = lineCount;
  }

  /* Reads an optional signed number. On success the position is moved past it */
 static boolean ReadNumber( char data[], refInt position, refInt result ) {
    // Accepts an optional '-' then one or more digits; "-12)" sets result to -12 and leaves
    // position on ')'. Without digits, position returns to start (before any '-') and result is
    // left untouched, which callers rely on to keep a default.
    int number = 0;
    boolean negative = false;
    int start = position.i;
    if ( data[position.i] == '-' )
    {
    	/* Allow minus sign to precede option */
    	negative = true; 
    	++position.i;
    }
    if ( Character.isDigit( data[position.i] ) )	
    {
      do
	   {
        number = number * 10 + ( data[position.i++] - '0' );
      }
      while ( Character.isDigit( data[position.i] ) );
      result.i = ( negative ) ? -number : number;
      return true;
    }
    else
    {
      position.i = start;    // Restore position so as to use default
    }
    return false;
  }
  
  /* Parse code to check for invalid tree flags */
  
  static boolean InvalidTreeFlags( char data[], refInt position ) {
    // Without '(' the T stands alone and is valid. Inside the parentheses only I, L, 1, R and B
    // may appear before ')'; any other character, a NUL included, makes the flags invalid and
    // leaves position on it.
    if ( data[position.i] == '(' )
    {
      for ( ++position.i; true; )
	    {
        switch( data[position.i] )
	      {
	         case ')':
	           position.i++;
	           return false;
	         case 'I':
	         case 'L':
	         case '1':
	         case 'R':
	         case 'B':
	           position.i++;
	           break;
	         default:
	           return true;
	      }
	    }
    } 
    return false;
  }
  
  /* Parse code to check for invalid position sizers */
  static boolean InvalidSize( char data[], refInt position ) {
    // A size is optional, but if '(' is present it must hold a number followed directly by ')', so
    // "(x)" and "(5" are both invalid.
    if (data[position.i] == '(' )
    {
      refInt result = new refInt( 0 );
      position.i++;
      if ( !ReadNumber( data, position, result ) )
        return true;
      else
      {
        if ( data[position.i++] != ')')
          return true;
      }
    } 
    return false;
  }

  /* Parse code to check for invalid headers */
  
static boolean InvalidHeader( char data[], refInt position )
{
    char c;
    // Scans to the closing '~'; reaching a NUL first means the header is unterminated.
    while ( (c = data[position.i]) != '~' )
    {
      if ( c == 0 )
      {
        position.i += 1;
        return true;
      }
      position.i += 1;
    }

    position.i += 1;
    // The alignment letter is optional; the size check then runs on whatever follows the letter,
    // or follows the '~' when there is no letter.
    if ( ( c = data[position.i] ) == 'L' || c == 'R' || c == 'C' || c == 'D')
      position.i += 1;

    if ( InvalidSize( data, position ) )
      return true;
    return false;
  }

/* Parse code to check for invalid modifiers */
  
  static boolean InvalidModifiers( char[] data, refInt position ) {
    // Walks the same modifier grammar that GetModifiers_FieldRegion reads, plus I, * and T,
    // checking headers, sizes and tree options. It stops at the first unknown character, leaves
    // position on it and returns false; true means a malformed part was found.
    for ( boolean loop = true; loop; )
    {
      switch (data[position.i++])
      {
        case'|':
        case'_':
        case'f':
        case'F':
        case'm':
        case'M':
        case 'i':
        case 'I':
        case'*':
          break;

        case'~':
          if (InvalidHeader(data, position))
            return true;
          break;

        case's':
        case 'S':
        case 'h':
        case 'H':
          if (InvalidSize(data, position))
            return true;
          break;

        case 't':
        case 'T':
          if (InvalidTreeFlags( data, position ) )
            return true;
          break;

        default:
          loop = false;
          position.i -= 1;   
      }
    }
    return false;
  }

  public abstract void SetWidth(int child);
  
  /*--------------------------------------------[ displayheader() ]------*/
  /*   Paints the header text, then the right border and the underline   */
  /*---------------------------------------------------------------------*/
 public void displayheader( HDC lhdc, HDC desthdc, int x, int y, int w, RECT lrect )
  {
    // Paints the header lines into lhdc within lrect. helprect is the header box, w wide and
    // headerlines line heights tall; nothing is drawn when it does not overlap lrect.
    CLBPaint compaint = cllist;
    RECT clrect = new RECT(lrect);
    int lineHeight = compaint.BoxInfo.LineHeight;
    RECT helprect = new RECT();
    char[] tempStr = this.heading;
    int tempStrPtr = 0;
    int x2;
    int alignment;
    boolean hadborder = false;

    helprect.left = x;
    helprect.top = y;
    helprect.right = x + w;
    helprect.bottom = y + headerlines * lineHeight;
    int hitsearch;

    // The right border is drawn only when the column is not bound to the right, and 2 pixels at
    // the right edge are reserved for it.
    if( ((flags & (LRFbindtoright | LRFrightborder)) == LRFrightborder) )
    {
      hadborder = true;
      helprect.right = helprect.right - 2;
    }

  	// minbot caps both the text rows and the underline at the clip rectangle's bottom.
  	int minbot = Math.min( helprect.bottom, clrect.bottom );

	RECT finalrect = new RECT( helprect.toRect().intersection( clrect.toRect() ) );

	if ( finalrect.left <= finalrect.right && finalrect.top <= finalrect.bottom )
    {
		int actualy = y;
        int endofstring = WinApi.strlen(  tempStr,0 );
        do
        {
          int len;
          x2 = x;
	      // len runs to the next newline, or to the end of the heading on the last line.
	      if( (hitsearch = WinApi.strchr( tempStr, tempStrPtr, '\n' )) != -1 )
			len = hitsearch - tempStrPtr;
		 else len = WinApi.strlen( tempStr, tempStrPtr ) - tempStrPtr;

          switch( (flags & LRFheadalign) )
          {
          case LRFleftheader:
            // Left alignment starts the text headindent pixels in from the column's left edge.
            x2 = x + headindent;
            break;

          case LRFrightheader:
              {
      		int charswidth = cllist.getMyFontmetrics().charsWidth(tempStr,tempStrPtr,len);
      		// E.g. right edge 100, headindent 4 and a 40-pixel-wide line put the text at x = 56.
      		x2 = helprect.right - headindent - charswidth;
              }
            break;

          case LRFcenterheader:
              {
      		int charswidth = cllist.getMyFontmetrics().charsWidth(tempStr,tempStrPtr,len);
            // The text is centred in the box and then shifted by headindent; e.g. left 0, right
            // 100 and text 40 wide give x = 30.
            x2 = ( helprect.right + helprect.left - charswidth ) / 2 + headindent;
              }
            break;

          case LRFdecimalheader:
              {
      		// Decimal headers put the last '.' of each line at headindent from the right edge; with
      		// no '.' the whole line is right-aligned.
      		alignment = len;
      	int indexOfAlignChar = new String( tempStr, tempStrPtr, len ).lastIndexOf( '.' );
            if( indexOfAlignChar != -1 )
	          alignment = indexOfAlignChar;

      		int charswidth = cllist.getMyFontmetrics().charsWidth(tempStr,tempStrPtr,alignment);
        		x2 = helprect.right - headindent - charswidth;
                  break;
              }
          }
          // Each row gets its own clip band one line high, cut off at minbot.
          finalrect.top = actualy;
          finalrect.bottom = Math.min( actualy + lineHeight, minbot );

	      /* displays header string */
		  lhdc.ExtTextOut(x2,actualy + compaint.BoxInfo.TextYOffset, WinApi.ETO_CLIPPED,
						  finalrect,tempStr,tempStrPtr,len);

          // Moves the pointer onto the newline; the loop condition then increments once more to
          // step past it, and the loop ends at the end of the heading.
          tempStrPtr += len;
          actualy += lineHeight;
        }
        while( endofstring > tempStrPtr++);

	 if( hadborder )
      {
        // Fills the 2 reserved pixels at the right edge, from the header top down to minbot, in
        // the window frame colour.
        helprect.bottom = minbot;
	    helprect.left = helprect.right;
        helprect.right += 2;
        lhdc.FillRect( helprect.left, helprect.top, helprect.getWidth(), helprect.getHeight(), Utility.COLOR_WINDOWFRAME );
      }

      if( (flags & LRFunderline) != 0 )
      {
        // The underline is a 2-pixel strip just below the header, across its whole width.
        helprect.left = x;
        helprect.top = minbot;
        helprect.bottom = minbot + 2;
        lhdc.FillRect( helprect.left, helprect.top, helprect.getWidth(), helprect.getHeight(), Utility.COLOR_WINDOWFRAME );
      }
    }
  }
  
}
