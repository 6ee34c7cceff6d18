/**
* <code>Notifiable</code> represents objects that support the
* amount of time a event ( focus, change ) to get processed by
* Clarion.
*/


public interface Notifiable
{

    /**
    * This method gets called when a certain amount of
    * time elapses.  The <code>id</code> parameter
    * is the id the timer was created with.
    */

    void timedout(int id);
}
