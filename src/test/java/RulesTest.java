import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on that no job test covers: Tokenizer, init buffering and request
 * syntax, the update queue, block dispatch, GIF decoding, list records and pictures.
 */
public class RulesTest extends RequestWaits {
	static String base;
	StubBrowser browser;

	@BeforeClass
	public static void serve() throws Exception {
		server = new StubServer(0, Files.createTempDirectory("rules").toFile(), null);
		server.start();
		base = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void leave() {
		if (browser != null) {
			DataIOApplet.targetFrame = null;
			browser.dispose();
		}
	}

	@Test
	public void tokenizerDoubledSeparatorStandsForItself() {
		Tokenizer t = new Tokenizer("a||b|c||||d|e||", '|');
		assertEquals(3, t.countTokens());
		assertEquals("a|b", t.nextToken());
		assertEquals(2, t.countTokens());
		assertEquals("c||d", t.nextToken());
		assertEquals("e|", t.nextToken());
		assertNull(t.nextToken());
	}

	@Test
	public void initRequestsWaitForTheListBoxCountAndRequestsNameTheirId() throws Exception {
		ClarionLoader s = load("ClarionStringControl", "UAID", "81", "USID", "R8");
		s.SendFrom("82", "Ia");
		s.SendFrom("83", "Ib|c");
		Thread.sleep(300);
		assertFalse(has("/R8?"));
		load("ClarionCOM", "UAID", "80", "USID", "R8", "NumListBoxes", "2");
		assertTrue(asked("/R8?@X82Ia&X83IbX83c"));
		s.SendFrom("84", "a=1|b=2");
		assertTrue(asked("/R8?@X84a=1&X84b=2"));
		s.SendFrom("none", "q");
		assertTrue(asked("/R8?@X0q"));
		load("ClarionStringControl", "UAID", "85", "USID", "R8", "DataPort", "" + server.getPort()).SendFrom("85", "U1");
		assertTrue(asked("/R8?@X85U1"));

		final ClarionAppletManager m = new ClarionAppletManager();
		for (int round = 0; round < 2000; round++) {
			m.setWaitFor(100);
			final int[] batches = { 0 };
			final CountDownLatch go = new CountDownLatch(1);
			Thread[] t = new Thread[4];
			for (int i = 0; i < t.length; i++)
				(t[i] = new Thread() { public void run() {
					try { go.await(); } catch (InterruptedException e) {}
					for (int j = 0; j < 25; j++)
						if (m.BufferInitString(j, "I") != null)
							synchronized (batches) { batches[0]++; }
				} }).start();
			go.countDown();
			for (int i = 0; i < t.length; i++)
				t[i].join();
			assertEquals(1, batches[0]);
		}
	}

	@Test
	public void updateQueueGivesCommandsInArrivalOrder() {
		StdSubmit s = new StdSubmit();
		assertEquals(0, s.getUpdate());
		s.setControlUpdate("X1.value=1");
		s.reject("Bad date");
		s.linkto("http://127.0.0.1/x.htm");
		s.showHelp("a.htm", "popup");
		assertEquals(1, s.getUpdate());
		String[] want = { "U X1.value=1", "R Bad date", "L http://127.0.0.1/x.htm", "H a.htm popup" };
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], s.getControlCommand());
			s.nextControl();
		}
		assertNull(s.getControlCommand());
		assertEquals(0, s.getUpdate());
	}

	@Test
	public void replyBlocksGoToTheirIdsAndAPageReplyOpensThePage() throws Exception {
		final ClarionLoader a = load("ClarionStringControl", "UAID", "51", "USID", "R5");
		final ClarionLoader b = load("ClarionStringControl", "UAID", "52", "USID", "R5");
		server.reply("TS\nD 51\nb 255\nEND\nD 59\nb 0\nc 0\nEND\nD 52\nb 65280\nc 255\nEND\n.\n");
		a.SendFrom("51", "U1");
		assertTrue(await(new Cond() { public boolean ok() { return Color.red.equals(b.getComponent(0).getForeground()); } }));
		assertEquals(Color.red, a.getComponent(0).getBackground());
		assertEquals(Color.green, b.getComponent(0).getBackground());

		server.reply("<html>\n<body>Session over</body>\n</html>\n.\n");
		a.setFrameName("main");
		a.SendFrom("51", "U2");
		assertTrue(await(new Cond() { public boolean ok() { return browser.documents.contains(base + "/R5 main"); } }));

		final ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() { public void run() { try {
			Socket s = cut.accept();
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
			while (r.readLine().length() > 0)
				;
			s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nc\r\nTS\nD 51\nb 0\n\r\n".getBytes());
			s.close();
		} catch (IOException e) {} } }.start();
		DataIOApplet c = (DataIOApplet) a.getComponent(0);
		ConnectionURL read = new ConnectionURL(c, c.getCAM(), new URL("http://127.0.0.1:" + cut.getLocalPort() + "/"), "?@X51U3");
		read.join(2000);
		assertFalse(read.isAlive());
		cut.close();
	}

	@Test
	public void gifPlainAndInterlacedDecodeExactlyAndTheBuiltInTableHoldsAPicture() throws Exception {
		byte[] r = new byte[16], g = new byte[16], b = new byte[16];
		for (int i = 0; i < 16; i++) {
			r[i] = (byte) (i * 16);
			g[i] = (byte) (255 - i * 16);
			b[i] = (byte) (i * 5);
		}
		BufferedImage im = new BufferedImage(7, 21, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, r, g, b));
		for (int y = 0; y < 21; y++)
			for (int x = 0; x < 7; x++)
				im.getRaster().setSample(x, y, 0, (x + 3 * y) % 16);
		for (int pass = 0; pass < 2; pass++) {
			String gif = gif(im, pass == 1);
			assertEquals(pass == 1, (gif.charAt(13 + 48 + 9) & 0x40) != 0);
			int[] px = decode(gif, 7, 21);
			for (int y = 0; y < 21; y++)
				for (int x = 0; x < 7; x++)
					assertEquals("pass " + pass + " at " + x + "," + y, im.getRGB(x, y), px[y * 7 + x]);
		}
		String plain = gif(im, false);
		// a 256-colour table over 4-bit codes: table codes below 256 are still expanded
		int[] wide = decode(plain.substring(0, 10) + (char) (plain.charAt(10) | 7) + plain.substring(11, 61)
				+ new String(new char[720]) + plain.substring(61), 7, 21);
		for (int i = 0; i < 7 * 21; i++)
			assertEquals("wide table at " + i, im.getRGB(i % 7, i / 7), wide[i]);
		// a graphics control block makes colour 5 (at 5,0) transparent only when its flag is set
		for (int flag = 0; flag < 2; flag++) {
			int[] px = decode(plain.substring(0, 61) + "\u0021\u00f9\u0004" + (char) flag + "\0\0\u0005\0" + plain.substring(61), 7, 21);
			assertEquals("flag " + flag, flag == 0 ? im.getRGB(5, 0) : im.getRGB(5, 0) & 0xFFFFFF, px[5]);
		}
		int[] blank = decode(Assets1.getAsset("BLANK.GIF"), 16, 16);
		assertEquals(0xFF808080, blank[0]);
		assertEquals(0xFFFFFFFF, blank[8 * 16 + 8]);
	}

	@Test
	public void listRecordsInsertDeleteAndScrollIn() {
		ListContents lc = new ListContents(null);
		lc.Setup(4, 2);
		for (int i = 0; i < 4; i++)
			assertTrue(lc.SetBufferData("D|" + i + "|a" + i + "|b" + i));
		assertFalse(lc.SetBufferData("D|0|only"));
		assertTrue(lc.InsertData(1, new Tokenizer("x||y|z", '|')));
		assertRows(lc, "a0", "x|y", "a1", "a2");
		lc.SetPos(1);
		assertEquals("z", lc.GetSingle(1));
		assertTrue(lc.DeleteData(1, 1));
		assertRows(lc, "a0", "a1", "a2", "");
		assertTrue(lc.InsertTB(-2, new Tokenizer("t|u", '|')));
		assertRows(lc, "t", "a0", "a1", "a2");
		assertTrue(lc.InsertTB(-1, new Tokenizer("e|f", '|')));
		assertRows(lc, "a0", "a1", "a2", "e");
		assertTrue(lc.InsertTB(2, new Tokenizer("m|n", '|')));
		assertRows(lc, "a0", "a1", "m", "e");
		assertFalse(lc.InsertTB(4, new Tokenizer("o|p", '|')));
	}

	@Test
	public void picturesFormatNumbersDatesAndTimes() {
		String[][] cases = {
				{ "1234.5", "@n10.2", "  1,234.50" }, { "-42", "@n-9", "      -42" }, { "42", "@n09", "000000042" },
				{ "9.996", "@n6.2", " 10.00" }, { "0", "@n10.2b", "" }, { "1234.5", "@n$12.2", "   $1,234.50" },
				{ "81527", "@d2", " 3/15/2024" }, { "81527", "@d6", "15/03/2024" }, { "81527", "@d1.", " 3.15.24" },
				{ "81527", "@d10", "2024/03/15" }, { "72686", "@d2", "12/31/1999" }, { "36222", "@d2", " 3/01/1900" },
				{ "4500001", "@t1", "12:30" }, { "3300001", "@t3", " 9:10AM" }, { "4863101", "@t4", "13:30:31" },
				{ "4863101", "@t6", " 1:30:31PM" }, { "81527", "@d*2", "*3/15/2024" }, { "4500001", "@t*1", "12:30" },
				{ "5", "@e12.2", " 50.000E-001" }, { "-5.5", "@e12.2", "-55.000E-001" }, { "0.001234", "@e12.2", " 12.340E-004" },
				{ "12345678", "@e12.2", " 12.346E+006" }, { "999999.6", "@e12.2", " 10.000E+005" }, { "hello", "@s3", "hel" } };
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][1] + " " + cases[i][0], cases[i][2],
					PicDesc.PicUfo2CString(Utility.toNullTerminated(cases[i][0]), cases[i][1].toCharArray()));
	}

	// helpers

	ClarionLoader load(String className, String... kv) throws Exception {
		if (browser == null)
			browser = new StubBrowser(new URL(base + "/page.html"));
		Hashtable t = new Hashtable();
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		t.put("className", className);
		return (ClarionLoader) browser.add("ClarionLoader", 100, 20, t);
	}

	static void assertRows(ListContents lc, String... first) {
		for (int i = 0; i < first.length; i++) {
			lc.SetPos(i);
			assertEquals("row " + i, first[i], lc.GetSingle(0));
		}
	}

	static String gif(BufferedImage im, boolean interlaced) throws Exception {
		ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		w.setOutput(ios);
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		w.write(null, new IIOImage(im, null, null), p);
		ios.close();
		byte[] bytes = out.toByteArray();
		char[] c = new char[bytes.length];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) (bytes[i] & 0xFF);
		return new String(c);
	}

	static int[] decode(String file, int w, int h) throws Exception {
		ImageProducer ip = new GifReader().getFromString(file);
		int[] px = new int[w * h];
		assertTrue(new PixelGrabber(ip, 0, 0, w, h, px, 0, w).grabPixels(5000));
		return px;
	}
}
