/**
 * Pairs two characters, both zero by default; toString prints phold as its numeric code.
 */
class PicPlaces {
    public char c;
    public char phold;

    public PicPlaces(char c, char phold) {
        this.c = c;
        this.phold = phold;
    }

    public PicPlaces() {
        c = (char)0;
        phold = (char)0;
    }

    public String toString() {
        return "PicPlaces: c=" + c + ", phold=" + (int)phold;
    }
}
