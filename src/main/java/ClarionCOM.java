import java.util.StringTokenizer;

/**
 * Applet that runs the timers for a page and handles the R, T and V messages. It receives timer
 * callbacks through Notifiable.timedout.
 */
public class ClarionCOM extends DataIOApplet implements Notifiable {

  //
  // Variables
  //

  CLTimeout timer;

  //
  // CONSTANTS
  //

  private static final int NS_CHECK_PERIOD = 500; // 1/2 seconds

  //
  // IO
  //

	/**
	 * Process and set up initial parameters (note some come via Receive)
	 */
	
  public void init() {

    super.init();

    //
    // if its a Listbox applet, that will be waiting for data
    // in this COM apple, then set things up for that
    //

    String num = getParameter("NumListBoxes");
    if (num != null) {
      // A value that is not numeric throws NumberFormatException.
      int n = Integer.parseInt(num);
      getCAM().setWaitFor(n);
    }
    
    // Setup timer

    num = getParameter("Timer");
    if (num != null) {
      // This only records the delay. The timer is created in start(), and here it always repeats.
      timer_delay = Integer.parseInt(num);
      timer_repeat = true;
    }
    setSubmittable(true);
  getSubmitInst().setApplet(getRealApplet());

  }
  
	/**
	 * Resource clear-up
	 */

  public void clearUp() {

    // Delay and repeat are reset only when a timer exists, so a delay that was set but never
    // started remains.
    if (timer != null) {
      timer.MyStop();
      timer = null;
      timer_delay = 0;
      timer_repeat = false;
    }
  }

  ///////

	/**
	 * Destroy the class, including clear-up
	 */
	
  public void destroy() {
    super.destroy();
    clearUp();
  }

	/**
	 * Destructor call for the class
	 */
  public void finalize() {
    destroy();
  }

  ////

	/**
	 * Start command, includes setting up the timers
	 */
  public void start() {

    super.start();

    // Start ns check

    if (IsNavigator()) {
      // The check timer is kept on the shared getCAM() object and created only once.
      if (getCAM().NSCheckTimer == null) {
        getCAM().NSCheckTimer = new CLTimeout(this,NS_CHECK_PERIOD, true, NS_TIMER);
      }
    }

    // Set up delay timer

    if (timer_delay != 0) {
      // A delay of zero means no program timer.
      timer = new CLTimeout(this, timer_delay, timer_repeat, PROG_TIMER);
    }
  }

  /**
   * Stops the program timer, which start() makes again.
   */
  public void stop() {
    if (timer != null)
      timer.MyStop();
    super.stop();
  }

  /**
   * IDs passed to CLTimeout and routed by timedout().
   */
  private static final int PROG_TIMER = 0;
  private static final int NS_TIMER = 1;

  private int timer_delay;
  private boolean timer_repeat = false;

	/**
	 * Timer handling routine
	 */

  public void timedout(int ID) {

    switch (ID) {

      case PROG_TIMER:
        SendEvent("T");
        break;

      case NS_TIMER:
        Submit submit = getSubmitInst();
        String data = submit.getData();
        if (data != null) {
          // "E" starts a new page: the submission and HTML changes are cleared, and the frame name
          // is adopted.
          if (data.equals("E")) {
            NewPage();
            setFrameName(submit.getFrameName());
          }
          else {
            // data has the form "action:name=value"
            int pos = data.indexOf(":");
            // The search for '=' starts at the ':' so that only the name ends at it. For
            // "1:title=a=b" the values are action 1, name "title" and value "a=b". If ':' or '='
            // is missing, substring throws.
            int pos2 = data.indexOf("=",pos);
			String action = data.substring(0,pos);
			String name = data.substring(pos+1,pos2);
			String value = data.substring(pos2+1);

            HTMLChanged(Integer.parseInt(action),
						name,
						value);
          }
        }
        break;

    }

  }

  //
  // Respond to Java messages
  //

  public synchronized boolean Receive(String data) {

    // The first character selects the command. Empty data throws.
    switch (data.charAt(0)) {

			/**
			 * SUBMISSION REJECTED
			 */
      case 'R':
		StringTokenizer tokenizer = new StringTokenizer(data);
		String command = tokenizer.nextToken();
		// This strips the command word and one separator, so "R bad date" gives "bad date".
		data = data.substring(command.length() + 1);		
        getSubmitInst().reject(data);
        return true;

			/**
			 * TIMER
			 */
      case 'T':

        // Set duration

        tokenizer = new StringTokenizer(data);
        command = tokenizer.nextToken();

        // Repeat defaults to false, so "T 1000" fires once and "T 1000 1" repeats.
        timer_repeat = false;
        timer_delay = Integer.parseInt(tokenizer.nextToken());
        if (tokenizer.hasMoreTokens()) {
          timer_repeat = (1 == Integer.parseInt(tokenizer.nextToken()));
        }

        // The old timer is stopped first so that two program timers never run.
        if (timer != null) {
          timer.MyStop();
          timer = null;
        }

        // ID 0 is PROG_TIMER, so expiry sends event "T".
        timer = new CLTimeout(this, timer_delay, timer_repeat, PROG_TIMER);

        return true;

			/**
			 * UPDATE VARIABLE
			 */

      case 'V':
		   tokenizer = new StringTokenizer(data);
		   command = tokenizer.nextToken();
		   data = data.substring(command.length() + 1);		
		   setControlUpdate(data);
        return true;

    }

    // Unknown commands return false.
    return false;

  }

  //
  // Respond to Browser
  //

	/**
	 * HTML changed processing
	 */

  public boolean HTMLChanged(int cycle, String name, String data) {

		System.out.println("action=" + cycle + ", name=" + name + ", value=" + data);
		
    // 0 queues a change, 1 queues one and sends them all, and 2 sends nothing.
    switch(cycle) {

			// Start
			case 0:
				AddHtmlChange (name, data);
				break;

			// Middle
			case 1:
				AddHtmlChange (name, data);
				return (Send(null));

			// End
			case 2:
				return (false);

			}
			return (false);

  }

	/**
	 * Startup a new page, clears the submit for the new page and html changes
	 */

  public synchronized void NewPage() {
    getSubmitInst().doClearSubmit();
    ClearHtmlChanges();
  }

}
