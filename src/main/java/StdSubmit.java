/*
 * Queues page-update commands as strings for another thread to consume instead of posting
 * anything. Each command is tagged with a leading letter and a space: U for control updates, R for
 * rejects, L for links, H for help. The first pending command becomes current_command and later
 * ones wait in the stack. nextControl takes the oldest waiting one, and update stays 1 until the
 * queue empties. Every method that touches the queue is synchronized so producer and consumer can
 * share one instance.
 */
import java.util.NoSuchElementException;
import java.util.Stack;

/**
* <code>StdSubmit</code> is an implementation of the <code>Submit</code> class
* that only performs an immediate submit ( default case ).
*
*/
public class StdSubmit extends Submit
{
        private               int update;
        private               String current_command;
        private               Stack updates;

        public StdSubmit()
        {
                submit = 0;
                update = 0;
                updates = new Stack();
        }

        public void finalize()
        {
                updates.removeAllElements();
                updates = null;
        }

        public synchronized void setSubmit()
        {
                submit = 1;
                return;
        }

        public synchronized void clearSubmit()
        {
                // Wakes one thread waiting on this object's monitor; the submit flag itself is not
                // changed.
                notify();
                return;
        }


        public synchronized int getUpdate()
        {
                return update;
        }

        public synchronized void setControlUpdate( String m )
        {
                // For example, "F1=abc" is queued as "U F1=abc".
                String s = "U " + m;
                if ( current_command == null )
                {
                        current_command = s;
                }
                else
                {
                        updates.push( s );
                }
                update = 1;
                return;
        }

        public synchronized String getControlCommand()
        {
                return current_command;
        }

        /**
         * Promotes the oldest waiting command by reading and removing index 0, so the order is
         * first-in first-out. An empty queue throws NoSuchElementException, which is caught to
         * leave no current command and update at 0. With B and C waiting, B becomes current and C
         * stays queued.
         */
        public synchronized void nextControl()
        {
                try
                {
                        current_command = (String)updates.firstElement();
                        updates.removeElementAt( 0 );
                }
                catch ( NoSuchElementException e )
                {
                        current_command = null;
                }

                if ( current_command == null )
                {
                        update = 0;
                }
                return;
        }

        public synchronized void reject( String msg )
        {
                String s = "R " + msg;
                if ( current_command == null )
                {
                        current_command = s;
                }
                else
                {
                        updates.push( s );
                }
                update = 1;
                return;
        }

        public synchronized void linkto( String linktovalue )
        {
                String s = "L " + linktovalue;
                if ( current_command == null )
                {
                        current_command = s;
                }
                else
                {
                        updates.push( s );
                }
                update = 1;
                return;
        }

        public synchronized void showHelp( String value, String label )
        {
                // Value and label are joined by a space: "a.hlp" and "k" give "H a.hlp k".
                String s = "H " + value + " " + label;
                if ( current_command == null )
                {
                        current_command = s;
                }
                else
                {
                        updates.push( s );
                }
                update = 1;
                return;
        }

        /**
         * Has no data buffer, so it always returns null.
         */
        public String getData()
        {
                return null;
        }
}
