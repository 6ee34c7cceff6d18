import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/*-----------------------------------------------[ FieldInfo ]--------------*/
/*   One field of a list box: read from the format string, written back to  */
/*   it, and drawn as a cell or as a header                                  */
/*---------------------------------------------------------------------------*/
public class FieldInfo extends FieldRegion {

  public int StartWidth;     /* width given in the format string, local units   */
  public int indent;         /* indentation of the data, local units            */
  public int GivenField;     /* field number given as #n#, 0 when none          */
  public int ActualField;    /* 1-based number of the record value shown        */
  public int ColorField;     /* 1-based number of the first of four colours     */
  public int IconField;      /* 1-based number of the icon number               */
  public int TreeField;      /* 1-based number of the tree level                */
  public char picture[];     /* picture with its leading '@', or null           */
  public RECT fieldrect;     /* place in the entry, relative to the region      */

  public FieldInfo(ClarionListBox owner) {
	  super(owner);
	  fieldrect = new RECT();
  }

  /**
   * Reads the width (dialog units) and the data alignment letter with an optional "(indent)".
   * The header takes the same alignment and indent until its own modifier changes them.
   * fieldrect is placed at the cursor and the cursor moved past the field.
   */
  public void GetSize( char data[], refInt position, Point cursor, ListBoxRegion box ) {
    refInt ref = new refInt( 0 );
    ReadNumber( data, position, ref );
    StartWidth = cllist.DLGTOLOCALX( ref.i );

    int align;
    switch ( data[position.i] )
    {
      case 'L':
        align = LRFleftalign;
        break;
      case 'R':
        align = LRFrightalign;
        break;
      case 'C':
        align = LRFcenteralign;
        break;
      case 'D':
        align = LRFdecimalalign;
        break;
      default:
        align = -1;
    }
    if ( align != -1 )
      position.i++;
    else
      align = LRFleftalign;
    SetAlignment( align );

    if ( data[position.i] == '(' )
    {
      position.i++;
      ref.i = 0;
      ReadNumber( data, position, ref );
      position.i++; // Skip ')'
      indent = cllist.DLGTOLOCALX( ref.i );
    }
    headindent = indent;

    fieldrect = new RECT( cursor.x, cursor.y, cursor.x + StartWidth, cursor.y + box.LineHeight );
    cursor.x += StartWidth;
  }

  /* Sets the data alignment, and the header alignment to match it */
  private void SetAlignment( int align ) {
    flags &= ~( LRFalignment | LRFheadalign );
    flags |= align | ( align << LRFheadalignshift );
  }

  /* Alignment named by the DF bits of the control's own flags */
  private static int ClaAlignment( int claflags ) {
    switch ( claflags & CLBPaint.DFalign )
    {
      case CLBPaint.DFright:
        return LRFrightalign;
      case CLBPaint.DFdecimal:
        return LRFdecimalalign;
      case CLBPaint.DFcenter:
        return LRFcenteralign;
      default:
        return LRFleftalign;
    }
  }

  /**
   * Reads the modifiers of a field: those every region has, and the colours '*', the icon 'I',
   * the tree 'T' with its options, the last-on-line mark '/', the picture "@...@" and the field
   * number "#n#". Stops on the first character that is none of them.
   */
  public void GetModifiers_FieldInfo( char data[], refInt position ) {
    for (;;) {
      GetModifiers_FieldRegion( data, position );
      switch ( data[position.i] )
      {
      case '*':
        flags2 |= LRF2color;
        position.i++;
        break;

      case 'I':
      case 'i':
        flags |= LRFicon;
        position.i++;
        break;

      case 'T':
      case 't':
        flags |= LRFtree;
        if ( data[++position.i] == '(' )
        {
          for ( position.i++; data[position.i] != ')'; position.i++ )
          {
            switch ( data[position.i] )
            {
            case 'L':
              flags2 |= LRF2treenolines;
              break;
            case '1':
              flags2 |= LRF2treeoffset;
              break;
            case 'R':
              flags2 |= LRF2treenoroot;
              break;
            case 'B':
              flags2 |= LRF2treenoboxes;
              break;
            case 'I':
              flags2 |= LRF2treenoindent;
              break;
            }
          }
          position.i++; // Skip ')'
        }
        break;

      case '/':
        flags |= LRFlastonline;
        position.i++;
        break;

      case '@':
        {
          int start = position.i;
          while ( data[++position.i] != '@' )
            ;
          // The leading '@' is kept, as PicDesc takes it; the closing one is not.
          picture = new char[position.i - start];
          System.arraycopy( data, start, picture, 0, picture.length );
          position.i++;
        }
        break;

      case '#':
        {
          position.i++;
          refInt ref = new refInt( 0 );
          ReadNumber( data, position, ref );
          GivenField = ref.i;
          position.i++; // Skip '#'
        }
        break;

      default:
        return;
      }
    }
  }

  /**
   * Numbers the record values this field uses, from cpos on (or from its #n#): its own value,
   * then four colours, the icon number and the tree level when it has them. Returns the next
   * free number.
   */
  public int SetFieldIndex( int cpos ) {
    if ( GivenField > 0 )
      cpos = GivenField;
    ActualField = cpos++;
    if ( ( flags2 & LRF2color ) != 0 )
    {
      ColorField = cpos;
      cpos += 4;
    }
    if ( ( flags & LRFicon ) != 0 )
      IconField = cpos++;
    if ( ( flags & LRFtree ) != 0 )
      TreeField = cpos++;
    return cpos;
  }

  /**
   * Checks one field at index and moves index past it: a width, an alignment letter with an
   * optional size, then modifiers, pictures, last-on-line marks and field numbers in any order.
   */
  static boolean InvalidFieldStr( char data[], refInt position ) {
    refInt result = new refInt( 0 );
    if ( !ReadNumber( data, position, result ) )
      return true;
    char c = data[position.i];
    if ( c != 'L' && c != 'R' && c != 'C' && c != 'D' )
      return true;
    position.i++;
    if ( InvalidSize( data, position ) )
      return true;
    for (;;)
    {
      if ( InvalidModifiers( data, position ) )
        return true;
      switch ( data[position.i] )
      {
      case '/':
        position.i++;
        break;

      case '@':
        while ( ( c = data[++position.i] ) != '@' )
          if ( c == 0 )
            return true;
        position.i++;
        break;

      case '#':
        position.i++;
        if ( !ReadNumber( data, position, result ) || data[position.i++] != '#' )
          return true;
        break;

      default:
        return false;
      }
    }
  }

  /**
   * Sets up the field used when there is no valid format string: aligned by the DF bits of
   * claflags, and as wide as an equal share of the box right of left among the remaining
   * fields. Returns the width.
   */
  public int CreateFromCla( int claflags, int left, int remaining, ListBoxRegion box ) {
    SetAlignment( ClaAlignment( claflags ) );
    StartWidth = ( box.Rect.right - left ) / remaining;
    fieldrect = new RECT( 0, 0, StartWidth, box.LineHeight );
    return StartWidth;
  }

  /**
   * For the list with one field and no format string: the alignment comes from the control's DF
   * flags and the indent (dialog units) from its alignment attribute.
   */
  public void MergeClaFlags( int claflags, int alignindent ) {
    SetAlignment( ClaAlignment( claflags ) );
    indent = cllist.DLGTOLOCALX( alignindent );
    headindent = indent;
  }

  /**
   * Writes the field back in format-string syntax into the list box's shared buffer: width,
   * alignment, indent, modifiers, last-on-line mark and picture. The field number is written
   * by ListBoxFormatter.BuildTabString.
   */
  public void BuildTabStr( int width, int fieldNo ) {
    StringBuffer tempStr = cllist.getTempStr();
    tempStr.append( cllist.LOCALTODLGX( width ) );
    tempStr.append( AlignChars[flags & LRFalignment] );
    if ( indent != 0 )
      puttabstrsize( indent );
    BuildTabStr( indent );
    if ( ( flags & LRFlastonline ) != 0 )
      tempStr.append( '/' );
    if ( picture != null )
    {
      tempStr.append( picture );
      tempStr.append( '@' );
    }
  }

  /* A new width, from dragging the column */
  public void SetWidth( int width ) {
    StartWidth = width;
    fieldrect.right = fieldrect.left + width;
  }

  /* Width of one tree level */
  private int TreeWidth() {
    return cllist.BoxInfo.LineHeight;
  }

  /* The tree of the list, or null when the list is not a tree */
  private TreeContents GetTree() {
    if ( cllist.ListValues instanceof TreeContents )
      return (TreeContents) cllist.ListValues;
    return null;
  }

  /**
   * Pixels the text of this field is moved right on the given row by the tree lines and boxes;
   * 0 when the field is no tree or has no indent. The list box editor shows made-up levels.
   */
  public int GetTreeIndent( int row ) {
    if ( ( flags & LRFtree ) == 0 || ( flags2 & LRF2treenoindent ) != 0 )
      return 0;
    int level = 0;
    TreeContents tc = GetTree();
    if ( tc != null )
      level = tc.GetTreeLevel( row );
    else if ( ( cllist.ListFlags & CLBPaint.LIListBoxEditor ) != 0 )
    {
      for ( long mask = TreeContents.fakelevelflags[row % 3] & TreeContents.TREE_LEVELBITS; mask != 0; mask >>= 1 )
        level++;
    }
    else
      return 0;
    return level * TreeWidth();
  }

  /*--------------------------------------------[ display() ]------------*/
  /*   Draws the field of entry at (left, top), scrolled by origin, or    */
  /*   its header when mode has DO_IsHeader, within clip and in the       */
  /*   colours hdc holds.                                                  */
  /*---------------------------------------------------------------------*/
  public void display( HDC hdc, HDC desthdc, int left, int top, int origin, Image icon, int entry,
                       char[] text, RECT clip, int mode, int regionFlags, Color background, int extra )
  {
    boolean header = ( mode & CLBPaint.DO_IsHeader ) != 0;
    ListBoxRegion box = cllist.BoxInfo;
    RECT cell = new RECT();
    cell.left = left + fieldrect.left - origin;
    cell.top = top + fieldrect.top;
    // The last field of a region keeps its right edge when the region scrolls.
    cell.right = left + fieldrect.right - ( ( flags & LRFbindtoright ) != 0 ? 0 : origin ) - extra;
    cell.bottom = top + fieldrect.bottom;

    RECT area = new RECT( cell.toRect().intersection( clip.toRect() ) );
    if ( area.left >= area.right || area.top >= area.bottom )
      return;

    if ( ( mode & CLBPaint.DO_ScreenOutput ) != 0 )
      hdc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, area, null, 0 );

    Color linecolor = header ? Utility.COLOR_WINDOWFRAME : cllist.barcolor;
    if ( ( flags & ( LRFbindtoright | LRFrightborder ) ) == LRFrightborder )
    {
      cell.right -= 2;
      RECT border = new RECT( cell.right, area.top, cell.right + 2, area.bottom );
      border.left = Math.max( border.left, area.left );
      if ( border.left < border.right )
        hdc.FillRect( border.left, border.top, border.getWidth(), border.getHeight(), linecolor );
    }
    if ( ( flags & LRFunderline ) != 0 )
    {
      cell.bottom -= 2;
      RECT under = new RECT( area.left, Math.max( cell.bottom, area.top ), Math.min( cell.right, area.right ), area.bottom );
      if ( under.left < under.right && under.top < under.bottom )
        hdc.FillRect( under.left, under.top, under.getWidth(), under.getHeight(), linecolor );
    }
    area = new RECT( cell.toRect().intersection( area.toRect() ) );
    if ( area.left >= area.right || area.top >= area.bottom )
      return;

    int x = cell.left;
    int align, ind;
    if ( header )
    {
      align = ( flags & LRFheadalign ) >> LRFheadalignshift;
      ind = headindent;
    }
    else
    {
      align = flags & LRFalignment;
      ind = indent;
      boolean editor = ( cllist.ListFlags & CLBPaint.LIListBoxEditor ) != 0;

      if ( ( flags & LRFtree ) != 0 )
      {
        TreeContents tc = GetTree();
        if ( tc != null || editor )
        {
          Rectangle oldclip = hdc.GetClipRect();
          hdc.SetClipRect( area.toRect().intersection( oldclip ) ).dispose();
          Color oldbk = hdc.GetBkColor();
          TreeContents.DrawTreeInfo( tc, hdc, entry, TreeWidth(), box.LineHeight,
                                     new RECT( x, cell.top, cell.right, cell.bottom ), flags2, background );
          hdc.SetBkColor( oldbk );
          hdc.SetClipRect( oldclip ).dispose();
          x += GetTreeIndent( entry );
        }
      }

      if ( ( flags & LRFicon ) != 0 )
      {
        if ( icon != null )
        {
          Graphics g = hdc.getGraphics();
          g.clipRect( area.left, area.top, area.getWidth(), area.getHeight() );
          g.drawImage( icon, x, cell.top + ( box.LineHeight - icon.getHeight( cllist ) ) / 2, cllist );
          g.dispose();
        }
        x += box.LineHeight;
      }

      if ( picture != null && !editor )
        text = PicDesc.PicUfo2CString( Utility.toNullTerminated( new String( text ) ), picture ).toCharArray();
    }

    int len = WinApi.strlen( text, 0 );
    if ( len == 0 )
      return;
    FontMetrics fm = cllist.getMyFontmetrics();
    switch ( align )
    {
    case LRFleftalign:
      x += ind;
      break;
    case LRFrightalign:
      x = cell.right - ind - fm.charsWidth( text, 0, len );
      break;
    case LRFcenteralign:
      x = ( x + cell.right - fm.charsWidth( text, 0, len ) ) / 2 + ind;
      break;
    case LRFdecimalalign:
      {
        // The last '.' is put at indent from the right edge; with none the text is right-aligned.
        int point = WinApi.strrchr( text, '.' );
        if ( point == -1 || point > len )
          point = len;
        x = cell.right - ind - fm.charsWidth( text, 0, point );
      }
      break;
    }
    hdc.ExtTextOut( x, cell.top + box.TextYOffset, WinApi.ETO_CLIPPED, area, text, 0, len );
  }

}
