package com.ui;

/** The touch the dispatcher hands to TouchListeners (TouchInfo under the name some listeners use). */
public class TouchEvent extends TouchInfo {
}
