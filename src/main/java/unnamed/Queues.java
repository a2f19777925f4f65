/*
 * Makes pool queues as ArrayDeques; size is only the initial capacity, not a limit.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/** Creates the queues of object pools. */
final class Queues {

    static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<>(size);
    }
}
