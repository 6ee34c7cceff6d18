/*
 * Holds list-box geometry and font data for layout; the formatter fills HeaderHeight and
 * EntryHeight from LineHeight, and toString leaves out the font fields.
 */
import java.awt.Font;
import java.awt.FontMetrics;

public class ListBoxRegion {
	public RECT Rect = new RECT();
	public int HeaderHeight;
	public int LineHeight;
	public int EntryHeight;
	public int ScrollExtra;
	public Font font;
	public FontMetrics fontmetrics;
	public int averageCharWidth;
	public int TextYOffset;

	public String toString() {
		String dest = "Rect = " + Rect.toString() + "\n";
		dest += "HeaderHeight = " + HeaderHeight + "\n";
		dest += "LineHeight = " + LineHeight + "\n";
		dest += "EntryHeight = " + EntryHeight + "\n";
		dest += "ScrollExtra = " + ScrollExtra + "\n";
		dest += "TextYOffset = " + TextYOffset + "\n";
		return dest;
	}
}
