/*
 * Adds a name and a tag to find or stop an action by, plus setRepeat, which goes through
 * Action.repeat and so may return a wrapping sequence.
 */
package com.fui.tween;

/**
 * An action with a name and a tag to find or stop it by.
 */
public abstract class TweenAction extends Action {

    String name;
    String tag;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TweenAction setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public Tween setRepeat(int times) {
        return repeat(times);
    }
}
