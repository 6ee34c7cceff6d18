/**
* <code>Notifiable</code> represents objects that support the
* amount of time a event ( focus, change ) to get processed by
* Clarion.
*/


public interface Notifiable
{

    /**
    * This method gets called when a certain amount of
    * time elapses.  The <code>time</code> parameter
    * is used to indicate how much time the object has
    * been waiting.
    */

    void timedout(int time);
}
