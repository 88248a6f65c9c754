/*
 * VBox with static factories and fluent setters that each return the same column, so a layout can
 * be built in one expression.
 */
package be.garlevel.fireplug.view.framework;

import java.util.stream.Stream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class Column extends VBox {

	public static Column withChildren(Node... children) {
		Column column = new Column();
		column.getChildren().addAll(children);
		return column;
	}

	public static Column withChildren(Stream<? extends Node> children) {
		// Consumes the stream, which cannot be reused after this call.
		return withChildren(children.toArray(Node[]::new));
	}

	public Column withSpacing(double spacing) {
		setSpacing(spacing);
		return this;
	}

	public Column withAlignment(Pos alignment) {
		setAlignment(alignment);
		return this;
	}

	public Column withPadding(Insets padding) {
		setPadding(padding);
		return this;
	}

	public Column withStyleClass(String styleClass) {
		getStyleClass().add(styleClass);
		return this;
	}

	public Column addChild(Node child) {
		getChildren().add(child);
		return this;
	}

	/**
	 * Adds the child only when the condition holds; otherwise the column comes back unchanged,
	 * keeping the chain unbroken.
	 */
	public Column addChildIf(boolean condition, Node child) {
		return condition ? addChild(child) : this;
	}
}
