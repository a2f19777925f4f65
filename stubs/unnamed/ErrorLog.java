package unnamed;

/**
 * Stand-in for the crash-report SDK's error log: it prints what it is given to standard error
 * instead of uploading it.
 */
public class ErrorLog {

    public static void log(Throwable t) {
        report(t);
    }

    public static void report(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }
}
