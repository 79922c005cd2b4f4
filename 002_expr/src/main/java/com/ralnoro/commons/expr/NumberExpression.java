package com.ralnoro.commons.expr;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * Represents a numeric literal, either as a long integer or as a double.
 * <br><br>
 */
public class NumberExpression extends AbstractExpression {

	private static final long serialVersionUID = 1L;

	private static @NonNull Number number(final String text) {
		// Any '.', 'e' or 'E' makes the text a Double ("1e3" gives 1000.0). Otherwise Long.valueOf
		// applies, which throws NumberFormatException for non-integer text or values outside the
		// long range.
		if (isDouble(text))
			return Double.valueOf(text);
		return Long.valueOf(text);
	}

	private static boolean isDouble(final String text) {
		return text.indexOf('.') > -1 || text.indexOf('e') > -1 || text.indexOf('E') > -1;
	}

	public NumberExpression(final @NonNull Number n) {
		this.n = n;
	}

	/**
	 * @param text
	 *            - Text of a number whose value might need to be Long or
	 *            Double.
	 */
	public NumberExpression(final @NonNull String text) {
		this(number(text));
	}

	@Override
	public Expression accept(@NonNull final ExpressionVisitor visitor) {
		return visitor.visitNumber(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		final NumberExpression other = (NumberExpression) obj;
		// Number.equals also compares types, so Long 1 and Double 1.0 are not equal. The getClass
		// check keeps MissingLiteral instances apart from plain numbers.
		return this.n.equals(other.n);
	}

	/**
	 * @return the numeric value of this {@link NumberExpression}.
	 */
	public @NonNull Number getValue() {
		return n;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return n.hashCode();
	}

	@Override
	public @NonNull StringBuilder toString(StringBuilder s) {
		if (s == null) {
			s = new StringBuilder();
		}
		// A Double prints in Java form, so the text "1e3" comes back as "1000.0".
		return s.append(n.toString());
	}

	/**
	 * The numeric value of this literal.
	 */
	private final Number n;

}
