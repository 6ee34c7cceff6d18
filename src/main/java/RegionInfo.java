/*
 * Manages one horizontally scrollable column region of a list box. The region covers the field
 * items from FirstItem up to LastItem, sits at LeftMargin with a pixel Width, and is scrolled by a
 * pixel Origin. Format parsing reads an optional "(n)" width and further modifiers. CreateScroll
 * and MoveScrollBar place an AWT scrollbar under the region, and ProcessScroll turns scroll
 * commands into a clamped Origin, then repaints by shifting pixels or redrawing. DrawBar, PrintBar
 * and BlankEmptySpaces paint the scrollbar strip, divider lines and unused space, driven by the
 * inherited flags and the region's own LRflags.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Scrollbar;

public class RegionInfo extends FieldRegion {

    /**
     * Pixels on either side of the right edge that count as a resize hit; also the space kept
     * clear beside a resize grip.
     */
    public static final int MoveHitWidth  = 6;
    public static final int MoveDrawWidth = 0; // size of actual bar
    public static final boolean SCROLL_FIELDHEADERS = true;

    /**
     * Last scroll command handled; ProcessScroll uses it to drop an absolute scroll that follows
     * another event.
     */
    private  int last_event ;   // last seen event
    public int LRflags;
    /**
     * FirstItem and LastItem bound a half-open range of item indices in the FieldList; every loop
     * runs while i < LastItem.
     */
    public int FirstItem;
    public int LastItem;
    /**
     * Region width in local pixels after dialog-unit conversion, including 2 extra pixels when a
     * right border is present.
     */
    public int Width;
    /**
     * Left edge of the region in pixels, or CLBPaint.NotDisplayed when the region is not shown,
     * which disables hit testing and drawing.
     */
    public int LeftMargin;

    public RegionInfo( ClarionListBox which_clb ) {
        super( which_clb );

        // Adds centered header and centered alignment to whatever flags the superclass set.
        flags |= LRFcenterheader | LRFcenteralign;
        LRflags = 0;

    }

    /**
     * Current horizontal scroll offset in pixels; ProcessScroll keeps it between 0 and
     * scrollrange.
     */
    public int Origin = 0;
    public Scrollbar ScrollHandle = null;

    /**
     * Only acts while the scrollbar flag is set, and clears that flag afterwards, so a second call
     * does nothing.
     */
    public void destroy()
    {
        if( ( flags & LRFscrollbar ) != 0 ) {
            Container c = ScrollHandle.getParent();
            if( c != null )
                c.remove( ScrollHandle );

            flags &= ~LRFscrollbar;
            ScrollHandle = null;
        }

    }


    public String toString() {
        String s = "";
        s += "FirstItem = " + FirstItem + "\n";
        s += "LastItem = " + LastItem + "\n";
        s += "LRflags = " + LRflags + "\n";
        s += super.toString();
        return s;
    }

    /**
     * Adopts an externally supplied scrollbar with range 0 to ten times Width, so Width 80 gives
     * 0..800. The single-scrollbar flag keeps MoveScrollBar from repositioning it, and
     * bind-to-right makes hittest report nowhere.
     */
    public void MergeClaFlags( int properties, Scrollbar hsb ) {
        LRflags |= CLBPaint.LRsinglescrollbar;

        scrollrange = Width * 10;
        ScrollHandle = hsb;
        ScrollHandle.setValues( ScrollHandle.getValue(), 1, 0, scrollrange );
        flags |= LRFbindtoright;
    }

    /**
     * Clamps a drag position so it never moves left of the region's own margin.
     */
    int GetDragPos( int hPos ) {
        if( hPos < LeftMargin )
            hPos = LeftMargin;
        return hPos;
    }

    /**
     * Returns the right zone when hpos lies within MoveHitWidth of the right edge, inclusive. With
     * LeftMargin 100 and Width 50 the edge is 150, so hpos 144 to 156 hits. This test applies only
     * on the header or when the region is resizeable.
     */
    int hittest( int hpos, boolean IsHdr ) {
        if( LeftMargin == CLBPaint.NotDisplayed || ( flags & LRFbindtoright ) != 0 )        // not moveable, or marked dirty
            return CLBPaint.LISTZONEnowhere;

        if( IsHdr || ( flags & LRFresizeable ) != 0 ) {
            int last  = LeftMargin + Width;
            int start = hpos + MoveHitWidth;
            int end   = hpos - MoveHitWidth;
            if( ( start >= last ) && ( end <= last ) )
                return CLBPaint.LISTZONEright;
        }

        return CLBPaint.LISTZONEnowhere;    // we are nothing like a field.
    }


    /**
     * Walks the items in groups, each ending at the first item flagged bind-to-right. That item's
     * right edge becomes Width when its StartWidth is nonzero, and alignment on it requests full
     * repaints while scrolling.
     */
    public void ExtendFields( FieldList fl ) {
        FieldInfo fi;
        int i = FirstItem;
        int j;
        while( i < LastItem ) {
            j = i;
            do {
                fi = ( FieldInfo ) fl.item( j );
                if( ( fi.flags & LRFbindtoright ) != 0 ) break;
                j++;
            } while( true );

            if( fi.StartWidth != 0 ) {
                fi.fieldrect.right  = Width;
                if( ( fi.flags & LRFalignment ) != 0 )
                    LRflags |= CLBPaint.LRrepaintscrolls;
            }
            i = j + 1;
        }
    }


    /**
     * Parses an optional "(n)" prefix. For "(120)" it reads 120, steps past the close paren,
     * converts dialog units to local pixels and marks the width as explicit. The remaining
     * modifiers are then read by the inherited parser, and a right border adds 2 pixels.
     */
    public void GetRegionModifiers( char[] ch, refInt position )
    {
        if( ch[ position.i ] == '(' ) {
            position.i++;;
            refInt n = new refInt( 0 );
            FieldRegion.ReadNumber( ch, position, n );
            int iwidth = n.i;

            position.i++;                            // skip close paren
            Width = iwidth;                    // save dialog width
            Width = cllist.DLGTOLOCALX( iwidth );

            LRflags|= CLBPaint.LRregionhassize;        // region width set with mod
        }
        GetModifiers_FieldRegion( ch, position );
        if( ( flags & LRFrightborder ) != 0 && Width != 0 )
            Width += 2;
    }


    /**
     * Writes an explicit width minus the 2 right-border pixels, so the emitted size matches the
     * value originally parsed.
     */
    public void BuildTabString()
    {
        if( ( LRflags & CLBPaint.LRregionhassize ) != 0 )        // if specified Width
            puttabstrsize( Width - ( ( flags & LRFrightborder ) != 0 ? 2 : 0 ) );
        BuildTabStr( 0 );
    }

    public void SetLastColumnInfo()
    {
        flags |= LRFbindtoright;
    }


    /**
     * Replaces this region's flags with only the resize, scrollbar, fixed and right-border bits of
     * the field, and takes over the field's scroll range.
     */
    public void MakeDummyRegion( FieldInfo fi )
    {
        flags = fi.flags & ( LRFresizeable | LRFscrollbar | LRFfixed | LRFrightborder );
        LRflags |= CLBPaint.LRdummyregion;
        scrollrange = fi.scrollrange;

        if( ( flags & LRFrightborder ) != 0 )
            Width += 2;
    }


    /**
     * -1 removes the explicit-size flag but keeps the current Width value.
     */
    public void SetWidth( int width )
    {
        if( width == -1 )
            LRflags &= ~CLBPaint.LRregionhassize;
        else {
            Width = width;
            LRflags |= CLBPaint.LRregionhassize;
        }
    }

    /**
     * Checks the "(nnn)" size first, advancing position past it, then the remaining modifiers;
     * either failing makes the result true.
     */
    public static boolean BadRegionMod( char[] ch, refInt position )
    {
        if( FieldRegion.InvalidSize( ch, position ) ) return true; //# skip "(nnn)"
        return (FieldRegion.InvalidModifiers( ch, position ) );
    }



    /**
     * Creates the scrollbar only when the scrollbar flag is set, starting at value 0 with range
     * 0..scrollrange. It is added to the target before MoveScrollBar positions it.
     */
    public void CreateScroll( Container tgt, ListBoxRegion slb ) {
        if( ( flags & LRFscrollbar ) != 0 ) {
            ScrollHandle = new RegionInfoScrollbar( this, slb,  Scrollbar.HORIZONTAL, 0, 1, 0, scrollrange );
            ScrollHandle.setBackground( Color.lightGray );
            tgt.add( ScrollHandle );
            MoveScrollBar( slb );
        }
    }


    /**
     * Places the scrollbar just below the list, from LeftMargin to the visible edge but no wider
     * than Width. With LeftMargin 100, Width 200 and Rect.right 250, width is 150, or 144 once a
     * resize grip is reserved. A shared scrollbar is left alone, and a hidden region hides its
     * bar.
     */
    public void MoveScrollBar( ListBoxRegion slb ) {
        if( ScrollHandle != null && ( LRflags & CLBPaint.LRsinglescrollbar ) == 0 ) {
            if( LeftMargin != CLBPaint.NotDisplayed ) {
                ScrollHandle.show( true );

                int left = LeftMargin;
                int width = slb.Rect.right - left;
                if( width > Width )
                    width = Width;
              
                if( ( flags & LRFresizeable ) != 0 )
                    width -= MoveHitWidth;
                if( ( LRflags & CLBPaint.LRpreviousresize ) != 0 ) { 
                    left += MoveHitWidth;
                    width -= MoveHitWidth;
                }
                ScrollHandle.reshape( left, slb.Rect.bottom,
                                        width, cllist.PREF_HSCROLL_BAR_HEIGHT  );
            } else
                ScrollHandle.show( false );

        }
    }




    /**
     * The event's arg carries the slider position as an Integer.
     */
    public boolean ProcessScroll( Event evt, ListBoxRegion slb )
    {
        int hpos      =( ( Integer ) evt.arg ).intValue();
        return ProcessScroll( evt.id, hpos, slb );
    }


    /**
     * A line step is the average character width and a page is half the region width. When the
     * region is cut off, a page is half the visible part instead: LeftMargin 100, Width 200 and
     * Rect.right 250 give a page of 75.
     */
    public boolean ProcessScroll( int command,  int hpos, ListBoxRegion slb )
    {
        int F_BaseCharWidth = slb.averageCharWidth;         // get actual char width
        int F_HPageSize = Width / 2;            // try half a width at a time

        if( slb.Rect.right < LeftMargin + Width ) {// can't see full width?
            F_HPageSize = ( slb.Rect.right - LeftMargin )/2;
        }

        int NewOrigin = Origin;
        switch( command ) {
            case Event.SCROLL_LINE_UP:
                NewOrigin -= F_BaseCharWidth;
                break;
            case Event.SCROLL_LINE_DOWN:
                NewOrigin += F_BaseCharWidth;
                break;
            case Event.SCROLL_PAGE_UP:
                NewOrigin -= F_HPageSize;
                break;
            case Event.SCROLL_PAGE_DOWN:
                NewOrigin += F_HPageSize;
                break;
            case Event.SCROLL_ABSOLUTE:
                // Whenever last_event is nonzero, an absolute event is dropped and last_event
                // reset, so the next absolute event is applied.
                if( last_event != 0 ) {
                    last_event=0;
                    return false;
                }
                NewOrigin = hpos;
                break;
        }
        last_event = command;

        // Clamps to the scroll range, so -5 becomes 0 and anything above scrollrange becomes
        // scrollrange.
        NewOrigin = Math.min( Math.max( NewOrigin, 0 ), scrollrange );
        if( NewOrigin != Origin ) {
            RECT ScrolledDevRect = new RECT( slb.Rect );

            // Region rectangle across the full list height minus the header rows, which are
            // redrawn separately below.
            ScrolledDevRect.left  = LeftMargin;        // set region rect
            ScrolledDevRect.right = ScrolledDevRect.left + Width;
            ScrolledDevRect.top   += slb.HeaderHeight;        // ignore headers

            Rectangle dR = ScrolledDevRect.toRect();
            // Positive when scrolling toward the start, meaning content moves right; negative when
            // content moves left.
            int offset = Origin - NewOrigin;        // shift amount
            Origin = NewOrigin;        // remember new origin
            ScrollHandle.setValue( Origin );

            // With the repaint flag the whole region is redrawn instead of shifting pixels.
            if( ( LRflags & CLBPaint.LRrepaintscrolls ) != 0 )
            {
                this.cllist.drawit( dR.x, dR.y, dR.width, dR.height );
            } else {
                // shift the visible area and repaint only the uncovered strip
                Graphics g = this.cllist.getGraphics()
                        ;
                g.clipRect( dR.x, dR.y, dR.width, dR.height );

                // Content moves left by -offset pixels, clipped to the visible area, and the
                // uncovered strip on the right is redrawn. With x=100, width 100 and offset -10,
                // the redraw covers x 189 with width 11.
                if( offset < 0 ) {
                    if( ( dR.x + dR.width ) > slb.Rect.right )
                        dR.width = slb.Rect.right - dR.x;
                    g.copyArea( dR.x,  dR.y, dR.width - 1, dR.height, offset, 0 );
                    this.cllist.drawit( dR.x+( dR.width+offset-1 ), dR.y, -offset+1, dR.height );
                } else {
                    // Content moves right by offset pixels and only the uncovered strip at the
                    // left, offset+1 pixels wide, is redrawn.
                    g.copyArea( dR.x+1, dR.y, dR.width, dR.height, offset, 0 );
                    this.cllist.drawit( dR.x, dR.y, offset+1, dR.height );
                }
                g.dispose();
            }

            // Header cells are not pixel-shifted, so the header strip of the region is redrawn in
            // full after the body scrolls.
            ScrolledDevRect.top    = slb.Rect.top;
            ScrolledDevRect.bottom = ScrolledDevRect.top+slb.HeaderHeight;

            if( slb.HeaderHeight != 0 ) {
                this.cllist.drawit( ScrolledDevRect.left, ScrolledDevRect.top, ScrolledDevRect.getWidth(), ScrolledDevRect.getHeight() );
            }
        }
        return true;
    }



    /**
     * On the header pass it fills the strip under the list where the scrollbar sits with the
     * scrollbar colour. It then paints the left grip space and the right grip or divider with the
     * restored background. On every pass a 2-pixel divider runs the full list height.
     */
    public void DrawBar( HDC dc, boolean IsHdr, ListBoxRegion slb )
    {
        if( LeftMargin != CLBPaint.NotDisplayed ) {
            if( IsHdr ) {
                RECT bRect = new RECT();
                bRect.top  = slb.Rect.bottom;
                bRect.bottom  = slb.Rect.bottom+cllist.PREF_HSCROLL_BAR_HEIGHT;
                bRect.left  = LeftMargin;
                bRect.right = LeftMargin + Width + 2;
                 Color oldbkc = dc.SetBkColor( Utility.COLOR_SCROLLBAR );
                dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bRect, null, 0 );
                dc.SetBkColor( oldbkc );

                if( ( LRflags & CLBPaint.LRpreviousresize ) != 0 ) {
                    bRect.right =  bRect.left + MoveHitWidth;
                    dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bRect, null, 0 );
                }
                if( ( flags & ( LRFresizeable | LRFrightborder ) ) != 0 && ( flags & LRFbindtoright ) == 0 ) { // draw grip or dividing line
                    bRect.left = LeftMargin + Width;
                    bRect.right =  bRect.left + 2;        // correct for padding
                    
                    if( ( flags & LRFresizeable ) != 0 ) bRect.left -= MoveHitWidth;
                    dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bRect, null, 0 );
                }
            }

            // draw bands for entire listbox depending on when called
            RECT bRect = new RECT();
            bRect.top    = slb.Rect.top;
            bRect.bottom = slb.Rect.bottom;
            // True only when a right border is set and bind-to-right is clear.
            if( ( flags & ( LRFbindtoright | LRFrightborder ) ) == LRFrightborder ) {     // draw dividing line for resizable
                bRect.left  = LeftMargin + Width;
                bRect.right =  bRect.left + 2;        // correct for padding
                if( bRect.top<bRect.bottom )
                    dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bRect, null, 0 );
            }
        }
    }


    /**
     * Draws the right border line at LeftMargin+Width, limited to the header rows when hbar is
     * nonzero, or down the whole list otherwise.
     */
    public void PrintBar( ListBoxRegion slb, int hbar )
    {
        if( LeftMargin != CLBPaint.NotDisplayed && ( flags & LRFrightborder ) != 0 ) {
            int       top_line    = slb.Rect.top;
            int       bottom_line = hbar != 0 ? top_line+slb.HeaderHeight : slb.Rect.bottom;

            int       left_line   = LeftMargin + Width;
            cllist.getWinApi().MoveToEx( left_line, top_line, null );
            cllist.getWinApi().LineTo( left_line, bottom_line );
        }
    }

    /**
     * Blanks unused parts of the region, assuming the items are ordered by top coordinate. It
     * blanks vertical gaps between item lines, the space right of the last field on each line, and
     * the gap before top_posn. Items with no width are skipped, and right edges are taken relative
     * to Origin except for bind-to-right fields.
     */
    public void BlankEmptySpaces( HDC dc, int verticaloffset, int top_posn, FieldList fl, ListBoxRegion slb ) {
        int prev_bottom = 0;
        FieldInfo fi = null;
        RECT bbox = new RECT();
        int i =FirstItem;

        while( i < LastItem ) {
            while( i < LastItem ) {
                fi = ( FieldInfo )fl.item( i );
                if( fi.fieldrect.right > fi.fieldrect.left )
                    break;
                i++;
            }
            if( i == LastItem ) break;     // no more

            int top    = fi.fieldrect.top;
            // A line that does not start where the previous one ended leaves a gap, which is
            // blanked across the region's visible width.
            if( top != prev_bottom ) {                // first line of group
                bbox.left  = this.LeftMargin;
                bbox.top   = prev_bottom+verticaloffset;
                bbox.right = Math.min( bbox.left + Width, slb.Rect.right );
                bbox.bottom= Math.min( top+verticaloffset, slb.Rect.bottom );
                if( bbox.left < bbox.right && bbox.top < bbox.bottom )        // don't actually blank if zero space between
                    dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bbox, null, 0 );
            }

            // establish extent to blank
            int right_edge   = 0;
            while( i < LastItem ) {
                fi = ( FieldInfo )fl.item( i );
                if( fi.fieldrect.top != top )
                    break;

                // we compute the right edge of the non-empty
                // fields on the current line
                if( ( fi.flags & LRFbindtoright ) != 0 )
                    right_edge = fi.fieldrect.right;
                else
                    right_edge = fi.fieldrect.right - Origin;

                i++;
            }

            // A field scrolled entirely past the left edge gives a negative edge, which is clamped
            // so blanking starts at LeftMargin.
            if( right_edge < 0 )right_edge = 0;
                prev_bottom = top+slb.LineHeight;

            bbox.left  = this.LeftMargin + right_edge;
            bbox.top   = top+verticaloffset;
            bbox.right = Math.min( this.LeftMargin + this.Width, slb.Rect.right );
            bbox.bottom= Math.min( prev_bottom+verticaloffset, slb.Rect.bottom );
            if( bbox.left < bbox.right && bbox.top < bbox.bottom )        // don't actually blank if zero space between
                dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bbox, null, 0 );
        }

        // attend to any final space
        if( prev_bottom != top_posn ) {
            bbox.left  = this.LeftMargin;
            bbox.top   = prev_bottom+verticaloffset;
            bbox.right = Math.min( bbox.left + this.Width, slb.Rect.right );
            bbox.bottom= Math.min( top_posn+verticaloffset, slb.Rect.bottom );
            if( bbox.left < bbox.right && bbox.top < bbox.bottom )        // don't actually blank if zero space between
                dc.ExtTextOut( 0, 0, WinApi.ETO_OPAQUE, bbox, null, 0 );
        }
    }




}
