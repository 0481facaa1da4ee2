package fr.elsavio.algoid.view.ide;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import fr.elsavio.algoid.tools.CharSequenceTools;

import java.util.Set;
import java.util.TreeSet;

/**
 * The source code editor: snippet insertion, marked lines (error, running line, breakpoints),
 * selection growing and clipboard. Lines are 0-based indexes of the text's '\n'-separated lines.
 */
public class SourceEditorTextView extends MultiAutoCompleteTextView {

    public interface BreakpointsChangedListener {
        void breakpointChanged(View view, Set<Integer> breakpoints);
    }

    /**
     * Translucent bands drawn behind the marked lines, so the text stays readable over them.
     */
    private static final int BREAKPOINT_COLOR = 0x600000FF;
    private static final int HIGHLIGHT_COLOR = 0x6000C000;
    private static final int ERROR_COLOR = 0x80FF0000;
    private static final int NO_LINE = -1;

    private boolean inserting = false;
    private boolean instrumenting = false;
    private int errorLine = NO_LINE;
    private int highlightLine = NO_LINE;
    private Set<Integer> breakpoints = new TreeSet<Integer>();
    private BreakpointsChangedListener breakpointsChangedListener;
    private final Paint paint = new Paint();

    public SourceEditorTextView(Context context) {
        super(context);
    }

    public SourceEditorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SourceEditorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the selection with code less its first '\0', and puts the caret where that '\0' was
     * (at the end of the code when it has none).
     */
    public void insert(CharSequence code) {
        String text = code.toString();
        int mark = text.indexOf('\0');
        if (mark < 0) {
            mark = text.length();
        } else {
            text = text.substring(0, mark) + text.substring(mark + 1);
        }
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        getText().replace(start, Math.max(getSelectionStart(), getSelectionEnd()), text);
        setSelection(start + mark);
    }

    /**
     * True while the application puts code in (help examples), so it is not auto-indented.
     */
    public boolean isInserting() {
        return inserting;
    }

    public void setInserting(boolean inserting) {
        this.inserting = inserting;
    }

    /**
     * True while undo, redo or format change the text: those changes are not user edits.
     */
    public boolean isInstrumenting() {
        return instrumenting;
    }

    public void setInstrumenting(boolean instrumenting) {
        this.instrumenting = instrumenting;
    }

    /**
     * @return the 0-based line holding the character offset pos
     */
    public int getLineNumber(int pos) {
        return CharSequenceTools.countSequenceIn(getText(), 0, pos, String.valueOf(CharSequenceTools.RETURN_CHAR));
    }

    public void setErrorLine(int line) {
        errorLine = line;
        invalidate();
    }

    public void clearErrorLine() {
        setErrorLine(NO_LINE);
    }

    /**
     * Marks the running line (debugger, step by step).
     */
    public void setHighlightLine(int line) {
        highlightLine = line;
        invalidate();
    }

    public int getHighlightLine() {
        return highlightLine;
    }

    public void clearHighlight() {
        setHighlightLine(NO_LINE);
    }

    /**
     * Keeps a copy, without notifying the listener.
     */
    public void setBreakpoints(Set<Integer> breakpoints) {
        this.breakpoints = new TreeSet<Integer>(breakpoints);
        invalidate();
    }

    /**
     * @return a copy of the breakpoint lines
     */
    public Set<Integer> getBreakpoints() {
        return new TreeSet<Integer>(breakpoints);
    }

    public void toggleBreakpoint(int line) {
        if (!breakpoints.remove(line)) {
            breakpoints.add(line);
        }
        fireBreakpointsChanged();
    }

    public void clearBreakpoints() {
        breakpoints.clear();
        fireBreakpointsChanged();
    }

    public void setOnBreakpointsChangedListener(BreakpointsChangedListener listener) {
        this.breakpointsChangedListener = listener;
    }

    private void fireBreakpointsChanged() {
        invalidate();
        if (breakpointsChangedListener != null) {
            breakpointsChangedListener.breakpointChanged(this, getBreakpoints());
        }
    }

    /**
     * Fills a band behind each marked line before the text is drawn; the error line is drawn last,
     * over the others.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (int line : breakpoints) {
            drawLineBand(canvas, line, BREAKPOINT_COLOR);
        }
        drawLineBand(canvas, highlightLine, HIGHLIGHT_COLOR);
        drawLineBand(canvas, errorLine, ERROR_COLOR);
        super.onDraw(canvas);
    }

    /**
     * A line wrapped on the screen gets its band over all of its screen lines; a line past the end
     * of the text (or NO_LINE) gets none.
     */
    private void drawLineBand(Canvas canvas, int line, int color) {
        if (line < 0) {
            return;
        }
        CharSequence text = getText();
        int begin = 0;
        for (int i = 0; i < line; i++) {
            begin = CharSequenceTools.findChar(text, begin, CharSequenceTools.RETURN_CHAR) + 1;
            if (begin == 0) {
                return;
            }
        }
        Layout layout = getLayout();
        int end = CharSequenceTools.findLineEnd(text, begin);
        int top = layout.getLineTop(layout.getLineForOffset(begin)) + getTotalPaddingTop();
        int bottom = layout.getLineBottom(layout.getLineForOffset(end)) + getTotalPaddingTop();
        paint.setColor(color);
        canvas.drawRect(getScrollX(), top, getScrollX() + getWidth(), bottom, paint);
    }

    /**
     * Selects the word at the selection, then its line, then the whole text.
     */
    public void growSelection() {
        CharSequence text = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        int newStart = start;
        int newEnd = end;
        while (newStart > 0 && isWordChar(text.charAt(newStart - 1))) {
            newStart--;
        }
        while (newEnd < text.length() && isWordChar(text.charAt(newEnd))) {
            newEnd++;
        }
        if (newStart == start && newEnd == end) {
            newStart = CharSequenceTools.findLineBegin(text, start);
            newEnd = CharSequenceTools.findLineEnd(text, end);
            if (newStart == start && newEnd == end) {
                newStart = 0;
                newEnd = text.length();
            }
        }
        setSelection(newStart, newEnd);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Selects the lines of the selection, then each call adds the next line.
     */
    public void growLineSelection() {
        CharSequence text = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        int newStart = CharSequenceTools.findLineBegin(text, start);
        int newEnd = CharSequenceTools.findLineEnd(text, end);
        if (newStart == start && newEnd == end && newEnd < text.length()) {
            newEnd = CharSequenceTools.findLineEnd(text, newEnd + 1);
        }
        setSelection(newStart, newEnd);
    }

    private ClipboardManager getClipboard() {
        return (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Puts the selected text, without its colours, on the clipboard.
     */
    public void copyToClipBoard() {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        getClipboard().setPrimaryClip(ClipData.newPlainText("code", getText().subSequence(start, end).toString()));
    }

    public void cutToClipBoard() {
        copyToClipBoard();
        getText().delete(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()));
    }

    /**
     * Replaces the selection with the clipboard's text, the caret after it; nothing when the
     * clipboard is empty.
     */
    public void pastClipBoard() {
        ClipData clip = getClipboard().getPrimaryClip();
        if (clip != null) {
            CharSequence text = clip.getItemAt(0).coerceToText(getContext());
            int start = Math.min(getSelectionStart(), getSelectionEnd());
            getText().replace(start, Math.max(getSelectionStart(), getSelectionEnd()), text);
            setSelection(start + text.length());
        }
    }
}
