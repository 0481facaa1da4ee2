package fr.elsavio.algoid.tools;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public abstract class AllowedCharInputFilter implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Works on a copy of the source's start..end range and deletes rejected chars in place; the
        // index only advances on a kept char so the next char is not skipped.
        SpannableStringBuilder res = new SpannableStringBuilder(source, start, end);
        for (int i = 0; i < res.length(); ) {
            char c = res.charAt(i);
            if (isAllowed(c)) {
                i++;
            } else {
                res.delete(i, i + 1);
            }
        }
        return res;
    }

    /**
     * Decides per character whether it may be typed; rejected characters are dropped, not
     * replaced.
     */
    protected abstract boolean isAllowed(char c);


    public static class FileNameInputFilter extends AllowedCharInputFilter {

        @Override
        protected boolean isAllowed(char c) {
            // Only ASCII letters, digits, space, hyphen and underscore pass.
            return (('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ' ' == c || '-' == c || '_' == c);
        }
    }
}
