/*
 * Unit tests of the ANTLR support classes: the case-normalizing character streams, ErrorHandler's
 * collecting of ParseError entries, ParseException's message list and Util's list view and quote
 * helpers.
 */
package com.ralnoro.commons.antlr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.junit.jupiter.api.Test;

class AntlrSupportTest {

    /**
     * Encodes the text as UTF-8 bytes so the streams under test read it from an input stream.
     */
    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void caseNormalizingStreamsNormalizeLookaheadButKeepText() throws Exception {
        CaseNormalizingStream lower = new CaseNormalizingStream.Lowercase(in("AnD"));
        // Lookahead is lowercased while the buffered text is not, and LA(0) gives 0 rather than a
        // character.
        assertEquals('a', lower.LA(1));
        assertEquals('n', lower.LA(2));
        assertEquals(0, lower.LA(0));
        // After one consume, LA(-1) is the consumed 'A' lowercased, LA(2) is the third character
        // as 'd', and LA(3) lies past the end.
        lower.consume();
        assertEquals('a', lower.LA(-1));
        assertEquals('d', lower.LA(2));
        assertEquals(CharStream.EOF, lower.LA(3));
        // substring takes inclusive bounds and keeps the original case: 0..2 covers all of "AnD".
        assertEquals("AnD", lower.substring(0, 2));

        CaseNormalizingStream upper = new CaseNormalizingStream.Uppercase(in("or"));
        assertEquals('O', upper.LA(1));
        assertEquals("or", upper.substring(0, 1));
    }

    @Test
    void errorHandlerCollectsListsAndJoinsErrors() {
        ErrorHandler handler = new ErrorHandler();
        assertFalse(handler.hasErrors());
        assertEquals("", handler.toString());

        // Taken before any error is added, so the later size check shows that errors() is backed
        // by the handler's own list.
        List<ParseError> view = handler.errors();
        handler.handleError(new ParseError("line 1:0", "bad token", new RecognitionException()));
        List<String> snapshot = handler.messages();
        handler.handleError(new ParseError("line 1:4", "missing ')'", new RecognitionException()));

        assertTrue(handler.hasErrors());
        assertEquals(2, view.size(), "errors() is a live view");
        assertEquals(List.of("bad token"), snapshot, "messages() is a snapshot");
        assertEquals(List.of("bad token", "missing ')'"), handler.messages());
        // Each entry prints as position, message, a colon and the exception part, which is null
        // for these RecognitionExceptions; the default separator is a comma and a space.
        assertEquals("line 1:0 bad token: null, line 1:4 missing ')': null", handler.toString());
        assertEquals("line 1:0 bad token: null|line 1:4 missing ')': null", handler.toString("|"));
        assertThrows(UnsupportedOperationException.class, () -> view.add(null));

        handler.clear();
        assertFalse(handler.hasErrors());
        assertTrue(view.isEmpty());
    }

    @Test
    void parseExceptionKeepsItsMessages() {
        List<String> messages = new ArrayList<>(List.of("first", "second"));
        ParseException e = new ParseException(messages);
        assertEquals("first", e.getMessage());
        // The list is added to after construction and the change shows in messages(), so the
        // exception keeps the caller's list.
        messages.add("third");
        assertEquals(List.of("first", "second", "third"), e.messages());

        assertEquals(List.of("only"), new ParseException("only").messages());
        assertTrue(new ParseException().messages().isEmpty());
        assertNull(new ParseException(new ArrayList<String>()).getMessage());
        Throwable cause = new IllegalStateException("x");
        assertEquals(cause, new ParseException(cause).getCause());
    }

    @Test
    void utilGivesReadOnlyViewsAndRemovesDoubledQuotes() {
        List<String> source = new ArrayList<>(List.of("a"));
        List<Object> view = Util.unmodifiableList(source);
        // unmodifiableList wraps rather than copies: the later add shows through the read-only
        // view, and a null source gives an empty list.
        source.add("b");
        assertEquals(2, view.size());
        assertThrows(UnsupportedOperationException.class, () -> view.add("c"));
        assertTrue(Util.<String>unmodifiableList(null).isEmpty());

        // removeDoubled trims the whitespace and the outer quote pair, then halves each doubled
        // quote; a bare pair gives the empty string.
        assertEquals("it's", Util.removeDoubled(" 'it''s' ", "'"));
        assertEquals("say \"hi\"", Util.removeDoubled("\"say \"\"hi\"\"\"", "\""));
        assertEquals("", Util.removeDoubled("''", "'"));
    }
}
