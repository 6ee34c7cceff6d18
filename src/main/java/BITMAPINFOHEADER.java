/**
 * The bitmap header of one icon image, as IconReader reads it from the file.
 */
public class BITMAPINFOHEADER {
	long biSize;
	long biWidth;
	long biHeight;
	int biPlanes;
	int biBitCount;
	long biCompression;
	long biSizeImage;
	long biXPelsPerMeter;
	long biYPelsPerMeter;
	long biClrUsed;
	long biClrImportant;
}
