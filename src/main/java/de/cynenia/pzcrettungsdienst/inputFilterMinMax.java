/*
 * Android input filter that checks each edit against an inclusive whole-number range, which is
 * fixed when the filter is built.
 */
package de.cynenia.pzcrettungsdienst;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the field's resulting text is a whole number from min to max. An
 * emptied field is accepted too, so a typed value can be cleared; any other edit is rejected and
 * the field keeps its text.
 */
public class inputFilterMinMax implements InputFilter {
    private final int min;
    private final int max;

    public inputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the edit into the current text so the value the field would hold can be tested.
        // For example, with a range of 1 to 31, appending "2" to "3" gives "32", which fails.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number
        }
        // Returning the replaced span keeps the old text; for an insertion that span is empty, so
        // nothing is added.
        return dest.subSequence(dstart, dend);
    }
}
