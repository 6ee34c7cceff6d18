/*
 * Presents a tree view over a flat ListContents whose chosen field holds each record's level,
 * negative for a closed record. The constructor scans the records from last to first and packs
 * each record's level, connector-line bits and open/closed flags into levelflags. visible maps
 * each shown row to a real record index in ascending order. Toggle, expand and contract insert or
 * remove rows and shift the caller's row index v to match. DrawTreeInfo and HitTest read the same
 * flags.
 */
import java.awt.Color;

public class TreeContents extends ListContents {
	public ListContents RestoreHook;

	private ListContents RealInfo;
	private long[] levelflags;
	private exp_array visible = new exp_array();
	private int treefield;

	public static final int TREE_CONTRACT = 0x20000000;
	public static final int TREE_EXPAND = 0x40000000;
	public static final int TREE_LASTOFLINE = 0x80000000;
	public static final int TREE_CONTROLBITS = 0xE0000000;
	public static final int TREE_LEVELBITS = 0x1FFFFFFF;
	public static long fakelevelflags[] = new long[3];

	static {
		fakelevelflags[0] = 0;
		fakelevelflags[1] = 0xa0000001;
		fakelevelflags[2] = 0xa0000002;
	}

	public String GetSingle(int i) {
		return RealInfo.GetSingle(i);
	}

	public int NumFields() {
		return RealInfo.NumFields();
	}

	public int RealRecord(int i) {
		return mapreal(i);
	}

	public int NumRecords() {
		return visible.ordinality();
	}

	public void SetWidth(int w) {
		RealInfo.SetWidth(w);
	}

	public void SetPos(int i) {
		RealInfo.SetPos(mapreal(i));
	}

	/**
	 * Records are built backwards, so levelmask describes the next record, and bit n-1 means a
	 * later record continues level n. A negative level sets EXPAND (closed), and a level shallower
	 * than the next record's sets CONTRACT (open parent). Example, levels 1,2,2,1: record 3 gets
	 * LASTOFLINE|1, record 2 gets LASTOFLINE|3, record 1 gets 3, and record 0 gets CONTRACT|1.
	 */
	private long maketreemask(long levelmask, int showlevel, int lastlevel) {
		long mask = levelmask & TREE_LEVELBITS;
		long levelbit;
		if (showlevel < 0) {
			showlevel = -showlevel;
			mask |= TREE_EXPAND;
		} else if (showlevel < lastlevel)
			mask = (mask & TREE_LEVELBITS) | TREE_CONTRACT;
		levelbit = 1l << (showlevel - 1);
		if ((mask & levelbit) == 0)
			mask |= TREE_LASTOFLINE | levelbit;
		// Bits above showlevel are dropped so a deeper branch adds no lines to its ancestors; the
		// highest level bit is then showlevel.
		return mask & (TREE_CONTROLBITS | ((1l << showlevel) - 1));
	}

	/**
	 * Counts up to the highest level bit, which equals the record's level; 0 means the record has
	 * no tree level.
	 */
	private static int gettreelevel(long mask) {
		int ret = 0;
		long i;
		for (i = mask & TREE_LEVELBITS; i != 0; i >>= 1)
			ret++;
		return ret;
	}

	public TreeContents(ClarionListBox b, ListContents RI, int field,
			int treestart) {
		super(b);
		RestoreHook = null;
		RealInfo = RI;
		treefield = field;
		int count = RealInfo.NumRecords();
		if (count != 0) {
			levelflags = new long[count];
			int level = 0;
			long levelmask = 0;
			while (count-- != 0) {
				RealInfo.SetPos(count);
				String str = RealInfo.GetSingle(field);
				// treestart moves the level toward zero and keeps its sign; a non-numeric field
				// throws NumberFormatException.
				int showlevel = Integer.parseInt(str);
				if (showlevel > 0)
					showlevel -= treestart;
				else
					showlevel += treestart;
				levelmask = maketreemask(levelmask, showlevel, level);
				levelflags[count] = levelmask;
				level = showlevel < 0 ? -showlevel : showlevel;
			}
			// Row 0 is seeded by hand; expand then fills the rest, with mapreal(1) returning
			// NumRecords as its end bound.
			visible.append(new treevalue(0));
			expand(0, 0, false);
		} else
			levelflags = null;
	}

	public void finalize() {
		Unhook();
		levelflags = null;
	}

	public ListContents Unhook() {
		if (RestoreHook != null) {
			RestoreHook = null;
		}
		return RealInfo;
	}

	public ListContents Hook(ListContents LI) {
		// Either check ends the whole process: a second Hook before Unhook, or a list other than
		// the wrapped one.
		if (RestoreHook != null) {
			System.out.println("RestoreHook!=null");
			System.exit(1);
		}
		if (LI != RealInfo) {
			System.out.println("ListValues == RealInfo");
			System.exit(1);
		}
		RestoreHook = LI;
		return this;
	}

	private int mapreal(int i) {
		// Rows out of range map to NumRecords, which expand uses as the end of the last row's
		// range.
		if (i < 0 || i >= visible.ordinality())
			return RealInfo.NumRecords();
		else
			return ((treevalue) visible.item(i)).value;
	}

	private int mapvisible(int i) {
		int n = visible.ordinality();
		if (n == 0)
			return 0;
		int start = 0;
		int end = n;
		while (true) {
			// Visible rows hold ascending real indexes, so a binary search finds the row that
			// shows record i.
			int middle = (start + end) / 2;
			int vmiddle = mapreal(middle);
			if (vmiddle == i)
				return middle;
			if (vmiddle > i)
				end = middle;
			else if (start == middle) {
				if (mapreal(start) < i) {
					System.out.println("mapreal(start) < pos");
					System.exit(1);
				}
				return start;
			} else
				start = middle;
		}
	}

	private int expand(int p, int v, boolean updatelevel) {
		if (updatelevel) {
			int real = mapreal(p);
			long levelmask = levelflags[real];
			levelmask |= TREE_CONTRACT;
			levelmask &= ~(long) TREE_EXPAND;
			levelflags[real] = levelmask;
		}
		// The hidden records under row p lie strictly between its real index and the real index of
		// the next visible row.
		int start = mapreal(p) + 1;
		int end = mapreal(p + 1);
		int keeplevel = 0;
		// A toggled record has just been marked expanded; while the tree is built, a contracted
		// record keeps its children hidden.
		if (!updatelevel) {
			long l = levelflags[mapreal(p)];
			if ((l & TREE_EXPAND) != 0)
				keeplevel = gettreelevel(l);
		}
		for (int i = start; i < end; i++) {
			long l = levelflags[i];
			int thislevel = gettreelevel(l);
			// A record marked EXPAND sets keeplevel, so its deeper descendants are skipped until a
			// record at its level or above appears; v grows by one for each row inserted before
			// it.
			if (keeplevel == 0 || thislevel <= keeplevel) {
				if (v > p)
					v++;
				p++;
				visible.add(new treevalue(i), p);
				if ((l & TREE_EXPAND) != 0)
					keeplevel = thislevel;
				else
					keeplevel = 0;
			}
		}
		return v;
	}

	private int contract(int p, int v, boolean updatelevel) {
		if (updatelevel) {
			int real = mapreal(p);
			long levelmask = levelflags[real];
			levelmask |= TREE_EXPAND;
			levelmask &= ~(long) TREE_CONTRACT;
			levelflags[real] = levelmask;
		}
		int level = GetTreeLevel(p);
		p++;
		// Removes the following rows while they are deeper than p; GetTreeLevel returns 0 past the
		// end, which stops the loop, and v drops by one for each removed row at or before it.
		while (GetTreeLevel(p) > level) {
			visible.remove(p);
			if (v >= p)
				v--;
		}
		return v;
	}

	/**
	 * CONTRACT marks an open parent and EXPAND a closed one; a leaf has neither, and v comes back
	 * unchanged.
	 */
	public int Toggle(int p, int v) {
		int real = mapreal(p);
		long l = levelflags[real];
		if ((l & TREE_CONTRACT) != 0)
			return contract(p, v, true);
		else if ((l & TREE_EXPAND) != 0)
			return expand(p, v, true);
		else
			return v;
	}

	/**
	 * Returns 1 for an open parent, -1 for a closed one and 0 for a leaf.
	 */
	public int ExpandState(int p) {
		int real = mapreal(p);
		long l = levelflags[real];
		if ((l & TREE_CONTRACT) != 0)
			return 1;
		if ((l & TREE_EXPAND) != 0)
			return -1;
		return 0;
	}

	/**
	 * If p.i is a real record index, expands the row mapvisible returns while that row's real
	 * index is below the wanted one, then stores the row in p.i. Returns true if anything was
	 * expanded; out-of-range input returns false and leaves p unchanged.
	 */
	public boolean MakeVisible(refInt p) {
		boolean ok = false;
		if (p.i < RealInfo.NumRecords()) {
			int wanted = p.i;
			int row;
			while (mapreal(row = mapvisible(wanted)) < wanted) {
				expand(row, 0, true);
				ok = true;
			}
			p.i = row;
			return ok;
		}
		return ok;
	}

	public int GetTreeLevel(int p) {
		if (p >= visible.ordinality())
			return 0;
		else
			return gettreelevel(levelflags[mapreal(p)]);
	}

	/**
	 * Coordinates are relative to rect's top-left and the far edges are exclusive, so x..x+1 draws
	 * a one-pixel line.
	 */
	public static void FastLine(HDC hdc, RECT rect, int x1, int y1, int x2,
			int y2) {
		RECT trect = new RECT();
		trect.left = rect.left + x1;
		trect.top = rect.top + y1;
		trect.right = rect.left + x2;
		trect.bottom = rect.top + y2;
		hdc.ExtTextOut(trect.left, trect.top, WinApi.ETO_OPAQUE, trect, null, 0);
	}

	/**
	 * The root level is hidden by either the no-lines or the no-root style; deeper levels are
	 * hidden only by no-lines.
	 */
	public static boolean drawlines(int style, int level) {
		if (level == 1) {
			if ((style & (FieldRegion.LRF2treenolines | FieldRegion.LRF2treenoroot)) != 0)
				return false;
			else
				return true;
		} else if ((style & FieldRegion.LRF2treenolines) != 0)
			return false;
		else
			return true;
	}

	public static void DrawTreeInfo(TreeContents TC, HDC hdc, int line,
			int width, int height, RECT rect, int style, Color col) {
		try {
			long levelflag;
			if (TC != null)
				levelflag = TC.levelflags[TC.mapreal(line)];
			else
				levelflag = fakelevelflags[line % 3];
			int treelevel = gettreelevel(levelflag);
			if (treelevel != 0 && (style & FieldRegion.LRF2treenoindent) == 0) {
				if (col != null) {
					hdc.SetBkColor(col);
					FastLine(hdc, rect, 0, 0, treelevel * width, height);
				}
				hdc.SetBkColor(new Color(0x808080));
				// Example: width 16 and height 20 give bw 4, a 9-pixel box (always odd, so it has
				// a centre pixel), top 5, midv 9, midh 8 and an inset of 1.
				int bw = width / 4;
				int size = bw * 2 + 1;
				int top = (height - size) / 2;
				int ind1, ind2;
				if (size < 7)
					ind1 = 0;
				else if (size < 11)
					ind1 = 1;
				else
					ind1 = 2;
				if (size < 7)
					ind2 = 0;
				else if (size < 11)
					ind2 = 1;
				else
					ind2 = 2;
				int midv = top + size / 2;
				int midh = bw + size / 2;
				// Each level is a column width pixels wide, and rect.left moves on per column,
				// which changes the caller's rect. Only columns whose level bit is set draw
				// anything.
				for (int i = 1; i <= treelevel; i++) {
					if ((levelflag & (1l << (i - 1))) != 0) {
						if (i == treelevel)
							if ((levelflag & (TREE_CONTRACT | TREE_EXPAND)) != 0
									&& (style & FieldRegion.LRF2treenoboxes) == 0) {
								hdc.SetBkColor(Color.black);
								FastLine(hdc, rect, bw + ind1 + 1, midv, bw
										+ size - 1 - ind1, midv + 1);
								if ((levelflag & TREE_EXPAND) != 0)
									FastLine(hdc, rect, midh,
											top + ind2 + 1, midh + 1, top
													+ size - 1 - ind2);
								hdc.SetBkColor(new Color(0x808080));
								FastLine(hdc, rect, bw, top, bw + size, top
										+ 1);
								FastLine(hdc, rect, bw, top + 1, bw + 1, top
										+ size - 1);
								FastLine(hdc, rect, bw + size - 1, top + 1,
										bw + size, top + size - 1);
								FastLine(hdc, rect, bw, top + size - 1, bw
										+ size, top + size);
								if (drawlines(style, i)) {
									FastLine(hdc, rect, bw + size, midv, width,
											midv + 1);
									// The first row gets no line above its box, and the last
									// record at its level gets none below it.
									if (line != 0)
										FastLine(hdc, rect, midh, 0, midh + 1,
												top);
									if ((levelflag & TREE_LASTOFLINE) == 0)
										FastLine(hdc, rect, midh, top + size,
												midh + 1, height);
								}
							} else {
								if (drawlines(style, i)) {
									FastLine(
											hdc,
											rect,
											midh,
											0,
											midh + 1,
											(levelflag & TREE_LASTOFLINE) != 0 ? midv + 1 : height);
									FastLine(hdc, rect, midh + 1, midv, width,
											midv + 1);
								}
							}
						else if (drawlines(style, i)) {
							FastLine(
									hdc,
									rect,
									midh,
									0,
									midh + 1,
									height);
						}
					}
					rect.left += width;
				}
			}
		} catch (Exception E) {
		}
	}

	/**
	 * p is a real record index here, not a visible row. With width 16 and level 2, an x of 16..31
	 * hits the expand box if the record has an open or closed flag; otherwise any x below 32 falls
	 * in the tree zone.
	 */
	public char HitTest(int p, int x, int width, int style) {
		if (levelflags != null && (style & FieldRegion.LRF2treenoindent) == 0) {
			long levelflag = levelflags[p];
			int treelevel = gettreelevel(levelflag);
			if ((style & FieldRegion.LRF2treenoboxes) == 0
					&& (levelflag & (TREE_CONTRACT | TREE_EXPAND)) != 0) {
				if (x >= width * (treelevel - 1) && x < width * (treelevel))
					return CLBPaint.LISTZONEexpandbox;
			}
			if (x - width * (treelevel) < 0)
				return CLBPaint.LISTZONEtree;
		}
		return CLBPaint.LISTZONEnowhere;
	}
}
