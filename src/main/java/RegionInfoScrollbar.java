/*
 * Adds a horizontal scrollbar bound to one RegionInfo and the list box area it scrolls. On a
 * horizontal event it clips the saved drawing context to the region's column, resets the
 * background and removes the focus rectangle. It then lets ProcessScroll move and repaint,
 * restores the focus rectangle and releases the context. Finally it resynchronises the thumb and
 * returns focus to the list; other orientations use default handling.
 */
import java.awt.Event;
import java.awt.Scrollbar;

class RegionInfoScrollbar extends java.awt.Scrollbar
{
    RegionInfo region;
    ListBoxRegion BoxInfo;

    public RegionInfoScrollbar( RegionInfo ri, ListBoxRegion box )
    {
        this.region = ri;
        this.BoxInfo = box;
    }

    public RegionInfoScrollbar( RegionInfo ri, ListBoxRegion box, int orientation )
    {
        super( orientation );
        this.region = ri;
        this.BoxInfo = box;
    }

    public RegionInfoScrollbar( RegionInfo ri, ListBoxRegion box, int orientation, int value, int page, int lo, int hi )
    {
        super( orientation , value , page, lo, hi );
        this.region = ri;
        this.BoxInfo = box;
    }

    public boolean handleEvent( Event evt ) {
        Scrollbar sb = ( Scrollbar )evt.target;

        if ( sb.getOrientation() == Scrollbar.HORIZONTAL )
        {
            CLBPaint parent = region.cllist;
            HDC dc = parent.CLBPainter.GetSavedDC();

            dc.SetClipRect( region.LeftMargin, BoxInfo.Rect.top, region.LeftMargin + region.Width, BoxInfo.Rect.bottom );
            parent.initbackground(dc);
            parent.CLBPainter.KillFocusRect( dc );

            region.ProcessScroll( evt, BoxInfo );

            parent.CLBPainter.OutFocusRect( dc );
            parent.CLBPainter.ReleaseSavedDC( dc );

            // ProcessScroll may clamp or drop the event, so the thumb is reset to the region's
            // actual Origin.
            sb.setValue( region.Origin );

            region.cllist.requestFocus();
            return true;
        }
        else
                return super.handleEvent( evt);
    }
}
