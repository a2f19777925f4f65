package unnamed;

/** An ad created by an AdManager from its parameters. */
public interface AdInfo {
}
