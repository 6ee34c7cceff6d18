import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClarionLoader extends ExtendedApplet
{
    private ClarionListBox dummylb; // keeps a reference to ClarionListBox so the class gets loaded

    private DataIOApplet control; //actual java applet to be loaded

    private Utility dummy; //dummy just to force Utility and its subclasses to be loaded
                           //because they are loaded dynamically according to the classes
                           //used in Clarion apps.
                           //Since we have no need to create a Utility ourselves
                           //we just have this dummy one here and initialize it to nothing.

    private boolean Started = false; //set once start() has been called.

    private int paintState;

    private String msg;

    private String className; //to be created

    private Vector labels; //only used here to wrap out loading msg.
    private boolean WrapMsg = false; //show the loading msg as wrapped labels instead of a drawn string.

    private static final int INVALID = -1;
    public static final int CREATE = 0;
    public static final int INIT   = 1;
    private static final int LOADIT = 2;
    private static final int LOADING = 3;
    public static final int READY = 4;

    private int whenToCreate;

    static // force ClarionListBox to be loaded
    {
        try { Class.forName("ClarionListBox"); } catch (Exception e) {}
    }

    public ClarionLoader()
    {
        className = null;
        whenToCreate = READY;
        myInit();
    }

    public ClarionLoader(String className)
    {
        this.className = className;
        whenToCreate = READY;
        myInit();
    }

    public ClarionLoader(String className,int whenToCreate)
    {
        this.className = className;
        this.whenToCreate = whenToCreate;
        myInit();
        // With CREATE the control is built and sized now, but its init() is left to this applet's
        // init().
        if (this.whenToCreate == CREATE) {
            setLayout(null);
            if (CreateClass()) {
                add(control);
                control.show();
                control.reshape(0,0,size().width,size().height);
                paintState = READY;
            }
        }
    }

    public void finalize()
    {
        destroy();  // Attempt to get rid of leftover applets.
    }

    private void myInit()
    {
        paintState = INVALID;	//don't want to paint anything.
        labels = new Vector(10);
        Started = false;
        msg = "Please wait: Loading applet";
    }

    public void init()
    { // Applet-derived init() -- System-called before paint
        super.init();

        String s = getParameter("LoadingMsg");
        if (s != null) {
            msg = s;
            // INIT makes the first paint create the control, behind the loading message, unless
            // the constructor has created it already.
            if (whenToCreate != CREATE) paintState = INIT;
        }
        else { //don't waste our time drawing a msg if there is none.
            msg = "";
            // Without a LoadingMsg parameter there is nothing to draw, so creation moves into
            // init(), unless the constructor has created the control already.
            if (whenToCreate != CREATE) whenToCreate = INIT;
        }

        if ((s = getParameter("className")) != null) {
            className = s;
        }

        //now we may or may not paint, depending on whether we create and initialize now or not.
        if (whenToCreate == INIT) {
            setLayout(null);
            if (CreateClass()) {
                add(control);
                control.show();
                control.reshape(0,0,size().width,size().height);
                control.init();
                paintState = READY;
            }
        }
        else if (paintState == READY) {
            control.init();
        }
    }


    /**
     * Lets the loaded control read this page's applet parameters through the loader.
     */
    public String getParameter(DataIOApplet applet, String name)
    {
        return this.getParameter(name);
    }


    public void paint(Graphics g)
    {
        switch (paintState) {
            case INIT:
                // LOADING is set before drawing and creating, so a paint that arrives while the
                // control is being built only redraws the message and never creates a second
                // control.
                paintState = LOADING;
                LoadingMsg(g,msg);
                if (CreateClass()) {
                    control.hide();
                    // The control is created and added during the first paint rather than in
                    // init(), because add needs a non-zero width and height.
                    add(control); //done here because add insists that size().width (height) != 0.
                    control.reshape(0,0,size().width,size().height);
                    control.init(); //pass dataioapplet init stage here.
                    // start() may already have run, but it could not start the control then
                    // because paintState was not yet READY, so the control is started here.
                    control.start();
                    if (WrapMsg) {
                        removeWrappedMsg();
                        this.layout(); //issue just in case paint() draws before things clear out.
                    }
                    control.show();
                    paintState = READY;
                }
                break;
            case LOADING:
                LoadingMsg(g,msg);
                break;
            case READY:
                // Once start() has run, READY paints draw nothing, because the control is sized to
                // the whole area.
                if (!Started) {
                    super.paint(g);
                }
                break;
            default:
                super.paint(g);
        }
    }

    private boolean CreateClass()
    {
        // Cleared first, so a failed attempt never leaves an earlier control in place.
        control = null;
        Class c;
        Object o;
        try {
            c = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            c = null;
            // Follow the msg convention.
            msg = msg + "Class not found";
            System.out.println("Class not found " + className);
        }

        if (c != null) {
            try {
                o = c.newInstance();
                if (o instanceof DataIOApplet) {
                    control = (DataIOApplet) o;
                }
                // Follow the msg convention.
                else {
                    msg = msg + "Not a DataIOApplet";
                }
            }
            catch (Exception e) { control = null; // in case of exception on above.
                // Follow the msg convention.
                msg = msg + "Couldn't do newInstance";
            }
           if (control != null) {
                // Ties the control to this applet, so it can reach the real applet context and the
                // page parameters.
                control.setRealApplet(this);
                control.setLoadingMsg(msg);
                return true;
           }
           // Follow the msg convention.
            else msg = msg + " control is still null";
        }

        //failed to create control.
            LoadingMsg(getGraphics(),msg+className);
        // INVALID turns every forwarding method into a no-op and sends later paints to
        // super.paint.
        paintState = INVALID;
        return false;
    }

    public void destroy()
    {
        if (control != null) {
           // The control's destroy runs only if creation finished, and super.destroy runs only
           // while a control exists.
           if (paintState == READY) control.destroy();
           control = null;
           super.destroy();
        }
    }

    public void start()
    {
        super.start();
        Started = true;
        if (paintState == READY) control.start();
    }

    public void stop() {
        super.stop();
        if (paintState == READY)
            control.stop();
    }

    public void resize(Dimension d) {
        this.resize(d.width,d.height);
    }

    public void resize(int x,int y) {
        super.resize(x,y);
        if (paintState == READY)
            control.resize(x,y);
    }


    public void wrappedMsg(String str)
    {
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        StringTokenizer st = new StringTokenizer(str); //whitespace delimited
        String s;
        Label l;
        while (st.hasMoreElements()) {
            s = st.nextToken();
            l = new Label(s);
            labels.addElement(l);
            add(l);
        }
        layout(); //just to tell java to do it now so that paint() doesn't draw over them.
    }

    public void removeWrappedMsg()
    {
        int len = labels.size();
        for (int i=0; i<len; i++)
            remove((Label)labels.elementAt(i));
        // After this call labels is null, and both wrappedMsg and removeWrappedMsg need it to be
        // non-null.
        labels = null;
    }

    public void LoadingMsg(Graphics g,String msg)
    {
        if (WrapMsg) {
            wrappedMsg(msg);
        }
        else {
            g.setColor(Color.lightGray);
            g.fillRect(0,0,size().width,size().height);
            g.setColor(Color.black);
            FontMetrics fm = g.getFontMetrics(g.getFont());
            // Drawing the baseline at the maximum ascent puts the top of the text at y 0.
            g.drawString(msg, 0,  fm.getMaxAscent());
        }
    }

    // The following pass the calls on to the loaded control once it is ready.

    public int SendFrom(String cmd,String value)
    {
        // Until READY the control may be null or not initialised, so the neutral value 0, null or
        // false is returned.
        if (paintState == READY)
            return control.SendFrom(cmd, value);
        else
            return 0;
    }

    public int getSubmit()
    {
        if (paintState == READY)
            return control.getSubmit();
        else
            return 0;
    }

    public void clearSubmit()
    {
        if (paintState == READY)
            control.clearSubmit();
    }

    public String getSubmitValue()
    {
        if (paintState == READY)
            return control.getSubmitValue();
        else
            return null;
    }

    public boolean Receive(String s)
    {
    	 if (paintState == READY)
            return control.Receive(s);
    	 else
    	 	return false;
    }

    public int getUpdate()
    {
    	 if (paintState == READY)
            return control.getUpdate();
    	 else
    	 	return 0;
    }

    public String getControlCommand()
    {
    	 if (paintState == READY)
            return control.getControlCommand();
    	 else
    	 	return null;
    }

    public void nextControl()
    {
    	 if (paintState == READY)
            control.nextControl();
    }

    public boolean HTMLChanged(int Method,String Name, String Code)
    {
    	 if (paintState == READY)
            return control.HTMLChanged(Method,Name,Code);
    	 else
    	 	return false;
    }

    public void NewPage()
    { // no return value needed
    	if (paintState == READY)
            control.NewPage();
    	else
    		return;
    }

    public void setFrameName(String FrameName)
    { // no return value needed
		if (paintState == READY) control.setFrameName(FrameName);
        else
            return;
    }

    public String getAppletInfo()
    {
		return("");
    }
}
