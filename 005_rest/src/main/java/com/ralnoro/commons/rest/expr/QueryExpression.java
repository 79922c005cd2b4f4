package com.ralnoro.commons.rest.expr;

import com.ralnoro.commons.antlr.ParseException;
import com.ralnoro.commons.expr.BooleanExpression;
import com.ralnoro.commons.expr.Expression;
import com.ralnoro.commons.expr.Function;
import com.ralnoro.commons.expr.SimpleName;
import com.ralnoro.commons.expr.StringExpression;
import com.ralnoro.commons.expr.parser.ExprParser;

import edu.umd.cs.findbugs.annotations.NonNull;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Query expression parser. 
 * <p>
 * Examines the request parameters named in {@link #queryFields} and converts 
 * each field query parameter into an appropriate sub-expression.
 * <ul>
 * <li>{@code x/y?id=1}: {@code (id eq '1')}</li>
 * <li>{@code x/y?id=1&id=2}: {@code (and (id eq '1') (id eq '2'))}  (matches all records that have <i>both</i> id values)</li>
 * <li>{@code x/y?id=1|2&id=3}: {@code (and (in id '1' '2') (id eq '3'))}  (equivalent to id in ('1','2') and id eq '3')</li>
 * </ul>
 * and all of the sub-expressions are joined together with {@code and} operator.
 * <p>
 * Maintains insertion order of the sub-expressions.
 * </p>
 */
public class QueryExpression {

	private static final SimpleName IN = new SimpleName("in");
	private static final SimpleName AND = new SimpleName("and");
	private static final SimpleName EQ = new SimpleName("eq");
	private static final String[] NONE = new String[0];

	private final String[] queryFields;

	public QueryExpression(final String... queryFields) {
		// A null varargs array becomes an empty array, so build skips the field-parameter step and
		// never iterates over null.
		this.queryFields = queryFields == null ? NONE : queryFields;
	}

	/**
	 * Parse the request as a query expression. Attempts to find any field query 
	 * parameters that match {@link #queryFields} listed in this expression. 
	 * 
	 * @param request	HttpServletRequest to be examined
	 * @param qeParam 	name of HttpServletRequest parameter containing the filter expression. If null, 
	 * 					only field query parameters in {@link #queryFields} are parsed.
	 * @return			Expression result
	 * @throws ParseException if a provided expression is invalid
	 */
	@NonNull
	public Expression build(final @NonNull HttpServletRequest request, final String qeParam) throws ParseException {
		Expression filter = null;
		String param = null;
		if (qeParam != null) {
			param = request.getParameter(qeParam);
			if (param != null)
				try {
					filter = parseFilterExpression(param);
				}
				catch (IOException e) { 
					// Only the message of the IOException from parser creation is kept; callers
					// see a single ParseException type.
					throw new ParseException(e.getMessage());
				}
		}
		// With no query fields, the parsed filter is returned as is; it stays null when qeParam is
		// null or the request lacks that parameter.
		if (queryFields.length > 0)
			filter = queryParametersAsExpression(request, filter);
		return filter;
	}

	/**
	 * Create an expression consisting of all field query parameters listed in this
	 * class {@link #queryFields}..
	 * 
	 * @param request		HttpServletRequest to be examined
	 * @param seed			if exists and parameters exist, then combine with an 'and' operator
	 * @return				Expression instance. Never returns null!
	 * @throws ParseException if an invalid expression is found
	 */
	@NonNull
	private Expression queryParametersAsExpression(final @NonNull HttpServletRequest request, final Expression seed) throws ParseException {
		final List<Expression> args = new ArrayList<Expression>();
		// Sub-expressions follow queryFields order, then each field's value order, e.g. ?id=1&id=2
		// gives (id eq '1') then (id eq '2').
		for (String fieldName : queryFields) {
			String[] params = request.getParameterValues(fieldName);
			if (params != null)
				for (String param : params)
					args.add(eq(fieldName, param));
		}
		return combine(seed, args);
	}

	@NonNull
	private Expression combine(final Expression seed, final List<Expression> args) {
		if (args == null || args.isEmpty()) {
			// With no field sub-expressions there may still be
			// a filter expression.
			if (seed == null) {
				return BooleanExpression.TRUE();
			}
			return seed;
		}
		if (seed == null) {
			// A single sub-expression is returned bare rather than wrapped in an and.
			if (args.size() == 1)
				return args.get(0);
			else 
				return new Function(AND, args);
		}
		// The filter expression goes last, after the field sub-expressions, e.g. ?id=1 with filter
		// F gives (and (id eq '1') F). This appends to the caller's list.
		args.add(seed);
		return new Function(AND, args);
	}

	/**
	 * Convert a parameter to an expression of the field name with the value(s) of the parameter string.
	 * 
	 * @param fieldName		name of the field to query
	 * @param param			query string value; '|' separates alternative values
	 * @return				Expression instance
	 * @throws ParseException if field query parameters contain an embedded quote
	 */
	@NonNull
	private Expression eq(final @NonNull String fieldName, final @NonNull String param) throws ParseException {
		// Any '|' in the value switches to an in expression, e.g. id=1|2 gives (in id '1' '2').
		if (param.indexOf('|') > -1) {
			return in(fieldName, param);
		}
		else {
			return new Function(EQ, new Expression[] {new SimpleName(fieldName), quote(param, fieldName)});
		}
	}

	// INTERNAL: Convert string to a string name expression
	@NonNull
	private Expression quote(final @NonNull String param, final String fieldName) throws ParseException {
		// Only the double quote is rejected; every other character passes through as literal
		// string content.
		if (param.indexOf('"') > -1) 
			throw new ParseException(String.format("Quotes not allowed in query parameter %s=%s", fieldName, param));
		return new StringExpression(param);
	}

	// INTERNAL: Convert '|' separated values to an 'in' expression
	@NonNull
	private Expression in(final @NonNull String fieldName, final @NonNull String param) throws ParseException {
		// StringTokenizer skips empty tokens, so "1||2" yields two values and "|" yields an in
		// with the field name and no values.
		final StringTokenizer st = new StringTokenizer(param, "|", false);
		List<Expression> expressions = new ArrayList<Expression>();
		expressions.add(new SimpleName(fieldName));
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			expressions.add(quote(token, fieldName));
		}
		return new Function(IN, expressions);
	}

	// INTERNAL: Call an expression parser on the string. Returns an Expression result.
	private Expression parseFilterExpression(final String param) throws IOException, ParseException {
		return parse(getParser(param));
	}
	
	// INTERNAL: Create the parser for the string
	private ExprParser getParser(final String param) throws IOException {
		return ExprParser.from(param);
	}

	// INTERNAL: Run the parser
	private Expression parse(final ExprParser parser) throws ParseException {
		return parser.parse();
	}
}
