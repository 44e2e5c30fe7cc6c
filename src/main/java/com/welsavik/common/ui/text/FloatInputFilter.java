package com.welsavik.common.ui.text;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Implementation of InputFilter to define restricting the digits
 *
 */

public class FloatInputFilter implements InputFilter {

    public int digitsBeforeDecimal = 7;
    public int digitsAfterDecimal = 2;

    public FloatInputFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
        this.digitsBeforeDecimal = digitsBeforeDecimal;
        this.digitsAfterDecimal = digitsAfterDecimal;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning source keeps the edit as typed. Returning "" rejects the whole edit.
        CharSequence ret = source;

        int inputLength = end - start;
        if (inputLength == 0) {
            return ret;
        }

        SpannableStringBuilder inputBuilder = new SpannableStringBuilder(source, start, end);
        ret = inputBuilder;
        int destLength = dest.length();

        // get dot position in dest
        int dotPos = -1;
        // Only characters before dstart are scanned, so a dot after the insertion point is not
        // found here.
        for (int i = 0; i < dstart; i++) {
            char c = dest.charAt(i);
            if (c == '.') {
                dotPos = i;
                break;
            }
        }


        if( dotPos >= 0) {
            // dest already has a dot before the insertion point
            if( destLength - (dotPos+1) + inputLength > digitsAfterDecimal ||
                    inputBuilder.toString().indexOf('.') >= 0) {
                ret = "";
            }
        } else {
            // dest has no dot before the insertion point
            // limit the digits that would follow a dot in the input
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c == '.') {
                    int dotPos_in = i+1;
                    if( (end-dotPos_in) + (destLength-dend) > digitsAfterDecimal ||
                            dest.toString().indexOf('.', dend) >= 0) {
                        ret = "";
                        break;
                    }
                }
            }

            // without a dot in the input, limit the digits before the decimal point
            int dotAfter = dest.toString().indexOf('.', dend);
            int intLength = (dotAfter >= 0 ? dotAfter : destLength) - (dend - dstart);
            if( intLength + inputLength > digitsBeforeDecimal &&
                    inputBuilder.toString().indexOf('.') < 0) {
                ret = "";
            }
        }

        return ret;
    }
}
