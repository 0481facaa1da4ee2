/*
 * Maps lexer tokens to editor colours. getColor finds the SynColors entry whose token type equals
 * the token's type and resolves its colour resource through the stored Android context, returning
 * 0 when no entry matches. The multi-line token set lists the comment delimiters and the string
 * quote.
 */
package fr.elsavio.algoid.language;

import android.content.Context;

import fr.elsavio.al.syntax.Syntax;
import fr.elsavio.algoid.R;
import fr.elsavio.algoid.view.ide.EditTextCaretacker;
import fr.elsavio.algoid.view.ide.SyntaxColorizer;
import fr.elsavio.algoid.view.ide.SyntaxFormatter;
import fr.elsavio.jasi.lexer.Token;
import fr.elsavio.jasi.lexer.TokenType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Algogol syntax colorizer
 */
public class ALColorizer extends SyntaxColorizer {
    /**
     * These are the block-comment opener and closer and the double quote, the tokens whose spans
     * can cross line breaks.
     */
    private static final Set<CharSequence> MULTI_LINE_TOKENS = new HashSet<CharSequence>(Arrays.asList(
            "/*",
            "*/",
            "\""
    ));

    private Context context;

    public ALColorizer(SyntaxFormatter text, EditTextCaretacker caretacker, Context context) {
        super(text, caretacker);
        this.context = context;
    }

    @Override
    public int getColor(Token token) {
        SynColors color = SynColors.valueOf(token.getType());
        // Unmatched token types fall back to DEFAULT and return 0 without touching the resources.
        return (color != SynColors.DEFAULT) ? color.getColor(context) : 0;
    }

    @Override
    public Set<CharSequence> getMultiLineTokens() {
        return MULTI_LINE_TOKENS;
    }

    /**
     * Enumeration of the colors used to display the syntax
     */
    public static enum SynColors {
        /**
         * DEFAULT holds a null token type and -1 rather than a resource id, so it serves only as
         * the fallback.
         */
        DEFAULT(null, -1),
        SYMBOL(TokenType.SYMBOL, R.color.synsymbol),
        IDENT(Syntax.IDENT, R.color.synident),
        COMMENT(Syntax.COMMENT, R.color.syncomment),
        KEYWORD(Syntax.KEYWORD, R.color.synkeyword),
        BOOLEAN(Syntax.BOOLEAN, R.color.synboolean),
        NUMBER(Syntax.NUMBER, R.color.synnumber),
        STRING(Syntax.STRING, R.color.synstring);

        private TokenType tokenType;
        private int colorId;

        private SynColors(TokenType tokenType, int color) {
            this.tokenType = tokenType;
            this.colorId = color;
        }

        public int getColorId() {
            return this.colorId;
        }

        public int getColor(Context context) {
            // DEFAULT is answered with 0 before any lookup, so its -1 id is never passed to
            // getColor on the resources.
            return equals(DEFAULT) ? 0 : context.getResources().getColor(colorId);
        }

        /**
         * Scans the entries in declaration order and returns the first whose token type equals the
         * given one. DEFAULT's null type never equals a real type, so it is returned only when
         * nothing else matches.
         */
        public static SynColors valueOf(TokenType tokenType) {
            SynColors res = DEFAULT;

            for (SynColors e : SynColors.values()) {
                if (tokenType.equals(e.tokenType)) {
                    res = e;
                    break;
                }
            }

            return res;
        }
    }
}
