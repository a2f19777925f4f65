/*
 * Subclasses put their view building in onCreate; this base version does nothing.
 */
package com.ui;

/**
 * A full-screen view on a scene, such as the start page; it builds its views in onCreate, once it
 * is on the scene and sized to it.
 */
public class Page extends Component {

	protected void onCreate() {
	}
}
