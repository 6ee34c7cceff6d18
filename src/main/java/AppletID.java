/**
 * this class collects info on an applet (apparently)
 */

class AppletID  {

    // --- variables

   DataIOApplet applet ;
   int id ;

    // --- functions

   public AppletID(DataIOApplet applet, int id) {
      this.applet = applet ;
      this.id = id ;
   }

   /**
    * Only the id is printed; the applet reference is left out of the text.
    */
   public String toString() {
      return "AppletID: id="+id ;
   }
}
