/**
 * Splits a string into tokens at a separator character; a doubled separator stands for one literal
 * separator inside a token. nextToken moves a shared index forward, and countTokens runs it to the
 * end and then puts the index and buffer back.
 */
public class Tokenizer {
	private char[] carr;
	private int index;
	private String token_buf, str;
	private char separator;

	public Tokenizer(String str, char separator) {
		reset();
		this.separator = separator;
		this.str = str;
		carr = str.toCharArray();
	}

	public void reset() {
		token_buf = "";
		index = 0;
	}

	public int countTokens() {
		String savedBuf = token_buf;
		int savedIndex = index;
		int count = 0;

		// Counting uses up tokens, so the cursor is saved before this loop and restored after it.
		while (nextToken() != null)
			count++;

		index = savedIndex;
		token_buf = savedBuf;
		return count;
	}

	public String nextToken() {
		token_buf = "";
		while (true) {
			if (index >= carr.length)
				break;
			char chn = carr[index];
			if (chn != separator) {
				token_buf = token_buf + chn;
				index++;
			} else { // separator
				// to handle doubled separators look at next char
				if (index + 1 < carr.length)
					if (carr[index + 1] == separator) {
						// Example: with ',' the input a,,b,c yields "a,b" and then "c".
						token_buf = token_buf + chn;
						index += 2;
						continue;
					}
				// A single separator ends the token and is skipped, so a leading separator yields
				// an empty string rather than null.
				index++;
				return token_buf;
			}
		}
		// end of input: an empty remainder means there are no more tokens
		if (token_buf.equals("")) {
			return null;
		}
		return token_buf;
	}

	public int getPos() {
		return index;
	}
}
