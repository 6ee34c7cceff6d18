/*
   This class is really a collection of counts.
*/



public class PicCounts
{
    public int iplc;        
    public int dplc;
    public int decpos;      
    public char decchar;
    public int moc;
    public int yrc;
    public int timec;
    public int comc;
    public boolean exp;
    public int expos;
    public boolean blank;
    public int inspos;
    public int ovrpos;
    public int lastpos;
    public int slots;

    public PicCounts() {
    }

    /**
     * Resets every count and position to 0, decchar to the zero character and both flags to false,
     * so one instance can be reused.
     */
    public void Init() {
        slots = 0;
        lastpos = 0;
        ovrpos = 0;
        inspos = 0;
        expos = 0;
        comc = 0;
        timec = 0;
        yrc = 0;
        moc = 0;
        decpos = 0;
        dplc = 0;
        iplc = 0;
        decchar = 0;
        blank = false;
        exp = false;
    }
    /**
     * Lists all fifteen fields comma-separated in declaration order. A freshly reset instance
     * therefore prints zeros and falses, with decchar showing as the zero character.
     */
    public String toString() {
        String s = "";

        s += iplc + ", ";
        s += dplc + ", ";
        s += decpos + ", ";
        s += decchar + ", ";
        s += moc + ", ";
        s += yrc + ", ";
        s += timec + ", ";
        s += comc + ", ";
        s += exp + ", ";
        s += expos + ", ";
        s += blank + ", ";
        s += inspos + ", ";
        s += ovrpos + ", ";
        s += lastpos + ", ";
        s += slots;

        return s;
    }
}
