package app.startup;

/**
 * Unchecked wrapper for failures while finding or running startup initializers.
 */
public final class StartupException extends RuntimeException
{
    public StartupException(String paramString)
    {
        super(paramString);
    }

    public StartupException(String paramString, Throwable paramThrowable)
    {
        super(paramString, paramThrowable);
    }

    public StartupException(Throwable paramThrowable)
    {
        super(paramThrowable);
    }
}
