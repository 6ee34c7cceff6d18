/*
 * Base for applets that exchange data with a server through a shared ClarionAppletManager. init
 * reads the applet parameters once, then reuses or replaces the static manager according to the
 * USID parameter, so applets with the same USID share one manager; the first applet to find it
 * uninitialized sets it up from its code base. start registers the applet under its UAID so that
 * incoming data reaches Receive, and stop unregisters it. Outgoing data goes out through Send as a
 * get-style query string, or through SendSubmit and the event table into the static Submit object.
 * Pending HTML field changes sit in one static table shared by every instance and are drained into
 * each request.
 */
import java.awt.Color;
import java.awt.Event;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class DataIOApplet extends AppletShell  {

	public static final int		HINT_TIME = 300;
	
	public static final int EVENT_IGNORE = 0;
	public static final int EVENT_SEND = 1;
	public static final int EVENT_SUBMIT = 2;
	
	/**
	 * This value is shared by all instances; setFrameName changes it only when given a non-empty
	 * name.
	 */
	public static String targetFrame = null;
	/**
	 * Serves as a monitor in init so that the choice of _CAM happens under a single lock.
	 */
	private static DAIOLock dataIOLock = new DAIOLock();
	/**
	 * Holds the manager chosen most recently; an applet whose USID differs from this manager's
	 * USID replaces it with a new one.
	 */
	private static ClarionAppletManager _CAM = null;
	private static Submit submit;
	private static Hashtable htmlChanges=null;
	private static AssetManager assetManager;
	private static boolean NS=true;
	private static boolean Navigator=true;
	private static boolean Communicator=true;
	public static Submit getSubmitInst() { return submit; }
	public static boolean IsNS() { return NS; }
	public static boolean IsNavigator() { return Navigator; }
	public static boolean IsCommunicator() { return Communicator; }
	public static AssetManager getAssetManager() { return assetManager; }
	public ClarionAppletManager getCAM() { return CAM; }
	
	private ClarionAppletManager	CAM = null;
	
	public String loadingMsg = "Loading..";

	public static boolean AutoSpotLink = false;
		
	public Color linkColor;
	
	
	public Color foreColor;
	public Color backColor;
	
	static {
		// Each flag stays true only when its name appears in the browser property, and the NS flag
		// selects the Netscape Submit variant.
		String browser = System.getProperty("browser");
		if (browser.indexOf("Netscape") == -1)
			NS = false;

		if (browser.indexOf("Navigator") == -1)
			Navigator = false;

		if (browser.indexOf("Communicator")  == -1)
			Communicator = false;
		

		if ( NS )
			submit = new NSSubmit();
		else
			submit = new StdSubmit();
		
		assetManager = new AssetManager();
		htmlChanges = new Hashtable();
	}
	
	/**
	 * myInit sets this to false, so the body of cleanUp runs only once per instance.
	 */
	public boolean cleaned = true;
	/**
	 * Ensures the parameters are parsed on the first init only; later init calls reuse the stored
	 * values.
	 */
	private boolean gotArgs = false;
	
	public Msgs msgs;

	private String paramUSID;
	private String paramEvents;
	private String paramSubmittable;
	private String paramDataPort;
	/**
	 * The manager routes incoming data to this applet by this key; it is 0 when the UAID parameter
	 * is missing.
	 */
	protected int UAID;

	private boolean disabled = false;
	private boolean submittable = false;
	
	
	public void setDisabled (boolean d) {
		disabled = d;
	}
	
	
	protected void setSubmit() {
		submit.setSubmit();
	}
	
	protected void setSubmitValue(String pSubmitValue) {
		submit.setSubmitValue(pSubmitValue);
	}

	public void setSubmittable (boolean b) {
		submittable = b;
	}
	
	
	public void clearSubmit() {
		submit.clearSubmit();
	}
	
	
	public boolean getDisabled(){
		return disabled;
	}

	/**
	 * Returns 0 unless this applet is submittable, whatever state Submit holds.
	 */
	public int getSubmit() {
		if (submittable)
			return submit.getSubmit();
		return 0;
	}

	public String getSubmitValue() {
		return submit.getSubmitValue();
	}
	
	public int getUpdate() {
		return submit.getUpdate();
	}

	public String getControlCommand() {
		return submit.getControlCommand();
	}
	
	public void setControlUpdate(String command) {
		submit.setControlUpdate(command);
	}
	public void nextControl() {
		submit.nextControl();
	}
	
	
	public boolean HTMLChanged (int cycle, String name, String value) {
		return false;
	}


	public void NewPage() {
	}

	
	public void setFrameName(String frame) {
		if (frame != null && !frame.equals(""))
			targetFrame = frame;
	}
	
	
	/**
	 * Enter clears the pending HTML changes, sets an empty submit value and fires a submit.
	 */
	public boolean keyUp(Event e, int key) {
		if (key == Event.ENTER) {
			ClearHtmlChanges();
			setSubmitValue("");
			setSubmit();
			return true;
		} 

		return false;
	}

	
	public boolean handleEvent(Event evt) {
		// ignore events while a submit is in progress
		if (submit.submit == 1)
			return true;
		
		return super.handleEvent(evt);
	}
	
	/**
	 * The type is the first character and the value starts at index 2, e.g. "s 0" turns off
	 * submitting. Unknown types return false. START and END, which frame each reply block, are
	 * taken as handled. An empty string throws.
	 */
	public boolean Receive(String data) {
		if (data.equals("START") || data.equals("END"))
			return true;
		char x = data.charAt(0);
		
		switch (x) {
		
		case 'a':
			// A value of 1 turns auto spot links on; any other number turns them off.
			AutoSpotLink = Integer.parseInt(data.substring(2)) == 1;
			break;
		case 's':
			if (Integer.parseInt(data.substring(2)) == 0)
				submittable = false;
			else
				submittable = true;
			break;
		case 'b':
		case 'B':
			backColor = Utility.convertRGB(data.substring(2));
			setBackground(backColor);
			repaint();
			break;
		case 'c':
		case 'C':
			foreColor = Utility.convertRGB(data.substring(2));
			setForeground(foreColor);
			repaint();
			break;
		default:
			return false;
		}
		
		return true;
	}
	

	public DataIOApplet() {
		myInit();
	}

	public boolean mouseEnter(Event e, int x, int y) {
		return true;
	}

	private void myInit() {
		cleaned = false;
		

		msgs = new Msgs();
		
		
	}

	public void finalize() {
		destroy();
	}
	
	/**
	 * Unregisters only while the applet is still registered, because stop may already have
	 * unregistered it.
	 */
	public void destroy() {
			if (CAM.contains(UAID) != null)
				CAM.UnregisterAppletID(UAID);
			cleanUp();
	}

	/**
	 * The NS check timer lives on the shared manager, so the first applet to stop or clean up
	 * stops it for all applets.
	 */
	private void cleanUp() {
		if (!cleaned) {
			msgs = null;
			cleaned = true;
	 		if (getCAM().NSCheckTimer != null) {
				getCAM().NSCheckTimer.MyStop();
				getCAM().NSCheckTimer = null;
			}
		}
		System.gc();
	}
	
	
	public void init() {
		super.init();
		// Parameters are parsed only on the first init call, and a missing UAID becomes 0.
		if (!gotArgs) {
			String temp = getParameter("UAID");
			if (temp!=null)
				UAID =  Integer.parseInt(temp);
			else 
				UAID = 0;
			

			disabled = getParameter("Disabled") != null;

			paramUSID = getParameter("USID");
			paramEvents = getParameter("Events");
			paramSubmittable = getParameter("Submit");
			paramDataPort = getParameter("DataPort");


			temp = getParameter("AutoSpotLink");
			if (temp != null)
				AutoSpotLink = (Integer.parseInt(temp) == 1);

			temp = getParameter("BackColor");
			if (temp != null)
				backColor = Utility.convertRGB(temp);


			temp = getParameter("ForeColor");
			if (temp != null)
				foreColor = Utility.convertRGB(temp);

			gotArgs = true;
		} 
		
		
		// With no Events parameter, all eight events fire through Get; for example "U1" makes
		// mouse-up call Send.
		if (paramEvents == null)
 			paramEvents = "U1|D1|R1|C1|T1|B1|M1|N1";

		if (paramUSID == null)
			paramUSID = "";
		
		// Any nonzero Submit parameter makes the applet submittable, and "0" or a missing
		// parameter turns submitting off.
		if (paramSubmittable == null)
			submittable = false;
		else 
			submittable = (Integer.parseInt(paramSubmittable) != 0) ;

		
		eventHash = new Hashtable(10);
		ProcessEventSetupString(paramEvents);
		
		// A different USID gets a fresh manager, while applets that already hold the previous
		// manager keep using it.
		synchronized (dataIOLock) {
			if ( _CAM == null ) {
				_CAM = new ClarionAppletManager();
			} else if ( !paramUSID.equals(_CAM.getUSID()) ) {
				_CAM = new ClarionAppletManager();
			
			}
			CAM = _CAM;
			CAM.setUSID(paramUSID);
			if (paramDataPort != null)
				CAM.setTestingPort(paramDataPort);
		}

		// The first applet to lock an uninitialized manager connects Submit and AssetManager to
		// its real applet and initializes the manager with the code base URL.
		synchronized (CAM)  {
			if (!CAM.initialized()) {
				getSubmitInst().setApplet(getRealApplet());
				assetManager.setApplet(getRealApplet());
				URL url = null;
				try {
		    		url = getCodeBase();
				} catch (NullPointerException e) {
					msgs.Msg("Couldn't getCodeBase()");
					String host = null;
						try {
				    	InetAddress ipaddr = InetAddress.getLocalHost();
				    	host = ipaddr.getHostName();
				    	url = new URL("http", host, "/");
				    } 
				    catch(IOException e2){
				    	host = "127.0.0.1";
				        System.out.println("Giving up - can't get a decent URL.");
						System.exit(1);
				    }
				}
				
				CAM.initialize (url);

				String defaultPort = getParameter( "DefaultPort" );
				// DefaultPort is stored negated, so the value "8080" becomes -8080.
				if( defaultPort != null ) ClarionAppletManager.DEFAULT_PORT = -Integer.parseInt( defaultPort );
			}

			if (linkColor == null)
				linkColor = Color.blue;

			// The applet uses light grey and black when BackColor or ForeColor was not given.
			if (backColor == null)
				setBackground(Color.lightGray);
			else
				setBackground(backColor);

			if (foreColor == null)
				setForeground(Color.black);
			else
				setForeground(foreColor);
		
			msgs.setID(UAID);
		}
	}

	
	public synchronized void start() {
		super.start();
		ClearHtmlChanges();
		// Registering here lets the manager route reply blocks to this applet's Receive.
		CAM.RegisterAppletID(this, UAID ); 
		
	}

	public void stop() {	
	 		if (getCAM().NSCheckTimer != null) {
				getCAM().NSCheckTimer.MyStop();
				getCAM().NSCheckTimer = null;
			}
		    CAM.UnregisterAppletID(UAID);
		super.stop();
	}

	/**
	 * from is parsed as the target id, and an unparsable value gives 0. The method returns 0
	 * whatever Send returns.
	 */
	public  int SendFrom(String from, String data) {
	
		int id = 0;
		
		try {
			id = Integer.parseInt(from);
		} catch (Exception e) {
		}

		Send(id, data);
		return 0;
	
	}
	
	public boolean Send(String data) {
		if (data == null )
			return Send(UAID, null);
		else
			return Send(UAID, data);
	}
		

	/**
	 * Init strings, whose first character is 'I', go to BufferInitString when the browser is not
	 * Communicator, and a null result means the string was held back, so nothing is sent and the
	 * method returns true. Otherwise the query starts with "?@" and adds the init string or the
	 * converted data, then the pending HTML changes, joined with '&' only when something comes
	 * before them; for example, data plus the change a=1 gives "?@<data>&a=1".
	 */
	public boolean Send(int id, String data) {
		String initString = null;
		
		if (data != null && !IsCommunicator() && (data.charAt(0) == 'I'))  {
			initString = CAM.BufferInitString( id, data);
			if (initString == null )
				return true;
		}
			
				String g = "?@";
				if (initString != null)
					g = g + initString;
				else if (data != null)
					g = g + CAM.toHTMLGetSyntax(data, id); // converts from Winlib syntax to HTML get syntax.
				String h = getHTMLChanges();
				
				if (h != null)
					if ( (data!=null) || (initString != null) 	)
						g = g + '&' + h;
					else
						g = g + h;
		
		// getHTMLChanges has already emptied the shared table, so these changes go out with this
		// request only.
		boolean sent = CAM.Send(this, g);
		
	System.gc();
		
		return sent;
	}
	
	public boolean SendSubmit(String data) {
		return SendSubmit(UAID, data); 
	}
	
	/**
	 * A submittable applet stores the converted data as the submit value and fires a submit
	 * instead of sending a Get request.
	 */
	public boolean SendSubmit(int id, String data) {
		if ( submittable ) {
			ClearHtmlChanges();
			setSubmitValue( CAM.toHTMLSubmitSyntax(data, id) );
			setSubmit();
		} else {
			return Send(id, data); 
		}
			
		return true;
	}

	
	
	
	/**
	 * Maps each event letter to an index in eventStates, and ProcessEventSetupString fills both.
	 */
	Hashtable       eventHash;
	  int[] eventStates;

	  /**
	   * Each token is read as one letter followed by one digit, and only its first two characters
	   * count. "U1|D0" maps U to 0 and D to 1 and gives eventStates {1, 0}. A repeated letter
	   * points to its last position.
	   */
	  public void ProcessEventSetupString(String events) { // "U1|D1|R1|C1|T1|B1|M1|N1"      
	    String str;
	    int cnt = 0;    
	    Vector events_states = new Vector();
	    Tokenizer tk = new Tokenizer(events, '|');

	    while ((str = tk.nextToken()) != null) {
	      String key = str.substring(0, 1);
	      int val = Integer.parseInt(str.substring(1, 2));
	      eventHash.put(key, new Integer(cnt));
	      events_states.addElement(new Integer(val));
	      cnt++;
	    }
		
	    eventStates = new int[events_states.size()];
	    for (int i = 0; i < eventStates.length; i++) {
	    	eventStates[i] = ((Integer)events_states.elementAt(i)).intValue();
	    }
		str = null;
		events_states = null;
	 }

	  // GetEventState() - Used by subclasses to determine
	  //                   what to do on a particular event.
	  //                   Return Values:  0 = To Ignore.  1 = Fire via Get.
	  //                                   2 = Fire via a submit (form etc).
	  //                                  -1 = Unknown event.
	  //                   str = should start with a character representing the
	  //                         event ie. M for mouse, U for mouse up etc.
	  public int GetEventState(String str) {
	    // Only the first character is looked up, so an empty string throws.
	    String key = str.substring(0, 1);
	    Object o = eventHash.get(key);
	    if (o == null) {
		    msgs.Msg ("Don't recog. event = " + key);
	    	return -1;
	    }
	    int idx = ((Integer)o).intValue();
	    return eventStates[idx];
	  }

	  /**
	   * Unknown and ignored events return false, and so do submit-mode events, which still start a
	   * submit with str as the value; only send-mode events return the result of Send.
	   */
	  public boolean  SendEvent( String str) {
		  int state = GetEventState(str);
		  
		  if (state == -1) {
			  System.out.println( "Unknown event for : " + str );
			  return false;
		  }

		  switch ( state ) { 
		    case EVENT_IGNORE:
		      return false;
		    case EVENT_SEND:
		      return Send(str);
		    case EVENT_SUBMIT:
				this.ClearHtmlChanges();
				this.setSubmitValue (str);
				this.setSubmit();
		      return false;
		  }
		  return false;
 	  }

	  
	  
	  public void setFormName(String s) {
			submit.setFormName(s); 
	}
	
	public void setLoadingMsg(String msg) { loadingMsg = msg; }

	/**
	 * The table is static, so a change added by one applet goes out with the next request from any
	 * applet.
	 */
	public void AddHtmlChange(String key, String val) {
		htmlChanges.put(key, val);
	}
	
	/**
	 * Joins the entries as key=value pairs separated by '&' in Hashtable order, so {a=1, b=2} may
	 * give "a=1&b=2". Returns null when the table is empty and clears it after reading.
	 */
	public String getHTMLChanges() {
		Enumeration keys = htmlChanges.keys();
		StringBuffer g = new StringBuffer();
		boolean first = false;
		if (keys.hasMoreElements()) {
			first = true;
		} else
			return null;

		String k, v;
	
		while (keys.hasMoreElements()) {
			k = (String)keys.nextElement();
			v = (String)htmlChanges.get(k);

			if (first) 
				first = false;
			else 
				g.append("&");

			g.append(k);
			g.append("=");
			g.append(v);		
		}

		ClearHtmlChanges();
		return g.toString();
	}
	
	public void ClearHtmlChanges() {
		htmlChanges.clear();
	}
	
	/**
	 * Checks only whether the text starts with one of the listed URL schemes.
	 */
	public boolean IsHotLink(String txt) {

		if ((!txt.startsWith("http:")) &&
			(!txt.startsWith("https:")) &&
			(!txt.startsWith("ftp:")) &&
			(!txt.startsWith("mailto:")) &&
			(!txt.startsWith("news:")) &&
			(!txt.startsWith("telnet:")) &&
			(!txt.startsWith("wais:")) &&
			(!txt.startsWith("gopher:")) &&
			(!txt.startsWith("file:")))
			return false;

		return true;
	}
	
	/**
	 * Unlike IsHotLink, this matches a scheme anywhere in the text.
	 */
	public boolean ContainsHotLink(String txt) {
	
		if ((txt.indexOf("http:") == -1) &&
			(txt.indexOf("https:") == -1) &&
			(txt.indexOf("ftp:") == -1) &&
			(txt.indexOf("mailto:") == -1) &&
			(txt.indexOf("news:") == -1) &&
			(txt.indexOf("wais:") == -1) &&
			(txt.indexOf("telnet:") == -1) &&
			(txt.indexOf("gopher:") == -1) &&
			(txt.indexOf("file:") == -1))
			return false;

		return true;
	}
	
	/**
	 * Goes through ExtendedApplet so that the real applet supplies the parameter values.
	 */
	public String getParameter(String name) {
		return getRealApplet().getParameter(this, name);
	}
	
}
