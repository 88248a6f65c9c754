/*
 * Parses the markdown once, in the constructor, into JavaFX nodes: blocks nest as boxes, inline
 * nodes gather into text flows carrying inherited styles, and an image uses the first extension
 * whose scheme prefixes its address.
 */
package one.jpro.platform.mdfx;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import one.jpro.platform.mdfx.extensions.ImageExtension;

import org.commonmark.node.BulletList;
import org.commonmark.node.Emphasis;
import org.commonmark.node.Heading;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.parser.Parser;

/**
 * Replacement for mdfx's MarkdownView, which no registry serves: the markdown is parsed by commonmark and rendered as
 * JavaFX nodes: headings, paragraphs, bullet lists, emphasis and images (through the image extensions).
 */
public class MarkdownView extends VBox {

	private final List<ImageExtension> extensions;

	public MarkdownView(String markdown, List<ImageExtension> extensions) {
		this.extensions = extensions;
		getStyleClass().add("markdown-view");
		setSpacing(8);
		renderBlocks(Parser.builder().build().parse(markdown), this, 1);
	}

	public static List<ImageExtension> defaultExtensions() {
		return List.of(new ImageExtension("", url -> new ImageView(new Image(url, true))));
	}

	private void renderBlocks(org.commonmark.node.Node parent, VBox container, int depth) {
		for (org.commonmark.node.Node block = parent.getFirstChild(); block != null; block = block.getNext()) {
			if (block instanceof Heading heading) {
				TextFlow flow = flow(heading, "markdown-heading");
				flow.getStyleClass().add("markdown-heading-" + heading.getLevel());
				flow.setStyle("-fx-font-size: " + Math.max(26 - 3 * heading.getLevel(), 13) + "px; -fx-font-weight: bold;");
				container.getChildren().add(flow);
			} else if (block instanceof BulletList list) {
				container.getChildren().add(list(list, depth));
			} else {
				// Ordered lists, code blocks and links get no rendering of their own here, unlike
				// mdfx; their text just runs into one plain flow.
				container.getChildren().add(flow(block, "markdown-normal-flow"));
			}
		}
	}

	private VBox list(BulletList list, int depth) {
		VBox box = new VBox(4);
		box.getStyleClass().add("markdown-vbox" + depth);
		for (org.commonmark.node.Node item = list.getFirstChild(); item != null; item = item.getNext()) {
			Label bullet = new Label("•");
			bullet.setMinWidth(20);
			VBox content = new VBox(4);
			content.getStyleClass().add("markdown-listitem");
			renderBlocks(item, content, depth + 1);
			box.getChildren().add(new HBox(4, bullet, content));
		}
		return box;
	}

	private TextFlow flow(org.commonmark.node.Node block, String styleClass) {
		TextFlow flow = new TextFlow();
		flow.getStyleClass().add(styleClass);
		renderInline(block, flow, "");
		return flow;
	}

	private void renderInline(org.commonmark.node.Node parent, TextFlow flow, String style) {
		for (org.commonmark.node.Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
			if (node instanceof org.commonmark.node.Text text) {
				flow.getChildren().add(styled(text.getLiteral(), "markdown-text", style));
			} else if (node instanceof Emphasis) {
				renderInline(node, flow, style + "-fx-font-style: italic;");
			} else if (node instanceof StrongEmphasis) {
				renderInline(node, flow, style + "-fx-font-weight: bold;");
			} else if (node instanceof SoftLineBreak) {
				flow.getChildren().add(new Text(" "));
			} else if (node instanceof org.commonmark.node.Image image) {
				extensions.stream()
						.filter(extension -> image.getDestination().startsWith(extension.scheme()))
						.findFirst()
						.map(extension -> extension.imageFunction().apply(image.getDestination()))
						.ifPresent(flow.getChildren()::add);
			} else {
				renderInline(node, flow, style);
			}
		}
	}

	private static Node styled(String literal, String styleClass, String style) {
		Text text = new Text(literal);
		text.getStyleClass().add(styleClass);
		text.setStyle(style);
		return text;
	}
}
