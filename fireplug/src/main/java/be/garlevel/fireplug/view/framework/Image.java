/*
 * ImageView loaded from a classpath resource. The path resolves relative to this class's package
 * unless it starts with a slash.
 */
package be.garlevel.fireplug.view.framework;

import javafx.scene.image.ImageView;

public class Image extends ImageView {

	public static Image src(String resource) {
		Image image = new Image();
		image.setImage(new javafx.scene.image.Image(Image.class.getResourceAsStream(resource)));
		return image;
	}

	public Image withStyleClass(String styleClass) {
		getStyleClass().add(styleClass);
		return this;
	}
}
