import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.MediaTracker;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per job the applets offer, default browser mode: applets made by the browser stand-in, talking
 * to the server stand-in. Each test uses its own USID and UAIDs, since the data channel is static.
 */
public class JobsTest extends RequestWaits {
	/**
	 * Opaque ARGB values, the form getRGB and a PixelGrabber with forceRGB return, so they compare
	 * directly with grabbed pixels.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
	/**
	 * Directory the server serves files from; solidGif writes into it.
	 */
	static File root;
	static String base;
	StubBrowser browser;

	@BeforeClass
	public static void serve() throws Exception {
		root = Files.createTempDirectory("jobs").toFile();
		solidGif("red.gif", Color.red);
		solidGif("blue.gif", Color.blue);
		solidGif("green.gif", Color.green);
		// Port 0 lets the system choose a free port, read back with getPort once the server has
		// started.
		server = new StubServer(0, root, null);
		server.start();
		base = "http://127.0.0.1:" + server.getPort();
	}

	@Before
	public void page() throws Exception {
		browser = new StubBrowser(new URL(base + "/page.html"));
		// The submit instance is shared by every applet and every test, so counts, values and
		// queued commands left by an earlier test would leak into this one.
		Submit s = DataIOApplet.getSubmitInst();
		s.doClearSubmit();
		// Drains queued commands until getControlCommand gives null, the empty-queue signal the
		// update-queue test relies on.
		while (s.getControlCommand() != null)
			s.nextControl();
	}

	@After
	public void leave() {
		// targetFrame is static, so a frame name set by one test would otherwise steer the next
		// test's documents.
		DataIOApplet.targetFrame = null;
		browser.dispose();
	}

	@Test
	public void loaderShowsNamedControlAndForwardsPageCalls() throws Exception {
		ClarionLoader l = load(200, 40, "ClarionStringControl", "UAID", "11", "USID", "S1", "Submit", "1");
		final Component c = l.getComponent(0);
		assertTrue(c instanceof ClarionStringControl);
		assertEquals(new Rectangle(0, 0, 200, 40), c.bounds());
		l.SendFrom("11", "U3");
		// The request path is "/" + USID + "?@X" + UAID + data, so UAID 11 with "U3" gives
		// "/S1?@X11U3".
		assertTrue(asked("/S1?@X11U3"));
		// With Submit set to 1, an ENTER key release submits once with an empty value.
		post(c, Event.KEY_RELEASE, 0, 0, Event.ENTER);
		assertEquals(1, l.getSubmit());
		assertEquals("", l.getSubmitValue());

		final ClarionLoader w = load(100, 40, "ClarionImageControl", "UAID", "12", "USID", "S1", "LoadingMsg", "Wait");
		// The image control shows up only after loading, so the condition repaints on each poll
		// until the loader holds one child.
		assertTrue(await(new Cond() { public boolean ok() { w.repaint(); return w.getComponentCount() == 1; } }));
		assertTrue(w.getComponent(0) instanceof ClarionImageControl);
		for (int i = 0; i < 2; i++) {	// created by the constructor, with and without LoadingMsg: one control, initialised
			ClarionLoader e = new ClarionLoader("ClarionImageControl", ClarionLoader.CREATE);
			// Stub is an inner class of StubBrowser, so it is created through the browser instance
			// that serves the page.
			e.setStub(browser.new Stub(e, i == 0 ? p("UAID", "14", "USID", "S1", "LoadingMsg", "Wait") : p("UAID", "15", "USID", "S1")));
			e.init();
			e.paint(new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB).getGraphics());
			assertEquals(1, e.getComponentCount());
			// Receive returns true when a control exists to take the message.
			assertTrue(e.Receive("s 1"));
		}

		// An unknown class name leaves the loader empty: Receive returns false and the submit
		// value stays null.
		ClarionLoader bad = load(100, 40, "NoSuchControl", "UAID", "13", "USID", "S1");
		assertEquals(0, bad.getComponentCount());
		assertFalse(bad.Receive("s 1"));
		assertNull(bad.getSubmitValue());
	}

	@Test
	public void containerLaysOutControlsAndTheyReadTheirParameters() {
		// Colour integers are read with red in the low byte: 255 is red, 65280 green, 16711680
		// blue. ContainerBgColor sets the container's background, while BackColor and ForeColor
		// pass to controls that set none.
		ClarionContainer k = (ClarionContainer) browser.add("ClarionContainer", 300, 100, p("USID", "S2",
				"BackColor", "255", "ContainerBgColor", "65280", "ForeColor", "16711680",
				"control1", "className=ClarionStringControl;UAID=21;dim=10,5,80,20",
				"control2", "className=ClarionImageControl;UAID=22;size=30,20;BackColor=16776960",
				"control3", "className=ClarionStringControl;UAID=23"));
		assertEquals(3, k.getComponentCount());
		// dim gives x, y, width and height. size gives only width and height, placed at the
		// previous control's right edge (10 + 80 = 90). Without either, a 50x50 default follows at
		// 90 + 30 = 120.
		assertEquals(new Rectangle(10, 5, 80, 20), k.getComponent(0).bounds());
		assertEquals(new Rectangle(90, 5, 30, 20), k.getComponent(1).bounds());
		assertEquals(new Rectangle(120, 5, 50, 50), k.getComponent(2).bounds());
		assertEquals(Color.green, k.getBackground());
		assertEquals(Color.blue, k.getForeground());
		assertEquals(Color.red, k.getComponent(0).getBackground());
		assertEquals(Color.blue, k.getComponent(0).getForeground());
		// 16776960 is 0xFFFF00: blue and green full, red zero, which is cyan.
		assertEquals(Color.cyan, k.getComponent(1).getBackground());
	}

	@Test
	public void tabClickSelectsAndSubmitsHintAndMessages() throws Exception {
		final ClarionTabControl t = (ClarionTabControl) browser.add("ClarionTabControl", 300, 60, p("USID", "S3",
				"tab1", "className=ClarionTabButton;UAID=31;Label=One",
				"tab2", "className=ClarionTabButton;UAID=32;Label=Two;Hint=Second page", "FirstTab", "0"));
		ClarionTabButton one = (ClarionTabButton) t.getComponent(0), two = (ClarionTabButton) t.getComponent(1);
		assertTrue(one.isSelected());
		Rectangle r = two.bounds();
		assertTrue(r.x > one.bounds().x + one.bounds().width);
		// A mouse-down 3 pixels inside the second tab selects it and sends UAID 32 with "=1".
		post(t, Event.MOUSE_DOWN, r.x + 3, r.y + 3, 0);
		assertTrue(asked("/S3?@X32=1"));
		assertTrue(two.isSelected() && !one.isSelected());
		// Hovering a tab shows its Hint on the browser's status line.
		post(t, Event.MOUSE_ENTER, r.x + 3, r.y + 3, 0);
		assertTrue(await(new Cond() { public boolean ok() { return "Second page".equals(browser.status); } }));

		// "D" disables the tab, so the click that follows must not select it.
		block(one, "D");
		r = one.bounds();
		post(t, Event.MOUSE_DOWN, r.x + 3, r.y + 3, 0);
		assertFalse(one.isSelected());
		final int[] paints = { 0 };
		// Counts paint events sourced from the tab control, to show that the next block makes it
		// repaint.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) { if (e.getSource() == t) paints[0]++; } }, AWTEvent.PAINT_EVENT_MASK);
		// "E" enables and "T" renames; enabling alone does not select the tab.
		block(one, "E", "T Renamed");
		assertEquals("Renamed", one.text);
		assertTrue(await(new Cond() { public boolean ok() { return paints[0] > 0; } }));
		assertFalse(one.isSelected());
		block(two, "H Other hint");
		block(one, "S");
		assertTrue(one.isSelected() && !two.isSelected());
		// Requests before index n are skipped, so the earlier identical request cannot satisfy the
		// check.
		int n = server.requests.size();
		r = two.bounds();
		post(t, Event.MOUSE_DOWN, r.x + 3, r.y + 3, 0);
		assertTrue(asked("/S3?@X32=1", n));
		post(t, Event.MOUSE_ENTER, r.x + 3, r.y + 3, 0);
		assertTrue(await(new Cond() { public boolean ok() { return "Other hint".equals(browser.status); } }));

		ClarionTabControl none = (ClarionTabControl) browser.add("ClarionTabControl", 300, 60, p("USID", "S3",
				"tab1", "className=ClarionTabButton;UAID=33;Label=Three", "FirstTab", "1"));
		none.paint(new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB).getGraphics());	// FirstTab past the last tab
	}

	@Test
	public void imageButtonClickSubmitsOrShowsHelp() throws Exception {
		// With Help set, a click queues an "H" command carrying the help text instead of
		// submitting.
		ClarionLoader h = load(60, 30, "ClarionImageButton", "UAID", "42", "USID", "S4", "Label", "?",
				"Help", "intro.htm popup");
		// The clickable CImgButton is the first child of the ClarionImageButton, which is the
		// loader's first child.
		click((CImgButton) ((Container) h.getComponent(0)).getComponent(0));
		assertEquals(1, h.getUpdate());
		assertEquals("H intro.htm popup", h.getControlCommand());
		h.nextControl();
		ClarionImageButton hb = (ClarionImageButton) h.getComponent(0);
		CImgButton t = (CImgButton) hb.getComponent(0);
		assertNotNull(t.preferredSize());	// a label and no picture
		// "F" takes font name, size and colour; 16711680 is blue. After "D" the painted label has
		// no blue pixel.
		block(hb, "F Dialog,12,16711680", "D");
		BufferedImage text = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
		t.paint(text.getGraphics());
		assertFalse(has(text, BLUE));	// greyed
		block(hb, "E");
		t.paint(text.getGraphics());
		assertTrue(has(text, BLUE));

		ClarionLoader l = load(80, 30, "ClarionImageButton", "UAID", "41", "USID", "S4", "Picture", "/red.gif",
				"Label", "OK", "Submit", "1", "Default", "1", "Hint", "Press me");
		ClarionImageButton ib = (ClarionImageButton) l.getComponent(0);
		CImgButton b = (CImgButton) ib.getComponent(0);
		// The inner button is inset one pixel on each side: 80x30 becomes 78x28 at (1,1).
		assertEquals(new Rectangle(1, 1, 78, 28), b.bounds());
		assertEquals(RED, pixels(b.getOffImage())[0]);
		post(ib, Event.MOUSE_ENTER, 5, 5, 0);
		assertTrue(await(new Cond() { public boolean ok() { return "Press me".equals(browser.status); } }));
		block(ib, "D");
		assertFalse(b.isEnabled());
		// A trailing B in the font spec makes it bold, which the Graphics font check confirms
		// after painting.
		block(ib, "E", "F Serif,18,16711680,B");
		assertTrue(b.isEnabled());
		BufferedImage shot = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		b.paint(g);
		assertTrue(has(shot, BLUE));
		assertEquals(new Font("Serif", Font.BOLD, 18), g.getFont());
		click(b);
		assertEquals(1, l.getSubmit());
		// A submitting button's value is "X" + UAID + "=1".
		assertEquals("X41=1", l.getSubmitValue());
	}

	@Test
	public void imageControlShowsBuiltInPictureThenServerPicture() throws Exception {
		ClarionLoader l = load(40, 40, "ClarionImageControl", "UAID", "51", "USID", "S5", "Picture", "/pics/blank.gif");
		ClarionImageControl c = (ClarionImageControl) l.getComponent(0);
		// 16 * 16 pixels show a 16x16 picture, although the served directory holds only the three
		// generated GIFs.
		assertEquals(16 * 16, pixels(c.img).length);
		// "P" swaps in a picture from the server; the MediaTracker waits up to five seconds for it
		// to load before painting.
		l.Receive("P /green.gif");
		MediaTracker m = new MediaTracker(c);
		m.addImage(c.img, 0);
		m.waitForAll(5000);
		BufferedImage shot = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		c.paint(shot.getGraphics());
		assertEquals(GREEN, shot.getRGB(2, 2));
	}

	@Test
	public void stringControlLinksOpenAndShowOnStatusLine() throws Exception {
		// Text uses url<label> for a link; LinkColor 255 draws it red and ForeColor 16711680 draws
		// the other words blue.
		ClarionLoader l = load(300, 40, "ClarionStringControl", "UAID", "61", "USID", "S6", "AutoSpotLink", "1",
				"LinkColor", "255", "ForeColor", "16711680", "Text", "http://127.0.0.1/help.htm<Help me> and more");
		Component c = l.getComponent(0);
		// Moving over the link shows its URL on the status line; a mouse-down opens it, logged by
		// the browser as "url target" with _self.
		post(c, Event.MOUSE_MOVE, 3, 5, 0);
		assertEquals("http://127.0.0.1/help.htm", browser.status);
		post(c, Event.MOUSE_DOWN, 3, 5, 0);
		assertTrue(browser.documents.contains("http://127.0.0.1/help.htm _self"));
		BufferedImage shot = new BufferedImage(300, 40, BufferedImage.TYPE_INT_RGB);
		c.paint(shot.getGraphics());
		assertTrue(has(shot, RED));
		assertTrue(has(shot, BLUE));	// the words after the link are drawn again in the foreground

		// "T" replaces the text, and the new link is hit at the same point.
		l.Receive("T http://127.0.0.1/t.htm<New>");
		post(c, Event.MOUSE_DOWN, 3, 5, 0);
		assertTrue(browser.documents.contains("http://127.0.0.1/t.htm _self"));

		// In a 50-pixel-wide control the long word fills the first line, so the wrapped link sits
		// on the second line and is clicked at one line height plus 3.
		ClarionLoader w = load(50, 60, "ClarionStringControl", "UAID", "62", "USID", "S6", "Wrap", "1",
				"Text", "wwwwwwwwwwwwwww http://127.0.0.1/w.htm<Wrapped>");
		c = w.getComponent(0);
		int line = c.getFontMetrics(c.getFont()).getHeight();
		post(c, Event.MOUSE_DOWN, 12, line + 3, 0);
		assertTrue(browser.documents.contains("http://127.0.0.1/w.htm _self"));

		assertTrue(l.Receive("T"));	// no text clears it
		c = l.getComponent(0);
		c.paint(shot.getGraphics());
		assertFalse(has(shot, RED));
		assertTrue(l.Receive("F"));
		assertTrue(l.Receive("A"));
		assertTrue(l.Receive("T  "));	// a line of only a space
		c.paint(shot.getGraphics());

		// CENTRE alignment moves the link to the middle, so x = 150 of 300 hits it.
		ClarionLoader m = load(300, 40, "ClarionStringControl", "UAID", "63", "USID", "S6", "Align", "CENTRE",
				"Text", "http://127.0.0.1/c.htm<Mid>");
		post(m.getComponent(0), Event.MOUSE_DOWN, 150, 5, 0);
		assertTrue(browser.documents.contains("http://127.0.0.1/c.htm _self"));

		// A mouse move over empty text comes first; a link set afterwards still opens.
		ClarionLoader e = load(300, 40, "ClarionStringControl", "UAID", "64", "USID", "S6", "Text", "");
		post(e.getComponent(0), Event.MOUSE_MOVE, 3, 5, 0);
		e.Receive("T http://127.0.0.1/e.htm<E>");
		post(e.getComponent(0), Event.MOUSE_DOWN, 3, 5, 0);
		assertTrue(browser.documents.contains("http://127.0.0.1/e.htm _self"));

		ClarionLoader[] n = {	// the words before and after a newline are drawn
				load(300, 60, "ClarionStringControl", "UAID", "65", "USID", "S6", "ForeColor", "16711680", "Text", "one\ntwo"),
				load(300, 60, "ClarionStringControl", "UAID", "66", "USID", "S6", "ForeColor", "16711680", "Wrap", "1",
						"Text", "one\ntwo") };
		// Two lines high; each one-line strip must hold foreground blue.
		shot = new BufferedImage(300, 2 * line, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < n.length; i++) {
			n[i].getComponent(0).paint(shot.getGraphics());
			assertTrue(has(shot.getSubimage(0, 0, 300, line), BLUE));
			assertTrue(has(shot.getSubimage(0, line, 300, line), BLUE));
		}
	}

	@Test
	public void comTimerQueuesChangesAndBatchesListBoxInits() throws Exception {
		// Timer 100 makes the control send "T" requests on its own.
		ClarionLoader timer = load(10, 10, "ClarionCOM", "UAID", "71", "USID", "S7", "Timer", "100");
		assertTrue(asked("/S7?@X71T"));
		timer.stop();
		// The 200 ms pause lets a request already under way arrive before the count is taken, so
		// the next 300 ms must show no exact new request.
		Thread.sleep(200);
		int n = server.requests.size();
		Thread.sleep(300);
		assertFalse(asked("/S7?@X71T", n, true));
		timer.start();
		assertTrue(asked("/S7?@X71T", n));
		timer.destroy();

		// With NumListBoxes 2, "I" init requests are held until two have arrived and then go out
		// as one request joined by '&'.
		ClarionLoader l = load(10, 10, "ClarionCOM", "UAID", "74", "USID", "S7", "NumListBoxes", "2");

		l.SendFrom("72", "Ia");
		// Five tries at 50 ms each: about 250 ms with no request for the first init alone.
		assertFalse(await(new Cond() { public boolean ok() { return has("/S7?@X72"); } }, 5));
		l.SendFrom("73", "Ib");
		assertTrue(asked("/S7?@X72Ia&X73Ib"));

		l.Receive("R Bad date");
		// "R" queues as is and "V" queues as a "U" command, in arrival order; getUpdate is 1 while
		// anything is queued.
		l.Receive("V X5.value=3");
		assertEquals(1, l.getUpdate());
		assertEquals("R Bad date", l.getControlCommand());
		l.nextControl();
		assertEquals("U X5.value=3", l.getControlCommand());
		l.nextControl();
		assertEquals(0, l.getUpdate());

		// The call with 0 returns false and sends nothing yet; the call with 1 sends both changes
		// in one request, in either order.
		assertFalse(l.HTMLChanged(0, "X1", "a"));
		l.HTMLChanged(1, "X2", "b");
		assertTrue(await(new Cond() { public boolean ok() {
			return has("/S7?@X1=a&X2=b") || has("/S7?@X2=b&X1=a"); } }));
	}

	@Test
	public void eventsGoOutAndReplyBlocksReachTheirControls() throws Exception {
		ClarionContainer k = (ClarionContainer) browser.add("ClarionContainer", 200, 50, p("USID", "S9",
				"control1", "className=ClarionImageButton;UAID=91;Label=Go;dim=0,0,50,30",
				"control2", "className=ClarionStringControl;UAID=92;Text=x"));
		final Component s = k.getComponent(1);
		// Canned reply for the next request: a block for UAID 92 that sets its background to 255
		// (red), then "." ending the reply.
		server.reply("TS\nD 92\nb 255\nEND\n.\n");
		click((CImgButton) ((Container) k.getComponent(0)).getComponent(0));
		assertTrue(asked("/S9?@X91=1"));
		// The reply is applied after the click returns, so the check polls.
		assertTrue(await(new Cond() { public boolean ok() { return Color.red.equals(s.getBackground()); } }));
	}

	@Test
	public void picturesAreCachedAndTakenByUrl() throws Exception {
		// Two controls share the relative /blue.gif; the third names red.gif by full URL.
		ClarionContainer k = (ClarionContainer) browser.add("ClarionContainer", 200, 50, p("USID", "S10",
				"control1", "className=ClarionImageControl;UAID=101;Picture=/blue.gif",
				"control2", "className=ClarionImageControl;UAID=102;Picture=/blue.gif",
				"control3", "className=ClarionImageControl;UAID=103;Picture=" + base + "/red.gif"));
		for (int i = 0; i < 2; i++)
			assertEquals(BLUE, pixels(((ClarionImageControl) k.getComponent(i)).img)[0]);
		assertEquals(RED, pixels(((ClarionImageControl) k.getComponent(2)).img)[0]);
		int n = 0;
		for (int i = 0; i < server.requests.size(); i++)
			if ("/blue.gif".equals(server.requests.elementAt(i)))
				n++;
		// Exactly one fetch of /blue.gif shows the second control reused the first picture.
		assertEquals(1, n);
	}

	@Test
	public void baseMessagesAndEventRouting() throws Exception {
		ClarionLoader l = load(100, 30, "ClarionStringControl", "UAID", "121", "USID", "S12");
		Component c = l.getComponent(0);
		// "b" sets the background and "C" the foreground, both as integers with red in the low
		// byte.
		l.Receive("b 255");
		l.Receive("C 16711680");
		assertEquals(Color.red, c.getBackground());
		assertEquals(Color.blue, c.getForeground());
		// "a" sets the static AutoSpotLink flag, shared by every applet.
		l.Receive("a 1");
		assertTrue(DataIOApplet.AutoSpotLink);
		l.Receive("a 0");
		assertFalse(DataIOApplet.AutoSpotLink);
		// Without a Submit parameter, ENTER does not submit.
		post(c, Event.KEY_RELEASE, 0, 0, Event.ENTER);
		assertEquals(0, l.getSubmit());
		l.Receive("s 1");
		// getSubmit reads 1 straight after "s 1", with no key event between.
		assertEquals(1, l.getSubmit());
		DataIOApplet.getSubmitInst().doClearSubmit();

		// Both get a 50 ms timer from "T 50". With Events T0 the ticks send nothing; with T2 they
		// submit "T" instead of sending a request, so 200 ms later neither request prefix has
		// arrived.
		ClarionLoader ignore = load(10, 10, "ClarionCOM", "UAID", "122", "USID", "S12", "Events", "T0");
		final ClarionLoader submit = load(10, 10, "ClarionCOM", "UAID", "123", "USID", "S12", "Events", "T2");
		ignore.Receive("T 50");
		submit.Receive("T 50");
		assertTrue(await(new Cond() { public boolean ok() { return submit.getSubmit() == 1; } }));
		assertEquals("T", submit.getSubmitValue());
		Thread.sleep(200);
		assertFalse(has("/S12?@X122T"));
		assertFalse(has("/S12?@X123T"));
	}

	// helpers: page parameters, events as AWT posts them, bounded waits

	ClarionLoader load(int w, int h, String className, String... kv) {
		Hashtable t = p(kv);
		// className is put after the pairs, so it overrides any className in kv.
		t.put("className", className);
		return (ClarionLoader) browser.add("ClarionLoader", w, h, t);
	}

	static Hashtable p(String... kv) {
		Hashtable t = new Hashtable();
		// Reads kv as key/value pairs; an odd count fails with an index error on the last key.
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		return t;
	}

	/* a reply block's lines, as ConnectionURL hands them to the control */
	static void block(DataIOApplet c, String... lines) {
		// START and END bracket the lines as one reply block, which commands such as "D" and "E"
		// are read within.
		c.Receive("START");
		for (int i = 0; i < lines.length; i++)
			c.Receive(lines[i]);
		c.Receive("END");
	}

	static void post(Component c, int id, int x, int y, int key) {
		// postEvent handles the event on the calling thread, so tests check results right after
		// posting without waiting.
		c.postEvent(new Event(c, System.currentTimeMillis(), id, x, y, key, 0));
	}

	static void click(CImgButton b) {
		// Down then up at (5,5) completes a press inside the button.
		post(b, Event.MOUSE_DOWN, 5, 5, 0);
		post(b, Event.MOUSE_UP, 5, 5, 0);
	}

	static int[] pixels(Image im) throws InterruptedException {
		// Width and height of -1 grab the whole image; forceRGB true returns ARGB ints, and
		// grabPixels waits up to five seconds.
		PixelGrabber g = new PixelGrabber(im, 0, 0, -1, -1, true);
		assertTrue(g.grabPixels(5000));
		return (int[]) g.getPixels();
	}

	/**
	 * Scans row by row and stops at the first exact ARGB match; an image without the colour is
	 * scanned fully and gives false.
	 */
	static boolean has(BufferedImage im, int rgb) {
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++)
				if (im.getRGB(x, y) == rgb)
					return true;
		return false;
	}

	static void solidGif(String name, Color c) throws Exception {
		// Two-entry palette with the colour at index 0 and black at index 1. A new binary image
		// has every sample 0, so all 64 pixels are the colour.
		byte[] r = { (byte) c.getRed(), 0 }, g = { (byte) c.getGreen(), 0 }, b = { (byte) c.getBlue(), 0 };
		BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
		ImageIO.write(im, "gif", new File(root, name));
	}
}
