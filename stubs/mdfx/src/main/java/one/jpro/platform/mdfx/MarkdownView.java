package one.jpro.platform.mdfx;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import one.jpro.platform.mdfx.extensions.ImageExtension;

import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.ListBlock;
import org.commonmark.node.OrderedList;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;

/**
 * Replacement for mdfx's MarkdownView, which no registry serves: the markdown is parsed by commonmark and rendered as
 * JavaFX nodes: headings, paragraphs, bullet and ordered lists, block quotes, code, emphasis, links and images (through
 * the image extensions).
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
			} else if (block instanceof ListBlock list) {
				container.getChildren().add(list(list, depth));
			} else if (block instanceof FencedCodeBlock code) {
				container.getChildren().add(code(code.getLiteral()));
			} else if (block instanceof IndentedCodeBlock code) {
				container.getChildren().add(code(code.getLiteral()));
			} else if (block instanceof BlockQuote quote) {
				VBox box = new VBox(4);
				box.getStyleClass().add("markdown-quote");
				renderBlocks(quote, box, depth);
				container.getChildren().add(box);
			} else if (block instanceof ThematicBreak) {
				container.getChildren().add(new Separator());
			} else {
				container.getChildren().add(flow(block, "markdown-normal-flow"));
			}
		}
	}

	private VBox list(ListBlock list, int depth) {
		VBox box = new VBox(4);
		box.getStyleClass().add("markdown-vbox" + depth);
		int number = list instanceof OrderedList ordered && ordered.getMarkerStartNumber() != null
				? ordered.getMarkerStartNumber() : 1;
		for (org.commonmark.node.Node item = list.getFirstChild(); item != null; item = item.getNext()) {
			Label bullet = new Label(list instanceof BulletList ? "•" : number++ + ".");
			bullet.setMinWidth(20);
			VBox content = new VBox(4);
			content.getStyleClass().add("markdown-listitem");
			renderBlocks(item, content, depth + 1);
			box.getChildren().add(new HBox(4, bullet, content));
		}
		return box;
	}

	private TextFlow code(String literal) {
		TextFlow flow = new TextFlow(styled(literal, "markdown-code", "-fx-font-family: monospace;"));
		flow.getStyleClass().add("markdown-code-block");
		return flow;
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
			} else if (node instanceof Code code) {
				flow.getChildren().add(styled(code.getLiteral(), "markdown-code", style + "-fx-font-family: monospace;"));
			} else if (node instanceof SoftLineBreak) {
				flow.getChildren().add(new Text(" "));
			} else if (node instanceof HardLineBreak) {
				flow.getChildren().add(new Text("\n"));
			} else if (node instanceof org.commonmark.node.Link) {
				renderInline(node, flow, style + "-fx-fill: #1a5fb4; -fx-underline: true;");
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
