/*
 * Drives ClarionListBox from start to finish: each test places a ClarionLoader on a page served by
 * a shared StubServer, feeds it records through Receive, then checks drawing, hit testing,
 * scrolling, tree expansion and column resizing, as well as the requests the list sends back. The
 * server starts once in serve and is interrupted in close, while each test gets a new StubBrowser
 * page that leave disposes. Where a test takes n, the request count before an action, it passes n
 * to asked along with the expected request. The helpers at the end build loaders from key/value
 * pairs, feed numbered records, post AWT 1.0 events and count pixels in a screen capture.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list box on a page of the browser stand-in, talking to the server stand-in; then
 * the rules it rests on, with data given by messages as the data channel passes them.
 */
public class ClarionListBoxTest extends RequestWaits {
	StubBrowser browser;

	@BeforeClass
	public static void serve() throws Exception {
		// The page URL reads the port from server.getPort rather than from a fixed number.
		server = new StubServer(0, new File("."), null);
		server.start();
	}

	@AfterClass
	public static void close() {
		server.interrupt();
	}

	@Before
	public void page() throws Exception {
		browser = new StubBrowser(new URL("http://127.0.0.1:" + server.getPort() + "/page.html"));
	}

	@After
	public void leave() {
		browser.dispose();
	}

	@Test
	public void listDrawsServerDataAndReportsClickedSelection() throws Exception {
		// The reply is set before any control loads; it holds three records, Apple, Banana and
		// Cherry, whose second values are 1, 22 and 333.
		server.reply("TS\nD 81\nN 3 2\nR|0|Apple|1\nR|1|Banana|22\nR|2|Cherry|333\nEND\n.\n");
		// Properties "0" sets no flags; the format gives two columns, 60 and 40 dialog units wide,
		// headed Name and Qty.
		ClarionLoader l = load(200, 100, "81", "S8", "60L(2)|~Name~40R(2)~Qty~", "0");
		final ClarionListBox lb = (ClarionListBox) l.getComponent(0);
		// A second loader with NumListBoxes 1 and the same USID S8; once it loads, the list asks
		// for /S8?@X81I.
		load(10, 10, "ClarionCOM", "UAID", "80", "USID", "S8", "NumListBoxes", "1");
		assertTrue(asked("/S8?@X81I"));
		assertTrue(await(new Cond() { public boolean ok() { return lb.initialized; } }));
		// The pause gives the list time to paint before Robot captures the real screen, so the
		// window must be visible there.
		Thread.sleep(300);

		int h = lb.BoxInfo.HeaderHeight, e = lb.BoxInfo.EntryHeight;
		Point o = lb.getLocationOnScreen();
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(o.x, o.y, 200, 100));
		assertTrue(count(shot, 4, 2, 100, h - 4, Utility.COLOR_BTNFACE) > 0);
		assertTrue(dark(shot, 6, 3, 40, h - 6) > 0);
		// the header's part right of the columns has no dark fill
		int ew = lb.listBoxFormatter.EntryWidth;
		assertTrue(ew < 190);
		// Because ew is below 190, the width 196 - ew is at least 7 pixels.
		assertEquals(0, dark(shot, ew + 2, 2, 196 - ew, h - 4));
		// Rows start at h + r * e; the three records put text in rows 0 to 2, and row 3 lies past
		// the last record.
		for (int r = 0; r < 3; r++)
			assertTrue(dark(shot, 4, h + r * e, 50, e) > 0);
		assertEquals(0, dark(shot, 4, h + 3 * e, 50, e));

		// y = h + 2e + 2 falls in row 2 (Cherry), so the list sends C2 and selects 2.
		click(lb, 10, h + 2 * e + 2);
		assertTrue(asked("/S8?@X81C2"));
		assertEquals(2, lb.CurSelect);
	}

	@Test
	public void pointsMatchEntriesAndFields() throws Exception {
		ClarionListBox lb = list(200, 100, "82", "60L~Name~40R~Qty~", "0", 3);
		int h = lb.BoxInfo.HeaderHeight, e = lb.BoxInfo.EntryHeight;
		int w = ((RegionInfo) lb.RegionList.item(0)).Width;
		// y = h + e + 1 is row 1; the header gives -1; y = h + 3e + 1 is past the third record and
		// gives -2, as does y = 150, below the 100-pixel box.
		assertEquals(1, lb.MatchBoxEntry(new Point(5, h + e + 1)));
		assertEquals(-1, lb.MatchBoxEntry(new Point(5, h - 1)));
		assertEquals(-2, lb.MatchBoxEntry(new Point(5, h + 3 * e + 1)));
		assertEquals(-2, lb.MatchBoxEntry(new Point(5, 150)));
		// x = w - 1 is still in the first region's width, so field 0; w + 1 is field 1 in a row or
		// the header, and past EntryWidth gives -1.
		assertEquals(0, lb.MatchFieldClick(new Point(w - 1, h + 1)));
		assertEquals(1, lb.MatchFieldClick(new Point(w + 1, h + 1)));
		assertEquals(1, lb.MatchFieldClick(new Point(w + 1, 1)));
		assertEquals(-1, lb.MatchFieldClick(new Point(lb.listBoxFormatter.EntryWidth + 1, h + 1)));

		// inside a container, away from its origin, the list draws in its own coordinates
		Hashtable p = new Hashtable();
		p.put("control1", "className=ClarionListBox;dim=20,10,150,80;UAID=86;USID=S8");
		final ClarionListBox inner = (ClarionListBox) ((Container) browser.add("ClarionContainer", 200, 100, p)).getComponent(0);
		final Rectangle[] clip = new Rectangle[1];
		// MakeWinApi and GetSavedDC run on the event thread; the one-element array carries the
		// clip out of the Runnable.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				inner.MakeWinApi();
				clip[0] = inner.GetSavedDC().GetClipRect();
			}
		});
		assertEquals(new Rectangle(0, 0, 150, 80), clip[0]);
	}

	@Test
	public void scrollStaysInLoadedRecordsAndAsksServerPastThem() throws Exception {
		// ClaFlags 2: vertical bar; 0x800: the server holds the list and moves the selection
		ClarionLoader l = load(200, 100, "83", "S8", "60L~Name~40R~Qty~", "2050");
		ClarionListBox lb = (ClarionListBox) l.getComponent(0);
		feed(l, 10);
		// max is the last FirstLine that still fills the screen: with 4 lines on screen, max is 6.
		int lines = lb.LinesOnScreen, max = 10 - lines;
		assertTrue(lines > 1 && lines < 10);
		assertEquals(max, lb.FirstLineMax);

		lb.DoVScroll(Event.SCROLL_PAGE_DOWN, 0);
		assertEquals(lines, lb.FirstLine);
		// Out-of-range positions are clamped: 99 gives max, and -5 below gives 0.
		lb.DoVScroll(Event.SCROLL_ABSOLUTE, 99);
		assertEquals(max, lb.FirstLine);
		assertEquals(max + 1, lb.MatchBoxEntry(new Point(5, lb.BoxInfo.HeaderHeight + lb.BoxInfo.EntryHeight)));
		int n = server.requests.size();
		// At max the list does not move; it asks the server for one more line down (D1).
		lb.DoVScroll(Event.SCROLL_LINE_DOWN, 0);
		assertEquals(max, lb.FirstLine);
		assertTrue(asked("/S8?@X83D1", n));

		lb.DoVScroll(Event.SCROLL_ABSOLUTE, -5);
		assertEquals(0, lb.FirstLine);
		// At 0 a page up asks for a page of lines (U plus lines) instead.
		lb.DoVScroll(Event.SCROLL_PAGE_UP, 0);
		assertEquals(0, lb.FirstLine);
		assertTrue(asked("/S8?@X83U" + lines, n));

		// the answer: a record scrolled in at the bottom
		l.Receive("START");
		// After the answer the records shift up by one: r0 leaves, r1 is at position 0, and Last
		// takes position 9.
		l.Receive("T|-1|Last|99");
		l.Receive("END");
		lb.ListValues.SetPos(9);
		assertEquals("Last", lb.ListValues.GetSingle(0));
		lb.ListValues.SetPos(0);
		assertEquals("r1", lb.ListValues.GetSingle(0));
	}

	@Test
	public void treeBoxExpandsAndContracts() throws Exception {
		// T: the tree's level is the record's second value; -1 is a contracted level 1
		ClarionLoader l = load(200, 120, "84", "S8", "80L~Item~T", "0");
		ClarionListBox lb = (ClarionListBox) l.getComponent(0);
		// Folder is contracted, so its child Sub is not shown and four of the five records remain.
		String[] recs = { "Root|1", "Kid|2", "Kid2|2", "Folder|-1", "Sub|2" };
		l.Receive("START");
		l.Receive("N 5 2");
		for (int i = 0; i < recs.length; i++)
			l.Receive("R|" + i + "|" + recs[i]);
		l.Receive("END");
		assertEquals(4, lb.ListValues.NumRecords());

		int h = lb.BoxInfo.HeaderHeight, e = lb.BoxInfo.EntryHeight;
		int n = server.requests.size();
		// x = LineHeight / 2 hits the tree box; row 3 is Folder, so the list sends T3,1, and Sub
		// appears at position 4.
		click(lb, lb.BoxInfo.LineHeight / 2, h + 3 * e + e / 2);
		assertTrue(asked("/S8?@X84T3,1", n));
		assertEquals(5, lb.ListValues.NumRecords());
		lb.ListValues.SetPos(4);
		assertEquals("Sub", lb.ListValues.GetSingle(0));

		// Row 0 is Root; contracting it hides Kid and Kid2, leaving three records with Folder at
		// position 1.
		click(lb, lb.BoxInfo.LineHeight / 2, h + e / 2);
		assertTrue(asked("/S8?@X84T0,0", n));
		assertEquals(3, lb.ListValues.NumRecords());
		lb.ListValues.SetPos(1);
		assertEquals("Folder", lb.ListValues.GetSingle(0));

		// a box on a row whose record lies further down, below another contracted record
		recs = new String[] { "A|-1", "A1|2", "B|-1", "C|-1", "C1|2" };
		l.Receive("START");
		for (int i = 0; i < recs.length; i++)
			l.Receive("R|" + i + "|" + recs[i]);
		l.Receive("END");
		assertEquals(3, lb.ListValues.NumRecords());
		// Row 2 shows C, which is record 3 because A1 is hidden under A, so the request is T3,1
		// and C1 appears at position 3.
		click(lb, lb.BoxInfo.LineHeight / 2, h + 2 * e + e / 2);
		assertTrue(asked("/S8?@X84T3,1", n));
		assertEquals(4, lb.ListValues.NumRecords());
		lb.ListValues.SetPos(3);
		assertEquals("C1", lb.ListValues.GetSingle(0));
	}

	@Test
	public void draggedColumnEdgeResizesAndSendsRebuiltFormat() throws Exception {
		ClarionLoader l = load(300, 100, "85", "S8", "60L|M~Name~40R~Qty~", "0");
		ClarionListBox lb = (ClarionListBox) l.getComponent(0);
		feed(l, 3);
		RegionInfo first = (RegionInfo) lb.RegionList.item(0);
		RegionInfo second = (RegionInfo) lb.RegionList.item(1);
		int edge = first.Width, y = lb.BoxInfo.HeaderHeight + 2;
		int n = server.requests.size();
		// The press is on the first region's right edge, just below the header; the width follows
		// the release point, edge + 40, and not the drag point.
		post(lb, Event.MOUSE_DOWN, edge, y);
		post(lb, Event.MOUSE_DRAG, edge + 20, y);
		post(lb, Event.MOUSE_UP, edge + 40, y);
		assertEquals(edge + 40, first.Width);
		assertEquals(edge + 40, second.LeftMargin);
		// Only the first width changes: the pixel width goes back to dialog units through
		// LOCALTODLGX, and the format is sent URL-encoded after R.
		String format = lb.LOCALTODLGX(edge + 40) + "L|M~Name~40R~Qty~";
		assertTrue(asked("/S8?@X85R" + URLEncoder.encode(format), n));
	}

	// helpers: a list box on the page, records given by messages, events as AWT posts them

	ClarionLoader load(int w, int h, String uaid, String usid, String format, String props) {
		return load(w, h, "ClarionListBox", "UAID", uaid, "USID", usid, "FormatString", format,
				"Properties", props);
	}

	/**
	 * kv holds key, value pairs and must have an even length; className is put last, so it
	 * replaces any className passed in kv.
	 */
	ClarionLoader load(int w, int h, String className, String... kv) {
		Hashtable t = new Hashtable();
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		t.put("className", className);
		return (ClarionLoader) browser.add("ClarionLoader", w, h, t);
	}

	ClarionListBox list(int w, int h, String uaid, String format, String props, int records) {
		ClarionLoader l = load(w, h, uaid, "S8", format, props);
		feed(l, records);
		return (ClarionListBox) l.getComponent(0);
	}

	static void feed(ClarionLoader l, int records) {
		l.Receive("START");
		// The record count comes first; record i is "R|i|ri|i", so record 3 shows r3 and 3.
		l.Receive("N " + records + " 2");
		for (int i = 0; i < records; i++)
			l.Receive("R|" + i + "|r" + i + "|" + i);
		l.Receive("END");
	}

	static void post(Component c, int id, int x, int y) {
		// The Event has no key or modifiers; postEvent hands it to the component's handleEvent
		// straight away, so the list has acted on it before post returns.
		c.postEvent(new Event(c, System.currentTimeMillis(), id, x, y, 0, 0));
	}

	/* a mouse press and release at one point */
	static void click(Component c, int x, int y) {
		post(c, Event.MOUSE_DOWN, x, y);
		post(c, Event.MOUSE_UP, x, y);
	}

	static int count(BufferedImage im, int x0, int y0, int w, int h, Color c) {
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				if ((im.getRGB(x, y) & 0xFFFFFF) == (c.getRGB() & 0xFFFFFF))
					n++;
		return n;
	}

	/* pixels of text: much darker than the light backgrounds */
	static int dark(BufferedImage im, int x0, int y0, int w, int h) {
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++) {
				Color c = new Color(im.getRGB(x, y));
				// The channel sum ranges from 0 for black to 765 for white, and a pixel counts as
				// dark below 500.
				if (c.getRed() + c.getGreen() + c.getBlue() < 500)
					n++;
			}
		return n;
	}
}
