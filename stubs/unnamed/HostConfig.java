package unnamed;

/** Stand-in for the config service's host list; none is known without the SDK. */
public class HostConfig {

    public static String[] hosts;
}
