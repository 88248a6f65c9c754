/**
 * Replacement for jpro's mdfx (no registry serves it): a MarkdownView that renders markdown as JavaFX nodes.
 */
module one.jpro.platform.mdfx {
	requires transitive javafx.controls;
	requires org.commonmark;

	exports one.jpro.platform.mdfx;
	exports one.jpro.platform.mdfx.extensions;
}
