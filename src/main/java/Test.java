/*
 * Applet with nothing beyond the default Applet behaviour.
 */
import java.applet.Applet;

public class Test extends Applet
{
    public Test()
    {
    }
}
