/**
 * An exp_array element that holds the real record index for one visible tree row.
 */
class treevalue extends selement {

    int value;

    treevalue(int value) {
      super();
      this.value = value;
    }
}
