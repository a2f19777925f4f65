/*
 * The amount is held as a double, but text goes through BigDecimal, so "2.5m" is computed exactly
 * as 2500000 before the conversion. parse and toString map a unit to a power of 1000 by its
 * position: UNITS covers groups 0 to 5, and two-letter units count on from 6. Comparisons accept a
 * Cost, a Number or unit text, all reduced to a double by valueOf.
 */
package com.ui;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of gold; immutable, every operation returns a new Cost. Text is a decimal with an optional
 * unit suffix, each unit 1000 times the one before: k, m, b, t, q, then aa, ab ... az, ba ... ("10k", "2.5m").
 */
public class Cost extends BigNumber implements Comparable<Cost> {

    public static final Cost ZERO = new Cost(0);

    private static final String[] UNITS = {"", "k", "m", "b", "t", "q"};

    private final double value;

    public Cost(double value) {
        this.value = value;
    }

    public Cost(Cost other) {
        this(other.value);
    }

    /** Parses unit text such as "10k" or "1.5q" (case ignored); null or empty is 0. */
    public Cost(String text) {
        this(parse(text));
    }

    static double parse(String text) {
        String s = text == null ? "" : text.trim().toLowerCase();
        if (s.isEmpty())
            return 0;
        int end = s.length();
        // Trailing letters are cut off as the unit: "1.5q" splits into "1.5" and "q", and a bare
        // number matches the first entry of UNITS, group 0.
        while (end > 0 && Character.isLetter(s.charAt(end - 1)))
            end--;
        // "2.5m" is unit group 2, so the decimal point moves 6 places: 2.5 becomes 2500000.
        return new BigDecimal(s.substring(0, end)).movePointRight(3 * unitGroup(s.substring(end))).doubleValue();
    }

    static int unitGroup(String unit) {
        for (int i = 0; i < UNITS.length; i++) {
            // The match is exact, and parse has already lowercased the unit.
            if (UNITS[i].equals(unit))
                return i;
        }
        if (unit.length() == 2)
            return UNITS.length + (unit.charAt(0) - 'a') * 26 + (unit.charAt(1) - 'a');
        throw new NumberFormatException("unknown unit: " + unit);
    }

    static String unitName(int group) {
        if (group < UNITS.length)
            return UNITS[group];
        int i = group - UNITS.length;
        // The reverse of unitGroup: group 6 gives "aa" and 32 gives "ba".
        return "" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
    }

    /** Unit of a decimal: 0 below 1000, 1 (k) below a million, ... */
    private static int groupOf(BigDecimal d) {
        // precision minus scale is the number of digits before the point: 12345.0 has 5, giving
        // group (5-1)/3 = 1, while 999.0 has 3 and stays in group 0.
        int intDigits = d.precision() - d.scale();
        return intDigits > 3 ? (intDigits - 1) / 3 : 0;
    }

    /** Exact text that new Cost(String) reads back to the same value: "12.345k". */
    @Override
    public String toString() {
        BigDecimal d = BigDecimal.valueOf(value);
        int g = groupOf(d);
        // For 12345 this shifts to 12.3450, strips to 12.345 and appends "k".
        return d.movePointLeft(3 * g).stripTrailingZeros().toPlainString() + unitName(g);
    }

    /** Display text: whole numbers below 1000, else three significant digits cut down: "12.3k". */
    @Override
    public String format() {
        BigDecimal d = BigDecimal.valueOf(value);
        int g = groupOf(d);
        BigDecimal m = d.movePointLeft(3 * g);
        // Keeps enough decimals for three significant digits: 12.345 has two integer digits, so
        // one decimal gives "12.3k", and 1000 becomes 1.00, stripped to "1k". RoundingMode.DOWN
        // cuts instead of rounding, so 1999 shows "1.99k", never "2k".
        int decimals = g == 0 ? 0 : Math.max(0, 3 - (m.precision() - m.scale()));
        return m.setScale(decimals, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + unitName(g);
    }

    public String getDisplayText() {
        return format();
    }

    public String getText() {
        return format();
    }

    public String toDisplayString() {
        return format();
    }

    public String getId() {
        return format();
    }

    public String getAmount() {
        return format();
    }

    public Cost add(Cost other) {
        return new Cost(value + other.value);
    }

    /** Subtracts a Cost, Number or unit text. */
    public Cost subtract(Object other) {
        return new Cost(value - valueOf(other));
    }

    public Cost minus(Cost other) {
        return subtract(other);
    }

    public Cost multiply(double factor) {
        return new Cost(value * factor);
    }

    public Cost scale(float factor) {
        return multiply(factor);
    }

    /** The amount after level steps of growth by rate: this * rate^level. */
    public Cost growth(float rate, int level) {
        // Example: 100 at rate 1.5 and level 2 gives 100 * 2.25 = 225.
        return multiply(Math.pow(rate, level));
    }

    /** Adds perLevel for each level: this + perLevel * level. */
    public Cost addBonus(float perLevel, int level) {
        // perLevel is widened to double before multiplying, so the product is not rounded to
        // float.
        return new Cost(value + (double) perLevel * level);
    }

    /** part / this, 0 when this is 0. */
    public float ratio(Cost part) {
        // A zero base gives 0 instead of infinity or NaN.
        return value == 0 ? 0 : (float) (part.value / value);
    }

    /** The same as ratio: part / this. */
    public float ratioTo(Cost part) {
        return ratio(part);
    }

    private static double valueOf(Object o) {
        if (o instanceof Cost)
            return ((Cost) o).value;
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        // Anything else goes through its toString and parse; null counts as 0.
        return parse(o == null ? null : o.toString());
    }

    private int compare(Object other) {
        double v = valueOf(other);
        return value < v ? -1 : value > v ? 1 : 0;
    }

    @Override
    public int compareTo(Cost other) {
        return compare(other);
    }

    public boolean lessThan(Object other) {
        return compare(other) < 0;
    }

    public boolean notGreaterThan(Object other) {
        return compare(other) <= 0;
    }

    public boolean lessOrEqual(Object other) {
        return notGreaterThan(other);
    }

    public boolean greaterThan(Object other) {
        return compare(other) > 0;
    }

    @Override
    public boolean isGreaterThan(Object other) {
        return greaterThan(other);
    }

    public boolean atLeast(Object other) {
        return compare(other) >= 0;
    }

    public boolean equalsValue(Object other) {
        return compare(other) == 0;
    }
}
