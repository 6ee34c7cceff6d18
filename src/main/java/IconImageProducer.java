/*
 * Supplies an icon image to one AWT ImageConsumer at a time. The constructor takes width, height
 * and color count from the directory entry and one palette index per pixel from the header's XOR
 * array. It builds an 8-bit IndexColorModel from the packed RGB palette, with a transparent index
 * unless -1 is given, and falls back to the default RGB model when there are fewer than two
 * colors. Adding a consumer runs the whole delivery synchronously and then forgets the consumer.
 */
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

public class IconImageProducer implements ImageProducer {
	private ImageConsumer 	theConsumer;
	private int 			width, height;
	private int 			numColors;
	private ColorModel 		model;
	private byte 			data[];
	private Hashtable 		properties;

	public IconImageProducer ( IconDirEntry dentry, IconHeader bmph, int TransIndex ) {
		initialize (dentry, bmph, TransIndex);
  	}
	private void initialize (IconDirEntry dentry, IconHeader bmph, int TransIndex) {
		data 		= bmph.icXOR;

		width 		= dentry.bWidth;
		height 		= dentry.bHeight;
		numColors	= dentry.bColorCount;
		
		IndexColorModel tm = null;
		
		// The palette is read as 3 bytes per color with no alpha, so icColors must hold at least
		// 3*numColors bytes.
		if (numColors > 1) {
			if (TransIndex != -1) 
				tm = new IndexColorModel (8, numColors, bmph.icColors, 0, false, TransIndex);
			else
				tm = new IndexColorModel (8, numColors, bmph.icColors, 0, false);
			}

		if (tm == null) {
			System.out.println("\nusing default rgb\n");
			model = ColorModel.getRGBdefault ();
		}
		else
			model = tm;

		properties	= new Hashtable ();

  }
  synchronized public void addConsumer (ImageConsumer ic) {
	theConsumer = ic;
	try {
	  produce ();
	}
	catch (Exception e) {
	  // Any exception during delivery is reported to the consumer as an image error instead of
	  // being thrown.
	  if (theConsumer != null) {
		theConsumer.imageComplete (ImageConsumer.IMAGEERROR);
	  }
	}
	// Only one consumer is held, and only for one delivery; a later addConsumer starts over.
	theConsumer = null;
  }
  public void startProduction (ImageConsumer ic) {
	addConsumer (ic);
  }
  synchronized public boolean isConsumer (ImageConsumer ic) {
	if (ic != theConsumer) {
	  return false;
	} else {
	  return true;
	}
  }
  synchronized public void removeConsumer (ImageConsumer ic) {
	if (theConsumer == ic) {
	  theConsumer = null;
	}
  }
  public void requestTopDownLeftRightResend (ImageConsumer ic) {
  }
  private void produce () {
	// Each step rechecks the consumer because a callback may call removeConsumer on this thread,
	// which the reentrant lock allows.
	if (theConsumer != null) {
	  theConsumer.setDimensions (width, height);
	}
	if (theConsumer != null) {
	  theConsumer.setProperties (properties);
	}
	if (theConsumer != null) {
	  theConsumer.setColorModel (model);
	}
	if (theConsumer != null) {
	  theConsumer.setHints (ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
	}
	if(theConsumer != null && data != null) {
	  // Offset 0 and scansize width mean data must hold width*height indices, row by row from the
	  // top.
	  theConsumer.setPixels (0, 0, width, height, model, data, 0, width);
	}
	if (theConsumer != null) {
	  theConsumer.imageComplete (ImageConsumer.STATICIMAGEDONE);
	}
  }
}
