/*
 * The frame kinds as an enum, so a switch over them can cover all eight.
 */
package com.ui;

enum FrameType {
	XY, Scale, Rotation, Alpha, Size, Visible, Color, Shake
}
