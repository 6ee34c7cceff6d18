/**
 * Two-pixel button border: type 2 with uneven margins when pressed, type 3 otherwise.
 */
class DefaultCImgButtonClarionBorder extends ClarionBorder {

	public DefaultCImgButtonClarionBorder(boolean pressed) {
		setClarionBorderThickness(2);
		if (pressed) {
			setType(2);
			setMargins(4,4,2,2);
		
		} else {
			setType(3);
			setMargins(3);
		}
		
	}
}
