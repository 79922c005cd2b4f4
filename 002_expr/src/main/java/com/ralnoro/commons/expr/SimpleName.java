/*
 * A single-part name: it reports size 1 and is its own first and last part. asDottedName wraps it
 * in a fresh one-element DottedName, so callers can treat both name kinds alike.
 */
package com.ralnoro.commons.expr;

/**
 * A simple (non-dotted) name.
 * <br><br>
 */
public class SimpleName extends Name {

	private static final long serialVersionUID = 2L;

	public SimpleName(final String text) {
		super(text);
	}

	@Override
	public Expression accept(final ExpressionVisitor visitor) {
		return visitor.visitSimpleName(this);
	}

	@Override
	public DottedName asDottedName() {
		return new DottedName(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Only another SimpleName can match, so a one-part DottedName with the same text is not
		// equal; the text comparison itself is inherited from StringExpression.
		if (!(obj instanceof SimpleName))
			return false;
		return super.equals(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getText().hashCode();
	}

	@Override
	public SimpleName first() {
		return this;
	}

	@Override
	public SimpleName last() {
		return this;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public StringBuilder toString(StringBuilder s) {
		if (s == null) {
			s = new StringBuilder();
		}
		s.append(getText());
		return s;
	}
}
