package com.garrono.tusousou.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

/**
 * Filter for money and amount fields: only digits and one decimal point, no leading point, at
 * most POINTER_LENGTH digits after the point and no value above MAX_VALUE. The two statics are
 * read on each keystroke, so callers set them just before they give a field its filter.
 */
public class CashierInputFilter implements InputFilter {

    /** Largest value the field accepts. */
    public static int MAX_VALUE = Integer.MAX_VALUE;

    /** Digits allowed after the decimal point. */
    public static int POINTER_LENGTH = 2;

    private static final String POINTER = ".";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (end <= start) {
            // Deleting is always allowed.
            return null;
        }
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isDigit(c) && c != '.') {
                return "";
            }
        }
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.startsWith(POINTER)) {
            return "";
        }
        int pointIndex = result.indexOf(POINTER);
        if (pointIndex >= 0) {
            if (result.indexOf(POINTER, pointIndex + 1) >= 0) {
                return "";
            }
            if (result.length() - pointIndex - 1 > POINTER_LENGTH) {
                return "";
            }
        }
        BigDecimal value = new BigDecimal(result.endsWith(POINTER) ? result + "0" : result);
        if (value.compareTo(BigDecimal.valueOf(MAX_VALUE)) > 0) {
            return "";
        }
        return null;
    }
}
