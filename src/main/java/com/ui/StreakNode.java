/*
 * The same trail as Streak, with an int stroke widened to float.
 */
package com.ui;

/** A trail made in code (see Streak). */
public class StreakNode extends Streak {
	public StreakNode(String texture, float fadeTime, int minSeg, int stroke) {
		super(texture, fadeTime, minSeg, stroke);
	}
}
