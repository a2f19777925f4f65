package unnamed;

/** An AdInfo wrapped by an AdManager for showing. */
public interface AdWrapper {
}
