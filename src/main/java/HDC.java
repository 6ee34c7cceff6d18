/*
 * Wraps a DC and forwards every colour, fill, text and clipping call to it unchanged, giving
 * callers such as the header painting a Windows-style drawing API.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * HDC implements a drawable context where it's own methods can be used
 * to do drawing
 */
public class HDC  {
	public DC dc;
	/**
	 * 
	 * @param component Component to draw on
	 */
	public HDC(Component component) {
		dc=new DC(component);
	}
	/**
	 * Leaves dc null, so it must be assigned before any other method is called.
	 */
	public HDC() {}
	
	public Graphics getGraphics() {
		return dc.getGraphics();
	}
	public Graphics getNewGraphics() {
		return dc.getNewGraphics();
	}
	
	public Color SetTextColor(Color textcolor) { return dc.SetTextColor(textcolor);}
	public  Color SetBkColor(Color bkcolor) { return dc.SetBkColor(bkcolor); }
	public void FillRect(int x, int y, int width, int height, Color color) { 
		dc.FillRect(x,y,width,height,color); 
	}

    Color GetBkColor() { return dc.GetBkColor(); }
    Color GetForeColor() { return dc.GetForeColor(); }
    Color GetTextColor() { return dc.GetTextColor(); }

    public void ExtTextOut(int x, int y, int options, RECT rect, char[] str,int startidx, int len) {
    	dc.ExtTextOut(x,y,options,rect,str,startidx,len);
    }

    public void ExtTextOut(int x, int y, int options, RECT rect, char[] str,int len) {
    	dc.ExtTextOut( x,y,options,rect,str,len);
    }
    
    public void BkFillRect(int x, int y, int w, int h) { dc.BkFillRect(x,y,w,h)	; }
    void BkFillRect(RECT rect) { dc.BkFillRect(rect); }

    public Rectangle GetClipRect() {
    	return dc.GetClipRect();
    }
    /**
     * Returns the Graphics that DC gives back after changing the clip.
     */
    public Graphics SetClipRect(Rectangle r) {
    	return dc.SetClipRect( r );
    }
    public Graphics SetClipRect( int x, int y, int width, int height ) {
    	return dc.SetClipRect( x,y,width,height );
    }
}
