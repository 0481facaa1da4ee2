/*
 * Supplies the formatter base class with the algogol word separators, curly braces as block
 * markers and an empty default separator.
 */
package fr.elsavio.algoid.language;

import fr.elsavio.algoid.view.ide.SourceEditorTextView;
import fr.elsavio.algoid.view.ide.SyntaxFormatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Algogol syntax text formatter
 */
public class ALFormatter extends SyntaxFormatter {
    /**
     * A word ends at whitespace, a comma, a brace or a parenthesis.
     */
    private static final Set<Character> SEPARATORS = new HashSet<Character>(Arrays.asList(
            ' ', ',', '\n', '\t', '{', '}', '(', ')'));

    private static final String BLOCK_BEGIN = "{";
    private static final String BLOCK_END = "}";
    /**
     * The default separator is an empty string rather than a space.
     */
    private static final String DEFAULT_SEPARATOR = "";

    public ALFormatter(SourceEditorTextView text) {
        super(text);
    }

    @Override
    public Set<Character> getSeparators() {
        return SEPARATORS;
    }

    @Override
    public String getBlockBegin() {
        return BLOCK_BEGIN;
    }

    @Override
    public String getBlockEnd() {
        return BLOCK_END;
    }

    @Override
    public String getDefaultSeparator() {
        return DEFAULT_SEPARATOR;
    }
}
