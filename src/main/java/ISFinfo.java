/**
 * Month names and AM/PM markers for PicDesc's date and time pictures, each 0-terminated.
 */
public class ISFinfo {
	/**
	 * Twelve names, indexed from 0, so month[0] is January; each array is one char longer than its
	 * name because toNullTerminated appends a 0.
	 */
	public static char[][] month = {
		Utility.toNullTerminated("January"), Utility.toNullTerminated("February"),
		Utility.toNullTerminated("March"), Utility.toNullTerminated("April"),
		Utility.toNullTerminated("May"), Utility.toNullTerminated("June"),
		Utility.toNullTerminated("July"), Utility.toNullTerminated("August"),
		Utility.toNullTerminated("September"), Utility.toNullTerminated("October"),
		Utility.toNullTerminated("November"), Utility.toNullTerminated("December")
	};
	/**
	 * Each marker is three chars: its two letters and the trailing 0.
	 */
	public static char[] am = Utility.toNullTerminated("AM");
	public static char[] pm = Utility.toNullTerminated("PM");

	public ISFinfo() {
	}
}
