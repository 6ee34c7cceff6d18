/*
 * Shows one picture at the top-left corner, loaded through the shared asset manager from the
 * "Picture" parameter in init and swapped when a message starting with 'P' arrives; destroy
 * flushes the image before releasing it.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class ClarionImageControl extends DataIOApplet {

  Image img;

  //

	/**
	 * Clear-up the resources on the screen
	 */
	
  public void destroy() {
    if (img != null) {
      img.flush();
      img = null;
    }
    super.destroy();
  }
  
	/**
	 * Destructor call
	 */
	
  public void finalize() {
    destroy();
  }
  
	/**
	 * Initialize the component
	 */
	
  public void init() {

    super.init();

    setLayout(null);

    String val = getParameter("Picture");
    if (val != null) {
      // Without a Picture parameter img stays null and paint draws nothing.
      img = getPicture(val);
    }
  }

	/**
	 * Start the component
	 */
	
  public void start() {
    super.start();
  }

	/**
	 * Re-paint the current picture
	 */
	
  public void paint(Graphics g) {
    if (img != null) {
      g.drawImage(img,0,0,this);
    }
  }

	/**
	 * Get a picture from the asset manager
	 */
	
  public Image getPicture(String pic) {
   Image img = null;
    if (pic != null) {
      // The asset manager is shared, so it is pointed at this control's real applet before every
      // load.
      DataIOApplet.getAssetManager().setApplet(getRealApplet());
      img = DataIOApplet.getAssetManager().getImage(pic);
    }
    return (img);
  }

  //////////////////////////////

  public boolean Receive(String data) {

    if (super.Receive(data)) {
    	return (true);
    }

    StringTokenizer tokenizer = new StringTokenizer(data);
    // Skips the command word so the next token is the picture name.
    tokenizer.nextToken();
    
    switch (data.charAt(0)) {

			/**
			 * PICTURE
			 */
			
      case 'P':
		    img = getPicture(tokenizer.nextToken());
		    repaint();
		    break;
  	}
    // Any message the superclass did not take counts as handled, even with an unknown first
    // letter.
    return true;

  }
  
}
