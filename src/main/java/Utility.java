import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers shared by the applets: colour and font strings, control parameter tables,
 * 0-terminated char arrays, array moves and messages.
 */
public class Utility {

	public static final Color COLOR_BTNFACE = SystemColor.control;
	public static final Color COLOR_BTNHIGHLIGHT = SystemColor.controlLtHighlight;
	public static final Color COLOR_BTNSHADOW = SystemColor.controlShadow;
	public static final Color COLOR_WINDOWFRAME = SystemColor.windowBorder;
	public static final Color COLOR_GRAYTEXT = SystemColor.textInactiveText;
	public static final Color COLOR_SCROLLBAR = SystemColor.scrollbar;

	private static Msgs msgs = new Msgs();

	/**
	 * The string is a decimal colour value as the server keeps it, 0x00BBGGRR, so "255" is red.
	 * A negative value or one that is not a number names no colour and gives null.
	 */
	public static Color convertRGB(String s) {
		int rgb;
		try {
			rgb = Integer.parseInt(s.trim());
		} catch (Exception e) {
			return null;
		}
		if (rgb < 0)
			return null;
		return new Color(rgb & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 16) & 0xFF);
	}

	/**
	 * "typeface,size,colour,style": style holds B for bold and I for italic. A missing or empty
	 * part keeps the default: Dialog, 12 points, the given colour, plain.
	 */
	public static FontInfo ProcessFontInfo(String s, Color defaultColour) {
		if (s == null)
			return null;
		String[] parts = new String[4];
		Tokenizer t = new Tokenizer(s, ',');
		for (int i = 0; i < parts.length; i++)
			parts[i] = t.nextToken();

		String face = (parts[0] == null || parts[0].trim().equals("")) ? "Dialog" : parts[0].trim();
		int size = 12;
		try {
			size = Integer.parseInt(parts[1].trim());
		} catch (Exception e) {
		}
		int style = Font.PLAIN;
		if (parts[3] != null) {
			String st = parts[3].toUpperCase();
			if (st.indexOf('B') != -1)
				style |= Font.BOLD;
			if (st.indexOf('I') != -1)
				style |= Font.ITALIC;
		}
		FontInfo fi = new FontInfo();
		fi.font = new Font(face, style, size);
		fi.color = parts[2] == null ? null : convertRGB(parts[2]);
		if (fi.color == null)
			fi.color = defaultColour;
		return fi;
	}

	/**
	 * One Hashtable per parameter argBase1, argBase2, ... up to the first missing one. Each value
	 * holds name=value pairs separated by ';' (a doubled ';' stands for itself).
	 */
	public static Vector PassArguments(Applet applet, String argBase) {
		Vector v = new Vector();
		String arg;
		for (int n = 1; (arg = applet.getParameter(argBase + n)) != null; n++) {
			Hashtable table = new Hashtable();
			Tokenizer t = new Tokenizer(arg, ';');
			String pair;
			while ((pair = t.nextToken()) != null) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					table.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
			v.addElement(table);
		}
		return v;
	}

	/**
	 * The control's own table first, then the applet's parameter of that name.
	 */
	public static String getParameter(Applet applet, Hashtable table, String name) {
		if (table != null && table.get(name) != null)
			return (String) table.get(name);
		return applet.getParameter(name);
	}

	public static char[] StripNullTerm(char[] s) {
		return StripNullTerm(s, 0);
	}

	/**
	 * The characters from 'from' up to the first 0 or the end of the array.
	 */
	public static char[] StripNullTerm(char[] s, int from) {
		int end = from;
		while (end < s.length && s[end] != 0)
			end++;
		char[] r = new char[end - from];
		System.arraycopy(s, from, r, 0, r.length);
		return r;
	}

	/**
	 * The characters with a 0 after them; null gives an empty string.
	 */
	public static char[] toNullTerminated(String s) {
		if (s == null)
			s = "";
		char[] r = new char[s.length() + 1];
		s.getChars(0, s.length(), r, 0);
		r[s.length()] = 0;
		return r;
	}

	public static char[] toNullTerminated(StringBuffer s) {
		return toNullTerminated(s.toString());
	}

	/**
	 * Copies count elements; the two ranges may overlap in the same array.
	 */
	public static void movearray(selement[] to, int toIndex, selement[] from, int fromIndex, int count) {
		if (count > 0)
			System.arraycopy(from, fromIndex, to, toIndex, count);
	}

	public static void Msg(String s) {
		msgs.Msg(s);
	}

	public static void Fatal(String s) {
		msgs.Fatal(s);
	}
}
