/*
 * The kinds of item a package can hold, one constant each.
 */
package com.ui;

enum PackageItemType {
	Image, Component, Sound, Font, Atlas, Spine, Misc
}
