package com.alnotia.wallet.decimal.input.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps an amount field to a money value: digits with at most two decimals.
 */
public class DecimalDigitsInputFilter implements InputFilter {

	private final Pattern pattern = Pattern.compile("[0-9]*(\\.[0-9]{0,2})?");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (pattern.matcher(result).matches()) {
			return null;
		}
		return "";
	}
}
