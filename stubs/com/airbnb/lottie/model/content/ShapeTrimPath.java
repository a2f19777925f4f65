package com.airbnb.lottie.model.content;

import unnamed.AnimatableFloatValue;

/**
 * Stand-in for Lottie's ShapeTrimPath. It takes the value type of package unnamed, which the served
 * Lottie does not.
 */
public class ShapeTrimPath {

    /** How a trim applies to several shapes. */
    public enum Type {
        SIMULTANEOUSLY,
        INDIVIDUALLY;

        public static Type forId(int id) {
            switch (id) {
                case 1:
                    return SIMULTANEOUSLY;
                case 2:
                    return INDIVIDUALLY;
                default:
                    throw new IllegalArgumentException("Unknown trim path type " + id);
            }
        }
    }

    private final String name;
    private final Type type;
    private final AnimatableFloatValue start;
    private final AnimatableFloatValue end;
    private final AnimatableFloatValue offset;

    /**
     * Unlike Lottie's ShapeTrimPath, this takes no hidden flag and has neither isHidden nor
     * toContent, so it builds no trim content.
     */
    public ShapeTrimPath(String name, Type type, AnimatableFloatValue start, AnimatableFloatValue end,
            AnimatableFloatValue offset) {
        this.name = name;
        this.type = type;
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public AnimatableFloatValue getStart() {
        return start;
    }

    public AnimatableFloatValue getOffset() {
        return offset;
    }

    public AnimatableFloatValue getEnd() {
        return end;
    }
}
