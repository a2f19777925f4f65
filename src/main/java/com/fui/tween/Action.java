/*
 * Base for per-frame work on a node: act is called with each frame's time until it returns true.
 */
package com.fui.tween;

import com.ui.Node;

/**
 * Something a node runs each frame until it is finished.
 */
public abstract class Action {

    /** The node running this action; set before the first act. */
    public Node target;

    /** Advances by delta seconds; true when finished. */
    public abstract boolean act(float delta);

    /** Plays this times times in all (-1: without end); a running tween changes in place. */
    public Tween repeat(int times) {
        // A plain action is wrapped in a one-step sequence so that the repeat count has a tween to
        // live on.
        Tween t = this instanceof Tween ? (Tween) this : Tween.sequence(this);
        t.repeat = times;
        return t;
    }
}
