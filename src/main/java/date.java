/**
 * Holds a year as an int and the day and month as chars, which toString prints as numbers.
 */
class date {

	int da_year;
	char da_day, da_mon;

	public String toString() {
		return new StringBuffer().append("da_year=").append(da_year).append(", da_day=").append((int)da_day).append(", da_mon=").append((int)da_mon).toString();
	}
}
