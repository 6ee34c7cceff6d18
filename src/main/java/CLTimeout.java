/**
 * Starts itself from the constructor. After each sleep of delay ms it calls timedout(id) on
 * object, once, or repeatedly while repeat is set. MyStop interrupts it, which ends the loop.
 */
public class CLTimeout extends Thread {

        Notifiable object;
        boolean repeat;
        int delay;
        int id;

        public CLTimeout(Notifiable obj,int delay,boolean repeat,int id) {
            object=obj;
            this.repeat=repeat;
            this.delay=delay;
            this.id=id;
            start();
        }
        public void finalize() {
        }

        public void run() {
            while(true) {
               try {
                sleep(delay);
               } catch (InterruptedException ex) {
                    System.out.println("Timer interrupted: "+id);
                    break;

               }
               object.timedout(id);

               if (!repeat) break;
            }
        }

        public void start() {
            super.start();
        }

        public void MyStop() {
            interrupt();
        }
    }
