import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * A bevelled border drawn around a button's area: type 2 is pressed (shadow at the top and left),
 * type 3 raised (highlight at the top and left). The insets are the margins plus the thickness.
 */
public class ClarionBorder {

	private static final int PRESSED = 2;
	private static final int RAISED = 3;

	private int thickness = 1;
	private int type = RAISED;
	private Insets margins = new Insets(0, 0, 0, 0);

	public void setClarionBorderThickness(int t) {
		thickness = t;
	}

	public void setType(int t) {
		type = t;
	}

	public void setMargins(int top, int left, int bottom, int right) {
		margins = new Insets(top, left, bottom, right);
	}

	public void setMargins(int m) {
		setMargins(m, m, m, m);
	}

	public Insets getInsets() {
		return new Insets(margins.top + thickness, margins.left + thickness,
				margins.bottom + thickness, margins.right + thickness);
	}

	public void paint(Graphics g, Color background, int x, int y, int width, int height) {
		Color light = background.brighter();
		Color dark = background.darker();
		Color topLeft = (type == PRESSED) ? dark : light;
		Color bottomRight = (type == PRESSED) ? light : dark;
		for (int i = 0; i < thickness; i++) {
			int right = x + width - 1 - i;
			int bottom = y + height - 1 - i;
			g.setColor(topLeft);
			g.drawLine(x + i, y + i, right, y + i);
			g.drawLine(x + i, y + i, x + i, bottom);
			g.setColor(bottomRight);
			g.drawLine(x + i, bottom, right, bottom);
			g.drawLine(right, y + i, right, bottom);
		}
	}
}
