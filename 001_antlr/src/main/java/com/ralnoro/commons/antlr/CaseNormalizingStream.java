package com.ralnoro.commons.antlr;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;

/**
 * Facade for a {@link InputStream} that causes every character to be normalized
 * to either upper-case or lower-case.
 */
public abstract class CaseNormalizingStream extends ANTLRInputStream {

    public CaseNormalizingStream(final InputStream iStream) throws IOException {
        super(iStream);
    }

    @Override
    public int LA(int i) {
        // Index 0 is undefined in ANTLR lookahead, so it yields 0.
        if(i==0) return 0;
        // Shifting negative indexes makes LA(-1) read data[p-1], the character just consumed,
        // while LA(1) reads data[p].
        if(i<0) i++;
        // Before the buffer start or past its end this returns -1, the ANTLR EOF value, unnormalized.
        if (p+i-1 < 0 || p+i-1 >= n) return -1;
        char c = data[p+i-1];
        // Only the returned value is normalized; data keeps its original case.
        return normalize(c);
    }

    protected abstract int normalize(char ch);

    public static final class Uppercase extends CaseNormalizingStream {
        public Uppercase(final InputStream iStream) throws IOException {
            super(iStream);
        }
        @Override
        protected int normalize(final char ch) {
            return Character.toUpperCase(ch);
        }
    }

    public static final class Lowercase extends CaseNormalizingStream {
        public Lowercase(final InputStream iStream) throws IOException {
            super(iStream);
        }
        @Override
        protected int normalize(final char ch) {
            return Character.toLowerCase(ch);
        }
    }
}
