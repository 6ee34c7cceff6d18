/**
 * Checked exception with an optional message; it adds nothing to Exception.
 */
class AssignException extends Exception
{
    public AssignException(String s)
    {
	super(s);
    }

    public AssignException()
    {
        super();
    }
}
