/*
 * Draws a beveled frame on an HDC from a packed pattern, then fills the remaining inner rectangle.
 * A pattern holds four 4-bit nibbles for left, top, right and bottom; in each, the low two bits
 * pick the outer line and the high two bits the inner line. Color helpers map each nibble to a
 * brush, and draw shrinks the passed RECT in place to the area inside the border.
 */
import java.awt.Color;

public class Bevel {
   public final static int  up1 	 = 0x01
   ,			dw1 	 = 0x02
   ,			gy1 	 = 0x03
   ,			pt1 	 = gy1
   ,			up2 	 = 0x04
   ,			dw2 	 = 0x08
   ,			gy2 	 = 0x0C
   ,			pt2 	 = gy2
   ,			upup 	 = up1 | up2
   ,			updw 	 = up1 | dw2
   ,			dwdw 	 = dw1 | dw2
   ,			dwup 	 = dw1 | up2
   ,			pt12 	 = gy1 | gy2
   ,			upupdwdw1= mask(up1, up1, dw2, dw2)
   ,			dwdwupup1= mask(dw1, dw1, up2, up2)
   ,			upupdwdw2= mask(upup, upup, dwdw, dwdw)
   ,                    outerPoints = mask(pt1, pt1, pt2, pt2)
   ,			innerPoints = mask(pt2, pt2, pt1, pt1)

    ;

   /**
    * Packs four nibbles, highest first: mask(up1, up1, dw2, dw2) is 0x1188, the value of
    * upupdwdw1.
    */
   static int mask(int tl1, int tl2, int br1, int br2){
      return (tl1 << 12) | (tl2 << 8) | (br1 << 4) | br2 ;
   }

   // class fields
  
   private static final Color
   hHiliteBrush = Utility.COLOR_BTNHIGHLIGHT
   ,hShadowBrush = Utility.COLOR_BTNSHADOW
   ,hFaceBrush   = Utility.COLOR_BTNFACE
   ,hFrameBrush  = Utility.COLOR_WINDOWFRAME
   ;

   private static Color LightBrush = null ;

   static {
      LightBrush = Color.white ;
   }

   static void SetRect(RECT lrect, int left, int top, int right, int bottom) {
      lrect.left   = left;
      lrect.top	   = top;
      lrect.right  = right;
      lrect.bottom = bottom;
   }

   static void BrushFillRect(HDC lhdc, int left, int top, int right, int bottom, Color color){
      // Converts the right and bottom edges into a width and height for FillRect.
      lhdc.FillRect(left , top, right - left, bottom -top, color) ;
   }

   static Color firstcolorlt(int pattern) {
      Color br = hFaceBrush ;
      // Only the outer-line bits matter here: up1 gives highlight, dw1 gives shadow, and 0 or 3
      // gives the face color.
      switch(pattern & 0x3) {
      case up1 : br = hHiliteBrush ; break ;
      case dw1 : br = hShadowBrush ; break ;
      }
      return br ;
   }

   static Color secondcolorlt(int pattern) {
	Color br = hFrameBrush ;

	// When both inner bits are set the line is face-colored; otherwise the result depends on the
	// outer bits, and an up2 inner line beside an up1 outer line is white.
	if((pattern & 0xC) == pt2) {
		br = hFaceBrush ;
	} else if((pattern & 0x3) == up1) {
		br = (pattern & 0xC) ==  up2 ?
			LightBrush :
			hShadowBrush
		;
	} else {
		br = (pattern & 0xC) ==  up2 ?
			hHiliteBrush :
			hFrameBrush
		;
	}

	return(br) ;
   }

   static Color firstcolorrb(int pattern) {
      	Color br = hFaceBrush ;
	switch(pattern & 0x3) {
        case up1 : br = (pattern & 0xC) ==  up2 ? LightBrush : hHiliteBrush ; break ;
	case dw1 : br = hShadowBrush ; break ;
	}

	return(br) ;
   }

   static Color secondcolorrb(int pattern) {
    	Color br = hFrameBrush ;
	if((pattern & 0xC) == pt2) {
		br = hFaceBrush ;
	} else if((pattern & 0x3) == up1) {
		br = (pattern & 0xC) ==  up2 ?
			hHiliteBrush :
			hShadowBrush
		;
	} else {
		br = (pattern & 0xC) ==  up2 ?
			hHiliteBrush :
			hFrameBrush
		;
	}

	return(br) ;
   }

static public void draw (HDC lhdc, int pattern, Color fillColor, RECT lrect)
{
   int l_pat = ((pattern >> 12) & 0xf) ;
   int t_pat = ((pattern >>  8) & 0xf) ;
   int r_pat = ((pattern >>  4) & 0xf) ;
   int b_pat = (pattern  & 0xf) ;

   // Each line is one pixel wide; the b0 values inset left and top, the b1 values inset right and
   // bottom, and the a forms cover both lines.
   int ox = 1, oy = 1,
	     xb0 = 0, yb0 = 0, xb0a = 0, yb0a = 0 , 
	     xb1 = 0, yb1 = 0, xb1a = 0, yb1a = 0 // outer rect bounds
	     ;

      xb0 = ((l_pat & 0x3) != 0)  ? 
			  ox : 0 ;
      xb0a = ((l_pat & 0xC) != 0) ?
			  2*ox : xb0 ;
      yb0 = ((t_pat & 0x3) != 0) ? 
			  oy : 0 ;
      yb0a = ((t_pat & 0xC) != 0)	     ? 
			  2*oy : yb0 ;

      // On the right and bottom, the inner bits take the outermost pixel and the outer bits the
      // one inside it, so xb1 tests 0xC and xb1a tests 0x3.
      xb1 = ((r_pat & 0xC) != 0)	    ? 
			  ox : 0 ;
      xb1a = ((r_pat & 0x3) != 0)      ? 
			  2*ox :xb1 ;
      yb1 = ((b_pat & 0xC) != 0)	    ? 
			  oy : 0 ;
      yb1a = ((b_pat & 0x3) != 0)	    ? 
			  2*oy :yb1 ;

/* draw the outer borders of all brushes
*/
   if((t_pat & 0x3) != 0) {
	   BrushFillRect(lhdc, lrect.left, lrect.top,
		    lrect.right - xb1, lrect.top+oy,
		    firstcolorlt(t_pat)) ;
	}
   if((l_pat & 0x3) != 0) {
	   BrushFillRect(lhdc, lrect.left, lrect.top+yb0, lrect.left+ox,
		    lrect.bottom-yb1,
		    firstcolorlt(l_pat)) ;
   	}


   if((r_pat & 0x3) != 0) {
	   BrushFillRect(lhdc, lrect.right - (2*ox), lrect.top+yb0,
		    lrect.right-ox, lrect.bottom-yb1,
		    firstcolorrb(r_pat)) ;
	}
   if((b_pat & 0x3) != 0) {
	   BrushFillRect(lhdc, lrect.left + xb0 , lrect.bottom - (2*oy),
		    lrect.right-xb1, lrect.bottom - oy,
		    firstcolorrb(b_pat)) ;
	}

/* Draw the inner borders for all brushes.
 */
   if((t_pat & 0xC) != 0) {
	   BrushFillRect(lhdc, lrect.left+xb0, lrect.top+oy,
		    (lrect.right - xb1a)  , lrect.top + (2*oy),
		    secondcolorlt(t_pat)) ;
	}
   if((l_pat & 0xC) != 0) {
	   BrushFillRect(lhdc, lrect.left+ox, lrect.top+yb0a,
		    lrect.left+(2*ox),
		    (lrect.bottom - yb1a),
		    secondcolorlt(l_pat)) ;
   	}

   if((r_pat & 0xC) != 0) {
	   BrushFillRect(lhdc, lrect.right-ox, lrect.top,
		    lrect.right, lrect.bottom, secondcolorrb(r_pat)) ;
	}
   if((b_pat & 0xC) != 0) {
	   BrushFillRect(lhdc, lrect.left, lrect.bottom-oy,
		    lrect.right, lrect.bottom, secondcolorrb(b_pat)) ;
	}

   // Example: upupdwdw2 (0x55AA) on (0,0,10,10) gives an inset of two on every side, leaving
   // (2,2,8,8) for the fill and for the caller.
   lrect.left += xb0a ;
   lrect.top += yb0a ;

   lrect.right -= xb1a ;
   lrect.bottom -= yb1a ;
   // NotAColor skips the fill; otherwise the opaque text-out paints lrect in the fill color, and
   // the old background color is restored afterward.
   if(fillColor != CLBPaint.NotAColor){
      Color tmpBkColor = lhdc.GetBkColor() ;
      lhdc.SetBkColor(fillColor) ;
      lhdc.ExtTextOut(0,0, WinApi.ETO_OPAQUE/*fuOptions*/,
      lrect, null /* lpsz */, 0) ;
      lhdc.SetBkColor(tmpBkColor) ;
   }
}
}
