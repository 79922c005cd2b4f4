package com.ralnoro.commons.expr;

import com.ralnoro.commons.lang.NullArgumentException;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Represents a function invocation with an argument list.
 * <br><br>
 */
public class Function extends AbstractExpression {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the function arguments.
	 */
	public @NonNull List<Expression> getArguments()
	{
		return arguments;
	}

	/**
	 * @return the function name as a string value.
	 */
	public @NonNull String getFunctionName()
	{
		return name.getText();
	}

	/**
	 * @return the function name.
	 */
	public @NonNull SimpleName getName()
	{
		return name;
	}

	/**
	 * Construct a function expression. A function expression consists of a
	 * function name and a set of arguments.
	 *
	 * @param fnName function name.
	 * @param args argument list.
	 */
	public Function(final @NonNull SimpleName fnName, final @NonNull List<Expression> args)
	throws NullArgumentException
	{
		NullArgumentException.throwIfNull(fnName, "fnName");
		this.name = fnName;
		// Only fnName is checked, so args must not be null. The list is kept as given, and later
		// changes to it show through getArguments, equals and hashCode.
		this.arguments = args;
	}

	/**
	 * Construct a function expression. A function expression consists of a
	 * function name and a set of arguments.
	 * The passed <code>args</code> array may be used directly within the
	 * created expression. Modifications to this array (or against the List
	 * returned by {@link #getArguments()}) may result in loss of immutability.
	 *
	 * @param fnName SimpleName representing the name of the function.
	 * @param args variable number of arguments.
	 */
	public Function(final @NonNull SimpleName fnName, final @NonNull Expression... args)
	{
		// Arrays.asList gives a fixed-size list backed by the array, so adding or removing
		// arguments through getArguments throws.
		this(fnName, Arrays.asList(args));
	}

	/**
	 * Construct a function expression. A function expression consists of a
	 * function name and a set of arguments.
	 * The passed <code>args</code> array may be used directly within the
	 * created expression. Modifications to this array (or against the List
	 * returned by {@link #getArguments()}) may result in loss of immutability.
	 *
	 * @param fnName function name.
	 * @param args variable number of arguments.
	 */
	public Function(final @NonNull String fnName, final @NonNull Expression... args)
	{
		this(new SimpleName(fnName), Arrays.asList(args));
	}

	@Override
	public Expression accept(final ExpressionVisitor visitor) {
		return visitor.visitFunction(this);
	}

	@Override
	public StringBuilder toString(StringBuilder s) {

		if (s == null) {
			s = new StringBuilder();
		}
		
		s.append(getFunctionName());
		s.append('(');
		// Arguments are comma-separated with no spaces. This gives f() for none and f('x',1) for a
		// string and a number.
		String delim = "";
		for (final Expression arg : getArguments()) {
			s.append(delim);
			arg.toString(s);
			delim = ",";
		}
		s.append(')');

		return s;
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof Function))
			return false;

		final Function that = (Function) other;
		// Names compare case-sensitively, and arguments must match in the same order.
		if (!that.getName().equals(this.getName())) {
			return false;
		}
		return this.getArguments().equals(that.getArguments());
	}

	@Override
	public int hashCode() {
		// The same name text and the same arguments in order give the same hash, matching equals.
		int h = this.getName().getText().hashCode();  // seed with hash of the name
		for (final Expression arg : this.getArguments()) {
			h = h * 17 + arg.hashCode();
		}
		return h;
	}

	private final @NonNull List<Expression> arguments;

	private final @NonNull SimpleName name;

}
