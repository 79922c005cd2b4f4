/*
 * Carries a list of message strings beside the usual message and cause. Every public constructor
 * ends in one of the two two-argument constructors, which set both the exception message and the
 * list.
 */
package com.ralnoro.commons.antlr;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thrown if parsing fails, optionally with a list of messages describing the
 * failure.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = -5727773946625821752L;
	private final List<String> messages;

	public ParseException() {
		this((List<String>)null, null);
	}

	public ParseException(@NonNull final String message) {
		this(message, null);
	}

	public ParseException(final List<String> messages) {
		this(messages, null);
	}

	/**
	 * For ["a","b"] this gives "a"; for null or an empty list it gives null.
	 */
	private static String first(final List<String> messages) {
		return messages != null && messages.size() > 0 ? messages.get(0) : null;
	}

	public ParseException(final Throwable cause) {
		this((List<String>) null, cause);
	}

	public ParseException(final String message, final Throwable cause) {
		super(message, cause);
		this.messages = new ArrayList<String>(1);
		this.messages.add(message);
	}

	public ParseException(final List<String> messages, final Throwable cause) {
		super(first(messages), cause);
		// Keeps the caller's list itself, so later changes to it show through messages().
		this.messages = messages;
	}

	public List<String> messages() {
		// A null list is reported as an empty one.
		return Collections.unmodifiableList(messages == null ? new ArrayList<String>(0) : messages);
	}
}
