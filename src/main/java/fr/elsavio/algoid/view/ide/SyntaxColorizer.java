package fr.elsavio.algoid.view.ide;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import fr.elsavio.al.syntax.Syntax;
import fr.elsavio.algoid.tools.CharSequenceTools;
import fr.elsavio.jasi.lexer.Token;

import java.util.Set;

/**
 * Colours the editor's tokens as the text changes: the changed lines of a user edit, the range an
 * undo or redo reports, and the whole text when a change touches a token that can span several
 * lines (a comment or string delimiter) or after forceNext.
 */
public abstract class SyntaxColorizer implements TextWatcher, EditTextCaretacker.TextInstrumentedListener {

    private SourceEditorTextView editor;
    private Syntax syntax;

    /**
     * The next colouring covers the whole text.
     */
    private boolean whole = false;

    public SyntaxColorizer(SyntaxFormatter formatter, EditTextCaretacker caretacker) {
        this.editor = formatter.getEditor();
        this.syntax = new Syntax();
        this.syntax.initalize();
        this.editor.addTextChangedListener(this);
        caretacker.setTextInstrumentedListener(this);
    }

    /**
     * @return the token's colour, 0 for none
     */
    public abstract int getColor(Token token);

    /**
     * Tokens whose change may recolour text beyond its own lines.
     */
    public abstract Set<CharSequence> getMultiLineTokens();

    /**
     * The next change recolours the whole text.
     */
    public void forceNext() {
        whole = true;
    }

    /**
     * True when a multi-line token lies in text between start and end, or across either end (so
     * typing the '*' of a '/*' counts).
     */
    private boolean touchesMultiLineToken(CharSequence text, int start, int end) {
        for (CharSequence token : getMultiLineTokens()) {
            int from = Math.max(start - token.length() + 1, 0);
            int to = Math.min(end + token.length() - 1, text.length());
            if (CharSequenceTools.countSequenceIn(text, from, to, token) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked for every change, undo and redo included (their range is coloured later, when the
     * caretacker reports it).
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        whole |= touchesMultiLineToken(s, start, start + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        whole |= touchesMultiLineToken(s, start, start + count);
        if (!editor.isInstrumenting()) {
            colorize(editor.getText(), start, start + count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextInstrumented(Editable s, int start, int end) {
        colorize(s, start, end);
    }

    /**
     * Recolours the lines from start to end, or the whole text. The whole text is lexed, since a
     * line alone does not tell whether it lies in a comment.
     */
    private void colorize(Editable text, int start, int end) {
        if (whole) {
            start = 0;
            end = text.length();
            whole = false;
        } else {
            start = CharSequenceTools.findLineBegin(text, start);
            end = CharSequenceTools.findLineEnd(text, end);
        }
        for (ForegroundColorSpan span : text.getSpans(start, end, ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        for (Token token : syntax.tokenize(text)) {
            int tokenEnd = token.getPos() + token.getText().length();
            if (token.getPos() <= end && tokenEnd >= start) {
                int color = getColor(token);
                if (color != 0) {
                    text.setSpan(new ForegroundColorSpan(color), token.getPos(), tokenEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
