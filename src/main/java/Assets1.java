import java.util.Hashtable;

/**
 * The built-in pictures, used when the server has no file of that name: each one's file bytes as a
 * string of one char per byte, found by the upper-case file name.
 */
public class Assets1 {

	private static Hashtable table = new Hashtable();

	static {
		// BLANK.GIF: a 16x16 white square with a grey frame.
		table.put("BLANK.GIF",
			"\107\111\106\070\071\141\020\000\020\000\360\000\000\377\377\377"
			+ "\200\200\200\054\000\000\000\000\020\000\020\000\100\002\040\214"
			+ "\217\151\300\355\276\236\144\161\276\152\033\316\140\147\157\201"
			+ "\223\050\221\127\300\101\150\112\255\254\251\052\262\121\000\000"
			+ "\073");
	}

	public static String getAsset(String upperCaseFileName) {
		return (String) table.get(upperCaseFileName);
	}
}
