/*
 * Draws and drives one tab of a ClarionTabControl. The control owns layout and painting: it calls
 * getSize to measure the tab and draw to render it, while the tab itself reacts to mouse input and
 * to text commands. A mouse press on an unselected tab asks the parent to select it and then
 * submits the change. Mouse entry starts a short timer whose expiry shows the hint in the status
 * line. Settings come from applet parameters in init or from Receive messages, and each change
 * that affects size calls the parent's RecalculateAll, so the parent must be set first through
 * setup or the three-argument constructor.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class ClarionTabButton extends DataIOApplet implements Notifiable {
    /**
     * Delay passed to CLTimeout before the hint appears.
     */
    private static final int HINT_TIME = 300;

    /**
     * Tab height as a multiple of the font height, used by getSize.
     */
    private static final double VMFACTOR = 1.5;

    public String text;

    /**
     * Set and cleared only by Select and DeSelect, which the parent calls from setTab; it drives
     * the raised drawing and stops mouseDown from selecting the tab again.
     */
    public boolean selected = false;

    private ClarionTabControl parent;

    private String hint;

    /**
     * Pending hint timer; mouseExit stops and drops it when the pointer leaves before it expires.
     */
    private CLTimeout inTimer;

    public boolean isSelected() {
        return this.selected;
    }

    public ClarionTabButton() {
    }

    public ClarionTabButton(ClarionTabControl parent, Color foreColor, Color backColor) {
        setup(parent, foreColor, backColor);
    }

    /**
     * Binds the tab to its container; must run before init, setText, setFontInfo or setDisabled,
     * because each of these calls parent.RecalculateAll.
     */
    public void setup(ClarionTabControl parent, Color foreColor, Color backColor) {
        this.parent = parent;
        setForeground(foreColor);
        setBackground(backColor);
    }

    /**
     * Reads the Label, Hint and FontInfo parameters; setText and setFontInfo each trigger a
     * relayout of the parent.
     */
    public void init() {
        super.init();
        setText(getParameter("Label"));
        setHint(getParameter("Hint"));
        setFontInfo(Utility.ProcessFontInfo(getParameter("FontInfo"), getForeground()));
    }

    public void setFontInfo(FontInfo fontInfo) {
        // Null input leaves the font and colour unchanged and skips the relayout.
        if (fontInfo == null) {
            return;
        }
        setFont(fontInfo.font);
        setForeground(fontInfo.color);
        this.parent.RecalculateAll();
    }

    public void setText(String text) {
        // Null becomes an empty string so getSize and drawCaption always have text to measure and
        // draw.
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }
        this.parent.RecalculateAll();
    }

    public void setHint(String s) {
        this.hint = s;
    }

    public boolean handleEvent(Event e) {
        // A disabled tab ignores all events and returns false, so the parent's handleEvent loop
        // passes the event on to the next tab.
        if (this.getDisabled())
            return false;
        return super.handleEvent(e);
    }

    public boolean mouseEnter(Event evt, int x, int y) {
        // Only a tab with a hint starts the timer; timedout then shows the hint after HINT_TIME.
        if (inside(x, y) && this.hint != null)
            this.inTimer = new CLTimeout(this, HINT_TIME, false, 0);
        return false;
    }

    public boolean mouseExit(Event evt, int x, int y) {
        // On leaving, cancel any pending timer and blank the status line so the hint does not
        // stay.
        if (!inside(x, y)) {
            if (this.inTimer != null) {
                this.inTimer.MyStop();
                this.inTimer = null;
            }
            if (this.hint != null)
                this.parent.showStatus(" ");
        }
        return false;
    }

    public boolean mouseDown(Event evt, int x, int y) {
        // A press on the tab that is already selected is not consumed; otherwise the parent
        // switches tabs and repaints before the selection is submitted with the value =1.
        if (inside(x, y) && !isSelected()) {
            this.parent.setTab(this);
            SendSubmit(this.UAID, "=1");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback for the hint timer started in mouseEnter.
     */
    public void timedout(int timerID) {
        if (this.hint != null)
            this.parent.showStatus(this.hint);
    }

    public boolean inside(int x, int y) {
        return bounds().inside(x, y);
    }

    /**
     * Left empty because the tab is hidden when added and the parent paints it through draw.
     */
    public void paint(Graphics g) {
    }

    /**
     * The background goes first so the caption is drawn on top of it.
     */
    public void draw(Graphics g) {
        drawTab(g);
        drawCaption(g);
    }

    /**
     * Only flips the flag; the parent's setTab repaints afterwards.
     */
    public void Select() {
        if (this.selected)
            return;
        this.selected = true;
    }

    public void DeSelect() {
        if (!this.selected)
            return;
        this.selected = false;
    }

    public void drawCaption(Graphics g) {
        Rectangle bnds = bounds();
        FontMetrics fm = g.getFontMetrics(getFont());
        int xPos, yPos;
        xPos = bnds.x;
        xPos += 2;
        // Centres the baseline vertically: with y 10, height 18, descent 3 and font height 12, the
        // baseline is 10 + 9 - 3 + 6 = 22.
        yPos = bnds.y + (bnds.height / 2) - fm.getDescent() + (fm.getHeight() / 2);
        // A selected tab is drawn two pixels further out, so the caption shifts with it in the
        // direction of the tab location.
        if (this.selected) {
            switch (this.parent.getTabLocation()) {
            case ClarionTabControl.L_ABOVE:
                yPos -= 2;
                break;
            case ClarionTabControl.L_RIGHT:
                xPos += 2;
                break;
            case ClarionTabControl.L_LEFT:
                xPos -= 2;
                break;
            case ClarionTabControl.L_BELOW:
                yPos += 2;
                break;
            }
        }
        g.setFont(getFont());
        // Clipping keeps a long caption inside the tab, but it also narrows the Graphics for any
        // later drawing, which is why the parent hands each tab a fresh one.
        g.clipRect(bounds().x, bounds().y, bounds().width, bounds().height);
        // A disabled caption is drawn in white one pixel down and right, then in gray on top of
        // that, giving an engraved look.
        if (getDisabled()) {
            g.setColor(Color.white);
            g.drawString(this.text, xPos + 1, yPos + 1);
            g.setColor(Color.gray);
            g.drawString(this.text, xPos, yPos);
        } else {
            g.setColor(getForeground());
            g.drawString(this.text, xPos, yPos);
        }
    }

    public void drawTab(Graphics g) {
        // moveFactor grows a selected tab by two pixels on its outer edges so it stands out from
        // the others.
        int moveFactor = this.selected ? 2 : 0;
        Rectangle bnds = bounds();
        g.setColor(getBackground());
        // The selected fill is one pixel wider on each side so it covers the separator line the
        // parent draws before it; a tab located below also gets one extra row.
        if (this.selected) {
            if (this.parent.getTabLocation() == ClarionTabControl.L_BELOW)
                g.fillRect(bnds.x - 1, bnds.y, bnds.width + 2, bnds.height + 1);
            else
                g.fillRect(bnds.x - 1, bnds.y, bnds.width + 2, bnds.height);
            g.drawLine(bnds.x, bnds.y - 1, bnds.x + bnds.width, bnds.y - 1);
            switch (this.parent.getTabLocation()) {
            default:
                g.drawLine(bnds.x, bnds.y - 1, bnds.x + bnds.width, bnds.y - 1);
                break;
            case ClarionTabControl.L_RIGHT:
                g.drawLine(bnds.x + bnds.width - 2 + moveFactor, bnds.y + bnds.height - 2 + moveFactor,
                        bnds.x - moveFactor, bnds.y + bnds.height - 2 + moveFactor);
                break;
            case ClarionTabControl.L_LEFT:
                g.drawLine(bnds.x - moveFactor + 1, bnds.y + bnds.height - 2 + moveFactor, bnds.x + bnds.width, bnds.y
                        + bnds.height - 2 + moveFactor);
                break;
            }
        } else {
            // An unselected tab leaves its top two rows unfilled apart from one inset line, which
            // rounds the corners.
            g.fillRect(bnds.x, bnds.y + 2, bnds.width, bnds.height - 2);
            g.drawLine(bnds.x + 1, bnds.y + 1, bnds.width + bnds.x - 2, bnds.y + 1);
        }
        // White is used for the lighter edges and gray and black for the shadow edges, with the
        // edges chosen by tab location.
        switch (this.parent.getTabLocation()) {
        case ClarionTabControl.L_ABOVE:
            g.setColor(Color.white);
            g.drawLine(bnds.x - moveFactor, bnds.y + bnds.height - 2, bnds.x - moveFactor, bnds.y + 2 - moveFactor);
            g.drawLine(bnds.x - moveFactor, bnds.y + 2 - moveFactor, bnds.x + 2 - moveFactor, bnds.y - moveFactor);
            g.drawLine(bnds.x + 2 - moveFactor, bnds.y - moveFactor, bnds.x + bnds.width - 2 + moveFactor, bnds.y - moveFactor);
            g.setColor(Color.gray);
            g.drawLine(bnds.x + bnds.width - 1 + moveFactor, bnds.y - moveFactor, bnds.x + bnds.width - 1 + moveFactor, bnds.y
                    + bnds.height - 2);
            g.setColor(Color.black);
            g.drawLine(bnds.x + bnds.width + moveFactor, bnds.y + 2 - moveFactor, bnds.x + bnds.width + moveFactor, bnds.y
                    + bnds.height - 2);
            break;
        case ClarionTabControl.L_RIGHT:
            g.setColor(Color.white);
            g.drawLine(bnds.x + 1 - moveFactor, bnds.y - moveFactor, bnds.x + bnds.width - 2 + moveFactor, bnds.y - moveFactor);
            g.setColor(Color.gray);
            g.drawLine(bnds.x + bnds.width - 1 + moveFactor, bnds.y + 1 - moveFactor, bnds.x + bnds.width - 1 + moveFactor,
                    bnds.y + bnds.height - 2 + moveFactor);
            g.drawLine(bnds.x + bnds.width - 2 + moveFactor, bnds.y + bnds.height - 1 + moveFactor, bnds.x - moveFactor,
                    bnds.y + bnds.height - 1 + moveFactor);
            g.setColor(Color.black);
            g.drawLine(bnds.x + bnds.width + moveFactor, bnds.y + 2 - moveFactor, bnds.x + bnds.width + moveFactor, bnds.y
                    + bnds.height - 2 + moveFactor);
            g.drawLine(bnds.x + bnds.width + moveFactor, bnds.y + bnds.height - 2 + moveFactor, bnds.x + bnds.width
                    + moveFactor - 2, bnds.y + bnds.height + moveFactor);
            g.drawLine(bnds.x + bnds.width + moveFactor - 2, bnds.y + bnds.height + moveFactor, bnds.x - moveFactor, bnds.y
                    + bnds.height + moveFactor);
            break;
        case ClarionTabControl.L_LEFT:
            g.setColor(Color.white);
            g.drawLine(bnds.x - moveFactor, bnds.y + bnds.height - 2 + moveFactor, bnds.x - moveFactor, bnds.y + 2 - moveFactor);
            g.drawLine(bnds.x - moveFactor, bnds.y + 2 - moveFactor, bnds.x + 2 - moveFactor, bnds.y - moveFactor);
            g.drawLine(bnds.x + 2 - moveFactor, bnds.y - moveFactor, bnds.x + bnds.width - 2 + moveFactor, bnds.y - moveFactor);
            g.setColor(Color.gray);
            g.drawLine(bnds.x + bnds.width - 1, bnds.y + bnds.height - 1 + moveFactor, bnds.x - moveFactor + 1, bnds.y
                    + bnds.height - 1 + moveFactor);
            g.setColor(Color.black);
            g.drawLine(bnds.x + bnds.width - 1, bnds.y + bnds.height + moveFactor, bnds.x - moveFactor + 2, bnds.y
                    + bnds.height + moveFactor);
            break;
        case ClarionTabControl.L_BELOW:
            g.setColor(Color.white);
            g.drawLine(bnds.x - moveFactor, bnds.y, bnds.x - moveFactor, bnds.y + bnds.height - 2 + moveFactor);
            g.setColor(Color.gray);
            g.drawLine(bnds.x + bnds.width - 1 + moveFactor, bnds.y, bnds.x + bnds.width - 1 + moveFactor, bnds.y + bnds.height
                    - 2 + moveFactor);
            g.drawLine(bnds.x + bnds.width - 2 + moveFactor, bnds.y + bnds.height - 1 + moveFactor, bnds.x - moveFactor + 1,
                    bnds.y + bnds.height - 1 + moveFactor);
            g.setColor(Color.black);
            g.drawLine(bnds.x + bnds.width + moveFactor, bnds.y, bnds.x + bnds.width + moveFactor, bnds.y + bnds.height - 2
                    + moveFactor);
            g.drawLine(bnds.x + bnds.width + moveFactor, bnds.y + bnds.height - 2 + moveFactor, bnds.x + bnds.width + moveFactor
                    - 2, bnds.y + bnds.height + moveFactor);
            g.drawLine(bnds.x + bnds.width + moveFactor - 2, bnds.y + bnds.height + moveFactor, bnds.x - moveFactor + 2, bnds.y
                    + bnds.height + moveFactor);
            break;
        }
    }

    /**
     * Measures with the given component's font, not this tab's; the parent passes itself. A
     * 40-pixel caption with font height 12 gives 52 by 18.
     */
    public Dimension getSize(Component cntrl) {
        FontMetrics fm = cntrl.getFontMetrics(cntrl.getFont());
        int width;
        if (this.text == null) {
            width = 0;
        } else {
            width = fm.stringWidth(this.text);
        }
        int vSize = fm.getHeight();
        return new Dimension(width + vSize, (int) (vSize * VMFACTOR));
    }

    /**
     * Disabling also relays out the parent, which repaints the tab in its disabled style.
     */
    public void setDisabled(boolean disabled) {
        super.setDisabled(disabled);
        this.parent.RecalculateAll();

    }

    /**
     * Messages the superclass does not handle are dispatched on their first character; every
     * message is reported as handled, including unknown ones.
     */
    public boolean Receive(String s) {
        if (super.Receive(s) == true) {
            return true; // message processed
        }
        StringTokenizer st = new StringTokenizer(s);
        String token = st.nextToken();
        switch (s.charAt(0)) {
        case 'D':
            setDisabled(true);
            break;
        case 'E':
            setDisabled(false);
            break;
        case 'H':
            // The hint text is everything after the first space-separated token, starting at the
            // position the Tokenizer reaches.
            Tokenizer h = new Tokenizer(s, ' ');
            h.nextToken();
            setHint(s.substring(h.getPos()));
            break;
        case 'F':
            // The font info is the rest of the message after the first token and one separator
            // character.
            String fi = s.substring(token.length() + 1);
            if (fi != null) {
                setFontInfo(Utility.ProcessFontInfo(fi, getForeground()));
            }
            break;
        case 'S':
            // Selects this tab without submitting anything, unlike mouseDown.
            this.parent.setTab(this);
            break;
        case 'T':
            // The caption text is taken the same way as the hint.
            Tokenizer t = new Tokenizer(s, ' ');
            t.nextToken();
            String text = s.substring(t.getPos());
            if (text == null)
                setText("");
            else
                setText(text);
            break;
        }
        return true;
    }
}
