package com.ralnoro.commons.rest.expr;

import com.ralnoro.commons.antlr.ErrorHandler;
import com.ralnoro.commons.antlr.ParseError;
import com.ralnoro.commons.antlr.ParseException;
import com.ralnoro.commons.expr.SortKey;
import com.ralnoro.commons.expr.parser.ExprParser;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers that turn a sort parameter into SortKey instances.
 */
public class SortBy {

	/**
	 * Look for a {@code sortBy} parameter indicating field name sort keys.
	 * 
	 * @param request 			HttpServletRequest to find sortBy query parameter
	 * @param parameterName 	parameter name to extract. If null use sortBy
	 * @return 					list of SortKey instances parsed (may be empty)
	 * @throws IllegalArgumentException if the sort parameter cannot be parsed
	 */
	public static List<SortKey> parseSortKeys(final @NonNull HttpServletRequest request, @Nullable String parameterName)
			throws IllegalArgumentException {
		if (parameterName == null) {
			parameterName = "sortBy";
		}
		final String sortBy = request.getParameter(parameterName);
		return parseSortKeys(sortBy);
	}

	/**
	 * Parses the sort order {@code sortBy} parameter. Accumulates multiple errors into
	 * an exception to be thrown.
	 * 
	 * @param sortBy 			string to parse
	 * @return 					list of SortKey instances parsed (may be empty)
	 * @throws IllegalArgumentException if the string cannot be parsed
	 */
	public static List<SortKey> parseSortKeys(final String sortBy)
			throws IllegalArgumentException {
		// Null, empty or whitespace-only input returns an immutable empty list without invoking
		// the parser.
		if (sortBy == null || sortBy.trim().length() == 0)
			return Collections.emptyList();
		try {
			ExprParser parser = ExprParser.from(sortBy);
			// Parse errors are collected by the handler rather than thrown, so it must be checked
			// after parseSortKeys returns.
			ErrorHandler errorHandler = parser.getErrorHandler();
			List<SortKey> sortKeys = parser.parseSortKeys();
			if (errorHandler.hasErrors()) {
				StringBuilder msg = new StringBuilder();
				// Messages are joined with newlines, e.g. two errors give "e1\ne2".
				String delim = "";
				for (ParseError e : errorHandler.errors()) {
					msg.append(delim).append(e.toString());
					delim = "\n";
				}
				throw new IllegalArgumentException(msg.toString());
			}
			return sortKeys;
		} 
		catch (ParseException e) {
			// Both checked exceptions become IllegalArgumentException, keeping only the message.
			throw new IllegalArgumentException(e.getMessage());
		}
		catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
}
