package com.ralnoro.commons.lang;

/**
 * The exception thrown when an argument is null.
 */
public class NullArgumentException extends ArgumentValidationException {
    /**
     * A public constructor.
     * 
     * @param parameterName
     *            The parameter name.
     */
    public NullArgumentException(final String parameterName) {
        super(parameterName);
    }

    /**
     * Validates whether an argument is null.
     * 
     * @param argument
     *            The argument to validate.
     * @param parameterName
     *            The name of the parameter.
     * @throws NullArgumentException
     *             Thrown if the argument is null.
     */
    public static void throwIfNull(
        final Object argument,
        final String parameterName)
        throws NullArgumentException
    {
        // Only a null reference fails. Empty strings, empty collections and zero values pass
        // unchanged.
        if (argument == null) {
            // The parameter name may be null. The message then falls back to defaultMessage.
            throw new NullArgumentException(parameterName);
        }
    }

    /**
     * The parameter name based message.
     * 
     * @return The message.
     */
    @Override
    protected String parameterNameMessage() {
        // getMessage calls this only when the name is non-null.
        return "The argument " + getParameterName() + " was null when a non-null value was required.";
    }

    /**
     * A package private method to compute the non parameter name based message.
     * 
     * @return The message.
     */
    @Override
    String defaultMessage() {
        return "A value was null when a non-null value was required.";
    }

    private static final long serialVersionUID = 1L;
}
