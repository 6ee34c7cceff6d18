/*
 * Provides a panel with no layout manager that forwards code base, document base, image loading
 * and status messages to an ExtendedApplet.
 */
import java.awt.Image;
import java.awt.Panel;
import java.net.URL;

/**********************************************************

   class AppletShell

**********************************************************/

class AppletShell extends Panel {

    // the real applet

    private ExtendedApplet realApplet;
    public ExtendedApplet getRealApplet() {
        return realApplet;
    }

    // functions

    public AppletShell()
    {
        myInit();
    }

    /**
     * Must be called before any forwarding method, since each one dereferences realApplet
     * directly.
     */
    public void setRealApplet(ExtendedApplet a) {
        realApplet = a ;
    }

    private void myInit()
    {
        // With a null layout, children keep the bounds they are given and nothing repositions
        // them.
        setLayout(null);
    }

    public URL getCodeBase() {
        return realApplet.getCodeBase();
    }

    public Image getImage(URL url) {
        return realApplet.getImage(url);
    }

    public Image getImage(URL url, String name) {
         return realApplet.getImage(url,name);
    }

    public void showStatus(String status){
        realApplet.showStatus(status);
    }

    public URL getDocumentBase() {
        return realApplet.getDocumentBase();
    }

    public void init() {
    }

    /**
     * Routes collection through destroy, so an override of destroy also runs when the panel is
     * finalized.
     */
    public void finalize() {
        destroy() ;
    }

    public void destroy() {
    }

    public void start() {
    }

    public void stop() {
    }
}
