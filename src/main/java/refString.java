/**
 * Wraps a mutable String so a method can pass a changed value back.
 */
public class refString
{
	public String s;

    public refString(String s) {
        this.s = s;
    }

	public static refString CRrefString(String s) {
		return new refString(s);
	}
}
