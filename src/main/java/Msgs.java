/**
* This class is for heavy debugging...basically it class is like a more
* detailed printf statement with priority information like Trace, Warning,
* Error.
* <p>
* Example:
* <pre, splat>
*       Msgs msg;
*
*      msg.Msg("This prints with INFO as a header");
*      msg.Warning("This prints with WARNING as a header");
*      msg.Error("This prints with ERROR as a header");
*      msg.Trace("This prints with TRACE as a header");
*      msg.Fatal("This prints with FATAL ERROR as a header  AND EXITS");
* </pre splat>
*/

public class Msgs
{
        private static int uid  = -1;
        private int id = uid--;

        public Msgs()
        {
        }

        public void finalize()
        {
          destroy();

        }

        public void destroy()
        {
        }


        public void setID( int id )
        {
          this.id = id;
        }

        public void Trace( String msg )
        {
           System.out.println( "TRACE: "+ id +"---> " + msg );
        }

        public void Warning( String msg )
        {
           System.out.println( "WARNING: "+ id +"---> " + msg );
        }

        public void Error( String msg )
        {
        System.err.println( "ERROR: "+ id +"---> " + msg );
        }

        public void Msg( String msg )
        {
           System.out.println( "INFO: "+ id +"---> " + msg );
        }

        public void Fatal( String msg )
        {
           System.err.println( "FATAL ERROR: "+ id +"---> " + msg );
           System.exit( 1 );
        }
}
