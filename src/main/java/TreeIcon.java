/*
 * Holds an AWT image and flushes it when the object is finalized.
 */
import java.awt.Image;

class TreeIcon {
	public Image hIcon;

	public void finalize() {
		if (hIcon != null) {
			hIcon.flush();
			hIcon = null;
		}
	}
}
