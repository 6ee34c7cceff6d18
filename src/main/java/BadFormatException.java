/**
 * Checked exception with an optional message and no extra fields.
 */
class BadFormatException extends Exception
{
    public BadFormatException(String s)
    {
	super(s);
    }

    public BadFormatException()
    {
        super();
    }
}
