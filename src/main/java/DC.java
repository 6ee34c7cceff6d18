/*
 * Mimics a Windows-style device context over an AWT component by holding foreground, background
 * and text colours, a font with its metrics, and a clip rectangle. Each drawing call gets a fresh
 * Graphics from the component through getGraphics, which applies the stored clip; the call draws
 * and then disposes it, so no Graphics is kept between calls. SetClipRect replaces the clip and
 * returns an already clipped Graphics. clone and newDC make copies that share the font, metrics
 * and component but get their own colours and rectangle. ExtTextOut, driven by the ETO_ flags from
 * WinApi, is the text path, and BkFillRect reuses it to paint only the background.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class	DC {
	Font				font;
	FontMetrics	fm;
	Component		comp;
	private Color fore, back, textcolor;
	private Rectangle cRect;


	
	
	/**
	 * The component must be able to hand out a Graphics, because the font and metrics are read
	 * from a throwaway one. The clip starts as the whole component: a 200x50 component gives
	 * (0,0,200,50).
	 */
	public DC(Component comp) {
		this.comp = comp;
		init();
		Graphics gr = comp.getGraphics();
		font = gr.getFont();
		fm = gr.getFontMetrics(font);
		gr.dispose();
		cRect = new Rectangle(0,0,comp.size().width,comp.size().height);
	}

	/**
	 * Used by clone and newDC, which fill in the fields themselves afterwards; comp is still null
	 * here, so init picks black on white.
	 */
	private DC() {
		init();
	}

	   public void init () {
		   if (comp==null) {
			   fore = Color.black;
			   back = Color.white;
		   } else {
			   fore = comp.getForeground();
			   back = comp.getBackground();
		   }
		   textcolor = fore;
	   }
	   
	   public Rectangle GetClipRect() {
		   return cRect;
	   }
	   
	   public Graphics SetClipRect(RECT r) {
		   return SetClipRect (r.left, r.top, r.right - r.left, r.bottom - r.top);
	   }


	   public Graphics SetClipRect( Rectangle r ) {
		   return SetClipRect (r.x, r.y, r.width, r.height);
	   }
	   

	   /**
	    * Stores the new clip and returns a Graphics already clipped to it; the caller owns that
	    * Graphics and should dispose it.
	    */
	   public Graphics SetClipRect( int x, int y, int w, int h ) {
		   cRect = new Rectangle( x, y, w, h);
		   return getGraphics();
	   }


	   /**
	    * Colours are copied by RGB value and a null clip stays null, while the font, metrics and
	    * component are shared with the copy.
	    */
	   public Object clone() {
		   
		    DC dc = new DC();
		    
		    dc.fore = new Color (fore.getRGB() );
		    dc.textcolor = new Color (textcolor.getRGB() );
		    dc.back = new Color (back.getRGB() );
		    if (cRect != null)
		    	dc.cRect = new Rectangle(cRect.x, cRect.y, cRect.width, cRect.height);
		    else
		    	dc.cRect = null;
			dc.font = font;
			dc.fm = fm;
			dc.comp = comp;
			
		    return dc;
		 
	   }
	  
	   /**
	    * Unlike clone, this resets the clip to the full current size of the component instead of
	    * copying it.
	    */
	   public DC newDC() {
		    DC dc = new DC();
		    dc.fore = new Color (fore.getRGB() );
		    dc.textcolor = new Color (textcolor.getRGB() );
		    dc.back = new Color (back.getRGB() );
			    dc.cRect = new Rectangle(0,0,comp.size().width,comp.size().height);
			
			dc.font = font;	// Font and metrics are shared, not copied
			dc.fm = fm;
			dc.comp = comp;
			return dc;
	   }
	   
	   public void finalize() {
		   destroy();
	   }

	   public void destroy() {
	   }
	
	public Graphics getNewGraphics() {
		return comp.getGraphics();
	}
	public Graphics getGraphics() {
		Graphics gr = comp.getGraphics();
		gr.clipRect(cRect.x, cRect.y, cRect.width, cRect.height);
		return gr;
	}
	public Color SetTextColor(Color c) { 
		Color ret = textcolor;
		textcolor = c; 
		return ret;
	}
	public Color SetBkColor(Color c) { 
		Color ret = back;
		back = c; 
		return ret;
	}
	public void FillRect(int x, int y, int width, int height, Color fillcolor) {
		Graphics gr;
		// When the fill colour matches the component background by RGB, the area is cleared with
		// clearRect rather than painted with fillRect.
		if (fillcolor.getRGB() == comp.getBackground().getRGB()) {
			gr = getGraphics();
			gr.clearRect(x, y, width, height);
					
		} else {
			gr = getGraphics();
			gr.setColor(fillcolor);
			gr.fillRect(x, y, width, height);
			gr.setColor(fore);
		}
		gr.dispose();
	}

	Color GetBkColor() { return back; } 

	Color GetForeColor() { return  fore; }

	Color GetTextColor() { return textcolor; } 

	public void ExtTextOut(int X, int Y, int S, RECT rec, char[] txt, int len) {
		ExtTextOut(X, Y, S, rec, txt, 0, len);
	}

	/**
	 * ETO_CLIPPED narrows only this call's Graphics to rec. ETO_OPAQUE paints rec in the
	 * background colour through FillRect, which uses its own Graphics clipped by cRect alone. Any
	 * text is built from txt[off, off+len) and drawn with its baseline at (X, Y) in textcolor and
	 * the stored font.
	 */
	public void ExtTextOut(int X, int Y, int S, RECT rec, char[] txt, int off, int len) {
		Graphics gr = getGraphics();
		Color oldcolor = gr.getColor();

		if ((S & WinApi.ETO_CLIPPED) != 0) {
			gr.clipRect(rec.left, rec.top, rec.getWidth(), rec.getHeight());
		}
		
		if ((S & WinApi.ETO_OPAQUE) != 0) {
			FillRect(rec.left, rec.top, rec.getWidth(), rec.getHeight(), back);
		}
		
		gr.setColor(textcolor);
		if (txt != null) {
			String newString = new String(txt, off, len);
			gr.setColor(textcolor);
			gr.setFont(font);
			gr.drawString(newString, X, Y);
		}
		gr.setColor(fore);
		gr.setColor(oldcolor);
		gr.dispose();
	}

	public void BkFillRect(int l, int t, int width, int height) {
		// Null text with ETO_OPAQUE makes ExtTextOut paint the background and draw nothing else.
		ExtTextOut(0, 0, WinApi.ETO_OPAQUE, new RECT(l, t, width, height), null, 0);
	}

	void BkFillRect(RECT r) {
		ExtTextOut(0, 0, WinApi.ETO_OPAQUE, r, null, 0);
	}

	
}
