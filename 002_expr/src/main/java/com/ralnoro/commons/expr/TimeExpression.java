/*
 * Holds a time-of-day literal as a Joda DateTime parsed from text by
 * Timestamp.parseTimeAsDateTime. Visitors reach it through visitTime, and toString writes it with
 * Timestamp.timeString.
 */
package com.ralnoro.commons.expr;

import com.ralnoro.commons.expr.util.Timestamp;
import com.ralnoro.commons.lang.NullArgumentException;

import edu.umd.cs.findbugs.annotations.NonNull;

import org.joda.time.DateTime;

/**
 * Time expression.
 * <br><br>
 */
public class TimeExpression extends AbstractExpression {

	private static final long serialVersionUID = 1L;
	
	public TimeExpression(final @NonNull String timeString)
	{
		// Checks for null first, so a missing argument is reported by name as timeString.
		NullArgumentException.throwIfNull(timeString, "timeString");
		dateTime = Timestamp.parseTimeAsDateTime(timeString);
	}

	@Override
	public Expression accept(@NonNull final ExpressionVisitor visitor) {
		return visitor.visitTime(this);
	}
	
	@Override
	public @NonNull StringBuilder toString(@NonNull StringBuilder s)
	{
		s.append(Timestamp.timeString(dateTime));
		return s;
	}

	public @NonNull DateTime getDateTime() {
		return dateTime;
	}

	private final DateTime dateTime;
	
}
