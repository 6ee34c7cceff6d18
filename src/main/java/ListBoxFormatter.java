/*
 * Turns a list-box format string into RegionInfo and FieldInfo lists and works out layout sizes,
 * and can rebuild the string from those lists. SetFormat first checks the string with
 * ValidTabString. If the string is empty or rejected, doformat(int) makes one plain region per
 * field. Otherwise doformat(char[], int) parses it region by region. Both overloads clear and
 * refill RegionList and AllFields and write HeaderHeight and EntryHeight into the shared BoxInfo.
 * BuildTabString walks the same lists back into the list's temporary buffer.
 */
import java.awt.Point;
import java.awt.Scrollbar;

public class ListBoxFormatter {// regions and fields for the format parser
	/**
	 * Added to the tallest heading height when HeaderHeight is set.
	 */
	public final static int HEADER_3D_EXTRA = 2;
	public int AlignIndent; // align(left,3);
	public int NumFields; // # in non-format string
	public boolean HasOwnScroll; // global for form
	public int Locator; // set indirectly by field info
	public int NumFixedRegions; // global for form
	public int EntryWidth; // width of list box
	/**
	 * Field count from the last SetFormat: the parser's result, or NumFields in the fallback.
	 */
	public int no_fields;
	/**
	 * RegionInfo entries in left-to-right order; each covers the AllFields items from FirstItem up
	 * to, but not including, LastItem.
	 */
	public exp_array RegionList;
	public FieldList AllFields;
	private ListBoxRegion BoxInfo;
	private ClarionListBox cllist;

	public ListBoxFormatter() {
		// BoxInfo stays null here, while both doformat overloads read and write it.
		BoxInfo = null;
		init();
	}

	public ListBoxFormatter(ClarionListBox cllist) {
		this.cllist = cllist;
		this.BoxInfo = cllist.BoxInfo;
		init();
	}

	public ListBoxFormatter(String format, ClarionListBox cllist, int nf) {
		this.cllist = cllist;
		this.BoxInfo = cllist.BoxInfo;
		init();
		// Set after init, which resets NumFields to 1; it is the column count SetFormat uses when
		// the string is empty or invalid.
		NumFields = nf;
		this.SetFormat(format);
	}

	public ListBoxFormatter(String format, ListBoxRegion BoxInfo) {
		this.BoxInfo = BoxInfo;
		init();
		this.SetFormat(format);
	}

	public String toString() {
		String dest = "RegionList\n" + "==========\n\n";
		for (int i = 0; i < RegionList.ordinality(); i++) {
			RegionInfo ri = (RegionInfo) RegionList.item(i);
			dest = dest + "Region " + i + "\n";
			dest = dest + "=========\n";
			dest = dest + ri.toString();
			dest = dest + "\n";
		}
		dest = dest + "\n";
		dest = dest + AllFields.toString();
		return dest;
	}

	public void init() {
		NumFields = 1;
		RegionList = new exp_array();
		AllFields = new FieldList();
	}

	public void SetFormat(String formatX) {
		// The parsers stop at a 0 char, so the string is converted to a 0-terminated array first.
		char[] format = Utility.toNullTerminated(formatX);
		// called by format-ctor
		refInt strIndex = new refInt(0);
		int abpos;
		// ValidTabString returns 0 for a good string and a nonzero offset for a bad one, so any
		// nonzero result takes the plain-column path.
		if (format == null || format[0] == 0 || (abpos = ValidTabString(format, strIndex.i)) != 0) {
			no_fields = NumFields;
			doformat(NumFields);
			// Only a single-column fallback takes the list's own flags, alignment and horizontal
			// scrollbar.
			if (no_fields == 1 && cllist != null) {
				this
						.MergeClaFlags(cllist.ClaFlags, AlignIndent,
								cllist.HScrollHandle);
			}
		} else {
			// abpos is 0 here, so parsing starts at the beginning.
			strIndex.i = abpos;
			no_fields = doformat(format, strIndex.i);
		}
	}

	public int doformat(char[] src, int strIndex) {
		RegionInfo lri;
		// last region with a width, gets the last column info
		RegionInfo lastri = null;
		// A shared mutable index, so the FieldInfo and RegionInfo parsers can move it past what
		// they consume.
		refInt index = new refInt(strIndex);
		RegionList.kill();
		AllFields.kill();
		HasOwnScroll = false;
		Locator = 0;
		Point Cursor = new Point(0, 0);
		FieldInfo lfi = null;

		int custLineHeight = BoxInfo.LineHeight;
		int cpos;
		boolean prev_flagged = false;
		// header height
		Cursor.x = 0;
		Cursor.y = 0;
		BoxInfo.HeaderHeight = 0;
		NumFixedRegions = 0;

		// cpos starts at 1 and takes each SetFieldIndex result; ind keeps the largest, and the
		// method returns ind - 1.
		int ind = 0; // we don;t know when we'll parse last field, so store
						// count to last field in ind
		cpos = 1;
		int ai = 0; // from parse;
		// Each pass builds one region: a bracketed group of fields, or a single field wrapped in a
		// dummy region.
		while (src[index.i] != 0) {
			Point RegCrs = new Point(0, 0);
			Point FldCrs = new Point(0, 0);
			RegCrs.x = 0;
			RegCrs.y = 0;
			FldCrs.x = 0;
			FldCrs.y = 0;
			int hh = 0;
			lri = new RegionInfo(cllist);
			lri.FirstItem = ai;
			if (src[index.i] == '[') {
				// region
				// must parse fields until ']'
				for (index.i += 1; src[index.i] != ']';) {
					lfi = new FieldInfo(cllist);
					lfi.GetSize(src, index, FldCrs, BoxInfo);

					// Grows the region's extent to the widest field x and the lowest field y plus
					// one line.
					MergeCursorPos(RegCrs, FldCrs, custLineHeight);

					lfi.GetModifiers_FieldInfo(src, index); // does the index++
															// for us
					cpos = lfi.SetFieldIndex(cpos);
					if (cpos > ind)
						ind = cpos;
					// If several fields carry the locator flag, the last one wins.
					if ((lfi.flags & FieldRegion.LRFlocator) != 0) {
						Locator = ai;
					}
					AllFields.append(lfi);
					ai++;
					if (lfi.heading != null) {
						// A headed field needs header room down to the bottom of its row; for
						// example, a field on the second row with LineHeight 16 needs 32.
						hh = Math.max(hh, FldCrs.y + BoxInfo.LineHeight);
					}
					// The field ends its line, so the next field starts at x 0 one line lower.
					if ((lfi.flags & FieldRegion.LRFlastonline) != 0) {
						FldCrs.x = 0;
						FldCrs.y += BoxInfo.LineHeight;
					}
				}
				++index.i; // skip past ']'
				lri.Width = RegCrs.x;

				lri.GetRegionModifiers(src, index);
				if (lri.heading != null) {
					// A region heading adds its own header lines below the field headings.
					hh += (lri.headerlines * BoxInfo.LineHeight);
				}
			} else {
				// region containing single field
				lfi = new FieldInfo(cllist);
				lfi.GetSize(src, index, FldCrs, BoxInfo);
				MergeCursorPos(RegCrs, FldCrs, custLineHeight);
				lfi.GetModifiers_FieldInfo(src, index);
				cpos = lfi.SetFieldIndex(cpos);
				if (cpos > ind)
					ind = cpos;

				if ((lfi.flags & FieldRegion.LRFlocator) != 0) {
					Locator = ai;
				}
				AllFields.append(lfi);
				ai++;
				if (lfi.heading != null) {
					// After MergeCursorPos this is the field's y plus the line height.
					hh = RegCrs.y;// offset during paint
				}

				lri.MakeDummyRegion(lfi);
				lri.Width = RegCrs.x;
			}
			if (prev_flagged) {
				// previous region was auto-width region
				lri.LRflags |= CLBPaint.LRpreviousresize;
			}
			// The next region learns from this that its left neighbour is resizeable.
			prev_flagged = (lri.flags & FieldRegion.LRFresizeable) == FieldRegion.LRFresizeable;
			// For example, hh of 16 sets HeaderHeight to 18, and a later hh of 17 leaves it at 18.
			if (hh > BoxInfo.HeaderHeight) {
				BoxInfo.HeaderHeight = (hh + HEADER_3D_EXTRA);
			}
			// Only the last field parsed in a region gets this bit; in the plain-column overload
			// every field gets it, as each is its own region's last.
			lfi.flags |= 0x4000;
			// on each Region, ai ends up being lasit field on that
			// region(ai)+1
			lri.LastItem = ai; // remember 1 up
			// Regions sit side by side, so each starts where the sum of earlier widths ends.
			lri.LeftMargin = Cursor.x;
			// A zero-width region counts as fixed, is marked empty and never becomes lastri.
			if (lri.Width != 0) {
				lastri = lri;
				if ((lri.flags & FieldRegion.LRFfixed) != 0) {
					NumFixedRegions++;
				}
			} else {
				NumFixedRegions++; // no user defined weidth=> invisible
				// and =>fixed
				lri.LRflags |= CLBPaint.LRemptyregion;
			}
			if ((lri.flags & FieldRegion.LRFscrollbar) != 0) {
				HasOwnScroll = true;
			}
			RegionList.append(lri);
			lri.ExtendFields(AllFields);
			// Cursor.x adds up region widths for EntryWidth; Cursor.y keeps the tallest region
			// height.
			Cursor.x += lri.Width;
			if (Cursor.y < RegCrs.y) {
				Cursor.y = RegCrs.y;
			}
		}

		// An entry is at least one line tall, even when no region sets a height.
		BoxInfo.EntryHeight = Math.max(Cursor.y, BoxInfo.LineHeight);
		EntryWidth = Cursor.x;
		// fix up last visible region
		if (lastri != null) {
			lastri.SetLastColumnInfo();
		}
		return ind - 1;
	}

	public void doformat(int no_fields) {
		// create field info and region info as if from nofields sized iterator
		RegionInfo lri = null;
		RegionList.kill();
		AllFields.kill();
		Locator = 0;

		BoxInfo.HeaderHeight = 0;
		NumFixedRegions = 0;
		// Running left edge; for example, widths 40 and 60 give margins 0 and 40 and an EntryWidth
		// of 100.
		int ls = 0;
		for (int i = 0; i < no_fields; i++) {
			lri = new RegionInfo(cllist);
			lri.FirstItem = i;

			FieldInfo lfi = new FieldInfo(cllist);

			// Each call is told how many columns remain, counting this one.
			int width = lfi.CreateFromCla(4, ls, no_fields - i, BoxInfo);

			lri.Width = width;
			lri.LastItem = i + 1;
			lfi.SetFieldIndex(i + 1); // consistent with format option
			lfi.flags |= 0x4000;

			AllFields.append(lfi);

			lri.LeftMargin = ls;
			ls += lri.Width;
			RegionList.append(lri);
		}
		BoxInfo.EntryHeight = BoxInfo.LineHeight;
		EntryWidth = ls;
		// similar to SetLastColumnInfo for region given from format-string
		lri.SetLastColumnInfo();
	}

	/**
	 * Walks the string the way the parser does, without building anything. A bracketed region
	 * needs at least one valid field before ']' and valid region modifiers after it. Returns 0
	 * when everything passes.
	 */
	public int ValidTabString(char[] testfld, int index) throws IllegalArgumentException {
		refInt strIndex = new refInt(index);
		int startIndex = strIndex.i;
		if (testfld != null && testfld[0] != 0) {
			try {
				while (testfld[strIndex.i] != 0) {
					if (testfld[strIndex.i] == '[') {
						int nfields = 0;
						strIndex.i += 1;
						while (testfld[strIndex.i] != ']') {
							if (FieldInfo.InvalidFieldStr(testfld, strIndex)) {
								throw new BadFormatException("at field: "
										+ (nfields + 1));
							}
							nfields++;
						}
						if (nfields == 0)
							throw new BadFormatException("no fields found");
						strIndex.i += 1;
						if (RegionInfo.BadRegionMod(testfld, strIndex)) {
							throw new BadFormatException("bad region modified");
						}
					} else {
						if (FieldInfo.InvalidFieldStr(testfld, strIndex)) {
							throw new BadFormatException(
									"invalid field string");
						}
					}
				}
			} catch (BadFormatException e) {
				// The +1 keeps a failure at the start index nonzero; for example, a failure there
				// returns 1.
				return (strIndex.i - startIndex + 1);
			}
		}

		return 0;
	} 

	/**
	 * Applies the list's flags to the first region and first field only, then calls ExtendFields
	 * on AllFields again. The AlignIndent parameter hides the field of that name; SetFormat passes
	 * the field.
	 */
	public void MergeClaFlags(int Cflags, int AlignIndent, Scrollbar hsb) {
		RegionInfo lri;
		lri = (RegionInfo) RegionList.item(0);
		lri.MergeClaFlags(Cflags, hsb);
		FieldInfo lfi = (FieldInfo) AllFields.item(0);
		lfi.MergeClaFlags(Cflags, AlignIndent);
		lri.ExtendFields(AllFields); 
	}

	/**
	 * Keeps RegTot as the running maximum: widest x, and lowest y plus the line height lls.
	 */
	public void MergeCursorPos(Point RegTot, Point FldCur, int lls) {
		if (FldCur.x > RegTot.x) {
			RegTot.x = FldCur.x;
		}
		if (FldCur.y + lls > RegTot.y) {
			RegTot.y = FldCur.y + lls;
		}
	}

	/**
	 * Writes the format string back into the list's temp buffer from RegionList and AllFields;
	 * nothing is written when the list uses its default string.
	 */
	void BuildTabString() {
		RegionInfo ri;
		FieldInfo fi;
		int nextField = 1;
		cllist.clearTempStr();
		StringBuffer dest = cllist.getTempStr();
		if (!cllist.DefaultTabString) {
			boolean dummyregion;
			nextField = 1;
			int ai_inc = 1;
			for (int i = 0, numRegions = RegionList.ordinality(); i < numRegions; i++) {
				ri = (RegionInfo) RegionList.item(i);
				dummyregion = (ri.LRflags & CLBPaint.LRdummyregion) == CLBPaint.LRdummyregion;

				// Dummy regions stand for single fields and are written without brackets.
				if (!dummyregion) {
					dest.append('[');
				}
				for (int j = ri.FirstItem; j < ri.LastItem; j++) {
					fi = (FieldInfo) AllFields.item(j);
					// Deleted fields are left out of the string.
					if ((fi.flags & CLBPaint.LRFdelete) != 0)
						continue;
					int width = fi.StartWidth;
					// store narrowest width on dummy region since fi->width
					// is actually set to follow heading and we would get a mod
					// in that case
					if ((dummyregion) && (ri.LRflags & CLBPaint.LRregionhassize) != 0)
						width = ri.Width;
					fi.BuildTabStr(width, j + ai_inc);
					// Holds the gap between the field's real number and its position, which the
					// next field's BuildTabStr call uses.
					ai_inc = fi.ActualField - j;
					// An explicit #n# is written when fields are not numbered one after another;
					// for example, after fields 1 and 2, a field numbered 5 writes #5#. List-box
					// editor lists never get it.
					if ((nextField != fi.ActualField)
							&& ((cllist.ListFlags & CLBPaint.LIListBoxEditor) == 0)) {
						dest.append('#');
						dest.append(fi.ActualField);
						dest.append('#');
						nextField = fi.ActualField;
					}
					nextField++;

					if ((fi.flags & CLBPaint.LRFduplicate) != 0) {
						fi.flags &= ~CLBPaint.LRFduplicate;
						// The flag is cleared first, so the same field is written exactly twice
						// and the loop then moves on.
						j--;
					}
				}
				if (!dummyregion) {
					dest.append(']');
					ri.BuildTabString();
				}
			}
		}
	}

}
