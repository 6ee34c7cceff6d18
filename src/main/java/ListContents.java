/*
 * Stores list-box rows as an array of ListLine objects, each with ListWidth string fields, and a
 * current row Position. Changing the field or record count reallocates every row, which drops all
 * contents. Rows are filled from tokens; insert, delete and top/bottom insert shift field strings
 * inside the fixed-size array, so the record count stays the same.
 */
import java.util.Vector;

public class ListContents {
	public int ListWidth; 
	/**
	 * -1 means no record count yet, so the first SetRecords with a real count always allocates.
	 */
	private int Records = -1;
	private boolean valid = true;
	private int Position;
	private int qsize;
	private ClarionListBox cllist;
	private ListLine line[];

	public ListContents(ClarionListBox cllist) {
		this.cllist = cllist;
		init();
	}

	public void setValid(boolean b) {
		valid = b;
	}

	public boolean getValid() {
		return valid;
	}

	public void SetFields(int fields) {
		boolean resize = false;
		if (fields != ListWidth)
			resize = true;
		ListWidth = fields;
		if (resize) {
			// Reallocates with the old row count, which is 0 before any records are set; Setup
			// then sizes rows by calling SetRecords.
			SetQueueSize(qsize);
		}
	}

	public void SetRecords(int records) {
		boolean resize = false;
		if (records != Records)
			resize = true;
		Records = records;
		if (resize) {
			SetQueueSize(Records);
		}
	}

	public void Setup(int records, int fields) {
		SetFields(fields);
		SetRecords(records);
	}

	public void SetQueueSize(int size) {
		// ListWidth is 1 after init, so this fires only after the width was set to 0.
		if (ListWidth == 0)
			cllist.msgs.Error("Setup wasn't called!");
		qsize = size;
		line = new ListLine[size];
		for (int i = 0; i < size; i++) {
			line[i] = new ListLine(ListWidth);
		}
	}

	public String GetSingle(int column) {
		String item = getsingle(column);
		if (item == null)
			return "";
		return item;
	}

	private String getsingle(int column) {
		// Columns past the width give null, which GetSingle turns into an empty string, as it does
		// for a null field.
		if (column >= ListWidth)
			return (null);
		return (line[Position].field[column]);
	}

	public int NumFields() {
		return ListWidth;
	}

	public void SetPos(int pos) {
		if (pos < 0 || pos >= Records) {
			Utility.Fatal("SetPos out of range of Records=" + Records);
		}
		Position = pos;
	}

	public int NumRecords() {
		return Records;
	}

	void init() {
		ListWidth = 1;
	}

	public void finalize() {
		destroy();
	}

	public void destroy() {
	}

	public synchronized boolean SetBufferData(String rec) {
		Tokenizer sp = new Tokenizer(rec, '|');
		// The record number is the second token and is parsed as an int; the tokens after it are
		// the fields.
		sp.nextToken(); // skip the first token
		return (SetBufferData(sp));
	}

	public synchronized boolean SetBufferData(Tokenizer sp) {
		String t = sp.nextToken();
		if (t == null)
			return false;
		int recnum = Integer.parseInt(t); // syntax for data

		return (SetBufferData(recnum, sp));
	}

	public synchronized boolean DeleteData(int RealRecord, int bufrec) {
		int remaining = Records - RealRecord;
		int j = bufrec + 1;
		// For example, with 5 records, deleting row 2 with bufrec 2 copies rows 3 and 4 up into 2
		// and 3 and blanks row 4.
		for (int i = 0; i <= remaining - 1; ++i, ++RealRecord, ++j) {
			for (int k = 0; k < ListWidth; ++k) {
				try {
					if (j >= Records)
						line[RealRecord].field[k] = "";
					else
						line[RealRecord].field[k] = line[j].field[k];
				} catch (Exception e) {
					System.out.println("gotcha");
				}
			}
		}
		return true;
	}

	public synchronized boolean InsertData(int RealRecord, Tokenizer sp) {
		// move all the records down one notch...;
		for (int i = Records - 2; i >= RealRecord; i--) {
			for (int j = 0; j < ListWidth; j++) {
				line[i + 1].field[j] = line[i].field[j];
			}
		}
		return SetBufferData(RealRecord, sp);
	}

	public synchronized boolean InsertTB(int tb, Tokenizer sp) {
		int rec;
		int to = Records - 1;
		// -1 shifts every row up one, dropping row 0, and fills the last row; -2 shifts every row
		// down one, dropping the last row, and fills row 0; any other value overwrites that row if
		// it is in range.
		if (tb == -1) {
			rec = to;
			for (int i = 0; i < to; i++) {
				for (int j = 0; j < ListWidth; j++) {
					line[i].field[j] = line[i + 1].field[j];
				}
			}
		} else if (tb == -2) {
			for (int i = to; i > 0; --i) {
				for (int j = 0; j < ListWidth; ++j) {
					line[i].field[j] = line[i - 1].field[j];
				}
			}
			rec = 0;
		} else {
			rec = tb;
			if (tb < 0 || tb >= Records)
				return false;
		}
		return SetBufferData(rec, sp);
	}

	public synchronized boolean SetBufferData(int RealRecord, Tokenizer sp) {
		Vector splitarray = new Vector();
		String value;
		while ((value = sp.nextToken()) != null)
			splitarray.addElement(value);
		int len = splitarray.size();
		// A token count that differs from ListWidth leaves the row unchanged and returns false.
		if (len != ListWidth) {
			// corrupted file
			return (false);
		}
		for (int i = 0; i < len; i++) {
			line[RealRecord].field[i] = (String) splitarray.elementAt(i);
		}

		return (true);
	}

	public int RealRecord(int Position) {
		// Positions and stored rows are the same here; no mapping is applied.
		return Position;
	}

	public void SetWidth(int Width) {
		ListWidth = Width;
	}
}
