package com.ui;

/**
 * Debug logging under the name the game uses; the flag and output are LayoutUtils'.
 */
public class DebugLog extends LayoutUtils {
}
