/**
 * Holds a single public int field and has no behaviour.
 */
public class control
{
	public int UNIMPLEMENTED;
}
