/*
 * Parses strings to int or float, returning the caller's default for null, blank or unparsable
 * input.
 */
package com.custom.musi.util;

public class NumberConver {
	public static final int convertToInt(String value, int defaultValue) {
		int intValue = defaultValue;
		if (value == null || "".equals(value.trim())) {
			return intValue;
		}
		try {
			// Integer.valueOf rejects decimals and spaces, so "12.7" or " 5" fall to the Double
			// parse, giving 12 or 5; "abc" keeps the default.
			intValue = Integer.valueOf(value);
		} catch (Exception e) {
			try {
				Double doubleValue = Double.valueOf(value);
				intValue = doubleValue.intValue();
			} catch (Exception e1) {
			}
		}
		return intValue;
	}
	
	public static final float convertToFloat(String value, float defaultValue) {
		float floatValue = defaultValue;
		if (value == null || "".equals(value.trim())) {
			return floatValue;
		}
		try {
			// Float.valueOf accepts decimals and surrounding whitespace; on failure the default
			// stays in place.
			floatValue = Float.valueOf(value);
		} catch (Exception e) {
			try {
				floatValue = Float.valueOf(value).intValue();
			} catch (Exception e1) {
			}
		}
		return floatValue;
	}
}
