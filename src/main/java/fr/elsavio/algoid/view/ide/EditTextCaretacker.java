/*
 * Keeps an undo and redo history for a source editor by listening to its text changes.
 * beforeTextChanged captures the text about to be replaced and onTextChanged the text that
 * replaced it, storing both with the start offset as a Memento. undo and redo replay the inverse
 * or forward replacement with the editor's instrumenting flag set, so the watcher does not record
 * them, then notify the listener of the changed range.
 */
package fr.elsavio.algoid.view.ide;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

public class EditTextCaretacker implements TextWatcher {

    /**
     * When the history exceeds this, the oldest entry is dropped.
     */
    public  static int HISTORY_MAX = 100;

    public interface TextInstrumentedListener {
        void onTextInstrumented(Editable s, int start, int end);
    }

    private CharSequence beforeChange;
    private CharSequence afterChange;
    private SourceEditorTextView editText;
    private ArrayList<Memento> history;
    private TextInstrumentedListener textInstrumentedListener;
    private boolean isFormating = false;

    /**
     * Index of the next entry to redo; entries below it can be undone.
     */
    private int position = 0;

    public EditTextCaretacker(SourceEditorTextView editText) {
        this.editText = editText;
        this.history = new ArrayList<Memento>();
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(!this.editText.isInstrumenting() && !isFormating){
            beforeChange = s.subSequence(start, start + count).toString().replace("\0", "");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!this.editText.isInstrumenting() && !isFormating){
            afterChange = s.subSequence(start, start + count).toString().replace("\0", "");
            add(new Memento(start, beforeChange, afterChange));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public TextInstrumentedListener getTextInstrumentedListener() {
        return textInstrumentedListener;
    }

    public void setTextInstrumentedListener(TextInstrumentedListener textInstrumentedListener) {
        this.textInstrumentedListener = textInstrumentedListener;
    }

    private void fireTextInstrumented(int start, int end){
        if (this.textInstrumentedListener != null){
            this.textInstrumentedListener.onTextInstrumented(editText.getEditableText(), start, end);
        }
    }

    private Memento getPrevious(){
        if (position == 0){
            return null;
        } else {
            position--;
            return history.get(position);
        }
    }

    private Memento getNext(){
        if (position == history.size()){
            return null;
        } else {
            Memento memento = history.get(position);
            position++;
            return memento;
        }
    }

    /**
     * A new edit drops any redo entries first; with three entries and position 1, entries 1 and 2
     * go, the new one is appended and position becomes 2.
     */
    private void add(Memento state){
        clearAllNext();
        history.add(state);
        if (history.size() > HISTORY_MAX){
            history.remove(0);
        }
        position = history.size();
    }

    public void clear(){
        history.clear();
        position = 0;
    }

    private void clearAllNext(){
        for (int i = history.size() - 1; i >= position; i--){
            history.remove(i);
        }
    }

    /**
     * Replaces the inserted text with the removed text; typing ab at offset 5 gives Memento 5,
     * empty, ab, so undo clears offsets 5 to 7 and puts the caret at 5. The end is clamped to the
     * current length.
     */
    public void undo(){
        Memento memento = getPrevious();
        if (memento != null) {
            Editable editable = this.editText.getText();
            int start = memento.getStart();
            int end = start + (memento.getAfter() != null ? memento.getAfter().length() : 0);
            if (end > editable.length()){
                end = editable.length();
            }
            this.editText.setInstrumenting(true);
            // The flag stays set only for this replace, so the listener call and caret move that
            // follow are not recorded.
            editable.replace(start, end, memento.getBefore());
            this.editText.setInstrumenting(false);
            fireTextInstrumented(start, start + memento.getBefore().length());
            this.editText.setSelection(start + (memento.getBefore() != null ? memento.getBefore().length() : 0));
        }
    }

    /**
     * Mirror of undo: replaces the removed text with the inserted text and places the caret after
     * it.
     */
    public void redo(){
        Memento memento = getNext();
        if (memento != null) {
            Editable editable = this.editText.getText();
            int start = memento.getStart();
            int end = start + (memento.getBefore() != null ? memento.getBefore().length() : 0);
            if (end > editable.length()){
                end = editable.length();
            }
            this.editText.setInstrumenting(true);
            editable.replace(start, end, memento.getAfter());
            this.editText.setInstrumenting(false);
            fireTextInstrumented(start, start + memento.getAfter().length());
            this.editText.setSelection(start + (memento.getAfter() != null ? memento.getAfter().length() : 0));
        }
    }

    private static class Memento {

        final int start;
        final CharSequence before;
        final CharSequence after;

        public Memento(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }

        public int getStart() {
            return start;
        }

        public CharSequence getBefore() {
            return before;
        }

        public CharSequence getAfter() {
            return after;
        }
    }
}
