/**
 * Checked exception with an optional message passed straight to Exception.
 */
class DescException extends Exception {

   public DescException(String msg)
   {
      super(msg);
   }

   public DescException()
   {
      super();
   }
}
