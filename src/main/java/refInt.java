/**
 * Wraps a mutable int so a method can pass a changed value back to its caller.
 */
public class refInt
{
    public int i;
    
    public refInt(int i) {
        this.i = i;
    }

    public static refInt CRrefInt(int i) {
        return new refInt(i);
    }
}
