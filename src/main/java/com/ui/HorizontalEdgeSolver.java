/*
 * Supplies HorizontalSolver's distance as an edge-to-edge gap; the result is negative when b's
 * left edge lies right of r's right edge.
 */
package com.ui;

/**
 * Measures the horizontal gap between two items: r's right edge minus b's left edge.
 */
class HorizontalEdgeSolver extends HorizontalSolver {
    @Override
    public float distance(LayoutItem r, LayoutItem b) {
        // A right edge at 50 and a left edge at 40 give 10.
        return r.right() - b.left();
    }
}
