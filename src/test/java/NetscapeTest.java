/*
 * Checks the Netscape Navigator path, where submits go through the page's ClarionForm rather than
 * the submit instance alone. Clicking a submitting button fills field X9998 and submits the form.
 * "R" and "V" messages become a reject call and a field value. Text the page writes into X9997 is
 * sent to the server and the field cleared, and X9995 names the target frame. All applets share
 * USID N11.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Event;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import netscape.javascript.JSObject;

import org.junit.Test;

/**
 * With a Netscape Navigator browser, submits go through the page's form and ClarionCOM reads
 * the page's changes from the form every half second. Runs in its own JVM (see pom.xml).
 */
public class NetscapeTest {
	static {
		// Set in the static initializer so Netscape mode is in place before any applet in this JVM
		// is made.
		StubBrowser.setBrowser(true);
	}

	@Test
	public void submitsGoThroughTheFormAndPageChangesAreRead() throws Exception {
		final StubServer server = new StubServer(0, Files.createTempDirectory("ns").toFile(), null);
		server.start();
		StubBrowser browser = new StubBrowser(new URL("http://127.0.0.1:" + server.getPort() + "/page.html"));
		ClarionLoader com = load(browser, "ClarionCOM", "UAID", "111");
		ClarionLoader button = load(browser, "ClarionImageButton", "UAID", "112", "Submit", "1", "Label", "OK");
		JSObject form = (JSObject) ((JSObject) JSObject.getWindow(com).getMember("document")).getMember("ClarionForm");

		Container b = (Container) button.getComponent(0);
		// Down then up on the inner button; a time of 0 is not examined.
		b.getComponent(0).postEvent(new Event(b.getComponent(0), 0, Event.MOUSE_DOWN, 5, 5, 0, 0));
		b.getComponent(0).postEvent(new Event(b.getComponent(0), 0, Event.MOUSE_UP, 5, 5, 0, 0));
		assertEquals(1, form.submits);
		assertEquals("X112=1", ((JSObject) form.getMember("X9998")).getMember("value"));

		com.Receive("R Bad date");
		assertTrue(JSObject.calls.contains("reject Bad date"));
		com.Receive("V X5.value=3");
		assertEquals("3", ((JSObject) form.getMember("X5")).getMember("value"));

		// The page writes "1:title=abc" into X9997; ClarionCOM's polling sends it as
		// "/N11?@title=abc", awaited for up to 100 tries of 50 ms.
		browser.call("form X9997 1:title=abc");
		for (int i = 0; i < 100 && !server.requests.contains("/N11?@title=abc"); i++)
			Thread.sleep(50);
		assertTrue(server.requests.contains("/N11?@title=abc"));
		assertEquals("", ((JSObject) form.getMember("X9997")).getMember("value"));

		assertEquals(1, button.getSubmit());
		// A frame name in X9995 followed by "E" in X9997 sets targetFrame to "main" and clears the
		// pending submit.
		browser.call("form X9995 main");
		browser.call("form X9997 E");
		for (int i = 0; i < 100 && !"main".equals(DataIOApplet.targetFrame); i++)
			Thread.sleep(50);
		assertEquals("main", DataIOApplet.targetFrame);
		assertEquals("main", new NSSubmit(com).getFrameName());
		assertEquals(0, button.getSubmit());
	}

	static ClarionLoader load(StubBrowser browser, String className, String... kv) {
		Hashtable t = new Hashtable();
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		t.put("className", className);
		t.put("USID", "N11");
		return (ClarionLoader) browser.add("ClarionLoader", 60, 30, t);
	}
}
