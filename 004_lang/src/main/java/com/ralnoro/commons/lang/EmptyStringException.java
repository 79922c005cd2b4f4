package com.ralnoro.commons.lang;

/**
 * The exception thrown when a string argument is null or empty.
 */
public class EmptyStringException extends ArgumentValidationException {
    /**
     * A public constructor.
     * 
     * @param parameterName
     *            The name of the argument that was empty.
     */
    public EmptyStringException(final String parameterName) {
        super(parameterName);
    }

    /**
     * Validates whether a string is null or empty.
     * 
     * @param string
     *            The string to validate.
     * @param parameterName
     *            The name of the parameter.
     * @throws EmptyStringException
     *             Thrown if the string is null or empty.
     */
    public static void throwIfEmpty(final String string, final String parameterName) throws EmptyStringException {
        if (isEmpty(string)) {
            // The parameter name may be null. The message then falls back to defaultMessage.
            throw new EmptyStringException(parameterName);
        }
    }

    /**
     * Computes whether a string is null or empty.
     * 
     * @param string
     *            The string to validate.
     * @return True if the string is null or empty (has a length of zero or is all whitespace), false otherwise.
     */
    public static boolean isEmpty(final String string) {
        // The null check must come first, or length and trim would throw NullPointerException.
        // Because trim strips leading and trailing characters up to U+0020, " \t\n" counts as
        // empty, but " a " does not.
        return string == null || string.length() == 0 || string.trim().length() == 0;
    }

    /**
     * The parameter name based message.
     * 
     * @return The message.
     */
    @Override
    protected String parameterNameMessage() {
        // getMessage calls this only when the name is non-null, so the word "null" never stands in
        // for a name.
        return "The string argument " + getParameterName() + " was null or empty when a non-empty string was required.";
    }

    /**
     * A package private method to compute the non parameter name based message.
     * 
     * @return The message.
     */
    @Override
    String defaultMessage() {
        return "A string argument was null or empty when a non-empty string was required.";
    }

    private static final long serialVersionUID = 1L;
}
