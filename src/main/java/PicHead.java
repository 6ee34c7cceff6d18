/**
 * Holds four public values that toString prints as name=value pairs.
 */
class PicHead {
    public int token;
    public int dtype;
    public boolean blnk;
    public int width;

    public PicHead() {
    }

    public String toString() {
        return "token=" + token + ", dtype=" + dtype + ", blnk=" + blnk + ", width=" + width;
    }
}
