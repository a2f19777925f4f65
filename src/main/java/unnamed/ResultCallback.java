package unnamed;

/**
 * Callback that receives an ad event.
 *
 */
public interface ResultCallback {

    /**
     * Called with the event.
     *
     * @param adResult The event for an ad
     */
    void onResult(AdEvent adResult);
}
