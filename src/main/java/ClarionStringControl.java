/*
 * Lays a text string out as a label, wrapping it to the component width and placing each line
 * left, centred or right, and makes words marked as target<alt text> into clickable links. Text,
 * font, alignment and wrap come from applet parameters in init() or later from Receive commands.
 * Each setter recomputes the layout through CalcString, which fills three parallel Vectors that
 * DrawString paints from and LocateWord hit-tests against. CalcString measures with fm, so
 * setTextInfo must have run first; init calls setText before the other setters.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClarionStringControl extends DataIOApplet 
{
    /**
     * Raw text, link markup included; while null, CalcString keeps the old layout, paint draws
     * nothing and both mouse handlers return false.
     */
    private String text;
    private String fontInfo;
    private String align;

    /**
     * The space and tab widths in the current font are added to the running x for each whitespace
     * token in CalcString.
     */
    private int spaceWidth;
    private int tabWidth;

    /**
     * When true, a line in CalcString ends only at a newline or at the end of the text, so it may
     * be wider than the component.
     */
    private boolean nowrap = false;
    
    /**
     * Tracks whether a link target is in the status bar, so mouseMove writes the status only on
     * entering or leaving a link.
     */
    private boolean statusShowing = false;
    
    private static final int ALIGN_CENTRE = 1;
    private static final int ALIGN_LEFT = 2;
    private static final int ALIGN_RIGHT = 3;
    private static final int ALIGN_DEFAULT = 4;

    /**
     * ALIGN_DEFAULT falls to the default case of CalcString's switch, which places lines at the
     * left margin.
     */
    private int Alignment = ALIGN_DEFAULT;

    /**
     * words, xposs and wordy hold one entry per line: the Integer word count, the Integer x offset
     * for alignment, and a Vector of WordInfo. CalcString replaces all three together.
     */
    private Vector words;
    private Vector xposs;
    private Vector wordy;

    private static final int VGAP = 0;
    private static final int HGAP = 2;

    /**
     * Steps y from line to line in DrawString and maps y to a line in LocateWord.
     */
    private int OneLineHeight;

    /**
     * Number of lines CalcString produced; LocateWord treats rows at or past it as empty.
     */
    private int labelLines;

    private FontMetrics fm;

    // Behaves similar to a java label.
    public void setText(String s)
    {
        text = s;
        setTextInfo();
    }

    public void setWrap(boolean b)
    {
        // setWrap(false) turns wrapping off by setting nowrap to true.
        nowrap = !b;
        CalcString(text,0,size().width,Alignment); //recalc our string in our new wrapping state.
    }

    private void setTextInfo()
    {
        // Metrics are refreshed first because every width CalcString measures depends on the
        // current font.
        fm = getFontMetrics(getFont());
        OneLineHeight = fm.getHeight();

        spaceWidth = fm.stringWidth(" ");
        tabWidth = fm.stringWidth("\t");

        CalcString(text,0,size().width,Alignment); // recalc lines from text, font and alignment
        repaint();
    }

    public void setFontInfo(FontInfo fi)
    {
        // The font is set before setTextInfo so the new metrics are used; the colour set
        // afterwards does not affect layout.
        this.setFont(fi.font);
        setTextInfo(); // get metrics, get widths, recalc lines & repaint
        
        this.setForeground(fi.color);
    }

    public void setAlign(String s)
    {
        if (s != null) {
            // Prefix match: both CENTER and CENTRE give centring, and any other value, LEFT
            // included, gives left. A null keeps the current alignment but still recalculates.
            if (s.startsWith("CENT")) Alignment = ALIGN_CENTRE;
            else if (s.startsWith("RIGHT"))Alignment = ALIGN_RIGHT;
            else Alignment = ALIGN_LEFT;
        }

        CalcString(text,0,size().width,Alignment);
        repaint();
    }

    public void init(){  // Applet-derived init() -- System-called before paint
    	
        super.init();
        setLayout(null);

        text = getParameter("Text");
        fontInfo = getParameter("FontInfo");
        align = getParameter("Align");
        String s; // use it as string version of link color

        if ((s = getParameter("LinkColor")) != null) {
           linkColor = Utility.convertRGB(s);
        }
        // setText runs before the font and alignment setters, so fm is already set when they call
        // CalcString.
        if (text != null) {
           setText(text);
        }
        if (fontInfo != null) {
           FontInfo fi = Utility.ProcessFontInfo(fontInfo,getForeground());

           setFontInfo(fi);
        }
        if (align != null) {
           setAlign(align);
        }

        // Without a Wrap parameter wrapping is turned off; with one, whatever its value, wrapping
        // stays on.
        if (getParameter("Wrap") == null){
        	setWrap(false);
        }

    }

    public void paint(Graphics g){ // Applet-derived paint()
        // The first baseline sits at the font's maximum ascent, so the top line is not clipped.
        int fa = g.getFontMetrics(g.getFont()).getMaxAscent();
		g.setColor(getBackground());
        g.fillRect(0,0,size().width,size().height);
        if (text != null) {
        	DrawString(g,text,fa);
        }
    }

    
    public boolean Receive(String s)
    {
        // Shared commands go to DataIOApplet first; only those it declines are dispatched on the
        // first character.
        if (super.Receive(s)) {
            return true; // already handled by DataIOApplet
        }
        StringTokenizer st = new StringTokenizer(s);
        String t = st.nextToken();

        switch (s.charAt(0)) {
	   case 'A': // alignment
                // Alignment takes only the next whitespace-delimited token.
                t = st.hasMoreTokens() ? st.nextToken() : null;
                if (t != null) {
                    setAlign(t);
                }
                break;
	   case 'F': // font info
                // Font and text take everything after the command word and one separator, inner
                // spaces kept: for "T Hello world", t is "T" and substring(2) gives "Hello world";
                // a bare "T" gives "".
                t = s.length() > t.length() ? s.substring(t.length() + 1) : "";
                if (t != null) {
                    setFontInfo(Utility.ProcessFontInfo(t,getForeground()));
                }
                break;
	   case 'T': // text
                t = s.length() > t.length() ? s.substring(t.length() + 1) : "";
                if (t != null) {
                    if (t.equals("")) {
                        setText("");
                    }
                    else {
                        setText(t);
                    }
                }
                break;
	   default:
                break;
        }
        // Any command reaching the switch, an unknown one included, is reported as handled.
        return true;
    }

    // Splits s into lines: per line, words holds the word count, wordy the WordInfo
    // entries and xposs the x offset for the alignment.
    // A hot link is written as target<alt text>; the alt text is drawn, the target kept.
    private synchronized void CalcString(String s, int x_margin, int width, int alignment)
    {
        if (s == null) return;

        words = new Vector();
        xposs = new Vector();
        wordy = new Vector();

        int tot_width = fm.stringWidth(s);	// not used again

        // l_l_x and lastl_x let a line's width leave out a last word that gets pushed to the next
        // line.
        labelLines = 0;
        int l_l_x = 0;   // end of the last word placed
        int lastl_x = 0; // end of the word placed before that
        String tk = null;

        boolean need_next_token = true;
                                // false when the next line must start with the current token
        StringTokenizer st = new StringTokenizer(s," \t\n\r",true);

        String link_str = null;	// link target while inside the <...> alt text
        boolean EndLinkLoop = false;  // set once the closing > of a link was seen
        String LinkLeftOvers = null;  // text following the closing > in the same token

        while(true)
        {
            // The only exit: no word carried over, no leftover text after a link, and no tokens
            // left.
            if (need_next_token && LinkLeftOvers == null && !st.hasMoreElements()) return;

            // Each pass of the outer loop builds one line.
            labelLines++;
            int l_x = 0;
            int words_to_add = 0;
            Vector wordx = new Vector(); // next line's worth of words.
            int tk_width;

            do {
                if (need_next_token) {
                    if (LinkLeftOvers != null)
                    {
                        tk = LinkLeftOvers;
                        LinkLeftOvers = null; //don't use this next time around
                    }
                    else {
                        tk = st.nextToken();
                    }
                    // link_str is cleared at the start of the token after the one holding the
                    // closing >, so that closing token still keeps its target.
                    if (EndLinkLoop) {
                        link_str = null;
                        EndLinkLoop = false;
                    }
                }
                need_next_token = true;

                char chr = tk.charAt(0);
                tk_width = 0;

                if (chr == '\n') {
                    // Setting l_x to width ends the do-while loop, wrapped or not; a line of only
                    // a newline is marked -1, recorded below as a word count of 0.
                    l_x = width;
                    if (words_to_add == 0) words_to_add = -1;
                }
                else if (chr != '\r') {
                    if (chr==' ') 
                    	l_x = l_x + spaceWidth;
                    else if (chr=='\t') 
                    	l_x = l_x + tabWidth;
                    else {
                        words_to_add++;
                        boolean hotlink;
                        if (link_str != null) {
                            // still inside the alt text of a link
                            hotlink = true;
                            // Inside a link, the token holding > ends it, and any text after > is
                            // queued in LinkLeftOvers as the next token. For "here>," the word is
                            // "here" and "," follows.
                            int pos = tk.indexOf(">");
                            if (pos != -1) {
                                if (tk.length() > pos + 1)
                                    LinkLeftOvers = tk.substring(pos + 1);
                                tk = tk.substring(0, pos);
                                EndLinkLoop = true;
                            }
                        }
                        else {
                            hotlink = IsHotLink(tk);
                            if (hotlink) {
                                int pos = tk.indexOf("<");
                                if (pos != -1) {
                                    // Text before < is the target and text after it the shown
                                    // word: "dest<Go>." gives target "dest", word "Go", leftover
                                    // ".".
                                    link_str = tk.substring(0, pos);
                                    if (tk.length() > pos + 1)
                                        tk = tk.substring(pos + 1);
                                    else
                                        tk = "";
                                    int pos2 = tk.indexOf(">");
                                    if (pos2 != -1) {
                                        if (tk.length() > pos2 + 1)
                                            LinkLeftOvers = tk.substring(pos2 + 1);
                                        tk = tk.substring(0, pos2);
                                        EndLinkLoop = true;
                                    }
                                }
                            }
                        }
                        tk_width = fm.stringWidth(tk);
                        if (hotlink && wordx.size() > 0) {
                            // extend the previous word's underline up to this word
                            WordInfo last_wordinfo = (WordInfo) wordx.lastElement();
                            last_wordinfo.width += l_x - last_wordinfo.xpos;
                        }
                        WordInfo wi;
                        // A plain word passes itself as the last argument; a link word passes
                        // link_str instead.
                        if (link_str == null)
                            wi = new WordInfo(l_x, tk_width, hotlink, tk, tk);
                        else
                            wi = new WordInfo(l_x, tk_width, hotlink, tk, link_str);
                        l_x += tk_width;
                        lastl_x = l_l_x;
                        l_l_x = l_x;
                        wordx.addElement(wi);
                    }
                }
            } while (((nowrap && !tk.equals("\n")) || l_x < width) && (st.hasMoreElements() || LinkLeftOvers != null));

            int line_width;
            // A line ends on an overflowing word only if it holds more than one word; a lone word
            // wider than the line stays. Example: width 100, "aaa" 40, space 4, "bbb" 70 gives l_x
            // 114, so "bbb" is removed, line_width is 40, and need_next_token false restarts the
            // next line with it.
            if (!nowrap && tk_width != 0 && words_to_add > 1 && l_x >= width) {
                // last word does not fit: move it to the next line
                need_next_token = false;
                line_width = lastl_x;
                words_to_add--;
                wordx.removeElementAt(wordx.size() - 1);
            }
            else {
                line_width = l_l_x;
                need_next_token = true;
            }

            // A newline-only line (-1) and an empty line are both stored with a word count of 0.
            if (words_to_add == -1)
                words.addElement(new Integer(0));
            else if (words_to_add == 0)
                words.addElement(new Integer(0));
            else
                words.addElement(new Integer(words_to_add));
            wordy.addElement(wordx);

            switch(alignment) {
            	case ALIGN_CENTRE:
                	xposs.addElement(new Integer(width / 2 - line_width / 2));
                	break;
            	case ALIGN_RIGHT:
                	// A line wider than the area starts at 0 when right-aligned.
                	if (width - line_width < 0) xposs.addElement(new Integer(0));
                	else xposs.addElement(new Integer(width - line_width));
                	break;
            	default:
                	// Every caller passes 0 as x_margin, so left and default lines start at the
                	// edge.
                	xposs.addElement(new Integer(x_margin));
                	break;
            }
        }
    }  // CalcString


    public synchronized void DrawString(Graphics g, String s, int y){
        g.setColor(getForeground());
        // The foreground colour is kept to restore after each link word is drawn in linkColor.
        Color oldcol = g.getColor();

        StringTokenizer st = new StringTokenizer(s);

        Vector wordx;
        String WordString;
		WordInfo WordInstance;
    	
        // One line per entry; y advances by OneLineHeight after each.
        for (int j = 0;j < words.size(); j++) {
            wordx = (Vector) wordy.elementAt(j);
            int line_x = ((Integer) xposs.elementAt(j)).intValue();

            int word_count = ((Integer) words.elementAt(j)).intValue();
    		
            for (int p = 0; p < word_count; p++) {
                WordInstance = (WordInfo)wordx.elementAt(p);
                WordString = WordInstance.word;
                // Word x is the line's alignment offset plus the word's offset within the line.
                int x = line_x + WordInstance.xpos;
                
				// Link colouring and underlining only happen when AutoSpotLink is set; otherwise
				// link words draw like plain text.
				if (AutoSpotLink) {
					boolean hotlink = WordInstance.hotlink;
                    if (hotlink) {
                		g.setColor(linkColor);
                    }
                	g.drawString(WordString, x, y);
                	if (hotlink) {
                    	// The underline runs one pixel below the baseline for the WordInfo width.
                    	g.drawLine(x,y+1,x+WordInstance.width,y+1);
                    	g.setColor(oldcol);
                    }
                } else {
                	g.drawString(WordString, x, y);
                }
            }
            y = y + OneLineHeight;
        }
    } // DrawString


    // Finds and returns which text string (hot link) is at the given coordinates
    // If there is no hotlink, then return (null)
    public WordInfo LocateWord(int x, int y)
    {
	WordInfo wi;
    
    int line_num = y / OneLineHeight;
    if (line_num >= labelLines) return null;

    Vector v = (Vector)wordy.elementAt(line_num);
    x -= ((Integer)xposs.elementAt(line_num)).intValue(); // the line's alignment offset, as drawn
    for (int i = 0; i < v.size(); i++)
    {
        wi = (WordInfo)v.elementAt(i);
        // Only link words count as hits; a click on plain text returns null.
        if ((wi.hotlink) && (x >= wi.xpos) && (x < wi.xpos+wi.width)) {
             return wi;
        }
    }
    return null;
	}  // LocateWord


    public boolean mouseDown(Event evt, int x, int y) {
        if (text == null) return false;
    
        WordInfo WordInstance = LocateWord(x,y);
        if (WordInstance == null) {
            return false;
        }
        else {
            try {
                // The link target is used as a URL; a malformed one is printed and the click still
                // counts as handled.
                URL url = new URL(WordInstance.altText);
                getRealApplet().getAppletContext().showDocument(url);	// uses real applet context
                return true;
            } catch (Exception e) { System.out.println("malformed url prob. " + e); }
        }
        return true;
    }

    // Shows the link target in the status bar while over a hot link.
    public boolean mouseMove(Event evt, int x, int y) {
        if (text == null) return false;
        
        WordInfo WordInstance = LocateWord(x,y);
        if (statusShowing) {
            if (WordInstance == null) {
                // Spaces overwrite the status once the pointer leaves a link.
                getRealApplet().showStatus("   ");
                statusShowing = false;
                return true;
            }
        } else {
            if (WordInstance != null) {
                statusShowing = true;
                getRealApplet().showStatus(WordInstance.altText);
                return true;
            }
        }
        // True is returned even when the status bar did not change.
        return true;
    }

}
