/*
 * Value tween that skips interpolation and applies the target flag as the component's visibility
 * only when the weight is exactly 1. setValue must run before apply.
 */
package com.ui;

class ObjectTween extends ValueTween {

    @Override
    void reset(Component con) {
    }

    @Override
    void setValue(Object value) {
        target = (BoolParam) value;
    }

    @Override
    void interpolate(Object from, Object to) {
    }

    @Override
    void apply(Component con, float weight) {
        if (weight == 1) {
            con.setVisible(target.value);
        }
    }

    BoolParam target;
}
