/**
 * Holds hour, minute, second and hundredths as chars, which toString prints as numbers.
 */
class time {

	char ti_hour, ti_min, ti_sec, ti_hund;

	public String toString() {
		return new StringBuffer().append("ti_hour=").append((int)ti_hour).append(", ti_min=").append((int)ti_min).append(", ti_sec=").append((int)ti_sec).append(", ti_hund=").append((int)ti_hund).toString();
	}
}
