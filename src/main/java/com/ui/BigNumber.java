package com.ui;

/**
 * A number too large for an int, shown with unit suffixes ("10k", "2.5m").
 */
public abstract class BigNumber {

    /** The value as display text, e.g. "12.3k". */
    public abstract String format();

    /** True when this is greater than a Cost, Number or unit text. */
    public abstract boolean isGreaterThan(Object other);
}
