/**
 * Holds one icon directory entry's size, color count, planes, bit depth, byte count and image
 * offset; toString skips reserved and byte-count values.
 */
public class IconDirEntry {
	short bWidth;
	short bHeight;
	short bColorCount;
	short bReserved;
	int wPlanes;
	int wBitCount;
	long dwBytesInRes;
	long dwImageOffset;	
	public String toString() {
		return "bWidth="		+bWidth+
				", bHeight="	+bHeight+
				", bColorCount="+bColorCount+
				", .., "+"wPlanes="			+wPlanes+
				", "+"wBitCount="		+wBitCount+
				", .., "+"dwImageOffset="	+dwImageOffset;
	}
}
