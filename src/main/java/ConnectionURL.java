import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * Opens a GET on the session URL (code base plus USID plus command), then reads the reply on its
 * own thread and passes each data block to the applet registered under the block's ID.
 */
public class ConnectionURL extends Thread { 
	
	private DataInputStream in;
	private ClarionAppletManager	CAM;
	private String url;
	private DataIOApplet SendingApplet;
	private String comm;


	public ConnectionURL( DataIOApplet TheApplet, ClarionAppletManager theCAM, URL urlDir, String command) {
		super();

		URL url = null;

		comm = command;
		CAM = theCAM;
		String newurl = null;
      InputStream raw=null;
      
		try {
			 	
			if (theCAM.testing_port != null) {
				String prot = urlDir.getProtocol();
				String host = urlDir.getHost();
				newurl = prot + "://" + host + ":" + theCAM.testing_port + "/";
				System.out.println ("testing_port = " + theCAM.testing_port);
 			}
     
			
			String dburl = 
				urlDir.getProtocol() +
				"://" +
				urlDir.getHost();
			if (urlDir.getPort() != -1)
				dburl = dburl + ":" + urlDir.getPort();
				
			if ( theCAM.getUSID().charAt(0) != '/' )
				dburl = dburl + '/';
			dburl =dburl + theCAM.getUSID();

			// Keeps the base without the command. This is the page shown when the reply does not
			// start with "TS".
			this.url = dburl;  
			url = new URL( dburl + comm);
		} catch (Exception e) {
			System.out.println("Error createing new url: " + e );
		}
		URLConnection urlc; 
		
		try{
			urlc = url.openConnection();
			urlc.setUseCaches(false);
			raw = urlc.getInputStream(); 

		} catch (Exception e) {
			System.out.println("failed to create URL connection to: " + url);
			stop();
			return;
		} 

		try{
			
			in=new DataInputStream(raw);	
		} catch (Exception e) {
			System.err.println("in: Exception while getting URLconnection streams: " + e );
			stop();
			return;
		} 
	
		SendingApplet = TheApplet;
		start();
	
	}

	
	public void finalize() { closein(); }

	
  public void closein () {
	  try {
	  		if (in == null)
		  		return;
	  		in.close();
			
			
	  } catch (IOException e) {}
	 
  }

  public void run()
  {
	String line;
	try	{
		line=in.readLine();
	}
	catch (Exception e)	{
		Utility.Msg(e + " line=in.readLine()");
		closein();
		return;
	}

	// Any first line other than "TS" is treated as a page rather than data, so the browser is sent
	// to the base URL, in targetFrame when one is set. An empty reply is read as one with no blocks.
	if ( line != null && !line.equals("TS"))	{
		closein();
		try	{
			URL newURL = new URL( url ); 
			if ( DataIOApplet.targetFrame != null )
				SendingApplet.getRealApplet().getAppletContext().showDocument(newURL, DataIOApplet.targetFrame);
			else
				SendingApplet.getRealApplet().getAppletContext().showDocument(newURL);
			stop();
		}
		catch (Exception e)	{
			System.out.println("malformed url prob. " + e);
		}
		return;	// Here we assume that there's no more incoming data...
	}
	
	StringTokenizer st = null;
	String id=null;
	int ID;

	// Each block is a header "<tag> <id>", then payload lines up to "END". A lone "." or the end of
	// the stream ends the data.
	while ( true ) {
		try	{
			line = in.readLine();
		}
		catch (Exception e)	{
				Utility.Msg(e + " line=in.readLine()");
			break;
		}
	
		if ( line == null || line.equals(".") )
			break;	// a "." line ends the data
	
		st = null;
		id = null;
		ID = -1;

		try {
			 st = new StringTokenizer(line);

			String tag = st.nextToken();
      id = st.nextToken();
			if ( tag==null || id==null ) {
				Utility.Msg("whoops invalid start to data");
				break;
			}
			ID = Integer.parseInt(id);

		} catch ( Exception e ) {
			System.out.println("Error processing first expected ID line: " + e);
			break;
		}

		// Blocks for an unregistered ID are still read through to "END" so the stream stays
		// aligned. They are just not delivered.
		DataIOApplet target=null;
		AppletID entry = CAM.contains(ID);
		if (entry != null )
			target = entry.applet;
		else
			Utility.Msg ( "*** no appletid==null" );

		if ( target==null ) {
				Utility.Msg("***************************") ;
				Utility.Msg("DATA FOR UNKNOWN APPLET ID: " + ID);
		}

		// The line after the header is the first payload line. START is sent before it.
		try	{
			line=in.readLine();
		}
		catch (Exception e)	{
			 Utility.Msg(e + " 2nd line = in.readLine()");
			 line = null;
		}

		
		try	{	if(target!=null) target.Receive("START");	}
		catch ( Exception e ) {
			System.out.println ("Error passing: 'START' to applet - " + e );
			break;
		}

		while ( line != null ) {
			if (line.equals("END")) {
				if (target != null)
					target.Receive("END");
		
				break;
			}
			
			if (target !=null) 
				target.Receive (line);
			
			try{
				line = in.readLine();
			}
			catch (Exception e)	{
				 Utility.Msg(e + " 2nd line = in.readLine()");
				 line = null;
			}


			// A null line means the stream has ended or failed.
			if (line == null)
				break;
		}

	}	// while ( true )

  	closein();
  }

}	// class ConnectionURL
