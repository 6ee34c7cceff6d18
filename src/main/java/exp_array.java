/**
 * Stores selement references in a growable array whose capacity steps through the amounts table,
 * starting unallocated and reaching 8 on the first insertion. append and add call space, which
 * counts the new slot and, when the count passes the current step, allocates the next step and
 * copies the existing elements. kill destroys each element before resetting, while clear only
 * drops them.
 */
public class exp_array {
  private selement[] list;
  private int used;
  private int size;

  public exp_array () {
    super();
    init();
  }
  
  public void finalize() {
    destroy();
  }
     
  public void destroy() {
    kill();
  }

  private void init() {
    list = null;
    size = 0;
    used = 0;
  }

  static final int MaxListLen=16000;
  static final int[] amounts = {0,8,16,32,64,128,256,1024,2048,4096,8192,16000};

  private void space() {
    used++;
    if(used > amounts[size]) {
      selement[] old = list;
      if(used>MaxListLen) {
	  used = MaxListLen-100;
	  return;
      }
      size++;
      list = new selement[amounts[size]];
      Utility.movearray(list, 0, old, 0, used-1);
      old = null;
    }
  }
  
  public selement item(int i) {
    return list[i];
  }

  public int ordinality() {
    return used;
  }

  public boolean is_item(int i) {
    if (i >= used)
      return false;
    else
      return true;
  }

  public boolean is_item() {
    return is_item(0);
  }

  public void kill() {
    for(int i = 0; i < used; i++) {
      list[i].destroy();
      list[i] = null;
    }
    list = null;
    init();
  }

  public void clear() { // kill without destroy the elements
    list = null;
    init();
  }

  public void replace(selement new_one, int i, boolean delete) {
    list[i] = new_one;
  }

  public void replace(selement new_one, int i) {
    replace(new_one, i, false);
  }

  public void remove(int i, boolean delete) {
    used--;
    Utility.movearray(list, i, list, i+1, used-i);
  }

  public void remove(int i) {
    remove(i, false);
  }

  public void append(selement new_one) {
    space();
    list[used-1] = new_one;
  }

  public void add(selement new_one, int i) {
    int space = used-i;
    space();
    // The tail length is taken before space raises used, so exactly the old elements from i onward
    // move up by one; i must be within 0..used.
    Utility.movearray(list, i+1, list, i, space);
    list[i] = new_one;
  }

  public void swap(int i, int j) {
    selement tmp = list[i];
    list[i] = list[j];
    list[j] = tmp;
  }

  public int find(selement obj) {
    for(int i = 0; i < used; i++)
      if (list[i] == obj)
	return i;
    return -1;
  }

  /**
   * Matches by reference identity and removes only the first match.
   */
  public boolean zap(selement obj, boolean delete) {
    for(int i = 0; i < used; i++)
      if (list[i] == obj) {
	remove(i, delete);
	return true;
      }
    return false;
  }

  public boolean zap(selement obj) {
    return zap(obj, false);
  }
}
