/*
 * Parses numeric strings through shared DecimalFormat instances, returning zero when no number can
 * be read.
 */
package com.custom.musi.util;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberUtil {

	static DecimalFormat decimalFormat = new DecimalFormat("#0.000");

	static DecimalFormat decimalFormatPoint = new DecimalFormat("#0.0000");

	public static int formatInt(String str) {
		int decimalInt = 0;
		try {
			// parse reads the longest numeric prefix and ignores the rest, so "34.5" gives 34 and
			// "12abc" gives 12; a string starting with a non-digit throws ParseException and 0 is
			// returned.
			Number number = decimalFormat.parse(str);
			decimalInt = number.intValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return decimalInt;
	}

	public static float formatFloat(String str) {
		float floatValue = 0;
		try {
			Number number = decimalFormatPoint.parse(str);
			floatValue = number.floatValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return floatValue;
	}

	public static void main(String[] args) {
		String testInt = "12";
		String testFloat = "34.5";
		// Prints 12.0 and then 34.
		System.out.println(formatFloat(testInt));
		System.out.println(formatInt(testFloat));
	}
}
