import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The rules the support classes carry for the jobs, through the classes that use them.
 */
public class SupportRulesTest {

	static {
		StubBrowser.setBrowser(false);
	}

	static class Item extends selement {
		int n;
		Item(int n) { this.n = n; }
	}

	private static int[] pixels(Image img, int w, int h) throws Exception {
		int[] px = new int[w * h];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, px, 0, w);
		assertTrue(pg.grabPixels(5000));
		return px;
	}

	@Test
	public void controlParametersColoursAndFonts() throws Exception {
		Hashtable p = new Hashtable();
		p.put("control1", "className=ClarionStringControl;dim=5,5,100,20;FontInfo=Serif,14,255,B;UAID=11");
		p.put("control2", "className=ClarionStringControl;size=60,30;UAID=12");
		p.put("Text", "page;text");
		p.put("FontInfo", "Monospaced,10");
		p.put("ContainerBgColor", "65280");
		StubBrowser br = new StubBrowser(new URL("http://127.0.0.1:1/page.html"));
		ClarionContainer c = (ClarionContainer) br.add("ClarionContainer", 300, 100, p);
		assertEquals(Color.green, c.getBackground());
		assertEquals(2, c.countComponents());
		Component own = c.getComponent(0), fallback = c.getComponent(1);
		assertEquals(new java.awt.Rectangle(5, 5, 100, 20), own.bounds());
		assertEquals(new java.awt.Rectangle(105, 5, 60, 30), fallback.bounds());
		assertEquals(new Font("Serif", Font.BOLD, 14), own.getFont());
		assertEquals(Color.red, own.getForeground());
		assertEquals(new Font("Monospaced", Font.PLAIN, 10), fallback.getFont());
		assertEquals("page;text", c.getParameter((DataIOApplet) fallback, "Text"));

		DataIOApplet d = (DataIOApplet) fallback;
		d.Receive("F SansSerif,9,16711680,I");
		assertEquals(new Font("SansSerif", Font.ITALIC, 9), d.getFont());
		assertEquals(Color.blue, d.getForeground());
		d.Receive("c 65535");
		assertEquals(Color.yellow, d.getForeground());
		br.dispose();
	}

	@Test
	public void expArrayMovesElementsBothWays() {
		exp_array a = new exp_array();
		for (int i = 0; i < 10; i++)	// past the first 8 slots, so the list grows
			a.append(new Item(i));
		a.add(new Item(100), 0);	// moves everything up
		a.remove(3);			// moves the rest down over item 2
		int[] want = {100, 0, 1, 3, 4, 5, 6, 7, 8, 9};
		assertEquals(want.length, a.ordinality());
		for (int i = 0; i < want.length; i++)
			assertEquals(want[i], ((Item) a.item(i)).n);
	}

	@Test
	public void disabledButtonGetsGreyedPicture() throws Exception {
		int[] red = new int[4 * 4];
		for (int i = 0; i < red.length; i++)
			red[i] = 0xFFFF0000;
		red[0] = 0;	// one transparent pixel
		Image img = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(4, 4, red, 0, 4));
		CImgButton b = new CImgButton(img);
		int[] px = pixels(b.getDisabledImage(), 4, 4);
		assertEquals(0, px[0] >>> 24);
		int p = px[5];
		assertEquals(0xFF, p >>> 24);
		assertEquals((p >> 16) & 0xFF, p & 0xFF);
		assertEquals((p >> 8) & 0xFF, p & 0xFF);
		assertTrue((p & 0xFF) > 128);	// lighter than the red it came from
	}

	private static void le(byte[] d, int at, long v, int n) {
		for (int i = 0; i < n; i++)
			d[at + i] = (byte) (v >> (8 * i));
	}

	/**
	 * An 8x8 icon: colour 1 red, 2 green; the bottom row (stored first) red, green, black; the top
	 * row's first pixel colour 0 with its AND bit set. dirColours 0 leaves the count to the header.
	 */
	private static Image icon(int bits, int dirColours) throws Exception {
		int colours = 1 << bits, row = 8 * bits / 8;
		int off = 6 + 16, hdr = 40, pal = colours * 4, xor = row * 8, and = 4 * 8;	// rows of whole words
		byte[] d = new byte[off + hdr + pal + xor + and];
		le(d, 2, 1, 2); le(d, 4, 1, 2);
		d[6] = 8; d[7] = 8; d[8] = (byte) dirColours;
		le(d, 10, 1, 2); le(d, 12, bits, 2); le(d, 14, hdr + pal + xor + and, 4); le(d, 18, off, 4);
		le(d, off, 40, 4); le(d, off + 4, 8, 4); le(d, off + 8, 16, 4); le(d, off + 12, 1, 2);
		le(d, off + 14, bits, 2);
		int p = off + hdr;
		d[p + 4 + 2] = (byte) 255;	// colour 1: blue, green, red, filler
		d[p + 8 + 1] = (byte) 255;	// colour 2
		int x = p + pal;
		if (bits == 4)
			d[x] = 0x12;
		else {
			d[x] = 1; d[x + 1] = 2;
		}
		d[x + xor + 4 * 7] = (byte) 0x80;
		return Toolkit.getDefaultToolkit().createImage(new IconReader().getFromString(new String(d, 0)));
	}

	@Test
	public void iconIsDecodedByIconReader() throws Exception {
		int[] px = pixels(icon(4, 16), 8, 8);
		assertEquals(0xFFFF0000, px[7 * 8]);
		assertEquals(0xFF00FF00, px[7 * 8 + 1]);
		assertEquals(0xFF000000, px[7 * 8 + 2]);
		assertEquals(0, px[0] >>> 24);	// transparent
		// 256 colours: the directory gives no count, the header's bit count does
		px = pixels(icon(8, 0), 8, 8);
		assertEquals(0xFFFF0000, px[7 * 8]);
		assertEquals(0xFF00FF00, px[7 * 8 + 1]);
	}

	@Test
	public void datePictureShowsMonthName() {
		// Day 4 of the server's day count is 1 January 1801, so 61760 is 31 January 1970.
		String out = PicDesc.PicUfo2CString(Utility.toNullTerminated("61760"), Utility.toNullTerminated("@D4"));
		assertEquals("January 31, 1970", out);
	}
}
