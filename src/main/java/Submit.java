import java.applet.Applet;

/**
 * <code>Submit</code> defines an interface to all entities that need submit
 * capability.
 *
 */

public abstract class Submit
{
    public    String  submit_value = null;
    protected int     submit;

    public void finalize()
    {
        destroy();
    }

    public void destroy()
    {
    }


    /*
     * Resets the submit flag.
     */
    public void doClearSubmit()
    {
        submit=0;
    }

    /**
    * <code>setSubmit</code> tickles/wakes up the thread associated with a
    * submit; ( without requiring a page reload.  For tasks being initiated
    * from the server (auto-submits).
    */
    public abstract void setSubmit();

    /**
    * <code>clearSubmit</code> clears the flags that indicate that the process
    * has been submitted.
    */
    public abstract void clearSubmit();

    /**
    * <code>setSubmitValue></code> is used to pass the name of the OCX control
    * through which this process was stated.
    */
    public synchronized void setSubmitValue( String m )
    {
        submit_value = m;
    }

    public synchronized String getSubmitValue()
    {
        return submit_value;
    }


    /**
    * <code>setFormName</code> is used to pass the name of the Netscape form
    * that contains the X100x fields carrying submit data.
    */

    public void setFormName( String form_name )
    {
        return;
    }


    /**
    * <code>getSubmit</code> returns whether or not a client PC call was made.
    */
    public synchronized int getSubmit()
    {
        return submit;
    }


    /**
    * <code>setApplet>/code> passes the applet object from the thread loop to
    * a submit class.
    */

    public void setApplet( Applet which_applet )
    {
        return;
    }


    /**
    * <code>getFrameName></code> is used to retrieve the name of the Netscape
    * frame that generated the last submit.
    */

    public String getFrameName()
    {
        return null;
    }


    /**
    * <code>getUpdate</code> reports whether a control update is pending.
    */

    public synchronized int getUpdate()
    {
        System.out.println( "Submit.getUpdate()" );

        return 0;
    }

    /**
    * <tt>getControlCommand</tt> retrieves the command associated with the
    *    next field to update in the OCX control.
    */

    public String getControlCommand()
    {
        return null;
    }

    /**
    * <code>nextControl</code>  copies the contents of the next command that
    * arrived from the thread loop to another location ( so as not to
    * blow away the information requried by <code>TDW</code> and
    * <code>TDW_handler</code>.
    */

    public synchronized void nextControl()
    {
    }


    /**
    * <code>setControlUpdate</code> sets the clipboard data to be transfered
    * to a ActiveX client.
    */

    public abstract void setControlUpdate( String command );

    /**
    * <code>reject</code> sets up clipboard data that represents an error
    * that propagated as part of a previous call of type <code>setSubmit</code>
    * all or part of this submit was unsuccessful.
    */

    public abstract void reject( String msg );

    /**
    * <code>linkto</code> sets up clipboard data that represents a URL
    * to be launched from the OLE client system; Internet Explorer.
    */

    public abstract void linkto( String linktovalue );

    /**
    * <code>showHelp</code> sets up clipboard data that causes a forms
    * associated help file to be launched from the Internet Explorer OLE
    * client.
    */

    public abstract void showHelp( String file, String key );

    /**
    * <code>getData</code> fetches the information written to the X9997
    * ( when using NS ) or the contents of an ActiveX command buffer.
    */

    public abstract String getData();
}
