/*
 * Stands in as an Applet that points to a real applet, which is itself when built without an
 * argument or the one passed in; init does nothing and getAppletInfo gives an empty string.
 */
import java.applet.Applet;

/**********************************************************

   class AppletReal

   extends Applet

**********************************************************/

class AppletReal extends Applet {

    // the real applet

    private Applet realApplet;
    public Applet getRealApplet() {
        return realApplet;
    }

    // functions

    public AppletReal() {
        realApplet = this ; 
    }

    public AppletReal(Applet a ) {
        realApplet = a ;
    }

    public void init() {
    }

    public String getAppletInfo() {
        return "" ;
    }
}
