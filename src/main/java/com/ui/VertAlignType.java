/*
 * Vertical alignment choices: top, middle or bottom.
 */
package com.ui;

enum VertAlignType {
	Top, Middle, Bottom
}
