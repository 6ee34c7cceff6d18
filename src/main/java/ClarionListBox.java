import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Point;
import java.awt.Scrollbar;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * The list box control. Its columns come from a format string, its records from the server in
 * messages, and every user action goes back to the server as an event (see the README for the
 * parameters, the messages and the events).
 */
public class ClarionListBox extends CLBPaint implements Notifiable
{
    /**
     * The records as the server sent them; ListValues is this, or a TreeContents over it.
     */
    ListContents	Data;
    TreeContents	Tree;
    /**
     * 1-based data field holding each record's tree level (0 when tree mode is off), and the level
     * shown as the root. Without an E message the format's tree field ('T') names the field.
     */
    int				TreeField, TreeStart;
    boolean			TreeGiven = false;

    /**
     * Selection and first line given in the current block; applied on END.
     */
    int				NewSelect = -1, NewField = -1, NewFirst = -1;

    boolean			initSent = false;
    int				DownSelect;
    CLTimeout		ScrollTimer;

    public static final int SCROLL_DELAY = 100;
    public static final int SCROLL_TIMER = 1;

    public ClarionListBox()
    {
	TempStr = new StringBuffer();
	CLBPainter = this;
	BoxInfo = new ListBoxRegion();
	Data = new ListContents(this);
	ListValues = Data;
	RecsSelected = new ToggleBitSet();
	FocusRect = new RECT();
	MouseEntry = new int[3];
	MouseField = new int[3];
	MouseZone = new char[3];
	for (int i = 0; i < 3; i++) {
	    MouseEntry[i] = -1;
	    MouseField[i] = -1;
	    MouseZone[i] = LISTZONEnowhere;
	}
	CurSelect = -1;
	CurField = 0;
	PREF_VSCROLL_BAR_WIDTH = 16;
	PREF_HSCROLL_BAR_HEIGHT = 16;
    }

    /*
     * Dialog units: a quarter of the average character width across, an eighth of the line
     * height down.
     */
    public int DLGTOLOCALX(int x)
    {
	return (x * BoxInfo.averageCharWidth + 2) / 4;
    }

    public int DLGTOLOCALY(int y)
    {
	return (y * BoxInfo.LineHeight + 4) / 8;
    }

    public int LOCALTODLGX(int x)
    {
	return (x * 4 + BoxInfo.averageCharWidth / 2) / BoxInfo.averageCharWidth;
    }

    public int LOCALTODLGY(int y)
    {
	return (y * 8 + BoxInfo.LineHeight / 2) / BoxInfo.LineHeight;
    }

    public void init()
    {
	super.init();
	if (!gotArgs) {
	    paramFormatString = getParameter("FormatString");
	    paramProperties = getParameter("Properties");
	    if (paramProperties != null) {
		ClaFlags = Integer.parseInt(paramProperties.trim());
	    }
	    if (getParameter("FieldSelection") != null) {
		ListFlags |= LIFieldSelection;
	    }
	    String s = getParameter("NumFields");
	    NumberOfFields = (s != null) ? Integer.parseInt(s.trim()) : 1;

	    // A list is white unless the page gives BackColor.
	    if (backColor == null) {
		setBackground(Color.white);
	    }
	    fontcolor = getForeground();
	    FontInfo fi = Utility.ProcessFontInfo(getParameter("FontInfo"), fontcolor);
	    if (fi != null) {
		font = fi.font;
		fontcolor = fi.color;
	    } else {
		font = getFont();
		if (font == null) {
		    font = new Font("Dialog", Font.PLAIN, 12);
		}
	    }
	    selectBkColor = ParamColor("SelectBackColor", new Color(0, 0, 128));
	    selectFgColor = ParamColor("SelectForeColor", Color.white);
	    barcolor = ParamColor("BarColor", Utility.COLOR_BTNSHADOW);

	    s = getParameter("Icons");
	    if (s != null) {
		IconHash = new Hashtable();
		DataIOApplet.getAssetManager().setApplet(getRealApplet());
		Tokenizer tk = new Tokenizer(s, '|');
		String name;
		for (int i = 1; (name = tk.nextToken()) != null; i++) {
		    java.awt.Image img = DataIOApplet.getAssetManager().getImage(name);
		    if (img != null) {
			IconHash.put(new Integer(i), img);
		    }
		}
	    }

	    if ((ClaFlags & 2) != 0) {
		VertSB = new Scrollbar(Scrollbar.VERTICAL);
		add(VertSB);
		VertSB.hide();
	    }
	    // The single-field layout scrolls its one region with this bar, so it always exists;
	    // it is shown with ClaFlags bit 1.
	    HScrollHandle = new Scrollbar(Scrollbar.HORIZONTAL);
	    if ((ClaFlags & 1) != 0) {
		add(HScrollHandle);
	    }
	    listBoxFormatter = new ListBoxFormatter(this);
	    listBoxFormatter.NumFields = NumberOfFields;
	    gotArgs = true;
	}
	SetFont(font);
	paintState = 1;
    }

    private Color ParamColor(String name, Color dflt)
    {
	String s = getParameter(name);
	Color c = (s != null) ? Utility.convertRGB(s) : null;
	return (c != null) ? c : dflt;
    }

    /**
     * The font sets the line metrics and the dialog units, so the format is laid out again.
     */
    void SetFont(Font f)
    {
	font = f;
	setFont(font);
	fontmetrics = getFontMetrics(font);
	BoxInfo.font = font;
	BoxInfo.fontmetrics = fontmetrics;
	BoxInfo.LineHeight = (LineSpacing != 0) ? LineSpacing : fontmetrics.getHeight();
	BoxInfo.TextYOffset = fontmetrics.getAscent();
	BoxInfo.averageCharWidth = (fontmetrics.stringWidth(
	    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz") / 26 + 1) / 2;
	if (BoxInfo.averageCharWidth == 0) {
	    BoxInfo.averageCharWidth = 1;
	}
	MakeWinApi();
	SetFormat(paramFormatString);
    }

    /**
     * The drawing context reads the component's Graphics, font and colours, so it is made once the
     * component has a peer and again when they change.
     */
    void MakeWinApi()
    {
	java.awt.Graphics g = getGraphics();
	if (g != null) {
	    g.dispose();
	    winapi = new WinApi(this);
	}
    }

    public void addNotify()
    {
	super.addNotify();
	if (font != null) {
	    MakeWinApi();
	    if (initialized) {
		Refresh();
	    }
	}
    }

    /**
     * Lays out a new format string (or the default columns when it is missing or invalid).
     */
    void SetFormat(String format)
    {
	paramFormatString = format;
	// the default columns share the box's width
	GetBoxInfo();
	DefaultTabString = format == null || format.length() == 0
	    || listBoxFormatter.ValidTabString(Utility.toNullTerminated(format), 0) != 0;
	listBoxFormatter.SetFormat(format);
	RegionList = listBoxFormatter.RegionList;
	AllFields = listBoxFormatter.AllFields;
	AutoTreeField = null;
	for (int i = 0; i < AllFields.ordinality(); i++) {
	    FieldInfo fi = (FieldInfo) AllFields.item(i);
	    if ((fi.flags & FieldRegion.LRFtree) != 0 && AutoTreeField == null) {
		AutoTreeField = fi;
	    }
	}
	if (!TreeGiven) {
	    TreeField = (AutoTreeField != null) ? AutoTreeField.TreeField : 0;
	}
	for (int i = 0; i < RegionList.ordinality(); i++) {
	    ((RegionInfo) RegionList.item(i)).CreateScroll(this, BoxInfo);
	}
	if (CurField >= AllFields.ordinality()) {
	    CurField = 0;
	}
	FirstField = 0;
	if (initialized) {
	    Refresh();
	}
    }

    public synchronized void start()
    {
	super.start();
	// The init request asks for the data; ClarionAppletManager may hold it until every list box
	// of the page has asked.
	if (!initSent) {
	    initSent = true;
	    Send("I");
	}
    }

    public void reshape(int x, int y, int width, int height)
    {
	super.reshape(x, y, width, height);
	if (BoxInfo != null && listBoxFormatter != null) {
	    Refresh();
	}
    }

    void PlaceVertSB()
    {
	if (VertSB != null) {
	    VertSB.reshape(size().width - PREF_VSCROLL_BAR_WIDTH, 0, PREF_VSCROLL_BAR_WIDTH,
		BoxInfo.Rect.bottom + BoxInfo.ScrollExtra);
	    if (FirstLineMax > 0) {
		VertSB.setValue(FirstLine);
	    }
	}
    }

    /*------------------------------------------------------------- server messages ----------*/

    public synchronized boolean Receive(String data)
    {
	if (data.equals("START")) {
	    if (Tree != null) {
		ListValues = Tree.Unhook();
		Tree = null;
	    }
	    Data.setValid(false);
	    return true;
	}
	if (data.equals("END")) {
	    ShowData();
	    return true;
	}
	if (super.Receive(data)) {
	    return true;
	}
	String val = data.length() > 2 ? data.substring(2) : "";
	java.util.StringTokenizer st = new java.util.StringTokenizer(val);
	Tokenizer tk;
	switch (data.charAt(0)) {
	case 'N': // N records fields
	    int records = Integer.parseInt(st.nextToken());
	    Data.Setup(records, Integer.parseInt(st.nextToken()));
	    RecsSelected = new ToggleBitSet();
	    break;
	case 'R': // R|record|field1|field2...
	    Data.SetBufferData(data);
	    break;
	case 'I': // I|record|field1|field2...
	    tk = new Tokenizer(data, '|');
	    tk.nextToken();
	    Data.InsertData(Integer.parseInt(tk.nextToken()), tk);
	    break;
	case 'D': // D record
	    int rec = Integer.parseInt(st.nextToken());
	    Data.DeleteData(rec, rec);
	    break;
	case 'T': // T|where|field1|field2...  where -1: at the bottom, -2: at the top, else record
	    tk = new Tokenizer(data, '|');
	    tk.nextToken();
	    Data.InsertTB(Integer.parseInt(tk.nextToken()), tk);
	    break;
	case 'S': // S record [field]
	    NewSelect = Integer.parseInt(st.nextToken());
	    NewField = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : CurField;
	    break;
	case 'L': // L first line shown
	    NewFirst = Integer.parseInt(st.nextToken());
	    break;
	case 'W': // W format string
	    SetFormat(val);
	    break;
	case 'F': // F typeface,size,colour,style
	    FontInfo fi = Utility.ProcessFontInfo(val, fontcolor);
	    fontcolor = fi.color;
	    SetFont(fi.font);
	    break;
	case 'E': // E levelfield [startlevel]; E 0 turns tree mode off
	    TreeField = Integer.parseInt(st.nextToken());
	    TreeGiven = true;
	    TreeStart = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
	    break;
	case 'M': // M 1 or M 0: marking on or off
	    Mark = Integer.parseInt(st.nextToken()) != 0;
	    RecsSelected = new ToggleBitSet();
	    break;
	default:
	    return false;
	}
	return true;
    }

    /**
     * End of a block: the data is valid again, the tree is built over it, the selection and first
     * line the block gave are applied, and the list is drawn.
     */
    void ShowData()
    {
	Data.setValid(true);
	if (TreeField > 0 && Data.NumRecords() > 0) {
	    Tree = new TreeContents(this, Data, TreeField - 1, TreeStart);
	    ListValues = Tree.Hook(Data);
	}
	if (NewSelect != -1) {
	    CurSelect = VisibleRecord(NewSelect);
	    CurField = NewField;
	    NewSelect = -1;
	}
	if (CurSelect >= ListValues.NumRecords()) {
	    CurSelect = ListValues.NumRecords() - 1;
	}
	if (NewFirst != -1) {
	    FirstLine = VisibleRecord(NewFirst);
	    NewFirst = -1;
	}
	MakeWinApi();
	// The list shows its loading message until records have come.
	if (winapi == null || Data.NumRecords() < 0) {
	    return;
	}
	initialized = true;
	paintState = 2;
	Refresh();
    }

    /**
     * Layout, scrolling and drawing after the size or the rows changed; a first line past the
     * last full page is pulled back.
     */
    void Refresh()
    {
	RedrawAfterSize();
	if (initialized && FirstLine > FirstLineMax) {
	    DoVScroll(Event.SCROLL_ABSOLUTE, FirstLineMax);
	}
	PlaceVertSB();
    }

    /**
     * The row showing a record of the data; with a tree this expands the record's parents.
     */
    int VisibleRecord(int record)
    {
	if (Tree != null && record >= 0) {
	    refInt r = new refInt(record);
	    Tree.MakeVisible(r);
	    return r.i;
	}
	return record;
    }

    /*------------------------------------------------------------- CLBPaint's rules ---------*/

    protected int MatchBoxEntry(Point p)
    {
	int top = BoxInfo.Rect.top + BoxInfo.HeaderHeight;
	if (p.y < top) {
	    return -1;
	}
	if (p.y >= BoxInfo.Rect.bottom) {
	    return -2;
	}
	int entry = FirstLine + (p.y - top) / BoxInfo.EntryHeight;
	if (entry >= ListValues.NumRecords()) {
	    return -2;
	}
	return entry;
    }

    protected int MatchFieldClick(Point p)
    {
	int top = BoxInfo.Rect.top + BoxInfo.HeaderHeight;
	boolean header = p.y < top;
	int rowy = header ? 0 : (p.y - top) % BoxInfo.EntryHeight;
	for (int i = 0; i < RegionList.ordinality(); i++) {
	    RegionInfo ri = (RegionInfo) RegionList.item(i);
	    if (ri.LeftMargin == NotDisplayed || p.x < ri.LeftMargin || p.x >= ri.LeftMargin + ri.Width) {
		continue;
	    }
	    for (int j = ri.FirstItem; j < ri.LastItem; j++) {
		FieldInfo fi = (FieldInfo) AllFields.item(j);
		int left = ri.LeftMargin + fi.fieldrect.left - ri.Origin;
		int right = ri.LeftMargin + fi.fieldrect.right
		    - ((fi.flags & FieldRegion.LRFbindtoright) != 0 ? 0 : ri.Origin);
		if (p.x >= left && p.x < right
		    && (header || (rowy >= fi.fieldrect.top && rowy < fi.fieldrect.bottom))) {
		    return j;
		}
	    }
	}
	return -1;
    }

    /**
     * Reports the selection; a selection the user moved is also scrolled into view.
     */
    protected void SelectChanged(boolean mode)
    {
	if (SelectOffScreen()) {
	    DoVScroll(Event.SCROLL_ABSOLUTE,
		CurSelect < FirstLine ? CurSelect : CurSelect - LinesOnScreen + 1);
	}
	if (mode && IsValidRecord(CurSelect)) {
	    SendSelection(ListValues.RealRecord(CurSelect), CurField);
	}
    }

    /**
     * With ClaFlags 0x800 the server moves the selection: the wanted one is only reported.
     */
    protected void SelectChangedTo(int idx, int editfieldno)
    {
	int rec = idx;
	if (idx >= 0 && idx < ListValues.NumRecords()) {
	    rec = ListValues.RealRecord(idx);
	} else if (idx >= ListValues.NumRecords()) {
	    rec = Data.NumRecords() + idx - ListValues.NumRecords();
	}
	SendSelection(rec, editfieldno);
    }

    void SendSelection(int rec, int field)
    {
	if ((ListFlags & LIFieldSelection) != 0) {
	    SendEvent("C" + rec + "," + field);
	} else {
	    SendEvent("C" + rec);
	}
    }

    protected boolean SelectOffScreen()
    {
	if (!IsValidRecord(CurSelect)) {
	    return false;
	}
	return CurSelect < FirstLine || CurSelect >= FirstLine + LinesOnScreen;
    }

    /**
     * Vertical scrolling by java.awt.Event's scroll ids; SCROLL_ABSOLUTE takes the first line.
     * With ClaFlags 0x800 the records past the loaded ones are asked for (U before the first,
     * D after the last) and the server scrolls them in.
     */
    protected void DoVScroll(int code, int thumbpos)
    {
	int page = Math.max(LinesOnScreen, 1);
	int wanted = FirstLine;
	switch (code) {
	case Event.SCROLL_LINE_UP:
	    wanted--;
	    break;
	case Event.SCROLL_LINE_DOWN:
	    wanted++;
	    break;
	case Event.SCROLL_PAGE_UP:
	    wanted -= page;
	    break;
	case Event.SCROLL_PAGE_DOWN:
	    wanted += page;
	    break;
	case Event.SCROLL_ABSOLUTE:
	    wanted = thumbpos;
	    break;
	case Event.SCROLL_BEGIN:
	    wanted = 0;
	    break;
	case Event.SCROLL_END:
	    wanted = FirstLineMax;
	    break;
	}
	if ((ClaFlags & 0x800) != 0 && code != Event.SCROLL_ABSOLUTE) {
	    if (wanted < 0) {
		SendEvent("U" + (-wanted));
	    } else if (wanted > FirstLineMax) {
		SendEvent("D" + (wanted - FirstLineMax));
	    }
	}
	wanted = Math.max(0, Math.min(wanted, FirstLineMax));
	if (VertSB != null && FirstLineMax > 0) {
	    VertSB.setValue(wanted);
	}
	if (wanted != FirstLine) {
	    FirstLine = wanted;
	    MouseMove(-1);
	    if (rasPaint) {
		redraw();
	    }
	}
    }

    /**
     * Lays the regions out from the left: the fixed ones always, the scrolled ones from the
     * SupplyField'th on; a region not shown gets LeftMargin -1. Under field selection the regions
     * scroll until the current field's region shows.
     */
    protected void ScrollRegions(int SupplyField)
    {
	int old = FirstField;
	FirstField = Math.max(0, Math.min(SupplyField, CalcMaxX()));
	LayoutRegions();
	if ((ListFlags & LIFieldSelection) != 0 && CurField >= 0 && CurField < NumFields()) {
	    int reg = RegionOfField(CurField);
	    RegionInfo ri = (RegionInfo) RegionList.item(reg);
	    int pos = ScrolledIndex(reg);
	    if (pos >= 0 && pos < FirstField) {
		FirstField = pos;
		LayoutRegions();
	    }
	    while (pos > FirstField && (ri.LeftMargin == NotDisplayed
		    || ri.LeftMargin + ri.Width > BoxInfo.Rect.right)) {
		FirstField++;
		LayoutRegions();
	    }
	}
	if (HScrollHandle != null && (((RegionInfo) RegionList.item(0)).LRflags & LRsinglescrollbar) == 0) {
	    HScrollHandle.setValues(FirstField, 1, 0, CalcMaxX() + 1);
	}
	if (FirstField != old && initialized && rasPaint) {
	    redraw();
	}
    }

    private void LayoutRegions()
    {
	int x = BoxInfo.Rect.left;
	int scrolled = 0;
	for (int i = 0; i < RegionList.ordinality(); i++) {
	    RegionInfo ri = (RegionInfo) RegionList.item(i);
	    boolean fixed = (ri.flags & FieldRegion.LRFfixed) != 0 || (ri.LRflags & LRemptyregion) != 0;
	    if ((!fixed && scrolled++ < FirstField) || (x >= BoxInfo.Rect.right && ri.Width != 0)) {
		ri.LeftMargin = NotDisplayed;
	    } else {
		ri.LeftMargin = x;
		x += ri.Width;
	    }
	    ri.MoveScrollBar(BoxInfo);
	}
	listBoxFormatter.EntryWidth = x;
    }

    private int RegionOfField(int field)
    {
	for (int i = 0; i < RegionList.ordinality(); i++) {
	    RegionInfo ri = (RegionInfo) RegionList.item(i);
	    if (ri.FirstItem <= field && field < ri.LastItem) {
		return i;
	    }
	}
	return 0;
    }

    /**
     * The region's place among the scrolled ones, -1 for a fixed region.
     */
    private int ScrolledIndex(int region)
    {
	int n = 0;
	for (int i = 0; i < RegionList.ordinality(); i++) {
	    RegionInfo ri = (RegionInfo) RegionList.item(i);
	    boolean fixed = (ri.flags & FieldRegion.LRFfixed) != 0 || (ri.LRflags & LRemptyregion) != 0;
	    if (i == region) {
		return fixed ? -1 : n;
	    }
	    if (!fixed) {
		n++;
	    }
	}
	return -1;
    }

    /**
     * After a column drag: the fields follow the new region widths, the regions are laid out
     * again, and the rebuilt format string goes to the server.
     */
    protected void reformat()
    {
	for (int i = 0; i < RegionList.ordinality(); i++) {
	    ((RegionInfo) RegionList.item(i)).ExtendFields(AllFields);
	}
	ScrollRegions(FirstField);
	redraw();
	listBoxFormatter.BuildTabString();
	if (!DefaultTabString) {
	    paramFormatString = TempStr.toString();
	    SendEvent("R" + URLEncoder.encode(paramFormatString));
	}
    }

    /**
     * The entry, field and zone under the mouse, kept for a button down, a move or a button up
     * (MIdown, MImove, MIup); -1 refreshes the move slot after the layout changed.
     */
    protected void MouseMove(int registeredClick)
    {
	int slot = (registeredClick < 0) ? MImove : registeredClick;
	Point p = new Point(current_mouse_x, current_mouse_y);
	int entry = MatchBoxEntry(p);
	int field = MatchFieldClick(p);
	char zone;
	if (entry == -1 && p.y >= BoxInfo.Rect.top) {
	    zone = LISTZONEheader;
	} else if (entry < 0) {
	    zone = LISTZONEnowhere;
	} else if (p.x >= listBoxFormatter.EntryWidth) {
	    zone = LISTZONEright;
	} else if (field < 0) {
	    zone = LISTZONEnowhere;
	} else {
	    zone = FieldZone(entry, field, p.x);
	}
	MouseEntry[slot] = entry;
	MouseField[slot] = field;
	MouseZone[slot] = zone;
    }

    /**
     * Zone within a field: the tree's expand box or lines, the icon, or the text.
     */
    private char FieldZone(int entry, int field, int x)
    {
	FieldInfo fi = (FieldInfo) AllFields.item(field);
	RegionInfo ri = (RegionInfo) RegionList.item(RegionOfField(field));
	int left = ri.LeftMargin + fi.fieldrect.left - ri.Origin;
	if (Tree != null && fi == AutoTreeField) {
	    int level = Tree.GetTreeLevel(entry);
	    if (level > 0) {
		int width = fi.GetTreeIndent(entry) / level;
		char zone = Tree.HitTest(Tree.RealRecord(entry), x - left, width, fi.flags2);
		if (zone != LISTZONEnowhere) {
		    return zone;
		}
		left += fi.GetTreeIndent(entry);
	    }
	}
	if ((fi.flags & FieldRegion.LRFicon) != 0 && IconHash != null
	    && x < left + BoxInfo.LineHeight) {
	    return LISTZONEicon;
	}
	return LISTZONEfield;
    }

    /**
     * While drag selecting outside the entries, the list scrolls one line in ScrollDir each
     * SCROLL_DELAY ms and the selection follows to the first or last line shown.
     */
    protected void MouseScrollList()
    {
	if (ScrollTimer == null) {
	    ScrollTimer = new CLTimeout(this, SCROLL_DELAY, false, SCROLL_TIMER);
	}
    }

    public void timedout(int id)
    {
	ScrollTimer = null;
	if (ScrollDir == 0 || (ListFlags & LIDraggingSelect) == 0 || !initialized) {
	    return;
	}
	DoVScroll(ScrollDir == 1 ? Event.SCROLL_LINE_UP : Event.SCROLL_LINE_DOWN, 0);
	int line = (ScrollDir == 1) ? FirstLine : FirstLine + LinesOnScreen - 1;
	if ((ClaFlags & 0x800) == 0) {
	    MoveFocus(line, CurField, DRAG_SELECT);
	}
	MouseScrollList();
    }

    /*------------------------------------------------------------- the user ---------------*/

    public boolean mouseDown(Event evt, int x, int y)
    {
	requestFocus();
	if (!initialized) {
	    return true;
	}
	current_mouse_x = x;
	current_mouse_y = y;
	long now = evt.when;
	boolean dbl = now - lastMouseDown < DOUBLE_CLICK_TIME
	    && Math.abs(x - DCx) <= MOUSE_DBLCLICK_RANGE
	    && Math.abs(y - DCy) <= MOUSE_DBLCLICK_RANGE
	    && lastDoubleClick != lastMouseDown;
	lastMouseDown = now;
	DCx = x;
	DCy = y;

	for (int i = 0; i < RegionList.ordinality(); i++) {
	    RegionInfo ri = (RegionInfo) RegionList.item(i);
	    // Every region's edge has a grip in the strip of the regions' own scroll bars; elsewhere
	    // only a resizable region's edge can be dragged.
	    if (ri.hittest(x, listBoxFormatter.HasOwnScroll && y >= BoxInfo.Rect.bottom) == 1) {
		ColDragging = ri;
		ColDragLimit = ri.LeftMargin;
		drawdragrect(ri.GetDragPos(x));
		return true;
	    }
	}

	MouseMove(MIdown);
	int entry = MouseEntry[MIdown];
	if (entry < 0) {
	    return true;
	}
	if (dbl) {
	    lastDoubleClick = now;
	    SendEvent("N" + ListValues.RealRecord(entry));
	    return true;
	}
	if (MouseZone[MIdown] == LISTZONEexpandbox) {
	    ToggleTree(entry);
	    return true;
	}
	if (Mark) {
	    RecsSelected.toggle(entry);
	    InvalidateItem(entry);
	    SendEvent("M" + ListValues.RealRecord(entry) + "," + (RecsSelected.get(entry) ? 1 : 0));
	}
	ListFlags |= LIDraggingSelect;
	DragFocusBox(new Point(x, y), MOUSE_SELECT);
	DownSelect = CurSelect;
	return true;
    }

    public boolean mouseDrag(Event evt, int x, int y)
    {
	current_mouse_x = x;
	current_mouse_y = y;
	if (ColDragging != null) {
	    drawdragrect(ColDragLast);
	    drawdragrect(((RegionInfo) ColDragging).GetDragPos(x));
	} else if ((ListFlags & LIDraggingSelect) != 0) {
	    MouseMove(MImove);
	    DragFocusBox(new Point(x, y), DRAG_SELECT);
	}
	return true;
    }

    public boolean mouseUp(Event evt, int x, int y)
    {
	current_mouse_x = x;
	current_mouse_y = y;
	if (ColDragging != null) {
	    drawdragrect(ColDragLast);
	    CompleteDrag(((RegionInfo) ColDragging).GetDragPos(x));
	} else if ((ListFlags & LIDraggingSelect) != 0) {
	    ListFlags &= ~LIDraggingSelect;
	    ScrollDir = 0;
	    if (CurSelect != DownSelect && (ClaFlags & 0x800) == 0) {
		SelectChanged(true);
	    }
	}
	if (initialized) {
	    MouseMove(MIup);
	}
	return true;
    }

    public boolean mouseMove(Event evt, int x, int y)
    {
	current_mouse_x = x;
	current_mouse_y = y;
	if (initialized) {
	    MouseMove(MImove);
	}
	return true;
    }

    /**
     * Expands or contracts the tree at a row and tells the server.
     */
    void ToggleTree(int entry)
    {
	CurSelect = Tree.Toggle(entry, CurSelect);
	int rec = Tree.RealRecord(entry);
	SendEvent("T" + rec + "," + (Tree.ExpandState(entry) == 1 ? 1 : 0));
	Refresh();
    }

    public boolean keyDown(Event evt, int key)
    {
	if (!initialized) {
	    return super.keyDown(evt, key);
	}
	int page = Math.max(LinesOnScreen, 1);
	int target;
	switch (key) {
	case Event.UP:
	    target = CurSelect - 1;
	    break;
	case Event.DOWN:
	    target = CurSelect + 1;
	    break;
	case Event.PGUP:
	    target = CurSelect - page;
	    break;
	case Event.PGDN:
	    target = CurSelect + page;
	    break;
	case Event.HOME:
	    if ((ClaFlags & 0x800) != 0) {
		SendEvent("B0");
		return true;
	    }
	    target = 0;
	    break;
	case Event.END:
	    if ((ClaFlags & 0x800) != 0) {
		SendEvent("B100");
		return true;
	    }
	    target = ListValues.NumRecords() - 1;
	    break;
	case LDBLCLK_ALERTKEY: // Ctrl-E accepts like a double click
	    if (IsValidRecord(CurSelect)) {
		SendEvent("N" + ListValues.RealRecord(CurSelect));
	    }
	    return true;
	case Event.LEFT:
	case Event.RIGHT:
	    if ((ListFlags & LIFieldSelection) == 0) {
		return super.keyDown(evt, key);
	    }
	    int field = CurField + (key == Event.LEFT ? -1 : 1);
	    if (field < 0 || field >= NumFields()) {
		return true;
	    }
	    if ((ClaFlags & 0x800) != 0) {
		SelectChangedTo(CurSelect, field);
	    } else {
		MoveFocus(CurSelect, field, KEY_SELECT);
	    }
	    return true;
	default:
	    return super.keyDown(evt, key);
	}
	if ((ClaFlags & 0x800) != 0) {
	    SelectChangedTo(target, CurField);
	} else {
	    MoveFocus(target, CurField, KEY_SELECT);
	}
	return true;
    }

    public boolean gotFocus(Event evt, Object what)
    {
	focussed = true;
	ListFlags |= LIListHasFocus;
	if (initialized && isShowing()) {
	    redraw();
	}
	return true;
    }

    public boolean lostFocus(Event evt, Object what)
    {
	focussed = false;
	ListFlags &= ~LIListHasFocus;
	if (initialized && isShowing()) {
	    redraw();
	}
	return true;
    }

    public boolean handleEvent(Event evt)
    {
	if (super.handleEvent(evt)) {
	    return true;
	}
	if (evt.id >= Event.SCROLL_LINE_UP && evt.id <= Event.SCROLL_END && initialized) {
	    int value = ((Integer) evt.arg).intValue();
	    if (evt.target == VertSB) {
		// With ClaFlags 0x800 and all loaded records on screen, the bar is the position in
		// the server's list, 0 to 100.
		if ((ClaFlags & 0x800) != 0 && FirstLineMax == 0
		    && evt.id == Event.SCROLL_ABSOLUTE) {
		    SendEvent("B" + value);
		} else {
		    DoVScroll(evt.id, value);
		}
		return true;
	    }
	    if (evt.target == HScrollHandle) {
		RegionInfo ri = (RegionInfo) RegionList.item(0);
		if ((ri.LRflags & LRsinglescrollbar) != 0) {
		    ri.ProcessScroll(evt, BoxInfo);
		} else {
		    int f = FirstField;
		    if (evt.id == Event.SCROLL_ABSOLUTE) {
			f = value;
		    } else if (evt.id == Event.SCROLL_LINE_UP || evt.id == Event.SCROLL_PAGE_UP) {
			f--;
		    } else {
			f++;
		    }
		    ScrollRegions(f);
		}
		return true;
	    }
	}
	return false;
    }
}
