/*
 * Caps a text field's length by refusing edits once the existing text reaches the limit; it never
 * looks at which characters are typed.
 */
package com.welsavik.common.ui.text;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Implementation of InputFilter to define restricting the digits
 * to less than digits
 */
public class IntegerInputFilter implements InputFilter {

    public int digits = 9;

    public IntegerInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions arrive with an empty source and always pass.
        if (end - start == 0) {
            return source;
        }

        // Uses the length before the edit: with digits 9, any insertion into 9 characters is
        // refused, even one that replaces a selection.
        if (dest.length() >= digits) {
            return "";
        }

        SpannableStringBuilder inputBuilder = new SpannableStringBuilder(source, start, end);
        return inputBuilder;
    }

}
