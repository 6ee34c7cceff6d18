import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * Supplies one GIF image to ImageConsumers from the block after the image separator: descriptor,
 * minimum code size, then LZW sub-blocks.
 */
public class GifImageProducer implements ImageProducer {
	private static final int INTERLACEMASK = 0x40;

	private int width;
	private int height;
	private ColorModel model;
	private byte[] packedData;
	private Hashtable properties;
	private boolean interlace;
	private int numColors;
	private int bufferSize;
	private ImageConsumer theConsumer = null;

	public GifImageProducer(int Numcolors, ColorModel theColorModel, byte[] data) {
		initialize(Numcolors, theColorModel, data);
	}

	private void initialize(int Numcolors, ColorModel theColorModel, byte[] data) {
		// Keep the packed image data
		packedData = data;
		bufferSize = data.length;

		// Prepare data
		width = (packedData[4] & 0xff) | ((packedData[5] & 0xff) << 8);
		height = (packedData[6] & 0xff) | ((packedData[7] & 0xff) << 8);
		interlace = (((packedData[8] & INTERLACEMASK) != 0) ? true : false);

		// Prepare theColorModel
		if (theColorModel == null)
			model = ColorModel.getRGBdefault();
		else
			model = theColorModel;

		// The colormap size and properties
		numColors = Numcolors;
		properties = new java.util.Hashtable();
	}

	/** ImageProducer implementation */
	public synchronized void addConsumer(ImageConsumer ic) {
		// Only one consumer is held, and a later call replaces it. Production runs to the end
		// inside this call.
		theConsumer = ic;

		try {
			produce();
		} catch (Exception e) {
			if (theConsumer != null) {
				theConsumer.imageComplete(ImageConsumer.IMAGEERROR);
			}
		}

		// Just to be clean!
		theConsumer = null;
	}

	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
	}

	public synchronized boolean isConsumer(ImageConsumer ic) {
		if (ic != theConsumer)
			return false;

		return true;
	}

	public synchronized void removeConsumer(ImageConsumer ic) {
		if (theConsumer == ic)
			theConsumer = null;
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		// Do nothing
	}

	private void produce() {
		// Each step rechecks theConsumer, since a consumer callback on this thread may call
		// removeConsumer and clear it.
		if (theConsumer != null)
			theConsumer.setDimensions(width, height);

		if (theConsumer != null)
			theConsumer.setProperties(properties);

		if (theConsumer != null)
			theConsumer.setColorModel(model);

		if (theConsumer != null)
			theConsumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);

		if (theConsumer != null) {
			// Guards the int product below, e.g. 65536 x 65536 does not fit.
			if ((long) width * height > Integer.MAX_VALUE) {
				theConsumer.imageComplete(ImageConsumer.IMAGEERROR);
				return;
			}

			// Setup the buffer..
			byte[] pixel = new byte[width * height];

			// Now unpack them all!
			try {
				// A decoding failure is ignored; whatever was decoded is still delivered, with the
				// rest left zero.
				this.unPack(pixel);
			} catch (Exception e) {
			}

			if (pixel != null)
				theConsumer.setPixels(0, 0, width, height, model, pixel, 0, width);

			pixel = null;
		}

		if (theConsumer != null)
			theConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
	}

	/** LZW decompression of the image data into Pixels */
	public void unPack(byte[] Pixels) throws Exception {

		// The Decompression Table
		short[] Prefix = new short[4096]; // Max of 12-Bits
		byte[] Suffix = new byte[4096]; // Max of 12-Bits
		byte[] OutputStack = new byte[4097]; // LZW output stack

		// MinCode stuff
		int MinCodeSize = packedData[9] & 0xff;
		// Codes would otherwise exceed 12 bits, the 4096-entry table limit.
		if (MinCodeSize > 11)
			return;
		// Byte 9 is the minimum code size; the first sub-block length is at 10.
		int InIndex = 10;
		int ClearCode = 1 << MinCodeSize;
		int EndCode = ClearCode + 1;
		int MaxLiteral = ClearCode - 1;

		int InputBytes = 0; // Bytes left in the current data sub-block
		int BitCount = 0; // Number of bits held in BitBuffer
		int BitBuffer = 0; // Pending input bits
		int SlotSize = MinCodeSize + 1; // No. of bits/slot
		int MaxSlot = 1 << SlotSize; // Code limit for current size
		int CodeMask = MaxSlot - 1; // Code mask (to extract codes)
		int CurSlot = ClearCode + 2; // Next free slot
		int OldCode = 0;
		byte FirstChar = 0;

		// Pixels left in the current row
		int Remaining = width;

		int YPos = 0;
		int OutIndex = 0;
		int Pass = 0;

		for (;;) {
			// Fill the bit buffer with up to two more bytes
			if (BitCount < SlotSize) {
				// Two bytes give at least 16 more bits, enough for a code of up to 12. Codes are
				// read least significant bit first.
				for (int i = 0; i < 2; i++) {
					if (InputBytes <= 0) {
						// Running out of data ends decoding quietly.
						if (bufferSize < 1 + InIndex)
							return;
						int InputBlockSize = packedData[InIndex++] & 0xff;
						InputBytes += InputBlockSize;
					}
					if (bufferSize < 1 + InIndex)
						return;

					BitBuffer += (packedData[InIndex++] & 0xff) << BitCount;
					BitCount += 8;
					InputBytes--;
				}
			}

			// extract code
			int CurCode = BitBuffer & CodeMask;
			BitBuffer >>= SlotSize;
			BitCount -= SlotSize;

			// CHECK LZW CONTROL STRUCTURES
			if (CurCode == ClearCode) {
				// reinit all necessary stuff
				CurSlot = ClearCode + 1;
				SlotSize = MinCodeSize + 1;
				MaxSlot = 1 << SlotSize;
				CodeMask = MaxSlot - 1;
				// A clear code arriving when the output is already full is treated as the end
				// code.
				if (OutIndex < Pixels.length)
					continue;
				CurCode = EndCode;
			}

			if (CurCode == EndCode) // End of Code-Stream reached
				return;

			int Code = CurCode;
			int StackPointer = OutputStack.length;

			// handle codes that aren't in the table yet
			if (Code >= CurSlot) {
				Code = OldCode;
				StackPointer--;
				OutputStack[StackPointer] = FirstChar;
			}

			// Generate output characters in reverse order
			for (; Code > MaxLiteral; Code = Prefix[Code]) {
				if (StackPointer <= 1 || Code >= Prefix.length)
					return;
				StackPointer--;
				OutputStack[StackPointer] = Suffix[Code];
			}

			FirstChar = (byte) Code;
			StackPointer--;
			OutputStack[StackPointer] = FirstChar;

			int Count = OutputStack.length - StackPointer;
			// Short runs and runs reaching the row end go pixel by pixel so row ends and interlace
			// jumps are handled.
			if (Count <= 2 || Count >= Remaining) {
				// Copy pixel by pixel, handling row ends and interlacing
				while (--Count >= 0) {
					byte Pixel = OutputStack[StackPointer++];
					if (OutIndex >= Pixels.length)
						return;
					Pixels[OutIndex++] = Pixel;
					if (--Remaining == 0) {
						Remaining = width;
						if (interlace) {
							// Interlaced rows come in four passes: every 8th row from 0, every 8th
							// from 4, every 4th from 2, every 2nd from 1; a pass that starts below the
							// last row is skipped.
							do {
								switch (Pass) {
								case 0:
									YPos += 8;
									if (YPos >= height) {
										Pass++;
										YPos = 4;
									}
									break;
								case 1:
									YPos += 8;
									if (YPos >= height) {
										Pass++;
										YPos = 2;
									}
									break;
								case 2:
									YPos += 4;
									if (YPos >= height) {
										Pass++;
										YPos = 1;
									}
									break;
								case 3:
									YPos += 2;
									break;
								default:
									break;
								}
							} while (YPos >= height && Pass < 3);
							OutIndex = YPos * width;
						}
					}
				}
			} else {
				// The whole run fits in the current row
				if (OutIndex + Count > Pixels.length)
					return;
				Remaining -= Count;
				System.arraycopy(OutputStack, StackPointer, Pixels, OutIndex, Count);
				OutIndex += Count;
			}

			// Build the prefix-table
			if (CurSlot < Prefix.length) {
				// The table stops growing at 4096 entries; later codes use it unchanged.
				Prefix[CurSlot] = (short) OldCode;
				Suffix[CurSlot] = FirstChar;
				++CurSlot;
			}

			OldCode = CurCode;
			// Code width grows by one bit when the table fills the current width, up to 12 bits.
			if (CurSlot >= MaxSlot && SlotSize < 12) {
				SlotSize++;
				MaxSlot <<= 1;
				CodeMask = MaxSlot - 1;
			}
		}
	}

}
