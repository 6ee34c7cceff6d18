/**
 * Holds one row as a fixed-size array of field strings.
 */
class ListLine
{
    public String field[];

    public ListLine(int numberOfFields)
    {
        field =new String[numberOfFields];
    }
}
