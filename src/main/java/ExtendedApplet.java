/*
 * Applet whose parameter lookup ignores the requesting DataIOApplet and reads its own parameters.
 */
import java.applet.Applet;

public class ExtendedApplet extends Applet {
	public String getParameter(DataIOApplet applet, String paramName) {
		return getParameter(paramName);
 	}
 }
