package com.ralnoro.commons.antlr;

import org.antlr.runtime.RecognitionException;

/** A single error reported during recognition: a header, a message and the
 * underlying recognition exception.
 */
public class ParseError {
    String header, message;
    RecognitionException re;
    public ParseError(final String header, final String message, final RecognitionException re) {
        this.header = header;
        this.message = message;
        this.re = re;
    }

    @Override
    public String toString() {
        // Prints "header message: cause"; re must be non-null, as its message is always read.
        return String.format("%s %s: %s", header, message, re.getMessage());
    }

}
