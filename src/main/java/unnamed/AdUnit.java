package unnamed;

/** One ad request as the ad listeners see it. */
public interface AdUnit {
}
