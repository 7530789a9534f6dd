/*
 * Spells out a whole amount as words in English or Arabic, followed by the currency noun. The
 * constructor stores the amount and currency in static fields, so both convert methods read
 * whatever the latest construction set; before any construction they use zero and AED. Each
 * converter splits the long value into base-1000 groups with getGroups and walks them from highest
 * to lowest. It spells each group with its below-1000 helper, adds the scale word for that group's
 * position, and then picks the noun form from the amount.
 */
package geox.geoindex.utils;

import java.math.BigDecimal;

/**
 * Writes an amount in words, in English or in Arabic, followed by the currency. The constructor
 * sets the amount and the currency that the static convert methods read; only the whole part is
 * written.
 */
public class NumberToArabic {
	/**
	 * The index equals the value for 0-19, so any remainder below 20 is looked up directly.
	 */
	private static final String[] EN_UNITS = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
			"ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };
	/**
	 * Indexed by the tens digit; slots 0 and 1 stay empty because values below 20 come from
	 * EN_UNITS.
	 */
	private static final String[] EN_TENS = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };
	/**
	 * Indexed by group position from getGroups, 0 having no word; seven entries match the seven
	 * groups a long can fill.
	 */
	private static final String[] EN_SCALES = { "", "thousand", "million", "billion", "trillion", "quadrillion", "quintillion" };

	// the forms used with a masculine counted noun
	private static final String[] AR_UNITS = { "صفر", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة", "سبعة", "ثمانية", "تسعة", "عشرة" };
	private static final String[] AR_TENS = { "", "عشرة", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون", "سبعون", "ثمانون", "تسعون" };
	private static final String[] AR_HUNDREDS = { "", "مائة", "مئتان", "ثلاثمائة", "أربعمائة", "خمسمائة", "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة" };
	// singular, dual, plural (3-10)
	private static final String[][] AR_SCALES = {
			{ "", "", "" },
			{ "ألف", "ألفان", "آلاف" },
			{ "مليون", "مليونان", "ملايين" },
			{ "مليار", "ملياران", "مليارات" },
			{ "تريليون", "تريليونان", "تريليونات" },
			{ "كوادريليون", "كوادريليونان", "كوادريليونات" },
			{ "كوينتليون", "كوينتليونان", "كوينتليونات" } };

	/**
	 * Shared by every instance and both converters; each construction overwrites it, so callers
	 * building instances in turn all see only the last amount.
	 */
	private static BigDecimal number = BigDecimal.ZERO;
	private static Currency currency = Currency.AED;

	public enum Currency {
		/**
		 * The six strings fill the fields in declaration order, so any further constant must
		 * supply all six forms.
		 */
		AED("UAE dirham", "UAE dirhams", "درهم إماراتي", "درهمان إماراتيان", "دراهم إماراتية", "درهماً إماراتياً");

		private final String englishSingular;
		private final String englishPlural;
		private final String arabicSingular;
		private final String arabicDual;
		private final String arabicPlural;
		private final String arabicAccusative;

		private Currency(String englishSingular, String englishPlural, String arabicSingular, String arabicDual,
				String arabicPlural, String arabicAccusative) {
			this.englishSingular = englishSingular;
			this.englishPlural = englishPlural;
			this.arabicSingular = arabicSingular;
			this.arabicDual = arabicDual;
			this.arabicPlural = arabicPlural;
			this.arabicAccusative = arabicAccusative;
		}
	}

	/**
	 * Writes the static fields rather than instance state; the object holds nothing itself and
	 * only sets up the next convert call.
	 */
	public NumberToArabic(BigDecimal number, Currency currency) {
		NumberToArabic.number = number;
		NumberToArabic.currency = currency;
	}

	/**
	 * E.g. 1234 gives "one thousand two hundred thirty-four UAE dirhams".
	 */
	public static String convertToEnglish() {
		// BigDecimal.longValue drops the fraction, so 1.99 becomes 1 and yields "one UAE dirham".
		long n = number.longValue();
		int[] groups = getGroups(n);
		StringBuffer buffer = new StringBuffer(n < 0 ? "minus" : "");

		for (int i = groups.length - 1; i >= 0; i--) {
			// Zero groups are skipped, so 1000005 prints no thousands; the second test lets the
			// amount 0 print "zero" from group 0.
			if (groups[i] > 0 || (n == 0 && i == 0)) {
				buffer.append(buffer.length() > 0 ? " " : "").append(englishBelow1000(groups[i]));

				if (i > 0) {
					buffer.append(" ").append(EN_SCALES[i]);
				}
			}
		}

		// Only 1 and -1 take the singular; 0 and every other amount take the plural.
		return buffer.toString() + " " + (Math.abs(n) == 1 ? currency.englishSingular : currency.englishPlural);
	}

	/**
	 * E.g. 1234 gives "ألف ومئتان وأربعة وثلاثون درهماً إماراتياً".
	 */
	public static String convertToArabic() {
		long n = number.longValue();
		int[] groups = getGroups(n);
		StringBuffer buffer = new StringBuffer(n < 0 ? "سالب " : "");
		String words = "";

		// Zero has no nonzero group, so the loop adds nothing and the zero word must be set here.
		if (n == 0) {
			words = AR_UNITS[0];
		}

		for (int i = groups.length - 1; i >= 0; i--) {
			int g = groups[i];

			if (g == 0) {
				continue;
			}

			String w;

			if (i == 0) {
				w = arabicBelow1000(g);
			} else if (g == 1) {
				w = AR_SCALES[i][0];
			} else if (g == 2) {
				w = AR_SCALES[i][1];
			} else if (g <= 10) {
				w = arabicBelow1000(g) + " " + AR_SCALES[i][2];
			} else {
				w = arabicBelow1000(g) + " " + AR_SCALES[i][0];
			}

			// Groups are joined by a space and the conjunction; for 1234, group 1 gives the
			// thousand word and group 0 the words for 234.
			words += (words.length() > 0 ? " و" : "") + w;
		}

		buffer.append(words);

		// the counted noun: 1 and 2 singular and dual, 3-10 plural, 11-99 accusative, else genitive
		long abs = Math.abs(n);
		// Only the last two digits choose plural or accusative, so 1234 uses 34 and gets the
		// accusative, while 100 has 0 and falls to the singular.
		long rest = abs % 100;
		String noun;

		// The dual applies only when the whole amount is 2, so 102 reaches the singular branch.
		if (abs == 2) {
			noun = currency.arabicDual;
		} else if (rest >= 3 && rest <= 10) {
			noun = currency.arabicPlural;
		} else if (rest >= 11) {
			noun = currency.arabicAccusative;
		} else {
			noun = currency.arabicSingular;
		}

		return buffer.toString() + " " + noun;
	}

	/**
	 * Groups of three digits, lowest first.
	 */
	private static int[] getGroups(long n) {
		// Seven slots cover the 19 digits of any long; higher slots that stay 0 are skipped by
		// both callers.
		int[] groups = new int[7];

		for (int i = 0; n != 0; i++) {
			// The remainder keeps the sign of n and lies within ±999, so abs after % gives
			// positive groups for any negative amount, Long.MIN_VALUE included; 1234 gives 234,
			// then 1.
			groups[i] = (int) Math.abs(n % 1000);
			n /= 1000;
		}

		return groups;
	}

	private static String englishBelow1000(int n) {
		int hundreds = n / 100;
		int rest = n % 100;
		String s = (hundreds > 0) ? EN_UNITS[hundreds] + " hundred" : "";

		// A zero remainder is skipped, so 200 gives "two hundred", while an n of 0 still yields
		// "zero".
		if (rest > 0 || n == 0) {
			String r;

			if (rest < 20) {
				r = EN_UNITS[rest];
			} else {
				// 34 gives tens 3 and unit 4, "thirty-four"; a round 30 has no hyphen part.
				r = EN_TENS[rest / 10] + ((rest % 10 > 0) ? "-" + EN_UNITS[rest % 10] : "");
			}

			s += (s.length() > 0 ? " " : "") + r;
		}

		return s;
	}

	private static String arabicBelow1000(int n) {
		int hundreds = n / 100;
		int rest = n % 100;
		// Stays empty when the last two digits are 0, so 300 returns the hundreds word alone and 0
		// returns an empty string.
		String r = "";

		if (rest > 0 && rest <= 10) {
			r = AR_UNITS[rest];
		} else if (rest == 11) {
			r = "أحد عشر";
		} else if (rest == 12) {
			r = "اثنا عشر";
		} else if (rest > 12 && rest < 20) {
			// For 13-19 the unit word for rest-10 is followed by the ten word, e.g. 15 uses the
			// five word.
			r = AR_UNITS[rest - 10] + " عشر";
		} else if (rest >= 20) {
			// The unit comes first, then the conjunction, then the tens word, so 34 gives four and
			// then thirty; round tens give the tens word alone.
			r = (rest % 10 > 0 ? AR_UNITS[rest % 10] + " و" : "") + AR_TENS[rest / 10];
		}

		if (hundreds > 0) {
			// Hundreds come first and are joined to the remainder with the conjunction.
			return AR_HUNDREDS[hundreds] + (r.length() > 0 ? " و" + r : "");
		}

		return r;
	}
}
