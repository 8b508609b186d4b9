/*
 * Unchecked exception that StartupManager throws to wrap failures while it discovers or runs
 * initializers.
 */
package app.startup;

public final class StartupException extends RuntimeException
{
    public StartupException(String message)
    {
        super(message);
    }

    public StartupException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public StartupException(Throwable cause)
    {
        super(cause);
    }
}
