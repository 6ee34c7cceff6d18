/**
 * Holds the icon directory header fields and its array of entries.
 */
public class IconDir {
	int idReserved;
	int idType;
	int idCount;
	IconDirEntry idEntries[];
	
	public String toString() {
		return "idReserved="+idReserved+", idType="+idType+", idCount="+idCount;
	}
}
