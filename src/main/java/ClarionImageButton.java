import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Applet wrapping one CImgButton. Clicking shows help or submits "=1", and hovering shows the hint
 * in the status bar.
 */
public class ClarionImageButton extends DataIOApplet implements Notifiable {

  private String picture;
  private String label;
  private String fontInfo;
  private boolean Default;
  private String align;
  private String help;
  private String helpStyle;
  
  private CImgButton button1;
  
  private String hint;

  private CLTimeout inTimer;

  ///////

	/**
	 * Retrieve a String description of the onMouseOver action
	 */
	
  public String getHint() {
    return (hint);
  }

	/**
	 * Destroy the class
	 */
	
  public void destroy() {
    clearUp();
    super.destroy();
  }

	/**
	 * Destructor call
	 */
	
  public void finalize() {
    destroy();
  }

  //

	/**
	 * Clear-up the resources on the screen
	 */
	
  private void clearUp() {
    if (button1 != null) {
      button1 = null;
    }
    if (inTimer != null) {
      inTimer.stop();
      inTimer = null;
    }
  }

	/**
	 * Get a picture from the asset manager
	 */
	
  public Image getPicture(String pic) {
   Image img = null;
    if (pic != null) {
      // The asset manager is pointed at the hosting applet before the image is fetched.
      DataIOApplet.getAssetManager().setApplet(getRealApplet());
      img = DataIOApplet.getAssetManager().getImage(pic);
    }
    return (img);
  }

	/**
	 * Set the label on the button
	 */
	
  public void setLabel(String l) {
	  // These setters need init() to have run. button1 is null before init and after clearUp.
	  button1.setLabel(l);
  }

	/**
	 * Set the fontinfo on the button
	 */
  public void setFontInfo(FontInfo fi) {
   button1.setFontInfo(fi);
  }

	/**
	 * Set the relative alignment of the image
	 */
  public void setAlign(int type) {
   button1.setAlign(type);
  }

	/**
	 * Set to being a default button if required
	 */
  public void setDefault(boolean dft) {
   button1.setDefault(dft);
  }

	/**
	 * Set the align as a String (1 = left, 2 = right, 0 = centre)
	 */
  public void setAlign(String align) {

   // Matching is by prefix and case-sensitive, so anything else centres. A null value throws.
   if (align.startsWith("LEFT")) {
      button1.setAlign(CImgButton.ALIGN_LEFT);
   }
   else if (align.startsWith("RIGHT")) {
      button1.setAlign(CImgButton.ALIGN_RIGHT);
   }
   else {
      button1.setAlign(CImgButton.ALIGN_BELOW);
   }
  }

	/**
	 * Initialize the component
	 */
	
  public void init() {

    super.init();

    setLayout(null);

    // Extract parameters

    picture = getParameter("Picture");
	label = getParameter("Label");
	// Presence alone makes the button default, whatever the value.
	Default = (getParameter("Default") != null);
	hint = getParameter("Hint");
	fontInfo = getParameter("FontInfo");
	align = getParameter("Align");

	String helpParam = getParameter("Help");
	if (helpParam != null) {
	  // "Help" is "topic style", split at the first space. "intro.htm popup" gives help
	  // "intro.htm" and style "popup".
	  int pos = helpParam.indexOf(" ");
	  if (pos == -1) {
		help = helpParam;
		helpStyle = "";
	  }
	  else {
		help = helpParam.substring(0,pos);
		helpStyle = helpParam.substring(pos+1);
		if (helpStyle == null) {
			helpStyle = "";
		}
	  }
	}

    inTimer = null;

    Image p;
	
    // Attach buttons

    p = getPicture(picture);
	
	// With no picture, or one that fails to load, the button is created without an image.
	if (p == null) {
	  if (picture != null) {
	  	System.out.println("Failed to load : " + picture);				
	  }
	  button1 = new CImgButton();
	}
	else {
	  button1 = new CImgButton(p);
	}
	
    if (getDisabled()) button1.disable();

    setDefault(Default);

    if (label != null && !label.equals("")) {
      button1.setLabel(label);
    }

    if (fontInfo != null) {
      FontInfo fi = Utility.ProcessFontInfo(fontInfo,this.getForeground());
      setFont(fi.font);
      button1.setFontInfo(fi);
    }

    if (align != null) {
      setAlign(align);
    }
	
	backColor = Color.lightGray;
	setBackground(backColor);

    // Add buttons to panel

    add(button1);

    // Size if necessary

    if (Default) {
      // A default button is inset by 1 pixel so paint's black frame shows. For 100x30 the button
      // is 98x28 at (1,1).
      button1.reshape(1,1,size().width-2,size().height-2);
    }
	else {
      button1.reshape(0,0,size().width,size().height);
    }
  }

	/**
	 * Paint the current button
	 */

  public void paint(Graphics g) {
    g.setColor(Color.black);
    g.drawRect(0,0,size().width-1,size().height-1);
  }

	/**
	 * Start the current button
	 */
	
  public void start() {

    super.start();

  }

	/**
	 * Handle action events
	 */

  public boolean action(Event evt, Object arg) {

    if (evt.target == button1) {
      // Help takes precedence over submitting.
      if (help != null) {
        DataIOApplet.getSubmitInst().showHelp(help,helpStyle);
      }
      else {
        SendSubmit("=1");
      }
      return true;
    }

    return false;
  }

  //////////////////////////////

	/**
	 * Mouse has rested over the button: show the hint
	 */
  
  public void timedout(int ID) {
    if (hint != null) {
      showStatus(getHint());
    }
  }

	/**
	 * Mouse enter
	 */
  
  public boolean mouseEnter(Event evt, int x, int y) {
    if (hint != null) {
      // A one-shot 300 tick delay, so the hint appears only if the pointer rests on the button.
      inTimer = new CLTimeout(this, HINT_TIME, false, 0);
    }
    return false;
  }

	/**
	 * Mouse exit
	 */
	
  public boolean mouseExit(Event evt, int x, int y) {
    if (inTimer != null) {
      // Cancels a pending hint so it is not shown after the pointer leaves.
      inTimer.MyStop();
      inTimer = null;
    }
    if (hint != null) {
      showStatus(" ");
    }
    return false;
  }
  
  //////////////////////////////

  public boolean Receive(String data) {

    // Commands the base class handles come first.
    if (super.Receive(data)) {
      return (true);
    }

    StringTokenizer tokenizer = new StringTokenizer(data);
    // Empty or all-blank data throws here.
    String command = tokenizer.nextToken();
    String val;
    
    switch (data.charAt(0)) {

			/**
			 * ALIGN the button
			 */
			
			case 'A':
				// nextToken throws when no value follows. It never returns null.
				val = tokenizer.nextToken();
				if (val != null) {
 					setAlign(val);
				}
				break;
			
			/**
			 * DISABLE button
			 */
			
      case 'D':
        button1.disable();
        break;

			/**
			 * ENABLE button
			 */
			
      case 'E':
        button1.enable();
        break;

			/**
			 * FONT change
			 */

      case 'F':
		val = data.substring(command.length() + 1);
        if (val != null) {
          FontInfo fi = Utility.ProcessFontInfo(val,this.getForeground());
          setFont(fi.font);
          button1.setFontInfo(fi);
        }
        break;

			/**
			 * HINT for onMouseOver
			 */
			
			case 'H':
				hint = data.substring(command.length() + 1);					
	    	break;
	

			/**
			 * LABEL for the button
			 */
			
      case 'L':
		val = data.substring(command.length() + 1);
        if (val != null && !val.equals("")) {
          button1.setLabel(val);
        }
        break;

			/**
			 * PICTURE
			 */
	    case 'P':
	      Image img = getPicture(tokenizer.nextToken());
	      button1.setOnImage(img);
	      break;

    }
    // Unknown command letters still report handled.
    return true;

  }
  
}
