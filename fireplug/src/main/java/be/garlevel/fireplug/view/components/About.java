/*
 * Builds the about screen as a Spring-managed vertical panel. From top to bottom it shows a logo,
 * a version row, a fixed address block, a scrollable changelog rendered from a Markdown resource,
 * and a hidden button that clears the stored password. Clicks on the version row are counted, and
 * the seventh click reveals the button. Pressing the button calls SettingsService.clearPwd and
 * hides it again. The changelog text is loaded once in the constructor. A deferred pass on the FX
 * thread then adjusts some of the rendered text nodes.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Image;
import be.garlevel.fireplug.view.framework.Label;
import be.garlevel.fireplug.view.framework.Row;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextFlow;

import one.jpro.platform.mdfx.MarkdownView;
import one.jpro.platform.mdfx.extensions.ImageExtension;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class About extends VBox {
    /**
     * Counts clicks on the version row. It resets to 0 when it reaches 7, so it cycles through 1
     * to 7.
     */
    private int clicks = 0;
    /**
     * Drives the remove-password button through showOn. It starts false, so the button is hidden
     * at first.
     */
    private final BooleanProperty removePasswordVisible = new SimpleBooleanProperty(false);
    private final SettingsService settingsService;

    /**
     * The version comes from the fireplug.version property and falls back to 1.1.1 when that
     * property is not set.
     */
    public About(@Value("${fireplug.version:1.1.1}") String version, SettingsService settingsService) {
        this.settingsService = settingsService;
        setSpacing(15);
        VBox info = new VBox(
                Label.ofFixed("Example Software bv"),
                Label.ofFixed("Samplestraat 1"),
                Label.ofFixed("1000 Sampletown"));
        final List<ImageExtension> markdownExtensions = MarkdownView.defaultExtensions();
        MarkdownView markdownView = new MarkdownView(
                readFromInputStream(About.class.getResourceAsStream("/changelog.md")),
                markdownExtensions);
        markdownView.getStylesheets().add("changelog.css");
        // Forces the stylesheet just added to be applied now, instead of waiting for the next
        // layout pulse.
        markdownView.applyCss();
        markdownView.setBackground(new Background(new BackgroundFill(Color.gray(1), CornerRadii.EMPTY, new Insets(0))));

        // Deferred with runLater so the lookup runs after the current FX work. It picks TextFlow
        // nodes with the markdown-normal-flow class whose parent VBox has no style class or has
        // markdown-vbox1. Those nodes stay visible but become unmanaged, so they no longer take
        // layout space in that parent.
        Platform.runLater(() -> {
            markdownView.lookupAll(".markdown-normal-flow").forEach(node -> {
                if (node instanceof TextFlow tf) {
                    final Parent parent = tf.getParent();
                    if (parent instanceof VBox container
                            && (container.getStyleClass().isEmpty() || container.getStyleClass().contains("markdown-vbox1"))) {
                        tf.setVisible(true);
                        tf.setManaged(false);
                    }
                }
            });

        });

        ScrollPane changelogPane = new ScrollPane(markdownView);

        // Sizes the Markdown content to the viewport width so text wraps instead of scrolling
        // sideways.
        changelogPane.setFitToWidth(true);

        info.setAlignment(Pos.CENTER);
        getChildren().addAll(
                Row.withChildren(
                                Image.src("/be/garlevel/fireplug/logo.png").withStyleClass("img")
                        )
                        .withAlignment(Pos.BASELINE_CENTER),
                Row.withChildren(
                                Label.of("text.version").styleClass("about-label"),
                                Label.ofFixed(version).styleClass("about-value")
                        )
                        .withSpacing(10)
                        .onClick(this::registerClick)
                        .withAlignment(Pos.BASELINE_CENTER),
                Row.withChildren(
                                info)
                        .withAlignment(Pos.BASELINE_CENTER),
                Row.withChildren(
                                Label.of("text.changelog").styleClass("about-label")
                        )
                        .withSpacing(10)
                        .withAlignment(Pos.BASELINE_CENTER),
                changelogPane,
                Row.withChildren(Button.onClick(e -> removePassword()).text("text.security.remove.password")
                                .showOn(removePasswordVisible))
                        .withSpacing(10)
                        .withAlignment(Pos.BASELINE_CENTER)
        );
    }

    /**
     * Clears the stored password and hides the button again. Seven more version clicks are needed
     * to show it again.
     */
    private void removePassword() {
        this.settingsService.clearPwd();
        this.removePasswordVisible.setValue(false);
    }

    /**
     * Clicks 1 to 6 do nothing. The 7th makes the button visible and resets the counter, so clicks
     * 8 to 14 set it visible once more.
     */
    private void registerClick() {
        clicks++;
        if (clicks == 7) {
            this.removePasswordVisible.setValue(true);
            this.clicks = 0;
        }
    }

    /**
     * Reads the stream with the platform default charset and drops the first line. The remaining
     * lines are each ended with \n, so "Title\nA\nB" becomes "A\nB\n". Returns an empty string on
     * IOException. The stream is closed through try-with-resources.
     */
    private String readFromInputStream(InputStream inputStream) {
        try {
            StringBuilder resultStringBuilder = new StringBuilder();
            try (BufferedReader br
                         = new BufferedReader(new InputStreamReader(inputStream))) {
                br.readLine(); // skip the first line
                String line;
                while ((line = br.readLine()) != null) {
                    resultStringBuilder.append(line).append("\n");
                }
            }
            return resultStringBuilder.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
