/*
 * Abstract applet base that paints a multi-column list box and keeps its selection, focus
 * rectangle and scroll layout in step. Once initialized, paint hands off to repaintall, which
 * clips to the dirty area, draws region bars, then headers, then each visible record through
 * drawitem and DisplayEntry, and finally redraws the focus rectangle. The members share BoxInfo,
 * FirstLine, LinesOnScreen, CurSelect/CurField and FocusRect/FocusVisible, and all walk
 * RegionList, whose regions index into AllFields. Selection moves (MoveFocus, DragFocusBox) update
 * that state and redraw only the affected rectangles through drawit. On resize, RedrawAfterSize
 * must run GetBoxInfo before CalcFirstMax, and subclasses supply hit testing, scrolling,
 * reformatting and change notification.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.util.Hashtable;

abstract public		class	CLBPaint extends		DataIOApplet
{
    private static final	boolean	PICTURE_FORMATTING = false;
    /**
     * Paint phase. paint sets it to 2 once initialized; while it is 1 before that, paint draws
     * only the loading message.
     */
    protected				int paintState;
    protected final			int MOUSE_DBLCLICK = 2001;
    protected final			int MOUSE_DBLCLICK_RANGE = 5;
    protected				long lastMouseDown;
    protected				long lastDoubleClick;

    public  static final	int LDBLCLK_ALERTKEY	= 5; // cntl-E
    public  static final	int DOUBLE_CLICK_TIME	= 300;

    /**
     * Gates paint and RedrawAfterSize: until it is true, neither lays out nor draws the list.
     */
    protected				boolean	initialized = false;
    /**
     * Set by the first paint and by RedrawAfterSize; RedrawAfterSize redraws only when it was
     * already true, so a resize before any paint does not draw.
     */
    protected				boolean	rasPaint = false;
    /**
     * Chooses drawit's path: true queues an AWT repaint, false clears and repaints synchronously
     * through the shared HDC.
     */
    protected				boolean	useRepaint = false;

    protected				int		NumberOfFields;

    protected				int current_mouse_x,
		      			    current_mouse_y, DCx, DCy, last_event, last_hevent;

	/**
	 * Icon images, looked up by icon number.
	 */
    protected				Hashtable IconHash;

    public					WinApi	winapi;

public WinApi getWinApi()	
    { return winapi;	}		

	/**
	 * Whether entries are painted with their selection colors; otherwise text is grayed.
	 */
	public				boolean focussed = false;

	protected				boolean	statusShowing = false;

    /**
     * Selected records when marking is on.
     */
	ToggleBitSet	RecsSelected;
    /**
     * 0 when not scrolling, otherwise 1 or 2 by direction while drag selecting.
     * cf. MouseScrollList
     */
    int ScrollDir;

    public static final int CW_USEDEFAULT = -1;
    
    /**
     * Header bevel masks: DisplayHeaders always uses BevelTopBottom, adds BevelLeft after a region
     * that was not squeezed, and adds BevelRight when the current region is not squeezed.
     */
    public static					int	BevelLeft = Bevel.mask(Bevel.upup,0,0,0);
    public static					int	BevelRight = Bevel.mask(0,0,Bevel.dwdw,0);
    public static					int	BevelTopBottom = Bevel.mask(0,Bevel.upup,0,Bevel.dwdw);

    public static final				int	WslStat_dyBorder	=	2;

    public static final				int	LRregionhassize = (1 << 0);
    public static final				int	LRemptyregion = (1 << 1);
    public static final				int	LRdummyregion = (1 << 2);
    public static final				int	LRsinglescrollbar	= (1 << 3);
    public static final				int	LRrepaintscrolls	= (1 << 4);
    public static final				int	LRpreviousresize = (1 << 5);
    public static final				int	LRFduplicate	       = 1 << 12;
    public static final				int	LRFdelete	       = 1 << 13;
    public static final				char	LISTZONEfield = (char) 0;
    public static final				char	LISTZONEright = (char) 1;
    public static final				char	LISTZONEheader = (char) 2;
    public static final				char	LISTZONEexpandbox = (char) 3;
    public static final				char	LISTZONEtree = (char) 4;
    public static final				char	LISTZONEicon = (char) 5;
    public static final				char	LISTZONEnowhere =
    (char) 6;
    public static final				char	LISTZONEhotlink = (char) 7;
    /**
     * Range of X axis. 
     */
    public static final				int	XSCROLL_RANGE = 400;
    /**
     * LeftMargin value of a region that is off screen; headers, entries and field bounds all skip
     * such regions.
     */
    public static final				int    NotDisplayed = -1;

    public static final				int		SCROLL_BAR_ARROW_HEIGHT = 5;
    public static final				int		SCROLL_BAR_VBOX_HEIGHT = 5;
    public static final				int		SM_CXICON = 32;
    public static final				int		SM_CYICON = 32;
    public static final				int		SB_TOP = -1;
    public static final				int		SB_BOTTOM = -2;

    public static final				int DELTA_3D	= 2; // width of border for 3D frames

    public static final				int	LISelectAtTop = (1 << 0);
	/**
      *	Field selection allowed
      */
    public static final				int	LIFieldSelection = (1 << 1);
    public static final				int	LIIsComboList = (1 << 2);
    public static final				int	LIIsDropBox = (1 << 3);
    public static final				int	LIHasVCR = (1 << 4);
    public static final				int	LIHasVCRLocator = (1 << 5);
    public static final				int	LILocateFromCombo = (1 << 6);
    public static final				int	LIListBoxEditor = (1 << 7);
    public static final				int	LIVCRselected = (1 << 8);
    public static final				int	LIVCRrepeat = (1 << 9);
    public static final				int	LIListHasFocus = (1 << 10);
    public static final				int	LIDraggingSelect = (1 << 11);
    public static final				int LImarkcopy = (1 << 12);
    public static final				int LIfromcopy = (1 << 13);
    public static final				int LIfromclass = (1 << 14);
    public static final				int LIDraggingDrop = (1 << 15);

    public static final				int DFleft = (1 << 2);
    public static final    			int DFright = (1 << 3);
    /**
     * Both alignment bits, 4|8 = 12. DFboth and DFbelow equal it, and DFnone and DFabove equal
     * DFcenter (16), so these names cannot be told apart by bit tests.
     */
    public static final    			int DFdecimal = (DFleft | DFright);
    public static final    			int DFcenter = (1 << 4);
    public static final			    int DFalign = (DFleft |
	    DFright | DFcenter);

    public static final			    int DFnone = DFcenter;
    public static final			    int DFboth = DFdecimal;
    public static final			    int DFabove = DFcenter;
    public static final			    int DFbelow = DFdecimal;
    public static final			    int DFskip = (1 << 5);
    public static final			    int DFdisable = (1 << 6);
    public static final			    int DFscroll = (1 << 7);
    public static final			    int DFround = (1 << 8);
    public static final			    int DFboxed = (1 << 9);
    public static final			    int DFhide = (1 << 10);
    public static final			    int DFimm = (1 << 11);
    public static final			    int DFtrn = (1 << 12);
    public static final			    int DFfull = (1 << 13);
    public static final			    int DFnobar = (1 << 14);
    public static final			    int DFmeta = (1 << 15);

    /**
     * This group reuses bits of the group above: DFhscroll and DFlandscape are both 1,
     * DFmillimeters is 2<<7 = 256 like DFround, DFthous is 512 like DFboxed, and DFpoints is 768.
     * Values from different groups therefore collide if they are combined in one word.
     */
    public static final			    int DFhscroll = (1 << 0);
    public static final			    int DFvscroll = (1 << 1);
    public static final			    int DFhvscroll = (DFhscroll |
	    DFvscroll);
    public static final			    int DFlandscape = (1 << 0);
    public static final			    int DFmillimeters = (2 << 7);
    public static final			    int DFthous = (2 << 8);
    public static final			    int DFpoints = (3 << 8);
    public static final			    int DFunits = DFpoints;

    public static final				boolean	SCROLL_FIELDHEADERS = true;
    public static final				boolean	ALWAYS_HAVE_SCROLLS = false;
    public static final				boolean	VCR_MOVES_CURSOR = true;
    public static final				int	MinColDragSize = 15;
    public static final				int	LineSpaceExtra = 0;

    public static final				int	MIdown = 0;
    public static final				int	MImove = 1;
    public static final				int	MIup = 2;

    public static final				int	KEY_SELECT = 0;
    public static final				int	MOUSE_SELECT = 1;
    public static final				int	DRAG_SELECT = 2;

    /**
     * Null sentinel meaning "no color chosen yet". DisplayEntry replaces it with a default, and
     * Bevel.draw receives it as the color argument.
     */
    public static final				Color	NotAColor = null;

    /**
     * Holds the LI bits. LIFieldSelection makes selection and focus per field, LIListBoxEditor
     * shows picture strings instead of data, LIListHasFocus matters under ClaFlags 0x4000,
     * LIDraggingSelect enables drag scrolling, and LIIsComboList changes what happens when a drag
     * leaves the entries.
     */
    public					int			ListFlags;

    protected				StringBuffer	TempStr;
    /**
     * Background and text colors of a selected field that has no color of its own.
     */
    protected				Color			selectBkColor;
    protected				Color			selectFgColor;
    protected				String[]		args;

    /**
     * Layout shared by every drawing method. GetBoxInfo sets Rect, LineHeight and ScrollExtra;
     * HeaderHeight and EntryHeight are used as already set.
     */
    public					ListBoxRegion	BoxInfo;
    public					CLBPaint		CLBPainter;

    /**
     * Record source. NumRecords bounds every row index, and GetSingle reads field values of the
     * record last chosen by SetPos.
     */
    public					ListContents	ListValues;

    /**
     * True while the focus rectangle is on screen. KillFocusRect draws it only when this is true
     * and then clears it, and OutFocusRect sets it after drawing.
     */
    public					boolean FocusVisible;

    /**
     * Number of whole entries that fit, computed by CalcFirstMax; repaintall draws one extra row
     * for the partly visible one.
     */
    public					int LinesOnScreen;

    /**
     * Record index drawn in the first row under the header; every row position is computed
     * relative to it.
     */
    public					int FirstLine;

    /**
     * Supplies HasOwnScroll, EntryWidth (the width of the drawn entries) and NumFixedRegions.
     */
    protected		ListBoxFormatter		listBoxFormatter;

    protected				String			UseVar;

    protected				String			paramProperties;

    protected				String			paramFormatString;

    protected				Font			font;
    protected				FontMetrics		fontmetrics;

    public StringBuffer getTempStr()
    {
	return TempStr;
    }

    public void clearTempStr()
    {
	TempStr = new StringBuffer();
    }

    public Font getMyFont()
    {
	return font;
    }

    public FontMetrics getMyFontmetrics()
    {
	return fontmetrics;
    }

    public 						boolean			Mark = false;

    /**
      *	Scroll Bar Scroll variables.
      */
    protected				Scrollbar		VertSB;
    /**
     * Space reserved for the scroll bars: GetBoxInfo and DisplayBars use the bar height, and
     * RedrawAfterSize takes the bar width off the box when the vertical bar shows.
     */
    public 					int PREF_VSCROLL_BAR_WIDTH;
    public					int	PREF_HSCROLL_BAR_HEIGHT;

    /**
      *	Initial settings
      */
    public					int			ClaFlags;

    int FirstField; // first scrolled region shown

    boolean DefaultTabString;

    FieldInfo AutoTreeField;

    /**
     * Current record and field
     */
    int				CurSelect, CurField;

    char LFlags;

    /**
     * Background color of the bars
     */
    public	Color	barcolor;
    /**
     * Text color of the list
     */
    public 	Color	fontcolor;

    /**
     * Rectangle drawn by DrawCurrentFocusRect. Drawing it a second time removes it, so it must
     * still hold the shown position when KillFocusRect runs.
     */
    RECT FocusRect;

    /**
     * While nonzero, OutFocusRect(hdc) leaves the focus rectangle undrawn.
     */
    int ActiveEdits;

    /**
     * Region whose column is being resized. CompleteDrag sets its width and then clears it, so it
     * must be non-null when CompleteDrag runs.
     */
    FieldRegion ColDragging;

    /**
     * ColDragLimit is the x that CompleteDrag measures the new width from; ColDragLast is the x
     * where drawdragrect last drew the drag line.
     */
    int	ColDragLimit,ColDragLast;

    int TimerID;

    int	VCRWidth, VCRClicked;

    int PrevCursor;

    public Scrollbar HScrollHandle;

    int[] MouseEntry, MouseField;
    char[] MouseZone;

    /**
     * Fixed line height in pixels; zero makes GetBoxInfo use the font height.
     */
    int LineSpacing;

    /**
     * Highest FirstLine value: NumRecords minus LinesOnScreen when the list overflows, otherwise
     * 0.
     */
    int	FirstLineMax;

    boolean		gotArgs = false;

    /**
     * Column regions. Each region covers AllFields items from FirstItem up to but not including
     * LastItem.
     */
    protected 			exp_array			RegionList;
    protected			FieldList			AllFields;

    /**
     * DisplayEntry and DisplayHeaders test only the DO_ScreenOutput bit, so DO_PrintOutput (0) is
     * simply its absence.
     */
    public static final				int	DO_PrintOutput	= 0x0000;
    public static final				int	DO_ScreenOutput	= 0x0001;
    public static final				int	DO_SetHiText	= 0x0002;


    public static final				int	DO_IsHeader		= 0x0004;
    public static final 			boolean HEADER_3D = true;

    public void finalize()			{	}

    /**
     * Once initialized, every paint goes through repaintall. Before that it records rasPaint,
     * shows the loading message during phase 1, and otherwise defers to the superclass.
     */
    public void paint(Graphics graphics)
    {
	if (initialized) {
	    	paintState = 2;
	    	 repaintall(graphics);
	    	return;
	    }
	    rasPaint = true;

	    if (paintState == 1)
	    {
	     graphics.drawString(loadingMsg, 0, fontmetrics.getMaxAscent());
	      return;
	    }
	    super.paint(graphics);
    }


    /**
     * Repaints the whole list within the clip area of the given context.
     *
     * @param <i>graphics</i> context used to do actual painting
     */

    public synchronized void repaintall(Graphics graphics)
    {
	// Working copy of the box; the rows below are laid out from its edges.
	RECT rect = new RECT(BoxInfo.Rect);

	int				recordsleft;
	int				NumLinesToDraw;

	Rectangle	ClipRect = null;
	// getClipRect may return null, and any exception it throws is ignored; either way the whole
	// component area becomes the clip.
	try {
	ClipRect = graphics.getClipRect();
	} catch (Exception e) {}
	if (ClipRect == null)	{
	ClipRect = new Rectangle(0, 0, size().width, size().height);
	}
	RECT clipRECT = new RECT(ClipRect);
	
	HDC hdc = winapi.getHDC();

	// Clips the shared HDC so that all drawing below stays inside the dirty area.
	hdc.SetClipRect(ClipRect);

	// While the focus rectangle shows, it is drawn once through a fresh saved DC and once through
	// hdc. At the end FocusVisible is cleared and OutFocusRect draws it again over the new
	// content, so it ends up visible.
	if (FocusVisible)	{
	   HDC hd = GetSavedDC();
	   initbackground(hd);
	   DrawCurrentFocusRect(hd);
	   ReleaseSavedDC(hd);
	}

	// Restored at the end, because headers and rows change the background color.
	Color oldbkcolor = hdc.GetBkColor();

	initbackground(hdc);
	if (FocusVisible)	{
	   DrawCurrentFocusRect(hdc);
	}

	// Top of the first entry row, just below the header band.
	int top = rect.top + BoxInfo.HeaderHeight;

        // LinesOnScreen counts only whole rows, so the extra row covers a partly visible last
        // entry.
        NumLinesToDraw = (LinesOnScreen+1);

	// A header taller than the box leaves no room for rows.
	if (BoxInfo.Rect.bottom < BoxInfo.Rect.top + BoxInfo.HeaderHeight)
	{
		NumLinesToDraw = 0;
	}

        // recordsleft is the number of records from FirstLine to the end. For example, with 10
        // records, FirstLine 7 and LinesOnScreen 5, recordsleft is 3 against 6 lines. The area from
        // top+3*EntryHeight down is cleared, and only 3 rows are drawn.
        recordsleft = ListValues.NumRecords() - FirstLine;
	// If FirstLine is past the end, recordsleft is negative. The clear then starts above the rows,
	// and the draw loop runs zero times.
	if (ListValues.getValid() && recordsleft < NumLinesToDraw)
	{
	    // clear the area below the last record
	    RECT drawRECT = new RECT(rect.left,
		top + (recordsleft*BoxInfo.EntryHeight),
		rect.right,
		rect.bottom);

		// The fill style comes from etostyle: opaque unless ClaFlags bit 0x1000 is set.
		hdc.ExtTextOut(0,0, etostyle(), drawRECT, null, 0);
	    NumLinesToDraw = recordsleft;
	}

	    // Bars are drawn before the headers and rows, which paint over them.
	    DisplayBars(hdc);

	    // Headers are redrawn only when the clip reaches into the header band.
	    if (BoxInfo.HeaderHeight != 0 &&
		(clipRECT.top < BoxInfo.HeaderHeight)) {
	    	DisplayHeaders(hdc, hdc, DO_ScreenOutput | DO_IsHeader);
	    }


	   if (ListValues.getValid() && NumLinesToDraw != 0) {
		RECT itemRECT	= new	RECT();
		itemRECT.left = rect.left;
		itemRECT.right = rect.right;

		// When the list is unfocussed, no row is drawn as selected, whatever Mark or CurSelect
		// say.
		boolean select = this.focussed;
		{
		   	      int x = FirstLine;
	   	      for (; NumLinesToDraw-- > 0; x++, top += BoxInfo.EntryHeight)
		      {
		      	itemRECT.top			=	top;
		      	itemRECT.bottom			=	top + BoxInfo.EntryHeight;
		      	// Rows entirely outside the clip are skipped, but the loop still advances x and
		      	// top so the rows that follow stay aligned.
		      	if (top >= clipRECT.bottom
			 || itemRECT.bottom <= clipRECT.top) {
			    	continue;
			     }
			    boolean drawState = false;
		      	// With Mark on, selection comes from the RecsSelected bitset; otherwise only
		      	// CurSelect is drawn selected.
		      	if (Mark)	{
		      	    drawState = RecsSelected.get(x);
		      	} else if (x == CurSelect) {
		      	    drawState = true;
		      	}
		      	if (!select) { // clear selection pattern if unfocussed
		      	    drawState = false;
		      	}
		      	drawitem(hdc,
			 	itemRECT, clipRECT, drawState, x);

		      }
	   	}
	}

	hdc.SetBkColor(oldbkcolor);
	if (FocusVisible)	{
	    HDC hd = GetSavedDC();
	    initbackground(hd);	
		FocusVisible = false;
		OutFocusRect(hd);
	    ReleaseSavedDC(hd);
	}
	return;
    }

    /**
     * Draws the background bars of all regions.
     */

    private void DisplayBars(HDC hdc)
    {
	// SetBkColor returns the previous color, which is put back after the bars are drawn.
	Color oldbkcolor  = hdc.SetBkColor(barcolor);

	int inc = RegionList.ordinality();

	for (int i=0; i < inc; i++) {
	    	RegionInfo	regionPtr = (RegionInfo) RegionList.item(i);
	    	regionPtr.DrawBar(hdc, listBoxFormatter.HasOwnScroll, BoxInfo);
	}


	hdc.SetBkColor(oldbkcolor);

	// When the formatter has its own horizontal scroll and the entries are narrower than the box,
	// the strip in the scroll band to their right is filled. For example, with a box width of 400
	// and EntryWidth 300, the strip runs from x 300 to 400 and is PREF_HSCROLL_BAR_HEIGHT tall.
	if (listBoxFormatter.HasOwnScroll && listBoxFormatter.EntryWidth	<	BoxInfo.Rect.right){
	    RECT nullscroll = new	RECT();
	    nullscroll.left = listBoxFormatter.EntryWidth;
	    nullscroll.top	= BoxInfo.Rect.bottom;
	    nullscroll.right = BoxInfo.Rect.right;
	    nullscroll.bottom = BoxInfo.Rect.bottom + PREF_HSCROLL_BAR_HEIGHT;
	    hdc.ExtTextOut(0,0, WinApi.ETO_OPAQUE, nullscroll, null, 0);
	}
    }

/**
 * Draw or remove the dotted line around current rectangle.
 */

public void DrawCurrentFocusRect(HDC hdc)
{
	// An empty rectangle (left >= right or top >= bottom) is not drawn. Otherwise the same call
	// both draws the rectangle and removes it, which KillFocusRect relies on.
	if (FocusRect.left		<	FocusRect.right && FocusRect.top < FocusRect.bottom) {
		winapi.XORDrawFocusRect(hdc, FocusRect);
	}
}

/**
 * Draws the header cell of each displayed region: an opaque fill on screen, the region heading
 * with a separator band under it, the headings of the region's fields, and a bevel. hasprv starts
 * true and then carries !squeeze from one region to the next, deciding whether this cell gets a
 * left bevel and a DELTA_3D left inset. A squeezed region gets no right bevel and no right inset.
 */
private    void DisplayHeaders(HDC hdc, HDC hheaderDC, int flags)
{
	int firstline, startx;

	int inc = RegionList.ordinality();
	boolean hasprv = true;

	// On screen the headers use the button face background, with text grayed when the list is
	// unfocussed; for print output they use backColor.
	Color oldcol = hdc.SetTextColor(fontcolor);
	Color displaybk = Color.black;
        Color oldbkcol;
	if ((flags & DO_ScreenOutput)	!= 0) {
	    oldbkcol = hdc.SetBkColor(Utility.COLOR_BTNFACE);
	    if (!focussed) {
		hdc.SetTextColor(
		    GetGrayColor(Utility.COLOR_BTNFACE));
	    }
	} else {
	    oldbkcol = hdc.SetBkColor(backColor);
	}

	for (int i=0; i < inc; i++)
	{
	    	// Reset for each region, because every region stacks its own heading lines from the
	    	// top of the box.
	    	firstline = BoxInfo.Rect.top;
	    	RegionInfo regPtr = (RegionInfo) RegionList.item(i);
	    	if (regPtr.LeftMargin == NotDisplayed) {
	    		continue;
	    	}
		    		RECT r = new RECT();
		    		r.left = regPtr.LeftMargin;
		    		r.top = firstline;
		    		// Right and bottom edges are inclusive (hence the -1), and the bottom is kept
		    		// inside the box.
		    		r.right = regPtr.LeftMargin + regPtr.Width - 1;
		    		r.bottom = Math.min(
		    		firstline + BoxInfo.HeaderHeight - 1,
		    		BoxInfo.Rect.bottom);
			    	// A region is squeezed when it ends at the box's right edge while ClaFlags bit
			    	// 2 is set, or when it has neither a right border nor the resizeable flag.
			    	boolean squeeze = (r.right == BoxInfo.Rect.right &&
			    	    (ClaFlags	&	2) != 0) ||
			    	    (regPtr.flags & (FieldRegion.LRFrightborder | FieldRegion.LRFresizeable)) == 0;

	    		if ((flags & DO_ScreenOutput)	!= 0) {
	    		    hdc.ExtTextOut(0,0, etostyle(), r, null, 0);
			}

			if (regPtr.heading != null)
			  {
			    int headx = regPtr.LeftMargin;
			    int headw = regPtr.Width;
			    // For example, a region of Width 100 that follows an unsqueezed region and is
			    // itself unsqueezed gets headx = LeftMargin+2 and headw = 100-2-2 = 96.
			    if (hasprv) {
				headx += DELTA_3D;
				headw -= DELTA_3D;
			    }
			    if (!squeeze) {
				headw -= DELTA_3D;
			    }

			    regPtr.displayheader(hdc,
				hheaderDC,
				headx,
				firstline,
				headw,
				r);

	    		    // Field headings start below the region heading. With headerlines 1 and
	    		    // LineHeight 16, firstline moves down 16 and the separator fills the DELTA_3D
	    		    // rows just above it, 14 to 16.
	    		    firstline += regPtr.headerlines
				* BoxInfo.LineHeight;
				// separator line below the heading
				RECT	seprec = new RECT();
			    seprec.left = r.left;
			    seprec.top = firstline - DELTA_3D;
			    seprec.right = r.right;
			    seprec.bottom = firstline;
			    if (seprec.top < seprec.bottom) {
				hdc.FillRect(seprec.left, seprec.top,
				    seprec.getWidth(), seprec.getHeight(),
				    Utility.COLOR_WINDOWFRAME);
			    }
			  }

				// Only fields with a heading are drawn. The last argument insets an unsqueezed
				// region by DELTA_3D to match its bevel.
				for (int n = regPtr.FirstItem;
				    n < regPtr.LastItem;
				    ++n)
				{
				    			FieldInfo	ptr = (FieldInfo) AllFields.item(n);
				    			if (ptr.heading != null) {
				    char[] text_array =
				    			Utility.StripNullTerm(ptr.GetHeaderString());
					    		ptr.display(hdc,
						    		hheaderDC,
						    		regPtr.LeftMargin,
						    		firstline,
						    		regPtr.Origin,
						    		null, // icon
			    		       		    		0, // idx
						    		text_array,
						    		r,
			    		       		    		flags,
						    		regPtr.flags,
						    		displaybk,
						    		!squeeze ? DELTA_3D : 0);

				    		}
							}

			RECT bevelrect = new RECT(r);

			int formattingFlags = BevelTopBottom;
			if (hasprv) {
			    formattingFlags |= BevelLeft;
			}
			if (!squeeze) {
			    formattingFlags |= BevelRight;
		        }
			// The next region gets a left bevel only if this one left its right side unbeveled.
			hasprv	= !squeeze;
                Bevel.draw(hdc, formattingFlags, NotAColor, bevelrect);
	}

	// On screen, the header band to the right of EntryWidth is filled with the restored
	// background.
	if ((flags	&	DO_ScreenOutput)	!= 0) {
	    if (oldbkcol != null)
	    hdc.SetBkColor(oldbkcol);

	    RECT spillrec	= new	RECT();
	    spillrec.left	= listBoxFormatter.EntryWidth;
	    spillrec.top = BoxInfo.Rect.top;
       	    spillrec.right = BoxInfo.Rect.right;
		spillrec.bottom =
		Math.min(BoxInfo.HeaderHeight, BoxInfo.Rect.bottom);

	    if (spillrec.left < spillrec.right	&& 	spillrec.top < spillrec.bottom) {
		hdc.ExtTextOut(0,0, etostyle(), spillrec, null, 0);
	    }
	}
	// This also restores the background on the print path, where the block above does not run.
	hdc.SetBkColor(oldbkcol);
	hdc.SetTextColor(oldcol);
}

private void drawitem(HDC hdc,
	RECT entryrect, RECT r, boolean select, int entryno)
{
	RECT itemrect = new RECT(entryrect);
	int oldtop	= itemrect.top;
	// Indexes past the last record draw nothing.
	if (entryno < ListValues.NumRecords())
	{
	    	// With ClaFlags bit 0x4000, selection is hidden while the list does not have
	    	// LIListHasFocus.
	    	if ((ClaFlags & 0x4000) != 0
	    	    && (ListFlags & LIListHasFocus)	== 0) {
	    	    select = false;
	    	}

		// -2: not selected, -1: whole record selected, else the selected field
		int selectField = (select)
	    	    ? ((LIFieldSelection & ListFlags)	!= 0)
		    	? CurField
		    	: -1
	    		: -2;
		// Positions ListValues on this record before DisplayEntry reads its values with GetSingle.
		ListValues.SetPos(entryno);

		// ClaFlags bit 0x1000 draws in print mode, so DisplayEntry skips the screen-only fills.
		if ((ClaFlags & 0x1000)	!= 0) {

		    DisplayEntry(hdc,
			hdc,
			oldtop,
			r,
			       		selectField,
			DO_PrintOutput,
			entryno);
		    return;
		}
			DisplayEntry(hdc,
			    hdc,
			    oldtop,
			    r,
			       		selectField,
			    DO_ScreenOutput,
			    entryno);
	}
}

/**
 * Draws one record across every displayed region, clipping each cell to boundingrec. The DC state
 * is saved on entry and restored on every exit, including the early return on a bad icon number.
 */
private		void DisplayEntry(HDC hdc, HDC usehdc,
	int entrytop, RECT	boundingrec,
	int selectField,
	int	mode, int entryno)
{
	winapi.SaveDC(hdc);

	// Background in effect on entry: the default for unselected fields and for the fill to the
	// right of the entries.
	Color	spillbk = hdc.GetBkColor();

	int recordindex = 0;

	int regioncount = RegionList.ordinality();

	for (int	i = 0; i < regioncount; i++)
	{
	    	int recordCount = i;
	    	RegionInfo regionPtr = (RegionInfo) RegionList.item(i);
	    	if (regionPtr.LeftMargin == NotDisplayed) {
		    	continue;
		}

		RECT cursRect	= new	RECT();

		// A cell spans the region's width and one entry height. Underlined regions give up the
		// bottom 2 pixels for the shadow band.
		cursRect.left =		regionPtr.LeftMargin;
		cursRect.top =		entrytop;
		cursRect.right = cursRect.left + regionPtr.Width;

		cursRect.bottom	=		entrytop + BoxInfo.EntryHeight;

		if ((regionPtr.flags & FieldRegion.LRFunderline)	!= 0)	{
		    	cursRect.bottom -= 2;
		}

		if (cursRect.bottom > BoxInfo.Rect.bottom) {
		    	cursRect.bottom = BoxInfo.Rect.bottom;

		}

		// Cells that do not overlap the clip are skipped entirely.
		Rectangle jRect = boundingrec.toRect().intersection(cursRect.toRect());

		boolean drawIt = jRect.width > 0 && jRect.height > 0;

		if (drawIt) {
		int lastindex = regionPtr.LastItem;
		for (int j = regionPtr.FirstItem; j < lastindex;
		    ++j)
		{
		    StringBuffer str = new StringBuffer();

		    FieldInfo	field = (FieldInfo) AllFields.item(j);
		    // In editor mode each field shows its picture string, or "@S30" when it has none,
		    // instead of record data. Otherwise the field number is 1-based, so ActualField-1 is
		    // the column read.
		    if ((ListFlags	&	LIListBoxEditor)	!=	0) {
				PicDesc.Wsl_GetPictureString(
			    		(field.picture != null)
				    ? field.picture
				    : "@S30".toCharArray(),
				    str);
		    } else {
				if (ListValues.NumFields() != 0)
				    str.append(ListValues.GetSingle
					(field.ActualField-1));
			}

				Color fieldfg = NotAColor;
				Color fieldbk = NotAColor;
				// This branch covers fields not drawn as selected: no selection (-2), or field
				// selection on another field. Colors come from ColorField-1 and ColorField, while
				// selected fields read ColorField+1 and +2. For ColorField 5, unselected uses
				// columns 4 and 5 and selected uses 6 and 7.
				if (selectField != -1 && j != selectField) {
				    if ((field.flags2 & FieldRegion.LRF2color)	!= 0) {
				    if ((ListFlags &
					LIListBoxEditor)	!= 0)	{
						fieldfg = new Color(255,0,0);
				    } else {
						fieldfg = Utility.convertRGB(
						    ListValues.
							GetSingle(
							    field.ColorField
							    -1));
						fieldbk = Utility.convertRGB(
						    ListValues.
							GetSingle(
							    field.ColorField));

				    }
				}
			if (fieldbk == NotAColor) {
				fieldbk = spillbk;
			}
			if (fieldfg == NotAColor) {
				fieldfg = fontcolor;
			}
		    } else {
		if ((field.flags2 & FieldRegion.LRF2color)	 != 0) {
		    if ((ListFlags & LIListBoxEditor)
			!= 0)
		    {
			fieldfg = Color.red;
		    } else {
			fieldfg = Utility.convertRGB(
			    ListValues.GetSingle(
				field.ColorField
				+ 1));
			fieldbk = Utility.convertRGB(
			    ListValues.
				GetSingle(field.ColorField
				    + 2));
   		    }
		}
		if (fieldbk == NotAColor) {
		    	fieldbk = selectBkColor;
		}
		if (fieldfg == NotAColor) {
		    	fieldfg = selectFgColor;
		}
	    }
	    // Unfocussed text is grayed against the field's own background.
	    if (!focussed) {
			fieldfg = GetGrayColor(fieldbk);
	    }
	    hdc.SetTextColor(fieldfg);
	    hdc.SetBkColor(fieldbk);
	    Image	pMap = null;
	    // Icons need both IconHash and the field's LRFicon flag. Editor mode always uses icon 1;
	    // otherwise the icon number is parsed from column IconField-1.
	    if ((IconHash	!= null)	&&	(field.flags & FieldRegion.LRFicon) != 0)	{
		int idx;
		if ((ListFlags	&	LIListBoxEditor)	!= 0) {
		    	idx = 1;
		} else {
		    String textargptr = ListValues.GetSingle(
			field.IconField
			- 1);
		    try {
			idx = Integer.parseInt(textargptr);
		    } catch (NumberFormatException nfe) {
			// A non-numeric icon value ends the whole entry here: later regions and the right-hand
			// fill are not drawn.
			System.out.println(
			    "Bad icon number info: "
			    + nfe);
			winapi.RestoreDC(hdc, -1);
			return;
		    }
		}

		// A number with no entry in IconHash leaves pMap null.
		pMap =
		    (Image) IconHash.get(new Integer(idx));
	    }

	    field.display(hdc,
		usehdc,
		regionPtr.LeftMargin,
		entrytop,
		regionPtr.Origin,
		pMap,
		entryno,
		str.toString().toCharArray(),
		new RECT(jRect),
		mode,
		regionPtr.flags,
		spillbk,
		0);

	    // On screen, and not in ClaFlags 0x1000 mode, the region blanks the parts of its row that
	    // no field covers.
	    if ((mode & DO_ScreenOutput)	!= 0 &&
		(ClaFlags	&	0x1000)	== 0) {
		    	regionPtr.BlankEmptySpaces(
		    		hdc, entrytop,
			       		BoxInfo.EntryHeight, AllFields, BoxInfo);
		}
	}

	// Underlined regions get a 2-pixel barcolor band below the cell, drawn only when it ends above
	// the box bottom.
	if ((regionPtr.flags & FieldRegion.LRFunderline)	!= 0)	{

	    RECT shadowrect	= new	RECT();
	    shadowrect.left = cursRect.left;
		shadowrect.top	= cursRect.bottom;
	    shadowrect.right = cursRect.right;

	    shadowrect.bottom	= cursRect.bottom + 2;
	    if (shadowrect.bottom < BoxInfo.Rect.bottom) {

		hdc.SetBkColor(barcolor);
		    hdc.BkFillRect(shadowrect);
	    }
	}
		}
	}

	// Fills the row to the right of EntryWidth. For example, with EntryWidth 300 and a box width
	// 400, x 300..400 over this entry's height is filled with the entry background.
	if ((mode & DO_ScreenOutput)	!= 0) {
		hdc.SetBkColor(spillbk);
		RECT fillrec	= new	RECT();
		fillrec.left	= listBoxFormatter.EntryWidth;
	        fillrec.top	= entrytop;
	    	fillrec.right	= BoxInfo.Rect.right;
	    	fillrec.bottom =	Math.min(entrytop + BoxInfo.EntryHeight,
	    	    BoxInfo.Rect.bottom);

		if (fillrec.left < fillrec.right &&
		fillrec.top < fillrec.bottom) {
		hdc.ExtTextOut(0,0, etostyle(), fillrec, null, 0);
	    }
	}
	winapi.RestoreDC(hdc, -1);
}

    public void OutFocusRect(HDC hdc)	{
	// The focus rectangle stays hidden while any edit is active.
	if (ActiveEdits == 0) {
	    OutFocusRect(hdc, CurSelect, CurField);
	}
    }

/**
 * Set FocusRect to the given cell and draw it.
 *
 * @param <i>record</i> index to a line according to record number
 * @param <i>field</i> index to a field on that line
 *
 */

    public void OutFocusRect(HDC hdc, int record, int field)
    {
	// Any record rejected by IsValidRecord falls back to record 0.
	if (!IsValidRecord(record)) {
		record = 0;
	}

	// The old rectangle must be erased before FocusRect is replaced, or it would stay on screen.
	KillFocusRect(hdc);
	FocusRect = GetBoundRect(record, field);

	// keep the focus rect within the entry width
	if (FocusRect.right > FocusRect.left + listBoxFormatter.EntryWidth) {
	    FocusRect.right = FocusRect.left + listBoxFormatter.EntryWidth;
	}

	DrawCurrentFocusRect(hdc);
	FocusVisible = true;
    }

    public void KillFocusRect(HDC hdc) {
	if (FocusVisible) {
	    DrawCurrentFocusRect(hdc);
	    FocusVisible = false;
	}
    }

    /**
     * Returns COLOR_GRAYTEXT, mid gray (128,128,128) when the background is COLOR_GRAYTEXT, or
     * black when it is also that mid gray, so the text color never equals newcolor.
     */
    private Color GetGrayColor(Color newcolor) {
	Color graycolor = Utility.COLOR_GRAYTEXT;
	// COLOR_GRAYTEXT is used unless the background is that same color.
	if (graycolor.equals(newcolor))
	{
			graycolor = new Color(128,128,128);
	    		if (graycolor.equals(newcolor)) {
				graycolor = Color.black;
	    		}
	}
	return graycolor;
    }



/**
 * Obtain a new device context with its state saved.
 * 
 * @return A newly allocated HDC.
 */

public	HDC GetSavedDC()
{
    // Each call allocates a new HDC with its state saved; pair it with ReleaseSavedDC.
    HDC hdc = winapi.newHDC();
    winapi.SaveDC(hdc);
    return	hdc;
}

/**
 * Restore the state of a device context obtained by GetSavedDC.
 */

public	void ReleaseSavedDC(HDC h)	
{
	winapi.RestoreDC(h, -1);
		}

/**
 * Does nothing in this class; repaintall and MoveFocus call it on each saved DC before drawing.
 */
public	void initbackground(HDC hdc)
{
}

/**
 * ClaFlags bits used in this class: 1 reserves a bottom bar, 2 enables the vertical scroll bar,
 * 0x800 routes drag selection to SelectChangedTo, 0x1000 selects print mode (non-opaque fills, no
 * redraw, DO_PrintOutput rows), and 0x4000 hides selection without list focus.
 */
protected int etostyle()
{
    if ((ClaFlags & 0x1000) != 0) {
	return 0;
    }
    return WinApi.ETO_OPAQUE;
}

protected boolean IsValidRecord(int record)
{
    // -1 and -2, the no-selection values used here, are rejected, as is any index at or past
    // NumRecords.
    if (record != -1 && record != -2) {
	if (record >= ListValues.NumRecords()) {
	    return false;
	}
	return true;
    }
    return false;
}

    /**
     * Returns the rectangle of the given record, or of its field when field
     * selection is on or the list has a single field.
     */

protected RECT GetBoundRect(int searchidx, int FindField)
{
    // For example, with HeaderHeight 20, EntryHeight 16, FirstLine 10 and record 12, rangeIdx is
    // 2, giving top 52 and bottom 68 (Rect.top is 0).
    RECT rc = new RECT();

    int rangeIdx = searchidx - FirstLine;

    rc.left =			0;

    rc.right =			BoxInfo.Rect.right;

    rc.top		=		BoxInfo.Rect.top + BoxInfo.HeaderHeight
	+ rangeIdx * BoxInfo.EntryHeight;
    rc.bottom =		BoxInfo.Rect.top + BoxInfo.HeaderHeight
	+ (rangeIdx + 1) * BoxInfo.EntryHeight;

    if ((ListFlags			&		LIFieldSelection)	!= 0)
    {
	GetFieldBound(FindField, rc, searchidx);
    } else if (NumFields()	==		1)	{
	GetFieldBound(0, rc, searchidx);
    }

	if (rc.bottom > BoxInfo.Rect.bottom) {
	    rc.bottom = BoxInfo.Rect.bottom;
	}

	// This compares against HeaderHeight alone, which equals the header's bottom edge because
	// GetBoxInfo sets Rect.top to 0. A row above FirstLine can end up with top greater than
	// bottom.
	if (rc.top < BoxInfo.HeaderHeight) {
	    rc.top = BoxInfo.HeaderHeight;
	}

   return	rc;
}


/**
 * Clip the field's rectangle against its containing region.
 * Leaves an empty rectangle when no match is found.
 */

protected		void	GetFieldBound(int fieldno,
	RECT rc, int row)
{
	// The field's fieldrect is relative to the entry and scrolls with the region's Origin, unless
	// the field binds to the right. For example, left 50 and right 150 with Origin 30, LeftMargin
	// 100 and Width 200 give 20..120, then 120..220 on screen, plus the tree indent on the left.
	int inc = RegionList.ordinality();
	for (int idx = 0; idx < inc; idx++)
	{
	    	RegionInfo regionPtr = (RegionInfo) RegionList.item(idx);

	    	if (regionPtr.FirstItem <= fieldno && regionPtr.LastItem > fieldno)
	    	{
		    	if (regionPtr.LeftMargin == NotDisplayed) {
			    	continue;
				}

		    	FieldInfo field =			(FieldInfo) AllFields.item(fieldno);

		    	rc.bottom =	rc.top + field.fieldrect.bottom;
		    	rc.top = rc.top + field.fieldrect.top;
		    	rc.left = field.fieldrect.left - regionPtr.Origin;

				rc.left += field.GetTreeIndent(row);

		    	if (rc.left < 0) {
			    	rc.left = 0;
				}

		    	if ((field.flags & FieldRegion.LRFbindtoright) != 0) {
			    rc.right =				field.fieldrect.right;
			} else {
			    rc.right =				field.fieldrect.right -
				regionPtr.Origin;
			}

		    	if (rc.right > regionPtr.Width) {
			    	rc.right = regionPtr.Width;
			}

		    	rc.left	+= regionPtr.LeftMargin;
	    	    	rc.right	+= regionPtr.LeftMargin;
		    	// Only a region that leaves a non-empty width is accepted; otherwise the search
		    	// continues.
		    	if (rc.left < rc.right) {
			    	return;
				}
		}
	}
	rc.bottom = rc.top; // set an empty area
	rc.right = rc.left;
}

protected	int						NumFields()
{
    return AllFields.ordinality();
}

/**
 * Redraw the given record.
 *
 * @param <i>recordNo</i>  index into domain of valid record numbers
 */

protected void InvalidateItem(int recordNo)
{
    int	y;

    // -1 means no record; an invalid list draws nothing.
    if (recordNo == -1)	{
	return;
    }
    if (!ListValues.getValid()) {
	return;
    }
    y = BoxInfo.Rect.top + BoxInfo.HeaderHeight
	+ (recordNo - FirstLine)
	* BoxInfo.EntryHeight;

    // Rows above FirstLine or starting below the box are not redrawn; a row cut off by the box is
    // clipped to it.
    if (recordNo >= FirstLine && y <= BoxInfo.Rect.bottom) {
	RECT cleanoutrect = new RECT(BoxInfo.Rect.left,
	    y,
	    BoxInfo.Rect.right,
	    y
		+ BoxInfo.EntryHeight);
	if (cleanoutrect.bottom > BoxInfo.Rect.bottom)	{
	    cleanoutrect.bottom = BoxInfo.Rect.bottom;
	}

	drawit(cleanoutrect.left, cleanoutrect.top,
	    cleanoutrect.getWidth(),
	    cleanoutrect.getHeight());
    }
}

protected void InvalidateRange(int from, int to)
{
    int	y = BoxInfo.Rect.top + BoxInfo.HeaderHeight
	+ (from - FirstLine) * BoxInfo.EntryHeight;
    // The range is inclusive. For example, from 3 to 5 with EntryHeight 16 gives h = 48.
    int h = (to - from + 1) * BoxInfo.EntryHeight;

    if (from >= FirstLine && y <= BoxInfo.Rect.bottom) {
	RECT cleanoutrect = new RECT(BoxInfo.Rect.left,
	    y,
	    BoxInfo.Rect.right,
	    y + h);
	if (cleanoutrect.bottom > BoxInfo.Rect.bottom) {
	    cleanoutrect.bottom = BoxInfo.Rect.bottom;
	}

	drawit(cleanoutrect.left, cleanoutrect.top,
	    cleanoutrect.getWidth(),
	    cleanoutrect.getHeight());

    }
}

protected void redraw()
{
    // In ClaFlags 0x1000 mode, redraw requests are ignored.
    if ((ClaFlags & 0x1000) == 0) {
	drawit(0, 0, size().width, size().height);
    }
}
protected void redraw(RECT rc)
{
    if ((ClaFlags & 0x1000) == 0) {
	Rectangle  r = rc.toRect();
	drawit(r.x, r.y, r.width, r.height);
    }
}

protected		void drawit(int x, int y, int w, int h) {
	// repaint only queues an update that later comes back through paint. The other path clears the
	// area and repaints it immediately under a clip.
	if (useRepaint) {
	    repaint(x, y, w, h);
	} else {
		Graphics	gr = winapi.getHDC().SetClipRect(x, y, w, h);
		gr.clearRect(x, y, w, h);
	    repaintall(gr);
	}
}

protected			void	drawdragrect(int linex)
{
	RECT draglin = new RECT();
	     // The drag line is one pixel wide and spans the box height. It is drawn on a fresh DC
	     // clipped to the component, and ColDragLast records where it now is.
	     draglin.left = linex;
	     draglin.right = linex + 1;
         draglin.top = BoxInfo.Rect.top;
         draglin.bottom = BoxInfo.Rect.bottom;
    	HDC hdc = 
    		winapi.newHDC();
    		hdc.SetClipRect(0, 0, size().width, size().height);
	winapi.XORDrawFocusRect(hdc, draglin);
	ColDragLast = linex;
}

/**
 * Finish a column drag: set the new width and reformat.
 */

protected void CompleteDrag(int x)
{
    // The width is at least MinColDragSize. For example, with ColDragLimit 100, x 108 gives
    // max(108,115) - 100 = 15, and x 200 gives 100.
    int maxdrag = Math.max(x, ColDragLimit + MinColDragSize);
    int newwidth = maxdrag - ColDragLimit;

    ColDragging.SetWidth(newwidth);

    ColDragging = null;

	reformat();
}

/**
 * Move the selection to the given record and field, redrawing the old and
 * new selection.
 */

protected void MoveFocus(int idx, int SupplyField, int mode)
{
    // For a mouse selection olddatum is -2, so the final check reports SelectChanged even when the
    // same record is clicked again, as long as CurSelect is not -2.
    int	olddatum = (mode == MOUSE_SELECT ? -2 : CurSelect);
    int	oldfield = CurField;

    int	recordcount = ListValues.NumRecords();

	// Out-of-range indexes clamp to the first or last record and keep the current field. On an
	// empty list idx becomes -1.
	if (idx	<	0) {
	    idx = 0;
	    SupplyField	= CurField;
	} else if (idx >= recordcount) {
	    idx = recordcount - 1;
	    SupplyField = CurField;
	}

        // With field selection on, a move without a field is ignored.
        if ((ListFlags	&	LIFieldSelection) != 0 && SupplyField == -1) {
	    	return;
	}

    	if (idx != CurSelect || ((ListFlags & LIFieldSelection) != 0 && SupplyField != CurField)) 	{
	    	// On an invalid list the new position is only recorded: nothing is drawn and no change
	    	// is reported.
	    	if (!ListValues.getValid()) {
		    	CurSelect = idx;
		    	CurField = SupplyField;
				return;
	    	}
	    int	oldselect = CurSelect;
	    int	oldfield_int = CurField;

		// The focus rectangle is erased while CurSelect still names the old cell, then redrawn at
		// the new one after ScrollRegions.
		HDC h = GetSavedDC();
		initbackground(h);
		KillFocusRect(h);

		CurSelect = idx;
		CurField  = SupplyField;
		ScrollRegions(FirstField);
		OutFocusRect(h);

		ReleaseSavedDC(h);

			// With Mark on, the rows are not redrawn here. Otherwise the old and new cells are
			// redrawn as fields (field selection or a single field) or as whole rows.
			if (!Mark)	{
           		if ( (ListFlags & LIFieldSelection) != 0 )	{
		     		if ( oldselect != -1 )	{
				  	RECT	bounder = GetBoundRect( oldselect, oldfield_int );
				  	drawit( bounder.left, bounder.top, bounder.getWidth(), bounder.getHeight());
			    	}

				RECT	bounder = GetBoundRect( idx, SupplyField);
				drawit( bounder.left, bounder.top, bounder.getWidth(), bounder.getHeight());
		    	} else if (NumFields() == 1) {
				int Field0 = 0;

            	if ( oldselect != -1 ) {
            		RECT bounder = GetBoundRect( oldselect, Field0);
					drawit( bounder.left, bounder.top, bounder.getWidth(), bounder.getHeight());
				}

            	RECT  bounder = GetBoundRect( idx, Field0);
		    	drawit( bounder.left, bounder.top, bounder.getWidth(), bounder.getHeight());
		    } else {
			    InvalidateItem(oldselect);
			    InvalidateItem(idx);
			}

			}
    }
    // drag selection does not report a change
    if (mode == DRAG_SELECT) {
	return;
    }

    if (CurSelect != olddatum	|| ((ListFlags & LIFieldSelection) != 0
	    && CurField != oldfield)) {
	SelectChanged(true);
    }
}


/**
 * Move the focus to the entry under the given point, or scroll the list
 * when drag selecting outside the entries.
 */

protected void DragFocusBox(Point p, int mode)
{
	// A negative hit means the point is outside the entries. -1 scrolls with ScrollDir 1, and any
	// other negative with ScrollDir 2.
	int hit = MatchBoxEntry(p);
	int hitField = MatchFieldClick(p);
	if ((ListFlags & LIDraggingSelect) != 0
	    && hit	<	0)
    	{
		ScrollDir = hit	==	-1 ? 1 : 2;
		if ((ListFlags & LIIsComboList) != 0)	{
         		RECT bounder = GetBoundRect(CurSelect, CurField );
         		drawit(  bounder.left, bounder.top, bounder.getWidth(), bounder.getHeight());
			// A combo list moves CurSelect just beyond the end it is scrolling toward: -1 or
			// NumRecords.
			CurSelect = ScrollDir == 1 ? -1 : ListValues.NumRecords();
		}

		MouseScrollList();

		return;
	}

	ScrollDir = 0;

	// ClaFlags 0x800 reports the target through SelectChangedTo instead of moving the focus.
	if ((ClaFlags & 0x800) != 0)	   		{
	    if (CurSelect != hit || ((ListFlags & LIFieldSelection) != 0 &&
		    CurField != hitField)) {
		SelectChangedTo(hit, hitField);
	    }
	} else {
	    MoveFocus(hit, hitField, mode);
	}
}

    /**
     * Compute the box rectangle and line metrics from the current size.
     */
protected void GetBoxInfo()
{
	// The box spans the component, less the scroll-bar height for the formatter's own scroll and
	// again for VCR or ClaFlags bit 1. For example, height 200 with a bar of 16 and both flags set
	// gives bottom 168. fontmetrics must already be set.
	Dimension dim = size();

		BoxInfo.Rect.top = 0;
		BoxInfo.Rect.left								= 0;
		BoxInfo.Rect.right		= dim.width;

		BoxInfo.Rect.bottom = dim.height;

		if (listBoxFormatter.HasOwnScroll) {
    	    BoxInfo.ScrollExtra = PREF_HSCROLL_BAR_HEIGHT;
	    	BoxInfo.Rect.bottom -= BoxInfo.ScrollExtra;
		} else {
		    BoxInfo.ScrollExtra = 0;
		}

		if ((ListFlags & LIHasVCR) != 0
		    || (ClaFlags & 1) != 0) {
    	    BoxInfo.Rect.bottom -= PREF_HSCROLL_BAR_HEIGHT;
		}

		if (LineSpacing != 0) {
		    BoxInfo.LineHeight = LineSpacing;
		} else {
		    BoxInfo.LineHeight = fontmetrics.getHeight();
		}

		BoxInfo.TextYOffset = fontmetrics.getAscent();

    	// A zero or negative size collapses to an empty rectangle rather than an inverted one.
    	if (BoxInfo.Rect.left >= BoxInfo.Rect.right ||
		    BoxInfo.Rect.top >= BoxInfo.Rect.bottom) {
		if (BoxInfo.Rect.left >= BoxInfo.Rect.right) {
		    BoxInfo.Rect.right = BoxInfo.Rect.left;
		}
		if (BoxInfo.Rect.top >= BoxInfo.Rect.bottom) {
		    BoxInfo.Rect.bottom = BoxInfo.Rect.top;
		}
    	}
}


/**
 * Recompute the layout and scrolling after a resize and redraw.
 */

protected		void		RedrawAfterSize()
{
	if (initialized)
	{
	       // GetBoxInfo must come first: CalcFirstMax reads the rectangle it sets, and may show or
	       // hide the vertical bar, whose width is then taken off the box.
	       GetBoxInfo();
	       CalcFirstMax();
	       if ( VertSB!=null && (ClaFlags & 2)	!= 0
		   	&& VertSB.isVisible()) {
			BoxInfo.Rect.right	-= PREF_VSCROLL_BAR_WIDTH;
	       }
	       	if (IsValidRecord(CurSelect))
	       	{
		    // Scrolls to the current record when it is off screen, or when the view runs past the
		    // last record.
		    if (SelectOffScreen() ||
			(FirstLine + LinesOnScreen > ListValues.NumRecords()
			    && CurSelect > 0))
		    {
		    	DoVScroll( Event.SCROLL_ABSOLUTE, CurSelect );
		    }
	    	}

		// FirstField is reset when fewer scrollable regions remain than before.
		if (FirstField > CalcMaxX())	{
	        	FirstField = 0;
	    	}
       		ScrollRegions( FirstField );

		if (HScrollHandle		!=	null)	{
			int left = BoxInfo.Rect.left;
			// The horizontal bar sits under the box, below any ScrollExtra band.
			HScrollHandle.reshape( left,
					BoxInfo.Rect.bottom + BoxInfo.ScrollExtra + 1,
					BoxInfo.Rect.right - left,
					PREF_HSCROLL_BAR_HEIGHT - 1);
		}
		MouseMove( -1 );
		if ( rasPaint )	{
			redraw();
	    }
	}
	// rasPaint is set even when not yet initialized, so later resizes redraw.
	rasPaint = true;
}

/**
 * Compute LinesOnScreen and FirstLineMax and set up the vertical scroll bar.
 */

protected void CalcFirstMax()
{
	int availableheight = BoxInfo.Rect.bottom - BoxInfo.Rect.top
	    - BoxInfo.HeaderHeight;

	// For example, Rect height 200, HeaderHeight 20 and EntryHeight 16 give 180/16 = 11 lines;
	// with 30 records FirstLineMax is 19 and the bar gets values (0,1,0,20).
	LinesOnScreen = availableheight / BoxInfo.EntryHeight;

	int numrecords = ListValues.NumRecords();

	if (numrecords > LinesOnScreen && availableheight >= 0) {
	    	// A box shorter than one entry still counts one line.
	    	if (LinesOnScreen == 0) {
			LinesOnScreen = 1;
	    	}
			FirstLineMax = numrecords - LinesOnScreen;

		if ((ClaFlags	&	2)	!= 0) {
	    	    VertSB.setValues(0, 1, 0, FirstLineMax + 1);
			if ((ClaFlags & 0x800) != 0) {
		    VertSB.setPageIncrement(1);
		    VertSB.setLineIncrement(1);
			}
			VertSB.show();
	   }
	   return;
	}
	// When every record fits, ClaFlags 0x800 keeps the bar with a 0..101 range; otherwise the bar
	// is hidden and zeroed.
	if ((ClaFlags & 2) != 0) {
	    if ((ClaFlags & 0x800) == 0) {
		VertSB.setValue(0);
	    }
			if ((ClaFlags & 0x800) != 0) {
		    VertSB.setValues(0, 1, 0, 101);
		    VertSB.show();
		    if ((ClaFlags & 0x800) != 0) {
			VertSB.setPageIncrement(1);
			VertSB.setLineIncrement(1);
		    }
			} else {
		    VertSB.hide();
		    VertSB.setValues(0, 1, 0, 0);
			}
	}
	FirstLineMax = 0;
}

/**
 * Highest index FirstField may take: regions beyond the fixed ones, minus one.
 */

protected				int		CalcMaxX()	{	int maxX = RegionList.ordinality() -
			listBoxFormatter.NumFixedRegions
			- 1;
			if (maxX < 0) {
			    maxX     = 0;
			}
			return maxX;	}

    /**
     * Subclass hooks: SelectChanged and SelectChangedTo report selection, MouseScrollList scrolls
     * during a drag using ScrollDir, and the Match methods hit-test a point.
     */
    protected abstract void SelectChanged( boolean mode );
    protected abstract void SelectChangedTo( int idx, int editfieldno );
    protected abstract void MouseScrollList();
    /**
     * MatchBoxEntry returns a record index, or a negative value outside the entries, which
     * DragFocusBox turns into drag scrolling.
     */
    protected abstract int		MatchBoxEntry( Point p );
    protected abstract int		MatchFieldClick( Point p );

    /**
     * reformat rebuilds the layout after a column drag, ScrollRegions applies a horizontal scroll
     * position, and DoVScroll scrolls vertically.
     */
    protected abstract void reformat();
    protected abstract void ScrollRegions( int SupplyField );
    protected abstract void		MouseMove( int registeredClick );

    protected abstract boolean SelectOffScreen();
    protected abstract void DoVScroll( int code, int thumbpos );


};
