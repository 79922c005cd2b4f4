package com.ralnoro.commons.lang;

/**
 * The superclass for exceptions thrown by validations of arguments.
 */
public abstract class ArgumentValidationException extends IllegalArgumentException {
    private final String parameterName;

    /**
     * A protected constructor.
     * 
     * @param parameterName
     *            The parameter name, may be null.
     */
    protected ArgumentValidationException(final String parameterName) {
        // No message is passed to the superclass. getMessage is overridden, so the text is built
        // from the parameter name each time it is asked for.
        super();
        this.parameterName = parameterName;
    }

    /**
     * Computes the message from the parameter name, or the default message when there is no parameter name.
     * 
     * @return The message.
     */
    @Override
    public String getMessage() {
        // Only a null name selects the default message. An empty name still goes to
        // parameterNameMessage and produces text with a blank where the name would be.
        return getParameterName() == null ? defaultMessage() : parameterNameMessage();
    }

    /**
     * A protected abstract method to compute the parameter name based message.
     * 
     * @return The message.
     */
    protected abstract String parameterNameMessage();

    /**
     * A package private abstract method to compute the non parameter name based message.
     * 
     * @return The message.
     */
    abstract String defaultMessage();

    /**
     * Obtains the parameter name.
     * 
     * @return The parameter name.
     */
    public String getParameterName() {
        return this.parameterName;
    }

    private static final long serialVersionUID = 1L;

}
