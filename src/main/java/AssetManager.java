import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class AssetManager
{
    /**
     * The lookup only loads Assets1 ahead of first use; its result is discarded.
     */
    public AssetManager()
    {
	// forces the Assets1 class to be loaded.
	Assets1.getAsset("");
    }

    private Hashtable	 assets	  = new Hashtable();

    private Applet applet  ;

    private Assets1 dummyAss1 ;
    private Assets2 dummyAss2 ;

    /**
     * Set the applet for the asset manager.  This binds the asset manager to
     * the applet for the purpose of loading assets over net.
     */

    public void setApplet(Applet applet) { this.applet = applet; }

    /**
     * Get an image from the asset registry.
     */

    private ImageProducer getRawImage(AssetReader reader,String path)
    {
	ImageProducer	ip;
	String		fileName;

	// The file name is the part after the last slash, upper-cased, for the built-in Assets1 table;
	// a trailing slash leaves it empty.
	int lastSlash = path.lastIndexOf('/');
	if (lastSlash == -1 || lastSlash == path.length()) fileName = path.toUpperCase();
	else					  fileName = path.substring(lastSlash + 1).toUpperCase();

	//  Try the cached assets

	synchronized(assets) {
	    // The cache is keyed by the full path, and the lock is held while loading, so concurrent
	    // callers wait for each other.
	    ip = (ImageProducer)assets.get(path);
	    if (ip == null) {
		URL		url = null;
		URL		docBase  = null;

		try {
		    url = null;
		    // setApplet must have been called first; a null applet throws here, and the catch
		    // below does not handle that.
		    docBase  = applet.getDocumentBase();
		    // a path that starts with a protocol is used as is, otherwise it is relative to the document base.

		    if(path.indexOf("http") == 0)
		    {
			url = new URL(path);
		    }
		    else if (url == null) {
			// Only protocol, host and port of the document base are kept; the document's own
			// directory is not prepended to the path.
			url = new URL(docBase.getProtocol(),docBase.getHost(),docBase.getPort(),path);
		    }
		}
		catch(MalformedURLException e)
		{
		    // A bad URL leaves url null, so the network step is skipped and the built-in
		    // table is tried.
		    System.err.println("Bad URL = " + url + " -- " + e);
		}
		try {
		    if(url != null)
		    {
			ip = getFromURL(reader,url);
		    }
		}
		catch (Exception e) {
		    System.out.println("gip error from URL: " + e);
		    // A failed network load returns null at once, without trying the built-in table.
		    return null;
		}
	    }
	    // The built-in fallback is keyed by file name alone, so equal names in different
	    // directories give the same image.
	    if(ip == null)
	    {
		try
		{
		    String cstr = Assets1.getAsset(fileName);
		    if(cstr != null)
		    {
			ip = getFromString(reader,fileName,cstr);
		    }
		}
		catch (Exception e) {
		    System.err.println("iP error from string: " + e);
		    return null;
		}
	    }


	    //  If it wasn't cached, add it to the cache

	    if (ip != null) {
		// Hashtable.contains compares against stored values, not keys.
		if (!assets.contains(path)) {
		    assets.put(path,ip);
		}
	    }
	    else {
		System.out.println("AM: " + path + " not found\n");
	    }
	}

	return ip;
    }

    public Image getImage(String path)
    {
	Image img = null;

	// Only .ico and .gif paths use an AssetReader and the cache; anything else is loaded straight
	// through the toolkit.
	AssetReader reader = getAssetReader(path);
	if(reader == null)
	{
	    // straight image. don't do our special stuff
	    URL docBase = applet.getDocumentBase();
	    try
	    {
		// a path that starts with a protocol is used as is, otherwise it is relative to the document base.
		URL url;
		if(path.indexOf("http") == 0)
		{
		    url = new URL(path);
		}
		else
		{
		    url = new URL(docBase.getProtocol(),docBase.getHost(),docBase.getPort(),path);
		}
		img = Toolkit.getDefaultToolkit().getImage(url);
		// Blocks until the image has loaded or failed, so the caller gets a complete image or
		// null.
		MediaTracker tracker = new MediaTracker(applet);
		tracker.addImage(img, 0);
		tracker.waitForID(0);
		if ((tracker.statusAll(false) & MediaTracker.ERRORED) != 0)
		  img = null;
	    }
	    catch(Exception e)
	    {
		img = null;
	    }
	}
	else
	{
	    ImageProducer ip = getRawImage(reader,path);

	    if (ip != null) {
		img = Toolkit.getDefaultToolkit().createImage(ip);
	    }
	}
	return(img);
    }

    private static ImageProducer getFromString(AssetReader reader,String fileName,String cstr) throws Exception
    {
	ImageProducer p = null;
	if(reader != null)
	{
	    p = reader.getFromString(cstr);
	}
	return(p);
    }

    private static ImageProducer getFromURL(AssetReader reader,URL url) throws Exception
    {
	ImageProducer p = null;
	if(reader != null)
	{
	    p = reader.getFromURL(url);
	}
	return(p);
    }

    static private AssetReader getAssetReader(String fileName)
    {
	AssetReader reader = null;
	try
	{
	    // Case-insensitive three-character suffix; a name shorter than three characters throws and
	    // gets no reader.
	    String suffix = fileName.substring(fileName.length()-3);
	    suffix = suffix.toUpperCase();
	    if(suffix.equals("ICO")) reader = new IconReader();
	    else if(suffix.equals("GIF")) reader = new GifReader();
	}
	catch(Exception e)
	{
	    reader = null;
	}

	return(reader);
    }
}
