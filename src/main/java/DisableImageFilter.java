import java.awt.image.RGBImageFilter;

/**
 * Greys a picture for a disabled button: each pixel becomes a light grey of its brightness, its
 * transparency kept.
 */
public class DisableImageFilter extends RGBImageFilter {

	public DisableImageFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int gray = (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
		gray = 128 + gray / 2;
		return (rgb & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
	}
}
