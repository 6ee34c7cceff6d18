/*
 * Draws an AWT push button with four states: up, pressed, hover and disabled. Each state has its
 * own image and border, and a text label can sit below, beside or over the image. The mouse
 * handlers move the button between states through setButtonState. That call runs CalcAll and
 * repaints only when the look changes. CalcAll places the image and label, wraps the label through
 * CalcString (whose line table DrawString reads back) and, when disabled, pre-renders a greyed
 * label picture. paint waits on a MediaTracker for the current state's image, then draws the
 * label, the image and the border.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

public class CImgButton extends Canvas {

  /**
   * Each state value is also the index into images and borders and the tracker ID of that state's
   * image, so states must stay within 0..NumImages-1.
   */
  public static final int UNON=0;
  public static final int ON=1;
  public static final int OVER=2;
  public static final int DISABLED=3;

  /**
   * Label placement: below the image, or the image at the left or right with the text beside it.
   * ALIGN_CENTRE, or any other value, centres both over each other.
   */
  public static final int ALIGN_BELOW=0;
  public static final int ALIGN_LEFT=1;
  public static final int ALIGN_RIGHT=2;
  public static final int ALIGN_CENTRE=3;

  private String label;
  /**
   * Offscreen copy of the label, built greyed by CalcAll only in DISABLED; while it is non-null,
   * paint draws it instead of the live text.
   */
  private Image labelPic;

  private boolean Default=false;

  private int align;

  /**
   * Filled by CalcString for a wrapped label. words holds the word count of each line and xposs
   * that line's x offset from the anchor (0, or minus half the line width for ALIGN_BELOW);
   * DrawString walks both in step.
   */
  private Vector words;
  private Vector xposs;

  private static final int VGAP=0;
  private static final int HGAP=2;

  private static final int NumImages=4;

  /**
   * Height of one text line from the current FontMetrics; CalcString and CalcAll step from line to
   * line by it.
   */
  private int OneLineHeight;
  private int labelLines;

  /**
   * Set by addNotify; until then CalcAll returns at once and the label, font and align setters
   * skip layout.
   */
  private boolean created=false;

  static private final ClarionBorder defaultOffClarionBorder=
     new DefaultCImgButtonClarionBorder(false);

  static private final ClarionBorder defaultOnClarionBorder=
     new DefaultCImgButtonClarionBorder(true);

  private MediaTracker tracker;

  /**
   * images[i] and borders[i] belong to state i.
   */
  private Image images[]=new Image[NumImages];
  private ClarionBorder borders[]=new ClarionBorder[NumImages];

  /**
   * True when the DISABLED image was derived from the off image, so a later setOffImage
   * regenerates it rather than keeping a copy of the old off image.
   */
  private boolean generatedDisabled=false;

  private boolean mousedown=false;

  private int buttonState;
  /**
   * ix,iy is the top-left of the image and tx,ty the top-left of the label; paint adds the font
   * ascent to ty to reach the baseline. All four are set by CalcAll.
   */
  private int ix,iy;
  private int tx,ty;
  private boolean anImage;
  private boolean someText;
  private Font f;
  private FontMetrics fm;
  private Color fontcolor;
  private int stringWidth;
  private int TotalStringHeight;
  private int TotalStringWidth;

  private static final int SPACING=3;


  public CImgButton() {
    tracker=new MediaTracker(this);

    // Every border slot starts null, so the off border first fills all four; the ON slot then gets
    // the pressed-look default.
    setOffClarionBorder(defaultOffClarionBorder);
    setOnClarionBorder(defaultOnClarionBorder);

    myInit();
  }

  public CImgButton(Image img) {
    this();
    setOffImage(img);
  }

  public void finalize() {
    clearUp();
  }

  /**
   * Flushes each state image and the label picture to release their pixel data.
   */
  private void clearUp() {
    for (int i=0;i<NumImages;i++) {
      if (images[i]!=null) {
         images[i].flush();
         images[i]=null;
      }
    }
    images=null;

    if (labelPic!=null) {
       labelPic.flush();
       labelPic=null;
    }
  }

  private void myInit() {
  }

  public void reshape(int x,int y,int w,int h) {
    // CalcAll returns early before addNotify, so a resize before the button is shown only stores
    // the size.
    super.reshape(x,y,w,h);
    CalcAll();
  }

  public void setLabel(String a) {
     label=a;
     if (created) {
	 CalcAll();
	 repaint();
     }
  }

  public void setFontInfo(FontInfo fi) {
     // The width and line height are refreshed here because CalcString and paint read fm directly.
     f=fi.font;
     fontcolor=fi.color;
     fm=getFontMetrics(f);
     OneLineHeight=fm.getHeight();
     if (label!=null)
	 stringWidth=fm.stringWidth(label);
     if (created) {
         CalcAll();
         repaint();
     }
  }
  public void setAlign(int i) {
     align=i;
     if (created) {
	 CalcAll();
	 repaint();
     }
  }
  public void setDefault(boolean b) {
     Default=b;
  }

  /**
   * The image is registered with the tracker under its state index, so paint and preferredSize can
   * wait on exactly that state's image. A replaced image is flushed, and passing the object
   * already held does nothing.
   */
  private synchronized void setImage(int index,Image img) {
    if (images[index]!=img) {
      if (images[index]!=null) {
        images[index].flush();
      }

      images[index]=img;

      if (img!=null) {
        tracker.addImage(img,index);

        // Do this to start loading process
        tracker.checkID(index,/*loadInBackground=*/true);
      }

      // Only the visible state needs a redraw.
      if (buttonState==index)
        repaint();
    }
  }

  /**
   * The off image is the fallback: empty ON and OVER slots take it, and a missing or generated
   * DISABLED image is rebuilt greyed from it.
   */
  public void setOffImage(Image img) {
    setImage(UNON,img);
    if (images[ON]==null)
      setOnImage(img);

    if (images[OVER]==null)
      setOverImage(img);

    if (images[DISABLED]==null || generatedDisabled) {
	// Generated disabled version = ignore any passed in version
	// and generate your own from the new off image!
      setDisabledImage(null);
    }

  }

  /**
   * null means reuse the off image.
   */
  public void setOnImage(Image img) {
    if (img!=null)
      setImage(ON,img);
    else
      setImage(ON,images[UNON]);
  }
  public void setOverImage(Image img) {
    if (img!=null)
      setImage(OVER,img);
    else
      setImage(OVER,images[UNON]);
  }
  /**
   * null derives a greyed copy of the off image through DisableImageFilter; with no off image the
   * DISABLED slot becomes null. A supplied image clears generatedDisabled, so later setOffImage
   * calls keep it.
   */
  public void setDisabledImage(Image img) {
     generatedDisabled=false;
     if (img==null && images[UNON]!=null) {
	//Generate disabled image from the off image!
	  generatedDisabled=true;
	  img=createImage(new FilteredImageSource(images[UNON].getSource(),new DisableImageFilter()));
     }
    setImage(DISABLED,img);
  }


  public Image getOffImage() {
    return images[UNON];
  }
  public Image getOnImage() {
    return images[ON];
  }
  public Image getOverImage() {
    return images[OVER];
  }
  public Image getDisabledImage() {
    return images[DISABLED];
  }


  private synchronized void setClarionBorder(int index,ClarionBorder a) {
    if (borders[index]!=a) {
      borders[index]=a;
      if (buttonState==index)
        repaint();
    }

  }
  /**
   * Same fallback scheme as setOffImage: any state border still null takes this one.
   */
  public void setOffClarionBorder(ClarionBorder a) {
    setClarionBorder(UNON,a);

    if (borders[ON]==null) {
      setOnClarionBorder(a);
    }
    if (borders[OVER]==null) {
      setOverClarionBorder(a);
    }
    if (borders[DISABLED]==null) {
      setDisabledClarionBorder(a);
    }
  }

  public void setOnClarionBorder(ClarionBorder a) {
    if (a!=null)
      setClarionBorder(ON,a);
    else
      setClarionBorder(ON,borders[UNON]);
  }

  public void setOverClarionBorder(ClarionBorder a) {
    if (a!=null)
      setClarionBorder(OVER,a);
    else
      setClarionBorder(OVER,borders[UNON]);
  }

  public void setDisabledClarionBorder(ClarionBorder a) {
    if (a!=null)
      setClarionBorder(DISABLED,a);
    else
      setClarionBorder(DISABLED,borders[UNON]);

    // setClarionBorder already repaints when the slot changes; this also repaints the disabled
    // state when it doesn't.
    if (buttonState==DISABLED)
      repaint();
  }

  public ClarionBorder getOffClarionBorder() {
    return borders[UNON];
  }

  public ClarionBorder getOnClarionBorder() {
    return borders[ON];
  }

  public ClarionBorder getOverClarionBorder() {
    return borders[OVER];
  }

  public ClarionBorder getDisabledClarionBorder() {
    return borders[DISABLED];
  }


  public int getButtonState() {
    return buttonState;
  }

  /**
   * s indexes images and borders, so it must be 0..3. Layout and repaint run only when the new
   * state uses a different image or border object, or enters or leaves DISABLED (the greyed label
   * picture); otherwise the state switches silently.
   */
  public void setButtonState(int s) {
    if (s!=buttonState) {

      if (images[buttonState]!=images[s] ||
          borders[buttonState]!=borders[s] ||
          buttonState==DISABLED || s==DISABLED) {
        buttonState=s;

        CalcAll();
        repaint();
      } else {
        // quick switch - nothing to redraw
	buttonState=s;
      }
    }
  }

  public void disable() {
    // Switching to DISABLED makes CalcAll build the greyed label picture.
    setButtonState(DISABLED);
    super.disable();
  }

  public void enable() {
    // Enabling always returns to the up state, even if the pointer is over the button.
    setButtonState(UNON);
    super.enable();
  }

  public void addNotify() {
    super.addNotify();

    created=true;

    // Without an earlier setFontInfo, the component's own font and the Graphics default colour are
    // used.
    if (f==null) {
	f=getFont();
	fm=getFontMetrics(f);
        OneLineHeight=fm.getHeight();
	if (label!=null)
	    stringWidth=fm.stringWidth(label);
	Graphics g=getGraphics();
	fontcolor=g.getColor();
	g.dispose();
    }
    CalcAll();
  }

  public void paint(Graphics g) {
    g.clearRect(0,0,size().width,size().height);
    Dimension d=size();

    boolean loadError=false;
    try {
      // Blocks until this state's image (tracker ID equals the state) has loaded. After a load
      // error or an interrupt, neither label nor image is drawn, but the border still is.
      if (!tracker.checkID(buttonState))
        tracker.waitForID(buttonState);

      if (tracker.isErrorID(buttonState)) {
        // To be Done - load default image instead...
        loadError=true;
      }
    } catch( InterruptedException e ) {
      loadError=true;
    }

    if (!loadError) {
      if (labelPic!=null) {
        // For ALIGN_BELOW the picture is centred on the canvas; otherwise it starts at tx.
        g.drawImage(labelPic,align==ALIGN_BELOW ? ((d.width/2)-(TotalStringWidth/2)) : tx,ty,this);
      } else if (label!=null) {
        g.setColor(fontcolor);
        g.setFont(f);
        // Wrapped text is anchored at the canvas centre for ALIGN_BELOW, because xposs then holds
        // minus half of each line's width.
        if (labelLines==1)
            g.drawString(label,tx,ty + fm.getAscent());
        else
            DrawString(g,label,align==ALIGN_BELOW ? d.width/2 : tx,ty + fm.getAscent());
      }
      if (anImage) {
        g.drawImage(images[buttonState],ix,iy,this);
      }

    }

    // The current state's border is painted last, over the edges; it must not be null.
    borders[buttonState].paint(g,getBackground()
                                ,0,0,d.width,d.height);
  }

  private void CalcString(String s,int av_width,int align) {
     StringTokenizer st;

     words=new Vector();
     xposs=new Vector();

     int sw=fm.stringWidth(s);
     int tot_width=sw;

     labelLines=0;

     // An av_width of -1 (no image) or a label that already fits gives a single line of width sw.
     if (av_width!=-1 && sw>av_width) {
	 int width_needed;
	 String strline=null;
	 boolean use_previous_string=false;
	 st=new StringTokenizer(s);

	 TotalStringHeight=0;
	 TotalStringWidth=0;

	 while(use_previous_string || st.hasMoreElements()) {

	     labelLines++;

	     TotalStringHeight+=OneLineHeight;

	     width_needed=0;
	     int word_count=0;

	     do {
	       word_count++;

	       if (word_count>1)
		   width_needed+=HGAP;

	       // A word pushed off the previous line starts this one
	       if (!use_previous_string)
		   strline=st.nextToken();
	       sw=fm.stringWidth(strline);

	       width_needed += sw;
	       use_previous_string=false;

	     } while (width_needed < av_width && st.hasMoreElements());

	     // The last word overflowed, so its width and gap are removed and it is carried to the
	     // next line. A lone word wider than av_width keeps a line to itself and overflows it.
	     if (word_count>1 && width_needed >= av_width) {
		 use_previous_string=true;
		 width_needed-=sw+HGAP;
		 word_count--;
	     }

	     if (width_needed>TotalStringWidth)
		 TotalStringWidth=width_needed;

	     if (word_count==0)
		 words.addElement(new Integer(1));
	     else
		 words.addElement(new Integer(word_count));

	     if (align==ALIGN_BELOW) {
		 xposs.addElement(new Integer(-(width_needed/2)));
	     } else {
		 xposs.addElement(new Integer(0));
	     }

	 }

	 if (labelPic!=null)
	     labelPic.flush();
	 labelPic=createImage(TotalStringWidth,TotalStringHeight);
     } else {
	 labelLines=1;
	 TotalStringHeight=OneLineHeight;
	 TotalStringWidth=tot_width;
     }
  }

  /**
   * Draws s word by word from the line table of the last CalcString, so s must be the string
   * measured there. Each line's xposs offset is added to x, and y is the first baseline.
   */
  public void DrawString(Graphics g,String s,int x,int y) {
     StringTokenizer st=new StringTokenizer(s);
     for (int i=0;i<words.size();i++) {
	 int xpos=x;
	 xpos+=((Integer)xposs.elementAt(i)).intValue();
	 for (int j=0;j<((Integer)words.elementAt(i)).intValue();j++) {
	     String word=st.nextToken();
	     int sw=fm.stringWidth(word);

	     g.drawString(word,xpos,y);

	     xpos+=sw+HGAP;
	 }
	 y+=OneLineHeight;
     }
  }

  /**
   * Width and height come from the current state's image, if any, plus the largest inset totals
   * among UNON, ON and OVER; the label is not counted. Example: insets 2+2 and 3+3 add 6 to the
   * width. Blocks while the image loads.
   */
  public Dimension preferredSize() {
    Dimension d=new Dimension();
    boolean loadError=false;

    try {
      if (!tracker.checkID(buttonState))
        tracker.waitForID(buttonState);

      if (tracker.isErrorID(buttonState)) {
        // To be Done - load default image instead...
        loadError=true;
      }
      if (!loadError && images[buttonState]!=null) {
        Dimension size=size();

        d.width=images[buttonState].getWidth(this);
        d.height=images[buttonState].getHeight(this);
      }

      int m_width=0;
      int m_height=0;
      for (int i=0;i<3;i++) {
        Insets InsetsOfBorder=borders[i].getInsets();
        m_width = Math.max(m_width,InsetsOfBorder.left + InsetsOfBorder.right);
        m_height= Math.max(m_height,InsetsOfBorder.top + InsetsOfBorder.bottom);
      }

      d.width+=m_width;
      d.height+=m_height;

    } catch( InterruptedException e ) {
    }

    return d;
  }

  public boolean mouseDown(Event evt, int x, int y) {
    // mousedown lets mouseEnter restore the pressed look if the pointer leaves and comes back
    // while the button is held.
    mousedown=true;
    setButtonState(ON);
    return true;
  }

  public boolean mouseExit(Event evt,int x,int y) {
    // For push buttons have to bring button back up.
    setButtonState(UNON);
    return false;
  }

  public boolean handleEvent(Event evt) {
    // While DataIOApplet's submit instance reports 1, every event is reported as handled and
    // dropped, so the button ignores input.
    if (DataIOApplet.getSubmitInst().getSubmit()==1)
        return true;

    return super.handleEvent(evt);
  }
  public boolean mouseEnter(Event evt,int x,int y) {
     if (mousedown)
	setButtonState(ON); // Letting the user know they are still VALID
     else
	setButtonState(OVER);
     return false;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    mousedown=false;
    // A release outside the button fires nothing. Inside, the action goes to this button first,
    // then up the parent chain until a component returns true.
    if (inside(x,y)) {
	setButtonState(OVER);		// Setting it back to OVER calls 'repaint'
        if (!action(evt,evt.arg)) {
	  // Send event to parent
	  Component comp=getParent();
  	  while (comp!=null) {
	    if (comp.action(evt,evt.arg)) break;	     
	    comp=comp.getParent();
	  }
        }
    }
    return true;
  }

  /**
   * Recomputes, for the current state and size, where the image and the label go, wraps the label,
   * and rebuilds the greyed label picture when DISABLED. It runs on reshape, on state changes that
   * alter the look, and from the label, font and align setters once created.
   */
  public void  CalcAll() {
    if (!created)
      return;

    // The insets of the current state's border frame the area that everything is centred in.
    Insets Ins=borders[buttonState].getInsets();
    iy=0;
    ix=0;

    int m_height=0;
    int tx_left=0,tx_right=0;

    anImage=images[buttonState]!=null;
    someText=label!=null;

    Dimension size=size();

    // The image is centred in the inset area. For example, width 100, insets 2+2 and a 32-wide
    // image give ix = 2 + (100-4-32)/2 = 34.
    if (anImage) {
      int width=images[buttonState].getWidth(this);
      int height=images[buttonState].getHeight(this);

      m_height=height;

      // Top/left
      ix=Ins.left + ((size.width - (Ins.left + Ins.right) - width)/2);
      iy=Ins.top + ((size.height - (Ins.top + Ins.bottom) - height)/2);

      switch (align) {
	case ALIGN_CENTRE: {
	    break;
	}
	case ALIGN_LEFT:
	case ALIGN_RIGHT: {
	    if (someText) {
		  // t_height is the width of the icon column: image width plus left inset, capped at the
		  // button height. For height 40, image 32 and left inset 2, t_height is 34, the text
		  // starts at 36, and ALIGN_LEFT gives ix = (34-32)/2 = 1.
		  int t_height=size.height;
		  if (t_height > width+Ins.left)
			t_height=width+Ins.left;

		  tx_left=Ins.left;
		  tx_right = size.width-Ins.right;

		  // Icon to left
		  if (align==ALIGN_LEFT) {
		      tx_left += t_height;
		      ix = (t_height - width)/2;
		  } else {
		      // Icon to right
		      tx_right -= t_height;
		      // For ALIGN_RIGHT the text area ends before the icon column, and the image is
		      // centred in that column at the right edge.
		      ix = size.width - (t_height+width)/2;
		  }
	      }
	  }
      }
    }
    if (someText) {
      int max_width;
      // Text beside the icon wraps within the space between the icon column and the opposite
      // inset; otherwise it wraps within the inner width less SPACING on each side. With no image,
      // max_width is -1 and the label never wraps.
      if (anImage) {
	  switch (align) {
	    case ALIGN_LEFT:
	    case ALIGN_RIGHT: {
		max_width=tx_right-tx_left;
		break;
	    }
	    default: {
	      max_width= size.width - (Ins.left + Ins.right)-(2*SPACING);
	      break;
	    }
	  }
      } else
	  max_width=-1;

      CalcString(label,max_width,align);

      // Best to centre vertically
      tx = Ins.left + ((size.width - (Ins.left + Ins.right) - TotalStringWidth) / 2) ;
      // This centres a single line; the adjustment for several lines comes later.
      ty = Ins.top + ((size.height - (Ins.top + Ins.bottom) - OneLineHeight)/2);

      if (anImage) {  // Both an image and text
	switch (align) {
	    case ALIGN_LEFT: {
		tx=tx_left;
		break;
	    }
	    case ALIGN_RIGHT: {
		// Just butted up
		tx=tx_left;
		break;
	    }
	    default: {
		// When one line nearly fills the inner height, the text is pinned SPACING below the top.
		if (OneLineHeight >= size.height-(Ins.top+Ins.bottom)-SPACING) {
		    // Better move it up to the top!
		    ty=SPACING;
		}
		break;

	    }
	}
      }

      // Check if the text fits best

      if (anImage && someText) {

	// Image height plus all label lines: the content that ALIGN_BELOW stacks.
	int total_height=m_height+OneLineHeight*labelLines;
        
	// Text below the icon
	if (align==ALIGN_BELOW) {
	   // Equal spacing at top,centre,bottom.
	    int n_vgap = ( (size.height-(Ins.top+Ins.bottom))
			   -total_height)/(2+1);

	    // The free height is split into three equal gaps. For height 80, insets 2+2, image 32 and
	    // one 14-high line: free space is 76-46 = 30, so the gap is 10, iy is 10 and ty is 52. The
	    // text is pulled up only if it would end below 80-2-3 = 75, and here it ends at 66.
	    iy=n_vgap;
	    if (iy<Ins.top+SPACING) iy=Ins.top+SPACING;      // Make sure we can see the icon!

	    ty=n_vgap*2+m_height;
            
           if (ty+(labelLines*OneLineHeight) > (size.height-Ins.bottom)-SPACING) {
                ty=(size.height-Ins.bottom)-SPACING;
                ty -=labelLines*OneLineHeight;
            }
	
	} else { // Centre alongside the icon
	    // Moves a centred single line up by half the extra lines: 3 lines of 14 shift ty by 7-21 =
	    // -14.
	    ty+=OneLineHeight/2;
	    ty-=(labelLines*OneLineHeight)/2;
	}
      }

      // Do we need to generate an image of button text for when we are disabled?
      if (labelPic!=null)
        labelPic.flush();

      // Any earlier label picture, including one made by CalcString, is dropped; outside DISABLED,
      // paint draws the text live.
      labelPic=null;

      if (labelLines==1) {
        if (buttonState==DISABLED) {

          // The label is drawn offscreen at the top-left in the font colour, then swapped for a
          // copy greyed by DisableImageFilter.
          labelPic=createImage(TotalStringWidth,TotalStringHeight);
          Graphics g=labelPic.getGraphics();
	  g.clearRect(0,0,TotalStringWidth,TotalStringHeight);
          g.setColor(fontcolor);
          g.setFont(f);
          g.drawString(label,0,fm.getAscent());
          g.dispose();
          Image img2=createImage(new FilteredImageSource(labelPic.getSource(),new DisableImageFilter()));
          labelPic.flush();
          labelPic=img2;
        }
      } else if (buttonState==DISABLED) {
          if (labelPic!=null)
            labelPic.flush();

          labelPic=createImage(TotalStringWidth,TotalStringHeight);
          Graphics g=labelPic.getGraphics();
	  g.clearRect(0,0,TotalStringWidth,TotalStringHeight);
          g.setColor(fontcolor);
          g.setFont(f);
          // Inside the picture, ALIGN_BELOW lines are centred on its middle, matching the negative
          // offsets in xposs.
          DrawString(g,label,align==ALIGN_BELOW ? TotalStringWidth/2 : 0 ,fm.getAscent());
          g.dispose();
          Image img2=createImage(new FilteredImageSource(labelPic.getSource(),new DisableImageFilter()));
          labelPic.flush();
          labelPic=img2;
      }
    }

  }
}
