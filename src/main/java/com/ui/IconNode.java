/*
 * getIcon finds the child that setUrl and getUrl work on; when there is none, setUrl adds a new
 * ImageNode child with the url instead.
 */
package com.ui;

/** A holder that shows an icon image: its "icon" child, or its first child. */
public class IconNode extends Component {
	public Component getIcon() {
		Component icon = find("icon");
		return icon != null ? icon : getContent();
	}

	@Override
	public void setUrl(String url) {
		Component icon = getIcon();
		if (icon != null)
			icon.setUrl(url);
		else
			addChild(new ImageNode(url));
	}

	@Override
	public String getUrl() {
		Component icon = getIcon();
		return icon == null ? null : icon.getUrl();
	}
}
