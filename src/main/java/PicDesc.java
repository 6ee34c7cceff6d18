/*
 * Parses a picture string into a PicHead (token, data type, width, blank flag) and up to MaxPicLen
 * PicPlaces, then uses that layout to turn a value's text into fixed-width output. Each place
 * holds a fill character and a role code. The picture's first letter picks date, time, real,
 * numeric, padded, string or constant-mask form. PicUfo2CString formats through Cla_FORMATstr:
 * strings are copied, long and decimal values go through Cla_PushPictDec and StoreDec, and real
 * values through StoreReal; both of these feed FormatPict, which calls Count to tally the places
 * and then fills them one at a time. Date and time serial numbers are decoded by Cla_abs2date and
 * Cla_abs2time. The layout templates, the month-length table momax and the overflow buffer picvbuf
 * are static and shared by every instance, and setfeb rewrites February in momax on each date
 * conversion.
 */
import java.util.Date;

// =======================================
//              PicDesc
// =======================================

public class PicDesc
  {
  // Static data structures
  private static ISFinfo isfinfo = new ISFinfo ();
  private static final int     UNIT   = 32;
  /**
   * Days per month, January first. Index 1 is not fixed: setfeb stores 28 or 29 there before each
   * month lookup in Cla_abs2date, and because the array is static every descriptor sees the last
   * value written.
   */
  static int   [] momax        = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  /**
   * Set by setfeb for the year last decoded, and cleared at the start of each Cla_abs2date call.
   */
  private boolean  leap      = false;
  /**
   * Once true, Cla_Intellidate stops calling getdate and keeps using iddate, so the current year
   * is fixed for the life of this descriptor.
   */
  boolean  IDinit    = false;
  private date  iddate    = new date ();  // today, read by Cla_Intellidate's first call
  /**
   * Date layouts 17 and 18 and time layouts 7 and 8 assign these to h.width before their templates
   * set the width that is used.
   */
  public static final int INTL_MAX_LONG_DATE_WIDTH    = 32;
  public static final int INTL_MAX_SHORT_DATE_WIDTH   = 16;
  public static final int INTL_MAX_LONG_TIME_WIDTH    = 16;
  public static final int INTL_MAX_SHORT_TIME_WIDTH   = 12;
  /**
   * Token kinds stored in h.token, listed in the order of the picture letters N, E, D, T, P, S and
   * K. FormatPict branches on PTOKS, PTOKK and PTOKP.
   */
  public static final int  PTOKN = 0;  // numeric
  public static final int  PTOKE = 1;  // real
  public static final int  PTOKD = 2;  // date
  public static final int  PTOKT = 3;  // time
  public static final int  PTOKP = 4;  // padded
  public static final int  PTOKS = 5;  // string
  public static final int  PTOKK = 6;  // constant
  /**
   * Role codes stored in PicPlaces.phold, which Count and FormatPict switch on. PLACECONST is zero
   * and marks a place that prints its own character.
   */
  static final char PLACECONST = 0;
  static final char PLACECOMMA = 1;
  static final char PLACEDECIMAL = 2;
  static final char PLACEFILL = 3;
  static final char PLACEBLANK = 4;
  static final char PLACESIGN = 5;
  static final char PLACECURRENCY = 6;
  static final char PLACEMONTH = 7;
  static final char PLACEDAY = 8;
  static final char PLACEYEAR = 9;
  static final char PLACEMONTHA = 10;  // month name
  static final char PLACEHOUR = 11;
  static final char PLACEMINUTE = 12;
  static final char PLACESECOND = 13;
  static final char PLACEALPHA = 14;
  static final char PLACEUPPER = 15;
  static final char PLACELOWER = 16;
  static final char PLACEANY = 17;
  static final char PLACESTOP = 18;
  static final char PLACESEP = 19;  // Separator -- . , / etc.
  static final char PLACEAMPM = 20;  // AM/PM marker
  /**
   * These continue the sequence after PLACEAMPM. They mark the exponent sign, a V decimal that
   * carries a digit instead of a printed point, and a stop place that Wsl_GetPictureString leaves
   * out.
   */
  static final char PLACESIGNE = 0x15;  // sign of the exponent
  static final char PLACEVDECIMAL = 0x16;
  static final char PLACEKSTOP = 0x17;
  /**
   * Data types stored in h.dtype. Cla_FORMATstr uses them to choose a plain copy (PICSTRING),
   * decimal formatting (PICLONG and PICDECIMAL) or real formatting.
   */
  static final int PICSTRING = 0;
  static final int PICLONG = 1;
  static final int PICREAL = 2;
  static final int PICDECIMAL = 3;
  /**
   * Bounds the picture text length and every width parsed from it, and sets the size of the place
   * array made in common.
   */
  static final int MaxPicLen    =    300;

  /**
   * Each template gives, per output place, the character shown for a leading zero or separator and
   * the role code. Init copies a template into place with movePpls and may extend or edit it. This
   * one is mm/dd/yy, with the first month digit blank.
   */
  static PicPlaces [] date1Places = new PicPlaces[8];
  static
    {
    // month/day/year
    date1Places[0] = new PicPlaces (' ', PLACEMONTH);
    date1Places[1] = new PicPlaces ('0', PLACEMONTH);
    date1Places[2] = new PicPlaces ('/', PLACESEP);
    date1Places[3] = new PicPlaces ('0', PLACEDAY);
    date1Places[4] = new PicPlaces ('0', PLACEDAY);
    date1Places[5] = new PicPlaces ('/', PLACESEP);
    date1Places[6] = new PicPlaces ('0', PLACEYEAR);
    date1Places[7] = new PicPlaces ('0', PLACEYEAR);
    }
  /**
   * Eleven places: three month-name letters, a blank constant, a day whose first digit is blank, a
   * comma and a four-digit year.
   */
  static PicPlaces [] date3Places = new PicPlaces[11];
  static
    {
    // short month name, day, year
    date3Places[0] = new PicPlaces (' ', PLACEMONTHA);
    date3Places[1] = new PicPlaces (' ', PLACEMONTHA);
    date3Places[2] = new PicPlaces (' ', PLACEMONTHA);
    date3Places[3] = new PicPlaces (' ', PLACECONST);
    date3Places[4] = new PicPlaces (' ', PLACEDAY);
    date3Places[5] = new PicPlaces ('0', PLACEDAY);
    date3Places[6] = new PicPlaces (',', PLACESEP);
    date3Places[7] = new PicPlaces ('0', PLACEYEAR);
    date3Places[8] = new PicPlaces ('0', PLACEYEAR);
    date3Places[9] = new PicPlaces ('0', PLACEYEAR);
    date3Places[10] = new PicPlaces ('0', PLACEYEAR);
    }
  /**
   * Twelve places for the month name, then blank, day, comma, blank and a four-digit year.
   * FormatPict stops advancing when the name ends, so a short name leaves no gap before the day.
   */
  static PicPlaces [] date4Places =  new PicPlaces[21];
  static
    {
    // long month name, day, year
    date4Places[0] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[1] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[2] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[3] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[4] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[5] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[6] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[7] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[8] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[9] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[10] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[11] = new PicPlaces (' ', PLACEMONTHA);
    date4Places[12] = new PicPlaces (' ', PLACECONST);
    date4Places[13] = new PicPlaces (' ', PLACEDAY);
    date4Places[14] = new PicPlaces ('0', PLACEDAY);
    date4Places[15] = new PicPlaces (',', PLACESEP);
    date4Places[16] = new PicPlaces (' ', PLACECONST);
    date4Places[17] = new PicPlaces ('0', PLACEYEAR);
    date4Places[18] = new PicPlaces ('0', PLACEYEAR);
    date4Places[19] = new PicPlaces ('0', PLACEYEAR);
    date4Places[20] = new PicPlaces ('0', PLACEYEAR);
    }
  static PicPlaces [] date5Places = new PicPlaces[8];
  static
    {
    // day/month/year
    date5Places[0] = new PicPlaces (' ', PLACEDAY);
    date5Places[1] = new PicPlaces ('0', PLACEDAY);
    date5Places[2] = new PicPlaces ('/', PLACESEP);
    date5Places[3] = new PicPlaces ('0', PLACEMONTH);
    date5Places[4] = new PicPlaces ('0', PLACEMONTH);
    date5Places[5] = new PicPlaces ('/', PLACESEP);
    date5Places[6] = new PicPlaces ('0', PLACEYEAR);
    date5Places[7] = new PicPlaces ('0', PLACEYEAR);
    }
  /**
   * Day, blank separator, three month letters, blank separator and a two-digit year. Layout 8 adds
   * two more year places after it.
   */
  static PicPlaces [] date7Places = new PicPlaces[9];
  static
    {
    // day, short month name, year
    date7Places[0] = new PicPlaces (' ', PLACEDAY);
    date7Places[1] = new PicPlaces ('0', PLACEDAY);
    date7Places[2] = new PicPlaces (' ', PLACESEP);
    date7Places[3] = new PicPlaces (' ', PLACEMONTHA);
    date7Places[4] = new PicPlaces (' ', PLACEMONTHA);
    date7Places[5] = new PicPlaces (' ', PLACEMONTHA);
    date7Places[6] = new PicPlaces (' ', PLACESEP);
    date7Places[7] = new PicPlaces ('0', PLACEYEAR);
    date7Places[8] = new PicPlaces ('0', PLACEYEAR);
    }
  /**
   * Year first. Layout 15 keeps only the first five places, and layouts 10 and 16 put two extra
   * year places in front.
   */
  static PicPlaces [] date9Places = new PicPlaces[8];
  static
    {
    // year/month/day
    date9Places[0] = new PicPlaces ('0', PLACEYEAR);
    date9Places[1] = new PicPlaces ('0', PLACEYEAR);
    date9Places[2] = new PicPlaces ('/', PLACESEP);
    date9Places[3] = new PicPlaces ('0', PLACEMONTH);
    date9Places[4] = new PicPlaces ('0', PLACEMONTH);
    date9Places[5] = new PicPlaces ('/', PLACESEP);
    date9Places[6] = new PicPlaces ('0', PLACEDAY);
    date9Places[7] = new PicPlaces ('0', PLACEDAY);
    }
  /**
   * No separator places, so a separator character in a layout 11 or 12 picture has nothing to
   * replace.
   */
  static PicPlaces [] date11Places = new PicPlaces[6];
  static
    {
    // yymmdd
    date11Places[0] = new PicPlaces ('0', PLACEYEAR);
    date11Places[1] = new PicPlaces ('0', PLACEYEAR);
    date11Places[2] = new PicPlaces ('0', PLACEMONTH);
    date11Places[3] = new PicPlaces ('0', PLACEMONTH);
    date11Places[4] = new PicPlaces ('0', PLACEDAY);
    date11Places[5] = new PicPlaces ('0', PLACEDAY);
    }
  /**
   * Time layouts 1, 3, 4, 6, 7 and 8 start from this H:MM template and append second and AM/PM
   * places after it.
   */
  static PicPlaces [] time1Places = new PicPlaces[5];
  static
    {
    // HH:MM
    time1Places[0] = new PicPlaces (' ', PLACEHOUR);
    time1Places[1] = new PicPlaces ('0', PLACEHOUR);
    time1Places[2] = new PicPlaces (':', PLACESEP);
    time1Places[3] = new PicPlaces ('0', PLACEMINUTE);
    time1Places[4] = new PicPlaces ('0', PLACEMINUTE);
    }
  /**
   * Used by time layouts 2 and 5.
   */
  static PicPlaces [] time2Places = new PicPlaces[4];
  static
    {
    // HHMM
    time2Places[0] = new PicPlaces (' ', PLACEHOUR);
    time2Places[1] = new PicPlaces ('0', PLACEHOUR);
    time2Places[2] = new PicPlaces ('0', PLACEMINUTE);
    time2Places[3] = new PicPlaces ('0', PLACEMINUTE);
    }
  /**
   * The E branch copies this into the last five places of the width. FormatPict writes the sign of
   * the exponent at the PLACESIGNE place and the absolute exponent as three digits over the fill
   * places.
   */
  static PicPlaces [] expPlaces = new PicPlaces[5];
  static
    {
    // E+999
    expPlaces[0] = new PicPlaces ('E', PLACECONST);
    expPlaces[1] = new PicPlaces ((char)0x7F, PLACESIGNE);
    expPlaces[2] = new PicPlaces ('0', PLACEFILL);
    expPlaces[3] = new PicPlaces ('0', PLACEFILL);
    expPlaces[4] = new PicPlaces ('0', PLACEFILL);
    }

  // Digit source used when a number does not fit its picture
  static char [] picvbuf = new char[256];

  /**
   * The array last passed to Init, stored by reference and including any leading '@'.
   */
  char[] picture;
  /**
   * Head and places are created once in common; only place[0..h.width-1] is meaningful after Init.
   */
  PicHead h;
  PicPlaces[] place;
  /**
   * Parsed from a date picture's '<' or '>' suffix. '>n' stores 99-n (19 with no number), '<n'
   * stores n (80 with no number), and a picture without either stores 80.
   */
  int epoch_shift;
  /**
   * Layout number from a D or T picture. FormatPict reads it to keep the month name's own case for
   * layouts 4 and 18.
   */
  int date_val;
  /**
   * Time serials count hundredths of a second starting at 1, so 1 decodes to 00:00:00.00 in
   * Cla_abs2time. T115959 equals 24*60*60*100, the last serial accepted.
   */
  private static final int    MIDNITE          = 1;
  private static final int    T115959          = 8640000;
  private static final int    dec3118          = 3;
  /**
   * Cla_abs2date traces serial dec3119 to year 1900, month 12, day 31. Serials above it subtract 3
   * instead of 4 to make up for the 29 February that the 1461-day cycle assumes for 1900 but
   * setfeb does not give. Cla_valabs accepts serials 4 through dec3120.
   */
  private static final int    dec3119          = 36527;
  private static final int    dec3120          = 109211;
  private static final int    OK               = 0;
  private static final int    ERR              = -1;


 /**
  * A descriptor with fresh head and places and no picture. Cla_storepict later calls Init on such
  * an instance.
  */
 public PicDesc ()
    {
    this.common ();
    this.Clear ();
    }
 /**
  * Builds the places and parses value at once; callers check the result with Valid.
  */
 public PicDesc (char[] value)
  {
  this.common ();
  this.Init (value);
  }
 /**
  * Creates the head and MaxPicLen place objects. movePpls and Init write into these objects
  * instead of replacing them, so every index below MaxPicLen is always usable.
  */
 void common ()
  {
  this.h = new PicHead ();
  this.place = new PicPlaces [MaxPicLen];

  for (int i = 0; i < MaxPicLen; i++)
    {
    this.place[i] = new PicPlaces ();
    }
  return;
  }

 /**
  * Copies c and phold, field by field, from from[frombase..endbase) into consecutive entries of to
  * starting at tobase. Because the fields are copied, later edits to place never change the static
  * templates. to must have room for endbase-frombase entries after tobase.
  */
 public void movePpls (PicPlaces[]to, int tobase, PicPlaces[] from, int frombase, int endbase)
  {
  for (int i = frombase; i < endbase; i++)
    {
    to[tobase].c = from[i].c;
    to[tobase].phold = from[i].phold;
    tobase++;
    }
  return;
  }
 /**
  * Copies a whole template to the start of to.
  */
 public void movePpls (PicPlaces[]to, PicPlaces[] from)
  {
  this.movePpls (to, 0, from, 0, from.length);
  return;
  }
 public void Clear ()
  {
  return;
  }
  /**
   * Reads the run of decimal digits at ptr.i, advancing ptr.i past them, and returns their value.
   * With no digit at ptr.i it returns 0 and leaves ptr.i unchanged, which is how the N branch
   * detects a missing width. Example: "D12>5" with ptr.i 1 returns 12 and leaves ptr.i at 3, on
   * the '>'.
   */
  public static int number (char number[], refInt ptr )
    {
    int     retVal;

    retVal = 0;
    while (number[ptr.i] >= '0' && number[ptr.i] <= '9')
       {
       retVal = (retVal*10) + number[ptr.i] - '0';
       ptr.i++;
       }
    return retVal;
    }

  /**
   * Skips digits from pptr, then spaces and tabs, and returns true if anything other than the 0
   * terminator remains. Example: "12 " followed by 0 gives false, while "12x" gives true.
   */
  public static boolean trailing_garbage (char p[], int pptr )
    {
    while (p[pptr] >= '0' && p[pptr] <= '9')
       {
        pptr++;
        }
    while (p[pptr] != 0 && (p[pptr] == ' ' || p[pptr] == 0x09))
       {
        pptr++;
        }
    if (p[pptr] != 0)
      {
       return true;
       }
    return false;
    }


  /**
   * Maps picture punctuation to the character printed: '_' becomes a space, '`' a comma and 'v' a
   * '0'. Every other character is returned as it is.
   */
  public static char group_trans (char gc)
    {
    switch (gc)
      {
        case '_':
           return ' ';

        case '`':
           return ',';

        case 'v':
          return '0';

        default:
          return gc;
        }
    }


  /**
   * Parses pic into h and place. An optional leading '@' is skipped, a trailing 'b' or 'B' sets
   * the blank flag, and the first remaining letter picks the branch. Each branch sets h.token,
   * h.dtype and h.width and fills the places it needs. A DescException from any check ends parsing
   * early.
   */
  public void Init (char[] pic)
    {
    char    lc, dec, c, c2, groupchar;
    int     decchar, x, x1, p, p1, p2, sign2, start, strlen, plen, len, width, dlen, vdecimal, vflag, digits;
    // Java zero-fills the working copy past the text, so lookahead such as buf[x+1] and the digit
    // scans in number meet a 0 at the end.
    char[]  buf = new char[MaxPicLen];
    refInt rI;

    groupchar = '\0';
    vdecimal = 0;

    this.Clear ();

    /* Initialize picture descriptor */

    if (pic == null)
        {
        return;
    }
    this.picture = pic;

    /*
    **      Insure proper picture formatting
    */
    if (pic[0] == '@')
        {
      // The '@' prefix is not part of the layout; the copy starts after it.
      System.arraycopy (pic, 1, buf, 0, pic.length - 1);
      }
  else
      {
      System.arraycopy (pic, 0, buf, 0, pic.length);
      }
    // Length up to the first 0 character, since pic may carry a 0 terminator.
    strlen = WinApi.strlen (buf);

    if ((strlen < 1) || (strlen > MaxPicLen))
      {
      return;
      }
    lc = buf[strlen-1];
    // A trailing B tells FormatPict to leave the output blank for a zero number, a zero time or an
    // undecodable date. At least two characters must remain once the B is cut.
    if (lc == 'b' || lc == 'B')
      {
      if (--strlen < 2)
        {
        return;
        }
      h.blnk = true;
      buf[strlen] = 0;
      }

    c = buf[0];
    lc = buf[strlen-1];
    plen = strlen;

    try
      {
      switch (c)
        {
        case 'd':
        case 'D':
          h.token = PTOKD;
          h.dtype = PICLONG;

          decchar = 0x00;
          // Date pictures read D, an optional fill character ('0', '_' or '*') whose index goes to
          // decchar, the layout number, an optional '<' or '>' century window, and one optional
          // separator character. Example: "D6-" gives date_val 6, width 10 and '-' separators,
          // that is dd-mm-yyyy.
          int idx = 1;
          if (buf[idx] == '0' || buf[idx] == '_' || buf[idx] == '*')
            {
            decchar = idx++;
            }

          rI = new refInt (idx);
          date_val = (char)number (buf, rI);
          idx = rI.i;

          lc = buf[idx++];
          // After the window number, lc moves on to the character that follows it, so the
          // separator comes after the window.
          if (lc == '>' || lc == '<')
            {
            rI = new refInt (idx);
            epoch_shift = number (buf, rI);
            idx = rI.i;
            if (lc == '>')
               epoch_shift = epoch_shift != 0 ? 99-epoch_shift : 19;
            else
               epoch_shift = epoch_shift != 0 ? epoch_shift : 80;
            lc = buf[idx++];
            }
          else
             epoch_shift = 80;
          // Anything other than digits and blanks after the separator character rejects the
          // picture.
          if (lc != 0 &&
              trailing_garbage (buf, idx))
               {
              throw new DescException ("INTL (len error picked up by switch)");
               }

          dec = 0x00;
          if (lc == '.' || lc == '-' || lc == '_' || lc == '`')
            {
            dec = group_trans (lc);
            }

          // Layouts 1 and 2 fall through into the 5/6 block, whose test leaves their month-first
          // template in place. Layouts 2 and 6 add two year places for a four-digit year at width
          // 10; the others get width 8.
          switch (date_val)
            {
            case 1:
            case 2:
             this.movePpls (place, date1Places);
            case 5:
            case 6: {
             if (date_val == 5 || date_val == 6)
                this.movePpls (place, date5Places);
             if (date_val == 2 || date_val == 6)
             {
               place[8].c = place[9].c = '0';
               place[8].phold = place[9].phold = PLACEYEAR;
               h.width = 10;
             }
               else h.width = 8;
            } break;
            // The month-name layouts take their whole template width: 11 for layout 3 and 21 for
            // layout 4.
            case 3: this.movePpls (place, date3Places);
                    h.width = date3Places.length; break;
            case 4: this.movePpls (place, date4Places);
                    h.width = date4Places.length; break;
            // Layout 7 is dd mmm yy at width 9. Layout 8 extends the year to four places at width
            // 11.
            case 7:
            case 8:
                    this.movePpls (place, date7Places);
                    if (date_val == 8)
                    {
                      place[9].c = place[10].c = '0';
                      place[9].phold = place[10].phold = PLACEYEAR;
                      h.width = 11;
                    }
                    else
             h.width = 9;
                    break;
            // Layout 15 drops the last three places, the separator and the day, giving yy/mm at
            // width 5.
            case 9:
            case 15:
              this.movePpls (place, date9Places);
              h.width = date9Places.length;
              if (date_val == 15)
                {
                 h.width = h.width - 3;
                 }
              break;
            /********four-digit year /MY***********/
            case 10:
            // Two leading year places turn the yy/mm/dd template into yyyy/mm/dd at width 10.
            // Layout 16 cuts that to yyyy/mm at width 7.
            case 16:
            {
              place[0].c = place[1].c = '0';
              place[0].phold = place[1].phold = PLACEYEAR;
              this.movePpls (place, 2, date9Places, 0, date9Places.length);
              h.width = date9Places.length + 2;
              if (date_val == 16)
                {
                 h.width = h.width - 3;  // drop the day
                 }
              break;
            }
            case 11:
              this.movePpls (place, date11Places);
              h.width = date11Places.length;
              break;
            /********four-digit year, month, day***********/
            case 12:
            {
              place[0].c = place[1].c = '0';
              place[0].phold = place[1].phold = PLACEYEAR;
              this.movePpls (place, 2, date11Places, 0, date11Places.length);
              h.width = date11Places.length + 2;
              break;
            }
            /********month/year***********/
            case 13:
            case 14: {
              place[0].c = place[1].c = '0';
              place[0].phold = place[1].phold = PLACEMONTH;
              place[2].phold = PLACESEP;
              place[2].c = '/';
              place[3].c = place[4].c = '0';
              place[3].phold = place[4].phold = PLACEYEAR;
              if (date_val == 14)
                {
                place[5].c = place[6].c = '0';
                place[5].phold = place[6].phold = PLACEYEAR;
                h.width = 7;
                }
                else
                {
                h.width = 5;
                }
              break;
              }
            // The INTL width is replaced by the template's own length: layout 17 gets the
            // month/day/year layout (8) and layout 18 the long month-name layout (21).
            case 18:
            case 17: {
              if (date_val == 17)
                h.width = INTL_MAX_LONG_DATE_WIDTH/2;
                else
                h.width = INTL_MAX_LONG_DATE_WIDTH;

              if (date_val == 17)
                {
                this.movePpls (place, date1Places);
                h.width = date1Places.length;
                }
                else
                {
                this.movePpls (place, date4Places);
                h.width = date4Places.length;
                }
              break;
             }
            default: throw new DescException ("default:");
            }

        // A fill character replaces the leading-zero character of every month, day, year and
        // month-name place, and a separator character replaces each separator place's character.
        // Example: "D*1" gives the first month place '*' instead of a blank, so month 7 prints as
        // "*7".
        if (dec != 0 || decchar != 0)
          {
          for (x=0; x < h.width; x++)
              {
              switch (place[x].phold)
                {
                case  PLACEMONTH:
                case  PLACEDAY:
                case  PLACEYEAR:
                case  PLACEMONTHA:

                   if (decchar != 0)
                      place[x].c = buf[decchar];
                   break;
                case PLACESEP:
                   if (dec != 0)
                      place[x].c = dec;
                   break;
                default:
                   break;
                  }
                }
          }
        return;
      /** end case 'D' **/
      case 'e':
      case 'E':
        // Real pictures read E, the total width (7 to MaxPicLen), then optionally a grouping
        // character followed by the decimal character, and then the count of integer digits. The
        // layout is a sign place, the integer digits with grouping places, the decimal character,
        // fill digits and five exponent places. Example: "E12.2" gives sign, blank digit, fill
        // digit, '.', three fill digits, then E, the exponent sign and 000.
        h.token = PTOKE;
        h.dtype = PICREAL;

        int x2 = 1;
        rI = new refInt (x2);
        len = (char)number (buf,rI);
        x2 = rI.i;
        if (len < 7 || len > MaxPicLen )
          {
          throw new DescException ("len < 7 || len > MaxPicLen");
          }
        x = x2;
        h.width = len;
        vdecimal = 0x0;
        dec = 0x00;
        len = 0;
        if (x < plen)
           {
           // When the character after the first one is '.', '`' or '_', the first character is the
           // grouping character, kept through vdecimal, and the second is the decimal character.
           lc = buf[x+1];
           if ( lc == '.' || lc == '`' || lc == '_')
             vdecimal = x++;
           dec = buf[x];
           x++;
           if (x <= plen)
             {
             len =    WinApi.atoi (buf, x);
             if (len > MaxPicLen) throw new DescException ("len > MaxPicLen");
             }
           }

        // One grouping place is added for each full three digits beyond the first: 4 to 6 digits
        // get one and 7 to 9 get two. The width must then also hold the sign, the decimal
        // character and the five exponent places.
        x = (len > 3) ? (len-1)/3 : 0;   /* commas */

        if (h.width < len+x+7)
          throw new DescException ("h.width < len + x + 7");

        /* Digits before decimal, with the commas */

        if (x+len != 0)
          {
          // The last integer place is a fill '0', so a value below one still prints a digit before
          // the decimal.
          place[x+len].c = '0';
          place[x+len].phold = PLACEFILL;
          c2 = ',';
          if (vdecimal != 0)
            c2 = buf[vdecimal];
          else if (dec == '`')
            c2 = '.';
          c2 = group_trans (c2);

          /* Insert the commas */
          p = 1;
          // Walking left from the last integer place, every fourth place becomes a grouping place
          // and the rest become blank digits. The test x2 > 1 keeps a grouping character out of
          // the place next to the sign. Example: len 4 puts the comma at place 2, after one digit
          // and before three.
          x2 = x+len;
          while (--x2 > 0)
            {
            if ( (p == 3) && (x2 > 1) )
                {
                place[x2].c = c2;
                place[x2].phold = PLACECOMMA;
                p = 0;
                }
            else
                {
                place[x2].c = '0';
                place[x2].phold = PLACEBLANK;
                p++;
                }
            }
          }

    /* Decimal character and digits after it */
    x2 = x+len+1;
    // The decimal character sits right after the integer digits. Fill places then run up to the
    // exponent, which starts at width-5.
    c2 = (dec != 0) ? dec : '.';
    c2 = group_trans (c2);
    place[x2].c = c2;
    place[x2].phold = PLACEDECIMAL;
    x2++;
    while (x2 < h.width-5)
      {
      place[x2].c = '0';
      place[x2].phold = PLACEFILL;
      x2++;
      }

    /* Set up Exponent characters */
    place[0].c = '-';
    // Place 0 is always the sign, and the exponent template overwrites the last five places.
    place[0].phold = PLACESIGN;
        movePpls (place, h.width-5, expPlaces, 0, expPlaces.length);

    return;
    case 'T':
    case 't':
       // Time pictures read T, an optional fill character and the layout number 1 to 8; a
       // separator character is recognised only as the last character and is cut off before the
       // number is checked. Example: "T4." gives HH.MM.SS at width 8.
       h.token = PTOKT;
       h.dtype = PICLONG;

    c2 = 0x00;
    if ((lc == '.') || (lc == '-') || (lc == '_') || (lc == '`'))
        {
        c2 = lc;
        buf[plen-1] = 0x00;
        plen--;
        c2 = group_trans (c2);
        }

    p1 = 0;
    x = 1;
    if ((buf[x] == '0') || (buf[x] == '_') || (buf[x] == '*'))
        {
        p1 = x++;
        }

    date_val    = WinApi.atoi (buf, x);
    if (trailing_garbage (buf, x))
        {
        throw new DescException ("INTL (len error.. )");
        }

    switch (date_val)
        {
          /********HH:MM***********/
        case 1:
           this.movePpls (place, time1Places);
           h.width = time1Places.length;
           break;
            /********HHMM***********/
          case 2:
             this.movePpls (place, time2Places);
             h.width = time2Places.length;
             break;
            /********HH:MM [am pm] ***********/
          case 3:
        {
             this.movePpls (place, time1Places);
             // 'X' marks where FormatPict writes the first letter of the AM or PM text. The
             // following constant 'M' place has its character overwritten with that text's second
             // letter or a blank.
             place[5].c = 'X';
             place[5].phold = PLACEAMPM;
             place[6].c = 'M';
             place[6].phold = PLACECONST;
             h.width = time1Places.length + 2;
          break;
      }
           /********HH:MM:SS***********/
          case 4:
       {
             this.movePpls (place, time1Places);
             place[5].c = ':';
             place[5].phold = PLACESEP;

             place[6].c = place[7].c = '0';
             place[6].phold = place[7].phold = PLACESECOND;
             h.width = time1Places.length + 3;
          break;
      }
           /********HHMMSS***********/
          case 5:
       {
             this.movePpls (place, time2Places);
             place[4].c = place[5].c = '0';
             place[4].phold = place[5].phold = PLACESECOND;
             h.width = time2Places.length + 2;
          break;
      }
           /********HH:MM:SS [am pm] ***********/
          case 6:
       {
             this.movePpls (place, time1Places);
             place[5].c = ':';
             place[5].phold = PLACESEP;

             place[6].c = place[7].c = '0';
             place[6].phold = place[7].phold = PLACESECOND;
             place[8].c = 'X';
             place[8].phold = PLACEAMPM;
             place[9].c = 'M';
             place[9].phold = PLACECONST;
             h.width = time1Places.length + 5;
          break;
      }
        // Layouts 7 and 8 both end with the HH:MM:SS plus AM/PM layout of layout 6, at width 10.
        case 7: /* HH:MM:SS [am pm] */
        case 8:
       {
        if (date_val == 7)
           h.width = INTL_MAX_SHORT_TIME_WIDTH;
          else
           h.width = INTL_MAX_LONG_TIME_WIDTH;
             this.movePpls (place, time1Places);
             place[5].c = ':';
             place[5].phold = PLACESEP;

             place[6].c = place[7].c = '0';
             place[6].phold = place[7].phold = PLACESECOND;

             place[8].c = 'X';
             place[8].phold = PLACEAMPM;
             place[9].c = 'M';
             place[9].phold = PLACECONST;

             h.width = time1Places.length + 5;

             break;
      }

        default:
           throw new DescException ("default:");
        }
     // As in the date branch, a fill character replaces the leading character of the hour, minute
     // and second places, and a separator character replaces the separator places' character.
     if (c2 != 0 || p1 != 0)
        {
        for (x=0; x < h.width; x++)
            {
            switch (place[x].phold)
              {
              case  PLACEHOUR:
              case  PLACEMINUTE:
              case  PLACESECOND:
                  if (p1 != 0)
                    place[x].c= buf[p1];
                 break;
              case PLACESEP:
                 if (c2 != 0)
                    place[x].c = c2;
                 break;
              default:
                 break;
                }
            }
        }
        return;
    case 'n':
    case 'N':
        // Numeric pictures read, in this order: an optional leading currency ('$' or text between
        // '~' marks), an optional leading '-' or '(', an optional fill character ('0', '_' or
        // '*'), the width, an optional decimal part, and then an optional trailing '-', ')' and
        // currency. Only one currency and one minus are allowed, and a '(' needs a later ')'.
        h.token = PTOKN;
        h.dtype = PICDECIMAL;

    x = 1;

    p1 = 0;
    if ((buf[x] == '$') || (buf[x] == '~'))
        {
        p1 = x;
        if (buf[x++] == '$')
           {
           len = 1;
           }
        else
           {
           while (x < plen && buf[x++] != '~');
           /* x is after ending delimiter or end of string */
           if ((len = x-p1-2) < 1)
            throw new DescException ("currlen < 1");
           // The scan leaves x just past the closing '~', so the text length is x-p1-2. Example:
           // "N~EUR~9" has p1 1 and x 6, which gives length 3, and p1 then moves to the first
           // letter.
           p1  += 1;
           } /* '~' */
        }
    else
        len = 0;

    p2 = 0;
    sign2 = 0;
    if ((buf[x] == '-') || (buf[x] == '('))
        { /* at least one sign: we have to collect it now */
        p2 = x;
        if (buf[x] == '(')
            {
            // The matching ')' is located now, so the width scan can skip it and the trailing
            // check can require it at exactly this index.
            for (x2 = x; x2 < plen; x2++)
              {
              if (buf[x2] == ')')
                  {
                sign2 = x2;
                break;
                }
              }

            if (sign2 == 0)
                {
                throw new DescException ("!sign2");
                }
            }

        x++;
        }

    decchar = 0x00;
    // decchar keeps the index of the fill character, not the character itself, so a value of 0
    // means there is no fill.
    if (((buf[x] == '0') || (buf[x] == '_') || (buf[x] == '*')))
        {
        decchar = x++;
        }
    x1 = x;
    rI = new refInt (x);
    // The width is required: if number consumes no digit, x still equals x1 and the picture is
    // rejected.
    width = (char)number (buf,rI);
    x = rI.i;
    if ((x == x1) || (width < 1) || (width > MaxPicLen))
        {
        throw new DescException ("x1 == widthpt || len < 1 || len > MaxPicLen");
        }
    dlen = 0x00;
    vdecimal = 0x00;
    vflag = 0;
    dec = 0x00;
    c = buf[x];
    // After the width, 'V', 'v', '.', '`' or '_' starts the decimal part. If the next character is
    // also one of these, or is the end, the first is the grouping character (vdecimal) and the
    // next is the decimal character. A 'V' decimal sets vflag, and a decimal count of 0 drops the
    // decimal character. Example: "N9`.2" groups with ',' and shows two decimals after '.'.
    if ((x < plen) &&
         ((c == 'V') || (c == 'v') || (c == '.') || (c == '`') || (c == '_')) &&
         (x < plen))
      {
        lc = buf[x+1];
      if (lc == 'v' || lc == 'V' || lc == 0 || lc == '.' || lc == '`' || lc == '_')
            vdecimal = x++;
        dec = buf[x];
      if (dec == 'V' || dec == 'v')
            vflag = 1;
        x++;
      if (x <= plen)
         {
         rI = new refInt (x);
         dlen = (char)number (buf, rI);
         x = rI.i;
         if (dlen > MaxPicLen)
            throw new DescException ("dlen > MaxPicLen");
          if (dlen == 0)
            dec = 0;
        }
      }
    // The trailing sign, the closing parenthesis and the trailing currency are accepted only in
    // this order.
    if (x < plen)
        {
        if (buf[x] == '-')
          {
          if (p2 != 0)
              throw new DescException ("sign1");
          p2 = x++;
          }
        if (buf[x] == ')')
            {
          if (sign2 != x)
              throw new DescException ("sign2 != x");
          x++;
          }
        if ((buf[x] == '$') || (buf[x] == '~'))
            {
          if (p1 != 0)
              throw new DescException ("curr");
          p1 = x;
          if (buf[x++] == '$')
             {
             len = 1;
             }
          else
             {
             while (x < plen && buf[x++] != '~');
             /* x is after ending delimiter or end of string */
             if ((len = x-p1-2) < 1)
                throw new DescException ("curlen < 1");
            p1  += 1;
             } /* '~' */
           }
       }

     // Every character must be used; leftover text rejects the picture.
     if (x < plen)
        {
        throw new DescException ("x < plen");
        }
    // The currency text, sign places, decimal digits and decimal point must fit in the width.
    // Example: "N$9.2" needs 1 + 3 = 4 of its 9 places.
    if (len +
        (p2 != 0 ? 1 : 0) +
        (sign2 != 0 ? 1 : 0) +
        (dlen != 0 ? dlen + 1 : 0) >
        width)
       {
       throw new DescException ("x > len");
       }

    // Places are laid out from both ends. start moves right past a leading currency and sign; p
    // moves left past a trailing currency, sign, parenthesis and the decimal part.
    p = width-1;
    start = 0;
    /* Currency symbol */
    if (p1 != 0)
        {
        // A currency read before the width (p1 < x1) takes the first places; one read after the
        // width takes the last places.
        if (p1 < x1)
            {
            x = start;
            start += len;
            }
        else
            {
            x = p = width-len;
            p--;
            }
        for (; (x <= width) && (len-- != 0); x++)
            {
            place[x].c = buf[p1++];
            place[x].phold = PLACECURRENCY;
            }
        }

    /* Put the sign in */
    if (p2 != 0)
        {
        // A leading sign takes the next place from the left; a trailing one takes the next from
        // the right.
        if (p2 < x1)
            {
            x = start++;
            }
         else
            {
            x = p--;
            }
        place[x].c  = buf[p2];
        place[x].phold = PLACESIGN;
       }
    /* Closing parenthesis */
    if (sign2 != 0)
        {
        x = p--;
        place[x].c  = buf[sign2];
        place[x].phold = PLACESIGN;
        }
    // The dlen fill digits go right to left from p, and then the decimal character. A V decimal is
    // marked PLACEVDECIMAL, so FormatPict later gives it a digit instead of printing the
    // character.
    if (dlen != 0)
        {
        groupchar = dec != 0 ? dec : '.';
        groupchar = group_trans (groupchar);
        while (dlen-- != 0)
            {
            place[p].c = '0';
            place[p].phold = PLACEFILL;
            p--;
            }
        place[p].c = groupchar;
        place[p].phold = vflag != 0 ? PLACEVDECIMAL : PLACEDECIMAL;
	if (p != 0)
	p--;
        }
    /* always insert leading zero */
    if (place[p].phold == PLACECONST)
        {
        // The place left of the decimal part, if still a constant, becomes a '0' fill place (a
        // blank digit for V decimals), so 0.5 prints as 0.50 and not .50.
        place[p].c = '0';
        place[p].phold = vflag != 0 ? PLACEBLANK : PLACEFILL;
        }
    // With no fill character the grouping character is ',', and with a '*' fill it is '*'; in both
    // cases a '`' decimal character makes it '.'. A grouping character given before the decimal
    // one replaces all of these, and so does a decimal character with no digits after it. A '0' or
    // '_' fill otherwise gets no grouping.
    groupchar = '\0';
    if ((decchar == 0) || (buf[decchar] == '*'))
        groupchar = ',';
      if (vdecimal != 0)
      groupchar = buf[vdecimal];
      else if (dec != 0 && dlen == 0)
      groupchar = dec;
      else if (groupchar != 0)
      {
      if (dec == '`')
            groupchar = '.';
        else if (decchar != 0)
            groupchar = '*';
      }
    groupchar = group_trans (groupchar);
    digits = 1;
    p--;
    // Fills the integer places right to left down to start, making every fourth place a grouping
    // place but never the leftmost one. With a fill character and no explicit grouping character,
    // that place is a fixed fill or blank place; otherwise it is a PLACECOMMA, which FormatPict
    // prints only after a digit. Example: "N9.2" ends as blank, blank, ',', blank, blank, '0',
    // '.', '0', '0'.
    while (p >= start)
        {
        if ((groupchar != '\0') && (digits == 3) && (p > start))
            {
            place[p].c = groupchar;
            place[p].phold = (vdecimal == 0 &&
                             decchar != 0 &&
                             (dec == 0 || dlen != 0))
                             ? (groupchar == ' ' ? PLACEBLANK : PLACEFILL)
                             : PLACECOMMA;
            digits = 0;
            }
        else
            {
            // Digit places take the fill character, with '_' shown as a space, or a blank when
            // there is no fill.
            c = decchar != 0 ? buf[decchar] : ' ';
            if (c == '_')
                c = ' ';
            place[p].c = c;
            place[p].phold = c == ' ' ? PLACEBLANK : PLACEFILL;
            digits++;
            }
        p--;
        }
        h.width = width;
        return;

    case 's':
 case 'S':
        // String pictures need only a length from 1 to 255 after the S, with at most trailing
        // blanks. No places are set, because string values are copied, not laid out.
        len    =    WinApi.atoi (buf,1);
    if (len == 0 || len > 255 ||
        trailing_garbage (buf, 1))
       throw new DescException ("len out of range");

        h.token = PTOKS;
        h.dtype = PICSTRING;
      h.width = len;
      return;

    case 'k':
    case 'K':
    // Constant-mask pictures must end with the same letter they start with, in the same case, and
    // that closing letter is cut off. Each character between maps to one place: '#' a fill digit,
    // '<' blank, '?' any, '@' letter, '^' upper, '_' lower, '|' stop, '\\' makes the next
    // character a constant, and anything else is a constant. p counts places, so an escape adds
    // one place for two characters.
    if (lc != c || --plen < 2)
        {
        throw new DescException ("lc != c || --plen < 2");
        }
        h.token = PTOKK;
        h.dtype = PICSTRING;
    for (x = 1, p=0; x < plen; x++,p++)
        {
        place[p].c = ' ';
        switch (buf[x])
            {
          case '#':
            place[p].c = '0';
            place[p].phold = PLACEFILL;
            break;
          case '<':
            place[p].phold = PLACEBLANK;
            break;
          case '?':
            place[p].phold = PLACEANY;
            break;
          case '@':
            place[p].phold = PLACEALPHA;
            break;
          case '^':
            place[p].phold = PLACEUPPER;
            break;
          case '_':
            place[p].phold = PLACELOWER;
            break;
          case '|':
            place[p].phold = PLACEKSTOP;
            break;
          case '\\':
            if (x != plen)
               place[p].c = buf[++x];
            /* fall through */
          default:
            place[p].c = buf[x];
      place[p].phold = PLACECONST;
            break;
            }
        }
    h.width = p;
        return;

  case 'p':
  case 'P':

      // Padded pictures also need a matching closing letter. '#' becomes a '0' fill digit, '<' a
      // blank digit and anything else a constant, and the width counts the characters between the
      // two letters. Example: "P###-##P" gives width 6.
      if (lc != c || --plen < 2)
         {
         throw new DescException ("lc != c || --plen < 2");
         }
      p2 = 0;
      for (x = 0; x < plen; x++)
         {
         c2 = buf[x+1];
         if (c2 == '#')
            {
            place[x].c = '0';
            place[x].phold = PLACEFILL;
          p2++;
          }
       else if (c2 == '<')
          {
          place[x].c = ' ';
          place[x].phold = PLACEBLANK;
          p2++;
          }
       else
          {
          place[x].c  = c2;
        place[x].phold = PLACECONST;
          }
       }
      h.token = PTOKP;
      h.dtype = PICDECIMAL;
    h.width = plen-1;
    return;

  // Any other first letter leaves the head and places as they were.
  default:
    this.Clear ();
    break;
  } /* end of switch statement */
      return;

       } //try
       catch (DescException  e)
         {
         this.Clear();
         return;
       }
     }

 /**
  * Reports whether h.width is non-zero; every accepted picture sets a positive width.
  */
 public boolean Valid ()
    {
    if (h.width == 0)
       {
       return false;
       }
    return true;
    }

 /**
  * Tallies the first h.width places into cnt for FormatPict. iplc counts digit places before the
  * decimal and dplc those after, comc the grouping places, moc the month, day and month-name
  * places, and yrc the year places. timec is 1 for a time without an AM/PM place and 2 with one,
  * because hour places come first. Positions of the decimal, the exponent sign, the first and last
  * counted places and an insertion point are also recorded.
  */
 public void Count (PicCounts cnt)
    {
    int x;
    boolean ovrset = false;
    boolean insset = false;
    boolean inexp = false;
    boolean dualuse = false;

    cnt.Init ();
    for (x = 0; x < h.width && x < MaxPicLen; x++)
        {
        switch (place[x].phold)
          {
          case PLACEAMPM:
        cnt.timec++;
        break;
          case PLACECOMMA:
            cnt.comc++;
            break;
          // One blank place marks the whole picture as blank-led, and the place is then counted
          // like a fill digit.
          case PLACEBLANK:
            cnt.blank = true;
            /** fall thru **/
          case PLACEFILL:
            // Digit places inside the exponent are not counted. Before the decimal each one moves
            // inspos; after it, inspos stays at the first decimal digit when no integer digit came
            // first.
            if (!inexp)
              {
              if (dualuse)
                {
                cnt.dplc++;
                if (!insset)
                    {
                    cnt.inspos = x;
                    insset = true;
                    }
                }
              else
                {
                cnt.iplc++;
                cnt.inspos = x;
                insset = true;
                }
            }
            break;
          // A V decimal also counts as an integer place, because FormatPict writes a digit there,
          // and then, like a printed decimal, switches later digits over to dplc.
          case PLACEVDECIMAL:
            cnt.iplc++;    //need to count the varying digits
          case PLACEDECIMAL:
            dualuse = true;
            cnt.decpos = x;
            cnt.decchar = place[x].c;
              continue;
          // Month and day places fall into the month-name count, so moc counts all three kinds.
          case PLACEMONTH:
          case PLACEDAY:
            cnt.inspos = x;
          case PLACEMONTHA:
            cnt.moc++;
            break;
          case PLACEYEAR:
            cnt.inspos = x;
            cnt.yrc++;
            break;
          case PLACEHOUR:
          case PLACEMINUTE:
          case PLACESECOND:
            cnt.inspos = x;
            // Only the first hour, minute or second place adds to timec when no AM/PM place has
            // been counted, keeping timec at 1 for a plain time.
            if (cnt.timec == 0)
              {
              cnt.timec++;
              }
            break;
          case PLACEALPHA:
          case PLACEUPPER:
          case PLACELOWER:
          case PLACEANY:
            cnt.inspos = x;
            break;
          // continue skips the slot tally at the loop's end; the exponent sign, decimals and
          // constants all take this path.
          case PLACESIGNE:
            cnt.exp = inexp = true;
            cnt.expos = x;
            continue;
          default:
            continue;
          }
    // slots, lastpos and ovrpos are updated only for places that reach here through break.
    cnt.slots++;
    cnt.lastpos = x;
    if (!ovrset)
      {
      cnt.ovrpos = x;
      ovrset = true;
      }
    }
    }
 /**
  * Rebuilds a readable template from a picture. Each non-constant place shows '#' for a '0'
  * character and '<' for a blank, constants print as stored with a 0 character shown as '$', and
  * stop places are skipped. Example: "N9.2" gives "<<,<<#.##".
  */
 public static void Wsl_GetPictureString(
   char[] pic,
   StringBuffer pictost)
   {
   int x;
   char cc;
   char phold;
   PicDesc desc = new PicDesc ();
   Cla_storepict (pic, desc);
   for (x=0; x < desc.h.width; x++)
      {
      phold = desc.place[x].phold;
      if (phold != PLACEKSTOP)
          {
          cc = desc.place[x].c;
          if (phold != PLACECONST)
            {
            if (cc == '0')
               cc = '#';
            else if (cc == ' ')
               cc = '<';
            }
          else if (cc == 0)
            cc = '$';
          pictost.append (cc);
        }
      }
    }

 /**
  * Runs Init on desc and returns 0 for a rejected picture, 2 for a string picture and otherwise
  * four times the width plus two.
  */
 static int Cla_storepict (char[] picture, PicDesc desc)
    {
    desc.Init (picture);
    if (desc.h.width == 0)
      {
        return 0;
      }
    if (desc.h.token == PTOKS)
      {
        return 2;
      }
    return ((desc.h.width)*4) + 2;
    }
 public static String PicUfo2CString (char[] value, char[] pict)
   {
   // Formats value with the picture and returns it without trailing blanks.
   try
      {
      char[] pstackClip = null;

      // Any exception during formatting is reported through Utility.Msg and yields an empty
      // string, as does a picture that produces no buffer.
      if (pict != null)
        {
        pstackClip = Cla_FORMATstr (value, (value.length-1), pict);  // -1 for null term.
        if (pstackClip == null)
          {
          return "";
          }
        }
      return Cla_StackCLIP (pstackClip);
      }
    catch (Exception ee)
      {
      Utility.Msg("Untrapped exception in PicUfo2CString: " + ee);
      return "";
      }
   }

 private static String Cla_StackCLIP (char[] buf)
 {
   // return the string with trailing spaces chopped

   int len = buf.length-1;
   // Only spaces are trimmed. Example: "ab  " gives "ab", and an all-blank buffer gives "".
   while ((len >= 0) && (buf[len] == ' '))
      len--;
   if (++len <= 0)
       return "";

   return new String (buf, 0, len);
 }


 /**
  * Formats value into a buffer of the picture's width by the picture's data type. Strings are
  * copied and cut to the width. Long and decimal values go through Cla_PushPictDec, which builds
  * its own descriptor and buffer. Anything else goes through StoreReal into the blank-filled
  * buffer. An invalid picture returns null.
  */
 private static char[] Cla_FORMATstr (
       char[] value,
       int     len,
       char[]  format)
 {
   int             dlen;
   char   []       to = null;
   PicDesc         desc;

   desc = new PicDesc (format);
   if (desc.Valid () && desc.h.width > 0)
     {
      dlen = desc.h.width;
    to = new char[dlen];
    if (to != null)
       {
       for (int x = 0; x < to.length; x++)
          to[x] = ' ';
       switch (desc.h.dtype)
          {
          case PICSTRING:
        // String pictures copy the value, without its terminator and cut to the width, into the
        // blank buffer.
        System.arraycopy (value, 0, to, 0, (len > dlen ? dlen : len));
        return to;
          case PICLONG:
          case PICDECIMAL:
        {
        dlen = 0;
          if (++dlen < 0)// never true
              value[dlen] = 0;
        // A value that does not parse as a double is formatted as "0" instead.
        try {
              Double.valueOf (String.valueOf (Utility.StripNullTerm (value)));
             }
          catch (Exception e)
             {
             value = new char[2];
             value[0] = '0';
             value[1] = 0;
             }

        return Cla_PushPictDec (value, format);
        }
          default:
             // Real pictures format the parsed double into the blank-filled buffer.
             desc.StoreReal (to, to.length, value, 0);
        return to;
        }
      }
   }
  return to;
 }

 /**
  * Returns null for a picture that Valid rejects; otherwise a width-sized buffer written by
  * StoreDec.
  */
 private static char[] Cla_PushPictDec (char[] value, char[] Format)
  {
  PicDesc desc = new PicDesc (Format);
  if (desc.Valid ())
    {
    char[] to = new char[desc.h.width];
    desc.StoreDec (value, to, to.length);
    return to;
    }
  return null;
  }

 /**
  * Copies up to fmtlen characters of valuept into fmtpt. With no value, a zero len pads with
  * blanks, a negative len with character 0 and a positive len with character 255, and len is then
  * treated as 0; with a value, the pad is a blank.
  */
 private static void Cla_storestr(char fmtpt[],
                     int fmtlen,
                     char valuept[],
                     int len )
 {
  char p;

  if (fmtlen == 0)
      return;
  if (valuept == null)
    {
    if (len == 0)
      p = ' ';
    else
      {
      p = (char)((len < 0) ? 0 : 255);
      len = 0;
      }
    }
  else
    {
    System.arraycopy (valuept, 0, fmtpt, 0, (len > fmtlen ? fmtlen : len));
    p = ' ';
    }
  if (fmtlen > len)
    {
    for (int i = len; i < fmtlen-len; i++)
      fmtpt[i] = p;
    }
    return;
  }

 /**
  * Turns the number text at value[from] into a digit string and a decimal exponent, so that the
  * value is 0.digits times ten to exp, and passes them to FormatPict. Example: -0.0125 gives
  * digits "125", exp -1 and neg true; 1234.5 gives "12345" and exp 4.
  */
 private void StoreReal (
      char [] to,
      int tlen,
      char [] value,
      int   from)
      {
      int p;
      int exp;
      char [] str = new char [40];
      char [] s = str;
      double dl;
      int i;
      boolean neg;
      String txt;

      // Double.toString uses E notation for magnitudes below 10^-3 or from 10^7 upward, which the
      // 'E' handling below covers.
      dl = Double.valueOf (String.valueOf (Utility.StripNullTerm (value, from))).doubleValue ();
      txt = String.valueOf (dl);
      if (txt.indexOf ('.') == -1)
        {
        txt = txt + ".0";
        }

      neg = false;
      if (dl < 0)
        {
        dl = -dl;
        neg = true;
        }
      // exp becomes the position of '.' in the text, less the sign and the leading zeros skipped,
      // plus the exponent of E notation. The '.' is removed, with p on the first significant
      // digit.
      txt.getChars (0, txt.length(), str, 0);
      str[txt.length()] = 0;
      exp = -1;
      for (i = 0; str[i] != 0; i++)
          {
          if (str[i] == '.')
            {
            exp = i;
            break;
        }
    }
      if (exp == -1)
      {
      exp = i;
      }
      if (s[p=0] == '-')
        {
        p++;
        exp--;
        }
      i = WinApi.strchr (s, p, '.');
      if (i != -1)
        {
        WinApi.strcpy (s, i, s, i + 1);
        }
      // Each leading zero skipped after the point is removed lowers exp by one, as in 0.0125,
      // whose zeros move exp from 1 to -1.
      for (i = p; s[i] == '0'; i++);
      exp -= i - p;
      p = i;

      // The text of a double may use E notation, so the digit string is cut at the 'E' and its
      // exponent added to exp.
      if ((i = WinApi.strchr (s, i, 'E')) != -1)
        {
        // Example: 1.0E10 gives text "1.0E10", digits "10" and exp 1 + 10 = 11.
        str[i] = 0;
        exp += WinApi.atoi (s, i + 1);
        }
      // A zero value leaves no digits and exp 0.
      if (s[p] == 0)
    exp = 0;

      FormatPict (to, tlen, exp, neg,s,p);

      return;
   }

 /**
  * Produces the same digits-and-exponent form as StoreReal, but without parsing. The sign goes
  * into neg, the '.' is removed, and exp is the count of digits before it, or the whole length if
  * there is none. Example: "-12.50" gives digits "1250", exp 2 and neg true.
  */
 private void StoreDec (  char [] value,
                          char [] str,
                          int    slen
                           )
     {
     int i;
     char [] s = new char[80];
     boolean neg = false;

     /**
     **      value is a decimal string, optionally with a leading '-'
     */

    if (value[0] == '-')
      neg = true;

    if (neg)
      WinApi.strcpy (s, 0, value, 1);
    else
      WinApi.strcpy (s, value);
    i = WinApi.strchr (s, 0, '.');
    if (i != -1)
      {
      WinApi.strcpy (s, i, s, i + 1);
      }
     else
      {
      i = WinApi.strlen (s);
      }

    FormatPict (str, slen, i, neg,s,0);
    }

 /**
  * Turns the value into something the places can take: a rounded digit string for numbers, an
  * ltime for time pictures, an ldate and month name for dates. It then walks the places left to
  * right. sx is the output position, which can trail the place index when a month name ends early
  * or constants are held back.
  */
 private void FormatPict (
             char [] x,
             int    x_max,
             int     exp,
             boolean neg,
             char[]  y,
             int y_base )
      {
      /**
      ** move a number, date or time to a formatted string
      */
      PicCounts cnt = new PicCounts ();
      char []   buf = new char[20];     // month name
      int     val = 0;
      int     w = 0;
      int     zeros = 0;       // zeros after the decimal before the first digit
      int     expo = 0;        // exponent value
      int     extra = 0;       // comma places taken over by digits
      boolean baddate = false;
      boolean ispm = false;
      char []   held = new char[80];   // constants held back while blanking
      date    ldate = new date ();
      time    ltime = new time ();
      int     lead;            // leading places left unfilled
      int     dpt;             // next digit in y
      int     mpt;             // next character of the month name
      boolean inexp;
      boolean pastdec;
      int     sx;
      int     nheld;

      buf[0] = 0;  // null terminate
      WinApi.memset (x, 0, ' ', x_max);

      // String and constant-mask values are copied unchanged and cut to the width.
      if (h.token == PTOKS ||
          h.token == PTOKK)
        {
        WinApi.memmove (x, 0, y, 0,
                          (x_max > h.width ? h.width : x_max));
        return;
        }
      // The counts decide below whether the value is a date, a time or a number, and how many
      // digits fit.
      Count (cnt);

      if (h.token == PTOKP)
         /* if it's the "pad" token, clear the blankflag */
         cnt.blank = false;

      lead = 0;
      // With no month, day or year places, the value is a number or a time.
      if (cnt.moc == 0 && cnt.yrc == 0)
         {
         if (cnt.timec == 0)
            {
            // The digits start at y_base; they are moved to the front, where the code below reads
            // them.
            WinApi.strcpy (y, 0, y, y_base);
            // With the blank flag, a zero value leaves the output all blanks.
            if (h.blnk && WinApi.atoi (y, 0) == 0)
               return;
            round:
            while (true)
               {
               if (cnt.exp)
                  {
                  // For an exponent picture the integer part is held at iplc digits and the rest
                  // of the magnitude moves into expo. Example: digits "125", exp 2, iplc 2 gives
                  // expo 0. A carry that restarts the round adds its one to expo.
                  expo += exp - cnt.iplc;
                  exp = cnt.iplc;
                  }
               // Leading zeros are dropped only while the number has more integer digits than the
               // picture has integer places, and each drop lowers exp by one.
               while (exp > cnt.iplc && y[0] == '0')
                  {
                  exp--;
                  WinApi.strcpy (y, 0, y, 1);
                  }
               // If there are still too many digits, the grouping places may hold digits; extra
               // counts those borrowed places. Example: 12345 in "N5", whose places are blank,
               // comma, blank, blank, fill, has iplc 4 and comc 1, so extra is 1 and all five
               // digits print.
               if (exp > cnt.iplc)
                  {
                  if (exp > cnt.iplc + cnt.comc)
                     {
                     // Too large: show it as overflow
                     if (cnt.iplc == 0 && h.token == PTOKP)
                        {
                        // A padded picture with no digit places is left all blank.
                        WinApi.memset (x, 0, ' ', h.width);
                        return;
                        }
                     // Otherwise every digit place, grouping places included, is filled from
                     // picvbuf's run of '#'.
                     WinApi.memset (picvbuf, 0, '#', picvbuf.length);
                     picvbuf[picvbuf.length-1] = 0;
                     y = picvbuf;
                     exp = cnt.iplc + cnt.comc;
                     }
                  extra = exp - cnt.iplc;
                  cnt.iplc += extra;
                  }
               // lead counts the integer places ahead of the first digit. zeros counts the zeros
               // printed between the decimal and the first digit when exp is negative.
               lead = cnt.iplc;
               if (exp > 0)
                  lead -= exp;
               else
                  zeros = -exp;
               // rnd indexes the first digit of y that no place shows; a digit of 5 or more there
               // rounds up. Example: 12.345 in "N9.2" has iplc 5, dplc 2 and lead 3, so rnd is 4,
               // the '5' rounds, y becomes "12350", and 12.35 prints.
               int rnd = cnt.iplc + cnt.dplc - lead - zeros;
               if (WinApi.strlen (y) <= rnd)
                  break;
               if (y[rnd] < '5')
                  break;
               /* round up, carrying into the higher digits */
               do
                  {
                  // Each rounded digit becomes '0' and the digit before it is raised; a raised '9'
                  // becomes ':', the character after '9', and carries on. A carry past the first
                  // digit puts a '1' in front, raises exp and restarts the round, because lead and
                  // rnd depend on exp. Example: 9.96 in "N5.1" carries to "1000" with exp 2 and
                  // prints 10.0.
                  y[rnd] = '0';
                  if (rnd == 0)
                     {
                     WinApi.memmove (y, 1, y, 0, WinApi.strlen (y));
                     y[0] = '1';
                     y[1] = '0';
                     exp++;
                     continue round;
                     }
                  rnd--;
                  y[rnd]++;
                  }
               while (y[rnd] == ':');
               break;
               } /* while */
            }
         else
            {
            // The text is cut at the decimal point, and its integer part is decoded as a time
            // serial.
            y[exp] = 0;
            Cla_abs2time (WinApi.atoi (y, 0), ltime);
            if (h.blnk &&
                ltime.ti_hour == 0 &&
                ltime.ti_min == 0 &&
                ltime.ti_sec == 0)
               {
               return;
               } /* BLANKFLAG */
            }
         }
      else
         {
         /* Get the Date */
         y[exp] = 0;
         // The integer part is decoded as a day serial. A serial out of range sets baddate, which
         // prints blanks in the number places.
         baddate = Cla_abs2date (WinApi.atoi (y, y_base), ldate) == ERR;
         // The month name is copied into buf only when the month decoded; otherwise buf stays
         // empty and month-name places print nothing.
         if (cnt.moc >= 3 && ldate.da_mon > 0)
            {
            WinApi.strcpy (buf, 0, ISFinfo.month[ldate.da_mon-1], 0);
            }
         if (h.blnk &&
             ldate.da_mon == 0 &&
             ldate.da_day == 0 &&
             ldate.da_year == 0)
            {
            return;
            } /* BLANKFLAG */
         }

      /* ***************************************************************/
      /* Now make the format                                           */
      /* ***************************************************************/
      dpt = 0;
      mpt = 0;
      if (h.token == PTOKK)
         lead = 0;
      inexp = false;
      pastdec = false;
      sx = 0;
      nheld = 0;
      for (int p = 0; p < h.width; p++)
         {
         char phold = place[p].phold;
         try
            {
            digit:
               {
               switch (phold)
                  {
                  case PLACECOMMA:
                     {
                     // A grouping place borrowed for an oversized number leaves the switch and is
                     // filled as a digit below.
                     if (extra != 0)
                        {
                        extra--;
                        break;
                        }
                     // Otherwise a grouping place prints its character only right after a digit.
                     // After a '*' fill it repeats the '*', and after a blank it stays blank.
                     // After a '-' or '(' the sign moves one place right, so it stays next to the
                     // digits.
                     char c = x[sx-1];
                     if (c != '(' && c != '-')
                        {
                        if (c == '*')
                           x[sx] = c;
                        else if (c >= '0' && c <= '9')
                           {
                           x[sx++] = place[p].c;
                           continue;
                           }
                        }
                     else
                        {
                        /* move the sign past the comma */
                        x[sx] = c;
                        x[sx-1] = ' ';
                        }
                     sx++;
                     continue;
                     }
                  // The decimal character always prints, and every later digit place counts as
                  // past the decimal.
                  case PLACEDECIMAL:
                     x[sx++] = place[p].c;
                     pastdec = true;
                     continue;
                  case PLACEFILL:
                  case PLACEBLANK:
                  case PLACEALPHA:
                  case PLACEUPPER:
                  case PLACELOWER:
                  case PLACEANY:
                     break digit;
                  // In a blank-led picture a minus sign is held back and written just before the
                  // first digit, so it sits next to the number. A positive value leaves a blank.
                  case PLACESIGN:
                     if (cnt.blank && neg)
                        {
                        held[nheld++] = place[p].c;
                        continue;
                        }
                     x[sx++] = neg ? place[p].c : ' ';
                     continue;
                  // Two-digit fields set val and w, the place value of the first digit, and jump
                  // to the catch block, which writes val over this place and the next. A bad date
                  // writes one blank per place instead.
                  case PLACEMONTH:
                     val = ldate.da_mon;
                     w = 10;
                     if (baddate)
                        {
                        x[sx++] = ' ';
                        continue;
                        }
                     throw new AssignException ("PLACEMONTH");
                  case PLACEDAY:
                     val = ldate.da_day;
                     w = 10;
                     if (baddate)
                        {
                        x[sx++] = ' ';
                        continue;
                        }
                     throw new AssignException ("PLACEDAY");
                  case PLACEYEAR:
                     // Four or more year places print the full year; fewer print its last two
                     // digits. Example: 1999 reduces to 999 and then to 99.
                     if (cnt.yrc >= 4)
                        {
                        val = ldate.da_year;
                        w = 1000;
                        }
                     else
                        {
                        val = ldate.da_year;
                        val -= val / 1000 * 1000;
                        val -= val / 100 * 100;
                        w = 10;
                        }
                     if (baddate)
                        {
                        x[sx++] = ' ';
                        continue;
                        }
                     throw new AssignException ("PLACEYEAR");
                  case PLACEMONTHA:
                     // Month-name places take the next letter of buf, upper-cased except in
                     // layouts 4 and 18. Once the name runs out, sx stays put, so later output
                     // moves left and a short name leaves no gap. Three-place layouts show only
                     // the first three letters.
                     if (buf[mpt] != 0)
                        {
                        if (date_val != 4 && date_val != 18)
                           {
                           x[sx++] = Character.toUpperCase (buf[mpt++]);
                           continue;
                           }
                        x[sx++] = buf[mpt++];
                        }
                     continue;
                  case PLACEHOUR:
                     // With an AM/PM place (timec 2) the hour becomes a 12-hour value: 0 shows as
                     // 12 and 13 to 23 drop 12, and ispm is set for hours 12 to 23. Example: hour
                     // 15 prints as 3 with the PM text. timec is cleared so this happens only
                     // once.
                     if (cnt.timec > 1)
                        {
                        /* 12 hour clock */
                        ispm = ltime.ti_hour >= 12 && ltime.ti_hour < 24;
                        if (ltime.ti_hour > 12)
                           ltime.ti_hour -= 12;
                        else if (ltime.ti_hour == 0)
                           ltime.ti_hour += 12;
                        cnt.timec = 0;
                        }
                     val = ltime.ti_hour;
                     w = 10;
                     throw new AssignException ("PLACEHOUR");
                  case PLACEMINUTE:
                     val = ltime.ti_min;
                     w = 10;
                     throw new AssignException ("PLACEMINUTE");
                  case PLACESECOND:
                     val = ltime.ti_sec;
                     w = 10;
                     throw new AssignException ("PLACEMINUTE");
                  case PLACEAMPM:
                     {
                     // The first letter of the AM or PM text is written here. Its second letter,
                     // or a blank, is stored as the next place's character, which is a constant
                     // and so prints next. This edits place, so the descriptor keeps that letter
                     // until the next call.
                     char [] ampm = ispm ? ISFinfo.pm : ISFinfo.am;
                     x[sx++] = ampm[0];
                     if (ampm[1] != 0)
                        {
                        place[p+1].c = ampm[1];
                        continue;
                        }
                     place[p+1].c = ' ';
                     continue;
                     }
                  // Every place after this belongs to the exponent, and the sign printed is that
                  // of expo.
                  case PLACESIGNE:
                     inexp = true;
                     x[sx++] = expo < 0 ? '-' : '+';
                     continue;
                  // A V decimal leaves the switch and is handled as a digit place.
                  case PLACEVDECIMAL:
                     break;
                  // Constants and separators print as stored, except in a blank-led picture before
                  // its first digit, where they are held and moved up to it, as with a leading
                  // '$'.
                  default:
                     if (cnt.blank)
                        {
                        held[nheld++] = place[p].c;
                        continue;
                        }
                     x[sx++] = place[p].c;
                     continue;
                  } // End switch
               // Reached from a borrowed grouping place or a V decimal. With no leading places
               // left, it takes the next digit directly from y.
               pastdec = true;
               if (lead == 0)
                  {
                  x[sx++] = y[dpt++];
                  continue;
                  }
               }

            boolean fromplace;
            // Leading places print their own character, such as '0' for a fill or '*' for a star
            // fill. In a blank-led picture, leading places other than fill digits are skipped and
            // stay blank.
            if (lead != 0)
               {
               lead--;
               if (cnt.blank && phold != PLACEFILL && phold != PLACEVDECIMAL)
                  {
                  sx++;
                  continue;
                  }
               fromplace = true;
               }
            else
               fromplace = false;
            // Held constants are written at sx in front of the first digit or fill place. They
            // take the positions their own places skipped, so the output keeps its width. Example:
            // 5 in "N$5" prints three blanks, then '$' and '5'.
            if (cnt.blank && nheld != 0 && (lead <= 1 || phold == PLACEFILL))
               {
               /* put the held constants in front of the first digit */
               held[nheld] = 0;
               WinApi.strcpy (x, sx, held, 0);
               sx += nheld;
               nheld = 0;
               }
            cnt.blank = false;
            if (fromplace)
               x[sx++] = place[p].c;
            else
               {
               // Ahead of the decimal, while exp is still negative, a '0' is printed and exp moves
               // up by one. After the decimal, the zeros counted earlier print before the digits
               // start.
               if (!pastdec)
                  {
                  if (exp++ < 0)
                     {
                     x[sx++] = '0';
                     continue;
                     }
                  }
               else if (zeros != 0)
                  {
                  x[sx++] = '0';
                  zeros--;
                  continue;
                  }
               // In the exponent, the first fill place starts writing the three-digit absolute
               // exponent through the catch block. Example: expo -5 prints '-' at the sign place
               // and then 005.
               if (inexp)
                  {
                  val = Math.abs (expo);
                  w = 100;
                  throw new AssignException ("PLACE.. FILL");
                  }
               // When y runs out, the place's own character prints, so fill places give trailing
               // '0's.
               char c = y[dpt] != 0 ? y[dpt++] : place[p].c;
               // A '0' on a blank place prints as a space when no digit comes before it and it
               // does not directly follow a grouping or decimal place; this suppresses leading
               // zeros.
               if (phold == PLACEBLANK && c == '0' && p != 0 && sx != 0 && !Character.isDigit (x[sx-1]))
                  {
                  char prev = place[p-1].phold;
                  if (prev != PLACECOMMA && prev != PLACEDECIMAL)
                     c = ' ';
                  }
               x[sx++] = c;
               }
            }
         catch (AssignException e)
            {
            /* write val digit by digit into the following places */
            boolean leading = true;
            while (true)
               {
               // AssignException jumps here to write val as w-digit text into this place and the
               // ones after it. A leading zero digit, but not the last digit, prints the place's
               // own character, so the fill or blank character shows instead. Example: month 7
               // with w = 10 on date1Places gives ' ' then '7'.
               int digit = val / w;
               leading = leading && digit == 0 && w > 1;
               x[sx++] = (char)(leading ? place[p].c : digit + '0');
               if (w <= 1)
                  break;
               // p advances with each digit written, so after the catch the for loop resumes at
               // the place after the last digit.
               p++;
               val -= digit * w;
               w /= 10;
               }
            }
         } /* for */

      return;

    }

 /**
  * Accepts day serials from 4 to dec3120.
  */
 int Cla_valabs (int date)
 {
   if (date < 4 || date > dec3120)
     return ERR;
   return OK;
 }

 /**
  * Converts a day serial to month, day and year. The fields are zeroed first, so a rejected serial
  * leaves 0/0/0, which FormatPict's blank flag treats as empty. It counts whole 1461-day blocks
  * from 1801, then whole 365-day years, sets February for the year found, and subtracts month
  * lengths. Example: serial 4 gives year 1801, month 1, day 1.
  */
 int Cla_abs2date (int val, date ptr_date)
 {
   int     found, i, yr;

   ptr_date.da_mon = 0;
   ptr_date.da_day = 0;
   ptr_date.da_year = 0;

   leap = false;
   if (Cla_valabs (val) == ERR)
     {
     return ERR;
     }
   if (val > dec3119)
     {
     val = val-3;
     }
   else
     {
     val = val-4;
     }

   /* years in leading 'chunks' */

   yr = (val/1461);
   yr = (yr*4);
   yr = (yr+1801);
   val = val % 1461;

   /* years in 1 year 'chunks' */

   if (val == 1460)
      {
      // A remainder of 1460 would divide into a fifth year, so it is mapped to day 365, the last
      // day of the block's fourth year, which is a leap year.
      yr = yr+3;
      val = 365;
      }
   else
      {
      yr = yr+(val/365);
      val = val % 365;
      }

   setfeb (yr);
   found = 0;

   // Month lengths are subtracted until val goes negative; adding that month's length back, plus
   // one, gives the 1-based day. Example: remainder 40 leaves 9 after January and goes negative in
   // February, giving month 2, day 10.
   for (i = 1; i <= 12; i++)
     {
     val = val-momax[i-1];
     if (val < 0 && found == 0)
        {
        found = 1;
        val   = val + momax[i-1] + 1;
        break;
        }
     }

   ptr_date.da_mon = (char)i;
   ptr_date.da_day = (char)val;
   ptr_date.da_year = (char)yr;

   return OK;
 }

 /**
  * Sets the shared February entry in momax, and leap, for year yr, counting every fourth year as
  * leap except 1900. A year below 100 is first widened by Cla_Intellidate.
  */
 void setfeb (int yr)
 {
 if (yr < 100)
     yr = Cla_Intellidate (yr);

 if (((yr % 4) == 0) &&
     (yr != 1900))
    {
    leap = true;
    momax[1] = 29;
    }
 else
    {
    leap = false;
    momax[1] = 28;
    }
   return;
 }


 /**
  * Uses a window of 80.
  */
 int Cla_Intellidate (int year)
    {
    return Cla_Intellidate (year, 80);
    }
 /**
  * Widens a two-digit year to a full year that lies from demarcation years before the current year
  * to 99-demarcation years after it. Years of 100 or more are returned unchanged. Example: with
  * demarcation 80 and the current year ending in 30, 95 first lands 65 years ahead, which is
  * beyond 19, so 100 is taken off and the result is 35 years back.
  */
 int Cla_Intellidate (int year, int demarcation)
    {
    int yy;
    int diff;

    if (year < 100)
       {
       // ldate is iddate itself, so getdate fills the stored field that later calls reuse.
       date ldate = iddate;

       if (IDinit == false)
          {
          getdate (ldate);
          IDinit = true;
          }

       yy = ldate.da_year % 100;
       diff = yy - year;
       year = ldate.da_year - diff;

       if (diff <= demarcation - 100)
          {
          year = year - 100;
          }
       else if (diff > demarcation)
          {
          year = year + 100;
          }
       } /* year < 100 */
    return year;
  }

 /**
  * Turns a time serial in hundredths of a second, where 1 is midnight, into hour, minute, second
  * and hundredths. Outside 1 to T115959 it zeroes all four fields and returns ERR. Example:
  * 4500001 gives 12:30:00.00.
  */
 int Cla_abs2time(long tabs,  time itime)
 {
 if (tabs < 1 || tabs > T115959)
     {
     itime.ti_hour = 0;
     itime.ti_min = 0;
     itime.ti_sec = 0;
     itime.ti_hund = 0;
     return ERR;
     } /* if */
  tabs = tabs-1;

  long tmp_int;

  tmp_int = tabs;
  itime.ti_hour = (char)(tmp_int / (60*60*100));
  tmp_int %= (60*60*100);
  itime.ti_min = (char)(tmp_int / (60*100));
  tmp_int %= (60*100);
  itime.ti_sec = (char)(tmp_int / 100);
  itime.ti_hund = (char)(tmp_int % 100);
  return OK;
 }

 /**
  * Fills ld with today's local date through java.util.Date, whose year counts from 1900 and month
  * from 0.
  */
 void getdate (date ld)
 {
   Date now = new Date ();
   ld.da_year =  (char)(now.getYear () + 1900);
   ld.da_mon  =  (char)(now.getMonth () + 1);
   ld.da_day  =  (char)now.getDate ();
 }
 /**
  * Fills td with the current local hour, minute and second; hundredths are set to 0.
  */
 void gettime (time td)
 {
   Date now = new Date ();
   td.ti_hour = (char)now.getHours ();
   td.ti_min = (char)now.getMinutes ();
   td.ti_sec = (char)now.getSeconds ();
   td.ti_hund = 0;
 }

}
