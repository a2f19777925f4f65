/*
 * Gives access to the holder of an ad request's loaded ad.
 */
package unnamed;

/** The outcome of an ad request: the holder of the loaded ad. */
public interface AdResult {

    AdHolder getHolder();
}
