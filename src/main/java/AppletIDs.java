/*
 * Keeps a registry of DataIOApplet instances keyed by integer id, stored as AppletID entries in a
 * Vector; every public operation synchronizes on the list, and lookup is a linear scan by id.
 */
import java.util.Vector;

class AppletIDs extends Vector  {
      /**
       * Counts how many registries have been built, shared by all instances.
       */
      static int Counter = 0 ;

   // --- functions

   public AppletIDs () {
      super(10);
      Counter++ ;
   }

   public synchronized boolean removeID(int id) {
      AppletID a = contains(id) ;
      boolean b = false ;
      if (a != null) {
         removeElement(a);
         b = true ;
      }
      return b ;
   }

   public synchronized AppletID contains(int id) {
      for (int i = 0; i < size(); i++) {
         AppletID appl = (AppletID)elementAt(i);
         if (appl.id == id) {
            return appl ;
         }
      }
      return null ;
   }


   public synchronized void add(DataIOApplet applet, int id) {
      addElement(new AppletID(applet,id));
      }

   public synchronized void list() {
      int n = size();
      for (int i = 0; i < n; i++) {
         elementAt(i) ;
      }
   }

   
}
