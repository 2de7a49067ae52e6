/*
 * Accepts or rejects each edit to a text field by checking the text it would produce against a
 * decimal pattern with limited digits before and after the point. Returning an empty string drops
 * the edit, and null keeps it.
 */
package com.ixrilin.wishbeen.common.view.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {
    public Pattern mPattern;

    public DecimalDigitsInputFilter(int beforeDigits, int afterDigits) {
        // With 3 and 2, the text "12.34", ".5", "." and "" match, while "1234" and "12.345" fail.
        mPattern = Pattern.compile("[0-9]{0," + beforeDigits + "}+((\\.[0-9]{0,"
                + afterDigits + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // Rebuilds the full text as it would read after the edit: the kept prefix, the new
        // characters, then the kept suffix.
        String s = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // input containing a comma is accepted unchanged
        if (s.indexOf(",") > 0) {
            return null;
        }
        Matcher matcher = mPattern.matcher(s);
        if (!matcher.matches()) {
            return "";
        }
        return null;
    }
}
