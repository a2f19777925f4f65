package unnamed;

import android.support.annotation.RestrictTo;
import android.support.v4.util.Pair;

/**
 * A mutable pair that compares equal to a {@link Pair} with the same contents.
 *
 * @param <T> pair data type
 */
@RestrictTo
public class SafePair<T> {
    /**
     * The first object in the pair.
     */
    T first;
    /**
     * The second object in the pair.
     */
    T second;

    /**
     * Sets both objects of the pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public void set(T first, T second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
