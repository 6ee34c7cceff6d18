/**
 * Groups an icon's bitmap info header with its palette, pixel and mask byte arrays; toString
 * prints array references, not contents.
 */
public class IconHeader {
	BITMAPINFOHEADER icHeader;
	byte icColors[];
	byte icXOR[];
	byte icAND[];

	public String toString() {
		return "icHeader="	+ icHeader +", "+
				"icColors="	+ icColors +", "+
				"icXOR="	+ icXOR +", "+
				"icAND="	+ icAND;
	}
}
