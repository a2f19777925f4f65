/*
 * Three fill types; None is the choice of no fill.
 */
package com.ui;

enum FillType {
	None, Scale, ScaleFree
}
