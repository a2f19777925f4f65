/*
 * Abstract step shared by the relation solvers; each subclass implements solve over LayoutItem
 * boxes.
 */
package com.ui;

/** Keeps target1 placed against target2 as sign1 was against sign2. */
abstract class LayoutSolver {
	boolean proportional;

	abstract void solve(LayoutItem sign1, LayoutItem target1, LayoutItem sign2, LayoutItem target2);
}
