/*
 * Reports a config fetch's error or result, echoing the requested server ids and force flag.
 */
package unnamed;

/** Receives the outcome of ConfigFetcher.fetchConfigs for the requested server ids. */
public interface ConfigCallback {

    void onError(String error, int[] serverIds, boolean forceRequest, String code);

    void onResult(String result, int[] serverIds, boolean forceRequest);
}
