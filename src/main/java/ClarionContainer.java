import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Applet that creates DataIOApplet controls by class name from its parameters, lays them out, and
 * forwards destroy, start and stop to them.
 */
public class ClarionContainer extends ExtendedApplet {

  //
  // Public constants
  //

  public static final int CYCLE_DESTROY = 0;
  public static final int CYCLE_STOP = 1;
  public static final int CYCLE_START = 2;
  public static final int CYCLE_RESIZE = 3;
  
  //
  // Loose fitting variable
  //

  private ClarionListBox dummylb;
  private Utility dummy;
  /**
   * Maps each created control to the parameter table it was built from.
   */
  private Hashtable controls = new Hashtable();
	protected String argBase = "control";
  protected Color foreColor;
  protected Color backColor;
  protected boolean Navigator = false;

	/**
	 * Retrieve the hashtable for the controls
	 */
  
  public Hashtable getControls() {
	return (controls);
  }

	/**
	 * Set the argument base
	 */
  
  public void setArgBase(String argB) {
    argBase = argB;
  }

	/**
	 * Get the current argument base
	 */
	
  public String getArgBase() {
    return (argBase);
  }

	/**
	 * Constuctor
	 */
  
  public ClarionContainer() {
    myInit();
  }

	/**
	 * Finalize and destroy the class
	 */
  
  public void finalize() {
    destroy();
  }

  private void myInit() {
  }
	
	/**
	 * Intialize the default parameters
	 */
  
	public void init() {

		super.init();

		// A null layout keeps the bounds that ProcessCommand sets.
		setLayout(null);

		// Colors

		String num = getParameter("BackColor");
		if (num != null) {
		   backColor = Utility.convertRGB(num);
		}

		// ContainerBgColor is read second, so it wins over BackColor.
		num = getParameter("ContainerBgColor");
		if (num != null) {
		   backColor = Utility.convertRGB(num);
		}

		num = getParameter("ForeColor");
		if (num != null) {
		   foreColor = Utility.convertRGB(num);
		}

		if (backColor == null) backColor = Color.lightGray;
		if (foreColor == null) foreColor = Color.black;

		setBackground(backColor);
		setForeground(foreColor);

		//

		Navigator = true;
		// True only when the "browser" system property contains "Navigator".
		if (System.getProperty("browser").indexOf("Navigator") == -1) {
		   Navigator = false;
		}

		// Pass arguments

		Vector vec = Utility.PassArguments(this,argBase);
		// One control per argument set, in order. Order matters because a control without "dim" is
		// placed after the previous one.
		for(int cnt=0;cnt<vec.size();cnt++) {
		   Hashtable cmd = (Hashtable) vec.elementAt(cnt);
		   ProcessCommand(cmd);
		}

	}

	/**
	 * Get an array of arguments from a string (comma delimited)
	 */
	
  private String[] getArgs(String cmd) {
    int cnt;
    Tokenizer mainTok;
    String[] ret = null;
    // A null string gives a null array, not an empty one.
    if (cmd != null) {
      mainTok = new Tokenizer(cmd, ',');
  	  ret = new String[mainTok.countTokens()];
  	  for (cnt = 0; cnt < ret.length; cnt++) {
  	    ret[cnt] = mainTok.nextToken();
      }
    }
    return (ret);
  }

	/**
	 * Create the control described by the command and place it in the container
	 */
  
  protected DataIOApplet ProcessCommand(Hashtable cmd) 
  {
	  DataIOApplet di;
	  String[] parts;
	  String data;
	  Rectangle rect;
	  int x;
	  int y;
	  int width;
	  int height;
	  int numcom;
	  
	  data = Utility.getParameter(this,cmd,"className");
	  di = CreateClass(data);

	  if (di == null) {
		  System.out.println("Invalid class : " + data);
		  return null;
	  }
	  
	  if (di == null) return null;

      // The control must be registered before the getParameter(di, ...) calls below, which look up
      // this table.
      controls.put(di,cmd);

      // "dim" is "x,y,width,height". Fewer than four parts throws.
      data = getParameter(di,"dim");
      if (data == null) {
         // No position given: place to the right of the last component
         numcom = countComponents();
         // If the last component has bounds (10,5,80,20), the new one goes at x=90, y=5.
         if (numcom > 0) {
        	 rect = getComponent(numcom - 1).bounds();
        	 x = rect.x + rect.width;
        	 y = rect.y;
         }
         else {
        	 x = y = 0;
         }
         data = getParameter(di,"size");
         if (data == null) {
        	 // Default size when neither "dim" nor "size" is given.
        	 width = 50;
        	 height = 50;
         }
         else {
            parts = getArgs(data);
            width = Integer.parseInt(parts[0]);
            height = Integer.parseInt(parts[1]);
         }
      }
      else {
        parts = getArgs(data);
        x = Integer.parseInt(parts[0]);
        y = Integer.parseInt(parts[1]);
        width = Integer.parseInt(parts[2]);
        height = Integer.parseInt(parts[3]);
      }

    if (di != null) {
      // init runs after add and reshape, so the control's init sees its final size.
      add(di);
      di.show();
      di.reshape(x,y,width,height);
      di.init();
    }
    return (di);
  }

	/**
	 * Paint handling method
	 */

  public void paint (Graphics g) {
    g.setColor(getBackground());
    g.fillRect(0,0,size().width,size().height);
  }

	/**
	 * Retrieve parameter for a particular control (specified by DataIOApplet)
	 */

  public String getParameter(DataIOApplet applet, String parm) {
    // A control not created here has no table in controls.
    return (Utility.getParameter(this,(Hashtable) controls.get(applet),parm));
  }

  /**
   * Subclasses can override this to accept other types.
   */
  protected boolean validInstance(Object instance) {
    return (instance instanceof DataIOApplet);
  }

	/**
	 * Create a class, checking that it is a DataIOApplet
	 * and return the class as a DataIOApplet
	 */
  
  private DataIOApplet CreateClass(String classname) {
    DataIOApplet retclass = null;
    DataIOApplet di = null;
    Object instance;
    Class TheClass = null;

    try {
      // The class needs a public no-argument constructor. Any failure makes this return null.
      TheClass = Class.forName(classname);
    } catch (ClassNotFoundException e) {
      System.out.println("Class not found " + classname);
    }

    if (TheClass != null) {
      try {
        instance = TheClass.newInstance();
        if (validInstance(instance)) {
          di = (DataIOApplet) instance;
        }
        else {
        	System.out.println("className: " + classname + " is not an instance of DataIOApplet");
        }
      } catch (Exception e) {
    	retclass = null;
      }
      if (di != null) {
        retclass = di;
        // Makes the control use this container as its applet.
        retclass.setRealApplet(this);

        // Don't show loading

        retclass.setLoadingMsg("");
      }
      else {
        System.out.println("className: " + classname + ", NOT CREATED");
        retclass = null;
      }
    }
    return (retclass);
  }

	/**
	 * Go down the list controls and manipulate the states of those controls
	 * as appropriate.
	 */
  
  public void cycle (int cl) {
    this.cycle(cl,0,0);
  }

	/**
	 * Cycle through the control list and perform one of the available methods
	 * on that control, eg. destroy, stop, start and resize
	 */
  
  public void cycle (int cl, int x, int y) {
	  Enumeration e = controls.keys();
	  DataIOApplet control;
    
	  if (! e.hasMoreElements()) return;
	  
	  while (e.hasMoreElements()) {
		control = ((DataIOApplet) e.nextElement());
		// Unknown cycle codes are ignored. Destroyed controls stay in the table.
		switch (cl) {
	        case CYCLE_DESTROY :
	          control.destroy();
	          control = null;
	          break;

	        case CYCLE_STOP :
	          control.stop();
	          break;

	        case CYCLE_START :
	          control.start();
	          break;

	        case CYCLE_RESIZE :
	          // Here x and y are used as the new width and height.
	          control.resize(x,y);
	          break;
	    }
	  }

  }

	/**
	 * Destroy method, will cycle through the controls and destroy the controls
	 */
  
  public void destroy() {
    // Children are destroyed before the container. Start and stop call super first.
    cycle(CYCLE_DESTROY);
    super.destroy();
  }

	/**
	 * Start method, will cycle through the controls and start them
	 */
  
  public void start() {
    super.start();
    cycle(CYCLE_START);
  }

	/**
	 * Stop method, will cycle through the controls and stop them
	 */
	
  public void stop() {
    super.stop();
    cycle(CYCLE_STOP);
  }

}
