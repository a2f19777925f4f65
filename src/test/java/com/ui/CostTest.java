/*
 * Checks Cost, the game's large-number amount: parsing unit text, display and round-trip
 * formatting, arithmetic that returns new values, and comparisons against Costs, numbers and text.
 */
package com.ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class CostTest {

    @Test
    public void parsesUnitText() {
        assertEquals(0, new Cost("10k").compareTo(new Cost(10000)));
        assertTrue(new Cost("2.5M").equalsValue(2500000));
        // The unit letters reach far past millions: q stands for 1e15 and aa for 1e18.
        assertTrue(new Cost("1q").equalsValue(1e15));
        assertTrue(new Cost("3aa").equalsValue(3e18));
        assertTrue(new Cost("").equalsValue(0));
        assertTrue(new Cost("100").equalsValue(100));
    }

    @Test
    public void formatsForDisplayAndRoundTripsText() {
        // Formatting truncates rather than rounds: 999.9 shows as 999 and 1999999 as 1.99m.
        assertEquals("999", new Cost(999.9).format());
        assertEquals("10k", new Cost(10000).format());
        assertEquals("12.3k", new Cost(12345).getText());
        assertEquals("1.99m", new Cost(1999999).format());
        assertEquals("100aa", new Cost(1e20).format());
        // Each value, including the float product 1000 * 0.8f and values far above the unit table,
        // must survive toString and parsing back.
        for (double v : new double[] {0, 12345, 1000 * 0.8f, 1.234567e17, 9.87e40}) {
            Cost c = new Cost(v);
            assertTrue(c + " " + v, new Cost(c.toString()).equalsValue(c));
        }
        // toString keeps more digits than format or getText, which is what makes the round trip
        // above exact.
        assertEquals("12.345k", new Cost(12345).toString());
    }

    @Test
    public void arithmeticLeavesOperandsUnchanged() {
        Cost gold = new Cost("10k");
        assertTrue(gold.add(new Cost(500)).equalsValue(10500));
        assertTrue(gold.subtract("1k").equalsValue(9000));
        assertTrue(gold.multiply(5).equalsValue(50000));
        // growth(2f, 3) multiplies 10k by 2 three times, giving 80k. addBonus(10, 3) adds 30. The
        // final check shows the original stayed at 10k.
        assertTrue(gold.growth(2f, 3).equalsValue(80000));
        assertTrue(gold.addBonus(10, 3).equalsValue(10030));
        assertTrue(gold.equalsValue(10000));
        // ratioTo divides the argument by this value: 100 / 400 = 0.25. A zero receiver gives 0.
        assertEquals(0.25f, new Cost(400).ratioTo(new Cost(100)), 1e-6);
        assertEquals(0f, Cost.ZERO.ratioTo(new Cost(400)), 0);
    }

    @Test
    public void comparesCostsNumbersAndText() {
        Cost gold = new Cost(1000);
        assertTrue(gold.lessThan(new Cost(1001)));
        assertFalse(gold.lessThan(gold));
        assertTrue(gold.notGreaterThan("1k"));
        assertFalse(gold.greaterThan(1000));
        assertTrue(gold.atLeast("1k"));
        assertFalse(gold.atLeast("1.01k"));
        assertEquals(1, new Cost(2).compareTo(new Cost(1)));
    }
}
