/*
 * An immutable header name and value. The name must be non-null and free of ':', a null value
 * becomes empty, and toString() joins the two with ':'.
 */
package unnamed;

public final class HttpHeader {
	private final String name;
	private final String value;

	public HttpHeader(String name, String value) {
	if (name == null) {
		throw new NullPointerException("header cannot be null");
	}
	if (name.contains(":")) {
		throw new IllegalArgumentException("header may not contain ':'");
	}
	if (value == null) {
		value = "";
	}
	this.name = name;
	this.value = value;
}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
	return name + ":" + value;
}
}
