/*
 * Mutable holder for a single String that stays null until setValue is called.
 */
package app.common;

public class ValueHolder {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
