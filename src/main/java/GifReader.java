/*
 * Parses a GIF from the buffer inherited from AssetReader and returns an image producer for its
 * first image. It checks the GIF signature, requires a global colour table, and splits that
 * palette into separate red, green and blue arrays. It then walks the blocks that follow. A
 * graphics control extension may set the transparent index, other extensions are skipped sub-block
 * by sub-block, and the first image separator hands the rest of the buffer to a GifImageProducer.
 * A terminator, end of file or unknown block yields null.
 */
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;

//-------------------------------------------------
// GifReader class
//-------------------------------------------------

public class GifReader extends AssetReader {

  private static final int IMAGESEP = 0x2c;
  private static final int EXBLOCK = 0x21;
  private static final int EX_GRAPHICS_CONTROL = 0xf9;
  private static final int EX_COMMENT = 0xfe;
  private static final int EX_APPLICATION = 255;
  private static final int TERMINATOR = 0x3b;
  private static final int INTERLACEMASK = 0x40;
  private static final int COLORMAPMASK = 0x80;
  
  public int packedSize; // Total packed size
  public int unPackedSize; // Total unpacked size

  public ImageProducer get() throws Exception {
    // Rewinds to the start of the buffer before reading the 13-byte header.
    SetBuffIndex(0); // Reset the buffer index
    int fieldBlockSize;
    byte fieldType;
      byte data[] = new byte[768]; // Header and palette buffer
      if (read(data, 13) == -1) // Limited Header info
          throw new Exception("Bad GIF (header)");

      if (data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
        return null; // Not even a gif
      int headerbits = data[10] & 255;
      if ((headerbits & COLORMAPMASK) == 0)
        throw new Exception("no global colormap.");
      // The low three bits give the table size as 2 to the power n+1, e.g. 7 gives 256 entries;
      // the 768-byte buffer holds exactly that maximum of 3 bytes each.
      numColors = 1 << ((headerbits & 7) + 1);
      // A nonzero byte 12 is rejected as a bad header.
      if (data[12] != 0) {
    	  throw new Exception("Bad GIF (header)");
      }
      if (read(data, numColors * 3) == -1)
        return null;
      byte reds[] = new byte[numColors];
      byte greens[] = new byte[numColors];
      byte blues[] = new byte[numColors];
      for (int i = 0; i < numColors; i++) {
        reds[i] = data[i * 3];
        greens[i] = data[i * 3 + 1];
        blues[i] = data[i * 3 + 2];
      }
      
      for (boolean loop = true; loop;) {
        switch ((fieldType = read())) {
        case TERMINATOR:
          {
            return null;
          } // case
        case -1: // EOF
          return null;
        case EXBLOCK:
          short dataType;
          // readU returns the label unsigned so it can match 0xf9 and the other labels.
          switch ((dataType = readU())) {
          case EX_GRAPHICS_CONTROL:
            data = new byte[6];
            if (read(data, 6) == -1)
              return null;
            // Of the six bytes read, index 1 holds the transparency flag (bit 0), index 4 the
            // transparent colour index and the last is the block terminator.
            if ((data[1] & 1) != 0)
              transparent = data[4] & 0xff;
    	      break;
          default:
          //some other extension found
          do
          {
            // Sub-blocks are skipped by their size byte until a zero-length block ends the
            // extension.
            fieldBlockSize = readU();
            if(  fieldBlockSize==0 )
              break;
            if ( -1 == read( data = new byte[ fieldBlockSize ], fieldBlockSize ) )
              return null;
          }
          while( true );
        }
          break;
        case IMAGESEP:
          {
            // Check buffer index
            try {
              if (BuffIndex < Buffer.length) {
                packedSize = Buffer.length - BuffIndex;
                byte imageData[] = new byte[packedSize];
                System.arraycopy(Buffer, BuffIndex, imageData, 0, packedSize);
                // Bytes 4-7 after the separator are the little-endian width and height; e.g. 0x20
                // 0x00 0x10 0x00 gives 32 * 16 = 512.
                unPackedSize = ((imageData[4] & 255) | ((imageData[5] & 255) << 8)) * ((imageData[6] & 255) | ((imageData[7] & 255) << 8));
                // Releases the file buffer; the image bytes now live in imageData.
                Buffer = null; // Free memory!
                IndexColorModel theModel = null;
                // Without a colour model, GifImageProducer falls back to the default RGB model.
                if (createColorModel)
                  theModel = new IndexColorModel(8, numColors, reds, greens, blues, transparent);
                return new GifImageProducer(numColors, theModel, imageData);
              }
              return null;
            } catch (ArrayIndexOutOfBoundsException aioobe) {
              // Any read past the end of the buffer while slicing the image is reported as bad
              // image data.
              throw new Exception("Bad GIF (Image data) ");
            }
          } // case
         default:
          {
            return null;
        }
    } // switch
    } // while loop
    return null; // Probably not a gif
  }

}
