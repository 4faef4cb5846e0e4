package com.fr.parser;

import com.fr.third.antlr.ANTLRException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a formula into tokens: numbers, strings, names (also $params and cells), operators and punctuation.
 */
public class FRLexer {
    /**
     * The kind sits at index 0 of each token as a boxed Integer; FRParser casts it back.
     */
    static final int NUM = 0, STR = 1, NAME = 2, OP = 3, EOF = 4;

    private final List<Object[]> tokens = new ArrayList<Object[]>();
    private final String text;

    /**
     * The whole reader is read here, once; an IOException becomes an unchecked
     * IllegalStateException. The reader is not closed.
     */
    public FRLexer(Reader reader) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int c; (c = reader.read()) != -1; ) {
                sb.append((char) c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.text = sb.toString();
    }

    /**
     * The tokens as {kind, text}; the last is EOF.
     */
    List<Object[]> tokens() throws ANTLRException {
        // Tokens are made once and kept; later calls return the same list. Even empty text gives
        // one EOF token, so the list is never empty after the first call.
        if (!tokens.isEmpty()) {
            return tokens;
        }
        String s = text;
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A leading dot starts a number only before a digit, so ".5" is a number and a lone
            // "." is rejected below. Digits and dots are taken greedily, so "1.2.3" is one token
            // that the parser then rejects.
            if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                    i++;
                }
                // An exponent is taken only when a digit, or a sign and then a digit, follows the
                // e: "1.5e+3" is one number, while "2e" is the number "2" followed by the name
                // "e".
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E') && i + 1 < n
                        && (Character.isDigit(s.charAt(i + 1)) || (i + 2 < n && "+-".indexOf(s.charAt(i + 1)) >= 0 && Character.isDigit(s.charAt(i + 2))))) {
                    // Steps over the e and either the sign or the first exponent digit.
                    i += 2;
                    while (i < n && Character.isDigit(s.charAt(i))) {
                        i++;
                    }
                }
                add(NUM, s.substring(start, i));
            } else if (c == '"' || c == '\'') {
                // a quote written twice inside the string stands for one
                StringBuilder sb = new StringBuilder();
                int j = i + 1;
                while (true) {
                    // Example: 'it''s' gives the string it's.
                    int end = s.indexOf(c, j);
                    if (end < 0) {
                        throw new ANTLRException("Unclosed string at " + i + ": " + s);
                    }
                    sb.append(s, j, end);
                    if (end + 1 < n && s.charAt(end + 1) == c) {
                        sb.append(c);
                        j = end + 2;
                    } else {
                        i = end + 1;
                        break;
                    }
                }
                add(STR, sb.toString());
            } else if (c == '$' || c == '_' || Character.isLetter(c)) {
                i++;
                // After the first character a name may also hold '.', '$' and digits, so "a.b" and
                // "A$1" are each one token.
                while (i < n && (s.charAt(i) == '$' || s.charAt(i) == '_' || s.charAt(i) == '.' || Character.isLetterOrDigit(s.charAt(i)))) {
                    i++;
                }
                add(NAME, s.substring(start, i));
            } else {
                // Two-character operators are tried first, so "<=" is not read as "<" and then
                // "=", nor "&&" as two "&".
                String two = i + 1 < n ? s.substring(i, i + 2) : "";
                if ("<=".equals(two) || ">=".equals(two) || "<>".equals(two) || "!=".equals(two) || "==".equals(two)
                        || "&&".equals(two) || "||".equals(two)) {
                    add(OP, two);
                    i += 2;
                } else if ("+-*/%^&=<>(),:".indexOf(c) >= 0) {
                    add(OP, String.valueOf(c));
                    i++;
                } else {
                    throw new ANTLRException("Unexpected '" + c + "' at " + i + ": " + s);
                }
            }
        }
        // The EOF token is always last, so the parser can read tokens.get(pos) without a bounds
        // check as long as it never steps past EOF.
        add(EOF, "");
        return tokens;
    }

    private void add(int kind, String t) {
        tokens.add(new Object[]{kind, t});
    }
}
