package com.ui;

/** A container's layout data. */
class ViewInfo {
}
