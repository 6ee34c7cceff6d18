/**
 * Base type for exp_array elements; destroy does nothing here, and finalize calls it.
 */
public class selement {

  public void finalize() {
    destroy();
  }

  public void destroy() {
  }

}
