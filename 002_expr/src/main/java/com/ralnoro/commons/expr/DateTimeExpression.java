/*
 * Holds a date-and-time literal parsed from text by Timestamp.parseTimestampAsDateTime; it is
 * dispatched to visitDateTime and printed through Timestamp.dateString.
 */
package com.ralnoro.commons.expr;

import com.ralnoro.commons.expr.util.Timestamp;
import com.ralnoro.commons.lang.NullArgumentException;

import edu.umd.cs.findbugs.annotations.NonNull;

import org.joda.time.DateTime;

/**
 * DateTime expression.
 * <br><br>
 */
public class DateTimeExpression extends AbstractExpression {

	private static final long serialVersionUID = 1L;

	public DateTimeExpression(final String dateString)
	{
		// A null dateString fails here with NullArgumentException instead of reaching the parser.
		NullArgumentException.throwIfNull(dateString, "dateString");
		dateTime = Timestamp.parseTimestampAsDateTime(dateString);
	}

	@Override
	public Expression accept(final ExpressionVisitor visitor) {
		return visitor.visitDateTime(this);
	}
	
	@Override
	public StringBuilder toString(StringBuilder s)
	{
		// Appends to the caller's builder and returns that same builder so calls can be chained.
		s.append(Timestamp.dateString(dateTime));
		return s;
	}

	public @NonNull DateTime getDateTime()
	{
		return dateTime;
	}

	private final DateTime dateTime;
}
