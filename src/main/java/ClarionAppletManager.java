/*
 * Holds the URL and port that applet requests go to, a registry mapping applet IDs to DataIOApplet
 * instances, and a buffer of per-applet init strings. Every send hands a query string to a new
 * ConnectionURL for url, so initialize must run before any send. Init strings are held until the
 * count set by setWaitFor has arrived, then joined into one request prefixed "?@".
 */
import java.net.ServerSocket;
import java.net.URL;

public class ClarionAppletManager {

    public static int DEFAULT_PORT=80;

    private int port;
    private ServerSocket listen_socket;

    private AppletIDs RegisteredIDs;

    public String USID;

    private boolean inited=false;

    public String testing_port;

    public CLTimeout NSCheckTimer;

   URL url;
   String host;

   public void setTestingPort(String s) {
       testing_port=s;
   }

   public synchronized String getUSID() {
	return USID;
   }
   public synchronized void setUSID(String s) {
	USID=s;
   }

   public ClarionAppletManager(URL u,int port)  {
       myInit();
       initialize(u,port);
   }
   public ClarionAppletManager()  {
       myInit();
   }

   public synchronized boolean initialized() {
	return inited;
   }
   public synchronized AppletID contains(int key) {
	return RegisteredIDs.contains(key);
   }

   public ClarionAppletManager(URL u) {
	this(u,u.getPort());

   }

   public void finalize() {
       destroy();
   }

  public void destroy() {
      USID=null;
   }

   private void myInit() {
      inited=false;
      RegisteredIDs=new AppletIDs();

      USID=null;
   }
  public synchronized void initialize(URL u) {
    initialize(u,u.getPort());
  }

   public synchronized void initialize(URL u,int port) {

        // A negative DEFAULT_PORT forces its absolute value for every URL. Otherwise a port of -1,
        // which URL.getPort returns when the URL names none, becomes DEFAULT_PORT.
        if (DEFAULT_PORT<0)
            port=-DEFAULT_PORT;
        else if (port==-1)
            port=DEFAULT_PORT;

	this.port=port;
   	this.url=u;	
	host=url.getHost();

	inited=true;

   }

    boolean InvalidAppletID(int AppletID) {
        if (RegisteredIDs.contains(AppletID)==null)
           return true;

        return false;
    }

   public synchronized boolean UnregisterAppletID(int AppletID) {
       return RegisteredIDs.removeID(AppletID);
   }

   public synchronized boolean RegisterAppletID(DataIOApplet theApplet,int AppletID) {
        // Returns true for a new ID; for an ID already known, the entry is pointed at theApplet
        // and false is returned.
        if (InvalidAppletID(AppletID)) {
            RegisteredIDs.add(theApplet,AppletID);
            return true;
        } else {
	    // Already registered: point the entry at the new applet
	    RegisteredIDs.contains(AppletID).applet=theApplet;
            return false;
        }
   }

   private int waitfor=-1;
   private DataIOApplet SendingApplet;

   public synchronized void setWaitFor(int count) {
       if (count==0) // 0 is ignored
         return;

       waitfor=count;
       // If the awaited number of strings is already buffered, the combined request is sent at
       // once.
       if (ireqs==waitfor) {
	   String s="?@";
           String inits=GetBufferInitStr();
           if (inits!=null)
               s+=inits;

	   Send(s);
       }
   }

    private final static int MAX_INITS=100;

    private int[] InitReqsID;
    private String[] InitReqsCommands;
    private int ireqs;

   public synchronized String BufferInitString(int AppletID,String s) {
        if (InitReqsID==null) {
            InitReqsID=new int[MAX_INITS];
            InitReqsCommands=new String[MAX_INITS];
        }
        // Strings are stored only while no count is set or the count hasn't been passed, and the
        // arrays hold MAX_INITS entries. The return value is the joined string once the count is
        // reached, else null.
        if (waitfor==-1 || waitfor>=ireqs) {
            InitReqsID[ireqs]=AppletID;
            InitReqsCommands[ireqs++]=s;
        }
        return GetBufferInitStr();
   }
   public synchronized String GetBufferInitStr() {
        String s=null;
        // Joins and resets only when exactly waitfor strings are held. Each entry is formatted by
        // toHTMLSubmitSyntax, and entries are separated by &.
        if (ireqs==waitfor) {
            s="";
            for (int i=0;i<ireqs;i++) {
                    s+=toHTMLSubmitSyntax(InitReqsCommands[i],InitReqsID[i]);
                    if (i<(ireqs-1))
                        s+="&";
            }
            ireqs=0;
            waitfor=-1;
        }
        return s;
   }

   public boolean Send(DataIOApplet WhichApplet,String s) {

        // SendingApplet stays set and is also passed to later sends made through the other
        // overloads.
        SendingApplet=WhichApplet;
        return Send(s);
   }

   public boolean Send(int AppletID,String s) {
        return Send(toHTMLGetSyntax(s,AppletID));
   }

   public boolean Send(String s) {
        return SendViaURL(s);
    }
   public boolean SendSpecific(String id,String s) {
	    return SendViaURL("?@"+id+"="+s);
   }

   public boolean SendViaURL(String s) {
        // The request is handed to a new ConnectionURL, and true is returned whatever becomes of
        // it.
        ConnectionURL c=new ConnectionURL(SendingApplet,this,url,s);

        return true;
    }

    String toHTMLGetSyntax(String s,int AppletID) {
        StringBuffer st=new StringBuffer();
        // Each '|'-separated token from Tokenizer gets X plus the applet ID in front, and tokens
        // are joined with &. toHTMLSubmitSyntax below does the same without the &.
        Tokenizer tk=new Tokenizer(s,'|');

        String token;
        boolean add=false;

        while ((token=tk.nextToken())!=null) {
                if (add) st.append("&");

                st.append("X"+AppletID);
                st.append(token);
                add=true;
        }
        return st.toString();
    }

    String toHTMLSubmitSyntax(String s,int AppletID) {
        StringBuffer st=new StringBuffer();
        Tokenizer tk=new Tokenizer(s,'|');

        String token;

        while ((token=tk.nextToken())!=null) {
                st.append("X"+AppletID);
                st.append(token);
        }
        return st.toString();
    }

   public DataIOApplet GetApplet(int AppletID) {
       AppletID entry=contains(AppletID);
       if (entry!=null)
           return entry.applet;

	// Logs a message and returns null for an unregistered ID.
	Utility.Msg("*** no appletid==null");
       return null;
   }



}
