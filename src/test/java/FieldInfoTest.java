import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Scrollbar;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A list box's fields: read from its format string by ListBoxFormatter, written back after a
 * resize, and drawn with their pictures.
 */
public class FieldInfoTest {

	@BeforeClass
	public static void browser() {
		StubBrowser.setBrowser(false);
	}

	/* A list box 8 pixels to 4 dialog units across, 16 pixels a line */
	private static ClarionListBox listBox() {
		ClarionListBox lb = new ClarionListBox();
		lb.BoxInfo = new ListBoxRegion();
		lb.BoxInfo.LineHeight = 16;
		lb.BoxInfo.averageCharWidth = 8;
		lb.BoxInfo.TextYOffset = 12;
		lb.BoxInfo.Rect = new RECT(0, 0, 300, 200);
		return lb;
	}

	private static FieldInfo field(ListBoxFormatter lbf, int i) {
		return (FieldInfo) lbf.AllFields.item(i);
	}

	@Test
	public void formatStringIsReadAndRebuilt() {
		ClarionListBox lb = listBox();
		ListBoxFormatter lbf = new ListBoxFormatter(lb);
		String format = "[80L(2)|M*~Name~@s20@60R(4)I~Amount~C(2)/@n10.2@#6#40D_T(LB)@d6@#8#](200)|~Group~"
				+ "50C~Total~#12#";
		lbf.SetFormat(format);

		assertEquals(12, lbf.no_fields);
		assertEquals(2, lbf.RegionList.ordinality());
		int[][] expect = { // ActualField, ColorField, IconField, TreeField, StartWidth, top
				{ 1, 2, 0, 0, 160, 0 }, { 6, 0, 7, 0, 120, 0 }, { 8, 0, 0, 9, 80, 16 }, { 12, 0, 0, 0, 100, 0 } };
		for (int i = 0; i < expect.length; i++) {
			FieldInfo fi = field(lbf, i);
			int[] got = { fi.ActualField, fi.ColorField, fi.IconField, fi.TreeField, fi.StartWidth, fi.fieldrect.top };
			for (int k = 0; k < got.length; k++)
				assertEquals("field " + i + " value " + k, expect[i][k], got[k]);
		}
		assertEquals(160, field(lbf, 1).fieldrect.left);
		// The last field of a region reaches its right edge: 200 dialog units and the border.
		assertEquals(402, field(lbf, 2).fieldrect.right);
		assertEquals("s20", new String(field(lbf, 0).picture, 1, 3));
		// Field headers, the region's header line, and the 3D edge.
		assertEquals(16 + 16 + ListBoxFormatter.HEADER_3D_EXTRA, lb.BoxInfo.HeaderHeight);
		assertEquals(32, lb.BoxInfo.EntryHeight);

		lbf.BuildTabString();
		assertEquals(format, lb.getTempStr().toString());

		// A column dragged wider is written back with its new width.
		field(lbf, 3).SetWidth(140);
		lbf.BuildTabString();
		assertEquals(format.replace("50C", "70C"), lb.getTempStr().toString());

		// A field's height is written back with its value.
		lbf.SetFormat("50C~Total~H(8)#12#");
		lbf.BuildTabString();
		assertEquals("50C~Total~H(8)#12#", lb.getTempStr().toString());
	}

	@Test
	public void invalidFormatGivesDefaultFields() {
		ClarionListBox lb = listBox();
		ListBoxFormatter lbf = new ListBoxFormatter(lb);
		lbf.NumFields = 3;
		lbf.SetFormat("[80L~Name]");
		assertEquals(3, lbf.no_fields);
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, field(lbf, i).ActualField);
			assertEquals(100, field(lbf, i).fieldrect.getWidth());
			assertEquals(FieldRegion.LRFleftalign, field(lbf, i).flags & FieldRegion.LRFalignment);
		}

		// One field takes the control's own alignment and indent.
		lb.ClaFlags = CLBPaint.DFright;
		lb.HScrollHandle = new Scrollbar(Scrollbar.HORIZONTAL);
		lbf.AlignIndent = 3;
		lbf.NumFields = 1;
		lbf.SetFormat("80X");
		assertEquals(1, lbf.AllFields.ordinality());
		assertEquals(FieldRegion.LRFrightalign, field(lbf, 0).flags & FieldRegion.LRFalignment);
		assertEquals(6, field(lbf, 0).indent);
		assertEquals(300, field(lbf, 0).fieldrect.right);

		// Without a list box there are no control flags to take.
		assertEquals(1, new ListBoxFormatter("", lb.BoxInfo).no_fields);
	}

	/* Records the text drawn and where */
	static class TextHDC extends HDC {
		Vector drawn = new Vector();

		public Color SetBkColor(Color c) {
			return c;
		}

		public void ExtTextOut(int x, int y, int alignment, RECT rect, char[] str, int start, int len) {
			if (str != null)
				drawn.addElement(new String(str, start, len) + "@" + x + "," + y);
		}

		public void ExtTextOut(int x, int y, int alignment, RECT rect, char[] str, int len) {
			ExtTextOut(x, y, alignment, rect, str, 0, len);
		}

		public void FillRect(int x, int y, int width, int height, Color color) {
			drawn.addElement("fill@" + x + "," + y + "," + width + "," + height);
		}
	}

	@Test
	public void cellShowsTextThroughItsPicture() {
		ClarionListBox lb = listBox();
		Font font = new Font("Dialog", Font.PLAIN, 12);
		lb.fontmetrics = lb.getFontMetrics(font);
		ListBoxFormatter lbf = new ListBoxFormatter(lb);
		lbf.SetFormat("[60R@n10.2@50L(2)@d6@]");
		RegionInfo ri = (RegionInfo) lbf.RegionList.item(0);
		TextHDC hdc = new TextHDC();
		RECT clip = new RECT(0, 16, 300, 32);

		field(lbf, 0).display(hdc, hdc, 0, 16, 0, null, 0, "1234.5".toCharArray(), clip,
				CLBPaint.DO_ScreenOutput, ri.flags, Color.white, 0);
		field(lbf, 1).display(hdc, hdc, 0, 16, 0, null, 0, "80000".toCharArray(), clip,
				CLBPaint.DO_ScreenOutput, ri.flags, Color.white, 0);

		FontMetrics fm = lb.getMyFontmetrics();
		String number = "  1,234.50";
		// Right-aligned on the field's right edge; the date 2 dialog units in from its left.
		assertEquals(number + "@" + (120 - fm.stringWidth(number)) + ",28", hdc.drawn.elementAt(0));
		assertEquals(" 9/01/2020@124,28", hdc.drawn.elementAt(1));

		// A region's header line: its text on the line's baseline, like the cells'.
		lbf.SetFormat("[60R~A~](100)~Group~");
		((RegionInfo) lbf.RegionList.item(0)).displayheader(hdc, hdc, 0, 0, 200, new RECT(0, 0, 300, 200));
		String header = (String) hdc.drawn.lastElement();
		assertEquals("Group,12", header.substring(0, 5) + header.substring(header.indexOf(',')));

		// Each line of a right-aligned header ends at the border; the underline spans the header.
		lbf.SetFormat("[60R~A~](100)|_~Wide\nii~R[40L~B~](50)");
		hdc.drawn.removeAllElements();
		((RegionInfo) lbf.RegionList.item(0)).displayheader(hdc, hdc, 0, 0, 200, new RECT(0, 0, 300, 200));
		assertEquals("Wide@" + (198 - fm.stringWidth("Wide")) + ",12", hdc.drawn.elementAt(0));
		assertEquals("ii@" + (198 - fm.stringWidth("ii")) + ",28", hdc.drawn.elementAt(1));
		assertEquals("fill@0,32,200,2", hdc.drawn.lastElement());

		// The 3D edge on a header's right: a shadow line and a frame line, one pixel each.
		hdc.drawn.removeAllElements();
		Bevel.draw(hdc, CLBPaint.BevelRight, CLBPaint.NotAColor, new RECT(0, 0, 20, 10));
		assertEquals("[fill@18,0,1,10, fill@19,0,1,10]", hdc.drawn.toString());
	}
}
