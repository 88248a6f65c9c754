/*
 * Empty region whose minimum and preferred width both equal the given value.
 */
package be.garlevel.fireplug.view.framework;

import javafx.scene.layout.Region;

public class SizedBox extends Region {

	public static SizedBox width(double width) {
		SizedBox box = new SizedBox();
		box.setMinWidth(width);
		box.setPrefWidth(width);
		return box;
	}
}
