/*
 * A visitor that calls finish() on each visitable it is applied to.
 */
package unnamed;

class FinishVisitor implements Visitor {
    @Override
    public void apply(Visitable visitable) {
        visitable.finish();
    }
}
