package be.garlevel.fireplug.view.framework;

/**
 * Colour of a button; each one is a style class in styles.css.
 */
public enum StyleType {
	info,
	success,
	error,
	none;

	String styleClass() {
		return "button-" + name();
	}
}
