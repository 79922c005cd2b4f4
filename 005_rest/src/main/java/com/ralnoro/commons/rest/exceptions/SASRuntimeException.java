package com.ralnoro.commons.rest.exceptions;

/**
 * A root exception for all SAS Runtime issues.
 * 
 * <p>This exception uses a 0 return value to indicate "no
 * value".  Any internal/hidden exception will return 0 as the
 * error code, so you have to differentiate those methods from
 * a real error which returns the integer value 0.
 * 
 * 
 */
public class SASRuntimeException 
    extends RuntimeException
{
    private static final long serialVersionUID = 7716179057995337197L;
    /**
     * 0 means no error code was given.
     */
    private int errorCode;
    
    public SASRuntimeException()
    {
        // Chains to the String constructor, so message is null and error code is 0.
        this(null);
    }
    public SASRuntimeException(String message)
    {
        this(message, 0);
    }
    public SASRuntimeException(String message, int errorCode)
    {
        this(message, errorCode, null);
    }
    public SASRuntimeException(String message, Throwable cause)
    {
        this(message, 0, cause);
    }
    public SASRuntimeException(String message, int errorCode, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }
    public int getErrorCode()
    {
        return errorCode;
    }
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    @Override
    public String toString()
    {
        // Error code 0 and a null cause are left out. For example, ("bad", 5) gives
        // "SASRuntimeException: bad Error Code: 5"; a subclass shows its own simple name.
        return getClass().getSimpleName() +
                ": " + (getMessage() != null ? getMessage() : "") + 
                (this.getErrorCode() == 0 ? "" :
                    " Error Code: "+this.getErrorCode()) +
                    (this.getCause() == null ? "" :
                        " Cause: "+this.getCause());
    }
}
