/*
 * Carries out each submit operation through LiveConnect, working against the page that hosts the
 * stored applet. Every method fetches the browser window from that applet, so a constructor or
 * setApplet has to supply it first. setSubmit copies submit_value into the X9998 field of the
 * named form and then submits the form. getData reads the X9997 field and getFrameName reads the
 * X9995 field of the same form. reject, linkto and showHelp call page-level script functions, and
 * setControlUpdate evaluates a script expression rooted at the form.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

/**
* <code>NSSubmit</code> is and implementation of the <code>Submit</code> class
* that uses Netscape specific additions, such as <code>LiveConnect</code>, to
* accomplish a submit.
*/

public class NSSubmit extends Submit
{
        /**
         * Name of the form in the page's document that holds the hidden X99xx fields; defaults to
         * "ClarionForm".
         */
        private String      formName;
        private Applet      applet;

        /**
         * Leaves the applet null; setApplet must provide it before any call that reaches the page.
         */
        public NSSubmit()
        {
                applet = null;
                formName = "ClarionForm";
        }

        public NSSubmit( Applet which_applet )
        {
                applet   = which_applet;
                formName = "ClarionForm";
        }

        public NSSubmit( Applet which_applet, String which_form )
        {
                applet   = which_applet;
                formName = which_form;
        }

        public void setApplet( Applet which_applet )
        {
                applet = which_applet;
        }

        /**
         * Sets the submit flag to 1. It then walks window, document, form and X9998 field, stores
         * submit_value there and calls the form's submit with no arguments, so the page posts the
         * form.
         */
        public synchronized void setSubmit()
        {
                submit = 1;

                String                        submitfield = null;
                String                        formgetString = null;
                String                        cmd = null;
                String                        m = null;


                JSObject                win = JSObject.getWindow( applet );
                JSObject                doc = ( JSObject )win.getMember( "document" );
                JSObject                form =  ( JSObject )doc.getMember( formName );
                JSObject                x9998 =  ( JSObject )form.getMember( "X9998" );
                x9998.setMember( "value", submit_value );
                form.call( "submit", null );
                return;
        }

        /**
         * Leaves the submit flag unchanged here; the inherited doClearSubmit is what resets it to
         * 0.
         */
        public synchronized void clearSubmit()
        {
                return;
        }

        /**
         * The command is appended to "document.<form>." and evaluated as script. For example,
         * "F1.value='x'" with the default form runs "document.ClarionForm.F1.value='x'". Any
         * script exception is swallowed, so a bad expression has no visible effect.
         */
        public synchronized void setControlUpdate( String m )
        {
                String        X9998 = null;

                JSObject win = JSObject.getWindow( applet );
                String         ms = "document." + formName + "." + m;

                try
                {
                        win.eval( ms );
                }
                catch( Exception e ) { }

                return;
        }

        /**
         * Calls the page's "reject" script function with the message as its only argument.
         */
        public synchronized void reject( String msg )
        {
                JSObject        win;
                String        m = null;
                String         args[];

                win = JSObject.getWindow( applet );
                args = new String[ 1 ];
                args[ 0 ] = msg;
                win.call( "reject", args );
                return;
        }

        public synchronized void linkto( String linktovalue )
        {
                JSObject        win;
                String        m = null;
                String         args[];

                win = JSObject.getWindow( applet );
                args = new String[ 1 ];
                args[ 0 ] = linktovalue;
                win.call( "hotlinkto", args );
                return;
        }

        public synchronized void showHelp( String value, String label )
        {
                JSObject        win;
                String        m = null;
                String         args[];

                win = JSObject.getWindow( applet );
                args = new String[ 2 ];
                args[ 0 ] = value;
                args[ 1 ] = label;
                win.call( "showHelp", args );
                return;
        }

        /**
         * Reads X9997 and blanks it after reading, so each value is returned only once.
         */
        public String getData()
        {
                return getData( "X9997", true );
        }

        /**
         * Reads X9995 but leaves it in place, so repeated calls return the same frame name.
         */
        public String getFrameName()
        {
                return getData( "X9995", false );
        }

        /**
         * An empty field value is returned as null. When nullit is true and the value is
         * non-empty, the field is set to "" so the next read yields null.
         */
        private String getData( String fieldName, boolean nullit )
        {
                String                field_value = null;
                String                m = null;
                String                x9xx;

                JSObject                win = JSObject.getWindow( applet );
                JSObject                doc = ( JSObject )win.getMember( "document" );
                JSObject                form =  ( JSObject )doc.getMember( formName );
                JSObject                formData = ( JSObject )form.getMember( fieldName );
                x9xx = ( String )formData.getMember( "value" );
                if( x9xx.equals( "") )
                    x9xx = null;
                if( nullit && x9xx != null )
                   formData.setMember( "value", "" );

                return x9xx;
        }
}
