/*
 * Single-method contract that performs an operation on a Visitable.
 */
package unnamed;

/** Applies an operation to a Visitable. */
interface Visitor {

    void apply(Visitable visitable);
}
