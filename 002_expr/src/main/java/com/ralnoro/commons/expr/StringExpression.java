package com.ralnoro.commons.expr;

import com.ralnoro.commons.lang.NullArgumentException;

/**
 * A string literal.
 * <br><br>
 */
public class StringExpression extends AbstractExpression {

	private static final char DOUBLE_QUOTE = '"';
	private static final char SINGLE_QUOTE = '\'';
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the empty string, not a null reference; the constructor rejects null.
	 */
	private static final StringExpression NULL = new StringExpression("");

	/**
	 * a string literal of zero length. encoded as the empty string.
	 * @return this static instance.
	 */
	static public StringExpression NULL() {
		return NULL;
	}

	private final String string;

	/**
	 * Create a StringExpression representing the given <code>string</code>.
	 * 
	 * @param string
	 */
	public StringExpression(final String string) {
		NullArgumentException.throwIfNull(string, "string");
		this.string = string;
	}

	@Override
	public Expression accept(final ExpressionVisitor visitor) {
		return visitor.visitString(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof StringExpression))
			return false;
		final StringExpression other = (StringExpression) obj;
		// Compares text only, so any StringExpression with equal text matches from this side.
		return this.string.equals(other.string);
	}

	/**
	 * @return the text of this string literal.
	 */
	public String getText() {
		return string;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return string.hashCode();
	}

	@Override
	public StringBuilder toString(StringBuilder s) {
		final String text = getText();

		if (s == null) {
			s = new StringBuilder();
		}

		// Picks the quoting that needs no escaping: abc gives 'abc' and it's gives "it's".
		boolean hasQuote = text.indexOf(SINGLE_QUOTE) >= 0;

		if (!hasQuote) {
			s.append(SINGLE_QUOTE).append(text).append(SINGLE_QUOTE);
		} else {
			hasQuote = text.indexOf(DOUBLE_QUOTE) >= 0;
			if (!hasQuote) {
				s.append(DOUBLE_QUOTE).append(text).append(DOUBLE_QUOTE);
			} else {
				// When both quote kinds are present, single quotes are used and each apostrophe is
				// doubled: it's "x" gives 'it''s "x"'.
				s.append(SINGLE_QUOTE);

				for (final char c : text.toCharArray()) {
					// apostrophes are doubled inside single quotes
					if (c == SINGLE_QUOTE) {
						s.append(c);
					}
					s.append(c);
				}

				s.append(SINGLE_QUOTE);
			}
		}

		return s;
	}
}
