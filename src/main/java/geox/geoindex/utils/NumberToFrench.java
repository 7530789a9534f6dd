package geox.geoindex.utils;

/**
 * Writes a whole number in French words, e.g. 1980 gives "mille neuf cent quatre-vingts".
 */
public class NumberToFrench {
	private static final String[] UNITS = { "zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf",
			"dix", "onze", "douze", "treize", "quatorze", "quinze", "seize" };
	/**
	 * 70s and 90s reuse soixante and quatre-vingt; below100 adds the dix to dix-neuf part.
	 */
	private static final String[] TENS = { "", "dix", "vingt", "trente", "quarante", "cinquante", "soixante", "soixante",
			"quatre-vingt", "quatre-vingt" };
	// 10^6, 10^9, ... (long scale)
	private static final String[] SCALES = { "million", "milliard", "billion", "billiard", "trillion" };

	public static String convert(long number) {
		if (number == 0) {
			return UNITS[0];
		}

		// groups of three digits, lowest first; abs per group also works for Long.MIN_VALUE
		int[] groups = new int[7];
		long n = number;

		for (int i = 0; n != 0; i++) {
			groups[i] = (int) Math.abs(n % 1000);
			n /= 1000;
		}

		StringBuffer buffer = new StringBuffer(number < 0 ? "moins" : "");

		for (int i = groups.length - 1; i >= 0; i--) {
			int g = groups[i];

			if (g == 0) {
				continue;
			}

			String words;

			if (i == 0) {
				words = below1000(g, true);
			} else if (i == 1) {
				// "mille" is invariable and takes no "un"; cent and vingt before it take no s
				words = (g == 1) ? "mille" : below1000(g, false) + " mille";
			} else {
				// Group 2 is million, 3 milliard, and so on up to group 6, trillion. The noun
				// takes an s above one, so 2000000 gives deux millions.
				words = below1000(g, true) + " " + SCALES[i - 2] + (g > 1 ? "s" : "");
			}

			buffer.append(buffer.length() > 0 ? " " : "").append(words);
		}

		return buffer.toString();
	}

	/**
	 * @param isPlural	whether "cent" and "quatre-vingt" may take their plural s (not before "mille")
	 */
	private static String below1000(int n, boolean isPlural) {
		int hundreds = n / 100;
		int rest = n % 100;
		String s = "";

		if (hundreds > 0) {
			// Cent takes no "un". Cents appears only for 200, 300 and so on with nothing after, so
			// 200 gives deux cents and 201 gives deux cent un.
			s = (hundreds == 1) ? "cent" : UNITS[hundreds] + " cent";

			if (hundreds > 1 && rest == 0 && isPlural) {
				s += "s";
			}
		}

		if (rest > 0) {
			String r = below100(rest);

			// Only exactly 80 takes the s: quatre-vingts, but quatre-vingt-un.
			if (rest == 80 && isPlural) {
				r += "s";
			}

			s += (s.length() > 0 ? " " : "") + r;
		}

		return s;
	}

	private static String below100(int n) {
		// 0-16 have their own words; 17-19 are dix-sept to dix-neuf.
		if (n <= 16) {
			return UNITS[n];
		} else if (n < 20) {
			return "dix-" + UNITS[n - 10];
		}

		int tens = n / 10;
		int unit = n % 10;

		if (tens == 7 || tens == 9) {
			// soixante-dix ... soixante-dix-neuf, quatre-vingt-dix ... quatre-vingt-dix-neuf
			return TENS[tens] + ((tens == 7 && unit == 1) ? " et " : "-") + below100(10 + unit);
		} else if (unit == 0) {
			return TENS[tens];
		} else if (unit == 1 && tens != 8) {
			// vingt et un through soixante et un; quatre-vingt-un takes no "et".
			return TENS[tens] + " et un";
		} else {
			return TENS[tens] + "-" + UNITS[unit];
		}
	}
}
