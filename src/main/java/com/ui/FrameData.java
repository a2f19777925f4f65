package com.ui;

/** Part of a package item (see PackageItem). */
class FrameData {
}
