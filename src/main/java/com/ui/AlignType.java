/*
 * Horizontal alignment choices: left, centre or right.
 */
package com.ui;

enum AlignType {
	Left, Center, Right
}
