/*
 * Read-only limits for analytics uploads: batch count, per-network intervals and cache caps.
 */
package unnamed;

/** Limits of the analytics upload: batch sizes, cache sizes and intervals in milliseconds. */
public interface ConfigLimits {

    int getUpMaxCount();

    long getComIntervalWifi();

    long getComIntervalNet();

    int getComMaxCacher();

    long getLazyInterval();

    int getLazyMaxCacher();
}
