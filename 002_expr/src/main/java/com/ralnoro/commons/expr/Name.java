package com.ralnoro.commons.expr;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * Names keep their text in StringExpression, but the subclasses here print it unquoted, unlike
 * string literals.
 */
public abstract class Name extends StringExpression {

	private static final long serialVersionUID = 1L;

	/**
	 * @param text
	 */
	public Name(final @NonNull String text) {
		super(text);
	}

	/**
	 * @return this name as a {@link DottedName}
	 */
	public abstract @NonNull DottedName asDottedName();

	/**
	 * @return the number of names contained in this {@link Name}.
	 */
	public abstract int size();

	/**
	 * @return the last name contained in this {@link Name}.
	 */
	public abstract @NonNull SimpleName last();

	/**
	 * @return the first name contained in this {@link Name}.
	 */
	public abstract @NonNull SimpleName first();
}
