package fr.elsavio.algoid.view.ide;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.MultiAutoCompleteTextView;

import fr.elsavio.algoid.tools.CharSequenceTools;

import java.util.Set;

/**
 * Splits the editor's text into words for completion, and indents it by block depth: the whole
 * text on format, each new line as the user types it.
 */
public abstract class SyntaxFormatter implements MultiAutoCompleteTextView.Tokenizer, TextWatcher {

    private SourceEditorTextView editor;

    /**
     * Start of the line the user has just opened with a new line, indented once the change is
     * done; -1 when none.
     */
    private int newLine = -1;

    public SyntaxFormatter(SourceEditorTextView editor) {
        this.editor = editor;
        this.editor.addTextChangedListener(this);
    }

    /**
     * Characters that end a word.
     */
    public abstract Set<Character> getSeparators();

    public abstract String getBlockBegin();

    public abstract String getBlockEnd();

    /**
     * Text added after a completed word.
     */
    public abstract String getDefaultSeparator();

    public SourceEditorTextView getEditor() {
        return editor;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !getSeparators().contains(text.charAt(i - 1))) {
            i--;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        while (i < text.length() && !getSeparators().contains(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text + getDefaultSeparator();
    }

    /**
     * @return the word around pos, empty when pos is between separators
     */
    public CharSequence getTokenAt(int pos) {
        Editable text = editor.getText();
        return text.subSequence(findTokenStart(text, pos), findTokenEnd(text, pos)).toString();
    }

    /**
     * Number of tabs for a line whose text (after its tabs) starts at textStart, depth blocks deep:
     * a line starting with the block end closes its block, so it is one level less.
     */
    private int indentation(CharSequence text, int textStart, int depth) {
        return CharSequenceTools.match(text, textStart, getBlockEnd()) ? depth - 1 : depth;
    }

    /**
     * Number of blocks begun and not ended in text between start and end.
     */
    private int depth(CharSequence text, int start, int end) {
        return CharSequenceTools.countSequenceIn(text, start, end, getBlockBegin())
                - CharSequenceTools.countSequenceIn(text, start, end, getBlockEnd());
    }

    /**
     * Replaces the leading tabs of every line by one tab per enclosing block. The editor is
     * instrumenting meanwhile, so the undo history and the new line indentation skip it; the caret
     * stays on its character.
     */
    public void format() {
        Editable text = editor.getText();
        editor.setInstrumenting(true);
        int depth = 0;
        int begin = 0;
        while (begin < text.length()) {
            int tabs = CharSequenceTools.countTab(text, begin);
            int indentation = Math.max(indentation(text, begin + tabs, depth), 0);
            if (indentation != tabs) {
                text.replace(begin, begin + tabs, CharSequenceTools.tabString(indentation));
            }
            int end = CharSequenceTools.findLineEnd(text, begin);
            depth += depth(text, begin, end);
            begin = end + 1;
        }
        editor.setInstrumenting(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count == 1 && s.charAt(start) == CharSequenceTools.RETURN_CHAR
                && !editor.isInserting() && !editor.isInstrumenting()) {
            newLine = start + 1;
        }
    }

    /**
     * Indents the new line once the text is consistent again; the tabs are an edit of their own
     * (recorded for undo, so the history's offsets stay right).
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (newLine >= 0) {
            int begin = newLine;
            newLine = -1;
            String tabs = CharSequenceTools.tabString(indentation(s, begin, depth(s, 0, begin)));
            if (tabs.length() > 0) {
                s.insert(begin, tabs);
            }
        }
    }
}
