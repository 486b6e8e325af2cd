/*
 * Wraps a label so that toString returns it, or "null" when the label is null.
 */
package app.request;

public class LabelWrapper {

	private String label;

	public LabelWrapper(String label) {
		this.label = label;
	}

	public String toString() {
		return "" + label;
	}
}
