/*
 * Holds one child loaded from a url; setting a new url drops all children first, and null leaves
 * the holder empty.
 */
package com.ui;

/** A holder whose content (a spine, an image or a component) is loaded from a url. */
public class ComponentLoader extends Component {
	private String url;

	/** Replaces the content with the item at url. */
	@Override
	public void setUrl(String url) {
		this.url = url;
		removeAllChildren();
		if (url != null)
			loadChild(url);
	}

	@Override
	public String getUrl() {
		return url;
	}
}
