/*
 * Holds a row or column of ClarionTabButton children, lays them out along one edge and paints them
 * itself, since each button is hidden when it is added. ProcessCommand appends each new tab to the
 * tabs vector just after the previous one. RecalculateAll then measures all tabs in a first pass,
 * and in a second pass gives them a common thickness and places them one after another, keeping
 * xPos, yPos and the tab-area size for paint. Selection goes through setTab, which deselects the
 * old tab, selects the new one and repaints. Events are offered to the tabs in order until one
 * takes them.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

public class ClarionTabControl extends ClarionContainer {
    /**
     * Padding added before the first tab along the row or column.
     */
    private static final int TAB_MOVEX = 2;

    private static final int TAB_MOVEY = 2;

    public static final int O_RIGHT = 0;

    public static final int O_UP = 1;

    public static final int O_DOWN = 2;

    public static final int O_INVERTED = 3;

    /**
     * Tab locations, set from the Location parameter by setLocation.
     */
    public static final int L_ABOVE = 0;

    public static final int L_RIGHT = 1;

    public static final int L_LEFT = 2;

    public static final int L_BELOW = 3;

    /**
     * Tabs in the order they were added; this order gives the indexes used by setTab(int) and by
     * the FirstTab parameter.
     */
    private Vector tabs;

    private ClarionTabButton selectedTab;

    /**
     * Size of the area taken by all tabs, set by RecalculateAll.
     */
    private int tabAreaHeight;

    private int tabAreaWidth;

    /**
     * Running placement position; across the row or column it stays at the start of the tab area,
     * which paint uses for the separator line.
     */
    private int xPos;

    private int yPos;

    /**
     * Horizontal shift applied to the bounds in paint; only the left location sets it.
     */
    private int startXPos;

    private int startYPos;

    private int Location;

    private int Orientation;

    public int getTabLocation() {
        return this.Location;
    }

    public int getOrientation() {
        return this.Orientation;
    }

    public ClarionTabControl() {
        argBase = "tab";
        this.tabs = new Vector();
    }

    /**
     * Location and orientation are set before the first tab is selected and before the final
     * RecalculateAll. A missing FirstTab means tab 0, and a non-numeric value makes parseInt
     * throw.
     */
    public void init() {
        int firstTab;
        String s;
        super.init();
        s = getParameter("FontInfo");
        if (s != null)
            setFontInfo(Utility.ProcessFontInfo(s, getForeground()));
        setLocation(getParameter("Location"));
        setOrientation(getParameter("Orientation"));
        firstTab = 0;
        s = getParameter("FirstTab");
        if (s != null)
            firstTab = Integer.parseInt(s);
        // Picks an initial tab only if children were already added and none is selected yet.
        if (!this.tabs.isEmpty() && this.selectedTab == null)
            setTab(firstTab);
        RecalculateAll();
    }

    public String getParameter(DataIOApplet app, String s) {
        return super.getParameter(app, s);
    }

    public void setTab(int index) {
        // An index at or past the tab count is ignored.
        if (index < this.tabs.size())
            setTab((ClarionTabButton) this.tabs.elementAt(index));
    }

    /**
     * Null deselects the current tab and leaves none selected.
     */
    public void setTab(ClarionTabButton tab) {
        if (this.selectedTab != null)
            this.selectedTab.DeSelect();
        this.selectedTab = tab;
        if (this.selectedTab != null)
            this.selectedTab.Select();
        repaint();
    }

    public void setFontInfo(FontInfo fontInfo) {
        setFont(fontInfo.font);
        this.foreColor = fontInfo.color;
        setForeground(this.foreColor);
        RecalculateAll();
    }

    /**
     * Returns the point one pixel past the given tab along the row or column: a tab at (2,2) sized
     * 52 by 18, located above, gives (55,2).
     */
    public Point NextTabPos(DataIOApplet tab) {
        Point pos;
        Dimension size;
        pos = tab.location();
        size = tab.size();
        switch (this.Location) {
        case L_LEFT:
        case L_RIGHT:
            pos.y += size.height + 1;
            break;
        case L_ABOVE:
        case L_BELOW:
            pos.x += size.width + 1;
            break;
        }
        return pos;
    }

    /**
     * Returns at once until the first tab is added, so calls from setters made before then do
     * nothing.
     */
    public void RecalculateAll() {
        int i;
        if (this.tabs.isEmpty())
            return; // Not yet set up
        tabAreaWidth = tabAreaHeight = 0;
        xPos = yPos = 0;
        // First pass: along the row or column the tab sizes add up, and across it the largest size
        // wins.
        for (i = 0; i < this.tabs.size(); i++) {
            ClarionTabButton b;
            Dimension size;
            b = (ClarionTabButton) this.tabs.elementAt(i);
            size = b.getSize(this);
            switch (this.Location) {
            case L_LEFT:
            case L_RIGHT:
                if (size.width > this.tabAreaWidth)
                    this.tabAreaWidth = size.width;
                if (this.Location == L_LEFT) {
                    // A left-located row starts at the control width minus the tab-area width,
                    // never below 0, and is recomputed each time the width maximum grows.
                    this.xPos = this.size().width - this.tabAreaWidth;
                    if (this.xPos < 0)
                        this.xPos = 0;
                }
                this.tabAreaHeight += size.height;
                break;
            case L_ABOVE:
            case L_BELOW:
                this.tabAreaWidth += size.width;
                if (size.height > this.tabAreaHeight)
                    this.tabAreaHeight = size.height;
                if (this.Location == L_ABOVE) {
                    // An above-located row sits at the bottom of the control: a control height of
                    // 100 and a tab height of 18 give yPos 82.
                    yPos = this.size().height - this.tabAreaHeight;
                    if (this.yPos < 0)
                        this.yPos = 0;
                }
                break;
            }
        }

        // Add some padding
        switch (this.Location) {
        case L_LEFT:
            yPos += TAB_MOVEY;
            startXPos = 1;
            tabAreaHeight += TAB_MOVEY;
            break;
        case L_RIGHT:
            yPos += TAB_MOVEY;
            tabAreaHeight += TAB_MOVEY;
            break;
        case L_BELOW:
            xPos += TAB_MOVEX;
            tabAreaWidth += TAB_MOVEX;
            break;
        case L_ABOVE:
            xPos += TAB_MOVEX;
            tabAreaWidth += TAB_MOVEX;
            break;
        }

        // Second pass: every tab gets the shared thickness, is moved to the running position, and
        // the position then advances by NextTabPos.
        for (i = 0; i < this.tabs.size(); i++) {
            ClarionTabButton b;
            Dimension size;
            Point next;
            b = (ClarionTabButton) this.tabs.elementAt(i);
            size = b.getSize(this);
            switch (this.Location) {
            case L_LEFT:
            case L_RIGHT:
                size.width = this.tabAreaWidth;
                break;
            case L_ABOVE:
            case L_BELOW:
                size.height = this.tabAreaHeight;
                break;
            }
            b.resize(size);
            b.move(this.xPos, this.yPos);
            next = NextTabPos(b);
            xPos = next.x;
            yPos = next.y;
        }
        repaint();
    }

    protected boolean validInstance(Object obj) {
        if (obj instanceof ClarionTabButton) {
            ((ClarionTabButton) obj).setup(this, this.foreColor, this.backColor);
            return true;
        }
        return false;
    }

    protected DataIOApplet ProcessCommand(Hashtable cmd) {
        ClarionTabButton tab;
        // The cast relies on validInstance having admitted only tab buttons.
        tab = (ClarionTabButton) super.ProcessCommand(cmd);
        if (tab == null)
            return tab;
        // Hidden so the button does not paint itself; this control's paint draws it instead.
        tab.hide();
        if (tab != null) {
            int x, y;
            x = y = 0;
            // The first tab starts at the padding offset and later ones just past the last tab;
            // RecalculateAll later replaces these positions.
            if (this.tabs.isEmpty()) {
                x = TAB_MOVEX;
                y = TAB_MOVEY;
            } else {
                Point next;
                next = NextTabPos((ClarionTabButton) this.tabs.lastElement());
                x = next.x;
                y = next.y;
            }
            tab.move(x, y);
            this.tabs.addElement(tab);
        }
        return tab;
    }

    public void destroy() {
        this.tabs = null;
    }

    public void finalize() {
        destroy();
    }

    /**
     * Unselected tabs are drawn first, then the separator line, then the selected tab, if any, last
     * so it overlaps both.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (this.tabs.isEmpty())
            return; // Not yet set up
        for (int i = 0; i < this.tabs.size(); i++) {
            ClarionTabButton b;
            b = (ClarionTabButton) this.tabs.elementAt(i);
            if (!b.isSelected()) {
                Graphics inner;
                // Each unselected tab gets its own Graphics, disposed afterwards, because
                // drawCaption clips the one it receives.
                inner = this.getGraphics();
                b.draw(inner);
                inner.dispose();
            }
        }
        Graphics inner;
        inner = this.getGraphics();
        Rectangle bnds;
        // The separator runs along the inner side of the tab area, white for the left and above
        // locations and black for right and below.
        bnds = bounds();
        bnds.x += startXPos;
        bnds.width += startXPos;
        switch (this.Location) {
        case L_LEFT:
            inner.setColor(Color.white);
            inner.drawLine(bnds.x + this.xPos - 1 - this.startXPos + this.tabAreaWidth, bnds.y, bnds.x + this.xPos - 1
                    - this.startXPos + this.tabAreaWidth, bnds.y + bnds.height);
            break;
        case L_RIGHT:
            inner.setColor(Color.black);
            inner.drawLine(bnds.x, bnds.y, bnds.x, bnds.y + bnds.height);
            break;
        case L_BELOW:
            inner.setColor(Color.black);
            inner.drawLine(bnds.x, bnds.y, bnds.x + bnds.width, bnds.y);
            break;
        case L_ABOVE:
            inner.setColor(Color.white);
            inner.drawLine(bnds.x, bnds.y + this.yPos - 1 + this.tabAreaHeight, bnds.x + bnds.width, bnds.y + this.yPos - 1
                    + this.tabAreaHeight);
            break;
        }

        if (this.selectedTab != null)
            this.selectedTab.draw(inner);

        inner.dispose();

    }

    /**
     * Events go to the tabs in order, stopping at the first one that handles the event; after
     * destroy no event is handled.
     */
    public boolean handleEvent(Event e) {
        int i;
        if (this.tabs == null)
            return false;
        for (i = 0; i < this.tabs.size(); i++) {
            ClarionTabButton tb = (ClarionTabButton) this.tabs.elementAt(i);
            if (tb.handleEvent(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first two letters are compared; null or any unknown value means above. The layout
     * is recalculated immediately.
     */
    public void setLocation(String location) {
        if (location == null)
            this.Location = L_ABOVE;
        else if (location.startsWith("LE"))
            this.Location = L_LEFT;
        else if (location.startsWith("RI"))
            this.Location = L_RIGHT;
        else if (location.startsWith("BE"))
            this.Location = L_BELOW;
        else
            this.Location = L_ABOVE;
        RecalculateAll();
    }

    /**
     * Uses the same prefix rule; null or any unknown value gives O_RIGHT.
     */
    public void setOrientation(String orientation) {
        if (orientation == null)
            this.Orientation = O_RIGHT;
        else if (orientation.startsWith("UP"))
            this.Orientation = O_UP;
        else if (orientation.startsWith("DO"))
            this.Orientation = O_DOWN;
        else if (orientation.startsWith("IN"))
            this.Orientation = O_INVERTED;
        else
            this.Orientation = O_RIGHT;
        RecalculateAll();
    }

}
