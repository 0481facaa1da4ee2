/*
 * Static line-oriented scans over any CharSequence: finding the bounds of the line around a
 * position, locating a char, counting leading tabs, matching or counting a pattern at given
 * offsets, and building a run of tabs. None of them copy the text; all read it through charAt.
 */
package fr.elsavio.algoid.tools;

public class CharSequenceTools {

    public static final char RETURN_CHAR    = '\n';
    public static final char TAB_CHAR       = '\t';


    private CharSequenceTools() {}


    /**
     * Walks left from position-1 to the nearest '\n' and returns the index just after it, or 0 on
     * the first line; e.g. "ab\ncd" at 4 stops at index 2 and returns 3.
     */
    public static int findLineBegin(CharSequence s, int position) {
        int i = position - 1;
        while (i > -1 && s.charAt(i) != RETURN_CHAR) {
            i--;
        }
        return i + 1;
    }

    /**
     * Returns the index of the next '\n' at or after position, or s.length() on the last line, so
     * the result never includes the newline itself.
     */
    public static int findLineEnd(CharSequence s, int position) {
        int i = position;
        while (i < s.length() && s.charAt(i) != RETURN_CHAR) {
            i++;
        }
        if (i > s.length()) {
            i = s.length();
        }
        return i;
    }

    /**
     * Returns -1 when chr does not occur from fromPos to the end.
     */
    public static int findChar(CharSequence s, int fromPos, char chr) {
        int i = fromPos;
        while (i < s.length() && s.charAt(i) != chr) {
            i++;
        }
        if (i == s.length()) {
            i = -1;
        }
        return i;
    }

    public static int countTab(CharSequence s, int fromPos) {
        int result = 0;
        while (fromPos + result < s.length() && s.charAt(fromPos + result) == TAB_CHAR) {
            result++;
        }
        return result;
    }

    /**
     * False for a negative position or when c would run past the end of s, so charAt is never
     * called out of range; an empty c matches at any position from 0 to s.length().
     */
    public static boolean match(CharSequence s, int position, CharSequence c) {
        boolean result = false;
        if(position >= 0 && c.length() <= s.length() - position) {
            result = true;
            for(int i = 0 ; i < c.length() ; i++) {
                result = result && (c.charAt(i) == s.charAt(position + i));
                if(!result) break;
            }
        }
        return result;
    }

    /**
     * Counts start positions in [startPos, endPos) where pattern matches; a match may run past
     * endPos, and overlapping hits count separately: "aaa" with "aa" gives 2.
     */
    public static int countSequenceIn(CharSequence source, int startPos, int endPos, CharSequence pattern) {
        int result = 0;
        for(int i = startPos ; i < endPos ; i++) {
            if(match(source, i, pattern)) {
                result++;
            }
        }
        return result;
    }

    public static String tabString(int tabCount) {
        StringBuilder sb = new StringBuilder();
        while(sb.length() < tabCount) {
            sb.append(TAB_CHAR);
        }
        return sb.toString();
    }

}
