/*
 * Button styles, each mapped to a "button-" class: info gives button-info.
 */
package be.garlevel.fireplug.view.framework;

public enum StyleType {
	info,
	success,
	error,
	none;

	String styleClass() {
		return "button-" + name();
	}
}
