import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Stand-in for a web browser with applet support. It shows the applets of one page in a window,
 * gives each an AppletStub (parameters, code base and document base) and this AppletContext
 * (status line, showDocument, getApplet), calls init and start, and sets the "browser" system
 * property as a browser does. Lines read on standard input stand for the page's script:
 * "<applet name or index> <method> args..." calls a public method of an applet and prints the
 * result; "form <field> <value>" sets a field of the page's form (see JSObject).
 */
public class StubBrowser extends Frame implements AppletContext {

	private static final int PAGE_WIDTH = 800;

	/** The last showStatus text. */
	public String status = "";

	/** One "url target" per showDocument call. */
	public Vector documents = new Vector();

	private URL page;
	private URL base;
	private Vector applets = new Vector();
	private Panel body = new Panel();
	private Label statusLine = new Label(" ");
	private int x, y, rowHeight;
	private Hashtable streams = new Hashtable();

	public StubBrowser(URL page) {
		super("StubBrowser - " + page);
		this.page = page;
		try {
			base = new URL(page, ".");
		} catch (MalformedURLException e) {
			base = page;
		}
		if (System.getProperty("browser") == null)
			setBrowser(false);
		setLayout(new BorderLayout());
		body.setLayout(null);
		add("Center", body);
		add("South", statusLine);
	}

	public static void setBrowser(boolean netscape) {
		System.setProperty("browser", netscape ? "Netscape Navigator (stand-in)" : "StubBrowser (stand-in)");
	}

	/**
	 * Creates the applet like a browser, places it after the previous one (a new row when the
	 * page width is passed), shows the window, calls init and start, then shows the applet.
	 */
	public Applet add(String code, int width, int height, Hashtable params) {
		Applet a;
		if (code.endsWith(".class"))
			code = code.substring(0, code.length() - 6);
		try {
			a = (Applet)Class.forName(code).newInstance();
		} catch (Exception e) {
			System.out.println("StubBrowser: cannot create " + code + ": " + e);
			return null;
		}
		Stub stub = new Stub(a, params);
		a.setStub(stub);
		if (x > 0 && x + width > PAGE_WIDTH) {
			x = 0;
			y += rowHeight;
			rowHeight = 0;
		}
		// Each applet sits at (0,0) of its own panel, as in a browser's embedded frame.
		Panel holder = new Panel();
		holder.setLayout(null);
		body.add(holder);
		holder.reshape(x, y, width, height);
		// Hidden until started, as browsers do.
		a.hide();
		holder.add(a);
		a.reshape(0, 0, width, height);
		x += width;
		rowHeight = Math.max(rowHeight, height);
		applets.addElement(a);
		fit();
		show();
		try {
			a.init();
			stub.active = true;
			a.start();
		} catch (Throwable e) {
			System.out.println("StubBrowser: applet " + code + " failed: " + e);
			e.printStackTrace();
		}
		a.show();
		a.validate();
		return a;
	}

	/** Sizes the window to hold every applet and the status line. */
	private void fit() {
		int w = 200, h = 0;
		for (int k = 0; k < body.countComponents(); k++) {
			Rectangle r = body.getComponent(k).bounds();
			w = Math.max(w, r.x + r.width);
			h = Math.max(h, r.y + r.height);
		}
		addNotify();
		Insets in = insets();
		resize(in.left + in.right + w, in.top + in.bottom + h + statusLine.preferredSize().height);
		validate();
	}

	/**
	 * Reads the page's <applet code width height name> tags and their <param name value> tags,
	 * and adds each applet; the tag's attributes are parameters too, as in browsers.
	 */
	public Vector load() {
		Vector loaded = new Vector();
		String text;
		try {
			InputStream in = page.openStream();
			StringBuffer b = new StringBuffer();
			int c;
			while ((c = in.read()) != -1)
				b.append((char)c);
			in.close();
			text = b.toString();
		} catch (Exception e) {
			System.out.println("StubBrowser: cannot read " + page + ": " + e);
			return loaded;
		}
		Hashtable params = null;
		int i = 0;
		while ((i = text.indexOf('<', i)) != -1) {
			Hashtable tag = new Hashtable();
			i = readTag(text, i + 1, tag);
			String name = (String)tag.get("");
			if (name.equals("applet")) {
				params = tag;
			} else if (name.equals("param") && params != null && tag.get("name") != null) {
				params.put(((String)tag.get("name")).toLowerCase(), tag.get("value") == null ? "" : tag.get("value"));
			} else if (name.equals("/applet") && params != null) {
				params.remove("");
				Applet a = add((String)params.get("code"), Integer.parseInt((String)params.get("width")),
						Integer.parseInt((String)params.get("height")), params);
				if (a != null)
					loaded.addElement(a);
				params = null;
			}
		}
		return loaded;
	}

	/** Reads one tag from i (after '<'): its name under "", attributes lower-cased; returns the end. */
	private int readTag(String s, int i, Hashtable tag) {
		int n = s.length();
		int start = i;
		while (i < n && " \t\r\n>".indexOf(s.charAt(i)) == -1)
			i++;
		tag.put("", s.substring(start, i).toLowerCase());
		while (i < n) {
			while (i < n && Character.isWhitespace(s.charAt(i)))
				i++;
			if (i >= n || s.charAt(i) == '>')
				return i + 1;
			start = i;
			while (i < n && " \t\r\n=>".indexOf(s.charAt(i)) == -1)
				i++;
			String key = s.substring(start, i).toLowerCase();
			String value = "";
			while (i < n && Character.isWhitespace(s.charAt(i)))
				i++;
			if (i < n && s.charAt(i) == '=') {
				i++;
				while (i < n && Character.isWhitespace(s.charAt(i)))
					i++;
				if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
					int end = s.indexOf(s.charAt(i), i + 1);
					if (end == -1)
						end = n;
					value = s.substring(i + 1, end);
					i = end + 1;
				} else {
					start = i;
					while (i < n && " \t\r\n>".indexOf(s.charAt(i)) == -1)
						i++;
					value = s.substring(start, i);
				}
			}
			if (key.length() > 0)
				tag.put(key, entities(value));
			else
				i++;
		}
		return i;
	}

	private static String entities(String s) {
		String[] from = { "&lt;", "&gt;", "&quot;", "&#39;", "&amp;" };
		String[] to = { "<", ">", "\"", "'", "&" };
		for (int k = 0; k < from.length; k++) {
			int p;
			while ((p = s.indexOf(from[k])) != -1)
				s = s.substring(0, p) + to[k] + s.substring(p + from[k].length());
		}
		return s;
	}

	/**
	 * A page-script line: "<name or index> <method> args..." calls the public method with that
	 * name and argument count (args converted to int, boolean or String by the parameter types;
	 * "double quotes" group words). "form <field> <value>" sets a field of the page's form
	 * (field "form.field", or a field of ClarionForm). Prints and returns the result.
	 */
	public Object call(String line) {
		Vector w = words(line);
		if (w.size() < 2) {
			System.out.println("StubBrowser: ? " + line);
			return null;
		}
		String who = (String)w.elementAt(0);
		String what = (String)w.elementAt(1);
		if (who.equals("form")) {
			String value = w.size() > 2 ? (String)w.elementAt(2) : "";
			if (what.indexOf('.') == -1)
				what = "ClarionForm." + what;
			return JSObject.getWindow(null).eval("document." + what + ".value=" + value);
		}
		Applet a = null;
		try {
			a = (Applet)applets.elementAt(Integer.parseInt(who));
		} catch (Exception e) {
			a = getApplet(who);
		}
		if (a == null) {
			System.out.println("StubBrowser: no applet " + who);
			return null;
		}
		Method[] ms = a.getClass().getMethods();
		for (int k = 0; k < ms.length; k++) {
			Class[] types = ms[k].getParameterTypes();
			if (!ms[k].getName().equals(what) || types.length != w.size() - 2)
				continue;
			Object[] args = new Object[types.length];
			try {
				for (int j = 0; j < types.length; j++) {
					String s = (String)w.elementAt(j + 2);
					if (types[j] == Integer.TYPE)
						args[j] = new Integer(Integer.parseInt(s));
					else if (types[j] == Boolean.TYPE)
						args[j] = new Boolean(s.equals("true") || s.equals("1"));
					else if (types[j] == String.class)
						args[j] = s;
					else
						throw new IllegalArgumentException(types[j].getName());
				}
			} catch (Exception e) {
				continue;
			}
			Object r;
			try {
				r = ms[k].invoke(a, args);
			} catch (Exception e) {
				Throwable t = e.getCause() != null ? e.getCause() : e;
				System.out.println("StubBrowser: " + who + "." + what + " threw " + t);
				return null;
			}
			System.out.println("StubBrowser: " + who + "." + what + " -> " + r);
			return r;
		}
		System.out.println("StubBrowser: no method " + what + " with " + (w.size() - 2) + " args on " + who);
		return null;
	}

	private static Vector words(String line) {
		Vector w = new Vector();
		int i = 0, n = line.length();
		while (i < n) {
			if (Character.isWhitespace(line.charAt(i))) {
				i++;
			} else if (line.charAt(i) == '"') {
				int end = line.indexOf('"', i + 1);
				if (end == -1)
					end = n;
				w.addElement(line.substring(i + 1, end));
				i = end + 1;
			} else {
				int start = i;
				while (i < n && !Character.isWhitespace(line.charAt(i)))
					i++;
				w.addElement(line.substring(start, i));
			}
		}
		return w;
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			for (int k = 0; k < applets.size(); k++) {
				Applet a = (Applet)applets.elementAt(k);
				a.stop();
				a.destroy();
			}
			dispose();
			System.exit(0);
		}
		return super.handleEvent(e);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		for (int k = 0; k < applets.size(); k++) {
			Applet a = (Applet)applets.elementAt(k);
			if (name.equalsIgnoreCase(a.getParameter("name")))
				return a;
		}
		return null;
	}

	public Enumeration getApplets() {
		return applets.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		String d = url + " " + target;
		documents.addElement(d);
		System.out.println("StubBrowser: showDocument " + d);
	}

	public void showStatus(String s) {
		status = s;
		statusLine.setText(s);
		System.out.println("StubBrowser: status " + s);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream)streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}

	/** The AppletStub of one applet: its parameters (names case-insensitive) and bases. */
	class Stub implements AppletStub {
		Applet applet;
		Hashtable params = new Hashtable();
		boolean active;

		Stub(Applet a, Hashtable p) {
			applet = a;
			if (p != null)
				for (Enumeration e = p.keys(); e.hasMoreElements();) {
					String k = (String)e.nextElement();
					params.put(k.toLowerCase(), p.get(k));
				}
		}

		public boolean isActive() {
			return active;
		}

		public URL getDocumentBase() {
			return base;
		}

		public URL getCodeBase() {
			return base;
		}

		public String getParameter(String name) {
			return name == null ? null : (String)params.get(name.toLowerCase());
		}

		public AppletContext getAppletContext() {
			return StubBrowser.this;
		}

		public void appletResize(int width, int height) {
			applet.getParent().resize(width, height);
			fit();
		}
	}

	/** [--netscape] <page URL>, then page-script lines on standard input. */
	public static void main(String[] args) throws Exception {
		int i = 0;
		if (args.length > 0 && args[0].equals("--netscape")) {
			setBrowser(true);
			i = 1;
		}
		StubBrowser b = new StubBrowser(new URL(args[i]));
		b.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			if (line.trim().length() > 0)
				b.call(line.trim());
	}
}
