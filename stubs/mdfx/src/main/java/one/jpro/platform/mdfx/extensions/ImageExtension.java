package one.jpro.platform.mdfx.extensions;

import java.util.function.Function;

import javafx.scene.Node;

/**
 * Replacement for mdfx's ImageExtension: turns the url of a markdown image whose url starts with the scheme into a
 * node (an empty scheme takes every url).
 */
public record ImageExtension(String scheme, Function<String, Node> imageFunction) {
}
