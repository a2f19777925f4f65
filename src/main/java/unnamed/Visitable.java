/*
 * Lets a Visitor end an operation on an object by calling finish.
 */
package unnamed;

/** Something a Visitor can finish. */
interface Visitable {

    void finish();
}
