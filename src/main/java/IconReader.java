import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;

public class IconReader extends AssetReader {
	
	private static final short fixed_trans = 128;

	public ImageProducer get() throws Exception {
		int i, a, b, j, x;
		int XORByte, XORI, colorIndex, ANDI, ANDBit; 
		byte icColors[];

		IconDir 	lpis;

		lpis = new IconDir();
		
		lpis.idReserved = readUShortPC ();

		lpis.idType     = readUShortPC ();
		// error
		if (lpis.idType != 1) System.err.println ("Expection idType to be 1 not: "+lpis.idType);

		lpis.idCount    = readUShortPC ();

		lpis.idEntries  =  new IconDirEntry[lpis.idCount];		

		// query the bits per pixel of the default color model
		ColorModel.getRGBdefault().getPixelSize();
 
		// Use the last 32X32 entry; if there is none, the first entry.
		
		IconDirEntry inparm = null;
		IconDirEntry inparm_save = null;

		for (int i_=0; i_<lpis.idCount; i_++) {
			IconDirEntry idEntry = lpis.idEntries[i_] = new IconDirEntry ();

			idEntry.bWidth  		= readU ();
			idEntry.bHeight 		= readU ();
			idEntry.bColorCount  	= readU ();
			idEntry.bReserved    	= readU ();			
			idEntry.wPlanes      	= readUShortPC ();
			idEntry.wBitCount    	= readUShortPC ();
			idEntry.dwBytesInRes 	= readUIntPC ();
			idEntry.dwImageOffset 	= readUIntPC (); 

			if ((idEntry.bWidth == 32) || (inparm == null)) {
				inparm = idEntry;
			}
		}
 
		if (inparm == null) {
			inparm = inparm_save;
		}
		if (inparm == null) {
			throw new Exception ("Icon contains no entries");
		}
		if (inparm.dwImageOffset > Integer.MAX_VALUE) {
			throw new Exception ("Icon image offset out of range: "+inparm.dwImageOffset);
		}

		SetBuffIndex ((int)inparm.dwImageOffset);

		IconHeader bmph = new IconHeader();
		BITMAPINFOHEADER bitmapinfoheader   = bmph.icHeader = new BITMAPINFOHEADER ();
		bitmapinfoheader.biSize				= readUIntPC (); 					// bytes
		bitmapinfoheader.biWidth			= readUIntPC ();
		bitmapinfoheader.biHeight			= readUIntPC ();
		bitmapinfoheader.biPlanes			= readUShortPC ();
		bitmapinfoheader.biBitCount			= readUShortPC ();
		bitmapinfoheader.biCompression		= readUIntPC ();
		bitmapinfoheader.biSizeImage		= readUIntPC ();
		bitmapinfoheader.biXPelsPerMeter	= readUIntPC ();
		bitmapinfoheader.biYPelsPerMeter	= readUIntPC ();
		bitmapinfoheader.biClrUsed			= readUIntPC ();
		bitmapinfoheader.biClrImportant		= readUIntPC ();

		// seek at begin+size
		if (inparm.dwImageOffset + bitmapinfoheader.biSize > Integer.MAX_VALUE) {
			throw new Exception ("Icon header size out of range: "+bitmapinfoheader.biSize);
		}
		SetBuffIndex ((int)(inparm.dwImageOffset + bitmapinfoheader.biSize));

		if (bitmapinfoheader.biBitCount < 1 || bitmapinfoheader.biBitCount > 8) {
			throw new Exception ("Unsupported icon bit count: "+bitmapinfoheader.biBitCount);
		}
		if (inparm.bWidth % 8 != 0) {
			throw new Exception ("Unsupported icon width: "+inparm.bWidth);
		}

		if (bitmapinfoheader.biClrUsed==0) {
			bitmapinfoheader.biClrUsed = 1 << bitmapinfoheader.biBitCount;
		}

		int TransIndex;

		if (inparm.bColorCount==0) {
			// no color count in the directory entry: take it from the header
			// and use the fixed index 128 as the transparent color
			if (bitmapinfoheader.biClrUsed > Short.MAX_VALUE) {
				throw new Exception ("Icon color count out of range: "+bitmapinfoheader.biClrUsed);
			}
			inparm.bColorCount = (short)bitmapinfoheader.biClrUsed;
			TransIndex = fixed_trans;
		} else {
			TransIndex = inparm.bColorCount; // last color
		}

		// Read color map info into icColors
		// "number of entries in the color map is N+1 if transparency is used"
		int IndexedTransLength = 3*(inparm.bColorCount+1); 
		bmph.icColors = new byte[IndexedTransLength];

		// Build and initialize icColors
		icColors = bmph.icColors;
		for (j=x=0;j<inparm.bColorCount*4;j+=4) {
			b = read ();
			a = read ();
			i = read ();
			icColors[x++] = (byte)i;	// red
			icColors[x++] = (byte)a;	// green
			icColors[x++] = (byte)b; 	// blue
			read (); 				    // filler
		}
        
		// read XOR mask (data mask = plane info)
		// rows are padded to whole 4-byte words
		int bytesInRow = ((inparm.bWidth*bitmapinfoheader.biBitCount+31)/32)*4;
		bmph.icXOR  = new byte[inparm.bWidth *inparm.bHeight];	// destination size reflects bit ordered size
		read (bmph.icXOR,bytesInRow*inparm.bHeight);

		// read AND mask (det. transparent info = transparent pixels = '1' )
		bytesInRow = ((inparm.bWidth+31)/32)*4;
		bmph.icAND  = new byte[bytesInRow*inparm.bHeight];	// one bit per pixel
		read (bmph.icAND,bytesInRow*inparm.bHeight);

		// convert the pixel info (in icXOR) to an index into the colormap
		// store the index in RealIcon
		byte RealIcon[] = new byte[inparm.bWidth *inparm.bHeight];

		// 2,4 OR 16 bit image depth (1,2 or 4 bits actual)

		int divider 		= (8/bitmapinfoheader.biBitCount);
		int AND_bytesInRow 	= ((inparm.bWidth+31)/32)*4;
		int XOR_bytesInRow 	= ((inparm.bWidth*bitmapinfoheader.biBitCount+31)/32)*4;

		int mask = (int)Math.pow(2,bitmapinfoheader.biBitCount) - 1;

		for (int y=0;y<inparm.bHeight;y++) {
			for (x=0;x<inparm.bWidth;x+=divider) {
				XORByte = bmph.icXOR[(XOR_bytesInRow * y)+x/(divider)];

				XORI = (XORByte&0xff); // unsigned
				ANDI	= bmph.icAND[(AND_bytesInRow*y)+x/8]&0xff; // unsigned
				// Get all pixels in byte
				for (i=0;i<divider;i++)
				{
					int shift = ((divider-1)-i)*bitmapinfoheader.biBitCount; 
					colorIndex = (XORI&(mask << shift )) >> shift; 

					colorIndex = colorIndex&0xff;
					int bmask;  

					// AND mask bit of this pixel, most significant bit first
					if ((x+i)%8 > 0) {
						bmask = 1 << (7 - (x+i)%8);
						ANDBit = (ANDI&bmask) >> (7 - (x+i)%8) ;
					}
					else
					{
						bmask = 1 << 7;
						ANDBit = (ANDI & bmask) >> (7) ;
					}

					if ((ANDBit == 1) && (colorIndex == 0)) 
					{
						if (TransIndex != -1)
							RealIcon[((inparm.bHeight-y-1)*inparm.bWidth)+x+i] = (byte) TransIndex;
					}
					else 
					{
						RealIcon[((inparm.bHeight-y-1)*inparm.bWidth)+x+i] = (byte)colorIndex;
					}
				}
			}
		}

		// increase number of colors by one if !palette && transparent
		if (((TransIndex != -1) && (TransIndex != fixed_trans))) {
			inparm.bColorCount++;
		}

		bmph.icXOR = RealIcon;	// real icon m['color_index'] = to a color from the palette, not an RGB value
		return new IconImageProducer(inparm, bmph, TransIndex);
	}
}
