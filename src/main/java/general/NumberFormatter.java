package general;

/**
 * Simple number to string conversion utility (static) functions.
 * 
 */
public class NumberFormatter {
	
	
	/**
	 * Convert double d into a decimal string truncated to places digits after
	 * the decimal point.
	 */
	public static String formatDecimal(double d, int places) {
		// Truncates without rounding. 2.679 with 2 places gives "2.67", and a shorter fraction is
		// kept whole.
		String str = d + "";
		// Very large and very small values print with an exponent, which truncation would drop.
		if (str.indexOf('E') != -1)
			str = java.math.BigDecimal.valueOf(d).toPlainString();
		int dotAt = str.indexOf(".");
		if (dotAt != -1) { // only truncate when there is a decimal point
			int afterWhat;
			if ((afterWhat = (dotAt + places + 1)) > str.length())
				afterWhat = str.length();
			str = str.substring(0, afterWhat);
		}

		return str;
	}

}
