/*
 * Turns raw image bytes from a string or a URL into an ImageProducer: both entry points fill
 * Buffer and then call the subclass's get, which parses with the read helpers. Those helpers
 * advance BuffIndex and throw "Bad read" rather than pass the end of Buffer. Numbers are decoded
 * big-endian or, in the PC variants, little-endian.
 */
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public abstract class AssetReader
{
    private static final int kINITIAL_BYTE_ARRAY_SIZE = 1000;
    private static final int kDATA_CHUNK_SIZE	  = 500;
    protected int	BuffIndex;
    protected byte[]	Buffer;
    public int		numColors;
    public int transparent = -1;
    public boolean createColorModel = true;

    public ImageProducer getFromString(String cstr) throws Exception
    {
	Buffer = new byte[cstr.length()];
	// This form of String.getBytes copies the low eight bits of each char, so one char maps to one
	// byte.
	cstr.getBytes(0,Buffer.length,Buffer,0);
	return(get());
    }

    public ImageProducer getFromURL(URL url)
    {
	DataInputStream in = null;
	try
	{
	    in = new DataInputStream(url.openStream());
	}
	catch(IOException e)
	{
	    return(null);
	}
	try
	{
	    ByteArrayOutputStream out = new ByteArrayOutputStream(kINITIAL_BYTE_ARRAY_SIZE);
	    byte[] buffer = new byte[kDATA_CHUNK_SIZE];
	    int totalBytesRead = 0;
	    if (in != null)
	    {
		boolean	 finished   = false;

		while (!finished)
		{
		    int bytesRead = 0;
		    try
		    {
			// Reads at most 500 bytes per pass into the chunk buffer; -1 marks the end of the
			// stream, and any read error gives null.
			bytesRead = in.read(buffer,0,kDATA_CHUNK_SIZE);
		    }
		    catch(IOException e)
		    {
			return(null);
		    }
		    if (bytesRead == -1) finished = true;
		    else
		    {
			out.write(buffer,0,bytesRead);
			totalBytesRead += bytesRead;
		    }
		}
	    }
	    // The collected bytes become the parse buffer, with the cursor reset to its start before
	    // get runs.
	    Buffer = out.toByteArray();
	    BuffIndex = 0;

	   return(get());
	}
	catch(Exception e)
	{
	    System.out.println("Exception: " + e);
	}
	finally
	{
	    // The stream is closed whether the read and parse succeed or not.
	    try { in.close(); } catch(IOException e) {}
	}

	return(null);
    }

    protected abstract ImageProducer get() throws Exception;


    protected byte read() throws Exception
    {
	// Needs at least one unread byte; when BuffIndex equals Buffer.length this throws.
	if(Buffer.length < 1+BuffIndex) throw(new Exception("Bad read"));

	return(Buffer[BuffIndex++]);
    }

    protected short readU() throws Exception
    {
	// Masks off sign extension, so byte -1 becomes 255.
	return((short)(read() & 0x000000FF));
    }

    protected int read(byte buffer[],int nBytes) throws Exception
    {
	if(Buffer.length < nBytes+BuffIndex) throw(new Exception("Bad read"));

	System.arraycopy(Buffer,BuffIndex,buffer,0,nBytes);
	BuffIndex += nBytes;

	return(nBytes);
    }

    protected short bytesToShort(byte[] b) {
	return(short)bytesToNum(b,0,2);
    }

    protected int bytesToInt(byte[] b) {
	return bytesToNum(b,0,4);
    }

    /**
     * bytesToShortPC & co. use *PC* ordering (little-endian)
     */

    protected short bytesToShortPC(byte[] b) {
	return(short)bytesToNumPC(b,0,2);
    }

    protected int bytesToIntPC(byte[] b) {
	return bytesToNumPC(b,0,4);
    }

    protected int bytesToNum(byte[] b,int firstIndex,int nBytes) {
	int result = 0;
	int n = 0;
	// The first byte is most significant: {0x01, 0x02} gives 0x0102, which is 258.
	for (int i = firstIndex + nBytes - 1; i >= firstIndex; i--) {
	    result += (b[i] & 0xFF) << n;
	    n+=8;
	}
	return result;
    }

    /**
     * bytesToShortPC & co. use *PC* ordering (little-endian)
     */

    protected int bytesToNumPC(byte[] b,int firstIndex,int nBytes) {
	int result = 0;
	int n = 0;
	// The first byte is least significant: {0x01, 0x02} gives 0x0201, which is 513.
	for (int i = firstIndex; i < firstIndex + nBytes; i++) {
	    result += (b[i] & 0xFF) << n;
	    n+=8;
	}

	return result;
    }

    protected int readUShort() throws Exception {
	short s = readShort();

	// Widens without sign, so short -1 becomes 65535.
	return(s & 0xFFFF);
    }

    protected short readShort() throws Exception {
	byte[] small = new byte[2];

	read(small,2);

	return bytesToShort(small);
    }

    protected long readUInt() throws Exception {
	int i = readInt();

	// Widening to long under a 32-bit mask keeps the value unsigned: int -1 becomes 4294967295.
	return((long)i & 0xFFFFFFFFL);
    }

    protected int readInt() throws Exception {
	byte[] big = new byte[4];

	read(big,4);

	return bytesToInt(big);
    }

    /**
     * readUShortPC & co. use *PC* ordering (little-endian)
     */

    protected int readUShortPC() throws Exception {
	short s = readShortPC();

	return(s & 0xFFFF);
    }

    protected short readShortPC() throws Exception {
	byte[] small = new byte[2];

	read(small,2);

	return bytesToShortPC(small);
    }

    protected long readUIntPC() throws Exception {
	int i = readIntPC();

	return((long)i & 0xFFFFFFFFL);
    }

    protected int readIntPC() throws Exception {
	byte[] big = new byte[4];

	read(big,4);

	return bytesToIntPC(big);
    }

    /**
     * Lets a subclass jump to an absolute offset in Buffer; later reads are bounds-checked from
     * there.
     */
    protected void SetBuffIndex(int n) { BuffIndex = n; }

}
