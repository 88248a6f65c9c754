/*
 * HBox with factories and fluent setters, each returning the same row. Like Column, but it adds
 * click handling, a grow helper and inline configuration.
 */
package be.garlevel.fireplug.view.framework;

import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class Row extends HBox {

	public static Row withChildren(Node... children) {
		Row row = new Row();
		row.getChildren().addAll(children);
		return row;
	}

	public static Row withChildren(Stream<? extends Node> children) {
		return withChildren(children.toArray(Node[]::new));
	}

	public Row withSpacing(double spacing) {
		setSpacing(spacing);
		return this;
	}

	public Row withAlignment(Pos alignment) {
		setAlignment(alignment);
		return this;
	}

	public Row withPadding(Insets padding) {
		setPadding(padding);
		return this;
	}

	public Row withStyleClass(String styleClass) {
		getStyleClass().add(styleClass);
		return this;
	}

	/**
	 * Replaces any earlier mouse-click handler, and the mouse event is not passed on to the
	 * action.
	 */
	public Row onClick(Runnable action) {
		setOnMouseClicked(event -> action.run());
		return this;
	}

	/**
	 * The child takes the room left in the row.
	 */
	public Row flexGrow(Node child) {
		// Sets a static layout constraint on the child. It applies only while the child sits in an
		// HBox such as this row, and the child need not have been added yet.
		HBox.setHgrow(child, Priority.ALWAYS);
		return this;
	}

	/**
	 * Runs any extra configuration inline without breaking the chain.
	 */
	public Row with(Consumer<Row> consumer) {
		consumer.accept(this);
		return this;
	}
}
