/*
 * Stores a rectangle as edge coordinates and converts to and from java.awt.Rectangle's
 * origin-plus-size form.
 */
import java.awt.Rectangle;

public class RECT {
    public int left;
    public int right;
    public int top;
    public int bottom;

    public RECT() {}

    public RECT(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public RECT(RECT lrect) {
        if (lrect != this) {
            left = lrect.left;
            right = lrect.right;
            top = lrect.top;
            bottom = lrect.bottom;
        }
    }

    /**
     * Turns origin and size into edges; for example, x=10 and width=30 give left=10 and right=40.
     */
    public RECT(Rectangle r) {
        left = r.x;
        right = r.x + r.width;
        top = r.y;
        bottom = r.y + r.height;
    }

    public String toString() {
        return "left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom;
    }

    /**
     * Inverse of the Rectangle constructor: width is right-left and height is bottom-top, so a
     * RECT built from a Rectangle converts back to an equal one.
     */
    public Rectangle toRect() {
        return new Rectangle(left, top, right - left, bottom - top);
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
