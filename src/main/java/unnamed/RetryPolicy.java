/*
 * Decides from a failure's throwable whether the operation should be retried.
 */
package unnamed;

public interface RetryPolicy {

  boolean shouldRetry(Throwable throwable);
}
