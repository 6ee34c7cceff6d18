/**
 * The FieldInfo objects of a list box, in format-string order.
 */
public class FieldList extends exp_array {

	public String toString() {
		String dest = "FieldList\n" + "=========\n\n";
		for (int i = 0; i < ordinality(); i++) {
			dest = dest + "Field " + i + "\n";
			dest = dest + item(i).toString();
			dest = dest + "\n";
		}
		return dest;
	}
}
