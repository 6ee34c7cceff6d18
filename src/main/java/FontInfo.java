/*
 * Pairs a font with its colour in public fields; toString prints both for debugging.
 */
import java.awt.Color;
import java.awt.Font;

//------------------------------------------------------------------------
// FontInfo class
//------------------------------------------------------------------------

public class FontInfo {
  public Font font;    // The font
  public Color color;  // The color

  public String toString() {
    return "FontInfo: " + font + ", " + color;
  }
}
