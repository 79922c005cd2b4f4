/*
 * Wraps a Joda DateTime as a date literal in an expression tree. It is built either from text
 * parsed by Timestamp or from an existing DateTime. Visitors reach it through visitDate, and
 * toString writes it back via Timestamp.dateString.
 */
package com.ralnoro.commons.expr;

import com.ralnoro.commons.expr.util.Timestamp;
import com.ralnoro.commons.lang.NullArgumentException;

import edu.umd.cs.findbugs.annotations.NonNull;

import org.joda.time.DateTime;

/**
 * Date expression.
 * <br><br>
 */
public class DateExpression extends AbstractExpression {

	private static final long serialVersionUID = 1L;
	
	public DateExpression(final @NonNull String dateString)
	{
		// Rejects null before parsing, so the parser never receives a null string.
		NullArgumentException.throwIfNull(dateString, "dateString");
		dateTime = Timestamp.parseDateAsDateTime(dateString);
	}

	public DateExpression(final @NonNull DateTime dateTime)
	{
		NullArgumentException.throwIfNull(dateTime, "dateTime");
		this.dateTime = dateTime;
	}

	@Override
	public Expression accept(@NonNull final ExpressionVisitor visitor) {
		return visitor.visitDate(this);
	}
	
	@Override
	public @NonNull StringBuilder toString(@NonNull StringBuilder s)
	{
		s.append(Timestamp.dateString(dateTime));
		return s;
	}

	public @NonNull DateTime getDateTime() {
		return dateTime;
	}

	private final DateTime dateTime;
	
}
