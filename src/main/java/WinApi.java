/*
 * Imitates some Win32 drawing calls and C string calls on top of AWT. An instance wraps one HDC
 * for a component, keeps a current pen position for MoveToEx and LineTo, and keeps a stack of DC
 * copies for SaveDC and RestoreDC. The static char-array helpers treat a 0 char as the end of a
 * string, or the end of the array if there is no 0.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Stack;

public class WinApi
{
	public static final int ETO_OPAQUE                 = 0x0001;
	public static final int ETO_CLIPPED                = 0x0002;
    private HDC hdc;

    public WinApi(Component c) {
    	hdc = new HDC(c);
    }

    /**
     * SaveDC pushes copies of the given DC here, but RestoreDC pops them into this instance's own
     * hdc.
     */
    private Stack dc_stack = new Stack();
    public Point curPos;
    {
    	curPos = new Point(0,0);
    }

    public HDC getHDC() {
    	return hdc;
    }

    public static void OffsetRect(RECT rect, int dx, int dy)
    {
	rect.left   += dx;
	rect.right  += dx;
	rect.top    += dy;
	rect.bottom += dy;
    }

    public void MoveToEx(int x, int y, Point old)
    {
    	if(old!=null){
	    old.x = curPos.x;
	    old.y = curPos.y;
    	}
	curPos.x = x;
	curPos.y = y;
    }

    public void LineTo(int x, int y)
    {
    	// Takes a fresh Graphics for each call and disposes it, then moves curPos so that
    	// consecutive LineTo calls chain.
    	Graphics g = hdc.getGraphics();
    	g.drawLine(curPos.x,curPos.y,x,y);
    	g.dispose();
	curPos.x = x;
	curPos.y = y;
    }

   public static void memset(char[] arr, int offset, char c, int count) {
    	// Clipped to the array length.
    	int end = Math.min(arr.length, offset + count);
    	for(int i = offset; i < end; i++)
    		arr[i] = c;
    }

    public static void memmove(char[] to, int to_idx, char[] from, int from_idx, int count) {
    	int end = from_idx + count;
    	while(from_idx < end)
    		to[to_idx++] = from[from_idx++];
    }

   public static int strrchr(char[] arr, char c) {
    	return strrchr(arr, 0, c);
   }

   /**
    * Searches from the array end down to offset and ignores terminators; returns -1 if c is not
    * found.
    */
   public static int strrchr(char[] arr, int offset, char c) {
	for(int i = arr.length - 1, end = offset; i >= end; i--)
	    if(c == arr[i])
		return i;
	return -1;
    }

    public static int strchr(char[] arr, int offset, char c) {
    	// Stops at the first 0 char, so c is never found past the terminator.
    	for(int i = offset, end = arr.length; i < end && arr[i] != 0; i++)
    	    if(c == arr[i])
    		return i;
    	return -1;
        }

    public static void strcpy(char[] dst, char[] src) {
    	strcpy(dst, 0, src, 0);
    }

   public static void strcpy(char[] dst, int dst_offset, char[] src, int src_offset) {
	// Copies the terminator too; if src has no 0, every char from src_offset onward is copied.
	for(int i = src_offset, j = dst_offset, end = src.length; i < end; i++) {
		dst[j] = src[i];
		if(src[i] == 0)
			break;
		j++;
	}
    }

    public static int strlen(char[] t) {
    	return strlen(t, 0);
    }

    /**
     * Returns the index of the first 0 counted from the start of the array, not from offset: for
     * "ab\0" with offset 1 it returns 2.
     */
    public static int strlen(char[] t, int offset) {
	for(int i = offset, end = t.length; i < end; i++)
	    if(t[i] == 0)
		return i;
	return t.length;
    }

    public int SaveDC(HDC hdc2)
    {
	DC dc = (DC)hdc2.dc.clone();
	dc_stack.push(dc);
	return 0;
    }

    public HDC newHDC() {
    	DC dc2 = (DC)hdc.dc.clone();
    	HDC hdc2 = new HDC();
    	hdc2.dc = dc2;
    	return hdc2;
    }

    public HDC RestoreDC(HDC hdc2, int nSavedDC)
    {
	// Only -1 is supported; any other value returns null and leaves the stack as it is.
	if(nSavedDC == -1) {
		hdc.dc = (DC)dc_stack.pop();
		return hdc;
	} else
		return null;
    }

    public void DrawFocusRect(HDC hdc2, RECT rect)
    {
    	Graphics g = hdc2.getGraphics();
    	Color old = g.getColor();
    	g.setColor(Color.black);
    	// The width and height are reduced by one so the outline stays inside the rect's right and
    	// bottom edges.
    	g.drawRect(rect.left,rect.top,rect.getWidth()-1,rect.getHeight()-1);
    	g.setColor(old);
    	g.dispose();
    }

    public void XORDrawFocusRect(HDC hdc2, RECT rect)
    {
    	Graphics g = hdc2.getGraphics();
    	Color old= g.getColor();
    	g.setColor(Color.white);
    	// XOR mode lets a second identical call erase the rect; a zero-width or zero-height rect
    	// becomes a single line.
    	g.setXORMode(Color.black);
    	int width = rect.getWidth()-1;
    	int height = rect.getHeight()-1;
    	if(width<=0) {
    		g.drawLine(rect.left,rect.top,rect.left,rect.bottom);
    	} else if(height<=0) {
    		g.drawLine(rect.left,rect.top,rect.right,rect.top);
    	} else {
    		g.drawRect(rect.left,rect.top,width,height);
    	}
    	g.setColor(old);
    	g.setPaintMode();
    	g.dispose();
    }

	public static int atoi(char[] s) {
		return atoi(s,0);
	}

    public static int atoi(char[] s, int offset) {
        String x = String.valueOf(Utility.StripNullTerm(s, offset));
        int i = 0;
        // Integer.parseInt rejects surrounding spaces, so " 12" yields 0, as does any text that
        // does not parse.
        try { i = Integer.parseInt(x); } catch(NumberFormatException n){}
        return i;
    }

	public static double atof(char[] s) {
		return atof(s, 0);
	}

    public static double atof(char[] s, int offset) {
        String x = String.valueOf(Utility.StripNullTerm(s, offset));
        double i = 0;
        // Unlike atoi, Double.valueOf trims surrounding whitespace; text that does not parse
        // yields 0.
        try { i = Double.valueOf(x).doubleValue(); } catch(NumberFormatException n){}
        return i;
    }
}
